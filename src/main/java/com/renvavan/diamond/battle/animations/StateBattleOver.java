/*
 * Final battle state. Entry shows the end animation and plays the win or lose cry from the win
 * flag set in gotNextSkill, each update marks the character all done, and leaving clears the
 * pending-stun flag.
 */
package com.renvavan.diamond.battle.animations;

import com.badlogic.gdx.Gdx;

public class StateBattleOver implements State<BattleCharacter> {
	
	private static StateBattleOver instance;	
	
	public static StateBattleOver getInstance() {
		if (instance == null) instance = new StateBattleOver();
		return instance;
	}
	
	@Override
	public void enter(BattleCharacter entity) {
		entity.setCurrentState(BattleCharacter.STATE_BATTLEOVER);
		entity.changeAnimation();
		entity.makeBattleEndSound(entity.isWin());
	}

	@Override
	public void excute(BattleCharacter entity, float deltaTime) {
		// Set again on every update while in this state.
		entity.setAllDone(true);
	}

	@Override
	public void exit(BattleCharacter entity) {
		Gdx.app.log("StateBattleOver:exit()", "Player:" + entity.id);
		entity.setGonnaBeStuned(false);
		//Important! always expect an idle character, otherwise it wouldn't request skill!!!!
		entity.setIdle(true);
	}

	@Override
	public boolean onMessage(BattleCharacter entity, Message telegram) {
		return false;
	}

}
