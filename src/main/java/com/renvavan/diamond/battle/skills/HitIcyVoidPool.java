/*
 * Pool that creates icy void hits on demand, using the asset manager given at construction.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Pool;

public class HitIcyVoidPool extends  Pool<HitIcyVoid>{

	private AssetManager asset;
	
	public HitIcyVoidPool(AssetManager asset) {
		super();
		this.asset = asset;
	}
	
	@Override
	protected HitIcyVoid newObject() {
		return new HitIcyVoid(asset);
	}

}
