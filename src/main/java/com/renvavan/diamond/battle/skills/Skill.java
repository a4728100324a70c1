/*
 * Base for skills that own a list of effects, update and draw them each frame, and report to a
 * listener. Subclasses set type and the done flag; update then forwards a skill-done event
 * carrying the player, the type and hitFinishIndex.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public abstract class Skill implements Effect.EffectListener {
	
	public static final int TYPE_PHYS_LOW_1 = 	0;
	public static final int TYPE_PHYS_LOW_2 = 	1;
	public static final int TYPE_PHYS_LOW_3 = 	2;
	public static final int TYPE_PHYS_HIGH_1 = 	3;
	public static final int TYPE_PHYS_HIGH_2 = 	4;
	public static final int TYPE_PHYS_HIGH_3 = 	5;
	public static final int TYPE_MAG_1		 = 	6;
	public static final int TYPE_MAG_2		 = 	7;
	public static final int TYPE_MAG_3		 = 	8;
	public static final int TYPE_SELF_STUN 	 =  9;
	public static final int TYPE_FAKE		 = 	10;
	public static final int TYPE_NORMAL_MAGIC = 11;
	public static final int TYPE_SPEC_BLADE	 = 	12;
	public static final int TYPE_SPEC_TORNADO= 	13;
 	
	/**
	 * Equals the count of type codes, 0 to 13.
	 */
	public static final int TOTAL_SKILL_NUMBER = 14;
	
	public interface SkillListener{
		public static final int EVENT_SKILL_DONE = 0;
		public static final int EVENT_HIT_DONE = 1;
		public abstract void onSkillEvent(int playerId, int skillId, float x, float y, int event, int doneIndex);
	}
	
	protected Array<Effect> effects;
	protected int type;
	protected int playerID;
	protected SkillListener listener;
	protected boolean isDone;
	protected int hitFinishIndex;
	
	public Skill(int playerId) {
		// Unordered array with room for 6 effects to start; a removal may reorder the remaining
		// effects.
		effects = new Array<Effect>(false, 6, Effect.class);
		this.playerID = playerId;
		hitFinishIndex = 0;
	}
	
	public void update(float dt){
		for(Effect e : effects){
			e.update(dt);
		}
		// Fires on each update while isDone stays true, with x and y always 0, so the listener
		// gets the event again every frame until the skill is no longer updated.
		if(isDone && listener != null){
			listener.onSkillEvent(playerID, type, 0, 0, SkillListener.EVENT_SKILL_DONE, hitFinishIndex);
		}
	}

	public void draw(SpriteBatch sp){
		for(Effect e : effects){
			e.draw(sp);
		}
		
	}
	
	public void setListener(SkillListener listener){
		this.listener = listener;
	}
	
	public abstract void active();
	
}
