package com.renvavan.diamond.game;

import com.badlogic.gdx.utils.Array;

/**
 * wrap multiple {@link ILogic.LogicEvent}
 * 
 */
public class LogicEventFilter implements ILogic.LogicEvent {

	/**
	 * all {@code logicEvents} added to this filter. when a {@link Command}
	 * come, it is notified to the elements in this array in order, if an element
	 * return true, stop and return true, otherwise, return false
	 */
	private final Array<ILogic.LogicEvent> logicEvents = new Array<ILogic.LogicEvent>(true, 8, ILogic.LogicEvent.class);

	public LogicEventFilter() {
		
	}

	public void add(ILogic.LogicEvent listener) {
		logicEvents.add(listener);
	}

	public void clear() {
		logicEvents.clear();
	}

	@Override
	public boolean notifyListener(Command command) {
		final Array<ILogic.LogicEvent> logicEvents = this.logicEvents;
		for (ILogic.LogicEvent event : logicEvents) {
			if (event.notifyListener(command)) {
				// The filter frees the command after notifying, so listeners must not keep it.
				Command.free(command);
				return true;
			}
		}
		Command.free(command);
		return false;
	}

	public void remove(ILogic.LogicEvent listener) {
		logicEvents.removeValue(listener, true);
	}
}
