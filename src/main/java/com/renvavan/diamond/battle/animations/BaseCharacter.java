/*
 * Holds the per-character battle state that the state classes read and write each frame: position
 * and its origin, a fixed size, the current state code, the current skill command, and a set of
 * flags. Subclasses supply message handling and the per-frame update. The class itself only talks
 * to the adapter, keyed by this character's id, to ask for the next skill, report a finished one,
 * or remove itself.
 */
package com.renvavan.diamond.battle.animations;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.IAdapter;

public abstract class BaseCharacter {
	/**
	 * State codes kept in currentState; each state class shown writes its own code on entry,
	 * before asking for an animation change.
	 */
	public static final int		STATE_STAND		= 0;
	public static final int		STATE_CHARGE	= 1;
	public static final int		STATE_MOVE		= 2;
	public static final int		STATE_ATK		= 3;
	public static final int		STATE_BACK		= 4;
	public static final int		STATE_WAIT		= 5;
	public static final int		STATE_STUN		= 6;
	public static final int		STATE_BATTLEOVER= 7;
	public static final int		STATE_BE_ATTACKED=8;
	
	public static final float	CHARACTER_WIDTH	= 123.6f;
	public static final float	CHARACTER_HEIGHT= 110.4f;
	
	/**
	 * Pixels moved per call of moveToEnemy or moveBack; the step is not scaled by elapsed frame
	 * time.
	 */
	public static final float	MOVE_TO_VELOCITY= 15f;
	public static final float	MOVE_BACK_VELOCITY = 20f;
	
	protected final int		id;
	protected final int		race;
	protected final IAdapter	battleAdapter;
	
	/**
	 * Created once and never replaced; incoming skills are copied into this same object, so anyone
	 * holding it sees later skills too.
	 */
	private final BattleCommand		currentSkill;
	private float				x, y;
	private float 				originX, originY;
	private final float			width, height;
	
	private Sprite				sprite;
	private int					currentState;
	/**
	 * Starts true; gotNextSkill clears it and the finishing states set it again.
	 */
	private boolean				isIdle = true;
	/**
	 * States poll this to leave once the current animation has played out.
	 */
	private boolean 			isStateAnimationDone;
	private float				timeCounter;
	private float				stateDuration;
	private boolean				isAllDone;
	private boolean				isBattleOver;
	private boolean				isWin;
	private boolean				isGonnaBeStuned;		//Flag if this character is going to be stunned
	private boolean				isBeingAtked;			//Flag if this character is being attacked
	/**
	 * Guards one-shot skill creation inside a state: states clear it on entry and set it after
	 * creating the skill, so a frame lasting several updates creates only one.
	 */
	private boolean				isSkillCreated;
	
	/**
	 * @param id must given a unique id, can find this id in CharacterManager
	 */
	public BaseCharacter(final int id, final int race, final IAdapter adapter) {
		this.id = id;
		this.race = race;
		this.battleAdapter = adapter;
		currentSkill = BattleCommand.obtain();
		width = CHARACTER_WIDTH;
		height = CHARACTER_HEIGHT;
	}
	
	public IAdapter getBattleAdapter() {
		return battleAdapter;
	}
	
	public BattleCommand getCurrentSkill() {
		return currentSkill;
	}
	
	public int getCurrentState() {
		return currentState;
	}
	
	public float getHeight() {
		return height;
	}
	
	public int getId() {
		return id;
	}
	
	public float getOriginX() {
		return originX;
	}
	
	public float getOriginY() {
		return originY;
	}
	
	public int getRace() {
		return race;
	}
	
	public Sprite getSprite() {
		return sprite;
	}
	
	public float getStateDuration() {
		return stateDuration;
	}
	
	public float getTimeCounter() {
		return timeCounter;
	}
	
	public float getWidth() {
		return width;
	}
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public boolean isAllDone() {
		return isAllDone;
	}

	public boolean isBattleOver() {
		return isBattleOver;
	}
	
	public boolean isBeingAtked() {
		return isBeingAtked;
	}
	
	public boolean isGonnaBeStuned() {
		return isGonnaBeStuned;
	}
	
	public boolean isIdle() {
		return isIdle;
	}
	
	public boolean isSkillCreated() {
		return isSkillCreated;
	}
	
	public boolean isStateAnimationDone() {
		return isStateAnimationDone;
	}
	
	public boolean isWin() {
		return isWin;
	}

	/**
	 * Reports the reused current-skill instance itself to the adapter.
	 */
	public void notifySkillDone() {
		battleAdapter.notifySkillDone(id, getCurrentSkill());
	}

	/**
	 * Does nothing while the character is marked as about to be stunned, so no new skill is
	 * fetched until that flag is cleared.
	 */
	public void requestSkill() {
		if(!isGonnaBeStuned) battleAdapter.requestNextSkill(id);
	}

	public void setAllDone(boolean isAllDone) {
		this.isAllDone = isAllDone;
	}
	
	public void setBattleOver(boolean isBattleOver) {
		this.isBattleOver = isBattleOver;
	}
	
	public void setBeingAtked(boolean isBeingAtked) {
		this.isBeingAtked = isBeingAtked;
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	public void setGonnaBeStuned(boolean isGonnaBeStuned) {
		this.isGonnaBeStuned = isGonnaBeStuned;
	}
	
	public void setIdle(boolean isIdle) {
		this.isIdle = isIdle;
	}
	
	public void setOriginX(float originX) {
		this.originX = originX;
	}
	
	public void setOriginY(float originY) {
		this.originY = originY;
	}

	public void setSkillCreated(boolean isSkillCreated) {
		this.isSkillCreated = isSkillCreated;
	}
	
	public void setStateAnimationDone(boolean isStateAnimationDone) {
		this.isStateAnimationDone = isStateAnimationDone;
	}
	
	public void setTimeCounter(float timeCounter) {
		this.timeCounter = timeCounter;
	}
	
	public void setWin(boolean isWin) {
		this.isWin = isWin;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}
	
	public void suicide() {
		battleAdapter.suicide(id);
	}
	
	public abstract boolean handleMessage(final Message msg);
	
	public abstract void update(final float delta);
}
