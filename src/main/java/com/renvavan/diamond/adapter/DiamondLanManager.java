/*
 * Carries a two-player match over a LAN with Kryonet, acting as either the client or the server as
 * chosen at construction. Each outgoing event is wrapped in a Message holding a type code, a
 * player id and a payload, and is sent over TCP; the server sends to all its connections but
 * closes any second one, so it reaches the single opponent. Incoming Messages go to the side's
 * listener, which handles its own handshake codes and passes the rest to commonReceive.
 * commonReceive routes them to three callbacks: lan for invitation, answers and character info,
 * server for gems and skills, battle for models, commands, start and game over. Callbacks are set
 * after construction, so a failed bind and an early ready are held and replayed by the matching
 * setter.
 */
package com.renvavan.diamond.adapter;

import android.content.Context;
import android.os.PowerManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.IntArray;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.battle.Character;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryonet.ClientWithInfo;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.ServerWithInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;

public class DiamondLanManager implements  IGemChordManager,IBattleChord , IServerChordManager,Disposable {
	
	public static final String ATT_LAN_MANAGER = "la";
	public static final String ATT_LAN_MODEL = "lD";
	
	
	/**
	 * invitationReceive and clientCancel are raised on the server, serverAcept, serverRefuse and
	 * serverBusy on the client, and gotInfo on either side; serverCreationFail comes from a failed
	 * bind and may be deferred until the callback is set.
	 */
	public static interface LanConnectionCallBack{
		/** invitaion */
		void invitationReceive(String name );

		/** information for character */
		void gotInfo(Character character);
		
		void serverCreationFail();
		
		void serverAcept();
		void serverRefuse();
		void serverBusy();
		
		void clientCancel();
	}

	/**
	 * Type codes must be unique and equal on both ends, because the listeners and commonReceive
	 * dispatch on them alone; 13 to 15 are only sent by the server and 12 and 16 only by the
	 * client, so each listener checks its own handshake codes before falling through to
	 * commonReceive.
	 */
	private static final int MESSAGE_TYPE_ACTIVE_SKILL=0;
	private static final int MESSAGE_TYPE_NOTIFY_SKILL_DONE =1;
	private static final int MESSAGE_TYPE_REQUEST_NEXT_SKILL =2;
	private static final int MESSAGE_TYPE_SEND_BATTLE_COMMAND =3;
	private static final int MESSAGE_TYPE_SEND_GAME_OVER=4;
	private static final int MESSAGE_TYPE_SEND_GEMS=5;
	private static final int MESSAGE_TYPE_SEND_MODEL=6;
	private static final int MESSAGE_TYPE_SEND_READY=7;
	private static final int MESSAGE_TYPE_SEND_START=8;
	private static final int MESSAGE_TYPE_SUICIDE=9;
	private static final int MESSAGE_TYPE_CLIENT_SEND_INFO=10;
	private static final int MESSAGE_TYPE_SERVER_SEND_INFO=11;
	private static final int MESSAGE_TYPE_SEND_INVITATION=12;
	private static final int MESSAGE_TYPE_SERVER_SEND_ACEPT = 13;
	private static final int MESSAGE_TYPE_SERVER_SEND_REFUSE = 14;
	private static final int MESSAGE_TYPE_SERVER_SEND_BUSY = 15;
	private static final int MESSAGE_TYPE_SERVER_SEND_CANCEL = 16;
	/**
	 * The server binds both ports, the client connects to both, and host discovery uses the UDP
	 * one.
	 */
	private static final int TCP_PORT = 11235;
	private static final int UDP_PORT = 11236;

	private ClientWithInfo client;
	private ServerWithInfo server;

	private IServerChordCallBack serverChordCallBack;
	private IBattleChord.IBattleChordCallBack battleCallBack;
	private LanConnectionCallBack lanConnectionCallBack;
	
	private boolean gameOver = false;

	private final boolean isClient;
	private final LibgdxGame game;
	
	
	/**
	 * Payload for messages that carry nothing; Object.class is registered with Kryo so this plain
	 * object can be written.
	 */
	private final Object nullObj = new Object();
	
	/**
	 * Created on first need, on Android only, and held from the start of a battle until dispose.
	 */
	private PowerManager.WakeLock wakeLock = null;


	public DiamondLanManager(LibgdxGame game, boolean isClient ){
		this.isClient = isClient;
		this.game = game;
		
		// Default server callback that drops every message except ready, so a ready arriving
		// before setServerChordCallBack is not lost; only the latest id is kept.
		serverChordCallBack = new IServerChordCallBack() {
			
			@Override
			public void clientSendGems(int id, LinkedList<Command> gems) {

				
			}
			
			@Override
			public void clientSuicide(int id) {}
			
			// remember a ready sent before the real callback is set
			@Override
			public void clientReady(int id) {clientSentReady = true;clientSentReadyId = id;}
			
			@Override
			public void clientRequestNextSkill(int id) {}
			
			@Override
			public void clientDisconnect() {}
			
			@Override
			public void clientNotifySkillDone(int id,BattleCommand command) {}
			
			@Override
			public void clientActiveSkill(int id, Command command) {
			}
		};
		
		if( isClient ){
			//create client. 
			client = new ClientWithInfo();
			// Kryo assigns class ids in registration order, so this list must match the server's
			// list class for class and in the same order, or messages decode into the wrong types.
			Kryo kryo = client.getKryo();
			kryo.register(Message.class);
			kryo.register(Character.class);
			kryo.register(Command.class);
			kryo.register(BattleCommand.class);
			kryo.register(BattleModel.class);
			kryo.register(Score.class);
			kryo.register(Object.class);
			kryo.register(Command[].class);
			kryo.register(Object[].class);
			kryo.register(IntArray.class);
			kryo.register(int[].class);
			
			client.start();
			
			client.addListener(new Listener(){

				@Override
				public void disconnected(Connection connection) {
					// Both callbacks are told of a lost link, since either may be the one waiting
					// on the other side.
					if ( serverChordCallBack != null ){
						serverChordCallBack.clientDisconnect();
					}
					if ( battleCallBack != null ){
						battleCallBack.disconnect();
					}
					super.disconnected(connection);
				}

				@Override
				public void received(Connection connection, Object object) {
					if( object instanceof Message ){
						Message message = (Message) object;
						// Handshake answers only reach a client, so they are handled here; any
						// other type falls through to commonReceive.
						if ( message.messageType == MESSAGE_TYPE_SERVER_SEND_ACEPT ){
							if ( lanConnectionCallBack  != null ){
								lanConnectionCallBack.serverAcept();
							}
						} else
						if ( message.messageType == MESSAGE_TYPE_SERVER_SEND_REFUSE ){
							if ( lanConnectionCallBack  != null ){
								lanConnectionCallBack.serverRefuse();
							}
						} else
						if ( message.messageType == MESSAGE_TYPE_SERVER_SEND_BUSY ){
							if ( lanConnectionCallBack  != null ){
								lanConnectionCallBack.serverBusy();
							}
						} else
						commonReceive(connection,message);
					}
					super.received(connection, object);
				}

				
			});
			
		}else{
			//create server
			server = new ServerWithInfo();
			
			// Same registrations in the same order as the client's; change both together.
			Kryo kryo = server.getKryo();
			kryo.register(Message.class);
			kryo.register(Character.class);
			kryo.register(Command.class);
			kryo.register(BattleCommand.class);
			kryo.register(BattleModel.class);
			kryo.register(Score.class);
			kryo.register(Object.class);
			kryo.register(Command[].class);
			kryo.register(Object[].class);
			kryo.register(IntArray.class);
			kryo.register(int[].class);

			server.addListener(new Listener(){

				
				@Override
				public void connected(Connection connection) {
					super.connected(connection);
					// The count already includes the new connection, so a second opponent is
					// closed at once and only the first stays connected.
					if ( server.getConnections().length > 1 ){
						connection.close();
					}
				}

				@Override
				public void disconnected(Connection connection) {
					// An extra connection closed in connected() leaves the opponent connected, so
					// only the last connection to go is the opponent's disconnect.
					if ( server.getConnections().length > 0 ){
						return;
					}
					if ( serverChordCallBack != null ){
						serverChordCallBack.clientDisconnect();
					}
					if ( battleCallBack != null ){
						battleCallBack.disconnect();
					}
					
					super.disconnected(connection);
				}

				@Override
				public void received(Connection connection, Object object) {
					if( object instanceof Message ){
						Message message = (Message) object;

						// The invitation payload is the client's name string, passed on as text.
						if ( message.messageType == MESSAGE_TYPE_SEND_INVITATION ){
							if ( lanConnectionCallBack  != null ){
								lanConnectionCallBack.invitationReceive(message.data.toString());
							}
						} else
						if ( message.messageType == MESSAGE_TYPE_SERVER_SEND_CANCEL ){
							if ( lanConnectionCallBack  != null ){
								lanConnectionCallBack.clientCancel();
							}
						}else
						commonReceive(connection,message);
					}
					super.received(connection, object);
				}

				
			});
			
			// If binding fails, the lan callback is not set yet, because it is set after
			// construction; the failure is kept and reported when it is set. The server is still
			// started after a failed bind.
			try {
				server.bind(TCP_PORT, UDP_PORT);
			} catch (IOException e) {
				Gdx.app.error("DiamondLanManager:bind()", "Fail",e);
				bindFailed = true;
				if ( lanConnectionCallBack != null ){
					lanConnectionCallBack.serverCreationFail();
				}
			}
			
			server.start();
		}

	}
	
	/**
	 * Keeps a single hold: a held lock is released before acquiring, because Android wake locks
	 * are reference counted by default and a second acquire would need a second release. Does
	 * nothing off Android.
	 */
	private void acqureWakeLock(){
		if ( Gdx.app.getType() == Application.ApplicationType.Android ){
			if ( wakeLock == null ){
				// FULL_WAKE_LOCK keeps the screen and CPU on while the battle runs.
				PowerManager powerManager = (PowerManager) game.getAndroidActivity().getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "LAN ApiDemo Lock");
			}
			if ( wakeLock.isHeld() ){
				wakeLock.release();
			}
			wakeLock.acquire();
		}
	}
	
	private void releaseWakeLock(){
		if ( Gdx.app.getType() == Application.ApplicationType.Android ){
			if ( wakeLock != null && wakeLock.isHeld()  ){
				wakeLock.release();
			}
		}
	}

	
	/**
	 * Each send method follows this shape: a server sends to all connections and a client to its
	 * server; after dispose both are null and the message is dropped.
	 */
	@Override
	public void activeSkill(int id,Command command) {
		Message message = new Message();
		message.messageType = MESSAGE_TYPE_ACTIVE_SKILL;
		message.playerId = id ;
		message.data = command;
		if ( server != null ){
			server.sendToAllTCP(message);
		}else
		if ( client != null ){
			client.sendTCP(message);
		}
	}

	/**
	 * Connects by host name with a 5000 timeout; any exception, checked or not, is rewrapped as
	 * IOException so callers catch one type. Call only on a client instance, as client is null on
	 * a server.
	 */
	public void clientConnect( String name ) throws IOException{
		try {
			client.connect(5000, name, TCP_PORT, UDP_PORT);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * Same as above, for an address.
	 */
	public void clientConnect( InetAddress address ) throws IOException{
		try {
			client.connect(5000, address, TCP_PORT, UDP_PORT);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * Handles the types either side may receive, casting data to the type the matching send method
	 * puts in; a payload of another type throws ClassCastException. Each case does nothing when
	 * its callback is unset, except ready, which is logged.
	 */
	void commonReceive(Connection connection,Message message){
		switch(message.messageType){
		case MESSAGE_TYPE_ACTIVE_SKILL:
			if ( serverChordCallBack != null ){
				serverChordCallBack.clientActiveSkill(message.playerId,(Command)message.data);
			}
			break;
		case MESSAGE_TYPE_NOTIFY_SKILL_DONE:
			if ( serverChordCallBack != null ){
				serverChordCallBack.clientNotifySkillDone(message.playerId,(BattleCommand)message.data);
			}
			break;
		case MESSAGE_TYPE_REQUEST_NEXT_SKILL:
			if ( serverChordCallBack != null ){
				serverChordCallBack.clientRequestNextSkill(message.playerId);
			}
			break;
		case MESSAGE_TYPE_SEND_BATTLE_COMMAND:
			if ( battleCallBack != null ){
				battleCallBack.receiveBattleCommand(message.playerId, (BattleCommand)message.data);
			}
			break;
		case MESSAGE_TYPE_SEND_GAME_OVER:
			if ( battleCallBack != null ){
				battleCallBack.receiveGameOver(message.playerId, (Score)message.data);
				// gameOver is recorded only when a battle callback took the message.
				gameOver = true;
			}
			break;
		case MESSAGE_TYPE_SEND_GEMS:
			if ( serverChordCallBack != null ){
				// Gems arrive as the Object[] built by sendGems and are copied into a new list of
				// Commands for each batch, because clientSendGems may read it after the next batch
				// has arrived; an empty array gives an empty list.
				Object[] array = (Object[])message.data;
				LinkedList<Command> gems = new LinkedList<Command>();
				for( Object object : array ){
					gems.add((Command)object);
				}
				serverChordCallBack.clientSendGems(message.playerId, gems);
			}
			break;
		case MESSAGE_TYPE_SEND_MODEL:
			if ( battleCallBack != null ){
				battleCallBack.receiveModel((BattleModel)message.data);
			}
			break;
		case MESSAGE_TYPE_SEND_READY:
			if ( serverChordCallBack != null ){
				serverChordCallBack.clientReady(message.playerId);
			}else{
				Gdx.app.log("DiamondLanManager:commonReceive()", "server call back null, id ready is "+message.playerId);
			}
			break;
		case MESSAGE_TYPE_SEND_START:
			if ( battleCallBack != null ){
				battleCallBack.start((BattleModel)message.data);
				// The receiving side of a start also keeps the device awake, as sendStart does on
				// the sender.
				acqureWakeLock();
			}
			break;
		case MESSAGE_TYPE_SUICIDE:
			if ( serverChordCallBack != null ){
				serverChordCallBack.clientSuicide(message.playerId);
			}
			break;
		case MESSAGE_TYPE_CLIENT_SEND_INFO:
			if ( lanConnectionCallBack != null ){
				lanConnectionCallBack.gotInfo((Character)message.data);
			}
			break;
		case MESSAGE_TYPE_SERVER_SEND_INFO:
			if ( lanConnectionCallBack != null ){
				lanConnectionCallBack.gotInfo((Character)message.data);
			}
			break;
		}
	}
	
	/**
	 * Searches the UDP port for 2500; returns null on a server instance.
	 */
	public List<ClientWithInfo.HostInfo> discoverHost(){
		if ( client != null ){
			return client.discoverNameHosts(UDP_PORT, 2500);
		}
		return null;
	}
	
	/**
	 * Stopping and nulling both endpoints turns every later send into a no-op; the wake lock is
	 * released after.
	 */
	@Override
	public void dispose() {
		if ( client != null ){
			client.stop();
			client = null;
		}
		if ( server != null ){
			server.stop();
			server = null;
		}
		
		if ( wakeLock != null ){
			releaseWakeLock();
			wakeLock = null;
		}
	}

	@Override
	public boolean isClient() {
		return isClient;
	}

	@Override
	public boolean isGameOver() {
		return gameOver;
	}

	@Override
	public void notifySkillDone(int id,BattleCommand command) {
		Message message = new Message();
		message.messageType = MESSAGE_TYPE_NOTIFY_SKILL_DONE;
		message.playerId = id ;
		message.data = command;
		if ( server != null ){
			server.sendToAllTCP(message);
		}else
		if ( client != null ){
			client.sendTCP(message);
		}
	}


	@Override
	public void requestNextSkill(int id) {
		Message message = new Message();
		message.messageType = MESSAGE_TYPE_REQUEST_NEXT_SKILL;
		message.playerId = id ;
		message.data = nullObj;
		if ( server != null ){
			server.sendToAllTCP(message);
		}else
		if ( client != null ){
			client.sendTCP(message);
		}
	}
	
	/**
	 * Server-only answer to an invitation, as are sendBusy and sendRefuse; each carries playerId
	 * -1 and an empty payload and does nothing on a client.
	 */
	public void sendAcept(){
		if ( server != null ){
			Message message = new Message();
			message.messageType = MESSAGE_TYPE_SERVER_SEND_ACEPT;
			message.playerId = -1 ;
			message.data = nullObj;
			server.sendToAllTCP(message);
		}
	}

	@Override
	public void sendBattleCommand(int id,BattleCommand command) {
		Message message = new Message();
		message.messageType = MESSAGE_TYPE_SEND_BATTLE_COMMAND;
		message.playerId = id;
		message.data = command;
		if ( server != null ){
			server.sendToAllTCP(message);
		}else
		if ( client != null ){
			client.sendTCP(message);
		}
	}
	
	public void sendBusy(){
		if ( server != null ){
			Message message = new Message();
			message.messageType = MESSAGE_TYPE_SERVER_SEND_BUSY;
			message.playerId = -1 ;
			message.data = nullObj;
			server.sendToAllTCP(message);
		}
	}
	
	/**
	 * The client sends this code to withdraw; the server's listener passes it to clientCancel.
	 */
	public void sendCancel(){
		if ( client != null ){
			Message message = new Message();
			message.messageType = MESSAGE_TYPE_SERVER_SEND_CANCEL;
			message.playerId = -1 ;
			message.data = nullObj;
			client.sendTCP(message);
		}
	}

	@Override
	public void sendGameOver(int id,Score score) {
		Message message = new Message();
		message.messageType = MESSAGE_TYPE_SEND_GAME_OVER;
		message.playerId = id;
		message.data = score;
		if ( server != null ){
			server.sendToAllTCP(message);
		}else
		if ( client != null ){
			client.sendTCP(message);
		}
	}

	@Override
	public void sendGems(int id,LinkedList<Command> gems) {
		Message message = new Message();
		message.messageType = MESSAGE_TYPE_SEND_GEMS;
		message.playerId = id;
		// The LinkedList goes out as an Object[], a registered type, and commonReceive rebuilds a
		// list: three gems become an Object[3] and then a new three-element list on the other
		// side.
		message.data = gems.toArray();
		if ( server != null ){
			server.sendToAllTCP(message);
		}else
		if ( client != null ){
			client.sendTCP(message);
		}
	}
	
	/**
	 * playerId is not set here, so it goes out as 0; the receiver reads only the Character.
	 */
	public void sendInfoToClient( Character character ){
		if ( server != null ){
			Message message = new Message();
			message.messageType = MESSAGE_TYPE_SERVER_SEND_INFO;
			message.data = character;
			server.sendToAllTCP(message);
		}
	}
	
	public void sendInfoToServer( Character character ){
		if ( client != null ){
			Message message = new Message();
			message.messageType = MESSAGE_TYPE_CLIENT_SEND_INFO;
			message.data = character;
			client.sendTCP(message);
		}
	}
	
	
	/**
	 * The server hands this name to invitationReceive.
	 */
	public void sendInvitation( String name ){
		if ( client != null ){
			Message message = new Message();
			message.messageType = MESSAGE_TYPE_SEND_INVITATION;
			message.playerId = -1 ;
			message.data = name;
			client.sendTCP(message);
		}
	}

	@Override
	public void sendModel(BattleModel model) {
		Message message = new Message();
		message.messageType = MESSAGE_TYPE_SEND_MODEL;
		message.playerId = -1;
		message.data = model;
		if ( server != null ){
			server.sendToAllTCP(message);
		}else
		if ( client != null ){
			client.sendTCP(message);
		}
	}

	@Override
	public void sendReady(int id) {
		Gdx.app.log("DiamondLanManager:sendReady()", id+" send ready.");
		Message message = new Message();
		message.messageType = MESSAGE_TYPE_SEND_READY;
		message.playerId = id;
		message.data = nullObj;
		if ( server != null ){
			server.sendToAllTCP(message);
		}else
		if ( client != null ){
			client.sendTCP(message);
		}
	}
	
	public void sendRefuse(){
		if ( server != null ){
			Message message = new Message();
			message.messageType = MESSAGE_TYPE_SERVER_SEND_REFUSE;
			message.playerId = -1 ;
			message.data = nullObj;
			server.sendToAllTCP(message);
		}
	}

	@Override
	public void sendStart(BattleModel model) {
		Message message = new Message();
		message.messageType = MESSAGE_TYPE_SEND_START;
		message.playerId = -1;
		message.data = model;
		if ( server != null ){
			server.sendToAllTCP(message);
		}else
		if ( client != null ){
			client.sendTCP(message);
		}
		// Acquired after sending whichever endpoint exists, matching the receiver's acquire in
		// commonReceive.
		acqureWakeLock();
	}

	@Override
	public void setBattleChordCallBack(IBattleChordCallBack callBack) {
		battleCallBack = callBack;
	}
	
	/**
	 * Set when the constructor's bind failed before any lan callback existed.
	 */
	private boolean bindFailed;
	public void setLanConnectionCallBack(LanConnectionCallBack lanConnectionCallBack) {
		this.lanConnectionCallBack = lanConnectionCallBack;
		// A failed bind is reported once, to the first callback set after it.
		if ( bindFailed && lanConnectionCallBack != null ){
			lanConnectionCallBack.serverCreationFail();
			bindFailed = false;
		}
	}

	/**
	 * Hold a ready taken by the default server callback until a real callback is set.
	 */
	private boolean clientSentReady;
	private int clientSentReadyId = -1;
	@Override
	public void setServerChordCallBack(IServerChordCallBack serverCallBack) {
		serverChordCallBack = serverCallBack;
		// The stored ready is replayed once; clearing clientSentReady stops a second replay,
		// though the id keeps its value.
		if ( clientSentReady && serverChordCallBack != null ){
			serverChordCallBack.clientReady(clientSentReadyId);
			clientSentReady = false;
		}
	}
	
	public void setServerInfo(String name){
		if ( server != null ){
			// A null name is stored as empty host info.
			server.setHostInfo(name == null ? "" : name);
		}
	}

	@Override
	public void suicide(int id) {
		Message message = new Message();
		message.messageType = MESSAGE_TYPE_SUICIDE;
		message.playerId = id;
		message.data = nullObj;
		if ( server != null ){
			server.sendToAllTCP(message);
		}else
		if ( client != null ){
			client.sendTCP(message);
		}
	}
	
	/**
	 * Kryo's default serializer writes these public fields and needs the implicit no-arg
	 * constructor; data must be of a registered or built-in type, as nullObj, Command,
	 * BattleCommand, BattleModel, Score, Character, Object[] and String are.
	 */
	public static final  class Message{
		public int messageType;
		public int playerId;
		public Object data;
	}

	
}
