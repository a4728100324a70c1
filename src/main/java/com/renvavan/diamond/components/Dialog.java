/*
 * Shows an end-of-battle statistics panel (total combo, max combo, gems collected) with a Main
 * Menu button. The constructor turns the model's counts into text, `loadContent` queues the
 * assets, and `loadComplete` builds the sprites and fonts, works out centred positions and wires
 * the button to the input system. Touching the button starts a fade-out `Fade`. When that fade
 * ends, this dialog and the `dad` component quit, a `Menu` is executed and a fade-in `Fade` is
 * added.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.game.Model;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.IButton;

public class Dialog extends GameComponent {

	/**
	 * Button size in camera units; the background is a fixed 300 by 300 square centred on the
	 * camera.
	 */
	private static final float BTN_WIDTH = 128f, BTN_HEIGH = 44f;
	private static final float BG_WIDTH = 300f, BG_HEIGHT = 300f;
	private Sprite dialogBGSprite;
	private BitmapFont fontTitle, fontPoint, fontText;
	private InputMultiplexer inputMulti;

	private String title, scorePoint, textString;
	private String totalComboString, maxComboString, totalGemCollString;
	private float titleX, titleY;
	private float totalComboX, totalComboY;
	private float maxComboX, maxComboY;
	private float totalGemX, totalGemY;

	private Button menuBtn;
	/**
	 * Passed in by the caller and quit together with this dialog when the player leaves for the
	 * menu.
	 */
	private Game dad;
	private int totalCombo, maxCombo, totalGemCollected;

	public Dialog(LibgdxGame game, Game dad, Model model) {
		super(game, game.getCamera());

		this.dad = dad;
		title = "BATTLE STATISTICS";

		// The counts are copied once here, so the panel shows the model's values at construction
		// time; later changes to the model do not reach the text.
		totalCombo = model.totalCombo;
		maxCombo = model.maxCombo;
		totalGemCollected = model.getTotalGemsCollected();
		
		totalComboString = "Total Combo: "+totalCombo;
		maxComboString = "Max Combo: "+maxCombo;
		totalGemCollString = "Total Gem Collected: "+totalGemCollected;
		

	}

	@Override
	public void dispose() {
		// The fonts are made here, not by the asset manager, so they are released here.
		if (fontTitle != null) {
			fontTitle.dispose();
			fontText.dispose();
		}
		super.dispose();
	}

	@Override
	public void draw(SpriteBatch batch) {

		batch.begin();
		// Alpha modulation of 0.5 draws the background at half its opacity, so whatever was drawn
		// earlier in the frame shows through; it goes first so the button and text sit on top.
		dialogBGSprite.draw(batch, 0.5f);
		menuBtn.draw(batch);
		
		fontText.draw(batch, totalGemCollString, totalGemX, totalGemY);
		fontText.draw(batch, maxComboString, maxComboX, maxComboY);
		fontText.draw(batch, totalComboString, totalComboX, totalComboY);
		fontTitle.draw(batch, title, titleX, titleY);

		batch.end();
	}

	@Override
	public void loadComplete() {

		// With sound off the button gets a null sound, but the sound asset is still loaded by
		// `loadContent`.
		Sound tapSound = null;
		if (Setting.isSoundOn())
			tapSound = assetManager.get("sound/capture2.ogg", Sound.class);

		TextureAtlas atlas = assetManager.get("gfx/btn.pack", TextureAtlas.class);
		Texture dialogTexture = assetManager.get("gfx/dialog_bg.png", Texture.class);

		Sprite btnUpSprite = atlas.createSprite("btnUp");
		Sprite btnDownSprite = atlas.createSprite("btnDown");

		dialogBGSprite = new Sprite(dialogTexture);

		fontTitle = new BitmapFont();
		fontText = new BitmapFont();
		fontTitle.getRegion().getTexture()
				.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fontTitle.getData().setScale(2f);

		// Centres the background: with a 480-wide camera, bgX = (480 - 300) / 2 = 90.
		float bgX = (camera.camWidth - BG_WIDTH) / 2;
		float bgY = (camera.camHeight - BG_HEIGHT) / 2;

		totalComboX = (camera.camWidth - new GlyphLayout(fontText, totalComboString).width)/2;
		// The three lines stack upward from just below the centre, each one cap height plus 20
		// above the previous. For example, with camHeight 800 and a cap height of 10: total combo
		// at 385, max combo at 415, gems at 445.
		totalComboY = (camera.camHeight + fontText.getCapHeight())/2-20f;
		maxComboX = (camera.camWidth - new GlyphLayout(fontText, maxComboString).width)/2;
		maxComboY = totalComboY + 20f + fontText.getCapHeight();
		totalGemX = (camera.camWidth - new GlyphLayout(fontText, totalGemCollString).width)/2;
		totalGemY = maxComboY + 20f + fontText.getCapHeight();

		titleX = (camera.camWidth - new GlyphLayout(fontTitle, title).width) / 2;
		// The title baseline sits 10 units below the top edge of the background, horizontally
		// centred on the camera.
		titleY = bgY + BG_HEIGHT - 10f;

		dialogBGSprite.setBounds(bgX, bgY, BG_WIDTH, BG_HEIGHT);

		menuBtn = new Button(camera);
		menuBtn.setFont(fontText);
		menuBtn.setImage(btnUpSprite, btnDownSprite);
		menuBtn.setText("Main Menu");
		menuBtn.setColor(Color.WHITE);
		// Centres the button inside the background, 10 units above its bottom edge: with bgX 90
		// the left edge is 90 + 150 - 64 = 176.
		menuBtn.setBound(bgX + BG_WIDTH / 2 - BTN_WIDTH / 2, bgY + 10f,
				BTN_WIDTH, BTN_HEIGH);
		menuBtn.update();
		menuBtn.setSound(tapSound);
		menuBtn.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				System.out.println("To Menu!");
				Fade fade = new Fade(game, false);
				fade.setFadeEvent(new Fade.FadeEvent() {

					@Override
					public void stop() {
						// Runs when the fade-out finishes, so the screen is fully covered while
						// this dialog and `dad` are swapped for the menu, which then fades in.
						quit();
						dad.quit();
						new Menu(game).execute();
						Fade fadeIn = new Fade(game, true);
						game.addComponent(fadeIn);
					}
				});
				game.addComponent(fade);
				// Clearing the input processor stops any further touches reaching the button, so
				// the fade and the menu switch cannot be started twice.
				Gdx.input.setInputProcessor(null);
			}
		});

		inputMulti = new InputMultiplexer();
		inputMulti.addProcessor(menuBtn);
		// The multiplexer holds only the menu button, so it is the sole receiver of input while
		// the dialog is up.
		Gdx.input.setInputProcessor(inputMulti);
	}

	@Override
	public void loadContent(AssetManager assetsManager) {

		assetsManager.load("gfx/btn.pack", TextureAtlas.class);
		assetsManager.load("gfx/dialog_bg.png", Texture.class);
		assetsManager.load("sound/capture2.ogg", Sound.class);

	}

	@Override
	public void process(float delta) {

	}

	@Override
	public void resize(int width, int height) {

	}

}
