/*
 * Draws a touchable button from two sprites and centred text, and turns screen touches into a
 * click. A press inside the up sprite's bounds sets isTouched, a drag outside clears it, and a
 * release inside while still pressed plays the sound and calls the listener. Screen points go
 * through GameCamera into game coordinates before each test. setImage must come before any call
 * that reads the sprites, and update must run after the sprites move or the text changes so the
 * cached text position stays current.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.renvavan.diamond.GameCamera;

public class Button implements InputProcessor, IButton {

	private final GameCamera mCamera;

	/**
	 * Text hiển thị trên button
	 */
	private String mText;

	private BitmapFont mFont;

	/** Hình button lúc chưa chạm **/
	private Sprite upTouch;
	/** hình button lúc chạm vào **/
	private Sprite downTouch;

	/** cho phép/ k cho phép button nhận chạm **/
	public boolean enable = true;

	/** quản lý trạng thái chạm **/
	public boolean isTouched;

	/** for play button sound **/
	private Sound btnSound;

	/**
	 * The font takes this colour only while the text is drawn; backupColor holds the font's own
	 * colour so it can be put back afterwards.
	 */
	private final Color fontColor = new Color(Color.WHITE);
	private final Color backupColor = new Color(Color.WHITE);

	private onTouchListener listener;

	private float textX;
	private float textY;
	/**
	 * Added to textY in update, so a change shows only after the next update call.
	 */
	public float textAlignY = 0;

	public Button(GameCamera camera) {
		mCamera = camera;
	}

	@Override
	public Button clone() {
		Button btn = new Button(mCamera);
		btn.setFont(mFont);
		btn.setImage(new Sprite(upTouch), new Sprite(downTouch));
		btn.setText(mText);
		btn.setColor(Color.WHITE);

		btn.setBound(upTouch.getBoundingRectangle());

		btn.update();
		return btn;
	}

	@Override
	public void draw(SpriteBatch batch) {
		// The down sprite shows while a press that began inside is held, giving pressed feedback
		// before any click fires.
		if (isTouched) {
			downTouch.draw(batch);
		} else {
			upTouch.draw(batch);
		}
		
		if (mFont != null) {
			// The font may be shared, for instance by clones, so its colour is saved and restored
			// to keep other text from picking up this button's colour.
			backupColor.set(mFont.getColor());
			mFont.setColor(fontColor);
			mFont.draw(batch, mText, textX, textY);
			mFont.setColor(backupColor);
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

	public void setColor(float r, float g, float b, float a) {
		fontColor.set(r, g, b, a);
	}

	@Override
	public void setColor(Color color) {
		fontColor.set(color);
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
		// textX depends on the text width, so call update after this.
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

	public void swapUpDown() {
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Every handler returns false, so the event still reaches the other processors.
		if (enable) {
			Vector3 t = GameCamera
					.fromWindowToGameCoordinate(mCamera, screenX, screenY);

			if (upTouch.getBoundingRectangle().contains(t.x, t.y)) {
				isTouched = true;
			}
		}

		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (enable) {
			Vector3 t = GameCamera
					.fromWindowToGameCoordinate(mCamera, screenX, screenY);

			if (!upTouch.getBoundingRectangle().contains(t.x, t.y)) {
				isTouched = false;
			}
		}

		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (enable) {
			Vector3 t = GameCamera
					.fromWindowToGameCoordinate(mCamera, screenX, screenY);

			// A release fires only if the same press started inside the bounds; any release ends
			// the press.
			if (isTouched && upTouch.getBoundingRectangle().contains(t.x, t.y)) {
				isTouched = false;
				if (btnSound != null) {
					btnSound.play();
				}

				if (listener != null) {
					listener.touch();
				}
			} else {
				isTouched = false;
			}
		}

		return false;
	}

	@Override
	public void update() {
		if (mFont != null) {
			// Example: width 200, text width 80, x 50 gives textX (200-80)/2+50 = 110; height 60,
			// cap height 20, y 100, textAlignY 0 gives textY (60+20)/2+100 = 140.
			textX = (upTouch.getWidth() - new GlyphLayout(mFont, mText).width) / 2
					+ upTouch.getX();
			textY = (upTouch.getHeight() + mFont.getCapHeight()) / 2
					+ upTouch.getY() + textAlignY;
		}
	}

}
