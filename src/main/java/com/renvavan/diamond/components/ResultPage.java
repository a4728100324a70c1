/*
 * Shows the end-of-round result screen: a banner, a win or lose pose with its light and title, a
 * scroll listing six stats, and a done button with an optional restart button above it. The
 * constructor copies the stats out of the Score, loadContent queues assets and advances the ad
 * counter, and loadComplete lays out every sprite relative to the camera, builds the particle
 * effects and text decals, and starts the first decal tween. Each frame, process plays the win or
 * lose effects one after another and advances the tweens, while draw renders the page; once the
 * last effect completes, the high score panel replaces the title. Each decal's tween ends by
 * adding a twinkle and starting the next decal, so the numbers appear one at a time from top to
 * bottom. isWin and setRestartAble are both read while loading, so they must be set before the
 * page loads.
 */
package com.renvavan.diamond.components;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.Diamond;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.GameLoading;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.TextDecalAccessor;
import com.renvavan.diamond.setting.Score;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.IButton;
import com.renvavan.diamond.ui.TextDecal;
import com.renvavan.diamond.ui.TextureButton;

public class ResultPage extends GameComponent {

	/**
	 * Static, so it is shared by every instance. loadContent and loadComplete both read it to pick
	 * the sound, sprites and effects, so it must hold the round's outcome before loading starts.
	 */
	public static boolean isWin = false;

	/**
	 * Every on-screen size in this class is its matching texture size scaled by 0.6. For the
	 * button, 676.5 x 0.6 = 405.9 and 118.5 x 0.6 = 71.1.
	 */
	private static final float BTN_TEX_W = 676.5f;
	private static final float BTN_TEX_H = 118.5f;

	/**
	 * Equals the height loadComplete derives for a 480-wide view: 480 x 190 / 800 = 114.
	 */
	private static final float PANEL_HEIGH = 114.00001f;
	private static final float PANEL_WIDTH = 480f;

	private static final float PANEL_TEX_W = 800f;
	private static final float PANEL_TEX_H = 190f;

	private static final float BTN_HEIGHT = 71.1f;
	private static final float BTN_WIDTH = 405.9f;

	private static final float SCROLL_TEX_W = 680f;
	private static final float SCROLL_TEX_H = 590f;

	private static final float SCROLL_HEIGH = 354f;
	private static final float SCROLL_WIDTH = 408f;

	/**
	 * Both gaps are measured down from the camera's top edge to the top of the character and of
	 * the title.
	 */
	private static final float TOP_CHAR_Y_GAP = 120f;
	private static final float TOP_TITLE_Y_GAP = 120f;

	private static final float CHAR_SCROLL_Y_GAP = 20f;

	/**
	 * This gap is split evenly around the screen center. The character's right edge sits 35 units
	 * left of the center, and the title and high score panel start 35 units right of it.
	 */
	private static final float TITLE_CHAR_X_GAP = 70f;

	// win or lose lable
	private static final float WON_TEXT_WIDTH = 144f;
	private static final float WON_TEXT_HEIGH = 97.8f;

	private static final float FAIL_TEXT_WIDTH = 144f;
	private static final float FAIL_TEXT_HEIGH = 97.8f;

	private static final float WON_TEXT_TEX_W = 240f;
	private static final float WON_TEXT_TEX_H = 163f;

	private static final float FAIL_TEXT_TEX_W = 240f;
	private static final float FAIL_TEXT_TEX_H = 163f;

	// high score panel
	private static final float HIGH_SCORE_WIDTH = 104.4f;
	private static final float HIGH_SCORE_HEIGH = 111.00001f;
	private static final float HIGH_SCORE_TEX_W = 174f;
	private static final float HIGH_SCORE_TEX_H = 185f;

	// win or lose light
	private static final float WIN_LIGHT_WIDTH = 150.6f;
	private static final float WIN_LIGHT_HEIGH = 150.6f;
	private static final float LOSE_LIGHT_WIDTH = 150.6f;
	private static final float LOSE_LIGHT_HEIGH = 150.6f;

	private static final float WIN_LIGHT_TEX_W = 251f;
	private static final float WIN_LIGHT_TEX_H = 251f;
	private static final float LOSE_LIGHT_TEX_W = 251f;
	private static final float LOSE_LIGHT_TEX_H = 251f;

	// win and lose character poses
	private static final float P_WIN_POSE_WIDTH = 99.6f;
	private static final float P_WIN_POSE_HEIGH = 118.799995f;
	private static final float V_WIN_POSE_WIDTH = 123.6f;
	private static final float V_WIN_POSE_HEIGH = 110.399994f;
	private static final float P_LOSE_POSE_WIDTH = 99.6f;
	private static final float P_LOSE_POSE_HEIGH = 98.399994f;
	private static final float V_LOSE_POSE_WIDTH = 123.6f;
	private static final float V_LOSE_POSE_HEIGH = 110.399994f;

	private static final float P_WIN_POSE_TEX_W = 166f;
	private static final float P_WIN_POSE_TEX_H = 198f;
	private static final float V_WIN_POSE_TEX_W = 206f;
	private static final float V_WIN_POSE_TEX_H = 184f;
	private static final float P_LOSE_POSE_TEX_W = 166f;
	private static final float P_LOSE_POSE_TEX_H = 164f;
	private static final float V_LOSE_POSE_TEX_W = 206f;
	private static final float V_LOSE_POSE_TEX_H = 184f;

	// done btn and restart btn
	private static final float DONE_WIDTH = 89.1f;
	private static final float DONE_HEIGHT = 27.899998f;
	private static final float RESTART_WIDTH = 131.40001f;
	private static final float RESTART_HEIGHT = 29.7f;

	private static final float DONE_TEX_W = 148.5f;
	private static final float DONE_TEX_H = 46.5f;
	private static final float RESTART_TEX_W = 219f;
	private static final float RESTART_TEX_H = 49.5f;

	// text result
	private static final float TEXT_POINT_X_GAP = 150;
	private static final float TEXT_TEXT_Y_GAP = 18f;
	private static final float TEXT_ANIMA_Y_GAP = 15f;

	/**
	 * The win or lose effects play one at a time. Once the last one completes, isEffectDone
	 * becomes true.
	 */
	private static final int NUM_WIN_EFFECT = 4;
	private static final int NUM_LOSE_EFFECT = 1;

	// gap
	private static final float POCKET_STR_Y_GAP = 5f;
	private static final float RAIN_CHAR_Y_GAP = 250f;
	private static final float SCROLL_TEXT_X_GAP = 100f;
	private static final float SCROLL_TEXT_Y_GAP = 40f;
	private static final float BTN_BTN_Y_GAP = 10f;
	private static final float BTN_BTM_UNRES_Y_GAP = 50f;
	private static final float BTN_BTM_RES_Y_GAP = 10f;

	// trail effect
	private static final float RAIN_WIDTH = 100f;
	/**
	 * Final scale of the medal number (the last decal). It is the same value draw uses for the
	 * medal label.
	 */
	private static final float MEDAL_SCALE = 1.3f;

	// tween timing and scale
	private static final float PAUSE_TIME = 0.2f;
	private static final float SCALE_TIME = 0.2f;
	private static final float SCALE_X = 1.5f;
	private static final float SCALE_Y = 1.5f;

	// camera
	private float cameraLeft;
	private float cameraTop;
	private float cameraRight;
	private float cameraBottom;
	private float cameraViewWidth;
	private float cameraViewHeight;

	private float screenCenterX;
	private float screenCenterY;

	// text num point
	private final String medal = "Medal";
	private final String combo = "Combo";
	private final String gem = "Total Gem";
	private final String damage = "Damage";
	private final String gold = "Gold";
	private final String health = "Health";
	/**
	 * Built once in the constructor so that the string measured for centering in loadComplete is
	 * the same one drawn.
	 */
	private final String highScore;

	// point
	private final int totalGemEarned;
	private final int totalCombo;
	private final int totalHpLeft;
	private final int totalGoldEarned;
	private final int totalDamageDealt;
	private final int totalMedalEarned;

	private final int totalHighScore;

	private float medalX;
	private float medalY;
	private float totalGemX;
	private float totalGemY;
	private float comboX;
	private float comboY;
	private float healthX;
	private float healthY;
	private float damageX;
	private float damageY;
	private float goldX;
	private float goldY;
	private float scorePanelX;
	private float scorePanelY;
	private float highScoreX;
	private float highScoreY;

	// font
	private BitmapFont font;
	private BitmapFont fontHighScore;

	// textDecal
	private float[] decalsX;
	private float[] decalsY;
	private TextDecal[] decals;
	private static final int NUM_TEXT_DECAL = 6;
	/**
	 * Decals start far below the screen and reach their targets only through their own tween.
	 */
	private static final int OPEN_RATE = 8;

	// win and lose light
	private float lightX;
	private float lightY;
	private Sprite light;

	// panel
	private float panelX;
	private float panelY;
	private Sprite panel;

	// win and lose symbol
	private float titleX;
	private float titleY;
	private Sprite title;

	// high score panel
	private Sprite highScorePanel;
	private Sprite highScoreSub1;
	private Sprite highScoreSub2;

	// win and lose character
	private float charX;
	private float charY;
	private Sprite character;

	// scoll
	private float scrollX;
	private float scrollY;
	private Sprite scroll;

	// restart btn
	private float restartBtnX;
	private float restartBtnY;
	private TextureButton restartBtn;

	// done btn
	private float doneBtnX;
	private float doneBtnY;
	private TextureButton doneBtn;

	private InputMultiplexer inputMulti;

	/**
	 * Short-lived twinkles spawned as each number lands. updateParticle frees each one back to the
	 * pool when it completes.
	 */
	private ParticleEffectPool twinklePool;
	private Array<PooledEffect> twinkleEffects;
	private ParticleEffect[] effects;

	/**
	 * Set through setRestartAble and read in loadComplete to decide whether the restart button is
	 * built at all. draw also reads it to decide whether to draw that button.
	 */
	private boolean isRestartAble;
	/**
	 * False while the win or lose effects are still playing. Once true, draw shows the high score
	 * panel instead of the title and stops drawing those effects.
	 */
	private boolean isEffectDone;
	/**
	 * When false, the first tap on the done button opens the ad popup instead of leaving the page.
	 */
	private boolean shownAd;

	// item of account
	private final Score score;

	// sound when open item
	private Sound resultAppear;

	// sound when win or lose
	private Sound winLose;

	/**
	 * Advanced only in process, so decal timelines move only while the page is processed.
	 */
	private final TweenManager tweenManager = new TweenManager();
	/**
	 * Fires at the end of each decal's timeline. The Vector3 user data carries the decal index in
	 * x and its default width and height in y and z.
	 */
	private final TweenCallback callback = new TweenCallback() {

		@Override
		public void onEvent(int type, BaseTween<?> source) {
			Vector3 data = (Vector3) source.getUserData();
			PooledEffect effect = twinklePool.obtain();
			// The twinkle is placed at the number's right edge, one text height below its target
			// y. For a target of (250, 300) and a size of 30 x 20, it lands at (280, 280).
			float x = decalsX[(int) data.x] + data.y;
			float y = decalsY[(int) data.x] - data.z;
			effect.setPosition(x, y);
			twinkleEffects.add(effect);
			// Chains the next decal. The last index (5, the medal) stops the chain.
			if (data.x < decals.length - 1) {
				setTween((int) data.x + 1);
			}

			// resultAppear is null when sound was off at load time, so the sound is skipped.
			if (resultAppear != null)
				resultAppear.play();
		}
	};

	/**
	 * Copies the round's figures into final fields. Layout and sprites wait until loadComplete,
	 * when the assets are ready.
	 */
	public ResultPage(LibgdxGame game, Score account) {
		super(game);

		this.score = account;

		this.totalGemEarned = account.totalNumberOfGems;

		if (account.bigChestOpened != null) {
			int size = account.bigChestOpened.size;
		}
		if (account.smallChestOpened != null) {
			int size = account.smallChestOpened.size;
		}

		this.totalCombo = account.totalNumberOfCombo;

		this.totalHpLeft = account.ramainBlood;

		// The collected gold count is shown multiplied by ten, so 7 pieces display as 70.
		this.totalGoldEarned = account.totalNumberOfGoldCollected * 10;

		this.totalDamageDealt = account.totalNumberOfDamageDealt;

		this.totalHighScore = account.getTotalScore();

		this.totalMedalEarned = account.calculateMedal();

		this.highScore = String.valueOf(totalHighScore);
	}

	/**
	 * Builds the single lose effect from emitter 3, placed above the character.
	 */
	private void createLoseEffect(Array<ParticleEmitter> emitters) {
		effects = new ParticleEffect[NUM_LOSE_EFFECT];
		int length = effects.length;
		for (int i = 0; i < length; i++) {
			effects[i] = new ParticleEffect();
			// The file's own emitters are cleared on the next lines. Only the texture atlas
			// matters for the copied emitter.
			effects[i].load(Gdx.files.internal("particle/resultParticle"),
					assetManager.get("particle/particles.pack", TextureAtlas.class));
			ParticleEmitter emitter = emitters.get(3);
			effects[i].getEmitters().clear();
			effects[i].getEmitters().add(new ParticleEmitter(emitter));
			// Centers a 100-wide emitter over the pose, e.g. charX + (123.6 - 100) / 2 = charX +
			// 11.8, raised 250 units above the character's bottom.
			effects[i].setPosition(charX + (V_LOSE_POSE_WIDTH - RAIN_WIDTH) / 2f,
					charY + RAIN_CHAR_Y_GAP);
			effects[i].start();
		}
	}

	/**
	 * Builds four win effects from emitters 0 to 2. process and draw play them one after another.
	 */
	private void createWinEffect(Array<ParticleEmitter> emitters) {
		effects = new ParticleEffect[NUM_WIN_EFFECT];
		int length = effects.length;
		for (int i = 0; i < length; i++) {
			effects[i] = new ParticleEffect();
			ParticleEmitter e1 = emitters.get(0);
			ParticleEmitter e2 = emitters.get(1);
			ParticleEmitter e3 = emitters.get(2);
			effects[i].getEmitters().clear();
			// Each effect gets its own copies, so the four can run without sharing emitter state.
			effects[i].getEmitters().add(new ParticleEmitter(e1));
			effects[i].getEmitters().add(new ParticleEmitter(e2));
			effects[i].getEmitters().add(new ParticleEmitter(e3));
			// The random origin falls anywhere across the pose width and between the pose's top
			// and half a pose height above it (110.4 to 165.6 units above charY).
			effects[i].setPosition(charX + MathUtils.random(V_WIN_POSE_WIDTH),
					charY + V_WIN_POSE_HEIGH + MathUtils.random(V_WIN_POSE_HEIGH / 2));
			effects[i].start();
		}
	}

	private void drawTwinkleParticle(SpriteBatch spriteBatch) {
		// Draws from the end of the array, the same direction updateParticle walks it.
		for (int i = twinkleEffects.size - 1; i >= 0; i--) {
			twinkleEffects.get(i).draw(spriteBatch);
		}
	}

	/**
	 * Queues a short pause, then a snap to three times scale at the decal's target position, then
	 * a shrink to normal size. The last decal (the medal) settles at MEDAL_SCALE instead of 1.
	 */
	private void setTween(int pos) {
		final Tween scaleUp = Tween.set(decals[pos], TextDecalAccessor.SCALE).target(3f, 3f);

		final Tween moveIn = Tween.set(decals[pos], TextDecalAccessor.MOVE_XY).target(decalsX[pos], decalsY[pos]);

		Tween shrink;
		if (pos == decals.length - 1) {
			shrink = Tween.to(decals[pos], TextDecalAccessor.SCALE, SCALE_TIME).target(MEDAL_SCALE, MEDAL_SCALE);
		} else {
			shrink = Tween.to(decals[pos], TextDecalAccessor.SCALE, SCALE_TIME).target(1, 1);
		}

		// Packs the index and size into the user data the shared callback reads.
		Vector3 data = new Vector3();
		data.x = pos;
		data.y = decals[pos].getDefaultWidth();
		data.z = decals[pos].getDefaultHeight();

		// The callback fires only on END, so each number lands fully before its twinkle appears
		// and the next number starts.
		Timeline.createSequence().pushPause(PAUSE_TIME).push(scaleUp).push(moveIn).push(shrink).setCallback(callback)
				.setCallbackTriggers(TweenCallback.END).setUserData(data).start(tweenManager);
	}

	private void updateParticle(float delta) {
		// Walks backward because removeIndex on this unordered array moves the last element into
		// the freed slot. Going forward would skip that moved element.
		for (int i = twinkleEffects.size - 1; i >= 0; i--) {
			PooledEffect effect = twinkleEffects.get(i);
			effect.update(delta);
			if (effect.isComplete()) {
				effect.free();
				twinkleEffects.removeIndex(i);
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// Frees only the win or lose effects created in loadComplete. This assumes loadComplete
		// has run, or effects is null.
		for (ParticleEffect e : effects) {
			e.dispose();
		}
	}

	@Override
	public void draw(SpriteBatch spriteBatch) {
		spriteBatch.begin();

		// Panel, light, then character, so the light shows behind the pose.
		panel.draw(spriteBatch);

		light.draw(spriteBatch);

		character.draw(spriteBatch);

		// The title and the high score panel share a spot on screen, and only one is shown at a
		// time depending on isEffectDone.
		if (isEffectDone) {
			highScorePanel.draw(spriteBatch);
			highScoreSub1.draw(spriteBatch);
			highScoreSub2.draw(spriteBatch);
			fontHighScore.draw(spriteBatch, highScore, highScoreX, highScoreY);
		} else {
			title.draw(spriteBatch);
		}

		scroll.draw(spriteBatch);

		if (isRestartAble) {
			restartBtn.draw(spriteBatch);
		}

		doneBtn.draw(spriteBatch);
		// font is shared with the decals, so the medal label's enlarged scale is restored to 1
		// before the other labels and numbers are drawn.
		font.getData().setScale(1.3f);
		font.draw(spriteBatch, medal, medalX, medalY);
		font.getData().setScale(1.0f);

		font.draw(spriteBatch, gem, totalGemX, totalGemY);
		font.draw(spriteBatch, combo, comboX, comboY);
		font.draw(spriteBatch, health, healthX, healthY);
		font.draw(spriteBatch, damage, damageX, damageY);
		font.draw(spriteBatch, gold, goldX, goldY);

		// Draws only the first effect that is still running, matching process, which updates only
		// that one.
		if (!isEffectDone) {
			for (ParticleEffect e : effects) {
				if (!e.isComplete()) {
					e.draw(spriteBatch);
					break;
				}
			}
		}

		// draw twinkle particles and text decals
		drawTwinkleParticle(spriteBatch);

		for (TextDecal d : decals) {
			d.draw(spriteBatch);
		}

		spriteBatch.end();
	}

	public boolean isRestartAble() {
		return isRestartAble;
	}

	@Override
	public void loadComplete() {
		// Stays null when sound is off and is passed to both buttons as is.
		Sound buttonSound = null;
		if (Setting.isSoundOn()) {
			buttonSound = assetManager.get("sound/button.mp3", Sound.class);
		}

		resultAppear = Setting.isSoundOn() ? assetManager.get("sound/hienchiso.mp3", Sound.class) : null;

		if (Setting.isSoundOn()) {
			if (isWin) {
				winLose = assetManager.get("sound/win.mp3", Sound.class);
			} else {
				winLose = assetManager.get("sound/fail.mp3", Sound.class);
			}
		}

		TextureAtlas atlas = assetManager.get("gfx/results.pack", TextureAtlas.class);
		TextureAtlas atlas1 = assetManager.get("gfx/buttons.pack", TextureAtlas.class);

		font = assetManager.get("font/namePage.fnt", BitmapFont.class);
		// Linear filtering smooths the glyphs while the decals scale from 3x down to normal.
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		font.setColor(Color.BLACK);

		fontHighScore = assetManager.get("font/highScoreArialB18.fnt", BitmapFont.class);
		fontHighScore.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		fontHighScore.setColor(Color.BLACK);

		cameraLeft = camera.getLeft();
		cameraTop = camera.getTop();
		cameraRight = camera.getRight();
		cameraBottom = camera.getBottom();

		cameraViewWidth = camera.viewportWidth;
		cameraViewHeight = camera.viewportHeight;

		this.screenCenterX = cameraLeft + cameraViewWidth / 2f;
		this.screenCenterY = cameraBottom + cameraViewHeight / 2f;


		panel = atlas.createSprite("tab");
		// The banner spans the full view width and keeps its 800:190 texture ratio. A 480-wide
		// view gives 480 x 190 / 800 = 114 units, anchored to the top edge.
		float height = cameraViewWidth * PANEL_TEX_H / PANEL_TEX_W;
		panelX = cameraLeft;
		panelY = cameraTop - height;
		panel.setBounds(panelX, panelY, cameraViewWidth, height);

		if (isWin) {
			// The pose's right edge sits 35 units left of the center: center - 123.6 - 35.
			// Position and light use the V_ pose size whichever race sprite is chosen.
			charX = screenCenterX - V_WIN_POSE_WIDTH - TITLE_CHAR_X_GAP / 2f;
			charY = cameraTop - TOP_CHAR_Y_GAP - V_WIN_POSE_HEIGH;
			switch (Setting.getRace()) {
			case Setting.RACE_VAMPIRE:
				character = atlas.createSprite("Win");
				character.setSize(V_WIN_POSE_WIDTH, V_WIN_POSE_HEIGH);

				break;
			case Setting.RACE_PERSIAN:
				character = atlas.createSprite("P_Win");
				character.setSize(P_WIN_POSE_WIDTH, P_WIN_POSE_HEIGH);

				break;
			default:
				character = atlas.createSprite("Win");
				character.setSize(V_WIN_POSE_WIDTH, V_WIN_POSE_HEIGH);

				break;
			}
			character.setPosition(charX, charY);

			// Centers the larger light on the pose: (123.6 - 150.6) / 2 = -13.5 units in each
			// direction.
			lightX = charX + (V_WIN_POSE_WIDTH - WIN_LIGHT_WIDTH) / 2f;
			lightY = charY + (V_WIN_POSE_HEIGH - WIN_LIGHT_HEIGH) / 2f;
			light = atlas.createSprite("win-light");
			light.setSize(WIN_LIGHT_WIDTH, WIN_LIGHT_HEIGH);
			light.setPosition(lightX, lightY);

			titleX = screenCenterX + TITLE_CHAR_X_GAP / 2f;
			titleY = cameraTop - TOP_TITLE_Y_GAP - WON_TEXT_HEIGH;
			title = atlas.createSprite("won");
			title.setSize(WON_TEXT_WIDTH, WON_TEXT_HEIGH);
			title.setPosition(titleX, titleY);
		} else {
			charX = screenCenterX - V_LOSE_POSE_WIDTH - TITLE_CHAR_X_GAP / 2f;
			charY = cameraTop - TOP_CHAR_Y_GAP - V_LOSE_POSE_HEIGH;

			switch (Setting.getRace()) {
			case Setting.RACE_VAMPIRE:
				character = atlas.createSprite("lose");
				character.setSize(V_LOSE_POSE_WIDTH, V_LOSE_POSE_HEIGH);

				break;
			case Setting.RACE_PERSIAN:
				character = atlas.createSprite("P_lose");
				character.setSize(P_LOSE_POSE_WIDTH, P_LOSE_POSE_HEIGH);

				break;
			default:
				character = atlas.createSprite("lose");
				character.setSize(V_LOSE_POSE_WIDTH, V_LOSE_POSE_HEIGH);

				break;
			}
			character.setPosition(charX, charY);

			lightX = charX + (V_LOSE_POSE_WIDTH - LOSE_LIGHT_WIDTH) / 2f;
			lightY = charY + (V_LOSE_POSE_HEIGH - LOSE_LIGHT_HEIGH) / 2f;
			light = atlas.createSprite("lose-light");
			light.setSize(LOSE_LIGHT_WIDTH, LOSE_LIGHT_HEIGH);
			light.setPosition(lightX, lightY);

			titleX = screenCenterX + TITLE_CHAR_X_GAP / 2f;
			titleY = cameraTop - TOP_TITLE_Y_GAP - FAIL_TEXT_HEIGH;
			title = atlas.createSprite("fail");
			title.setSize(FAIL_TEXT_WIDTH, FAIL_TEXT_HEIGH);
			title.setPosition(titleX, titleY);
		}

		// The panel shares the title's x, and its bottom lines up with the character's bottom.
		scorePanelX = screenCenterX + TITLE_CHAR_X_GAP / 2f;
		scorePanelY = charY;

		// Centers the score text across the panel, and places its baseline one third of the panel
		// height up, plus half the cap height.
		highScoreX = scorePanelX + HIGH_SCORE_WIDTH / 2f
				- new GlyphLayout(fontHighScore, highScore).width / 2f;
		highScoreY = scorePanelY + HIGH_SCORE_HEIGH / 3f
				+ fontHighScore.getCapHeight() / 2f;

		highScorePanel = atlas.createSprite("highscore");
		highScorePanel.setSize(HIGH_SCORE_WIDTH, HIGH_SCORE_HEIGH);
		highScorePanel.setPosition(scorePanelX, scorePanelY);

		highScoreSub1 = atlas.createSprite("star-highscore");
		highScoreSub1.setSize(HIGH_SCORE_WIDTH * 0.25f, HIGH_SCORE_HEIGH * 0.25f);
		// Each star is a quarter of the panel size. Its x is shifted left by an eighth of the
		// panel width, so the two stars straddle the panel's left and right edges.
		highScoreSub1.setPosition(scorePanelX - HIGH_SCORE_WIDTH * 0.125f, scorePanelY);

		highScoreSub2 = atlas.createSprite("star-highscore");
		highScoreSub2.setSize(HIGH_SCORE_WIDTH * 0.25f, HIGH_SCORE_HEIGH * 0.25f);
		highScoreSub2.setPosition(scorePanelX + HIGH_SCORE_WIDTH - HIGH_SCORE_WIDTH * 0.125f, scorePanelY);

		scrollX = screenCenterX - SCROLL_WIDTH / 2f;
		// Centered horizontally, with its top 20 units below the character's bottom.
		scrollY = charY - SCROLL_HEIGH - CHAR_SCROLL_Y_GAP;
		scroll = atlas.createSprite("bang");
		scroll.setSize(SCROLL_WIDTH, SCROLL_HEIGH);
		scroll.setPosition(scrollX, scrollY);

		doneBtnX = screenCenterX - BTN_WIDTH / 2f;
		// isRestartAble must already be set here. With restart, done sits 10 units above the
		// bottom and restart sits 71.1 + 10 above done; without restart, done sits 50 units up.
		if (isRestartAble) {
			Gdx.app.log("ResultPage:ctor()", "true");
			restartBtnX = screenCenterX - BTN_WIDTH / 2f;
			doneBtnY = cameraBottom + BTN_BTM_RES_Y_GAP;
			restartBtnY = doneBtnY + BTN_HEIGHT + BTN_BTN_Y_GAP;
			restartBtn = new TextureButton(camera);
			Sprite sprite = atlas1.createSprite("bt");
			Sprite spriteSelect = atlas1.createSprite("bt_click");
			Sprite spriteText = atlas1.createSprite("restart");
			spriteText.setSize(RESTART_WIDTH, RESTART_HEIGHT);
			restartBtn.setImage(new Sprite(sprite), new Sprite(spriteSelect));
			restartBtn.setContentTexture(new Sprite(spriteText), new Sprite(spriteText));
			restartBtn.setBound(restartBtnX, restartBtnY, BTN_WIDTH, BTN_HEIGHT);
			restartBtn.setOffset(0, -2);
			restartBtn.setSound(buttonSound);
			restartBtn.update();
			restartBtn.setOnTouchListener(new IButton.onTouchListener() {

				@Override
				public void touch() {
					Fade fadeOut = new Fade(game, false);
					fadeOut.setFadeEvent(new Fade.FadeEvent() {
						@Override
						public void stop() {
							// These settings are applied before the new Game is built, so the
							// restarted round is offline and uses the server-side settings.
							Setting.isOnlineGame = false;
							Setting.isServer = true;
							quit();
							new Game(game, 7).execute().setLoadingComponent(new GameLoading(game));
							Fade fadeIn = new Fade(game, true);
							game.addComponent(fadeIn);
						}
					});
					game.addComponent(fadeOut);
					// Input is cleared at once so further taps are ignored while the fade runs.
					Gdx.input.setInputProcessor(null);
				}
			});
		} else {
			Gdx.app.log("ResultPage:ctor()", "false");
			doneBtnY = cameraBottom + BTN_BTM_UNRES_Y_GAP;
		}

		doneBtn = new TextureButton(camera);
		Sprite sprite = atlas1.createSprite("bt");
		Sprite spriteSelect = atlas1.createSprite("bt_click");
		Sprite spriteText = atlas1.createSprite("done");
		spriteText.setSize(DONE_WIDTH, DONE_HEIGHT);
		doneBtn.setImage(new Sprite(sprite), new Sprite(spriteSelect));
		doneBtn.setContentTexture(new Sprite(spriteText), new Sprite(spriteText));
		doneBtn.setBound(doneBtnX, doneBtnY, BTN_WIDTH, BTN_HEIGHT);
		doneBtn.setOffset(0, -2);
		doneBtn.setSound(buttonSound);
		doneBtn.update();
		doneBtn.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				// The first tap shows the popup only when loadContent left shownAd false. After
				// that, or when no ad is due, the tap fades back to the Menu.
				if (!shownAd) {
					AdPopup adQuitGame = new AdPopup(game, ResultPage.this, assetManager,
							"https://play.google.com/store/apps/details?id=com.renvavan.ubox");
					Gdx.input.setInputProcessor(null);
					adQuitGame.execute();

					shownAd = true;
				} else {
					Fade fade = new Fade(game, false);
					fade.setFadeEvent(new Fade.FadeEvent() {
						@Override
						public void stop() {
							quit();
							new Menu(game).execute();
							Fade fade = new Fade(game, true);
							game.addComponent(fade);
						}
					});
					game.addComponent(fade);
					Gdx.input.setInputProcessor(null);
				}
			}
		});

		/*
		 * init effects
		 */
		ParticleEffect resultEffect = new ParticleEffect();
		// The loaded emitters are used by index: 0 to 2 for the win effects, 3 for the lose rain,
		// and 4 for the twinkle.
		resultEffect.load(Gdx.files.internal("particle/resultParticle"),
				assetManager.get("particle/particles.pack", TextureAtlas.class));
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(resultEffect.getEmitters());

		if (isWin) {
			createWinEffect(emitters);
		} else {
			createLoseEffect(emitters);
		}

		// Unordered, so removing an item is a swap with the last element instead of a shift.
		twinkleEffects = new Array<PooledEffect>(false, 16, PooledEffect.class);
		ParticleEmitter emitter = emitters.get(4);
		ParticleEffect effect = new ParticleEffect();
		effect.getEmitters().clear();
		effect.getEmitters().add(emitter);
		// The twinkle prototype uses emitter 4 itself, not a copy. The pool starts with room for 8
		// effects and keeps at most 8 freed ones.
		twinklePool = new ParticleEffectPool(effect, 8, 8);

		// position the result labels
		totalGemX = scrollX + SCROLL_TEXT_X_GAP;
		totalGemY = scrollY + SCROLL_HEIGH - SCROLL_TEXT_Y_GAP;
		damageX = scrollX + SCROLL_TEXT_X_GAP;
		damageY = totalGemY - font.getCapHeight() - TEXT_TEXT_Y_GAP;
		comboX = scrollX + SCROLL_TEXT_X_GAP;
		comboY = damageY - font.getCapHeight() - TEXT_TEXT_Y_GAP;
		healthX = scrollX + SCROLL_TEXT_X_GAP;
		healthY = comboY - font.getCapHeight() - TEXT_TEXT_Y_GAP;
		goldX = scrollX + SCROLL_TEXT_X_GAP;
		goldY = healthY - font.getCapHeight() - TEXT_TEXT_Y_GAP;
		medalX = scrollX + SCROLL_TEXT_X_GAP;
		medalY = goldY - font.getCapHeight() - TEXT_TEXT_Y_GAP;

		// init decal
		decalsX = new float[NUM_TEXT_DECAL];
		decalsY = new float[NUM_TEXT_DECAL];
		decals = new TextDecal[NUM_TEXT_DECAL];
		for (int i = 0; i < decals.length; i++) {
			// Every decal draws with the shared label font and its current color, black.
			decals[i] = new TextDecal(font, font.getColor());
			decals[i].reset();
			switch (i) {
			case 0:
				decals[i].setString(String.valueOf(totalGemEarned));
				// The offscreen start hides each number until its tween moves it to the target.
				decals[i].setPosition(-50, -50);
				decalsX[i] = totalGemX + TEXT_POINT_X_GAP;
				decalsY[i] = totalGemY;
				// Only the first decal starts its tween here. The callback starts the rest in
				// turn.
				setTween(i);
				break;
			case 1:
				decals[i].setString(String.valueOf(totalDamageDealt));
				decals[i].setPosition(-50, -50);
				decalsX[i] = damageX + TEXT_POINT_X_GAP;
				decalsY[i] = damageY;
				break;
			case 2:
				decals[i].setString(String.valueOf(totalCombo));
				decalsX[i] = comboX + TEXT_POINT_X_GAP;
				decalsY[i] = comboY;
				decals[i].setPosition(-50, -50);
				break;
			case 3:
				decals[i].setString(String.valueOf(totalHpLeft));
				decalsX[i] = healthX + TEXT_POINT_X_GAP;
				decalsY[i] = healthY;
				decals[i].setPosition(-50, -50);
				break;
			case 4:
				decals[i].setString(String.valueOf(totalGoldEarned));
				decals[i].setPosition(-50, -50);
				decalsX[i] = goldX + TEXT_POINT_X_GAP;
				decalsY[i] = goldY;
				break;
			case 5:
				decals[i].setString(String.valueOf(totalMedalEarned));
				decals[i].setPosition(-50, -50);
				decalsX[i] = medalX + TEXT_POINT_X_GAP;
				decalsY[i] = medalY;
				break;

			default:
				break;
			}
		}

		// Only the buttons receive input. The restart button is added only when it was built.
		inputMulti = new InputMultiplexer();
		inputMulti.addProcessor(doneBtn);
		if (restartBtn != null)
			inputMulti.addProcessor(restartBtn);
		Gdx.input.setInputProcessor(inputMulti);

		if (winLose != null)
			winLose.play();

	}

	@Override
	public void loadContent(AssetManager loader) {

		// Only the outcome's sound is queued, which is why isWin must be set before loading.
		if (isWin) {
			loader.load("sound/win.mp3", Sound.class);
		} else {
			loader.load("sound/fail.mp3", Sound.class);
		}

		// Short-circuit: with no ads handler the counter is not advanced, and the ad is skipped.
		// If SHOW_AD_INTERVAL were 3, counts 1 and 2 skip the ad, while count 3 leaves shownAd
		// false and resets the counter to 0.
		if (Diamond.adsHandler == null || ++Setting.showAdCount < Setting.SHOW_AD_INTERVAL) {
			shownAd = true;
		}
		if (Setting.showAdCount >= Setting.SHOW_AD_INTERVAL) {
			Setting.showAdCount = 0;
		}

		loader.load("particle/particles.pack", TextureAtlas.class);
		loader.load("gfx/results.pack", TextureAtlas.class);
		loader.load("gfx/buttons.pack", TextureAtlas.class);
		loader.load("font/namePage.fnt", BitmapFont.class);
		loader.load("font/highScoreArialB18.fnt", BitmapFont.class);
		loader.load("sound/button.mp3", Sound.class);
		loader.load("sound/hienchiso.mp3", Sound.class);
	}

	@Override
	public void process(final float delta) {

		// Updates only the first incomplete effect, so the effects play in sequence. isEffectDone
		// is set only when the loop reaches the last index and finds it complete too.
		if (!isEffectDone) {
			for (int i = 0; i < effects.length; i++) {
				if (!effects[i].isComplete()) {
					effects[i].update(delta);
					break;
				} else {
					if (i == effects.length - 1) {
						isEffectDone = true;
					}
				}
			}
		}
		updateParticle(delta);
		// Drives the decal timelines, whose callbacks add twinkles that are updated from the next
		// frame on.
		tweenManager.update(delta);
	}

	@Override
	public void resetInput() {
		// Restores the button input after another component, such as the ad popup or a fade,
		// cleared it.
		Gdx.input.setInputProcessor(inputMulti);
		super.resetInput();
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Must be called before loadComplete, which reads the flag to decide whether to build the
	 * restart button.
	 */
	public void setRestartAble(boolean value) {
		Gdx.app.log("ResultPage:setRestartAble", "value: " + value);
		this.isRestartAble = value;
	}
}
