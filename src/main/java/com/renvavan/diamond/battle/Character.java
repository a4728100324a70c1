package com.renvavan.diamond.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.StringBuilder;
import com.renvavan.diamond.setting.Setting;

/**
 * Battle stats for one fighter, with hp and mp bounded by maxHp and maxMp, and timed statuses held
 * as bit flags in status.
 */
public class Character {
	
	public static final float DEFAULT_STATUS_DURATION = 10; // duration given to a status when it is set
	/**
	 * A status timer at or below this counts as expired, so float leftovers near zero never keep a
	 * status alive.
	 */
	public static final float MINIMUM_STATUS_DURATION = 0.0001f; // minimum value for duration of a status
	
	/* Status Type */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_DIZZY = 1; // player can not move
	public static final int STATUS_GUARDED = 2; // player is guarded against attacks
	/**
	 * The status codes are single bits, 1, 2 and 4, so several can be on at once; STATUS_NORMAL
	 * means no bit is set.
	 */
	public static final int STATUS_REFLECT = 4; // the next attack is being reflected
	
	public String name = "";
	/* status */
	public float dizzyDuration = 0; // duration when the character is dizzied
	public float guardedDuration = 0; // duration when the character is invincible
	public float reflectDuration = 0; // duration when the character reflects attacks
	
	private int totalDamageDealt = 0;
	private transient StringBuilder builder;
	
	private int status = STATUS_NORMAL;
	private int maxHp; // Max health point
	public int hp; // current health point
	private int maxMp; // max magic point
	public int mp; // current magic point
	
	public int lv;
	public int race;
	public int atk1; // weak damage
	public int atk2; // medium damage
	public int atk3; // harm damage
	public int def; // defense
	public int money;

	/**
	 * Creates a character base on the first save file. If no save files has been
	 * found then return null.
	 * @return Character based on the first save file
	 */
	public static Character summonCharacter() {
		Character newChar = null;
		// Returns null on first start, so callers must handle a missing character.
		if ( !Setting.isFirstStart() ) {
			newChar = new Character( Setting.getCharHp(), Setting.getCharMp() );
			newChar.atk1 = Setting.getCharAtk1();
			newChar.atk2 = Setting.getCharAtk2();
			newChar.atk3 = Setting.getCharAtk3();
			newChar.def = Setting.getCharDef();
			newChar.lv = Setting.getLv();
		}
		return newChar;
	}
	
	public Character() {
		this(100, 500);
	}

	public Character(int maxHp, int maxMp) {
		this.maxHp = maxHp;
		this.hp = maxHp;
		this.maxMp = maxMp;
		this.mp = maxMp;
		this.atk1 = 15; // weak damage
		this.atk2 = 21; // medium damage
		this.atk3 = 10; // harm damage
		this.def = 17; // defense
		this.money = 0;
	}
	
	/**
	 * Creates a character based on the level specified. If the level is less than 1, return null.
	 * @param level Character level
	 * @return a new Character based on level
	 */
	public static Character summonCharacter(int level) {
		Character newChar = null;
		
		if(level >= 1) {
			// Level 3 gives maxHp 800 and maxMp 650.
			newChar = new Character( level * 100 + 500, level * 50 + 500);
			/* 
			 * attack and defense grow by 10% per level
			 */
			newChar.atk1 = (int)(6.8*Math.pow(1.1D, level-1)); // weak damage
			newChar.atk2 = (int)(10.9*Math.pow(1.1D, level-1)); // medium damage
			newChar.atk3 = (int)(6.8*Math.pow(1.1D, level-1)); // harm damage
			newChar.def = (int)(4.7*Math.pow(1.1D, level-1)); // defense
			newChar.lv = level;
		}
		return newChar;
	}
	
	public void addTotalDamageDealt(int amount) {
		totalDamageDealt += amount;
	}

	public void copy(Character origin) {
		maxHp = origin.maxHp;
		maxMp = origin.maxMp;
		name = origin.name;
		hp = origin.hp;
		mp = origin.mp;
		lv = origin.lv;
		race = origin.race;
		atk1 = origin.atk1;
		atk2 = origin.atk2;
		atk3 = origin.atk3;
		def = origin.def;
		money = origin.money;
		totalDamageDealt = origin.totalDamageDealt;
		dizzyDuration = origin.dizzyDuration;
		guardedDuration = origin.guardedDuration;
		reflectDuration = origin.reflectDuration;
		status = origin.status;
	}
	
	/**
	 * Returns one reused builder, so the text changes on the next call; copy it if it must be
	 * kept. Fields are joined by '#', and setData reads them back in the same order.
	 */
	public CharSequence getData() {
		if(builder == null) builder  = new StringBuilder();
		builder.length = 0;
		
		// A name holding '#' would shift every later field when the text is split again.
		builder.append(name);
		builder.append('#');
		builder.append(maxHp);
		builder.append('#');
		builder.append(maxMp);
		builder.append('#');
		builder.append(hp);
		builder.append('#');
		builder.append(mp);
		builder.append('#');
		builder.append(lv);
		builder.append('#');
		builder.append(atk1);
		builder.append('#');
		builder.append(atk2);
		builder.append('#');
		builder.append(atk3);
		builder.append('#');
		builder.append(def);
		builder.append('#');
		builder.append(race);
		builder.append('#');
		builder.append(money);
		builder.append('#');
		builder.append(dizzyDuration);
		builder.append('#');
		builder.append(guardedDuration);
		builder.append('#');
		builder.append(reflectDuration);
		builder.append('#');
		builder.append(totalDamageDealt);
		builder.append('#');
		builder.append(status);
		
		return builder;
	}
	
	public int getMaxHp() {
		return maxHp;
	}

	public int getMaxMp() {
		return maxMp;
	}

	/**
	 * Status bit format for reflect (bit 2), guard (bit 1), dizzy (bit 0)
	 * @return status
	 */
	public int getStatus() {
		return status;
	}
	
	public int getTotalDamageDealt() {
		return totalDamageDealt;
	}

	/**
	 * Is player dizzied?
	 * @return true if character is dizzied
	 */
	public boolean isDizzy() {
		return (status & STATUS_DIZZY) != 0;
	}
	
	/**
	 * Is player invincible?
	 * @return true if character is invincible
	 */
	public boolean isGuarded() {
		return (status & STATUS_GUARDED) != 0;
	}
	
	/**
	 * Is player in its normal form?
	 * @return true if character is in normal form
	 */
	public boolean isNormal() {
		return status == STATUS_NORMAL;
	}
	
	/**
	 * Is player currently able to reflect the next attack?
	 * @return true if the next attack will be reflected
	 */
	public boolean isReflect() {
		return (status & STATUS_REFLECT) != 0;
	}
	
	/**
	 * Each active status counts down by delta and is cleared once its timer reaches the minimum. A
	 * status whose timer is already at or below the minimum is never counted down, so it stays on.
	 */
	public void process(float delta) {
		if(status != STATUS_NORMAL) {
			if(isDizzy() && dizzyDuration > MINIMUM_STATUS_DURATION) {
				dizzyDuration -= delta;
				if(dizzyDuration <= MINIMUM_STATUS_DURATION) {
					dizzyDuration= 0;
					setStatus(false, STATUS_DIZZY);
				}
			}
			if(isGuarded() && guardedDuration > MINIMUM_STATUS_DURATION) {
				guardedDuration -= delta;
				if(guardedDuration <= MINIMUM_STATUS_DURATION) {
					guardedDuration= 0;
					setStatus(false, STATUS_GUARDED);
				}
			}
			if(isReflect() && reflectDuration > MINIMUM_STATUS_DURATION) {
				reflectDuration -= delta;
				if(reflectDuration <= MINIMUM_STATUS_DURATION) {
					reflectDuration= 0;
					setStatus(false, STATUS_REFLECT);
				}
			}
		}
	}
	
	/**
	 * The field order must match getData. Fewer than 17 fields throws ArrayIndexOutOfBounds, and a
	 * bad number throws NumberFormatException.
	 */
	public void setData(String data) {
		String[] datas = data.split("#");
		name = datas[0];
		maxHp = Integer.valueOf(datas[1]);
		maxMp = Integer.valueOf(datas[2]);
		hp = Integer.valueOf(datas[3]);
		mp = Integer.valueOf(datas[4]);
		lv = Integer.valueOf(datas[5]);
		atk1 = Integer.valueOf(datas[6]);
		atk2 = Integer.valueOf(datas[7]);
		atk3 = Integer.valueOf(datas[8]);
		def = Integer.valueOf(datas[9]);
		race = Integer.valueOf(datas[10]);
		money = Integer.valueOf(datas[11]);
		dizzyDuration = Float.valueOf(datas[12]);
		guardedDuration = Float.valueOf(datas[13]);
		reflectDuration = Float.valueOf(datas[14]);
		totalDamageDealt = Integer.valueOf(datas[15]);
		status = Integer.valueOf(datas[16]);
	}

	public void setMaxHp(int maxHp) {
		this.maxHp = maxHp;
	}

	public void setMaxMp(int maxMp) {
		this.maxMp = maxMp;
	}
	
	/**
	 * Sets status of any kind
	 * @param setOn true if you want to turn on a status, else turn off
	 * @param status status code
	 */
	public void setStatus(boolean setOn, int status) {
		// Pass a single status bit, not a combination; combined values reach the default branch
		// and only log.
		switch(status) {
		case STATUS_NORMAL:
			// Clears every bit but leaves the duration timers unchanged.
			this.status= STATUS_NORMAL;
			break;
		case STATUS_DIZZY:
			this.status= setOn? this.status | STATUS_DIZZY: this.status & ~STATUS_DIZZY;
			// The timer resets to the default on both turning on and turning off.
			dizzyDuration = DEFAULT_STATUS_DURATION;
			break;
		case STATUS_GUARDED:
			this.status= setOn? this.status | STATUS_GUARDED: this.status & ~STATUS_GUARDED;
			guardedDuration = DEFAULT_STATUS_DURATION;
			break;
		case STATUS_REFLECT:
			this.status = setOn? this.status | STATUS_REFLECT: this.status & ~STATUS_REFLECT;
			reflectDuration = DEFAULT_STATUS_DURATION;
			break;
		default:
			Gdx.app.log("Character:setStatus", "Unknown status code " + status);
			break;
		}
	}
	
	/**
	 * Trim the values of attributes to be between (0, maximum). If a specific
	 * value is less than zero then the new value is zero, if it is larger than the
	 * maximum then it will snap back to its maximum.
	 */
	public void trim() {
		// The upper bound uses the current maxHp and maxMp, so call this after changing those
		// limits.
		if(hp < 0) hp = 0;
		else if(hp > maxHp) hp = maxHp;
		
		if(mp < 0) mp = 0;
		else if(mp > maxMp) mp = maxMp;
	}
}
