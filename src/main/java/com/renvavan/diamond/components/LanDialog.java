/*
 * Shows a centred popup for negotiating a LAN match, driven by one integer state. Other code
 * writes a requested state through setCurrentState, and process applies it on the next frame by
 * calling updateState. updateState sets the message text and chooses which buttons receive input,
 * while draw picks the same buttons to render. loadContent queues the assets and loadComplete
 * builds the sprites, buttons and message font from them, so loadComplete must run before draw or
 * process. Button touches and the 30-second timer report back to the owning LanConnection.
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

/**
 * A GameComponent that the game adds and removes. inUse is cleared by every button listener here
 * except QUIT.
 */
public class LanDialog extends GameComponent {
	/**
	 * Each state selects one message and one set of buttons. The failure and answer states share a
	 * single OK button, and the two start errors share QUIT.
	 */
	public static final int STATE_WAITING = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_IS_INVITED = 2;
	public static final int STATE_TIME_OUT = 3;
	public static final int STATE_TARGET_BUSY = 4;
	public static final int STATE_TARGET_CANCEL = 5;
	public static final int STATE_TARGET_REFUSE = 6;
	public static final int STATE_START_FAIL = 7;
	public static final int STATE_NO_CONNECTION = 8;

	/**
	 * On-screen sizes are 0.6 times the texture sizes: 239 × 0.6 = 143.4 and 70 × 0.6 = 42 for
	 * buttons, and 550 × 0.6 = 330 for the background.
	 */
	private static final float BTN_WIDTH = 143.40001f;
	private static final float BTN_HEIGH = 42f;
	private static final float BTN_TEX_W = 239f;
	private static final float BTN_TEX_H = 70f;
	private static final float BG_WIDTH = 330f, BG_HEIGH = 330f;
	private static final float BG_TEX_W = 550f;
	private static final float BG_TEX_H = 550f;
	private static final float BTN_AND_BTN_X_GAP = 10;
	private static final float BTN_AND_BG_GAP = 10;
	private static final float CTN_AND_BTN_GAP = 80;
	private static final float WRAPPED_GAP = 10;
	/**
	 * The wrap width leaves a 10-unit margin on each side of the background: 330 − 2 × 10 = 310.
	 */
	private static final float WRAPPED_W = BG_WIDTH - WRAPPED_GAP * 2;

	private float bgX;
	private float bgY;
	private Sprite dialogBGSprite;

	private Button okBtn;
	private float okX;
	private float okY;
	private Button quitBtn;
	private float quitX;
	private float quitY;
	private Button cancelBtn;
	private float cancleX;
	private float cancleY;
	private Button agreeBtn;
	private float agreeX;
	private float agreeY;
	private Button refuseBtn;
	private float refuseX;
	private float refuseY;

	private BitmapFont btnFont;
	private BitmapFont fontContent;

	private static final int TIME_OUT = 30;
	/**
	 * Seconds spent in a timed state, summed from process deltas and zeroed by reset, resetInput
	 * and each timeout.
	 */
	private float timeCount;

	private String content;
	private float contentX;
	private float contentY;

	private float cameraLeft, cameraTop, cameraRight, cameraBottom;
	private float cameraViewWidth, cameraViewHeight;
	private float screenCenterX, screenCenterY;

	/**
	 * requestedState is the state asked for and currentState is the one shown. Callers only write
	 * requestedState, so labels and input are rebuilt only in process or loadComplete.
	 */
	private int requestedState;
	private int currentState;
	private String targetName;
	public boolean inUse = false;
	private final LanConnection dad;
	/**
	 * Holds only the buttons for the current state. It becomes the global input processor in
	 * loadComplete, reset and resetInput.
	 */
	private final InputMultiplexer inputMulti;

	public LanDialog(LibgdxGame game, LanConnection dad) {
		super(game, game.getCamera(), null, dad.getAssetManager());
		this.dad = dad;
		inputMulti = new InputMultiplexer();

		// Clears global input so nothing responds until loadComplete installs this dialog's
		// multiplexer.
		Gdx.input.setInputProcessor(null);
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
		inputMulti.addProcessor(cancelBtn);
	}

	/**
	 * Must run after loadComplete, because it measures with fontContent and positions from bgY and
	 * the camera fields set there.
	 */
	private void updateState() {
		switch (currentState) {
		case STATE_WAITING:
			content = "Waiting for player...";
			setWaitingStateInput();
			break;
		case STATE_PREPARING:
			content = "Preparing for battle...";
			setPreparingStateInput();
			break;
		case STATE_IS_INVITED:
			// targetName should be set before this state is applied, otherwise the message shows
			// "null".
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
		case STATE_TARGET_CANCEL:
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
			content = "Game create fail, please check your connection.";
			setStartFailStateInput();
			break;
		}
		// Measures the text wrapped at 310 units, so w never exceeds the wrap width and h grows
		// with the number of wrapped lines.
		float w = new GlyphLayout(fontContent, content, fontContent.getColor(), WRAPPED_W, Align.left, true).width;
		float h = new GlyphLayout(fontContent, content, fontContent.getColor(), WRAPPED_W, Align.left, true).height;
		contentX = cameraLeft + (cameraViewWidth - w) / 2;
		// BitmapFont.draw takes y as the top of the text, so half the height is added to centre
		// the block. For example, h = 40 gives contentY = bgY + 185, and the text fills roughly
		// bgY + 145 to bgY + 185 around the background's midpoint bgY + 165.
		contentY = bgY + (BG_HEIGH + h) / 2;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Only fontContent is disposed here because it is created with new BitmapFont(). btnFont
		// and the textures belong to the AssetManager.
		if (fontContent != null) {
			fontContent.dispose();
		}
	}

	@Override
	public void draw(SpriteBatch batch) {
		batch.begin();
		dialogBGSprite.draw(batch);

		// Must stay in step with updateState, so the buttons drawn are the ones in inputMulti.
		switch (currentState) {
		case STATE_WAITING:
			cancelBtn.draw(batch);
			break;
		case STATE_PREPARING:
			break;
		case STATE_IS_INVITED:
			agreeBtn.draw(batch);
			refuseBtn.draw(batch);
			break;
		case STATE_TIME_OUT:
		case STATE_TARGET_BUSY:
		case STATE_TARGET_CANCEL:
		case STATE_TARGET_REFUSE:
			okBtn.draw(batch);
			break;
		case STATE_START_FAIL:
		case STATE_NO_CONNECTION:
			quitBtn.draw(batch);
			break;
		}
		// Uses the same wrap width as the measurement in updateState, so the centring stays
		// correct.
		fontContent.draw(batch, content, contentX, contentY, WRAPPED_W, Align.left, true);

		batch.end();
	}

	public String getTargetName() {
		return targetName;
	}

	@Override
	public void loadComplete() {
		// The camera bounds are read once, so later camera changes do not move the dialog. resize
		// does nothing.
		cameraLeft = camera.getLeft();
		cameraTop = camera.getTop();
		cameraRight = camera.getRight();
		cameraBottom = camera.getBottom();
		cameraViewWidth = camera.viewportWidth;
		cameraViewHeight = camera.viewportHeight;
		screenCenterX = cameraLeft + cameraViewWidth / 2;
		screenCenterY = cameraBottom + cameraViewHeight / 2;

		Sound buttonSound = null;
		// When sound is off, every button is given a null sound.
		if (Setting.isSoundOn()) {
			buttonSound = assetManager.get("sound/capture2.ogg", Sound.class);
		}
		TextureAtlas atlas = assetManager.get("gfx/chordScreen.pack", TextureAtlas.class);
		Texture tex = assetManager.get("gfx/popup.png", Texture.class);

		// Centres the 330 × 330 background in the camera view.
		bgX = cameraLeft + (cameraViewWidth - BG_WIDTH) / 2;
		bgY = cameraBottom + (cameraViewHeight - BG_HEIGH) / 2;
		dialogBGSprite = new Sprite(tex);
		dialogBGSprite.setSize(BG_WIDTH, BG_HEIGH);
		dialogBGSprite.setPosition(bgX, bgY);

		btnFont = assetManager.get("font/namePage.fnt", BitmapFont.class);
		btnFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		btnFont.setColor(Color.BLACK);
		// OK, QUIT and CANCEL all sit at the same centred spot, 10 units above the background's
		// bottom edge. updateState keeps them from overlapping because only one of them is active
		// at a time.
		okX = cameraLeft + (cameraViewWidth - BTN_WIDTH) / 2;
		okY = bgY + BTN_AND_BG_GAP;

		Sprite bg = atlas.createSprite("bt_vang");
		Sprite pressBg = atlas.createSprite("bt_vang_in");
		// Each button gets fresh Sprite copies of the atlas regions, so no two buttons share a
		// Sprite instance.
		okBtn = new Button(camera);
		okBtn.setImage(new Sprite(bg), new Sprite(pressBg));
		okBtn.setFont(btnFont);
		okBtn.setText("OK");
		okBtn.setBound(okX, okY, BTN_WIDTH, BTN_HEIGH);
		okBtn.update();
		okBtn.setSound(buttonSound);
		okBtn.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				// Leaves the dialog: removes this component, returns input to the connection, and
				// marks the dialog free.
				game.removeComponent(LanDialog.this);
				dad.resetInput();
				inUse = false;
			}
		});

		quitX = cameraLeft + (cameraViewWidth - BTN_WIDTH) / 2;
		quitY = bgY + BTN_AND_BG_GAP;
		quitBtn = new Button(camera);
		quitBtn.setImage(new Sprite(bg), new Sprite(pressBg));
		quitBtn.setFont(btnFont);
		quitBtn.setText("QUIT");
		quitBtn.setBound(quitX, quitY, BTN_WIDTH, BTN_HEIGH);
		quitBtn.update();
		quitBtn.setSound(buttonSound);
		quitBtn.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				// Quitting is delegated entirely to the connection. This listener does not remove
				// the component or clear inUse.
				dad.dialogQuit();
			}
		});

		cancleX = cameraLeft + (cameraViewWidth - BTN_WIDTH) / 2;
		cancleY = bgY + BTN_AND_BG_GAP;
		cancelBtn = new Button(camera);
		cancelBtn.setImage(new Sprite(bg), new Sprite(pressBg));
		cancelBtn.setFont(btnFont);
		cancelBtn.setText("CANCEL");
		cancelBtn.setBound(cancleX, cancleY, BTN_WIDTH, BTN_HEIGH);
		cancelBtn.update();
		cancelBtn.setSound(buttonSound);
		cancelBtn.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				game.removeComponent(LanDialog.this);
				dad.resetInput();
				// Input is handed back before the connection is told about the cancel.
				dad.dialogCancel();
				inUse = false;
			}
		});

		// AGREE and REFUSE sit side by side with a 10-unit gap centred on the screen. AGREE ends
		// at center − 5 and REFUSE starts at center + 5.
		agreeX = screenCenterX - BTN_AND_BTN_X_GAP / 2 - BTN_WIDTH;
		agreeY = bgY + BTN_AND_BG_GAP;
		agreeBtn = new Button(camera);
		agreeBtn.setImage(new Sprite(bg), new Sprite(pressBg));
		agreeBtn.setFont(btnFont);
		agreeBtn.setText("AGREE");
		agreeBtn.setBound(agreeX, agreeY, BTN_WIDTH, BTN_HEIGH);
		agreeBtn.update();
		agreeBtn.setSound(buttonSound);
		agreeBtn.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				// Unlike the other leaving buttons, this one calls dialogAgree without resetInput.
				game.removeComponent(LanDialog.this);
				dad.dialogAgree();
				inUse = false;
			}
		});

		refuseX = screenCenterX + BTN_AND_BTN_X_GAP / 2;
		refuseY = bgY + BTN_AND_BG_GAP;
		refuseBtn = new Button(camera);
		refuseBtn.setImage(new Sprite(bg), new Sprite(pressBg));
		refuseBtn.setFont(btnFont);
		refuseBtn.setText("REFUSE");
		refuseBtn.setBound(refuseX, refuseY, BTN_WIDTH, BTN_HEIGH);
		refuseBtn.update();
		refuseBtn.setSound(buttonSound);
		refuseBtn.setOnTouchListener(new IButton.onTouchListener() {

			@Override
			public void touch() {
				game.removeComponent(LanDialog.this);
				dad.resetInput();
				dad.dialogRefuse();
				inUse = false;
			}
		});

		// Uses the library's built-in default font rather than an asset, which is why dispose
		// frees it.
		fontContent = new BitmapFont();
		fontContent.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		fontContent.setColor(Color.ORANGE);

		// Applies any state requested before loading finished, so the first frame already shows
		// the right message and buttons.
		currentState = requestedState;
		updateState();

		Gdx.input.setInputProcessor(inputMulti);
	}

	@Override
	public void loadContent(AssetManager assetManager) {
		assetManager.load("gfx/popup.png", Texture.class);
		assetManager.load("gfx/chordScreen.pack", TextureAtlas.class);
		assetManager.load("font/namePage.fnt", BitmapFont.class);
		assetManager.load("sound/capture2.ogg", Sound.class);
	}

	@Override
	public void process(float delta) {
		// A state written by setCurrentState takes effect here, one frame after the request, so
		// labels and input are only rebuilt on the render loop.
		if (currentState != requestedState) {
			currentState = requestedState;
			updateState();
		}
		// Only WAITING, PREPARING, START_FAIL and NO_CONNECTION run the timer. States that wait
		// for the user to answer are left out.
		switch (currentState) {
		case STATE_IS_INVITED:
		case STATE_TIME_OUT:
		case STATE_TARGET_BUSY:
		case STATE_TARGET_CANCEL:
		case STATE_TARGET_REFUSE:
			break;
		default:
			timeCount += delta;
			// After 30 seconds of deltas, the dialog requests STATE_TIME_OUT, tells the
			// connection, and restarts the count. Because STATE_TIME_OUT is excluded from the
			// timer, this fires once until another timed state is requested.
			if (timeCount >= 30) {
				setCurrentState(STATE_TIME_OUT);
				dad.dialogTimeOut();
				timeCount = 0;
			}
			break;
		}
	}

	/**
	 * Restarts the timeout and reclaims global input without changing the state. It does the same
	 * work as resetInput.
	 */
	public void reset() {
		timeCount = 0;
		Gdx.input.setInputProcessor(inputMulti);
	}

	@Override
	public void resetInput() {
		timeCount = 0;
		Gdx.input.setInputProcessor(inputMulti);
	}

	@Override
	public void resize(int width, int height) {

	}

	/**
	 * Only records the request. process or loadComplete applies it.
	 */
	public void setCurrentState(int state) {
		requestedState = state;
	}

	public void setTargetName(String name) {
		targetName = name;
	}

}
