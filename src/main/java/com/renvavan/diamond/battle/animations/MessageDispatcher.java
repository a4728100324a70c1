/*
 * Delivers messages to characters by id. A zero or negative delay delivers at once; otherwise the
 * message is stored with an absolute due time, which dispatchDelayedMessage checks against the
 * millisecond clock on each call.
 */
package com.renvavan.diamond.battle.animations;

import com.badlogic.gdx.utils.Array;

public class MessageDispatcher {
	private static MessageDispatcher msgDispatcher;
	
	private Array<Message> messages = new Array<Message>(false, 16, Message.class);
	
	private void discharge(final BaseCharacter receiver, final Message msg) {
		receiver.handleMessage(msg);
	}
	
	public static MessageDispatcher getInstance() {
		if (msgDispatcher == null) msgDispatcher = new MessageDispatcher();
		return msgDispatcher;
	}
	
	public void dispatchDelayedMessage() {
		final double now = System.currentTimeMillis();
		
		//Process the messages in the queue
		for (int i = messages.size - 1; i >= 0; i--) {
			final Message curMsg = messages.get(i);
			if (curMsg.dispatchTime < now && curMsg.dispatchTime > 0) {
				final BaseCharacter receiver = CharacterManager.getInstance().getEntityFromId(curMsg.receiver);
				discharge(receiver, curMsg);
				messages.removeIndex(i);
			}
		}
	}
	
	public void dispatchMessage(final float delay, final int sender, final int receiver, final int msg, final Object extraInfo) {
		final BaseCharacter curReceiver = CharacterManager.getInstance().getEntityFromId(receiver);
		final Message curMessage = new Message(delay, sender, receiver, msg, extraInfo);
		if (delay <= 0.0) discharge(curReceiver, curMessage);
		else {
			final double curTime = System.currentTimeMillis();
			// The delay is added to milliseconds directly, so it is counted in milliseconds.
			curMessage.dispatchTime = curTime + delay;
			messages.add(curMessage);
		}
	}

}
