/*
 * Builds and runs the player profile screen: stats read from Setting, an inventory tab with a
 * scrollable three-column slot grid, and shop and gold tabs that show only a lock and a
 * coming-soon image. loadContent positions the camera and queues the assets, and loadComplete then
 * builds the sprites, texts, buttons and twinkle particle pool and installs the input multiplexer.
 * The buttons are offered input events before ProfileInput. ProfileInput handles the back key, the
 * equipment icons and dragging the slot grid. It shares itemY, slotDragVelocity and
 * needUpdateInventory with process, which carries on the scroll with decaying inertia; draw
 * renders whichever tab is current.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.Diamond;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.IButton;
import com.renvavan.diamond.ui.IButton.onTouchListener;
import com.renvavan.diamond.ui.TextDecal;
import com.renvavan.diamond.ui.TextureButton;

public class ProfileScreen extends GameComponent {

	/**
	 * Screen-level touch and key handling that the buttons leave to it. It works in game
	 * coordinates and acts only while the inventory tab is current, except for the back key.
	 */
	private final class ProfileInput extends InputAdapter {

		/**
		 * Drag state: the last pointer y and time, and a smoothed velocity in game units per
		 * millisecond. All are reset on touch-up.
		 */
		private float lastY = 0f;
		private float dragVelocity = 0f;
		private long lastInputTime = 0;
		/**
		 * True only while the current gesture began inside the slot clip, so drags that started
		 * elsewhere never scroll the grid.
		 */
		private boolean touchDownInventory = false;

		/**
		 * Escape and the Android back key leave to the menu, the same as the play button, and the
		 * key is consumed.
		 */
		@Override
		public boolean keyDown(int keycode) {
			switch (keycode) {
			case Input.Keys.ESCAPE:
			case Input.Keys.BACK:
				ProfileScreen.this.quit();
				new Menu(game).execute();
				return true;
			default:
				break;
			}
			return false;
		}

		/**
		 * Tests hits in this order: the costume icons (hat, cloth, shoes) select the costume
		 * sub-tab, the weapon and shield icons select the weapon sub-tab, and a touch in the slot
		 * clip starts a drag. Icon hits also spawn a pooled twinkle at the touch point.
		 */
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer,
				int button) {
			Vector3 touch = GameCamera.fromWindowToGameCoordinate(camera,
					screenX, screenY);
			// Cleared on every touch-down so a gesture starting outside the clip cannot continue
			// an earlier drag.
			touchDownInventory = false;
			if (currentTab == TAB_INVENTORY) {
				if (hat.getBoundingRectangle().contains(touch.x, touch.y)
						|| cloth.getBoundingRectangle()
								.contains(touch.x, touch.y)
						|| shoes.getBoundingRectangle().contains(touch.x,
								touch.y)) {
					tabInventoryClick();
					subTabCostumeClick();
					PooledEffect effect = twinklePool.obtain();
					effect.setPosition(touch.x, touch.y);
					twinkleEffects.add(effect);
					return true;
				}
				if (weapon.getBoundingRectangle().contains(touch.x, touch.y)
						|| shield.getBoundingRectangle()
								.contains(touch.x, touch.y)) {
					tabInventoryClick();
					subTabWeaponClick();
					PooledEffect effect = twinklePool.obtain();
					effect.setPosition(touch.x, touch.y);
					twinkleEffects.add(effect);
					return true;
				}
				// Starting a drag stops any fling still running in process and restarts velocity
				// sampling from this point.
				if (inventorySlotsClip.contains(touch.x, touch.y)) {
					dragVelocity = 0f;
					lastY = touch.y;
					lastInputTime = System.currentTimeMillis();
					slotDragVelocity = 0f;
					touchDownInventory = true;
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			Vector3 touch = GameCamera.fromWindowToGameCoordinate(camera,
					screenX, screenY);
			if (currentTab == TAB_INVENTORY && touchDownInventory) {
				if (inventorySlotsClip.contains(touch.x, touch.y)) {
					// Adds the raw finger movement to itemY, and the flag makes the next process
					// call re-lay the slots.
					float dy = touch.y - lastY;
					itemY += dy;
					needUpdateInventory = true;

					long currentTime = System.currentTimeMillis();
					long elapsed = currentTime - lastInputTime;
					// Two events in the same millisecond would divide by zero, so one millisecond
					// is used instead.
					if (elapsed == 0)
						elapsed = 1;
					float velocity = dy / elapsed;
					// A near-zero velocity counts as no sample yet and is taken as it is;
					// otherwise the new sample is averaged with the old, e.g. 0.3 and 0.5 give
					// 0.4.
					if (Math.abs(dragVelocity) < 0.0001f) {
						dragVelocity = velocity;
					} else {
						dragVelocity = (velocity + dragVelocity) / 2;
					}
					lastInputTime = currentTime;
					lastY = touch.y;
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer,
				int button) {
			Vector3 touch = GameCamera.fromWindowToGameCoordinate(camera,
					screenX, screenY);
			if (currentTab == TAB_INVENTORY && touchDownInventory) {
				if (inventorySlotsClip.contains(touch.x, touch.y)) {

					float dy = touch.y - lastY;
					itemY += dy;
					needUpdateInventory = true;

					long currentTime = System.currentTimeMillis();
					long elapsed = currentTime - lastInputTime;
					if (elapsed == 0)
						elapsed = 1;
					float velocity = dy / elapsed;
					if (Math.abs(dragVelocity) < 0.0001f) {
						dragVelocity = velocity;
					} else {
						dragVelocity = (velocity + dragVelocity) / 2;
					}
					lastInputTime = currentTime;
					lastY = touch.y;

					// Per-millisecond velocity times 10 becomes the amount added to itemY on each
					// process call; e.g. 0.4 gives 4 units per call, which then decays by 0.98
					// each call.
					slotDragVelocity = dragVelocity * 10;
					dragVelocity = 0f;
					lastY = 0f;
					lastInputTime = 0;

					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Values for currentTab. The sub-tab values below are a separate set, compared only with
	 * currentSubTab.
	 */
	public static final int TAB_SHOP = 0;
	public static final int TAB_INVENTORY = 1;
	public static final int TAB_GOLD = 2;

	public static final int SUB_TAB_WEAPON = 4;
	public static final int SUB_TAB_SKILL = 6;
	public static final int SUB_TAB_COSTUME = 5;

	/**
	 * Set by input and by process itself. While it is true, each process call re-aligns the slots
	 * and steps the inertia.
	 */
	private boolean needUpdateInventory = false;
	/**
	 * Fling speed in game units added to itemY per process call. Zero means no fling.
	 */
	private float slotDragVelocity = 0f;

	private final InputMultiplexer inputMultiplexer = new InputMultiplexer();

	private int currentTab = TAB_INVENTORY;

	private int currentSubTab = SUB_TAB_WEAPON;

	/**
	 * Replaced in loadComplete by the top of the item frame (56 + 237.4 = 293.4), then moved up
	 * 47.4 for the main tabs.
	 */
	private float tabStartY = 720 - 382.2f;

	private Sprite shield;
	private Sprite weapon;
	private Sprite shoes;
	private Sprite cloth;
	private Sprite hat;

	private Sprite comingSoon;

	private Sprite lock;

	private final Array<Sprite> staticSprites = new Array<Sprite>();

	private final Array<IButton> buttons = new Array<IButton>();

	private final Array<IButton> subTabs = new Array<IButton>();

	private final Array<TextDecal> txts = new Array<TextDecal>();

	/**
	 * Fifteen background sprites, five rows of three, at index row * 3 + column. They are reused
	 * as the grid wraps.
	 */
	private final Array<Sprite> inventorySlots = new Array<Sprite>();

	/**
	 * The visible slot area in game coordinates. It serves both as the scissor area in draw and as
	 * the hit area for drags.
	 */
	private final Rectangle inventorySlotsClip = new Rectangle();

	private final int itemHSlot = 4;
	private final int itemVSlot = 3;
	/**
	 * Scroll offset with no bound. Only its remainder modulo one slot height (78.6) affects the
	 * layout.
	 */
	private float itemY = 0f;

	private Button shopTab;
	private Button inventoryTab;
	private Button goldTab;

	private Sprite shopOn;
	private Sprite inventOn;
	private Sprite goldOn;

	private Sprite shopOff;
	private Sprite inventOff;
	private Sprite goldOff;

	private Button weaponTab;
	private Button costumeTab;
	private Button skillTab;

	private Sprite weaponOn;
	private Sprite costumeOn;
	private Sprite skillOn;

	private Sprite weaponOff;
	private Sprite costumeOff;
	private Sprite skillOff;

	private TextDecal nameTxt;
	private TextDecal lvTxt;
	private TextDecal highScoreTxt;
	private TextDecal hpTxt;
	private TextDecal mpTxt;
	private TextDecal atkTxt;
	private TextDecal defTxt;
	private TextDecal goldTxt;

	private TextureButton playBtn;

	private ParticleEffect diamondEffect;
	private ParticleEffectPool twinklePool;
	private Array<PooledEffect> twinkleEffects;

	public ProfileScreen(LibgdxGame game) {
		super(game);
	}

	/**
	 * Wraps the scroll offset into one slot height so 15 sprites can scroll without end. With
	 * itemY 100: 100 / 78.6 has fraction 0.272, which gives 21.4 + 210.6 = 232 for the top row.
	 * With itemY -30, the cast truncates toward zero, which gives 180.6, lifted to 259.2.
	 */
	private void alignItemSlot() {
		float y = itemY / 78.6f;
		y = y - (int) y;
		y = y * 78.6f + 210.6f;
		// Negative fractions land below 210.6, so one slot height is added. The top row's y then
		// stays in [210.6, 289.2), and the five rows always cover the clip from 4.2 up to 289.2.
		if (y < 210.6f)
			y += 78.6f;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 3; j++) {
				Sprite slot = inventorySlots.get(i * 3 + j);
				slot.setBounds(4.2f + j * 78.6f, y - i * 78.6f, 78.6f, 78.6f);
			}
		}
	}

	/**
	 * Selecting a new sub-tab gives all three buttons the same sprite for both states, so the
	 * selection shows whatever the press state is. It also resets the scroll and any fling;
	 * selecting the current sub-tab again does nothing.
	 */
	private void subTabCostumeClick() {
		if (currentSubTab != SUB_TAB_COSTUME) {
			currentSubTab = SUB_TAB_COSTUME;
			weaponTab.setImage(weaponOff, weaponOff);
			costumeTab.setImage(costumeOn, costumeOn);
			skillTab.setImage(skillOff, skillOff);
			itemY = 0;
			slotDragVelocity = 0;
		}
	}

	private void subTabSkillClick() {
		if (currentSubTab != SUB_TAB_SKILL) {
			currentSubTab = SUB_TAB_SKILL;
			weaponTab.setImage(weaponOff, weaponOff);
			costumeTab.setImage(costumeOff, costumeOff);
			skillTab.setImage(skillOn, skillOn);
			itemY = 0;
			slotDragVelocity = 0;
		}
	}

	private void subTabWeaponClick() {
		if (currentSubTab != SUB_TAB_WEAPON) {
			currentSubTab = SUB_TAB_WEAPON;
			weaponTab.setImage(weaponOn, weaponOn);
			costumeTab.setImage(costumeOff, costumeOff);
			skillTab.setImage(skillOff, skillOff);
			itemY = 0;
			slotDragVelocity = 0;
		}
	}

	/**
	 * The gold and shop tabs clear the sub-tab buttons' enable flag, and the inventory tab sets it
	 * again. Each switch only acts when the tab actually changes.
	 */
	private void tabGoldClick() {
		if (currentTab != TAB_GOLD) {
			currentTab = TAB_GOLD;
			shopTab.setImage(shopOff, shopOff);
			inventoryTab.setImage(inventOff, inventOff);
			goldTab.setImage(goldOn, goldOn);

			costumeTab.enable = false;
			weaponTab.enable = false;
			skillTab.enable = false;
		}
	}

	private void tabInventoryClick() {
		if (currentTab != TAB_INVENTORY) {
			currentTab = TAB_INVENTORY;
			shopTab.setImage(shopOff, shopOff);
			inventoryTab.setImage(inventOn, inventOn);
			goldTab.setImage(goldOff, goldOff);

			costumeTab.enable = true;
			weaponTab.enable = true;
			skillTab.enable = true;
		}
	}

	private void tabShopClick() {
		if (currentTab != TAB_SHOP) {
			currentTab = TAB_SHOP;
			shopTab.setImage(shopOn, shopOn);
			inventoryTab.setImage(inventOff, inventOff);
			goldTab.setImage(goldOff, goldOff);

			costumeTab.enable = false;
			weaponTab.enable = false;
			skillTab.enable = false;
		}
	}

	/**
	 * twinkleEffects and diamondEffect are created only in loadComplete, so both are null-checked
	 * for a screen disposed before loading finished. Live twinkles go back to the pool before the
	 * list is cleared.
	 */
	@Override
	public void dispose() {
		if (twinkleEffects != null) {
			for (PooledEffect effect : twinkleEffects) {
				effect.free();
			}
			twinkleEffects.clear();
		}
		if (diamondEffect != null) {
			diamondEffect.dispose();
			diamondEffect = null;
		}

		super.dispose();
	}

	/**
	 * Draws everything in one begin/end pair. The main tabs and the play button are drawn last on
	 * every tab, so they sit on top.
	 */
	@Override
	public void draw(SpriteBatch batch) {

		batch.begin();
		switch (currentTab) {
		case TAB_SHOP:
			// TODO: draw shop.
			lock.draw(batch);
			comingSoon.draw(batch);
			break;
		case TAB_INVENTORY:
			for (Sprite sprite : staticSprites) {
				sprite.draw(batch);
			}
			// The flush sends the static sprites before the scissor is pushed, so they are not
			// clipped. The second flush sends the slots while the scissor is still active.
			batch.flush();
			// Turns the clip rectangle from game units into screen coordinates in scissor, using
			// the camera and the batch transform.
			ScissorStack.calculateScissors(camera, batch.getTransformMatrix(),
					inventorySlotsClip, scissor);
			ScissorStack.pushScissors(scissor);
			for (Sprite sprite : inventorySlots) {
				sprite.draw(batch);
			}
			batch.flush();
			ScissorStack.popScissors();
			for (IButton tab : subTabs) {
				tab.draw(batch);
			}
			for (TextDecal textDecal : txts) {
				textDecal.draw(batch);
			}
			for (PooledEffect effect : twinkleEffects) {
				effect.draw(batch);
			}
			break;
		case TAB_GOLD:
			// TODO: draw gold
			lock.draw(batch);
			comingSoon.draw(batch);
			break;
		default:
			break;
		}
		for (IButton tab : buttons) {
			tab.draw(batch);
		}
		batch.end();
	}

	/**
	 * Reused each frame to hold the screen-space scissor rectangle.
	 */
	private final Rectangle scissor = new Rectangle();

	/**
	 * Expects that the assets queued in loadContent have finished loading. It builds every sprite,
	 * text and button, then takes over Gdx input.
	 */
	@Override
	public void loadComplete() {

		// Stays null when sound is off; the same check in loadContent decides whether the sound
		// was queued at all.
		Sound buttonSound = null;
		if (Setting.isSoundOn()) {
			buttonSound = assetManager.get("sound/button.mp3", Sound.class);
		}

		TextureAtlas pack = assetManager.get("gfx/profile.pack",
				TextureAtlas.class);
		BitmapFont profileFont = assetManager
				.get("font/namePage.fnt", BitmapFont.class);
		profileFont.getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		profileFont.setColor(1f, 0.6784f, 0.1412f, 1f);

		BitmapFont arial10 = assetManager.get("font/smallStatus.fnt",
				BitmapFont.class);
		arial10.getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		BitmapFont highScoreFont = assetManager.get("font/highScoreArialB18.fnt",
				BitmapFont.class);
		highScoreFont.getRegion().getTexture()
				.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		highScoreFont.setColor(Color.BLACK);

		nameTxt = new TextDecal(Setting.getName(), profileFont);
		// Centres the name on x 347.7, the middle of the status frame (258.6 + 178.2 / 2). The
		// high score is centred the same way.
		nameTxt.setPosition(347.7f - nameTxt.getWidth() / 2, 630f);
		txts.add(nameTxt);

		int medals = Setting.getMedal();
		int max = Setting.getNextMedal();

		lvTxt = new TextDecal("Lv " + Setting.getLv() + " (" + medals + "/" + max
				+ ")", arial10);
		lvTxt.setColor(Color.WHITE);
		lvTxt.setPosition(282f, 605f);
		txts.add(lvTxt);

		highScoreTxt = new TextDecal(String.valueOf(Setting.getScore()),
				highScoreFont);
		highScoreTxt.setPosition(347.7f - highScoreTxt.getWidth() / 2, 675.6f);
		txts.add(highScoreTxt);

		hpTxt = new TextDecal("Hp : " + Setting.getCharHp(), arial10);
		hpTxt.setPosition(268.8f, 567.6f);
		hpTxt.setColor(1f, 0.6706f, 0.0039f, 1f);
		txts.add(hpTxt);

		mpTxt = new TextDecal("Mp : " + Setting.getCharMp(), arial10);
		mpTxt.setPosition(366.8f, 567.6f);
		mpTxt.setColor(1f, 0.6706f, 0.0039f, 1f);
		txts.add(mpTxt);

		// Integer mean of the three attack values, which truncates: 10, 10 and 11 give 31 / 3 =
		// 10.
		int atk = (Setting.getCharAtk1() + Setting.getCharAtk2() + Setting
				.getCharAtk3()) / 3;
		atkTxt = new TextDecal("Atk : " + atk, arial10);
		atkTxt.setPosition(268.8f, 551.6f);
		atkTxt.setColor(1f, 0.6706f, 0.0039f, 1f);
		txts.add(atkTxt);

		defTxt = new TextDecal("Def : " + Setting.getCharDef(), arial10);
		defTxt.setPosition(366.8f, 551.6f);
		defTxt.setColor(1f, 0.6706f, 0.0039f, 1f);
		txts.add(defTxt);

		goldTxt = new TextDecal("Gold : " + Setting.getGold(), arial10);
		goldTxt.setPosition(268.8f, 535.6f);
		goldTxt.setColor(1f, 0.6706f, 0.0039f, 1f);
		txts.add(goldTxt);

		int race = Setting.getRace();
		Sprite raceChar = null;
		if (race == Setting.RACE_VAMPIRE) {
			raceChar = pack.createSprite("vampire");
		} else if (race == Setting.RACE_PERSIAN) {
			raceChar = pack.createSprite("persian");
		}

		// Only races 0 and 1 have sprites; any other value leaves raceChar null and, with
		// assertions off, setBounds below throws.
		assert raceChar != null : "Asset not found";

		raceChar.setBounds(76.8f, 504f, 168, 218.4f);

		Sprite statusFrame = pack.createSprite("khung_chiso");
		statusFrame.setBounds(258.6f, 504, 178.2f, 248.4f);

		Sprite highScored = pack.createSprite("highscore");
		highScored.setBounds(295.5f, 632f, 104.4f, 111f);

		Sprite itemFrameBg = pack.createSprite("bg_chung_item");
		itemFrameBg.setBounds(0, 56f, 480, 237.4f);

		Sprite itemframe = pack.createSprite("khung_item");
		itemframe.setBounds(0, 56f, 480, 237.4f);

		// The five equipment icons are stacked 43.2 apart along the left edge, from 528 up to
		// 700.8. touchDown hit-tests them.
		shield = pack.createSprite("item_chon_khien");
		shield.setBounds(0f, 528f, 46.8f, 53.4f);

		weapon = pack.createSprite("item_chon_vukhi");
		weapon.setBounds(0f, 571.2f, 46.8f, 53.4f);

		shoes = pack.createSprite("item_chon_giay");
		shoes.setBounds(0f, 614.4f, 46.8f, 53.4f);

		cloth = pack.createSprite("item_chon_trangphuc");
		cloth.setBounds(0f, 657.6f, 46.8f, 53.4f);

		hat = pack.createSprite("item_chon_mu");
		hat.setBounds(0f, 700.8f, 46.8f, 53.4f);

		// Fill width is the medal ratio clamped to [0, 1] times 153, the frame width 157.8 less
		// the 2.4 inset on each side. For example, 3 of 4 medals gives 114.75, and more medals
		// than the maximum fills it completely.
		float levelWidth = MathUtils.clamp(((float) medals) / max, 0f, 1f) * 153f;
		Sprite levelBg = pack.createSprite("khung_level");
		levelBg.setBounds(268.8f, 572.4f, 157.8f, 13.8f);
		Sprite level = pack.createSprite("level");
		level.setBounds(levelBg.getX() + 2.4f, levelBg.getY() + 3.9f, levelWidth, 6f);

		// Static sprites are drawn in the order they are added, so later entries cover earlier
		// ones where they overlap.
		staticSprites.add(raceChar);
		staticSprites.add(statusFrame);
		staticSprites.add(highScored);
		staticSprites.add(itemFrameBg);
		staticSprites.add(itemframe);
		staticSprites.add(hat);
		staticSprites.add(cloth);
		staticSprites.add(shoes);
		staticSprites.add(weapon);
		staticSprites.add(shield);

		staticSprites.add(level);
		staticSprites.add(levelBg);

		Sprite hepItemFrame = pack.createSprite("vachngan_item");
		hepItemFrame.setBounds(4.2f, 56f, 235.8f, 4.2f);

		staticSprites.add(hepItemFrame);

		itemY = 0f;
		// Lays the grid out as itemY 0 would. alignItemSlot below gives the same positions,
		// because 0 maps to a top row at 210.6.
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 3; j++) {
				Sprite slotBg = pack.createSprite("bg_item");
				slotBg.setBounds(4.2f + 78.6f * j, 210.6f - 78.6f * i,
						78.6f, 78.6f);
				inventorySlots.add(slotBg);
			}
		}
		inventorySlotsClip.x = 4.2f;
		inventorySlotsClip.y = 4.2f;
		inventorySlotsClip.width = 235.8f;
		inventorySlotsClip.height = 285.0f;
		alignItemSlot();

		lock = pack.createSprite("lock");
		lock.setBounds(0f, 0f, 480f, 338.4f);

		comingSoon = pack.createSprite("comingsoon");
		comingSoon.setBounds((camera.camWidth - 189f) / 2f, 540f, 189f, 163.2f);

		// Top edge of the item frame: 56 + 237.4 = 293.4.
		tabStartY = itemframe.getHeight() + itemframe.getY();

		weaponOn = pack.createSprite("weapon_in");
		weaponOff = pack.createSprite("weapon");
		costumeOn = pack.createSprite("costume_in");
		costumeOff = pack.createSprite("costume");
		skillOn = pack.createSprite("skill_in");
		skillOff = pack.createSprite("skill");
		// The three sub-tabs sit side by side, 162.6 wide each, from x -3.9.
		weaponTab = new Button(camera);
		weaponTab.setImage(weaponOn, weaponOff);
		weaponTab.setBound(-3.9f, tabStartY, 162.6f, 47.4f);
		weaponTab.update();
		weaponTab.setSound(buttonSound);
		weaponTab.setOnTouchListener(new onTouchListener() {
			@Override
			public void touch() {
				subTabWeaponClick();
			}
		});
		costumeTab = new Button(camera);
		costumeTab.setImage(costumeOn, costumeOff);
		costumeTab.setBound(weaponTab.getX() + 162.6f, tabStartY, 162.6f, 47.4f);
		costumeTab.update();
		costumeTab.setSound(buttonSound);
		costumeTab.setOnTouchListener(new onTouchListener() {
			@Override
			public void touch() {
				subTabCostumeClick();
			}
		});
		skillTab = new Button(camera);
		skillTab.setImage(skillOn, skillOff);
		skillTab.setBound(costumeTab.getX() + 162.6f, tabStartY, 162.6f, 47.4f);
		skillTab.update();
		skillTab.setSound(buttonSound);
		skillTab.setOnTouchListener(new onTouchListener() {
			@Override
			public void touch() {
				subTabSkillClick();
			}
		});
		// Overrides both states to show the weapon sub-tab selected, matching the initial
		// currentSubTab.
		weaponTab.setImage(weaponOn, weaponOn);
		costumeTab.setImage(costumeOff, costumeOff);
		skillTab.setImage(skillOff, skillOff);

		subTabs.add(weaponTab);
		subTabs.add(costumeTab);
		subTabs.add(skillTab);

		// The main tabs sit directly above the sub-tab row.
		tabStartY += 47.4f;

		playBtn = new TextureButton(camera);
		playBtn.setImage(pack.createSprite("bt"), pack.createSprite("bt_click"));
		Sprite playContent = pack.createSprite("play");
		playContent.setScale(0.6f);
		playBtn.setContentTexture(playContent, playContent);
		playBtn.setBound((camera.camWidth - 270.6f) / 2f, 449.4f, 270.6f, 47.4f);
		playBtn.update();
		playBtn.setSound(buttonSound);
		playBtn.setOnTouchListener(new onTouchListener() {
			@Override
			public void touch() {
				quit();
				new Menu(game).execute();
			}
		});

		shopOn = pack.createSprite("shop");
		shopOff = pack.createSprite("shop_in");
		inventOn = pack.createSprite("inventory");
		inventOff = pack.createSprite("inventory_in");
		goldOn = pack.createSprite("gold");
		goldOff = pack.createSprite("gold_in");

		shopTab = new Button(camera);
		shopTab.setImage(shopOn, shopOff);
		// Shop, inventory and gold are 124.8, 230.4 and 124.8 wide, laid left to right across 480
		// units.
		shopTab.setBound(0f, tabStartY, 124.8f, 99.45f);
		shopTab.update();
		shopTab.setSound(buttonSound);
		shopTab.setOnTouchListener(new onTouchListener() {
			@Override
			public void touch() {
				tabShopClick();
			}
		});

		inventoryTab = new Button(camera);
		inventoryTab.setImage(inventOn, inventOff);
		inventoryTab.setBound(shopTab.getX() + 124.8f, tabStartY, 230.4f,
				99.16f);
		inventoryTab.update();
		inventoryTab.setSound(buttonSound);
		inventoryTab.setOnTouchListener(new onTouchListener() {
			@Override
			public void touch() {
				tabInventoryClick();
			}
		});

		goldTab = new Button(camera);
		goldTab.setImage(goldOn, goldOff);
		goldTab.setBound(inventoryTab.getX() + 230.4f, tabStartY, 124.8f,
				99.45f);
		goldTab.update();
		goldTab.setSound(buttonSound);
		goldTab.setOnTouchListener(new onTouchListener() {
			@Override
			public void touch() {
				tabGoldClick();
			}
		});

		// Shows the inventory tab selected, matching the initial currentTab.
		shopTab.setImage(shopOff, shopOff);
		inventoryTab.setImage(inventOn, inventOn);
		goldTab.setImage(goldOff, goldOff);

		// These buttons are processed every frame and drawn on every tab. The sub-tabs are drawn
		// only on the inventory tab.
		buttons.add(shopTab);
		buttons.add(goldTab);
		buttons.add(inventoryTab);
		buttons.add(playBtn);

		diamondEffect = new ParticleEffect();
		// Loads the full effect only to borrow the emitter at index 7, so the effect file needs at
		// least eight emitters.
		diamondEffect.load(Gdx.files.internal("particle/DiamondEffect"),
				assetManager.get("particle/particles.pack", TextureAtlas.class));
		Array<ParticleEmitter> emitters = new Array<ParticleEmitter>(
				diamondEffect.getEmitters());
		// An unordered array: removeIndex moves the last element into the gap, which is why
		// process walks it backward.
		twinkleEffects = new Array<ParticleEffectPool.PooledEffect>(false, 16,
				PooledEffect.class);
		// The emitter object itself is shared with diamondEffect rather than copied here.
		ParticleEmitter emitter = emitters.get(7);
		ParticleEffect twinkleEffect = new ParticleEffect();
		twinkleEffect.getEmitters().clear();
		twinkleEffect.getEmitters().add(emitter);
		// The pool copies this one-emitter effect; diamondEffect is kept so it can be disposed in
		// dispose.
		twinklePool = new ParticleEffectPool(twinkleEffect, 8, 8);

		// Buttons come before ProfileInput, so they get each event first, and ProfileInput sees
		// what they pass on.
		inputMultiplexer.addProcessor(shopTab);
		inputMultiplexer.addProcessor(goldTab);
		inputMultiplexer.addProcessor(inventoryTab);
		inputMultiplexer.addProcessor(weaponTab);
		inputMultiplexer.addProcessor(costumeTab);
		inputMultiplexer.addProcessor(skillTab);
		inputMultiplexer.addProcessor(playBtn);
		inputMultiplexer.addProcessor(new ProfileInput());

		// Replaces any processor installed by the previous screen.
		Gdx.input.setInputProcessor(inputMultiplexer);

	}

	@Override
	public void loadContent(AssetManager assetManager) {
		camera.toCenter();
		camera.translate(
				0f,
				56f + (-Diamond.adHeight * camera.getMetPerPixel() - camera
						.getBottom()), 0f);
		camera.update();
		game.updateSpriteBatchProjection();

		assetManager.load("gfx/profile.pack", TextureAtlas.class);
		// Queued under the same condition that loadComplete uses to fetch it.
		if (Setting.isSoundOn()) {
			assetManager.load("sound/button.mp3", Sound.class);
		}
		assetManager.load("font/namePage.fnt", BitmapFont.class);
		assetManager.load("font/smallStatus.fnt", BitmapFont.class);
		assetManager.load("font/highScoreArialB18.fnt", BitmapFont.class);
		assetManager.load("particle/particles.pack", TextureAtlas.class);
	}

	@Override
	public void process(float dt) {
		for (IButton button : buttons) {
			button.process(dt);
		}
		// keep scrolling the inventory slots with decaying velocity
		if (needUpdateInventory) {
			// Re-lays the slots from the current itemY before adding this call's velocity, so the
			// layout trails the offset by one call.
			alignItemSlot();
			needUpdateInventory = false;
			if (Math.abs(slotDragVelocity) < 0.0001f) {
				slotDragVelocity = 0f;
			} else {
				itemY += slotDragVelocity;
				// Geometric decay: a fling of 4 falls below the 0.0001 cutoff after about 525
				// calls, and then the updates stop.
				slotDragVelocity *= 0.98f;
				needUpdateInventory = true;
			}
		}

		// Walking backward keeps removal correct: the element swapped into slot i is one already
		// updated this frame.
		for (int i = twinkleEffects.size - 1; i >= 0; i--) {
			PooledEffect effect = twinkleEffects.get(i);
			effect.update(dt);
			if (effect.isComplete()) {
				effect.free();
				twinkleEffects.removeIndex(i);
			}
		}

	}

	@Override
	public void resize(int width, int height) {
		camera.toCenter();
		camera.translate(
				0f,
				56f + (-Diamond.adHeight * camera.getMetPerPixel() - camera
						.getBottom()), 0f);
		camera.update();
		game.updateSpriteBatchProjection();
	}

}
