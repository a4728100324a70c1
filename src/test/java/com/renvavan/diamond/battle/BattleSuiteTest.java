package com.renvavan.diamond.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.renvavan.diamond.ButtonAccessor;
import com.renvavan.diamond.EffectAccessor;
import com.renvavan.diamond.GemAccessor;
import com.renvavan.diamond.Headless;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.ParticleAccessor;
import com.renvavan.diamond.SpriteAccessor;
import com.renvavan.diamond.TextDecalAccessor;
import com.renvavan.diamond.battle.animations.BaseCharacter;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.skills.Effect;
import com.renvavan.diamond.components.Game;
import com.renvavan.diamond.setting.Score;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.Gem;
import com.renvavan.diamond.ui.TextDecal;
import com.renvavan.diamond.ui.TextDecalPool;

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

	/** Runs the step on the game thread once a frame until it returns true. */
	static void untilOnGameThread(final Callable<Boolean> step) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				try {
					if (step.call())
						done.countDown();
					else
						Gdx.app.postRunnable(this);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue(done.await(60, TimeUnit.SECONDS));
	}

	/** Starts the computer battle the way the menu does, and waits until it is joined. */
	void startBattle(final boolean computerPlays) throws Exception {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// frames as fast as they come, each one 1/60 s long
		config.updatesPerSecond = 0;
		new HeadlessApplication(new LibgdxGame() {
			@Override
			public void create() {
				Headless.mockGL();
				Gdx.graphics = new MockGraphics() {
					public int getWidth() {
						return 480;
					}

					public int getHeight() {
						return 768;
					}

					public float getDeltaTime() {
						return 1 / 60f;
					}
				};
				Gdx.input = new MockInput() {
					InputProcessor processor;

					public void setInputProcessor(InputProcessor processor) {
						this.processor = processor;
					}

					public InputProcessor getInputProcessor() {
						return processor;
					}
				};
				super.create();
			}

			@Override
			public void initGameComponents() {
				// the tween accessors Diamond registers
				Tween.registerAccessor(Sprite.class, new SpriteAccessor());
				Tween.registerAccessor(Button.class, new ButtonAccessor());
				Tween.registerAccessor(ParticleEffectPool.PooledEffect.class, new ParticleAccessor());
				Tween.registerAccessor(TextDecalPool.PooledTextDecal.class, new TextDecalAccessor());
				Tween.registerAccessor(TextDecal.class, new TextDecalAccessor());
				Tween.registerAccessor(Gem.class, new GemAccessor());
				Tween.registerAccessor(Effect.class, new EffectAccessor());
				// the character select has saved the character, and Menu.trainClick sets the rest
				Setting.setFirstStart(false);
				Setting.isOnlineGame = false;
				Setting.isServer = true;
				Setting.gameType = 0;
				Setting.enemyRace = Setting.getRace() == 0 ? 1 : 0;
				battle = new BattleGame(this, computerPlays);
				battle.execute();
			}
		}, config) {
			@Override
			public Preferences getPreferences(String name) {
				return new HeadlessPreferences(new FileHandle(new File(folder.getRoot(), name)));
			}
		};
		untilOnGameThread(() -> battle.suite() != null);
	}

	@Test
	public void theComputerBeatsAPlayerWhoDoesNotMoveAndTheResultPageFollows() throws Exception {
		startBattle(true);
		try {
			// The player never moves; with 30 hp left it falls to the computer's gems.
			untilOnGameThread(() -> {
				battle.suite().getOriginBattleModel().character1.hp = 30;
				return true;
			});
			untilOnGameThread(() -> battle.isFinish());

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
		startBattle(false);
		try {
			final BattleCommand command = new BattleCommand();
			untilOnGameThread(() -> {
				command.commandType = 12;
				command.playerId = 1;
				battle.suite().pushBattleCommand(command);
				return true;
			});
			BattleCharacter caster = battle.suite().getCharacter1(), enemy = battle.suite().getCharacter2();
			untilOnGameThread(() -> enemy.getCurrentState() == BaseCharacter.STATE_STUN);
			// the enemy leaves its stun to hit the caster, who then goes back to its place
			untilOnGameThread(() -> {
				command.commandType = 0;
				command.playerId = 2;
				battle.suite().pushBattleCommand(command);
				return true;
			});
			untilOnGameThread(() -> caster.getCurrentState() == BaseCharacter.STATE_BE_ATTACKED);
			// five seconds in which the caster must not charge and the enemy must not be stunned
			final int[] frames = { 0 };
			final StringBuilder states = new StringBuilder();
			untilOnGameThread(() -> {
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
}
