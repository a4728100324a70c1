/*
 * Builds one attack animation from the skill atlas. The constructor's type picks the atlas region,
 * playback rate, drawn size and whether the sprite is mirrored for the given player, and reset()
 * then rewinds it to frame 0. update advances the sprite and, while isDone is set and a listener
 * is attached, reports EVENT_ATK_EFFECT_DONE. That report repeats on every call, so a listener
 * that keeps updating the effect receives the event again each frame.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvavan.diamond.ui.AnimatedSprite;

public class AtkEffect extends Effect{
    public static final int TYPE_NORMAL_MAGIC = 0;
    public static final int TYPE_PHYS_LOW_2 = 1;
    public static final int TYPE_PHYS_LOW_3 = 2;
    public static final int TYPE_PHYS_HIGH_2 = 3;
    public static final int TYPE_PHYS_HIGH_3 = 4;
    public static final int TYPE_MAGIK_2 = 5;
    public static final int TYPE_MAGIK_3 = 6;
    public static final int TYPE_SPEC_BLADE = 7;
    public static final int TYPE_SPEC_TORNADO = 8;

    /**
     * Each drawn size is 0.6 of its texture size: 50 × 0.6 = 30, and likewise 70 → 42, 95 → 57 and
     * 323.75 → 194.25.
     */
    public static final float NORMAL_MAGIC_TEX_W = 50;
    public static final float NORMAL_MAGIC_TEX_H = 50;
    public static final float NORMAL_MAGIC_W = 30;
    public static final float NORMAL_MAGIC_H = 30.000002F;

    public static final float PHYS_LOW_2_TEX_W = 70;
    public static final float PHYS_LOW_2_TEX_H = 70;
    public static final float PHYS_LOW_2_W = 42;
    public static final float PHYS_LOW_2_H = 42;

    public static final float PHYS_HIGH_2_TEX_W = 95;
    public static final float PHYS_HIGH_2_TEX_H = 95;
    public static final float PHYS_HIGH_2_W = 57;
    public static final float PHYS_HIGH_2_H = 57.000004F;

    public static final float SPEC_TORNADO_TEX_W = 323.75F;
    public static final float SPEC_TORNADO_TEX_H = 297.5F;
    public static final float SPEC_TORNADO_W = 194.25F;
    public static final float SPEC_TORNADO_H = 178.5F;

    public static final float SPEC_BLADE_TEX_W = 66;
    public static final float SPEC_BLADE_TEX_H = 196;
    public static final float SPEC_BLADE_W = 39.600002F;
    public static final float SPEC_BLADE_H = 117.600006F;

    public static final float SPEC_BLADE_2_TEX_W = 177.5F;
    public static final float SPEC_BLADE_2_TEX_H = 162.5F;
    public static final float SPEC_BLADE_2_W = 106.5F;
    public static final float SPEC_BLADE_2_H = 97.50001F;

    public static final float MAGIK_3_TEX_W = 130;
    public static final float MAGIK_3_TEX_H = 35;
    public static final float MAGIK_3_W = 78;
    public static final float MAGIK_3_H = 21;

    public static final float MAGIK_2_TEX_W = 114;
    public static final float MAGIK_2_TEX_H = 26;
    public static final float MAGIK_2_W = 68.4F;
    public static final float MAGIK_2_H = 15.6F;

    /**
     * Every type uses this rate except the tornado, which uses TORNADO_RATE.
     */
    public static final int ANIMATION_RATE = 5;
    public static final int TORNADO_RATE = 20;

    /**
     * Used only in the constructor, to choose the mirroring.
     */
    private int playerID;

    public AtkEffect(int playerID, int type, AssetManager assets){
        this.playerID = playerID;

        // The atlas must already be loaded in the AssetManager, because libGDX's get throws when
        // an asset is not loaded.
        TextureAtlas atlas = assets.get("gfx/skillAnimations.pack", TextureAtlas.class);
        // Types outside 0–8 match no case and leave mainSprite null, so the reset() call at the
        // end throws a NullPointerException.
        switch(type){
            case TYPE_NORMAL_MAGIC:
                mainSprite = new AnimatedSprite(atlas, "donmathuat");
                mainSprite.setAnimationRate(ANIMATION_RATE);
                mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
                mainSprite.setSize(NORMAL_MAGIC_W, NORMAL_MAGIC_H);
                // Mirroring depends on the type: normal magic and PHYS_LOW_2 flip for player 2,
                // PHYS_HIGH_2 and SPEC_BLADE flip for player 1, PHYS_HIGH_3 always flips, and the
                // rest never flip.
                if (playerID == 2) {
                    mainSprite.flip(true, false);
                }

                break;

            case TYPE_PHYS_LOW_2:
                mainSprite = new AnimatedSprite(atlas, "cuc_bang");
                mainSprite.setAnimationRate(ANIMATION_RATE);
                mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
                mainSprite.setSize(PHYS_LOW_2_W, PHYS_LOW_2_H);
                if(playerID == 2){
                    mainSprite.flip(true, false);
                }
                break;
            // PHYS_LOW_3, MAGIK_2 and MAGIK_3 make no setSize call, so their size is whatever the
            // AnimatedSprite constructor sets, not one of the W/H constants.
            case TYPE_PHYS_LOW_3:
                mainSprite = new AnimatedSprite(atlas, "cuc_bang");
                mainSprite.setAnimationRate(ANIMATION_RATE);
                mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
                break;
            case TYPE_PHYS_HIGH_2:
                mainSprite = new AnimatedSprite(atlas, "eff_banlua");
                mainSprite.setAnimationRate(ANIMATION_RATE);
                mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
                mainSprite.setSize(42.75F, 42.750004F);
                if(playerID == 1){
                    mainSprite.flip(true, false);
                }
                break;
            case TYPE_PHYS_HIGH_3:
                mainSprite = new AnimatedSprite(atlas, "eff_banlua");
                mainSprite.setAnimationRate(ANIMATION_RATE);
                mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
                // Twice the PHYS_HIGH_2_W size: 57 × 2 = 114.
                mainSprite.setSize(114.0F, 114.00001F);
                mainSprite.flip(true, false);
                break;
            case TYPE_MAGIK_2:
                mainSprite = new AnimatedSprite(atlas, "mathuat_2");
                mainSprite.setAnimationRate(ANIMATION_RATE);
                mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
                break;
            case TYPE_MAGIK_3:
                mainSprite = new AnimatedSprite(atlas, "mathuat_3");
                mainSprite.setAnimationRate(ANIMATION_RATE);
                mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
                break;
            case TYPE_SPEC_BLADE:
                mainSprite = new AnimatedSprite(atlas, "eff_bangkich");
                mainSprite.setAnimationRate(ANIMATION_RATE);
                mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
                // Sized from the SPEC_BLADE_2 constants, which are 0.6 of 177.5 × 162.5.
                mainSprite.setSize(SPEC_BLADE_2_W, SPEC_BLADE_2_H);
                if(playerID == 1){
                    mainSprite.flip(true, false);
                }

                break;
            case TYPE_SPEC_TORNADO:
                mainSprite = new AnimatedSprite(atlas, "eff_loc");
                mainSprite.setAnimationRate(TORNADO_RATE);
                mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
                mainSprite.setSize(SPEC_TORNADO_W, SPEC_TORNADO_H);
                break;
        }
        // Runs after the switch, so every new effect starts unfinished at frame 0.
        reset();

    }

    @Override
    public void draw(SpriteBatch batch){
        mainSprite.draw(batch);
    }

    @Override
    public void reset(){
        isDone = false;
        mainSprite.setFrameIndex(0);
    }

    @Override
    public void update(float delta){
        mainSprite.update(delta);

        // Fires on every update while isDone stays set, not just once.
        if(isDone && listener != null){
            listener.OnEffectEvent(this, Effect.EffectListener.EVENT_ATK_EFFECT_DONE);
        }
    }
}
