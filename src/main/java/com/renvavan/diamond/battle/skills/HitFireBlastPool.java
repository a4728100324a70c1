package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Pool;

/**
 * Pool that builds each HitFireBlast with the shared asset manager.
 */
public class HitFireBlastPool extends  Pool<HitFireBlast>{

	private AssetManager asset;
	
	public HitFireBlastPool(AssetManager asset) {
		super();
		this.asset = asset;
	}
	
	@Override
	protected HitFireBlast newObject() {
		// Runs only when the pool is empty; reused objects skip it.
		return new HitFireBlast(asset);
	}

}
