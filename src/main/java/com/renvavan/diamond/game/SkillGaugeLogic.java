/*
 * Tracks a skill gauge for one ball type, filled by collected gems up to maxAmount. activeAmount
 * holds ascending thresholds, 30%, 60% and 100% of the maximum by default. getReadyLv and
 * tryActive scan these from the highest, so activation spends the highest reachable threshold.
 * When autoActiveIfFull is set, process activates the skill once the gauge is full.
 */
package com.renvavan.diamond.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;

public class SkillGaugeLogic {

	public boolean autoActiveIfFull = false;
	
	private int justActiveSkillLv = 0;
	
	public SkillGaugeLogic(int ballType, int maxAmount) {
		this.ballType = ballType;
		this.maxAmount = maxAmount;
		this.currentAmount = 0;
		activeAmount = new IntArray(4);
		// Integer division rounds down: with a maxAmount of 7 the thresholds are 2, 4 and 7.
		activeAmount.add(maxAmount * 30 / 100);
		activeAmount.add(maxAmount * 60 / 100);
		activeAmount.add(maxAmount);
	}

	private int currentAmount;

	private final int ballType;

	private final int maxAmount;

	private final IntArray activeAmount;

	public void addActiveAmount(int percent) {
		activeAmount.add(percent * maxAmount / 100);
		// Sorting keeps the thresholds ascending, which the top-down scans rely on to find the
		// highest reachable level.
		activeAmount.sort();
	}

	public void addGems(int addedAmount) {
		currentAmount += addedAmount;
		currentAmount = MathUtils.clamp(currentAmount, 0, maxAmount);
	}

	public void clearActiveAmount() {
		activeAmount.clear();
	}

	public int getBallType() {
		return ballType;
	}

	public int getCurrentAmount() {
		return currentAmount;
	}

	public float getCurrentPercent() {
		return MathUtils.clamp(((float) currentAmount) / maxAmount, 0, 1);
	}

	public int getJustActiveSkillLv() {
		return justActiveSkillLv;
	}

	public int getMaxAmount() {
		return maxAmount;
	}

	/**
	 * Returns the index of the highest threshold reached, or -1 if none is reached.
	 */
	public int getReadyLv() {
		int res = -1;
		for (int i = activeAmount.size - 1; i > -1; i--) {
			if (currentAmount >= activeAmount.items[i]) {
				res = i;
				break;
			}
		}
		return res;
	}
	
	public boolean isFull() {
		return currentAmount == maxAmount;
	}
	
	public void process(float delta) {
		if(!autoActiveIfFull) {
			return;
		}
		if(currentAmount == maxAmount) {
			tryActive();
		}
	}

	public void setGems(float percent) {
		// Rounds up: a maxAmount of 7 at 0.5 gives ceil(3.5) = 4.
		currentAmount = MathUtils.ceil(maxAmount * percent);
		currentAmount = MathUtils.clamp(currentAmount, 0, maxAmount);
	}

	public void setGems(int newAmount) {
		currentAmount = newAmount;
		currentAmount = MathUtils.clamp(currentAmount, 0, maxAmount);
	}

	/**
	 * return {@code true} if successful
	 */
	public boolean tryActive() {
		for (int i = activeAmount.size - 1; i > -1; i--) {
			if (currentAmount >= activeAmount.items[i]) {
				// Only the matched threshold is spent: 70 with thresholds 30, 60 and 100 activates
				// level 1 and leaves 10.
				currentAmount -= activeAmount.items[i];
				justActiveSkillLv = i;
				return true;
			}
		}
		return false;
	}
}
