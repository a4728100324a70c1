/*
 * Plays the attack animation for the current skill, creating a skill effect once on frame 3 for
 * types 0, 1, 20 and 30, then switching to StateBack when the animation has finished.
 */
package com.renvavan.diamond.battle.animations;

import com.renvavan.diamond.battle.skills.Skill;

public class StateAttack implements State<BattleCharacter> {
	
	private static StateAttack instance;	
	
	public static StateAttack getInstance() {
		if (instance == null) instance = new StateAttack();
		return instance;
	}
	
	@Override
	public void enter(BattleCharacter entity) {
		entity.setCurrentState(BattleCharacter.STATE_ATK);
		entity.changeAnimation();
		// Cleared on every entry, so the frame-3 guard below fires once per attack rather than
		// once per game.
		entity.setSkillCreated(false);
	}

	@Override
	public void excute(BattleCharacter entity, float deltaTime) {
		switch (entity.getCurrentSkill().commandType) {
			case 0:
				// The isSkillCreated check keeps a frame shown over several updates from creating
				// the effect twice.
				if (entity.getCurrentFrame() == 3 && !entity.isSkillCreated()) {
					entity.createSkill(Skill.TYPE_FAKE);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateBack.getInstance());
				}
				
				break;
				
			case 1:
				if (entity.getCurrentFrame() == 3 && !entity.isSkillCreated()) {
					entity.createSkill(Skill.TYPE_FAKE);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateBack.getInstance());
					// Only type 1 asks for its next skill here, right as it is sent back, instead
					// of after reaching the origin.
					entity.requestSkill();
				}
				
				break;
				
			case 20:
				if (entity.getCurrentFrame() == 3 && !entity.isSkillCreated()) {
					entity.createSkill(Skill.TYPE_PHYS_LOW_2);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateBack.getInstance());
				}
				break;

			case 30:
				if (entity.getCurrentFrame() == 3 && !entity.isSkillCreated()) {
					entity.createSkill(Skill.TYPE_PHYS_LOW_3);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateBack.getInstance());
				}
				break;
				
			default:
				// Other types create no effect and just return once the animation ends.
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateBack.getInstance());
				}
				
				break;
		}
	}

	@Override
	public void exit(BattleCharacter entity) {
	}

	@Override
	public boolean onMessage(BattleCharacter entity, Message telegram) {
		return false;
	}

}
