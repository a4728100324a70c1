package com.renvavan.diamond.battle.animations;

/**
 * A message for a character's state machine, delivered by MessageDispatcher. No state reads the
 * sender, the message code or the extra info yet, so only the delivery fields are kept.
 */
public class Message {
	/**
	 * Wall-clock time in milliseconds at which a delayed message is due; MessageDispatcher sets it.
	 */
	public double dispatchTime;

	public final int receiver;

	public Message(final float delay, final int sender, final int receiver, final int msg, final Object extraInfo) {
		// This holds the raw delay until MessageDispatcher replaces it with the due time.
		this.dispatchTime = delay;
		this.receiver = receiver;
	}
}
