/*
 * Plays a host and a joiner DiamondLanManager against each other over loopback in one JVM. A
 * single headless app for the class processes every adapter in `running` on each frame. The
 * helpers discover and join the host, trade invitation and characters, then start a battle: a
 * ServerAdapter on the host and a ClientAdapter on the joiner, with Fighter callbacks that play
 * every skill at once. Callbacks from other threads write volatile fields, which the test thread
 * polls with await or reaches by posting to the render thread. The cases are a battle played to
 * game over, each side leaving, a second joiner turned away, and a second host on a taken port.
 */
package com.renvavan.diamond.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.esotericsoftware.kryonet.ClientWithInfo;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.battle.Character;
import com.renvavan.diamond.battle.ClientAdapter;
import com.renvavan.diamond.battle.IAdapter;
import com.renvavan.diamond.battle.ServerAdapter;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A host and a joiner in one JVM over loopback. Discovery broadcasts, so this runs only inside a
 * network namespace that holds just loopback (test.sh runs every test in one).
 */
public class DiamondLanManagerTest {

	/** The adapters that the render thread processes every frame, as BattleSuite.process does. */
	private static final List<IAdapter> running = new CopyOnWriteArrayList<IAdapter>();
	/**
	 * The app is started once for the class and exited after its last test; tearDown only clears
	 * the adapters and disposes the managers.
	 */
	private static HeadlessApplication app;
	/**
	 * The game has no components and is shared by every manager made here.
	 */
	private static LibgdxGame game;

	private DiamondLanManager host;
	private DiamondLanManager joiner;
	/**
	 * The first constructor argument becomes the max hp the joiner reads back; the first test's
	 * two gem batches do exactly 71 damage.
	 */
	private final Character hostChar = new Character(71, 500);
	private final Character joinerChar = new Character(100, 500);
	/**
	 * These are set by the managers' callbacks and polled by the test thread, hence volatile.
	 */
	private volatile String invitation;
	private volatile Character hostEnemy;
	private volatile Character joinerEnemy;

	@BeforeClass
	public static void startGdx() {
		app = new HeadlessApplication(new ApplicationAdapter() {
			@Override
			public void render() {
				// The render thread processes every adapter each frame; the copy-on-write list
				// lets the test thread add or clear adapters while a frame iterates.
				for (IAdapter adapter : running) adapter.process(Gdx.graphics.getDeltaTime());
			}
		}, new HeadlessApplicationConfiguration());
		game = new LibgdxGame() {
			@Override
			public void initGameComponents() {
			}
		};
	}

	@AfterClass
	public static void stopGdx() {
		app.exit();
	}

	@After
	public void tearDown() {
		// Clearing first means later frames stop processing this test's adapters. A manager set to
		// null by a test is not disposed twice.
		running.clear();
		if (host != null) host.dispose();
		if (joiner != null) joiner.dispose();
	}

	/**
	 * Stands in for BattleCharacter: it asks for a skill at the start and after each one, finishes
	 * every skill at once, and keeps the end command and the score.
	 */
	private static final class Fighter implements IAdapter.IAdapterCallBack {
		private final int id;
		private final IAdapter adapter;
		volatile boolean started;
		/**
		 * endType stays -1 until an end command arrives.
		 */
		volatile int endType = -1;
		volatile int winner;
		volatile Score score;

		Fighter(int id, IAdapter adapter) {
			this.id = id;
			this.adapter = adapter;
			adapter.setAdapterCallBack(id, this);
		}

		@Override
		public void gameStart(BattleModel model) {
			started = true;
			adapter.requestNextSkill(id);
		}

		@Override
		public void gotNextSkill(BattleCommand skill) {
			// Types 6, 7 and 9 end the fight, so the fighter records the type and player and asks
			// for nothing more. The tests expect 6 after the joiner wins and 9 when the other side
			// leaves.
			if (skill.commandType == 6 || skill.commandType == 7 || skill.commandType == 9) {
				endType = skill.commandType;
				winner = skill.playerId;
				return;
			}
			// Any other skill counts as done at once and the next is requested, so the battle runs
			// without waiting on animations.
			adapter.notifySkillDone(id, skill);
			adapter.requestNextSkill(id);
		}

		@Override
		public void updatedModel(BattleModel model) {
		}

		@Override
		public void gameOver(Score score) {
			this.score = score;
		}
	}

	/** LanConnection's callbacks, empty where it does nothing. */
	private static class Lobby implements DiamondLanManager.LanConnectionCallBack {
		@Override public void invitationReceive(String name) {}
		@Override public void gotInfo(Character character) {}
		@Override public void serverCreationFail() {}
		@Override public void serverAcept() {}
		@Override public void serverRefuse() {}
		@Override public void serverBusy() {}
		@Override public void clientCancel() {}
	}

	/**
	 * Adapters are processed on the render thread, so the test changes them there and waits up to
	 * 30 seconds for the runnable.
	 */
	private static void onRenderThread(final Runnable runnable) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				runnable.run();
				done.countDown();
			}
		});
		assertTrue(done.await(30, TimeUnit.SECONDS));
	}

	/**
	 * This polls every 10 ms and fails, naming what it waited for, once 30 seconds have passed.
	 */
	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		final long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private void createHost() {
		// false makes this manager the host; joiners and the searcher pass true.
		host = new DiamondLanManager(game, false);
		host.setServerInfo("Host, lv 3");
		host.setLanConnectionCallBack(new Lobby() {
			@Override
			public void invitationReceive(String name) {
				invitation = name;
				// The host accepts every invitation, and sends its own character only once the
				// joiner's has arrived.
				host.sendAcept();
			}

			@Override
			public void gotInfo(Character character) {
				hostEnemy = character;
				host.sendInfoToClient(hostChar);
			}
		});
	}

	/**
	 * LanConnection.doJoin and setConnectionCallBack: connect, invite; the host agrees, then the
	 * joiner's Character goes over and the host's comes back.
	 */
	private void join(InetAddress address) throws Exception {
		joiner = new DiamondLanManager(game, true);
		joiner.clientConnect(address);
		// The callbacks are set before the invitation is sent, so the host's acceptance always
		// finds serverAcept ready.
		joiner.setLanConnectionCallBack(new Lobby() {
			@Override
			public void serverAcept() {
				joiner.sendInfoToServer(joinerChar);
			}

			@Override
			public void gotInfo(Character character) {
				joinerEnemy = character;
			}
		});
		joiner.sendInvitation("Joiner, lv 2");
		// The chain runs: invitation, acceptance, the joiner's character to the host, the host's
		// character back. Both characters being set means all of it arrived.
		await("the Characters", () -> hostEnemy != null && joinerEnemy != null);
	}

	/**
	 * What BattleSuite joins on each side (the host is player 1 with a ServerAdapter, the joiner
	 * player 2 with a ClientAdapter, each side with both characters), readied and started.
	 */
	private Fighter[] startBattle() throws InterruptedException {
		final ServerAdapter server = new ServerAdapter(new BattleModel(hostChar, hostEnemy), 1, host);
		final ClientAdapter client = new ClientAdapter(2, joiner, joiner);
		// Both player ids get a fighter on each adapter. fighters[0] is the host's player 1 and
		// fighters[3] the joiner's player 2, the two the tests watch.
		final Fighter[] fighters = { new Fighter(1, server), new Fighter(2, server), new Fighter(1, client), new Fighter(2, client) };
		onRenderThread(() -> {
			running.add(server);
			running.add(client);
			server.ready(1);
			client.ready(2);
		});
		await("the start", () -> fighters[0].started && fighters[3].started);
		return fighters;
	}

	@Test
	public void hostIsFoundJoinedAndABattleIsPlayedToTheEnd() throws Exception {
		createHost();
		final DiamondLanManager searcher = new DiamondLanManager(game, true);
		// Of the hosts discovery finds, the one whose info matches setServerInfo is taken.
		final List<ClientWithInfo.HostInfo> found = searcher.discoverHost();
		searcher.dispose();
		ClientWithInfo.HostInfo hostInfo = null;
		for (ClientWithInfo.HostInfo info : found) {
			if (info.info.equals("Host, lv 3")) hostInfo = info;
		}
		assertNotNull("the host answers discovery with its info: " + found.size(), hostInfo);
		assertTrue(hostInfo.address.isLoopbackAddress());

		joinerChar.name = "Joiner";
		// Builds the Character's text form, which leaves its gdx StringBuilder set.
		joinerChar.getData();
		hostChar.name = "Host";
		join(hostInfo.address);
		assertEquals("Joiner, lv 2", invitation);
		assertEquals("Joiner", hostEnemy.name);
		assertEquals("Host", joinerEnemy.name);
		// The joiner sees the host's max hp as the 71 given to hostChar.
		assertEquals(71, joinerEnemy.getMaxHp());

		final Fighter[] fighters = startBattle();
		final Fighter hostPlayer = fighters[0], joinerPlayer = fighters[3];
		// Two batches of physic gems (type 1) in one frame, as Player sends each settled turn. With
		// the default atk1 15 and def 17, and 5 power a gem, they do 15 * 50 / 10 - 17 = 58 and
		// 15 * 20 / 10 - 17 = 13 damage, exactly the host's 71 hp.
		onRenderThread(() -> {
			joinerPlayer.adapter.commitNewSkill(2, gems(10));
			joinerPlayer.adapter.commitNewSkill(2, gems(4));
		});
		await("game over on both sides", () -> hostPlayer.score != null && joinerPlayer.score != null);
		assertFalse(hostPlayer.score.isWin);
		assertTrue(joinerPlayer.score.isWin);
		// 58 + 13 gives the 71 the joiner dealt, leaving the host none.
		assertEquals(71, joinerPlayer.score.totalNumberOfDamageDealt);
		assertEquals(0, hostPlayer.score.ramainBlood);
		await("the end command", () -> joinerPlayer.endType != -1);
		assertEquals(6, joinerPlayer.endType);
		assertEquals(2, joinerPlayer.winner);
	}

	private static LinkedList<Command> gems(int count) {
		// Each batch holds one combine command for physic gems, with the gem count in param2Y.
		final Command command = Command.obtain();
		command.commandId = Command.COMMAND_COMBINE_GEMS;
		command.gemType = 1;
		command.param2Y = count;
		final LinkedList<Command> batch = new LinkedList<Command>();
		batch.add(command);
		return batch;
	}

	@Test
	public void joinerLeavingEndsTheHostsBattleAsADisconnect() throws Exception {
		createHost();
		join(InetAddress.getLoopbackAddress());
		final Fighter[] fighters = startBattle();
		joiner.dispose();
		// Nulling the field keeps tearDown from disposing the joiner again.
		joiner = null;
		await("the disconnect", () -> fighters[0].endType != -1);
		assertEquals(9, fighters[0].endType);
	}

	@Test
	public void aSecondJoinerIsTurnedAwayAndTheHostsBattleGoesOn() throws Exception {
		createHost();
		join(InetAddress.getLoopbackAddress());
		final Fighter[] fighters = startBattle();
		// another player joins the host in the battle; the host closes that connection at once
		final DiamondLanManager other = new DiamondLanManager(game, true);
		// The fighter is set on its adapter before connecting, so the end command the host's
		// refusal causes cannot be missed.
		final Fighter turnedAway = new Fighter(2, new ClientAdapter(2, other, other));
		other.clientConnect(InetAddress.getLoopbackAddress());
		await("the turned away joiner", () -> turnedAway.endType != -1);
		other.dispose();
		// One more render frame passes, so any end command the refusal caused for the battle has
		// been processed before the fighters are checked.
		onRenderThread(() -> {});
		assertEquals(-1, fighters[0].endType);
		assertEquals(-1, fighters[3].endType);
	}

	@Test
	public void hostingOnAPortAlreadyTakenReportsTheFailure() throws Exception {
		createHost();
		// The flag is read straight after the callback is set and the manager disposed, with no
		// waiting in between.
		final DiamondLanManager second = new DiamondLanManager(game, false);
		final boolean[] failed = { false };
		second.setLanConnectionCallBack(new Lobby() {
			@Override
			public void serverCreationFail() {
				failed[0] = true;
			}
		});
		second.dispose();
		assertTrue(failed[0]);
	}

	@Test
	public void hostLeavingEndsTheJoinersBattleAsADisconnect() throws Exception {
		createHost();
		join(InetAddress.getLoopbackAddress());
		final Fighter[] fighters = startBattle();
		host.dispose();
		// Nulling the field keeps tearDown from disposing the host again.
		host = null;
		await("the disconnect", () -> fighters[3].endType != -1);
		assertEquals(9, fighters[3].endType);
	}
}
