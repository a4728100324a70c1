/*
 * Turns touches on the board area into cell selections and swaps for a Logic. A touch is mapped to
 * game coordinates, then to a column and a row counted from the top. The first touch selects a
 * cell, and a touch on an orthogonal neighbour sends the swap. Sending a swap locks input and
 * clears the selection until resumeInput runs, and after gameOver resumeInput no longer unlocks.
 */
package com.renvavan.diamond.game;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.renvavan.diamond.GameCamera;

public class GameInput extends InputAdapter implements IInput {

	private final Rectangle boardBound;

	private final GameCamera camera;

	private final float cellHeight, cellWidth;

	private boolean gameOverLock = false;

	private final Logic logic;

	private boolean lock = true;

	private int selectX = -1, selectY = -1;

	private final int size;

	public GameInput(GameCamera camera, Logic logic, float x, float y, float width, float height, int size) {
		this.camera = camera;
		this.logic = logic;
		this.size = size;
		boardBound = new Rectangle(x, y, width, height);
		cellWidth = width / size;
		cellHeight = height / size;
		logic.setInput(this);
	}

	private void sendDoMove(int x1, int y1, int x2, int y2) {
		lockInput();
		logic.doMove(x1, y1, x2, y2);
	}

	private void sendSelect(int x, int y) {
		selectX = x;
		selectY = y;
		logic.select(x, y);
	}

	public void gameOver() {
		lock = true;
		gameOverLock = true;
	}

	public boolean isLock() {
		return lock;
	}

	@Override
	public void lockInput() {
		selectX = -1;
		selectY = -1;
		lock = true;
	}

	@Override
	public void process(float delta) {
	}

	@Override
	public void resumeInput() {
		selectX = -1;
		selectY = -1;
		// Once the game is over, only the selection is cleared and input stays locked.
		if (gameOverLock) {
			return;
		}
		lock = false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (lock) {
			return false;
		}
		Vector3 vector3 = GameCamera.fromWindowToGameCoordinate(camera, screenX, screenY);
		float x = vector3.x - boardBound.x;
		float y = vector3.y - boardBound.y;
		float xDivBy = x / cellWidth;
		float yDivBy = y / cellHeight;
		// Negative offsets are mapped to -1 explicitly, because casting -0.5 to int gives 0 and
		// would count a touch just outside the board as cell 0.
		int colum = xDivBy < 0 ? -1 : (int) xDivBy;
		int row = yDivBy < 0 ? -1 : (int) yDivBy;
		if (row < 0 || row >= size || colum < 0 || colum >= size) {
			return false;
		}
		// Board rows count from the top while screen y counts upward. With size 8, a touch in the
		// bottom cell row (row 0) becomes row 7.
		row = size - 1 - row;

		if (selectX == -1 || selectY == -1) {
			sendSelect(colum, row);
		} else {
			// Touching the selected cell again does nothing and keeps the selection.
			if (selectX == colum && selectY == row) {
				return false;
			}
			// A swap needs a Manhattan distance of 1, so from (3,3) touching (3,4) moves while
			// touching (4,4) selects the new cell instead.
			if (Math.abs(selectX - colum) + Math.abs(selectY - row) == 1) {
				sendDoMove(selectX, selectY, colum, row);
			} else {
				sendSelect(colum, row);
			}
		}

		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Dragging is handled as repeated touches, so dragging from a selected cell into a
		// neighbour sends the swap.
		return touchDown(screenX, screenY, pointer, 0);
	}

	@Override
	public void unselect() {
		selectX = -1;
		selectY = -1;
	}
}
