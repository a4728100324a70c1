/*
 * Shows a static screen with a background, a thin decorative bar, a "coming soon" image and a
 * single back button, all laid out around the camera's centre and bottom edge. The constructor
 * clears input, and `loadComplete` (which runs after the atlases queued in `loadContent` have
 * loaded) builds every sprite and then hands input to a multiplexer holding only the back button.
 * Touching that button quits this screen and starts the menu. `resetInput` lets another component
 * give input back to this screen after taking it.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.IButton;

public class RandomScreen extends GameComponent {

	private static final float CMS_HEIGHT = 163.20001f;
	private static final float CMS_WIDTH = 189f;
	private static final float QUIT_WIDTH = 43.800003f;
	private static final float QUIT_HEIGHT = 43.800003f;
	private static final float DECOR_HEIGHT = 2.9999998f;
	private static final float DECOR_WIDTH = 294.59998f;
	private static final float BG_WIDTH = 343.8f;
	private static final float BG_HEIGHT = 599.99994f;

	private static final float BORDER_QUIT_Y_GAP = 70f;
	private static final float CENTER_CMS_Y_GAP = 150f;

	private static final float BG_TEX_W = 573;
	private static final float BG_TEX_H = 1000;

	private static final float CMS_TEX_W = 315;
	private static final float CMS_TEX_H = 272;
	private static final float QUIT_TEX_W = 73;
	private static final float QUIT_TEX_H = 73;
	private static final float DECOR_TEX_W = 491;
	private static final float DECOR_TEX_H = 5f;

	private Sprite bgSprite, comingSoon;
	private Button quitButton;
	private Sprite decor;
	private InputMultiplexer inputMulti;
	private float cameraLeft, cameraTop, cameraRight, cameraBottom;
	private float cameraViewWidth, cameraViewHeight;
	private float screenCenterX, screenCenterY;

	public RandomScreen(LibgdxGame game) {
		super(game);
		// Clearing the processor means no touches reach the previous screen or this one until
		// `loadComplete` installs the multiplexer.
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void draw(SpriteBatch batch) {
		batch.begin();
		bgSprite.draw(batch);
		decor.draw(batch);
		comingSoon.draw(batch);
		quitButton.draw(batch);
		batch.end();
	}

	@Override
	public void loadComplete() {
		// The camera bounds are copied once here, so later camera changes do not move anything
		// already laid out.
		cameraLeft = camera.getLeft();
		cameraTop = camera.getTop();
		cameraRight = camera.getRight();
		cameraBottom = camera.getBottom();
		cameraViewWidth = camera.viewportWidth;
		cameraViewHeight = camera.viewportHeight;

		screenCenterX = cameraLeft + cameraViewWidth / 2;
		screenCenterY = cameraBottom + cameraViewHeight / 2;

		TextureAtlas button = assetManager.get("gfx/buttons.pack",
				TextureAtlas.class);
		TextureAtlas chordScreen = assetManager.get("gfx/chordScreen.pack",
				TextureAtlas.class);
		TextureAtlas profilePack = assetManager.get("gfx/profile.pack",
				TextureAtlas.class);

		bgSprite = chordScreen.createSprite("bg");
		// Height fills the camera view and width keeps the texture's aspect ratio, e.g. a view
		// height of 800 gives 573 / 1000 * 800 = 458.4 wide, centred on `screenCenterX`.
		bgSprite.setSize(BG_TEX_W / BG_TEX_H * cameraViewHeight,
				cameraViewHeight);
		bgSprite.setPosition(screenCenterX - bgSprite.getWidth() / 2,
				cameraBottom);

		quitButton = new Button(camera);
		quitButton.setImage(chordScreen.createSprite("back_tron"),
				chordScreen.createSprite("back_tron_in"));
		// The button is centred horizontally with its bottom edge 70 units above the camera's
		// bottom.
		quitButton.setBound(screenCenterX - QUIT_WIDTH / 2, cameraBottom
				+ BORDER_QUIT_Y_GAP, QUIT_WIDTH, QUIT_HEIGHT);
		quitButton.update();
		quitButton.setOnTouchListener(new IButton.onTouchListener() {
			@Override
			public void touch() {
				// This screen is quit before the menu is started, so only the menu remains.
				quit();
				new Menu(game).execute();
			}
		});

		decor = chordScreen.createSprite("tachdoi");
		decor.setSize(DECOR_WIDTH, DECOR_HEIGHT);
		// This must run after the quit button's bounds are set, because it reads `getY()`; it
		// places the bar's bottom edge at the button's vertical middle.
		decor.setPosition(screenCenterX - decor.getWidth() / 2, quitButton.getY() + QUIT_HEIGHT / 2);

		comingSoon = profilePack.createSprite("comingsoon");
		comingSoon.setSize(CMS_WIDTH, CMS_HEIGHT);
		// The image is centred horizontally, and its bottom edge sits 150 units above the screen
		// centre.
		comingSoon.setPosition(screenCenterX - CMS_WIDTH / 2,
				screenCenterY + CENTER_CMS_Y_GAP);

		// Only the quit button is registered, so no other touch handling runs while this screen
		// has input.
		inputMulti = new InputMultiplexer();
		inputMulti.addProcessor(quitButton);

		Gdx.input.setInputProcessor(inputMulti);
	}

	@Override
	public void loadContent(AssetManager asset) {
		// `loadComplete` fetches only the three atlases from the manager; all four assets must
		// finish loading before it runs.
		asset.load("font/namePage.fnt", BitmapFont.class);
		asset.load("gfx/buttons.pack", TextureAtlas.class);
		asset.load("gfx/chordScreen.pack", TextureAtlas.class);
		asset.load("gfx/profile.pack", TextureAtlas.class);
	}

	@Override
	public void process(float dt) {
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void resetInput() {
		// This reinstalls the multiplexer built in `loadComplete`, so it relies on that method
		// having run first.
		Gdx.input.setInputProcessor(inputMulti);
	}

}
