/*
 * A mutable event record passed between the logic and its listeners, holding an id from the
 * COMMAND_ constants, a gem type and two cell coordinates. Instances are taken from a shared
 * CommandPool through obtain and returned through free. A Command must not be used after it is
 * freed. Command does not implement Pool.Poolable, so a reused instance keeps its previous field
 * values until they are set.
 */
package com.renvavan.diamond.game;

/**
 * obtain new command form pool by calling {@link #obtain()}<br>
 * free not using command to pool by calling {@link #free(Command)}
 * 
 */
public final class Command {

	public static final int COMMAND_ACTIVE_SP1 = 15;

	public static final int COMMAND_ACTIVE_SP2 = 16;

	public static final int COMMAND_ACTIVE_SP3 = 17;

	public static final int COMMAND_ACTIVE_SP_UL = 18;

	public static final int COMMAND_COMBINE_GEMS = 27;

	public static final int COMMAND_CREATE_SKILL_LINE = 26;

	public static final int COMMAND_CREATE_SKILL_RIGHT = 25;

	public static final int COMMAND_CREATE_SP1_GEM = 9;

	public static final int COMMAND_CREATE_SP2_GEM = 10;

	public static final int COMMAND_CREATE_SP3_GEM = 11;

	public static final int COMMAND_EAT_GEMS_HORIZONTAL = 13;

	public static final int COMMAND_EAT_GEMS_MONEY_1 = 22;

	public static final int COMMAND_EAT_GEMS_MONEY_2 = 23;

	public static final int COMMAND_EAT_GEMS_RIGHT_ANGLE = 14;

	public static final int COMMAND_EAT_GEMS_SP1 = 20;

	public static final int COMMAND_EAT_GEMS_SP2 = 21;

	public static final int COMMAND_EAT_GEMS_SP3 = 28;

	public static final int COMMAND_EAT_GEMS_SP_UL = 19;

	public static final int COMMAND_EAT_GEMS_VERTICAL = 12;

	public static final int COMMAND_GAME_OVER = 5;

	public static final int COMMAND_HINT = 4;

	public static final int COMMAND_INPUT_MOVE = 0;

	public static final int COMMAND_MOVE = 2;

	public static final int COMMAND_NEW_GAME = 6;

	public static final int COMMAND_NOTIFY_COMBO = 24;

	public static final int COMMAND_READY = 8;

	public static final int COMMAND_REFRESH = 7;

	public static final int COMMAND_SELECT = 3;

	public static final int COMMAND_WRONG_MOVE = 1;

	public static void clearPool() {
		CommandPool.clearPool();
	}

	public static void free(Command command) {
		CommandPool.unPool(command);
	}

	/**
	 * Only COMMAND_CREATE_SKILL_RIGHT counts here; the other skill ids return false.
	 */
	public static boolean isPostActiveSkill(Command command) {
		return command.commandId == COMMAND_CREATE_SKILL_RIGHT;
	}

	public static Command obtain() {
		return CommandPool.getCommand();
	}

	public int commandId;

	public int gemType;

	public int param1X, param1Y, param2X, param2Y;

	public Command() {
	}

	/**
	 * Package-private; CommandPool.newObject uses it to build zeroed instances.
	 */
	Command(int command, int gemType, int param1X, int param1Y, int param2X, int param2Y) {
		commandId = command;
		this.gemType = gemType;
		this.param1X = param1X;
		this.param1Y = param1Y;
		this.param2X = param2X;
		this.param2Y = param2Y;
	}

	/**
	 * Copies all six fields, which gives the target the same id, gem type and coordinates as the
	 * source.
	 */
	public void copy(Command command) {
		commandId = command.commandId;
		gemType = command.gemType;
		param1X = command.param1X;
		param1Y = command.param1Y;
		param2X = command.param2X;
		param2Y = command.param2Y;
	}
}
