/*
 * Draws a piece of text at its own position, color and scale through a BitmapFont that other
 * decals may share. draw, getWidth and getHeight apply the decal's scale to the font data only for
 * the length of the call, then put the font's previous scale back. The color field is a working
 * copy that callers may change freely, and reset returns it to defaultColor. dispose releases only
 * the font created by the no-argument constructor; fonts passed in by callers are left to their
 * owners.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.StringBuilder;

public class TextDecal implements Disposable {
    /**
     * Drawing position, passed unchanged to BitmapFont.draw.
     */
    private float x, y;
    /**
     * Both colors are owned copies filled with set, so a caller's Color object is never kept;
     * color is used when drawing and defaultColor is what reset restores.
     */
    private final Color color = new Color();
    private final Color defaultColor = new Color();
    /**
     * Applied to the font only during draw and measurement; when it already equals the font's
     * scale, the font data is not touched.
     */
    private float scaleX = 1.0f, scaleY = 1.0f;

    private final StringBuilder string;
    private BitmapFont font;
    /** The font made by the no-argument constructor, which only this decal uses. */
    private BitmapFont ownFont;

    /**
     * color and defaultColor keep the values of new Color() until one of the setters is called.
     */
    public TextDecal() {
        font = ownFont = new BitmapFont();
        string = new StringBuilder();
    }

    public TextDecal(BitmapFont font, Color color) {
        this.font = font;
        this.color.set(color);
        defaultColor.set(color);
        string = new StringBuilder();
    }

    /**
     * Shares the same StringBuilder as copy, so setString on either decal changes the text of
     * both. Colors come from the font's current color rather than from copy, position and scale
     * start at 0 and 1, and ownFont is not carried over, so disposing the copy never disposes the
     * font.
     */
    public TextDecal(TextDecal copy) {
        this.string = copy.string;
        this.font = copy.font;
        color.set(this.font.getColor());
        defaultColor.set(this.font.getColor());
    }

    /**
     * The text is copied into a new builder, so later changes to the argument are not seen.
     */
    public TextDecal(CharSequence string, BitmapFont font) {
        this.string = new StringBuilder(string);
        this.font = font;
        color.set(this.font.getColor());
        defaultColor.set(this.font.getColor());
    }

    @Override
    public void dispose() {
        // ownFont is null for every constructor except the no-argument one.
        if (ownFont != null) {
            ownFont.dispose();
        }
    }

    public void draw(SpriteBatch batch) {
        font.setColor(color);
        // Saved so the shared font can be returned to its own scale after drawing.
        final float oldScaleX = font.getScaleX();
        final float oldScaleY = font.getScaleY();
        boolean reset = false;
        // Exact float comparison; for example, with a decal scale of 2,2 and a font at 1,1, the
        // font is set to 2 for this draw and then restored to 1.
        if (scaleX != oldScaleX || scaleY != oldScaleY) {
            reset = true;
            font.getData().setScale(scaleX, scaleY);
        }

        font.draw(batch, string, x, y);
        if (reset) {
            font.getData().setScale(oldScaleX, oldScaleY);
        }
    }

    public float getAlpha() {
        return color.a;
    }

    public Color getColor() {
        return color;
    }

    public Color getDefaultColor() {
        return defaultColor;
    }

    /**
     * Measured at the font's current scale, ignoring scaleX and scaleY; a new GlyphLayout is built
     * on every call.
     */
    public float getDefaultHeight() {
        final GlyphLayout bound = new GlyphLayout(font, string);
        return bound.height;
    }

    public float getDefaultWidth() {
        final GlyphLayout bound = new GlyphLayout(font, string);
        return bound.width;
    }

    public BitmapFont getFont() {
        return font;
    }

    /**
     * Uses the same temporary scale swap as draw, so the height matches what draw would render.
     */
    public float getHeight() {
        final float oldScaleX = font.getScaleX();
        final float oldScaleY = font.getScaleY();
        boolean reset = false;
        if (scaleX != oldScaleX || scaleY != oldScaleY) {
            reset = true;
            font.getData().setScale(scaleX, scaleY);
        }
        final GlyphLayout bound = new GlyphLayout(font, string);
        if (reset) {
            font.getData().setScale(oldScaleX, oldScaleY);
        }

        return bound.height;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Returns the live builder, so later setString calls change what the caller holds.
     */
    public CharSequence getString() {
        return string;
    }

    public float getWidth() {
        final float oldScaleX = font.getScaleX();
        final float oldScaleY = font.getScaleY();
        boolean reset = false;
        if (scaleX != oldScaleX || scaleY != oldScaleY) {
            reset = true;
            font.getData().setScale(scaleX, scaleY);
        }
        final GlyphLayout bound = new GlyphLayout(font, string);
        if (reset) {
            font.getData().setScale(oldScaleX, oldScaleY);
        }
        return bound.width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * Only the color is restored; text, position and scale stay as they are.
     */
    public void reset() {
        color.set(defaultColor);
    }

    /**
     * Keeps the current red, green and blue values and replaces only alpha.
     */
    public void setAlpha(float a) {
        color.set(color.r, color.g, color.b, a);
    }

    public void setColor(float r, float g, float b, float a) {
        color.set(r, g, b, a);
    }

    public void setColor(Color color) {
        this.color.set(color);
    }

    public void setDefaultColor(Color color) {
        defaultColor.set(color);
    }

    public void setFont(BitmapFont font) {
        this.font = font;
        color.set(this.font.getColor());
        defaultColor.set(this.font.getColor());
    }

    /**
     * The working color is taken from the font, and the given color becomes only the default, so
     * the two can differ until reset is called.
     */
    public void setFont(BitmapFont font, Color color) {
        this.font = font;
        this.color.set(this.font.getColor());
        defaultColor.set(color);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    /**
     * Applies a single value to both axes.
     */
    public void setScaleXY(float scaleX) {
        this.scaleX = scaleX;
        this.scaleY = scaleX;
    }

    public void setScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setString(CharSequence charSequence) {
        // Setting length to 0 empties the builder while keeping its buffer, so repeated text
        // changes reuse the same storage.
        string.length = 0;
        string.append(charSequence);
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
