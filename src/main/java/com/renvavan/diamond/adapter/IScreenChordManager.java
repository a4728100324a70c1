package com.renvavan.diamond.adapter;

import com.renvavan.diamond.battle.Character;

/**
 * The lobby on Chord: finding players, inviting one and agreeing to a battle. The node names
 * are Chord's, the channels are the public "Chord" and the inviter's private one.
 */
public interface IScreenChordManager {
	/**
	 * Raised for messages from other nodes on the lobby channels.
	 */
	public interface IScreenChordCallBack {
		void onNodeEvent(String node, String channel, boolean isJoined);
		void onNodeInfoReceived(NodeInfo info);
		void onInvitationReceived(String senderName, String privateChannelName, String senderDisplayName);
		/**
		 * Carries the character the agreeing player will fight with.
		 */
		void onAgreeReceived(String targetNode, Character targetCharacter);
		/**
		 * Carries the sender's character.
		 */
		void onStartSignalReceived(String senderName, Character targetCharacter);
		void onRefused();
		void onTargetBusyReceived(String senderNode, String channelName);
		void onTargetCancleReceived(String senderNode, String channelName);
		void onChordErrorReceived(int errorCode);
		void onNetworkDisconnected();
	}

	void setScreenChordCallBack(IScreenChordCallBack callBack);
	boolean sendInfo(String targetNodeName, String channelName);
	boolean requestNodeInfo(String targetNodeName, String channelName);
	/**
	 * privateChannelName names the inviter's private channel, where the battle talk continues.
	 */
	boolean invite(String targetNodeName, String channelName, String privateChannelName, String displayName);
	boolean agree(String targetNodeName, Character character);
	boolean refuse(String targetNodeName);
	boolean sendStartGameScreen(String targetNodeName, Character character);
	boolean sendCancleSignal(String targetNodeName, String channelName);
	boolean sendBusySignal(String targetNodeName, String channelName);
}
