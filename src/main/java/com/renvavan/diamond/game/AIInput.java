/*
 * Plays the game automatically by listening to a Logic's events and, on each READY event, scoring
 * every hint on a private copy of the board to pick a swap. Each candidate is replayed on
 * simulationLogic over simulationModel, which is refilled from the live Model before every trial,
 * so the search runs on the copy. process then waits a delay set by the difficulty before sending
 * the chosen swap to the real Logic. Sending a move sets lock, which resumeInput clears, or with
 * autoCheckLogic the logic's ready state clears it. If the board is ready but holds no swap, it
 * asks the logic to refresh the board.
 */
package com.renvavan.diamond.game;

import com.badlogic.gdx.math.MathUtils;

public class AIInput implements IInput, ILogic.LogicEvent {

	private static final float AUTO_CHECK_DELAY = 0.5f;
	public static final int DIFFICULT_EASY = 0;
	/**
	 * Base seconds to wait before each move at each level; process shortens every delay after the
	 * first by a random amount of up to half.
	 */
	private static final float DIFFICULT_EASY_DELAY = 3f;
	public static final int DIFFICULT_HARD = 2;
	private static final float DIFFICULT_HARD_DELAY = 1f;
	public static final int DIFFICULT_MEDIUM = 1;
	private static final float DIFFICULT_MEDIUM_DELAY = 2f;
	/**
	 * model used to find hint
	 */
	private final Model simulationModel;

	/**
	 * current bestMove found
	 */
	private final HintData bestMove = new HintData();

	private int difficultLv = DIFFICULT_HARD;

	private final Logic logic, simulationLogic;

	private boolean bestMoveFound = false;

	/**
	 * true if AI has sent doMove command, received new game or refresh command,
	 * or logic is not ready yet, no input accepted when lock is true
	 */
	private boolean lock = true;

	/**
	 * delay collects frame time until it reaches delayTime; delayTime is the current target wait.
	 */
	private float delay = 0, delayTime = 1f;

	/**
	 * When true, process polls the real logic instead of waiting for resumeInput: it calls check
	 * every AUTO_CHECK_DELAY seconds while the logic is not ready, and sets lock from its ready
	 * state.
	 */
	public boolean autoCheckLogic = false;

	private float autoCheckTime = 0;

	public AIInput(Logic logic) {
		this.logic = logic;
		logic.setLogicEventListener(this);
		logic.setInput(this);
		final int size = logic.getModel().size;
		// Built with the same size as the live model, so copyData can copy it cell by cell.
		simulationModel = new Model(size);
		simulationLogic = new Logic(simulationModel);
		simulationLogic.autoGenerateNewBall = false;
		setDifficultLv(difficultLv);
	}

	/**
	 * find best move form current board, see {@link #bestMove}
	 */
	private boolean calculateBestMove() {
		// This local bestMoveFound hides the field; the field is set only from the return value.
		boolean bestMoveFound = false, first = true;
		int size = logic.getModel().size;
		// Starting from the current score and comparing with >= lets a candidate that leaves the
		// score unchanged still be chosen, and among equal scores the last one scanned wins.
		int bestScore = logic.getModel().score;
		final Model model = logic.getModel();
		for (int row = 0; row < size; row++) {
			for (int column = 0; column < size; column++) {
				// Each cell starts from a fresh copy of the live board, because findHint runs on
				// the simulation.
				simulationModel.copyData(model);
				simulationLogic.resetGameEaten();
				HintData list[] = simulationLogic.findHint(column, row);
				if (list != null) {
					for (HintData data : list) {
						// The first entry seen is stored at once, so bestMove always holds
						// something once any hint list has been returned.
						if (first) {
							bestMove.copyValue(data);
							bestMoveFound = true;
							first = false;
						}
						// A null entry ends the hint list.
						if (data == null) {
							break;
						}
						simulationModel.copyData(model);
						simulationLogic.resetGameEaten();
						// HARD replays the swap and calls check up to three times while the logic
						// is not ready. It then falls back to calculateScoreFromBallEaten, while
						// MEDIUM allows only one check before that fallback.
						if (difficultLv == AIInput.DIFFICULT_HARD) {
							simulationLogic.doMove(data.hintPoint1X, data.hintPoint1Y, data.hintPoint2X, data.hintPoint2Y);
							if (!simulationLogic.isReady()) {
								simulationLogic.check();
								if (!simulationLogic.isReady()) {
									simulationLogic.check();
									if (!simulationLogic.isReady()) {
										simulationLogic.check();
										if (!simulationLogic.isReady()) {
											simulationLogic.calculateScoreFromBallEaten();
										}
									}
								}
							}
							if (simulationModel.score >= bestScore) {
								bestScore = simulationModel.score;
								bestMove.copyValue(data);
								bestMoveFound = true;
							}
						} else if (difficultLv == AIInput.DIFFICULT_MEDIUM) {
							simulationLogic.doMove(data.hintPoint1X, data.hintPoint1Y, data.hintPoint2X, data.hintPoint2Y);
							if (!simulationLogic.isReady()) {
								simulationLogic.check();
								if (!simulationLogic.isReady()) {
									simulationLogic.calculateScoreFromBallEaten();
								}
							}
							if (simulationModel.score >= bestScore) {
								bestScore = simulationModel.score;
								bestMove.copyValue(data);
								bestMoveFound = true;
							}
						} else {
							bestMove.copyValue(data);
							bestMoveFound = true;
							return true;
						}
					}
				}
			}
		}
		return bestMoveFound;
	}

	private void sendDoMove(int x1, int y1, int x2, int y2) {
		lockInput();
		logic.doMove(x1, y1, x2, y2);
	}

	public Logic getSimulationLogic() {
		return simulationLogic;
	}

	/**
	 * set {@link #lock} = true;
	 */
	@Override
	public void lockInput() {
		lock = true;
	}

	/**
	 * handle event from logic
	 */
	@Override
	public boolean notifyListener(Command command) {
		// A pooled copy is used so the caller's command is not changed, and the copy is freed
		// before each return.
		Command commandCopy = Command.obtain();
		commandCopy.copy(command);
		command = commandCopy;
		switch (command.commandId) {
			case Command.COMMAND_NEW_GAME:
			case Command.COMMAND_REFRESH:
				// A new or refreshed board blocks moves until input is resumed.
				lock = true;
				break;
			case Command.COMMAND_READY:
				// Returning whether a move exists tells the notifier that the READY event was
				// consumed.
				bestMoveFound = calculateBestMove();
				if (!bestMoveFound) {
					System.out.println("ready called, fail to find best move:\n" + logic.getModel().toString());
				}
				Command.free(command);
				return bestMoveFound;
		}
		Command.free(command);
		return false;
	}

	@Override
	public void process(float delta) {
		if (autoCheckLogic) {
			if (!logic.isReady()) {
				// For example, with a delta of 0.2 the timer reaches 0.6 on the third frame, check
				// fires, and the timer restarts at 0.
				if (autoCheckTime < AIInput.AUTO_CHECK_DELAY) {
					autoCheckTime += delta;
					if (autoCheckTime >= AIInput.AUTO_CHECK_DELAY) {
						autoCheckTime = 0;
						logic.check();
					}
				}
				lock = true;
			} else {
				lock = false;
			}
		}
		if (lock == false) {
			if (bestMoveFound) {
				if (delay < delayTime) {
					delay += delta;
					if (delay >= delayTime) {
						delay = 0;
						bestMoveFound = false;
						// delayTime is first reset to the base for the level and then cut by a
						// random part of up to half. On HARD a random value of 0.6 gives 1 - 0.6 *
						// 1 / 2 = 0.7 seconds.
						setDifficultLv(difficultLv);
						delayTime -= (MathUtils.random() * delayTime / 2f);
						// sendDoMove sets lock before calling doMove, so no second move is sent
						// until input is resumed.
						sendDoMove(bestMove.hintPoint1X, bestMove.hintPoint1Y, bestMove.hintPoint2X, bestMove.hintPoint2Y);
					}
				}
			} else {
				if (logic.isReady()) {// bestMove not found but the game is ready, shitty
										// AI -_- then refresh board
					System.out.println("wtf? ready but not have best move");
					// The search runs again on the live board; if it still finds nothing, the
					// board has no legal swap and a refresh is requested.
					bestMoveFound = calculateBestMove();
					if (!bestMoveFound) {
						System.out.println("wtf? current board: \n" + logic.getModel().toString() + "\nrefresh board now");
						// ready but not have best move, current board have not legal move
						// refresh board
						logic.refreshBoard();
					}
				}
			}
		}
	}

	/**
	 * set {@link #lock} = false;
	 */
	@Override
	public void resumeInput() {
		lock = false;
	}

	@Override
	public void unselect() {
	}

	/**
	 * DIFFICULT_EASY = 0, DIFFICULT_MEDIUM = 1, DIFFICULT_HARD = 2
	 * 
	 * @param difficultLv
	 */
	public void setDifficultLv(int difficultLv) {
		// An unknown level gets the easy delay, but difficultLv keeps the unknown value, so
		// calculateBestMove takes the first-hint branch.
		this.difficultLv = difficultLv;
		switch (difficultLv) {
			case DIFFICULT_EASY:
				delayTime = DIFFICULT_EASY_DELAY;
				break;
			case DIFFICULT_MEDIUM:
				delayTime = DIFFICULT_MEDIUM_DELAY;
				break;
			case DIFFICULT_HARD:
				delayTime = DIFFICULT_HARD_DELAY;
				break;
			default:
				delayTime = DIFFICULT_EASY_DELAY;
				break;
		}
	}
}
