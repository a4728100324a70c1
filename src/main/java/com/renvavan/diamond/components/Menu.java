/*
 * Runs the main menu screen. loadContent queues a texture atlas and two sounds and shifts the
 * camera down when an ad handler exists; loadComplete then builds the buttons, starts the looping
 * music and installs an InputMultiplexer. draw and process walk two button arrays each frame. Most
 * mode buttons fade out, and the fade's stop callback sets static Setting fields, calls quit() and
 * executes the next component before adding a fade-in. The quit flag blocks a second transition,
 * and MenuSetting and RemindDialog are created lazily, then reused.
 */
package com.renvavan.diamond.components;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.Diamond;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.GameLoading;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.analytic.AnalyticEvent;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.tutorial.Tutorial;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.IButton;
import com.renvavan.diamond.ui.TextureButton;

public class Menu extends GameComponent {
    public final static float scale = 1.150f;
    private Music bgMusic;
    private RemindDialog dialog;
    /**
     * btnNX is the button centred horizontally; btnNLX sits one full button width left of the
     * camera's left edge and btnNRX at its right edge, so a button at either is wholly off-screen.
     */
    private float btn1X, btn1Y, btn1LX, btn1RX;

    private float btn2X, btn2Y, btn2LX, btn2RX;

    private float btn3X, btn3Y, btn3LX, btn3RX;

    private float subX;

    private float searchY;
    private float fbY;
    private float chordY;
    private float trainY;
    private float lanY;
    private float tutorY;

    private TextureButton chordBtn;
    private TextureButton trainBtn;
    private TextureButton lanBtn;
    private TextureButton tutorBtn;
    private TextureButton searchBtn;
    private TextureButton fbBtn;
    private Button profileBtn;
    private Button settingBtn;
    private MenuSetting menu;

    private Sprite titleSprite;
    private Sprite subMenuBg;

    /**
     * Main-button size, used to centre btn1X and to space btn2Y and btn3Y; sub-button sizes appear
     * in loadComplete already multiplied by scale (223.8 * 1.15 = 257.37, 55.2 * 1.15 = 63.48,
     * 42.6 * 1.15 = 48.99).
     */
    private final float BTN_WIDTH = 409.2f;
    private final float BTN_HEIGHT = 84.6f;
    private final float SUB_BTN_WIDTH = 223.8f;
    private final float SUB_BTN_HEIGHT = 42.6f;
    private final float LOCK_BTN_WIDTH = 223.8f;
    private final float LOCK_BTN_HEIGHT = 55.2f;
    /**
     * Advanced by process every frame with the frame delta.
     */
    private final TweenManager manager = new TweenManager();

    private final Input input = new Input();
    private InputMultiplexer inputMulti;
    /**
     * Set to true as soon as a fade-out transition is queued, so lanClick, trainClick, tutorClick
     * and the search button ignore further taps while the fade runs; nothing in this class sets it
     * back.
     */
    private boolean quit;
    /**
     * Set true in loadComplete and checked by draw to decide whether the sub-menu background and
     * sub buttons are drawn.
     */
    private boolean showSubMenu = false;

    /**
     * Kept after loading so resetInput can attach or detach the click sound when the sound setting
     * changes.
     */
    private Sound buttonSound = null;

    /**
     * Array order is draw and process order; profile and settings buttons go in the first list,
     * the six mode buttons in the second.
     */
    private final Array<Button> btnMenuList = new Array<>(6);
    private final Array<TextureButton> btnSubList = new Array<>(6);

    /**
     * Entering the menu always switches the shared online flag off, whatever mode was played
     * before.
     */
    public Menu(LibgdxGame game) {
        super(game, game.getCamera());
        Setting.isOnlineGame = false;
    }

    @Override
    public void dispose() {
        // The music is stopped and dropped only when the music setting is on; with music off,
        // bgMusic is left as is.
        if (Setting.isMusicOn()) {
            if (bgMusic != null) {
                bgMusic.stop();
                bgMusic = null;
            }
        }

        // The settings component is disposed with the menu and the reference cleared, so a later
        // tap would build a new one.
        if (menu != null) {
            menu.dispose();
            menu = null;
        }
        super.dispose();
    }

    @Override
    public void draw(SpriteBatch batch) {
        // Title first, then the sub-menu background and its enabled buttons, then the main
        // buttons, so later sprites overlay earlier ones.
        batch.begin();

        titleSprite.draw(batch);
        if (showSubMenu) {
            subMenuBg.draw(batch);
            for (TextureButton btn : btnSubList) {
                if (btn.enable) {
                    btn.draw(batch);
                }
            }
        }

        for (Button btn : btnMenuList) {
            if (btn.enable) {
                btn.draw(batch);
            }
        }

        batch.end();
    }

    /**
     * Fades out, and only when the fade stops does it quit this menu, execute a LanConnection and
     * add a fade-in; quit is set right after queuing, before the fade ends, so repeat taps are
     * dropped.
     */
    void lanClick() {
        if (!quit) {
            Fade fade = new Fade(game, false);
            fade.setFadeEvent(new Fade.FadeEvent() {

                @Override
                public void stop() {
                    quit();
                    new LanConnection(game).execute();
                    Fade fade = new Fade(game, true);
                    game.addComponent(fade);
                }
            });
            game.addComponent(fade);

            quit = true;
        }
    }

    @Override
    public void loadComplete() {
        // The sound choice is made once here: null when sound is off, so buttons are silent;
        // resetInput redoes the choice later.
        buttonSound = assetManager.get("sound/button.mp3", Sound.class);
        Sound sound = Setting.isSoundOn() ? buttonSound : null;
        bgMusic = assetManager.get("sound/menu.mp3", Music.class);
        bgMusic.setLooping(true);
        if (Setting.isMusicOn()) bgMusic.play();

        // With camWidth 480, btn1X = (480 - 409.2) / 2 = 35.4; rows step down by height plus 10,
        // so btn2Y = 440 - 84.6 - 10 = 345.4 and btn3Y = 345.4 - 94.6 = 250.8.
        btn1X = (camera.camWidth - BTN_WIDTH) / 2f;
        btn1LX = camera.getLeft() - BTN_WIDTH;
        btn1RX = camera.getRight();
        btn1Y = 440f;

        btn2X = btn1X;
        btn2LX = camera.getLeft() - BTN_WIDTH;
        btn2RX = camera.getRight();
        btn2Y = btn1Y - BTN_HEIGHT - 10f;

        btn3X = btn1X;
        btn3LX = camera.getLeft() - BTN_WIDTH;
        btn3RX = camera.getRight();
        btn3Y = btn2Y - BTN_HEIGHT - 10f;

        // sub buttons are drawn at the sub button size enlarged by scale
        subX = (camera.camWidth - 257.37f) / 2.0f;

        // Sub buttons stack downward by 48.99 + 7 = 55.99 each: 453, 397.01, 341.02, 285.03,
        // 229.04, 173.05.
        searchY = 453.0f;
        fbY = searchY - 48.989998f - 7f;
        chordY = fbY - 48.989998f - 7f;
        trainY = chordY - 48.989998f - 7f;
        lanY = trainY - 48.989998f - 7f;
        tutorY = lanY - 48.989998f - 7f;
        TextureAtlas atlas = assetManager.get("gfx/menu.pack", TextureAtlas.class);

        Sprite chordSprite = atlas.createSprite("chord");
        // Icons are shrunk to 60% before being set as button content.
        chordSprite.setScale(0.60f);

        Sprite trainSprite = atlas.createSprite("computer");
        trainSprite.setScale(0.60f);

        Sprite lanSprite = atlas.createSprite("LAN");
        lanSprite.setScale(0.60f);

        Sprite tutorSprite = atlas.createSprite("bt_Howtoplay");
        tutorSprite.setScale(0.6f);

        titleSprite = atlas.createSprite("logo");
        // Logo spans 480 wide and 150 tall, with its bottom 158 below the camera top.
        titleSprite.setBounds(0, camera.getTop() - 158.0f, 480, 150f);

        subMenuBg = atlas.createSprite("challenge");
        // y = 97.75 + 453 - 487.14 = 63.61, so the background's top edge stays at 97.75 + searchY
        // and follows the buttons if searchY moves.
        subMenuBg.setBounds((camera.camWidth - 469.19998f) / 2.0f, 97.75f + (searchY - 487.13998f), 469.19998f,
                487.13998f);

        showSubMenu = true;

        searchBtn = new TextureButton(camera);
        // Both states use the same sprite, so this button shows no pressed look.
        searchBtn.setImage(atlas.createSprite("bt_chon_search_khoa"), atlas.createSprite("bt_chon_search_khoa"));
        searchBtn.setBound(subX, searchY, 257.37f, 63.48f);
        searchBtn.setSound(sound);
        searchBtn.update();
        searchBtn.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                // Same sequence as tutorClick: settings for an offline train game as server, then
                // quit, then a Tutorial with loading screen, then a fade-in.
                if (!quit) {
                    Fade fade = new Fade(game, false);
                    fade.setFadeEvent(new Fade.FadeEvent() {

                        @Override
                        public void stop() {
                            Setting.isOnlineGame = false;
                            Setting.isServer = true;
                            Setting.gameType = Setting.GAME_TYPE_TRAIN;

                            quit();

                            // The enemy takes the other race: a vampire player faces Persian, and
                            // any other race faces vampire.
                            Setting.enemyRace = Setting.getRace() == Setting.RACE_VAMPIRE ? Setting.RACE_PERSIAN : Setting.RACE_VAMPIRE;
                            new Tutorial(game, 7).execute().setLoadingComponent(new GameLoading(game));

                            Fade fade = new Fade(game, true);
                            game.addComponent(fade);
                        }
                    });
                    game.addComponent(fade);
                    quit = true;
                }
            }
        });

        fbBtn = new TextureButton(camera);
        fbBtn.setImage(atlas.createSprite("bt_chon_FB_khoa"), atlas.createSprite("bt_chon_FB_khoa"));
        fbBtn.setBound(subX, fbY, 257.37f, 63.48f);
        fbBtn.setSound(sound);
        fbBtn.update();
        fbBtn.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                // One dialog is built on first tap and reused; on reuse its input is reset before
                // executing it again.
                if (dialog == null) {
                    dialog = new RemindDialog(game, "Coming soon!", Menu.this, assetManager);
                    dialog.execute();
                } else {
                    dialog.resetInput();
                    dialog.execute();
                }
            }
        });

        chordBtn = new TextureButton(camera);
        chordBtn.setImage(atlas.createSprite("bt_chon"), atlas.createSprite("bt_chon_in"));
        chordBtn.setContentTexture(chordSprite, chordSprite);
        chordBtn.setOffset(0, -3);
        chordBtn.setBound(subX, chordY, 257.37f, 48.989998f);
        chordBtn.setSound(sound);
        chordBtn.update();
        chordBtn.setOnTouchListener(new IButton.onTouchListener() {
            @Override
            public void touch() {
                // Acts only on Android; on other platforms the tap does nothing. It neither fades
                // nor sets quit, and it executes ChordScreen before calling quit().
                if (Gdx.app.getType() == Application.ApplicationType.Android) {
                    if (Diamond.analytic != null) {
                        Diamond.analytic.sendEvent(AnalyticEvent.CHORD_CLICK);
                    }
                    new ChordScreen(game).execute();
                    quit();
                }
            }
        });

        trainBtn = new TextureButton(camera);
        trainBtn.setImage(atlas.createSprite("bt_chon"), atlas.createSprite("bt_chon_in"));
        trainBtn.setContentTexture(trainSprite, trainSprite);
        trainBtn.setOffset(0, -3);
        trainBtn.setBound(subX, trainY, 257.37f, 48.989998f);
        trainBtn.setSound(sound);
        trainBtn.update();
        trainBtn.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                if (Diamond.analytic != null) {
                    Diamond.analytic.sendEvent(AnalyticEvent.COMPUTER_CLICK);
                }
                trainClick();
            }
        });

        lanBtn = new TextureButton(camera);
        lanBtn.setImage(atlas.createSprite("bt_chon"), atlas.createSprite("bt_chon_in"));
        lanBtn.setContentTexture(lanSprite, lanSprite);
        lanBtn.setOffset(0, -3);
        lanBtn.setBound(subX, lanY, 257.37f, 48.989998f);
        lanBtn.setSound(sound);
        lanBtn.update();
        lanBtn.setOnTouchListener(new IButton.onTouchListener() {
            @Override
            public void touch() {
                lanClick();

            }
        });

        tutorBtn = new TextureButton(camera);
        tutorBtn.setImage(atlas.createSprite("bt_chon"), atlas.createSprite("bt_chon_in"));
        tutorBtn.setContentTexture(tutorSprite, tutorSprite);
        tutorBtn.setOffset(0, -3);
        tutorBtn.setBound(subX, tutorY, 257.37f, 48.989998f);
        tutorBtn.setSound(sound);
        tutorBtn.update();
        tutorBtn.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                tutorClick();
            }
        });

        profileBtn = new Button(camera);
        profileBtn.setImage(new Sprite(atlas.findRegion("bt_profile")), new Sprite(atlas.findRegion("bt_profile_in")));
        profileBtn.setColor(Color.WHITE);
        // With an ad handler the button sits 18 above the bottom plus 80 times metPerPixel,
        // clearing the ad strip; otherwise 23 above the bottom.
        profileBtn.setBound(camera.getLeft() + 22.8f,
                Diamond.adsHandler != null ? 18f + (camera.getBottom() + 80f * camera.getMetPerPixel())
                        : 23f + camera.getBottom(), 48f, 48f);
        profileBtn.update();
        profileBtn.setSound(sound);
        profileBtn.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                quit();
                new ProfileScreen(game).execute();
            }
        });

        settingBtn = new Button(camera);
        settingBtn.setImage(new Sprite(atlas.findRegion("bt_setting")), new Sprite(atlas.findRegion("bt_setting_in")));
        settingBtn.setColor(Color.WHITE);
        settingBtn.setBound(camera.getRight() - 70.8f,
                Diamond.adsHandler != null ? 18f + (camera.getBottom() + 80f * camera.getMetPerPixel())
                        : 17.4f + camera.getBottom(), 48f, 48f);
        settingBtn.update();
        settingBtn.setSound(sound);
        settingBtn.setOnTouchListener(new IButton.onTouchListener() {

            @Override
            public void touch() {
                // Same path as the Escape and Back keys: build MenuSetting once, reset its input
                // and add it as a component each time.
                if (menu == null) {
                    menu = new MenuSetting(game, Menu.this, assetManager);
                }
                menu.resetInput();
                game.addComponent(menu);
            }
        });

        btnMenuList.add(profileBtn);
        btnMenuList.add(settingBtn);

        btnSubList.add(searchBtn);
        btnSubList.add(fbBtn);
        btnSubList.add(chordBtn);
        btnSubList.add(trainBtn);
        btnSubList.add(lanBtn);
        btnSubList.add(tutorBtn);

        // The key handler is added first, so it sees each event before the buttons;
        // setInputProcessor replaces whatever processor was active.
        inputMulti = new InputMultiplexer();
        inputMulti.addProcessor(input);
        inputMulti.addProcessor(profileBtn);
        inputMulti.addProcessor(settingBtn);

        inputMulti.addProcessor(searchBtn);
        inputMulti.addProcessor(fbBtn);
        inputMulti.addProcessor(chordBtn);
        inputMulti.addProcessor(trainBtn);
        inputMulti.addProcessor(lanBtn);
        inputMulti.addProcessor(tutorBtn);
        Gdx.input.setInputProcessor(inputMulti);
    }

    @Override
    public void loadContent(AssetManager manager) {
        // Assets are only queued here and read in loadComplete. With ads, the camera moves down by
        // adHeight times metPerPixel and the sprite batch projection is refreshed so drawing uses
        // the moved camera.
        manager.load("gfx/menu.pack", TextureAtlas.class);
        manager.load("sound/button.mp3", Sound.class);
        manager.load("sound/menu.mp3", Music.class);
        camera.toCenter();
        if (Diamond.adsHandler != null) {
            camera.translate(0, -Diamond.adHeight * camera.getMetPerPixel(), 0);
            camera.update();
            game.updateSpriteBatchProjection();
            Diamond.adsHandler.showAds(true);
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Music is paused only when the music setting is on; resumeComplete mirrors this.
        if (Setting.isMusicOn()) {
            if (bgMusic != null) {
                bgMusic.pause();
            }
        }
    }

    /**
     * When check is true, playback resumes; when false, it pauses. Nothing happens before
     * loadComplete has fetched bgMusic.
     */
    public void playMusic(boolean check) {
        if (check) {
            if (bgMusic != null) {
                bgMusic.play();
            }
        } else {
            if (bgMusic != null) {
                bgMusic.pause();
            }
        }

    }

    @Override
    public void process(float delta) {
        // Buttons are processed in array order, then tweens are advanced.
        for (Button btn : btnMenuList) {
            btn.process(delta);
        }
        for (TextureButton btn : btnSubList) {
            btn.process(delta);
        }
        manager.update(delta);
    }

    @Override
    public void resetInput() {
        // Needs loadComplete to have run, since every button is used unchecked. It re-reads the
        // sound setting, so a change made in settings takes effect, then takes input back by
        // reinstalling this screen's multiplexer.
        Sound sound = Setting.isSoundOn() ? buttonSound : null;
        searchBtn.setSound(sound);
        fbBtn.setSound(sound);
        chordBtn.setSound(sound);
        trainBtn.setSound(sound);
        lanBtn.setSound(sound);
        tutorBtn.setSound(sound);
        profileBtn.setSound(sound);
        settingBtn.setSound(sound);
        Gdx.input.setInputProcessor(inputMulti);
    }

    @Override
    public void resize(int width, int height) {
        // Recentres the camera and reapplies the ad offset as in loadContent, but does not call
        // showAds again.
        camera.toCenter();
        if (Diamond.adsHandler != null) {
            camera.translate(0, -Diamond.adHeight * camera.getMetPerPixel(), 0);
            camera.update();
            game.updateSpriteBatchProjection();
        }
    }

    @Override
    protected void resumeComplete() {
        // After a resume, music restarts only if the setting is on and the music was loaded.
        super.resumeComplete();
        if (Setting.isMusicOn()) {
            if (bgMusic != null) {
                bgMusic.play();
            }
        }
    }

    /**
     * Also triggered by the Enter key. It sets the same offline train settings and opposite enemy
     * race as tutorClick, but executes Game instead of Tutorial.
     */
    void trainClick() {
        if (!quit) {
            Fade fade = new Fade(game, false);
            fade.setFadeEvent(new Fade.FadeEvent() {

                @Override
                public void stop() {
                    Setting.isOnlineGame = false;
                    Setting.isServer = true;
                    Setting.gameType = Setting.GAME_TYPE_TRAIN;

                    quit();

                    Setting.enemyRace = Setting.getRace() == Setting.RACE_VAMPIRE ? Setting.RACE_PERSIAN : Setting.RACE_VAMPIRE;
                    new Game(game, 7).execute().setLoadingComponent(new GameLoading(game));

                    Fade fade = new Fade(game, true);
                    game.addComponent(fade);
                }
            });
            game.addComponent(fade);

            quit = true;
        }
    }

    /**
     * Same guarded fade sequence as trainClick, ending in a Tutorial with a GameLoading screen.
     */
    void tutorClick() {
        if (!quit) {
            Fade fade = new Fade(game, false);
            fade.setFadeEvent(new Fade.FadeEvent() {

                @Override
                public void stop() {
                    Setting.isOnlineGame = false;
                    Setting.isServer = true;
                    Setting.gameType = Setting.GAME_TYPE_TRAIN;

                    quit();

                    Setting.enemyRace = Setting.getRace() == Setting.RACE_VAMPIRE ? Setting.RACE_PERSIAN : Setting.RACE_VAMPIRE;
                    new Tutorial(game, 7).execute().setLoadingComponent(new GameLoading(game));

                    Fade fade = new Fade(game, true);
                    game.addComponent(fade);
                }
            });
            game.addComponent(fade);

            quit = true;
        }
    }

    /**
     * Escape and Back open settings and return true, so later processors never see them; Enter
     * starts trainClick but returns false, so the buttons still receive it; other keys pass
     * through.
     */
    private class Input extends InputAdapter {
        @Override
        public boolean keyDown(int keycode) {
            switch (keycode) {
                case Keys.ESCAPE:
                case Keys.BACK:
                    if (menu == null) {
                        menu = new MenuSetting(game, Menu.this, assetManager);
                    }
                    menu.resetInput();
                    game.addComponent(menu);
                    return true;
                case Keys.ENTER:
                    trainClick();
                    break;
                default:
                    break;
            }
            return false;
        }
    }
}
