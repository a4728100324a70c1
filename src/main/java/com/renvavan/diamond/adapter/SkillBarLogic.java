package com.renvavan.diamond.adapter;

import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.game.Command;

/**
 * The player's five skill slots. A skill card takes the first empty slot; when none is empty it
 * waits in the buffer, and the view later asks for the buffer to be moved behind the slots
 * (checkBufferSkill), for what cannot fit to be dropped (checkForOverFlow) and for the skills to
 * slide left into the empty slots (checkAndSort).
 */
public class SkillBarLogic {

	/**
	 * Skill bar events, in slot indexes. Slots 5 and above lie behind the visible bar.
	 */
	public interface SkillBarEvent {
		/**
		 * A new card goes to slot; above 4 it waits in the buffer.
		 */
		void addNewSkill(Command command, int slot);

		/**
		 * The skill in slot was used; the slot is already empty but the command keeps
		 * its gem type and rank.
		 */
		void skillActive(Command command, int slot);

		/**
		 * The skill moved from slot fromSlot to slot toSlot.
		 */
		void skillSort(Command command, int fromSlot, int toSlot);
	}

	private static final int SKILL_NUMBER = 5;

	/**
	 * An empty slot holds a command with this id, which SkillBarView draws no image for.
	 */
	private static final int EMPTY_SLOT = Command.COMMAND_READY;

	private final Player player;

	/**
	 * The slot commands are owned here and never freed; cards are copied into them.
	 */
	private final Array<Command> skillsList = new Array<Command>(true, SKILL_NUMBER, Command.class);

	/**
	 * Cards that arrived while all five slots were taken, as new Command objects, not pooled ones.
	 */
	private final Array<Command> skillsBuffer = new Array<Command>(true, SKILL_NUMBER, Command.class);

	private SkillBarEvent skillBarEvent;

	/**
	 * Blocks only tryActiveSkill; cards are still added.
	 */
	private boolean lockSkill = false;

	SkillBarLogic(Player player) {
		this.player = player;
		// The first five entries are always present as slots, empty or not.
		for (int i = 0; i < SKILL_NUMBER; i++) {
			final Command command = new Command();
			command.commandId = EMPTY_SLOT;
			skillsList.add(command);
		}
	}

	/**
	 * Copies the card into the first empty slot, or into the buffer when all slots are taken.
	 */
	void addSkill(Command card) {
		final Command[] items = skillsList.items;
		for (int i = 0; i < SKILL_NUMBER; i++) {
			if (items[i].commandId == EMPTY_SLOT) {
				// Copied because the card is freed after the logic notifies.
				items[i].copy(card);
				if (skillBarEvent != null) skillBarEvent.addNewSkill(items[i], i);
				return;
			}
		}
		final Command command = new Command();
		command.copy(card);
		skillsBuffer.add(command);
		// A buffered card's slot is 5 plus its place in the buffer: the first goes to 5, the
		// second to 6.
		if (skillBarEvent != null) skillBarEvent.addNewSkill(command, SKILL_NUMBER + skillsBuffer.size - 1);
	}

	/**
	 * Slides every skill left into the empty slots before it, in order, and drops the empty
	 * slots past the fifth.
	 */
	public void checkAndSort() {
		final Command[] items = skillsList.items;
		int to = 0;
		for (int from = 0; from < skillsList.size; from++) {
			if (items[from].commandId == EMPTY_SLOT) continue;
			if (from != to) {
				// Swapping keeps the empty commands in the list, so slot objects are reused. Slots
				// [A, -, B, -, -] with C behind at 5: B moves 2 to 1 and C 5 to 2.
				skillsList.swap(from, to);
				if (skillBarEvent != null) skillBarEvent.skillSort(items[to], from, to);
			}
			to++;
		}
		// Drops everything past slot 5; with more than five skills the extras are dropped here as
		// well.
		skillsList.truncate(SKILL_NUMBER);
	}

	/**
	 * Moves the buffered skills behind the slots, where checkAndSort can slide them in.
	 */
	public void checkBufferSkill() {
		// The buffered commands now belong to the list.
		skillsList.addAll(skillsBuffer);
		skillsBuffer.clear();
	}

	/**
	 * Drops the skills behind the slots that the empty slots cannot take.
	 */
	public void checkForOverFlow() {
		int skills = 0;
		for (int i = 0; i < skillsList.size; i++) {
			if (skillsList.items[i].commandId != EMPTY_SLOT) skills++;
		}
		// Removes from the back, so the last buffered cards go first; the five slots are never
		// touched. Four full slots and three behind make seven skills: indexes 7 and 6 go, 5 stays
		// for the empty slot.
		for (int i = skillsList.size - 1; i >= SKILL_NUMBER && skills > SKILL_NUMBER; i--) {
			if (skillsList.items[i].commandId != EMPTY_SLOT) {
				skillsList.removeIndex(i);
				skills--;
			}
		}
	}

	public Array<Command> getSkillsBuffer() {
		return skillsBuffer;
	}

	/**
	 * Its items array is a Command[]; the first five entries are the slots.
	 */
	public Array<Command> getSkillsList() {
		return skillsList;
	}

	public boolean isLockSkill() {
		return lockSkill;
	}

	public void lockActive() {
		lockSkill = true;
	}

	public void setSkillBarEvent(SkillBarEvent skillBarEvent) {
		this.skillBarEvent = skillBarEvent;
	}

	/**
	 * Uses the skill in the slot unless the bar is locked or the slot is empty: the skill goes to
	 * the adapter and the slot is emptied before skillActive is raised, so a sort run from the
	 * event can fill it.
	 */
	public void tryActiveSkill(int slot) {
		// slot must be below skillsList.size.
		final Command command = skillsList.items[slot];
		if (lockSkill || command.commandId == EMPTY_SLOT) {
			return;
		}
		// The adapter gets the slot command itself, which is reused afterwards.
		player.activeSkillToAdapter(command);
		// Only the id is cleared; gemType and param2Y stay for skillActive.
		command.commandId = EMPTY_SLOT;
		if (skillBarEvent != null) skillBarEvent.skillActive(command, slot);
	}

	public void unlockActive() {
		lockSkill = false;
	}
}
