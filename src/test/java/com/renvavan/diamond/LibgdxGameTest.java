/*
 * Runs LibgdxGame on a headless application with four recording parts: a background one and three
 * foreground ones that finish after 1, 5 and 3 frames. The first foreground part removes the
 * second during its first render. Each render appends the part's name to one shared list, and
 * dispose counts are kept per part. The game's dispose releases a latch, and then the test checks
 * the order of the first eight renders and which parts were disposed.
 */
package com.renvavan.diamond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class LibgdxGameTest {
	static final ArrayList<String> rendered = new ArrayList<String>();

	static class Part implements IComponent {
		final String name;
		final int frames;
		final boolean background;
		int renders, disposes;
		IComponent removeOnFirstFrame;

		Part(String name, int frames, boolean background) {
			this.name = name;
			this.frames = frames;
			this.background = background;
		}

		public void render(float delta, SpriteBatch batch) {
			renders++;
			rendered.add(name);
			// Headless.game is set in the game's initializer, before HeadlessApplication starts
			// the loop, so it is never null when a part renders.
			if (removeOnFirstFrame != null && renders == 1)
				Headless.game.removeComponent(removeOnFirstFrame);
		}

		public boolean isFinish() {
			// A background part never finishes. Any other part finishes once it has rendered
			// `frames` times, for example "c" with 3 after its third frame.
			return !background && renders >= frames;
		}

		public boolean isBackgroundMode() {
			return background;
		}

		public void dispose() {
			disposes++;
		}

		public void resize(int width, int height) {
		}

		public void pause() {
		}

		public void resume() {
		}

		public void quit() {
		}

		public boolean isVisible() {
			return false;
		}

		public void setVisible(boolean value) {
		}

		public void setBackgroundMode(boolean value) {
		}
	}

	@Test
	public void rendersInOrderDisposesFinishedAndExitsWithOnlyBackgroundLeft() throws Exception {
		final Part background = new Part("bg", 0, true);
		final Part shortLived = new Part("a", 1, false);
		final Part removed = new Part("b", 5, false);
		final Part longLived = new Part("c", 3, false);
		shortLived.removeOnFirstFrame = removed;
		final CountDownLatch exited = new CountDownLatch(1);
		new HeadlessApplication(new LibgdxGame() {
			{
				Headless.game = this;
			}

			@Override
			public void create() {
				// The headless backend has no GL, so the stub GL is set before super.create()
				// builds anything that needs it.
				Headless.mockGL();
				super.create();
			}

			@Override
			public void initGameComponents() {
				addComponent(background);
				addComponent(shortLived);
				addComponent(removed);
				addComponent(longLived);
			}

			@Override
			public void dispose() {
				super.dispose();
				exited.countDown();
			}
		});
		assertTrue("the game exits once only background components are left", exited.await(10, TimeUnit.SECONDS));
		// Frame 1 renders bg, a, b, c: b still renders although a removed it earlier in that
		// frame. Frame 2 renders bg, c because a has finished, and frame 3 renders bg, c, after
		// which c has finished.
		assertEquals("[bg, a, b, c, bg, c, bg, c]", rendered.subList(0, 8).toString());
		assertEquals(1, shortLived.disposes);
		assertEquals(1, longLived.disposes);
		assertEquals("a removed component is not disposed", 0, removed.disposes);
		assertEquals("the background is disposed with the game", 1, background.disposes);
	}
}
