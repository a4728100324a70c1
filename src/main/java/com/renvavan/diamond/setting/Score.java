/*
 * Holds one match's results as public counters and turns them into a plain score, a chest-money
 * sum and a medal count. The caller fills in the counters, and getTotalScore and calculateMedal
 * only read them. calculateMedal also reads isWin and charMaxHp, so both must be set before it is
 * called for the health tier to count.
 */
package com.renvavan.diamond.setting;

import com.badlogic.gdx.utils.IntArray;

public final class Score {
	public int totalNumberOfGems = 0;
	public int totalNumberOfCombo = 0;
	public int ramainBlood = 0;
	public int timeRemain = 0;
	public int totalNumberOfGoldCollected = 0;
	public int totalNumberOfDamageDealt = 0;
	public boolean isWin;
	public int charMaxHp = 0;
	public IntArray bigChestOpened, smallChestOpened;
	
	public Score() {
		reset();
	}
	
	/**
	 * Clears only the six counters; isWin, charMaxHp and both chest lists keep whatever they held.
	 */
	public void reset() {
		totalNumberOfGems = 0;
		totalNumberOfCombo = 0;
		ramainBlood = 0;
		timeRemain = 0;
		totalNumberOfGoldCollected = 0;
		totalNumberOfDamageDealt = 0;
	}
	
	/**
	 * Adds each stored value of both chest lists up to their size, and a null list counts as zero,
	 * so lists [5, 10] and [50] give 65.
	 */
	public int getTotalChestMoney() {
		int smallMoney = 0;
		int bigMoney = 0;
		if (smallChestOpened != null) {
			for (int i = 0; i < smallChestOpened.size; i++) {
				smallMoney += smallChestOpened.items[i];
			}
		}
		if (bigChestOpened != null) {
			for (int i = 0; i < bigChestOpened.size; i++) {
				bigMoney += bigChestOpened.items[i];
			}
		}
		
		System.out.println("sm " + smallMoney);
		System.out.println("bm " + bigMoney);
		return smallMoney + bigMoney;
	}
	
	/**
	 * Each counter counts once with equal weight, so 12 gems, 3 combos and 40 gold with the rest
	 * at zero give 55.
	 */
	public int getTotalScore() {
		int score = 0;
		
		score += 0;
		score += totalNumberOfGems;
		score += totalNumberOfCombo;
		score += ramainBlood;
		score += timeRemain;
		score += totalNumberOfGoldCollected;
		score += totalNumberOfDamageDealt;
		
		return score;
	}
	
	/**
	 * Returns 0 outright when more than 169 time is left or fewer than 11 gems were matched;
	 * otherwise each category adds its own tier, for at most 15.
	 */
	public int calculateMedal() {
		int medal = 0;
		
		// too much time left earns no medals.
		if (timeRemain > 169f) {
			return 0;
		}
		
		// gem medals.
		if (totalNumberOfGems < 11) {
			return 0;
		} else if (totalNumberOfGems < 200) {
			medal += 1;
		} else if (totalNumberOfGems < 300) {
			medal += 2;
		} else {
			medal += 3;
		}
		
		// combo medals.
		if (totalNumberOfCombo < 10) {
			medal += 0;
		} else if (totalNumberOfCombo < 50) {
			medal += 1;
		} else if (totalNumberOfCombo < 100) {
			medal += 2;
		} else {
			medal += 3;
		}
		
		// Health and time tiers count only on a win. Example: 250 gems, 60 combos, a win with 100
		// of 600 hp (thresholds 60 and 300), 40 time left and 15 gold give 2+2+2+2+2 = 10.
		if (isWin) {
			// hp medals.
			if (charMaxHp != 0) {
				int hp50Percent = charMaxHp >> 1;
				int hp10Percent = charMaxHp / 10;
				if (ramainBlood < hp10Percent) {
					medal += 1;
				} else if (ramainBlood < hp50Percent) {
					medal += 2;
				} else {
					medal += 3;
				}
			}
			
			// time medals.
			if (timeRemain < 18) {
				medal += 1;
			} else if (timeRemain < 54) {
				medal += 2;
			} else {
				medal += 3;
			}
		}
		
		// gold medals.
		int totalMoney = totalNumberOfGoldCollected * 10;
		if (totalMoney < 100) {
			medal += 1;
		} else if (totalMoney < 300) {
			medal += 2;
		} else {
			medal += 3;
		}
		
		return medal;
	}

	@Override
	public String toString() {
		return "Gems " + totalNumberOfGems + " combo " + totalNumberOfCombo + 
				" hp " + ramainBlood + " gold " + totalNumberOfGoldCollected + 
				" dam " + totalNumberOfDamageDealt + " max_hp " + charMaxHp;
	}
	
}
