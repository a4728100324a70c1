/*
 * A hit with no visual effects: active only records the player and flags the hit done at once.
 */
package com.renvavan.diamond.battle.skills;

public class HitFake extends HitCombo {

	public HitFake() {
		type = HitCombo.TYPE_FAKE;
	}

	@Override
	public void OnEffectEvent(int shapeType,
								Effect effect,
								int event) {
	}
	
	@Override
	public void OnEffectEvent(Effect effect,
			int event){
		
	}
	
	@Override
	public void active(int playerId) {
		isDone = true;
		this.playerID = playerId;
	} 
	
}
