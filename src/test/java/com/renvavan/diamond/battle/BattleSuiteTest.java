package com.renvavan.diamond.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.Headless;
import com.renvavan.diamond.IComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.adapter.DiamondLanManager;
import com.renvavan.diamond.battle.animations.BaseCharacter;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.StateBeAttacked;
import com.renvavan.diamond.battle.skills.HitCombo;
import com.renvavan.diamond.components.Game;
import com.renvavan.diamond.components.Menu;
import com.renvavan.diamond.components.ResultPage;
import com.renvavan.diamond.setting.Score;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.TextureButton;

public class BattleSuiteTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The computer battle as the menu starts it, keeping both characters' scores. Without
	 * computerPlays the computer's board is left alone, so only pushed commands move the fighters.
	 */
	static class BattleGame extends Game {
		/**
		 * Indexed by player id, 1 and 2, so index 0 stays empty.
		 */
		final Score[] scores = new Score[3];

		final boolean computerPlays;

		BattleGame(LibgdxGame game, boolean computerPlays) {
			super(game, 7);
			this.computerPlays = computerPlays;
		}

		@Override
		public void process(float deltaTime) {
			// Without computerPlays only the human board, the suite and the skill bar run, so the
			// computer never moves on its own.
			if (computerPlays) {
				super.process(deltaTime);
			} else {
				humanPlayer.process(deltaTime);
				battleSuite.process(deltaTime);
				skillBarView.process(deltaTime);
			}
		}

		@Override
		public void gameOver(Score score, int id) {
			// The score is kept before the game goes on to its result page.
			scores[id] = score;
			super.gameOver(score, id);
		}

		BattleSuite suite() {
			return battleSuite;
		}
	}

	/**
	 * Set on the game thread and read on the test thread.
	 */
	volatile BattleGame battle;

	/** Setting.isServer as the computer battle starts; a Game built without the flags reads false. */
	boolean server = true;

	/** The menus that were started. */
	volatile int menus;

	/**
	 * Starts the computer battle the way the menu does, or the host's side of a LAN battle the way
	 * the lobby does, and waits until it is joined.
	 */
	void startBattle(final boolean computerPlays, final boolean lan) throws Exception {
		Headless.run(new LibgdxGame() {
			@Override
			public void initGameComponents() {
				// the character select has saved the character, and Menu.trainClick sets the rest
				Setting.setFirstStart(false);
				Setting.isOnlineGame = lan;
				Setting.isServer = server;
				Setting.gameType = lan ? Setting.GAME_TYPE_LAN : Setting.GAME_TYPE_TRAIN;
				// The enemy always gets the other race.
				Setting.enemyRace = Setting.getRace() == Setting.RACE_VAMPIRE ? Setting.RACE_PERSIAN : Setting.RACE_VAMPIRE;
				if (lan) {
					// LanConnection hands the host's manager and the battle model on; the host binds
					// its ports, so this runs only in test.sh's loopback-only namespace
					BattleModel model = new BattleModel(Character.summonCharacter(), Character.summonCharacter(1));
					model.character1.race = Setting.getRace();
					model.character2.race = Setting.enemyRace;
					setAttribute(DiamondLanManager.ATT_LAN_MANAGER, new DiamondLanManager(this, false));
					setAttribute(DiamondLanManager.ATT_LAN_MODEL, model);
				}
				battle = new BattleGame(this, computerPlays);
				battle.execute();
			}

			@Override
			public void addComponent(IComponent component) {
				if (component instanceof Menu)
					menus++;
				super.addComponent(component);
			}
		}, folder.getRoot());
		// The suite exists only after the battle has started on the game thread.
		Headless.untilOnGameThread(() -> battle.suite() != null);
	}

	@After
	public void exit() {
		// Ends the headless game so the next test can start its own.
		Gdx.app.exit();
	}

	/** Presses the key on the board and waits for the screen that it opens to take the input. */
	static InputMultiplexer open(int key) throws Exception {
		// Kept so the wait below can tell the new screen from the board.
		final InputProcessor board = Gdx.input.getInputProcessor();
		Headless.untilOnGameThread(() -> board.keyDown(key));
		Headless.untilOnGameThread(() -> Gdx.input.getInputProcessor() instanceof InputMultiplexer
				&& Gdx.input.getInputProcessor() != board);
		return (InputMultiplexer) Gdx.input.getInputProcessor();
	}

	@Test
	public void theComputerBeatsAPlayerWhoDoesNotMoveAndTheResultPageFollows() throws Exception {
		startBattle(true, false);
		// The player never moves; with 30 hp left it falls to the computer's gems.
		Headless.untilOnGameThread(() -> {
			// hp is set on the game thread, once, since the lambda returns true at once.
			battle.suite().getOriginBattleModel().character1.hp = 30;
			return true;
		});
		Headless.untilOnGameThread(() -> battle.isFinish());

		Score player = battle.scores[1], computer = battle.scores[2];
		assertFalse(player.isWin);
		assertEquals(0, player.ramainBlood);
		assertEquals(0, player.totalNumberOfDamageDealt);
		assertTrue(computer.isWin);
		// The computer ends on full hp, and its total covers at least the 30 hp it took away.
		assertEquals(computer.charMaxHp, computer.ramainBlood);
		assertTrue(computer.totalNumberOfDamageDealt >= 30);
		assertTrue(battle.suite().getCharacter2().isWin());
		assertFalse(battle.suite().getCharacter1().isWin());
	}

	@Test
	public void anOfflineBattleBuiltWithoutTheServerFlagShowsThePlayersOwnResult() throws Exception {
		server = false;
		startBattle(true, false);
		Headless.untilOnGameThread(() -> {
			battle.suite().getOriginBattleModel().character1.hp = 30;
			return true;
		});
		Headless.untilOnGameThread(() -> battle.isFinish());
		assertFalse(ResultPage.isWin);
	}

	@Test
	public void aStunCasterThatIsHitLaterDoesNotStunAgain() throws Exception {
		startBattle(false, false);
		final BattleCommand command = new BattleCommand();
		Headless.untilOnGameThread(() -> {
			// Pushed as player 1's, 12 stuns the enemy, as the wait below shows.
			command.commandType = 12;
			command.playerId = 1;
			battle.suite().pushBattleCommand(command);
			return true;
		});
		BattleCharacter caster = battle.suite().getCharacter1(), enemy = battle.suite().getCharacter2();
		Headless.untilOnGameThread(() -> enemy.getCurrentState() == BaseCharacter.STATE_STUN);
		// the enemy leaves its stun to hit the caster, who then goes back to its place
		Headless.untilOnGameThread(() -> {
			command.commandType = 0;
			command.playerId = 2;
			battle.suite().pushBattleCommand(command);
			return true;
		});
		Headless.untilOnGameThread(() -> caster.getCurrentState() == BaseCharacter.STATE_BE_ATTACKED);
		// five seconds in which the caster must not charge and the enemy must not be stunned
		final int[] frames = { 0 };
		final StringBuilder states = new StringBuilder();
		Headless.untilOnGameThread(() -> {
			String seen = (caster.getCurrentState() == BaseCharacter.STATE_CHARGE ? "caster charges " : "")
					+ (enemy.getCurrentState() == BaseCharacter.STATE_STUN ? "enemy stunned " : "");
			// Each state is noted once, so a failure shows which one happened.
			if (states.indexOf(seen) < 0)
				states.append(seen);
			// 300 frames are watched.
			return ++frames[0] == 300;
		});
		assertEquals("", states.toString());
		assertEquals(BaseCharacter.STATE_STAND, caster.getCurrentState());
	}

	@Test
	public void theMenuOfALanBattleKeepsItsInputWhileTheCharactersFightOn() throws Exception {
		startBattle(true, true);
		final InputProcessor board = Gdx.input.getInputProcessor();
		final InputMultiplexer menu = open(Keys.ESCAPE);

		// the player is hit and goes back to its place while the menu is open
		final BattleCharacter player = battle.suite().getCharacter1();
		Headless.untilOnGameThread(() -> {
			player.getStateMachine().changeState(StateBeAttacked.getInstance());
			return true;
		});
		Headless.untilOnGameThread(() -> player.getCurrentState() == BaseCharacter.STATE_STAND);
		// The fight went on without taking the input from the menu.
		assertSame(menu, Gdx.input.getInputProcessor());

		// RESUME, the menu's last button, gives the board its input back
		Headless.untilOnGameThread(() -> {
			TextureButton resume = (TextureButton) menu.getProcessors().get(6);
			// One pixel inside the button, so the tap lands within its bounds.
			Headless.tap(menu, resume.getX() + 1, resume.getY() + 1);
			return true;
		});
		assertSame(board, Gdx.input.getInputProcessor());
	}

	@Test
	public void aReflectedBlastHitsTheMiddleOfItsCaster() throws Exception {
		startBattle(false, false);
		final BattleCommand command = new BattleCommand();
		Headless.untilOnGameThread(() -> {
			battle.suite().getOriginBattleModel().character2.setStatus(true, Character.STATUS_REFLECT);
			// The view gets the model with the reflect set, so the blast is sent back to its
			// caster.
			battle.suite().setBattleModel(battle.suite().getOriginBattleModel());
			command.commandType = 31; // Fire 2, whose blast ends the skill
			command.playerId = 1;
			battle.suite().pushBattleCommand(command);
			return true;
		});
		// The reflected hits are read from a private field, since nothing else exposes their
		// place.
		Field field = BattleView.class.getDeclaredField("reflectHitCombo");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		final Array<HitCombo> reflected = (Array<HitCombo>) field.get(battle.suite().getBattleView());
		final BattleCharacter caster = battle.suite().getCharacter1();
		final float[] x = new float[2];
		Headless.untilOnGameThread(() -> {
			if (reflected.size == 0)
				return false;
			// Both positions are taken in the same frame the reflected hit first appears.
			x[0] = caster.getX() + caster.getWidth() / 2;
			x[1] = reflected.first().getX();
			return true;
		});
		assertEquals(x[0], x[1], 0.01f);
	}

	@Test
	public void theStatisticsDialogStartsOneMenuWhenItsButtonIsTappedTwice() throws Exception {
		startBattle(false, false);
		// The first processor of the screen Q opens is the main menu button.
		final Button mainMenu = (Button) open(Keys.Q).getProcessors().first();
		// two taps a frame apart, each on the input the screen has then
		for (int i = 0; i < 2; i++)
			Headless.untilOnGameThread(() -> {
				// The input can be null while the screen changes between the taps.
				if (Gdx.input.getInputProcessor() != null)
					Headless.tap(Gdx.input.getInputProcessor(), mainMenu.getX() + 1, mainMenu.getY() + 1);
				return true;
			});
		Headless.untilOnGameThread(() -> battle.isFinish());
		final int[] frames = { 0 };
		// 60 more frames, so a second menu started by the second tap would be counted.
		Headless.untilOnGameThread(() -> ++frames[0] == 60);
		assertEquals(1, menus);
	}
}
