/*
 * Recycles TextDecal instances that all use one font and start from one default color. obtain
 * resets each decal's color to that default before returning it, and each pooled decal can hand
 * itself back to its pool through free.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Pool;

public class TextDecalPool extends Pool<TextDecalPool.PooledTextDecal> {
    /**
     * Shared by every decal in the pool; decals built with the two-argument constructor never
     * dispose it.
     */
    private final BitmapFont font;
    private final Color defaultColor;

    public TextDecalPool(final BitmapFont font, final Color defaultColor, final int initialCapacity, final int max) {
        super(initialCapacity, max);

        this.font = font;
        // Copied, so later changes to the caller's Color do not affect decals the pool creates.
        this.defaultColor = new Color(defaultColor);
    }

    @Override
    protected TextDecalPool.PooledTextDecal newObject() {
        return new PooledTextDecal(font, defaultColor);
    }

    @Override
    public TextDecalPool.PooledTextDecal obtain() {
        final PooledTextDecal item = super.obtain();
        // reset restores only the color; text, position and scale keep whatever the previous user
        // left.
        item.reset();
        return item;
    }

    public class PooledTextDecal extends TextDecal {
        PooledTextDecal(final BitmapFont font, final Color defaultColor) {
            super(font, defaultColor);
        }

        public void free() {
            TextDecalPool.this.free(this);
        }

        @Override
        public void reset() {
            super.reset();
        }
    }
}
