/*
 * A sprite-based button that reads raw touch input as an InputProcessor, converts window
 * coordinates to game coordinates through the GameCamera, and shows an up or a down sprite. A
 * press must start inside the up sprite's bounds, dragging outside cancels it, and a release
 * inside while still pressed plays the sound and calls the listener. Optional content sprites are
 * centered over the button by update, which each position setter calls. setImage has to come
 * before drawing, positioning or touch handling, because those use upTouch and downTouch without
 * null checks. Every input method returns false, so events still reach other processors.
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

public class TextureButton implements IButton, InputProcessor {
    /**
     * True from a press inside the bounds until release or a drag outside; draw uses it to pick
     * the sprite.
     */
    public boolean isTouched;

    /**
     * When false, the touch methods ignore events and leave isTouched as it is.
     */
    public boolean enable = true;
    private IButton.onTouchListener listener;
    private Sound btnSound;
    /**
     * Added to the centered content position in update.
     */
    private float offsetX = 0, offsetY = 0;

    private final GameCamera mCamera;
    /**
     * upTouch and downTouch are the button backgrounds and texUp and texDown optional content;
     * every hit test uses only the upTouch bounds.
     */
    private Sprite upTouch, downTouch, texUp, texDown;

    public TextureButton(GameCamera camera) {
        mCamera = camera;
    }

    @Override
    public TextureButton clone() {
        // Each sprite is copied into a new Sprite, so moving the clone does not move this button;
        // listener, sound, offset and enable are not copied. Both backgrounds get the upTouch
        // bounds, and update then centers the content.
        TextureButton btn = new TextureButton(mCamera);
        btn.setImage(new Sprite(upTouch), new Sprite(downTouch));
        btn.setContentTexture(texUp == null ? null : new Sprite(texUp),
                texDown == null ? null : new Sprite(texDown));
        btn.setColor(Color.WHITE);
        btn.setBound(upTouch.getBoundingRectangle());
        btn.update();
        return btn;
    }

    @Override
    public void draw(SpriteBatch spriteBatch) {
        // Missing content sprites are skipped, so a button can be drawn with only its background.
        if (isTouched) {
            downTouch.draw(spriteBatch);
            if (texDown != null) {
                texDown.draw(spriteBatch);
            }
        } else {
            upTouch.draw(spriteBatch);
            if (texUp != null) {
                texUp.draw(spriteBatch);
            }
        }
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
    public void process(float delta) {
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        // A cancel is treated as a release, so it still fires the listener if the pointer is
        // inside and the press was not cancelled.
        return touchUp(screenX, screenY, pointer, button);
    }

    /**
     * Does not call update, so content sprites are not re-centered until update or a position
     * setter runs.
     */
    @Override
    public void setBound(float x, float y, float width, float height) {
        upTouch.setBounds(x, y, width, height);
        downTouch.setBounds(x, y, width, height);
    }

    @Override
    public void setBound(Rectangle rect) {
        upTouch.setBounds(rect.x, rect.y, rect.width, rect.height);
        downTouch.setBounds(rect.x, rect.y, rect.width, rect.height);
    }

    @Override
    public void setColor(Color color) {
    }

    public void setContentTexture(Sprite up, Sprite down) {
        texUp = up;
        texDown = down;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public void setFont(BitmapFont font) {
    }

    @Override
    public void setImage(Sprite up, Sprite down) {
        upTouch = up;
        downTouch = down;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void setOnTouchListener(IButton.onTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Moves both backgrounds, then re-centers the content on the new position.
     */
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
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (enable) {
            // The window point is converted to game coordinates before testing it against the
            // upTouch bounds.
            Vector3 tmp = GameCamera.fromWindowToGameCoordinate(mCamera, x, y);
            if (upTouch.getBoundingRectangle().contains(tmp.x, tmp.y)) {
                isTouched = true;
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (enable) {
            final Vector3 tmp = GameCamera.fromWindowToGameCoordinate(mCamera, x, y);
            // Only clears the press; dragging back inside does not set it again.
            if (!upTouch.getBoundingRectangle().contains(tmp.x, tmp.y)) {
                isTouched = false;
            }
        }

        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (enable) {
            final Vector3 vec3 = GameCamera.fromWindowToGameCoordinate(mCamera, x, y);
            // Both conditions are needed: a press that starts outside and is dragged in and
            // released inside leaves isTouched false, so nothing fires.
            if (isTouched && upTouch.getBoundingRectangle().contains(vec3.x, vec3.y)) {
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
        if (texUp != null) {
            texUp.setX(upTouch.getX() + (upTouch.getWidth() - texUp.getWidth()) / 2 + offsetX);
            texUp.setY(upTouch.getY() + (upTouch.getHeight() - texUp.getHeight()) / 2 + offsetY);
        }

        if (texDown != null) {
            texDown.setX(upTouch.getX() + (upTouch.getWidth() - texDown.getWidth()) / 2 + offsetX);
            texDown.setY(upTouch.getY() + (upTouch.getHeight() - texDown.getHeight()) / 2 + offsetY);
        }
    }
}
