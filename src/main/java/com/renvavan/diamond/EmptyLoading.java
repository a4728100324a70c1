package com.renvavan.diamond;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * The default loading component: it shows nothing and has no delay, so a component starts as soon
 * as its assets are loaded.
 */
public class EmptyLoading extends AbstractLoadingComponent {

	public EmptyLoading(LibgdxGame game, GameCamera camera) {
		super(game, camera);
		// Every hook below is empty: nothing is drawn, loaded or freed.
		setDelay(0, 0);
	}

	@Override
	protected void clearResource() {
	}

	@Override
	public void drawLoad(SpriteBatch batch) {
	}

	@Override
	public void drawPostoad(SpriteBatch batch) {
	}

	@Override
	public void drawPreload(SpriteBatch sprites) {
	}

	@Override
	public void processLoad(float delta) {
	}

	@Override
	public void processPostload(float delta) {
	}

	@Override
	public void processPreload(float delta) {
	}

	/**
	 * No resources are held, so there is nothing to clear or reload.
	 */
	@Override
	protected void reloadResource() {
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void dispose() {
	}
}
