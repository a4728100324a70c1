/*
 * Runs the authoritative battle on the hosting device for two players: one is local
 * (serverPlayerId) and the other is reached through the IServerChordManager. Skill commands from
 * either player are queued per player by activeNewSkill and commitNewSkill. When a player has
 * asked for its next skill, process() converts the head of that queue into a BattleCommand and
 * sends it through a per-player callback wrapper. It then waits for that player's done report
 * before applying the command to the battle logic and broadcasting the updated model. Network
 * callbacks are reposted with Gdx.app.postRunnable, so their handlers run on the libGdx
 * application thread rather than on whichever thread delivered them.
 */
package com.renvavan.diamond.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renvavan.diamond.adapter.IServerChordManager;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;

import java.util.LinkedList;

public class ServerAdapter implements IAdapter {

	/**
	 * Pending skill commands per player. They are handed out one at a time
	 * when the corresponding player requests the next skill.
	 */
	
	private final LinkedList<Command> player1commands = new LinkedList<Command>();
	private final LinkedList<Command> player2commands = new LinkedList<Command>();
	/**
	 * Copies of commands dispatched to the player who is not the server player, waiting for
	 * localRequested to hand them to that player's local callback. Each entry comes from the
	 * BattleCommand pool and is freed once delivered.
	 */
	private final LinkedList<BattleCommand> clientCommandBuffer = new LinkedList<BattleCommand>();

	/**
	 * Callbacks registered through setAdapterCallBack for the on-device screens. They may be null,
	 * so every use is guarded.
	 */
	private IAdapterCallBack localAdapterCallBack1;
	private IAdapterCallBack localAdapterCallBack2;
	/**
	 * Set when a player has asked for its next skill. It stays set until handleRequest actually
	 * dispatches one, so an empty queue or a pending done report makes process() retry on later
	 * frames.
	 */
	public boolean player1Request = false;
	public boolean player2Request = false;
	
	/**
	 * Copy of the last command dispatched to each player, kept so a done report can be matched by
	 * commandType; -1 means none is pending.
	 */
	private final BattleCommand lastBattleCommand1 = BattleCommand.obtain();
	private final BattleCommand lastBattleCommand2 = BattleCommand.obtain();

	private boolean gameOver = false;

	// Set while a dispatched skill waits for its "done" notification; blocks further dispatch.
	private boolean waitingForPlayerDone = false;
	/**
	 * Accumulated deltaTime since the current dispatch, compared against WAIT_TIME_OUT in
	 * process().
	 */
	private float waitForPlayerDoneTime = 0;
	private static final float WAIT_TIME_OUT = 20.0f;
	private final IServerChordManager serverChordManager;
	private final IBattleLogic battleLogic;
	private boolean p1Ready = false;
	private boolean p2Ready = false;
	private final BattleModel battleModel;
	/**
	 * Raised when the non-server player asks for a skill; it is cleared only once localRequested
	 * actually delivers a buffered command.
	 */
	private boolean localRequest = false;
	/**
	 * Wrappers that every game event for a player passes through; they decide, from
	 * serverPlayerId, whether the event goes to the network, the local callback, or both.
	 */
	private final IAdapterCallBack adapterCallBack2;
	private final IAdapterCallBack adapterCallBack1;
	private final int serverPlayerId;
	
	public ServerAdapter(final BattleModel battleModel, final int serverPlayerId, final IServerChordManager serverChordManager) {
		this.serverPlayerId = serverPlayerId;
		this.battleModel = battleModel;
		this.serverChordManager = serverChordManager;
		battleLogic = new BattleLogic(battleModel);
		// Player 2 wrapper. Game over and game start go to the network only when player 2 is not
		// the server player; model updates always go to both. Next skills are always sent to the
		// network, then either handed straight to the local callback (player 2 hosts) or buffered
		// as a copy. The copy is needed because callers such as the disconnect handler free the
		// command right after this call returns.
		adapterCallBack2 = new IAdapterCallBack() {

			@Override
			public void gameOver(final Score score) {
				if (serverPlayerId != 2) {
					serverChordManager.sendGameOver(2, score);
				}
				if (localAdapterCallBack2 != null) {
					localAdapterCallBack2.gameOver(score);
				}
			}

			@Override
			public void gameStart(final BattleModel battleModel) {
				if (serverPlayerId != 2) {
					serverChordManager.sendStart(battleModel);
				}
				if (localAdapterCallBack2 != null) {
					localAdapterCallBack2.gameStart(battleModel);
				}
			}

			@Override
			public void gotNextSkill(final BattleCommand battleCommand) {
				serverChordManager.sendBattleCommand(2, battleCommand);
				if (serverPlayerId == 2) {
					if (localAdapterCallBack2 != null) {
						localAdapterCallBack2.gotNextSkill(battleCommand);
					}
				} else {
					final BattleCommand bufferedCommand = BattleCommand.obtain();
					bufferedCommand.copy(battleCommand);
					clientCommandBuffer.add(bufferedCommand);
				}
			}

			@Override
			public void updatedModel(final BattleModel battleModel) {
				serverChordManager.sendModel(battleModel);
				if (localAdapterCallBack2 != null) {
					localAdapterCallBack2.updatedModel(battleModel);
				}
			}
		};
		// Same routing as the player-2 wrapper, with the roles of the two ids swapped.
		adapterCallBack1 = new IAdapterCallBack() {

			@Override
			public void gameOver(final Score score) {
				if (serverPlayerId != 1) {
					serverChordManager.sendGameOver(1, score);
				}
				if (localAdapterCallBack1 != null) {
					localAdapterCallBack1.gameOver(score);
				}
			}

			@Override
			public void gameStart(final BattleModel battleModel) {
				if (serverPlayerId != 1) {
					serverChordManager.sendStart(battleModel);
				}
				if (localAdapterCallBack1 != null) {
					localAdapterCallBack1.gameStart(battleModel);
				}
			}

			@Override
			public void gotNextSkill(final BattleCommand battleCommand) {
				serverChordManager.sendBattleCommand(1, battleCommand);
				if (serverPlayerId == 1) {
					if (localAdapterCallBack1 != null) {
						localAdapterCallBack1.gotNextSkill(battleCommand);
					}
				} else {
					//buffer a copy of the command for the local non-server player.
					final BattleCommand bufferedCommand = BattleCommand.obtain();
					bufferedCommand.copy(battleCommand);
					clientCommandBuffer.add(bufferedCommand);
				}
			}

			@Override
			public void updatedModel(final BattleModel battleModel) {
				serverChordManager.sendModel(battleModel);
				if (localAdapterCallBack1 != null) {
					localAdapterCallBack1.updatedModel(battleModel);
				}
			}
		};
		// Each network event is reposted to the application thread and then routed to the same
		// method a local caller would use. A next-skill request only raises the player's flag and
		// leaves the dispatch to process().
		serverChordManager.setServerChordCallBack(new IServerChordManager.IServerChordCallBack() {

			@Override
			public void clientReady(final int playerId) {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						ready(playerId);						
					}
				});
			}

			@Override
			public void clientActiveSkill(final int playerId, final Command command) {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						activeNewSkill(playerId, command);						
					}
				});
			}

			@Override
			public void clientSendGems(final int playerId, final LinkedList<Command> commands) {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						commitNewSkill(playerId, commands);						
					}
				});
			}

			@Override
			public void clientNotifySkillDone(final int playerId, final BattleCommand finishCommand) {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						notifyClientSkillDone(playerId, finishCommand);						
					}
				});
			}

			@Override
			public void clientRequestNextSkill(final int playerId) {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						if (playerId == 1) {
							player1Request = true;
						} else if (playerId == 2) {
							player2Request = true;
						}						
					}
				});
			}

			@Override
			public void clientSuicide(final int playerId) {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						suicide(playerId);						
					}
				});
			}

			@Override
			public void clientDisconnect() {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						//Opponent disconnected: end the game if it is not over yet.
						if (!gameOver) {
							// A type-9 command is pushed to both players along with the current
							// model, recorded as each player's last command, then returned to the
							// pool. Setting gameOver afterwards stops process() and makes later
							// done reports be ignored.
							final BattleCommand command = BattleCommand.obtain();
							command.commandType = 9;
							if (adapterCallBack1 != null) {
								adapterCallBack1.gotNextSkill(command);
								adapterCallBack1.updatedModel(battleModel);
								lastBattleCommand1.copy(command);
							}
							if (adapterCallBack2 != null) {
								adapterCallBack2.gotNextSkill(command);
								adapterCallBack2.updatedModel(battleModel);
								lastBattleCommand2.copy(command);
							}
							BattleCommand.free(command);
							gameOver = true;
						}				
					}
				});
			}
		});
		
		battleLogic.setBattleLogicEvent(new IBattleLogic.BattleLogicEvent() {
			
			@Override
			public boolean notifyListener(final BattleCommand battleCommand) {
				// Command types 6 and 7 end the battle. Each score takes its own character's hp,
				// max hp and damage dealt, and isWin marks the side whose playerId is on the
				// command. For example, a type-6 command with playerId 2 gives score.isWin false
				// and score2.isWin true. The gameOver check makes a second ending event do
				// nothing.
				if (!gameOver && (battleCommand.commandType == 6 || battleCommand.commandType == 7)) {
					final Score score = new Score();
					score.timeRemain = 0;
					score.charMaxHp = battleModel.character1.getMaxHp();
					score.ramainBlood = battleModel.character1.hp;
					score.isWin = battleCommand.playerId == 1;
					score.totalNumberOfDamageDealt = battleModel.character1.getTotalDamageDealt();
					Gdx.app.log("BattleLogicEvent:notifyListener()", "Score: " + score.toString());

					final Score score2 = new Score();
					score2.timeRemain = score.timeRemain;
					score2.charMaxHp = battleModel.character2.getMaxHp();
					score2.ramainBlood = battleModel.character2.hp;
					score2.isWin = battleCommand.playerId == 2;
					score2.totalNumberOfDamageDealt = battleModel.character2.getTotalDamageDealt();
					Gdx.app.log("BattleLogicEvent:notifyListener()", "Score: " + score2.toString());

					// Each player gets the final command, then the model, then its own score, in
					// that order; the wrapper decides what reaches the network.
					if (adapterCallBack1 != null) {
						adapterCallBack1.gotNextSkill(battleCommand);
						adapterCallBack1.updatedModel(battleModel);
						lastBattleCommand1.copy(battleCommand);
						adapterCallBack1.gameOver(score);
					}
					if (adapterCallBack2 != null) {
						adapterCallBack2.gotNextSkill(battleCommand);
						adapterCallBack2.updatedModel(battleModel);
						lastBattleCommand2.copy(battleCommand);
						adapterCallBack2.gameOver(score2);
					}
					gameOver = true;
				}
				// Returns false for every command.
				return false;
			}
		});

		// Type -1: no command of this player awaits its done report.
		lastBattleCommand1.commandType = -1;
		lastBattleCommand2.commandType = -1;
		gameOver = false;
	}

	/**
	 * Dispatches at most one queued command for the given player. Nothing happens while the queue
	 * is empty or while any dispatched skill, from either player, still awaits its done report. In
	 * that case the request flag stays set and process() tries again next frame.
	 */
	private void handleRequest(final int playerId) {
		if (playerId == 1 && adapterCallBack1 == null) {
			return;
		}
		if (playerId == 2 && adapterCallBack2 == null) {
			return;
		}
				
		Command command;
		BattleCommand battleCommand;
		
		if (playerId == 1) {
			if (!player1commands.isEmpty()) {
				if (!waitingForPlayerDone) {
					command = player1commands.poll();
					// The command is converted before it is freed back to its pool at the end of
					// this branch. The BattleCommand is tagged with the player id and copied into
					// lastBattleCommand1 so the later done report can be matched.
					battleCommand = BattleCommand.gemsSkillToBattleCommand(command);
					battleCommand.playerId = playerId;
					waitingForPlayerDone = true;
					// Restarts the timeout clock for the new dispatch.
					waitForPlayerDoneTime = 0;
					lastBattleCommand1.copy(battleCommand);
					adapterCallBack1.gotNextSkill(battleCommand);
					player1Request = false;
					Command.free(command);
				}
			}
		} else if (playerId == 2) {
			if (!player2commands.isEmpty()) {
				if (!waitingForPlayerDone) {
					command = player2commands.poll();
					battleCommand = BattleCommand.gemsSkillToBattleCommand(command);
					battleCommand.playerId = playerId;
					waitingForPlayerDone = true;
					waitForPlayerDoneTime = 0;
					lastBattleCommand2.copy(battleCommand);
					adapterCallBack2.gotNextSkill(battleCommand);
					player2Request = false;
					Command.free(command);
				}
			}
		}		
	}
	
	
	/**
	 * Hands the oldest buffered command to the local callback of the non-server player, then frees
	 * it back to the pool, so the callback must copy anything it keeps. With an empty buffer it
	 * returns early and leaves localRequest set for process() to retry.
	 */
	private void localRequested(final int playerId) {
		if (clientCommandBuffer.size() == 0) {
			return;
		}
		final BattleCommand battleCommand = clientCommandBuffer.remove();
		//Game over: it doesn't make sense to process the remaining events
		if (battleCommand.commandType == 7 || battleCommand.commandType == 6) {
			// Only the commands queued behind the ending command are dropped; the ending command
			// itself is still delivered below.
			clientCommandBuffer.clear();
		}
		if (playerId == 1) {
			  if (this.localAdapterCallBack1 != null) {
				  localAdapterCallBack1.gotNextSkill(battleCommand);
			  }
		} else if (playerId == 2) {
			  if (this.localAdapterCallBack2 != null) {
				  localAdapterCallBack2.gotNextSkill(battleCommand);
			  }
		} else {
			// Any id other than 1 or 2 throws a GdxRuntimeException.
			throw new GdxRuntimeException("Unknown player " + playerId);
		}
		BattleCommand.free(battleCommand);
		localRequest = false;
	}
	
	/**
	 * Queues a copy of an activated skill ahead of other commands but behind any leading
	 * COMMAND_CREATE_SKILL_RIGHT commands. With queue [R, A, R], where R is
	 * COMMAND_CREATE_SKILL_RIGHT, the loop stops at index 1 and gives [R, N, A, R]. With [R, R] or
	 * an empty queue nothing matches and N is appended. An unknown player id is logged and the
	 * copy freed.
	 */
	@Override
	public void activeNewSkill(final int playerId, final Command command) {
		final Command newCommand = Command.obtain();
		newCommand.copy(command);
		//Insert before the first queued command that is not COMMAND_CREATE_SKILL_RIGHT, otherwise append.
		if (playerId == 1) {
			final int size = player1commands.size();
			boolean success = false;
			for (int i = 0; i < size; i++) {
				if (player1commands.get(i).commandId != Command.COMMAND_CREATE_SKILL_RIGHT) {
					player1commands.add(i, newCommand);
					success = true;
					break;
				}
			}
			if (!success) {
				player1commands.addLast(newCommand);
			}
		} else if (playerId == 2) {
			final int size = player2commands.size();
			boolean success = false;
			for (int i = 0; i < size; i++) {
				if (player2commands.get(i).commandId != Command.COMMAND_CREATE_SKILL_RIGHT) {
					player2commands.add(i, newCommand);
					success = true;
					break;
				}
			}
			if (!success) {
				player2commands.addLast(newCommand);
			}
		} else {
			Gdx.app.log("LocalAdapter:activeNewSkill()", "unknown player " + playerId);
			Command.free(newCommand);
		}	
	}

	/**
	 * Appends a copy of each committed command, in list order, to the player's queue, so the
	 * caller keeps its own list and commands. An unknown player id logs once per command and frees
	 * each copy.
	 */
	@Override
	public void commitNewSkill(final int playerId, final LinkedList<Command> commands) {
		for (final Command command : commands) {
			final Command newCommand = Command.obtain();
			newCommand.copy(command);
			if (playerId == 1) {
				player1commands.add(newCommand);
			} else if (playerId == 2) {
				player2commands.add(newCommand);
			} else {
				Gdx.app.log("LocalAdapter:commitNewSkill()", "unknown player " + playerId);
				Command.free(newCommand);
			}
		}
	}

	@Override
	public boolean isGameOver() {
		return gameOver;
	}

	/**
	 * Done report from the server's own player; the other player's reports come through
	 * notifyClientSkillDone instead. A report is applied only while a dispatch is pending and its
	 * commandType equals the one last sent to that player. A mismatch is logged and the wait
	 * continues until a matching report or the timeout.
	 */
	@Override
	public void notifySkillDone(final int playerId, final BattleCommand battleCommand) {
		if (playerId != serverPlayerId) {
			return;
		}
		//Catch unexpect notify done call back.
		
		if (gameOver) {
			Gdx.app.log("LocalAdapter:notifySkillDone()", "Game Over " + battleCommand.commandType);
			return;
		}
		// Reports of the ending types 6 and 7 are dropped here without touching gameOver.
		if (battleCommand.commandType == 6 || battleCommand.commandType == 7) {
			Gdx.app.log("LocalAdapter:notifySkillDone()", "Game over already " + battleCommand.commandType);
			return;
		}
		
		switch (playerId) {
		case 1:
			if (waitingForPlayerDone) {
				if (battleCommand.commandType != lastBattleCommand1.commandType) {
					Gdx.app.log("LocalAdapter:notifySkillDone()", "Invalid client 1 call back skill " + battleCommand.commandType + "/" + lastBattleCommand1.commandType);
				} else {
					waitingForPlayerDone = false;
					waitForPlayerDoneTime = 0;
					lastBattleCommand1.commandType = -1;
					// Waiting is cleared before the command reaches the battle logic, so the next
					// queued skill can be dispatched on a later process() call. The resulting
					// model is then broadcast through the wrapper.
					battleLogic.command(battleCommand);
					if (adapterCallBack1 != null)
						adapterCallBack1.updatedModel(battleModel);
				}
			} else {
				Gdx.app.log("LocalAdapter:notifySkillDone()", "Player 1: not time to notify done");
			}
			break;
		case 2:
			if (waitingForPlayerDone) {
				if (battleCommand.commandType != lastBattleCommand2.commandType) {
					Gdx.app.log("LocalAdapter:notifySkillDone()", "Invalid client 2 call back skill " + battleCommand.commandType + "/" + lastBattleCommand2.commandType);
				} else {
					waitingForPlayerDone = false;
					waitForPlayerDoneTime = 0;
					lastBattleCommand2.commandType = -1;
					battleLogic.command(battleCommand);
					if (adapterCallBack2 != null)
						adapterCallBack2.updatedModel(battleModel);
				}
			} else {
				Gdx.app.log("LocalAdapter:notifySkillDone()", "Player 2: not time to notify done");
			}
			break;
		default:
			Gdx.app.log("LocalAdapter:notifySkillDone()", "wth is this player " + playerId);
		}
	}
	
	/**
	 * Applies the same matching rules as notifySkillDone to reports arriving from the remote
	 * player through the network callback; reports carrying the server player's id are ignored.
	 */
	public void notifyClientSkillDone(final int playerId, final BattleCommand battleCommand) {
		if (playerId == serverPlayerId) {
			return;
		}
		//Catch unexpect notify done call back.
		
		if (gameOver) {
			Gdx.app.log("LocalAdapter:notifySkillDone()", "Game Over! " + battleCommand.commandType);
			return;
		}
		// Unlike notifySkillDone, a reported ending type sets gameOver here, which stops process()
		// from then on.
		if (battleCommand.commandType == 6 || battleCommand.commandType == 7) {
			gameOver = true;
			Gdx.app.log("LocalAdapter:notifySkillDone()", "Game over already! " + battleCommand.commandType);
			return;
		}
		
		switch (playerId) {
		case 1:
			if (waitingForPlayerDone) {
				if (battleCommand.commandType != lastBattleCommand1.commandType) {
					Gdx.app.log("LocalAdapter:notifySkillDone()", "Invalid client 1 call back skill " + battleCommand.commandType + "/" + lastBattleCommand1.commandType);
				} else {
					waitingForPlayerDone = false;
					waitForPlayerDoneTime = 0;
					lastBattleCommand1.commandType = -1;
					battleLogic.command(battleCommand);
					if (adapterCallBack1 != null)
						adapterCallBack1.updatedModel(battleModel);
				}
			} else {
				Gdx.app.log("LocalAdapter:notifySkillDone()", "Player 1: not time to notify done");
			}
			break;
		case 2:
			if (waitingForPlayerDone) {
				if (battleCommand.commandType != lastBattleCommand2.commandType) {
					Gdx.app.log("LocalAdapter:notifySkillDone()", "Invalid client 2 call back skill " + battleCommand.commandType + "/" + lastBattleCommand2.commandType);
				} else {
					waitingForPlayerDone = false;
					lastBattleCommand2.commandType = -1;
					battleLogic.command(battleCommand);
					if (adapterCallBack2 != null)
						adapterCallBack2.updatedModel(battleModel);
				}
			} else {
				Gdx.app.log("LocalAdapter:notifySkillDone()", "Player 2: not time to notify done");
			}
			break;
		default:
			Gdx.app.log("LocalAdapter:notifySkillDone()", "wth is this player " + playerId);
		}
	}
	
	/**
	 * Advances one frame: it runs the battle logic, then serves player 1's request before player
	 * 2's. When both wait on a free slot, player 1 is dispatched and player 2 is held back by
	 * waitingForPlayerDone. Does nothing once gameOver is set.
	 */
	@Override
	public void process(final float deltaTime) {
		if (gameOver) {
			return;
		}
		battleLogic.process(deltaTime);
		
		if (player1Request) {
			handleRequest(1);
		}
		if (player2Request) {
			handleRequest(2);
		}
		// A pending local request is served for whichever player the server is not; for example,
		// serverPlayerId 1 maps to player 2. Any other serverPlayerId leaves it unserved.
		if (localRequest) {
			int playerId = -1;
			if (serverPlayerId == 1) {
				playerId = 2;
			} else if (serverPlayerId == 2) {
				playerId = 1;
			} 
			if (playerId != -1) {		
				localRequested(playerId);
			}
		}
		if (waitingForPlayerDone) {
			waitForPlayerDoneTime += deltaTime;
			// With deltaTime 0.5 per call, the wait is dropped on the 41st call, since 20.0 is not
			// greater than WAIT_TIME_OUT but 20.5 is. Both last command types are reset, so a
			// report arriving after this, with nothing pending, is only logged.
			if (waitForPlayerDoneTime > WAIT_TIME_OUT) {
				waitingForPlayerDone = false;
				waitForPlayerDoneTime = 0;
				lastBattleCommand1.commandType = lastBattleCommand2.commandType = -1;
			}
		}
	}

	/**
	 * Marks a player ready; once both are, each wrapper gets gameStart. Any later ready call,
	 * including a duplicate, fires gameStart for both players again. Ids other than 1 and 2 are
	 * only logged.
	 */
	@Override
	public void ready(final int playerId) {
		Gdx.app.log("ServerAdapter:ready():", "id is ready: " + playerId);
		if (playerId == 1) {
			p1Ready = true;
		}
		if (playerId == 2) {
			p2Ready = true;
		}
		if (p1Ready && p2Ready) {
			if (adapterCallBack1 != null) {
				adapterCallBack1.gameStart(battleModel);
			}
			if (adapterCallBack2 != null) {
				adapterCallBack2.gameStart(battleModel);
			}
			//battle started...
		}
	}

	/**
	 * A request from the server's own player just raises its flag for process(). Any other id is
	 * treated as the non-server player and served from clientCommandBuffer at once when possible,
	 * with localRequest left set otherwise.
	 */
	@Override
	public void requestNextSkill(final int playerId) {
		if (playerId == serverPlayerId) {
			if (playerId == 1) {
				player1Request = true;
			} else if (playerId == 2) {
				player2Request = true;
			}
		} else {
			localRequest = true;
			localRequested(playerId);
		}
	}

	/**
	 * Ids other than 1 and 2 are ignored.
	 */
	@Override
	public void setAdapterCallBack(final int playerId, final IAdapterCallBack adapterCallBack) {
		if (playerId == 1) {
			localAdapterCallBack1 = adapterCallBack;
		} else if (playerId == 2) {
			localAdapterCallBack2 = adapterCallBack;
		}
	}

	/**
	 * Delegates straight to the battle logic without checking gameOver.
	 */
	@Override
	public void suicide(final int playerId) {
		battleLogic.suicide(playerId);
	}

}
