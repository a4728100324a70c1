/*
 * Lets the Tween Engine move a pooled particle effect. MOVE_XY is the only type; any other throws
 * in both directions.
 */
package com.renvavan.diamond;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

public class ParticleAccessor implements TweenAccessor<PooledEffect> {

	/**
	 * Same value as MOVE_XY in the other accessors, so callers can use one constant.
	 */
	public static final byte MOVE_XY = 3;

	@Override
	public int getValues(PooledEffect target, int tweenType, float[] returnValues) {
		if (tweenType != MOVE_XY)
			throw new RuntimeException("Undefine tween type.");
		// An effect has no position of its own; setPosition moves every emitter to the same place.
		ParticleEmitter emitter = target.getEmitters().first();
		// The effect needs at least one emitter for first() to give a position.
		returnValues[0] = emitter.getX();
		returnValues[1] = emitter.getY();
		return 2;
	}

	@Override
	public void setValues(PooledEffect target, int tweenType, float[] newValues) {
		if (tweenType != MOVE_XY)
			throw new RuntimeException("Undefine tween type.");
		// Newly written positions are read back from the first emitter on the next getValues.
		target.setPosition(newValues[0], newValues[1]);
	}
}
