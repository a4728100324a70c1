/*
 * Base for a player that collects earned gem Commands and hands them to an IAdapter in batches,
 * along with activated skills; subclasses fill commands and call sendToAdapter. setAdapter must
 * come before either send, since adapter starts null.
 */
package com.renvavan.diamond.adapter;

import com.renvavan.diamond.battle.IAdapter;
import com.renvavan.diamond.game.Command;

import java.util.LinkedList;

public abstract class EmptyPlayer {
	protected LinkedList<Command>commands = new LinkedList<Command>();
	protected LinkedList<Command>returnCommands = new LinkedList<Command>();
	protected IAdapter adapter;
	protected boolean gameOver = false;
	protected final int playerId;
	
	public EmptyPlayer(int playerId) {
		this.playerId = playerId;
	}
	
	/**
	 * Frees last batch after tagging each with this player's id, then moves pending commands into
	 * returnCommands; the list stays valid only until the next call. With 2 pending and 3 old, the
	 * 3 are freed and the 2 returned.
	 */
	private LinkedList<Command> getGemsEarned() {
		while ( returnCommands.isEmpty() == false ){
			Command command = returnCommands.removeFirst();
			command.param2X = playerId;
			Command.free(command);
		}
		returnCommands.addAll(commands);
		commands.clear();
		return returnCommands;
	}
	
	protected void activeSkillToAdapter(Command command) {
		adapter.activeNewSkill(playerId,command);
	}
	
	public void gameOver(){
		gameOver  = true;
	}
	
	public int getPlayerId() {
		return playerId;
	}
	
	public abstract void process(float deltaTime);
	
	public void restart(){
		gameOver  = false;
	}
	
	protected void sendGemsEarnedToAdapter( LinkedList<Command> commands){
		if ( commands.isEmpty() == false ){
			adapter.commitNewSkill(playerId, commands);
		}
	}
	
	protected void sendToAdapter(){
		sendGemsEarnedToAdapter(getGemsEarned());
	}
	
	public void setAdapter(IAdapter adapter) {
		this.adapter = adapter;
	}
	
}
