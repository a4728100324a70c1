/*
 * Pool that creates fake hits when it has no free one.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.utils.Pool;

public class HitFakePool extends  Pool<HitFake>{

	public HitFakePool() {
		super();
	}
	
	@Override
	protected HitFake newObject() {
		return new HitFake();
	}

}
