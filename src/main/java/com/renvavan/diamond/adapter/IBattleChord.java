/*
 * Carries battle events between the two sides: the sender calls these methods and the other side's
 * IBattleChordCallBack receives them, over the network in DiamondLanManager or directly in
 * DumbChordManager.
 */
package com.renvavan.diamond.adapter;

import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.BattleModel;
import com.renvavan.diamond.setting.Score;

public interface IBattleChord {
	public interface IBattleChordCallBack{
		void receiveModel(BattleModel model);
		void receiveBattleCommand( int playerid,BattleCommand command );
		void receiveGameOver( int playerid,Score score );
		void start(BattleModel model);

		/**
		 * Raised when the link to the other side is lost.
		 */
		void disconnect();
	} 
	

	void setBattleChordCallBack( IBattleChordCallBack callBack  );
	void sendReady(int id);
	void suicide(int id);
	

	/** used by clients */
	void notifySkillDone( int playerid,BattleCommand command );
	void requestNextSkill( int playerid );
	
	
	
	/** used by all*/
	boolean isClient();
	boolean isGameOver();


}
