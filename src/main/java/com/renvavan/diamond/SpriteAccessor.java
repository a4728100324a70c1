/*
 * Lets the Tween Engine animate a Sprite's position, scale, RGB tint and alpha. getValues fills
 * returnValues and returns how many floats it wrote (2, 2, 3 or 1), and setValues reads that many
 * back for the same tween type.
 */
package com.renvavan.diamond;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class SpriteAccessor implements TweenAccessor<Sprite> {

	public static final byte MOVE_XY = 3;
	public static final byte SCALE = 4;
	/**
	 * TINT covers only red, green and blue; alpha has its own type, so a tint and a fade do not
	 * overwrite each other.
	 */
	public static final byte TINT = 5;
	public static final byte TRANSPERANCY = 6;

	@Override
	public int getValues(Sprite target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case MOVE_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		case SCALE:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			return 2;
		case TINT:
			Color color = target.getColor();
			returnValues[0] = color.r;
			returnValues[1] = color.g;
			returnValues[2] = color.b;
			return 3;
		case TRANSPERANCY:
			returnValues[0] = target.getColor().a;
			return 1;
		default:
			// An unknown type throws rather than leaving the values unset.
			throw new RuntimeException("Undefine tween type.");
		}
	}

	@Override
	public void setValues(Sprite target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case MOVE_XY:
			target.setPosition(newValues[0], newValues[1]);
			break;
		case SCALE:
			target.setScale(newValues[0], newValues[1]);
			break;
		case TINT:
			// The current alpha is passed back unchanged, so a tint tween leaves any fade alone.
			target.setColor(newValues[0], newValues[1], newValues[2], target.getColor().a);
			break;
		case TRANSPERANCY:
			Color color = target.getColor();
			// The current RGB is kept: a color of (1, 0.5, 0, 1) tweened to 0.2 becomes (1, 0.5,
			// 0, 0.2).
			target.setColor(color.r, color.g, color.b, newValues[0]);
			break;
		default:
			throw new RuntimeException("Undefine tween type.");
		}
	}
}
