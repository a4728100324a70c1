/*
 * Shows a help image with a Back button. `loadContent` queues the button atlas, the help texture
 * and the tap sound, and `loadComplete` builds the sprite, the button and its input wiring.
 * Touching Back starts a fade-out `Fade`. When it ends, this component quits, a `Menu` is executed
 * and a fade-in `Fade` is added.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.IButton;

public class Help extends GameComponent {

	private final float BTN_WIDTH = 256f;
	private final float BTN_HEIGHT = 85.5f;
	private Button backBtn;
	private BitmapFont font;
	private Sprite helpSprite;
	private InputMultiplexer inputMulti;
	/**
	 * Set after the first Back touch; the input processor stays active during the fade, so this
	 * flag is what stops repeat touches from starting more fades.
	 */
	private boolean quit;

	public Help(LibgdxGame game) {
		super(game, game.getCamera());
	}

	@Override
	public void dispose() {
		// The font is made here, not by the asset manager, so it is released here.
		if (font != null) {
			font.dispose();
		}
		super.dispose();
	}

	@Override
	public void draw(SpriteBatch batch) {

		batch.begin();
		helpSprite.draw(batch);
		backBtn.draw(batch);
		batch.end();
	}

	@Override
	public void loadComplete() {

		Sound tapSound = null;
		if (Setting.isSoundOn())
			tapSound = assetManager.get("sound/capture2.ogg", Sound.class);

		TextureAtlas atlas = assetManager.get("gfx/btn.pack", TextureAtlas.class);
		Texture helpTexture = assetManager.get("gfx/help.png", Texture.class);
		// Linear filtering smooths the image, which is stretched to the viewport width below.
		helpTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		Sprite btnUpSprite = atlas.createSprite("btnUp");
		Sprite btnDownSprite = atlas.createSprite("btnDown");

		font = new BitmapFont();
		helpSprite = new Sprite(helpTexture);
		// Width is used for both dimensions, so the image is drawn as a square whose side equals
		// the viewport width, lifted 100 units above the bottom to leave room for the button.
		helpSprite.setSize(camera.viewportWidth, camera.viewportWidth);
		helpSprite.setPosition(camera.getLeft(),
				camera.getBottom() + 100f);

		backBtn = new Button(camera);
		backBtn.setFont(font);
		backBtn.setImage(btnUpSprite, btnDownSprite);
		backBtn.setText("Back");
		backBtn.setColor(Color.WHITE);
		// The left edge is half the viewport width minus half the button width: with a 480-wide
		// viewport, 240 - 128 = 112; the button sits 20 units above the bottom.
		backBtn.setBound(camera.viewportWidth / 2 - BTN_WIDTH / 2,
				camera.getBottom() + 20f, BTN_WIDTH, BTN_HEIGHT);
		backBtn.update();
		backBtn.setSound(tapSound);

		backBtn.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				if (!quit) {
					System.out.println("To Menu!");
					Fade fade = new Fade(game, false);
					fade.setFadeEvent(new Fade.FadeEvent() {

						@Override
						public void stop() {
							// Runs only after the fade-out completes, so this screen is swapped
							// for the menu while fully covered, and the new fade-in then reveals
							// the menu.
							quit();
							new Menu(game).execute();
							Fade fadeIn = new Fade(game, true);
							game.addComponent(fadeIn);
						}
					});
					game.addComponent(fade);
					quit = true;
				}
			}
		});
		inputMulti = new InputMultiplexer();
		inputMulti.addProcessor(backBtn);
		// The multiplexer holds only the Back button, so it alone receives input while help is
		// shown.
		Gdx.input.setInputProcessor(inputMulti);
	}

	@Override
	public void loadContent(AssetManager assetsManager) {
		assetsManager.load("gfx/btn.pack", TextureAtlas.class);
		assetsManager.load("gfx/help.png", Texture.class);
		assetsManager.load("sound/capture2.ogg", Sound.class);
	}

	@Override
	public void process(float delta) {

	}

	@Override
	public void resize(int width, int height) {

	}
}
