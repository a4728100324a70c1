/*
 * Global state that watches only for the end of the battle: once the character reports
 * isBattleOver, it switches the character's state machine to StateBattleOver. A single lazily
 * created instance serves every character, so it holds no per-character data.
 */
package com.renvavan.diamond.battle.animations;

public class StateGlobal implements State<BattleCharacter>{
    private static StateGlobal instance;

    public static StateGlobal getInstance() {
        if (instance == null) {
            instance = new StateGlobal();
        }
        return instance;
    }

    @Override
    public void enter(BattleCharacter gameEntity) {

    }

    @Override
    public void excute(BattleCharacter gameEntity, float dt) {
        // Skipped in STATE_BATTLEOVER, so a character already in the battle-over state is not
        // re-entered on every tick.
        if(gameEntity.isBattleOver() && gameEntity.getCurrentState() != BattleCharacter.STATE_BATTLEOVER){
            // changeState calls exit on the current state without a null check, so the machine
            // must already have a current state here.
            gameEntity.getStateMachine().changeState(StateBattleOver.getInstance());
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
