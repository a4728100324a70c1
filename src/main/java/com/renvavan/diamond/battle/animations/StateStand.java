/*
 * Stand state: on entry it re-enables input, plays the stand animation and requests a skill at
 * once. While standing it requests again each time the counter reaches REQUEST_TIME_OUT, but only
 * if the character is idle. Leaving disables input.
 */
package com.renvavan.diamond.battle.animations;

public class StateStand implements State<BattleCharacter> {
    private static final float REQUEST_TIME_OUT = 1;
    private static StateStand instance;

    public static StateStand getInstance() {
        if (instance == null) {
            instance = new StateStand();
        }
        return instance;
    }

    @Override
    public void enter(BattleCharacter gameEntity) {
        gameEntity.reactiveInput();

        // Starting at REQUEST_TIME_OUT instead of 0 makes the first tick due: with dt 0.016 the
        // counter reads 1.016, so an idle character gets a second request right away.
        gameEntity.setTimeCounter(REQUEST_TIME_OUT);
        gameEntity.setCurrentState(BattleCharacter.STATE_STAND);
        gameEntity.changeAnimation();
        gameEntity.requestSkill();
    }

    @Override
    public void excute(BattleCharacter gameEntity, float dt) {
        gameEntity.setTimeCounter(gameEntity.getTimeCounter() + dt);

        if(gameEntity.getTimeCounter() >= REQUEST_TIME_OUT && gameEntity.isIdle()){
            gameEntity.requestSkill();
            // The counter is reset to 0 rather than reduced by REQUEST_TIME_OUT, so any overshoot
            // past the timeout is dropped.
            gameEntity.setTimeCounter(0);
        }
    }

    @Override
    public void exit(BattleCharacter gameEntity) {
        gameEntity.deactiveInput();
    }

    @Override
    public boolean onMessage(BattleCharacter gameEntity, Message telegram) {
        return false;
    }

}
