/*
 * Builds and runs the settings popup shown over the tutorial: a square panel with close, resign
 * and resume buttons and sound and music toggles. loadContent queues the panel texture and the
 * button atlas. loadComplete then lays everything out from the camera viewport, wires the touch
 * listeners and installs its own input multiplexer. Each button path calls quit, which removes the
 * popup and hands input back to the parent tutorial, and then makes the parent's follow-up call.
 * The toggles write straight through to Setting.
 */
package com.renvavan.diamond.tutorial;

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

public class TutorialMenuSetting extends GameComponent {
    /**
     * Most on-screen sizes here are 0.6 of the atlas size beside them, e.g. 676.5 × 0.6 = 405.9
     * and 118.5 × 0.6 = 71.1.
     */
    private static final float BTN_HEIGH = 71.1f;
    public static final float BTN_SCALE_X = 3F / 2F;
    public static final float BTN_SCALE_Y = 3F / 2F;
    private static final float BTN_TEX_H = 118.5f;
    private static final float BTN_TEX_W = 676.5f;
    private static final float BTN_WIDTH = 405.9f;
    private static final float CB_CB_GAP = 5;
    private static final float MCB_HEIGH = 44.399998f;
    private static final float MCB_SCB_GAP = 30;
    private static final float MCB_TEX_H = 74f;
    private static final float MCB_TEX_W = 232f;
    private static final float MCB_WIDTH = 139.2f;
    private static final float QUIT_BOTTOM_GAP = 40;
    private static final float RESIGN_HEIGH = 28.8f;
    private static final float RESIGN_TEX_H = 48f;
    private static final float RESIGN_TEX_W = 192f;
    private static final float RESIGN_WIDTH = 115.2f;
    private static final float RESUME_HEIGH = 28.8f;
    private static final float RESUME_QUIT_GAP = 20;
    private static final float RESUME_TEX_H = 45f;
    private static final float RESUME_TEX_W = 213f;
    private static final float RESUME_WIDTH = 115.2f;
    public static final float SCALE_X = 4F / 2F;
    public static final float SCALE_Y = 4F / 2F;
    private static final float SCB_BTN_GAP = 30;
    private static final float SCB_HEIGH = 44.4f;
    private static final float SCB_TEX_H = 74f;
    private static final float SCB_TEX_W = 470f;
    private static final float SCB_WIDTH = 282f;
    private static final float SQUARE_HEIGH = 42f;
    private static final float SQUARE_TEX_H = 70f;
    private static final float SQUARE_TEX_W = 72f;
    private static final float SQUARE_WIDTH = 43.2f;
    private static final float X_HEIGH = 70.799995f;
    private static final float X_TEX_H = 118f;
    private static final float X_TEX_W = 116f;
    private static final float X_WIDTH = 69.6f;
    private Sprite backGround;
    private float bgH;
    private float bgW;
    private float bgX;
    private float bgY;
    private InputMultiplexer inputMulti;
    private float mSX;
    private float mSY;
    private CheckBox music;
    private CheckBox musicCB;
    private float musicX;
    private float musicY;
    private boolean quit;
    private float resignBtnX;
    private float resignBtnY;
    private TextureButton resignButton;
    private float resumeBtnX;
    private float resumeBtnY;
    private TextureButton resumeButton;
    private float sSX;
    private float sSY;
    private CheckBox sound;
    private CheckBox soundCB;
    private float soundX;
    private float soundY;
    private Button xButton;
    private float xButtonX;
    private float xButtonY;

    boolean inUse = false;

    /**
     * Parent tutorial; it supplies the click sound and receives resign, music and return-from-menu
     * calls.
     */
    private final Tutorial dad;

    public TutorialMenuSetting(LibgdxGame game, Tutorial dad, AssetManager assetManager) {
        super(game, assetManager);
        this.dad = dad;
        // Clears input so nothing reacts to touches while assets load; loadComplete installs the
        // popup's multiplexer.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void draw(SpriteBatch batch) {
        // Everything is drawn in one batch in the order listed, so the background goes down first
        // and the controls land on top.
        batch.begin();
        {
            backGround.draw(batch);
            xButton.draw(batch);
            music.draw(batch);
            sound.draw(batch);
            musicCB.draw(batch);
            soundCB.draw(batch);
            resignButton.draw(batch);
            resumeButton.draw(batch);
        }
        batch.end();
    }


    @Override
    public void loadContent(AssetManager assetManager) {
        // Only queued here; both assets are read back in loadComplete.
        assetManager.load("gfx/popup.png", Texture.class);
        assetManager.load("gfx/buttons.pack", TextureAtlas.class);
    }

    @Override
    public void loadComplete() {
        // The click sound comes from the parent's asset manager and is chosen once, so with sound
        // off at load every button gets null, and toggling sound later does not change that.
        Sound buttonSound;
        if (Setting.isSoundOn()) {
            buttonSound = dad.getAssetManager().get("sound/button.mp3", Sound.class);
        } else {
            buttonSound = null;
        }
        TextureAtlas textureAtlas = assetManager.get("gfx/buttons.pack", TextureAtlas.class);
        Texture texture = assetManager.get("gfx/popup.png", Texture.class);
        float width = camera.viewportWidth;
        float height = camera.viewportHeight;
        // Square panel 7/8 of the viewport width, centred both ways; a 480-wide view gives a 420
        // panel starting 30 in from the left edge.
        bgW = 7 * width / 8;
        bgH = bgW;
        bgX = camera.getLeft() + width / 2 - bgW / 2;
        bgY = camera.getBottom() + height / 2 - bgH / 2;
        backGround = new Sprite(texture);
        backGround.setBounds(bgX, bgY, bgW, bgH);
        // Close button fills the panel's top-right corner; with a 420 panel it starts 350.4 across
        // and 349.2 up.
        xButtonX = bgX + bgW - X_WIDTH;
        xButtonY = bgY + bgH - X_HEIGH;
        Sprite xUp = textureAtlas.createSprite("thoat");
        Sprite xDown = textureAtlas.createSprite("thoat_in");
        xButton = new Button(camera);
        xButton.setImage(xUp, xDown);
        xButton.setBound(xButtonX, xButtonY, X_WIDTH, X_HEIGH);
        xButton.setSound(buttonSound);
        xButton.update();
        // Closing does the same as resume: leave the menu and go back to the tutorial.
        xButton.setOnTouchListener(new IButton.onTouchListener() {
            @Override
            public void touch() {
                quit();
                dad.returnFromIngameMenu();
            }
        });

        // Resign is centred and sits 40 above the panel bottom; with a 420 panel its left edge is
        // 210 − 202.95 = 7.05 in.
        resignBtnX = bgX + (bgW / 2) - BTN_WIDTH / 2;
        resignBtnY = bgY + QUIT_BOTTOM_GAP;
        resignButton = new TextureButton(camera);
        Sprite buttonResignNormal = textureAtlas.createSprite("bt");
        Sprite buttonResignSelected = textureAtlas.createSprite("bt_click");
        Sprite resignContent = textureAtlas.createSprite("RESIGN");
        resignContent.setSize(RESIGN_WIDTH, RESIGN_HEIGH);
        // Both big buttons use the same atlas sprite pair, so each gets its own Sprite copy.
        resignButton.setImage(new Sprite(buttonResignNormal), new Sprite(buttonResignSelected));
        resignButton.setContentTexture(resignContent, resignContent);
        resignButton.setBound(resignBtnX, resignBtnY, BTN_WIDTH, BTN_HEIGH);
        resignButton.setOffset(0, -2);
        resignButton.setSound(buttonSound);
        resignButton.update();
        resignButton.setOnTouchListener(new IButton.onTouchListener() {
            @Override
            public void touch() {
                // quit runs first, giving input back to the parent, before resign and the return
                // call.
                quit();
                dad.resign();
                dad.returnFromIngameMenu();
            }
        });
        resumeBtnX = bgX + (bgW / 2) - BTN_WIDTH / 2;
        // Resume sits one button height plus 20 above resign, 131.1 over the panel bottom.
        resumeBtnY = resignBtnY + BTN_HEIGH + RESUME_QUIT_GAP;
        resumeButton = new TextureButton(camera);
        Sprite resumeContent = textureAtlas.createSprite("RESUME");
        resumeContent.setSize(RESUME_WIDTH, RESUME_HEIGH);
        resumeButton.setImage(new Sprite(buttonResignNormal), new Sprite(buttonResignSelected));
        resumeButton.setContentTexture(resumeContent, resumeContent);
        resumeButton.setBound(resumeBtnX, resumeBtnY, BTN_WIDTH, BTN_HEIGH);
        resumeButton.setOffset(0, -2);
        resumeButton.setSound(buttonSound);
        resumeButton.update();
        resumeButton.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                quit();
                dad.returnFromIngameMenu();
            }
        });

        Sprite check = textureAtlas.createSprite("checkbox");
        Sprite checked = textureAtlas.createSprite("checkbox_checked");
        IButton.onTouchListener musicListener = new IButton.onTouchListener() {
            @Override
            public void touch() {
                // Flips the square, saves the new state and tells the parent to start or stop
                // music; the label shares this listener, so tapping either one toggles.
                musicCB.setChecked(!musicCB.isChecked());
                Setting.setMusic(musicCB.isChecked());
                dad.playMusic(musicCB.isChecked());
            }
        };
        IButton.onTouchListener soundListener = new IButton.onTouchListener() {
            @Override
            public void touch() {
                // Only the flag is saved; no sound is started or stopped here.
                soundCB.setChecked(!soundCB.isChecked());
                Setting.setSound(soundCB.isChecked());
            }
        };

        // checkbox rows start half their width left of the popup centre.
        sSX = bgX + bgW / 2 - 165.1f;
        // Sound row sits 30 above resume (232.2 over the panel bottom), and the music row is 44.4
        // + 30 higher, at 306.6.
        sSY = resumeBtnY + BTN_HEIGH + SCB_BTN_GAP;
        // 165.1 is half of 43.2 + 5 + 282 = 330.2, the sound row's full width, and the music row
        // uses the same start so both squares line up.
        mSX = bgX + bgW / 2 - 165.1f;
        mSY = sSY + SCB_HEIGH + MCB_SCB_GAP;
        musicCB = new CheckBox(camera);
        musicCB.setImage(check, checked);
        musicCB.setBound(mSX, mSY, SQUARE_WIDTH, SQUARE_HEIGH);
        musicCB.update();
        musicCB.setOnTouchListener(musicListener);

        soundCB = new CheckBox(camera);
        // Fresh Sprite copies, so this square does not share sprite instances with musicCB.
        soundCB.setImage(new Sprite(check), new Sprite(checked));
        soundCB.setBound(sSX, sSY, SQUARE_WIDTH, SQUARE_HEIGH);
        soundCB.update();
        soundCB.setOnTouchListener(soundListener);


        soundX = sSX + SQUARE_WIDTH + CB_CB_GAP;
        // Centres the 44.4-high label on the 42-high square, so it starts 1.2 lower.
        soundY = sSY + (SQUARE_HEIGH - SCB_HEIGH) / 2;
        Sprite soundContent = textureAtlas.createSprite("sound-effect");
        sound = new CheckBox(camera);
        sound.setImage(soundContent, soundContent);
        sound.setBound(soundX, soundY, SCB_WIDTH, SCB_HEIGH);
        sound.update();
        sound.setOnTouchListener(soundListener);


        musicX = mSX + SQUARE_WIDTH + CB_CB_GAP;
        musicY = mSY + (SQUARE_HEIGH - MCB_HEIGH) / 2;
        Sprite musicContent = textureAtlas.createSprite("Music");
        music = new CheckBox(camera);
        music.setImage(musicContent, musicContent);
        music.setBound(musicX, musicY, MCB_WIDTH, MCB_HEIGH);
        music.update();
        music.setOnTouchListener(musicListener);
        // Initial check states mirror the saved flags.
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

        // A libGDX multiplexer offers each event to processors in the order added and stops at the
        // first one that handles it.
        inputMulti = new InputMultiplexer();
        inputMulti.addProcessor(xButton);
        inputMulti.addProcessor(music);
        inputMulti.addProcessor(musicCB);
        inputMulti.addProcessor(sound);
        inputMulti.addProcessor(soundCB);
        inputMulti.addProcessor(resignButton);
        inputMulti.addProcessor(resumeButton);

        Gdx.input.setInputProcessor(inputMulti);
    }

    @Override
    public void process(float timeElapsed) {

    }

    @Override
    public void quit() {
        // Removes this popup from the game and then lets the tutorial take input back.
        game.removeComponent(this);
        dad.resetInput();
    }

    @Override
    public void resetInput() {
        // Blocks until any queued assets are loaded, then reinstalls the popup's input.
        assetManager.finishLoading();
        Gdx.input.setInputProcessor(inputMulti);
    }

    @Override
    public void resize(int width, int height) {
    }
}
