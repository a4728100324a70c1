/*
 * Pool handing out thunder strike hits, creating a new one with the stored asset manager when the
 * pool is empty.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Pool;

public class HitThunderStrikePool extends  Pool<HitThunderStrike>{

	private AssetManager asset;
	
	public HitThunderStrikePool(AssetManager asset) {
		super();
		this.asset = asset;
	}
	
	@Override
	protected HitThunderStrike newObject() {
		return new HitThunderStrike(asset);
	}

}
