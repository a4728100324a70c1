/*
 * A lazily created, shared libGDX pool behind BattleCommand.obtain and free.
 */
package com.renvavan.diamond.battle;

import com.badlogic.gdx.utils.Pool;

final class BattleCommandPool extends Pool<BattleCommand> {

	private static BattleCommandPool pool;

	public static void clearPool() {
		// The pooled instances are dropped; the next obtain builds a new pool.
		pool = null;
	}

	public static BattleCommand getBattleCommand() {
		if (pool == null) {
			pool = new BattleCommandPool();
		}
		return pool.obtain();
	}

	public static void unPool(BattleCommand battleCommand) {
		// After clearPool, freed commands are dropped until a new pool exists.
		if (pool != null) {
			pool.free(battleCommand);
		}
	}

	/**
	 * private constructor
	 */
	private BattleCommandPool() {
	}

	@Override
	protected BattleCommand newObject() {
		return new BattleCommand();
	}
}
