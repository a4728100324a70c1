/*
 * Shows a modal popup for a battle-invitation flow owned by a ChordScreen parent. The parent is
 * marked busy while the popup is up and idle again when it closes. An integer state picks the
 * message text, which buttons are drawn and which buttons receive input. Callers change state only
 * through setCurrentState, which records a requested state. The requested state becomes current at
 * the end of loadComplete or in the next process call, and updateState then rewrites the text,
 * rebuilds the multiplexer and re-centres the text. Waiting and preparing states run a 30-second
 * clock that forces the time-out state. Button handlers call back into the parent to agree,
 * refuse, leave channels, or quit to the menu.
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
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.IButton;

public class ChordDialog extends GameComponent{
	private static final float WRAPPED_W				= 310.0f;
	private static final float WRAPPED_GAP				= 10;
	
	private static final float BG_TEX_W					= 550;
	private static final float BG_TEX_H					= 550;
	
	/**
	 * Displayed size of the popup texture in world units; bgX/bgY centre a box of this size in the
	 * camera view.
	 */
	private static final float BG_WIDTH					= 330;
	private static final float BG_HEIGH					= 330;
	
	private static final float BTN_TEX_W				= 239;
	private static final float BTN_TEX_H				= 70;
	
	private static final float BTN_WIDTH				= 143.40001f;
	private static final float BTN_HEIGH				= 42;
	private static final float BTN_AND_BG_GAP			= 10;
	
	
	public static final int STATE_WAITING				= 0;
	public static final int STATE_PREPARING				= 1;
	public static final int STATE_IS_INVITED			= 2;
	public static final int STATE_TIME_OUT				= 3;
	public static final int STATE_TARGET_BUSY			= 4;
	public static final int STATE_TARGET_CANCLE			= 5;
	public static final int STATE_TARGET_REFUSE			= 6;
	public static final int STATE_START_FAIL			= 7;
	public static final int STATE_NO_CONNECTION			= 8;
	
	private static final int TIME_OUT					= 30;
	
	private BitmapFont btnFont;
	private BitmapFont fontContent;
	private Sprite dialogBGSprite;
	
	private float bgX;
	private float bgY;
	
	private float screenCenterX;
	private float screenCenterY;
	
	private float okX;
	private float okY;
	
	private float quitX;
	private float quitY;
	
	private float cancleX;
	private float cancleY;
	
	private float agreeX;
	private float agreeY;
	
	private float refuseX;
	private float refuseY;
	
	private float contentX;
	private float contentY;
	
	private Button okBtn;
	private Button quitBtn;
	private Button cancleBtn;
	private Button agreeBtn;
	private Button refuseBtn;
	
	private String content;
	private String targetName;
	
	private float cameraLeft;
	private float cameraTop;
	private float cameraRight;
	private float cameraBottom;
	private float cameraViewWidth;
	private float cameraViewHeight;
	
	/**
	 * Parent screen that every button handler calls back into. It is marked not idle on
	 * construction and in reset.
	 */
	private ChordScreen dad;
	/**
	 * Seconds spent in the waiting or preparing states; it is cleared only by reset().
	 */
	private float timeCount;
	private InputMultiplexer inputMulti;
	private int currentState;
	/**
	 * Latest state asked for by setCurrentState; process copies it to currentState when they
	 * differ.
	 */
	private int requestedState;
	private static final float CTN_AND_BTN_GAP = 80;
	private static final float BTN_AND_BTN_X_GAP = 10;
	
	public ChordDialog(LibgdxGame game, ChordScreen dad) {
		// The parent is marked busy, and input is detached until loadComplete installs this
		// dialog's multiplexer, so no taps reach the screen behind the popup while assets load.
		super(game, game.getCamera());
		this.dad = dad;
		dad.setIdle(false);
		inputMulti = new InputMultiplexer();
		Gdx.input.setInputProcessor(null);
	}
	@Override
	public void dispose() {
		super.dispose();
		// fontContent is created in loadComplete rather than taken from the asset manager, so it
		// is disposed here.
		fontContent.dispose();
	}
	@Override
	public void draw(SpriteBatch batch) {
		batch.begin();
		
		dialogBGSprite.draw(batch);
		
		// The drawn buttons match those added to inputMulti by updateState. The preparing state
		// draws no button and accepts no input.
		switch (currentState) {
			case STATE_WAITING:
				cancleBtn.draw(batch);
				break;
			case STATE_IS_INVITED:
				agreeBtn.draw(batch);
				refuseBtn.draw(batch);
				break;
			case STATE_TIME_OUT:
				okBtn.draw(batch);
				break;
			case STATE_TARGET_BUSY:
				okBtn.draw(batch);
				break;
			case STATE_TARGET_CANCLE:
				okBtn.draw(batch);
				break;
			case STATE_TARGET_REFUSE:
				okBtn.draw(batch);
				break;
			case STATE_START_FAIL:
				quitBtn.draw(batch);
				break;
			case STATE_NO_CONNECTION:
				quitBtn.draw(batch);
				break;
			default:
				break;
		}
		
		
		fontContent.draw(batch, content, contentX, contentY, WRAPPED_W, Align.left, true);
		batch.end();
	}
	public String getTargetName() {
		return targetName;
	}
	
	@Override
	public void loadComplete() {
		
		
		// Camera edges and sizes are cached once here; resize does nothing, so every position
		// computed below stays fixed after loading.
		cameraLeft = camera.getLeft();
		cameraTop = camera.getTop();
		cameraRight = camera.getRight();
		cameraBottom = camera.getBottom();
		
		cameraViewWidth = camera.viewportWidth;
		cameraViewHeight = camera.viewportHeight;
		
		screenCenterX = cameraLeft + cameraViewWidth/2;
		screenCenterY = cameraBottom + cameraViewHeight/2;

		Sound sound;
		if (!Setting.isSoundOn()) {
			sound = null;
		}else {
			sound = assetManager.get("sound/capture2.ogg", Sound.class);
		}
		
		TextureAtlas atlas = assetManager.get("gfx/chordScreen.pack", TextureAtlas.class);
		Texture popup = assetManager.get("gfx/popup.png", Texture.class);
		
		bgX = cameraLeft + (cameraViewWidth - BG_WIDTH)/2;
		bgY = cameraBottom + (cameraViewHeight - BG_HEIGH)/2;
		dialogBGSprite = new Sprite(popup);
		dialogBGSprite.setSize(BG_WIDTH, BG_HEIGH);
		dialogBGSprite.setPosition(bgX, bgY);
		
		btnFont = assetManager.get("font/namePage.fnt", BitmapFont.class);
		btnFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		btnFont.setColor(Color.BLACK);
		
		// OK, QUIT and CANCLE share one centred spot at the same height; only one of them is drawn
		// and active in any state.
		okX = cameraLeft + (cameraViewWidth - BTN_WIDTH)/2;
		okY = bgY + BTN_AND_BG_GAP;
		
		Sprite btnSprite = atlas.createSprite("bt_vang");
		Sprite btnPressSprite = atlas.createSprite("bt_vang_in");
		
		okBtn = new Button(camera);
		okBtn.setImage(new Sprite(btnSprite), new Sprite(btnPressSprite));
		okBtn.setFont(btnFont);
		okBtn.setText("OK");
		okBtn.setBound(okX, okY, BTN_WIDTH, BTN_HEIGH);
		okBtn.update();
		okBtn.setSound(sound);
		okBtn.setOnTouchListener(new IButton.onTouchListener() {
			
			@Override
			public void touch() {
				// Closes the popup and hands input back to the parent. Private channels are left
				// and the parent goes idle with its connection data cleared.
				game.removeComponent(ChordDialog.this);
				dad.resetInput();
				dad.leaveAllPrivateChannel();
				dad.setIdle(true);
				dad.clearConnectionData();
			}
		});
		
		
		quitX = cameraLeft + (cameraViewWidth - BTN_WIDTH)/2;
		quitY = bgY + BTN_AND_BG_GAP;
		
		quitBtn = new Button(camera);
		quitBtn.setImage(new Sprite(btnSprite), new Sprite(btnPressSprite));
		quitBtn.setFont(btnFont);
		quitBtn.setText("QUIT");
		quitBtn.setBound(quitX, quitY, BTN_WIDTH, BTN_HEIGH);
		quitBtn.update();
		quitBtn.setSound(sound);
		quitBtn.setOnTouchListener(new IButton.onTouchListener() {
			@Override
			public void touch() {
				// Unlike the other buttons, QUIT closes both this dialog and the parent screen,
				// stops chord, and opens the menu.
				quit();
				dad.quit();
				dad.stopChord();
				new Menu(game).execute();
			}
		});
			
		cancleX = cameraLeft + (cameraViewWidth - BTN_WIDTH)/2;
		cancleY = bgY + BTN_AND_BG_GAP;
		
		cancleBtn = new Button(camera);
		cancleBtn.setImage(new Sprite(btnSprite), new Sprite(btnPressSprite));
		cancleBtn.setFont(btnFont);
		cancleBtn.setText("CANCLE");
		cancleBtn.setBound(cancleX, cancleY, BTN_WIDTH, BTN_HEIGH);
		cancleBtn.update();
		cancleBtn.setSound(sound);
		cancleBtn.setOnTouchListener(new IButton.onTouchListener() {
			@Override
			public void touch() {
				game.removeComponent(ChordDialog.this);
				dad.resetInput();
				dad.leaveAllPrivateChannel();
				dad.setIdle(true);
				dad.clearConnectionData();
			}
		});
		
		
		// AGREE and REFUSE sit either side of the screen centre with a 10-unit gap. With
		// screenCenterX 240, AGREE spans 91.6 to 235 and REFUSE spans 245 to 388.4.
		agreeX = screenCenterX - BTN_AND_BTN_X_GAP/2 - BTN_WIDTH;
		agreeY = bgY + BTN_AND_BG_GAP;
		
		agreeBtn = new Button(camera);
		agreeBtn.setImage(new Sprite(btnSprite), new Sprite(btnPressSprite));
		agreeBtn.setFont(btnFont);
		agreeBtn.setText("AGREE");
		agreeBtn.setBound(agreeX, agreeY, BTN_WIDTH, BTN_HEIGH);
		agreeBtn.update();
		agreeBtn.setSound(sound);
		agreeBtn.setOnTouchListener(new IButton.onTouchListener() {
			@Override
			public void touch() {
				// Moving to preparing removes all buttons from input, so agree cannot be pressed
				// twice.
				setCurrentState(STATE_PREPARING);
				dad.agree();
			}
		});
		refuseX = screenCenterX + BTN_AND_BTN_X_GAP/2;
		refuseY = bgY + BTN_AND_BG_GAP;
		
		refuseBtn = new Button(camera);
		refuseBtn.setImage(new Sprite(btnSprite), new Sprite(btnPressSprite));
		refuseBtn.setFont(btnFont);
		refuseBtn.setText("REFUSE");
		refuseBtn.setBound(refuseX, refuseY, BTN_WIDTH, BTN_HEIGH);
		refuseBtn.update();
		refuseBtn.setSound(sound);
		refuseBtn.setOnTouchListener(new IButton.onTouchListener() {
			@Override
			public void touch() {
				game.removeComponent(ChordDialog.this);
				dad.resetInput();
				// The parent is told about the refusal before it leaves the private channels.
				dad.refuse();
				dad.leaveAllPrivateChannel();
				dad.setIdle(true);
				dad.clearConnectionData();
			}
		});
		
		fontContent = new BitmapFont();
		fontContent.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fontContent.setColor(Color.ORANGE);
		

		// Applies any state requested before loading finished, so a setCurrentState call made
		// before the assets were ready still takes effect.
		currentState = requestedState;
		updateState();
		Gdx.input.setInputProcessor(inputMulti);
	}


	@Override
	public void loadContent(AssetManager manager) {
		manager.load("gfx/popup.png", Texture.class);
		manager.load("gfx/chordScreen.pack", TextureAtlas.class);
		manager.load("font/namePage.fnt", BitmapFont.class);
		manager.load("sound/capture2.ogg", Sound.class);
		
	}

	@Override
	public void process(float delta) {
		// State changes are stored in requestedState and applied on the render thread here, so callers
		// on other threads never touch input processors or text directly.
		if (currentState != requestedState) {
			currentState = requestedState;
			updateState();
		}
		
		// The timeout clock runs in waiting and preparing states; invited, timed-out, busy,
		// cancelled, refused, start-fail and no-connection states leave it paused.
		switch (currentState) {
			case STATE_IS_INVITED:
			case STATE_TIME_OUT:
			case STATE_TARGET_BUSY:
			case STATE_TARGET_CANCLE:
			case STATE_TARGET_REFUSE:
			case STATE_START_FAIL:
			case STATE_NO_CONNECTION:
				break;
			
			default:
				timeCount += delta;
				// For example, at 60 frames per second with delta near 0.0167, about 1800 frames
				// pass before 30 is reached. The change then lands on the next process call.
				if (timeCount >= TIME_OUT)
					setCurrentState(STATE_TIME_OUT);
				break;
		}
	}
	
	public void reset() {
		// Restarts the timeout clock, re-installs this dialog's multiplexer as input, and marks
		// the parent busy again.
		timeCount = 0;
		Gdx.input.setInputProcessor(null);
		Gdx.input.setInputProcessor(inputMulti);
		dad.setIdle(false);
	}

	@Override
	public void resetInput() {
		Gdx.input.setInputProcessor(inputMulti);
	}

	@Override
	public void resize(int width, int height) {
		
	}

	public void setCurrentState(int state) {
		// Only records the request; text and input change later in process, so several calls
		// within one frame keep just the last state.
		requestedState = state;
	}
	public void setTargetName(String name) {
		targetName = name;
	}
	private void setInvitedStateInput() {
		inputMulti.clear();
		inputMulti.addProcessor(agreeBtn);
		inputMulti.addProcessor(refuseBtn);
	}
	
	private void setPreparingStateInput() {
		inputMulti.clear();
	}
	
	private void setStartFailStateInput() {
		inputMulti.clear();
		inputMulti.addProcessor(quitBtn);
	}
	
	private void setTimeoutStateInput() {
		inputMulti.clear();
		inputMulti.addProcessor(okBtn);
	}
	
	private void setWaitingStateInput() {
		inputMulti.clear();
		inputMulti.addProcessor(cancleBtn);
	}
	/**
	 * Busy, cancelled and refused reuse the time-out input (OK only), and no-connection reuses the
	 * start-fail input (QUIT only).
	 */
	private void updateState() {
		switch (currentState) {
			case STATE_WAITING:
				content = "Waiting...";
				setWaitingStateInput();
				break;
			case STATE_PREPARING:
				content = "Preparing for battle...";
				setPreparingStateInput();
				break;
			case STATE_IS_INVITED:
				content = targetName + " invites you to battle";
				setInvitedStateInput();
				break;
			case STATE_TIME_OUT:
				content = "No response!";
				setTimeoutStateInput();
				break;
				
			case STATE_TARGET_BUSY:
				content = "Target is busy!";
				setTimeoutStateInput();
				break;
				
			case STATE_TARGET_CANCLE:
				content = "Target cancles request!";
				setTimeoutStateInput();
				break;
				
			case STATE_TARGET_REFUSE:
				content = "Target refuses your request!";
				setTimeoutStateInput();
				break;
				
			case STATE_START_FAIL:
				content = "Chord is for SamSung's devices and OS 4.0 above only!";
				setStartFailStateInput();
				break;
			case STATE_NO_CONNECTION:
				content = "Please recheck your connection! Please turn on your wifi first";
				setStartFailStateInput();
				break;
				
			default:
				break;
		}
		// The text is laid out wrapped at 310 units to measure the block; contentX then centres
		// its measured width in the camera view.
		float height = new GlyphLayout(fontContent, content, fontContent.getColor(), WRAPPED_W, Align.left, true).height;
		float width = new GlyphLayout(fontContent, content, fontContent.getColor(), WRAPPED_W, Align.left, true).width;
		contentX = cameraLeft + (cameraViewWidth - width)/2;
		// BitmapFont draws downward from y, so this places the top of the text block half its
		// height above the popup's centre line. With bgY 235 and a 40-high block, contentY = 235 +
		// (40 + 330) / 2 = 420.
		contentY = bgY + (height + BG_HEIGH)/2;
	}

}
