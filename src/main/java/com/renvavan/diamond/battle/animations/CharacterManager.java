package com.renvavan.diamond.battle.animations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.IntMap;

public class CharacterManager {
	private static CharacterManager manager;
	
	/**
	 * Holds at most the two fighters, keyed by id.
	 */
	private IntMap<BaseCharacter> entityMap;
	
	private CharacterManager() {
		entityMap = new IntMap<BaseCharacter>(2);
	}
	
	public static CharacterManager getInstance() {
		if (manager == null) manager = new CharacterManager();
		return manager;
	}
	
	//Clear all the entities before start a new game
	public void clearManager() {
		entityMap.clear();
	}
	
	//return the enemy relative to the character that have the input id
	//input 1--return player with id 2
	//input 2--return player with id 1
	public BaseCharacter getEnemy(final int id) {
		BaseCharacter res;
		switch (id) {
			case 1:
				res = entityMap.get(2);
				break;

			case 2:
				res = entityMap.get(1);
				break;
				
			default:
				Gdx.app.log("CharacterManager:getEnemy()", "wrong id!");
				res = null;
				break;
		}
		return res;
	}
	
	/**
	 * Returns 0 for an unknown id.
	 */
	public int getEnemyID(final int id) {
		int res;
		switch (id) {
			case 1:
				res = 2;
				break;

			case 2:
				res = 1;
				break;
				
			default:
				Gdx.app.log("CharacterManager:getEnemy()", "wrong id!");
				res = 0;
				break;
		}
		return res;
	}
	
	public BaseCharacter getEntityFromId(final int id) {
		return entityMap.get(id);
	}
	
	public void registerEntity(final BaseCharacter entity) {
		entityMap.put(entity.getId(), entity);
	}
	
	public void removeEntity(final BaseCharacter entity) {
		entityMap.remove(entity.getId());
	}

}
