/*
 * Lets the Tween Engine animate a TextDecal's y alone, its position, or its scale. MOVE_Y reads
 * and writes one value, so x stays where it is; the other two types use two values.
 */
package com.renvavan.diamond;

import aurelienribon.tweenengine.TweenAccessor;

import com.renvavan.diamond.ui.TextDecal;

public class TextDecalAccessor implements TweenAccessor<TextDecal> {

	public static final byte MOVE_Y = 2;
	public static final byte MOVE_XY = 3;
	public static final byte SCALE = 4;

	@Override
	public int getValues(TextDecal target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case MOVE_Y:
			returnValues[0] = target.getY();
			// Returning 1 makes the engine interpolate only returnValues[0].
			return 1;
		case MOVE_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		case SCALE:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			return 2;
		default:
			throw new RuntimeException("Undefine tween type.");
		}
	}

	@Override
	public void setValues(TextDecal target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case MOVE_Y:
			target.setY(newValues[0]);
			break;
		case MOVE_XY:
			target.setPosition(newValues[0], newValues[1]);
			break;
		case SCALE:
			// Scale x and y come from newValues[0] and newValues[1].
			target.setScaleXY(newValues[0], newValues[1]);
			break;
		default:
			// An unknown type throws here as in getValues.
			throw new RuntimeException("Undefine tween type.");
		}
	}
}
