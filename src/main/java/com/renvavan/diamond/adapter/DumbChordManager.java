/*
 * Loops each send straight back into the local callbacks with no network, so one device runs both
 * sides of a match: gem, skill, ready and suicide calls go to the server callback, battle calls to
 * the battle callback. Each call does nothing until its callback is set, nothing is serialized or
 * copied, and the game is never reported as over.
 */
package com.renvavan.diamond.adapter;

import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;

import java.util.LinkedList;

public class DumbChordManager implements IGemChordManager,
		IBattleChord, IServerChordManager {

	private final boolean isClient;

	private IBattleChordCallBack battleChordCallBack;
	private IServerChordCallBack serverChordCallBack;

	public DumbChordManager(boolean isClient) {
		this.isClient = isClient;
	}

	@Override
	public boolean isClient() {
		return isClient;
	}

	@Override
	public void activeSkill(int id, Command command) {
		if (serverChordCallBack != null)
			serverChordCallBack.clientActiveSkill(id, command);
	}

	@Override
	public void sendGems(int id, LinkedList<Command> gems) {
		if (serverChordCallBack != null) {
			System.out.println("player " + id + " send gem length "
					+ gems.size());
			// The caller's own list is handed on, so changes made to it after this call are seen
			// by the callback.
			serverChordCallBack.clientSendGems(id, gems);
		}
	}

	@Override
	public boolean isGameOver() {
		// Always false here; the end of a game reaches the other side only through
		// receiveGameOver.
		return false;
	}

	@Override
	public void notifySkillDone(int id, BattleCommand command) {
		if (serverChordCallBack != null) {
			serverChordCallBack.clientNotifySkillDone(id, command);
		}
	}

	@Override
	public void requestNextSkill(int id) {
		if (serverChordCallBack != null) {
			serverChordCallBack.clientRequestNextSkill(id);
		}
	}

	@Override
	public void sendBattleCommand(int id, BattleCommand command) {
		if (battleChordCallBack != null) {
			battleChordCallBack.receiveBattleCommand(id, command);
		}
	}

	@Override
	public void sendGameOver(int id, Score score) {
		if (battleChordCallBack != null) {
			battleChordCallBack.receiveGameOver(id, score);
		}
	}

	@Override
	public void sendModel(BattleModel model) {
		if (battleChordCallBack != null) {
			battleChordCallBack.receiveModel(model);
		}
	}

	@Override
	public void sendReady(int id) {
		if (serverChordCallBack != null) {
			serverChordCallBack.clientReady(id);
		}
	}

	@Override
	public void sendStart(BattleModel model) {
		if (battleChordCallBack != null) {
			battleChordCallBack.start(model);
		}
	}

	/** not real network, just set it. */
	@Override
	public void setBattleChordCallBack(IBattleChordCallBack callBack) {
		battleChordCallBack = callBack;
	}

	@Override
	public void setServerChordCallBack(IServerChordCallBack callBack) {
		serverChordCallBack = callBack;
	}

	@Override
	public void suicide(int id) {
		if (serverChordCallBack != null) {
			serverChordCallBack.clientSuicide(id);
		}
	}

}
