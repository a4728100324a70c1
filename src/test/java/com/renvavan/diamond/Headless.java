package com.renvavan.diamond;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.renvavan.diamond.battle.skills.Effect;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.Gem;
import com.renvavan.diamond.ui.TextDecal;
import com.renvavan.diamond.ui.TextDecalPool;

/**
 * Test helper: the headless backend has no GL, so this sets one that does nothing but reports
 * shaders as compiled and linked; textures, sprite batches and fonts can then be made without a
 * screen. It also runs a game headless as the desktop start would.
 */
public class Headless {
	public static LibgdxGame game;

	/** Counted down once the last game run is disposed, so that no two games draw at once. */
	private static CountDownLatch disposed = new CountDownLatch(0);

	/**
	 * Sets one proxy as both Gdx.gl and Gdx.gl20. Shader and program queries write 1 only for
	 * compile and link status and 0 for anything else, so status checks pass and logs read as
	 * empty. glGetError gives 0, which is GL's value for no error.
	 */
	public static void mockGL() {
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] { GL20.class },
				(proxy, method, args) -> {
					String name = method.getName();
					// args[2] is the IntBuffer out parameter. The absolute put at index 0 leaves
					// its position unchanged.
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
						((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_COMPILE_STATUS
								|| (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
					// Void methods and methods returning objects or other types get null.
					Class<?> type = method.getReturnType();
					if (type == String.class)
						return "";
					if (type == boolean.class)
						return false;
					if (type == float.class)
						return 0f;
					// Objects made by glCreate* and glGen* need a handle other than 0.
					return type == int.class ? (name.equals("glGetError") ? 0 : 1) : null;
				});
	}

	/** Starts a headless application that runs nothing, for code that needs Gdx but no game loop. */
	public static void start() {
		// If Gdx.app is already set, no second application is made.
		if (Gdx.app == null)
			new HeadlessApplication(new ApplicationAdapter() {
			});
		// Set after the application exists, so the proxy is the GL in use however Gdx.app was set.
		mockGL();
	}

	/**
	 * Runs the game headless, frames as fast as they come, on a 480x768 screen (the camera's size)
	 * whose frames are 1/60 s long, with an input that keeps its processor, the tween accessors
	 * that Diamond registers, and the settings saved in the given folder.
	 */
	public static void run(final LibgdxGame listener, final File settings) throws InterruptedException {
		// Gdx.app.exit() does not wait: the game before may still draw its last frame (a game that
		// crashed is never disposed, and is waited for 60 s).
		disposed.await(60, TimeUnit.SECONDS);
		// The latch is swapped before the new application starts, so the next run waits for this
		// one. done holds this run's latch, so its dispose never counts down a later run's latch.
		final CountDownLatch done = disposed = new CountDownLatch(1);
		game = listener;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// With 0 the loop does not sleep between frames.
		config.updatesPerSecond = 0;
		new HeadlessApplication(new ApplicationListener() {
			public void create() {
				// Runs on the game thread before listener.create, so the game's shaders and
				// textures are made against the proxy.
				mockGL();
				Gdx.graphics = new MockGraphics() {
					public int getWidth() {
						return 480;
					}

					public int getHeight() {
						return 768;
					}

					// Fixed whatever the real time, so every frame moves the game by the same
					// step.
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
				// Registered before listener.create, since the game may start tweens there.
				Tween.registerAccessor(Sprite.class, new SpriteAccessor());
				Tween.registerAccessor(Button.class, new ButtonAccessor());
				Tween.registerAccessor(ParticleEffectPool.PooledEffect.class, new ParticleAccessor());
				Tween.registerAccessor(TextDecalPool.PooledTextDecal.class, new TextDecalAccessor());
				// Both the pooled and the plain decal class get this accessor, so tweens on either
				// one find it.
				Tween.registerAccessor(TextDecal.class, new TextDecalAccessor());
				Tween.registerAccessor(Gem.class, new GemAccessor());
				Tween.registerAccessor(Effect.class, new EffectAccessor());
				listener.create();
			}

			public void resize(int width, int height) {
				listener.resize(width, height);
			}

			public void render() {
				listener.render();
			}

			public void pause() {
				listener.pause();
			}

			public void resume() {
				listener.resume();
			}

			public void dispose() {
				try {
					listener.dispose();
				} finally {
					done.countDown();
				}
			}
		}, config) {
			@Override
			public Preferences getPreferences(String name) {
				// Each preferences name is a file in the settings folder, so one run's settings
				// stay apart from another's.
				return new HeadlessPreferences(new FileHandle(new File(settings, name)));
			}
		};
	}

	/** Taps the input at a point of the game's camera, as a finger on the screen would. */
	public static void tap(InputProcessor input, float x, float y) {
		Vector3 p = GameCamera.fromGameToWindowCoordinate(game.getCamera(), x, y);
		// Window y counts down from the top. For example, p.y 100 on the 768-high screen gives
		// 668.
		int windowX = (int) p.x, windowY = Gdx.graphics.getHeight() - (int) p.y;
		input.touchDown(windowX, windowY, 0, 0);
		input.touchUp(windowX, windowY, 0, 0);
	}

	/** Runs the step on the game thread once a frame until it returns true. */
	public static void untilOnGameThread(final Callable<Boolean> step) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				try {
					// Not done yet: posted again, so it runs once more on the next frame.
					if (step.call())
						done.countDown();
					else
						Gdx.app.postRunnable(this);
				} catch (Exception e) {
					// This ends the step on the game thread. done is then never counted down, and
					// the await below fails after 60 s.
					throw new RuntimeException(e);
				}
			}
		});
		assertTrue(done.await(60, TimeUnit.SECONDS));
	}
}
