/*
 * Runs a two-player battle locally: it queues copies of each player's commands, hands them out one
 * at a time, and feeds each player's done report into the battle logic. Players fill their queues
 * with activeNewSkill or commitNewSkill and raise a flag with requestNextSkill; process(dt) turns
 * a raised flag into a gotNextSkill callback, but only while no skill is in flight for either
 * player. notifySkillDone ends that in-flight wait when the reported type matches the command last
 * handed out, applies it to BattleLogic and pushes the model. The logic's listener ends the game
 * on command type 6 or 7 and sends each set callback its own Score.
 */
package com.renvavan.diamond.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;

import java.util.LinkedList;

public class LocalAdapter implements IAdapter {
    private final BattleModel battleModel;
    private final IBattleLogic battleLogic;
    /**
     * Each queue holds pooled copies of commands, never the caller's objects; handleRequest takes
     * from the head and frees each one after converting it.
     */
    private final LinkedList<Command> player1commands = new LinkedList<Command>();
    private final LinkedList<Command> player2commands = new LinkedList<Command>();
    /**
     * Either callback may be null; every use checks for that, and handleRequest does nothing for a
     * player with no callback.
     */
    private IAdapterCallBack adapterCallBack1, adapterCallBack2;
    /**
     * A flag is cleared only when a command is actually handed out, so a request made while the
     * queue is empty stays raised and is retried on each process call.
     */
    public boolean player1Request = false, player2Request = false;
    /**
     * Only commandType of these copies is compared when a done report arrives.
     */
    private final BattleCommand lastBattleCommand1 = BattleCommand.obtain();
    private final BattleCommand lastBattleCommand2 = BattleCommand.obtain();
    private boolean gameOver = false;
    /**
     * One flag shared by both players, so while player 1's skill is in flight player 2 gets no new
     * command either, and the other way round.
     */
    private boolean waitingForPlayerDone = false;
    private float waitForPlayerDoneTime = 0f;
    private static final float WAIT_TIME_OUT = 20f; // seconds to wait for a player to report a skill as done
    private boolean p1Ready = false, p2Ready = false;

    public LocalAdapter(final BattleModel battleModel) {
        this.battleModel = battleModel;
        this.battleLogic = new BattleLogic(battleModel);
        this.battleLogic.setBattleLogicEvent(new IBattleLogic.BattleLogicEvent() {
            @Override
            public boolean notifyListener(BattleCommand battleCommand) {
                // Events after game over are ignored, and the listener returns false in every
                // case.
                if (gameOver) {
                    return false;
                }
                // command types 6 and 7 end the game
                if (battleCommand.commandType == 6 || battleCommand.commandType == 7) {
                    // isWin comes from the ending command's playerId: with playerId 2, player 1
                    // gets isWin false and player 2 gets true; timeRemain is always 0.
                    Score player1Score = new Score();
                    player1Score.timeRemain = 0;
                    player1Score.charMaxHp = battleModel.character1.getMaxHp();
                    player1Score.ramainBlood = battleModel.character1.hp;
                    player1Score.isWin = battleCommand.playerId == 1;
                    player1Score.totalNumberOfDamageDealt = battleModel.character1.getTotalDamageDealt();

                    Score player2Score = new Score();
                    player2Score.timeRemain = 0;
                    player2Score.charMaxHp = battleModel.character2.getMaxHp();
                    player2Score.ramainBlood = battleModel.character2.hp;
                    player2Score.isWin = battleCommand.playerId == 2;
                    player2Score.totalNumberOfDamageDealt = battleModel.character2.getTotalDamageDealt();

                    if(adapterCallBack1 != null) {
                        adapterCallBack1.gotNextSkill(battleCommand);
                        adapterCallBack1.updatedModel(battleModel);
                        // Each callback gets the ending command, then the model, then its own
                        // score, in that order.
                        lastBattleCommand1.copy(battleCommand);
                        adapterCallBack1.gameOver(player1Score);
                    }
                    if(adapterCallBack2 != null) {
                        adapterCallBack2.gotNextSkill(battleCommand);
                        adapterCallBack2.updatedModel(battleModel);
                        lastBattleCommand2.copy(battleCommand);
                        adapterCallBack2.gameOver(player2Score);
                    }
                    gameOver = true;
                }
                return false;
            }
        });
        // Type -1 marks that no command of this player awaits its done report, so no done report
        // can match before the first hand-out, nor once its wait is over.
        lastBattleCommand1.commandType = -1;
        lastBattleCommand2.commandType = -1;
        gameOver = false;
    }

    /**
     * Hands out the head of the player's queue only if the player has a callback, the queue is
     * non-empty and no skill is in flight.
     */
    private void handleRequest(int playerId) {
        if (playerId == 1 && adapterCallBack1 == null) {
            return;
        }
        if (playerId == 2 && adapterCallBack2 == null) {
            return;
        }

        if (playerId == 1 && !player1commands.isEmpty() && !waitingForPlayerDone) {
            Command newCommand = player1commands.poll();
            BattleCommand battleCommand = BattleCommand.gemsSkillToBattleCommand(newCommand);
            battleCommand.playerId = playerId;
            // The wait flag and the last command are set before gotNextSkill, so a done report
            // sent from inside that callback already matches.
            waitingForPlayerDone = true;
            lastBattleCommand1.copy(battleCommand);
            adapterCallBack1.gotNextSkill(battleCommand);
            player1Request = false;

            Command.free(newCommand);
        } else if (playerId == 2 && !player2commands.isEmpty() && !waitingForPlayerDone) {
            Command newCommand =  player2commands.poll();
            BattleCommand battleCommand = BattleCommand.gemsSkillToBattleCommand(newCommand);
            battleCommand.playerId = playerId;
            waitingForPlayerDone = true;
            lastBattleCommand2.copy(battleCommand);
            adapterCallBack2.gotNextSkill(battleCommand);
            player2Request = false;

            Command.free(newCommand);
        }
    }

    @Override
    public void suicide(int playerId) {
        battleLogic.suicide(playerId);
    }

    @Override
    public void activeNewSkill(int playerId, Command command) {
        boolean inserted = false;

        // The copy lets the caller keep and reuse its own command; an unknown player id frees the
        // copy at once.
        Command newCommand = Command.obtain();
        newCommand.copy(command);

        // insert after the leading COMMAND_CREATE_SKILL_RIGHT commands, before the first other one
        if (playerId == 1) {
            // Example: queue [RIGHT, RIGHT, X] becomes [RIGHT, RIGHT, new, X]; an empty queue, or
            // one holding only RIGHT commands, gets the new command at its tail.
            int size = player1commands.size();
            for (int i = 0; i < size; i++) {
                if (player1commands.get(i).commandId != Command.COMMAND_CREATE_SKILL_RIGHT) {
                    player1commands.add(i, newCommand);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                player1commands.addLast(newCommand);
            }
        } else if (playerId == 2) {
            int size = player2commands.size();
            for (int i = 0; i < size; i++) {
                if (player2commands.get(i).commandId != Command.COMMAND_CREATE_SKILL_RIGHT) {
                    player2commands.add(i, newCommand);
                    inserted = true;
                    break;
                }
            }
            if (!inserted) {
                player2commands.addLast(newCommand);
            }
        } else {
            Command.free(newCommand);
        }
    }

    @Override
    public void commitNewSkill(int playerId, LinkedList<Command> commands) {
        // Copies go to the tail in the given order, behind anything already queued.
        for (Command command : commands) {
            Command newCommand = Command.obtain();
            newCommand.copy(command);

            if (playerId == 1) {
                player1commands.add(newCommand);
            } else if (playerId == 2) {
                player2commands.add(newCommand);
            } else {
                Command.free(newCommand);
            }
        }
    }

    @Override
    public boolean isGameOver() {
        return gameOver;
    }

    @Override
    public void notifySkillDone(int playerId, BattleCommand battleCommand) {
        if (gameOver) {
            return;
        }
        // An ending type here only sets gameOver; the scores and gameOver callbacks come from the
        // logic listener.
        if (battleCommand.commandType == 6 || battleCommand.commandType == 7) {
            gameOver = true;
            return;
        }
        switch (playerId) {
            case 1:
                // A report whose type differs from the last handed-out one is ignored, as is any
                // report after the timeout reset the type to -1 (unless it is itself -1).
                if (battleCommand.commandType == lastBattleCommand1.commandType) {
                    if (!waitingForPlayerDone) {
                        throw new GdxRuntimeException("");
                    }
                    waitingForPlayerDone = false;
                    waitForPlayerDoneTime = 0f;
                    // Resetting to -1 makes a duplicate report of the same command no longer
                    // match.
                    lastBattleCommand1.commandType = -1;
                    // The skill reaches the battle logic only now, once the player reports it
                    // done; this call may trigger the game-over listener.
                    battleLogic.command(battleCommand);
                    if(adapterCallBack1 != null) {
                        adapterCallBack1.updatedModel(battleModel);
                    }
                }
                break;
            case 2:
                if (battleCommand.commandType == lastBattleCommand2.commandType) {
                    if (!waitingForPlayerDone) {
                        throw new GdxRuntimeException("");
                    }
                    waitingForPlayerDone = false;
                    waitForPlayerDoneTime = 0f;
                    lastBattleCommand2.commandType = -1;
                    battleLogic.command(battleCommand);
                    if(adapterCallBack2 != null) {
                        adapterCallBack2.updatedModel(battleModel);
                    }
                }
                break;
            default:
                // Reports for any other player id change no state.
                Gdx.app.log("LocalAdapter:notifySkillDone()", "wth is this player " + playerId);
                break;
        }
    }

    @Override
    public void process(float dt) {
        if (gameOver) {
            return;
        }
        // The logic advances on every tick, even while a skill is awaited.
        battleLogic.process(dt);

        // While a skill is in flight, no new command is handed to either player; after
        // WAIT_TIME_OUT seconds of accumulated dt the wait is dropped so the battle cannot stall
        // on a player who never reports back; a report that comes later no longer matches.
        if (waitingForPlayerDone) {
            waitForPlayerDoneTime += dt;
            // With dt of 1/60 s per tick, the wait is dropped after about 1200 ticks.
            if (waitForPlayerDoneTime > WAIT_TIME_OUT) {
                System.out.println("player wait time out");
                waitingForPlayerDone = false;
                waitForPlayerDoneTime = 0;
                lastBattleCommand1.commandType = lastBattleCommand2.commandType = -1;
            }
        } else {
            // Player 1 is served first; once it gets a command the shared wait flag is set, so
            // player 2's request in the same tick is left raised until that skill is done.
            if (player1Request) {
                handleRequest(1);
            }

            if (player2Request) {
                handleRequest(2);
            }
        }
    }

    @Override
    public void ready(int playerId) {
        // These flags are never reset, so once both are set each further ready call sends
        // gameStart again.
        if (playerId == 1) {
            p1Ready = true;
        }

        if (playerId == 2) {
            p2Ready = true;
        }

        if (p1Ready && p2Ready) {
            if(adapterCallBack1 != null) {
                this.adapterCallBack1.gameStart(this.battleModel);
            }

            if(adapterCallBack2 != null) {
                this.adapterCallBack2.gameStart(this.battleModel);
            }
        }
    }

    @Override
    public void requestNextSkill(int playerId) {
        if (playerId == 1) {
            // Any other player id is ignored.
            player1Request = true;
        } else if (playerId == 2) {
            player2Request = true;
        }
    }

    @Override
    public void setAdapterCallBack(int playerId, IAdapterCallBack adapterCallBack) {
        // A later call for the same player replaces that player's callback; any other id is
        // ignored.
        if(playerId == 1) {
            this.adapterCallBack1 = adapterCallBack;
        } else if (playerId == 2) {
            this.adapterCallBack2 = adapterCallBack;
        }
    }
}
