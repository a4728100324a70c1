/*
 * Draws a vertical gauge whose coloured fill rises with a percentage, with an optional border
 * frame, an optional bouncing hint arrow and three particle effects tied to ready levels. Setters
 * only store layout values. update applies size and position to every sprite and effect and
 * creates the looping arrow tween, so it must run after layout changes. Each frame process
 * receives the fill percent and the highest ready level: it crops the fill, switches level effects
 * on or off and pauses or resumes the arrow tween. draw renders everything from back to front.
 */
package com.renvavan.diamond.ui;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.renvavan.diamond.SpriteAccessor;

public class SkillGauge
{
    /**
     * Distance the hint arrow rises above its rest position before the yoyo tween brings it back.
     */
    public static final float DELTA_HINT_Y = 10;

    /**
     * Duration of one leg of the arrow tween, in whatever units the TweenManager is updated with.
     */
    public static final float HINT_TIME = 0.3f;

    public static final float HINT_SCALE = 1.5f;

    /**
     * Level indices into effLvl, lvlAvai and lvlActive.
     */
    public static final int LVL_1 = 0;

    public static final int LVL_2 = 1;

    public static final int LVL_3 = 2;

    /**
     * Vertical gap between the gauge top and the hint arrow.
     */
    public static final float HINT_GAUGE_Y = 0;

    public static final int GAUGE_LVL_NUMBER = 3;

    private Sprite borderSprite;

    private Sprite arrowSprite;

    private Sprite dullSprite;

    private Sprite colorSprite;

    /**
     * One copy of the template effect per level, so each level runs and is positioned on its own.
     */
    private ParticleEffect[] effLvl;

    private float x;

    private float y;

    private float width;

    private float height;

    /**
     * Border size, independent of the gauge size; update centres the border on the gauge.
     */
    private float bg_width;

    private float bg_height;

    private float arrow_width;

    private float arrow_height;

    private float numberOfLevel;

    private TweenManager tweenManager;

    private Tween tweenHint;

    /**
     * Last fill fraction applied, 0 to 1; process rebuilds the fill crop only when it changes.
     */
    private float percent;

    /**
     * Highest ready level index, or -1 when none is ready; the arrow is drawn only when this is
     * not -1.
     */
    private int readyLvl = -1;

    /**
     * Whether each level has an effect at all; process never switches levels marked false on or
     * off.
     */
    private boolean[] lvlAvai;

    /**
     * Whether each level's effect is currently drawn and advanced.
     */
    private boolean[] lvlActive;

    private TextureRegion borderTexture;

    private TextureRegion dullTexture;

    private TextureRegion colorTexture;

    public SkillGauge(final Texture borderTexture,
                      final Texture dullTexture,
                      final Texture colorTexture,
                      final Texture arrowTexture,
                      final ParticleEffect effGauge,
                      final TweenManager tweenManager)
    {
        this.tweenManager = tweenManager;
        // Border and arrow are optional; the dull and colour textures are required.
        if (borderTexture != null)
        {
            borderSprite = new Sprite(borderTexture);
        }
        if (arrowTexture != null)
        {
            arrowSprite = new Sprite(arrowTexture);
        }
        dullSprite = new Sprite(dullTexture);
        colorSprite = new Sprite(colorTexture);
        

        effLvl = new ParticleEffect[GAUGE_LVL_NUMBER];
        for (int i = 0; i < effLvl.length; i++)
        {
            // ParticleEffect's copy constructor gives each level its own emitters.
            effLvl[i] = new ParticleEffect(effGauge);
        }
        if(borderTexture!=null)
            this.borderTexture = new TextureRegion(borderTexture);
        this.dullTexture = new TextureRegion(dullTexture);
        this.colorTexture = new TextureRegion(colorTexture);

        // A new boolean array already holds false in every slot.
        lvlAvai = new boolean[GAUGE_LVL_NUMBER];
        for (boolean avai : lvlAvai)
        {
            avai = false;
        }

        lvlActive = new boolean[GAUGE_LVL_NUMBER];
        for (boolean aviative : lvlActive)
        {
            aviative = false;
        }
    }
    /**
     * Same setup as the Texture constructor, but takes the given regions directly instead of
     * wrapping whole textures.
     */
    public SkillGauge(final TextureRegion borderTexture,
                      final TextureRegion dullTexture,
                      final TextureRegion colorTexture,
                      final TextureRegion arrowTexture,
                      final ParticleEffect effGauge,
                      final TweenManager tweenManager)
    {
        this.tweenManager = tweenManager;
        if (borderTexture != null)
        {
            borderSprite = new Sprite(borderTexture);
        }
        if (arrowTexture != null)
        {
            arrowSprite = new Sprite(arrowTexture);
        }
        dullSprite = new Sprite(dullTexture);
        colorSprite = new Sprite(colorTexture);
        

        effLvl = new ParticleEffect[GAUGE_LVL_NUMBER];
        for (int i = 0; i < effLvl.length; i++)
        {
            effLvl[i] = new ParticleEffect(effGauge);
        }
        if(borderTexture!=null)
            this.borderTexture = borderTexture;
        this.dullTexture = dullTexture;
        this.colorTexture = colorTexture;

        lvlAvai = new boolean[GAUGE_LVL_NUMBER];
        for (boolean avai : lvlAvai)
        {
            avai = false;
        }

        lvlActive = new boolean[GAUGE_LVL_NUMBER];
        for (boolean aviative : lvlActive)
        {
            aviative = false;
        }
    }

    /**
     * Disposes only the three effect copies; the textures and the template effect stay with the
     * caller.
     */
    public void dispose()
    {
        for (ParticleEffect eff : effLvl)
        {
            eff.dispose();
        }
    }

    public void draw(SpriteBatch batch)
    {
        // Back to front: background, fill over it, border frame, then arrow and active effects on
        // top.
        dullSprite.draw(batch);
        colorSprite.draw(batch);
        if (borderSprite != null)
            borderSprite.draw(batch);
        if (readyLvl != -1)
        {
            if (arrowSprite != null)
                arrowSprite.draw(batch);
        }
        for (int i = 0; i < GAUGE_LVL_NUMBER; i++)
        {
            if (lvlActive[i] == true)
                effLvl[i].draw(batch);
        }
    }

    public Rectangle getBound()
    {
        return dullSprite.getBoundingRectangle();
    }

    public float getHeight()
    {
        return height;
    }

    public float getWidth()
    {
        return width;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    /**
     * Per-frame update; percent is the fill fraction from 0 to 1, and readyLvl is the highest
     * ready level index, or -1 for none.
     */
    public void process(float dt, float percent, int readyLvl)
    {
        if (this.percent != percent)
        {
            this.percent = percent;
            // Crops the fill to the lower part of its region, measured relative to the region;
            // texture rows run downward, so the crop starts (1 - percent) of the height from the
            // top. Example: region height 200, percent 0.25 gives rows 150 to 200, and the sprite
            // is sized to a quarter of the gauge height from y, so the fill rises from the bottom.
            colorSprite.setRegion(colorTexture, 0, (int)((1 - percent) * colorTexture.getRegionHeight()),
                    colorTexture.getRegionWidth(),
                    (int)(percent * colorTexture.getRegionHeight()));
            colorSprite.setSize(width, height * percent);
        }

        if (this.readyLvl != readyLvl)
        {
            // Levels up to and including readyLvl switch on and higher ones off; readyLvl -1 skips
            // the first loop and turns every available level off.
            for (int i = 0; i <= readyLvl; i++)
            {
                if (lvlAvai[i] == true)
                    lvlActive[i] = true;
            }
            for (int i = readyLvl + 1; i < GAUGE_LVL_NUMBER; i++)
            {
                if (lvlAvai[i] == true)
                    lvlActive[i] = false;
            }
            //process when the hint arrow active

            this.readyLvl = readyLvl;
            // The tween exists only after update has run with an arrow sprite; pausing freezes the
            // arrow where it is.
            if (tweenHint != null)
            {
                if (this.readyLvl == -1)
                {
                    tweenHint.pause();
                }
                else
                {
                    tweenHint.resume();
                }
            }
        }

        // Inactive effects are not advanced, so they pick up from where they stopped.
        for (int i = 0; i < GAUGE_LVL_NUMBER; i++)
        {
            if (lvlActive[i] == true)
                effLvl[i].update(dt);
        }
    }

    /**
     * Stored only; update applies it to the border sprite.
     */
    public void setBGSize(float width, float height)
    {
        bg_width = width;
        bg_height = height;
    }
    public void setBorderTexture(TextureRegion borderTexture)
    {
        // Ignored when the gauge was built without a border.
        if (borderSprite != null && this.borderTexture != null)
        {
            this.borderTexture = borderTexture;
            borderSprite.setRegion(borderTexture);
        }
    }
    public void setColorTexture(TextureRegion colorTexture)
    {
        // Stored only; takes effect at the next update or the next process call with a changed
        // percent.
        this.colorTexture = colorTexture;
    }

    public void setDullTexture(TextureRegion dullTexture)
    {
        this.dullTexture = dullTexture;
        // Applies the new region at once; size and position come from update.
        this.dullSprite.setRegion(dullTexture);
    }
    public void setHeight(float height)
    {
        this.height = height;
    }

    public void setHintSize(float width, float height)
    {
        arrow_width = width;
        arrow_height = height;
    }

    /**
     * level must be 0, 1 or 2.
     */
    public void setLvlEffAvai(int level, boolean avai)
    {
        lvlAvai[level] = avai;
    }

    public void setPosition(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public void setSize(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    /**
     * Applies the stored size, position and percent to every sprite and effect; call it after any
     * setter that changes layout.
     */
    public void update()
    {
        dullSprite.setSize(width, height);

        colorSprite.setRegion(colorTexture, 0, (int)((1 - percent) * colorTexture.getRegionHeight()),
                colorTexture.getRegionWidth(),
                (int)(percent * colorTexture.getRegionHeight()));
        colorSprite.setSize(width, height * percent);

        if (borderSprite != null)
        {
            borderSprite.setSize(bg_width, bg_height);
            // Centres the border on the gauge: gauge width 100 with border width 120 places the
            // border 10 units left of x.
            borderSprite.setPosition(x + (width - bg_width) / 2, y + (height - bg_height) / 2);
        }
        if (arrowSprite != null)
        {
            arrowSprite.setSize(arrow_width, arrow_height);
            arrowSprite.setOrigin(arrow_width / 2, arrow_height / 2);
            // Centres the arrow horizontally and rests it on the gauge's top edge plus
            // HINT_GAUGE_Y.
            arrowSprite.setPosition(x + (width - arrow_width) / 2,
                    y + height + HINT_GAUGE_Y);
            // The tween is built once, with its target fixed from the arrow's position at that
            // moment; later calls only resume it and do not retarget it. repeatYoyo(-1, 0) runs it
            // back and forth with no end and no pause.
            if (tweenHint == null)
            {
                tweenHint = Tween.to(arrowSprite, SpriteAccessor.MOVE_XY, HINT_TIME)
                        .target(arrowSprite.getX(),
                                arrowSprite.getY() + DELTA_HINT_Y)
                        .repeatYoyo(-1, 0);
                tweenHint.start(tweenManager);
            }
            else
            {
                tweenHint.resume();
            }
        }

        dullSprite.setPosition(x, y);
        colorSprite.setPosition(x, y);
        float dis = height / 4;
        for (int i = 0; i < GAUGE_LVL_NUMBER; i++)
        {
            // The third level's effect sits at the gauge's top-left corner; the other two are
            // centred horizontally at 28% and 56% of the height, e.g. 28 and 56 units above y for
            // height 100.
            if (i == LVL_3)
            {
                effLvl[i].setPosition(x, y + height);
            }
            else
            {
                // Centres using the first emitter's spawn width (its high minimum), so the
                // template effect needs at least one emitter.
                float particleWidth = effLvl[i].getEmitters()
                        .get(0)
                        .getSpawnWidth()
                        .getHighMin();
                effLvl[i].setPosition(
                        x + (width - particleWidth) / 2,
                        y + (height * (i + 1) * 0.28f));
            }
        }

    }
}
