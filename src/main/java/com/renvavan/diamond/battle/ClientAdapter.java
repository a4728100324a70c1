/*
 * Relays a networked two-player battle between the local UI and a remote battle service reached
 * through battleChord, while gem and skill activity goes through gemsChordManager. Every event
 * from the service is posted to the libGDX application thread, so the buffer, the request flags
 * and gameOver are changed there. Commands for the client's own player reach its callback at once.
 * Commands for the opponent are cloned into a queue and handed out one per request. The UI calls
 * ready first and then calls process every frame, which turns pending request flags into service
 * requests and drains the opponent queue.
 */
package com.renvavan.diamond.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renvavan.diamond.adapter.IBattleChord;
import com.renvavan.diamond.adapter.IGemChordManager;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;

import java.util.LinkedList;

public class ClientAdapter implements IAdapter {

	private IAdapterCallBack adapterCallBack1;
	private IAdapterCallBack adapterCallBack2;
	
	private final IBattleChord battleChord;
	private final IGemChordManager gemsChordManager;
	
	/**
	 * Holds pooled clones of the opponent's commands in arrival order; each is freed back to the
	 * pool once localRequested delivers it.
	 */
	LinkedList<BattleCommand> serverCommnadBuffer = new LinkedList<BattleCommand>();
	
	/* player's request */
	public boolean player1Request = false;
	public boolean player2Request = false;
	
	/**
	 * Written only on disconnect, when the game-over command is copied in; the constructor marks
	 * both as empty with commandType -1.
	 */
	private final BattleCommand lastBattleCommand1 = BattleCommand.obtain();
	private final BattleCommand lastBattleCommand2 = BattleCommand.obtain();

	private boolean gameOver = false;
	// local request
	private boolean localRequest = false;

	private final int clientPlayerId;

	public ClientAdapter(int clientPlayerId, IBattleChord battleChord,
			IGemChordManager gemsChordManager) {

		this.clientPlayerId = clientPlayerId;
		this.battleChord = battleChord;
		this.gemsChordManager = gemsChordManager;

		battleChord.setBattleChordCallBack(new IBattleChord.IBattleChordCallBack() {

			@Override
			public void disconnect() {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						// The gameOver check makes the disconnection command, type 9, reach each
						// registered callback at most once; the pooled command is freed only after
						// both callbacks have seen it.
						if(!gameOver) {
							BattleCommand command = BattleCommand.obtain();
							// game over by disconnection
							command.commandType = 9;
							if(adapterCallBack1 != null) {
								adapterCallBack1.gotNextSkill(command);
								lastBattleCommand1.copy(command);
							}
							if(adapterCallBack2 != null) {
								adapterCallBack2.gotNextSkill(command);
								lastBattleCommand2.copy(command);
							}
							BattleCommand.free(command);
							gameOver = true;
						}
					}
				});
			}

			@Override
			public void receiveBattleCommand(final int playerId,
					final BattleCommand command) {
				
				// handle client command immediately!
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						// Commands for the local player skip the queue; a local id other than 1 or
						// 2 throws here on the application thread.
						if (playerId == clientPlayerId) {
							if (playerId == 1) {
								if (adapterCallBack1 != null) {
									adapterCallBack1.gotNextSkill(command);
								}
							} else if (playerId == 2) {
								if (adapterCallBack2 != null) {
									adapterCallBack2.gotNextSkill(command);
								}
							} else {
								throw new GdxRuntimeException("Unknown player " + playerId);
							}
						} else {
							// The opponent's command is copied into a pooled object before
							// queuing, so the buffer holds its own instance rather than the one
							// passed in.
							BattleCommand clone = BattleCommand.obtain();
							clone.copy(command);
							serverCommnadBuffer.add(clone);
						}
					}
				});
			}

			@Override
			public void receiveGameOver(final int playerId, final Score score) {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						gameOver = true;
						if(playerId == 1) {
							if(adapterCallBack1 != null) adapterCallBack1.gameOver(score);
						}
						else if(playerId == 2) {
							if(adapterCallBack2 != null) adapterCallBack2.gameOver(score);
						}
						else throw new GdxRuntimeException("Unknown player " + playerId);
					}
				});
			}

			@Override
			public void receiveModel(final BattleModel model) {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						if(adapterCallBack1 != null) adapterCallBack1.updatedModel(model);
						if(adapterCallBack2 != null) adapterCallBack2.updatedModel(model);
					}
				});
			}

			@Override
			public void start(final BattleModel battleModel) {
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						if(adapterCallBack1 != null) adapterCallBack1.gameStart(battleModel);
						if(adapterCallBack2 != null) adapterCallBack2.gameStart(battleModel);
					}
				});
			}
		});
		
		lastBattleCommand1.commandType = -1;
		lastBattleCommand2.commandType = -1;
		gameOver = false;
	}
	
	private void handleRequest(int playerId) {
		if (playerId == clientPlayerId) {
			battleChord.requestNextSkill(playerId);
		}
	}
	
	/**
	 * Send the next command to the player whom locally requested
	 * @param nextPlayer
	 */
	private void localRequested(int nextPlayer) {
		// With an empty buffer nothing happens and localRequest stays true, so process retries
		// every frame until a server command arrives.
		if(serverCommnadBuffer.size() != 0) {
			BattleCommand command = serverCommnadBuffer.remove();
			// Command types 6 and 7 discard everything still queued behind them, so those later
			// commands are never delivered.
			if(command.commandType == 6
			|| command.commandType == 7) {
				// drop the remaining buffered commands after these command types
				serverCommnadBuffer.clear();
			}
			if (nextPlayer == 1) {
				if (adapterCallBack1 != null) {
					adapterCallBack1.gotNextSkill(command);
				}
			} else if (nextPlayer == 2) {
				if (adapterCallBack2 != null) {
					adapterCallBack2.gotNextSkill(command);
				}
			} else {
				throw new GdxRuntimeException("Unknown player " + nextPlayer);
			}
			// Returned to the pool right after the callback, so a callback should not keep this
			// reference.
			BattleCommand.free(command);
			localRequest = false;
		} // if(serverCommnadBuffer.size() != 0)
	}

	@Override
	public void activeNewSkill(int playerId, Command command) {
		gemsChordManager.activeSkill(playerId, command);
	}

	@Override
	public void commitNewSkill(int playerId, LinkedList<Command> commands) {
		gemsChordManager.sendGems(playerId, commands);
	}

	@Override
	public boolean isGameOver() {
		return gameOver;
	}

	@Override
	public void notifySkillDone(int playerId, BattleCommand doneSkill) {
		// Only the local player's finished skills are reported to the service; after game over
		// they are logged instead.
		if (playerId == clientPlayerId) {
			if (gameOver) Gdx.app.log("LocalAdapter:notifySkillDone()", "Game Over!");
			else battleChord.notifySkillDone(playerId, doneSkill);
		} // else drop the command!
	}

	@Override
	public void process(float delta) {
		if(!gameOver) {
			// Each flag is cleared before forwarding, so one requestNextSkill call yields one
			// service request.
			if(player1Request) {
				player1Request = false;
				handleRequest(1);
			}
			if(player2Request) {
				player2Request = false;
				handleRequest(2);
			}
			
			if(localRequest) {
				// The locally served player is the opponent: client 1 drains for player 2, client
				// 2 for player 1; any other id leaves -1, which throws once a command is queued.
				int nextPlayer = -1;
				if(clientPlayerId == 1)
					nextPlayer = 2;
				else if(clientPlayerId == 2)
					nextPlayer = 1;
				localRequested(nextPlayer);
			}
		}
	}

	/**
	 * This method must be called as the first method of this class, everytime
	 * we load a new level.
	 */
	@Override
	public void ready(int playerId) {
		Gdx.app.log("ClientAdapter:ready()", "player " + playerId + " is ready.");
		battleChord.sendReady(playerId);
	}

	@Override
	public void requestNextSkill(int nextPlayer) {
		// A request for the local player waits for the next process call, and only that player's
		// flag is left set.
		if (nextPlayer == clientPlayerId) {
			if(nextPlayer == 1) {
				player1Request = true;
				player2Request = false;
			} else if(nextPlayer == 2) {
				player1Request = false;
				player2Request = true;
			}
		} else {
			// Set before the immediate attempt so that an empty buffer is retried from process.
			localRequest = true;
			
			// take the next buffered server command, if any
			localRequested(nextPlayer);
		}
	}

	@Override
	public void setAdapterCallBack(int playerId, IAdapterCallBack adapterCallBack) {
		if (playerId == 1) {
			adapterCallBack1 = adapterCallBack;
		} else if (playerId == 2) {
			adapterCallBack2 = adapterCallBack;
		}
	}
	
	@Override
	public void suicide(int playerId) {
		// Reports the suicide for clientPlayerId, whatever id is passed.
		battleChord.suicide(clientPlayerId);
	}
}
