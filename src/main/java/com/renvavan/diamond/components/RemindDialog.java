/*
 * Shows a dialog centred on the camera, with word-wrapped orange text above a single OK button,
 * using the asset manager and camera it shares with the game. It keeps a reference to a parent
 * component. When OK is touched, the dialog removes itself, returns input to the parent through
 * `resetInput`, and then runs an optional callback. `loadComplete` must run before `draw` or
 * `setContent`, because it creates the font, background and button, and also sets the button
 * position that the text layout depends on.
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
import com.badlogic.gdx.utils.Align;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.IButton;
import com.renvavan.diamond.ui.TextureButton;

public class RemindDialog extends GameComponent {

	private static final float BTN_AND_BG_GAP = 10.0f;
	private static final float BG_TEX_W = 500;
	private static final float BG_TEX_H = 300;
	private static final float BTN_TEX_W = 451;
	private static final float BTN_TEX_H = 79;
	private static final float BG_HEIGH = 180;
	private static final float BG_WIDTH = 300;
	private static final float BTN_HEIGH = 47.4f;
	private static final float BTN_WIDTH = 270.6f;
	private static final float OK_TEX_W = 56;
	private static final float OK_TEX_H = 33;
	private static final float OK_WIDTH = 33.6f;
	private static final float OK_HEIGH = 19.8f;
	private static final float CTN_AND_BTN_GAP = 40.0f;
	private static final float WRAPPED_W = 280.0f;
	private static final float WRAPPED_GAP = 10.0f;
	
	boolean inUse = false;
	private String content;

	private BitmapFont fontContent;
	private TextureButton okBtn;
	private Sprite dialogBGSprite;
	private RemindDialogCallBack callback;
	private InputMultiplexer inputMulti;
	/**
	 * This is the component whose `resetInput` is called when the dialog closes, so input returns
	 * to it.
	 */
	private final GameComponent dad;

	private float cameraLeft;
	private float cameraBottom;
	private float cameraViewWidth;
	private float cameraViewHeight;
	private float bgX;
	private float bgY;
	private float btnX;
	private float btnY;
	private float contentX;
	private float contentY;

	public RemindDialog(LibgdxGame game, String content, GameComponent dad,
			AssetManager assetManager) {
		super(game, game.getCamera(), null, assetManager);
		this.content = content;
		this.dad = dad;
	}
		
	@Override
	public void dispose() {
		super.dispose();
		// The font is created by this class in `loadComplete`, so it is disposed here; the null
		// check covers disposal before loading finished.
		if (fontContent != null)
			fontContent.dispose();
	}

	/**
	 * Measures the text wrapped at `WRAPPED_W` with the same alignment and wrap flag that `draw`
	 * uses, so the measured box matches what is drawn. It needs `fontContent` and `btnY` already
	 * set.
	 */
	private void updateContent() {
		float wrappedFontHeight = new GlyphLayout(fontContent, content, fontContent.getColor(),
				WRAPPED_W, Align.left, true).height;
		float wrappedFontWidth = new GlyphLayout(fontContent, content, fontContent.getColor(),
				WRAPPED_W, Align.left, true).width;
		contentX = cameraLeft + (cameraViewWidth - wrappedFontWidth) / 2;
		// `BitmapFont` draws from the top of the text, so the top is placed the text's height
		// above a point 40 units over the button's top, e.g. btnY 320 + 47.4 + 40 = 407.4, plus a
		// 50-high block gives 457.4.
		contentY = wrappedFontHeight + (btnY + BTN_HEIGH) + CTN_AND_BTN_GAP;
	}

	@Override
	public void draw(SpriteBatch batch) {
		batch.begin();
		dialogBGSprite.draw(batch);
		// The text is drawn last so it lies over the background sprite.
		okBtn.draw(batch);

		fontContent.draw(batch, content, contentX, contentY, WRAPPED_W, Align.left, true);

		batch.end();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void loadComplete() {
		cameraLeft = camera.getLeft();
		cameraBottom = camera.getBottom();
		cameraViewWidth = camera.viewportWidth;
		cameraViewHeight = camera.viewportHeight;

		// When sound is off, `null` is passed to `setSound` on the button.
		Sound sound = Setting.isSoundOn() ? assetManager.get(
				"sound/capture2.ogg", Sound.class) : null;

		TextureAtlas buttons = assetManager.get("gfx/buttons.pack",
				TextureAtlas.class);

		Texture popup = assetManager.get("gfx/popup.png", Texture.class);

		// This centres the box in the view, e.g. a 480x800 view starting at 0 gives bgX = 90 and
		// bgY = 310.
		bgX = cameraLeft + (cameraViewWidth - BG_WIDTH) / 2;
		bgY = cameraBottom + (cameraViewHeight - BG_HEIGH) / 2;

		dialogBGSprite = new Sprite(popup);
		dialogBGSprite.setSize(BG_WIDTH, BG_HEIGH);
		dialogBGSprite.setPosition(bgX, bgY);

		btnX = cameraLeft + (cameraViewWidth - BTN_WIDTH) / 2;
		// The button sits 10 units above the background's bottom edge, centred horizontally, e.g.
		// btnX = (480 - 270.6) / 2 = 104.7.
		btnY = (bgY + BTN_AND_BG_GAP);

		Sprite buttonUp = buttons.createSprite("bt");
		Sprite buttonDown = buttons.createSprite("bt_click");
		Sprite ok = buttons.createSprite("OK");

		okBtn = new TextureButton(camera);
		// The OK label is resized before it is copied, because the `Sprite` copy constructor takes
		// the size along with it, and the same label is used for both the up and down states.
		ok.setSize(OK_WIDTH, OK_HEIGH);
		okBtn.setImage(new Sprite(buttonUp),
				new Sprite(buttonDown));
		okBtn.setContentTexture(new Sprite(ok), new Sprite(ok));
		okBtn.setBound(btnX, btnY,BTN_WIDTH,BTN_HEIGH);
		okBtn.update();
		okBtn.setSound(sound);
		okBtn.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				// The dialog removes itself first, then gives input back to the parent, and only
				// then runs the callback, so the callback runs with the parent already receiving
				// input.
				game.removeComponent(RemindDialog.this);
				dad.resetInput();
				if (callback != null)
					callback.dialogProcess();
			}
		});

		fontContent = new BitmapFont();
		// Linear filtering smooths the default font's glyphs when they are drawn at a scaled size.
		fontContent.getRegion().getTexture()
				.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fontContent.setColor(Color.ORANGE);
		// This must run after the button position is set, because the text's vertical placement
		// depends on `btnY`.
		updateContent();

		inputMulti = new InputMultiplexer();
		// Only the OK button receives touches while this dialog holds input, so the parent gets
		// none until OK is pressed.
		inputMulti.addProcessor(okBtn);

		Gdx.input.setInputProcessor(inputMulti);
	}

	@Override
	public void loadContent(AssetManager asset) {
		asset.load("gfx/popup.png", Texture.class);
		asset.load("gfx/buttons.pack", TextureAtlas.class);
		asset.load("font/namePage.fnt", BitmapFont.class);
		asset.load("sound/capture2.ogg", Sound.class);
	}

	@Override
	public void process(float dt) {

	}

	@Override
	public void resetInput() {
		// This blocks until every queued asset has loaded, then takes input back from whoever held
		// it.
		assetManager.finishLoading();
		Gdx.input.setInputProcessor(inputMulti);
	}

	public void setCallback(RemindDialogCallBack callback) {
		this.callback = callback;
	}

	public void setContent(String content) {
		// Re-runs the layout so the text stays centred and above the button; call it only after
		// `loadComplete`.
		this.content = content;
		updateContent();
	}

	public interface RemindDialogCallBack {
		public void dialogProcess();
	}
}
