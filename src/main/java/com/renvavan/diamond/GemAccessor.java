/*
 * Lets the Tween Engine animate a Gem's position and scale: the engine reads the current pair
 * through getValues and writes interpolated pairs through setValues, keyed by the same tween type
 * constants.
 */
package com.renvavan.diamond;

import aurelienribon.tweenengine.TweenAccessor;

import com.renvavan.diamond.ui.Gem;

public class GemAccessor implements TweenAccessor<Gem> {

	public static final byte MOVE_XY = 3;
	public static final byte SCALE = 4;

	@Override
	public int getValues(Gem target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case MOVE_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			// The count returned tells the engine how many returnValues slots hold values; both
			// types use two.
			return 2;
		case SCALE:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			return 2;
		default:
			// Any other tween type fails at once.
			throw new RuntimeException("Undefine tween type.");
		}
	}

	@Override
	public void setValues(Gem target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case MOVE_XY:
			target.setPosition(newValues[0], newValues[1]);
			break;
		case SCALE:
			target.setScale(newValues[0], newValues[1]);
			break;
		default:
			throw new RuntimeException("Undefine tween type.");
		}
	}
}
