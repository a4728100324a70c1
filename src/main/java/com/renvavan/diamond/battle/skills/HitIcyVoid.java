/*
 * Shows one icy void magic effect centred on the hit point and flags the hit done when that effect
 * signals. The effect array is filled once, and each active call resets, re-tags and re-adds the
 * same instance.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;

public class HitIcyVoid extends HitCombo {

	private static final int HIT_ICE_SPRITE_NUMBER = 1;
	
	FrameEffect icyVoidEffects[];
	
	public HitIcyVoid(AssetManager asset) {
		type = HitCombo.TYPE_HIT_MAG_3;
		icyVoidEffects = new FrameEffect[HIT_ICE_SPRITE_NUMBER];
		for (int i = 0; i < icyVoidEffects.length; i++) {
			icyVoidEffects[i] = new FrameEffect(playerID, FrameEffect.TYPE_MAG_3, asset);
			icyVoidEffects[i].setListener(this);
		}
	}

	@Override
	public void OnEffectEvent(int shapeType,
								Effect effect,
								int event) {
		// removeValue with false compares references, so only this exact effect leaves the list.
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
		for (int i = 0; i < icyVoidEffects.length; i++) {
			icyVoidEffects[i].reset();
			icyVoidEffects[i].setPlayerID(playerId);
			icyVoidEffects[i].setPosition(x - icyVoidEffects[i].getWidth()/2.0f, y - icyVoidEffects[i].getHeight()/2.0f);
			effects.add(icyVoidEffects[i]);
		}
	} 
	
}
