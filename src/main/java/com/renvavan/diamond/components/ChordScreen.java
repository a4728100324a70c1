/*
 * Runs the lobby screen for local peer-to-peer battles over a Chord session. loadComplete starts
 * the session, builds the widgets and routes input through one multiplexer. Peers that join the
 * "Chord" channel are listed in a paged TabList after their info arrives. The fight button invites
 * the selected peer over a private channel, and a ChordDialog shows how the invitation goes. When
 * one side agrees, both sides build a BattleModel, fade out and hand the manager and model to a
 * new Game through game attributes.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.Diamond;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.GameLoading;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.adapter.DiamondChordManager;
import com.renvavan.diamond.adapter.IScreenChordManager;
import com.renvavan.diamond.adapter.NodeInfo;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.battle.Character;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.IButton;
import com.renvavan.diamond.ui.TabList;
import com.samsung.chord.ChordManager;

public class ChordScreen extends GameComponent implements
		IScreenChordManager.IScreenChordCallBack {

	/**
	 * One row of the peer list, showing an avatar, the player name and a "Level n" line; setInfo
	 * must run before draw, and setBound must run before the avatar is shown in place.
	 */
	private class NodeObject implements TabList.TabListItem {

		private static final float AVATAR_H = 3;
		private static final float AVATAR_TEXT_X_GAP = 5;
		private static final float AVATAR_W = 3;
		private static final float NAME_LVL_GAP = 3;
		private static final float TEXT_MID_Y_GAP = 3;

		private float avatarH;
		private float avatarW;
		private float avatarX;
		private float avatarY;

		private float height;
		private float levelX;
		private float levelY;

		private float nameX;
		private float nameY;
		private String nodeName;
		private float nodeX;
		private float nodeY;
		private String playerLevel;
		private String playerName;
		private float width;
		private BitmapFont mainFont;
		private BitmapFont subFont;

		private Sprite avatar;

		public NodeObject(BitmapFont mainFont, BitmapFont subFont, Sprite avatar) {
			this.mainFont = mainFont;
			this.subFont = subFont;
			this.avatar = avatar;
		}

		public void dispose() {

		}

		@Override
		public void draw(SpriteBatch batch) {
			subFont.draw(batch, playerLevel, levelX, levelY);
			mainFont.draw(batch, playerName, nameX, nameY);
			avatar.draw(batch);
		}

		@Override
		public float getX() {
			return nodeX;
		}

		@Override
		public float getY() {
			return nodeY;
		}

		public void setAvatar(Sprite avatar) {
			this.avatar = avatar;
		}

		@Override
		public void setBound(float x, float y, float w, float h) {
			this.width = w;
			this.height = h;

			this.nodeX = x;
			this.nodeY = y;

			// Position the avatar
			avatarH = height / 2;
			// The avatar is kept square at half the row height.
			avatarW = avatarH;

			avatarX = nodeX;
			avatarY = nodeY + (height - avatarH) / 2f;

			avatar.setSize(avatarW, avatarH);
			avatar.setPosition(avatarX, avatarY);

			levelX = avatarX + avatarW + AVATAR_TEXT_X_GAP;
			levelY = nodeY + height / 2f - TEXT_MID_Y_GAP;

			nameX = avatarX + avatarW + AVATAR_TEXT_X_GAP;
			nameY = nodeY + height / 2f + TEXT_MID_Y_GAP + mainFont.getCapHeight();
		}

		public void setInfo(NodeInfo info) {
			this.playerName = info.playerName;
			this.nodeName = info.nodeName;
			// A level of 7 gives "Level 7".
			this.playerLevel = "Level " + String.valueOf(info.playerLevel);
		}

		public void setMainFont(BitmapFont mainFont) {
			this.mainFont = mainFont;
		}

		public void setSubFont(BitmapFont subFont) {
			this.subFont = subFont;
		}

	}

	/**
	 * Each display size in this group is 0.6 of its texture size, for example 67 x 0.6 = 40.2 and
	 * 43 x 0.6 = 25.8.
	 */
	private static final float BACK_HEIGH = 25.800001f;
	private static final float BACK_TEX_H = 43;

	private static final float BACK_TEX_W = 67;

	private static final float BACK_WIDTH = 40.2f;
	private static final float BG_HEIGH = 599.99994f;
	private static final float BG_TEX_H = 1000;
	private static final float BG_TEX_W = 573;
	private static final float BG_WIDTH = 343.8f;

	private static final float BORDER_BUTTON_Y_GAP = 20;
	private static final float BORDER_QUIT_Y_GAP = 20;

	/**
	 * The channel whose join and leave events fill the peer list.
	 */
	public static final String CHORD_MANAGER_NAME = "chord";

	private static final float DECOR_FIGHT_Y_GAP = 5f;

	private static final float DECOR_HEIGH = 2.9999998f;

	private static final float DECOR_TEX_H = 5;

	private static final float DECOR_TEX_W = 491;

	private static final float DECOR_WIDTH = 294.59998f;

	private static final float FIGHT_HEIGH = 42;
	private static final float FIGHT_QUIT_Y_GAP = 20;
	private static final float FIGHT_TEX_H = 70;
	private static final float FIGHT_TEX_W = 500;
	private static final float FIGHT_WIDTH = 300;

	private static final float LIST_DECOR_Y_GAP = 10;

	private static final float NEXT_HEIGH = 25.800001f;
	private static final float NEXT_TEX_H = 43;

	private static final float NEXT_TEX_W = 67;

	private static final float NEXT_WIDTH = 40.2f;

	private static final float QUIT_HEIGH = 43.800003f;
	private static final float QUIT_TEX_H = 73;

	private static final float QUIT_TEX_W = 73;

	private static final float QUIT_WIDTH = 43.800003f;

	private static final float TOP_LIST_Y_GAP = 50f;
	private Sprite avatar;

	private Button backButton;
	private Sprite bgSprite;
	private float cameraBottom;
	private float cameraLeft;
	private float cameraRight;
	private float cameraTop;
	private float cameraViewHeight;
	private float cameraViewWidth;
	private DiamondChordManager chordManager;

	private Sprite decor;
	private ChordDialog dialog;

	private Button fightButton;
	private InputMultiplexer inputMulti;
	private BitmapFont lvlFont;

	private BitmapFont nameFont;

	private Button nextButton;
	private Button quitButton;
	private float screenCenterX;
	private float screenCenterY;
	private TabList tabList;

	private final boolean isNavigationBtnAvai;

	public ChordScreen(LibgdxGame game) {
		super(game);
		isNavigationBtnAvai = true;
		// No touch input is handled from here until loadComplete installs this screen's
		// multiplexer.
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * Sends the local character, read from Setting, as the reply to the node stored by
	 * onInvitationReceived. Like the other chordManager wrappers, it needs loadComplete to have
	 * created the manager.
	 */
	public void agree() {
		Character me = new Character();
		me.atk1 = Setting.getCharAtk1();
		me.atk2 = Setting.getCharAtk2();
		me.atk3 = Setting.getCharAtk3();
		me.def = Setting.getCharDef();
		me.hp = Setting.getCharHp();
		me.mp = Setting.getCharMp();
		me.lv = Setting.getLv();
		me.name = Setting.getName();
		me.race = Setting.getRace();

		chordManager.agree(chordManager.getTargetNode(), me);
	}

	/**
	 * Drops the stored peer and channel once a negotiation is over, so a later fight or invitation
	 * starts with empty data.
	 */
	public void clearConnectionData() {
		chordManager.setPrivateChannel(null);
		chordManager.setTargetNode(null);
	}

	@Override
	public void dispose() {
		super.dispose();
		lvlFont.dispose();
	}

	@Override
	public void draw(SpriteBatch batch) {
		// Draw order is back to front: the background goes first so everything else is painted
		// over it.
		batch.begin();
		bgSprite.draw(batch);
		tabList.draw(batch);
		backButton.draw(batch);
		nextButton.draw(batch);
		fightButton.draw(batch);
		decor.draw(batch);
		quitButton.draw(batch);
		batch.end();
	}

	public void enableNavigationButton() {

	}

	public void leaveAllPrivateChannel() {
		chordManager.leaveAllPrivateChannel();
	}

	public void leavePrivateChannel() {
		// The fight button opens a private channel named after the local node, so this leaves the
		// channel this device created.
		chordManager.leaveChannel(chordManager.getNodeName());
	}

	public void leaveTargetChannel() {
		// Leaves whichever private channel was stored, which can be the inviter's channel on the
		// invited side.
		chordManager.leaveChannel(chordManager.getPrivateChannel());
	}

	@Override
	public void loadComplete() {
		// The camera edges and centre are taken once here, and every widget position below is
		// built from them.
		cameraLeft = camera.getLeft();
		cameraTop = camera.getTop();
		cameraRight = camera.getRight();
		cameraBottom = camera.getBottom();

		cameraViewWidth = camera.viewportWidth;
		cameraViewHeight = camera.viewportHeight;

		screenCenterX = cameraLeft + cameraViewWidth / 2f;
		screenCenterY = cameraBottom + cameraViewHeight / 2f;

		nameFont = assetManager.get("font/namePage.fnt", BitmapFont.class);
		nameFont.getRegion().getTexture()
				.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// The name colour is given as RGB fractions with full alpha.
		nameFont.setColor(0.61960787f, 0.30588236f, 0, 1f);

		// Uses libGDX's built-in default font, created here and not loaded through the asset
		// manager.
		lvlFont = new BitmapFont();
		lvlFont.setColor(Color.BLACK);
		lvlFont.getRegion()
				.getTexture()
				.setFilter(Texture.TextureFilter.Linear,
						Texture.TextureFilter.Linear);
		TextureAtlas buttonsAtlas = assetManager.get("gfx/buttons.pack",
				TextureAtlas.class);
		TextureAtlas chordAtlas = assetManager.get("gfx/chordScreen.pack",
				TextureAtlas.class);

		chordManager = new DiamondChordManager(game);
		chordManager.setScreenChordCallBack(this);
		// The chord session starts before any widget exists. Its callbacks are posted to the
		// render thread, so they come after the end of this method.
		chordManager.startChord();

		// Set up the background sprite
		bgSprite = chordAtlas.createSprite("bg");
		// Keeps the texture's 573:1000 aspect ratio at full view height. For example, a 800-high
		// view gives a width of 458.4, which is then centred horizontally.
		bgSprite.setSize(BG_TEX_W / BG_TEX_H * cameraViewHeight,
				cameraViewHeight);
		bgSprite.setPosition(screenCenterX - bgSprite.getWidth() / 2f,
				cameraBottom);

		Sprite nextSprite = chordAtlas.createSprite("next");
		nextButton = new Button(camera);
		nextButton.setImage(nextSprite, nextSprite);
		// Placed 20 units inside the right edge and centred vertically; the back button mirrors it
		// 20 units inside the left edge.
		nextButton.setBound(
				cameraRight - BORDER_BUTTON_Y_GAP - NEXT_WIDTH,
				screenCenterY - NEXT_HEIGH / 2f,
				NEXT_WIDTH,
				NEXT_HEIGH);
		nextButton.update();
		nextButton.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				tabList.nextPage();
			}
		});

		Sprite backSprite = chordAtlas.createSprite("back");
		backButton = new Button(camera);
		backButton.setImage(backSprite, backSprite);
		backButton.setBound(cameraLeft + BORDER_BUTTON_Y_GAP, screenCenterY
				- BACK_HEIGH / 2f, BACK_WIDTH, BACK_HEIGH);
		backButton.update();
		backButton.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				tabList.previousPage();
			}
		});

		quitButton = new Button(this.camera);
		quitButton.setImage(chordAtlas.createSprite("back_tron"),
				chordAtlas.createSprite("back_tron_in"));
		quitButton.setBound(screenCenterX - QUIT_WIDTH / 2f, cameraBottom
				+ BORDER_QUIT_Y_GAP, QUIT_WIDTH, QUIT_HEIGH);
		quitButton.update();

		quitButton.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				// The session is stopped before this component quits and the menu opens.
				chordManager.stopChord();
				quit();
				new Menu(game).execute();
			}
		});

		fightButton = new Button(camera);
		fightButton
				.setImage(chordAtlas.createSprite("bt_fight"),
						chordAtlas.createSprite("bt_fight_in"));
		fightButton.setBound(screenCenterX - FIGHT_WIDTH / 2f,
				quitButton.getY() + QUIT_HEIGH + FIGHT_QUIT_Y_GAP, FIGHT_WIDTH,
				FIGHT_HEIGH);
		fightButton.update();
		fightButton.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				// getCurrentItem can return null when nothing is selected, and then the touch does
				// nothing.
				NodeObject info = (NodeObject) tabList.getCurrentItem();
				if (info != null) {
					Gdx.app.log("ChordScreen:loadComplete", "Fight:"
							+ info.nodeName);
					// The local node name becomes the private channel: it is joined, sent in the
					// invitation and stored with the target, so later leave calls and replies
					// refer to it.
					chordManager.joinChannel(chordManager.getNodeName());
					chordManager.invite(info.nodeName, "Chord",
							chordManager.getNodeName(),
							Setting.getName());
					chordManager.setTargetNode(info.nodeName);
					chordManager
							.setPrivateChannel(chordManager.getNodeName());

					// The dialog is reused when it already exists so that repeated fights do not
					// stack dialogs. STATE_WAITING is the waiting-for-reply state that onRefused,
					// onTargetBusyReceived and onTargetCancleReceived move on from.
					if (dialog != null) {
						dialog.reset();
						Gdx.app.log("ChordScreen:loadComplete",
								chordManager.getNodeName() + " Dialog reset");
					} else {
						dialog = new ChordDialog(game, ChordScreen.this);
						Gdx.app.log("ChordScreen:loadComplete",
								chordManager.getNodeName() + " Dialog new");
					}

					dialog.setCurrentState(ChordDialog.STATE_WAITING);
					dialog.execute();

				}
			}
		});

		decor = chordAtlas.createSprite("tachdoi");
		decor.setSize(DECOR_WIDTH, DECOR_HEIGH);
		// Quit, fight and decor stack upward from the bottom. Taking the buttons at the y passed
		// to setBound, a camera bottom of 0 puts quit at 20, fight at 83.8 and the decor at 130.8.
		decor.setPosition(screenCenterX - decor.getWidth() / 2f, fightButton.getY()
				+ FIGHT_HEIGH + DECOR_FIGHT_Y_GAP);

		avatar = chordAtlas.createSprite("item_nguoichoi");

		tabList = new TabList(camera);
		tabList.setSelectBGImage(chordAtlas.createSprite("item_chon"));
		tabList.setItemSeperateLine(chordAtlas.createSprite("vach"));
		tabList.setItemsPerPage(10);
		// The list fills the space between the decor and a 50-unit top margin. Continuing the
		// example with an 800-high view, the height is 800 - 50 - 130.8 - 10 = 609.2 and the list
		// starts at y 140.8, so its top is at 750.
		tabList.setSize(camera.viewportWidth / 2f, cameraViewHeight
				- TOP_LIST_Y_GAP - decor.getY() - LIST_DECOR_Y_GAP);

		float listHeight = cameraViewHeight - TOP_LIST_Y_GAP - decor.getY()
				- LIST_DECOR_Y_GAP;
		Gdx.app.log("ChordScreen:ctor()", "tabList height: " + listHeight);
		Gdx.app.log("ChordScreen:ctor()",
				"tabList y: " + (decor.getY() + LIST_DECOR_Y_GAP));
		Gdx.app.log("ChordScreen:ctor()", "screen height: " + cameraViewHeight);
		// Half the view width, starting a quarter of the way in, keeps the list centred
		// horizontally.
		tabList.setPosition(camera.viewportWidth / 4f, decor.getY()
				+ LIST_DECOR_Y_GAP);
		tabList.update();

		// InputMultiplexer offers each event to the processors in the order they were added and
		// stops at the first one that handles it, so the buttons are tried before the list.
		inputMulti = new InputMultiplexer();
		inputMulti.addProcessor(fightButton);
		inputMulti.addProcessor(nextButton);
		inputMulti.addProcessor(backButton);
		inputMulti.addProcessor(quitButton);
		inputMulti.addProcessor(tabList);

		Gdx.input.setInputProcessor(inputMulti);
	}

	@Override
	public void loadContent(AssetManager manager) {
		// These paths must match the assetManager.get calls in loadComplete, which runs after
		// loading finishes.
		manager.load("font/namePage.fnt", BitmapFont.class);
		manager.load("gfx/buttons.pack", TextureAtlas.class);
		manager.load("gfx/chordScreen.pack", TextureAtlas.class);

		camera.toCenter();
		camera.update();
		game.updateSpriteBatchProjection();

		if (Diamond.adsHandler != null) {
			Diamond.adsHandler.showAds(false);
		}
	}

	@Override
	public void onAgreeReceived(String targetNode, Character targetCharacter) {
		Gdx.app.log("ChordScreen:onAgreeReceived():",
				chordManager.getNodeName() + ":" + "Agreed Handling!");

		// The constructor's hp and mp are set again below together with the other stats, so both
		// characters end up as full copies.
		final BattleModel model = new BattleModel(new Character(
				Setting.getCharHp(),
				Setting.getCharMp()), new Character(
				targetCharacter.hp,
				targetCharacter.mp));

		model.character1.atk1 = Setting.getCharAtk1();
		model.character1.atk2 = Setting.getCharAtk2();
		model.character1.atk3 = Setting.getCharAtk3();
		model.character1.def = Setting.getCharDef();
		model.character1.hp = Setting.getCharHp();
		model.character1.mp = Setting.getCharMp();
		model.character1.lv = Setting.getLv();
		model.character1.name = Setting.getName();
		model.character1.race = Setting.getRace();

		model.character2.atk1 = targetCharacter.atk1;
		model.character2.atk2 = targetCharacter.atk2;
		model.character2.atk3 = targetCharacter.atk3;
		model.character2.def = targetCharacter.def;
		model.character2.hp = targetCharacter.hp;
		model.character2.mp = targetCharacter.mp;
		model.character2.lv = targetCharacter.lv;
		model.character2.name = targetCharacter.name;
		model.character2.race = targetCharacter.race;

		// The opponent's race is stored globally for use outside this screen.
		Setting.enemyRace = targetCharacter.race;

		chordManager.sendStartGameScreen(targetNode, model.character1);

		final Fade fade = new Fade(game, false);
		fade.setFadeEvent(new Fade.FadeEvent() {

			@Override
			public void stop() {
				chordManager.leaveChannel("Chord");
				quit();
				dialog.quit();

				Setting.isOnlineGame = true;
				Setting.isServer = true;
				Setting.gameType = Setting.GAME_TYPE_CHORD;
				chordManager.setClient(true);
				Game loadGame = new Game(game, 7);

				loadGame.execute().setLoadingComponent(
						new GameLoading(game));

				Fade fadeOut = new Fade(game, true);
				game.addComponent(fadeOut);
				game.setAttribute(DiamondChordManager.ATT_DIAMOND_CHORD_MANAGER, chordManager);
				game.setAttribute(DiamondChordManager.ATT_BATTLE_MODEL, model);
			}
		});

		game.addComponent(fade);

	}

	@Override
	public void onChordErrorReceived(int errorCode) {
		if (errorCode == ChordManager.ERROR_FAILED) {
			Gdx.app.log("ChordScreen:loadComplete", "Start fail");
			dialog = new ChordDialog(game, this);
			dialog.setCurrentState(ChordDialog.STATE_START_FAIL);
			dialog.execute();
		}

		if (errorCode == ChordManager.ERROR_INVALID_INTERFACE) {// no connection
			Gdx.app.log("ChordScreen:loadComplete", "No connection");
			dialog = new ChordDialog(game, this);
			dialog.setCurrentState(ChordDialog.STATE_NO_CONNECTION);
			dialog.execute();
		}
	}

	@Override
	public void onInvitationReceived(String senderName,
			String privateChannelName, String senderDisplayName) {
		// The invited side joins the inviter's private channel and stores the inviter and channel,
		// so agree and refuse know where to reply.
		chordManager.joinChannel(privateChannelName);
		chordManager.setTargetNode(senderName);
		chordManager.setPrivateChannel(privateChannelName);

		if (dialog != null) {
			dialog.reset();
		} else
			dialog = new ChordDialog(game, this);

		// The display name is shown to the user, while senderName stays the node used for replies.
		dialog.setTargetName(senderDisplayName);
		dialog.setCurrentState(ChordDialog.STATE_IS_INVITED);
		dialog.execute();

	}

	@Override
	public void onNetworkDisconnected() {

	}

	@Override
	public void onNodeEvent(String node, String channel, boolean isJoined) {
		// Events on other channels, such as private ones, leave the list alone.
		if ("Chord".equals(channel)) {
			if (!isJoined) {
				Array<TabList.TabListItem> items = tabList.getListItems();

				for (int i = 0; i < items.size; i++) {
					TabList.TabListItem item = items.get(i);
					// Rows are matched by node name, not player name.
					if (((NodeObject) item).nodeName.equals(node))
						tabList.removeItem(item);
				}

				tabList.notifyChange();
			}

			else {
				// Only the join event is handled here; the row is added later in
				// onNodeInfoReceived when the requested info arrives.
				chordManager.requestNodeInfo(node, channel);
			}
		}
	}

	@Override
	public void onNodeInfoReceived(NodeInfo info) {
		Gdx.app.log("ChordScreen:onNodeInfoReceived():", "Handle and add info!");
		// Each row gets its own copy of the avatar sprite, because setBound resizes and moves it
		// and a shared sprite would move with every row.
		NodeObject item = new NodeObject(nameFont, lvlFont, new Sprite(avatar));
		item.setInfo(info);
		tabList.addItem(item);
		tabList.notifyChange();

	}

	@Override
	public void onRefused() {
		// Changes the state of the dialog opened by the fight button, which must already exist;
		// the busy and cancel handlers below do the same.
		dialog.setCurrentState(ChordDialog.STATE_TARGET_REFUSE);
	}

	@Override
	public void onStartSignalReceived(String senderName,
			Character targetCharacter) {

		// hp and mp come through the constructor here, so only the remaining stats are copied
		// below.
		Character me = new Character(Setting.getCharHp(), Setting.getCharMp());

		final BattleModel model = new BattleModel(new Character(
				targetCharacter.hp, targetCharacter.mp), me);

		model.character2.atk1 = Setting.getCharAtk1();
		model.character2.atk2 = Setting.getCharAtk2();
		model.character2.atk3 = Setting.getCharAtk3();
		model.character2.def = Setting.getCharDef();
		model.character2.lv = Setting.getLv();
		model.character2.name = Setting.getName();
		model.character2.race = Setting.getRace();

		model.character1.atk1 = targetCharacter.atk1;
		model.character1.atk2 = targetCharacter.atk2;
		model.character1.atk3 = targetCharacter.atk3;
		model.character1.def = targetCharacter.def;
		model.character1.lv = targetCharacter.lv;
		model.character1.name = targetCharacter.name;
		model.character1.race = targetCharacter.race;

		Setting.enemyRace = targetCharacter.race;

		Fade fade = new Fade(game, false);
		fade.setFadeEvent(new Fade.FadeEvent() {

			@Override
			public void stop() {
				chordManager.leaveChannel("Chord");
				quit();
				dialog.quit();

				Setting.isOnlineGame = true;
				Setting.isServer = false;
				Setting.gameType = Setting.GAME_TYPE_CHORD;
				chordManager.setClient(false);
				Game loadGame = new Game(game, 7);
				loadGame.execute().setLoadingComponent(
						new GameLoading(game));

				Fade fadeOut = new Fade(game, true);
				game.addComponent(fadeOut);
				game.setAttribute(DiamondChordManager.ATT_DIAMOND_CHORD_MANAGER, chordManager);
				game.setAttribute(DiamondChordManager.ATT_BATTLE_MODEL, model);
			}
		});

		game.addComponent(fade);

	}

	@Override
	public void onTargetBusyReceived(String senderNode, String channelName) {
		dialog.setCurrentState(ChordDialog.STATE_TARGET_BUSY);
	}

	@Override
	public void onTargetCancleReceived(String senderNode, String channelName) {
		dialog.setCurrentState(ChordDialog.STATE_TARGET_CANCLE);
	}

	@Override
	public void process(float delta) {
		// The list is the only widget here that gets a per-frame update.
		this.tabList.process(delta);
	}

	public void refuse() {
		// Sends the refusal to the node stored by onInvitationReceived.
		chordManager.refuse(chordManager.getTargetNode());
	}

	@Override
	public void resetInput() {
		// Reinstalls this screen's multiplexer as the input processor.
		Gdx.input.setInputProcessor(inputMulti);
	}

	@Override
	public void resize(int width, int height) {
		// Only the camera and batch projection are refreshed; the widget positions computed in
		// loadComplete stay as they were.
		camera.toCenter();
		camera.update();
		game.updateSpriteBatchProjection();
	}

	public void setIdle(boolean active) {
		// Passes the flag straight to the manager.
		chordManager.setIdle(active);
	}

	public void stopChord() {
		// Stops the session without leaving this screen, unlike the quit button.
		chordManager.stopChord();
	}

}
