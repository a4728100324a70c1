/*
 * An in-game settings popup: a square panel with a close X, music and sound checkboxes each paired
 * with a tappable label, and resume and resign buttons, all placed from the camera viewport. The
 * constructor clears the global input processor. Nothing reacts until loadComplete, which needs
 * the assets queued by loadContent and the parent's button sound; it builds every widget and
 * installs one InputMultiplexer. Each button calls quit, then tells the parent Game to return from
 * the menu; resign also calls dad.resign first. Checkbox taps write Setting, and music taps also
 * pass the new state to dad.playMusic.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.CheckBox;
import com.renvavan.diamond.ui.IButton;
import com.renvavan.diamond.ui.TextureButton;

public class BattleMenuSetting extends GameComponent {

	public static final float BTN_SCALE_X = 1.5f;
	public static final float BTN_SCALE_Y = 1.5f;
	public static final float SCALE_X = 2f;
	public static final float SCALE_Y= 2f;
	private Sprite backGround;
	private float bgX , bgY, bgW, bgH;
	private Button xButton;
	private CheckBox musicCB, soundCB, music, sound;
	private TextureButton resignButton;
	private InputMultiplexer inputMulti;
	private float xButtonX, xButtonY;
	private float soundX, soundY, musicX, musicY;
	private float resignBtnX, resignBtnY;
	private float sSX,sSY,mSX,mSY;
	private float resumeBtnX,resumeBtnY;
	private TextureButton resumeButton;
	boolean inUse=false;
	private final Game dad;
	private boolean quit;
	
	/**
	 * Most display sizes here are 0.6 of the matching _TEX_ size, for example 676.5 × 0.6 = 405.9
	 * and 118.5 × 0.6 = 71.1 for the wide buttons.
	 */
	private static final float BTN_HEIGH = 71.1f;
	private static final float BTN_WIDTH = 405.9f;
	private static final float BTN_TEX_W = 676.5f;
	private static final float BTN_TEX_H = 118.5f;
	
	private static final float X_HEIGH = 70.799995f;
	private static final float X_WIDTH = 69.6f;
	private static final float X_TEX_W = 116f;
	private static final float X_TEX_H = 118f;
	
	
	private static final float MCB_HEIGH = 44.399998f;
	private static final float MCB_WIDTH = 139.2f;
	private static final float MCB_TEX_W = 232f;
	private static final float MCB_TEX_H = 74f;
	
	
	
	private static final float SCB_HEIGH = 44.4f;
	private static final float SCB_WIDTH = 282;
	private static final float SCB_TEX_W = 470f;
	private static final float SCB_TEX_H = 74f;
	
	private static final float SQUARE_HEIGH = 42f;
	private static final float SQUARE_WIDTH = 43.2f;
	private static final float SQUARE_TEX_W = 72f;
	private static final float SQUARE_TEX_H = 70f;
	
	
	private static final float RESIGN_HEIGH = 28.8f;
	private static final float RESIGN_WIDTH = 115.2f;
	private static final float RESIGN_TEX_W = 192f;
	private static final float RESIGN_TEX_H = 48f;
	
	private static final float RESUME_HEIGH = 28.8f;
	private static final float RESUME_WIDTH = 115.2f;
	private static final float RESUME_TEX_W = 213f;
	private static final float RESUME_TEX_H = 45f;
	
	/**
	 * The gaps stack the layout upward from the panel's bottom edge: resign, resume, the sound
	 * row, then the music row.
	 */
	private static final float RESUME_QUIT_GAP = 20f;
	
	private static final float MCB_SCB_GAP = 30f;
	private static final float SCB_BTN_GAP = 30f;
	private static final float QUIT_BOTTOM_GAP = 40f;
	private static final float CB_CB_GAP = 5f;

	
	public BattleMenuSetting(LibgdxGame game, Game dad, AssetManager assetManager) {
		super(game, assetManager);
		this.dad=dad;
		
		// Clears input so no earlier processor receives touches while the assets load.
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void draw(SpriteBatch batch) {
		batch.begin();
		backGround.draw(batch);
		xButton.draw(batch);
		music.draw(batch);
		sound.draw(batch);
		musicCB.draw(batch);
		soundCB.draw(batch);
		resignButton.draw(batch);
		resumeButton.draw(batch);
		batch.end();
	}

	@Override
	public void loadComplete() {
		Sound sound;
		// The click sound comes from the parent's asset manager only when sound is on; otherwise
		// null is handed to every widget's setSound.
		if ( Setting.isSoundOn() ) sound = dad.getAssetManager().get("sound/button.mp3", Sound.class);
		else sound = null;
		TextureAtlas mainMenuAtlas = assetManager.get("gfx/buttons.pack", TextureAtlas.class);
		
		Texture popup = assetManager.get("gfx/popup.png", Texture.class);
		
		float trueLeft = camera.getLeft();
		float trueTop = camera.getTop();
		float trueRight = camera.getRight();
		float trueBottom = camera.getBottom();
		
		float vWidth = camera.viewportWidth;
		float vHeight = camera.viewportHeight;
		
		
		
		// The panel is a square 7/8 of the viewport width, centred; for 480x800 it is 420 wide at
		// left + 30, bottom + 190.
		bgW = vWidth * 7/8;
		bgH = bgW;
		bgX = trueLeft + vWidth/2 - bgW/2;
		bgY = trueBottom + vHeight/2 - bgH/2;
		
		backGround = new Sprite(popup);
		backGround.setBounds(bgX, bgY, bgW, bgH);
		
		
		// Places the X inside the panel's top-right corner.
		xButtonX = bgX + bgW - X_WIDTH;
		xButtonY = bgY + bgH - X_HEIGH;
		
		
		Sprite xUp = mainMenuAtlas.createSprite("thoat");
		Sprite xDown = mainMenuAtlas.createSprite("thoat_in");		
	
		xButton = new Button(camera);
		xButton.setImage(xUp, xDown);
		xButton.setBound(xButtonX, xButtonY, X_WIDTH, X_HEIGH);
		xButton.setSound(sound);
		xButton.update();
		xButton.setOnTouchListener(new IButton.onTouchListener() {
			
			@Override
			public void touch() {
				BattleMenuSetting.this.quit();
				dad.returnFromIngameMenu();
			}
		});
		// Resign is centred horizontally and sits QUIT_BOTTOM_GAP above the panel's bottom.
		resignBtnX = bgX + (bgW/2) - BTN_WIDTH/2;
		resignBtnY = bgY + QUIT_BOTTOM_GAP;
		resignButton = new TextureButton(camera);
		Sprite btnUp = mainMenuAtlas.createSprite("bt");	
		Sprite btnDown = mainMenuAtlas.createSprite("bt_click");	
		Sprite resignContent = mainMenuAtlas.createSprite("RESIGN");
		resignContent.setSize(RESIGN_WIDTH, RESIGN_HEIGH);
		// Resign and resume each get their own copies of the shared atlas sprites.
		resignButton.setImage(new Sprite(btnUp), new Sprite(btnDown));
		resignButton.setContentTexture(resignContent, resignContent);
		resignButton.setBound(resignBtnX , resignBtnY , BTN_WIDTH,BTN_HEIGH);
		resignButton.setOffset(0,-2);
		resignButton.setSound(sound);
		resignButton.update();
		
		resignButton.setOnTouchListener(new IButton.onTouchListener() {
			
			@Override
			public void touch() {
				BattleMenuSetting.this.quit();
				// The parent resigns before the return call.
				dad.resign();
				dad.returnFromIngameMenu();
			}
		});
		
		
		resumeBtnX = bgX + (bgW/2) - BTN_WIDTH/2;
		// Resume sits 20 above resign: resignBtnY + 71.1 + 20.
		resumeBtnY = resignBtnY + BTN_HEIGH + RESUME_QUIT_GAP;
		resumeButton = new TextureButton(camera);
		Sprite resumeContent = mainMenuAtlas.createSprite("RESUME");
		resumeContent.setSize(RESUME_WIDTH, RESUME_HEIGH);
		resumeButton.setImage(new Sprite(btnUp), new Sprite(btnDown));
		resumeButton.setContentTexture(resumeContent, resumeContent);

		resumeButton.setBound(resumeBtnX , resumeBtnY , BTN_WIDTH,BTN_HEIGH);
		resumeButton.setOffset(0,-2);
		resumeButton.setSound(sound);
		resumeButton.update();
		
		resumeButton.setOnTouchListener(new IButton.onTouchListener() {
			
			@Override
			public void touch() {
				BattleMenuSetting.this.quit();
				dad.returnFromIngameMenu();
			}
		});
		
		Sprite checkboxUp = mainMenuAtlas.createSprite("checkbox");
		Sprite checkboxDown = mainMenuAtlas.createSprite("checkbox_checked");

		IButton.onTouchListener musicTouch = new IButton.onTouchListener() {
			
			@Override
			public void touch() {
				// Flips the box, then saves the new state and passes it on.
				musicCB.setChecked(!musicCB.isChecked());
				Setting.setMusic(musicCB.isChecked());
				dad.playMusic(musicCB.isChecked());
				
			}
		};
		IButton.onTouchListener soundTouch = new IButton.onTouchListener() {
			
			@Override
			public void touch() {
				soundCB.setChecked(!soundCB.isChecked());
				Setting.setSound(soundCB.isChecked());
				
			}
		};

		// Both rows share this x, chosen so that square + 5 gap + 282 label is centred: the group
		// is 330.2 wide, and the offset is 2.5 + 141 + 21.6 = 165.1, exactly half.
		sSX = bgX + (bgW/2) - ((CB_CB_GAP/2) + (SCB_WIDTH/2) + SQUARE_WIDTH/2);
		// The sound row is 30 above resume; the music row is SCB_HEIGH + 30 above the sound row.
		sSY = resumeBtnY + BTN_HEIGH + MCB_SCB_GAP;
		mSX = bgX + (bgW/2) - ((CB_CB_GAP/2) + (SCB_WIDTH/2) + SQUARE_WIDTH/2);
		mSY = sSY + SCB_HEIGH + SCB_BTN_GAP;
		
		musicCB = new CheckBox(camera);
		musicCB.setImage(checkboxUp, checkboxDown);
		musicCB.setBound(mSX, mSY, SQUARE_WIDTH, SQUARE_HEIGH);
		musicCB.update();
		musicCB.setOnTouchListener(musicTouch);
		
		soundCB = new CheckBox(camera);
		// soundCB gets copies of the checkbox sprites, while musicCB uses the atlas sprites
		// directly.
		soundCB.setImage(new Sprite(checkboxUp), new Sprite(checkboxDown));
		soundCB.setBound(sSX, sSY, SQUARE_WIDTH, SQUARE_HEIGH);
		soundCB.update();
		soundCB.setOnTouchListener(soundTouch);
		
		
		soundX = sSX + SQUARE_WIDTH + CB_CB_GAP;
		// Centres the label vertically on the square: (44.4 - 42) / 2 = 1.2 below the square's y.
		soundY = sSY -( SCB_HEIGH - SQUARE_HEIGH)/2;
		Sprite soundContent = mainMenuAtlas.createSprite("sound-effect");
		// The label is itself a CheckBox with the same listener, so tapping the text acts like
		// tapping the square.
		this.sound= new CheckBox(camera);
		this.sound.setImage(soundContent, soundContent);
		this.sound.setBound(soundX, soundY, SCB_WIDTH, SCB_HEIGH);
		this.sound.update();
		this.sound.setOnTouchListener(soundTouch);
		
		musicX = mSX + SQUARE_WIDTH + CB_CB_GAP;
		musicY = mSY - ( MCB_HEIGH - SQUARE_HEIGH)/2;
		Sprite musicContent = mainMenuAtlas.createSprite("Music");
		music = new CheckBox(camera);
		music.setImage(musicContent, musicContent);
		music.setBound(musicX, musicY, MCB_WIDTH, MCB_HEIGH);
		music.update();
		music.setOnTouchListener(musicTouch);
		// The initial checked states are read from Setting.
		if(Setting.isMusicOn()) musicCB.setChecked(true);
		else musicCB.setChecked(false);
		if(Setting.isSoundOn()) soundCB.setChecked(true);
		else soundCB.setChecked(false);
		
		
		// InputMultiplexer offers each event to processors in the order they were added, stopping
		// at the first that returns true.
		inputMulti = new InputMultiplexer();
		
		inputMulti.addProcessor( xButton );
		inputMulti.addProcessor( music );
		inputMulti.addProcessor( musicCB );
		inputMulti.addProcessor( this.sound );
		inputMulti.addProcessor( soundCB );
		inputMulti.addProcessor( resignButton );
		inputMulti.addProcessor( resumeButton );
		Gdx.input.setInputProcessor( inputMulti );
	}
	
	@Override
	public void loadContent(AssetManager manager) {
		manager.load("gfx/popup.png", Texture.class);
		manager.load("gfx/buttons.pack", TextureAtlas.class);
	}

	@Override
	public void process(float delta) {
	
		
	}

	@Override
	public void resize(int width, int height) {
	
	}



	@Override
	public void quit() {
		// Removes this component from the game and restores the parent's input.
		game.removeComponent(this);	
		dad.resetInput();
	}
	
	
	@Override
	public void resetInput() {
		// Blocks until every queued asset has loaded, then reinstalls this menu's multiplexer.
		assetManager.finishLoading();
		Gdx.input.setInputProcessor( inputMulti);
	}

}
