/*
 * Pool that builds thunder slash hits with the stored asset manager whenever no free one exists.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Pool;

public class HitThunderSlashPool extends  Pool<HitThunderSlash>{

	private AssetManager asset;
	
	public HitThunderSlashPool(AssetManager asset) {
		super();
		this.asset = asset;
	}
	
	@Override
	protected HitThunderSlash newObject() {
		return new HitThunderSlash(asset);
	}

}
