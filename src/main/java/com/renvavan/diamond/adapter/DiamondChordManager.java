/*
 * Connects the game to Samsung Chord peer-to-peer messaging, for both lobby matchmaking and the
 * networked battle. Each outgoing method packs its fields into a byte[][] payload, tags it with a
 * short type string and sends it to one node on a joined channel. Incoming data reaches
 * mChannelListener, which posts the work to the libGDX thread. There it checks the type tag,
 * decodes the rows and forwards the result to the screen, server or battle callback that is
 * registered at that moment. Ints travel as four little-endian bytes through intToByteArray and
 * byteArrayToInt. Lobby traffic uses the "Chord" channel, which is joined once Chord starts.
 * Battle traffic goes to targetNode on privateChannel, so both must be set first, and startChord
 * must have created mChord before any send.
 */
package com.renvavan.diamond.adapter;

import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntArray;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.battle.Character;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;
import com.renvavan.diamond.setting.Setting;
import com.samsung.chord.ChordManager;
import com.samsung.chord.IChordChannel;
import com.samsung.chord.IChordChannelListener;
import com.samsung.chord.IChordManagerListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;

public class DiamondChordManager implements IGemChordManager, IBattleChord,
		IScreenChordManager, IServerChordManager {

	/**
	 * Created on first use in acqureWakeLock and released in stopChord, so the screen stays awake
	 * while Chord runs.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Stays null until the task posted by start creates it, and stopChord sets it back to null;
	 * every send and channel method dereferences it.
	 */
	private ChordManager mChord = null;
	/**
	 * The lobby channel that onStarted joins as soon as Chord reports it has started.
	 */
	private IChordChannel channel;
	private String nodeName;
	/**
	 * Shared by start, the task it posts and reportError; the posted task writes it and
	 * reportError later delivers it to the screen callback.
	 */
	private int error;

	public static final String ATT_DIAMOND_CHORD_MANAGER = "DCM";
	/**
	 * Handed to Chord as its temp directory: a "Chord" folder under external storage.
	 */
	public static final String chordFilePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Chord";

	/**
	 * Each SIGNAL_ value travels as a single byte in payload[0][0] of an "M" message. The switch
	 * in onDataReceived handles REQUEST_INFO, REFUSE_BATTLE, BUSY and CANCLE, and ignores any
	 * other value.
	 */
	public static final int SIGNAL_START = 0;
	public static final int SIGNAL_REQUEST_INFO = 1;
	public static final int SIGNAL_REQUEST_BATTLE = 2;
	public static final int SIGNAL_REFUSE_BATTLE = 3;
	public static final int SIGNAL_BUSY = 4;
	public static final int SIGNAL_CANCLE = 5;
	/**
	 * Payload type tags; each send method uses one, and onDataReceived picks its branch by
	 * comparing the tag with equals.
	 */
	private static final String CHORD_MESSAGE_TYPE = "M";
	private static final String CHORD_INFO_TYPE = "I";
	private static final String CHORD_INVITE_TYPE = "IN";
	private static final String CHORD_AGREE_TYPE = "A";
	private static final String CHORD_START_GAME_TYPE = "S";
	private static final String CHORD_SUICIDE_TYPE = "SU";
	private static final String CHORD_GAME_OVER_TYPE = "GO";
	private static final String CHORD_SERVER_START_TYPE = "SS";
	private static final String CHORD_SEND_MODEL_TYPE = "SM";
	private static final String CHORD_CLIENT_GEM_TYPE = "C";
	private static final String CHORD_ACTIVE_SKILL_TYPE = "AS";
	private static final String CHORD_NEXT_SKILL_TYPE = "NS";
	private static final String CHORD_NOTIFY_SKILL_TYPE = "NOS";
	private static final String CHORD_BTL_COMMAND_TYPE = "BC";
	private static final String CHORD_CLIENT_READY_TYPE = "CS";

	/**
	 * Any of the three callbacks may be null, so every dispatch checks for null before calling
	 * one.
	 */
	private IScreenChordCallBack screenChordCallBack;
	private IServerChordCallBack serverChordCallBack;
	private IBattleChordCallBack battleCallBack;
	/**
	 * Set by onStarted, and checked by stopChord before it tears Chord down.
	 */
	private boolean bStartedChord = false;
	/**
	 * Set only by the no-argument joinChannel, to CHORD_APITEST_CHANNEL.
	 */
	private String mPrivateChannelName = "";
	/**
	 * Channel name for apitest
	 * 
	 */
	public final static String CHORD_APITEST_CHANNEL = "DIAMOND";

	/**
	 * While true, invites reach the screen callback; while false, invites get a busy reply and
	 * refusals, agreements and start signals are acted on.
	 */
	private boolean isIdle = true;
	/**
	 * Set true once a valid game-over message arrives, and read through isGameOver().
	 */
	private boolean isGameOver = false;
	private boolean isClient = true;

	public static final String ATT_BATTLE_MODEL = "BT";

	private String targetNode;
	
	/**
	 * A single reused instance: each start or model message overwrites its data through setData,
	 * so callbacks receive the same object every time.
	 */
	BattleModel receivedModel;

	/**
	 * Refilled by convertByteToCommand, which returns its elements to the Command pool before it
	 * decodes new ones.
	 */
	private final LinkedList<Command> receivedCommands = new LinkedList<Command>();

	private String privateChannel;

	private final LibgdxGame game;

	/**
	 * Holds a ready signal that arrives while only the placeholder server callback is set, so
	 * setServerChordCallBack can deliver it later.
	 */
	private boolean clientSentReady = false;
	private int clientSentReadyId = 0;

	public DiamondChordManager(final LibgdxGame game) {
		this.game = game;
		receivedModel = new BattleModel(false);
		
		// Placeholder server callback: it records a client-ready id for later delivery and drops
		// every other server event until a real callback replaces it.
		serverChordCallBack = new IServerChordCallBack() {

			@Override
			public void clientReady(int id) {
				clientSentReady = true;
				clientSentReadyId = id;
			}

			@Override
			public void clientSuicide(int id) {
			}

			@Override
			public void clientSendGems(int id, final LinkedList<Command> commands) {
			}

			@Override
			public void clientRequestNextSkill(int id) {
			}

			@Override
			public void clientNotifySkillDone(int id,
					BattleCommand battleCommand) {
			}

			@Override
			public void clientDisconnect() {
			}

			@Override
			public void clientActiveSkill(int playerId, Command command) {
			}
		};

	}

	/**
	 * The one listener passed to every joinChannel call, so the lobby and private channels share
	 * this dispatch.
	 */
	private final IChordChannelListener mChannelListener = new IChordChannelListener() {

		public void onDataReceived(final String fromNode,
				final String fromChannel, final String payloadType,
				final byte[][] payload) {
			// Chord delivers events on the Android main looper (set in start), so decoding and
			// callback calls are wrapped in a Runnable for the libGDX thread.
			Runnable r = new Runnable() {

				@Override
				public void run() {
					Gdx.app.log("DiamondChordManager:onDataReceived():", "");
					if (CHORD_MESSAGE_TYPE.equals(payloadType)) {
						Gdx.app.log("DiamondChordManager:onDataReceived():",
								nodeName + ":" + "Message received!");
						// The signal is the first byte of the first row; a one-row payload such as
						// {{SIGNAL_BUSY}} gives 4.
						switch (payload[0][0]) {

						case SIGNAL_REQUEST_INFO:
							// send info
							sendInfo(fromNode, fromChannel);
							Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "request received!");
							break;

						case SIGNAL_REFUSE_BATTLE:
							if (screenChordCallBack != null) {
								// A refusal counts only while this side has left idle, that is
								// while it is waiting on an invite it sent.
								if(!isIdle){
									screenChordCallBack.onRefused();
								}
							}
							Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "target refused");
							break;

						case SIGNAL_BUSY:
							if (screenChordCallBack != null) {
								screenChordCallBack.onTargetBusyReceived(fromNode, fromChannel);
							}
							Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "target busy");
							break;

						case SIGNAL_CANCLE:
							if(screenChordCallBack != null){
								screenChordCallBack.onTargetCancleReceived(fromNode, fromChannel);
							}
							Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "target cancle");
							break;

						default:
							break;
						}
					} else if (CHORD_SERVER_START_TYPE.equals(payloadType)) {
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Server start signal received!");
						receivedModel.setData(payload[0]);
						if (battleCallBack != null) {
							battleCallBack.start(receivedModel);
						}
						
					} else if (CHORD_SEND_MODEL_TYPE.equals(payloadType)) {
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Server's model received!");
						receivedModel.setData(payload[0]);
						if (battleCallBack != null) {
							battleCallBack.receiveModel(receivedModel);
						}
					} else if (CHORD_GAME_OVER_TYPE.equals(payloadType)) {
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Server's game over signal received!");
						// Layout: rows 0-8 are id, gems, combo, damage, gold, max HP, remaining
						// HP, time left and win flag. Row 9 is the big-chest count, row 10 the
						// small-chest count, and then come the big entries followed by the small
						// ones.
						if (payload.length < 11) {
							Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Malformed game over payload");
							return;
						}
						int bigSize = byteArrayToInt(payload[9]);
						int smallSize = byteArrayToInt(payload[10]);
						// Both counts must fit in the rows after index 10. Example: 14 rows with
						// bigSize 2 and smallSize 1 passes (2 ≤ 3, 1 ≤ 3 − 2), with big entries at
						// rows 11-12 and the small one at row 13.
						if (bigSize < 0 || smallSize < 0
								|| bigSize > payload.length - 11
								|| smallSize > payload.length - 11 - bigSize) {
							Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Malformed game over payload");
							return;
						}
						// Set only after the payload passes the size checks, so a rejected message
						// leaves the flag untouched.
						isGameOver = true;
						Score score = new Score();
						int id = byteArrayToInt(payload[0]);
						
						score.totalNumberOfGems = byteArrayToInt(payload[1]);
						score.totalNumberOfCombo = byteArrayToInt(payload[2]);
						score.totalNumberOfDamageDealt = byteArrayToInt(payload[3]);
						score.totalNumberOfGoldCollected = byteArrayToInt(payload[4]);
						score.charMaxHp = byteArrayToInt(payload[5]);
						score.ramainBlood = byteArrayToInt(payload[6]);
						score.timeRemain = byteArrayToInt(payload[7]);
						// Only the value 1 means a win; any other value is treated as a loss,
						// matching the 1/0 written by sendGameOver.
						if (byteArrayToInt(payload[8]) == 1)
							score.isWin = true;
						else
							score.isWin = false;
						
						// When a count is zero, the matching list is left as a new Score holds it
						// rather than set to an empty IntArray.
						if(bigSize != 0){
							score.bigChestOpened = new IntArray();
							for(int i = 0; i < bigSize; i++){
							score.bigChestOpened.add(byteArrayToInt(payload[i + 11]));
							}
						}
						if(smallSize != 0){
							score.smallChestOpened = new IntArray();
							for(int i = 0; i < smallSize; i++){
							score.smallChestOpened.add(byteArrayToInt(payload[i + 11 + bigSize]));
							}
						}
						
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Score received: " + score.toString());
						if (battleCallBack != null) {
							battleCallBack.receiveGameOver(id, score);
						}
					} else if(CHORD_SUICIDE_TYPE.equals(payloadType)){
						int playerId = byteArrayToInt(payload[0]);
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Suicide request received! id: " + playerId);
						if(serverChordCallBack!=null){
							serverChordCallBack.clientSuicide(playerId);
						}
					} else if(CHORD_CLIENT_READY_TYPE.equals(payloadType)){
						int id = byteArrayToInt(payload[0]);
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Client ready signal received id: " + id);
						if (serverChordCallBack != null) {
							serverChordCallBack.clientReady(id);
						}
					} else if(CHORD_CLIENT_GEM_TYPE.equals(payloadType)){
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Client gem received!");
						if (serverChordCallBack != null) {
							// Row 0 holds the sender id in its first four bytes; each later row
							// holds one six-byte command, as built by convertCommandAndIDToByte.
							if (payload.length < 1 || payload[0].length < 4) {
								Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Malformed gem payload");
								return;
							}
							LinkedList<Command> commands = new LinkedList<Command>();
							Command command;
							int length = payload.length;
							
							int id = byteArrayToInt((new byte[] {payload[0][0], payload[0][1], payload[0][2], payload[0][3]}));
							
							for (int i = 1; i < length; i++) {
								// Command rows that are null or shorter than six bytes are
								// skipped, not rejected, so the other commands still arrive.
								if (payload[i] == null || payload[i].length < 6) {
									continue;
								}
								// Commands come from the pool and pass, in a new list, to the
								// server callback; this class keeps no reference to them.
								command = Command.obtain();
								command.commandId = payload[i][0];
								command.param1X = payload[i][1];
								command.param1Y = payload[i][2];
								command.param2X = payload[i][3];
								command.param2Y = payload[i][4];
								command.gemType = payload[i][5];
								commands.add(command);
							}
							serverChordCallBack.clientSendGems(id, commands);
						}
					} else if (CHORD_ACTIVE_SKILL_TYPE.equals(payloadType)) {
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Active skill signal received!");

						if (serverChordCallBack != null) {

							// Active skill layout: row 0 holds the player id in bytes 0-3 and row
							// 1 holds one six-byte command, as sent by activeSkill.
							if (payload.length < 2 || payload[0].length < 4
									|| payload[1].length < 6) {
								Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Malformed active skill payload");
								return;
							}

							int playerId = byteArrayToInt(
									(new byte[] { payload[0][0],
											payload[0][1], payload[0][2],
											payload[0][3] }));

							Command command = Command.obtain();
							command.commandId = payload[1][0];
							command.param1X = payload[1][1];
							command.param1Y = payload[1][2];
							command.param2X = payload[1][3];
							command.param2Y = payload[1][4];
							command.gemType = payload[1][5];

							serverChordCallBack.clientActiveSkill(playerId, command);
						}
					} else if(CHORD_BTL_COMMAND_TYPE.equals(payloadType)){
						// Battle command layout: row 0 is the sender id, and rows 1-4 are
						// commandType, mpCost, playerId and power, each four bytes, in the order
						// sendBattleCommand writes them.
						if(battleCallBack != null){
							int playerId = byteArrayToInt(payload[0]);
							BattleCommand battleCommand = BattleCommand.obtain();
							battleCommand.commandType = DiamondChordManager.byteArrayToInt(payload[1]);
							battleCommand.mpCost = byteArrayToInt(payload[2]);
							battleCommand.playerId = byteArrayToInt(payload[3]);
							battleCommand.power = byteArrayToInt(payload[4]);
							Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Battle Command received!" + "id:" + playerId + " commandType:" + battleCommand.commandType);
							battleCallBack.receiveBattleCommand(playerId, battleCommand);
						}
					} else if (CHORD_NEXT_SKILL_TYPE.equals(payloadType)) {
						if (serverChordCallBack != null) {
							int playerId = byteArrayToInt(payload[0]);
							serverChordCallBack.clientRequestNextSkill(playerId);
						}
					} else if (CHORD_NOTIFY_SKILL_TYPE.equals(payloadType)) {
						if (serverChordCallBack != null) {
							int playerId = byteArrayToInt(payload[0]);
							BattleCommand battleCommand = BattleCommand.obtain();
							battleCommand.commandType = DiamondChordManager
									.byteArrayToInt(payload[1]);
							battleCommand.mpCost = byteArrayToInt(payload[2]);
							battleCommand.playerId = byteArrayToInt(payload[3]);
							battleCommand.power = byteArrayToInt(payload[4]);
							Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":"	+ "received notify skill done from id:" + playerId);
							serverChordCallBack.clientNotifySkillDone(playerId, battleCommand);
						}
					} else if (CHORD_INVITE_TYPE.equals(payloadType)) {
						// Row 0 is the private channel name and row 1 the display name; both are
						// decoded with the platform default charset, as getBytes encoded them in
						// invite. A busy side answers on the channel the invite came from.
						if (isIdle) {
							if (screenChordCallBack != null) {
								byte[] channelBuffer = payload[0];
								byte[] displayNameBuffer = payload[1];
								String privateChannelName = new String(channelBuffer);
								String displayName = new String(displayNameBuffer);
								screenChordCallBack.onInvitationReceived(
										fromNode, privateChannelName, displayName);
								Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Invite received!");
							}
						} else
						{
							Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "send busy signal");
							sendBusySignal(fromNode, fromChannel);
						}
					} else if (CHORD_INFO_TYPE.equals(payloadType)) {
						// Row 0 is the player name and row 1 the level as four bytes, as written
						// by sendInfo; the sender's node name is recorded as the node.
						byte[] nameBuffer = payload[0];
						byte[] levelBuffer = payload[1];
						String name = new String(nameBuffer);
						int level = byteArrayToInt(levelBuffer);
						NodeInfo info = new NodeInfo();
						info.nodeName = fromNode;
						info.playerLevel = level;
						info.playerName = name;
						if (screenChordCallBack != null) {
							screenChordCallBack.onNodeInfoReceived(info);
						}
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Info received!");
					} else if (CHORD_AGREE_TYPE.equals(payloadType)) {
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Target agreed!");
						if (screenChordCallBack != null) {
							// Only a side that has left idle, having sent an invite, accepts the
							// agreement; an idle side answers with a cancel signal instead.
							if (!isIdle) {
								// The nine rows decode in the order agree writes them: atk1, atk2,
								// atk3, def, hp, mp, lv, name bytes, race.
								Character character = new Character();
								byte[] atk1Buffer = payload[0];
								byte[] atk2Buffer = payload[1];
								byte[] atk3Buffer = payload[2];
								byte[] defBuffer = payload[3];
								byte[] hpBuffer = payload[4];
								byte[] mpBuffer = payload[5];
								byte[] lvBuffer = payload[6];
								byte[] nameBuffer = payload[7];
								byte[] raceBuffer = payload[8];

								character.atk1 = byteArrayToInt(atk1Buffer);
								character.atk2 = byteArrayToInt(atk2Buffer);
								character.atk3 = byteArrayToInt(atk3Buffer);
								character.def = byteArrayToInt(defBuffer);
								character.hp = byteArrayToInt(hpBuffer);
								character.mp = byteArrayToInt(mpBuffer);
								character.lv = byteArrayToInt(lvBuffer);
								character.name = new String(nameBuffer);
								character.race = byteArrayToInt(raceBuffer);

								screenChordCallBack.onAgreeReceived(fromNode,
										character);
								Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Agreed Handled!");
							} else {
								Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Send Cancle from agree");
								sendCancleSignal(fromNode, fromChannel);
							}
						}
					} else if (CHORD_START_GAME_TYPE.equals(payloadType)) {
						Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "START GAME SIGNAL RECEIVED!");
						if (screenChordCallBack != null) {
							// Same idle rule and nine-row character layout as the agree branch,
							// matching sendStartGameScreen.
							if (!isIdle) {
								Character character = new Character();
								byte[] atk1Buffer = payload[0];
								byte[] atk2Buffer = payload[1];
								byte[] atk3Buffer = payload[2];
								byte[] defBuffer = payload[3];
								byte[] hpBuffer = payload[4];
								byte[] mpBuffer = payload[5];
								byte[] lvBuffer = payload[6];
								byte[] nameBuffer = payload[7];
								byte[] raceBuffer = payload[8];

								character.atk1 = byteArrayToInt(atk1Buffer);
								character.atk2 = byteArrayToInt(atk2Buffer);
								character.atk3 = byteArrayToInt(atk3Buffer);
								character.def = byteArrayToInt(defBuffer);
								character.hp = byteArrayToInt(hpBuffer);
								character.mp = byteArrayToInt(mpBuffer);
								character.lv = byteArrayToInt(lvBuffer);
								character.name = new String(nameBuffer);
								character.race = byteArrayToInt(raceBuffer);
								
								screenChordCallBack.onStartSignalReceived(
										fromNode, character);
								Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "STARTED GAME");
							} else {
								Gdx.app.log("DiamondChordManager:onDataReceived():", nodeName + ":" + "Send Cancle from start");
								sendCancleSignal(fromNode, fromChannel);
							}
						}
					}
				}
			};
			// Queues the decoded message for the next libGDX frame, so every callback runs on the
			// game thread in arrival order.
			Gdx.app.postRunnable(r);
		}

		// The file-transfer events that follow have empty bodies; this class reacts only to data
		// messages and node join or leave events.
		@Override
		public void onFileChunkReceived(String fromNode, String fromChannel, String fileName,
				String hash, String fileType, String exchangeId, long fileSize, long offset) {
		}

		@Override
		public void onFileChunkSent(String toNode, String toChannel, String fileName,
				String hash, String fileType, String exchangeId, long fileSize, long offset,
				long chunkSize) {
		}

		@Override
		public void onFileFailed(String node, String channelName, String fileName,
				String hash, String exchangeId, int reason) {
		}

		@Override
		public void onFileReceived(String fromNode, String fromChannel, String fileName,
				String hash, String fileType, String exchangeId, long fileSize, String tmpFilePath) {
		}

		@Override
		public void onFileSent(String toNode, String toChannel, String fileName,
				String hash, String fileType, String exchangeId) {
		}

		@Override
		public void onFileWillReceive(String fromNode, String fromChannel, String fileName,
				String hash, String fileType, String exchangeId, long fileSize) {
		}

		@Override
		public void onMultiFilesChunkReceived(String fromNode, String fromChannel,
				String fileName, String taskId, int index, String fileType, long fileSize,
				long offset) {
		}

		@Override
		public void onMultiFilesChunkSent(String toNode, String toChannel,
				String fileName, String taskId, int index, String fileType, long fileSize,
				long offset, long chunkSize) {
		}

		@Override
		public void onMultiFilesFailed(String node, String channelName, String fileName,
				String taskId, int index, int reason) {
		}

		@Override
		public void onMultiFilesFinished(String node, String channelName, String taskId,
				int reason) {
		}

		@Override
		public void onMultiFilesReceived(String fromNode, String fromChannel, String fileName,
				String taskId, int index, String fileType, long fileSize, String tmpFilePath) {
		}

		@Override
		public void onMultiFilesSent(String toNode, String toChannel, String fileName,
				String taskId, int index, String fileType) {
		}

		@Override
		public void onMultiFilesWillReceive(String fromNode, String fromChannel,
				String fileName, String taskId, int count, String fileType, long fileSize) {
		}

		@Override
		public void onNodeJoined(final String fromNode, final String fromChannel) {
			// A node joining any channel, lobby or private, reaches the screen as a join event
			// (true).
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					if (screenChordCallBack != null) {
						screenChordCallBack.onNodeEvent(fromNode, fromChannel, true);
					}
				}
			});
		}

		@Override
		public void onNodeLeft(final String fromNode, final String fromChannel) {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					// A node leaving the private battle channel first tells the server and battle
					// callbacks of the disconnect, and only then sends the screen its leave event.
					if(fromChannel.equals(privateChannel)){
						if(serverChordCallBack != null){
							serverChordCallBack.clientDisconnect();
						}
						if(battleCallBack != null){
							battleCallBack.disconnect();
						}
					}
					if (screenChordCallBack != null) {
						screenChordCallBack.onNodeEvent(fromNode, fromChannel, false);
					}
				}
			});

		}

	};

	@Override
	public void setScreenChordCallBack(IScreenChordCallBack callBack) {
		screenChordCallBack = callBack;
	}

	@Override
	public void setServerChordCallBack(IServerChordCallBack callBack){
		// When a ready signal was buffered while the placeholder was installed, it is delivered to
		// the new callback at once. The flag is cleared before the null check, so a null callback
		// drops the buffered signal.
		serverChordCallBack = callBack;
		if(clientSentReady){
			clientSentReady=false;
			if (serverChordCallBack != null) {
				callBack.clientReady(clientSentReadyId);
			}
		}
	}
	
	@Override
	public void setBattleChordCallBack(IBattleChordCallBack callBack){
		battleCallBack = callBack;
	}
	
	/**
	 * Encodes low byte first; for example, 258 becomes {2, 1, 0, 0}, and every int-valued row in
	 * this protocol uses this form.
	 */
	public static byte[] intToByteArray(int value) {
		ByteBuffer buffer = ByteBuffer.allocate(4);   
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(value);
		return buffer.array();
	}

	/**
	 * Reads the first four bytes as a little-endian int ({2, 1, 0, 0} gives 258) and ignores any
	 * extra bytes; fewer than four bytes makes getInt throw BufferUnderflowException.
	 */
	public static int byteArrayToInt(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.wrap(bytes);   
		buffer.order(ByteOrder.LITTLE_ENDIAN);
	    return buffer.getInt();
	}
	
	/**
	 * Builds size + 1 rows of six bytes: row 0 holds the id in bytes 0-3, leaving bytes 4-5 zero,
	 * and rows 1 onward hold one command each. Each field is cast to byte, so only its low eight
	 * bits are sent; a value of 300 arrives as 44, and 200 arrives as -56 because the receiver
	 * reads signed bytes.
	 */
	public byte[][] convertCommandAndIDToByte(LinkedList<Command> commands, int id){
		
		int size = commands.size();
		byte[][] payload = new byte[size + 1][6];
		
		byte[] buffer = DiamondChordManager.intToByteArray(id);
		payload[0][0] = buffer[0];
		payload[0][1] = buffer[1];
		payload[0][2] = buffer[2];
		payload[0][3] = buffer[3];
		
		for(int i = 1; i < size + 1; i++){
			payload[i][0] = (byte) commands.get(i - 1).commandId;
			payload[i][1] = (byte) commands.get(i - 1).param1X;
			payload[i][2] = (byte) commands.get(i - 1).param1Y;
			payload[i][3] = (byte) commands.get(i - 1).param2X;
			payload[i][4] = (byte) commands.get(i - 1).param2Y;
			payload[i][5] = (byte) commands.get(i - 1).gemType;
		}
		return payload;
	}
	
	/**
	 * Rebuilt by each convertByteToCommand call as a text dump of the decoded commands, one
	 * command per line.
	 */
	public String receivedString;
	public String sentString;
	/**
	 * Unlike the gem handler, this decodes every row, including row 0, as a command. The returned
	 * list is the shared receivedCommands, so its contents stay valid only until the next call.
	 */
	public LinkedList<Command> convertByteToCommand(byte[][] buffer)
	{
		receivedString = "";
		// Returns the previous batch to the Command pool, so callers must not keep commands from
		// an earlier call.
		while(!receivedCommands.isEmpty()){
			Command.free(receivedCommands.pop());
		}
		receivedCommands.clear();
		Command command;
		int size = buffer.length;
		for(int i = 0; i < size; i++){
			if (buffer[i] == null || buffer[i].length < 6) {
				continue;
			}
			command = Command.obtain();
			command.commandId = buffer[i][0];
			command.param1X = buffer[i][1];
			command.param1Y = buffer[i][2];
			command.param2X = buffer[i][3];
			command.param2Y = buffer[i][4];
			command.gemType = buffer[i][5];
			receivedCommands.add(command);
			receivedString += " " + String.valueOf(command.commandId)
			+ " " + String.valueOf(command.param1X)
			+ " " + String.valueOf(command.param1Y)
			+ " " + String.valueOf(command.param2X)
			+ " " + String.valueOf(command.param2Y)
			+ " " + String.valueOf(command.gemType) + "\n";
		}
		
		return receivedCommands;
	}

	/**
	 * Android wake locks count their holds by default, so a lock that is already held is released
	 * before acquiring; that keeps it at one hold and lets a single release in releaseWakeLock
	 * free it.
	 */
	private void acqureWakeLock() {
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) game.getAndroidActivity()
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					"ChordApiDemo Lock");
		}
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mWakeLock.acquire();
	}

	private void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * Errors are reported only to the screen callback; when none is set, the code is dropped.
	 */
	private void reportError(int error) {
		if (screenChordCallBack != null) {
			screenChordCallBack.onChordErrorReceived(error);
		}
	}

	/**
	 * Answers a SIGNAL_REQUEST_INFO with the local name and level from Setting, sent back on the
	 * channel the request came from.
	 */
	@Override
	public boolean sendInfo(String targetNodeName, String channelName) {
		boolean result = false;
		String name = Setting.getName();
		int lv = Setting.getLv();
		byte[][] info = new byte[2][];
		info[0] = name.getBytes();
		info[1] = DiamondChordManager.intToByteArray(lv);
		if (mChord.getJoinedChannel(channelName).sendData(targetNodeName,
				CHORD_INFO_TYPE, info)) {
			result = true;
			Gdx.app.log("DiamondChordManager:sentStartCommand()", "Sent INFO!");
		}
		return result;
	}

	/**
	 * Sends the one-byte REQUEST_INFO signal; the target replies through sendInfo, and its reply
	 * reaches onNodeInfoReceived.
	 */
	@Override
	public boolean requestNodeInfo(String targetNodeName, String channelName) {
		boolean result = false;
		byte[][] btPayLoad = { { SIGNAL_REQUEST_INFO } };
		if (mChord.getJoinedChannel(channelName).sendData(targetNodeName,
				CHORD_MESSAGE_TYPE, btPayLoad)) {
			result = true;

			Gdx.app.log("DiamondChordManager:requestNodeInfo()",
					"Sent REQUEST!");
		}
		return result;
	}

	/**
	 * The private channel name and display name go as raw bytes in rows 0 and 1; the receiver
	 * decides by its idle state whether to show the invite or reply busy.
	 */
	@Override
	public boolean invite(String targetNodeName, String channelName,
			String privateChannelName, String displayName) {
		boolean result = false;
		byte[][] info = new byte[2][];
		byte[] channelBuffer = privateChannelName.getBytes();
		byte[] displayNameBuffer = displayName.getBytes();
		info[0] = channelBuffer;
		info[1] = displayNameBuffer;
		if (mChord.getJoinedChannel(channelName).sendData(targetNodeName,
				CHORD_INVITE_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:invite()", "Sent Invite!");
			result = true;
		}
		return result;
	}

	/**
	 * Sends the local character in the nine-row order that the agree branch of onDataReceived
	 * decodes, always on the lobby "Chord" channel.
	 */
	@Override
	public boolean agree(String targetNodeName, Character character) {
		boolean result = false;
		byte[][] info = new byte[9][];
		byte[] atk1Buffer = DiamondChordManager.intToByteArray(character.atk1);
		byte[] atk2Buffer = DiamondChordManager.intToByteArray(character.atk2);
		byte[] atk3Buffer = DiamondChordManager.intToByteArray(character.atk3);
		byte[] defBuffer = DiamondChordManager.intToByteArray(character.def);
		byte[] hpBuffer = DiamondChordManager.intToByteArray(character.hp);
		byte[] mpBuffer = DiamondChordManager.intToByteArray(character.mp);
		byte[] lvBuffer = DiamondChordManager.intToByteArray(character.lv);
		byte[] nameBuffer = character.name.getBytes();
		byte[] raceBuffer = DiamondChordManager.intToByteArray(character.race);
		info[0] = atk1Buffer;
		info[1] = atk2Buffer;
		info[2] = atk3Buffer;
		info[3] = defBuffer;
		info[4] = hpBuffer;
		info[5] = mpBuffer;
		info[6] = lvBuffer;
		info[7] = nameBuffer;
		info[8] = raceBuffer;
		if (mChord.getJoinedChannel("Chord").sendData(targetNodeName,
				CHORD_AGREE_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:agree()",
					"Sent Agree with character!");
			result = true;
		}
		return result;
	}

	/**
	 * A one-byte refusal on the lobby channel; the inviter acts on it only while it is not idle.
	 */
	@Override
	public boolean refuse(String targetNodeName) {
		boolean result = false;
		byte[][] info = new byte[1][];
		byte[] signal = { SIGNAL_REFUSE_BATTLE };
		info[0] = signal;
		if (mChord.getJoinedChannel("Chord").sendData(targetNodeName,
				CHORD_MESSAGE_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:refuse()", "Sent REFUSE!");
			result = true;
		}
		return result;
	}

	/**
	 * Same nine-row character layout as agree, under the start-game tag, on the lobby channel.
	 */
	@Override
	public boolean sendStartGameScreen(String targetNodeName, Character character) {
		boolean result = false;
		byte[][] info = new byte[9][];
		byte[] atk1Buffer = DiamondChordManager.intToByteArray(character.atk1);
		byte[] atk2Buffer = DiamondChordManager.intToByteArray(character.atk2);
		byte[] atk3Buffer = DiamondChordManager.intToByteArray(character.atk3);
		byte[] defBuffer = DiamondChordManager.intToByteArray(character.def);
		byte[] hpBuffer = DiamondChordManager.intToByteArray(character.hp);
		byte[] mpBuffer = DiamondChordManager.intToByteArray(character.mp);
		byte[] lvBuffer = DiamondChordManager.intToByteArray(character.lv);
		byte[] nameBuffer = character.name.getBytes();
		byte[] raceBuffer = DiamondChordManager.intToByteArray(character.race);
		info[0] = atk1Buffer;
		info[1] = atk2Buffer;
		info[2] = atk3Buffer;
		info[3] = defBuffer;
		info[4] = hpBuffer;
		info[5] = mpBuffer;
		info[6] = lvBuffer;
		info[7] = nameBuffer;
		info[8] = raceBuffer;
		if (mChord.getJoinedChannel("Chord").sendData(targetNodeName,
				CHORD_START_GAME_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:requestNodeInfo()",
					"Sent Start game screen request with character!");
			result = true;
		}
		return result;
	}

	/**
	 * Used to answer an agree or start signal that arrives while this side is idle, on the channel
	 * it came from.
	 */
	@Override
	public boolean sendCancleSignal(String targetNodeName,
			String channelName) {
		boolean result = false;
		byte[][] info = new byte[1][];
		byte[] signal = { SIGNAL_CANCLE };
		info[0] = signal;
		if (mChord.getJoinedChannel(channelName).sendData(targetNodeName,
				CHORD_MESSAGE_TYPE, info)) {
			result = true;

			Gdx.app.log("DiamondChordManager:sendCancleSignal()",
					"Sent Cancle Signal!");
		}
		return result;
	}

	/**
	 * Sent in reply to an invite that arrives while this side is not idle.
	 */
	@Override
	public boolean sendBusySignal(String targetNodeName,
			String channelName) {
		boolean result = false;
		byte[][] info = new byte[1][];
		byte[] signal = { SIGNAL_BUSY };
		info[0] = signal;
		if (mChord.getJoinedChannel(channelName).sendData(targetNodeName,
				CHORD_MESSAGE_TYPE, info)) {
			result = true;

			Gdx.app.log("DiamondChordManager:sendBusySignal()",
					"Sent Busy Signal!");
		}
		return result;
	}

	/**
	 * Starts Chord on the Wi-Fi interface.
	 */
	public int startChord() {
		int error = start(ChordManager.INTERFACE_TYPE_WIFI);
		Gdx.app.log("DiamondChordManager:startChord()", "Start Chord!");
		return error;
	}

	/**
	 * Setup runs on the Android handler, and only when mChord is null, so repeated calls do
	 * nothing until stopChord clears it. The method returns whatever error holds when it returns.
	 */
	private int start(final int interfaceType) {
		game.getHandler().post(new Runnable() {
			public void run() {
				if (mChord == null) {
					try {
						mChord = ChordManager.getInstance(game
								.getAndroidActivity());
						mChord.setTempDirectory(chordFilePath);
						// Chord events are delivered on the main looper, which is why the channel
						// listener re-posts them to libGDX.
						mChord.setHandleEventLooper(game.getAndroidActivity()
								.getMainLooper());
						mChord.setNetworkListener(new ChordManager.INetworkListener() {

							@Override
							public void onConnected(int type) {
							}

							@Override
							public void onDisconnected(int type) {
							}
						});
						// The wake lock is taken before Chord starts and held until stopChord.
						acqureWakeLock();
						// Passes 5000 to Chord as the node keep-alive timeout.
						mChord.setNodeKeepAliveTimeout(5000);
						error = mChord.start(interfaceType,
								new IChordManagerListener() {
									public void onError(final int errorCode) {
									}

									public void onNetworkDisconnected() {
									}

									public void onStarted(final String name,
											final int reason) {
										bStartedChord = true;
										// For any reason other than 1, the lobby "Chord" channel
										// is joined with the shared listener and the local node
										// name is recorded.
										if (1 != reason) {
											channel = mChord.joinChannel(
													"Chord", mChannelListener);
											nodeName = name;
										}

									}

									public void onStopped(final int reason) {
										// A stop with reason 1003 is treated as a lost connection
										// and reported to the server and battle callbacks.
										if (reason == 1003) {
											if (serverChordCallBack != null) {
												serverChordCallBack
														.clientDisconnect();
											}
											if (battleCallBack != null) {
												battleCallBack.disconnect();
											}
										}
									}
								});
					} catch (Exception e) {
						// Any exception during setup is recorded as ChordManager.ERROR_FAILED, so
						// it is reported like a failed start.
						error = ChordManager.ERROR_FAILED;
						Gdx.app.error("DiamondChordManage:start()",
								"Exception", e);
					}
					// The error code is reported on the game thread whether or not setup
					// succeeded.
					Gdx.app.postRunnable(new Runnable() {

						@Override
						public void run() {
							reportError(error);
						}
					});
				}
			}
		});
		return error;
	}

	/**
	 * The wake lock is released every time. Chord is torn down only if onStarted has run, with the
	 * network listener detached before channels are left and Chord is stopped. Clearing mChord
	 * lets a later startChord set it up again.
	 */
	public void stopChord() {
		Gdx.app.log("DiamondChordManager:stopChord()", nodeName + ":"
				+ "Stop Chord");
		releaseWakeLock();
		if (bStartedChord) {

			if (mChord != null) {
				mChord.setNetworkListener(null);
				leaveAllChannel();
				mChord.stop();
				mChord = null;
			}
			bStartedChord = false;
		}
	}

	/**
	 * Needs mChord, so it is valid only between startChord and stopChord.
	 */
	public void leaveChannel(String channel) {
		mChord.leaveChannel(channel);
		Gdx.app.log("DiamondChordManager:leaveChannel(String channelName)",
				nodeName + ":" + "leaveChannel with Name:" + channel);
	}

	/**
	 * Joins with the shared listener so the new channel's messages go through the same dispatch;
	 * returns null when Chord refuses the join.
	 */
	public IChordChannel joinChannel(String channel) {
		Gdx.app.log(
				"DiamondChordManager:joinChannel(String channelName)",
				nodeName + ":" + "JoinChannel with Name:" + channel);
		IChordChannel joinedChannel = mChord.joinChannel(channel, mChannelListener);
		if (joinedChannel == null) {
			Gdx.app.log(
					"DiamondChordManager:joinChannel(String channelName)",
					nodeName + ":" + "Join Failed");
			return null;
		} else {
			Gdx.app.log(
					"DiamondChordManager:joinChannel(String channelName)",
					nodeName + ":" + "Channel Joined");
		}
		return joinedChannel;
	}

	/**
	 * Joins the fixed CHORD_APITEST_CHANNEL and logs how many nodes are already in it; returns
	 * null when the join fails.
	 */
	public IChordChannel joinChannel() {

		Gdx.app.log("DiamondChordManager:joinChannel()", "JoinChannel Default");
		mPrivateChannelName = CHORD_APITEST_CHANNEL;
		IChordChannel channel = mChord.joinChannel(mPrivateChannelName,
				mChannelListener);
		if (channel == null) {
			Gdx.app.log("DiamondChordManager:joinChannel()", nodeName + ":"
					+ "Join Failed");
			return null;
		} else {
			Gdx.app.log("DiamondChordManager:joinChannel()", nodeName + ":"
					+ "channel " + channel.getName() + "'s size: "
					+ channel.getJoinedNodeList().size());
			Gdx.app.log("DiamondChordManager:joinChannel()", nodeName + ":"
					+ "Channel " + channel.getName() + " Joined");
		}
		return channel;
	}

	public String getNodeName() {
		return nodeName;
	}

	/**
	 * Sends the current battle model to targetNode on privateChannel; the receiver decodes it into
	 * receivedModel and passes it to receiveModel.
	 */
	@Override
	public void sendModel(BattleModel battleModel) {
		byte[][] info = new byte[1][];
		info[0] = battleModel.getData();
		if (mChord.getJoinedChannel(privateChannel).sendData(targetNode,
				CHORD_SEND_MODEL_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:sendModel()", nodeName + ":"
					+ "Sent Model!");
		}
	}

	/**
	 * Leaves every joined channel, the lobby "Chord" channel included; stopChord calls this before
	 * stopping Chord.
	 */
	public void leaveAllChannel() {
		List<IChordChannel> list = mChord.getJoinedChannelList();
		IChordChannel channel;
		for (int i = 0; i < list.size(); i++) {
			channel = list.get(i);
			mChord.leaveChannel(channel.getName());
		}
		Gdx.app.log("DiamondChordManager:leaveAllChannel()", nodeName + ":"
				+ "Leave all channel");
	}

	/**
	 * Leaves every joined channel except the lobby "Chord" one, so matchmaking stays possible
	 * after a battle.
	 */
	public void leaveAllPrivateChannel() {
		List<IChordChannel> list = mChord.getJoinedChannelList();
		IChordChannel channel;
		String name;
		for (int i = 0; i < list.size(); i++) {
			channel = list.get(i);
			name = channel.getName();
			if (!name.equals("Chord")) {
				mChord.leaveChannel(channel.getName());
			}
		}
		Gdx.app.log("DiamondChordManager:leaveAllPrivateChannel()", nodeName + ":"
				+ "Leave all private channel");
	}

	/**
	 * Looks up the fixed CHORD_APITEST_CHANNEL that the no-argument joinChannel joins.
	 */
	public IChordChannel getChannel() {
		return mChord.getJoinedChannel(CHORD_APITEST_CHANNEL);
	}

	public IChordChannel getChannel(String name) {
		return mChord.getJoinedChannel(name);
	}

	@Override
	public boolean isGameOver() {
		return isGameOver;
	}

	/**
	 * Like sendModel, but under the server-start tag, so the receiver calls start instead of
	 * receiveModel.
	 */
	@Override
	public void sendStart(BattleModel battleModel) {
		byte[][] info = new byte[1][];
		info[0] = battleModel.getData();
		if (mChord.getJoinedChannel(privateChannel).sendData(targetNode,
				CHORD_SERVER_START_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:sentStart()", nodeName + ":"
					+ "Server Sent START!");
		}
	}

	@Override
	public boolean isClient() {
		return isClient;
	}

	/**
	 * Writes the layout that the game-over branch of onDataReceived checks; a null chest list is
	 * sent as a count of zero with no entries.
	 */
	@Override
	public void sendGameOver(int id, Score score) {
		byte[] idBuffer = DiamondChordManager.intToByteArray(id);
		byte[] gemsBuffer = DiamondChordManager.intToByteArray(score.totalNumberOfGems);
		byte[] comboBuffer = DiamondChordManager.intToByteArray(score.totalNumberOfCombo);
		byte[] damageBuffer = DiamondChordManager.intToByteArray(score.totalNumberOfDamageDealt);
		byte[] goldBuffer = DiamondChordManager.intToByteArray(score.totalNumberOfGoldCollected);
		byte[] maxHpBuffer = DiamondChordManager.intToByteArray(score.charMaxHp);
		byte[] remainHpBuffer = DiamondChordManager.intToByteArray(score.ramainBlood);
		byte[] timeBuffer = DiamondChordManager.intToByteArray(score.timeRemain);
		byte[] winBuffer;
		if (score.isWin)
			winBuffer = DiamondChordManager.intToByteArray(1);
		else
			winBuffer = DiamondChordManager.intToByteArray(0);
		
		int bigSize = 0;
		int smallSize = 0;
		
		if(score.bigChestOpened == null)
			bigSize = 0;
		else
			bigSize = score.bigChestOpened.size;
		
		if(score.smallChestOpened == null)
			smallSize = 0;
		else
			smallSize = score.smallChestOpened.size;
		
		// Eleven fixed rows plus one per chest entry; for example, two big chests and one small
		// chest make 14 rows.
		byte[][] info = new byte[11 + bigSize + smallSize][];
		info[0] = idBuffer;
		info[1] = gemsBuffer;
		info[2] = comboBuffer;
		info[3] = damageBuffer;
		info[4] = goldBuffer;
		info[5] = maxHpBuffer;
		info[6] = remainHpBuffer;
		info[7] = timeBuffer;
		info[8] = winBuffer;
		info[9] = DiamondChordManager.intToByteArray(bigSize);
		info[10] = DiamondChordManager.intToByteArray(smallSize);
		
		for(int i = 0; i < bigSize; i++){
			info[i + 11] = DiamondChordManager.intToByteArray(score.bigChestOpened.get(i));
		}
		for(int i = 0; i < smallSize; i++){
			info[bigSize + 11 + i] = DiamondChordManager.intToByteArray(score.smallChestOpened.get(i));
		}
		
		if (mChord.getJoinedChannel(privateChannel).sendData(targetNode,
				CHORD_GAME_OVER_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:sendGameOver()", nodeName + ":"
					+ "Sent Game Over! PlayerID:" + id);
		}
	}

	/**
	 * Sends only the player id; the server side gets it through clientSuicide.
	 */
	@Override
	public void suicide(int id) {
		byte[][] info = new byte[1][];
		byte[] buffer = DiamondChordManager.intToByteArray(id);
		info[0] = buffer;
		
		if (mChord.getJoinedChannel(privateChannel).sendData(targetNode,
				CHORD_SUICIDE_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:suicide()", nodeName + ":"
					+ "Sent Suicide Signal! PlayerID:" + id);
		}
	}

	/**
	 * Row 0 carries the id and each later row one command, matching the gem branch of
	 * onDataReceived, which skips rows shorter than six bytes.
	 */
	@Override
	public void sendGems(int id, LinkedList<Command> commands) {
		byte[][] info = convertCommandAndIDToByte(commands, id);
		
		if (mChord.getJoinedChannel(privateChannel).sendData(targetNode,
				CHORD_CLIENT_GEM_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:sendGems()", nodeName + ":"
					+ "Sent GEM! id:" + id);
		}
		else
			Gdx.app.log("DiamondChordManager:sendGems()", nodeName + ":"
					+ "Sent GEM! id:" + id);
	}

	/**
	 * The receiver rejects the message unless row 0 has at least four bytes and row 1 at least
	 * six, which both six-byte rows satisfy.
	 */
	@Override
	public void activeSkill(int playerId, Command command) {
		byte[][] info = new byte[2][];
		// the id row is padded to the same six bytes as the skill row
		byte[] idBuffer = DiamondChordManager.intToByteArray(playerId);
		byte[] playerIdBuffer = new byte[6];
		playerIdBuffer[0] = idBuffer[0];
		playerIdBuffer[1] = idBuffer[1];
		playerIdBuffer[2] = idBuffer[2];
		playerIdBuffer[3] = idBuffer[3];
		byte[] skillBuffer = new byte[6];
		skillBuffer[0] = (byte) command.commandId;
		skillBuffer[1] = (byte) command.param1X;
		skillBuffer[2] = (byte) command.param1Y;
		skillBuffer[3] = (byte) command.param2X;
		skillBuffer[4] = (byte) command.param2Y;
		skillBuffer[5] = (byte) command.gemType;

		info[0] = playerIdBuffer;
		info[1] = skillBuffer;
		if (mChord.getJoinedChannel(privateChannel).sendData(targetNode,
				CHORD_ACTIVE_SKILL_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:sendGems()", nodeName + ":"
					+ "Sent Active skill signal!");
		}
	}

	/**
	 * The send result is not checked or logged.
	 */
	@Override
	public void requestNextSkill(int playerId) {
		byte[][] info = new byte[1][];
		info[0] = DiamondChordManager.intToByteArray(playerId);
		mChord.getJoinedChannel(privateChannel).sendData(targetNode,
				CHORD_NEXT_SKILL_TYPE, info);
	}

	/**
	 * Five four-byte rows in the same order as sendBattleCommand, under the notify-skill tag, so
	 * the receiver passes them to clientNotifySkillDone instead.
	 */
	@Override
	public void notifySkillDone(int playerId, BattleCommand battleCommand) {
		byte[][] info = new byte[5][];
		byte[] playerIdBuffer = DiamondChordManager.intToByteArray(playerId);
		byte[] skillBuffer = DiamondChordManager
				.intToByteArray(battleCommand.commandType);
		byte[] skillMpCostBuffer = DiamondChordManager
				.intToByteArray(battleCommand.mpCost);
		byte[] skillPlayerIdBuffer = DiamondChordManager
				.intToByteArray(battleCommand.playerId);
		byte[] skillPowerBuffer = DiamondChordManager
				.intToByteArray(battleCommand.power);

		info[0] = playerIdBuffer;
		info[1] = skillBuffer;
		info[2] = skillMpCostBuffer;
		info[3] = skillPlayerIdBuffer;
		info[4] = skillPowerBuffer;
		if (mChord.getJoinedChannel(privateChannel).sendData(targetNode,
				CHORD_NOTIFY_SKILL_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:sendGems()", nodeName + ":"
					+ "send notify skill done signal! PlayerID: " + playerId);
		}
	}

	/**
	 * Destination node for every battle send; set it together with setPrivateChannel before the
	 * battle starts.
	 */
	public void setTargetNode(String node) {
		targetNode = node;
	}

	public void setClient(boolean client) {
		isClient = client;
	}

	/**
	 * Sets the state that decides how incoming invite, agree, refuse and start messages are
	 * handled.
	 */
	public void setIdle(boolean idle) {
		isIdle = idle;
	}

	/**
	 * Used both as the channel for battle sends and as the channel whose leave events trigger
	 * disconnect callbacks.
	 */
	public void setPrivateChannel(String channel) {
		privateChannel = channel;
	}

	public String getPrivateChannel() {
		return privateChannel;
	}

	public String getTargetNode() {
		return targetNode;
	}
	
	/**
	 * Row 0 is the sender id, and rows 1-4 are commandType, mpCost, playerId and power; the
	 * receiver passes them to receiveBattleCommand.
	 */
	@Override
	public void sendBattleCommand(int playerId, BattleCommand battleCommand) {
		byte[][] info = new byte[5][];
		byte[] playerIdBuffer = DiamondChordManager.intToByteArray(playerId);
		byte[] skillBuffer = DiamondChordManager
				.intToByteArray(battleCommand.commandType);
		byte[] skillMpCostBuffer = DiamondChordManager
				.intToByteArray(battleCommand.mpCost);
		byte[] skillPlayerIdBuffer = DiamondChordManager
				.intToByteArray(battleCommand.playerId);
		byte[] skillPowerBuffer = DiamondChordManager
				.intToByteArray(battleCommand.power);

		info[0] = playerIdBuffer;
		info[1] = skillBuffer;
		info[2] = skillMpCostBuffer;
		info[3] = skillPlayerIdBuffer;
		info[4] = skillPowerBuffer;
		if (mChord.getJoinedChannel(privateChannel).sendData(targetNode,
				CHORD_BTL_COMMAND_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:sendBattleCommand()", nodeName + ":"
					+ "send Battle Command signal! PlayerID:" + playerId + " commandType:" + battleCommand.commandType);
		} else {
			Gdx.app.log("DiamondChordManager:sendBattleCommand()", nodeName + ":"
					+ "send Battle Command signal fail");
		}
	}

	/**
	 * Tells the server that this client is ready; if the server has not yet set its callback, the
	 * signal is held until setServerChordCallBack delivers it.
	 */
	@Override
	public void sendReady(int playerId) {
		byte[][] info = new byte[1][];
		info[0] = DiamondChordManager.intToByteArray(playerId);
		
		if (mChord.getJoinedChannel(privateChannel).sendData(targetNode,
				CHORD_CLIENT_READY_TYPE, info)) {
			Gdx.app.log("DiamondChordManager:sendReady()", nodeName + ":"
					+ "Client Send Server the ready signal! PlayerID:" + playerId);
		}

	}
}
