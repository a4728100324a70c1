/*
 * Shows one thunder strike magic effect at the hit point and flags the hit done when that effect
 * reports an event. The single effect instance is created in the constructor and re-queued on each
 * activation.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;

public class HitThunderStrike extends HitCombo {

	private static final int HIT_THUNDER_SPRITE_NUMBER = 1;
	
	FrameEffect thunderEffects[];
	
	public HitThunderStrike(AssetManager asset) {
		type = HitCombo.TYPE_HIT_MAG_2;
		thunderEffects = new FrameEffect[HIT_THUNDER_SPRITE_NUMBER];
		for (int i = 0; i < thunderEffects.length; i++) {
			thunderEffects[i] = new FrameEffect(playerID, FrameEffect.TYPE_MAG_2, asset);
			thunderEffects[i].setListener(this);
		}
	}

	@Override
	public void OnEffectEvent(int shapeType,
								Effect effect,
								int event) {
		effects.removeValue(effect, false);
		if(effects.size == 0){
			isDone = true;
		}
	}
	
	@Override
	public void OnEffectEvent(Effect effect,
			int event){
		
	}
	
	@Override
	public void active(int playerId) {
		playerID = playerId;
		isDone = false;
		for (int i = 0; i < thunderEffects.length; i++) {
			thunderEffects[i].reset();
			thunderEffects[i].setPlayerID(playerId);
			// Only x is centred and y is used as given, so x=100, y=200 with a 40-wide frame gives
			// (80, 200).
			thunderEffects[i].setPosition(x - thunderEffects[i].getWidth()/2.0f, y);
			effects.add(thunderEffects[i]);
		}
	} 
	
}
