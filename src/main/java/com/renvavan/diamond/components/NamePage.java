/*
 * Asks the player for a name and gender before character selection. loadComplete derives every
 * position from the camera viewport: a square popup, an OK button, gender boxes, a reminder line,
 * a scene2d TextField on a Stage that shares the camera, and a centred title. Input goes through
 * one InputMultiplexer. The OK listener either writes a reminder or, once only, starts a fade
 * whose end saves name and gender to Setting and opens CharacterSelect. dispose frees the Stage,
 * the Skin, the dialog if one was made, and the font this page creates itself.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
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
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.CheckBox;
import com.renvavan.diamond.ui.IButton;
import com.renvavan.diamond.ui.TextureButton;

public class NamePage extends GameComponent {

    /**
     * Vertical gaps chain upward from the popup bottom: the OK button at +120, the gender boxes
     * +70 above it, the reminder +65, the text field +5, and the title +70 plus the font's cap
     * height.
     */
    private static final float BTN_AND_BG_GAP = 120.0f;
    /**
     * On-screen sizes are 0.6 of the matching *_TEX_* sizes; for example 451 × 0.6 = 270.6 for the
     * OK button width.
     */
    private static final float BTN_HEIGH = 47.4f;
    private static final float BTN_TEX_H = 79.0f;
    private static final float BTN_TEX_W = 451.0f;
    private static final float BTN_WIDTH = 270.6f;
    private static final float CB_AND_BTN_GAP = 70.0f;
    private static final float CHECKBOX_GAP = 80.0f;
    private static final float FCB_HEIGH = 39.6f;
    private static final float FCB_TEX_H = 66.0f;
    private static final float FCB_TEX_W = 156.0f;
    private static final float FCB_WIDTH = 93.6f;
    /**
     * These name length limits are floats, so String lengths are widened from int before being
     * compared with them.
     */
    private static final float MAX_CHAR = 12.0f;
    private static final float MCB_HEIGH = 39.600002f;
    private static final float MCB_TEX_H = 66.0f;
    private static final float MCB_TEX_W = 130.0f;
    private static final float MCB_WIDTH = 78.0f;
    private static final float MIN_CHAR = 1.0f;
    private static final float OK_HEIGH = 19.80f;
    private static final float OK_TEX_H = 33.0f;
    private static final float OK_TEX_W = 56.0f;
    private static final float OK_WIDTH = 33.6f;
    private static final float RM_AND_CB_GAP = 65.0f;
    private static final float TF_AND_RM_GAP = 5.0f;
    private static final float TF_GAP = 10.0f;
    private static final float TF_HEIGH = 39.600002f;
    private static final float TF_TEX_H = 66.0f;
    private static final float TF_TEX_W = 450.0f;
    private static final float TF_WIDTH = 270.0f;
    private static final float T_AND_TF_GAP = 70.0f;
    private float bgX;
    private float bgY;
    private float btnX;
    private float btnY;
    private TextureButton button;
    private RemindDialog dialog;
    private float fCBX;
    private float fCBY;
    private CheckBox femaleCheckBox;
    /**
     * This is the nested back/escape handler, not com.badlogic.gdx.Input.
     */
    private Input input;
    private InputMultiplexer inputMulti;
    /**
     * Set once the fade-out starts, so further OK taps do nothing.
     */
    private boolean isQuit;
    private float mCBX;
    private float mCBY;
    private CheckBox maleCheckBox;
    private BitmapFont messageFont;
    private Sprite popUpBG;
    private float remindX;
    private float remindY;
    private Skin skin;
    private Stage stage;
    private TextField textField;
    private BitmapFont textFieldFont;
    private Sprite textFieldSprite;
    private BitmapFont textFont;
    private float textX;
    private float textY;
    private float tfX;
    private float tfY;
    private final String text;
    /**
     * Validation message set by the OK listener and drawn every frame; it is cleared when input
     * passes the checks.
     */
    private String remindString;

    public NamePage(LibgdxGame game) {
        super(game);
        text = "What is your name, hero?";
        remindString = "";
        // Clears any stored name when the page is created.
        Setting.setName(Setting.EMPTY_PLAYER);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The Stage and the Skin are created by this page, so it disposes them. The dialog exists
        // only after a tap on the female box. textFont and textFieldFont come from the
        // AssetManager and are left alone, while messageFont is built with new and is freed.
        stage.dispose();
        skin.dispose();
        if (dialog != null) {
            dialog.dispose();
        }

        messageFont.dispose();
    }

    @Override
    public void draw(SpriteBatch batch) {
        batch.begin();
        popUpBG.draw(batch);
        button.draw(batch);
        textFieldSprite.draw(batch);
        maleCheckBox.draw(batch);
        femaleCheckBox.draw(batch);
        textFont.draw(batch, text, textX, textY);
        // The reminder wraps within the text field's width, left aligned.
        messageFont.draw(batch, remindString, remindX, remindY, TF_WIDTH, Align.left, true);
        batch.end();
        // The Stage draws with its own batch, so it must run after batch.end(); the text field
        // paints over everything drawn before it.
        stage.draw();
    }

    @Override
    public void loadComplete() {
        TextureAtlas atlas = assetManager.get(
                "gfx/buttons.pack", TextureAtlas.class);
        // The click sound is queued by this page's own loadContent, unlike in the settings popup.
        Sound sound = assetManager.get("sound/button.mp3", Sound.class);

        float left = camera.getLeft();
        float bottom = camera.getBottom();

        float width = camera.viewportWidth;
        float height = camera.viewportHeight;

        Texture popupTexture = assetManager.get("gfx/popup.png", Texture.class);

        // The popup is a square as wide as the viewport and vertically centred: width 480 and
        // height 800 give bgY = bottom + 160.
        bgX = left;
        bgY = bottom + ((height - width) / 2);

        btnX = left + ((width - BTN_WIDTH) / 2);
        btnY = bgY + BTN_AND_BG_GAP;

        // The boxes sit 80 apart around the centre. The male box's right edge is 40 left of centre
        // (x = centre − 78 − 40), and the female box's left edge is 40 right of it.
        mCBX = left + (width / 2) - MCB_WIDTH - CHECKBOX_GAP / 2;
        mCBY = btnY + CB_AND_BTN_GAP;

        fCBX = left + (width / 2) + CHECKBOX_GAP / 2;
        fCBY = btnY + CB_AND_BTN_GAP;

        // The reminder and the field share a centred left edge: width 480 gives left + 105.
        remindX = left + ((width - TF_WIDTH) / 2);
        remindY = mCBY + RM_AND_CB_GAP;

        tfX = left + ((width - TF_WIDTH) / 2);
        tfY = remindY + TF_AND_RM_GAP;

        popUpBG = new Sprite(popupTexture);
        popUpBG.setSize(width, width);
        popUpBG.setPosition(bgX, bgY);

        button = new TextureButton(camera);
        Sprite buttonUp = atlas.createSprite("bt");
        Sprite buttonDown = atlas.createSprite("bt_click");
        Sprite okContent = atlas.createSprite("OK");
        okContent.setSize(OK_WIDTH, OK_HEIGH);

        button.setImage(new Sprite(buttonUp), new Sprite(
                buttonDown));
        button.setContentTexture(new Sprite(okContent), new Sprite(
                okContent));
        button.setBound(btnX, btnY, BTN_WIDTH, BTN_HEIGH);
        button.setOffset(0, -2);
        button.setSound(sound);
        button.update();
        button.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                // Checks run in order. With no gender and fewer than 4 characters, both messages
                // show; otherwise no gender shows only the gender message, and an empty name only
                // the name message. For example, "Al" with no box checked gets both messages,
                // while "Al" with male checked passes.
                if (!maleCheckBox.isChecked() && !femaleCheckBox.isChecked() && textField.getText().length() < 4) {
                    remindString = "*Please enter your name.\n*What is your gender?";
                } else if (!maleCheckBox.isChecked() && !femaleCheckBox.isChecked()) {
                    remindString = "*What is your gender?";
                } else if (textField.getText().length() < MIN_CHAR) {
                    remindString = "*Please enter your name.";
                } else {
                    // The isQuit flag keeps repeated OK taps during the fade from starting a
                    // second fade.
                    if (!isQuit) {
                        remindString = "";
                        Fade fade = new Fade(game, false);
                        fade.setFadeEvent(new Fade.FadeEvent() {

                            @Override
                            public void stop() {
                                // When the fade-out ends, this page is removed and the name and
                                // gender are saved before CharacterSelect starts. A fade-in is
                                // then added over it and the keyboard is hidden.
                                quit();
                                Setting.setName(textField.getText());
                                Setting.setMale(maleCheckBox.isChecked());
                                new CharacterSelect(game).execute();
                                Fade fade = new Fade(game, true);
                                game.addComponent(fade);
                                Gdx.input.setOnscreenKeyboardVisible(false);
                            }
                        });
                        game.addComponent(fade);
                        isQuit = true;
                    }

                }
            }
        });

        maleCheckBox = new CheckBox(camera);
        maleCheckBox.setImage(atlas.createSprite("male"),
                atlas.createSprite("male_check"));
        maleCheckBox.setBound(mCBX, mCBY, MCB_WIDTH, MCB_HEIGH);
        maleCheckBox.setSound(sound);
        maleCheckBox.update();
        // The male box starts checked, so the gender check passes by default.
        maleCheckBox.setChecked(true);
        maleCheckBox.setEnable(false);

        maleCheckBox.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                maleCheckBox.setChecked(!maleCheckBox.isChecked());
            }
        });

        femaleCheckBox = new CheckBox(camera);
        Sprite img = atlas.createSprite("female_khoa");
        femaleCheckBox.setImage(new Sprite(img),
                new Sprite(img));
        femaleCheckBox.setBound(fCBX, fCBY, FCB_WIDTH, FCB_HEIGH);
        // The female box has one image for both states and no sound. Its listener never checks it.
        femaleCheckBox.setSound(null);
        femaleCheckBox.update();

        femaleCheckBox.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                // The first tap creates the dialog with this page as its parent. Later taps reuse
                // it, resetting its input before running it again.
                if (dialog == null) {
                    dialog = new RemindDialog(game, "Coming soon!",
                            NamePage.this, assetManager);
                    dialog.execute();
                } else {
                    dialog.resetInput();
                    dialog.execute();
                }

            }
        });

        textFieldSprite = atlas.createSprite("khungnhapten");
        textFieldSprite.setBounds(tfX, tfY, TF_WIDTH, TF_HEIGH);

        textFont = assetManager
                .get("font/namePage.fnt", BitmapFont.class);
        textFont.getRegion().getTexture()
                .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textFont.setColor(Color.valueOf("ffad24"));

        // The title is centred using GlyphLayout's measured width and raised 70 above the field
        // plus the font's cap height.
        textX = left + ((width - new GlyphLayout(textFont, text).width) / 2);
        textY = tfY + T_AND_TF_GAP + textFont.getCapHeight();

        stage = new Stage(new StretchViewport(width, height));
        // With the component's camera, the Stage's actor bounds are in the same units as the
        // sprites.
        stage.getViewport().setCamera(camera);

        skin = new Skin(Gdx.files.internal("skin/uiskin.json"));

        textField = new TextField("", skin);
        textFieldFont = assetManager.get("font/input.fnt", BitmapFont.class);
        messageFont = new BitmapFont();
        messageFont.setColor(Color.RED);
        messageFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The field is inset 10 on each side inside its frame sprite, giving a width of 250 that
        // starts at tfX + 10.
        textField.setBounds(tfX + TF_GAP, tfY, TF_WIDTH - 2 * TF_GAP,
                TF_HEIGH);

        textField.getStyle().font = textFieldFont;
        textField.getStyle().fontColor.set(Color.BLACK);
        textField.getStyle().font.getRegion().getTexture()
                .setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Re-applying the edited style makes the field use the new font and colour.
        textField.setStyle(textField.getStyle());
        textField.setTextFieldFilter(new TextField.TextFieldFilter() {

            @Override
            public boolean acceptChar(TextField textField, char c) {
                // Every character is refused once 12 are present, which caps typed names at 12.
                if (textField.getText().length() >= MAX_CHAR) {
                    return false;
                }
                return true;
            }
        });

        textField.setColor(Color.BLACK);

        stage.addActor(textField);

        input = new Input();

        inputMulti = new InputMultiplexer();
        // The OK button and the gender boxes are first, then back/escape and keyboard hiding, and
        // the stage last, so the text field only gets touches the others do not consume.
        inputMulti.addProcessor(button);
        inputMulti.addProcessor(maleCheckBox);
        inputMulti.addProcessor(femaleCheckBox);
        inputMulti.addProcessor(input);
        inputMulti.addProcessor(stage);

        Gdx.input.setInputProcessor(inputMulti);
    }

    @Override
    public void loadContent(AssetManager assetManager) {
        assetManager.load("gfx/popup.png", Texture.class);
        assetManager.load("gfx/buttons.pack", TextureAtlas.class);
        assetManager.load("font/namePage.fnt", BitmapFont.class);
        assetManager.load("font/input.fnt", BitmapFont.class);
        assetManager.load("sound/button.mp3", Sound.class);
    }

    @Override
    public void process(float deltaTime) {
        // Advances the Stage's actors by deltaTime.
        stage.act(deltaTime);
    }

    @Override
    public void resetInput() {
        super.resetInput();
        // After the base reset, this makes the page's multiplexer the active input processor
        // again.
        Gdx.input.setInputProcessor(inputMulti);
    }

    @Override
    public void resize(int width, int height) {

    }

    /**
     * Closes the page on back/escape and hides the on-screen keyboard on touch.
     */
    private class Input extends InputAdapter {

        @Override
        public boolean keyDown(int keycode) {
            // Back and escape are consumed. Any other key returns false, so the multiplexer still
            // passes it on to the stage's text field.
            boolean result = false;
            switch (keycode) {
                case Keys.BACK:
                case Keys.ESCAPE:
                    quit();
                    result = true;
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer,
                                 int button) {
            Gdx.input.setOnscreenKeyboardVisible(false);
            // InputAdapter returns false here, so the touch still reaches the stage after the
            // keyboard is hidden.
            return super.touchDown(screenX, screenY, pointer, button);
        }
    }
}
