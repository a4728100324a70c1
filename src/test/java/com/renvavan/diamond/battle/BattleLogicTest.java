package com.renvavan.diamond.battle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.renvavan.diamond.Headless;
import com.renvavan.diamond.adapter.DumbChordManager;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.setting.Score;

/** The battle rules, fed with commands converted the way the adapters convert them. */
public class BattleLogicTest {
	BattleModel model;
	Character one, two;
	BattleLogic logic;
	final List<String> ends = new ArrayList<String>();

	@Before
	public void setUp() {
		// 600 hp and 550 mp, the starting values the asserts count down from.
		one = new Character(600, 550);
		one.atk1 = 9;
		one.atk2 = 14;
		one.atk3 = 20;
		one.def = 6;
		two = new Character(600, 550);
		two.atk1 = 6;
		two.def = 4;
		model = new BattleModel(one, two);
		logic = new BattleLogic(model);
		// Records the end type and winner, for example "6 won by 1" for a win on hp.
		logic.setBattleLogicEvent(command -> ends.add(command.commandType + " won by " + command.playerId));
	}

	/** What a player sends: gems (27) with param2Y = count, or a skill (25) of a rank. */
	static Command command(int commandId, int gemType, int param2Y) {
		Command command = new Command();
		command.commandId = commandId;
		command.gemType = gemType;
		command.param2Y = param2Y;
		return command;
	}

	/** The command as the adapters convert it and hand it to player playerId. */
	static BattleCommand converted(int playerId, Command command) {
		BattleCommand battleCommand = new BattleCommand();
		battleCommand.copy(BattleCommand.gemsSkillToBattleCommand(command));
		battleCommand.playerId = playerId;
		return battleCommand;
	}

	/** Applies what player playerId sends. */
	void send(int playerId, int commandId, int gemType, int param2Y) {
		logic.command(converted(playerId, command(commandId, gemType, param2Y)));
	}

	/** A player's view that shows nothing. */
	static final IAdapter.IAdapterCallBack VIEW = new IAdapter.IAdapterCallBack() {
		public void gameOver(Score score) {
		}

		public void gameStart(BattleModel model) {
		}

		public void gotNextSkill(BattleCommand nextSkill) {
		}

		public void updatedModel(BattleModel model) {
		}
	};

	@Test
	public void damageIsTheAttackOfTheLevelByPowerLessDefenceAndSkillsCostMp() {
		send(1, 27, 1, 3); // 3 physic gems, power 5 each: atk1 9 x 1.5 - def 4
		// Damage is cut to a whole number: 9 x 1.5 - 4 = 9.5 becomes 9, and 9 x 2.5 - 4 = 18.5
		// becomes 18.
		assertEquals(600 - 9, two.hp);
		send(1, 27, 4, 5); // 5 magic gems: 9 x 2.5 - 4
		assertEquals(600 - 9 - 18, two.hp);
		send(1, 25, 5, 6); // Fire 1, level 2 at 60%: atk2 14 x 6 - 4, for 30 mp
		assertEquals(600 - 9 - 18 - 80, two.hp);
		assertEquals(550 - 30, one.mp);
		send(1, 25, 1, 7); // Ice 2, level 3 at 100%: atk3 20 x 10 - 4, for 50 mp
		assertEquals(600 - 9 - 18 - 80 - 196, two.hp);
		assertEquals(550 - 30 - 50, one.mp);
		// Only damage that lands is counted: 9 + 18 + 80 + 196 = 303.
		assertEquals(9 + 18 + 80 + 196, one.getTotalDamageDealt());
		send(2, 27, 5, 1); // a weak hit still does 1: 6 x 0.5 - 6
		assertEquals(599, one.hp);
		// Gems cost no mp.
		assertEquals(550, two.mp);
		assertTrue(ends.isEmpty());
	}

	@Test
	public void shieldBlocksReflectSendsOneHitBackAndStunDizzies() {
		send(2, 25, 1, 5); // Shield
		send(1, 27, 1, 3);
		// A blocked hit also adds nothing to the attacker's total.
		assertEquals(600, two.hp);
		assertEquals(0, one.getTotalDamageDealt());

		send(2, 25, 5, 5); // Reflect: the next hit goes back to its attacker
		send(1, 27, 1, 3); // the 9 it would have dealt
		// The reflected 9 counts as damage dealt by the reflecting player, and the reflect is used
		// up after one hit.
		assertEquals(600 - 9, one.hp);
		assertEquals(9, two.getTotalDamageDealt());
		assertFalse(two.isReflect());
		send(1, 27, 1, 3); // still shielded
		assertEquals(600, two.hp);

		send(1, 25, 4, 5); // Stun
		assertTrue(two.isDizzy());
		assertFalse(one.isDizzy());
		// The stun lasts between 9.9 and 10.1 seconds, and the stunned player is guarded for that
		// time too.
		logic.process(9.9f);
		assertTrue(two.isDizzy() && two.isGuarded());
		logic.process(0.2f);
		assertFalse(two.isDizzy() || two.isGuarded());
	}

	@Test
	public void heartsHealUpToTheMaximum() {
		one.hp = 100;
		send(1, 27, 2, 4); // 1% a gem
		// 4 hearts at 1% of 600 are 6 each: 100 + 24 = 124.
		assertEquals(124, one.hp);
		send(1, 25, 2, 5); // Heal 25%
		// 25% of 600 is 150: 124 + 150 = 274.
		assertEquals(274, one.hp);
		one.hp = 590;
		send(1, 25, 2, 5);
		// 590 + 150 stops at the 600 maximum.
		assertEquals(600, one.hp);
		assertEquals(600, two.hp);
	}

	@Test
	public void theGameEndsWhenHpReachesZeroOrAPlayerForfeits() {
		two.hp = 15;
		send(1, 27, 1, 3);
		assertTrue(ends.isEmpty());
		// 15 - 9 leaves 6, and this hit takes hp to 0 rather than below it.
		send(1, 27, 1, 3);
		assertEquals(0, two.hp);
		assertEquals("[6 won by 1]", ends.toString());

		ends.clear();
		// A forfeit empties the forfeiting player's hp and ends the game as type 7, with the other
		// player as winner.
		logic.suicide(1);
		assertEquals(0, one.hp);
		assertEquals("[7 won by 2]", ends.toString());
	}

	@Test
	public void aSkillReportedDoneLateOrAgainIsNotAppliedAgain() {
		Headless.start(); // the adapters log
		final Command gems = command(27, 1, 3);
		final BattleCommand done1 = converted(1, gems), done2 = converted(2, gems);

		// offline, the wait for player 1's report times out before the report comes
		LocalAdapter local = new LocalAdapter(model);
		local.setAdapterCallBack(1, VIEW);
		local.commitNewSkill(1, new LinkedList<Command>(Arrays.asList(gems)));
		local.requestNextSkill(1);
		local.process(0);
		// 21 seconds pass before the report comes, so it comes too late and deals no damage.
		local.process(21);
		local.notifySkillDone(1, done1);
		assertEquals(600, two.hp);

		// a LAN host: the client's gems come again while the host's own gems are awaited
		ServerAdapter server = new ServerAdapter(model, 1, new DumbChordManager(false));
		server.setAdapterCallBack(1, VIEW);
		server.commitNewSkill(2, new LinkedList<Command>(Arrays.asList(gems)));
		server.player2Request = true;
		server.process(0);
		// The client's gems hit player 1 for 6 x 1.5 - 6 = 3.
		server.notifyClientSkillDone(2, done2);
		assertEquals(600 - 3, one.hp);
		server.commitNewSkill(1, new LinkedList<Command>(Arrays.asList(gems)));
		server.requestNextSkill(1);
		server.process(0);
		// The same report a second time changes nothing.
		server.notifyClientSkillDone(2, done2);
		assertEquals(600 - 3, one.hp);
		server.notifySkillDone(1, done1);
		assertEquals(600 - 9, two.hp);
	}
}
