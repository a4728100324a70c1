package com.renvavan.diamond.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.Headless;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.adapter.DiamondLanManager;
import com.renvavan.diamond.battle.animations.BaseCharacter;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.StateBeAttacked;
import com.renvavan.diamond.components.Game;
import com.renvavan.diamond.setting.Score;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.TextureButton;

public class BattleSuiteTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The computer battle as the menu starts it, keeping both characters' scores. Without
	 * computerPlays the computer's board is left alone, so only pushed commands move the fighters.
	 */
	static class BattleGame extends Game {
		final Score[] scores = new Score[3];

		final boolean computerPlays;

		BattleGame(LibgdxGame game, boolean computerPlays) {
			super(game, 7);
			this.computerPlays = computerPlays;
		}

		@Override
		public void process(float deltaTime) {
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
			scores[id] = score;
			super.gameOver(score, id);
		}

		BattleSuite suite() {
			return battleSuite;
		}
	}

	volatile BattleGame battle;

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
				Setting.isServer = true;
				Setting.gameType = lan ? Setting.GAME_TYPE_LAN : 0;
				Setting.enemyRace = Setting.getRace() == 0 ? 1 : 0;
				if (lan) {
					// LanConnection hands the host's manager and the battle model on; the host binds
					// its ports, so this runs only in test.sh's loopback-only namespace
					BattleModel model = new BattleModel(Character.summonCharacter(), Character.summonCharacter(1));
					model.character1.race = Setting.getRace();
					model.character2.race = Setting.enemyRace;
					setAttribute(DiamondLanManager.ATT_LAN_MANAGER, new DiamondLanManager(this, false));
					setAttribute("lD", model);
				}
				battle = new BattleGame(this, computerPlays);
				battle.execute();
			}
		}, folder.getRoot());
		Headless.untilOnGameThread(() -> battle.suite() != null);
	}

	@Test
	public void theComputerBeatsAPlayerWhoDoesNotMoveAndTheResultPageFollows() throws Exception {
		startBattle(true, false);
		try {
			// The player never moves; with 30 hp left it falls to the computer's gems.
			Headless.untilOnGameThread(() -> {
				battle.suite().getOriginBattleModel().character1.hp = 30;
				return true;
			});
			Headless.untilOnGameThread(() -> battle.isFinish());

			Score player = battle.scores[1], computer = battle.scores[2];
			assertFalse(player.isWin);
			assertEquals(0, player.ramainBlood);
			assertEquals(0, player.totalNumberOfDamageDealt);
			assertTrue(computer.isWin);
			assertEquals(computer.charMaxHp, computer.ramainBlood);
			assertTrue(computer.totalNumberOfDamageDealt >= 30);
			assertTrue(battle.suite().getCharacter2().isWin());
			assertFalse(battle.suite().getCharacter1().isWin());
		} finally {
			Gdx.app.exit();
		}
	}

	@Test
	public void aStunCasterThatIsHitLaterDoesNotStunAgain() throws Exception {
		startBattle(false, false);
		try {
			final BattleCommand command = new BattleCommand();
			Headless.untilOnGameThread(() -> {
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
				if (states.indexOf(seen) < 0)
					states.append(seen);
				return ++frames[0] == 300;
			});
			assertEquals("", states.toString());
			assertEquals(BaseCharacter.STATE_STAND, caster.getCurrentState());
		} finally {
			Gdx.app.exit();
		}
	}

	@Test
	public void theMenuOfALanBattleKeepsItsInputWhileTheCharactersFightOn() throws Exception {
		startBattle(true, true);
		try {
			final InputProcessor board = Gdx.input.getInputProcessor();
			Headless.untilOnGameThread(() -> board.keyDown(Keys.ESCAPE));
			Headless.untilOnGameThread(() -> Gdx.input.getInputProcessor() instanceof InputMultiplexer
					&& Gdx.input.getInputProcessor() != board);
			final InputMultiplexer menu = (InputMultiplexer) Gdx.input.getInputProcessor();

			// the player is hit and goes back to its place while the menu is open
			final BattleCharacter player = battle.suite().getCharacter1();
			Headless.untilOnGameThread(() -> {
				player.getStateMachine().changeState(StateBeAttacked.getInstance());
				return true;
			});
			Headless.untilOnGameThread(() -> player.getCurrentState() == BaseCharacter.STATE_STAND);
			assertSame(menu, Gdx.input.getInputProcessor());

			// RESUME, the menu's last button, gives the board its input back
			Headless.untilOnGameThread(() -> {
				TextureButton resume = (TextureButton) menu.getProcessors().get(6);
				Vector3 p = GameCamera.fromGameToWindowCoordinate(Headless.game.getCamera(), resume.getX() + 1,
						resume.getY() + 1);
				int x = (int) p.x, y = Gdx.graphics.getHeight() - (int) p.y;
				menu.touchDown(x, y, 0, 0);
				menu.touchUp(x, y, 0, 0);
				return true;
			});
			assertSame(board, Gdx.input.getInputProcessor());
		} finally {
			Gdx.app.exit();
		}
	}
}
