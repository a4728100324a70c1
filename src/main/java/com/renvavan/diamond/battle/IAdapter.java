package com.renvavan.diamond.battle;

import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;

import java.util.LinkedList;

/**
 * The adapter will be the listener of the UI, of course. The UI must ask for the
 * next player for some skill.
 */
public interface IAdapter {

	/**
	 * Every call to these methods comes on the render thread.
	 */
	interface IAdapterCallBack {
		void gameOver(Score score);

		void gameStart(BattleModel model);

		/**
		 * The passed command may be returned to the pool after this call returns, so copy it to
		 * keep it.
		 */
		void gotNextSkill(BattleCommand nextSkill);

		void updatedModel(BattleModel model);
	}
	
	void activeNewSkill(int playerId, Command command);

	/**
	 * Send skill(s) that has to be apply to the opponent or its self.
	 * @param playerId
	 * @param commands
	 */
	void commitNewSkill(int playerId, LinkedList<Command> commands);

	/**
	 * Is it game over yet?
	 * @return true if the game is over
	 */
	boolean isGameOver();

	/**
	 * The specified skill, doneSkill, is done with its animation.
	 * @param playerId
	 * @param doneSkill
	 */
	void notifySkillDone(int playerId, BattleCommand doneSkill);
	
	/**
	 * This method will trigger some important process such as dequeuing the next
	 * command to the UI's callback. This method must be called over and over
	 * after {@link #ready(int)}. The delta should be delta time.
	 * @param delta
	 */
	void process(float delta);
	
	/**
	 * This method must be called as the first method of this class, everytime
	 * we load a new level.
	 */
	void ready(int playerId);

	/**
	 * Request the next skill from the adapter.
	 * @param nextPlayer
	 */
	void requestNextSkill(int nextPlayer);

	/**
	 * Sets the AdapterCallBack to a specific player.
	 * @param playerId the player's id
	 * @param adapterCallBack the player's adapterCallBack
	 */
	void setAdapterCallBack(int playerId, IAdapterCallBack adapterCallBack);

	/**
	 * Ends the match for the given player by forfeit.
	 */
	void suicide(int playerId);
}
