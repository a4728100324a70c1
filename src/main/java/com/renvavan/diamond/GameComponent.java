package com.renvavan.diamond;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Abstract base class for component can execute on game.
 * 
 * The component have 3 mode: Preload, Load and PostLoad. You can use preload
 * phase to load image in preload and can use in post load. Use load phase for
 * your custom load mechanism. Call setLoadingComponent(AbstractLoadingComponent)
 * with your optional loading method.
 * 
 */
public abstract class GameComponent implements IComponent {
	/**
	 * Runs the loading component until it finishes, then calls loadComplete once and afterwards
	 * process and draw every frame.
	 */
	protected final LibgdxGame game;
	protected final GameCamera camera;
	protected final AssetManager assetManager;
	protected boolean visible = true;
	protected boolean isFinish = false;
	private boolean loadDone = false;
	private boolean loadFromResume = false;
	private boolean firstLoad = true;
	private boolean backgroundMode = false;
	private AbstractLoadingComponent loadingComponent = null;
	private boolean skipOneFrame = false;
	private final boolean outerAssetManager;

	/**
	 * Create component with main camera of game and built-in loading
	 * componement
	 * 
	 * @param game
	 *            the game pointer.
	 */
	public GameComponent(LibgdxGame game) {
		this(game, game.camera, null, null);
	}

	/**
	 * Create component with main camera of game and built-in loading
	 * componement
	 * 
	 * @param game
	 *            the game pointer.
	 */
	public GameComponent(LibgdxGame game, AssetManager assetManager) {
		this(game, game.camera, null, assetManager);
	}

	/**
	 * Create component with own camera and built-in loading componement.
	 * 
	 * @param game
	 *            the game pointer.
	 * @param camera
	 *            the camera for current component.
	 */
	public GameComponent(LibgdxGame game, GameCamera camera) {
		this(game, camera, null, null);
	}

	/**
	 * Create component with own camera and loadingComponent.
	 * 
	 * @param game
	 *            the game pointer.
	 * @param camera
	 *            the camera for current component.
	 * @param loadingComponent
	 *            the loading component during load proccess. its can be null
	 *            then built-in loading will use to show loading screen. for
	 *            good experience, use your own loading component but remember
	 *            this screen can't using other assets, it's only use to show
	 *            loading screen during the assets load.
	 */
	public GameComponent(LibgdxGame game, GameCamera camera,
			AbstractLoadingComponent loadingComponent, AssetManager outerAssetManager) {
		this.game = game;
		this.camera = camera;
		if (outerAssetManager == null) {
			this.assetManager = new AssetManager();
			// A private asset manager is also set as Texture's manager so managed textures reload
			// after context loss; it is disposed with this component.
			Texture.setAssetManager(this.assetManager);
			this.outerAssetManager = false;
		} else {
			this.assetManager = outerAssetManager;
			this.outerAssetManager = true;
		}
		// loadContent only queues assets; they are loaded during the loading component's load
		// phase.
		loadContent(this.assetManager);
		setLoadingComponent(loadingComponent == null ? new EmptyLoading(game,
				camera) : loadingComponent);
		// Input is cleared until this component sets its own processor.
		Gdx.input.setInputProcessor(null);
	}

	/**
	 * Release component content and other object allocated in this component
	 */
	@Override
	public void dispose() {
		// A shared asset manager belongs to its owner and is not disposed here.
		if (!outerAssetManager)
			assetManager.dispose();
		loadingComponent.dispose();
		isFinish = true;
	}

	/**
	 * Draw process after all of asset loaded.
	 * 
	 * @param spriteBatch
	 */
	public abstract void draw(SpriteBatch spriteBatch);

	/**
	 * execute component.
	 * 
	 * @return
	 */
	public final GameComponent execute() {
		game.addComponent(this);
		return this;
	}

	/**
	 * Get asset manager.
	 * 
	 * @return
	 */
	public AssetManager getAssetManager() {
		return assetManager;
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

	/**
	 * Update component content after all assets are loaded, load event received
	 * by component. After this method, the process and draw will be called to
	 * update game screen.
	 */
	public abstract void loadComplete();

	/**
	 * Load all of necessary resource on this phase.
	 * 
	 * @param assetManager
	 *            the asset loader manager.
	 */
	public abstract void loadContent(AssetManager assetManager);

	@Override
	public void pause() {
	}

	/**
	 * Game mechanism can be process on this method.
	 * 
	 * @param delta
	 *            the elapsed time between frames
	 */
	public abstract void process(float delta);

	@Override
	public void quit() {
		isFinish = true;

	}

	public final void remove() {
		game.removeComponent(this);
	}

	@Override
	public final void render(float delta, SpriteBatch spriteBatch) {
		// The frame after loadComplete is skipped so any setup done there takes effect before the
		// first draw.
		if (skipOneFrame) {
			skipOneFrame = false;
		} else if (!loadDone && !loadingComponent.isFinish()) {
			loadingComponent.render(delta, spriteBatch);
		} else {
			loadDone = true;
			// loadComplete runs only on the first load; a reload after resume calls resumeComplete
			// instead.
			if (firstLoad && !loadFromResume) {
				firstLoad = false;
				skipOneFrame = true;
				loadComplete();
			} else if (loadFromResume) {
				loadFromResume = false;
				resumeComplete();
			}
			if (visible) {
				process(delta);
				draw(spriteBatch);
			}
		}
	}

	public void resetInput() {
		// Blocks until every queued asset has finished loading.
		assetManager.finishLoading();
	}

	@Override
	public abstract void resize(int w, int h);

	@Override
	public void resume() {
		// Only a component that had finished loading counts as resuming; otherwise the next
		// completion is treated as the first load.
		if (loadDone)
			loadFromResume = true;
		loadDone = false;
		loadingComponent.reload();
	}

	protected void resumeComplete() {
	}

	@Override
	public void setBackgroundMode(boolean value) {
		backgroundMode = value;
	}

	/**
	 * set your loading component to show during asset loading. for good
	 * experience, use your own loading component but remember this screen can't
	 * using other assets, it's only use to show loading screen during the
	 * assets load.
	 * 
	 * @param component
	 *            the loading component.
	 * @return
	 */
	public GameComponent setLoadingComponent(AbstractLoadingComponent component) {
		// A null argument keeps the current loading component.
		if (component != null) {
			loadingComponent = component;
			loadingComponent.setAssetManager(assetManager);
		}
		return this;
	}

	@Override
	public void setVisible(boolean value) {
		visible = value;
	}
}
