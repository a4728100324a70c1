package com.renvavan.diamond.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.Headless;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.CheckBox;

public class MenuTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The headless backend's music does nothing; this one keeps its state. */
	static class KeptMusic extends MockMusic {
		volatile boolean playing, looping;

		public void play() {
			playing = true;
		}

		public void pause() {
			playing = false;
		}

		public void stop() {
			playing = false;
		}

		public boolean isPlaying() {
			return playing;
		}

		public void setLooping(boolean isLooping) {
			looping = isLooping;
		}

		public boolean isLooping() {
			return looping;
		}
	}

	volatile KeptMusic music;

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
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void musicPlaysWhenOnAndPausesWhenTheMusicBoxIsUnchecked() throws Exception {
		new HeadlessApplication(new LibgdxGame() {
			{
				Headless.game = this;
			}

			@Override
			public void create() {
				Headless.mockGL();
				// a 480x768 window, the camera's size, and an input that keeps its processor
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
				Gdx.audio = new MockAudio() {
					public Music newMusic(FileHandle file) {
						return music = new KeptMusic();
					}
				};
				super.create();
			}

			@Override
			public void initGameComponents() {
				Setting.setMusic(true);
				new Menu(this).execute();
			}
		}) {
			@Override
			public Preferences getPreferences(String name) {
				return new HeadlessPreferences(new FileHandle(new File(folder.getRoot(), name)));
			}
		};
		try {
			untilOnGameThread(() -> music != null && music.isPlaying());
			assertTrue(music.isLooping());

			// Escape opens the settings popup, whose input lists the close button, the Music label
			// and then the Music box.
			untilOnGameThread(() -> Gdx.input.getInputProcessor().keyDown(Keys.ESCAPE));
			untilOnGameThread(() -> {
				InputProcessor input = Gdx.input.getInputProcessor();
				if (!(input instanceof InputMultiplexer)
						|| !(((InputMultiplexer) input).getProcessors().get(2) instanceof CheckBox))
					return false;
				CheckBox box = (CheckBox) ((InputMultiplexer) input).getProcessors().get(2);
				Vector3 p = GameCamera.fromGameToWindowCoordinate(Headless.game.getCamera(), box.getX() + 1,
						box.getY() + 1);
				input.touchDown((int) p.x, Gdx.graphics.getHeight() - (int) p.y, 0, 0);
				input.touchUp((int) p.x, Gdx.graphics.getHeight() - (int) p.y, 0, 0);
				return true;
			});
			assertFalse(music.isPlaying());
			assertFalse(Setting.isMusicOn());
		} finally {
			Gdx.app.exit();
		}
	}
}
