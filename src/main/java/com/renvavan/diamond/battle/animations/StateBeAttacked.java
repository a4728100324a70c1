/*
 * Hit reaction: entry re-enables input for lockable characters and plays the hit animation and
 * sound, and the state ends by moving back.
 */
package com.renvavan.diamond.battle.animations;

public class StateBeAttacked implements State<BattleCharacter> {
	
	private static StateBeAttacked instance;	
	
	public static StateBeAttacked getInstance() {
		if (instance == null) instance = new StateBeAttacked();
		return instance;
	}
	
	@Override
	public void enter(BattleCharacter entity) {
		entity.reactiveInput();
		entity.setCurrentState(BattleCharacter.STATE_BE_ATTACKED);
		entity.changeAnimation();
		entity.makeSoundGetHit();
	}

	@Override
	public void excute(BattleCharacter entity, float deltaTime) {
		// The being-attacked flag is read from the entity registered under this id; until it
		// clears, the state stays and checks again next update.
		if (entity.isStateAnimationDone()) {
			//Move back only once this character is no longer being attacked
			if (!CharacterManager.getInstance().getEntityFromId(entity.getId()).isBeingAtked())
				entity.getStateMachine().changeState(StateBack.getInstance());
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
