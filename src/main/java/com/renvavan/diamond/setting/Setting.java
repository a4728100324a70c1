/*
 * Keeps player options and character progress in one libGDX Preferences store and exposes them
 * through static getters and setters. The static block seeds defaults whenever the first-start
 * flag is true. That is also the value read when the key is absent, so seeding repeats on each
 * class load until setFirstStart(false) is stored. Most setters flush at once, while addMedal
 * writes several keys before one flush. The match-mode fields at the end are plain static state
 * that no method here saves.
 */
package com.renvavan.diamond.setting;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class Setting {

	public static final int RACE_VAMPIRE = 0;
	public static final int RACE_PERSIAN = 1;

	private static final String IS_FIRST_START = "fi";
	private static final String SOUND = "so";
	private static final String MUSIC = "mu";
	private static final String EASY_MAP_MAX_LV = "el";
	private static final String MEDIUM_MAP_MAX_LV = "ml";
	private static final String HARD_MAP_MAX_LV = "hl";
	private static final String CHAR_HIGH_SCORE = "hs";
	private static final String IS_MALE = "ma";
	private static final String CHAR_ATK_1 = "pl";
	private static final String CHAR_ATK_2 = "ph";
	private static final String CHAR_ATK_3 = "ar";
	private static final String CHAR_DEF = "de";
	private static final String CHAR_HP = "hp";
	private static final String CHAR_MP = "mp";
	private static final String CHAR_GOLD = "go";
	private static final String CHAR_MEDAL = "me";
	private static final String CHAR_LV = "lv";
	private static final String CHAR_RACE = "ra";
	private static final String NAME = "na";

	/**
	 * Opened in the static block; every accessor reads and writes through this one store.
	 */
	private static final Preferences pref;

	public static int showAdCount = 4;
	public static final String EMPTY_PLAYER = "@null";

	static {
		pref = Gdx.app.getPreferences("LegendPuzzle.setting");

		if (isFirstStart()) {
			pref.putString(NAME, EMPTY_PLAYER);
			pref.putBoolean(SOUND, true);
			pref.putBoolean(MUSIC, true);
			pref.putBoolean(IS_MALE, true);
			pref.putBoolean(IS_FIRST_START, true);
			pref.putInteger(CHAR_LV, 1);
			pref.putInteger(CHAR_MEDAL, 0);
			pref.putInteger(CHAR_GOLD, 0);
			pref.putInteger(CHAR_HP, 600);
			pref.putInteger(CHAR_MP, 550);
			pref.putInteger(CHAR_HIGH_SCORE, 0);
			pref.putInteger(EASY_MAP_MAX_LV, 0);
			pref.putInteger(MEDIUM_MAP_MAX_LV, -1);
			pref.putInteger(HARD_MAP_MAX_LV, -1);
			pref.putFloat(CHAR_ATK_1, 9.2f);
			pref.putFloat(CHAR_ATK_2, 14.7f);
			pref.putFloat(CHAR_ATK_3, 9.2f);
			pref.putFloat(CHAR_DEF, 6.4f);
			pref.putInteger(CHAR_RACE, RACE_VAMPIRE);
			// One flush commits all seeded defaults together.
			pref.flush();
		}
	}

	/**
	 * Adds the gained medals to the saved total, then levels up the
	 * character if the total reaches the next level threshold.
	 *
	 * @param medal medals gained
	 * @return true if lv up.
	 */
	public static boolean addMedal(int medal) {
		int lv = getLv();
		medal += getMedal();
		// The threshold grows with level: 100 medals to leave level 1, 200 to leave level 2.
		int nextMedal = lv * 100;

		// Example: at level 2 with 150 saved, gaining 60 gives 210, so the level becomes 3 and 10
		// medals carry over. Only one level is gained per call, even when the carry-over already
		// passes the next threshold.
		if (medal >= nextMedal) {
			int remainMedal = medal - nextMedal;
			setLv(lv + 1);
			setMedal(remainMedal);

			int hp = getCharHp();
			int mp = getCharMp();
			hp += 100;
			mp += 50;

			// These puts are committed by the single flush below, while setLv and setMedal above
			// have already flushed on their own.
			pref.putInteger(CHAR_HP, hp);
			pref.putInteger(CHAR_MP, mp);
			float pl = pref.getFloat(CHAR_ATK_1);
			float ph = pref.getFloat(CHAR_ATK_2);
			float ar = pref.getFloat(CHAR_ATK_3);
			float def = pref.getFloat(CHAR_DEF);
			// Each level-up scales the three attacks and defence by 2%, so 14.7 becomes about
			// 14.99.
			pl *= 1.02f;
			ph *= 1.02f;
			ar *= 1.02f;
			def *= 1.02f;
			pref.putFloat(CHAR_ATK_1, pl);
			pref.putFloat(CHAR_ATK_2, ph);
			pref.putFloat(CHAR_ATK_3, ar);
			pref.putFloat(CHAR_DEF, def);
			pref.flush();

			System.out.println("lv up now player is lv " + (lv + 1));

			return true;
		} else {
			setMedal(medal);
			return false;
		}
	}

	/**
	 * Averages the three stored attacks and truncates; the seeded 9.2, 14.7 and 9.2 give 33.1 / 3,
	 * so 11.
	 */
	public static int getAvgAtk() {
		float atk1 = pref.getFloat(CHAR_ATK_1);
		float atk2 = pref.getFloat(CHAR_ATK_2);
		float atk3 = pref.getFloat(CHAR_ATK_3);
		return (int) ((atk1 + atk2 + atk3) / 3f);
	}

	/**
	 * Stats are stored as floats so the 2% growth accumulates, but these getters truncate, so 14.7
	 * reads as 14.
	 */
	public static int getCharAtk1() {
		return (int) pref.getFloat(CHAR_ATK_1);
	}

	public static int getCharAtk2() {
		return (int) pref.getFloat(CHAR_ATK_2);
	}

	public static int getCharAtk3() {
		return (int) pref.getFloat(CHAR_ATK_3);
	}

	public static int getCharDef() {
		return (int) pref.getFloat(CHAR_DEF);
	}

	public static int getCharHp() {
		return pref.getInteger(CHAR_HP);
	}

	public static int getCharMp() {
		return pref.getInteger(CHAR_MP);
	}

	public static int getGold() {
		return pref.getInteger(CHAR_GOLD);

	}

	public static int getLv() {
		return pref.getInteger(CHAR_LV);
	}

	public static int getMaxEasyLv() {
		return pref.getInteger(EASY_MAP_MAX_LV);
	}

	public static int getMaxHardLv() {
		return pref.getInteger(HARD_MAP_MAX_LV);
	}

	public static int getMaxMediumLv() {
		return pref.getInteger(MEDIUM_MAP_MAX_LV);
	}

	public static int getMedal() {
		return pref.getInteger(CHAR_MEDAL);
	}

	public static String getName() {
		return pref.getString(NAME);
	}

	/**
	 * Same threshold addMedal compares against for the next level-up.
	 */
	public static int getNextMedal() {
		int lv = getLv();
		return lv * 100;
	}

	/**
	 * Only 0 and 1 are returned; any other stored value throws.
	 */
	public static int getRace() {
		int i = pref.getInteger(CHAR_RACE);
		if (i >= 0 && i <= 1) {
			return i;
		} else {
			throw new GdxRuntimeException("What the fuck is ur race? Race: " + i);
		}
	}

	public static int getScore() {
		return pref.getInteger(CHAR_HIGH_SCORE);
	}

	/**
	 * Defaults to true when the key has never been written, which is what makes a fresh store get
	 * seeded.
	 */
	public static boolean isFirstStart() {
		return pref.getBoolean(IS_FIRST_START, true);
	}

	public static boolean isMale() {
		return pref.getBoolean(IS_MALE);
	}

	public static boolean isMusicOn() {
		return pref.getBoolean(MUSIC);
	}

	public static boolean isSoundOn() {
		return pref.getBoolean(SOUND);
	}

	/**
	 * Resets identity and character stats but leaves sound, music, gold, high score and map
	 * progress as they are. Because the first-start flag becomes true again, the static block
	 * reseeds every default on the next class load unless setFirstStart(false) is stored before
	 * then.
	 */
	public static void resetUserData() {
		pref.putBoolean(IS_MALE, true);
		pref.putBoolean(IS_FIRST_START, true);
		pref.putInteger(CHAR_LV, 1);
		pref.putInteger(CHAR_MEDAL, 0);
		pref.putString(NAME, EMPTY_PLAYER);
		pref.putInteger(CHAR_RACE, RACE_VAMPIRE);
		pref.putInteger(CHAR_HP, 600);
		pref.putInteger(CHAR_MP, 550);
		pref.putFloat(CHAR_ATK_1, 6.8f);
		pref.putFloat(CHAR_ATK_2, 10.9f);
		pref.putFloat(CHAR_ATK_3, 6.8f);
		pref.putFloat(CHAR_DEF, 4.7f);
		pref.flush();
	}

	public static void setFirstStart(boolean firstStart) {
		pref.putBoolean(IS_FIRST_START, firstStart);
		pref.flush();
	}

	public static void setLv(int lv) {
		pref.putInteger(CHAR_LV, lv);
		pref.flush();
	}

	public static void setMale(boolean isMale) {
		pref.putBoolean(IS_MALE, isMale);
		pref.flush();
	}

	public static void setMaxEasyLv(int stage) {
		pref.putInteger(EASY_MAP_MAX_LV, stage);
		pref.flush();
	}

	public static void setMaxHardLv(int stage) {
		pref.putInteger(HARD_MAP_MAX_LV, stage);
		pref.flush();
	}

	public static void setMaxMediumLv(int stage) {
		pref.putInteger(MEDIUM_MAP_MAX_LV, stage);
		pref.flush();
	}

	public static void setMedal(int medal) {
		pref.putInteger(CHAR_MEDAL, medal);
		pref.flush();
	}

	public static void setMusic(boolean music) {
		pref.putBoolean(MUSIC, music);
		pref.flush();
	}

	public static void setName(String name) {
		pref.putString(NAME, name);
		pref.flush();
	}

	/**
	 * 0 is vampire, 1 is persian.
	 *
	 * @param race
	 */
	public static void setRace(int race) {
		// An out-of-range race throws before anything is written or flushed.
		if (race >= 0 && race <= 1) {
			pref.putInteger(CHAR_RACE, race);
		} else {
			throw new GdxRuntimeException("What the fuck is this race? Are u nuts? Race: " + race);
		}
		pref.flush();
	}

	public static void setSound(boolean sound) {
		pref.putBoolean(SOUND, sound);
		pref.flush();
	}

	public static void submitScore(int score) {
		// Only a strictly higher score replaces the saved one; ties and lower scores write
		// nothing.
		if (score > pref.getInteger(CHAR_HIGH_SCORE)) {
			pref.putInteger(CHAR_HIGH_SCORE, score);
			pref.flush();
		}
	}

	/**
	 * These match-mode fields are never written to the store and take these values again whenever
	 * the class is loaded.
	 */
	public static int enemyRace = RACE_PERSIAN;
	public static final int GAME_TYPE_TRAIN = 0;
	public static int GAME_TYPE_CHORD = 1;
	public static int GAME_TYPE_ONLINE = 2;
	public static int GAME_TYPE_LAN = 3;
	public static boolean isOnlineGame = false;
	public static boolean isServer = false;

	public static int gameType = GAME_TYPE_TRAIN;


	public static int SHOW_AD_INTERVAL = 1;
}
