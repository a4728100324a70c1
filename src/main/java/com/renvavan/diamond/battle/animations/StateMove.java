/*
 * Movement state: on entry it logs, records the move state code and starts the move animation. On
 * each tick it calls moveToEnemy, and when that returns true it hands over to StateAttack. A
 * single shared instance serves every character.
 */
package com.renvavan.diamond.battle.animations;

import com.badlogic.gdx.Gdx;

public class StateMove implements State<BattleCharacter> {
    private static StateMove instance;

    public static StateMove getInstance() {
        if (instance == null) {
            instance = new StateMove();
        }
        return instance;
    }

    @Override
    public void enter(BattleCharacter gameEntity) {
        Gdx.app.log("StateMove:enter()", "Player:" + gameEntity.id + " Move To Enemy!");
        // The state code is what changeAnimation reads to pick the move animation, so it must be set
        // before that call.
        gameEntity.setCurrentState(BattleCharacter.STATE_MOVE);
        gameEntity.changeAnimation();
    }

    @Override
    public void excute(BattleCharacter gameEntity, float dt) {
        // Until this returns true the character stays here; exit does nothing, so the switch goes
        // straight to StateAttack's enter.
        if(gameEntity.moveToEnemy()){
            gameEntity.getStateMachine().changeState(StateAttack.getInstance());
        }
    }

    @Override
    public void exit(BattleCharacter gameEntity) {

    }

    @Override
    public boolean onMessage(BattleCharacter gameEntity, Message telegram) {
        return false;
    }

}
