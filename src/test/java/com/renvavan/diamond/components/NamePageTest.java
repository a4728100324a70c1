package com.renvavan.diamond.components;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.Headless;
import com.renvavan.diamond.IComponent;
import com.renvavan.diamond.LibgdxGame;

public class NamePageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	volatile boolean comingSoon;

	@Test
	public void tappingTheFemaleBoxShowsComingSoon() throws Exception {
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
				super.create();
			}

			@Override
			public void initGameComponents() {
				new NamePage(this).execute();
			}

			@Override
			public void addComponent(IComponent component) {
				comingSoon |= component instanceof RemindDialog;
				super.addComponent(component);
			}
		}) {
			@Override
			public Preferences getPreferences(String name) {
				return new HeadlessPreferences(new FileHandle(new File(folder.getRoot(), name)));
			}
		};
		try {
			MenuTest.untilOnGameThread(() -> Gdx.input.getInputProcessor() != null);
			// The female box sits right of the centre line, 190 above the bottom of the popup
			// that is centred in the 480x768 view: its corner is at (280, 334).
			MenuTest.untilOnGameThread(() -> {
				Vector3 p = GameCamera.fromGameToWindowCoordinate(Headless.game.getCamera(), 290, 344);
				Gdx.input.getInputProcessor().touchDown((int) p.x, 768 - (int) p.y, 0, 0);
				return true;
			});
			assertTrue(comingSoon);
		} finally {
			Gdx.app.exit();
		}
	}
}
