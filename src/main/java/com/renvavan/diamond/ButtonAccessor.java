/*
 * Lets the tween engine animate a Button's position. getValues copies x, y or both into the
 * engine's array and returns how many slots it filled, and setValues writes the interpolated
 * numbers back. Only MOVE_X, MOVE_Y and MOVE_XY are handled; the other declared types, such as
 * ROTATE or TINT, reach the default branch and throw.
 */
package com.renvavan.diamond;

import aurelienribon.tweenengine.TweenAccessor;

import com.renvavan.diamond.ui.Button;

public class ButtonAccessor implements TweenAccessor<Button> {

	public static final byte ROTATE = 0;
	public static final byte MOVE_X = 1;
	public static final byte MOVE_Y = 2;
	public static final byte MOVE_XY = 3;
	public static final byte SCALE = 4;
	public static final byte TINT = 5;
	public static final byte TRANSPERANCY = 6;

	@Override
	public int getValues(Button target, int tweenType, float[] returnValues) {
		int ret = 1;
		switch (tweenType) {
		case MOVE_X:
			returnValues[0] = target.getX();
			break;
		case MOVE_Y:
			returnValues[0] = target.getY();
			break;
		case MOVE_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			// Returning 2 makes the engine interpolate x and y together and pass both to
			// setPosition.
			ret = 2;
			break;
		default:
			throw new RuntimeException("Undefine tween type.");
		}
		return ret;
	}

	@Override
	public void setValues(Button target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case MOVE_X:
			target.setX(newValues[0]);
			break;
		case MOVE_Y:
			target.setY(newValues[0]);
			break;
		case MOVE_XY:
			target.setPosition(newValues[0], newValues[1]);
			break;
		default:
			throw new RuntimeException("Undefine tween type.");
		}
	}
}
