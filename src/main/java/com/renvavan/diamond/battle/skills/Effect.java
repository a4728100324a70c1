/*
 * Abstract base for battle effects built around one AnimatedSprite that each subclass creates. The
 * size, scale and rotation accessors read and write that sprite directly, while the position
 * setters also keep a copy in x and y. Subclasses supply draw, reset and update, and report
 * completion through EffectListener.
 */
package com.renvavan.diamond.battle.skills;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.renvavan.diamond.ui.AnimatedSprite;

public abstract class Effect {
    /**
     * These copies change only through setPosition, setX and setY; getX and getY return them, not
     * the sprite's own position.
     */
    protected float x, y;
    public int type;

    protected boolean isDone;

    /**
     * Every accessor below dereferences this, so a subclass must assign it before any of them is
     * called.
     */
    protected AnimatedSprite mainSprite;

    protected EffectListener listener;

    public abstract void draw(SpriteBatch batch);

    public float getHeight(){
        return mainSprite.getHeight();
    }

    public float getRotation(){
        return mainSprite.getRotation();
    }

    public float getScaleX(){
        return mainSprite.getScaleX();
    }

    public float getScaleY(){
        return mainSprite.getScaleY();
    }

    public float getWidth(){
        return mainSprite.getWidth();
    }

    public float getX(){
        return x;
    }

    public float getY(){
        return y;
    }

    public abstract void reset();

    public void setHeight(float height){
        mainSprite.setSize(mainSprite.getWidth(), height);
    }

    public void setListener(EffectListener listener){
        this.listener = listener;
    }

    public void setPosition(float x, float y){
        this.x = x;
        this.y = y;

        mainSprite.setPosition(x, y);
    }

    public void setRotation(float degrees){
        mainSprite.setRotation(degrees);
    }

    public void setScale(float scaleX, float scaleY){
        mainSprite.setScale(scaleX, scaleY);
    }

    public void setSize(float width, float height){
        mainSprite.setSize(width, height);
    }

    public void setWidth(float width){
        mainSprite.setSize(width, mainSprite.getHeight());
    }

    public void setX(float x){
        this.x = x;
        mainSprite.setX(x);
    }


    public void setY(float y){
        this.y = y;
        mainSprite.setY(y);
    }

    public abstract void update(float delta);
    /**
     * Implementers must provide both overloads: AtkEffect calls the one without a player id, and
     * FrameEffect calls the one with it.
     */
    public interface EffectListener{
        public static final int EVENT_TIMED_EFFECT_DONE = 0;
        public static final int EVENT_FRAME_EFFECT_DONE = 1;
        public static final int EVENT_ATK_EFFECT_DONE = 2;

        public void OnEffectEvent(Effect effect, int eventType);
        public void OnEffectEvent(int playerID, Effect effect, int eventType);
    }
}
