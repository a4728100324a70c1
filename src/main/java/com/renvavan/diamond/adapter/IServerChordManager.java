package com.renvavan.diamond.adapter;

import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;

import java.util.LinkedList;

/**
 * Server side of a battle between peers: what the server sends to the client, and the callback
 * through which the client's messages reach the server.
 */
public interface IServerChordManager {
	public interface IServerChordCallBack {
		/**
		 * playerId tells which player the client plays.
		 */
		void clientReady(int playerId);
		void clientActiveSkill(int playerId, Command command);
		void clientSendGems(int playerId, LinkedList<Command> commands);
		/**
		 * finishCommand is the skill the client finished showing.
		 */
		void clientNotifySkillDone(int playerId, BattleCommand finishCommand);
		void clientRequestNextSkill(int playerId);
		void clientSuicide(int playerId);

		/**
		 * Called when the client connection is lost.
		 */
		void clientDisconnect();
	}

	void setServerChordCallBack(IServerChordCallBack serverChordCallBack);
	/**
	 * sendStart sends the starting model; sendModel sends later states.
	 */
	void sendStart(BattleModel model);
	void sendBattleCommand(int playerId, BattleCommand command);
	void sendModel(BattleModel model);
	void sendGameOver(int playerId, Score score);
}
