/*
 * Tests a Player through a recording adapter that turns each command it gets into "commandId
 * gemType param2Y" text, so the assertions compare plain strings. One test plays a scripted board
 * through the player's Logic until it settles, then checks the committed gem batch, the gauge
 * amounts and the card on the skill bar. The other test sets gauge amounts directly and checks
 * which levels trySkillGauge and tryActiveGaugeIfFull send. JUnit builds a fresh adapter and
 * player for each test method.
 */
package com.renvavan.diamond.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

import com.badlogic.gdx.math.MathUtils;
import com.renvavan.diamond.battle.BattleCommand;
import com.renvavan.diamond.battle.IAdapter;
import com.renvavan.diamond.game.Command;
import com.renvavan.diamond.game.Logic;

public class PlayerTest {
	/** Keeps what a player sends, as "commandId gemType param2Y". */
	static class RecordingAdapter implements IAdapter {
		final List<String> active = new ArrayList<String>();
		final List<String> committed = new ArrayList<String>();

		/**
		 * The assertions also use this to render skill bar entries, so every expected string reads
		 * commandId, gemType, param2Y in that order.
		 */
		static String text(Command command) {
			return command.commandId + " " + command.gemType + " " + command.param2Y;
		}

		public void activeNewSkill(int playerId, Command command) {
			active.add(text(command));
		}

		public void commitNewSkill(int playerId, LinkedList<Command> commands) {
			List<String> batch = new ArrayList<String>();
			for (Command command : commands)
				batch.add(text(command));
			// Each commit becomes one bracketed entry, so "[[27 1 2]]" means one batch holding one
			// command.
			committed.add(batch.toString());
		}

		public boolean isGameOver() {
			return false;
		}

		public void notifySkillDone(int playerId, BattleCommand doneSkill) {
		}

		public void process(float delta) {
		}

		public void ready(int playerId) {
		}

		public void requestNextSkill(int nextPlayer) {
		}

		public void setAdapterCallBack(int playerId, IAdapterCallBack adapterCallBack) {
		}

		public void suicide(int playerId) {
		}
	}

	static class TestPlayer extends Player {
		TestPlayer(IAdapter adapter) {
			super(1, 7);
			setAdapter(adapter);
		}

		/**
		 * Left empty so the tests set the board themselves through getLogic().newGame.
		 */
		@Override
		public void newGame() {
		}
	}

	final RecordingAdapter adapter = new RecordingAdapter();
	final TestPlayer player = new TestPlayer(adapter);

	@Test
	public void aSettledTurnFillsTheGaugesSendsItsGemsAndPutsItsCardOnTheSkillBar() {
		Logic logic = player.getLogic();
		// the gems that fall in after the line cannot make another one with this seed
		MathUtils.random.setSeed(7);
		// no line anywhere; swapping the 01 in row 5 down lines up a hidden physic gem (31) and
		// two physic gems in row 6; the hidden gem gives the card and is not counted
		logic.newGame("02 03 04 05 02 03 04 " //
				+ "03 04 05 02 03 04 05 " //
				+ "04 05 02 03 04 05 02 " //
				+ "05 02 03 04 05 02 03 " //
				+ "02 03 04 05 02 03 04 " //
				+ "03 04 01 02 03 04 05 " //
				+ "31 01 02 03 04 05 02");
		logic.setNextSkill(4, 7);
		logic.doMove(2, 5, 2, 6);
		// check runs until the logic is ready, at most ten times, so a board that never settles
		// fails the assertion below instead of looping forever.
		for (int i = 0; i < 10 && !logic.isReady(); i++)
			logic.check();
		assertTrue(logic.isReady());

		// One batch: gems (27) of type 1, counted as 2, because the hidden gem is not counted.
		assertEquals("[[27 1 2]]", adapter.committed.toString());
		assertEquals(2, player.getPhysicGaugeLogic().getCurrentAmount());
		assertEquals(0, player.getMagicGaugeLogic().getCurrentAmount());
		// The card from setNextSkill(4, 7) lands in slot 0 as a skill (25) with gemType 4 and
		// param2Y 7.
		assertEquals("25 4 7", RecordingAdapter.text(player.getSkillBarLogic().getSkillsList().items[0]));
	}

	@Test
	public void aGaugeSpendsItsHighestLevelAndTheSpecialOneOnlyWhenFull() {
		player.getPhysicGaugeLogic().setGems(8); // 30% of 25 is 7
		assertTrue(player.trySkillGauge(1));
		// 8 - 7 leaves 1.
		assertEquals(1, player.getPhysicGaugeLogic().getCurrentAmount());
		player.getMagicGaugeLogic().setGems(16); // 60% is 15
		assertTrue(player.trySkillGauge(4));
		// The first try spends 15 of 16; the 1 left is below the 30% level of 7, so the second try
		// fails.
		assertFalse(player.trySkillGauge(4));
		player.getSpecialGaugeLogic().setGems(24);
		// 24 of 25 is not full, so gauge 5 sends nothing.
		assertFalse(player.trySkillGauge(5));
		assertEquals("[25 1 5, 25 4 6]", adapter.active.toString());

		player.tryActiveGaugeIfFull();
		// No gauge is full, so nothing new is sent.
		assertEquals(2, adapter.active.size());
		player.getPhysicGaugeLogic().setGems(25);
		player.getSpecialGaugeLogic().setGems(25);
		player.tryActiveGaugeIfFull();
		// Full gauges send level 7 and drop to 0; the magic gauge still holds 1, so it sends
		// nothing.
		assertEquals("[25 1 5, 25 4 6, 25 1 7, 25 5 7]", adapter.active.toString());
		assertEquals(0, player.getPhysicGaugeLogic().getCurrentAmount());
		assertEquals(0, player.getSpecialGaugeLogic().getCurrentAmount());
	}
}
