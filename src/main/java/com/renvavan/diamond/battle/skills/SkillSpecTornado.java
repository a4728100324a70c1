/*
 * Sends one AtkEffect tornado level from just beside the caster to the enemy, then holds it there
 * for about a second while reporting four hits. A single Timeline snaps it to its start and moves
 * it at 500 units/s. It then runs four instant set tweens at the end point, separated by pauses of
 * a third of a second. The first three fire fakeHitCallBack at random points on the enemy. The
 * last fires specTornadoCallBack, which reports at the tornado's centre, removes it from effects
 * and ends the skill when effects is empty.
 */
package com.renvavan.diamond.battle.skills;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renvavan.diamond.EffectAccessor;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.CharacterManager;

public class SkillSpecTornado extends Skill {

	private static final int SPEC_TORNADO_SPRITE_NUMBER = 1;

	private static final float SPEC_TORNADO_VELOCITY = 500f;
	private static final float SPEC_TORNADO_STAY_TIME = 1f;

	private static final float SPEC_TORNADO_DURATION = 0.3f;

	private TweenCallback specTornadoCallBack = new TweenCallback() {

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			hitFinishIndex++;
			Effect bullet = (Effect) ((Tween) source).getUserData();
			listener.onSkillEvent(playerID, SkillSpecTornado.this.type,
					bullet.x + bullet.getWidth() / 2,
					bullet.y + bullet.getHeight() / 2, SkillListener.EVENT_HIT_DONE,
					hitFinishIndex);
			effects.removeValue(bullet, false);
			if (effects.size == 0) {
				isDone = true;
			}
		}
	};

	/**
	 * Reports a hit without touching effects or isDone; the hit position is the Vector2 stored as
	 * the tween's user data.
	 */
	private TweenCallback fakeHitCallBack = new TweenCallback() {

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			hitFinishIndex++;
			Gdx.app.log("SkillSpecTornado:fakeHitCallBack", "fake hit: "
					+ hitFinishIndex);
			// Each tween holds its own Vector2 copy, because hitPoint is overwritten for every hit.
			Vector2 hitPoint = (Vector2) ((Tween) source).getUserData();
			listener.onSkillEvent(playerID, SkillSpecTornado.this.type, hitPoint.x,
					hitPoint.y, SkillListener.EVENT_HIT_DONE, hitFinishIndex);
		}
	};

	private TweenManager tweenManager;
	private AtkEffect[] specTornadoEffect;

	public SkillSpecTornado(int playerID, AssetManager assetManager,
			TweenManager tweenManager) {
		super(playerID);
		this.type = Skill.TYPE_SPEC_TORNADO;
		this.tweenManager = tweenManager;
		specTornadoEffect = new AtkEffect[SPEC_TORNADO_SPRITE_NUMBER];
		for (int index = 0; index < specTornadoEffect.length; index++) {
			specTornadoEffect[index] = new AtkEffect(playerID,
					AtkEffect.TYPE_SPEC_TORNADO, assetManager);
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

		Vector2 start = new Vector2();
		Vector2 end = new Vector2();
		Vector2 hitPoint = new Vector2();
		for (int index = 0; index < specTornadoEffect.length; index++) {
			// shoot
			float offsetY = player.getOriginY();
			// Player 1 starts up to 50 units right of its origin and player 2 up to 50 left. The
			// end x puts the tornado's horizontal centre on the enemy's x.
			switch (playerID) {
			case 1:
				start.set(player.getOriginX() + MathUtils.random(50), offsetY);
				end.set(enemy.getX()
						- specTornadoEffect[index].getWidth() / 2, offsetY);
				break;
			case 2:
				start.set(player.getOriginX() - MathUtils.random(50), offsetY);
				end.set(enemy.getX()
						- specTornadoEffect[index].getWidth() / 2, offsetY);
				break;
			}
			specTornadoEffect[index].reset();
			specTornadoEffect[index].setPosition(start.x, start.y);
			effects.add(specTornadoEffect[index]);

			// Travel time is the horizontal gap divided by 500 units/s; for example, 600 units
			// gives 1.2 s.
			float duration = Math.abs(player.getX() - enemy.getX())
					/ SPEC_TORNADO_VELOCITY;

			Tween tween1 = Tween
					.set(specTornadoEffect[index], EffectAccessor.MOVE_XY)
					.target(start.x, start.y);
			Tween tween2 = Tween
					.to(specTornadoEffect[index], EffectAccessor.MOVE_XY,
							duration).target(end.x, end.y);

			// fake hit
			hitPoint.set(enemy.getX() + MathUtils.random(-30, 30),
					enemy.getY() + enemy.getHeight() / 2
							+ MathUtils.random(enemy.getHeight() / 2));
			// Set tweens finish at once, so this callback fires as soon as the move ends. The hit
			// point is the enemy's x give or take 30 units, in the upper half of its height.
			Tween tween3 = Tween
					.set(specTornadoEffect[index], EffectAccessor.MOVE_XY)
					.target(end.x, end.y).setUserData(new Vector2(hitPoint))
					.setCallback(fakeHitCallBack);

			hitPoint.set(enemy.getX() + MathUtils.random(-30, 30),
					enemy.getY() + enemy.getHeight() / 2
							+ MathUtils.random(enemy.getHeight() / 2));
			Tween tween4 = Tween
					.set(specTornadoEffect[index], EffectAccessor.MOVE_XY)
					.target(end.x, end.y).setUserData(new Vector2(hitPoint))
					.setCallback(fakeHitCallBack);

			hitPoint.set(enemy.getX() + MathUtils.random(-30, 30),
					enemy.getY() + enemy.getHeight() / 2
							+ MathUtils.random(enemy.getHeight() / 2));
			Tween tween5 = Tween
					.set(specTornadoEffect[index], EffectAccessor.MOVE_XY)
					.target(end.x, end.y).setUserData(new Vector2(hitPoint))
					.setCallback(fakeHitCallBack);

			// Fourth and last hit, about one second after arrival. Its user data is the tornado
			// itself, so this is the callback that removes it and can finish the skill.
			Tween tween6 = Tween
					.set(specTornadoEffect[index], EffectAccessor.MOVE_XY)
					.target(end.x, end.y).setUserData(specTornadoEffect[index])
					.setCallback(specTornadoCallBack);
			// Hit indexes run 1 to 3 for the fake hits and 4 for this final one, because both
			// callbacks increment the same counter that active() resets.
			Timeline.createSequence().push(tween1).push(tween2).push(tween3)
					.pushPause(SPEC_TORNADO_STAY_TIME / 3).push(tween4)
					.pushPause(SPEC_TORNADO_STAY_TIME / 3).push(tween5)
					.pushPause(SPEC_TORNADO_STAY_TIME / 3).push(tween6)
					.start(tweenManager);
		}
	}
}
