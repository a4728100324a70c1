/*
 * Runs a character picker screen: three character sprites with matching description images,
 * left/right arrow buttons that cycle through them, and a select button that records the chosen
 * race. loadContent queues the atlases and button sound, and loadComplete builds the sprites and
 * buttons and installs one input multiplexer. Each frame, process updates the buttons and draw
 * renders the current entry. Choosing a character or pressing back starts a fade-out. When the
 * fade stops, this screen quits and the menu or name page runs. The fading flag is shared by both
 * paths so only one fade is started.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvavan.diamond.Diamond;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.IButton;
import com.renvavan.diamond.ui.TextureButton;

public class CharacterSelect extends GameComponent{
	private static final int MAX_CHARS = 3;
	
	/**
	 * Created empty in the constructor and filled in loadComplete; it becomes the global input
	 * processor only once assets exist.
	 */
	private final InputMultiplexer inputMultiplexer;
	
	private Sprite logo;
	private Sprite currentChar;
	private Sprite currentDescription;
	private int currentIndex = 0;
	private TextureButton select;
	private Button leftBtn;
	private Button rightBtn;
	private Sprite[] chars;
	private Sprite[] descriptions;
	
	
	/**
	 * Set when either fade starts and not cleared here, so later select taps and back presses
	 * start no second fade.
	 */
	boolean fading = false;
	public CharacterSelect(LibgdxGame game) {
		super(game);
		inputMultiplexer = new InputMultiplexer();
	}

	@Override
	public void draw(SpriteBatch batch) {
		batch.begin();
		
		currentChar.draw(batch);
		currentDescription.draw(batch);
		logo.draw(batch);
		leftBtn.draw(batch);
		rightBtn.draw(batch);
		// The select button is shown only for indices 0 and 1; the third character can be browsed
		// but not chosen.
		if (currentIndex < 2) select.draw(batch);
		
		batch.end();
	}

	@Override
	public void loadComplete() {
		TextureAtlas atlas = assetManager.get("gfx/buttons.pack", TextureAtlas.class);
		TextureAtlas charAtlas = assetManager.get("gfx/chars.pack", TextureAtlas.class);
		
		Sound sound;
		// When sound is off, every button gets a null sound.
		if (!Setting.isSoundOn())
			sound = null;
		else 
			sound = assetManager.get("sound/button.mp3", Sound.class);
		{
			logo = charAtlas.createSprite("logo");
			// The logo spans 480 units wide and 150 high, and its top edge is 10 units below the
			// camera top (160 - 150).
			logo.setBounds(0, camera.getTop() - 160, 480, 150);
		}
		{
			leftBtn = new Button(camera);
			leftBtn.setImage(new Sprite(atlas.findRegion("back")), new Sprite(atlas.findRegion("back_in")));
			leftBtn.setBound(15 + camera.getLeft(), 432, 79.2f, 79.2f);
			leftBtn.update();
			leftBtn.setSound(sound);
			
			
			leftBtn.setOnTouchListener(new IButton.onTouchListener() {
				@Override
				public void touch() {
					prevChar();
				}
			});
		}
		{
			rightBtn = new Button(camera);
			rightBtn.setImage(new Sprite(atlas.findRegion("next")), new Sprite(atlas.findRegion("next_in")));
			// Mirrors the left button: its right edge sits 15 units inside the camera's right
			// edge.
			rightBtn.setBound(camera.getRight() - 15 - 79.2f, 432, 79.2f, 79.2f);
			rightBtn.update();
			rightBtn.setSound(sound);
			
			rightBtn.setOnTouchListener(new IButton.onTouchListener() {
				
				@Override
				public void touch() {
					nextChar();
				}
			});
		}
		{
			select = new TextureButton(camera);
			Sprite bg = new Sprite(atlas.findRegion("bt"));
			Sprite bgClick = new Sprite(atlas.findRegion("bt_click"));
			
			select.setImage(bg, bgClick);
			
			// The label sprite is scaled to 0.6. The same sprite is used for the pressed state, so
			// only the background changes on press.
			bg = atlas.createSprite("select");
			bg.setScale(0.6f);
			bgClick = bg;
			select.setContentTexture(bg, bgClick);
			select.setOffset(0, -2);
			// Centred horizontally: with camWidth 480 the button starts at x = (480 - 270.6) / 2 =
			// 104.7.
			select.setBound((camera.camWidth - 270.6f)/2, 300, 270.6f, 47.4f);
			select.update();
			select.setSound(sound);
			select.setOnTouchListener(new IButton.onTouchListener() {
				
				@Override
				public void touch() {
					selectChar();
				}
			});
		}
		// InputMultiplexer offers each event to processors in this order until one returns true,
		// so the back-key handler sees keys before the buttons.
		inputMultiplexer.addProcessor(new CharInput());
		inputMultiplexer.addProcessor(leftBtn);
		inputMultiplexer.addProcessor(rightBtn);
		inputMultiplexer.addProcessor(select);
		
		Gdx.input.setInputProcessor(inputMultiplexer);
		
		// Centres the 168-wide character sprite: with camWidth 480, x = 156. All three share the
		// same bounds, so switching only swaps which sprite is drawn.
		float x = (camera.camWidth - 168)/2;
		chars = new Sprite[MAX_CHARS];
		chars[0] = charAtlas.createSprite("vampire");
		chars[0].setBounds(x, 362.4f, 168, 218.4f);
		chars[1] = charAtlas.createSprite("persian");
		chars[1].setBounds(x, 362.4f, 168, 218.4f);
		chars[2] = charAtlas.createSprite("werewolf");
		chars[2].setBounds(x, 362.4f, 168, 218.4f);
		
		descriptions = new Sprite[MAX_CHARS];	
		x = (camera.camWidth - 353.4f)/2;
		descriptions[0] = charAtlas.createSprite("profile-vampire");
		descriptions[0].setBounds(x, 33.6f, 353.4f, 246f);
		descriptions[1] = charAtlas.createSprite("profile-persian");
		descriptions[1].setBounds(x, 33.6f, 353.4f, 246f);
		descriptions[2] = charAtlas.createSprite("profile-Werewolf");
		descriptions[2].setBounds(x, 33.6f, 353.4f, 246f);
		
		// Must run after both arrays are filled, because draw dereferences currentChar and
		// currentDescription on every frame.
		setChar(0);
		System.out.println("load done");
	}

	@Override
	public void loadContent(AssetManager manager) {
		if (Diamond.adsHandler != null) {
			camera.toCenter();
			// After re-centring, the camera is moved by -80 * getMetPerPixel() minus its current
			// bottom. The batch projection is refreshed afterward so drawing uses the moved
			// camera.
			camera.translate(0, -80 * camera.getMetPerPixel() - camera.getBottom(), 0);
			camera.update();
			game.updateSpriteBatchProjection();
			Diamond.adsHandler.showAds(true);
		}
		manager.load("gfx/buttons.pack", TextureAtlas.class);
		manager.load("gfx/chars.pack", TextureAtlas.class);
		manager.load("sound/button.mp3", Sound.class);
	}

	void nextChar() {
		int index = currentIndex + 1;
		// Wraps forward: from index 2 the next index, 3, reaches MAX_CHARS and becomes 0.
		if (index >= MAX_CHARS)
			index = 0;
		
		setChar(index);
	}
	void prevChar() {
		int index = currentIndex - 1;
		
		if (index < 0)
			index = 2;
		setChar(index);
	}
	@Override
	public void process(float delta) {
		leftBtn.process(delta);
		rightBtn.process(delta);
		select.process(delta);
	}
	
	@Override
	public void resize(int width, int height) {
		if (Diamond.adsHandler != null) {
			camera.toCenter();
			camera.translate(0, -80 * camera.getMetPerPixel() - camera.getBottom(), 0);
			camera.update();
			game.updateSpriteBatchProjection();
		}
	}

	void selectChar() {
		if (currentIndex < 2 && !fading) {
			Setting.setFirstStart(false);
			// Only indices 0 and 1 reach here: 0 maps to the vampire race, and any other passing
			// index maps to the persian race.
			Setting.setRace(currentIndex == 0 ? Setting.RACE_VAMPIRE : Setting.RACE_PERSIAN);
			
			Fade fade = new Fade(game, false);
			fade.setFadeEvent(new Fade.FadeEvent() {
				
				@Override
				public void stop() {
					quit();
					new Menu(game).execute();
					Fade fade = new Fade(game, true);
					game.addComponent(fade);
				}
			});
			game.addComponent(fade);
			fading = true;
		}
	}
	void setChar(int index) {
		currentIndex = index;
		currentChar = chars[index];
		currentDescription = descriptions[index];
	}
	
	private class CharInput extends InputAdapter {
		@Override
		public boolean keyDown(int keycode) {
			boolean result = false;
			// Both desktop Escape and the Android back key return to the name page through a
			// fade-out.
			if (keycode == Keys.ESCAPE || keycode == Keys.BACK) {
				if (!fading) {
					fading = true;
					Fade fade = new Fade(game, false);
					fade.setFadeEvent(new Fade.FadeEvent() {
						
						@Override
						public void stop() {
							quit();
							new NamePage(game).execute();
						}
					});
					game.addComponent(fade);
				}
				// the back key is consumed even while a fade is already running
				result = true;
			}
			return result;
		}
	}
}
