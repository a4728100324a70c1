/*
 * Holds a mutable x and y coordinate pair in public fields.
 */
package com.renvavan.diamond.ui;

/**
 * 固定坐标
 */
public class FixPosition {
	public float x;
	public float y;

	public FixPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
