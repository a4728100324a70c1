/*
 * Builds and draws a jagged lightning line between two points that fades out over time. createBolt
 * splits the straight start-to-end path at sorted random fractions. It pushes each split point
 * sideways by a smoothed random offset and stores the pieces as pooled Line segments in segments.
 * Each frame process lowers alpha and recomputes every segment's rotation and scale, and draw
 * renders each segment as a stretched strip with end caps tinted by tint, using the transforms the
 * last process call computed. restart rebuilds the same object, reusing Line instances through
 * linePool.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.Pool;

public class LightningBolt implements ILightning
{
    /**
     * Template sprites; each Line copies them so every segment keeps its own position, rotation
     * and scale.
     */
    private final Sprite halfCircle;
    private final Sprite lightningSegment;

    /**
     * Created unordered, but only appended to and cleared here, so order runs from start to end:
     * getStart reads the first a and getEnd the last b.
     */
    public final Array<Line> segments = new Array<Line>(false, 64, Line.class);

    /**
     * Thickness handed to lines when the bolt is built; a new value takes effect only at the next
     * createBolt.
     */
    private float thickness;

    /**
     * Scratch color reused by draw and restart so neither allocates.
     */
    private final Color tempColor = new Color();

    /**
     * Spacing wanted between split points: the number of random splits is the path length divided
     * by this, truncated.
     */
    public float singleBoltLength = 5f;

    public float alpha;

    /**
     * Extra factor on alpha at draw time; the constructor and restart set it to 0.8, so a fresh
     * bolt's tint is scaled by 0.8.
     */
    public float alphaMultiplier;

    /**
     * Alpha lost per second; process subtracts fadeOutRate * delta.
     */
    private float fadeOutRate;

    /**
     * Seconds to fade from alpha 1 to 0; restart and setLifeTime derive fadeOutRate as its
     * inverse.
     */
    private float lifeTime = 1f;

    public LightningBolt(final TextureAtlas atlas, float startX, float startY, float endX, float endY)
    {
        this(atlas, startX, startY, endX, endY, new Color(Color.BLUE));
    }

    public LightningBolt(final TextureAtlas atlas, float startX, float startY, float endX, float endY, final Color tint)
    {
        halfCircle = new Sprite(atlas.findRegion("HalfCircle"));
        lightningSegment = new Sprite(atlas.findRegion("LightningSegment"));

        thickness = 1;

        // Runs before tint is assigned, which works because createBolt never reads tint.
        createBolt(startX, startY, endX, endY, thickness);

        this.tint = new Color(tint);

        alpha = 1f;

        alphaMultiplier = 1f * 0.80F;

        fadeOutRate = 1f;
    }

    /**
     * Static, so one vector is shared by every bolt's Line.update; its value is only meaningful
     * inside a single update call.
     */
    static final Vector2 lineTangentTemp = new Vector2();

    protected final Vector2 tangentTemp = new Vector2();

    protected final Vector2 normalTemp = new Vector2();

    protected final Vector2 prevPointTemp = new Vector2();

    protected final FloatArray positionTemp = new FloatArray();

    /**
     * Recycles Line objects, each owning two sprite copies, across restarts.
     */
    private final Pool<Line> linePool = new Pool<Line>()
                                      {
                                          @Override
                                          protected Line newObject()
                                          {
                                              return new Line();
                                          }
                                      };

    private final Vector2 dirTemp = new Vector2();

    private final Vector2 tempV2 = new Vector2();

    private final void createBolt(float startX, float startY, float endX, float endY, float thickness)
    {
        final Array<Line> segments = this.segments;
        // Hands the previous segments back to the pool; freeAll does not empty the array, hence
        // the clear.
        linePool.freeAll(segments);
        segments.clear();

        // Zero-length bolt: segments stay empty, so draw renders nothing and there is no first or
        // last segment to read.
        if (startX == endX && startY == endY)
        {
            return;
        }

        // tangent is the full start-to-end vector, not unit length, so tangent*position lands that
        // fraction of the way along; normal is its unit perpendicular.
        final Vector2 tangent = tangentTemp.set(endX, endY).sub(startX, startY);
        final Vector2 normal = normalTemp.set(tangent.y, -tangent.x).nor();
        final float length = tangent.len();
        FloatArray positions = positionTemp;
        positions.clear();
        // Fraction 0 anchors the first split at the start point, and sorting keeps it first since
        // random fractions are never negative.
        positions.add(0);

        // Example: length 100 with singleBoltLength 5 gives 20 random fractions, 21 entries, so 20
        // jagged segments plus the closing one.
        final int count = (int)(length / singleBoltLength);
        for (int i = 0; i < count; i++)
        {
            positions.add(MathUtils.random());
        }

        positions.sort();

        float minDisplacement = -80;
        float maxDisplacement = 80;
        // Longer bolts blend faster toward new random targets; length 100 gives scale 1.25.
        float scale = length * 0.025F * 0.5F;
        float displacement = 0;
        Vector2 prev = prevPointTemp.set(startX, startY);
        for (int i = 1, n = positions.size; i < n; i++)
        {
            final float position = positions.items[i];
            // Gap between neighbouring fractions times scale: a gap of 0.05 at length 100 gives
            // blend 0.0625.
            final float blend = (position - positions.items[i - 1]) * scale;
            // Tapers the offset over the last 5% so the path closes in on the end point: factor 1
            // at 0.95, 0.2 at 0.99; because displacement feeds back, the taper compounds over
            // consecutive splits.
            float wedge = position > 0.95f ? 20 * (1F - position) : 1f;
            final float tempdis = MathUtils.random(minDisplacement, maxDisplacement);
            // Equals wedge * (displacement*(1-blend) + tempdis*blend): the offset moves only part
            // way from its previous value toward a new random target in [-80, 80], keeping
            // neighbouring points close. Example: previous 40, target -80, blend 0.25 gives 10.
            displacement = wedge * (tempdis - (tempdis - displacement) * (1 - blend));

            final Line line = linePool.obtain();
            // b becomes start + tangent*position + normal*displacement, the displaced split point;
            // a serves as scratch here and is then overwritten with the previous point.
            line.a.set(tangent).scl(position);
            line.b.set(normal).scl(displacement);
            final Vector2 b = line.b.add(line.a).add(startX, startY);
            line.a.set(prev);

            line.setThickness(thickness);
            segments.add(line);

            // prev is prevPointTemp, so this copies the value rather than aliasing the line's own
            // b.
            prev.set(b);
        }
        // Closing segment from the last displaced point straight to the exact end point, so the
        // bolt ends where requested.
        final Line line = linePool.obtain();
        line.a.set(prev);
        line.b.set(endX, endY);
        line.setThickness(thickness);
        segments.add(line);
    }

    @Override
    public final void draw(SpriteBatch batch)
    {
        if (!isComplete())
        {
            final Iterable<Line> segments = this.segments;
            // Color.mul(float) scales all four channels, so fading darkens the tint as well as
            // lowering its alpha.
            final float alpha = this.alpha * this.alphaMultiplier;
            tempColor.set(tint);
            tempColor.mul(alpha);
            for (final Line line : segments)
            {
                line.draw(batch, tempColor);
            }
        }
    }

    public final Vector2 getEnd()
    {
        return segments.peek().b;
    }

    /**
     * Returns the point on the jagged path whose projection onto the straight start-to-end line
     * lies fraction of the way along. Split points project in sorted order, so the first segment
     * whose end projects at or past the target contains it, and the result is interpolated by
     * projected distance. Example: total 100, fraction 0.5, segment projecting from 45 to 55 gives
     * its midpoint. Returns tempV2, overwritten by the next call, or null when no segment reaches
     * the target, as with a fraction above 1.
     */
    public final Vector2 getPoint(float fraction)
    {
        final Vector2 startPoint = getStart();
        final Vector2 endPoint = getEnd();
        final float totalLength = startPoint.dst(endPoint);
        final Vector2 dir = dirTemp.set(endPoint).sub(startPoint).scl(1f / totalLength);
        final float realLength = totalLength * fraction;
        for (final Line line : segments)
        {
            final float length = tempV2.set(line.b).sub(startPoint).dot(dir);
            if (length < realLength)
            {
                continue;
            }
            final float lastLength = tempV2.set(line.a).sub(startPoint).dot(dir);
            return tempV2.set(line.a).lerp(line.b, (realLength - lastLength) / (length - lastLength));
        }
        return null;
    }

    public final Vector2 getStart()
    {
        // The first segment's a is the start point, so this needs at least one segment.
        return segments.items[0].a;
    }

    public final float getThickness()
    {
        return thickness;
    }

    @Override
    public final boolean isComplete()
    {
        // Once alpha reaches 0, process and draw both skip their work.
        return alpha <= 0f;
    }

    /**
     * Inner class: each Line copies the enclosing bolt's template sprites, so it belongs to the
     * bolt whose pool created it.
     */
    private final class Line
    {
        public final Vector2 a;

        public final Vector2 b;

        /**
         * Cap pivot, set by update to the half-circle sprite's right-middle point.
         */
        private float originX;

        private float originY;

        public float thicknessScale;

        private float rotation;

        /**
         * Half the strip sprite's unscaled height; draw shifts the strip down by this so its
         * centre line passes through a.
         */
        private float halfLightningSegmentHeight;

        private final Sprite lineHalfCircle;
        private final Sprite lineLightningSegment;

        /**
         * Pool constructor; createBolt sets the real endpoints and thickness.
         */
        public Line()
        {
            this(new Vector2(), new Vector2(), 1);
        }

        public Line(Vector2 a, Vector2 b, float thickness)
        {
            this.a = a;
            this.b = b;
            setThickness(thickness);

            this.lineHalfCircle = new Sprite(halfCircle);
            lineLightningSegment = new Sprite(lightningSegment);
        }

        /**
         * Relies on the rotation, pivots and scale last computed by update, so update must run
         * after the endpoints change. The strip starts at a and is stretched toward b; one cap is
         * drawn at a, and the same sprite is drawn again at b turned 180 degrees.
         */
        public final void draw(SpriteBatch batch, final Color color)
        {
            final float rotation = this.rotation;
            final Sprite lineLightningSegment = this.lineLightningSegment;
            final Sprite lineHalfCircle = this.lineHalfCircle;

            lineLightningSegment.setColor(color);
            float segmentHeight = this.halfLightningSegmentHeight;
            lineLightningSegment.setPosition(a.x, a.y - segmentHeight);
            lineLightningSegment.setRotation(rotation);
            lineLightningSegment.draw(batch);

            lineHalfCircle.setColor(color);
            // Offsetting by the pivot puts the cap's right-middle point exactly on a.
            lineHalfCircle.setPosition(a.x - originX, a.y - originY);
            lineHalfCircle.setRotation(rotation);
            lineHalfCircle.draw(batch);

            lineHalfCircle.setPosition(b.x - originX, b.y - originY);
            lineHalfCircle.setRotation(rotation + 180);
            lineHalfCircle.draw(batch);
        }

        public void setThickness(float thickness)
        {
            // Scales sprite heights: thickness 1 gives 0.125, thickness 8 gives 1.
            this.thicknessScale = thickness / 8F;
        }

        public void update()
        {
            final Vector2 tangent = lineTangentTemp.set(b).sub(a);

            // atan2 returns radians while Sprite.setRotation takes degrees, hence the conversion
            // below.
            float rotation = MathUtils.atan2(tangent.y, tangent.x);

            final float radiansToDegrees = 57.29577951308232087679815481410517033F;

            rotation = rotation * radiansToDegrees;

            halfLightningSegmentHeight = lineLightningSegment.getHeight() / 2;

            lineLightningSegment.setOrigin(0f, halfLightningSegmentHeight);

            // Horizontal scale equals the segment length, so the drawn span is the region width
            // times that length; vertical scale sets the thickness.
            lineLightningSegment.setScale(tangent.len(), thicknessScale);

            originX = lineHalfCircle.getWidth();
            originY = lineHalfCircle.getHeight() / 2;
            lineHalfCircle.setOrigin(originX, originY);
            lineHalfCircle.setScale(thicknessScale);
            this.rotation = rotation;
        }
    }

    @Override
    public final void process(float delta)
    {
        // Fades by fadeOutRate*delta, then refreshes every segment's sprite transform for the next
        // draw.
        if (!isComplete())
        {
            alpha -= fadeOutRate * delta;
            final Array<Line> segments = this.segments;
            for (final Line segment : segments)
            {
                segment.update();
            }
            // maxSegment is static, so this logs the highest segment count seen by any bolt, once
            // per new maximum.
            if (maxSegment < segments.size)
            {
                maxSegment = segments.size;
                System.out.println("max segment " + maxSegment);
            }
        }
    }

    private static int maxSegment = 0;

    public final void restart(float startX, float startY, float endX, float endY)
    {
        // Passes the current tint, so the rebuilt bolt keeps its colour.
        tempColor.set(tint);
        restart(startX, startY, endX, endY, tempColor);
    }

    public final void restart(float startX, float startY, float endX, float endY, Color color)
    {
        // Uses the thickness last given to setThickness.
        createBolt(startX, startY, endX, endY, thickness);

        this.tint.set(color);

        alpha = 1f;
        alphaMultiplier = 1f * 0.80F;
        // Unlike the constructor, which fixes the rate at 1, restart applies lifeTime: lifeTime
        // 0.5 gives 2 per second, fading out in half a second.
        fadeOutRate = 1f / lifeTime;
    }

    /**
     * Only stored; existing segments keep their thickness until the next restart.
     */
    public final void setThickness(float thickness)
    {
        this.thickness = thickness;
    }

    public Color tint;

    @Override
    public void setColor(Color color)
    {
        // Copies into the existing tint object instead of keeping the caller's Color.
        tint.set(color);
    }

    /**
     * Changes the running fade at once; time 0 gives an infinite rate, so the bolt completes on
     * the next process call with a positive delta.
     */
    public void setLifeTime(float time)
    {
        lifeTime = time;
        fadeOutRate = 1.0F / time;
    }
}
