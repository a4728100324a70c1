package com.renvavan.diamond.components;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Gdx;
import com.renvavan.diamond.Headless;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;

/**
 * The LAN lobby. It searches and hosts, so this runs only inside a network namespace that holds
 * just loopback (test.sh runs every test in one).
 */
public class LanConnectionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	volatile LanConnection lobby;

	@Test
	public void closingTheGameWhileHostingInTheLobbyStopsTheHost() throws Exception {
		// Counted down only once dispose has finished.
		final CountDownLatch closed = new CountDownLatch(1);
		Headless.run(new LibgdxGame() {
			@Override
			public void initGameComponents() {
				Setting.setFirstStart(false);
				lobby = new LanConnection(this);
				lobby.execute();
			}

			@Override
			public void dispose() {
				super.dispose();
				closed.countDown();
			}
		}, folder.getRoot());
		// Create, once the lobby has loaded; the host starts when the lobby's first search ends
		Headless.untilOnGameThread(() -> Gdx.input.getInputProcessor() != null);
		Headless.untilOnGameThread(() -> {
			lobby.doCreate();
			return true;
		});
		// once the host is up, the player closes the game
		Headless.untilOnGameThread(() -> {
			// The connection succeeds only once the host listens, so the game is closed while it
			// is still hosting.
			try (Socket probe = new Socket("127.0.0.1", 11235)) {
				Gdx.app.exit();
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		// A new socket on the same port below would throw if the host still held it.
		assertTrue(closed.await(30, TimeUnit.SECONDS));
		// the host's port is free again
		new ServerSocket(11235).close();
	}
}
