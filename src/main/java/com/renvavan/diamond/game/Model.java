/*
 * Holds a square board of piece ids together with score, combo and per-piece collection counts.
 * The ids are 1–5 for plain colours, 11–15 for SP1, 21–25 for SP2, 30 for SP3 and 31–35 for HD, so
 * the arrays of length 36 can be indexed directly by id. copyData makes one model a copy of
 * another for simulation, and openAllChest turns collected yellow specials into random chest
 * rewards.
 */
package com.renvavan.diamond.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.IntArray;

import java.util.Arrays;

/**
 * Lưu trữ dữ liệu, chỉ logic mới đc sửa, gọi từ game để lấy dữ liệu để hiển
 * thị
 * 
 */
public final class Model {

	public static final byte EMPTY_PIECE_ID = 0;

	public static final byte GREEN_PIECE_ID = 2;

	public static final byte HD_GREEN_PIECE_ID = 32;

	public static final byte HD_ORANGE_PIECE_ID = 35;

	public static final byte HD_PURPLE_PIECE_ID = 34;

	public static final byte HD_RED_PIECE_ID = 31;

	public static final byte HD_YELLOW_PIECE_ID = 33;

	/**
	 * limit game play in 30s
	 */
	public static final float MAX_TIME = 30f;

	public static final byte ORANGE_PIECE_ID = 5;

	public static final byte PURPLE_PIECE_ID = 4;

	public static final byte RED_PIECE_ID = 1;

	public static final byte SP1_GREEN_PIECE_ID = 12;

	public static final byte SP1_ORANGE_PIECE_ID = 15;

	public static final byte SP1_PURPLE_PIECE_ID = 14;

	public static final byte SP1_RED_PIECE_ID = 11;

	public static final byte SP1_YELLOW_PIECE_ID = 13;

	public static final byte SP2_GREEN_PIECE_ID = 22;

	public static final byte SP2_ORANGE_PIECE_ID = 25;

	public static final byte SP2_PURPLE_PIECE_ID = 24;

	public static final byte SP2_RED_PIECE_ID = 21;

	public static final byte SP2_YELLOW_PIECE_ID = 23;

	public static final byte SP3_PIECE_ID = 30;

	public static final byte UPPER_NORMAL_PIECE_ID = 10;

	public static final byte UPPER_SP1_PIECE_ID = 20;

	public static final byte YELLOW_PIECE_ID = 3;

	/**
	 * use static variable to avoid new object.
	 */
	private static int staticGemCollected[] = null;

	public static int[] copyGemsCollected(Model model) {
		if (staticGemCollected == null) {
			staticGemCollected = new int[36];
		}
		for (int i = 0, size = model.gemsCollected.length; i < size; i++) {
			staticGemCollected[i] = model.gemsCollected[i];
		}
		return staticGemCollected;
	}

	private IntArray bigChestEarned, smallChestEarned;

	/**
	 * Filled by toDefaultScoreModifier with 1 for ids 0–9, 3 for 10–19, 5 for 20–29, 7 for 30 and
	 * 9 for 31–35.
	 */
	public final int[] gemsScoreModifier = new int[36];

	public int score = 0;

	public int totalCombo = 0, maxCombo = 0;

	public int[] gemsCollected = new int[36];

	/**
	 * size cho raw và column
	 */
	public final int size;

	/**
	 * Mảng data cho board
	 */
	public final byte[][] board;

	public Model(int size) {
		this.size = size;
		// The first index is the row and the second the column, as toString and readString use
		// board[row][column].
		this.board = new byte[size][size];
		Arrays.fill(gemsCollected, 0);
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				this.board[i][j] = 0;
			}
		}
	}

	public void copyData(Model model) {
		// Sizes must match, because the loops index both boards with this model's size;
		// gemsScoreModifier and the chest lists are not copied.
		assert size == model.size;
		final int size = this.size;
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				board[i][j] = model.board[i][j];
			}
		}
		score = model.score;
		totalCombo = model.totalCombo;
		maxCombo = model.maxCombo;
		setGemsCollected(model.gemsCollected);
	}

	public IntArray getBigChestEarned() {
		return bigChestEarned;
	}

	/**
	 * Gold is the count of plain yellow pieces collected.
	 */
	public int getGoldCollected() {
		return gemsCollected[Model.YELLOW_PIECE_ID];
	}

	public IntArray getSmallChestEarned() {
		return smallChestEarned;
	}

	/**
	 * SP1 yellow pieces count as small chests and SP2 yellow pieces as big chests, as openAllChest
	 * shows.
	 */
	public int getTotalChestEarned() {
		return gemsCollected[Model.SP1_YELLOW_PIECE_ID] + gemsCollected[Model.SP2_YELLOW_PIECE_ID];
	}

	public int getTotalGemsCollected() {
		int total = 0;
		for (int i : gemsCollected) {
			total += i;
		}
		return total;
	}

	/**
	 * open all collected chests and roll the money of each one
	 */
	public void openAllChest() {
		if (smallChestEarned == null) {
			smallChestEarned = new IntArray();
		}
		smallChestEarned.clear();
		if (bigChestEarned == null) {
			bigChestEarned = new IntArray();
		}
		bigChestEarned.clear();
		// Chest counts are set to zero as they are opened, so calling this again yields empty
		// lists until more are collected.
		int numberSmallChest = gemsCollected[Model.SP1_YELLOW_PIECE_ID];
		gemsCollected[Model.SP1_YELLOW_PIECE_ID] = 0;
		for (int i = 0; i < numberSmallChest; i++) {
			int temp = MathUtils.random(2);
			// 200, 250 or 400
			smallChestEarned.add(200 + temp * 50 + (temp - 1) * temp * 50);
		}
		int numberBigChest = gemsCollected[Model.SP2_YELLOW_PIECE_ID];
		gemsCollected[Model.SP2_YELLOW_PIECE_ID] = 0;
		for (int i = 0; i < numberBigChest; i++) {
			// MathUtils.random(2) returns 0, 1 or 2, so a big chest holds 500, 750 or 1000.
			int temp = MathUtils.random(2) * 250;
			bigChestEarned.add(500 + temp);
		}
	}

	public void readString(String data) {
		// Tokens are read row-major: cell [i][j] takes token size * i + j, so on a 3×3 board the
		// token at index 5 fills row 1, column 2.
		final String split[] = data.split("\\s+");
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				board[i][j] = Byte.parseByte(split[size * i + j]);
			}
		}
	}

	public void reset() {
		score = 0;
		totalCombo = 0;
		maxCombo = 0;
		Arrays.fill(gemsCollected, 0);
	}

	public void setGemsCollected(int source[]) {
		for (int i = 0, size = source.length; i < size; i++) {
			gemsCollected[i] = source[i];
		}
	}

	public void toDefaultScoreModifier() {
		Arrays.fill(gemsScoreModifier, 1);
		for (int i = 10; i < 20; i++) {
			gemsScoreModifier[i] += 2;
		}
		for (int i = 20; i < 30; i++) {
			gemsScoreModifier[i] += 4;
		}
		gemsScoreModifier[Model.SP3_PIECE_ID] += 6;
		for (int i = 31, len = gemsScoreModifier.length; i < len; i++) {
			gemsScoreModifier[i] += 8;
		}
	}

	@Override
	public String toString() {
		String result = "";
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Values below 10 are padded to two digits, so id 3 prints as "03".
				if(board[y][x] < 10) result += '0';
				result += board[y][x];
				if(x != size - 1) result += ' ';
			}
			result += '\n';
		}
		return result;
	}

	/**
	 * Cập nhật dữ liệu combo từ logic
	 * 
	 * @param newCombo
	 *            số combo hiện tại
	 */
	public void updateCombo(int newCombo) {
		// maxCombo keeps the largest single combo, while totalCombo sums all of them.
		if (maxCombo < newCombo) {
			maxCombo = newCombo;
		}
		totalCombo += newCombo;
	}

	public void updateGemsColectted(int gemsCollectedTurn[]) {
		for (int i = 0; i < gemsCollectedTurn.length; i++) {
			gemsCollected[i] += gemsCollectedTurn[i];
		}
	}

}
