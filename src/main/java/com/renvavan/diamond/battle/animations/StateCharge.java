/*
 * Plays a charge animation for the current skill type and, at a fixed frame or when the animation
 * ends, creates the matching skill effect before returning the character to StateStand. Types 10,
 * 11 and 12 also restore idle and report the skill done themselves, while the other types only
 * switch to standing. Type 12 also forces the enemy, cast to BattleCharacter, into StateStun.
 */
package com.renvavan.diamond.battle.animations;

import com.renvavan.diamond.battle.skills.Skill;
import com.renvavan.diamond.setting.Setting;

public class StateCharge implements State<BattleCharacter> {
	
	private static StateCharge instance;	
	public static float CHARGE_TIME = 2f;
	public static float CHARGE_ATK2SP1_TIME = 10f;
	
	public static StateCharge getInstance() {
		if (instance == null) instance = new StateCharge();
		return instance;
	}
	
	@Override
	public void enter(BattleCharacter entity) {
		entity.setCurrentState(BattleCharacter.STATE_CHARGE);
		entity.changeAnimation();
		// Timer and one-shot guard are reset on each entry, so a repeated skill type charges and
		// fires again.
		entity.setTimeCounter(0f);
		entity.setSkillCreated(false);
		
		// Only types 10, 11 and 12 play a sound on entry; other types enter silently.
		switch (entity.getCurrentSkill().commandType) {
			case 10:
				entity.makeSoundPhysLow1();
				break;
				
			case 11:
				entity.makeSoundPhysHigh1();
				break;
				
			case 12:				
				entity.makeSoundMagic1();
				break;
		}
	}

	@Override
	public void excute(BattleCharacter entity, float deltaTime) {
		switch (entity.getCurrentSkill().commandType) {
			case 1:
				// The guard is set even for a race with no matching effect, so no later frame
				// retries.
				if (entity.getCurrentFrame() == 7 && !entity.isSkillCreated()) {
					switch (entity.getRace()) {
						case Setting.RACE_VAMPIRE:
							entity.createSkill(Skill.TYPE_SPEC_TORNADO);	
							break;
							
						case Setting.RACE_PERSIAN:
							entity.createSkill(Skill.TYPE_SPEC_BLADE);
							break;
							
						default:
							break;
					}
					entity.setSkillCreated(true);
				}
				
				// Types 1, 2 and 20 onward switch to standing without setting idle or notifying
				// the adapter here.
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				break;

			case 2:
				// Each type waits for its own frame: 2, 21, 22 and 31 on frame 5, 1 and 32 on
				// frame 7, 20 and 30 on frame 8.
				if (entity.getCurrentFrame() == 5 && !entity.isSkillCreated()) {
					entity.createSkill(Skill.TYPE_NORMAL_MAGIC);	
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				break;
				
			case 10:
				// Type 10 creates its effect only after the whole animation, and idle is set
				// before notifySkillDone, so the character is already idle when the adapter is
				// told.
				if (entity.isStateAnimationDone()) {
					//Create damage skill
					entity.createSkill(Skill.TYPE_PHYS_LOW_1);
					//Change state
					entity.getStateMachine().changeState(StateStand.getInstance());
					//Set idle
					entity.setIdle(true);
					//Notify skill done
					entity.notifySkillDone();
				}
				break;
				
			case 11:
				// Runs on the first update only: it removes passive skill TYPE_PHYS_HIGH_1, and the same id is
				// created again when the animation ends.
				if (!entity.isSkillCreated()) {
					entity.removeDrawPassiveSkill(Skill.TYPE_PHYS_HIGH_1);
					entity.setSkillCreated(true);
				}

				if (entity.isStateAnimationDone()) {
					entity.createSkill(Skill.TYPE_PHYS_HIGH_1);
					//Change state
					entity.getStateMachine().changeState(StateStand.getInstance());
					//Set idle
					entity.setIdle(true);
					//Notify skill done
					entity.notifySkillDone();
				}
				break;
				
			case 12:
				// The cast requires the enemy to be a BattleCharacter; the enemy is switched to
				// StateStun before this caster stands.
				if (entity.isStateAnimationDone()) {
					//Stun the enemy
					((BattleCharacter) CharacterManager.getInstance().getEnemy(entity.getId())).getStateMachine()
							.changeState(StateStun.getInstance());
					//Change state
					entity.getStateMachine().changeState(StateStand.getInstance());
					//Set idle
					entity.setIdle(true);
					//Notify skill done
					entity.notifySkillDone();
				}
				break;
				
			case 20:
				if (entity.getCurrentFrame() == 8 && !entity.isSkillCreated()) {					
					entity.createSkill(Skill.TYPE_PHYS_LOW_2);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
				
			case 21:
				if (entity.getCurrentFrame() == 5 && !entity.isSkillCreated()) {					
					entity.createSkill(Skill.TYPE_PHYS_HIGH_2);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
				
			case 22:
				if (entity.getCurrentFrame() == 5 && !entity.isSkillCreated()) {
					entity.createSkill(Skill.TYPE_MAG_2);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
			
			case 30:
				if (entity.getCurrentFrame() == 8 && !entity.isSkillCreated()) {
					entity.createSkill(Skill.TYPE_PHYS_LOW_3);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
				
			case 31:
				if (entity.getCurrentFrame() == 5 && !entity.isSkillCreated()) {
					entity.createSkill(Skill.TYPE_PHYS_HIGH_3);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
				
			case 32:
				if (entity.getCurrentFrame() == 7 && !entity.isSkillCreated()) {
					entity.createSkill(Skill.TYPE_MAG_3);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
				
			// Unlisted types do nothing here, so this method makes no state change for them.
			default:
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
