package com.renvavan.diamond.battle;

/**
 * Interface represents the Battle Logic class: it starts a new game, takes
 * commands and returns the battle model. The command and suicide methods
 * directly affect the battle model object. The process method will process
 * everything needed for every tick, so we must keep calling this method.
 */
public interface IBattleLogic {

	/**
	 * Receives logic events such as a new turn or game over.
	 */
	public interface BattleLogicEvent {
		/**
		 * This method should be fired when an event happened, such as a new turn,
		 * game over, or whatsoever. The command object will be the one associates
		 * with each event.
		 * @param command
		 * @return true if this command is consumed by listener, otherwise false
		 */
		public boolean notifyListener(BattleCommand command);
	}
	
	/**
	 * commands will possibly affect character's hp and mp, as well as
	 * swapping next turn.
	 */
	public void command(BattleCommand command);

	public BattleModel getBattleModel();

	/**
	 * create a new game = create a new stage.
	 */
	public void newGame();

	/**
	 * process everything in logic for the current tick.
	 * @param delta
	 */
	public void process(float delta);

	/**
	 * assign a new event for listener, in case you want to unassign the
	 * listener then new event would be null (provide null instead)
	 * @param battleLogicEvent
	 */
	public void setBattleLogicEvent(BattleLogicEvent battleLogicEvent);
	
	/**
	 * Makes the given player forfeit; it changes the battle model directly.
	 */
	void suicide(int playerId);
}
