package com.renvavan.diamond.adapter;

import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.game.ILogic;
import com.renvavan.diamond.game.Logic;
import com.renvavan.diamond.game.Model;
import com.renvavan.diamond.game.SkillGaugeLogic;

/**
 * A player with its own board. Matched physic (1), magic (4) and special (5) gems fill the
 * matching gauge, skill cards go to the skill bar, and each settled turn's gems go to the
 * adapter. The physic and magic gauges have three levels (30%, 60% and 100%); the special gauge
 * has one, at full. A gauge skill of level n is the skill card of rank 4 + n, so the special one
 * is always rank 7.
 */
public abstract class Player extends EmptyPlayer {

	/**
	 * Gems needed to fill a gauge; BattleCommand gives a gem 5 power so a full gauge is worth
	 * about 125.
	 */
	private static final int GAUGE_MAX_GEMS = 25;

	protected final Logic logic;
	protected final Model model;
	private final SkillGaugeLogic physicGaugeLogic = new SkillGaugeLogic(1, GAUGE_MAX_GEMS);
	private final SkillGaugeLogic magicGaugeLogic = new SkillGaugeLogic(4, GAUGE_MAX_GEMS);
	private final SkillGaugeLogic specialGaugeLogic = new SkillGaugeLogic(5, GAUGE_MAX_GEMS);
	private final SkillBarLogic skillBarLogic;

	/**
	 * The listener is added before any subclass adds its own, so it sees every command first:
	 * AIInput stops later listeners on READY.
	 */
	public Player(int playerId, int boardSize) {
		super(playerId);
		model = new Model(boardSize);
		logic = new Logic(model);
		// The special gauge keeps only its 100% level: its levels are cleared, then 100 is added.
		specialGaugeLogic.clearActiveAmount();
		specialGaugeLogic.addActiveAmount(100);
		skillBarLogic = new SkillBarLogic(this);
		// LogicEventFilter frees each command after notifying, so what is kept is copied.
		logic.setLogicEventListener(new ILogic.LogicEvent() {
			@Override
			public boolean notifyListener(Command command) {
				switch (command.commandId) {
				case Command.COMMAND_COMBINE_GEMS:
					final SkillGaugeLogic gauge = getGaugeLogic(command.gemType);
					// param2Y is the number of gems combined; gem types without a gauge skip this
					// but still reach the adapter.
					if (gauge != null) gauge.addGems(command.param2Y);
					final Command gems = Command.obtain();
					gems.copy(command);
					// Copied because the notified command is freed after the listeners run; the
					// copy waits until READY sends the turn.
					commands.add(gems);
					break;
				case Command.COMMAND_CREATE_SKILL_RIGHT:
					skillBarLogic.addSkill(command);
					break;
				case Command.COMMAND_READY:
					sendToAdapter();
					break;
				default:
					break;
				}
				// False lets later listeners see the command too.
				return false;
			}
		});
	}

	/**
	 * The gauge of gem type 1, 4 or 5, or null for the others.
	 */
	private SkillGaugeLogic getGaugeLogic(int gemType) {
		switch (gemType) {
		case 1:
			return physicGaugeLogic;
		case 4:
			return magicGaugeLogic;
		case 5:
			return specialGaugeLogic;
		default:
			return null;
		}
	}

	public Logic getLogic() {
		return logic;
	}

	public SkillGaugeLogic getMagicGaugeLogic() {
		return magicGaugeLogic;
	}

	public Model getModel() {
		return model;
	}

	public SkillGaugeLogic getPhysicGaugeLogic() {
		return physicGaugeLogic;
	}

	public SkillBarLogic getSkillBarLogic() {
		return skillBarLogic;
	}

	public SkillGaugeLogic getSpecialGaugeLogic() {
		return specialGaugeLogic;
	}

	public abstract void newGame();

	@Override
	public void process(float deltaTime) {
		logic.process(deltaTime);
	}

	/**
	 * A full gauge fires by itself.
	 */
	public void tryActiveGaugeIfFull() {
		// Each full gauge fires in the same frame, physic, then magic, then special.
		if (physicGaugeLogic.isFull()) trySkillGauge(1);
		if (magicGaugeLogic.isFull()) trySkillGauge(4);
		if (specialGaugeLogic.isFull()) trySkillGauge(5);
	}

	/**
	 * Spends the highest level the gauge of gem type 1, 4 or 5 has reached and sends its skill to
	 * the adapter.
	 * @return true if the gauge had a level to spend
	 */
	public boolean trySkillGauge(int gemType) {
		final SkillGaugeLogic gauge = getGaugeLogic(gemType);
		// Only gem types 1, 4 and 5 have a gauge; any other type makes gauge null.
		if (!gauge.tryActive()) {
			return false;
		}
		final Command command = Command.obtain();
		command.commandId = Command.COMMAND_CREATE_SKILL_RIGHT;
		command.gemType = gemType;
		// The rank is 5 plus the level just spent; the special gauge is fixed at 7. BattleCommand
		// turns rank r into level r - 4.
		command.param2Y = gemType == 5 ? 7 : 5 + gauge.getJustActiveSkillLv();
		activeSkillToAdapter(command);
		// The adapter gets a pooled command that is freed at once, so it must copy what it keeps.
		Command.free(command);
		return true;
	}
}
