package com.renvavan.diamond.battle;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renvavan.diamond.adapter.AIPlayer;
import com.renvavan.diamond.adapter.HumanPlayer;
import com.renvavan.diamond.adapter.IBattleChord;
import com.renvavan.diamond.adapter.IGemChordManager;
import com.renvavan.diamond.adapter.IServerChordManager;
import com.renvavan.diamond.battle.animations.BattleCharacter;
import com.renvavan.diamond.battle.animations.CharacterManager;
import com.renvavan.diamond.components.Game;
import com.renvavan.diamond.setting.Setting;

/**
 * Joins a battle: the players, the adapter with its battle logic, the battle view and the two
 * animated characters, player 1 on the left and player 2 on the right. Offline both players are
 * local and the suite readies both; online the server is player 1 and the client player 2, and
 * only the local one is readied here.
 */
public class BattleSuite {

	private final BattleModel originBattleModel;
	private final IAdapter adapter;
	private final HumanPlayer humanPlayer;
	private final AIPlayer aiPlayer;
	private final BattleView battleView;
	private final BattleCharacter character1;
	private final BattleCharacter character2;

	/**
	 * Offline battle against the computer: player 1 has the saved character, player 2 a
	 * character of the same level with race Setting.enemyRace.
	 */
	public BattleSuite(Game game, HumanPlayer humanPlayer, AIPlayer aiPlayer) {
		final Character player = Character.summonCharacter();
		player.name = Setting.getName();
		player.race = Setting.getRace();
		// The enemy is given the player's saved level, so both sides start even.
		final Character enemy = Character.summonCharacter(Setting.getLv());
		enemy.race = Setting.enemyRace;

		this.originBattleModel = new BattleModel(player, enemy);
		this.adapter = new LocalAdapter(originBattleModel);
		this.humanPlayer = humanPlayer;
		this.aiPlayer = aiPlayer;
		humanPlayer.setAdapter(adapter);
		aiPlayer.setAdapter(adapter);
		this.battleView = new BattleView(game, originBattleModel);
		// The ids 1 and 2 match the playerId values that getCharacter maps to the left and right
		// character.
		this.character1 = new BattleCharacter(1, originBattleModel.character1.race, adapter);
		this.character2 = new BattleCharacter(2, originBattleModel.character2.race, adapter);
		// This runs after battleView, both characters and humanPlayer are assigned, because it
		// reads all of them.
		linkCharacters();
		// The tutorial never processes its computer player, so player 2 is readied here too.
		adapter.ready(1);
		adapter.ready(2);
	}

	/**
	 * Online battle: the server plays as 1 and runs the battle logic, the client plays as 2. The
	 * side comes from isServer, not from the manager.
	 */
	public <M extends IGemChordManager & IBattleChord & IServerChordManager> BattleSuite(Game game,
			HumanPlayer humanPlayer, BattleModel battleModel, M manager, boolean isServer) {
		this.originBattleModel = battleModel;
		// Only the server adapter gets the model. The same manager fills two of the client
		// adapter's parameters.
		this.adapter = isServer ? new ServerAdapter(battleModel, 1, manager) : new ClientAdapter(2, manager, manager);
		this.humanPlayer = humanPlayer;
		this.aiPlayer = null;
		humanPlayer.setAdapter(adapter);
		this.battleView = new BattleView(game, originBattleModel);
		this.character1 = new BattleCharacter(1, originBattleModel.character1.race, adapter);
		this.character2 = new BattleCharacter(2, originBattleModel.character2.race, adapter);
		linkCharacters();
		// Only the local side is readied; the other device readies its own player.
		adapter.ready(humanPlayer.getPlayerId());
	}

	private void linkCharacters() {
		final CharacterManager manager = CharacterManager.getInstance();
		// CharacterManager is a shared instance, so it is cleared first and holds only this
		// battle's two characters.
		manager.clearManager();
		manager.registerEntity(character1);
		manager.registerEntity(character2);

		character1.setBattleView(battleView);
		character2.setBattleView(battleView);
		battleView.getLeftCharacter().setBattleCharacter(character1);
		battleView.getRightCharacter().setBattleCharacter(character2);
		character1.setBattleCharView(battleView.getLeftCharacter());
		character2.setBattleCharView(battleView.getRightCharacter());

		// The position starts at the origin, so each character begins where the view anchors it.
		character1.setOriginX(battleView.getLeftCharOriginX());
		character1.setOriginY(battleView.getLeftCharOriginY());
		character1.setX(battleView.getLeftCharOriginX());
		character1.setY(battleView.getLeftCharOriginY());
		character2.setOriginX(battleView.getRightCharOriginX());
		character2.setOriginY(battleView.getRightCharOriginY());
		character2.setX(battleView.getRightCharOriginX());
		character2.setY(battleView.getRightCharOriginY());

		// Only the local player's character locks and unlocks the input.
		getCharacter(humanPlayer.getPlayerId()).setCanLock(true);
	}

	private BattleCharacter getCharacter(int playerId) {
		// Any id other than 1, including an invalid one, maps to character2.
		return playerId == 1 ? character1 : character2;
	}

	public void dispose() {
		battleView.dispose();
		// The shared manager is cleared so it no longer holds the characters of a disposed battle.
		CharacterManager.getInstance().clearManager();
	}

	public void draw(SpriteBatch batch) {
		battleView.draw(batch);
	}

	public BattleView getBattleView() {
		return battleView;
	}

	public BattleCharacter getCharacter1() {
		return character1;
	}

	public BattleCharacter getCharacter2() {
		return character2;
	}

	/**
	 * The model the battle started from; offline it is the one the battle logic changes.
	 */
	public BattleModel getOriginBattleModel() {
		return originBattleModel;
	}

	/**
	 * Runs the adapter, the two characters' state machines and the view. The players are processed
	 * by the game; once the battle is over they are told so.
	 */
	public void process(float delta) {
		adapter.process(delta);
		character1.update(delta);
		character2.update(delta);
		battleView.process(delta);
		// This is checked on every call, so after the end the players are told on every frame, not
		// only once.
		if (adapter.isGameOver()) {
			humanPlayer.gameOver();
			if (aiPlayer != null) aiPlayer.gameOver();
		}
	}

	/**
	 * Hands a command straight to the character of its playerId, which copies it.
	 */
	public void pushBattleCommand(BattleCommand command) {
		getCharacter(command.playerId).gotNextSkill(command);
	}

	/**
	 * The local player forfeits.
	 */
	public void resign() {
		adapter.suicide(humanPlayer.getPlayerId());
	}

	/**
	 * Shows the model the adapter started the battle with.
	 */
	public void setBattleModel(BattleModel battleModel) {
		battleView.updateModel(battleModel);
	}
}
