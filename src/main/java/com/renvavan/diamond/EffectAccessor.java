/*
 * Lets the tween engine animate an Effect's rotation, position and scale. getValues copies the
 * current values into the engine's array and returns how many slots it filled: 1 for ROTATE,
 * MOVE_X and MOVE_Y, 2 for MOVE_XY and SCALE. setValues writes the interpolated values back
 * through the matching setter.
 */
package com.renvavan.diamond;

import aurelienribon.tweenengine.TweenAccessor;

import com.renvavan.diamond.battle.skills.Effect;

public class EffectAccessor implements TweenAccessor<Effect> {

	public static final byte ROTATE = 0;
	public static final byte MOVE_X = 1;
	public static final byte MOVE_Y = 2;
	public static final byte MOVE_XY = 3;
	public static final byte SCALE = 4;

	@Override
	public int getValues(Effect target, int tweenType, float[] returnValues) {
		int ret = 1;
		switch (tweenType) {
		case ROTATE:
			returnValues[0] = target.getRotation();
			break;
		case MOVE_X:
			returnValues[0] = target.getX();
			break;
		case MOVE_Y:
			returnValues[0] = target.getY();
			break;
		case MOVE_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			ret = 2;
			break;
		// Scale reads both axes, so a SCALE tween drives x and y scale independently.
		case SCALE:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			ret = 2;
			break;
		// Any type outside 0 to 4 throws.
		default:
			throw new RuntimeException("Undefine tween type.");
		}
		return ret;
	}

	@Override
	public void setValues(Effect target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case ROTATE:
			target.setRotation(newValues[0]);
			break;
		case MOVE_X:
			target.setX(newValues[0]);
			break;
		case MOVE_Y:
			target.setY(newValues[0]);
			break;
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
