package com.renvavan.diamond.battle;

import com.renvavan.diamond.game.Command;

/**
 * One battle action, handed from the adapter to a character and back to the battle logic.<br>
 * obtain a command from the pool by calling {@link #obtain()}<br>
 * free a command no longer used by calling {@link #free(BattleCommand)}<br>
 * Only int fields and a no-arg constructor, so KryoNet can send it as it is.
 */
public final class BattleCommand {

	/**
	 * Gem type to skill family: 1 physic 0, 5 special 1, 4 magic 2, 2 heart 3, 3 gold 4.
	 */
	private static final int[] GEM_FAMILY = { -1, 0, 3, 4, 2, 1 };

	/**
	 * Power of a skill by its level 1..3: the 30%, 60% and 100% of the gauge levels.
	 */
	private static final int[] SKILL_POWER = { 0, 30, 60, 100 };

	/**
	 * The adapters never free what gemsSkillToBattleCommand returns and every receiver copies
	 * it, so one shared instance is reused.
	 */
	private static final BattleCommand converted = new BattleCommand();

	public static void clearPool() {
		BattleCommandPool.clearPool();
	}

	/**
	 * Freed commands go back to the shared pool and may be handed out again by obtain(), so no
	 * reference to them should be kept.
	 */
	public static void free(BattleCommand battleCommand) {
		BattleCommandPool.unPool(battleCommand);
	}

	/**
	 * Turns a queued gem batch (27: gemType, param2Y = count) or skill (25: gemType, param2Y =
	 * rank 5..7) into commandType = 10 * level + family, where a gem batch is level 0 and a skill
	 * of rank r is level r - 4. A gem batch has power 5 per gem, so the 25 gems of a full gauge
	 * are about worth the level-3 skill they charge; a skill has the power of its level and costs
	 * half of it in mp. Anything else becomes type -1. The result is one shared instance that the
	 * next call overwrites, and playerId is left for the caller to set.
	 */
	public static BattleCommand gemsSkillToBattleCommand(Command command) {
		final BattleCommand battleCommand = converted;
		// The shared instance keeps the previous call's values, so these are reset each time.
		battleCommand.playerId = 0;
		battleCommand.mpCost = 0;
		switch (command.commandId) {
		case Command.COMMAND_COMBINE_GEMS:
			battleCommand.commandType = GEM_FAMILY[command.gemType];
			// Seven physic gems give type 0 and power 35.
			battleCommand.power = 5 * command.param2Y;
			break;
		case Command.COMMAND_CREATE_SKILL_RIGHT:
			final int level = command.param2Y - 4;
			// A magic skill of rank 6 is level 2: type 22, power 60, mpCost 30. The rank must be
			// 4..7 to index SKILL_POWER.
			battleCommand.commandType = 10 * level + GEM_FAMILY[command.gemType];
			battleCommand.power = SKILL_POWER[level];
			// Half the power: 15, 30 or 50 mp.
			battleCommand.mpCost = SKILL_POWER[level] / 2;
			break;
		default:
			battleCommand.commandType = -1;
			battleCommand.power = 0;
			break;
		}
		return battleCommand;
	}

	public static BattleCommand obtain() {
		return BattleCommandPool.getBattleCommand();
	}

	public int commandType;

	public int playerId;

	public int power;

	public int mpCost;

	/**
	 * Used by the pool and by KryoNet when receiving.
	 */
	public BattleCommand() {
	}

	/**
	 * Copies every field, so a pooled command can be reused as an independent copy.
	 */
	public void copy(BattleCommand battleCommand) {
		commandType = battleCommand.commandType;
		// playerId is copied too, so the copy keeps who acted.
		playerId = battleCommand.playerId;
		power = battleCommand.power;
		mpCost = battleCommand.mpCost;
	}
}
