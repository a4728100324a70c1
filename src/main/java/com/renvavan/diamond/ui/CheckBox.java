/*
 * Draws a check box from two sprites with a text label to its right, and reports taps on the box.
 * It shows the down sprite while isChecked is true. A touch down inside the up sprite's bounds, in
 * game coordinates from GameCamera, plays the sound and calls the listener. The checked state
 * changes only through setChecked, never by touch. update places the label and must run after the
 * box moves.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.renvavan.diamond.GameCamera;

public class CheckBox implements IButton, InputProcessor {

	private final GameCamera mCamera;
	
	/** khoảng cách giữa checkbox và text **/
	private static final float GAP = 10f;

	private String mText;

	private BitmapFont mFont;
	private Sprite upTouch;
	private Sprite downTouch;

	private boolean isChecked;

	/** cho phép/ k cho phép button nhận chạm **/
	private boolean enable = true;

	/** for play button sound **/
	private Sound btnSound;

	private IButton.onTouchListener listener;

	private float textX;
	private float textY;

	public CheckBox(GameCamera camera) {
		mCamera = camera;
	}

	@Override
	public CheckBox clone() {
		CheckBox checkBox = new CheckBox(mCamera);
		checkBox.setFont(mFont);
		checkBox.setImage(new Sprite(upTouch), new Sprite(downTouch));
		checkBox.setText(mText);
		checkBox.setColor(Color.WHITE);

		checkBox.setBound(upTouch.getBoundingRectangle());

		checkBox.update();
		return checkBox;
	}

	@Override
	public void draw(SpriteBatch batch) {
		// The shown sprite follows the checked state, not whether a touch is held.
		if (isChecked) {
			downTouch.draw(batch);
		} else {
			upTouch.draw(batch);
		}
		if (mFont != null) {
			mFont.draw(batch, mText, textX, textY);
		}
	}

	@Override
	public void process(float delta) {

	}

	public float getX() {
		return upTouch.getX();
	}

	public float getY() {
		return upTouch.getY();
	}

	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public void setBound(float x, float y, float w, float h) {
		upTouch.setBounds(x, y, w, h);
		downTouch.setBounds(x, y, w, h);
	}

	@Override
	public void setBound(Rectangle bond) {
		upTouch.setBounds(bond.x, bond.y, bond.width, bond.height);
		downTouch.setBounds(bond.x, bond.y, bond.width, bond.height);
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	@Override
	public void setColor(Color color) {
		if (mFont != null) {
			mFont.setColor(color);
		}
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public void setFont(BitmapFont font) {
		mFont = font;
	}

	@Override
	public void setImage(Sprite upTouch, Sprite downTouch) {
		this.upTouch = upTouch;
		this.downTouch = downTouch;
	}

	@Override
	public void setOnTouchListener(onTouchListener listener) {
		this.listener = listener;
	}

	public void setPosition(float x, float y) {
		upTouch.setX(x);
		upTouch.setY(y);
		downTouch.setX(x);
		downTouch.setY(y);

		update();
	}

	@Override
	public void setSound(Sound sound) {
		btnSound = sound;
	}

	@Override
	public void setText(String text) {
		mText = text;
	}

	public void setX(float x) {
		upTouch.setX(x);
		downTouch.setX(x);

		update();
	}

	public void setY(float y) {
		upTouch.setY(y);
		downTouch.setY(y);

		update();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (enable) {
			Vector3 t = GameCamera
					.fromWindowToGameCoordinate(mCamera, screenX, screenY);

			if (upTouch.getBoundingRectangle().contains(t.x, t.y)) {
				if (btnSound != null) {
					btnSound.play();
				}

				if (listener != null) {
					listener.touch();
				}
			}
		}

		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public void update() {
		if (mFont != null) {
			// Example: box x 20, width 40 gives textX 10 + 60 = 70; height 40, cap height 16, y
			// 100 gives textY (40+16)/2+100 = 128.
			textX = GAP + (upTouch.getWidth() + upTouch.getX());
			textY = (upTouch.getHeight() + mFont.getCapHeight()) / 2
					+ upTouch.getY();
		}
	}

}
