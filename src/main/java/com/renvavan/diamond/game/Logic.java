/*
 * Runs the rules of a match-three board held in Model.board, a square byte grid indexed
 * [row][column] where 0 is empty, positive values are gems and negated values are gems tagged for
 * removal. Moves arrive through doMove and select, and check() advances the board by one phase per
 * call: special-gem swaps, queued special effects, placement of new special gems, match removal,
 * falling and refilling, the game-over test, and finally the ready state. Changes are reported as
 * pooled Command objects to a LogicEventFilter, which newGame and refreshBoard detach while they
 * rebuild the board. Removed gems are counted per raw value in gemsEatens, turned into score, and
 * cleared by combineGems after each removing phase.
 */
package com.renvavan.diamond.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Arrays;

/**
 * check() performs only the first phase that has work, so resolving a move takes repeated check()
 * calls, as the loop in newGame does.
 */
public class Logic implements ILogic {

	/**
	 * Minimum run lengths for a match; in checkEatable a run of exactly 4 also creates an SP1 gem
	 * and a run of 5 or more an SP3 gem.
	 */
	private static final int HORIZONTAL_MIN_LENGTH = 3;
	private static final int VERTICAL_MIN_LENGTH = 3;

	/**
	 * Spawn table for randomBall: MathUtils.random(99) picks an index from 0 to 99 inclusive, and
	 * each of the values 1 to 5 fills 20 of the 100 slots, so each comes up with probability 1/5.
	 */
	private static final byte[] SPAWN_RATE = new byte[100];
	static {
		Arrays.fill(SPAWN_RATE, 0, 20, (byte) 4);
		Arrays.fill(SPAWN_RATE, 20, 40, (byte) 1);
		Arrays.fill(SPAWN_RATE, 40, 60, (byte) 5);
		Arrays.fill(SPAWN_RATE, 60, 80, (byte) 2);
		Arrays.fill(SPAWN_RATE, 80, 100, (byte) 3);
	}

	/**
	 * Set to true at the start of every check() and cleared by any phase that made progress, so
	 * checkGameOver only runs when no earlier phase did anything.
	 */
	private boolean gameOver;
	/**
	 * Start cell of the last hint found, or -1 when there is none; checkForHint re-validates it
	 * before scanning the board again.
	 */
	private int hintStartI = -1, hintStartJ = -1;
	/**
	 * Output of rowEatPossible and columnEatPossible: the two cells of the suggested swap, each as
	 * a row (I) and a column (J).
	 */
	private int hintI = -1, hintJ = -1, hintI2 = -1, hintJ2 = -1;
	/**
	 * True only after check() reaches its final branch with nothing left to resolve; doMove, the
	 * game-setup methods and the refresh methods clear it.
	 */
	private boolean ready;

	/**
	 * Reused result objects for findHint(x, y); their fields are overwritten on every call that
	 * finds a hint.
	 */
	private final HintData hintData1 = new HintData();
	private final HintData hintData2 = new HintData();

	/**
	 * Raw board value of the gem that the last successful row or column probe matched on.
	 */
	private int hintBallType;

	/**
	 * Resumed by check() once the board settles; may be null.
	 */
	private IInput input;

	/**
	 * When false, checkEmptyPoint leaves the gaps at the top of a column empty instead of spawning
	 * gems.
	 */
	public boolean autoGenerateNewBall = true;
	/**
	 * When false, check() sends COMMAND_GAME_OVER on a board with no possible swap instead of
	 * calling refreshBoard().
	 */
	public boolean autoRefresh = true;
	/**
	 * Array returned by findHint(x, y); only indices 0 and 1 are ever written.
	 */
	private final HintData[] hintDatas = new HintData[3];
	/**
	 * Removed-gem counts indexed by raw board value, so SP and hidden gems are counted apart from
	 * their base colour; the 36 slots cover the values 0 to 35.
	 */
	private final int[] gemsEatens = new int[36];
	private Model model;

	/**
	 * Cells of the last accepted swap, with x as column and y as row, or -1 when there is none;
	 * they decide where a new special gem is placed and whether an SP3 swap fires.
	 */
	private int lastMoveX1 = -1, lastMoveY1 = -1, lastMoveX2 = -1, lastMoveY2 = -1;
	/**
	 * Removal events since the last setComboToZero. lastCombo holds the value last sent as
	 * COMMAND_NOTIFY_COMBO, and a notice goes out only when the incremented combo differs from it.
	 */
	private int combo = 0;

	/**
	 * Special-gem creation commands built by the match checks and written onto the board by
	 * checkNewSpecialBallsCreation on a later check().
	 */
	private final Array<Command> specialBalls = new Array<Command>();

	private int lastCombo = 0;

	/**
	 * Index (0 or 1) of the queue that addRequest fills. checkSpQueue drains that queue and flips
	 * this index, so effects triggered while it drains go into the other queue and run on a later
	 * pass.
	 */
	private int currentActiveQueue = 0;
	/**
	 * Asks randomBall to spawn one hidden gem; randomBall clears it when it places one.
	 */
	private boolean createHiddenGemsNext = false;
	public boolean enableHiddenGem = true;
	/**
	 * A combo reaching this count sets createHiddenGemsNext when setComboToZero runs.
	 */
	private final int numberOfComboToMakeHidden = 5;
	/**
	 * One-shot override for the next skill command sent by deleteBall, set through setNextSkill;
	 * -1 means the skill is chosen at random.
	 */
	private int fixedNextSkill = -1;
	private int fixedRank = -1;

	/**
	 * Receives the Commands the logic emits. newGame and refreshBoard set it to null for a while,
	 * which is why each send is guarded by a null test.
	 */
	private LogicEventFilter logicEvents;

	/**
	 * Deferred special-gem effect, recorded when an SP gem is removed and run in a later
	 * checkSpQueue pass.
	 */
	private static class SpRequest {
		public static final int TYPE_SP1 = 0;
		public static final int TYPE_SP2 = 1;
		public static final int TYPE_SP3 = 2;

		// TYPE_SP1 - surround, TYPE_SP2 - straight lines, TYPE_SP3 - all gems
		// of a ball type
		public int type = 0;
		/**
		 * Board cell of the removed SP gem, given as row then column.
		 */
		public int row, col;

		// gem type handed to the triggered effect
		public int ballType;
	}

	/**
	 * Double-buffered effect queues, chosen by currentActiveQueue.
	 */
	private final Array<SpRequest> spQueue0;
	private final Array<SpRequest> spQueue1;
	/**
	 * Skill gauges indexed by normal gem value 1 to 5; index 0 stays null, and combineGems skips
	 * null entries.
	 */
	private final SkillGaugeLogic[] gauges;

	/**
	 * Constructs a new <code>Logic</code> instance working on the given
	 * <code>Model</code>.
	 * 
	 * @param model
	 *            The data model holding the game board.
	 */
	public Logic(Model model) {
		Arrays.fill(gemsEatens, 0);
		logicEvents = new LogicEventFilter();
		setDataModel(model);
		model.toDefaultScoreModifier();
		// The element class is passed so that the backing items array is a real SpRequest[].
		// addRequest reads queue.items directly as SpRequest, which would fail on an Object[]
		// backing array.
		spQueue0 = new Array<SpRequest>(true, 8, SpRequest.class);
		spQueue1 = new Array<SpRequest>(true, 8, SpRequest.class);
		gauges = new SkillGaugeLogic[6];
		// One gauge for each normal gem value, each built with the same second argument.
		gauges[2] = new SkillGaugeLogic(2, 50);
		gauges[5] = new SkillGaugeLogic(5, 50);
		gauges[4] = new SkillGaugeLogic(4, 50);
		gauges[1] = new SkillGaugeLogic(1, 50);
		gauges[3] = new SkillGaugeLogic(3, 50);
		// Each created gauge starts cleared and then receives an active amount of 100.
		for (SkillGaugeLogic gauge : gauges) {
			if (gauge != null) {
				gauge.clearActiveAmount();
				gauge.addActiveAmount(100);
			}
		}
	}

	/**
	 * Appends a request to the queue currently being filled. checkSpQueue empties a queue by
	 * setting size to 0 without nulling its slots, so old SpRequest objects stay in items past
	 * size and are recycled here instead of new ones being allocated.
	 */
	private void addRequest(int type, int row, int col, int ballType) {
		Array<SpRequest> queue;
		if (currentActiveQueue == 0)
			queue = spQueue0;
		else
			queue = spQueue1;

		// reuse a SpRequest left in the backing array if there is one
		SpRequest request;
		// A slot beyond size that still holds an object is a recycled request; otherwise add()
		// allocates one and may grow the array.
		if (queue.size < queue.items.length
				&& queue.items[queue.size] != null) {
			request = queue.items[queue.size];
			queue.size++;
		} else {
			request = new SpRequest();
			queue.add(request);
		}

		// setup the request
		request.type = type;
		request.row = row;
		request.col = col;
		request.ballType = ballType;
	}

	/**
	 * Finds and removes matches of three or more. Matched cells are first negated in place, so
	 * later scans in the same pass skip them as starting cells but still count them in runs,
	 * because columnCheck and rowCheck read values through abs. Only after the whole scan are the
	 * negated cells deleted, counted and, for SP gems, queued as deferred effects. Runs of 4 queue
	 * an SP1 creation and runs of 5 or more an SP3 creation in specialBalls. Returns true if
	 * anything matched.
	 */
	private boolean checkEatable(byte[][] map, int size) {
		boolean eatable = false;
		// Crossing runs (L and T shapes) are handled first, so they are tagged as one
		// SP2-producing cross before the straight-line scan below runs.
		eatable |= checkEatableForJoint(map, size);
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				// 1. check if current ball is normal
				if (map[i][j] > 0) {
					// 2. check of surrounds
					int ballType = normaliseBallType(map[i][j]);
					// Run lengths through (i, j) in its column and its row, including cells of the
					// same colour that are already tagged.
					int vCount = columnCheck(ballType, i, j);
					int hCount = rowCheck(ballType, i, j);

					// TODO check other cases
					// count column
					boolean eaten = false;
					// The check point is where the new special gem and the combo notice go. If the
					// run lies in a swapped column, it becomes the swapped row that holds this
					// colour. Otherwise it walks down ceil(vCount / 2) matching cells: vCount 5
					// from row 2 visits rows 2 to 4 and ends on row 4, the middle of rows 2 to 6.
					int checkPointY = i;
					if (vCount >= VERTICAL_MIN_LENGTH) {
						if (j == lastMoveX1 || j == lastMoveX2) {
							if (lastMoveY1 > -1 && lastMoveY1 < size
									&& sameColor(map[lastMoveY1][j], ballType)) {
								checkPointY = lastMoveY1;
							} else if (lastMoveY2 > -1 && lastMoveY2 < size
									&& sameColor(map[lastMoveY2][j], ballType)) {
								checkPointY = lastMoveY2;
							}
						} else {
							for (int k = 0, t = MathUtils.ceil((float) vCount / 2); k < t; k++) {
								// out of bound check
								if (i + k >= size) {
									break;
								}
								if (map[i + k][j] > 0
										&& normaliseBallType(map[i + k][j]) == ballType) {
									checkPointY = i + k;
								} else {
									break;
								}
							}
						}
						// Any cells of this run above row i were already tagged when an earlier
						// row was scanned, so walking down from i covers the rest. The walk stops
						// early at the board edge or at a cell of another colour.
						for (int k = 0; k < vCount; k++) {
							// out of bound check
							if (i + k >= size) {
								break;
							}
							if (map[i + k][j] > 0) {
								int t = normaliseBallType(map[i + k][j]);
								if (t == ballType) {
									// tag the eaten balls
									map[i + k][j] = (byte) (-map[i + k][j]);
									// notify removed gems
									if (logicEvents != null) {
										Command command = Command.obtain();
										command.commandId = Command.COMMAND_EAT_GEMS_VERTICAL;
										if (vCount > 3)
											t += 10;
										// The reported type is the colour, plus 10 when the run is
										// longer than 3; param2 carries the check point.
										command.gemType = t;
										command.param1X = j;
										command.param1Y = i + k;
										command.param2X = j;
										command.param2Y = checkPointY;
										logicEvents.notifyListener(command);
									}
								} else {
									break;
								}
							} else {
								break;
							}
						}
						// some ball selected, flag for the later deletion
						eaten = true;
						eatable = true;
						// add to SPBall list
						if (vCount > 3) {
							// Exactly 4 in a column creates an SP1 with value 10 + colour at the
							// check point, and 5 or more creates an SP3 there.
							if (vCount == 4) {
								// 4 gems -> sp1 gem
								Command command = Command.obtain();
								command.commandId = Command.COMMAND_CREATE_SP1_GEM;
								command.gemType = 10 + ballType;
								command.param1X = j;
								command.param1Y = checkPointY;
								command.param2X = j;
								command.param2Y = checkPointY;
								specialBalls.add(command);
							} else {
								// add 5 + gems -> All Board
								Command command = Command.obtain();
								command.commandId = Command.COMMAND_CREATE_SP3_GEM;
								command.gemType = Model.SP3_PIECE_ID;
								command.param1X = j;
								command.param1Y = checkPointY;
								command.param2X = j;
								command.param2Y = checkPointY;
								specialBalls.add(command);
							}
						}
					}
					// count row
					int checkPointX = j;
					if (hCount >= HORIZONTAL_MIN_LENGTH) {
						if (i == lastMoveY1 || i == lastMoveY2) {
							if (lastMoveX1 > -1 && lastMoveX1 < size
									&& sameColor(map[i][lastMoveX1], ballType)) {
								checkPointX = lastMoveX1;
							} else if (lastMoveX2 > -1 && lastMoveX2 < size
									&& sameColor(map[i][lastMoveX2], ballType)) {
								checkPointX = lastMoveX2;
							}
						} else {
							for (int k = 0, t = MathUtils.ceil((float) hCount / 2); k < t; k++) {
								// out of bound check
								if (j + k >= size) {
									break;
								}
								if (map[i][j + k] > 0
										&& normaliseBallType(map[i][j + k]) == ballType) {
									checkPointX = j + k;
								} else {
									break;
								}
							}
						}

						for (int k = 0; k < hCount; k++) {
							// out of bound check
							if (j + k >= size) {
								break;
							}
							if (map[i][j + k] > 0) {
								int t = normaliseBallType(map[i][j + k]);
								if (t == ballType) {
									map[i][j + k] = (byte) (-map[i][j + k]);
									// notify removed gems
									if (logicEvents != null) {
										Command command = Command.obtain();
										command.commandId = Command.COMMAND_EAT_GEMS_HORIZONTAL;
										if (hCount > 3)
											t += 10;
										command.gemType = t;
										command.param1X = j + k;
										command.param1Y = i;
										command.param2X = checkPointX;
										command.param2Y = i;
										logicEvents.notifyListener(command);
									}
								} else {
									break;
								}
							} else {
								break;
							}
						}

						// Same rule for rows: 4 cells give an SP1 at the horizontal check point,
						// and 5 or more give an SP3.
						if (hCount > 3) {
							// add to SPball list
							if (hCount == 4) {
								// 4 gems -> sp1 gem
								Command command = Command.obtain();
								command.commandId = Command.COMMAND_CREATE_SP1_GEM;
								// change gem type to sp1
								ballType += 10;
								command.gemType = ballType;
								command.param1X = checkPointX;
								command.param1Y = i;
								command.param2X = checkPointX;
								command.param2Y = i;
								specialBalls.add(command);
							} else {
								// add 5+ gems -> All Board
								Command command = Command.obtain();
								command.commandId = Command.COMMAND_CREATE_SP3_GEM;
								command.gemType = Model.SP3_PIECE_ID;
								command.param1X = checkPointX;
								command.param1Y = i;
								command.param2X = checkPointX;
								command.param2Y = i;
								specialBalls.add(command);
							}
						}

						eaten = true;
						eatable = true;

						// bypass the eaten ball at (i,j)
						j += hCount - 1;
						// Resetting the row means that after a horizontal match the combo notice
						// below uses (i, checkPointX).
						checkPointY = i;
					}

					// One combo step per starting cell that matched, even when both a column and a
					// row matched from it.
					if (eaten) {
						combo++;
						if (lastCombo != combo) {
							lastCombo = combo;
							if (logicEvents != null) {
								// combo is reported at the check point of the match
								Command command = Command.obtain();
								command.commandId = Command.COMMAND_NOTIFY_COMBO;
								// abs is needed because the check-point cell is normally tagged,
								// and so negative, at this stage.
								command.gemType = Math.abs(map[checkPointY][checkPointX]);
								command.param1X = checkPointX;
								command.param1Y = checkPointY;
								command.param2X = combo;
								logicEvents.notifyListener(command);
							}
						}
					}
				}
			}
		}
		// Second pass: delete every tagged cell, count it by its raw value, and queue the effect
		// of any SP gem removed.
		if (eatable) {
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < size; j++) {
					if (map[i][j] < 0) {
						int t = -map[i][j];
						deleteBall(map, size, i, j);
						gemsEatens[t]++;
						if (isSp1Gem(t))
							addRequest(SpRequest.TYPE_SP1, i, j, t);
						else if (isSp2Gem(t))
							addRequest(SpRequest.TYPE_SP2, i, j, t);
						else if (isSp3Gem(t))
							addRequest(SpRequest.TYPE_SP3, i, j, t);
					}
				}
			}

			// Clearing the last move after a match makes later cascades use the midpoint rule for
			// check points, and keeps checkSpecialEffectActivable from reading those cells again.
			lastMoveY1 = lastMoveX1 = lastMoveY2 = lastMoveX2 = -1;
		}
		// Score is added here, before check() calls combineGems, which clears gemsEatens.
		calculateScoreFromBallEaten();
		return eatable;
	}

	/**
	 * Finds cells where a vertical and a horizontal run of the same colour, each at least 3 long,
	 * cross. Both runs are tagged outward from the crossing in all four directions, and an SP2
	 * creation is queued at the crossing. Already tagged cells of the same colour are stepped
	 * over, while empty cells and other colours end a walk.
	 */
	private boolean checkEatableForJoint(byte[][] map, int size) {
		boolean eatable = false;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				// Every cell is tested, including tagged and empty ones. Colour 0 yields run
				// lengths of 0, and tagged cells are read by their absolute value.
				int ballType = normaliseBallType(map[i][j]);
				int vCount = columnCheck(ballType, i, j);
				int hCount = rowCheck(ballType, i, j);

				if (vCount >= VERTICAL_MIN_LENGTH
						&& hCount >= HORIZONTAL_MIN_LENGTH) {
					for (int k = 0; k < vCount; k++) {
						// out of bound check
						if (i + k >= size) {
							break;
						}
						if (map[i + k][j] > 0) {
							int t = normaliseBallType(map[i + k][j]);
							if (t == ballType) {
								// tag the eaten balls
								map[i + k][j] = (byte) (-map[i + k][j]);
								// notify removed gems
								if (logicEvents != null) {
									Command command = Command.obtain();
									command.commandId = Command.COMMAND_EAT_GEMS_RIGHT_ANGLE;
									command.gemType = t;
									command.param1X = j;
									command.param1Y = i + k;
									command.param2X = j;
									command.param2Y = i;
									logicEvents.notifyListener(command);
								}
							} else {
								break;
							}
						} else if (normaliseBallType(map[i + k][j]) != ballType) {
							break;
						}
					}
					// Upward walk starting from the row above the crossing; reaching row -1 ends
					// it.
					for (int k = -1; k >= -vCount; k--) {
						// out of bound check
						if (i + k >= size)
							break;
						// -1 <= final i <= size-1
						if (i + k >= 0 && map[i + k][j] > 0) {
							int t = normaliseBallType(map[i + k][j]);
							if (t == ballType) {
								// tag the eaten balls
								map[i + k][j] = (byte) (-map[i + k][j]);
								// notify removed gems
								if (logicEvents != null) {
									Command command = Command.obtain();
									command.commandId = Command.COMMAND_EAT_GEMS_RIGHT_ANGLE;
									command.gemType = t;
									command.param1X = j;
									command.param1Y = i + k;
									command.param2X = j;
									command.param2Y = i;
									logicEvents.notifyListener(command);
								}
							} else {
								break;
							}
						} else if (i + k < 0 || normaliseBallType(map[i + k][j]) != ballType) {
							break;
						}
					}
					for (int k = 0; k < hCount; k++) {
						// out of bound check
						if (j + k >= size) {
							break;
						}
						if (map[i][j + k] > 0) {
							int t = normaliseBallType(map[i][j + k]);
							if (t == ballType) {
								map[i][j + k] = (byte) (-map[i][j + k]);
								// notify removed gems
								if (logicEvents != null) {
									Command command = Command.obtain();
									command.commandId = Command.COMMAND_EAT_GEMS_RIGHT_ANGLE;
									command.gemType = t;
									command.param1X = j + k;
									command.param1Y = i;
									command.param2X = j;
									command.param2Y = i;
									logicEvents.notifyListener(command);
								}
							} else {
								break;
							}
						} else if (normaliseBallType(map[i][j + k]) != ballType) {
							break;
						}
					}
					// Leftward walk starting from the column left of the crossing; reaching column
					// -1 ends it.
					for (int k = -1; k >= -hCount; k--) {
						// out of bound check
						if (j + k >= size) {
							break;
						}
						if (j + k >= 0 && map[i][j + k] > 0) {
							int t = normaliseBallType(map[i][j + k]);
							if (t == ballType) {
								map[i][j + k] = (byte) (-map[i][j + k]);
								// notify removed gems
								if (logicEvents != null) {
									Command command = Command.obtain();
									command.commandId = Command.COMMAND_EAT_GEMS_RIGHT_ANGLE;
									command.gemType = t;
									command.param1X = j + k;
									command.param1Y = i;
									command.param2X = j;
									command.param2Y = i;
									logicEvents.notifyListener(command);
								}
							} else {
								break;
							}
						} else if (j + k < 0 || normaliseBallType(map[i][j + k]) != ballType) {
							break;
						}
					}
					// The SP2 creation is queued only while a listener is attached, so board
					// settling in newGame, which detaches the listener, never creates SP2 gems.
					eatable = true;
					if (logicEvents != null) {
						Command command = Command.obtain();
						command.commandId = Command.COMMAND_CREATE_SP2_GEM;
						command.gemType = 20 + ballType;
						command.param1X = j;
						command.param1Y = i;
						command.param2X = 0;
						// param2Y carries the number of cells in the cross, with the crossing
						// counted once: runs of 3 and 3 give 5.
						command.param2Y = vCount + hCount - 1;
						specialBalls.add(command);
					}
					combo++;
					if (lastCombo != combo) {
						lastCombo = combo;
						if (logicEvents != null) {
							Command command = Command.obtain();
							command.commandId = Command.COMMAND_NOTIFY_COMBO;
							command.gemType = Math.abs(map[i][j]);
							command.param1X = j;
							command.param1Y = i;
							command.param2X = combo;
							logicEvents.notifyListener(command);
						}

					}
				}
			}
		}
		return eatable;
	}

	/**
	 * Applies gravity column by column, scanning each column from the bottom row up. At an empty
	 * cell it counts the gap n of consecutive empty cells from there upward. If a gem sits above
	 * the gap, the gems above drop by n cells; otherwise the top n rows are refilled with random
	 * gems. Each shift or spawn is reported as COMMAND_MOVE. Returns true if any empty cell was
	 * seen, including when autoGenerateNewBall is off and nothing is spawned.
	 */
	private boolean checkEmptyPoint(byte[][] map, int size) {
		// 2. check for empty point
		boolean fallDown = false;

		for (int j = 0; j < size; j++) {
			for (int i = size - 1; i > -1; i--) {
				if (map[i][j] == 0) {

					// n includes cell i itself: with rows 3, 4 and 5 empty under a gem at row 2,
					// the scan from i = 5 gives n = 3.
					int n = 1;
					boolean hasGems = false;
					for (int k = i - 1; k > -1; k--) {
						// TODO count each shift
						if (map[k][j] != 0) {
							hasGems = true;
							break;
						} else {
							n++;
						}
					}
					if (hasGems) {
						// fall down the limit position
						for (int k = i - n; k > -1; k--) {
							if (map[k][j] != 0) {
								// drop down
								map[k + n][j] = map[k][j];
								// empty the current location
								map[k][j] = 0;
								if (logicEvents != null) {
									Command command = Command.obtain();
									command.commandId = Command.COMMAND_MOVE;
									command.param1X = j;
									command.param1Y = k;
									command.param2X = j;
									command.param2Y = k + n;
									logicEvents.notifyListener(command);
								}
							} else {
								// has empty cell, jump to the next cell
								i = k + n + 1;
								break;
							}
							// Tracks the new row of the last moved gem. When the climb runs past
							// row 0, this value is n, so the outer decrement resumes at row n - 1,
							// the lowest of the now empty top rows.
							i = k + n;
						}
					} else {
						// no hanging gem, just spawn some balls to fill up the
						// gap
						if (autoGenerateNewBall) {
							// With no gem above, the gap reaches row 0, so n equals i + 1 and rows
							// 0 to i are filled. Each new gem is reported as moving from row k -
							// n, above the board, to row k: for i = 2 the moves are -3 to 0, -2 to
							// 1 and -1 to 2.
							for (int k = 0; k < n; k++) {
								byte b = randomBall(0);
								map[k][j] = b;
								if (logicEvents != null) {
									Command command = Command.obtain();
									command.commandId = Command.COMMAND_MOVE;
									command.param1X = j;
									command.param1Y = k - n;
									command.param2X = j;
									command.param2Y = k;
									logicEvents.notifyListener(command);
								}
							}
							// current hole is filled, begin another round of
							// checking
							i = -1;
						}
					}
					fallDown = true;
				}
			}
		}
		return fallDown;
	}

	/**
	 * Looks for any swap that would create a run. The stored start cell is tried first; with the
	 * -1 start, both probes fail at once. Otherwise the board is scanned row by row, and the first
	 * cell whose row or column window allows a match becomes the new start. rowEatPossible and
	 * columnEatPossible write the swap cells into hintI, hintJ, hintI2 and hintJ2 as a side
	 * effect, and COMMAND_HINT reports those with x as column and y as row.
	 */
	private boolean checkForHint(boolean doNotify) {
		// 1. find a suitable hint for current situation
		// check the current hint is eatable or not
		if (rowEatPossible(hintStartI, hintStartJ)
				|| columnEatPossible(hintStartI, hintStartJ)) {
			// current hint is still valid
			if (doNotify && logicEvents != null) {
				Command command = Command.obtain();
				command.commandId = Command.COMMAND_HINT;
				command.param1X = hintJ;
				command.param1Y = hintI;
				command.param2X = hintJ2;
				command.param2Y = hintI2;
				logicEvents.notifyListener(command);
			}
			return true;
		} else {
			// we need to search the new hint
			boolean eatable = false;
			int size = model.size;
			forOut: for (int i = 0; i < size; i++) {
				for (int j = 0; j < size; j++) {
					if (rowEatPossible(i, j) || columnEatPossible(i, j)) {
						// hint found, store it
						hintStartI = i;
						hintStartJ = j;
						eatable = true;
						break forOut;
					}
				}
			}
			if (eatable) {
				// we have a hint, notify hint found
				if (doNotify && logicEvents != null) {
					Command command = Command.obtain();
					command.commandId = Command.COMMAND_HINT;
					command.param1X = hintJ;
					command.param1Y = hintI;
					command.param2X = hintJ2;
					command.param2Y = hintI2;
					logicEvents.notifyListener(command);
				}
			}
			return eatable;
		}
	}

	/**
	 * Within check(), this runs only after every other phase found nothing, with gameOver still
	 * true from the start of check(). It then reports game over exactly when checkForHint finds no
	 * possible swap.
	 */
	private boolean checkGameOver() {
		if (!gameOver)
			return false;
		if (checkForHint(false)) {
			gameOver = false;
		} else {
			// no more move available
			gameOver = true;
		}
		return gameOver;
	}

	/**
	 * Writes each queued special gem onto its target cell, which is normally a cell just emptied
	 * by the match pass, since gravity runs in a later check(). Commands are handed to the
	 * listener when one is attached and returned to the pool otherwise; the list is cleared in
	 * both cases.
	 */
	private boolean checkNewSpecialBallsCreation(byte[][] map) {
		// 3. check for new special balls locations
		if (specialBalls.size != 0) {
			for (Command command : specialBalls) {
				map[command.param1Y][command.param1X] = (byte) command.gemType;
				if (logicEvents != null) {
					logicEvents.notifyListener(command);
				} else {
					Command.free(command);
				}
			}
			specialBalls.clear();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs every request in the current queue, then marks the queue empty by resetting size alone,
	 * so its objects can be recycled. The flip of currentActiveQueue happens before the loop, so
	 * requests added by effects during the loop land in the other queue rather than the one being
	 * iterated, and they run on a later check(). The flip also happens when the queue is empty.
	 */
	private boolean checkSpQueue(byte[][] map, int size) {
		boolean activated = false;

		Array<SpRequest> queue;
		if (currentActiveQueue == 0)
			queue = spQueue0;
		else
			queue = spQueue1;
		currentActiveQueue = ++currentActiveQueue % 2;

		if (queue.size != 0) {
			for (SpRequest spRequest : queue) {
				switch (spRequest.type) {
				case SpRequest.TYPE_SP1: // delayDeleteSurround
					delayDeleteSurround(map, size, spRequest.row, spRequest.col,
							spRequest.ballType);
					break;
				case SpRequest.TYPE_SP2: // delayDeleteLine
					delayDeleteAllStraightLine(map, size, spRequest.row,
							spRequest.col, spRequest.ballType);
					break;
				case SpRequest.TYPE_SP3: // delayDeleteBallType
					delayDeleteAllBallType(map, size, spRequest.ballType,
							spRequest.row, spRequest.col);
					break;
				default:
					throw new GdxRuntimeException("Unknown request type "
							+ spRequest.type);
				}
			}
			queue.size = 0;
			calculateScoreFromBallEaten();
			activated = true;
		}
		return activated;
	}

	/**
	 * Handles a swap that involves an SP3 gem, using the cells saved by doMove. Two SP3 gems clear
	 * the whole board. A single SP3 removes every gem sharing the colour of the other swapped gem,
	 * then removes itself and reports COMMAND_EAT_GEMS_SP3 at its own cell. Score is added before
	 * returning true, and check() then calls combineGems.
	 */
	private boolean checkSpecialEffectActivable(byte[][] map, int size) {
		int y1 = lastMoveY1;
		int x1 = lastMoveX1;
		int y2 = lastMoveY2;
		int x2 = lastMoveX2;

		// all sp gems are activated first cause they are just selected
		if (y1 > -1 && y1 < size && x1 > -1 && x1 < size && y2 > -1
				&& y2 < size && x2 > -1 && x2 < size) {
			byte type1 = map[y1][x1];
			byte type2 = map[y2][x2];
			boolean type1Activable = isSp3Gem(type1);
			boolean type2Activable = isSp3Gem(type2);

			if (type1Activable || type2Activable) {
				// eatSp
				if (type1Activable && type2Activable) {
					// all board removal
					// remove ball at type1
					destroyAndActiveAllBoard(map, size, y1, x1);
				} else {
					if (type1Activable) {
						delayDeleteAllBallType(map, size, type2, y1, x1);
						// remove ball at type1 (the special ball)
						deleteBall(map, size, y1, x1);
						gemsEatens[type1]++;

						if (logicEvents != null) {
							Command command = Command.obtain();
							command.commandId = Command.COMMAND_EAT_GEMS_SP3;
							command.gemType = type2;
							command.param1X = x1;
							command.param1Y = y1;
							command.param2X = x1;
							command.param2Y = y1;
							logicEvents.notifyListener(command);
						}
					} else {
						delayDeleteAllBallType(map, size, type1, y2, x2);
						// remove ball at type2 (the special ball)
						deleteBall(map, size, y2, x2);
						gemsEatens[type2]++;

						if (logicEvents != null) {
							Command command = Command.obtain();
							command.commandId = Command.COMMAND_EAT_GEMS_SP3;
							command.gemType = type1;
							command.param1X = x2;
							command.param1Y = y2;
							command.param2X = x2;
							command.param2Y = y2;
							logicEvents.notifyListener(command);
						}
					}
				}
				calculateScoreFromBallEaten();
				return true;
			}
		}
		return false;
	}

	/**
	 * Length of the vertical run of ballType's colour through (i, j), with tagged cells read by
	 * absolute value. Cells above are counted only if (i, j) itself has that colour; cells below
	 * are always checked. A ballType of 0 or less gives 0. It reads model.board directly, and the
	 * callers here pass model.board as their map. Example: a column of 2, 2, 2, 5 from the top,
	 * with i = 1, counts rows 1 and 0 going up and row 2 going down, giving 3.
	 */
	private int columnCheck(int ballType, int i, int j) {
		int vCount = 0;
		if (ballType > 0) {
			int size = model.size;
			byte[][] map = model.board;
			ballType = normaliseBallType(ballType);
			// -ve value mean ball eaten
			int t = normaliseBallType(map[i][j]);
			for (int ti = i - 1; t == ballType; ti--) {
				vCount++;
				if (ti < 0)
					break;
				t = normaliseBallType(map[ti][j]);
			}
			if (i + 1 < size) {
				t = normaliseBallType(map[i + 1][j]);
				for (int ti = i + 2; t == ballType; ti++) {
					vCount++;
					if (ti >= size)
						break;
					t = normaliseBallType(map[ti][j]);
				}
			}
		}
		return vCount;
	}

	/**
	 * Tests whether one swap completes a vertical run of three in the window of rows i, i+1 and
	 * i+2 in column j, and on success writes the swap cells into the hint fields. Rows outside 0
	 * to size-3 return false, and j must already be on the board. An SP3 at row i or i+1 makes
	 * swapping those two cells a hint by itself. Otherwise: rows i and i+1 match and a third gem
	 * sits left, right or below row i+2; rows i+1 and i+2 match and a third sits left, right or
	 * above row i; or rows i and i+2 match and a third sits beside row i+1. For example, 3, 3, 1
	 * down rows 0 to 2 with a 3 at (2, j-1) gives the swap of (2, j) with (2, j-1).
	 */
	private boolean columnEatPossible(int i, int j) {
		boolean eatable = false;
		int size = model.size;
		byte[][] map = model.board;

		if (i > size - 3 || i < 0)
			return false;

		byte b = map[i][j];
		byte b1 = map[i + 1][j];
		byte b2 = map[i + 2][j];

		if (isSp3Gem(b) || isSp3Gem(b1)) {
			hintI = i;
			hintJ = j;
			hintI2 = i + 1;
			hintJ2 = j;
			eatable = true;
		} else if (sameColor(b, b1)) {
			// pxx
			// pxx
			// xpx
			// xxx
			hintBallType = b;
			if (j > 0 && sameColor(b, map[i + 2][j - 1])) {
				hintI = i + 2;
				hintJ = j;
				hintI2 = i + 2;
				hintJ2 = j - 1;
				eatable = true;
			} else if ((j + 1 < size) && sameColor(b, map[i + 2][j + 1])) {
				hintI = i + 2;
				hintJ = j;
				hintI2 = i + 2;
				hintJ2 = j + 1;
				eatable = true;
			} else if ((i + 3 < size) && sameColor(b, map[i + 3][j])) {
				// bpx
				// bxx
				// xpx
				// xxx
				hintI = i + 2;
				hintJ = j;
				hintI2 = i + 3;
				hintJ2 = j;
				eatable = true;
			}
		} else if (sameColor(b1, b2)) {
			// xxx
			// pxx
			// pxx
			// xpx
			hintBallType = b1;
			// check around b1
			if (j > 0 && sameColor(b1, map[i][j - 1])) { // left
				hintI = i;
				hintJ = j;
				hintI2 = i;
				hintJ2 = j - 1;
				eatable = true;
			} else if (((j + 1) < size) && sameColor(b1, map[i][j + 1])) { // right
				hintI = i;
				hintJ = j;
				hintI2 = i;
				hintJ2 = j + 1;
				eatable = true;
			} else if (i > 0 && sameColor(b1, map[i - 1][j])) { // up
				hintI = i;
				hintJ = j;
				hintI2 = i - 1;
				hintJ2 = j;
				eatable = true;
			}
		} else if (sameColor(b, b2)) {
			// pxx
			// xxx
			// xpx
			// xxx
			hintBallType = b;
			if (j > 0 && sameColor(b, map[i + 1][j - 1])) {
				// px
				// xx
				hintI = i + 1;
				hintJ = j;
				hintI2 = i + 1;
				hintJ2 = j - 1;
				eatable = true;
			} else if ((j + 1 < size) && sameColor(b, map[i + 1][j + 1])) {
				// px
				// xx
				hintI = i + 1;
				hintJ = j;
				hintI2 = i + 1;
				hintJ2 = j + 1;
				eatable = true;
			}
		}
		return eatable;
	}

	/**
	 * For each normal colour 1 to 5, while a listener is attached, gives that colour's gauge a
	 * chance to arm a hidden gem and reports the count at that raw index as COMMAND_COMBINE_GEMS.
	 * A gauge is tried only while hidden gems are enabled and none is pending, so at most one is
	 * armed per call. The whole count array, special and hidden slots included, then goes to the
	 * model and is zeroed, so the next phase starts from empty counts.
	 */
	private void combineGems() {
		if (logicEvents != null) {
			int[] gemsEatens = this.gemsEatens;
			for (int i = 1; i < 6; i++) {
				int gem = gemsEatens[i];
				if (enableHiddenGem && !createHiddenGemsNext) {
					if (gauges[i] != null && gauges[i].tryActive()) {
						createHiddenGemsNext = true;
					}
				}
				if (gem != 0) {
					Command command = Command.obtain();
					command.commandId = Command.COMMAND_COMBINE_GEMS;
					command.gemType = i;
					command.param2Y = gem;
					logicEvents.notifyListener(command);
				}
			}
		}
		model.updateGemsColectted(gemsEatens);
		Arrays.fill(gemsEatens, 0);
	}

	/**
	 * Removes every gem whose base colour equals that of ballType, including SP and hidden gems of
	 * that colour; removed SP1 and SP2 gems queue their own effects. Negative, empty and SP3 cells
	 * are left alone, and an empty or SP3 ballType does nothing. (initY, initX) is the source cell
	 * reported with each removal.
	 */
	private void delayDeleteAllBallType(byte[][] map, int size, int ballType,
			int initY, int initX) {
		if (ballType <= 0 || ballType == Model.SP3_PIECE_ID)
			return;

		if (logicEvents != null) {
			Command command = Command.obtain();
			command.commandId = Command.COMMAND_ACTIVE_SP3;
			command.gemType = normaliseBallType(ballType);
			command.param1X = initX;
			command.param1Y = initY;
			command.param2X = initX;
			command.param2Y = initY;
			logicEvents.notifyListener(command);
		}
		int bt = normaliseBallType(ballType);
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				byte b = map[i][j];
				if (b >= 0 && normaliseBallType(b) == bt) {
					deleteBall(map, size, i, j);
					gemsEatens[b]++;
					if (isSp1Gem(b))
						addRequest(SpRequest.TYPE_SP1, i, j, b);
					else if (isSp2Gem(b))
						addRequest(SpRequest.TYPE_SP2, i, j, b);

					if (logicEvents != null) {
						Command command = Command.obtain();
						command.commandId = Command.COMMAND_EAT_GEMS_SP3;
						command.gemType = bt;
						command.param1X = j;
						command.param1Y = i;
						command.param2X = initX;
						command.param2Y = initY;
						logicEvents.notifyListener(command);
					}
				}
			}
		}
		// One combo step for the whole colour sweep, however many gems it removed.
		combo++;
		if (lastCombo != combo) {
			lastCombo = combo;
			if (logicEvents != null) {
				Command command = Command.obtain();
				command.commandId = Command.COMMAND_NOTIFY_COMBO;
				command.gemType = bt;
				command.param1X = initX;
				command.param1Y = initY;
				command.param2X = combo;
				logicEvents.notifyListener(command);
			}
		}
	}

	/**
	 * Clears the row and column through (i, j), stepping outward one cell at a time on both sides
	 * of each axis until both sides have left the board. Empty and tagged cells are passed over,
	 * and the centre cell is not touched. For size 8 and i = 2, the vertical loop stops at k = 6,
	 * when rows -4 and 8 are both off the board.
	 */
	private void delayDeleteAllStraightLine(byte[][] map, int size, int i,
			int j, int ballType) {
		if (logicEvents != null) {
			Command command = Command.obtain();
			command.commandId = Command.COMMAND_ACTIVE_SP2;
			command.gemType = normaliseBallType(ballType);
			command.param1X = j;
			command.param1Y = i;
			command.param2X = j;
			command.param2Y = i;
			logicEvents.notifyListener(command);
		}
		// j = col
		// i = row
		for (int k = 1; k < size; k++) {
			// north and south
			boolean north = eatByStraightLine(map, size, i - k, j, ballType, i, j);
			boolean south = eatByStraightLine(map, size, i + k, j, ballType, i, j);
			if (!north && !south)
				break;
		}
		for (int k = 1; k < size; k++) {
			// west and east
			boolean west = eatByStraightLine(map, size, i, j - k, ballType, i, j);
			boolean east = eatByStraightLine(map, size, i, j + k, ballType, i, j);
			if (!west && !east)
				break;
		}
		combo++;
		if (lastCombo != combo) {
			lastCombo = combo;
			if (logicEvents != null) {
				Command command = Command.obtain();
				command.commandId = Command.COMMAND_NOTIFY_COMBO;
				command.gemType = ballType;
				command.param1X = j;
				command.param1Y = i;
				command.param2X = combo;
				logicEvents.notifyListener(command);
			}
		}
	}

	/**
	 * Removes up to 9 gems in the 3 by 3 block centred on (i, j), skipping cells that are off the
	 * board, empty or tagged. The centre was emptied before this request was queued, so it is
	 * normally skipped. Removed SP gems queue their own effects, so chains spread through later
	 * checkSpQueue passes.
	 */
	private void delayDeleteSurround(byte[][] map, int size, int i, int j,
			int ballType) {
		if (logicEvents != null) {
			Command command = Command.obtain();
			command.commandId = Command.COMMAND_ACTIVE_SP1;
			command.gemType = normaliseBallType(ballType);
			command.param1X = j;
			command.param1Y = i;
			command.param2X = j;
			command.param2Y = i;
			logicEvents.notifyListener(command);
		}

		for (int k = -1; k < 2; k++) {
			for (int l = -1; l < 2; l++) {
				if (!((i + k) >= 0 && (i + k) < size && (j + l) >= 0 && (j + l) < size))
					continue;

				if (map[i + k][j + l] <= 0)
					continue;

				if (isSp1Gem(map[i + k][j + l])) {
					byte newType = map[i + k][j + l];
					gemsEatens[newType]++;
					deleteBall(map, size, i + k, j + l);
					if (logicEvents != null) {
						Command command = Command.obtain();
						command.commandId = Command.COMMAND_EAT_GEMS_SP1;
						command.gemType = newType;
						command.param1X = j + l;
						command.param1Y = i + k;
						command.param2X = j;
						command.param2Y = i;
						logicEvents.notifyListener(command);
					}
					addRequest(SpRequest.TYPE_SP1, i + k, j + l, newType);
				} else if (isSp2Gem(map[i + k][j + l])) {
					byte newType = map[i + k][j + l];
					gemsEatens[newType]++;
					deleteBall(map, size, i + k, j + l);

					if (logicEvents != null) {
						Command command = Command.obtain();
						command.commandId = Command.COMMAND_EAT_GEMS_SP1;
						command.gemType = newType;
						command.param1X = j + l;
						command.param1Y = i + k;
						command.param2X = j;
						command.param2Y = i;
						logicEvents.notifyListener(command);
					}
					addRequest(SpRequest.TYPE_SP2, i + k, j + l, newType);
				} else if (isSp3Gem(map[i + k][j + l])) {
					byte newType = map[i + k][j + l];
					gemsEatens[newType]++;
					deleteBall(map, size, i + k, j + l);

					if (logicEvents != null) {
						Command command = Command.obtain();
						command.commandId = Command.COMMAND_EAT_GEMS_SP1;
						command.gemType = newType;
						command.param1X = j + l;
						command.param1Y = i + k;
						command.param2X = j;
						command.param2Y = i;
						logicEvents.notifyListener(command);
					}
					// An SP3 caught in the block is queued with this effect's base colour, so it
					// later clears that colour.
					addRequest(SpRequest.TYPE_SP3, i + k, j + l,
							normaliseBallType(ballType));
				} else {
					byte newType = (byte) normaliseBallType(map[i + k][j + l]);
					// Counted under its raw value while the event reports the base colour, so a
					// hidden gem lands in its own counting slot.
					gemsEatens[map[i + k][j + l]]++;
					deleteBall(map, size, i + k, j + l);
					if (logicEvents != null) {
						Command command = Command.obtain();
						command.commandId = Command.COMMAND_EAT_GEMS_SP1;
						command.gemType = newType;
						command.param1X = j + l;
						command.param1Y = i + k;
						command.param2X = j;
						command.param2Y = i;
						logicEvents.notifyListener(command);
					}
				}
			}
		}

		combo++;
		if (lastCombo != combo) {
			lastCombo = combo;
			if (logicEvents != null) {
				Command command = Command.obtain();
				command.commandId = Command.COMMAND_NOTIFY_COMBO;
				command.gemType = ballType;
				command.param1X = j;
				command.param1Y = i;
				command.param2X = combo;
				logicEvents.notifyListener(command);
			}
		}
	}

	/**
	 * Empties a cell, accepting tagged (negative) values. If the gem is hidden and a listener is
	 * attached, it first sends COMMAND_CREATE_SKILL_RIGHT for the cell. That command uses the
	 * values from setNextSkill when they are set, consuming them, and otherwise one of nine
	 * gemType and param2Y pairs. Without a listener no skill command is sent and the override
	 * stays pending.
	 */
	private void deleteBall(byte[][] map, int size, int i, int j) {
		int ballType = map[i][j];
		int b = ballType < 0 ? -ballType : ballType;
		if (isHiddenGem(b)) {
			if (logicEvents != null) {
				Command command = Command.obtain();
				command.commandId = Command.COMMAND_CREATE_SKILL_RIGHT;
				if (fixedNextSkill != -1) {
					command.gemType = fixedNextSkill;
					command.param2Y = fixedRank;
					fixedNextSkill = -1;
					fixedRank = -1;
				} else {
					// MathUtils.random(8) is inclusive, returning 0 to 8, so each of the nine
					// cases has probability 1/9.
					switch (MathUtils.random(8)) {
					case 0:
						command.gemType = 4;
						command.param2Y = 6;
						break;
					case 1:
						command.gemType = 4;
						command.param2Y = 7;
						break;
					case 2:
						command.gemType = 5;
						command.param2Y = 6;
						break;
					case 3:
						command.gemType = 5;
						command.param2Y = 7;
						break;
					case 4:
						command.gemType = 1;
						command.param2Y = 6;
						break;
					case 5:
						command.gemType = 1;
						command.param2Y = 7;
						break;
					case 6:
						command.gemType = 1;
						command.param2Y = 5;
						break;
					case 7:
						command.gemType = 5;
						command.param2Y = 5;
						break;
					case 8:
						command.gemType = 2;
						command.param2Y = 5;
						break;
					default:
						throw new GdxRuntimeException("Unknown random skill.");
					}
				}
				command.param1X = j;
				command.param1Y = i;
				logicEvents.notifyListener(command);
			}
		}
		map[i][j] = 0;
	}

	/**
	 * Removes every positive cell on the board, the source SP3 included since it is still
	 * positive, and sends one combo notice at the end. Removed SP gems queue no requests, so their
	 * effects do not chain from here.
	 */
	private void destroyAndActiveAllBoard(byte[][] map, int size, int i, int j) {
		if (logicEvents != null) {
			Command command = Command.obtain();
			command.commandId = Command.COMMAND_ACTIVE_SP_UL;
			command.gemType = map[i][j];
			command.param1X = j;
			command.param1Y = i;
			command.param2X = j;
			command.param2Y = i;
			logicEvents.notifyListener(command);
		}

		for (int k = 0; k < size; k++) {
			for (int l = 0; l < size; l++) {
				if (map[k][l] > 0) {
					byte normalBallType = map[k][l];
					deleteBall(map, size, k, l);
					// Unlike the other effects, the board-wide clear adds a combo step for each
					// gem: a board holding 64 gems adds 64.
					combo++;
					gemsEatens[normalBallType]++;

					if (logicEvents != null) {
						Command command = Command.obtain();
						command.commandId = Command.COMMAND_EAT_GEMS_SP_UL;
						command.gemType = normalBallType;
						command.param1X = l;
						command.param1Y = k;
						command.param2X = j;
						command.param2Y = i;
						logicEvents.notifyListener(command);
					}
				}
			}
		}
		if (lastCombo != combo) {
			lastCombo = combo;
			if (logicEvents != null) {
				Command command = Command.obtain();
				command.commandId = Command.COMMAND_NOTIFY_COMBO;
				command.gemType = Model.SP3_PIECE_ID;
				command.param1X = j;
				command.param1Y = i;
				command.param2X = combo;
				logicEvents.notifyListener(command);
			}
		}
	}

	// returns false only once the position is outside the board
	private boolean eatByStraightLine(byte[][] map, int size, int i, int j,
			int ballType, int initY, int initX) {
		// Removes the gem at (i, j) as part of a line effect coming from (initY, initX). Empty and
		// tagged cells are left and still return true, so gaps do not stop the line. SP gems that
		// are hit queue their own effect, with an SP3 queued in the line's colour; counts go to
		// the raw value.
		if ((i >= 0 && j >= 0 && i < size && j < size)) {

			if (map[i][j] <= 0)
				return true;

			if (isSp1Gem(map[i][j])) {
				byte newType = map[i][j];
				gemsEatens[newType]++;
				deleteBall(map, size, i, j);
				if (logicEvents != null) {
					Command command = Command.obtain();
					command.commandId = Command.COMMAND_EAT_GEMS_SP2;
					command.gemType = newType;
					command.param1X = j;
					command.param1Y = i;
					command.param2X = initX;
					command.param2Y = initY;
					logicEvents.notifyListener(command);
				}
				addRequest(SpRequest.TYPE_SP1, i, j, newType);
			} else if (isSp2Gem(map[i][j])) {
				byte newType = map[i][j];
				gemsEatens[newType]++;
				deleteBall(map, size, i, j);
				if (logicEvents != null) {
					Command command = Command.obtain();
					command.commandId = Command.COMMAND_EAT_GEMS_SP2;
					command.gemType = newType;
					command.param1X = j;
					command.param1Y = i;
					command.param2X = initX;
					command.param2Y = initY;
					logicEvents.notifyListener(command);
				}
				addRequest(SpRequest.TYPE_SP2, i, j, newType);
			} else if (isSp3Gem(map[i][j])) {
				byte newType = map[i][j];
				gemsEatens[newType]++;
				deleteBall(map, size, i, j);
				if (logicEvents != null) {
					Command command = Command.obtain();
					command.commandId = Command.COMMAND_EAT_GEMS_SP2;
					command.gemType = newType;
					command.param1X = j;
					command.param1Y = i;
					command.param2X = initX;
					command.param2Y = initY;
					logicEvents.notifyListener(command);
				}
				addRequest(SpRequest.TYPE_SP3, i, j,
						normaliseBallType(ballType));
			} else {
				byte newType = (byte) normaliseBallType(map[i][j]);
				gemsEatens[map[i][j]]++;
				deleteBall(map, size, i, j);
				if (logicEvents != null) {
					Command command = Command.obtain();
					command.commandId = Command.COMMAND_EAT_GEMS_SP2;
					command.gemType = newType;
					command.param1X = j;
					command.param1Y = i;
					command.param2X = initX;
					command.param2Y = initY;
					logicEvents.notifyListener(command);
				}
			}
		} else
			return false;
		return true;
	}

	/**
	 * Returns true at the first SP1, SP2 or SP3 gem found; hidden and normal gems do not count.
	 */
	private boolean hasSpBall() {
		boolean result = false;
		byte[][] map = model.board;
		int size = model.size;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				if (isSp1Gem(map[i][j]) || isSp2Gem(map[i][j])
						|| isSp3Gem(map[i][j])) {
					return true;
				}
			}
		}
		return result;
	}

	/**
	 * doMove uses this to accept a swap. It is true if any cell on the board lies in a row or
	 * column run of 3 or more, with tagged cells read by absolute value, and it stops at the first
	 * such cell.
	 */
	private boolean isEatable(byte[][] map, int size) {
		boolean result = false;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				int ballType = Math.abs(map[i][j]);
				if (columnCheck(ballType, i, j) >= VERTICAL_MIN_LENGTH
						|| rowCheck(ballType, i, j) >= HORIZONTAL_MIN_LENGTH)
					return true;
			}
		}
		return result;
	}

	/**
	 * Hidden gems are stored above SP3_PIECE_ID; randomBall creates them as 30 plus a spawn-table
	 * value.
	 */
	public static boolean isHiddenGem(int ballType) {
		return ballType > Model.SP3_PIECE_ID;
	}

	/**
	 * The type ranges are separate and exclusive at their bounds: normal below
	 * UPPER_NORMAL_PIECE_ID, SP1 between that and UPPER_SP1_PIECE_ID, SP2 from there up to
	 * SP3_PIECE_ID, SP3 equal to it, and hidden above it.
	 */
	public static boolean isNormalGem(int ballType) {
		return ballType > 0 && ballType < Model.UPPER_NORMAL_PIECE_ID;
	}

	public static boolean isSp1Gem(int ballType) {
		return ballType > Model.UPPER_NORMAL_PIECE_ID && ballType < Model.UPPER_SP1_PIECE_ID;
	}

	public static boolean isSp2Gem(int ballType) {
		return ballType > Model.UPPER_SP1_PIECE_ID && ballType < Model.SP3_PIECE_ID;
	}

	public static boolean isSp3Gem(int ballType) {
		return ballType == Model.SP3_PIECE_ID;
	}

	/**
	 * Maps any board value to its base colour. It takes abs first, so tagged cells read as their
	 * gem, then subtracts the 10, 20 or 30 offset of SP1, SP2 and hidden gems, matching how
	 * checkEatable builds SP1 (10 + colour) and SP2 (20 + colour) gems. SP3 and empty both give 0,
	 * so they compare equal in sameColor. A value that falls in no range throws.
	 */
	public static int normaliseBallType(int ballType) {
		int b = Math.abs(ballType);
		if (b < 0) {
			return normaliseBallType(-b);
		} else if (b == 0 || isNormalGem(b)) {
			return b;
		} else if (isHiddenGem(b)) {
			return b - 30;
		} else if (isSp1Gem(b)) {
			return b - 10;
		} else if (isSp2Gem(b)) {
			return b - 20;
		} else if (isSp3Gem(b)) {
			return 0;
		} else {
			throw new GdxRuntimeException("Unknown ball type " + b);
		}
	}

	/**
	 * Draws a spawn value. While a hidden gem is pending, MathUtils.random() above 0.6, about 40%
	 * of draws, yields 30 plus a table value and clears the pending flag; the other draws give a
	 * plain table value. A non-zero forceGem is returned unchanged only when no hidden gem is
	 * pending, and every caller here passes 0.
	 */
	private byte randomBall(int forceGem) {
		byte b;
		if (enableHiddenGem && createHiddenGemsNext) {
			if (MathUtils.random() > 0.6f) {
				createHiddenGemsNext = false;
				b = (byte) (30 + SPAWN_RATE[MathUtils.random(99)]);
			} else {
				b = SPAWN_RATE[MathUtils.random(99)];
			}
		} else {
			b = forceGem != 0 ? (byte) forceGem : SPAWN_RATE[MathUtils
					.random(99)];
		}
		return b;
	}

	/**
	 * Horizontal counterpart of columnCheck: the length of the run along row i through (i, j),
	 * counting left from j and then right from j + 1.
	 */
	private int rowCheck(int ballType, int i, int j) {
		int hCount = 0;
		if (ballType > 0) {
			int size = model.size;
			byte[][] map = model.board;

			ballType = normaliseBallType(ballType);

			// -ve value mean ball eaten
			int t = normaliseBallType(map[i][j]);
			for (int tj = j - 1; t == ballType; tj--) {
				hCount++;
				if (tj < 0)
					break;
				t = normaliseBallType(map[i][tj]);
			}
			if (j + 1 < size) {
				t = normaliseBallType(map[i][j + 1]);
				for (int tj = j + 2; t == ballType; tj++) {
					hCount++;
					if (tj >= size)
						break;
					t = normaliseBallType(map[i][tj]);
				}
			}
		}
		return hCount;
	}

	/**
	 * Horizontal counterpart of columnEatPossible over columns j, j+1 and j+2 of row i; columns
	 * outside 0 to size-3 return false, and i must be on the board. A pair at j and j+1 takes a
	 * third gem above or below j+2, or at j+3. A pair at j+1 and j+2 takes one above, below or
	 * left of j. A split pair at j and j+2 takes one above or below j+1.
	 */
	private boolean rowEatPossible(int i, int j) {
		boolean eatable = false;
		int size = model.size;
		byte[][] map = model.board;

		if (j > size - 3 || j < 0)
			return false;

		byte b = map[i][j];
		byte b1 = map[i][j + 1];
		byte b2 = map[i][j + 2];

		if (isSp3Gem(b) || isSp3Gem(b1)) {
			hintI = i;
			hintJ = j;
			hintI2 = i;
			hintJ2 = j + 1;
			eatable = true;
		} else if (sameColor(b, b1)) {
			// pxx
			// xxx
			// xpx
			// xxx
			hintBallType = b;
			if (i > 0 && sameColor(b, map[i - 1][j + 2])) {
				// xxp
				// xxx
				hintI = i;
				hintJ = j + 2;
				hintI2 = i - 1;
				hintJ2 = j + 2;
				eatable = true;
			} else if ((i + 1 < size) && sameColor(b, map[i + 1][j + 2])) {
				// xxx
				// xxp
				hintI = i;
				hintJ = j + 2;
				hintI2 = i + 1;
				hintJ2 = j + 2;
				eatable = true;
			} else if ((j + 3 < size) && sameColor(b, map[i][j + 3])) {
				// bpp
				// xxx
				hintI = i;
				hintJ = j + 2;
				hintI2 = i;
				hintJ2 = j + 3;
				eatable = true;
			}
		} else if (sameColor(b1, b2)) {
			// xpp
			// xxx
			// pxx
			// xxx
			hintBallType = b1;
			// check around b1
			if (i > 0 && sameColor(b1, map[i - 1][j])) { // up
				hintI = i;
				hintJ = j;
				hintI2 = i - 1;
				hintJ2 = j;
				eatable = true;
			} else if (((i + 1) < size) && sameColor(b1, map[i + 1][j])) { // down
				hintI = i;
				hintJ = j;
				hintI2 = i + 1;
				hintJ2 = j;
				eatable = true;
			} else if (j > 0 && sameColor(b1, map[i][j - 1])) { // left
				hintI = i;
				hintJ = j;
				hintI2 = i;
				hintJ2 = j - 1;
				eatable = true;
			}
		} else if (sameColor(b, b2)) {
			// xxx
			// xpx
			// xxx
			// xxp
			hintBallType = b;
			if (i > 0 && sameColor(b, map[i - 1][j + 1])) {
				// xp
				// xx
				hintI = i;
				hintJ = j + 1;
				hintI2 = i - 1;
				hintJ2 = j + 1;
				eatable = true;
			} else if ((i + 1 < size) && sameColor(b, map[i + 1][j + 1])) {
				// xx
				// xp
				hintI = i;
				hintJ = j + 1;
				hintI2 = i + 1;
				hintJ2 = j + 1;
				eatable = true;
			}
		}
		return eatable;
	}

	/**
	 * Matches equal raw values or equal base colours, so an SP or hidden gem matches the plain
	 * gems of its colour.
	 */
	private static boolean sameColor(int ballType1, int ballType2) {
		return ballType1 == ballType2
				|| normaliseBallType(ballType1) == normaliseBallType(ballType2);
	}

	/**
	 * Runs at the start of each move and when the board settles; a combo of 5 or more arms a
	 * hidden gem for the next spawn before the count resets.
	 */
	private void setComboToZero() {
		if (combo >= numberOfComboToMakeHidden)
			createHiddenGemsNext = true;
		combo = 0;
	}

	/**
	 * Adds to model.score the sum of gemsScoreModifier[v] times the count for each raw value v in
	 * gemsEatens: 3 gems of value 2 with a modifier of 10 add 30. It does not clear the counts, so
	 * it must run once per batch, before combineGems zeroes them. gemsScoreModifier needs at least
	 * 36 entries.
	 */
	public void calculateScoreFromBallEaten() {
		int s = 0;
		for (int i = 0, len = gemsEatens.length; i < len; i++) {
			if (gemsEatens[i] == 0)
				continue;
			s += model.gemsScoreModifier[i] * gemsEatens[i];
		}
		if (s != 0) {
			model.score += s;
		}
	}

	/**
	 * Performs exactly one phase per call, the first in the listed order that has work. gameOver
	 * starts true and each productive branch clears it, while the final branch leaves it true and
	 * sets ready. Phases that remove gems are followed by combineGems.
	 */
	@Override
	public void check() {
		// 1. check sp combination
		// 2. check sp queue
		// 3. check new sp balls
		// 4. check eatable
		// 5. check fall down
		// 6. check if no normal eatable move is possible

		int size = model.size;
		byte[][] map = model.board;
		gameOver = true;
		ready = false;
		// Earlier phases take priority: queued effects and new special gems are resolved before
		// the board is scanned for new matches, and gravity runs only when none of these had work.
		if (checkSpecialEffectActivable(map, size)) {
			// sp ball activated, check all actions as eatable
			gameOver = false;
			combineGems();
		} else if (checkSpQueue(map, size)) {
			gameOver = false;
			combineGems();
		} else if (checkNewSpecialBallsCreation(map)) {
			// new sp ball generated, continue check
			gameOver = false;
		} else if (checkEatable(map, size)) {
			// moves are there, continue checking
			gameOver = false;
			combineGems();
		} else if (checkEmptyPoint(map, size)) {
			// board has been changed due to
			// falldown, continue checking
			gameOver = false;
		} else if (checkGameOver()) {
			// no more move is possible, game
			// over

			if (!autoRefresh) {
				// With autoRefresh off, game over is reported and the board is left as it is;
				// otherwise refreshBoard builds a new board and keeps the score and totals.
				if (logicEvents != null) {
					Command command = Command.obtain();
					command.commandId = Command.COMMAND_GAME_OVER;
					logicEvents.notifyListener(command);
				}
			} else
				refreshBoard();
		} else {
			// Settled: the last move is cleared, input resumes, counts are flushed, the combo is
			// recorded and reset, and readiness is announced. updateCombo runs before
			// setComboToZero, so the model receives this move's combo.
			lastMoveX1 = lastMoveY1 = lastMoveX2 = lastMoveY2 = -1;
			if (input != null)
				input.resumeInput();
			combineGems();
			model.updateCombo(combo);
			setComboToZero();
			ready = true;
			if (logicEvents != null) {
				Command command = Command.obtain();
				command.commandId = Command.COMMAND_READY;
				logicEvents.notifyListener(command);
			}
		}
	}

	/**
	 * Swaps two orthogonally adjacent cells, each given as column x and row y; bounds are not
	 * checked here. A pair that is not adjacent, such as (2, 3) and (3, 4) at distance 2, is
	 * printed and ignored. A swap is kept if it leaves a run of 3 anywhere on the board or moves
	 * an SP3 gem. In that case the cells are stored for check(), and two COMMAND_INPUT_MOVE
	 * commands describe the path of each gem. Otherwise the swap is reverted and
	 * COMMAND_WRONG_MOVE is sent.
	 */
	@Override
	public void doMove(int x1, int y1, int x2, int y2) {
		int size = model.size;
		byte[][] map = model.board;
		if (Math.abs(x1 - x2) + Math.abs(y1 - y2) != 1) {
			System.out.println("Invalid parameter " + x1 + " " + y1 + " " + x2
					+ " " + y2);
		} else {
			// Each move starts a new combo count.
			setComboToZero();
			// swap the balls
			byte t = map[y1][x1];
			map[y1][x1] = map[y2][x2];
			map[y2][x2] = t;

			if (isEatable(map, size)
					|| isSp3Gem(map[y1][x1]) || isSp3Gem(map[y2][x2])) {
				// valid move, wait for chain removal process
				ready = false;
				lastMoveX1 = x1;
				lastMoveX2 = x2;
				lastMoveY1 = y1;
				lastMoveY2 = y2;

				if (logicEvents != null) {
					Command command = Command.obtain();
					command.commandId = Command.COMMAND_INPUT_MOVE;
					// gemType is the gem now at (x2, y2), which came from (x1, y1); the second
					// command describes the opposite path.
					command.gemType = map[y2][x2];
					command.param1X = x1;
					command.param1Y = y1;
					command.param2X = x2;
					command.param2Y = y2;
					logicEvents.notifyListener(command);

					command = Command.obtain();
					command.commandId = Command.COMMAND_INPUT_MOVE;
					command.gemType = map[y1][x1];
					command.param1X = x2;
					command.param1Y = y2;
					command.param2X = x1;
					command.param2Y = y1;
					logicEvents.notifyListener(command);
				}
			} else {
				lastMoveX1 = lastMoveX2 = lastMoveY1 = lastMoveY2 = -1;
				if (logicEvents != null) {
					Command command = Command.obtain();
					command.commandId = Command.COMMAND_WRONG_MOVE;
					command.param1X = x1;
					command.param1Y = y1;
					command.param2X = x2;
					command.param2Y = y2;
					logicEvents.notifyListener(command);
				}
				// swap back
				byte b = map[y1][x1];
				map[y1][x1] = map[y2][x2];
				map[y2][x2] = b;
			}
		}
	}

	@Override
	public void findHint() {
		checkForHint(true);
	}

	/**
	 * Probes the row window and the column window that start at (x, y). Each hit fills one of the
	 * two reused HintData objects, and results fill the array from index 0. Returns null when
	 * neither probe matches. The array and its objects are shared across calls.
	 */
	@Override
	public HintData[] findHint(int x, int y) {
		// Clearing both slots keeps an entry from an earlier call out of this result.
		hintDatas[0] = hintDatas[1] = null;
		int n = 0;
		boolean eatable = rowEatPossible(y, x);
		if (eatable) {
			hintData1.ballType = hintBallType;
			hintData1.hintStartX = x;
			hintData1.hintStartY = y;
			hintData1.hintPoint1X = hintJ;
			hintData1.hintPoint1Y = hintI;
			hintData1.hintPoint2X = hintJ2;
			hintData1.hintPoint2Y = hintI2;
			hintDatas[n] = hintData1;
			n++;
		}
		eatable = columnEatPossible(y, x);
		if (eatable) {
			hintData2.ballType = hintBallType;
			hintData2.hintStartX = x;
			hintData2.hintStartY = y;
			hintData2.hintPoint1X = hintJ;
			hintData2.hintPoint1Y = hintI;
			hintData2.hintPoint2X = hintJ2;
			hintData2.hintPoint2Y = hintI2;
			hintDatas[n] = hintData2;
			n++;
		}

		return n == 0 ? null : hintDatas;
	}

	public IInput getInput() {
		return input;
	}

	public Model getModel() {
		return model;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Fills every cell from randomBall without resolving matches, then resets the model, counts,
	 * combo, hidden-gem state and stored hint. setComboToZero may arm a hidden gem, and the flag
	 * is cleared right after.
	 */
	@Override
	public void newFastGame() {
		int size = model.size;
		byte[][] map = model.board;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				map[i][j] = randomBall(0);
			}
		}
		model.reset();
		Arrays.fill(gemsEatens, 0);
		setComboToZero();
		createHiddenGemsNext = false;
		ready = false;
		gameOver = false;
		hintStartI = hintStartJ = -1;
		if (logicEvents != null) {
			Command command = Command.obtain();
			command.commandId = Command.COMMAND_NEW_GAME;
			logicEvents.notifyListener(command);
		}
	}

	/**
	 * Builds a settled board without sending events. With the listener detached and hidden gems
	 * disabled, it starts from a random board and runs check() until that reports ready or game
	 * over, turning any special or hidden gems back into plain ones. The resets that follow
	 * settling drop the counts and combo gathered during it, and only then is the listener
	 * restored and COMMAND_NEW_GAME sent.
	 */
	@Override
	public void newGame() {
		// 1. detach the listener while the board settles
		LogicEventFilter listener = logicEvents;
		logicEvents = null;
		enableHiddenGem = false;
		newFastGame();
		// Each pass runs one phase of check(). With no listener, SP2 creations are never queued;
		// with hidden gems disabled, randomBall spawns none and combineGems arms none.
		while (!ready && !gameOver) {
			check();
			if (ready) {
				byte[][] map = model.board;
				int size = model.size;
				for (int i = 0; i < size; i++) {
					for (int j = 0; j < size; j++) {
						byte b = map[i][j];
						// Subtracting 10, 20 or 30 turns SP1, SP2 and hidden gems back into their
						// base colour; an SP3 has no colour, so it is replaced by a fresh random
						// gem.
						if (isSp1Gem(b))
							map[i][j] -= 10;
						else if (isSp2Gem(b))
							map[i][j] -= 20;
						else if (isSp3Gem(b)) {
							map[i][j] = randomBall(0);
							ready = false;
						} else if (isHiddenGem(b)) {
							map[i][j] -= 30;
						}
					}
				}
			}
		}
		model.reset();
		Arrays.fill(gemsEatens, 0);
		// setComboToZero can arm a hidden gem from the combo built up while settling, so the flag
		// is cleared right after.
		setComboToZero();
		createHiddenGemsNext = false;
		enableHiddenGem = true;
		logicEvents = listener;
		if (logicEvents != null) {
			Command command = Command.obtain();
			command.commandId = Command.COMMAND_NEW_GAME;
			logicEvents.notifyListener(command);
		}
	}

	/**
	 * Loads the board from serialised data through the model instead of generating one, without
	 * running check(), and resets the same state as newFastGame.
	 */
	@Override
	public void newGame(String data) {
		// 1. detach the listener while loading
		LogicEventFilter listener = logicEvents;
		logicEvents = null;
		enableHiddenGem = false;
		model.readString(data);
		model.reset();
		Arrays.fill(gemsEatens, 0);
		setComboToZero();
		createHiddenGemsNext = false;
		ready = false;
		gameOver = false;
		hintStartI = hintStartJ = -1;
		enableHiddenGem = true;
		logicEvents = listener;
		if (logicEvents != null) {
			Command command = Command.obtain();
			command.commandId = Command.COMMAND_NEW_GAME;
			logicEvents.notifyListener(command);
		}
	}

	/**
	 * Empty: this class does no per-frame work.
	 */
	@Override
	public void process(float delta) {

	}

	/**
	 * Replaces the board with a newly settled one while keeping score, maxCombo, totalCombo and
	 * the collected gems. logicEvents is already null when newGame saves and restores it, so
	 * newGame sends no COMMAND_NEW_GAME; the saved listener receives only COMMAND_REFRESH, before
	 * the saved values are written back. ready is cleared at the end, so isReady() stays false
	 * until check() next settles the board.
	 */
	@Override
	public void refreshBoard() {
		// TODO combine refresh and new game leave as it is
		// 1. retrieve gemcollected data
		int score = model.score;
		int maxCombo = model.maxCombo;
		int totalCombo = model.totalCombo;
		// Snapshot taken before newGame resets the model.
		int[] gemsCollected = Model.copyGemsCollected(model);
		// 2. perform refresh
		// 2.1. detach user input aka logiclistener
		LogicEventFilter listener = logicEvents;
		logicEvents = null;
		// 3. perform new game
		newGame();
		// 4. restore data
		if (listener != null) {
			Command command = Command.obtain();
			command.commandId = Command.COMMAND_REFRESH;
			listener.notifyListener(command);
		}
		model.score = score;
		model.maxCombo = maxCombo;
		model.totalCombo = totalCombo;
		model.setGemsCollected(gemsCollected);
		// 5. restore listener
		logicEvents = listener;
		ready = false;
	}

	/**
	 * Same save-and-restore as refreshBoard(), but the new board comes from data through
	 * newGame(String) and is not settled.
	 */
	@Override
	public void refreshBoard(String data) {
		// TODO combine refresh and new game leave as it is
		// 1. retrieve gemcollected data
		int score = model.score;
		int maxCombo = model.maxCombo;
		int totalCombo = model.totalCombo;
		int[] gemsCollected = Model.copyGemsCollected(model);
		// 2. perform refresh
		// 2.1. detach user input aka logiclistener
		LogicEventFilter listener = logicEvents;
		logicEvents = null;
		// 3. perform new game
		newGame(data);
		// 4. restore data
		if (listener != null) {
			Command command = Command.obtain();
			command.commandId = Command.COMMAND_REFRESH;
			listener.notifyListener(command);
		}
		model.score = score;
		model.maxCombo = maxCombo;
		model.totalCombo = totalCombo;
		model.setGemsCollected(gemsCollected);
		// 5. restore listener
		logicEvents = listener;
		ready = false;
	}

	/**
	 * Drops the pending counts without scoring or reporting them.
	 */
	public void resetGameEaten() {
		Arrays.fill(gemsEatens, 0);
	}

	/**
	 * Reports a selected cell (column x, row y) to the listener after a bounds check; the board is
	 * not changed, and out-of-range input is only printed.
	 */
	@Override
	public void select(int x, int y) {
		int size = model.size;
		if (x >= size || x < 0 || y >= size || y < 0) {
			System.out.println("Invalid input (out of bound) " + x + " " + y);
		} else {
			if (logicEvents != null) {
				Command command = Command.obtain();
				command.commandId = Command.COMMAND_SELECT;
				command.param1X = x;
				command.param1Y = y;
				logicEvents.notifyListener(command);
			}
		}
	}

	@Override
	public void setDataModel(Model model) {
		this.model = model;
	}

	public void setInput(IInput input) {
		this.input = input;
	}

	@Override
	public void setLogicEventListener(LogicEvent logicEvent) {
		this.logicEvents.add(logicEvent);
	}

	/**
	 * Fixes the gemType and param2Y of the next skill command that deleteBall sends for a hidden
	 * gem; the values are used once, after which the random choice resumes.
	 */
	public void setNextSkill(int skill, int rank) {
		this.fixedNextSkill = skill;
		this.fixedRank = rank;
	}
}
