/*
 * Shows one slash frame effect placed on the attacking character rather than at the hit point,
 * centred on the middle of the character's view and set at the character's Y. The hit is done once
 * its queued effect sends an event.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.CharacterManager;

public class HitSlash extends HitCombo {

	private static final int HIT_SLASH_SPRITE_NUMBER = 1;
	
	FrameEffect slashEffects[];
	
	public HitSlash(AssetManager asset) {
		type = HitCombo.TYPE_HIT_PHYS_HIGH;
		slashEffects = new FrameEffect[HIT_SLASH_SPRITE_NUMBER];
		for (int i = 0; i < slashEffects.length; i++) {
			slashEffects[i] = new FrameEffect(playerID, FrameEffect.TYPE_PHYS_HIGH, asset);
			slashEffects[i].setListener(this);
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
		// Looked up by id on each activation, so the position follows where the character is now.
		BattleCharacter player = (BattleCharacter) CharacterManager.getInstance().getEntityFromId(playerId);
		for (int i = 0; i < slashEffects.length; i++) {
			slashEffects[i].reset();
			slashEffects[i].setPlayerID(playerId);
			// Example: character X 50, view width 80 and frame width 40 give 50 + 40 - 20 = 70.
			slashEffects[i].setPosition(player.getX() + player.getBattleCharView().getWidth() / 2.0f - slashEffects[i].getWidth()/2.0f, player.getY());
			effects.add(slashEffects[i]);
		}
	} 
	
}
