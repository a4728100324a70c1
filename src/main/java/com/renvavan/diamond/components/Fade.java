/*
 * Covers the camera viewport with a square sprite tinted in the game's clear colour and ramps its
 * alpha over `fadeTime` seconds, either from opaque to clear (fade in) or from clear to opaque
 * (fade out). Each `render` call advances the timer in `process` and then draws. When the time
 * runs out, the fade marks itself finished and calls the optional `FadeEvent` once, which callers
 * use to switch screens behind a covered view.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.renvavan.diamond.IComponent;
import com.renvavan.diamond.LibgdxGame;

public class Fade implements IComponent {

	public static final float DEFAULT_FADE_TIME = 1.0f;
	private final Sprite square;
	private boolean fadeIn = true; // default is FADE IN.
	private boolean isFinish = false;
	private float fadeTime = DEFAULT_FADE_TIME;
	private float timeCount = 0;
	private FadeEvent fadeEvent;
	private final LibgdxGame game;

	public Fade(LibgdxGame game, boolean fadeIn) {
		this.game = game;
		this.fadeIn = fadeIn;
		// Each instance loads its own texture from the file and releases it in `dispose`.
		Texture texture = new Texture(Gdx.files.internal("gfx/square.jpg"));
		square = new Sprite(texture);

		// Only the clear colour's RGB matters in the end, because `process` replaces the alpha
		// before the first draw.
		Color color = game.getClearColor();
		square.setColor(color);

		setSquareSize();
	}

	private void setSquareSize() {
		square.setSize(game.getCamera().viewportWidth,
				game.getCamera().viewportHeight);
		square.setPosition(game.getCamera().getLeft(), game.getCamera()
				.getBottom());
	}

	@Override
	public void dispose() {
		square.getTexture().dispose();
	}

	public void draw(SpriteBatch batch) {
		batch.begin();
		square.draw(batch);
		batch.end();
	}

	public float getFadeTime() {
		return fadeTime;
	}

	@Override
	public boolean isBackgroundMode() {

		return false;
	}

	@Override
	public boolean isFinish() {
		return isFinish;
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void pause() {

	}

	public void process(float delta) {
		// After finishing, the timer and alpha freeze, so the `FadeEvent` fires at most once.
		if (isFinish)
			return;

		timeCount += delta;
		// With the default 1.0 s and 60 frames of about 0.0167 s, the event fires on the first
		// frame whose total exceeds 1.0. That same frame still updates alpha and is drawn.
		if (timeCount > fadeTime) {
			quit();
			if (fadeEvent != null) {
				fadeEvent.stop();
			}
		}

		// `fadeTime` must be positive since it divides the elapsed time. For example, 0.25 s of
		// 1.0 gives alpha 0.25, which fade-in turns into opacity 0.75 and fade-out into 0.25. The
		// clamp keeps the final frame at exactly 0 or 1.
		float alpha = timeCount / fadeTime;
		alpha = MathUtils.clamp(alpha, 0, 1);

		if (fadeIn) { // fade in -> alpha go from 1 to 0.
			Color color = square.getColor();
			color.a = (1 - alpha);
			square.setColor(color);
		} else { // fade out -> alpha go from 0 to 1.
			Color color = square.getColor();
			color.a = alpha;
			square.setColor(color);
		}
	}

	@Override
	public void quit() {
		isFinish = true;
	}

	@Override
	public void render(float delta, SpriteBatch batch) {
		// Processing before drawing makes the very first frame already use the computed alpha, not
		// the colour set in the constructor.
		process(delta);
		draw(batch);
	}

	@Override
	public void resize(int width, int height) {
		setSquareSize();
	}

	@Override
	public void resume() {

	}

	@Override
	public void setBackgroundMode(boolean isBackground) {

	}

	/** the value should be between 0-1. **/
	public void setFadeColor(float r, float g, float b, float a) {
		// Only r, g and b persist, because `process` overwrites the alpha on every frame from the
		// elapsed time.
		square.setColor(r, g, b, a);
	}
	public void setFadeColor(Color color){
		square.setColor(color);
	}

	public void setFadeEvent(FadeEvent fadeEvent) {
		this.fadeEvent = fadeEvent;
	}

	public void setFadeTime(float fadeTime) {
		this.fadeTime = fadeTime;
	}

	@Override
	public void setVisible(boolean visible) {

	}

	/**
	 * Called once, from `process`, on the frame the fade time is exceeded.
	 */
	public interface FadeEvent {
		public void stop();
	}
}
