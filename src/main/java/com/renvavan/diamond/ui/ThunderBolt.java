/*
 * Animates a strike that travels from start to end: a head point moves at constant velocity, and
 * at each emission interval a new LightningBolt is spawned from the previous emission point, tail,
 * to the head. When the head would pass end, a last bolt reaching end is emitted and reached is
 * set; the effect is complete once every bolt has finished and gone back to the pool.
 * setTravelTime derives velocity, segment length and emission interval from the start–end
 * distance, so it must run after the endpoints are set, as restartWithoutClear does.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

public class ThunderBolt implements ILightning {
    /**
     * Bolts are built with zeroed endpoints; createBolt configures each one before use.
     */
    private final Pool<LightningBolt> boltBag = new Pool<LightningBolt>() {
        @Override
        protected LightningBolt newObject() {
            return new LightningBolt(atlas, 0.0f, 0.0f, 0.0f, 0.0f);
        }
    };
    /**
     * Unordered array, so removal is cheap but bolt order can change.
     */
    private final Array<LightningBolt> bolts = new Array<LightningBolt>(false, 8, LightningBolt.class);
    public float singleThickness = 1.0f;
    private float singleBoltLength = 5.0f;
    public float singleLightningLength = 50.0f;
    public float singleLifeTime = 1.0f;
    /**
     * Stored so that restart can recompute velocity for new endpoints.
     */
    private float travelTime = 0.0f;
    private final Vector2 velocity = new Vector2();
    private final Color color = new Color(Color.BLUE);
    private final Vector2 tempV2 = new Vector2();
    private final Vector2 head = new Vector2();
    private final Vector2 tail = new Vector2();
    private final Vector2 end;
    private final Vector2 start;
    private boolean reached = false;
    private float secondPerEmission = 0.0f;
    private float emissionTime = 0.0f;
    private int maxBolt = 0;
    public float segmentPerLightning = 5.0f;
    private final TextureAtlas atlas;


    public ThunderBolt(final TextureAtlas atlas, final float fromX, final float fromY, final float toX, final float toY) {
        this.atlas = atlas;
        end = new Vector2(toX, toY);
        start = new Vector2(fromX, fromY);
        setTravelTime(0.5f);
        restart(start.x, start.y, end.x, end.y);
    }

    private void createBolt(final Vector2 from, final Vector2 to) {
        final LightningBolt bolt = boltBag.obtain();
        bolt.setLifeTime(singleLifeTime);
        bolt.setThickness(singleThickness);
        bolt.singleBoltLength = singleBoltLength;
        bolt.setColor(color);
        bolt.restart(from.x, from.y, to.x, to.y);
        bolts.add(bolt);
    }

    private void moveForward(final float dt) {
        boolean shouldCreateBolt = false;
        if (!reached) {
            // Zero velocity, from a near-zero travel time or start equal to end, means the head
            // never moves and no further bolts are emitted.
            if (velocity.len2() < 0.00001f) return;

            final float tmpX = dt * velocity.x;
            final float tmpY = dt * velocity.y;
            head.add(tmpX, tmpY);
            tempV2.set(end).sub(head);
            // A negative dot product means the step carried the head past end along the direction
            // of travel, so the step is undone.
            if (tempV2.dot(velocity) < 0.0f) {
                head.sub(tmpX, tmpY);
                shouldCreateBolt = true;
                reached = true;
            }

            emissionTime += dt;
            if (emissionTime > secondPerEmission || reached) {
                // Subtracting rather than zeroing carries the remainder; with an interval of 0.1
                // and 0.13 accumulated, a bolt is emitted and 0.03 carries over.
                emissionTime -= secondPerEmission;
                shouldCreateBolt = true;
            }

            if (shouldCreateBolt) {
                final Vector2 currentHead;
                // The last bolt ends exactly at end, because the head was pulled back short of it.
                if (reached) {
                    currentHead = end;
                } else {
                    currentHead = head;
                }
                createBolt(tail, currentHead);
                // The next bolt starts where this one ended, so the segments form a continuous
                // chain.
                tail.set(head);
            }
        }
    }

    @Override
    public final void draw(final SpriteBatch batch) {
        if (!reached || bolts.size != 0) {
            for (final LightningBolt bolt : bolts) {
                bolt.draw(batch);
            }
        }
    }

    /**
     * Hands out a pooled bolt without adding it to the list that process and draw handle.
     */
    public LightningBolt getBolt() {
        return boltBag.obtain();
    }

    public final Vector2 getEnd() {
        return end;
    }

    public final Vector2 getStart() {
        return start;
    }

    /**
     * Swaps the endpoints and restarts, so the strike runs back the other way.
     */
    public void inverse() {
        restart(end.x, end.y, start.x, start.y);
    }

    @Override
    public final boolean isComplete() {
        return reached && bolts.size == 0;
    }

    public boolean isReached() {
        return reached;
    }

    @Override
    public final void process(final float dt) {
        // Nothing is left to move or fade once the end is reached and all bolts are gone.
        if (reached && bolts.size == 0) return;
        moveForward(dt);

        final Iterator<LightningBolt> iterator = bolts.iterator();
        while (iterator.hasNext()) {
            final LightningBolt bolt = iterator.next();
            bolt.process(dt);
            // Finished bolts go back to the pool and are removed through the iterator during the
            // same pass.
            if (bolt.isComplete()) {
                boltBag.free(bolt);
                iterator.remove();
            }
        }

        // Tracks the largest number of bolts alive at once and prints each new peak.
        if (bolts.size > maxBolt) {
            maxBolt = bolts.size;
            System.out.println("Max bolt " + maxBolt);
        }
    }

    public final void restart(final float fromX, final float fromY, final float toX, final float toY) {
        // Returns every live bolt to the pool before starting over.
        boltBag.freeAll(bolts);
        bolts.clear();
        restartWithoutClear(fromX, fromY, toX, toY);
    }

    /**
     * Existing bolts keep running out their lifetimes; the first new bolt is zero-length, from
     * start to start.
     */
    public final void restartWithoutClear(final float fromX, final float fromY, final float toX, final float toY) {
        end.set(toX, toY);
        start.set(fromX, fromY);
        head.set(start);
        tail.set(start);
        setTravelTime(travelTime);
        createBolt(tail, head);
        reached = false;
    }

    @Override
    public void setColor(final Color color) {
        this.color.set(color);
    }

    public void setTravelTime(final float time) {
        final float distanceSquare = velocity.set(end).sub(start).len2();
        travelTime = time;
        // Below these thresholds velocity is zeroed and the interval and segment length keep their
        // previous values.
        if (time <= 0.0001f || distanceSquare <= 0.0001) {
            velocity.set(0.0f, 0.0f);
        } else {
            velocity.scl(1 / time);
            final float distance = (float) Math.sqrt(distanceSquare);
            singleBoltLength = singleLightningLength / segmentPerLightning;
            // With singleLightningLength 50, segmentPerLightning 5, time 0.5 and distance 200,
            // velocity is 400 per second, segments are 10 long and a bolt is emitted every 0.125
            // s, once per 50 units traveled.
            secondPerEmission = singleLightningLength * time / distance;
        }
    }
}
