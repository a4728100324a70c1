/*
 * Shows one shock frame effect centred on the hit point (x, y) and flags the hit done when that
 * effect reports back. The effect is built and subscribed once in the constructor, and active
 * resets and re-queues the same instance each time.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;

public class HitElectricShock extends  HitCombo {

	private static final int HIT_ELECTRIC_SPRITE_NUMBER = 1;
	
	FrameEffect shockEffects[];
	
	public HitElectricShock(AssetManager asset) {
		type = HitCombo.TYPE_HIT_PHYS_LOW_3;
		shockEffects = new FrameEffect[HIT_ELECTRIC_SPRITE_NUMBER];
		for (int i = 0; i < shockEffects.length; i++) {
			shockEffects[i] = new FrameEffect(playerID, FrameEffect.TYPE_PHYS_LOW_3, asset);
			shockEffects[i].setListener(this);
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
		for (int i = 0; i < shockEffects.length; i++) {
			shockEffects[i].reset();
			shockEffects[i].setPlayerID(playerId);
			// Centres the effect on the hit point: with x=100, y=200 and a 64x32 frame it lands at
			// (68, 184).
			shockEffects[i].setPosition(x - shockEffects[i].getWidth()/2.0f, y - shockEffects[i].getHeight()/2.0f);
			effects.add(shockEffects[i]);
		}
	} 
	
}
