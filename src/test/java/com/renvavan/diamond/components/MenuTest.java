/*
 * Runs the menu on the headless backend and checks that music loops while the Music setting is on,
 * then stops once the settings popup's Music box is tapped. create installs an audio stub whose
 * music objects keep their play and looping state, and stores the newest one in a field the test
 * thread reads. The test waits for playback, sends Escape, waits for a CheckBox at index 2 of the
 * popup's multiplexer, taps it, and checks the music and the stored setting.
 */
package com.renvavan.diamond.components;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.files.FileHandle;
import com.renvavan.diamond.Headless;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.CheckBox;

public class MenuTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The headless backend's music does nothing; this one keeps its state. */
	static class KeptMusic extends MockMusic {
		/**
		 * Volatile because play and setLooping run on the game thread while the asserts read these
		 * flags from the test thread.
		 */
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

	@Test
	public void musicPlaysWhenOnAndPausesWhenTheMusicBoxIsUnchecked() throws Exception {
		Headless.run(new LibgdxGame() {
			@Override
			public void create() {
				// Installed before super.create() so that any music created from then on is a
				// KeptMusic.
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
		}, folder.getRoot());
		try {
			Headless.untilOnGameThread(() -> music != null && music.isPlaying());
			assertTrue(music.isLooping());

			// Escape opens the settings popup, whose input lists the close button, the Music label
			// and then the Music box.
			Headless.untilOnGameThread(() -> Gdx.input.getInputProcessor().keyDown(Keys.ESCAPE));
			Headless.untilOnGameThread(() -> {
				InputProcessor input = Gdx.input.getInputProcessor();
				// Returning false leaves the condition unmet until the popup's input is in place;
				// the tap then lands one unit inside the box's corner.
				if (!(input instanceof InputMultiplexer)
						|| !(((InputMultiplexer) input).getProcessors().get(2) instanceof CheckBox))
					return false;
				CheckBox box = (CheckBox) ((InputMultiplexer) input).getProcessors().get(2);
				Headless.tap(input, box.getX() + 1, box.getY() + 1);
				return true;
			});
			assertFalse(music.isPlaying());
			assertFalse(Setting.isMusicOn());
		} finally {
			// In finally so that a failed assertion still stops the game.
			Gdx.app.exit();
		}
	}
}
