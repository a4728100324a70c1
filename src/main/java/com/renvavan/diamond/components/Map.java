/*
 * Shows one of three castle-selection maps. The constructor reads saved progress for the chosen
 * map. loadContent queues the atlas, blur texture, font and, when sound is on, a click sound.
 * loadComplete then fetches these from the AssetManager and builds the backdrop, the scenery for
 * that map, five castle buttons and the label positions, and installs the input handlers last.
 * Castle index i, counting from 0, is open when currentMaxLv is at least i; that test picks its
 * sprite, its button height, its enabled flag and its label colour. Pressing the back button or
 * the Back or Escape key detaches input and adds a Fade whose stop callback quits this component
 * and starts the menu.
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
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.IButton;

/**
 * Calls must run in this order: constructor, loadContent, loadComplete, then draw or process. draw
 * and process dereference bitmapFont, staticBlur and back, and only loadComplete assigns those.
 */
public class Map extends GameComponent {

    /**
     * It is the first processor in the multiplexer, so it sees every event before the buttons do.
     * Its touch methods return false, which lets touches pass through to them.
     */
    private final MapInput mapInput;

    /**
     * Layers shared by every map, filled once in loadComplete and drawn before anything else.
     */
    private final Array<Sprite> staticSprites;

    /**
     * Scenery for the selected map only, drawn after staticSprites so it sits above them.
     */
    private final Array<Sprite> staticMapSprites;

    /**
     * The five castle buttons, added in castle order: element i belongs to castle i+1 and uses the
     * threshold currentMaxLv >= i.
     */
    private final Array<Button> buttons;

    /**
     * lockColorText tints the names of castles below the threshold; openColorText tints the ones
     * at or above it.
     */
    private final Color lockColorText;
    private final Color openColorText;

    /**
     * The same five names are used on every map; only their positions change between layouts.
     */
    private final String castle1Name = "Medoxis";
    private final String castle2Name = "T-Rex";
    private final String castle3Name = "Leviathan";
    private final String castle4Name = "Typhon";
    private final String castle5Name = "Medusa";

    /**
     * Assigned in loadComplete. draw sets its colour before each name, so no name depends on the
     * colour left over from the previous frame.
     */
    private BitmapFont bitmapFont;

    /**
     * Label positions in camera units, set per map in loadComplete. BitmapFont.draw takes y as the
     * top of the text, so each label hangs below its y value.
     */
    private float castle1NameStrX;
    private float castle1NameStrY;
    private float castle2NameStrX;
    private float castle2NameStrY;
    private float castle3NameStrX;
    private float castle3NameStrY;
    private float castle4NameStrX;
    private float castle4NameStrY;
    private float castle5NameStrX;
    private float castle5NameStrY;

    /**
     * Values 2 and 3 choose their own progress and layout. Any other value falls back to the first
     * layout and to easy progress.
     */
    private final int map;

    /**
     * Read once in the constructor and final, so progress saved while this screen is open does not
     * change which castles show as open.
     */
    private final int currentMaxLv;

    /**
     * Collects mapInput, back and the castle buttons, and becomes the global input processor only
     * at the end of loadComplete.
     */
    private final InputMultiplexer inputMultiplexer;

    private Button back;

    /**
     * A full-view overlay drawn at 75% opacity above the map, the labels and the castle buttons.
     */
    private Sprite staticBlur;

    /**
     * Centred in the camera area and drawn last, above the blur.
     */
    private Sprite comingSoon;

    /**
     * Only reads progress and creates empty containers; no assets are touched, so this can run
     * before the AssetManager has loaded anything.
     */
    public Map(LibgdxGame game, int map) {
        super(game);

        mapInput = new MapInput();
        staticSprites = new Array<>();
        staticMapSprites = new Array<>();
        buttons = new Array<>();

        // Each channel is a 0–255 value divided by 255, because libGDX Color channels are floats
        // from 0 to 1. For example, 111/255 ≈ 0.435.
        lockColorText = new Color(70f / 255f, 73f / 255f, 90f / 255f, 1f);
        openColorText = new Color(111f / 255f, 55f / 255f, 8f / 255f, 1f);

        inputMultiplexer = new InputMultiplexer();

        this.map = map;

        // Case 2 reads medium progress and case 3 hard progress; every other value, including 1, 0
        // or a negative, reads easy. For example, map 5 behaves as map 1. The switch in
        // loadComplete uses the same cases, so the progress and the layout always match.
        switch (map) {

            case 2: {

                currentMaxLv = Setting.getMaxMediumLv();

                break;

            }

            case 3: {

                currentMaxLv = Setting.getMaxHardLv();

                break;

            }

            default: {

                currentMaxLv = Setting.getMaxEasyLv();

                break;

            }

        }

    }

    /**
     * Adds nothing to the inherited disposal; the font, textures and atlas come from the
     * AssetManager and are not released here.
     */
    @Override
    public void dispose() {

        super.dispose();

    }

    /**
     * Opens and closes the batch itself, so the caller must not have already begun it. Layers are
     * drawn back to front: backdrop, scenery, names, buttons, blur, back, comingSoon.
     */
    @Override
    public void draw(SpriteBatch batch) {

        batch.begin();

        for(Sprite sprite : staticSprites) {

            sprite.draw(batch);

        }

        for(Sprite sprite : staticMapSprites) {

            sprite.draw(batch);

        }

        // Each name uses the same threshold as its button: castle n is open when currentMaxLv >=
        // n-1. With currentMaxLv 2, Medoxis, T-Rex and Leviathan use openColorText while Typhon
        // and Medusa use lockColorText; with -1 all five are locked.
        if(currentMaxLv >= 0) {

            bitmapFont.setColor(openColorText);

        }

        else {

            bitmapFont.setColor(lockColorText);

        }

        bitmapFont.draw(batch, castle1Name, castle1NameStrX, castle1NameStrY);

        if(currentMaxLv >= 1) {

            bitmapFont.setColor(openColorText);

        }

        else {

            bitmapFont.setColor(lockColorText);

        }

        bitmapFont.draw(batch, castle2Name, castle2NameStrX, castle2NameStrY);

        if(currentMaxLv >= 2) {

            bitmapFont.setColor(openColorText);

        }

        else {

            bitmapFont.setColor(lockColorText);

        }

        bitmapFont.draw(batch, castle3Name, castle3NameStrX, castle3NameStrY);

        if(currentMaxLv >= 3) {

            bitmapFont.setColor(openColorText);

        }

        else {

            bitmapFont.setColor(lockColorText);

        }

        bitmapFont.draw(batch, castle4Name, castle4NameStrX, castle4NameStrY);

        if(currentMaxLv >= 4) {

            bitmapFont.setColor(openColorText);

        }

        else {

            bitmapFont.setColor(lockColorText);

        }

        bitmapFont.draw(batch, castle5Name, castle5NameStrX, castle5NameStrY);

        // Buttons are drawn after the names, so a label that overlaps its button is drawn beneath
        // it.
        for(Button button : buttons) {

            button.draw(batch);

        }

        // The blur covers the whole view over the map and the castle buttons; only back and
        // comingSoon are drawn above it.
        staticBlur.draw(batch);

        back.draw(batch);

        comingSoon.draw(batch);

        batch.end();

    }

    /**
     * Runs after the queued assets finish loading. Every get here must match a path and type
     * queued in loadContent.
     */
    @Override
    public void loadComplete() {

        bitmapFont = assetManager.get("font/namePage.fnt", BitmapFont.class);

        Sprite statusSprite;

        final Sound sound;

        final TextureAtlas staticAtlas = assetManager.get("gfx/map.pack", TextureAtlas.class);

        // Uses the same check as loadContent, so the sound is fetched only when it was queued,
        // since AssetManager.get throws for an asset that is not loaded. When sound is off, every
        // button receives null.
        if(Setting.isSoundOn()) {

            sound = assetManager.get("sound/button.mp3", Sound.class);

        }

        else {

            sound = null;

        }

        staticBlur = new Sprite(assetManager.get("gfx/staticblur.jpg", Texture.class));
        // Stretched over the camera's visible area so the blur covers the whole view regardless of
        // its size.
        staticBlur.setBounds(camera.getLeft(), camera.getBottom(), camera.viewportWidth, camera.viewportHeight);
        staticBlur.setColor(1f, 1f, 1f, 0.75f);

        comingSoon = staticAtlas.createSprite("comingsoon");
        // Centred both ways: x = (camWidth - 189) / 2, which is 145.5 for a camWidth of 480.
        comingSoon.setBounds((camera.camWidth - 189f) / 2f, (camera.camHeight - 163.2f) / 2, 189f, 163.2f);

        Sprite sprite = staticAtlas.createSprite("bg");
        // The static layers use the same horizontal centring. With camWidth 480, the 439.5-wide
        // backdrop starts at x = 20.25; the logo instead always starts at x 0 with width 480.
        sprite.setBounds((camera.camWidth - 439.5f) / 2f, 0f, 439.5f, 768f);
        staticSprites.add(sprite);

        sprite = staticAtlas.createSprite("tachdoi");
        sprite.setBounds((camera.camWidth - 306.875f) / 2f, 106.9f, 306.875f, 3.125f);
        staticSprites.add(sprite);

        sprite = staticAtlas.createSprite("laban");
        sprite.setBounds((camera.camWidth - 137.5f) / 2f, 497f, 137.5f, 133.75f);
        staticSprites.add(sprite);

        sprite = staticAtlas.createSprite("logo");
        sprite.setBounds(0, 622f, 480f, 150f);
        staticSprites.add(sprite);

        new Button(camera);

        Sprite backSprite = staticAtlas.createSprite("back_tron");

        Sprite backPressedSprite = staticAtlas.createSprite("back_tron_in");

        // Image, bounds and sound are set before update is called; each castle button below
        // follows the same order.
        back = new Button(camera);
        back.setImage(backSprite, backPressedSprite);
        back.setBound((camera.camWidth - 43.8f) / 2f, 85f, 43.8f, 43.8f);
        back.setSound(sound);
        back.update();

        // Leaving the screen is a two-step transition: a Fade is added now, and the menu starts
        // only when that fade reports stop.
        back.setOnTouchListener(new IButton.onTouchListener() {
            @Override
            public void touch() {

                Fade fade = new Fade(game, false);
                fade.setFadeEvent(new Fade.FadeEvent() {
                    @Override
                    public void stop() {

                        // This component quits before the menu executes. A second Fade, built with
                        // true, is then added on top of the menu's start.
                        Map.this.quit();

                        new Menu(game).execute();

                        Fade fade = new Fade(game, true);

                        game.addComponent(fade);

                    }
                });

                game.addComponent(fade);

                // Clearing the processor right after adding the fade stops further taps or keys
                // from starting a second transition while the fade runs.
                Gdx.input.setInputProcessor(null);

            }
        });

        // Each case adds scenery regions by name and index, then five castle buttons and five
        // label positions. These coordinates are fixed camera units, not derived from camWidth.
        switch (map) {

            case 2: {

                // createSprite returns null when the atlas has no region with this name and index,
                // so a renamed region fails at the setBounds that follows.
                sprite = staticAtlas.createSprite("nui2", 1);
                sprite.setBounds(75.27272f, 374.18176f, 276.25f, 145f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("nui2", 2);
                sprite.setBounds(130.90909f, 234.54541f, 270f, 76.25f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map2", 1);
                sprite.setBounds(279.27267f, 346.90903f, 119.375f, 103.125f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map2", 2);
                sprite.setBounds(160.36362f, 338.18176f, 73.75f, 31.875f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map2", 3);
                sprite.setBounds(97.0909f, 222.54541f, 55.625f, 101.25f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map2", 4);
                sprite.setBounds(210.54543f, 157.09087f, 135.625f, 56.875f);
                staticMapSprites.add(sprite);

                // Castle 1 opens at currentMaxLv >= 0. The open state selects the thanh_mo or
                // thanh_khoa region, a 42.5 or 28.75 button height, and the enable flag. The same
                // sprite is passed as both the normal and the pressed image.
                boolean open = currentMaxLv >= 0;

                Button monster1 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster1.setImage(statusSprite, statusSprite);
                // Width stays 38.75 while height depends on state, and the bottom edge is fixed,
                // so open and locked markers share a baseline.
                monster1.setBound(355.63632f, 143.99997f, 38.75f, open ? 42.5f : 28.75f);
                monster1.setSound(sound);
                monster1.enable = open;

                monster1.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        // Only writes a label to standard output.
                        System.out.println("Monster 1");

                    }
                });

                monster1.update();

                buttons.add(monster1);

                // The threshold rises by one per castle: castles 2 to 5 open at 1, 2, 3 and 4.
                open = currentMaxLv >= 1;

                Button monster2 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster2.setImage(statusSprite, statusSprite);
                monster2.setBound(154.90906f, 203.99997f, 38.75f, open ? 42.5f : 28.75f);
                monster2.setSound(sound);
                monster2.enable = open;

                monster2.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 2");

                    }
                });

                monster2.update();

                buttons.add(monster2);

                open = currentMaxLv >= 2;

                Button monster3 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster3.setImage(statusSprite, statusSprite);
                monster3.setBound(106.90907f, 334.90903f, 38.75f, open ? 42.5f : 28.75f);
                monster3.setSound(sound);
                monster3.enable = open;

                monster3.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 3");

                    }
                });

                monster3.update();

                buttons.add(monster3);

                open = currentMaxLv >= 3;

                Button monster4 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster4.setImage(statusSprite, statusSprite);
                monster4.setBound(253.09087f, 322.90903f, 38.75f, open ? 42.5f : 28.75f);
                monster4.setSound(sound);
                monster4.enable = open;

                monster4.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 4");

                    }
                });

                monster4.update();

                buttons.add(monster4);

                open = currentMaxLv >= 4;

                Button monster5 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo": "thanh_khoa");
                monster5.setImage(statusSprite, statusSprite);
                monster5.setBound(231.27269f, 446.18176f, 38.75f, open ? 42.5f : 28.75f);
                monster5.setSound(sound);
                monster5.enable = open;

                monster5.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 5");

                    }
                });

                monster5.update();

                buttons.add(monster5);

                // Label positions are set apart from the button bounds. Here Medoxis starts at x
                // 327.27, about 28 units left of its button at 355.64.
                castle1NameStrX = 327.2727f;
                castle1NameStrY = 210.54541f;

                castle2NameStrX = 146.1818f;
                castle2NameStrY = 198.54541f;

                castle3NameStrX = 94.90907f;
                castle3NameStrY = 398.18176f;

                castle4NameStrX = 298.90906f;
                castle4NameStrY = 342.5454f;

                castle5NameStrX = 274.90906f;
                castle5NameStrY = 473.45447f;

                break;

            }

            // Same steps as case 2, with the hard layout: three nui3 and four map3 regions.
            case 3: {

                sprite = staticAtlas.createSprite("nui3", 1);
                sprite.setBounds(65.45453f, 381.8181f, 291.25f, 116.25f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("nui3", 2);
                sprite.setBounds(230.18178f, 257.45453f, 181.25f, 62.5f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("nui3", 3);
                sprite.setBounds(72f, 196.3636f, 202.5f, 126.25f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map3", 1);
                sprite.setBounds(364.3636f, 391.6363f, 15.625f, 75.625f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map3", 2);
                sprite.setBounds(274.90906f, 335.99994f, 76.25f, 23.125f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map3", 3);
                sprite.setBounds(223.63634f, 236.72723f, 61.25f, 63.125f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map3", 4);
                sprite.setBounds(153.81816f, 154.90907f, 160f, 47.5f);
                staticMapSprites.add(sprite);

                // Same threshold sequence as case 2; only the bounds differ.
                boolean open = currentMaxLv >= 0;

                Button monster1 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster1.setImage(statusSprite, statusSprite);
                monster1.setBound(102.54544f, 158.1818f, 38.75f, open ? 42.5f : 28.75f);
                monster1.setSound(sound);
                monster1.enable = open;

                monster1.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 1");

                    }
                });

                monster1.update();

                buttons.add(monster1);

                open = currentMaxLv >= 1;

                Button monster2 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster2.setImage(statusSprite, statusSprite);
                monster2.setBound(282.5454f, 211.63634f, 38.75f, open ? 42.5f : 28.75f);
                monster2.setSound(sound);
                monster2.enable = open;

                monster2.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 2");

                    }
                });

                monster2.update();

                buttons.add(monster2);

                open = currentMaxLv >= 2;

                Button monster3 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster3.setImage(statusSprite, statusSprite);
                monster3.setBound(225.81815f, 299.99994f, 38.75f, open ? 42.5f : 28.75f);
                monster3.setSound(sound);
                monster3.enable = open;

                monster3.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 3");

                    }
                });

                monster3.update();

                buttons.add(monster3);

                open = currentMaxLv >= 3;

                Button monster4 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster4.setImage(statusSprite, statusSprite);
                monster4.setBound(351.2727f, 355.63632f, 38.75f, open ? 42.5f : 28.75f);
                monster4.setSound(sound);
                monster4.enable = open;

                monster4.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 4");

                    }
                });

                monster4.update();

                buttons.add(monster4);

                open = currentMaxLv >= 4;

                Button monster5 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo": "thanh_khoa");
                monster5.setImage(statusSprite, statusSprite);
                monster5.setBound(334.90906f, 477.81808f, 38.75f, open ? 42.5f : 28.75f);
                monster5.setSound(sound);
                monster5.enable = open;

                monster5.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        // Only writes a label to standard output.
                        System.out.println("Monster 5");

                    }
                });

                monster5.update();

                buttons.add(monster5);

                // Hard-map label positions; Medoxis sits just left of and below its button at
                // (102.55, 158.18).
                castle1NameStrX = 84f;
                castle1NameStrY = 155.99997f;

                castle2NameStrX = 320.72723f;
                castle2NameStrY = 233.45451f;

                castle3NameStrX = 152.72725f;
                castle3NameStrY = 350.18176f;

                castle4NameStrX = 282.5454f;
                castle4NameStrY = 387.27267f;

                castle5NameStrX = 317.45453f;
                castle5NameStrY = 531.27264f;

                break;

            }

            // Every map value other than 2 or 3 lands here and uses the easy layout.
            default: {

                sprite = staticAtlas.createSprite("nui1", 1);
                sprite.setBounds(94.90907f, 381.8181f, 237.5f, 75f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("nui1", 2);
                sprite.setBounds(166.90906f, 195.2727f, 235f, 166.25f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("nui1", 3);
                sprite.setBounds(94.90907f, 148.3636f, 108.75f, 63.75f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map1", 1);
                sprite.setBounds(223.63634f, 425.45447f, 118.75f, 56.25f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map1", 2);
                sprite.setBounds(272.72723f, 356.7272f, 72.5f, 46.875f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map1", 3);
                sprite.setBounds(148.36362f, 315.27267f, 63.125f, 39.375f);
                staticMapSprites.add(sprite);

                sprite = staticAtlas.createSprite("map1", 4);
                sprite.setBounds(150.54544f, 196.3636f, 75.625f, 54.375f);
                staticMapSprites.add(sprite);

                // Same threshold sequence, 0 through 4, as the other cases.
                boolean open = currentMaxLv >= 0;

                Button monster1 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster1.setImage(statusSprite, statusSprite);
                monster1.setBound(212.72725f, 155.99997f, 38.75f, open ? 42.5f : 28.75f);
                monster1.setSound(sound);
                monster1.enable = open;

                monster1.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 1");

                    }
                });

                monster1.update();

                buttons.add(monster1);

                open = currentMaxLv >= 1;

                Button monster2 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster2.setImage(statusSprite, statusSprite);
                monster2.setBound(117.81817f, 263.99994f, 38.75f, open ? 42.5f : 28.75f);
                monster2.setSound(sound);
                monster2.enable = open;

                monster2.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 2");

                    }
                });

                monster2.update();

                buttons.add(monster2);

                open = currentMaxLv >= 2;

                Button monster3 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster3.setImage(statusSprite, statusSprite);
                monster3.setBound(214.90906f, 339.27267f, 38.75f, open ? 42.5f : 28.75f);
                monster3.setSound(sound);
                monster3.enable = open;

                monster3.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 3");

                    }
                });

                monster3.update();

                buttons.add(monster3);

                open = currentMaxLv >= 3;

                Button monster4 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo" : "thanh_khoa");
                monster4.setImage(statusSprite, statusSprite);
                monster4.setBound(341.4545f, 403.6363f, 38.75f, open ? 42.5f : 28.75f);
                monster4.setSound(sound);
                monster4.enable = open;

                monster4.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        System.out.println("Monster 4");

                    }
                });

                monster4.update();

                buttons.add(monster4);

                open = currentMaxLv >= 4;

                Button monster5 = new Button(camera);
                statusSprite = staticAtlas.createSprite(open ? "thanh_mo": "thanh_khoa");
                monster5.setImage(statusSprite, statusSprite);
                monster5.setBound(170.1818f, 467.99994f, 38.75f, open ? 42.5f : 28.75f);
                monster5.setSound(sound);
                monster5.enable = open;

                monster5.setOnTouchListener(new IButton.onTouchListener() {
                    @Override
                    public void touch() {

                        // Only writes a label to standard output.
                        System.out.println("Monster 5");

                    }
                });

                monster5.update();

                buttons.add(monster5);

                // Easy-map label positions, set just like in the other cases.
                castle1NameStrX = 255.2727f;
                castle1NameStrY = 175.63634f;

                castle2NameStrX = 75.27272f;
                castle2NameStrY = 318.5454f;

                castle3NameStrX = 135.2727f;
                castle3NameStrY = 391.6363f;

                castle4NameStrX = 274.90906f;
                castle4NameStrY = 429.81808f;

                castle5NameStrX = 101.45453f;
                castle5NameStrY = 500.72717f;

                break;

            }

        }

        // Order matters: InputMultiplexer hands each event to processors in insertion order and
        // stops at the first that returns true. So mapInput sees keys first, then back, then
        // castles 1 to 5.
        inputMultiplexer.addProcessor(mapInput);
        inputMultiplexer.addProcessor(back);

        for(Button monster : buttons) {

            inputMultiplexer.addProcessor(monster);

        }

        // Input is installed last, after every button exists, so no event can reach a partly built
        // screen.
        Gdx.input.setInputProcessor(inputMultiplexer);

    }

    /**
     * Only queues loads; the objects are fetched in loadComplete once loading ends.
     */
    @Override
    public void loadContent(AssetManager assetManager) {

        assetManager.load("gfx/staticblur.jpg", Texture.class);
        assetManager.load("font/namePage.fnt", BitmapFont.class);
        assetManager.load("gfx/map.pack", TextureAtlas.class);

        // The sound is queued only when sound is on; loadComplete must make the same decision or
        // its get will fail.
        if(Setting.isSoundOn()) {

            assetManager.load("sound/button.mp3", Sound.class);

        }

    }

    /**
     * Advances each castle button and the back button by the frame time; it needs loadComplete to
     * have assigned back first.
     */
    @Override
    public void process(float deltaTime) {

        for(Button button : buttons) {

            button.process(deltaTime);

        }

        back.process(deltaTime);

    }

    /**
     * Does nothing. Positions are computed once in loadComplete from the camera at that time, so a
     * later size change does not move them.
     */
    @Override
    public void resize(int width, int height) {

    }

    /**
     * Keyboard handler for leaving the screen. Its touch methods return false so the multiplexer
     * forwards touches to the buttons.
     */
    private class MapInput extends InputAdapter {

        private final boolean ctrl = false;
        private final boolean c1 = false;
        private final boolean c2 = false;
        private final boolean c3 = false;
        private final boolean c4 = false;
        private final boolean c5 = false;

        private final Sprite selectedSprite = null;

        @Override
        public boolean keyDown(int keycode) {

            boolean returnValue = false;

            // Back or Escape returns to the menu
            if(keycode == Keys.BACK || keycode == Keys.ESCAPE) {

                Fade fade = new Fade(game, false);
                fade.setFadeEvent(new Fade.FadeEvent() {
                    @Override
                    public void stop() {

                        Map.this.quit();

                        new Menu(game).execute();

                        Fade fade = new Fade(game, true);

                        game.addComponent(fade);

                    }
                });

                game.addComponent(fade);

                // Detaching input keeps a repeated key press from adding a second fade during the
                // transition.
                Gdx.input.setInputProcessor(null);

                // Returning true stops the multiplexer from passing this key on to the buttons.
                returnValue = true;

            }

            return returnValue;

        }

        /**
         * Returns false so the key release reaches the later processors.
         */
        @Override
        public boolean keyUp(int keycode) {

            return false;

        }

        /**
         * Returns false so the touch falls through to back and the castle buttons.
         */
        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {

            return false;

        }

        /**
         * Returns false so drags also reach the buttons.
         */
        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {

            return false;

        }

    }

}
