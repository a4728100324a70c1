/*
 * A skill that does nothing visible: active finishes it at once and reports a hit-done event with
 * index 1.
 */
package com.renvavan.diamond.battle.skills;

public class SkillFake extends Skill {

	public SkillFake(int playerId){
		super(playerId);
		type = Skill.TYPE_FAKE;
	}

	@Override
	public void OnEffectEvent(int shapeType,
								Effect effect,
								int event) {
		
	}
	
	@Override
	public void OnEffectEvent(Effect effect,
			int event){
		
	}
	
	@Override
	public void active() {
		hitFinishIndex = 1;
		isDone = true;
		// The listener must be set first, or this call throws NullPointerException.
		listener.onSkillEvent(playerID, type, 0, 0, SkillListener.EVENT_HIT_DONE, hitFinishIndex);
	} 
	
}
