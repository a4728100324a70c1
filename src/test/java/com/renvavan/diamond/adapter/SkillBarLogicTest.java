/*
 * Tests SkillBarLogic taken from a TestPlayer, logging each view event as text next to what the
 * recording adapter receives. card pushes a create-skill command, and slots renders the five slot
 * contents as digits. The first test fills the slots and buffer, then checks locking, using a slot
 * and closing the gap; the second checks that the buffer slides into free slots and that the extra
 * card is gone.
 */
package com.renvavan.diamond.adapter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.renvavan.diamond.game.Command;

public class SkillBarLogicTest {
	final PlayerTest.RecordingAdapter adapter = new PlayerTest.RecordingAdapter();
	final SkillBarLogic bar = new PlayerTest.TestPlayer(adapter).getSkillBarLogic();
	/** The events as the view gets them; skillActive also notes the gem type the view reads. */
	final List<String> events = new ArrayList<String>();

	{
		bar.setSkillBarEvent(new SkillBarLogic.SkillBarEvent() {
			public void addNewSkill(Command command, int direction) {
				events.add("add " + command.gemType + " to " + direction);
			}

			public void skillActive(Command command, int direction) {
				// Reads the slot at event time, so "use 1 shows 2" proves the slot still holds the
				// card when the view hears of it.
				events.add("use " + direction + " shows " + bar.getSkillsList().items[direction].gemType);
			}

			public void skillSort(Command command, int direction, int bomb) {
				events.add("move " + command.gemType + " " + direction + ">" + bomb);
			}
		});
	}

	void card(int gemType) {
		Command command = new Command();
		command.commandId = Command.COMMAND_CREATE_SKILL_RIGHT;
		command.gemType = gemType;
		// This 6 comes back as param2Y when the card is used, as in "25 2 6".
		command.param2Y = 6;
		bar.addSkill(command);
	}

	/** The gem types in the slots, 0 for an empty one. */
	String slots() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < bar.getSkillsList().size; i++) {
			Command command = bar.getSkillsList().items[i];
			// A slot holding COMMAND_READY counts as empty.
			text.append(command.commandId == Command.COMMAND_READY ? 0 : command.gemType);
		}
		return text.toString();
	}

	@Test
	public void cardsFillTheSlotsThenTheBufferAndAUsedSlotIsClosedUp() {
		for (int gemType = 1; gemType <= 6; gemType++)
			card(gemType);
		assertEquals("12345", slots());
		// Five cards fill the slots; the sixth waits in the buffer.
		assertEquals(1, bar.getSkillsBuffer().size);

		bar.lockActive();
		bar.tryActiveSkill(1);
		// While locked, using a slot sends nothing.
		assertEquals("[]", adapter.active.toString());
		bar.unlockActive();
		bar.tryActiveSkill(1);
		bar.tryActiveSkill(1);
		// The second use hits the now empty slot, so only one skill is sent.
		assertEquals("[25 2 6]", adapter.active.toString());
		assertEquals("10345", slots());
		bar.checkAndSort();
		// Sorting shifts 3, 4 and 5 one slot left, each reported as "move gemType from>to".
		assertEquals("13450", slots());
		assertEquals("[add 1 to 0, add 2 to 1, add 3 to 2, add 4 to 3, add 5 to 4, add 6 to 5, use 1 shows 2,"
				+ " move 3 2>1, move 4 3>2, move 5 4>3]", events.toString());
	}

	@Test
	public void theBufferSlidesIntoTheFreeSlotsAndWhatDoesNotFitIsDropped() {
		for (int gemType = 1; gemType <= 7; gemType++)
			card(gemType);
		bar.tryActiveSkill(0);
		events.clear();

		bar.checkBufferSkill();
		bar.checkForOverFlow();
		bar.checkAndSort();
		// The buffered 6 arrives at index 5 and is sorted into slot 4, while 7 is no longer
		// anywhere.
		assertEquals("23456", slots());
		assertEquals(0, bar.getSkillsBuffer().size);
		assertEquals("[move 2 1>0, move 3 2>1, move 4 3>2, move 5 4>3, move 6 5>4]", events.toString());
	}
}
