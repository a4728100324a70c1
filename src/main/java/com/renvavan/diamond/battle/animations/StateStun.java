/*
 * Stun state: on entry it plays the stun animation, zeroes the character's time counter and
 * creates a TYPE_SELF_STUN skill. Each tick adds dt, and after STUN_DURATION it returns to
 * StateStand. Leaving clears the pending-stun flag and marks the character idle.
 */
package com.renvavan.diamond.battle.animations;

import com.badlogic.gdx.Gdx;
import com.renvavan.diamond.battle.skills.Skill;

public class StateStun implements State<BattleCharacter> {
    public static final float STUN_DURATION = 10;

    private static StateStun instance;

    public static StateStun getInstance() {
        if (instance == null) {
            instance = new StateStun();
        }
        return instance;
    }

    @Override
    public void enter(BattleCharacter gameEntity) {
        Gdx.app.log("StateStun:enter()", "Player:" + gameEntity.id + " Stunning!");

        // The state code selects the stun animation and must be set before changeAnimation runs.
        gameEntity.setCurrentState(BattleCharacter.STATE_STUN);
        gameEntity.changeAnimation();
        // The time counter lives on the character and StateStand uses it too, so it must be zeroed
        // here; otherwise leftover time would shorten the stun.
        gameEntity.setTimeCounter(0);
        gameEntity.createSkill(Skill.TYPE_SELF_STUN);
    }

    @Override
    public void excute(BattleCharacter gameEntity, float dt) {
        gameEntity.setTimeCounter(gameEntity.getTimeCounter() + dt);

        // Example: at a steady dt of 1/60, the counter reaches 10 after 600 ticks.
        if (gameEntity.getTimeCounter() >= STUN_DURATION) {
            gameEntity.getStateMachine().changeState(StateStand.getInstance());
        }
    }

    @Override
    public void exit(BattleCharacter gameEntity) {
        Gdx.app.log("StateStun:exit()", "Player:" + gameEntity.id + " Done being stunned!");

        gameEntity.setGonnaBeStuned(false);
        gameEntity.setIdle(true);
    }

    @Override
    public boolean onMessage(BattleCharacter gameEntity, Message telegram) {
        return false;
    }

}
