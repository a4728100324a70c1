/*
 * Sends a player's activated skill and earned gem batch toward the server side.
 */
package com.renvavan.diamond.adapter;

import com.renvavan.diamond.game.Command;

import java.util.LinkedList;

public interface IGemChordManager {

	void activeSkill(int id,Command command);
	void sendGems(int id,LinkedList<Command> gems);
	
}
