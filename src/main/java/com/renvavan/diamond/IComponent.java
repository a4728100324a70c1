package com.renvavan.diamond;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A part of the game that LibgdxGame renders every frame, in the order it was added.
 */
public interface IComponent {
	void render(float delta, SpriteBatch batch);

	void resize(int width, int height);

	void pause();

	void resume();

	void dispose();

	void quit();

	/**
	 * True gets the component removed and disposed by LibgdxGame after the frame's render.
	 */
	boolean isFinish();

	boolean isVisible();

	void setVisible(boolean value);

	/**
	 * A background component does not keep the game from exiting.
	 */
	boolean isBackgroundMode();

	void setBackgroundMode(boolean value);
}
