/*
 * Shows one normal magic frame effect centred on x and y and marks the hit done when that effect
 * reports. Effects are built and subscribed in the constructor and reused across activations.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;

public class HitNormalMagic extends HitCombo {

	private static final int HIT_NORMAL_MAGIC_SPRITE_NUMBER = 1;
	
	FrameEffect magicEffects[];
	
	public HitNormalMagic(AssetManager asset) {
		type = HitCombo.TYPE_HIT_NORMAL_MAGIC;
		magicEffects = new FrameEffect[HIT_NORMAL_MAGIC_SPRITE_NUMBER];
		for (int i = 0; i < magicEffects.length; i++) {
			magicEffects[i] = new FrameEffect(playerID, FrameEffect.TYPE_NORMAL_MAG, asset);
			magicEffects[i].setListener(this);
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
		// Call active only after the previous run has ended; otherwise the effect is queued twice
		// and one event removes only one copy.
		for (int i = 0; i < magicEffects.length; i++) {
			magicEffects[i].reset();
			magicEffects[i].setPlayerID(playerId);
			magicEffects[i].setPosition(x - magicEffects[i].getWidth()/2.0f, y - magicEffects[i].getHeight()/2.0f);
			effects.add(magicEffects[i]);
		}
	} 
	
}
