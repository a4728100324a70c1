/*
 * Runs DiamondChordManager against a ChordAgent that plays the other phone. The headless
 * application keeps its preferences in a temporary folder, and a Robolectric activity has a
 * shadowed Wi-Fi connection. The manager's screen, battle and server callbacks record what they
 * get in `calls`, and the commands they are handed in `handed`. The phone's handler records its
 * own node name, the data it receives and the nodes it sees on "Chord". Each test drives the
 * manager and pumps both the main looper and the render thread. The phone then sends back the
 * messages it got, so the manager decodes what it encoded itself. Two further tests cover a
 * ChordManager instance closed while it is still starting and a relay receiver whose port is
 * taken.
 */
package com.renvavan.diamond.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.IntArray;
import com.renvavan.diamond.Diamond;
import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.battle.Character;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;
import com.renvavan.diamond.setting.Setting;
import com.samsung.android.sdk.chord.ChordAgent;
import com.samsung.chord.ChordManager;
import com.samsung.chord.IChordManagerListener;
import com.samsung.chord.event.DataEventData;
import com.samsung.chord.event.NodeEventData;
import com.samsung.chord.net.UdpUnicastReceiver;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * DiamondChordManager on the Chord stand-in, with a second node on it as the other phone: what
 * the manager sends reaches that node, which sends it back as the same game on the other phone
 * would, and the manager hands what it decodes to its callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ChordTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private DiamondChordManager manager;
	/**
	 * This is set by every pump to the thread that ran the posted frame runnable, and compared
	 * with the thread that delivered node events.
	 */
	private Thread renderThread;
	/**
	 * These are the callbacks' calls in order: text for most, the decoded object itself for a
	 * model or a score. The tests compare whole lists, so each callback adds at most one entry.
	 */
	private final List<Object> calls = new ArrayList<Object>();
	private final List<Thread> nodeEventThreads = new ArrayList<Thread>();
	/** The commands the callbacks were handed, kept as the adapters keep them for a frame. */
	private final List<Object> handed = new ArrayList<Object>();

	private final ChordAgent phone = new ChordAgent();
	/**
	 * It stays null until the phone's Chord has started and the main looper has been pumped.
	 */
	private String phoneName;
	private final List<DataEventData> phoneReceived = new ArrayList<DataEventData>();
	/** The nodes the phone sees in "Chord". */
	private final List<String> phoneSees = new ArrayList<String>();

	@Before
	public void startChord() throws Exception {
		// Preferences of any name become files in this test's fresh temporary folder, so nothing
		// saved carries over between tests. The running app also gives pump a render thread to
		// post to.
		new HeadlessApplication(new ApplicationAdapter() {}) {
			@Override
			public Preferences getPreferences(String name) {
				return new HeadlessPreferences(new FileHandle(new File(folder.getRoot(), name)));
			}
		};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the phone is on Wi-Fi
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(wifi);

		manager = new DiamondChordManager(new Diamond(activity, new Handler(Looper.getMainLooper())));
		manager.setScreenChordCallBack(screen);
		manager.setBattleChordCallBack(battle);
		// startChord returns 0 here. The pump that follows delivers the "error 0" call and the
		// node event that lobbyMessagesCrossBothWays expects first.
		assertEquals(0, manager.startChord());
		pump();

		// The handler keys on msg.what: 3000 sets the name, 3200 keeps received data, and on
		// channel "Chord" 3101 adds a node name that 3102 removes.
		phone.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3000)
					phoneName = (String) msg.obj;
				else if (msg.what == 3200)
					phoneReceived.add((DataEventData) msg.obj);
				else if (msg.what == 3101 && ((NodeEventData) msg.obj).getChannelName().equals("Chord"))
					phoneSees.add(((NodeEventData) msg.obj).nodeName);
				else if (msg.what == 3102 && ((NodeEventData) msg.obj).getChannelName().equals("Chord"))
					phoneSees.remove(((NodeEventData) msg.obj).nodeName);
			}
		});
		// The phone starts after the manager, so the manager sees it join "Chord"; that join is
		// the only node event expected.
		phone.ChordStart();
		pump();
	}

	@After
	public void stopChord() {
		// The phone stops before the manager, and idling the looper handles the queued stop
		// messages before the headless app exits. Each test's @Before makes a new app.
		phone.ChordStop();
		manager.stopChord();
		shadowOf(Looper.getMainLooper()).idle();
		Gdx.app.exit();
	}

	@Test
	public void lobbyMessagesCrossBothWays() throws Exception {
		// Chord started with no error, then the other phone appeared in "Chord", told on the
		// render thread.
		assertEquals(Arrays.asList("error 0", "node " + phoneName + " Chord true"), calls);
		// This one-element list proves that exactly one node event came, on the thread that ran
		// the last pumped frame.
		assertEquals(Arrays.asList(renderThread), nodeEventThreads);

		// Node info: the request and the answer cross both ways.
		manager.requestNodeInfo(phoneName, "Chord");
		pump();
		// A node info request is a single payload holding one signal byte.
		assertArrayEquals(new byte[][] { { DiamondChordManager.SIGNAL_REQUEST_INFO } }, last("M").payload);
		// Sending the request back makes the manager answer with an "I" message. Sending that back
		// too hands the manager its own Setting name and level as if they came from the phone.
		sendBack("M");
		sendBack("I");
		assertEquals("info " + phoneName + " " + Setting.getName() + " " + Setting.getLv(), lastCall());

		// Invitation, as Fight sends it: the private channel is named after the inviter.
		manager.joinChannel(manager.getNodeName());
		manager.setPrivateChannel(manager.getNodeName());
		manager.setTargetNode(phoneName);
		manager.invite(phoneName, "Chord", manager.getNodeName(), "Alice");
		pump();
		// The phone joins the channel named by the invitation's first payload, as the invited game
		// would.
		phone.joinChannel(new String(last("IN").payload[0]));
		sendBack("IN");
		assertEquals("invite " + phoneName + " " + manager.getNodeName() + " Alice", lastCall());

		// Agreement and start signal carry a character; the dialog has made the manager busy.
		manager.setIdle(false);
		Character fighter = new Character();
		fighter.atk1 = 31;
		fighter.atk2 = 32;
		fighter.atk3 = 33;
		fighter.def = 34;
		fighter.hp = 650;
		fighter.mp = 560;
		fighter.lv = 7;
		fighter.name = "Alice";
		fighter.race = 2;
		manager.agree(phoneName, fighter);
		pump();
		sendBack("A");
		// The agreement round-trips, and the decoded character gives the same getData text as the
		// one sent.
		assertEquals("agree " + phoneName + " " + fighter.getData(), lastCall());
		manager.sendStartGameScreen(phoneName, fighter);
		pump();
		sendBack("S");
		assertEquals("start " + phoneName + " " + fighter.getData(), lastCall());

		// Busy, an invitation is answered with busy; idle again, an agreement with cancel.
		sendBack("IN");
		// A busy manager answers an invitation with SIGNAL_BUSY. last picks the newest "M", not
		// the earlier info request.
		assertArrayEquals(new byte[][] { { DiamondChordManager.SIGNAL_BUSY } }, last("M").payload);
		manager.setIdle(true);
		sendBack("A");
		// Once idle again, an agreement it did not expect is answered with SIGNAL_CANCLE.
		assertArrayEquals(new byte[][] { { DiamondChordManager.SIGNAL_CANCLE } }, last("M").payload);
	}

	@Test
	public void battleMessagesCrossBothWaysAndDecodeToWhatWasSent() throws Exception {
		// After this, calls and phoneReceived hold only the battle traffic below.
		joinPrivateChannel();
		manager.setServerChordCallBack(server);
		LinkedList<Command> gems = new LinkedList<Command>();
		gems.add(command(27, 3, 1, 2, 4, 5));
		gems.add(command(25, 5, 0, 7, 7, 6));
		BattleCommand battleCommand = battleCommand(13, 30, 2, 60);
		BattleModel model = new BattleModel(true);
		model.character1.name = "Alice";
		model.character1.hp = 432;
		model.character2.name = "Bob";
		// The guarded status must survive encoding; it is read back with isGuarded.
		model.character2.setStatus(true, Character.STATUS_GUARDED);
		Score score = new Score();
		score.totalNumberOfGems = 120;
		score.totalNumberOfCombo = 9;
		score.totalNumberOfDamageDealt = 880;
		score.totalNumberOfGoldCollected = 45;
		score.charMaxHp = 600;
		score.ramainBlood = 12;
		score.timeRemain = 33;
		score.isWin = true;
		// IntArray's text form, "[2, 0]" and "[1]", is what the last assertion compares.
		score.bigChestOpened = IntArray.with(2, 0);
		score.smallChestOpened = IntArray.with(1);

		// The six messages go out together, are pumped once and are all sent back in send order,
		// so the six calls come in that order.
		manager.sendReady(2);
		manager.sendGems(2, gems);
		manager.activeSkill(2, gems.get(1));
		manager.sendBattleCommand(1, battleCommand);
		manager.sendModel(model);
		manager.sendGameOver(2, score);
		pump();
		sendAllBack();

		assertEquals(6, calls.size());
		assertEquals("ready 2", calls.get(0));
		assertEquals("gems 2 " + text(gems), calls.get(1));
		assertEquals("skill 2 " + text(gems.get(1)), calls.get(2));
		assertEquals("command 1 " + text(battleCommand), calls.get(3));
		BattleModel received = (BattleModel) calls.get(4);
		assertEquals("Alice 432 Bob true", received.character1.name + " " + received.character1.hp + " "
				+ received.character2.name + " " + received.character2.isGuarded());
		// Beyond the few fields named above, the whole encoded model must match byte for byte.
		assertArrayEquals(model.getData(), received.getData());
		Score over = (Score) calls.get(5);
		// isWin and both chest arrays are compared alongside Score's own text.
		assertEquals(score.toString() + " true [2, 0] [1]", over.toString() + " " + over.isWin + " "
				+ over.bigChestOpened + " " + over.smallChestOpened);
	}

	/**
	 * The handed commands are read only after all eight messages were decoded. Reading them then
	 * catches any object that a later message of the same type overwrote.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void messagesHandledInOneFrameKeepTheirOwnCommands() throws Exception {
		joinPrivateChannel();
		manager.setServerChordCallBack(server);
		LinkedList<Command> first = new LinkedList<Command>(Arrays.asList(command(27, 1, 1, 1, 1, 3)));
		LinkedList<Command> second = new LinkedList<Command>(Arrays.asList(command(27, 2, 2, 2, 2, 4)));
		manager.sendGems(2, first);
		manager.sendGems(2, second);
		manager.activeSkill(2, first.get(0));
		manager.activeSkill(2, second.get(0));
		// Two messages of each type are sent, and handed is filled in the same order: gems, gems,
		// skill, skill, command, command, done, done.
		manager.sendBattleCommand(2, battleCommand(1, 0, 2, 10));
		manager.sendBattleCommand(2, battleCommand(2, 5, 2, 20));
		manager.notifySkillDone(2, battleCommand(11, 15, 2, 30));
		manager.notifySkillDone(2, battleCommand(12, 30, 2, 60));
		pump();
		sendAllBack();

		// read after all of them were handled, as the adapters read them a frame later
		assertEquals(8, handed.size());
		assertEquals(text(first), text((List<Command>) handed.get(0)));
		assertEquals(text(second), text((List<Command>) handed.get(1)));
		assertEquals(text(first.get(0)), text((Command) handed.get(2)));
		assertEquals(text(second.get(0)), text((Command) handed.get(3)));
		// Each decoded command still holds its own type, mp cost, player and power, for example "1
		// 0 2 10" and not the "2 5 2 20" decoded after it.
		assertEquals("1 0 2 10", text((BattleCommand) handed.get(4)));
		assertEquals("2 5 2 20", text((BattleCommand) handed.get(5)));
		assertEquals("11 15 2 30", text((BattleCommand) handed.get(6)));
		assertEquals("12 30 2 60", text((BattleCommand) handed.get(7)));
	}

	@Test
	public void earlyReadyReachesTheServerOnce() throws Exception {
		joinPrivateChannel();
		manager.sendReady(2);
		pump();
		// "CS" is the payload type the ready message was sent with; it arrives while no server
		// callback is set.
		sendBack("CS");
		// The ready came before the server adapter listened: the first callback set gets it.
		manager.setServerChordCallBack(server);
		// The callback is set twice. A single "ready 2" shows the held message is delivered once,
		// to the first setting.
		manager.setServerChordCallBack(server);
		assertEquals(Arrays.asList("ready 2"), calls);
	}

	@Test
	public void chordClosedWhileStartingStopsOnceStartedAndLeavesTheNewInstance() throws Exception {
		// Stopping the manager removes its node from phoneSees, so only the nodes started below
		// can be there.
		manager.stopChord();
		pump();
		// Chord is asked for in another activity while it is still starting for a first one.
		final List<String> started = new ArrayList<String>();
		IChordManagerListener listener = new IChordManagerListener() {
			public void onStarted(String nodeName, int reason) {
				started.add(nodeName);
			}

			public void onStopped(int reason) {
			}

			public void onNetworkDisconnected() {
			}

			public void onError(int error) {
			}
		};
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		// start returns 0 on both instances before either has started. The starting finishes only
		// during the pump.
		assertEquals(0, ChordManager.getInstance(first).start(ChordManager.INTERFACE_TYPE_WIFI, listener));
		ChordManager current = ChordManager.getInstance(second);
		assertEquals(0, current.start(ChordManager.INTERFACE_TYPE_WIFI, listener));
		pump();
		// the closed one stopped once it had started: the phone sees only the one in use
		assertEquals(started, phoneSees);
		assertSame(current, ChordManager.getInstance(second));
		current.stop();
		pump();
	}

	@Test
	public void emulatorRelayWhosePortIsTakenEndsAndReleasesItsWakeLock() throws Exception {
		// The socket holds UDP port 7200 for the whole check and is closed at the end of the try
		// block.
		try (DatagramSocket taken = new DatagramSocket(7200)) {
			UdpUnicastReceiver relay = new UdpUnicastReceiver(RuntimeEnvironment.getApplication());
			relay.start();
			// The relay thread gets up to 5 seconds to end on its own.
			relay.join(5000);
			assertFalse(relay.isAlive());
			assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		}
	}

	/** The phone joins the private channel the manager opened, as after an agreement. */
	private void joinPrivateChannel() throws Exception {
		manager.joinChannel(manager.getNodeName());
		manager.setPrivateChannel(manager.getNodeName());
		manager.setTargetNode(phoneName);
		phone.joinChannel(manager.getNodeName());
		pump();
		calls.clear();
		phoneReceived.clear();
	}

	/** Runs Android's main looper and the render thread until both are idle. */
	private void pump() throws InterruptedException {
		// Each round idles the looper and then waits until a runnable posted after everything
		// already queued on the render thread has run. Three rounds let messages pass back and
		// forth between the two threads a few times.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			final CountDownLatch frame = new CountDownLatch(1);
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					renderThread = Thread.currentThread();
					frame.countDown();
				}
			});
			assertTrue(frame.await(5, TimeUnit.SECONDS));
		}
	}

	private DataEventData last(String type) {
		// The newest message of the type is taken; a type the phone never got fails the test.
		for (int i = phoneReceived.size() - 1; i >= 0; i--)
			if (phoneReceived.get(i).payloadType.equals(type))
				return phoneReceived.get(i);
		throw new AssertionError("the phone got no " + type);
	}

	/** The phone sends back the last message of the type it got, on the same channel. */
	private void sendBack(String type) throws InterruptedException {
		DataEventData data = last(type);
		// sendData must return 1, and the message goes to the manager's node on the channel it
		// arrived on, with the same type and payload.
		assertEquals(1, phone.sendData(manager.getNodeName(), data.getChannelName(), type, data.payload));
		pump();
	}

	/** The phone sends back everything it got, in order. */
	private void sendAllBack() throws InterruptedException {
		// This loops over a copy, and unlike sendBack it does not check sendData's result.
		for (DataEventData data : new ArrayList<DataEventData>(phoneReceived))
			phone.sendData(manager.getNodeName(), data.getChannelName(), data.payloadType, data.payload);
		pump();
	}

	private Object lastCall() {
		return calls.get(calls.size() - 1);
	}

	private static Command command(int id, int gemType, int x1, int y1, int x2, int y2) {
		Command command = new Command();
		command.commandId = id;
		command.gemType = gemType;
		command.param1X = x1;
		command.param1Y = y1;
		command.param2X = x2;
		command.param2Y = y2;
		return command;
	}

	private static BattleCommand battleCommand(int type, int mpCost, int playerId, int power) {
		BattleCommand command = new BattleCommand();
		command.commandType = type;
		command.mpCost = mpCost;
		command.playerId = playerId;
		command.power = power;
		return command;
	}

	private static String text(Command c) {
		return c.commandId + " " + c.gemType + " " + c.param1X + " " + c.param1Y + " " + c.param2X + " " + c.param2Y;
	}

	/**
	 * Every command ends with ';', so two commands give "27 3 1 2 4 5;25 5 0 7 7 6;" and an empty
	 * list gives "".
	 */
	private static String text(List<Command> commands) {
		StringBuilder text = new StringBuilder();
		for (Command c : commands)
			text.append(text(c)).append(';');
		return text.toString();
	}

	private static String text(BattleCommand c) {
		return c.commandType + " " + c.mpCost + " " + c.playerId + " " + c.power;
	}

	/**
	 * Only node, info, invite, agree, start and error are recorded; the other screen callbacks do
	 * nothing. Node events also record their thread.
	 */
	private final IScreenChordManager.IScreenChordCallBack screen = new IScreenChordManager.IScreenChordCallBack() {
		public void onNodeEvent(String node, String channel, boolean isJoined) {
			calls.add("node " + node + " " + channel + " " + isJoined);
			nodeEventThreads.add(Thread.currentThread());
		}

		public void onNodeInfoReceived(NodeInfo info) {
			calls.add("info " + info.nodeName + " " + info.playerName + " " + info.playerLevel);
		}

		public void onInvitationReceived(String sender, String privateChannel, String displayName) {
			calls.add("invite " + sender + " " + privateChannel + " " + displayName);
		}

		public void onAgreeReceived(String node, Character character) {
			calls.add("agree " + node + " " + character.getData());
		}

		public void onStartSignalReceived(String node, Character character) {
			calls.add("start " + node + " " + character.getData());
		}

		public void onRefused() {
		}

		public void onTargetBusyReceived(String node, String channel) {
		}

		public void onTargetCancleReceived(String node, String channel) {
		}

		public void onChordErrorReceived(int errorCode) {
			calls.add("error " + errorCode);
		}

		public void onNetworkDisconnected() {
		}
	};

	private final IServerChordManager.IServerChordCallBack server = new IServerChordManager.IServerChordCallBack() {
		public void clientReady(int playerId) {
			calls.add("ready " + playerId);
		}

		public void clientActiveSkill(int playerId, Command command) {
			calls.add("skill " + playerId + " " + text(command));
			handed.add(command);
		}

		public void clientSendGems(int playerId, LinkedList<Command> commands) {
			calls.add("gems " + playerId + " " + text(commands));
			handed.add(commands);
		}

		// Skill-done commands are only kept in handed, so they add nothing to calls.
		public void clientNotifySkillDone(int playerId, BattleCommand finishCommand) {
			handed.add(finishCommand);
		}

		public void clientRequestNextSkill(int playerId) {
		}

		public void clientSuicide(int playerId) {
		}

		public void clientDisconnect() {
		}
	};

	/**
	 * A received model and a received score go into calls as the objects themselves, so tests can
	 * read their fields.
	 */
	private final IBattleChord.IBattleChordCallBack battle = new IBattleChord.IBattleChordCallBack() {
		public void receiveModel(BattleModel model) {
			calls.add(model);
		}

		public void receiveBattleCommand(int playerId, BattleCommand command) {
			calls.add("command " + playerId + " " + text(command));
			handed.add(command);
		}

		public void receiveGameOver(int playerId, Score score) {
			calls.add(score);
		}

		public void start(BattleModel model) {
		}

		public void disconnect() {
		}
	};
}
