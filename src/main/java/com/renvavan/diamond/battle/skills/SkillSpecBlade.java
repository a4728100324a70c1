/*
 * Throws three AtkEffect blades level from just beside the caster toward random points across the
 * enemy's width. Each blade gets a three-step Timeline: parked at (-500, -500), snapped to its
 * start after a 0.05 s stagger, then moved to the target at a fixed speed. When each move
 * completes, the callback reports a numbered hit and removes the blade from effects. The skill is
 * marked done once effects becomes empty.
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

public class SkillSpecBlade extends Skill {

	private static final int SPEC_BLADE_SPRITE_NUMBER = 3;

	private static final float SPEC_BLADE_VELOCITY = 2000f;

	private static final float SPEC_BLADE_DURATION = 0.3f;

	private TweenCallback specBladeCallBack = new TweenCallback() {

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			hitFinishIndex++;
			Effect bullet = (Effect) ((Tween) source).getUserData();
			listener.onSkillEvent(playerID, SkillSpecBlade.this.type,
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
	private AtkEffect[] specBladeEffect;

	public SkillSpecBlade(int playerID, AssetManager assetManager,
			TweenManager tweenManager) {
		super(playerID);
		this.type = Skill.TYPE_SPEC_BLADE;
		this.tweenManager = tweenManager;
		specBladeEffect = new AtkEffect[SPEC_BLADE_SPRITE_NUMBER];
		for (int index = 0; index < specBladeEffect.length; index++) {
			specBladeEffect[index] = new AtkEffect(playerID,
					AtkEffect.TYPE_SPEC_BLADE, assetManager);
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
		for (int index = 0; index < specBladeEffect.length; index++) {
			// One random height, up to half the caster's height above its origin, is used for both
			// start and end, so each blade flies level.
			float offsetY = player.getOriginY()
					+ MathUtils.random(player.getHeight() / 2);
			// Player 1 starts up to 50 units right of its origin and player 2 up to 50 left. Any
			// other ID leaves start and end as last set, which is zero on the first blade.
			switch (playerID) {
			case 1:
				start.set(player.getOriginX() + MathUtils.random(50), offsetY);
				end.set(enemy.getX() - enemy.getWidth() / 2
						+ MathUtils.random(enemy.getWidth()
								- specBladeEffect[index].getWidth()), offsetY);
				break;
			case 2:
				start.set(player.getOriginX() - MathUtils.random(50), offsetY);
				end.set(enemy.getX() - enemy.getWidth() / 2
						+ MathUtils.random(enemy.getWidth()
								- specBladeEffect[index].getWidth()), offsetY);
				break;
			}
			specBladeEffect[index].reset();
			specBladeEffect[index].setPosition(start.x, start.y);
			effects.add(specBladeEffect[index]);

			// Time is the horizontal gap divided by 2000 units/s; for example, 800 units apart
			// gives 0.4 s. All three blades share this time.
			float duration = Math.abs(player.getX() - enemy.getX())
					/ SPEC_BLADE_VELOCITY;
			// Moves the blade at once to (-500, -500), so while it waits out its stagger it is not
			// shown at the start point set just above.
			Tween tween1 = Tween
					.set(specBladeEffect[index], EffectAccessor.MOVE_XY)
					.target(-500, -500);
			// The index·0.05 s delay sits on this snap, so blade 2 reappears at its start 0.1 s
			// after the Timelines begin.
			Tween tween2 = Tween
					.set(specBladeEffect[index], EffectAccessor.MOVE_XY)
					.target(start.x, start.y).delay(index * 0.05f);
			Tween tween3 = Tween
					.to(specBladeEffect[index], EffectAccessor.MOVE_XY,
							duration).target(end.x, end.y)
					.setUserData(specBladeEffect[index])
					.setCallback(specBladeCallBack);
			Timeline.createSequence().push(tween1).push(tween2).push(tween3)
					.start(tweenManager);
		}
	}
}
