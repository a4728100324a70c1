/*
 * Holds one libGDX Pool of Commands, created lazily on the first getCommand. clearPool drops it,
 * after which free ignores commands and the next obtain builds a fresh pool.
 */
package com.renvavan.diamond.game;

import com.badlogic.gdx.utils.Pool;

final class CommandPool extends Pool<Command> {

	private static CommandPool pool;

	public static void clearPool() {
		pool = null;
	}

	public static Command getCommand() {
		if (pool == null) {
			pool = new CommandPool();
		}
		return pool.obtain();
	}

	public static void unPool(Command command) {
		if (pool != null) {
			pool.free(command);
		}
	}

	/**
	 * private constructor
	 */
	private CommandPool() {
	}

	@Override
	protected Command newObject() {
		return new Command(0, 0, 0, 0, 0, 0);
	}
}
