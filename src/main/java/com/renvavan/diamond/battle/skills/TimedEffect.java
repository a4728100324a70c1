/*
 * Drives an overlay sprite drawn on a character: a shield, a reflect barrier or a stun mark. The
 * constructor picks the atlas region, size, animation rate and ten-second duration by type, then
 * places the sprite and starts it playing. Each update() re-places it on the character, advances
 * the animation and adds elapsed time. Once the total reaches the duration, it sets isDone and
 * notifies any listener on that update and every later one, until reset() clears the time and
 * flag.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.CharacterManager;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.AnimatedSprite;

public class TimedEffect extends Effect {

	public static final int TYPE_SHIELD = 0;
	public static final int TYPE_REFLECT = 1;
	public static final int TYPE_STUN = 2;

	public static final float SHIELD_W = 78.0f;
	public static final float SHIELD_H = 98.4f;

	public static final float REFLECT_W = 191.25f;
	public static final float REFLECT_H = 171.0f;

	public static final float STUN_W = 75.0f;
	public static final float STUN_H = 75.0f;

	public static final float REFLECT_TEX_W = 318.75f;
	public static final float REFLECT_TEX_H = 285.0f;

	public static final float SHIELD_TEX_W = 130.0f;
	public static final float SHIELD_TEX_H = 164.0f;

	public static final float STUN_TEX_W = 125.0f;
	public static final float STUN_TEX_H = 125.0f;

	public static final int SHIELD_RATE = 5;
	public static final int REFLECT_RATE = 15;
	public static final int STUN_RATE = 15;

	public static final float DURATION_SHIELD = 10;
	public static final float DURATION_REFLECT = 10;
	public static final float DURATION_STUN = 10;

	private int type;
	private int playerID;

	private float durationCount;
	private float defaultDuration;

	public TimedEffect(int playerID, int type, AssetManager assetManager) {
		super();
		this.playerID = playerID;
		this.type = type;
		switch (type) {
		case TYPE_SHIELD:
			mainSprite = new AnimatedSprite(assetManager.get(
					"gfx/skillAnimations.pack", TextureAtlas.class), "khien");
			mainSprite.setSize(SHIELD_W, SHIELD_H);
			defaultDuration = DURATION_SHIELD;
			mainSprite.setAnimationRate(SHIELD_RATE);
			break;
		case TYPE_REFLECT:
			// The reflect art depends on the caster's race: Persian gets its own region, and every
			// other race uses the same one as vampire.
			switch (CharacterManager.getInstance().getEntityFromId(playerID)
					.getRace()) {
			case Setting.RACE_VAMPIRE:
				mainSprite = new AnimatedSprite(assetManager.get(
						"gfx/skillAnimations.pack", TextureAtlas.class),
						"caubaove");
				break;
			case Setting.RACE_PERSIAN:
				mainSprite = new AnimatedSprite(assetManager.get(
						"gfx/skillAnimations.pack", TextureAtlas.class),
						"caubaoveX");
				break;
			default:
				mainSprite = new AnimatedSprite(assetManager.get(
						"gfx/skillAnimations.pack", TextureAtlas.class),
						"caubaove");
				break;
			}
			mainSprite.setSize(REFLECT_W, REFLECT_H);
			defaultDuration = DURATION_REFLECT;
			mainSprite.setAnimationRate(REFLECT_RATE);
			break;
		case TYPE_STUN:
			mainSprite = new AnimatedSprite(assetManager.get(
					"gfx/skillAnimations.pack", TextureAtlas.class), "choang");
			mainSprite.setSize(STUN_W, STUN_H);
			defaultDuration = DURATION_STUN;
			mainSprite.setAnimationRate(STUN_RATE);
			break;
		}
		// Positioned here as well as in reset() and update(), so the sprite is on the character
		// before the first update.
		setPosition();
		mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}

	private void setPosition() {
		BattleCharacter player = (BattleCharacter) CharacterManager
				.getInstance().getEntityFromId(playerID);
		switch (type) {
		case TYPE_SHIELD:
			// Player 1's shield sits at the character's x; any other player's is shifted left by
			// its own width, 78 units.
			if (playerID == 1) {
				mainSprite.setPosition(player.getX(), player.getY());
			} else {
				mainSprite.setPosition(
						player.getX() - mainSprite.getWidth(),
						player.getY());
			}
			break;
		case TYPE_REFLECT:
			// Centred horizontally on the character's x: a width of 191.25 puts it 95.625 units to
			// the left.
			mainSprite.setPosition(
					player.getX() - mainSprite.getWidth()
							/ 2, player.getY());
			break;
		case TYPE_STUN:
			// Centred on the character's x and raised to 20 units below its top, for example y +
			// 180 for a character 200 tall.
			mainSprite.setPosition(
					player.getX() - mainSprite.getWidth()
							/ 2, player.getY() + player.getHeight() - 20);
			break;

		}

	}

	@Override
	public void draw(SpriteBatch spriteBatch) {
		mainSprite.draw(spriteBatch);
	}

	@Override
	public void reset() {
		// Clears elapsed time and the done flag and rewinds to the first frame, so a reused effect
		// runs its full duration again.
		durationCount = 0;
		isDone = false;
		mainSprite.setFrameIndex(0);
		setPosition();
	}

	@Override
	public void update(float deltaTime) {
		// Re-placed every frame so the overlay follows the character if it moves.
		setPosition();
		mainSprite.update(deltaTime);
		durationCount += deltaTime;
		if (durationCount >= defaultDuration) {
			isDone = true;
		}
		// Because isDone stays true until reset(), the event is sent on this update and on every
		// one after it.
		if (isDone && listener != null) {
			listener.OnEffectEvent(this, EffectListener.EVENT_TIMED_EFFECT_DONE);
		}
	}
}
