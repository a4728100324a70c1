package com.renvavan.diamond.adapter;

import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.battle.Character;
import com.renvavan.diamond.game.AIInput;
import com.renvavan.diamond.game.Command;

/**
 * The computer player: AIInput plays its board, and it uses its skill cards and full gauges at
 * once. A heal card waits until its character has lost a quarter of its hp, the amount it heals.
 */
public class AIPlayer extends Player {

	private final AIInput aiInput;
	private Character character;

	/**
	 * AIInput is created after Player's listener is added, because it stops later listeners on
	 * READY. No view calls check() on this board, so AIInput does.
	 */
	public AIPlayer(int playerId, int boardSize) {
		super(playerId, boardSize);
		aiInput = new AIInput(logic);
		aiInput.autoCheckLogic = true;
	}

	@Override
	public void newGame() {
		// Only the board logic is reset here.
		logic.newGame();
	}

	@Override
	public void process(float deltaTime) {
		// After game over the AI neither plays nor uses skills.
		if (gameOver) {
			return;
		}
		aiInput.process(deltaTime);
		final Array<Command> skills = getSkillBarLogic().getSkillsList();
		for (int slot = 0; slot < skills.size; slot++) {
			// Gem type 2 is heart. With max hp 100 a heart card waits until hp is 75 or less;
			// integer division rounds the threshold down. character is read only for a heart card.
			if (skills.items[slot].gemType != 2 || character.hp <= character.getMaxHp() * 3 / 4) {
				getSkillBarLogic().tryActiveSkill(slot);
			}
		}
		tryActiveGaugeIfFull();
		// The board logic runs after this frame's AI input and skills.
		super.process(deltaTime);
	}

	/**
	 * The character this player fights with, as the battle updates it.
	 */
	public void setCharacter(Character character) {
		this.character = character;
	}

	/**
	 * DIFFICULT_EASY = 0, DIFFICULT_MEDIUM = 1, DIFFICULT_HARD = 2
	 */
	public void setDifficultLv(int difficultLv) {
		aiInput.setDifficultLv(difficultLv);
	}
}
