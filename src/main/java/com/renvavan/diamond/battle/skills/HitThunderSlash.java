/*
 * Shows one thunder slash frame effect on the attacking character, centred on the character's left
 * x and placed at its Y. It reuses one effect instance and flags itself done when the effects list
 * empties.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.CharacterManager;

public class HitThunderSlash extends HitCombo {

	private static final int HIT_THUNDER_SLASH_SPRITE_NUMBER = 1;
	
	FrameEffect thunderSlashEffects[];
	
	public HitThunderSlash(AssetManager asset) {
		type = HitCombo.TYPE_HIT_PHYS_LOW;
		thunderSlashEffects = new FrameEffect[HIT_THUNDER_SLASH_SPRITE_NUMBER];
		for (int i = 0; i < thunderSlashEffects.length; i++) {
			thunderSlashEffects[i] = new FrameEffect(playerID, FrameEffect.TYPE_PHYS_LOW, asset);
			thunderSlashEffects[i].setListener(this);
		}
	}

	@Override
	public void OnEffectEvent(int shapeType,
								Effect effect,
								int event) {
		// The event code is ignored; any event retires the effect.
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
		// A null lookup result makes the dereference below throw NullPointerException.
		BattleCharacter player = (BattleCharacter) CharacterManager.getInstance().getEntityFromId(playerId);
		for (int i = 0; i < thunderSlashEffects.length; i++) {
			thunderSlashEffects[i].reset();
			thunderSlashEffects[i].setPlayerID(playerId);
			// Centred on player.getX(), not on the middle of the view: X 50 and frame width 40
			// give 30.
			thunderSlashEffects[i].setPosition(player.getX() - thunderSlashEffects[i].getWidth()/2.0f, player.getY());
			effects.add(thunderSlashEffects[i]);
		}
	} 
	
}
