package com.renvavan.diamond;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

/**
 * Runs a loading screen in three phases: preload waits preloadDelay seconds, load polls the asset
 * manager until it reports done, postload waits postloadDelay seconds and then finishes.
 */
public abstract class AbstractLoadingComponent implements IComponent {
	protected final LibgdxGame game;
	protected final GameCamera camera;
	protected boolean visible = true;
	protected boolean isFinish = false;
	protected int phase = PHASE_PRELOAD;
	private boolean backgroundMode = false;

	public static final int PHASE_LOAD = 1;
	public static final int PHASE_POSTLOAD = 2;
	/**
	 * Preload is 0, load 1, postload 2; render advances with phase++, so the values must stay
	 * consecutive in this order.
	 */
	public static final int PHASE_PRELOAD = PHASE_LOAD - 1;

	private float timeCount = 0.0f;
	protected float preloadDelay = 1.0f;
	protected float postloadDelay = 1.0f;

	protected AssetManager assetManager;

	/**
	 * Load component with normal method to loading assets. no load image or
	 * sound or other asset on this plugin. All of assets are load normally.
	 * 
	 * @param game
	 */
	public AbstractLoadingComponent(LibgdxGame game) {
		this(game, game.camera);
	}

	/**
	 * Load component with normal method to loading assets. no load image or
	 * sound or other asset on this plugin. All of assets are load normally.
	 * 
	 * @param game
	 * @param camera
	 */
	public AbstractLoadingComponent(LibgdxGame game, GameCamera camera) {
		this.game = game;
		this.camera = camera;
	}

	/**
	 * Clear all resource that don't need on release time The easy way is
	 * dispose plocess there.
	 */
	protected abstract void clearResource();

	/**
	 * Draw load process.
	 */
	public abstract void drawLoad(SpriteBatch batch);

	/**
	 * Draw postload process.
	 * 
	 * @param batch
	 */
	public abstract void drawPostoad(SpriteBatch batch);

	/**
	 * Draw preload process.
	 * 
	 * @param sprites
	 */
	public abstract void drawPreload(SpriteBatch sprites);

	/**
	 * Returns progress of the current phase in 0..1. The load phase needs setAssetManager to have
	 * been called first.
	 */
	public float getLoadingRate() {
		if (phase == PHASE_PRELOAD)
			return MathUtils.clamp(timeCount / preloadDelay, 0.0f, 1.0f);
		if (phase == PHASE_LOAD)
			return assetManager.getProgress();
		return MathUtils.clamp(timeCount / postloadDelay, 0.0f, 1.0f);
	}

	public int getPhase() {
		return phase;
	}

	@Override
	public boolean isBackgroundMode() {
		return backgroundMode;
	}

	@Override
	public final boolean isFinish() {
		return isFinish;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void pause() {
	}

	/**
	 * Process load process.
	 * 
	 * @param delta
	 */
	public abstract void processLoad(float delta);

	/**
	 * Process postload process.
	 * 
	 * @param delta
	 */
	public abstract void processPostload(float delta);

	/**
	 * Process on preload process.
	 * 
	 * @param delta
	 */
	public abstract void processPreload(float delta);

	@Override
	public final void quit() {
		isFinish = true;

	}

	/**
	 * Reload preload phase;
	 */
	public final void reload() {
		isFinish = false;
		phase = PHASE_PRELOAD;
		timeCount = 0.0f;
		reloadResource();
	}

	protected abstract void reloadResource();

	@Override
	public final void render(float delta, SpriteBatch batch) {
		if (phase == PHASE_PRELOAD) {
			if (visible) {
				processPreload(delta);
				drawPreload(batch);
			}
			// Time is still counted while hidden, so an invisible loader still moves through its
			// phases.
			timeCount += delta;
			if (timeCount > preloadDelay) {
				// The overshoot is dropped, so the next phase always starts its timer at zero.
				timeCount = 0.0f;
				phase++;
			}
		} else if (phase == PHASE_LOAD) {
			if (visible) {
				processLoad(delta);
				drawLoad(batch);
			}
			// update() loads a slice of the queue per frame and returns true only when everything
			// is loaded.
			if (assetManager.update())
				phase++;
		} else {
			if (visible) {
				processPostload(delta);
				drawPostoad(batch);
			}
			timeCount += delta;
			if (timeCount > postloadDelay) {
				timeCount = 0.0f;
				// Both the finish flag and clearResource happen on the same frame; drawing after
				// this would use freed resources.
				isFinish = true;
				clearResource();
			}
		}
	}

	@Override
	public abstract void resize(int width, int height);

	@Override
	public void resume() {
	}

	public void setAssetManager(AssetManager assetManager) {
		this.assetManager = assetManager;
	}

	@Override
	public void setBackgroundMode(boolean value) {
		backgroundMode = value;
	}

	public AbstractLoadingComponent setDelay(float preloadDelay,
			float postloadDelay) {
		// Delays are clamped to at least 1e-5 so getLoadingRate never divides by zero or a
		// negative value.
		if (preloadDelay < 1e-5f)
			this.preloadDelay = 1e-5f;
		else
			this.preloadDelay = preloadDelay;

		if (postloadDelay < 1e-5f)
			this.postloadDelay = 1e-5f;
		else
			this.postloadDelay = postloadDelay;
		return this;
	}

	@Override
	public void setVisible(boolean value) {
		visible = value;
	}
}
