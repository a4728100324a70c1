package com.renvavan.diamond;

import java.util.HashMap;

import android.app.Activity;
import android.os.Handler;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Runs the game's components: each frame every listed component renders, in the order it was
 * added, then the finished ones are removed and disposed. The game exits once only components in
 * background mode are left.
 * 
 * The Activity and Handler are kept as exactly those types: on a desktop start android.* is not on
 * the class path, and a field of a super type would make the verifier load them.
 */
public abstract class LibgdxGame implements ApplicationListener {
	public static final float CAMERA_WIDTH = 480;
	public static final float CAMERA_HEIGHT = 768;

	/**
	 * Static so getAndroidContext works without the game instance; each construction overwrites
	 * it, with null on desktop.
	 */
	private static Activity androidContext;

	protected GameCamera camera;
	private SpriteBatch batch;
	private final Color clearColor = new Color(0, 0, 0, 1);
	private final SnapshotArray<IComponent> components = new SnapshotArray<IComponent>(IComponent.class);
	private final HashMap<String, Object> attributes = new HashMap<String, Object>();
	private final Activity activity;
	private final Handler handler;
	private boolean exited = false;

	public LibgdxGame() {
		// Desktop start: no Activity and no Handler.
		this(null, null);
	}

	public LibgdxGame(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		androidContext = activity;
	}

	public static Activity getAndroidContext() {
		return androidContext;
	}

	public abstract void initGameComponents();

	@Override
	public void create() {
		camera = new GameCamera(CAMERA_WIDTH, CAMERA_HEIGHT);
		batch = new SpriteBatch();
		// The batch needs the camera, so the camera is made first.
		updateSpriteBatchProjection();
		// Back opens the menus of the screens instead of closing the activity.
		Gdx.input.setCatchKey(Keys.BACK, true);
		// Components are created last, once the camera and batch exist.
		initGameComponents();
	}

	@Override
	public void resize(int width, int height) {
		camera.resize(width, height);
		// The camera's matrix changed, so the batch projection is refreshed before components
		// resize.
		updateSpriteBatchProjection();
		// begin and end snapshot the list: components added or removed during the loop do not
		// change the items iterated.
		IComponent[] items = components.begin();
		for (int i = 0, n = components.size; i < n; i++)
			items[i].resize(width, height);
		components.end();
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		float delta = Gdx.graphics.getDeltaTime();
		IComponent[] items = components.begin();
		for (int i = 0, n = components.size; i < n; i++)
			items[i].render(delta, batch);
		components.end();

		boolean foreground = false;
		// Backwards, so removeIndex does not skip the next component.
		for (int i = components.size - 1; i >= 0; i--) {
			IComponent component = components.get(i);
			if (component.isFinish()) {
				// Unlisted before dispose, outside the snapshot loop.
				components.removeIndex(i);
				component.dispose();
			} else if (!component.isBackgroundMode())
				foreground = true;
		}
		// With no components, or only background ones, the game exits; exited keeps exit from
		// being called again each frame until the app stops.
		if (!foreground && !exited) {
			exited = true;
			Gdx.app.exit();
		}
	}

	@Override
	public void pause() {
		IComponent[] items = components.begin();
		for (int i = 0, n = components.size; i < n; i++)
			items[i].pause();
		components.end();
	}

	@Override
	public void resume() {
		IComponent[] items = components.begin();
		for (int i = 0, n = components.size; i < n; i++)
			items[i].resume();
		components.end();
	}

	@Override
	public void dispose() {
		IComponent[] items = components.begin();
		for (int i = 0, n = components.size; i < n; i++)
			items[i].dispose();
		components.end();
		// Components are disposed first, then dropped along with the attributes.
		components.clear();
		attributes.clear();
		batch.dispose();
	}

	public void addComponent(IComponent component) {
		components.add(component);
	}

	/**
	 * Unlists the component without disposing it, so it can be added again.
	 */
	public void removeComponent(IComponent component) {
		// Identity comparison, as in containComponent.
		components.removeValue(component, true);
	}

	public boolean containComponent(IComponent component) {
		return components.contains(component, true);
	}

	public GameCamera getCamera() {
		return camera;
	}

	public Color getClearColor() {
		// The returned color is the live one; changing it changes the next frame's clear color.
		return clearColor;
	}

	public void updateSpriteBatchProjection() {
		// A caller that moves or zooms the camera calls this, since only resize does.
		batch.setProjectionMatrix(camera.combined);
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public void removeAttribute(String key) {
		attributes.remove(key);
	}

	public Activity getAndroidActivity() {
		return activity;
	}

	public Handler getHandler() {
		return handler;
	}
}
