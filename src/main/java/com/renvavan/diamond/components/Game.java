package com.renvavan.diamond.components;

import aurelienribon.tweenengine.TweenManager;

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
import com.badlogic.gdx.math.MathUtils;
import com.renvavan.diamond.Diamond;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.adapter.AIPlayer;
import com.renvavan.diamond.adapter.DiamondChordManager;
import com.renvavan.diamond.adapter.DiamondLanManager;
import com.renvavan.diamond.adapter.HumanPlayer;
import com.renvavan.diamond.analytic.AnalyticEvent;
import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.battle.BattleSuite;
import com.renvavan.diamond.battle.BattleView;
import com.renvavan.diamond.battle.SkillBarView;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.game.IInput;
import com.renvavan.diamond.game.ILogic;
import com.renvavan.diamond.game.Logic;
import com.renvavan.diamond.game.Model;
import com.renvavan.diamond.game.View;
import com.renvavan.diamond.setting.Score;
import com.renvavan.diamond.setting.Setting;

/**
 * The Class Game.
 */
public class Game extends GameComponent {

	/** The battle sound effect. */
	public final class BattleViewSoundEffect implements BattleView.BattleViewSoundListener {

		/** The phys. */
		private final Sound phys;

		/** The mag. */
		private final Sound mag;

		/** The phys low2. */
		private final Sound physLow2;

		/** The phys low3. */
		private final Sound physLow3;

		/** The phys high2. */
		private final Sound physHigh2;

		/** The physHigh3. */
		private final Sound physHigh3;

		/** The mag2. */
		private final Sound mag2;

		/** The mag3. */
		private final Sound mag3;

		/** The blade. */
		private Sound blade;

		/** The tornado. */
		private Sound tornado;

		/**
		 * Instantiates a new battle view sound effect.
		 */
		public BattleViewSoundEffect() {
			phys = assetManager.get("sound/VatLy.mp3", Sound.class);
			mag = assetManager.get("sound/Mathuat.mp3", Sound.class);
			physLow2 = assetManager.get("sound/Capthap1_Bang2.mp3", Sound.class);
			physLow3 = assetManager.get("sound/capThap3.mp3", Sound.class);
			physHigh2 = assetManager.get("sound/Capcao2_Hoaxa2.mp3", Sound.class);
			physHigh3 = assetManager.get("sound/Capcao3_Hoanhietxa3.mp3", Sound.class);
			mag2 = assetManager.get("sound/Mathuat_Set2.mp3", Sound.class);
			mag3 = assetManager.get("sound/Mathuat_Set3.mp3", Sound.class);

			// Only the race-specific sounds that loadContent queued are fetched. AssetManager.get
			// throws for an asset that was never loaded, so these race tests must stay the same as
			// the ones in loadContent.
			if (Setting.getRace() == Setting.RACE_PERSIAN ||
			    Setting.enemyRace == Setting.RACE_PERSIAN) {
				blade = assetManager.get("sound/KiemKhi.mp3", Sound.class);
			}
			if (Setting.getRace() == Setting.RACE_VAMPIRE ||
			    Setting.enemyRace == Setting.RACE_VAMPIRE) {
				tornado = assetManager.get("sound/GioLoc.mp3", Sound.class);
			}
		}

		/**
		 * Atk mag.
		 * 
		 * @see com.renvavan.diamond.battle.BattleView.BattleViewSoundListener#atkMag()
		 */
		@Override
		public void atkMag() {
			if (Setting.isSoundOn()) {
				mag.play();
			}
		}

		/**
		 * Atk mag2.
		 * 
		 * @see com.renvavan.diamond.battle.BattleView.BattleViewSoundListener#atkMag2()
		 */
		@Override
		public void atkMag2() {
			if (Setting.isSoundOn()) {
				mag2.play();
			}
		}

		/**
		 * Atk mag3.
		 * 
		 * @see com.renvavan.diamond.battle.BattleView.BattleViewSoundListener#atkMag3()
		 */
		@Override
		public void atkMag3() {
			if (Setting.isSoundOn()) {
				mag3.play();
			}
		}

		/**
		 * Atk phys.
		 * 
		 * @see com.renvavan.diamond.battle.BattleView.BattleViewSoundListener#atkPhys()
		 */
		@Override
		public void atkPhys() {
			if (Setting.isSoundOn()) {
				phys.play();
			}
		}

		/**
		 * Atk phys high2.
		 * 
		 * @see com.renvavan.diamond.battle.BattleView.BattleViewSoundListener#atkPhysHigh2()
		 */
		@Override
		public void atkPhysHigh2() {
			if (Setting.isSoundOn()) {
				physHigh2.play();
			}
		}

		/**
		 * Atk phys high3.
		 * 
		 * @see com.renvavan.diamond.battle.BattleView.BattleViewSoundListener#atkPhysHigh3()
		 */
		@Override
		public void atkPhysHigh3() {
			if (Setting.isSoundOn()) {
				physHigh3.play();
			}
		}

		/**
		 * Atk phys low2.
		 * 
		 * @see com.renvavan.diamond.battle.BattleView.BattleViewSoundListener#atkPhysLow2()
		 */
		@Override
		public void atkPhysLow2() {
			if (Setting.isSoundOn()) {
				physLow2.play();
			}
		}

		/**
		 * Atk phys low3.
		 * 
		 * @see com.renvavan.diamond.battle.BattleView.BattleViewSoundListener#atkPhysLow3()
		 */
		@Override
		public void atkPhysLow3() {
			if (Setting.isSoundOn()) {
				physLow3.play();
			}
		}

		/**
		 * Atk spec blade.
		 * 
		 * @see com.renvavan.diamond.battle.BattleView.BattleViewSoundListener#atkSpecBlade()
		 */
		@Override
		public void atkSpecBlade() {
			if (Setting.isSoundOn()) {
				// Blade is null when neither side has race 1. The check turns the cue into a no-op
				// instead of a NullPointerException.
				if (blade != null) blade.play();
			}
		}

		/**
		 * Atk spec tornado.
		 * 
		 * @see com.renvavan.diamond.battle.BattleView.BattleViewSoundListener#atkSpecTornado()
		 */
		@Override
		public void atkSpecTornado() {
			if (Setting.isSoundOn()) {
				// Tornado is null when neither side has race 0. The check skips the sound in that
				// case.
				if (tornado != null) tornado.play();
			}
		}
	}

	/**
	 * The Class CharacterSoundEffect.
	 */
	public final class CharacterSoundEffect implements
	        BattleCharacter.CharacterSoundListener {

		/** The phys high1. */
		private final Sound physHigh1;

		/** The mag1. */
		private final Sound mag1;

		/** The phys low1. */
		private final Sound physLow1;

		/** The got hit. */
		private final Sound gotHit;

		/** The win sound. */
		private Sound winSound;

		/** The lose sound. */
		private Sound loseSound;

		/**
		 * Instantiates a new character sound effect.
		 * 
		 * @param race
		 *            the race
		 * @param resultSound
		 *            whether the win and lose sounds are loaded
		 */
		public CharacterSoundEffect(final int race, final boolean resultSound) {
			// These sounds are loaded for every race. The grunt chosen below is only loaded for
			// the races present, so the race passed in must be the player's race or the enemy's
			// race.
			physHigh1 = assetManager.get("sound/Capcao1_Phanhoi.mp3", Sound.class);
			mag1 = assetManager.get("sound/Mathuat_Choang.mp3", Sound.class);
			physLow1 = assetManager.get("sound/Capthap1_khien.mp3", Sound.class);

			// Every branch loads the same win and lose sounds. Only the grunt differs: race 1 gets
			// its own grunt, and every other value falls back to race 0's.
			switch (race) {
			case Setting.RACE_VAMPIRE:
				gotHit = assetManager.get("sound/vampire_grunt.mp3", Sound.class);
				if (resultSound) {
					winSound = assetManager.get("sound/winSound.mp3",
					        Sound.class);
					loseSound = assetManager.get("sound/loseSound.mp3",
					        Sound.class);
				}
				break;
			case Setting.RACE_PERSIAN:
				gotHit = assetManager.get("sound/hassan_grunt.mp3", Sound.class);
				if (resultSound) {
					winSound = assetManager.get("sound/winSound.mp3",
					        Sound.class);
					loseSound = assetManager.get("sound/loseSound.mp3",
					        Sound.class);
				}
				break;
			default:
				gotHit = assetManager.get("sound/vampire_grunt.mp3", Sound.class);
				if (resultSound) {
					winSound = assetManager.get("sound/winSound.mp3",
					        Sound.class);
					loseSound = assetManager.get("sound/loseSound.mp3",
					        Sound.class);
				}
				break;
			}
		}

		/**
		 * Atk mag1.
		 * 
		 * @see com.renvavan.diamond.battle.animations.BattleCharacter.CharacterSoundListener#atkMag1()
		 */
		@Override
		public void atkMag1() {
			if (Setting.isSoundOn()) {
				mag1.play();
			}
		}

		/**
		 * Atk phys high1.
		 * 
		 * @see com.renvavan.diamond.battle.animations.BattleCharacter.CharacterSoundListener#atkPhysHigh1()
		 */
		@Override
		public void atkPhysHigh1() {
			if (Setting.isSoundOn()) {
				physHigh1.play();
			}
		}

		/**
		 * Atk phys low1.
		 * 
		 * @see com.renvavan.diamond.battle.animations.BattleCharacter.CharacterSoundListener#atkPhysLow1()
		 */
		@Override
		public void atkPhysLow1() {
			if (Setting.isSoundOn()) {
				physLow1.play();
			}
		}

		/**
		 * Battle end cry sound.
		 * 
		 * @see com.renvavan.diamond.battle.animations.BattleCharacter.CharacterSoundListener#battleEndCrySound(boolean)
		 */
		@Override
		public void battleEndCrySound(boolean isWin) {

			if (Setting.isSoundOn()) {
				if (isWin) {
					// The win and lose sounds stay null when resultSound was false. The result cry
					// is then silent for that character.
					if (winSound != null) {
						Gdx.app.log("Game:CharacterSoundEffect", "win sound");
						winSound.play();
					}
				} else if (loseSound != null) {
					Gdx.app.log("Game:CharacterSoundEffect", "lose sound");
					loseSound.play();
				}
			}
		}

		/**
		 * Gets the hit.
		 * 
		 * @see com.renvavan.diamond.battle.animations.BattleCharacter.CharacterSoundListener#getHit()
		 */
		@Override
		public void getHit() {
			if (Setting.isSoundOn()) {
				gotHit.play();
			}
		}

	}

	/**
	 * The Class Input.
	 */
	private final class Input extends InputAdapter {
		@Override
		public boolean keyDown(int keycode) {
			// Returning true stops the InputMultiplexer from passing the key to the later
			// processors, such as the player input and the skill bar.
			boolean stopPropagation = false;

			BattleCommand battleCommand;
			Command command;

			switch (keycode) {
			// back / escape opens the in-game menu
			case Keys.BACK:
			case Keys.ESCAPE:
				// Back is ignored while the resume dialog is showing, so the menu cannot open on
				// top of it.
				if (resumeDialog != null && resumeDialog.inUse) {
					System.out.println("resume is active, return!");
					break;
				}
				System.out.println("To Menu!");
				// The menu is created once and then re-added with fresh input on later presses.
				// The inUse test keeps it from being added twice.
				if (menu == null) {
					// Only an offline game is paused by the menu. An online battle keeps running,
					// because process ignores pause when isOnlineGame is set.
					if (!isOnlineGame) pause = true;
					menu = new BattleMenuSetting(game, Game.this, assetManager);
					menu.inUse = true;
					menu.execute();
				} else if (!menu.inUse) {
					if (!isOnlineGame) pause = true;
					menu.resetInput();
					menu.inUse = true;
					game.addComponent(menu);
				}

				stopPropagation = true;
				break;

			// battle commands for player 2
			case Keys.NUM_0:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 32;
				battleCommand.playerId = 2;
				// The command is pushed before it goes back to the pool. Freeing it after the push
				// keeps the pool from growing across key presses.
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.NUM_1:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 0;
				battleCommand.playerId = 2;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.NUM_2:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 10;
				battleCommand.playerId = 2;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.NUM_3:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 20;
				battleCommand.playerId = 2;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.NUM_4:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 30;
				battleCommand.playerId = 2;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.NUM_5:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 11;
				battleCommand.playerId = 2;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.NUM_6:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 21;
				battleCommand.playerId = 2;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.NUM_7:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 31;
				battleCommand.playerId = 2;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.NUM_8:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 1;
				battleCommand.playerId = 2;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.NUM_9:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 22;
				battleCommand.playerId = 2;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;

			// board and gauge commands
			case Keys.B:
				// Unlike the other cases, gauge keys leave stopPropagation false. The same key
				// still reaches the player input and the skill bar.
				humanPlayer.trySkillGauge(4);
				break;
			case Keys.C:
				logic.getModel().readString(
				        "01 02 03 04 05 01 02 15 14 13 12 11 25 04 21 22 24 23 25 03 05 01 05 30 02 04 01 05 32 33 34 35 31 04 03 01 01 04 02 03 02 05 02 04 01 03 02 12 05 ");
				command = Command.obtain();
				command.commandId = Command.COMMAND_REFRESH;
				view.commands.add(command);
				stopPropagation = true;
				break;
			case Keys.D: {
				// The cell is picked uniformly in [0, boardSize) on each axis.
				int x = MathUtils.random.nextInt(boardSize);
				int y = MathUtils.random.nextInt(boardSize);
				command = Command.obtain();
				command.commandId = Command.COMMAND_EAT_GEMS_HORIZONTAL;
				command.param1X = x;
				command.param1Y = y;
				view.commands.add(command);
				System.out.println("Random: [" + y + "][" + x + "]");
				stopPropagation = true;
				break;
			}
			case Keys.H:
				logic.findHint();
				stopPropagation = true;
				break;
			case Keys.M:
				Gdx.app.log("Game:Input:keyDown( )", "\n" + logic.getModel().toString());
				stopPropagation = true;
				break;
			case Keys.N:
				humanPlayer.trySkillGauge(5);
				break;
			case Keys.O:
				command = Command.obtain();
				command.commandId = Command.COMMAND_GAME_OVER;
				view.commands.add(command);
				stopPropagation = true;
				break;
			case Keys.Q:
				new Dialog(game, Game.this, logic.getModel()).execute();
				stopPropagation = true;
				break;
			case Keys.R:
				command = Command.obtain();
				command.commandId = Command.COMMAND_REFRESH;
				view.commands.add(command);
				stopPropagation = true;
				break;
			case Keys.S: {
				int x = MathUtils.random.nextInt(boardSize);
				int y = MathUtils.random.nextInt(boardSize);
				command = Command.obtain();
				command.commandId = Command.COMMAND_SELECT;
				command.param1X = x;
				command.param1Y = y;
				view.commands.add(command);
				System.out.println("Random: [" + y + "][" + x + "]");
				stopPropagation = true;
				break;
			}
			case Keys.V:
				humanPlayer.trySkillGauge(1);
				break;
			case Keys.W: {
				int x = MathUtils.random.nextInt(boardSize);
				int y = MathUtils.random.nextInt(boardSize);
				command = Command.obtain();
				command.commandId = Command.COMMAND_WRONG_MOVE;
				command.param1X = x;
				command.param1Y = y;
				// swap with the right neighbour, or the left one at the edge
				if (x + 1 < boardSize) {
					command.param2X = x + 1;
				} else {
					command.param2X = x - 1;
				}
				command.param2Y = y;
				view.commands.add(command);
				System.out.println("Random: [" + y + "][" + x + "]");
				stopPropagation = true;
				break;
			}

			case Keys.INSERT:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 1;
				battleCommand.playerId = 2;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;

			// battle commands for player 1
			case Keys.F1:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 0;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.F2:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 10;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.F3:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 20;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.F4:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 30;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.F5:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 11;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.F6:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 21;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.F7:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 31;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.F8:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 1;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.F9:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 22;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.F10:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 32;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			case Keys.F11:
				battleCommand = BattleCommand.obtain();
				battleCommand.commandType = 1;
				battleCommand.playerId = 1;
				battleSuite.pushBattleCommand(battleCommand);
				BattleCommand.free(battleCommand);
				stopPropagation = true;
				break;
			default:
				break;
			}
			return stopPropagation;
		}

	}

	/**
	 * The Class SkillBarSoundEffect.
	 */
	public final class SkillBarSoundEffect implements SkillBarView.SkillBarSoundListener {

		/**
		 * Click.
		 * 
		 * @see com.renvavan.diamond.battle.SkillBarView.SkillBarSoundListener#click()
		 */
		@Override
		public void click() {
			if (Setting.isSoundOn()) {

			}
		}
	}

	/**
	 * The Class ViewSoundEffect.
	 */
	public final class ViewSoundEffect implements View.ViewSoundListener {

		/** The eat. */
		private final Sound eat;

		/** The select. */
		private final Sound select;

		/** The wrongMove. */
		private final Sound wrongMove;

		/** The lose. */
		private final Sound lose;

		/** The sp1. */
		private final Sound sp1;

		/** The sp2. */
		private final Sound sp2;

		/** The sp3. */
		private final Sound sp3;

		/** The move. */
		private final Sound move;

		/**
		 * Instantiates a new view sound effect.
		 */
		public ViewSoundEffect() {
			eat = assetManager.get("sound/anGem.mp3", Sound.class);
			select = assetManager.get("sound/click.ogg", Sound.class);
			move = assetManager.get("sound/click.ogg", Sound.class);
			wrongMove = assetManager.get("sound/illegal.ogg", Sound.class);
			lose = assetManager.get("sound/loss.ogg", Sound.class);
			sp1 = assetManager.get("sound/sp1.mp3", Sound.class);
			sp2 = assetManager.get("sound/sp2.mp3", Sound.class);
			sp3 = assetManager.get("sound/sp3.mp3", Sound.class);
		}

		/**
		 * Eat.
		 * 
		 * @see com.renvavan.diamond.game.View.ViewSoundListener#eat()
		 */
		@Override
		public void eat() {
			if (Setting.isSoundOn()) {
				// The match sound plays at 30% volume, while every other cue plays at full volume.
				eat.play(0.3f);
			}
		}

		/**
		 * Lose.
		 * 
		 * @see com.renvavan.diamond.game.View.ViewSoundListener#lose()
		 */
		@Override
		public void lose() {
			if (Setting.isSoundOn()) {
				lose.play();
			}
		}

		/**
		 * Move.
		 * 
		 * @see com.renvavan.diamond.game.View.ViewSoundListener#move()
		 */
		@Override
		public void move() {
			if (Setting.isSoundOn()) {
				move.play();
			}
		}

		/**
		 * Select.
		 * 
		 * @see com.renvavan.diamond.game.View.ViewSoundListener#select()
		 */
		@Override
		public void select() {
			if (Setting.isSoundOn()) {
				select.play();
			}
		}

		/**
		 * Sp1 active.
		 * 
		 * @see com.renvavan.diamond.game.View.ViewSoundListener#sp1Active()
		 */
		@Override
		public void sp1Active() {
			if (Setting.isSoundOn()) {
				sp1.play();
			}
		}

		/**
		 * Sp2 active.
		 * 
		 * @see com.renvavan.diamond.game.View.ViewSoundListener#sp2Active()
		 */
		@Override
		public void sp2Active() {
			if (Setting.isSoundOn()) {
				sp2.play();
			}
		}

		/**
		 * Sp3 active.
		 * 
		 * @see com.renvavan.diamond.game.View.ViewSoundListener#sp3Active()
		 */
		@Override
		public void sp3Active() {
			if (Setting.isSoundOn()) {
				sp3.play();
			}
		}

		/**
		 * Wrong move.
		 * 
		 * @see com.renvavan.diamond.game.View.ViewSoundListener#wrongMove()
		 */
		@Override
		public void wrongMove() {
			if (Setting.isSoundOn()) {
				wrongMove.play();
			}
		}
	}

	/** The Constant PAUSE_HEIGH. */
	private static final float PAUSE_HEIGH = 83.4f;

	/** The Constant PAUSE_TEX_H. */
	private static final float PAUSE_TEX_H = 139f;

	/** The Constant PAUSE_TEX_W. */
	private static final float PAUSE_TEX_W = 122f;

	/** The Constant PAUSE_WIDTH. */
	private static final float PAUSE_WIDTH = 73.200005f;

	/** The timed flag. */
	static boolean isTimed = false;

	/** The Constant SCALE_X. */
	public static final float SCALE_X = 1.25f;

	/** The Constant SCALE_Y. */
	public static final float SCALE_Y = 1.25f;

	/** The ai player. */
	private AIPlayer aiPlayer;

	/** The battle suite. */
	protected BattleSuite battleSuite;

	/** The battle view sound effect. */
	protected BattleViewSoundEffect battleViewSoundEffect;

	/** The background music. */
	protected Music bgMusic;

	/** The char1 sound effect. */
	protected CharacterSoundEffect char1SoundEffect;

	/** The char2 sound effect. */
	protected CharacterSoundEffect char2SoundEffect;

	/** The chord manager. */
	private DiamondChordManager chordManager;

	/** The disconnect dialog. */
	private RemindDialog disconnectDialog;

	/** The human player. */
	protected HumanPlayer humanPlayer;

	/** The input multi. */
	protected InputMultiplexer inputMulti;

	/** The is input locked. */
	public boolean isInputLocked;

	/** The is online game flag. */
	public final boolean isOnlineGame;

	/** Flag if we are server or client in online mode. */
	public final boolean isServer;

	/** The lan manager. */
	private DiamondLanManager lanManager;

	/** The logic. */
	protected Logic logic;

	/** The menu. */
	private BattleMenuSetting menu;

	/** The quit. */
	private boolean quit;

	/** The resume dialog. */
	private RemindDialog resumeDialog;

	/** The skill bar sound effect. */
	protected SkillBarSoundEffect skillBarSoundEffect;

	/** The skill bar view. */
	protected SkillBarView skillBarView;

	/** The view. */
	public View view;

	/** The view sound effect. */
	protected ViewSoundEffect viewSoundEffect;

	/** The board size. */
	protected int boardSize = 6;

	/** The input. */
	private final Input input = new Input();

	/** The tween manager. */
	private final TweenManager tweenManager = new TweenManager();

	/** The score of the local player's character. */
	private Score charScore = null;

	/** The pause. */
	protected boolean pause = false;

	/** The gameType. */
	final public int gameType;

	/**
	 * Instantiates a new game.
	 * 
	 * @param game
	 *            the game
	 */
	public Game(final LibgdxGame game) {
		// Uses a board size of 8. This replaces the field's initial value of 6, which only holds
		// until the two-argument constructor assigns the size.
		this(game, 8);
	}

	/**
	 * Instantiates a new game.
	 * 
	 * @param game
	 *            the game
	 * @param size
	 *            the size
	 */
	public Game(final LibgdxGame game, final int size) {
		// The online flag, server flag and game type are read from the static Setting once and
		// reset at once. A later Game that is built without setting them again starts as an
		// offline game of type 0.
		super(game, game.getCamera());
		boardSize = size;
		isOnlineGame = Setting.isOnlineGame;
		Setting.isOnlineGame = false;
		isServer = Setting.isServer;
		Setting.isServer = false;
		gameType = Setting.gameType;
		Setting.gameType = Setting.GAME_TYPE_TRAIN;
	}

	/**
	 * Adds the new skill.
	 * 
	 * @param type
	 *            the type
	 */
	public void addNewSkill(final int type) {
		skillBarView.addNewSkill(type);
	}

	/**
	 * Creates the disconnect dialog.
	 */
	public void createDisconnectDialog() {
		if (disconnectDialog == null) {
			disconnectDialog = new RemindDialog(
			        game,
			        "DISCONNECTED! GAME'S OVER",
			        Game.this, assetManager);
			disconnectDialog
			        .setCallback(new RemindDialog.RemindDialogCallBack() {
				        @Override
				        public void dialogProcess() {
					        Score score = new Score();
					        battleSuite.getBattleView().gameOver(score,
					                1);
					        battleSuite.getBattleView().gameOver(score,
					                2);
				        }
			        });
			disconnectDialog.execute();

		}
	}

	/**
	 * Deactive input.
	 */
	public void deactiveInput() {
		// While locked, only the key handler above receives input. Player board input and the
		// skill bar are cut off until reactiveInput or resetInput installs the multiplexer again.
		// An open menu or dialog keeps its input; closing it installs the multiplexer.
		if (!isPopupInUse()) Gdx.input.setInputProcessor(input);
		isInputLocked = true;
	}

	/**
	 * Dispose.
	 * 
	 * @see com.renvavan.diamond.GameComponent#dispose()
	 */
	@Override
	public void dispose() {
		if (Diamond.backGround != null) {
			Diamond.backGround.setVisible(true);
		}
		// The music is stopped and released only when music is on. With music off, bgMusic is left
		// as it is.
		if (Setting.isMusicOn()) {
			if (bgMusic != null) {
				bgMusic.stop();
				bgMusic = null;
			}
		}
		Score score = charScore;
		if (score != null) {
			System.out.println("Total gems " + score.totalNumberOfGems);
			// Gold is printed ten times its stored count.
			System.out.println("Total gold "
			        + score.totalNumberOfGoldCollected * 10);
			System.out.println("Time remain " + score.timeRemain);
			System.out.println("Total combo " + score.totalNumberOfCombo);
			System.out.println("Hp remain " + score.ramainBlood);
			System.out.println("Total dam " + score.totalNumberOfDamageDealt);
			System.out.println("Medal " + score.calculateMedal());
			System.out.println("Score " + score.getTotalScore());
			System.out.println("My chest gold " + score.getTotalChestMoney());
		}

		// The battle suite is disposed before the Command and BattleCommand pools are cleared.
		battleSuite.dispose();
		if (chordManager != null) {
			chordManager.stopChord();
			chordManager = null;
		}
		if (lanManager != null) {
			lanManager.dispose();
			lanManager = null;
		}
		Command.clearPool();
		BattleCommand.clearPool();
		if (disconnectDialog != null) disconnectDialog.dispose();
		if (resumeDialog != null) resumeDialog.dispose();
		if (menu != null) menu.dispose();
		view.dispose();
		super.dispose();
	}

	/**
	 * Draw.
	 * 
	 * @see com.renvavan.diamond.GameComponent#draw(com.badlogic.gdx.graphics.g2d.SpriteBatch)
	 */
	@Override
	public void draw(final SpriteBatch batch) {
		// Everything is drawn inside one batch pass. Later calls paint over earlier ones, so the
		// board view ends up on top.
		batch.begin();
		drawUI(batch);
		battleSuite.draw(batch);
		skillBarView.draw(batch);
		view.draw(batch);
		batch.end();
	}

	/**
	 * Draw UI.
	 * 
	 * @param batch
	 *            the batch
	 */
	public void drawUI(final SpriteBatch batch) {
		/**
		 * Override for GUI.
		 */

	}

	/**
	 * Game over.
	 * 
	 * @param chaScore
	 *            the score
	 * @param chaId
	 *            the chaId
	 */
	public void gameOver(final Score chaScore, final int chaId) {
		// Only the score of the local character is kept: id 1 offline or when this side is the
		// server, id 2 otherwise. notifyGameOver and showResultPage read this score.
		if ((isServer || !isOnlineGame) && chaId == 1) {
			charScore = chaScore;
		} else if (!isServer && isOnlineGame && chaId == 2) {
			charScore = chaScore;
		}
	}

	/**
	 * Gets the asset.
	 * 
	 * @return the asset
	 */
	public AssetManager getAsset() {
		return assetManager;
	}

	/**
	 * Gets the battle height.
	 * 
	 * @return the battle height
	 */
	public float getBattleHeight() {
		// The battle area is the viewport height minus the board and the skill bar. Example:
		// a viewport of 800 and a board of 480 give 800 − 480 − 97.8 = 222.2.
		return camera.viewportHeight - view.getBoardHeight()
		        - SkillBarView.SKILL_BAR_H;
	}

	/**
	 * Gets the battle view start x.
	 * 
	 * @return the battle view start x
	 */
	public float getBattleViewStartX() {
		return camera.getLeft();
	}

	/**
	 * Gets the battle view start y.
	 * 
	 * @return the battle view start y
	 */
	public float getBattleViewStartY() {
		return view.getBoardTopY();
	}

	/**
	 * Gets the battle width.
	 * 
	 * @return the battle width
	 */
	public float getBattleWidth() {
		return camera.viewportWidth;
	}

	/**
	 * Gets the camera.
	 * 
	 * @return the camera
	 */
	public GameCamera getCamera() {
		return camera;
	}

	/**
	 * Gets the chest target x.
	 * 
	 * @return the chest target x
	 */
	public float getChestTargetX() {
		return battleSuite.getBattleView().getChestX();
	}

	/**
	 * Gets the chest target y.
	 * 
	 * @return the chest target y
	 */
	public float getChestTargetY() {
		return battleSuite.getBattleView().getChestY();
	}

	/**
	 * Gets the enemy target x.
	 * 
	 * @return the enemy target x
	 */
	public float getEnemyTargetX() {
		return battleSuite.getBattleView().getEnemyTargetX();
	}

	/**
	 * Gets the enemy target y.
	 * 
	 * @return the enemy target y
	 */
	public float getEnemyTargetY() {
		return battleSuite.getBattleView().getEnemyTargetY();
	}

	/**
	 * Gets the hP target x.
	 * 
	 * @return the hP target x
	 */
	public float getHPTargetX() {
		return battleSuite.getBattleView().getHPTargetX();
	}

	/**
	 * Gets the hP target y.
	 * 
	 * @return the hP target y
	 */
	public float getHPTargetY() {
		return battleSuite.getBattleView().getHPTargetY();
	}

	/**
	 * Gets the m gau center x.
	 * 
	 * @return the m gau center x
	 */
	public float getMGauCenterX() {
		return skillBarView.getMGauCenterX();
	}

	/**
	 * Gets the m gau center y.
	 * 
	 * @return the m gau center y
	 */
	public float getMGauCenterY() {
		return skillBarView.getMGauCenterY();
	}

	/**
	 * Gets the m gau percent.
	 * 
	 * @return the m gau percent
	 */
	public float getMGauPercent() {
		return humanPlayer.getMagicGaugeLogic().getCurrentPercent();
	}

	/**
	 * Gets the m gau ready lvl.
	 * 
	 * @return the m gau ready lvl
	 */
	public int getMGauReadyLvl() {
		return humanPlayer.getMagicGaugeLogic().getReadyLv();
	}

	/**
	 * Gets the p gau center x.
	 * 
	 * @return the p gau center x
	 */
	public float getPGauCenterX() {
		return skillBarView.getPGauCenterX();
	}

	/**
	 * Gets the p gau center y.
	 * 
	 * @return the p gau center y
	 */
	public float getPGauCenterY() {
		return skillBarView.getPGauCenterY();
	}

	/**
	 * Gets the p gau percent.
	 * 
	 * @return the p gau percent
	 */
	public float getPGauPercent() {
		return humanPlayer.getPhysicGaugeLogic().getCurrentPercent();
	}

	/**
	 * Gets the p gau ready lvl.
	 * 
	 * @return the p gau ready lvl
	 */
	public int getPGauReadyLvl() {
		return humanPlayer.getPhysicGaugeLogic().getReadyLv();
	}

	/**
	 * Gets the player target x.
	 * 
	 * @return the player target x
	 */
	public float getPlayerTargetX() {
		return battleSuite.getBattleView().getPlayerTargetX();
	}

	/**
	 * Gets the player target y.
	 * 
	 * @return the player target y
	 */
	public float getPlayerTargetY() {
		return battleSuite.getBattleView().getPlayerTargetY();
	}

	/**
	 * Gets the s gau center x.
	 * 
	 * @return the s gau center x
	 */
	public float getSGauCenterX() {
		return skillBarView.getSGauCenterX();
	}

	/**
	 * Gets the s gau center y.
	 * 
	 * @return the s gau center y
	 */
	public float getSGauCenterY() {
		return skillBarView.getSGauCenterY();
	}

	/**
	 * Gets the s gau percent.
	 * 
	 * @return the s gau percent
	 */
	public float getSGauPercent() {
		return humanPlayer.getSpecialGaugeLogic().getCurrentPercent();
	}

	/**
	 * Gets the s gau ready lvl.
	 * 
	 * @return the s gau ready lvl
	 */
	public int getSGauReadyLvl() {
		// Any ready level other than -1 is reported as 2. The special gauge therefore has only two
		// states for callers: ready or not.
		return humanPlayer.getSpecialGaugeLogic().getReadyLv() != -1 ? 2 : -1;
	}

	/**
	 * Gets the skill slot x.
	 * 
	 * @param n
	 *            the n
	 * @return the skill slot x
	 */
	public float getSkillSlotX(final int n) {
		return skillBarView.getSkillSlotX(n);
	}

	/**
	 * Gets the skill slot y.
	 * 
	 * @param n
	 *            the n
	 * @return the skill slot y
	 */
	public float getSkillSlotY(final int n) {
		return skillBarView.getSkillSlotY(n);
	}

	/**
	 * Gets the total gold earned.
	 * 
	 * @return the total gold earned
	 */
	public int getTotalGoldEarned() {
		return humanPlayer.getModel().getGoldCollected();
	}

	/**
	 * Gets the tween manager.
	 * 
	 * @return the tween manager
	 */
	public TweenManager getTweenManager() {
		return tweenManager;
	}

	/**
	 * Whether the in-game menu or the resume dialog is open and holds the input.
	 * 
	 * @return true, if one of them is in use
	 */
	private boolean isPopupInUse() {
		return (menu != null && menu.inUse) || (resumeDialog != null && resumeDialog.inUse);
	}

	/**
	 * Load complete.
	 * 
	 * @see com.renvavan.diamond.GameComponent#loadComplete()
	 */
	@Override
	public void loadComplete() {
		if (Diamond.backGround != null) {
			Diamond.backGround.setVisible(false);
		}
		// The music is fetched and looped before the players are built, so it starts with the
		// battle when music is on.
		bgMusic = assetManager.get("sound/battleMusic.mp3", Music.class);
		bgMusic.setLooping(true);
		if (Setting.isMusicOn()) bgMusic.play();
		battleViewSoundEffect = new BattleViewSoundEffect();

		if (isOnlineGame) {
			if (gameType == Setting.GAME_TYPE_CHORD) {
				BattleModel model = (BattleModel) game.getAttribute(DiamondChordManager.ATT_BATTLE_MODEL);
				// These asserts only run when assertions are enabled. Otherwise a missing
				// attribute becomes a null that is handed on to the BattleSuite.
				assert model != null : "Battle model is null in chord mode";
				// Each handed-over attribute is removed once read, so a later Game cannot pick up
				// a stale model or manager.
				game.removeAttribute(DiamondChordManager.ATT_BATTLE_MODEL);
				DiamondChordManager chordMgr = (DiamondChordManager) game
				        .getAttribute(DiamondChordManager.ATT_DIAMOND_CHORD_MANAGER);
				assert chordMgr != null : "ChordManager is null in chord mode";
				chordManager = chordMgr;
				game.removeAttribute(DiamondChordManager.ATT_DIAMOND_CHORD_MANAGER);

				// The server plays as id 1 and the client as id 2. This matches the id that
				// gameOver keeps as the local score.
				int id = isServer ? 1
				        : 2;
				humanPlayer = new HumanPlayer(id, boardSize, this);
				aiPlayer = null;
				logic = humanPlayer.getLogic();
				view = humanPlayer.getView();

				// The suite gets a new BattleModel built from the handed-over one, not the
				// handed-over instance itself.
				battleSuite = new BattleSuite(this, humanPlayer,
				        new BattleModel(model), chordMgr, isServer);
			} else if (gameType == Setting.GAME_TYPE_LAN) {
				BattleModel model = (BattleModel) game.getAttribute(DiamondLanManager.ATT_LAN_MODEL);
				assert model != null : "Battle model is null in chord mode";
				game.removeAttribute(DiamondLanManager.ATT_LAN_MODEL);
				DiamondLanManager lanMgr = (DiamondLanManager) game
				        .getAttribute(DiamondLanManager.ATT_LAN_MANAGER);
				assert lanMgr != null : "ChordManager is null in chord mode";
				lanManager = lanMgr;
				game.removeAttribute(DiamondLanManager.ATT_LAN_MANAGER);

				int id = isServer ? 1
				        : 2;
				humanPlayer = new HumanPlayer(id, boardSize, this);
				aiPlayer = null;
				logic = humanPlayer.getLogic();
				view = humanPlayer.getView();

				battleSuite = new BattleSuite(this, humanPlayer,
				        new BattleModel(model), lanMgr, isServer);
			}
		} else {
			humanPlayer = new HumanPlayer(1,
			        boardSize, this);
			// Offline, the AI always plays id 2 at difficulty 2. It gets its character from the
			// suite's model, so it must be set up after the suite exists.
			aiPlayer = new AIPlayer(2, boardSize);
			aiPlayer.setDifficultLv(2);
			logic = humanPlayer.getLogic();
			view = humanPlayer.getView();

			battleSuite = new BattleSuite(this, humanPlayer, aiPlayer);
			aiPlayer.setCharacter(battleSuite.getOriginBattleModel().character2);
		}

		viewSoundEffect = new ViewSoundEffect();
		view.setViewListener(viewSoundEffect);
		battleSuite.getBattleView().setSoundListener(battleViewSoundEffect);

		// Only the local character's listener loads the win and lose sounds, so the result cry
		// plays once and not once per side. Offline the local character is player 1.
		if (isServer || !isOnlineGame) {
			char1SoundEffect = new CharacterSoundEffect(battleSuite
			        .getCharacter1().getRace(), true);
			char2SoundEffect = new CharacterSoundEffect(battleSuite
			        .getCharacter2().getRace(), false);
		} else {
			char1SoundEffect = new CharacterSoundEffect(battleSuite
			        .getCharacter1().getRace(), false);
			char2SoundEffect = new CharacterSoundEffect(battleSuite
			        .getCharacter2().getRace(), true);
		}
		battleSuite.getCharacter1().setSoundListener(char1SoundEffect);
		battleSuite.getCharacter2().setSoundListener(char2SoundEffect);

		skillBarSoundEffect = new SkillBarSoundEffect();
		skillBarView = new SkillBarView(this,
		        humanPlayer.getSkillBarLogic());
		skillBarView.setSkillBarSoundListener(skillBarSoundEffect);
		humanPlayer.getSkillBarLogic().setSkillBarEvent(view);

		inputMulti = new InputMultiplexer();
		// The key handler is added first so that back and debug keys are seen before the player
		// input. The player input is added only when it really is an InputProcessor.
		inputMulti.addProcessor(input);
		IInput playerInput = humanPlayer.getInput();
		InputProcessor processor = null;
		if (playerInput instanceof InputProcessor) {
			processor = (InputProcessor) playerInput;
		}
		if (processor != null) {
			inputMulti.addProcessor(processor);
		}
		inputMulti.addProcessor(skillBarView);
		Gdx.input.setInputProcessor(inputMulti);

		if (Diamond.analytic != null) {
			// The listener always returns false and only sends analytics events. A gem combine with
			// a nonzero param2Y reports a matched gem, keyed by gemType.
			humanPlayer.getLogic().setLogicEventListener(new ILogic.LogicEvent() {

				@Override
				public boolean notifyListener(Command command) {
					if (Diamond.analytic != null) {
						if (command.commandId == Command.COMMAND_COMBINE_GEMS) {
							if (command.param2Y != 0) {
								if (Diamond.analytic != null) {
									switch (command.gemType) {
									case 1:
										Diamond.analytic.sendEvent(
										        AnalyticEvent.GEM_MATCHED,
										        "Gem physical");
										break;
									case 2:
										Diamond.analytic.sendEvent(
										        AnalyticEvent.GEM_MATCHED,
										        "Gem hp");
										break;
									case 3:
										Diamond.analytic.sendEvent(
										        AnalyticEvent.GEM_MATCHED,
										        "Gem money");
										break;
									case 4:
										Diamond.analytic.sendEvent(
										        AnalyticEvent.GEM_MATCHED,
										        "Gem magic");
										break;
									case 5:
										Diamond.analytic.sendEvent(
										        AnalyticEvent.GEM_MATCHED,
										        "Gem special");
										break;
									}
								}
							}
						} else if (command.commandId == Command.COMMAND_CREATE_SKILL_RIGHT) {
							// For a skill command, param2Y picks the skill level: 5, 6, or above 6. Gem
							// type 2 reports the same heal at any nonzero level.
							if (command.param2Y != 0) {
								switch (command.gemType) {
								case 1:
									if (command.param2Y == 5) {
										Diamond.analytic.sendEvent(
										        AnalyticEvent.SKILL_USE, "Shield");
									} else if (command.param2Y == 6) {
										Diamond.analytic.sendEvent(
										        AnalyticEvent.SKILL_USE, "Ice 1");
									} else if (command.param2Y > 6) {
										Diamond.analytic.sendEvent(
										        AnalyticEvent.SKILL_USE, "Ice 2");
									}
									break;
								case 2:
									Diamond.analytic.sendEvent(
									        AnalyticEvent.SKILL_USE, "Heal 25%");
									break;
								case 4:
									if (command.param2Y == 5) {
										Diamond.analytic.sendEvent(
										        AnalyticEvent.SKILL_USE, "Stun");
									} else if (command.param2Y == 6) {
										Diamond.analytic.sendEvent(
										        AnalyticEvent.SKILL_USE, "Elect 1");
									} else if (command.param2Y > 6) {
										Diamond.analytic.sendEvent(
										        AnalyticEvent.SKILL_USE, "Elect 2");
									}
									break;
								case 5:
									if (command.param2Y == 5) {
										Diamond.analytic.sendEvent(
										        AnalyticEvent.SKILL_USE,
										        "Reflect");
									} else if (command.param2Y == 6) {
										Diamond.analytic.sendEvent(
										        AnalyticEvent.SKILL_USE, "Fire 1");
									} else if (command.param2Y > 6) {
										Diamond.analytic.sendEvent(
										        AnalyticEvent.SKILL_USE, "Fire 2");
									}
									break;
								}
							}
						}
					}
					return false;
				}

			});

		}
	}

	/**
	 * Load all needed resources here.
	 * 
	 * @param asset
	 *            the asset manager
	 * @see com.renvavan.diamond.GameComponent#loadContent(com.badlogic.gdx.assets.AssetManager)
	 */
	@Override
	public void loadContent(final AssetManager asset) {

		// With an ads handler, the camera is centred and the batch projection refreshed before ads
		// are hidden. resize repeats the same steps.
		if (Diamond.adsHandler != null) {
			camera.toCenter();
			camera.update();
			game.updateSpriteBatchProjection();
			Diamond.adsHandler.showAds(false);
		}
		asset.load("gfx/battleImages.pack", TextureAtlas.class);
		asset.load("particle/particles.pack", TextureAtlas.class);

		asset.load("sound/anGem.mp3", Sound.class);
        asset.load("sound/button.mp3", Sound.class);
		asset.load("sound/click.ogg", Sound.class);
		asset.load("sound/illegal.ogg", Sound.class);
		asset.load("sound/loss.ogg", Sound.class);
		asset.load("sound/sp1.mp3", Sound.class);
		asset.load("sound/sp2.mp3", Sound.class);
		asset.load("sound/sp3.mp3", Sound.class);

		asset.load("sound/battleMusic.mp3", Music.class);

		asset.load("sound/Capcao1_Phanhoi.mp3", Sound.class);
		asset.load("sound/Capcao2_Hoaxa2.mp3", Sound.class);
		asset.load("sound/Capcao3_Hoanhietxa3.mp3", Sound.class);
		asset.load("sound/Capthap1_Bang2.mp3", Sound.class);
		asset.load("sound/Capthap1_khien.mp3", Sound.class);
		asset.load("sound/capThap3.mp3", Sound.class);
		asset.load("sound/Mathuat.mp3", Sound.class);
		asset.load("sound/Mathuat_Choang.mp3", Sound.class);
		asset.load("sound/Mathuat_Set2.mp3", Sound.class);
		asset.load("sound/Mathuat_Set3.mp3", Sound.class);
		asset.load("sound/VatLy.mp3", Sound.class);

		// Race sounds and atlases are queued only for the races of the two sides. These tests must
		// stay the same as the matching get calls, or get will throw.
		if (Setting.getRace() == Setting.RACE_PERSIAN
		        || Setting.enemyRace == Setting.RACE_PERSIAN) {
			asset.load("sound/KiemKhi.mp3", Sound.class);
			asset.load("sound/hassan_grunt.mp3", Sound.class);
		}
		if (Setting.getRace() == Setting.RACE_VAMPIRE
		        || Setting.enemyRace == Setting.RACE_VAMPIRE) {
			asset.load("sound/GioLoc.mp3", Sound.class);
			asset.load("sound/vampire_grunt.mp3", Sound.class);
		}

		switch (Setting.getRace()) {
		case Setting.RACE_VAMPIRE:
			asset.load("sound/winSound.mp3", Sound.class);
			asset.load("sound/loseSound.mp3", Sound.class);
			break;
		case Setting.RACE_PERSIAN:
			asset.load("sound/winSound.mp3", Sound.class);
			asset.load("sound/loseSound.mp3", Sound.class);
			break;
		default:
			asset.load("sound/winSound.mp3", Sound.class);
			asset.load("sound/loseSound.mp3", Sound.class);
			break;
		}
		asset.load("gfx/gems.pack", TextureAtlas.class);
		if (Setting.getRace() == Setting.RACE_VAMPIRE
		        || Setting.enemyRace == Setting.RACE_VAMPIRE) {
			asset.load("gfx/vampire.pack", TextureAtlas.class);
		}
		if (Setting.getRace() == Setting.RACE_PERSIAN
		        || Setting.enemyRace == Setting.RACE_PERSIAN) {
			asset.load("gfx/persian.pack", TextureAtlas.class);
		}
		asset.load("gfx/skillAnimations.pack", TextureAtlas.class);
		asset.load("gfx/gemboard_512x512.jpg", Texture.class);
		asset.load("gfx/bg_64x64.png", Texture.class);
		asset.load("font/Diamond.fnt", BitmapFont.class);
		asset.load("font/Combo.fnt", BitmapFont.class);
		asset.load("font/battle.fnt", BitmapFont.class);
		asset.load("font/time.fnt", BitmapFont.class);
		asset.load("gfx/lightning.atlas", TextureAtlas.class);
		asset.load("gfx/square.jpg", Texture.class);
	}

	/**
	 * New game.
	 * 
	 * @param battleModel
	 *            the battle model
	 */
	public void newGame(final BattleModel battleModel) {
		// Both players are reset at once. The new battle model is applied later on the render
		// thread through postRunnable.
		if (humanPlayer != null) humanPlayer.newGame();
		if (aiPlayer != null) aiPlayer.newGame();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				battleSuite.setBattleModel(battleModel);
			}
		});

	}

	/**
	 * Notify game over.
	 */
	public void notifyGameOver() {
		Model model = logic.getModel();
		// All chests are opened before the totals are copied, so chest rewards are counted in the
		// score that is submitted.
		model.openAllChest();
		Score score = charScore;
		// Nothing is submitted when no local score came through gameOver.
		if (score != null) {
			score.totalNumberOfCombo = model.totalCombo;
			score.totalNumberOfGems = model.getTotalGemsCollected();
			score.totalNumberOfGoldCollected = model.getGoldCollected();
			score.smallChestOpened = model.getSmallChestEarned();
			score.bigChestOpened = model.getBigChestEarned();
			Setting.submitScore(score.getTotalScore());
			Setting.addMedal(score.calculateMedal());
		}
	}

	/**
	 * Pause.
	 * 
	 * @see com.renvavan.diamond.GameComponent#pause()
	 */
	@Override
	public void pause() {
		if (Diamond.backGround != null) {
			Diamond.backGround.setVisible(true);
		}
		pause = true;
		// The music is only paused when music is on, which matches the condition resumeComplete
		// uses to play it again.
		if (Setting.isMusicOn() && bgMusic != null) {
			bgMusic.pause();
		}
	}

	/**
	 * Play music.
	 * 
	 * @param play
	 *            the play
	 */
	public void playMusic(final boolean play) {
		if (play) bgMusic.play();
		else bgMusic.pause();
	}

	/**
	 * Process.
	 * 
	 * @param deltaTime
	 *            the delta time
	 * @see com.renvavan.diamond.GameComponent#process(float)
	 */
	@Override
	public void process(final float deltaTime) {
		// An online game keeps playing while paused. Offline, the players, the suite and the skill
		// bar freeze.
		if (!pause || isOnlineGame) {
			humanPlayer.process(deltaTime);
			if (aiPlayer != null) aiPlayer.process(deltaTime);
			battleSuite.process(deltaTime);
			skillBarView.process(deltaTime);

			// While hints are shown and allowed, a hint search runs every frame.
			if (view.getShowHint() && view.getHintAble()) {
				logic.findHint();
			}
			humanPlayer.tryActiveGaugeIfFull();
		}
	}

	/**
	 * Reactive input.
	 */
	public void reactiveInput() {
		if (!isPopupInUse()) Gdx.input.setInputProcessor(inputMulti);
		isInputLocked = false;
	}

	/**
	 * Reset input.
	 * 
	 * @see com.renvavan.diamond.GameComponent#resetInput()
	 */
	@Override
	public void resetInput() {
		Gdx.input.setInputProcessor(inputMulti);
	}

	/**
	 * Resign.
	 */
	public void resign() {
		battleSuite.resign();
	}

	/**
	 * Resize.
	 * 
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @see com.renvavan.diamond.GameComponent#resize(int, int)
	 */
	@Override
	public void resize(final int width, final int height) {
		if (Diamond.adsHandler != null) {
			camera.toCenter();
			camera.update();
			game.updateSpriteBatchProjection();
			Diamond.adsHandler.showAds(false);
		}
	}

	/**
	 * Resume complete.
	 * 
	 * @see com.renvavan.diamond.GameComponent#resumeComplete()
	 */
	@Override
	protected void resumeComplete() {
		if (Diamond.backGround != null) {
			Diamond.backGround.setVisible(false);
		}
		if (Setting.isMusicOn() && bgMusic != null) {
			bgMusic.play();
		}
		// With the in-game menu open, resuming leaves the game paused.
		if (menu != null && menu.inUse) {
			System.out.println("menu is active, return!");
		} else {
			// Offline, returning to the app shows the resume dialog and stays paused. Online play,
			// or a dialog already in use, just clears the pause.
			if (isOnlineGame || (resumeDialog != null && resumeDialog.inUse)) {
				pause = false;
			} else {
				showResumeDialog();
			}
		}

	}

	/**
	 * Return from ingame menu.
	 */
	public void returnFromIngameMenu() {
		pause = false;
		menu.inUse = false;
	}

	/**
	 * Sets the ready to sort.
	 * 
	 * @param canSort
	 *            the can sort
	 */
	public void setReadyToSort(final boolean canSort) {
		skillBarView.setReadyToSort(canSort);
	}

	/**
	 * Sets the skill lock.
	 * 
	 * @param isLock
	 *            the is lock
	 */
	public void setSkillLock(final boolean isLock) {
		skillBarView.setSkillLock(isLock);
	}

	/**
	 * Shows the result page.
	 */
	public void showResultPage() {
		// A 3-second fade-out runs before the result page replaces this game.
		Fade fade = new Fade(game, false);
		fade.setFadeTime(3f);
		fade.setFadeEvent(new Fade.FadeEvent() {
			@Override
			public void stop() {
				quit();
				// This needs a local score by the time the fade ends, because charScore is read
				// without a null check.
				ResultPage.isWin = charScore.isWin;
				ResultPage page = new ResultPage(game, charScore);
				if (!isOnlineGame) page.setRestartAble(true);
				page.execute();
				Fade fadeIn = new Fade(game, true);
				game.addComponent(fadeIn);
			}
		});
		game.addComponent(fade);
		// Input is switched off during the fade so no move or menu key reaches the finished
		// battle.
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * Show resume dialog.
	 */
	public void showResumeDialog() {
		// The dialog is created once. Later calls reset its input and run it again with the same
		// callback.
		if (resumeDialog == null) {
			resumeDialog = new RemindDialog(game, "GAME PAUSED!",
			        Game.this, assetManager);
			resumeDialog.setCallback(new RemindDialog.RemindDialogCallBack() {
				@Override
				public void dialogProcess() {
					// The dialog callback restarts the music, clears the pause and marks the
					// dialog free, so back works again.
					if (Setting.isMusicOn() && bgMusic != null)
						bgMusic.play();
					pause = false;
					resumeDialog.inUse = false;
				}
			});
			resumeDialog.inUse = true;
			resumeDialog.execute();
		} else {
			resumeDialog.resetInput();
			resumeDialog.inUse = true;
			resumeDialog.execute();
		}
	}

	/**
	 * Skill active.
	 * 
	 * @param id
	 *            the id
	 */
	public void skillActive(final int id) {
		skillBarView.skillActive(id);
	}

	/**
	 * Skill sort.
	 * 
	 * @param i
	 *            the i
	 * @param j
	 *            the j
	 */
	public void skillSort(final int i, final int j) {
		skillBarView.skillSort(i, j);
	}

	/**
	 * Try active m gauge.
	 * 
	 * @return true, if successful
	 */
	public boolean tryActiveMagGauge() {
		// On success, the analytics event reports the skill level just used, plus one.
		if (humanPlayer.trySkillGauge(4)) {
			if (Diamond.analytic != null) {
				Diamond.analytic.sendEvent(
						AnalyticEvent.CHAR_ATTACK_MAGIC,
						String.valueOf(humanPlayer.getMagicGaugeLogic()
								.getJustActiveSkillLv() + 1));
			}
			return true;
		}
		return false;
	}

	/**
	 * Try active p gauge.
	 * 
	 * @return true, if successful
	 */
	public boolean tryActivePhysGauge() {
		if (humanPlayer.trySkillGauge(1)) {
			if (Diamond.analytic != null) {
				Diamond.analytic.sendEvent(
						AnalyticEvent.CHAR_ATTACK_PHYSICAL,
						String.valueOf(humanPlayer.getPhysicGaugeLogic()
								.getJustActiveSkillLv() + 1));
			}
			return true;
		}
		return false;
	}

	/**
	 * Try active s gauge.
	 * 
	 * @return true, if successful
	 */
	public boolean tryActiveSpecGauge() {
		if (humanPlayer.trySkillGauge(5)) {
			if (Diamond.analytic != null) {
				Diamond.analytic.sendEvent(
						AnalyticEvent.CHAR_ATTACK_SPECIAL,
						String.valueOf(humanPlayer.getSpecialGaugeLogic()
								.getJustActiveSkillLv() + 1));
			}
			return true;
		}
		return false;
	}
}
