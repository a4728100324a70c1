/*
 * Wait state: on entry it records the wait state code and plays the wait animation. Each tick it
 * checks the command type of the current skill. Only the single handled case ever leaves this
 * state, moving to StateCharge once the enemy found through CharacterManager is idle.
 */
package com.renvavan.diamond.battle.animations;

public class StateWait implements State<BattleCharacter> {
    private static StateWait instance;

    public static StateWait getInstance() {
        if (instance == null) {
            instance = new StateWait();
        }
        return instance;
    }

    @Override
    public void enter(BattleCharacter gameEntity) {
        gameEntity.setCurrentState(BattleCharacter.STATE_WAIT);
        gameEntity.changeAnimation();

    }

    @Override
    public void excute(BattleCharacter gameEntity, float dt) {
        // A current skill must be set for the whole stay, since it is dereferenced on every tick.
        // Any other command type keeps the character waiting.
        switch(gameEntity.getCurrentSkill().commandType){
            // charging skill: start charging once the enemy is idle
            case 12:
                BattleCharacter enemy = (BattleCharacter) CharacterManager.getInstance().getEnemy(gameEntity.getId());
                if(enemy.isIdle()){
                    gameEntity.getStateMachine().changeState(StateCharge.getInstance());
                }
                break;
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
