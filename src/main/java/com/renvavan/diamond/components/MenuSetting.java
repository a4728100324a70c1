/*
 * Shows a settings popup over a parent component: a square background, a close button, music and
 * sound-effect toggles and a quit button. The constructor detaches input, and loadComplete then
 * lays every widget out from the camera viewport, wires the touch listeners and installs one
 * InputMultiplexer for all of them. Toggling a box flips its state and writes it to Setting; the
 * music toggle also calls playMusic on the parent Menu. The close button removes this component
 * and gives input back to the parent through resetInput, while the quit button also quits the
 * parent.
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

public class MenuSetting extends GameComponent {

    private static final float BTN_BOTTOM_GAP = 80.0f;
    /**
     * Sizes are in camera units, and each on-screen size is 0.6 of its matching *_TEX_* pair; for
     * example 118.5 × 0.6 = 71.1 for this height, and 676.5 × 0.6 = 405.9 for the button width.
     */
    private static final float BTN_HEIGH = 71.1f;
    public static final float BTN_SCALE_X = 1.5f, BTN_SCALE_Y = 1.5f;
    private static final float BTN_TEX_H = 118.5f;
    private static final float BTN_TEX_W = 676.5f;
    private static final float BTN_WIDTH = 405.9f;
    private static final float CB_CB_GAP = 5.0f;
    private static final float MCB_HEIGH = 44.399998f;
    private static final float MCB_SCB_GAP = 40.0f;
    private static final float MCB_TEX_H = 74.0f;
    private static final float MCB_TEX_W = 232.0f;
    private static final float MCB_WIDTH = 139.2f;
    private static final float QUIT_HEIGH = 26.999998f;
    private static final float QUIT_TEX_H = 45.0f;
    private static final float QUIT_TEX_W = 282.0f;
    private static final float QUIT_WIDTH = 169.2f;
    public static final float SCALE_X = 2, SCALE_Y = 2;
    private static final float SCB_BTN_GAP = 40.0f;
    private static final float SCB_HEIGH = 44.4f;
    private static final float SCB_TEX_H = 74.0f;
    private static final float SCB_TEX_W = 470.0f;
    private static final float SCB_WIDTH = 282.0f;
    private static final float SQUARE_HEIGH = 42.0f;
    private static final float SQUARE_TEX_H = 70.0f;
    private static final float SQUARE_TEX_W = 72.0f;
    private static final float SQUARE_WIDTH = 43.2f;
    private static final float X_HEIGH = 70.799995f;
    private static final float X_TEX_H = 118.0f;
    private static final float X_TEX_W = 116.0f;
    private static final float X_WIDTH = 69.6f;
    private Sprite backGround;
    private float bgH;
    private float bgW;
    private float bgX;
    private float bgY;
    private float btnX;
    private float btnY;
    private TextureButton button;
    /**
     * Parent that opened the popup. It supplies the click sound, gets input back on close, and
     * must be a Menu for the music listener's cast to succeed.
     */
    private final GameComponent dad;
    private InputMultiplexer inputMulti;
    private float mSX;
    private float mSY;
    /**
     * music and sound are the text labels, and musicCB and soundCB are the square boxes. Each
     * label shares its box's listener, so tapping either one toggles the same setting.
     */
    private CheckBox music;
    private CheckBox musicCB;
    private float musicX;
    private float musicY;
    private float sSX;
    private float sSY;
    private CheckBox sound;
    private CheckBox soundCB;
    private float soundX;
    private float soundY;
    private Button xButton;
    private float xButtonX;
    private float xButtonY;

    public MenuSetting(LibgdxGame game, GameComponent dad,
                       AssetManager assetManager) {
        super(game, assetManager);
        this.dad = dad;
        // With no input processor set, touches do nothing until loadComplete installs inputMulti.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void draw(SpriteBatch batch) {
        batch.begin();
        // The background is drawn first so every widget paints over it.
        backGround.draw(batch);
        xButton.draw(batch);
        music.draw(batch);
        sound.draw(batch);
        musicCB.draw(batch);
        soundCB.draw(batch);
        button.draw(batch);
        batch.end();
    }

    @Override
    public void loadComplete() {
        // This local shadows the field of the same name, which is why the label field is written
        // as this.sound below. The click sound comes from the parent's AssetManager because
        // loadContent here queues only the popup texture and the atlas; null is handed to the
        // widgets when sound is off.
        Sound sound;
        if (Setting.isSoundOn()) {
            sound = dad.getAssetManager().get("sound/button.mp3", Sound.class);
        } else {
            sound = null;
        }

        TextureAtlas atlas = assetManager.get(
                "gfx/buttons.pack", TextureAtlas.class);
        Texture bg = assetManager.get("gfx/popup.png", Texture.class);

        float left = camera.getLeft();
        float bottom = camera.getBottom();
        float width = camera.viewportWidth;
        float height = camera.viewportHeight;

        // The popup is a square 7/8 of the viewport width, centred in the viewport. A width of 480
        // gives bgW = bgH = 420 and bgX = left + 240 − 210 = left + 30.
        bgW = width * (7.0f / 8);
        bgH = bgW;
        bgX = left + (width / 2) - (bgW / 2);
        bgY = bottom + (height / 2) - (bgH / 2);

        backGround = new Sprite(bg);
        backGround.setBounds(bgX, bgY, bgW, bgH);

        // This keeps the close button's right and top edges flush with the popup's top-right
        // corner.
        xButtonX = bgX + bgW - X_WIDTH;
        xButtonY = bgY + bgH - X_HEIGH;

        Sprite xButtonSprite = atlas.createSprite("thoat");
        Sprite xButtonSprite_in = atlas.createSprite("thoat_in");

        xButton = new Button(camera);

        xButton.setImage(xButtonSprite, xButtonSprite_in);
        xButton.setBound(xButtonX, xButtonY, X_WIDTH, X_HEIGH);
        xButton.setSound(sound);
        xButton.update();
        xButton.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                // This removes the popup first; resetInput then lets the parent reinstall its own
                // input processors.
                quit();
                dad.resetInput();
            }
        });

        // The quit button is centred horizontally and sits 80 above the popup bottom. With bgW
        // 420, btnX = bgX + 210 − 202.95 = bgX + 7.05.
        btnX = bgX + (bgW / 2) - (BTN_WIDTH / 2);
        btnY = bgY + BTN_BOTTOM_GAP;

        button = new TextureButton(camera);
        Sprite buttonUp = atlas.createSprite("bt");
        Sprite buttonDown = atlas.createSprite("bt_click");
        Sprite quitContent = atlas.createSprite("Quitgame");
        // The caption is sized before it is copied for both states, so both copies keep the 169.2
        // × 27 size and the caption looks the same when pressed.
        quitContent.setSize(QUIT_WIDTH, QUIT_HEIGH);

        button.setImage(new Sprite(buttonUp), new Sprite(
                buttonDown));
        button.setContentTexture(new Sprite(quitContent), new Sprite(
                quitContent));
        button.setBound(btnX, btnY, BTN_WIDTH, BTN_HEIGH);
        button.setOffset(0, -2);
        button.setSound(sound);
        button.update();
        button.setOnTouchListener(new IButton.onTouchListener() {
            @Override
            public void touch() {
                // This closes both the popup and its parent.
                quit();
                dad.quit();
            }
        });

        Sprite box = atlas.createSprite("checkbox");
        Sprite boxChecked = atlas.createSprite("checkbox_checked");

        IButton.onTouchListener listenerMCB = new IButton.onTouchListener() {

            @Override
            public void touch() {
                // The box is flipped first, so Setting and the parent Menu both receive the new
                // state.
                musicCB.setChecked(!musicCB.isChecked());
                Setting.setMusic(musicCB.isChecked());
                ((Menu) dad).playMusic(musicCB.isChecked());
            }
        };

        IButton.onTouchListener listenerSCB = new IButton.onTouchListener() {

            @Override
            public void touch() {
                // This only stores the new state. Buttons keep the click sound chosen when
                // loadComplete ran.
                soundCB.setChecked(!soundCB.isChecked());
                Setting.setSound(soundCB.isChecked());
            }
        };

        // checkbox and label are centred together as one row
        sSX = bgX + (bgW / 2) - (SCB_WIDTH + SQUARE_WIDTH + CB_CB_GAP) / 2;
        // Rows stack upward from the quit button. The sound row starts 40 above the button's top
        // (btnY + 71.1 + 40), and the music row another 44.4 + 40 above that.
        sSY = btnY + BTN_HEIGH + MCB_SCB_GAP;

        // Both rows use the same centring width, so the boxes line up in one column starting 165.1
        // left of the popup centre, half of 282 + 43.2 + 5.
        mSX = bgX + (bgW / 2) - (SCB_WIDTH + SQUARE_WIDTH + CB_CB_GAP) / 2;
        mSY = sSY + SCB_HEIGH + MCB_SCB_GAP;

        musicCB = new CheckBox(camera);
        musicCB.setImage(box, boxChecked);
        musicCB.setBound(mSX, mSY, SQUARE_WIDTH, SQUARE_HEIGH);
        musicCB.update();
        musicCB.setOnTouchListener(listenerMCB);

        soundCB = new CheckBox(camera);
        // The sound box gets Sprite copies while the music box uses box and boxChecked directly,
        // so the two boxes never share a Sprite instance.
        soundCB.setImage(new Sprite(box), new Sprite(boxChecked));
        soundCB.setBound(sSX, sSY, SQUARE_WIDTH, SQUARE_HEIGH);
        soundCB.update();
        soundCB.setOnTouchListener(listenerSCB);

        // The label starts 5 right of its box and is shifted by (42 − 44.4) / 2 = −1.2, so its
        // vertical centre matches the box's.
        soundX = sSX + SQUARE_WIDTH + CB_CB_GAP;
        soundY = sSY + (SQUARE_HEIGH - SCB_HEIGH) / 2;
        Sprite soundLabel = atlas.createSprite("sound-effect");
        this.sound = new CheckBox(camera);
        // The label uses one sprite for both states, so its look never changes; its touches run
        // listenerSCB.
        this.sound.setImage(soundLabel, soundLabel);
        this.sound.setBound(soundX, soundY, SCB_WIDTH, SCB_HEIGH);
        this.sound.update();
        this.sound.setOnTouchListener(listenerSCB);

        musicX = mSX + SQUARE_WIDTH + CB_CB_GAP;
        musicY = mSY + (SQUARE_HEIGH - MCB_HEIGH) / 2;
        Sprite musicLabel = atlas.createSprite("Music");
        music = new CheckBox(camera);
        music.setImage(musicLabel, musicLabel);
        music.setBound(musicX, musicY, MCB_WIDTH, MCB_HEIGH);
        music.update();
        music.setOnTouchListener(listenerMCB);

        // The boxes start from the stored settings.
        if (Setting.isMusicOn()) {
            musicCB.setChecked(true);
        } else {
            musicCB.setChecked(false);
        }

        if (Setting.isSoundOn()) {
            soundCB.setChecked(true);
        } else {
            soundCB.setChecked(false);
        }

        // The multiplexer offers each event to the widgets in the order they are added, beginning
        // with the close button and ending with the quit button.
        inputMulti = new InputMultiplexer();
        inputMulti.addProcessor(xButton);
        inputMulti.addProcessor(music);
        inputMulti.addProcessor(musicCB);
        inputMulti.addProcessor(this.sound);
        inputMulti.addProcessor(soundCB);
        inputMulti.addProcessor(button);
        Gdx.input.setInputProcessor(inputMulti);
    }

    @Override
    public void loadContent(AssetManager assetManager) {
        assetManager.load("gfx/popup.png", Texture.class);
        assetManager.load("gfx/buttons.pack", TextureAtlas.class);
    }

    @Override
    public void process(float deltaTime) {

    }

    @Override
    public void quit() {
        // Only this popup is removed here; the two touch listeners then call resetInput or quit on
        // dad themselves.
        game.removeComponent(this);
    }

    @Override
    public void resetInput() {
        super.resetInput();
        // After the base reset, this makes the popup's multiplexer the active input processor
        // again.
        Gdx.input.setInputProcessor(inputMulti);
    }

    @Override
    public void resize(int width, int height) {

    }
}
