package com.renvavan.diamond.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LogicTest {
	@Test
	public void gemsClearedByAQueuedSpecialEffectScore() {
		Logic logic = new Logic(new Model(7));
		// row 3 holds the only line: 01 11 01, with a physic sp1 gem in its middle
		logic.newGame("01 03 05 02 04 01 03 " //
				+ "02 04 01 03 05 02 04 " //
				+ "03 05 02 04 01 03 05 " //
				+ "04 01 11 01 02 04 01 " //
				+ "05 02 04 01 03 05 02 " //
				+ "01 03 05 02 04 01 03 " //
				+ "02 04 01 03 05 02 04");
		logic.check();
		assertEquals(1 + 3 + 1, logic.getModel().score);
		// the sp1 gem clears the six gems left around it, one point each
		logic.check();
		// 5 from the line, then 6 from the effect: 11.
		assertEquals(5 + 6, logic.getModel().score);
	}

	@Test
	public void aJointEatsOnlyItsOwnLinesUpToAHole() {
		// the AI's simulation spawns no gems, so a fall leaves holes at the top of column 1
		Logic logic = new AIInput(new Logic(new Model(7))).getSimulationLogic();
		// column 2 and row 1 cross at (1, 2); the 01 at (1, 0) lies beyond the hole at (1, 1)
		logic.newGame("02 00 05 02 04 01 03 " //
				+ "01 00 01 01 01 02 04 " //
				+ "03 05 01 04 01 03 05 " //
				+ "04 01 01 05 02 04 01 " //
				+ "05 02 04 01 03 05 02 " //
				+ "01 03 05 02 04 01 03 " //
				+ "02 04 01 03 05 02 04");
		logic.check();
		byte[][] board = logic.getModel().board;
		// The crossing cell is eaten by both lines.
		assertEquals(0, board[1][2]);
		// The 01 past the hole stays: a line stops at a hole.
		assertEquals(1, board[1][0]);
	}
}
