package com.renvavan.diamond.battle.animations;

/**
 * Plays the cast animation, creates effects at set frames, and for some types finishes the skill
 * here.
 */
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
		entity.setTimeCounter(0f);
		// Reset so each frame-gated effect below fires only once per cast.
		entity.setSkillCreated(false);
		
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
				// The effect depends on race; for a race other than 0 or 1 no skill is created,
				// but the flag is still set.
				if (entity.getCurrentFrame() == 7 && !entity.isSkillCreated()) {
					switch (entity.getRace()) {
						case 0:
							entity.createSkill(13);	
							break;
							
						case 1:
							entity.createSkill(12);
							break;
							
						default:
							break;
					}
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				break;

			case 2:
				if (entity.getCurrentFrame() == 5 && !entity.isSkillCreated()) {
					entity.createSkill(11);	
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				break;
				
			case 10:
				if (entity.isStateAnimationDone()) {
					//Create damage skill
					entity.createSkill(0);
					//Change state
					entity.getStateMachine().changeState(StateStand.getInstance());
					//Set idle
					entity.setIdle(true);
					//Notify skill done
					entity.notifySkillDone();
				}
				break;
				
			case 11:
				// Runs on the first update only: it removes passive effect 3, and the same id is
				// created again when the animation ends.
				if (!entity.isSkillCreated()) {
					entity.removeDrawPassiveSkill(3);
					entity.setSkillCreated(true);
				}

				if (entity.isStateAnimationDone()) {
					entity.createSkill(3);
					//Change state
					entity.getStateMachine().changeState(StateStand.getInstance());
					//Set idle
					entity.setIdle(true);
					//Notify skill done
					entity.notifySkillDone();
				}
				break;
				
			case 12:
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
				// Types 20 to 32 create their effect at a set frame. They return to stand without
				// setting idle or notifying.
				if (entity.getCurrentFrame() == 8 && !entity.isSkillCreated()) {					
					entity.createSkill(1);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
				
			case 21:
				if (entity.getCurrentFrame() == 5 && !entity.isSkillCreated()) {					
					entity.createSkill(4);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
				
			case 22:
				if (entity.getCurrentFrame() == 5 && !entity.isSkillCreated()) {
					entity.createSkill(7);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
			
			case 30:
				if (entity.getCurrentFrame() == 8 && !entity.isSkillCreated()) {
					entity.createSkill(2);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
				
			case 31:
				if (entity.getCurrentFrame() == 5 && !entity.isSkillCreated()) {
					entity.createSkill(5);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
				
			case 32:
				if (entity.getCurrentFrame() == 7 && !entity.isSkillCreated()) {
					entity.createSkill(8);
					entity.setSkillCreated(true);
				}
				
				if (entity.isStateAnimationDone()) {
					entity.getStateMachine().changeState(StateStand.getInstance());
				}
				
				break;
				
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
