package com.renvavan.diamond.adapter;

/**
 * A player found on the Chord channel: its node, and the name and level it sent.
 */
public class NodeInfo {
	/**
	 * Name to pass as targetNodeName to the Chord manager.
	 */
	public String nodeName;
	public int playerLevel;
	public String playerName;
}
