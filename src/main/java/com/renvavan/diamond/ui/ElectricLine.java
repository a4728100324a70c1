/*
 * Emits repeated lightning bolts between two points. process advances a lifetime clock and an
 * emission clock, takes a pooled LightningBolt when fewer than maxNumberOfBolt are live, steps
 * every live bolt and returns finished ones to the pool; draw renders the rest. Past the total
 * lifetime every bolt is freed, so isComplete turns true.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

public class ElectricLine implements ILightning {
	private final TextureAtlas atlas;
	private final Pool<LightningBolt> boltBag = new Pool<LightningBolt>() {
		@Override
		protected LightningBolt newObject() {
			// The zero endpoints are overwritten by restart in createBolt before a bolt is used.
			return new LightningBolt(atlas, 0, 0, 0, 0);
		}
	};
	private final Array<LightningBolt> bolts = new Array<LightningBolt>(false, 8, LightningBolt.class);
	private final Vector2 start, end;
	public float singleThickness = 1;
	public float singleBoltLength = 5;
	public float singleLifeTime = 1;
	private final Color color = new Color(Color.BLUE);

	/**
	 * 发射率秒表.
	 */
	private float secondPerBolt = 0.3f, timeCount = 0;

	/**
	 * 发射包数量.
	 */
	public int maxNumberOfBolt = 4;

	public ElectricLine(TextureAtlas atlas, float x1, float y1, float x2,
			float y2) {
		this.atlas = atlas;
		this.end = new Vector2(x2, y2);
		this.start = new Vector2(x1, y1);
	}

	/**
	 * Infinite by default, so emission continues until setTotalTime gives a finite value.
	 */
	private float totalTime = Float.POSITIVE_INFINITY;
	private float totalTimeCount = 0;

	private void createBolt(Vector2 start, Vector2 end) {
		LightningBolt bolt = boltBag.obtain();
		bolt.setLifeTime(singleLifeTime);
		bolt.setThickness(singleThickness);
		bolt.singleBoltLength = singleBoltLength;
		bolt.setColor(color);
		bolt.restart(start.x, start.y, end.x, end.y);
		bolts.add(bolt);
	}

	@Override
	public final void draw(SpriteBatch batch) {
		for (LightningBolt b : bolts) {
			b.draw(batch);
		}
	}

	public final Vector2 getEnd() {
		return end;
	}

	public final Vector2 getStart() {
		return start;
	}

	@Override
	public final boolean isComplete() {
		return bolts.size == 0;
	}

	public boolean isFinish() {
		return totalTimeCount >= totalTime;
	}

	@Override
	public final void process(float delta) {
		totalTimeCount += delta;
		// isFinish uses >=, so at exact equality it already reports true while this branch still
		// lets that step run.
		if (totalTimeCount > totalTime) {
			boltBag.freeAll(this.bolts);
			bolts.clear();
			return;
		}

		timeCount += delta;
		if (timeCount > secondPerBolt) {
			// Subtracting keeps the remainder: with secondPerBolt 0.3 and timeCount 0.5 one bolt
			// is made and 0.2 carries over; at most one bolt is made per call.
			timeCount -= secondPerBolt;
			if (bolts.size < maxNumberOfBolt) {
				createBolt(start, end);
			}
		}

		Iterator<LightningBolt> it = bolts.iterator();

		while (it.hasNext()) {
			LightningBolt b = it.next();
			b.process(delta);
			if (b.isComplete()) {
				boltBag.free(b);
				it.remove();
			}
		}
	}

	public final void restart(float x1, float y1, float x2, float y2) {
		end.set(x2, y2);
		start.set(x1, y1);
		boltBag.freeAll(bolts);
		bolts.clear();
		totalTimeCount = 0;
		timeCount = 0;
		createBolt(start, end);
	}

	/**
	 * Existing bolts and the emission clock are kept, and createBolt has no cap, so the live count
	 * can pass maxNumberOfBolt.
	 */
	public final void restartWithoutClear(float x1, float y1, float x2, float y2) {
		end.set(x2, y2);
		start.set(x1, y1);
		totalTimeCount = 0;
		createBolt(start, end);
	}

	@Override
	public void setColor(Color color) {
		this.color.set(color);
	}

	public void setEmissionRate(float rate) {
		// Rate is bolts per second: rate 4 gives 0.25 s; rate 0 gives infinity, so no more bolts
		// are emitted.
		this.secondPerBolt = 1 / rate;
	}

	public void setTotalTime(float totalTime) {
		this.totalTime = totalTime;
	}
}
