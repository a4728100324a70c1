package com.renvavan.diamond.battle;

import java.nio.charset.Charset;

/**
 * The two fighters of a battle: character1 is player 1, character2 is player 2. Kryo sends the
 * two characters and nothing else.
 */
public class BattleModel {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * Separates the two characters in getData; Character itself uses '#' between its fields.
	 */
	private static final char CHARACTER_SEPARATOR = '\n';

	public Character character1;

	public Character character2;

	/**
	 * Leaves both characters null, for Kryo to fill in.
	 */
	public BattleModel() {
		this(false);
	}

	/**
	 * @param createCharacters true to create two default characters, false to leave them null
	 *            until setData or the caller sets them
	 */
	public BattleModel(boolean createCharacters) {
		if (createCharacters) {
			character1 = new Character();
			character2 = new Character();
		}
	}

	/**
	 * Deep copy of origin.
	 */
	public BattleModel(BattleModel origin) {
		// The characters have to exist first, because copy writes into them.
		this(true);
		copy(origin);
	}

	/**
	 * Keeps the given characters, not copies.
	 */
	public BattleModel(Character character1, Character character2) {
		this.character1 = character1;
		this.character2 = character2;
	}

	/**
	 * Copies origin's characters into this model's own characters, which must exist.
	 */
	public void copy(BattleModel origin) {
		// Throws NullPointerException when this model was built with createCharacters false and
		// never filled.
		character1.copy(origin.character1);
		character2.copy(origin.character2);
	}

	/**
	 * Both characters' data, as Character.getData gives it, one per line.
	 */
	public byte[] getData() {
		final StringBuilder builder = new StringBuilder();
		builder.append(character1.getData());
		builder.append(CHARACTER_SEPARATOR);
		builder.append(character2.getData());
		// The same charset is used in setData, so any bytes from getData decode back to the same
		// text.
		return builder.toString().getBytes(UTF_8);
	}

	/**
	 * Advances both characters' status timers.
	 */
	public void process(float delta) {
		character1.process(delta);
		character2.process(delta);
	}

	/**
	 * Reads what getData wrote, creating the characters if they are null.
	 */
	public void setData(byte[] data) {
		final String text = new String(data, UTF_8);
		final int separator = text.indexOf(CHARACTER_SEPARATOR);
		if (character1 == null) character1 = new Character();
		if (character2 == null) character2 = new Character();
		// Splits at the first newline, so character1's text must contain none, while character2's
		// may. Without a newline indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		character1.setData(text.substring(0, separator));
		character2.setData(text.substring(separator + 1));
	}
}
