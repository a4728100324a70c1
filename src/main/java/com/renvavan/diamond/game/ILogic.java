/*
 * Declares what a game logic offers to inputs (moves, selection, hints, new games, board refresh
 * and per-frame processing), plus the LogicEvent callback that reports Commands back.
 */
package com.renvavan.diamond.game;

public interface ILogic {

	/**
	 * event from {@link Logic} to game
	 * 
	 */
	public interface LogicEvent {

		/**
		 * The return value matters to callers: LogicEventFilter stops at the first listener that
		 * returns true.
		 */
		public boolean notifyListener(Command command);
	}

	public void check();

	public void doMove(int x1, int y1, int x2, int y2);

	public void findHint();
	
	public HintData[] findHint(int x, int y);

	public void newFastGame();

	public void newGame();

	public void newGame(String data);

	public void process(float delta);

	public void refreshBoard();

	public void refreshBoard(String data);

	public void select(int x, int y);

	public void setDataModel(Model dataModel);

	public void setLogicEventListener(LogicEvent listener);
}
