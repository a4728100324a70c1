package com.renvavan.diamond.tutorial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.Headless;
import com.renvavan.diamond.IComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.battle.Character;
import com.renvavan.diamond.components.Menu;
import com.renvavan.diamond.game.GameInput;
import com.renvavan.diamond.setting.Score;
import com.renvavan.diamond.setting.Setting;

public class TutorialTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * For each lesson step that wants a swap: the column and row of its first cell, and 1 when
	 * the second cell is above it rather than to its right (Tutorial's focus regions).
	 */
	static final int[][] SWAPS = { null, { 1, 2, 0 }, null, { 2, 1, 0 }, null, { 1, 2, 0 }, null, { 1, 3, 1 },
			null, { 2, 2, 0 }, null, { 2, 1, 0 }, null, { 1, 2, 0 }, null, { 1, 3, 1 } };

	/** The tutorial as the menu starts it, played as its steps ask; it notes whether its battle ended. */
	static class Lesson extends Tutorial {
		volatile boolean battleOver;

		Lesson(LibgdxGame game) {
			super(game, 7);
		}

		@Override
		public void gameOver(Score score, int id) {
			battleOver = true;
			super.gameOver(score, id);
		}

		/** The enemy, once the battle is joined. */
		Character enemy() {
			// Null until battleSuite exists.
			return battleSuite == null ? null : battleSuite.getOriginBattleModel().character2;
		}

		/** The window point of a point of the game. */
		Vector3 window(float x, float y) {
			Vector3 p = GameCamera.fromGameToWindowCoordinate(camera, x, y);
			// Touch input counts y from the top.
			p.y = Gdx.graphics.getHeight() - p.y;
			return p;
		}

		/** Touches the point of the game, and lifts the finger unless it is to drag on. */
		void touch(float x, float y, boolean lift) {
			Vector3 p = window(x, y);
			inputMulti.touchDown((int) p.x, (int) p.y, 0, 0);
			if (lift)
				inputMulti.touchUp((int) p.x, (int) p.y, 0, 0);
		}

		/** Does what the step on screen asks; false while there is nothing to do yet. */
		boolean play(int state, int frames) {
			// While the input is not the lesson's, the logic is busy or the player's input is
			// locked, nothing is done, so the step is tried again on a later frame.
			if (Gdx.input.getInputProcessor() != inputMulti || !logic.isReady()
					|| ((GameInput) humanPlayer.getInput()).isLock())
				return false;
			if (state < ACTIVE_SKILL && SWAPS[state] != null) {
				int[] swap = SWAPS[state];
				// 34.2 is half the 68.4 step between cells, so the touch starts at the cell's
				// centre.
				float x = view.getGroundSpriteX(swap[0], swap[1]) + 34.2f;
				float y = view.getGroundSpriteY(swap[0], swap[1]) + 34.2f;
				// The finger stays down so that the drag can follow.
				touch(x, y, false);
				// The drag ends one cell to the right, or one cell up when swap[2] is 1. For { 1,
				// 3, 1 } it goes from (x, y) to (x, y + 68.4).
				Vector3 p = window(x + 68.4f * (1 - swap[2]), y + 68.4f * swap[2]);
				inputMulti.touchDragged((int) p.x, (int) p.y, 0);
			} else if (state == ACTIVE_SKILL) {
				touch(skillBarView.getBGSlotX(0) + 27.9f, skillBarView.getBGSlotY(0) + 35.4f, true);
			} else if (state == ACTIVE_GAUGE_6) {
				touch(skillBarView.getPGauX() + 30.5f, skillBarView.getPGauY() + 41.8f, true);
			} else if (state == ACTIVE_GAUGE_7) {
				touch(skillBarView.getMGauX() + 30.5f, skillBarView.getMGauY() + 41.8f, true);
			} else if (state >= ACTIVE_GAUGE_1 && state <= ACTIVE_GAUGE_5 || state == END && frames > 300) {
				// the last tap waits five seconds, for the skills still flying to land
				touch(view.getGroundSpriteX(3, 3), view.getGroundSpriteY(3, 3), true);
			} else {
				return false;
			}
			return true;
		}
	}

	volatile Lesson lesson;
	volatile boolean backToMenu;

	@Test
	public void theLessonRunsAllItsStepsWithTheEnemyAliveAndGoesBackToTheMenu() throws Exception {
		Headless.run(new LibgdxGame() {
			@Override
			public void addComponent(IComponent component) {
				backToMenu |= component instanceof Menu;
				super.addComponent(component);
			}

			@Override
			public void initGameComponents() {
				// the saved level-1 player, whose enemy has the fewest hp, and what the menu sets first
				Setting.setFirstStart(false);
				Setting.isOnlineGame = false;
				Setting.isServer = true;
				Setting.gameType = Setting.GAME_TYPE_TRAIN;
				// The enemy's race is 0 unless the player's is 0.
				Setting.enemyRace = Setting.getRace() == 0 ? 1 : 0;
				lesson = new Lesson(this);
				lesson.execute();
			}
		}, folder.getRoot());
		// the lesson keeps its step to itself
		final Field currentState = Tutorial.class.getDeclaredField("currentState");
		currentState.setAccessible(true);
		final CountDownLatch done = new CountDownLatch(1);
		// Once a frame on the game thread: the step, the frames spent in it, and whether it was
		// played. A step sets up its focus on the frame after it is entered.
		Gdx.app.postRunnable(new Runnable() {
			int step = -1, frames, played = -1;

			public void run() {
				try {
					if (backToMenu) {
						// Not posted again, so the loop ends here.
						done.countDown();
						return;
					}
					if (lesson.enemy() != null) {
						int state = currentState.getInt(lesson);
						// Frames spent in this step, back to 0 when a new step is entered.
						frames = state == step ? frames + 1 : 0;
						step = state;
						// frames > 1 waits for the focus the step sets up on its second frame.
						// played keeps a step from being played twice, while a false from play
						// leaves it to be tried again.
						if (played != state && frames > 1 && lesson.play(state, frames))
							played = state;
					}
					Gdx.app.postRunnable(this);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		});
		try {
			// Fails if the menu is not back within 60 seconds.
			assertTrue(done.await(60, TimeUnit.SECONDS));
			assertFalse(lesson.battleOver);
			assertTrue(lesson.enemy().hp > 0);
		} finally {
			Gdx.app.exit();
		}
	}
}
