/*
 * Pool that supplies fire strike hits, constructing a new one with the stored asset manager when
 * none is free.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Pool;

public class HitFireStrikePool extends  Pool<HitFireStrike>{

	private AssetManager asset;
	
	public HitFireStrikePool(AssetManager asset) {
		super();
		this.asset = asset;
	}
	
	@Override
	protected HitFireStrike newObject() {
		return new HitFireStrike(asset);
	}

}
