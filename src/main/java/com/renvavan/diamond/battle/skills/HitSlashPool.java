/*
 * Pool that builds slash hits with the stored asset manager when none is free.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Pool;

public class HitSlashPool extends  Pool<HitSlash>{

	private AssetManager asset;
	
	public HitSlashPool(AssetManager asset) {
		super();
		this.asset = asset;
	}
	
	@Override
	protected HitSlash newObject() {
		return new HitSlash(asset);
	}

}
