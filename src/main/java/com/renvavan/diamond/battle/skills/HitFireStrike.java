/*
 * Shows one fire strike frame effect, centred horizontally on the hit's x, with its vertical
 * position taken from the character's origin Y. The same effect instance is reset and re-queued on
 * every activation, and the hit is flagged done once the effects list empties.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.CharacterManager;

public class HitFireStrike extends HitCombo {

	private static final int HIT_FIRE_SPRITE_NUMBER = 1;
	
	FrameEffect fireEffects[];
	
	public HitFireStrike(AssetManager asset) {
		type = HitCombo.TYPE_HIT_PHYS_HIGH_2;
		fireEffects = new FrameEffect[HIT_FIRE_SPRITE_NUMBER];
		for (int i = 0; i < fireEffects.length; i++) {
			fireEffects[i] = new FrameEffect(playerID, FrameEffect.TYPE_PHYS_HIGH_2, asset);
			fireEffects[i].setListener(this);
		}
	}

	@Override
	public void OnEffectEvent(int shapeType,
								Effect effect,
								int event) {
		// Removal compares references, and the event code is not checked.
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
		// The looked-up entity must be a BattleCharacter, or the cast throws ClassCastException.
		BattleCharacter player = (BattleCharacter) CharacterManager.getInstance().getEntityFromId(playerId);
		for (int i = 0; i < fireEffects.length; i++) {
			fireEffects[i].reset();
			fireEffects[i].setPlayerID(playerId);
			fireEffects[i].setPosition(x - fireEffects[i].getWidth()/2.0f, player.getOriginY());
			effects.add(fireEffects[i]);
		}
	} 
	
}
