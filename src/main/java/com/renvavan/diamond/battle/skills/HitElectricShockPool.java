/*
 * Pool that makes new electric shock hits on demand, handing each one the asset manager it was
 * given.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Pool;

public class HitElectricShockPool extends  Pool<HitElectricShock>{

	private AssetManager asset;
	
	public HitElectricShockPool(AssetManager asset) {
		super();
		this.asset = asset;
	}
	
	@Override
	protected HitElectricShock newObject() {
		return new HitElectricShock(asset);
	}

}
