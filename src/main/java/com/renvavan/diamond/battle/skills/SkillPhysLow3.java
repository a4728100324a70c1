/*
 * Fires six reusable AtkEffect projectiles from 300 units above the caster's origin at random
 * spots on the enemy. Each one slides there in 0.2 s, and their starts are staggered. active()
 * resets the shared hit counter and isDone, then queues one Timeline per projectile on the shared
 * TweenManager. As each tween completes, the callback reports a numbered hit and drops that
 * projectile from effects; the skill is done once effects is empty.
 */
package com.renvavan.diamond.battle.skills;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvavan.diamond.EffectAccessor;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.CharacterManager;

public class SkillPhysLow3 extends Skill {

	private static final float PHYS_LOW_3_DURATION = 0.2f;

	private static final int PHYS_LOW_3_SPRITE_NUMBER = 6;

	/**
	 * Runs when a projectile's move tween completes. The tween's user data is the projectile
	 * itself, so the hit is reported at its current centre.
	 */
	private TweenCallback physLow3CallBack = new TweenCallback() {

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			Effect bullet = (Effect) ((Tween) source).getUserData();
			// Counted before reporting, so the first hit of an activation carries index 1 and the
			// sixth carries 6.
			hitFinishIndex++;
			SkillPhysLow3.this.listener.onSkillEvent(playerID,
					SkillPhysLow3.this.type,
					bullet.x + bullet.getWidth() / 2,
					bullet.y + bullet.getHeight() / 2, SkillListener.EVENT_HIT_DONE,
					hitFinishIndex);
			effects.removeValue(bullet, false);
			if (effects.size == 0) {
				isDone = true;
			}
		}
	};

	private TweenManager tweenManager;
	private AtkEffect[] physLow3Effect;

	public SkillPhysLow3(int playerID, AssetManager assetManager,
			TweenManager tweenManager) {
		super(playerID);
		this.type = Skill.TYPE_PHYS_LOW_3;
		this.tweenManager = tweenManager;
		physLow3Effect = new AtkEffect[PHYS_LOW_3_SPRITE_NUMBER];
		for (int index = 0; index < physLow3Effect.length; index++) {
			physLow3Effect[index] = new AtkEffect(playerID,
					AtkEffect.TYPE_PHYS_LOW_3, assetManager);
		}
	}

	@Override
	public void OnEffectEvent(int eventType, Effect effect, int effectType) {

	}

	@Override
	public void OnEffectEvent(Effect effect, int value) {

	}

	@Override
	public void active() {
		isDone = false;
		hitFinishIndex = 0;
		BattleCharacter player = (BattleCharacter) CharacterManager
				.getInstance().getEntityFromId(playerID);
		BattleCharacter enemy = (BattleCharacter) CharacterManager
				.getInstance().getEnemy(playerID);
		// shoot
		Vector2 start = new Vector2();
		Vector2 end = new Vector2();
		final float offsetY = 300;
		for (int index = 0; index < physLow3Effect.length; index++) {
			start.set(player.getOriginX(), player.getOriginY() + offsetY);
			// Target x lies in a band starting a quarter of the enemy's width left of its x. For
			// example, width 200 and a 40-wide projectile give random(60), so an offset of -50 to
			// +10. Target y is up to three quarters of the enemy's height above its y.
			end.set(
					enemy.getX()
							- enemy.getWidth()
							/ 4
							+ MathUtils.random(enemy.getWidth() / 2
									- physLow3Effect[index].getWidth()),
					enemy.getY() + MathUtils.random(enemy.getHeight() * 3 / 4));

			physLow3Effect[index].reset();
			physLow3Effect[index].setPosition(start.x, start.y);
			// Angle of the straight start-to-end line, turned from radians to degrees so the
			// sprite points along its flight.
			float rotation = MathUtils.atan2(end.y - start.y, end.x - start.x);
			physLow3Effect[index]
					.setRotation(rotation * MathUtils.radiansToDegrees);
			effects.add(physLow3Effect[index]);

			Tween tween = Tween
					.to(physLow3Effect[index], EffectAccessor.MOVE_XY,
							PHYS_LOW_3_DURATION).target(end.x, end.y)
					.setUserData(physLow3Effect[index])
					.setCallback(physLow3CallBack);
			// Projectile n starts after 0.05·n s, so with six the last one lands 0.45 s after
			// active().
			Timeline.createSequence().delay(0.05f * index).push(tween)
					.start(tweenManager);
		}
	}

}
