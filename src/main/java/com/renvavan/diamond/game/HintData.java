package com.renvavan.diamond.game;

public class HintData {

	public int ballType;

	/**
	 * first cell of the hinted swap
	 */
	public int hintPoint1X, hintPoint1Y;

	/**
	 * second cell of the hinted swap
	 */
	public int hintPoint2X, hintPoint2Y;
	
	/**
	 * Copied with the other fields but not read by AIInput.
	 */
	public int hintStartX, hintStartY;

	public void copyValue(HintData data) {
		ballType = data.ballType;
		hintStartX = data.hintStartX;
		hintStartY = data.hintStartY;
		hintPoint1X = data.hintPoint1X;
		hintPoint1Y = data.hintPoint1Y;
		hintPoint2X = data.hintPoint2X;
		hintPoint2Y = data.hintPoint2Y;
	}
}
