/*
 * Draws the battle skill bar: a background strip, five skill slot backgrounds with icons, three
 * energy gauges, and one floating "active" icon that flies off when a skill fires. Skill slot
 * contents come from SkillBarLogic's command list, and the view maps each command's gemType and
 * param2Y to an icon region. Slot moves and skill activations are Universal Tween Engine tweens
 * run on the Game's shared TweenManager. The tweens array tracks which animations are still
 * running, and process() uses it to decide when the logic may sort its buffer and whether skill
 * input stays locked. Touches hit-test the slot backgrounds and gauges, then call back into
 * SkillBarLogic or Game.
 */
package com.renvavan.diamond.battle;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.SpriteAccessor;
import com.renvavan.diamond.adapter.SkillBarLogic;
import com.renvavan.diamond.components.Game;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.ui.FixPosition;
import com.renvavan.diamond.ui.SkillGauge;

public class SkillBarView extends InputAdapter {

	private static final float FIRST_GAP = 20f;
	private static final float GAUGE_GAUGE_GAP_X = 0;
	private static final float GAUGE_SKILL_GAP_Y = 25;
	/**
	 * Byte constants from here down are indices into skillTR, which has 15 entries; the names
	 * group them as three health, three mana, three low-physic, three high-physic and three magic
	 * icons.
	 */
	private static final byte HIGH_PHYS_1ST = 9;
	private static final byte HIGH_PHYS_2ND = 10;
	private static final byte HIGH_PHYS_3RD = 11;
	/**
	 * Each on-screen size in this class is its texture size times 0.6. For example, the hint is
	 * 43.2 × 0.6 = 25.92 wide and 36 × 0.6 = 21.6 high, and a skill icon is 86 × 0.6 = 51.6
	 * square.
	 */
	public static final float HINT_H = 21.6f;
	public static final float HINT_TEX_H = 36.0f;
	public static final float HINT_TEX_W = 43.199997f;
	public static final float HINT_W = 25.919998f;
	private static final byte HP_25 = 0;
	private static final byte HP_50 = 1;
	private static final byte HP_75 = 2;
	private static final float LEFT_GAUGE_GAP_Y = 0;
	private static final byte LOW_PHYS_1ST = 6;
	private static final byte LOW_PHYS_2ND = 7;
	private static final byte LOW_PHYS_3RD = 8;
	private static final byte MAGIC_1ST = 12;
	private static final byte MAGIC_2ND = 13;
	private static final byte MAGIC_3RD = 14;
	private static final byte MP_25 = 3;
	private static final byte MP_50 = 4;
	private static final byte MP_75 = 5;

	private static final float SCALE_X = 0.9f;
	private static final float SCALE_Y = 0.9f;
	/**
	 * The bar sprite sits this far below the battle view start Y, and gauge rows start back at the
	 * bar's y plus this border.
	 */
	public static final float SKILL_BAR_BORDER_Y = 13.8f;
	public static final float SKILL_BAR_H = 97.8f;
	public static final float SKILL_BAR_TEX_H = 163;
	public static final float SKILL_BAR_TEX_W = 800;
	public static final float SKILL_BAR_W = 480;

	private static final float SKILL_BG_GAP = 10;

	/**
	 * The slot background is 93 × 0.6 = 55.8 wide and 118 × 0.6 = 70.8 high; its width is also the
	 * stride between neighbouring slots.
	 */
	public static final float SKILL_BG_H = 70.799995f;
	public static final float SKILL_BG_TEX_H = 118;
	public static final float SKILL_BG_TEX_W = 93;
	public static final float SKILL_BG_W = 55.8f;
	/**
	 * Count of precomputed icon positions and icon sprites. Only SKILL_NUMBER of them sit over a
	 * visible background; the rest continue to the right at the same stride.
	 */
	public static final int SKILL_FAKE_NUM = 20;
	/**
	 * The special gauge is bigger than the other two gauges: 110.7 × 0.6 = 66.42 wide against
	 * 61.02 for the normal ones.
	 */
	public static final float SKILL_GAU_BIG_H = 83.159996f;
	public static final float SKILL_GAU_BIG_TEX_H = 138.59999f;
	public static final float SKILL_GAU_BIG_TEX_W = 110.7f;
	public static final float SKILL_GAU_BIG_W = 66.42f;
	public static final float SKILL_GAU_H = 83.7f;
	public static final float SKILL_GAU_TEX_H = 139.5f;
	public static final float SKILL_GAU_TEX_W = 101.7f;
	public static final float SKILL_GAU_W = 61.019997f;
	public static final float SKILL_H = 51.600002f;
	public static final int SKILL_NUMBER = 5;
	public static final float SKILL_TEX_H = 86.0f;
	public static final float SKILL_TEX_W = 86.0f;
	public static final float SKILL_W = 51.600002f;

	/**
	 * Durations in seconds. A slot slide takes SORT_TIM, and the whole activation timeline in
	 * skillActive adds up to ACTIVE_TIM.
	 */
	public static final float SORT_TIM = 0.5f;
	public static final float ACTIVE_TIM = 0.5f;

	private Sprite skillBar;

	private SkillGauge physicGauge;
	private SkillGauge magicGauge;
	private SkillGauge specialGauge;

	/**
	 * Destination of the active icon, already offset by half an icon so the icon's centre lands on
	 * the target point.
	 */
	private float charTargetX, charTargetY;

	/**
	 * Camera bounds are read once in the constructor, so later camera moves do not shift the
	 * layout.
	 */
	private float cameraLeft, cameraTop, cameraRight, cameraBottom,
			cameraViewWidth, cameraViewHeight;

	private float screenCenterX, screenCenterY;
	private SkillBarLogic skillLogic;

	/**
	 * control flags.
	 */
	private boolean isReadyToSort;

	/**
	 * True while setSkillLock(true) holds. It stops process() from unlocking skill input when the
	 * tweens finish.
	 */
	private boolean isLockedFromOutSide;

	private SkillBarSoundListener skillBarSoundListener;

	private TweenManager tweenManager;

	private boolean targetCreated;

	/**
	 * Tweens still running that must block sorting and keep input locked; each tween is removed by
	 * its completion callback. An unordered array is fine because removal is by identity, not by
	 * position.
	 */
	private Array<Tween> tweens;

	private Game dad;
	private GameCamera camera;

	// skill and gauges
	private FixPosition fixedBGPosition[];
	/**
	 * Home positions of the icon sprites, one per index of skillSprites. Icon index i sits over
	 * background i for i below SKILL_NUMBER.
	 */
	private FixPosition fixedSkillPosition[];

	/**
	 * Completion callback for skillSort tweens. The user data packs (slotFrom, slotTo) into a
	 * Vector2's x and y. It reapplies the icon for slotTo, then moves the now empty slotFrom
	 * sprite back home at zero size so it draws nothing.
	 */
	private final TweenCallback callback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			tweens.removeValue((Tween) source, false);
			final Vector2 data = (Vector2) ((Tween) source).getUserData();
			addNewSkill((int) data.y);

			skillSprites[(int) data.x].setPosition(fixedSkillPosition[(int) data.x].x,
					fixedSkillPosition[(int) data.x].y);
			skillSprites[(int) data.x].setSize(0, 0);
		}
	};

	private final TweenCallback callbackActive = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
		}
	};

	/**
	 * Used by the last step of an activation timeline, so the tracked entry is dropped only once
	 * the active icon has been parked off screen.
	 */
	private final TweenCallback callbackRemove = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			tweens.removeValue((Tween) source, false);
		}
	};

	private final TweenCallback callbackManualSort = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			final Vector2 data = (Vector2) ((Tween) source).getUserData();
			skillSprites[(int) data.x].setPosition(fixedSkillPosition[(int) data.x].x,
					fixedSkillPosition[(int) data.x].y);
			skillSprites[(int) data.x].setSize(0, 0);

			addNewSkill((int) data.y);
		}
	};

	/**
	 * Icon regions indexed by the byte constants above; only the indices assigned in the
	 * constructor are filled.
	 */
	private final TextureRegion[] skillTR;

	private final Sprite[] skillBGs;

	private final Sprite[] skillSprites;

	/**
	 * A single sprite reused for whichever skill is animating; it is drawn above every slot icon.
	 */
	private final Sprite activeSkill;

	private ParticleEffect templateParticleEff;

	/**
	 * Requires Game to have its camera, tween manager and asset manager ready, with the atlases
	 * "gfx/battleImages.pack", "gfx/gems.pack" and "particle/particles.pack" already loaded,
	 * because get() is called on them directly.
	 */
	public SkillBarView(Game dad, SkillBarLogic skillLogic) {
		this.dad = dad;
		this.camera = dad.getCamera();
		this.skillLogic = skillLogic;
		this.tweens = new Array<>(false, 16, Tween.class);
		this.tweenManager = dad.getTweenManager();

		cameraLeft = camera.getLeft();
		cameraTop = camera.getTop();
		cameraRight = camera.getRight();
		cameraBottom = camera.getBottom();
		cameraViewWidth = camera.viewportWidth;
		cameraViewHeight = camera.viewportHeight;

		screenCenterX = cameraLeft + cameraViewWidth / 2;
		screenCenterY = cameraBottom + cameraViewHeight / 2;
		// load image
		final TextureAtlas battleImages = dad.getAsset().get("gfx/battleImages.pack", TextureAtlas.class);

		skillBar = battleImages.createSprite("tab");
		// The bar spans the full viewport width, and its fixed height of 97.8 is the texture
		// height of 163 times 0.6.
		skillBar.setSize(camera.viewportWidth, SKILL_BAR_H);
		skillBar.setPosition(dad.getBattleViewStartX(), dad.getBattleViewStartY() - SKILL_BAR_BORDER_Y);

		final TextureAtlas.AtlasRegion hintTR = battleImages.findRegion("hint");

		final TextureAtlas.AtlasRegion physicGaugeNone = battleImages.findRegion("bg_vatly_none");
		final TextureAtlas.AtlasRegion physicGaugeFull = battleImages.findRegion("bg_vatly_full");
		final TextureAtlas.AtlasRegion magicGaugeNone = battleImages.findRegion("bg_mathuat_none");
		final TextureAtlas.AtlasRegion magicGaugeFull = battleImages.findRegion("bg_mathuat_full");
		final TextureAtlas.AtlasRegion specialGaugeNone = battleImages.findRegion("bg_skill_1_none");
		final TextureAtlas.AtlasRegion specialGaugeFull = battleImages.findRegion("bg_skill_1_full");

		// rowY starts as the top edge of the bar's border; all three gauges share this baseline.
		float gaugeX = 0 + cameraLeft, rowY = SKILL_BAR_BORDER_Y + skillBar.getY();

		templateParticleEff = new ParticleEffect();

		templateParticleEff.load(Gdx.files.internal("particle/SkillBar"),
				dad.getAsset().get("particle/particles.pack", TextureAtlas.class));

		// create particle.
		final ParticleEffect physicParticleEff = new ParticleEffect();
		final ParticleEffect magicParticleEff = new ParticleEffect();
		final ParticleEffect specialParticleEff = new ParticleEffect();

		// Copies the emitter references out of the template before each effect's list is cleared.
		// The template must hold at least three emitters, and each gauge's effect then owns the
		// template's own emitter objects rather than fresh copies.
		Array<ParticleEmitter> particles = new Array<ParticleEmitter>(templateParticleEff.getEmitters());

		physicParticleEff.getEmitters().clear();
		physicParticleEff.getEmitters().add(particles.get(0));

		// Every gauge gets the same hint region, but each has its own none/full pair and particle
		// effect.
		physicGauge = new SkillGauge(null,
				physicGaugeNone, physicGaugeFull, hintTR, physicParticleEff, tweenManager);
		physicGauge.setSize(SKILL_GAU_W, SKILL_GAU_H);
		physicGauge.setHintSize(HINT_W, HINT_H);
		physicGauge.setPosition(gaugeX, rowY);
		physicGauge.setLvlEffAvai(0, true);
		physicGauge.setLvlEffAvai(1, true);
		physicGauge.setLvlEffAvai(2, true);
		physicGauge.update();

		magicParticleEff.getEmitters().clear();
		magicParticleEff.getEmitters().add(particles.get(1));

		magicGauge = new SkillGauge(null,
				magicGaugeNone, magicGaugeFull, hintTR, magicParticleEff, tweenManager);
		magicGauge.setSize(SKILL_GAU_W, SKILL_GAU_H);
		magicGauge.setHintSize(HINT_W, HINT_H);
		// The gauges sit side by side from the camera's left edge. Each one starts at the previous
		// gauge's x plus its width, with a gap of 0.
		magicGauge.setPosition(gaugeX + physicGauge.getWidth()
				+ GAUGE_GAUGE_GAP_X, rowY);
		magicGauge.setLvlEffAvai(0, true);
		magicGauge.setLvlEffAvai(1, true);
		magicGauge.setLvlEffAvai(2, true);
		magicGauge.update();

		specialParticleEff.getEmitters().clear();
		specialParticleEff.getEmitters().add(particles.get(2));

		specialGauge = new SkillGauge(null,
				specialGaugeNone, specialGaugeFull, hintTR,
				specialParticleEff, tweenManager);
		specialGauge.setSize(SKILL_GAU_BIG_W, SKILL_GAU_BIG_H);
		specialGauge.setHintSize(HINT_W, HINT_H);
		specialGauge.setPosition(gaugeX + physicGauge.getWidth()
				+ GAUGE_GAUGE_GAP_X + magicGauge.getWidth()
				+ GAUGE_GAUGE_GAP_X, rowY);
		// Only level index 2 gets an effect on the special gauge, while the physic and magic
		// gauges enable levels 0 to 2.
		specialGauge.setLvlEffAvai(2, true);
		specialGauge.update();
		/**
		 * left to right is: physical magic and special
		 */

		// skill section.
		fixedBGPosition = new FixPosition[SKILL_NUMBER];
		fixedSkillPosition = new FixPosition[SKILL_FAKE_NUM];

		float bgX;

		// The five backgrounds end flush with the camera's right edge, so the first one starts at
		// cameraRight − 55.8 × 5 = cameraRight − 279.
		bgX = cameraRight - SKILL_BG_W * SKILL_NUMBER;
		rowY = skillBar.getY() + 13.500004f;

		for (int i = 0; i < SKILL_NUMBER; i++) {
			this.fixedBGPosition[i] = new FixPosition(bgX + i * SKILL_BG_W,
					rowY);
		}

		for (int i = 0; i < SKILL_FAKE_NUM; i++) {
			// Icons are centred inside the slot stride. Each one is offset (55.8 − 51.6) / 2 = 2.1
			// in x and (70.8 − 51.6) / 2 = 9.6 in y from background 0, then stepped 55.8 per
			// index. For example, index 7 sits at bg0.x + 392.7.
			this.fixedSkillPosition[i] = new FixPosition(fixedBGPosition[0].x
					+ i * SKILL_BG_W + (SKILL_BG_W - SKILL_W) / 2,
					fixedBGPosition[0].y + (SKILL_BG_H - SKILL_H) / 2);
		}

		final TextureRegion skillBGTR = battleImages
				.findRegion("bg_item_chuong");

		this.skillBGs = new Sprite[SKILL_NUMBER];

		for (int i = 0; i < skillBGs.length; i++) {
			this.skillBGs[i] = new Sprite(skillBGTR);
			this.skillBGs[i].setPosition(this.fixedBGPosition[i].x,
					this.fixedBGPosition[i].y);
			this.skillBGs[i].setSize(SKILL_BG_W, SKILL_BG_H);
		}

		final TextureAtlas gems = dad.getAsset().get("gfx/gems.pack", TextureAtlas.class);

		this.skillTR = new TextureRegion[15];

		this.skillTR[HP_25] = gems.findRegion("skill_health");
		this.skillTR[HP_50] = gems.findRegion("skill_health");
		this.skillTR[HP_75] = gems.findRegion("skill_health");

		this.skillTR[LOW_PHYS_1ST] = gems.findRegion("skill_physicL1");
		this.skillTR[LOW_PHYS_2ND] = gems.findRegion("skill_physicL2");
		this.skillTR[LOW_PHYS_3RD] = gems.findRegion("skill_physicL3");
		this.skillTR[HIGH_PHYS_1ST] = gems.findRegion("skill_physicH1");
		this.skillTR[HIGH_PHYS_2ND] = gems.findRegion("skill_physicH2");
		this.skillTR[HIGH_PHYS_3RD] = gems.findRegion("skill_physicH3");
		this.skillTR[MAGIC_1ST] = gems.findRegion("skill_magic1");
		this.skillTR[MAGIC_2ND] = gems.findRegion("skill_magic2");
		this.skillTR[MAGIC_3RD] = gems.findRegion("skill_magic3");

		this.skillSprites = new Sprite[SKILL_FAKE_NUM];

		// Both the active sprite and the slot sprites start at zero size, so nothing shows until
		// addNewSkill or setActiveSkillImage gives them SKILL_W × SKILL_H.
		this.activeSkill = new Sprite(this.skillTR[0]);
		this.activeSkill.setSize(0, 0);
		this.activeSkill.setPosition(this.fixedSkillPosition[0].x,
				this.fixedSkillPosition[0].y);

		for (int i = 0; i < skillSprites.length; i++) {
			this.skillSprites[i] = new Sprite(this.skillTR[0]);
			this.skillSprites[i].setSize(0, 0);
			this.skillSprites[i].setPosition(this.fixedSkillPosition[i].x,
					this.fixedSkillPosition[i].y);
		}
	}

	/**
	 * Draw order sets the layering: bar, slot backgrounds, slot icons, gauges, and the active icon
	 * last so it passes over everything while it flies.
	 */
	private void drawBG(SpriteBatch batch) {
		skillBar.draw(batch);

		for (Sprite sprite : skillBGs) {
			sprite.draw(batch);
		}

		for (Sprite sprite : skillSprites) {
			sprite.draw(batch);
		}

		drawGauges(batch);

		// active sprite top of all skills.
		activeSkill.draw(batch);
	}

	private void drawGauges(SpriteBatch batch) {
		physicGauge.draw(batch);
		magicGauge.draw(batch);
		specialGauge.draw(batch);
	}

	/**
	 * Shows the icon of command slot in skill sprite slot. slot must be a valid index both in the
	 * logic's skill list and below SKILL_FAKE_NUM. A slot holding COMMAND_READY is left untouched.
	 * For other commands, param2Y 5 picks the first icon of the gemType's set, 6 the second, and
	 * any other value the third.
	 */
	public void addNewSkill(int slot) {

		final Command[] commands = skillLogic.getSkillsList().items;

		// an empty slot (COMMAND_READY) has no skill image
		if (commands[slot].commandId != Command.COMMAND_READY) {
			switch (commands[slot].gemType) {
			case 1:
				if (commands[slot].param2Y == 5) {
					this.skillSprites[slot].setRegion(this.skillTR[LOW_PHYS_1ST]);
				} else if (commands[slot].param2Y == 6) {
					this.skillSprites[slot].setRegion(this.skillTR[LOW_PHYS_2ND]);
				} else {
					this.skillSprites[slot].setRegion(this.skillTR[LOW_PHYS_3RD]);
				}
				break;
			case 4:
				if (commands[slot].param2Y == 5) {
					this.skillSprites[slot].setRegion(this.skillTR[MAGIC_1ST]);
				} else if (commands[slot].param2Y == 6) {
					this.skillSprites[slot].setRegion(this.skillTR[MAGIC_2ND]);
				} else {
					this.skillSprites[slot].setRegion(this.skillTR[MAGIC_3RD]);
				}
				break;
			// The icons for gem type 2 use indices HP_25, HP_50 and HP_75, which all hold the one
			// health icon.
			case 2:
				if (commands[slot].param2Y == 5) {
					this.skillSprites[slot].setRegion(this.skillTR[HP_25]);
				} else if (commands[slot].param2Y == 6) {
					this.skillSprites[slot].setRegion(this.skillTR[HP_50]);
				} else {
					this.skillSprites[slot].setRegion(this.skillTR[HP_75]);
				}
				break;
			case 5:
				if (commands[slot].param2Y == 5) {
					this.skillSprites[slot]
							.setRegion(this.skillTR[HIGH_PHYS_1ST]);
				} else if (commands[slot].param2Y == 6) {
					this.skillSprites[slot]
							.setRegion(this.skillTR[HIGH_PHYS_2ND]);
				} else {
					this.skillSprites[slot]
							.setRegion(this.skillTR[HIGH_PHYS_3RD]);
				}
				break;
			// For a gemType not listed here, the sprite keeps its previous region but is still
			// resized and shown.
			default:
				break;
			}
			// Resets scale and home position too, undoing the scale 0 that skillActive or
			// skillSort left on the sprite.
			skillSprites[slot].setSize(SKILL_W, SKILL_H);
			skillSprites[slot].setScale(1, 1);
			skillSprites[slot].setPosition(fixedSkillPosition[slot].x,
					fixedSkillPosition[slot].y);
		}
	}

	/**
	 * Releases only the particle template; gauges and sprites are not disposed here.
	 */
	public void dispose() {
		templateParticleEff.dispose();
		templateParticleEff = null;
	}

	public void draw(SpriteBatch batch) {
		drawBG(batch);
	}

	public float getBGSlotX(int slot) {
		return fixedBGPosition[slot].x;
	}

	public float getBGSlotY(int slot) {
		return fixedBGPosition[slot].y;
	}

	/**
	 * Centre is the gauge's reported x plus half its width, and the same for y. The other gauge
	 * centre getters follow this pattern.
	 */
	public float getMGauCenterX() {
		return magicGauge.getX() + magicGauge.getWidth() / 2;
	}

	public float getMGauCenterY() {
		return magicGauge.getY() + magicGauge.getHeight() / 2;
	}

	public float getMGauX() {
		return magicGauge.getX();
	}

	public float getMGauY() {
		return magicGauge.getY();
	}

	public float getPGauCenterX() {
		return physicGauge.getX() + physicGauge.getWidth() / 2;
	}

	public float getPGauCenterY() {
		return physicGauge.getY() + physicGauge.getHeight() / 2;
	}

	public float getPGauX() {
		return physicGauge.getX();
	}

	public float getPGauY() {
		return physicGauge.getY();
	}

	public float getSGauCenterX() {
		return specialGauge.getX() + specialGauge.getWidth() / 2;
	}

	public float getSGauCenterY() {
		return specialGauge.getY() + specialGauge.getHeight() / 2;
	}

	public float getSGauX() {
		return specialGauge.getX();
	}

	public float getSGauY() {
		return specialGauge.getY();
	}

	public float getSkillSlotX(int slot) {
		return fixedSkillPosition[slot].x;
	}

	public float getSkillSlotY(int slot) {
		return fixedSkillPosition[slot].y;
	}

	/**
	 * Call once per frame. Sorting waits until every tracked tween has finished, so slot
	 * animations never overlap a re-sort. While any tween is tracked the logic is locked, and once
	 * none remain it is unlocked, unless an outside lock is held.
	 */
	public void process(float delta) {
		if (skillLogic.getSkillsBuffer().size == 0) {
			isReadyToSort = false;
		} else if (tweens.size == 0 && isReadyToSort) {
			skillLogic.checkBufferSkill();
			skillLogic.checkForOverFlow();
			skillLogic.checkAndSort();
		}

		if (tweens.size != 0) {
			if (!skillLogic.isLockSkill()) {
				skillLogic.lockActive();
				Gdx.app.log("SkillBarView:process", "lock from inside");
			}
		} else {
			if (!isLockedFromOutSide) {
				if (skillLogic.isLockSkill()) {
					skillLogic.unlockActive();
					Gdx.app.log("SkillBarView:process", "unlock from inside");
				}
			}
		}

		// Gauges are refreshed every frame from the fill percent and ready level held by Game.
		physicGauge.process(delta, dad.getPGauPercent(), dad.getPGauReadyLvl());
		magicGauge.process(delta, dad.getMGauPercent(), dad.getMGauReadyLvl());
		specialGauge.process(delta, dad.getSGauPercent(), dad.getSGauReadyLvl());
	}

	/**
	 * Copies the icon of command slot onto the active sprite and puts it on that slot's home
	 * position at full size. It uses the same gemType/param2Y mapping as addNewSkill but with no
	 * COMMAND_READY check. It also refreshes skillCommands, which skillActive reads right after
	 * this call.
	 */
	public void setActiveSkillImage(int slot) {
		skillCommands = skillLogic.getSkillsList();

		switch (skillCommands.items[slot].gemType) {
		case 1:
			if (skillCommands.items[slot].param2Y == 5) {
				this.activeSkill.setRegion(this.skillTR[LOW_PHYS_1ST]);
			} else if (skillCommands.items[slot].param2Y == 6) {
				this.activeSkill.setRegion(this.skillTR[LOW_PHYS_2ND]);
			} else {
				this.activeSkill.setRegion(this.skillTR[LOW_PHYS_3RD]);
			}
			break;
		case 4:
			if (skillCommands.items[slot].param2Y == 5) {
				this.activeSkill.setRegion(this.skillTR[MAGIC_1ST]);
			} else if (skillCommands.items[slot].param2Y == 6) {
				this.activeSkill.setRegion(this.skillTR[MAGIC_2ND]);
			} else {
				this.activeSkill.setRegion(this.skillTR[MAGIC_3RD]);
			}
			break;
		case 2:
			if (skillCommands.items[slot].param2Y == 5) {
				this.activeSkill.setRegion(this.skillTR[HP_25]);
			} else if (skillCommands.items[slot].param2Y == 6) {
				this.activeSkill.setRegion(this.skillTR[HP_50]);
			} else {
				this.activeSkill.setRegion(this.skillTR[HP_75]);
			}
			break;
		case 5:
			if (skillCommands.items[slot].param2Y == 5) {
				this.activeSkill.setRegion(this.skillTR[HIGH_PHYS_1ST]);
			} else if (skillCommands.items[slot].param2Y == 6) {
				this.activeSkill.setRegion(this.skillTR[HIGH_PHYS_2ND]);
			} else {
				this.activeSkill.setRegion(this.skillTR[HIGH_PHYS_3RD]);
			}
			break;
		default:
			break;
		}
		this.activeSkill.setSize(SKILL_W, SKILL_H);
		this.activeSkill.setScale(1, 1);
		this.activeSkill.setPosition(this.fixedSkillPosition[slot].x,
				this.fixedSkillPosition[slot].y);
	}

	public void setReadyToSort(boolean isReadyToSort) {
		this.isReadyToSort = isReadyToSort;
	}

	public void setSkillBarSoundListener(SkillBarSoundListener listener) {
		this.skillBarSoundListener = listener;
	}

	/**
	 * An outside lock sets isLockedFromOutSide so process() will not undo it. Unlocking clears the
	 * flag and unlocks the logic at once, even if tweens are still tracked; process() then locks
	 * again on the next frame while any tween remains.
	 */
	public void setSkillLock(boolean lock) {
		if (lock) {
			/* skill lock */
			skillLogic.lockActive();
			isLockedFromOutSide = true;
			Gdx.app.log("SkillBarView:setSkillLock", "lock from outside");
		} else {
			/* skill unlock */
			skillLogic.unlockActive();
			Gdx.app.log("SkillBarView:setSkillLock", "unlock from outside");
			isLockedFromOutSide = false;
		}
	}

	/**
	 * Hides the slot icon with scale 0 and flies the active copy to its target. Gem type 2 flies
	 * to the HP target and shrinks to the fixed scale set below; every other type flies to the
	 * player target at scale 1.
	 */
	public void skillActive(int slot) {

		// set active sound here
		if (skillBarSoundListener != null) {
			skillBarSoundListener.click();
		}

		skillSprites[slot].setScale(0);
		Gdx.app.log("SkillBarView:skillActive", "slot:" + slot);
		// Must run before the switch below, because it assigns skillCommands.
		setActiveSkillImage(slot);
		
		float targetScaleX = 1, targetScaleY = 1;

		switch (skillCommands.items[slot].gemType) {
		default:
			charTargetX = dad.getPlayerTargetX() - SKILL_W / 2;
			charTargetY = dad.getPlayerTargetY() - SKILL_H / 2;
			break;
		case 2:
			charTargetX = dad.getHPTargetX() - SKILL_W / 2;
			charTargetY = dad.getHPTargetY() - SKILL_H / 2;
			targetScaleX = 0.5348837f;
			targetScaleY = 0.63953483f;
			break;
		}

		// Timeline: scale up to 1.2 over 0.125 s, then move and rescale in parallel over 0.375 s,
		// then jump to (−500, −500) off screen. That totals 0.5 s. Only the final step is tracked
		// in tweens, so process() stays blocked until the park happens.
		final Tween tween1 = Tween.to(activeSkill, SpriteAccessor.SCALE, ACTIVE_TIM / 4)
				.target(1.2f, 1.2f);
		final Tween tween2 = Tween.to(activeSkill, SpriteAccessor.MOVE_XY, ACTIVE_TIM * 0.75f)
				.target(charTargetX, charTargetY);
		final Tween tween3 = Tween.to(activeSkill, SpriteAccessor.SCALE, ACTIVE_TIM * 0.75f)
				.target(targetScaleX, targetScaleY);
		final Tween tween4 = Tween.set(activeSkill, SpriteAccessor.MOVE_XY).target(-500, -500)
				.setCallback(callbackRemove);
		tweens.add(tween4);
		Timeline.createSequence().push(tween1).beginParallel().push(tween2)
				.push(tween3).end().push(tween4).setCallback(callbackActive)
				.start(tweenManager);
		// Asks the logic to re-sort right away; the visual slot moves it causes come back through
		// skillSort.
		skillLogic.checkAndSort();
	}

	// slotFrom and slotTo are slot index.
	public void skillSort(int slotFrom, int slotTo) {
		addNewSkill(slotTo);
		skillSprites[slotTo].setScale(1);
		skillSprites[slotFrom].setScale(0);
		skillSprites[slotTo].setSize(SKILL_W, SKILL_H);
		skillSprites[slotTo].setPosition(fixedSkillPosition[slotFrom].x,
				fixedSkillPosition[slotFrom].y);
		final Vector2 data = new Vector2(slotFrom, slotTo);
		tweens.add(Tween.to(skillSprites[slotTo], SpriteAccessor.MOVE_XY, SORT_TIM).target(
				fixedSkillPosition[slotTo].x, fixedSkillPosition[slotTo].y)
				.setUserData(data).setCallback(callback).start(tweenManager));
	}

	/**
	 * delegate touches to the skill slots and the gauges.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Converts window pixels to game coordinates. The event is always consumed, even when
		// nothing is hit.
		Vector3 cor = GameCamera.fromWindowToGameCoordinate(camera, screenX, screenY);
		tryActiveSkill(cor.x, cor.y);
		tryActiveGauge(cor.x, cor.y);
		return true;
	}

	/**
	 * Each gauge is tested on its own, so a point inside overlapping bounds would trigger more
	 * than one gauge.
	 */
	public void tryActiveGauge(float x, float y) {
		if (physicGauge.getBound().contains(x, y)) {
			dad.tryActivePhysGauge();
		}

		if (magicGauge.getBound().contains(x, y)) {
			dad.tryActiveMagGauge();
		}

		if (specialGauge.getBound().contains(x, y)) {
			dad.tryActiveSpecGauge();
		}
	}

	/**
	 * delegate to call any active skill in skill buffer here.
	 */
	public void tryActiveSkill(float x, float y) {
		// Hit-tests only the five visible backgrounds; the first one that contains the point wins,
		// and its index goes to the logic.
		for (int i = 0, size = skillBGs.length; i < size; i++) {
			if (skillBGs[i].getBoundingRectangle().contains(x, y)) {
				skillLogic.tryActiveSkill(i);
				break;
			}
		}
	}
	
	/**
	 * Cached command list, written by setActiveSkillImage and read by skillActive.
	 */
	private Array<Command> skillCommands ;

	/**
	 * Lets the owner play a sound; skillActive calls click() once per activation when a listener
	 * is set.
	 */
	public interface SkillBarSoundListener {

		void click();
	}



}
