/*
 * Runs a scripted single-player match that teaches the board and the skill bar step by step.
 * loadComplete builds a human player, an AI player, the battle suite, sound listeners, the skill
 * bar and a TutorialDialog overlay, then routes input through one multiplexer. Each frame,
 * process() calls tutorialStateProcess. That state machine alternates REFRESH states (zero the
 * gauges, load a fixed board, wait for the logic to be ready) with EAT states (darken all but a
 * few cells, show an arrow and a moving hand, wait for the move to settle). It then walks through
 * skill-bar and gauge steps and finishes with a touch that calls resign(). currentState and
 * isValueSet are shared by the state machine and the dialog callbacks. loadComplete must run
 * before process, draw or pause, because it creates the dialog and the players.
 */
package com.renvavan.diamond.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.adapter.AIPlayer;
import com.renvavan.diamond.adapter.HumanPlayer;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.battle.BattleSuite;
import com.renvavan.diamond.battle.SkillBarView;
import com.renvavan.diamond.components.Fade;
import com.renvavan.diamond.components.Game;
import com.renvavan.diamond.components.Menu;
import com.renvavan.diamond.game.IInput;
import com.renvavan.diamond.setting.Setting;

public class Tutorial extends Game {
	/**
	 * Wait times in seconds, compared against countTime, which adds up frame deltas. The first
	 * three run from the player's touch in ACTIVE_SKILL, ACTIVE_GAUGE_6 and ACTIVE_GAUGE_7.
	 * SPECIAL_COUNT_TIME runs from the setup of ACTIVE_GAUGE_8.
	 */
	public static final float PHYS_COUNT_TIME = 1f;
	public static final float MAGIC_COUNT_TIME = 1f;
	public static final float SKILL_COUNT_TIME = 1f;
	public static final float SPECIAL_COUNT_TIME = 3f;
	
	/**
	 * State codes in play order. Each EAT state is one more than the REFRESH state that loads its
	 * board: REFRESH1 0, then EAT_3 1, then REFRESH2 2, then EAT_4 3, and so on. ACTIVE_SKILL to
	 * END then follow one after another. The same codes go to tutorialDialog.setCurrentState. Any
	 * value outside 0 to 25 reaches the default case and throws.
	 */
	public static final int EAT_3 = 1;
	public static final int REFRESH1 = 0;
	public static final int EAT_4 = 3;
	public static final int REFRESH2 = 2;
	public static final int EAT_EXPLODE = 5;
	public static final int REFRESH3 = 4;
	public static final int EAT_5 = 7;
	public static final int REFRESH4 = 6;
	public static final int EAT_ULTI = 9;
	public static final int REFRESH5 = 8;
	public static final int EAT_SQUARE = 11;
	public static final int REFRESH6 = 10;
	public static final int EAT_CROSS = 13;
	public static final int REFRESH7 = 12;
	public static final int EAT_HD = 15;
	public static final int REFRESH8 = 14;
	public static final int ACTIVE_SKILL = 16;
	public static final int ACTIVE_GAUGE_1 = 17;
	public static final int ACTIVE_GAUGE_2 = 18;
	public static final int ACTIVE_GAUGE_3 = 19;
	public static final int ACTIVE_GAUGE_4 = 20;
	public static final int ACTIVE_GAUGE_5 = 21;
	public static final int ACTIVE_GAUGE_6 = 22;
	public static final int ACTIVE_GAUGE_7 = 23;
	public static final int ACTIVE_GAUGE_8 = 24;
	public static final int END = 25;

	// View
	private TutorialDialog tutorialDialog;
	// Variables
	private boolean isValueSet;
	/**
	 * Selects the case tutorialStateProcess runs. isValueSet, declared just above, is false while
	 * the current state's one-time setup has not yet run. Every transition, including those made
	 * inside dialog callbacks, resets isValueSet to false. Without that reset the next state's
	 * setup block would be skipped.
	 */
	private int currentState;
	/**
	 * Created lazily on the first Back or Escape key and reused afterwards. dispose() disposes it
	 * and sets it to null.
	 */
	private TutorialMenuSetting menu;
	/**
	 * Built in both constructors, so it exists before loadComplete creates the multiplexer.
	 * deactiveInput installs it as the only processor.
	 */
	private Input input;
	/**
	 * Timer pair for the delayed transitions. isStartCount is set by a touch callback, or directly
	 * in ACTIVE_GAUGE_8. countTime then gains each frame's delta until it reaches that state's
	 * wait time.
	 */
	private boolean isStartCount;
	private float countTime;

	/**
	 * Both constructors create the key handler. The second one also passes a board size on to
	 * Game.
	 */
	public Tutorial(LibgdxGame game) {
		super(game);
		input = new Input();
	}

	public Tutorial(LibgdxGame game, int boardSize) {
		super(game, boardSize);
		input = new Input();
	}

	@Override
	public void loadContent(AssetManager assetManager) {
		// Queues these extra assets after the ones Game.loadContent queues. AssetManager loads
		// asynchronously, so they can be fetched only after loading finishes.
		super.loadContent(assetManager);
		assetManager.load("gfx/popup.png", Texture.class);
		assetManager.load("gfx/buttons.pack", TextureAtlas.class);
		assetManager.load("font/namePage.fnt", BitmapFont.class);
		assetManager.load("sound/capture2.ogg", Sound.class);
		assetManager.load("gfx/tutorial.pack", TextureAtlas.class);
		assetManager.load("font/hminh15.fnt", BitmapFont.class);
	}

	@Override
	public void reactiveInput() {
		// Restores the full multiplexer and unlocks input. deactiveInput below leaves only the key
		// handler, so Back and Escape still work while the dialog, board and skill bar get no
		// events. Both methods assume loadComplete has already built inputMulti.
		Gdx.input.setInputProcessor(inputMulti);
		isInputLocked = false;
	}

	@Override
	public void deactiveInput() {
		Gdx.input.setInputProcessor(input);
		isInputLocked = true;
	}

	@Override
	protected void resumeComplete() {
		// pause() removes the dialog, so it is put back here. The containComponent check prevents
		// a second add when no pause came before.
		super.resumeComplete();

		if (!game.containComponent(tutorialDialog)) {
			game.addComponent(tutorialDialog);
		}
	}

	@Override
	public void loadComplete() {
		//load music & sound
		bgMusic = assetManager.get("sound/battleMusic.mp3", Music.class);
		// The music loops and starts only when the music setting is on. pause() pauses it under
		// the same condition.
		bgMusic.setLooping(true);

		if (Setting.isMusicOn()) {
			bgMusic.play();
		}

		// Player 1 is human-controlled and gets this game as an argument; player 2 is the AI.
		// logic and view are taken from the human player, so the state machine drives the human
		// board.
		battleViewSoundEffect = new BattleViewSoundEffect();

		// New player with human control
		humanPlayer = new HumanPlayer(1, boardSize, this);
		AIPlayer aiPlayer = new AIPlayer(2, boardSize);

		logic = humanPlayer.getLogic();
		view = humanPlayer.getView();

		// New battle suite
		battleSuite = new BattleSuite(this, humanPlayer, aiPlayer);
		// Runs after BattleSuite is constructed, because the AI's character is taken from the
		// suite's origin battle model.
		aiPlayer.setCharacter(battleSuite.getOriginBattleModel().character2);

		viewSoundEffect = new ViewSoundEffect();
		view.setViewListener(viewSoundEffect);
		battleSuite.getBattleView().setSoundListener(battleViewSoundEffect);

		// The boolean passed to the two CharacterSoundEffect objects is swapped between branches.
		// In both cases exactly one character gets true, and isServer decides which one.
		if (isServer) {
			char1SoundEffect = new CharacterSoundEffect(battleSuite.getCharacter1().getRace(), true);
			char2SoundEffect = new CharacterSoundEffect(battleSuite.getCharacter2().getRace(), false);
		} else {
			char1SoundEffect = new CharacterSoundEffect(battleSuite.getCharacter1().getRace(), false);
			char2SoundEffect = new CharacterSoundEffect(battleSuite.getCharacter2().getRace(), true);
		}

		battleSuite.getCharacter1().setSoundListener(char1SoundEffect);
		battleSuite.getCharacter2().setSoundListener(char2SoundEffect);

		skillBarSoundEffect = new SkillBarSoundEffect();
		skillBarView = new SkillBarView(this, humanPlayer.getSkillBarLogic());
		skillBarView.setSkillBarSoundListener(skillBarSoundEffect);
		// Skill-bar events are delivered to the board view, linking the skill bar logic back to
		// the board.
		humanPlayer.getSkillBarLogic().setSkillBarEvent(view);

		// The dialog is created only here. Its callbacks and its setup calls in
		// tutorialStateProcess all need it, so nothing may call process or draw before this point.
		tutorialDialog = new TutorialDialog(game, this, boardSize);
		game.addComponent(tutorialDialog);
		// Processors are offered events in insertion order. The key handler comes first, then the
		// dialog, then the player's board input (added only when that IInput is also an
		// InputProcessor), and the skill bar last. InputMultiplexer stops at the first processor
		// that returns true, so a processor that consumes an event hides it from those after it.
		inputMulti = new InputMultiplexer();
		inputMulti.addProcessor(input);
		inputMulti.addProcessor(tutorialDialog);

		InputProcessor processor = null;
		IInput playerInput = humanPlayer.getInput();
		if (playerInput instanceof InputProcessor) {
			processor = (InputProcessor) playerInput;
		}

		if (processor != null) inputMulti.addProcessor(processor);

		inputMulti.addProcessor(skillBarView);
		Gdx.input.setInputProcessor(inputMulti);

		// The machine starts at REFRESH1 with isValueSet still false, so the first process() call
		// runs REFRESH1's setup.
		currentState = REFRESH1;
	}

	@Override
	public void newGame(BattleModel battleModel) {
		// Loads the same fixed layout every time, so the tutorial always opens on one known board.
		// When humanPlayer has not been created yet, the board load is skipped.
		if (humanPlayer != null) {
			humanPlayer.getLogic().newGame("01 02 03 04 05 " +
			                                       "01 02 05 04 04 " +
			                                       "03 01 05 04 01 " +
			                                       "02 03 02 05 03 " +
			                                       "05 01 04 01 02 " +
			                                       "04 01 05 02 03 " +
			                                       "04 05 01 04 03 " +
			                                       "01 01 05 02 03 " +
			                                       "02 05 02 04 01 " +
			                                       "03 02 02 05 ");
		}

		// The battle model is applied through postRunnable, which runs it on the render thread
		// before a later frame rather than during this call. So it lands after the board layout
		// above has been set.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				battleSuite.setBattleModel(battleModel);

			}
		});
	}

	@Override
	public void pause() {
		// Removing the dialog is undone by resumeComplete. The music check also guards against
		// pause arriving before loadComplete has assigned bgMusic.
		if (Setting.isMusicOn() && bgMusic != null) bgMusic.pause();
		game.removeComponent(tutorialDialog);
	}

	@Override
	public void dispose() {
		// Only the lazily made menu is disposed here; everything else is left to Game.dispose.
		if (menu != null) {
			menu.dispose();
			menu = null;
		}

		super.dispose();
	}

	@Override
	public void draw(SpriteBatch batch) {
		// The dialog is drawn after the base game, so its overlay, arrow and hand appear on top of
		// the board.
		super.draw(batch);
		tutorialDialog.draw(batch);
	}

	@Override
	public void process(float delta) {
		// When paused, nothing advances unless this is an online game. The state machine runs
		// before the human player, battle suite and skill bar are processed. A state's setup, such
		// as a board refresh or gauge reset, is therefore already in place when they update in the
		// same frame.
		if (pause && !isOnlineGame) return;
		tutorialDialog.process(delta);
		tutorialStateProcess(delta);
		humanPlayer.process(delta);
		battleSuite.process(delta);
		skillBarView.process(delta);
		humanPlayer.tryActiveGaugeIfFull();
	}

	/**
	 * Each case has two parts. A setup block, guarded by isValueSet, runs once on the first frame
	 * in that state. An exit check then runs on every frame. A transition sets currentState and
	 * clears isValueSet, so the next frame runs the new state's setup.
	 */
	private void tutorialStateProcess(float delta) {
		switch (currentState) {
			case REFRESH1:
				// Hides the dialog while the board from newGame settles, and moves on once logic
				// reports ready.
				if (!isValueSet) {
					tutorialDialog.setAvailable(false);
					isValueSet = true;
				}
				if (logic.isReady()) {
					currentState = EAT_3;
					isValueSet = false;
				}
				break;
			case EAT_3:
				if (!isValueSet) {
					// The focus region starts at cell (1,2) and is two cells wide: 136.8 = 2 ×
					// 68.4 wide and 68.4 high. setAllDark followed by setFocusAble leaves only the
					// listed cells highlighted.
					float x = view.getGroundSpriteX(1, 2);
					float y = view.getGroundSpriteY(1, 2);
					tutorialDialog.setFocusRegion(x, y, 136.8f, 68.4f);
					// The hand and arrow sit relative to the focused cell: half a cell (68.4)
					// minus 37.2. Example: for a cell at x=100, arrowX = 100 + 68.4 - 37.2 = 131.2 and
					// handX = 131.2 - 21.9 = 109.3.
					float arrowX = view.getGroundSpriteX(1, 2) + 68.4f - 37.2f;
					float arrowY = view.getGroundSpriteY(1, 2);
					float handX = arrowX - 21.900002f;
					tutorialDialog.setArrowPosition(arrowX, arrowY);
					tutorialDialog.setHandDragTween(handX, arrowY - 70.8f, handX + 74.4f, arrowY - 70.8f);
					tutorialDialog.setAllDark();
					tutorialDialog.setFocusAble(0, 2);
					tutorialDialog.setFocusAble(1, 2);
					tutorialDialog.setFocusAble(2, 2);
					tutorialDialog.setFocusAble(1, 3);
					tutorialDialog.resetFocusColor();
					tutorialDialog.setCurrentState(EAT_3);
					tutorialDialog.setAvailable(true);
					isValueSet = true;
				}
				// Leaving needs the logic to be ready and the dialog to be unavailable at the same
				// frame. Right after setup the dialog is available, so the state holds. When the
				// logic stops being ready, the dialog is hidden here. On the first frame the logic
				// is ready again, the machine moves to the next REFRESH state. The other EAT
				// states use the same exit.
				if (!logic.isReady()) {
					tutorialDialog.setAvailable(false);
				}
				if (logic.isReady() && !tutorialDialog.isAvailable()) {
					currentState = REFRESH2;
					isValueSet = false;
				}
				break;
			case REFRESH2:
				// Each REFRESH state hides the dialog and zeroes all three gauges so gems from the
				// previous exercise don't carry over. It then loads the next fixed layout, in the
				// same space-separated two-digit format as newGame. The layout is loaded once,
				// inside setup; later frames only wait for logic.isReady().
				if (!isValueSet) {
					tutorialDialog.setAvailable(false);
					isValueSet = true;
					humanPlayer.getPhysicGaugeLogic().setGems(0f);
					humanPlayer.getMagicGaugeLogic().setGems(0f);
					humanPlayer.getSpecialGaugeLogic().setGems(0f);
					logic.refreshBoard("01 04 03 04 04 " +
					                           "01 02 05 04 01 " +
					                           "02 01 05 04 01 " +
					                           "03 04 01 05 03 " +
					                           "05 01 04 01 02 " +
					                           "04 01 05 02 05 " +
					                           "04 05 01 04 03 " +
					                           "01 01 05 02 03 " +
					                           "02 05 02 04 01 " +
					                           "03 02 02 05 ");
				}
				if (logic.isReady()) {
					currentState = EAT_4;
					isValueSet = false;
				}
				break;
			case EAT_4:
				if (!isValueSet) {
					// Same pattern as EAT_3, focused on cell (2,1), with five cells left
					// selectable.
					float x = view.getGroundSpriteX(2, 1);
					float y = view.getGroundSpriteY(2, 1);
					tutorialDialog.setFocusRegion(x, y, 136.8f, 68.4f);
					float arrowX = view.getGroundSpriteX(2, 1) + 68.4f - 37.2f;
					float arrowY = view.getGroundSpriteY(2, 1);
					float handX = arrowX - 21.900002f;
					tutorialDialog.setArrowPosition(arrowX, arrowY);
					tutorialDialog.setHandDragTween(handX, arrowY - 70.8f, handX + 74.4f, arrowY - 70.8f);
					tutorialDialog.setAllDark();
					tutorialDialog.setFocusAble(0, 1);
					tutorialDialog.setFocusAble(1, 1);
					tutorialDialog.setFocusAble(2, 1);
					tutorialDialog.setFocusAble(3, 1);
					tutorialDialog.setFocusAble(2, 2);
					tutorialDialog.resetFocusColor();
					tutorialDialog.setCurrentState(EAT_4);
					tutorialDialog.setAvailable(true);
					isValueSet = true;
				}
				if (!logic.isReady()) {
					tutorialDialog.setAvailable(false);
				}
				if (logic.isReady() && !tutorialDialog.isAvailable()) {
					currentState = REFRESH3;
					isValueSet = false;
				}
				break;
			case REFRESH3:
				if (!isValueSet) {
					tutorialDialog.setAvailable(false);
					isValueSet = true;
					humanPlayer.getPhysicGaugeLogic().setGems(0f);
					humanPlayer.getMagicGaugeLogic().setGems(0f);
					humanPlayer.getSpecialGaugeLogic().setGems(0f);
					logic.refreshBoard("01 03 04 02 05 " +
					                           "01 02 05 02 03 " +
					                           "14 01 05 04 01 " +
					                           "03 04 02 05 03 " +
					                           "05 01 03 01 02 " +
					                           "04 01 05 02 05 " +
					                           "04 05 01 04 03 " +
					                           "01 01 05 02 03 " +
					                           "02 05 02 04 01 " +
					                           "03 02 02 05 ");
				}
				if (logic.isReady()) {
					currentState = EAT_EXPLODE;
					isValueSet = false;
				}
				break;
			case EAT_EXPLODE:
				if (!isValueSet) {
					// Same region and arrow as EAT_3, but a three-by-three block of cells stays
					// selectable.
					float x = view.getGroundSpriteX(1, 2);
					float y = view.getGroundSpriteY(1, 2);
					tutorialDialog.setFocusRegion(x, y, 136.8f, 68.4f);
					float arrowX = view.getGroundSpriteX(1, 2) + 68.4f - 37.2f;
					float arrowY = view.getGroundSpriteY(1, 2);
					float handX = arrowX - 21.900002f;
					tutorialDialog.setArrowPosition(arrowX, arrowY);
					tutorialDialog.setHandDragTween(handX, arrowY - 70.8f, handX + 74.4f, arrowY - 70.8f);
					tutorialDialog.setAllDark();
					tutorialDialog.setFocusAble(0, 1);
					tutorialDialog.setFocusAble(0, 2);
					tutorialDialog.setFocusAble(0, 3);
					tutorialDialog.setFocusAble(1, 1);
					tutorialDialog.setFocusAble(1, 2);
					tutorialDialog.setFocusAble(1, 3);
					tutorialDialog.setFocusAble(2, 1);
					tutorialDialog.setFocusAble(2, 2);
					tutorialDialog.setFocusAble(2, 3);
					tutorialDialog.resetFocusColor();
					tutorialDialog.setCurrentState(EAT_EXPLODE);
					tutorialDialog.setAvailable(true);
					isValueSet = true;
				}
				if (!logic.isReady()) {
					tutorialDialog.setAvailable(false);
				}
				if (logic.isReady() && !tutorialDialog.isAvailable()) {
					currentState = REFRESH4;
					isValueSet = false;
				}
				break;
			case REFRESH4:
				if (!isValueSet) {
					tutorialDialog.setAvailable(false);
					isValueSet = true;
					humanPlayer.getPhysicGaugeLogic().setGems(0f);
					humanPlayer.getMagicGaugeLogic().setGems(0f);
					humanPlayer.getSpecialGaugeLogic().setGems(0f);
					logic.refreshBoard("01 04 04 03 04 " +
					                           "04 02 05 03 04 " +
					                           "04 01 05 04 01 " +
					                           "04 03 01 05 03 " +
					                           "05 01 03 01 02 " +
					                           "04 01 05 02 05 " +
					                           "04 05 01 04 03 " +
					                           "01 01 05 02 03 " +
					                           "02 05 02 04 01 " +
					                           "03 02 02 05 ");
				}
				if (logic.isReady()) {
					currentState = EAT_5;
					isValueSet = false;
				}
				break;
			case EAT_5:
				if (!isValueSet) {
					float x = view.getGroundSpriteX(1, 3);
					float y = view.getGroundSpriteY(1, 3);
					// Vertical variant: the region is one cell wide and two high (68.4 × 136.8).
					// The arrow is turned 90 and raised by half a cell (34.2), and the hand moves
					// 74.4 upward instead of sideways. Example: arrowY=200 gives a hand path from
					// y=129.2 to y=203.6.
					tutorialDialog.setFocusRegion(x, y, 68.4f, 136.8f);
					float arrowX = view.getGroundSpriteX(1, 3) + 68.4f - 37.2f;
					float arrowY = view.getGroundSpriteY(1, 3) + 34.2f;
					float handY = arrowY - 70.8f;
					tutorialDialog.rotateArrow(90);
					tutorialDialog.setArrowPosition(arrowX, arrowY);
					tutorialDialog.setHandDragTween(arrowX, handY, arrowX, handY + 74.4f);
					tutorialDialog.setAllDark();
					tutorialDialog.setFocusAble(0, 1);
					tutorialDialog.setFocusAble(0, 2);
					tutorialDialog.setFocusAble(0, 3);
					tutorialDialog.setFocusAble(0, 4);
					tutorialDialog.setFocusAble(0, 5);
					tutorialDialog.setFocusAble(1, 3);
					tutorialDialog.resetFocusColor();
					tutorialDialog.setCurrentState(EAT_5);
					tutorialDialog.setAvailable(true);
					isValueSet = true;
				}
				if (!logic.isReady()) {
					tutorialDialog.setAvailable(false);
				}
				if (logic.isReady() && !tutorialDialog.isAvailable()) {
					currentState = REFRESH5;
					// Pairs with rotateArrow(90) in this state's setup. The turn-back runs only on
					// this one transition and setup runs only once, so each rotation is undone
					// exactly once.
					tutorialDialog.rotateArrow(-90);
					isValueSet = false;
				}
				break;
			case REFRESH5:
				if (!isValueSet) {
					tutorialDialog.setAvailable(false);
					isValueSet = true;
					humanPlayer.getPhysicGaugeLogic().setGems(0f);
					humanPlayer.getMagicGaugeLogic().setGems(0f);
					humanPlayer.getSpecialGaugeLogic().setGems(0f);
					logic.refreshBoard("01 05 04 04 03 " +
					                           "01 02 05 02 04 " +
					                           "03 02 05 04 01 " +
					                           "04 30 04 04 03 " +
					                           "05 01 03 01 02 " +
					                           "04 01 05 02 05 " +
					                           "04 05 01 04 03 " +
					                           "01 01 05 02 03 " +
					                           "02 05 02 04 01 " +
					                           "03 02 02 05 ");
				}
				if (logic.isReady()) {
					currentState = EAT_ULTI;
					isValueSet = false;
				}
				break;
			case EAT_ULTI:
				if (!isValueSet) {
					float x = view.getGroundSpriteX(2, 2);
					float y = view.getGroundSpriteY(2, 2);
					tutorialDialog.setFocusRegion(x, y, 136.8f, 68.4f);
					float arrowX = view.getGroundSpriteX(2, 2) + 68.4f - 37.2f;
					// Unlike EAT_3, the arrow here is raised by half a cell (34.2). The hand's y,
					// 70.8 below the arrow, follows it.
					float arrowY = view.getGroundSpriteY(2, 2) + 34.2f;
					float handX = arrowX - 21.900002f;
					tutorialDialog.setArrowPosition(arrowX, arrowY);
					tutorialDialog.setHandDragTween(handX, arrowY - 70.8f, handX + 74.4f, arrowY - 70.8f);
					tutorialDialog.setAllDark();
					tutorialDialog.setFocusAble(0, 2);
					tutorialDialog.setFocusAble(0, 3);
					tutorialDialog.setFocusAble(0, 4);
					tutorialDialog.setFocusAble(1, 2);
					tutorialDialog.setFocusAble(1, 3);
					tutorialDialog.setFocusAble(1, 4);
					tutorialDialog.setFocusAble(2, 2);
					tutorialDialog.setFocusAble(2, 3);
					tutorialDialog.setFocusAble(2, 4);
					tutorialDialog.resetFocusColor();
					tutorialDialog.setCurrentState(EAT_ULTI);
					tutorialDialog.setAvailable(true);
					isValueSet = true;
				}
				if (!logic.isReady()) {
					tutorialDialog.setAvailable(false);
				}
				if (logic.isReady() && !tutorialDialog.isAvailable()) {
					currentState = REFRESH6;
					isValueSet = false;
				}
				break;
			case REFRESH6:
				if (!isValueSet) {
					tutorialDialog.setAvailable(false);
					isValueSet = true;
					humanPlayer.getPhysicGaugeLogic().setGems(0f);
					humanPlayer.getMagicGaugeLogic().setGems(0f);
					humanPlayer.getSpecialGaugeLogic().setGems(0f);
					logic.refreshBoard("01 05 04 04 03 " +
					                           "01 02 05 02 04 " +
					                           "03 02 05 04 01 " +
					                           "04 03 04 04 03 " +
					                           "05 01 03 01 02 " +
					                           "04 01 05 02 05 " +
					                           "04 05 01 04 03 " +
					                           "01 01 05 02 03 " +
					                           "02 05 02 04 01 " +
					                           "03 02 02 05 ");
				}
				if (logic.isReady()) {
					currentState = EAT_SQUARE;
					isValueSet = false;
				}
				break;
			case EAT_SQUARE:
				if (!isValueSet) {
					// The focus region and arrow start at cell (2,1), while selectable cells span
					// a block that also includes (2,1).
					float x = view.getGroundSpriteX(2, 1);
					float y = view.getGroundSpriteY(2, 1);
					tutorialDialog.setFocusRegion(x, y, 136.8f, 68.4f);
					float arrowX = view.getGroundSpriteX(2, 1) + 68.4f - 37.2f;
					float arrowY = view.getGroundSpriteY(2, 1) + 34.2f;
					float handX = arrowX - 21.900002f;
					tutorialDialog.setArrowPosition(arrowX, arrowY);
					tutorialDialog.setHandDragTween(handX, arrowY - 70.8f, handX + 74.4f, arrowY - 70.8f);
					tutorialDialog.setAllDark();
					tutorialDialog.setFocusAble(0, 2);
					tutorialDialog.setFocusAble(0, 3);
					tutorialDialog.setFocusAble(0, 4);
					tutorialDialog.setFocusAble(1, 2);
					tutorialDialog.setFocusAble(1, 3);
					tutorialDialog.setFocusAble(1, 4);
					tutorialDialog.setFocusAble(2, 1);
					tutorialDialog.setFocusAble(2, 2);
					tutorialDialog.setFocusAble(2, 3);
					tutorialDialog.setFocusAble(2, 4);
					tutorialDialog.resetFocusColor();
					tutorialDialog.setCurrentState(EAT_SQUARE);
					tutorialDialog.setAvailable(true);
					isValueSet = true;
				}
				if (!logic.isReady()) {
					tutorialDialog.setAvailable(false);
				}
				if (logic.isReady() && !tutorialDialog.isAvailable()) {
					currentState = REFRESH7;
					isValueSet = false;
				}
				break;
			case REFRESH7:
				if (!isValueSet) {
					tutorialDialog.setAvailable(false);
					isValueSet = true;
					humanPlayer.getPhysicGaugeLogic().setGems(0f);
					humanPlayer.getMagicGaugeLogic().setGems(0f);
					humanPlayer.getSpecialGaugeLogic().setGems(0f);
					logic.refreshBoard("01 05 04 04 03 " +
					                           "01 02 05 02 24 " +
					                           "03 02 05 04 01 " +
					                           "04 03 04 04 03 " +
					                           "05 01 03 01 02 " +
					                           "04 01 05 02 05 " +
					                           "04 05 01 04 03 " +
					                           "01 01 05 02 03 " +
					                           "02 05 02 04 01 " +
					                           "03 02 02 05 ");
				}
				if (logic.isReady()) {
					currentState = EAT_CROSS;
					isValueSet = false;
				}
				break;
			case EAT_CROSS:
				if (!isValueSet) {
					// Same geometry as EAT_ULTI but at cell (1,2); the same nine cells stay
					// selectable.
					float x = view.getGroundSpriteX(1, 2);
					float y = view.getGroundSpriteY(1, 2);
					tutorialDialog.setFocusRegion(x, y, 136.8f, 68.4f);
					float arrowX = view.getGroundSpriteX(1, 2) + 68.4f - 37.2f;
					float arrowY = view.getGroundSpriteY(1, 2) + 34.2f;
					float handX = arrowX - 21.900002f;
					tutorialDialog.setArrowPosition(arrowX, arrowY);
					tutorialDialog.setHandDragTween(handX, arrowY - 70.8f, handX + 74.4f, arrowY - 70.8f);
					tutorialDialog.setAllDark();
					tutorialDialog.setFocusAble(0, 2);
					tutorialDialog.setFocusAble(0, 3);
					tutorialDialog.setFocusAble(0, 4);
					tutorialDialog.setFocusAble(1, 2);
					tutorialDialog.setFocusAble(1, 3);
					tutorialDialog.setFocusAble(1, 4);
					tutorialDialog.setFocusAble(2, 2);
					tutorialDialog.setFocusAble(2, 3);
					tutorialDialog.setFocusAble(2, 4);
					tutorialDialog.resetFocusColor();
					tutorialDialog.setCurrentState(EAT_CROSS);
					tutorialDialog.setAvailable(true);
					isValueSet = true;
				}
				if (!logic.isReady()) {
					tutorialDialog.setAvailable(false);
				}
				if (logic.isReady() && !tutorialDialog.isAvailable()) {
					currentState = REFRESH8;
					isValueSet = false;
				}
				break;
			case REFRESH8:
				if (!isValueSet) {
					tutorialDialog.setAvailable(false);
					isValueSet = true;
					humanPlayer.getPhysicGaugeLogic().setGems(0f);
					humanPlayer.getMagicGaugeLogic().setGems(0f);
					humanPlayer.getSpecialGaugeLogic().setGems(0f);
					logic.refreshBoard("01 03 04 03 04 " +
					                           "01 02 05 03 05 " +
					                           "34 01 05 04 01 " +
					                           "04 03 01 05 03 " +
					                           "05 01 03 01 02 " +
					                           "04 01 05 02 05 " +
					                           "04 05 01 04 03 " +
					                           "01 01 05 02 03 " +
					                           "02 05 02 04 01 " +
					                           "03 02 02 05 ");
					// Set inside the same once-only setup, right after the layout is replaced and
					// before the state starts waiting for the board to be ready.
					logic.setNextSkill(4, 7);
				}
				if (logic.isReady()) {
					currentState = EAT_HD;
					isValueSet = false;
				}
				break;
			case EAT_HD:
				if (!isValueSet) {
					// Vertical variant like EAT_5, with its own 90 turn that is undone on the way
					// into ACTIVE_SKILL.
					float x = view.getGroundSpriteX(1, 3);
					float y = view.getGroundSpriteY(1, 3);
					tutorialDialog.setFocusRegion(x, y, 68.4f, 136.8f);
					float arrowX = view.getGroundSpriteX(1, 3) + 68.4f - 37.2f;
					float arrowY = view.getGroundSpriteY(1, 3) + 34.2f;
					float handY = arrowY - 70.8f;
					tutorialDialog.rotateArrow(90);
					tutorialDialog.setArrowPosition(arrowX, arrowY);
					tutorialDialog.setHandDragTween(arrowX, handY, arrowX, handY + 74.4f);
					tutorialDialog.setAllDark();
					tutorialDialog.setFocusAble(0, 2);
					tutorialDialog.setFocusAble(0, 3);
					tutorialDialog.setFocusAble(0, 4);
					tutorialDialog.setFocusAble(1, 3);
					tutorialDialog.resetFocusColor();
					tutorialDialog.setCurrentState(EAT_HD);
					tutorialDialog.setAvailable(true);
					isValueSet = true;
				}
				if (!logic.isReady()) {
					tutorialDialog.setAvailable(false);
				}
				if (logic.isReady() && !tutorialDialog.isAvailable()) {
					currentState = ACTIVE_SKILL;
					tutorialDialog.rotateArrow(-90);
					isValueSet = false;
				}
				break;
			case ACTIVE_SKILL:
				if (!isValueSet) {
					// The focus region covers skill-bar slot 0 (55.8 × 70.8), and the arrow is
					// parked off-screen at (-100,-100). The hand is centred on the slot, since
					// 27.9 = 55.8 / 2, and taps from 70.8 below the slot up to 35.4 below, half
					// the slot height.
					float x = skillBarView.getBGSlotX(0);
					float y = skillBarView.getBGSlotY(0);
					tutorialDialog.setFocusRegion(x, y, 55.8f, 70.799995f);
					float handX = x + 27.9f;
					tutorialDialog.setArrowPosition(-100, -100);
					tutorialDialog.setHandTouchTween(handX, y - 70.8f, handX, y - 35.399998f);
					tutorialDialog.setTouchSignPosition(x - 6.000002f, y + 21.599998f);
					tutorialDialog.setAllDark();
					tutorialDialog.resetFocusColor();
					tutorialDialog.setCurrentState(ACTIVE_SKILL);
					tutorialDialog.setAvailable(true);
					tutorialDialog.setCallback(new TutorialDialog.TutorialDialogCallBack() {

						@Override
						public void dialogProcess() {
						}

						@Override
						public boolean dialogTouched() {
							tutorialDialog.setAvailable(false);
							isStartCount = true;
							countTime = 0;
							tutorialDialog.setTouchSignShow(false);
							return false;
						}

						@Override
						public boolean dialogDragged() {
							return true;
						}
					});
					// Cleared at setup so the timer starts only after this state's own touch, not
					// from a flag left over from earlier.
					isStartCount = false;
					isValueSet = true;
				}

				// Delta is in seconds, so at 60 frames per second (delta about 0.0167) the
				// one-second wait lasts about 60 frames. Clearing the callback on exit stops this
				// touch handler from firing in later states.
				if (isStartCount) {
					countTime += delta;
					if (countTime >= SKILL_COUNT_TIME) {
						currentState = ACTIVE_GAUGE_1;
						isValueSet = false;
						tutorialDialog.setCallback(null);
					}
				}
				break;
			case ACTIVE_GAUGE_1:
				if (!isValueSet) {
					// ACTIVE_GAUGE_1 to 5 move forward on a touch rather than a timer. Each
					// callback sets currentState and isValueSet itself and removes itself, and the
					// next frame installs the next state's callback. Here the focus region becomes
					// the whole camera view, and the hand, touch sign and hand tween are cleared.
					tutorialDialog.setCurrentState(ACTIVE_GAUGE_1);
					tutorialDialog.getBoardX();
					tutorialDialog.getBoardY();
					tutorialDialog.setFocusRegion(camera.getLeft(), camera.getBottom(), camera.camWidth, camera.camHeight);
					tutorialDialog.setTouchSignPosition(-100, -100);
					tutorialDialog.setHandPosition(-100, -100);
					tutorialDialog.removeHandTween();
					tutorialDialog.setAllDark();
					tutorialDialog.resetFocusColor();
					tutorialDialog.setAvailable(true);
					tutorialDialog.setCallback(new TutorialDialog.TutorialDialogCallBack() {

						@Override
						public void dialogProcess() {
						}

						@Override
						public boolean dialogTouched() {
							tutorialDialog.setTouchSignShow(false);
							tutorialDialog.setCallback(null);
							currentState = ACTIVE_GAUGE_2;
							isValueSet = false;
							return true;
						}

						@Override
						public boolean dialogDragged() {
							return true;
						}
					});
					isValueSet = true;
				}
				break;
			case ACTIVE_GAUGE_2:
				if (!isValueSet) {
					tutorialDialog.setCurrentState(ACTIVE_GAUGE_2);
					tutorialDialog.getBoardX();
					tutorialDialog.getBoardY();
					// Sets the camera-wide region again. States 3 to 5 set only the state code and
					// callback, keeping the overlay, region and hidden hand from the states before
					// them.
					tutorialDialog.setFocusRegion(camera.getLeft(), camera.getBottom(), camera.camWidth, camera.camHeight);
					tutorialDialog.setAvailable(true);
					tutorialDialog.setCallback(new TutorialDialog.TutorialDialogCallBack() {

						@Override
						public void dialogProcess() {
						}

						@Override
						public boolean dialogTouched() {
							tutorialDialog.setTouchSignShow(false);
							tutorialDialog.setCallback(null);
							currentState = ACTIVE_GAUGE_3;
							isValueSet = false;
							return true;
						}

						@Override
						public boolean dialogDragged() {
							return true;
						}
					});
					isValueSet = true;
				}
				break;
			case ACTIVE_GAUGE_3:
				if (!isValueSet) {
					tutorialDialog.setCurrentState(ACTIVE_GAUGE_3);
					tutorialDialog.setAvailable(true);
					tutorialDialog.setCallback(new TutorialDialog.TutorialDialogCallBack() {

						@Override
						public void dialogProcess() {
						}

						@Override
						public boolean dialogTouched() {
							tutorialDialog.setTouchSignShow(false);
							tutorialDialog.setCallback(null);
							currentState = ACTIVE_GAUGE_4;
							isValueSet = false;
							return true;
						}

						@Override
						public boolean dialogDragged() {
							return true;
						}
					});
					isValueSet = true;
				}
				break;
			case ACTIVE_GAUGE_4:
				if (!isValueSet) {
					tutorialDialog.setCurrentState(ACTIVE_GAUGE_4);
					tutorialDialog.setAvailable(true);
					tutorialDialog.setCallback(new TutorialDialog.TutorialDialogCallBack() {

						@Override
						public void dialogProcess() {
						}

						@Override
						public boolean dialogTouched() {
							tutorialDialog.setTouchSignShow(false);
							tutorialDialog.setCallback(null);
							currentState = ACTIVE_GAUGE_5;
							isValueSet = false;
							return true;
						}

						@Override
						public boolean dialogDragged() {
							return true;
						}
					});
					isValueSet = true;
				}
				break;
			case ACTIVE_GAUGE_5:
				if (!isValueSet) {
					tutorialDialog.setCurrentState(ACTIVE_GAUGE_5);
					tutorialDialog.setAvailable(true);
					tutorialDialog.setCallback(new TutorialDialog.TutorialDialogCallBack() {

						@Override
						public void dialogProcess() {
						}

						@Override
						public boolean dialogTouched() {
							tutorialDialog.setTouchSignShow(false);
							tutorialDialog.setCallback(null);
							currentState = ACTIVE_GAUGE_6;
							isValueSet = false;
							return true;
						}

						@Override
						public boolean dialogDragged() {
							return true;
						}
					});
					isValueSet = true;
				}
				break;
			case ACTIVE_GAUGE_6:
				if (!isValueSet) {
					tutorialDialog.setCurrentState(ACTIVE_GAUGE_6);
					// The physical gauge is given a preset fill before its slot is highlighted.
					// The region is 61.02 × 83.7, and the hand is centred (30.51 = 61.02 / 2) and
					// taps up to 41.85 below it (83.7 / 2). dialogDragged returns false in this
					// state and in the two after it.
					humanPlayer.getPhysicGaugeLogic().setGems(0.31f);
					float x = skillBarView.getPGauX();
					float y = skillBarView.getPGauY();
					tutorialDialog.setFocusRegion(x, y, 61.019997f, 83.7f);
					float handX = x + 30.509998f;
					tutorialDialog.setArrowPosition(-100, -100);
					tutorialDialog.setHandTouchTween(handX, y - 70.8f, handX, y - 41.85f);
					tutorialDialog.setTouchSignPosition(x - 3.3900032f, y + 28.05f);
					tutorialDialog.setAvailable(true);
					tutorialDialog.setCallback(new TutorialDialog.TutorialDialogCallBack() {

						@Override
						public void dialogProcess() {
						}

						@Override
						public boolean dialogTouched() {
							tutorialDialog.setAvailable(false);
							isStartCount = true;
							countTime = 0;
							tutorialDialog.setTouchSignShow(false);
							return false;
						}

						@Override
						public boolean dialogDragged() {
							return false;
						}
					});
					isStartCount = false;
					isValueSet = true;
				}
				if (isStartCount) {
					countTime += delta;
					if (countTime >= PHYS_COUNT_TIME) {
						currentState = ACTIVE_GAUGE_7;
						isValueSet = false;
						tutorialDialog.setCallback(null);
					}
				}
				break;
			case ACTIVE_GAUGE_7:
				if (!isValueSet) {
					tutorialDialog.setCurrentState(ACTIVE_GAUGE_7);
					// Same layout as ACTIVE_GAUGE_6 but for the magic gauge, with its own preset
					// fill, and it waits MAGIC_COUNT_TIME after the touch.
					humanPlayer.getMagicGaugeLogic().setGems(0.608f);
					float x = skillBarView.getMGauX();
					float y = skillBarView.getMGauY();
					tutorialDialog.setFocusRegion(x, y, 61.019997f, 83.7f);
					float handX = x + 30.509998f;
					tutorialDialog.setArrowPosition(-100, -100);
					tutorialDialog.setHandTouchTween(handX, y - 70.8f, handX, y - 41.85f);
					tutorialDialog.setTouchSignPosition(x - 3.3900032f, y + 28.05f);
					tutorialDialog.setAvailable(true);
					tutorialDialog.setCallback(new TutorialDialog.TutorialDialogCallBack() {

						@Override
						public void dialogProcess() {
						}

						@Override
						public boolean dialogTouched() {
							tutorialDialog.setAvailable(false);
							isStartCount = true;
							countTime = 0;
							tutorialDialog.setTouchSignShow(false);
							return false;
						}

						@Override
						public boolean dialogDragged() {
							return false;
						}
					});
					isStartCount = false;
					isValueSet = true;
				}
				if (isStartCount) {
					countTime += delta;
					if (countTime >= MAGIC_COUNT_TIME) {
						currentState = ACTIVE_GAUGE_8;
						isValueSet = false;
						// countTime is cleared here because ACTIVE_GAUGE_8 starts counting at
						// once, without a touch that would reset it.
						countTime = 0;
						tutorialDialog.setCallback(null);
					}
				}
				break;
			case ACTIVE_GAUGE_8:
				if (!isValueSet) {
					tutorialDialog.setCurrentState(ACTIVE_GAUGE_8);

					// The special gauge gets one preset value here, and another when the wait
					// ends. The focus region is set to zero size, and the hand is centred at x +
					// 33.21.
					humanPlayer.getSpecialGaugeLogic().setGems(29);
					float x = skillBarView.getSGauX();
					float y = skillBarView.getSGauY();
					tutorialDialog.setFocusRegion(0, 0, 0, 0);
					float handX = x + 33.21f;
					tutorialDialog.setArrowPosition(-100, -100);
					tutorialDialog.setHandTouchTween(handX, y - 70.8f, handX, y - 41.579998f);
					tutorialDialog.setTouchSignPosition(x - 0.69000244f, y + 27.779999f);
					tutorialDialog.setAvailable(true);
					tutorialDialog.setCallback(new TutorialDialog.TutorialDialogCallBack() {

						@Override
						public void dialogProcess() {
						}

						@Override
						public boolean dialogTouched() {
							tutorialDialog.setAvailable(false);
							isStartCount = true;
							countTime = 0;
							tutorialDialog.setTouchSignShow(false);
							return false;
						}

						@Override
						public boolean dialogDragged() {
							return false;
						}
					});
					// Counting starts right away, without waiting for a touch
					isStartCount = true;
					isValueSet = true;
				}
				// The wait runs for SPECIAL_COUNT_TIME from setup. If the touch callback fires
				// during it, countTime drops back to 0 and the 3 seconds start over. For example,
				// a touch after 2.5 s means END arrives about 5.5 s after setup.
				if (isStartCount) {
					countTime += delta;
					if (countTime >= SPECIAL_COUNT_TIME) {
						humanPlayer.getSpecialGaugeLogic().setGems(1);
						currentState = END;
						isValueSet = false;
						tutorialDialog.setCallback(null);
					}
				}
				break;
			case END:
				if (!isValueSet) {
					tutorialDialog.setCurrentState(END);
					// The final step focuses the whole board using the dialog's own board bounds
					// and hides the hand and touch sign. Any touch then leaves the tutorial
					// through resign().
					float x = tutorialDialog.getBoardX();
					float y = tutorialDialog.getBoardY();
					tutorialDialog.setFocusRegion(x, y, tutorialDialog.getBoardWidth(), tutorialDialog.getBoardHeight());
					tutorialDialog.setTouchSignPosition(-100, -100);
					tutorialDialog.setHandPosition(-100, -100);
					tutorialDialog.removeHandTween();
					tutorialDialog.setAllDark();
					tutorialDialog.resetFocusColor();
					tutorialDialog.setAvailable(true);
					tutorialDialog.setCallback(new TutorialDialog.TutorialDialogCallBack() {

						@Override
						public void dialogProcess() {
						}

						@Override
						public boolean dialogTouched() {
							resign();
							return true;
						}

						@Override
						public boolean dialogDragged() {
							return true;
						}
					});
					isValueSet = true;
				}
				break;
			default:
				// Reached only when currentState holds a value outside the declared codes, for
				// example one written by a callback. The message includes the bad value.
				throw new GdxRuntimeException("Tutorial.class: currentState: " + currentState + " is not a state!");
		}
	}

	/**
	 * Left empty so these hooks of Game do nothing during the tutorial.
	 */
	@Override
	public void showResumeDialog() {
		// Do nothing
	}

	@Override
	public void returnFromIngameMenu() {
		// Do nothing
	}

	@Override
	public void resign() {
		// Fades out first. Input is cleared right away, so nothing reacts to touches or keys
		// during the fade. When the fade stops, the match is quit and the dialog is removed from
		// the game before it is disposed. Then the menu opens and a fade-in is added over it.
		Fade fade = new Fade(game, false);
		fade.setFadeTime(3);
		fade.setFadeEvent(new Fade.FadeEvent() {

			@Override
			public void stop() {
				quit();
				game.removeComponent(tutorialDialog);
				tutorialDialog.dispose();
				new Menu(game).execute();

				Fade fade = new Fade(game, true);
				game.addComponent(fade);
			}
		});
		game.addComponent(fade);
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * Key handler that sits first in the multiplexer and is the sole processor while input is
	 * deactivated. Back or Escape builds the menu once and afterwards resets and re-adds the same
	 * instance, returning true to consume the key. C refreshes the board with no fixed layout and
	 * returns false, so the key still passes to later processors.
	 */
	private final class Input extends InputAdapter {

		@Override
		public boolean keyDown(int keycode) {
			boolean result = false;

			switch (keycode) {
				case Keys.BACK:
				case Keys.ESCAPE:
					if (menu == null) {
						menu = new TutorialMenuSetting(game, Tutorial.this, assetManager);
						menu.execute();
					} else {
						menu.resetInput();
						game.addComponent(menu);
					}
					result = true;
					break;
				case Keys.C:
					logic.refreshBoard();
					break;
			}

			return result;
		}
	}

	@Override
	public void resetInput() {
		Gdx.input.setInputProcessor(inputMulti);
	}

}
