package com.renvavan.diamond.battle;

/**
 * Applies finished skills to the battle model. commandType is 10 * level + family (family 0
 * physic, 1 special, 2 magic, 3 heart): the three attack families deal damage at level 0 (gems),
 * 2 and 3; at level 1 physic is Shield, special is Reflect, magic is Stun and heart is Heal 25%.
 * Heart gems heal 1% of max hp per gem. When a character's hp reaches 0, the listener gets the
 * game-over command 6 with the winner as playerId; a forfeit gives command 7.
 */
public class BattleLogic implements IBattleLogic {

	private final BattleModel battleModel;
	private final BattleCommand endCommand = new BattleCommand();
	private BattleLogicEvent battleLogicEvent;

	public BattleLogic(BattleModel battleModel) {
		this.battleModel = battleModel;
	}

	/**
	 * Attack by level: atk1 for gems, atk2 for level 2, atk3 for level 3. power is in tenths of
	 * the attack (a gem batch has 5 per gem, a level-3 skill 100), and the defence is taken off
	 * once; every hit does at least 1.
	 */
	private static int damage(Character attacker, Character defender, int level, int power) {
		// Level 0 and 1 use atk1; only attack types reach here, so level 1 never does.
		final int atk = level == 3 ? attacker.atk3 : level == 2 ? attacker.atk2 : attacker.atk1;
		// Multiply before dividing: atk2 20, power 60, def 5 gives 20 * 60 / 10 - 5 = 115.
		return Math.max(1, atk * power / 10 - defender.def);
	}

	private void end(int commandType, int winner) {
		endCommand.commandType = commandType;
		// One reused instance; a listener must copy it to keep it.
		endCommand.playerId = winner;
		if (battleLogicEvent != null) {
			battleLogicEvent.notifyListener(endCommand);
		}
	}

	/**
	 * A reflecting defender sends the damage back to the attacker and loses its reflect; a
	 * guarded target takes none. The one whose skill or reflect dealt the damage gets it counted.
	 */
	private void hit(Character attacker, Character defender, int damage) {
		Character target = defender, dealer = attacker;
		// Reflect is checked before guard: reflected damage hits the attacker unless the attacker
		// is guarded.
		if (defender.isReflect()) {
			defender.setStatus(false, Character.STATUS_REFLECT);
			target = attacker;
			dealer = defender;
		}
		if (!target.isGuarded()) {
			target.hp -= damage;
			// Damage is counted only when it lands.
			dealer.addTotalDamageDealt(damage);
		}
	}

	@Override
	public void command(BattleCommand command) {
		// playerId 1 acts as character1; any other id acts as character2.
		final Character attacker = command.playerId == 1 ? battleModel.character1 : battleModel.character2;
		final Character defender = command.playerId == 1 ? battleModel.character2 : battleModel.character1;
		final int level = command.commandType / 10;
		switch (command.commandType) {
		case 0:
		case 1:
		case 2:
		case 20:
		case 21:
		case 22:
		case 30:
		case 31:
		case 32:
			hit(attacker, defender, damage(attacker, defender, level, command.power));
			break;
		case 3:
			// Heart gems: 10 gems give power 50, so with max hp 200 that is 200 * 50 / 500 = 20,
			// 1% per gem.
			attacker.hp += attacker.getMaxHp() * command.power / 500;
			break;
		case 10:
			attacker.setStatus(true, Character.STATUS_GUARDED);
			break;
		case 11:
			attacker.setStatus(true, Character.STATUS_REFLECT);
			break;
		case 12:
			defender.setStatus(true, Character.STATUS_DIZZY);
			break;
		case 13:
			attacker.hp += attacker.getMaxHp() / 4;
			break;
		// Gold and unknown types do nothing here but still spend mpCost below.
		default:
			break;
		}
		// Mp is spent for every command; gem batches and unknown types cost 0.
		attacker.mp -= command.mpCost;
		// Both sides are trimmed after every command, before the hp check.
		attacker.trim();
		defender.trim();

		// The check is for exactly 0 after trim; character1 is checked first, so if both reach 0
		// player 2 wins.
		if (battleModel.character1.hp == 0) {
			end(6, 2);
		} else if (battleModel.character2.hp == 0) {
			end(6, 1);
		}
	}

	@Override
	public BattleModel getBattleModel() {
		return battleModel;
	}

	/**
	 * The model is given at construction, so a new game needs nothing more here.
	 */
	@Override
	public void newGame() {
	}

	@Override
	public void process(float delta) {
		battleModel.process(delta);
	}

	@Override
	public void setBattleLogicEvent(BattleLogicEvent battleLogicEvent) {
		this.battleLogicEvent = battleLogicEvent;
	}

	@Override
	public void suicide(int playerId) {
		// Ids other than 1 and 2 are ignored.
		if (playerId == 1) {
			battleModel.character1.hp = 0;
			end(7, 2);
		} else if (playerId == 2) {
			battleModel.character2.hp = 0;
			end(7, 1);
		}
	}
}
