package com.renvavan.diamond;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvavan.diamond.ui.AnimatedSprite;

/**
 * Default loading components for use before your real loading components. after
 * your real loading components background load is done, you light notify to
 * this component to process another frame for make sure all of your real
 * loading component can be draw. with this method you get good experience on
 * loading screen.
 * 
 * 
 */
public class GameLoading extends AbstractLoadingComponent {

	private AnimatedSprite loadSprite;
	private TextureAtlas loadTexture;

	/**
	 * Loading screen showing an animated sprite from gfx/loading.pack.
	 * 
	 * @param game
	 */
	public GameLoading(LibgdxGame game) {
		super(game);
		init();
	}

	/**
	 * Loading screen showing an animated sprite from gfx/loading.pack.
	 * 
	 * @param game
	 * @param camera
	 */
	public GameLoading(LibgdxGame game, GameCamera camera) {
		super(game, camera);
		init();
	}

	@Override
	protected void clearResource() {
		// Runs when postload ends; reload calls init again to recreate the atlas.
		dispose();
	}

	@Override
	public void dispose() {
		if (loadTexture != null) {
			loadTexture.dispose();
			loadTexture = null;
			loadSprite = null;
		}
	}

	@Override
	public void drawLoad(SpriteBatch batch) {
		batch.begin();
		loadSprite.draw(batch);
		batch.end();
	}

	@Override
	public void drawPostoad(SpriteBatch batch) {
		batch.begin();
		// fade out while the postload phase runs
		loadSprite.draw(batch, 1.0f - getLoadingRate());
		
		batch.end();
	}

	@Override
	public void drawPreload(SpriteBatch batch) {
		batch.begin();
		// fade in while the preload phase runs
		loadSprite.draw(batch, getLoadingRate());
		
		batch.end();
	}

	private void init() {
		preloadDelay = 0.5f;
		postloadDelay = 0.5f;

		// On reload, init runs again, so existing objects are reused and only missing ones are
		// recreated.
		if (loadTexture == null) {
			loadTexture = new TextureAtlas(
					Gdx.files.internal("gfx/loading.pack"));
		}

		if (loadSprite == null)
			loadSprite = new AnimatedSprite(loadTexture, "loading");
		loadSprite.setSize(480, 150);
		// The sprite is centered in the preferred camera size, not the real screen size.
		loadSprite.setPosition((camera.camWidth - loadSprite.getWidth()) / 2,
				(camera.camHeight - loadSprite.getHeight()) / 2);
		loadSprite.setAnimationRate(8);
		loadSprite.loop(true);
		loadSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}

	@Override
	public void processLoad(float delta) {
		loadSprite.update(delta);
	}

	@Override
	public void processPostload(float delta) {
		processLoad(delta);
	}

	@Override
	public void processPreload(float delta) {
		processLoad(delta);
	}

	@Override
	protected void reloadResource() {
		init();
	}

	@Override
	public void resize(int w, int h) {
	}
}
