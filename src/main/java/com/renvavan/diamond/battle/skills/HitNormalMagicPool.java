/*
 * Pool supplying normal magic hits; when it is empty it builds a new one with the held asset
 * manager.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Pool;

public class HitNormalMagicPool extends  Pool<HitNormalMagic>{

	private AssetManager asset;
	
	public HitNormalMagicPool(AssetManager asset) {
		super();
		this.asset = asset;
	}
	
	@Override
	protected HitNormalMagic newObject() {
		return new HitNormalMagic(asset);
	}

}
