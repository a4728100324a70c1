/*
 * Abstract group of effects that are drawn and updated together for one player. Subclasses
 * implement active and decide when isDone is set, and because the class implements EffectListener
 * they can listen to their own effects. update passes delta to every effect, then reports
 * EVENT_DONE with the player id and type to the HitComboListener on each call while done.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public abstract class HitCombo implements Effect.EffectListener {
    public static final int TYPE_FAKE = 9;
    public static final int TYPE_HIT_PHYS_LOW_1 = 0;
    public static final int TYPE_HIT_PHYS_LOW_2 = 1;
    public static final int TYPE_HIT_PHYS_LOW_3 = 2;
    public static final int TYPE_HIT_PHYS_HIGH_1 = 3;
    public static final int TYPE_HIT_PHYS_HIGH_2 = 4;
    public static final int TYPE_HIT_PHYS_HIGH_3 = 5;
    public static final int TYPE_HIT_MAG_1 = 6;
    public static final int TYPE_HIT_MAG_2 = 7;
    public static final int TYPE_HIT_MAG_3 = 8;
    public static final int TYPE_HIT_NORMAL_MAGIC = 10;

    public static final int TYPE_HIT_PHYS_LOW = 12;
    public static final int TYPE_HIT_PHYS_HIGH = 11;

    /**
     * Ids run from 0 to 12, so 13 covers all of them, TYPE_FAKE included.
     */
    public static final int TOTAL_HIT_COMBO_NUMBER = 13;

    protected float x, y;
    protected int type;

    protected int playerID;

    protected boolean isDone;

    protected Array<Effect> effects;

    protected HitComboListener listener;

    public HitCombo() {
        // A libGDX Array that is unordered, starts with capacity 10 and has an Effect-typed
        // backing array. Because it is unordered, a removal may move the last element into the
        // gap, which changes the draw order.
        effects = new Array<Effect>(false, 10, Effect.class);
    }

    public abstract void active(int playerID);

    public void draw(SpriteBatch batch) {
        for (Effect effect : effects) {
            effect.draw(batch);
        }
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setListener(HitComboListener listener) {
        this.listener = listener;
    }

    public void setPlayerID(int playerID) {
        this.playerID = playerID;
    }

    /**
     * Stores the position only; the effects are not moved.
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void update(float delta) {
        for (Effect effect : effects) {
            effect.update(delta);
        }

        if (isDone && listener != null) {
            listener.onHitComboEvent(playerID, type, this, HitComboListener.EVENT_DONE);
        }
    }

    public interface HitComboListener {
        public static final int EVENT_DONE = 0;

        public void onHitComboEvent(int playerID, int type, HitCombo combo, int event);
    }

}
