/*
 * Builds one-shot hit animations from the skill atlas. The constructor picks the region, drawn
 * size and playback rate by type, turns looping off and starts playback from frame 0. update
 * advances the sprite and, once it stops playing, marks the effect done. From then on it reports
 * EVENT_FRAME_EFFECT_DONE with the player id to the listener on every update until reset is
 * called.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvavan.diamond.ui.AnimatedSprite;

public class FrameEffect extends Effect{

    /**
     * Ids 0, 3 and 6 (the _1 types) have no case in the constructor and are rejected there, as is
     * any id outside 0–11.
     */
    public static final int TYPE_PHYS_LOW_1=0;
    public static final int TYPE_PHYS_LOW_2=1;
    public static final int TYPE_PHYS_LOW_3=2;
    public static final int TYPE_PHYS_HIGH_1=3;
    public static final int TYPE_PHYS_HIGH_2=4;
    public static final int TYPE_PHYS_HIGH_3=5;
    public static final int TYPE_MAG_1=6;
    public static final int TYPE_MAG_2=7;
    public static final int TYPE_MAG_3=8;
    public static final int TYPE_NORMAL_MAG = 9;
    public static final int TYPE_PHYS_LOW = 10;
    public static final int TYPE_PHYS_HIGH = 11;
    private int type;

    /**
     * Each drawn size is 0.6 of its texture size: 100 → 60, 142 → 85.2, 180 → 108 and 218 → 130.8.
     */
    public static final float LOW_2_TEX_W = 100, LOW_2_TEX_H = 100, LOW_2_W = 60, LOW_2_H= 60.000004F;
    public static final float HIGH_2_TEX_W = 142, HIGH_2_TEX_H = 180, HIGH_2_W = 85.2F, HIGH_2_H = 107.99999F;
    public static final float HIGH_3_TEX_W = 100, HIGH_3_TEX_H = 218, HIGH_3_W = 60, HIGH_3_H = 130.8F;
    public static final float LOW_3_TEX_W = 100, LOW_3_TEX_H = 108, LOW_3_W = 60, LOW_3_H = 64.8F;
    public static final float MAG_2_TEX_W = 122, MAG_2_TEX_H = 85, MAG_2_W = 73.200005F, MAG_2_H = 51.000004F;
    public static final float MAG_3_TEX_W = 115, MAG_3_TEX_H = 110, MAG_3_W = 69, MAG_3_H = 66;
    public static final float NOM_MAG_TEX_W = 95, NOM_MAG_TEX_H = 85, NOM_MAG_W = 57, NOM_MAG_H = 51.000004F;
    public static final float PHYS_LOW_TEX_W = 150, PHYS_LOW_TEX_H = 150, PHYS_LOW_W = 90, PHYS_LOW_H = 90;
    public static final float PHYS_HIGH_TEX_W = 150, PHYS_HIGH_TEX_H = 150, PHYS_HIGH_W = 90, PHYS_HIGH_H = 90;

    /**
     * Every type uses this rate except PHYS_LOW and PHYS_HIGH, which use 24.
     */
    public static final int ANIMATION_RATE = 12;
    public static final int PHYS_LOW_RATE = 24;
    public static final int PHYS_HIGH_RATE = 24;

    /**
     * Sent with the done event; setPlayerID can change it after construction.
     */
    private int playerID;

    public FrameEffect(int playerID, int type, AssetManager assets){
        this.playerID = playerID;

        TextureAtlas atlas;
        // Each case fetches the same atlas, which must already be loaded in the AssetManager,
        // because libGDX's get throws otherwise.
        switch (type) {
            case TYPE_PHYS_LOW_2:
                atlas = assets.get("gfx/skillAnimations.pack", TextureAtlas.class);
                mainSprite = new AnimatedSprite(atlas, "trungdon_bang_02");
                mainSprite.setSize(LOW_2_W, LOW_2_H);
                mainSprite.setAnimationRate(ANIMATION_RATE);

                break;

            case TYPE_PHYS_LOW_3:
                atlas = assets.get("gfx/skillAnimations.pack", TextureAtlas.class);
                mainSprite = new AnimatedSprite(atlas, "trungdon_bang");
                // The width is LOW_2_W, which equals LOW_3_W (both 60), so the sprite is 60 ×
                // 64.8.
                mainSprite.setSize(LOW_2_W, LOW_3_H);
                mainSprite.setAnimationRate(ANIMATION_RATE);
                break;

            case TYPE_PHYS_HIGH_2:
                atlas = assets.get("gfx/skillAnimations.pack", TextureAtlas.class);
                mainSprite = new AnimatedSprite(atlas, "trungdon1");
                mainSprite.setSize(HIGH_2_W, HIGH_2_H);
                mainSprite.setAnimationRate(ANIMATION_RATE);
                break;
            case TYPE_PHYS_HIGH_3:
                atlas = assets.get("gfx/skillAnimations.pack", TextureAtlas.class);
                mainSprite = new AnimatedSprite(atlas, "trungdon2");
                // Twice the HIGH_3 size: 120 × 261.6.
                mainSprite.setSize(HIGH_3_W*2, HIGH_3_H*2);
                mainSprite.setAnimationRate(ANIMATION_RATE);

                break;
            case TYPE_MAG_2: // trung set
                atlas = assets.get("gfx/skillAnimations.pack", TextureAtlas.class);
                mainSprite = new AnimatedSprite(atlas, "trungset");
                mainSprite.setSize(MAG_2_W, MAG_2_H);
                mainSprite.setAnimationRate(ANIMATION_RATE);
                break;
            case TYPE_MAG_3:
                atlas = assets.get("gfx/skillAnimations.pack", TextureAtlas.class);
                mainSprite = new AnimatedSprite(atlas, "trungdon3");
                mainSprite.setSize(MAG_3_W, MAG_3_H);
                mainSprite.setAnimationRate(ANIMATION_RATE);
                break;
            case TYPE_NORMAL_MAG:
                atlas = assets.get("gfx/skillAnimations.pack", TextureAtlas.class);
                mainSprite = new AnimatedSprite(atlas, "trung_mathuat");
                mainSprite.setSize(NOM_MAG_W, NOM_MAG_H);
                mainSprite.setAnimationRate(ANIMATION_RATE);
                break;
            case TYPE_PHYS_LOW:
                atlas = assets.get("gfx/skillAnimations.pack", TextureAtlas.class);
                mainSprite = new AnimatedSprite(atlas, "giatset");
                mainSprite.setSize(PHYS_LOW_W, PHYS_LOW_H);
                mainSprite.setAnimationRate(PHYS_LOW_RATE);
                break;
            case TYPE_PHYS_HIGH:
                atlas = assets.get("gfx/skillAnimations.pack", TextureAtlas.class);
                mainSprite = new AnimatedSprite(atlas, "trungdon");
                mainSprite.setSize(PHYS_HIGH_W, PHYS_HIGH_H);
                mainSprite.setAnimationRate(PHYS_HIGH_RATE);
                break;
            // Unlike AtkEffect, an unknown type fails here, before mainSprite is ever used.
            default:
                throw new RuntimeException("Undefine frameEffect type.");
        }
        mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
        // update marks the effect done only when isPlaying is false, so this one-shot setting is
        // what lets the effect finish.
        mainSprite.loop(false);
        // reset calls play again from frame 0, so the effect starts fresh even though play was
        // already called above.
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
        mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
    }

    public void setPlayerID(int playerID){
        this.playerID = playerID;
    }

    @Override
    public void update(float delta) {
        mainSprite.update(delta);
        // Once set, isDone stays true until reset; nothing in update clears it.
        if(!mainSprite.isPlaying()){
            isDone = true;
        }

        // The listener therefore receives the event on every update after the animation ends, not
        // only once.
        if(isDone && listener != null){
            listener.OnEffectEvent(playerID, this, EffectListener.EVENT_FRAME_EFFECT_DONE);
        }
    }

}
