/*
 * Pool of icy strike hits; newObject builds one with the stored asset manager whenever the pool is
 * empty.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Pool;

public class HitIcyStrikePool extends  Pool<HitIcyStrike>{

	private AssetManager asset;
	
	public HitIcyStrikePool(AssetManager asset) {
		super();
		this.asset = asset;
	}
	
	@Override
	protected HitIcyStrike newObject() {
		return new HitIcyStrike(asset);
	}

}
