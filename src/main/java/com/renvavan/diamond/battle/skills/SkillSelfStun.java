/*
 * Stuns the caster by showing one stun TimedEffect on them; the skill listens to that effect and
 * ends when it reports its time is up.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;

public class SkillSelfStun extends Skill {

	private TimedEffect stun;

	public SkillSelfStun(int playerID, AssetManager assetManager) {
		super(playerID);
		this.type = Skill.TYPE_SELF_STUN;

		stun = new TimedEffect(playerID, TimedEffect.TYPE_STUN, assetManager);
		stun.setListener(this);
		effects.add(stun);
	}

	@Override
	public void OnEffectEvent(int eventType, Effect effect, int effectType) {

	}

	@Override
	public void OnEffectEvent(Effect effect, int value) {
		// The effect sends this value when its time runs out; that ends the skill.
		if (value == Effect.EffectListener.EVENT_TIMED_EFFECT_DONE) {
			isDone = true;
		}
	}

	@Override
	public void active() {
		// Rewinds the effect's time and frame so each activation lasts the full stun duration.
		stun.reset();
		isDone = false;
	}

}
