package com.renvavan.diamond.battle.animations;

/**
 * Moves back to origin, then chooses the next state from the current skill type.
 */
public class StateBack implements State<BattleCharacter> {
	private static StateBack instance;

	public static StateBack getInstance() {
		if (instance == null) instance = new StateBack();
		return instance;
	}

	@Override
	public void enter(BattleCharacter entity) {
		entity.setCurrentState(BattleCharacter.STATE_BACK);
		entity.changeAnimation();
	}

	@Override
	public void excute(BattleCharacter entity, float deltaTime) {
		//true if reach origin position, false if it's not..
		if (entity.moveBack()) {
			switch (entity.getCurrentSkill().commandType) {
				case 0:
				case 1:
				case 3:
				case 4:
				case 5:
				case 13:
				case 14:
				case 15:
				case 23:
				case 24:
				case 25:
				case 33:
				case 34:
				case 35:
					entity.getStateMachine().changeState(StateStand.getInstance());
					// Idle is set only for these listed types. Other types still reach stand but
					// stay non-idle until something else clears it.
					entity.setIdle(true);
					break;
					
				case 12:
					// Type 12, the stun caster, waits instead of standing; once its stun is done it is
					// idle, and coming back from a later hit it just stands.
					entity.getStateMachine().changeState(entity.isIdle() ? StateStand.getInstance() : StateWait.getInstance());
					break;
					
				default:
					entity.getStateMachine().changeState(StateStand.getInstance());
					break;
			}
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
