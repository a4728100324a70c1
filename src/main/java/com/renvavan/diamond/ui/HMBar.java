/*
 * Animates a horizontal value bar toward a target: setNextValue records the target, and each
 * update that passes the throttle moves the current value by delta times speed, resizes the sprite
 * in proportion to maxDefault and keeps a particle effect at the moving edge. The particle file
 * and its atlas are loaded in the constructor, so the atlas must already be loaded in the
 * AssetManager.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * 血条
 */
public class HMBar {
	private static final float UPDATE_RATE = 0.001F;
	private static final float DELTA_VALUE = 3.0F;
	private float barDefaultW;
	private float barDefaultH;
	private float barX;
	private float barY;
	private int nextValue;
	private float currentValue;
	private Sprite sprite;
	private ParticleEffect particalEffect;
	private float speed;
	private float timeCounter;
	private boolean isNeedToUpdate;
	private float maxDefault;

	public HMBar(TextureRegion barText, float barDefaultW, float barDefaultH, int max,
			AssetManager engine) {
		this.maxDefault = max;
		this.currentValue = max;
		this.nextValue = max;
		this.barDefaultH = barDefaultH;
		this.barDefaultW = barDefaultW;
		// A full bar empties in about four seconds of delta: max 100 gives speed 25, so a 0.02 s
		// frame moves 0.5.
		this.speed = max / 4.0F;
		sprite = new Sprite(barText);
		sprite.setSize(barDefaultW, barDefaultH);
		particalEffect = new ParticleEffect();
		particalEffect.load(Gdx.files.internal("particle/BattleView"),
				engine.get("particle/particles.pack", TextureAtlas.class));
	}

	/**
	 * 是否完成这次计时器，类似于处理速度
	 * 
	 * @param delta
	 *            deltaTime
	 * @return
	 */
	private boolean isCountDone(float delta) {
		timeCounter += delta;
		// The counter is zeroed on reaching the threshold, and update moves by the current delta
		// only, so time from calls below the threshold is not applied.
		if (timeCounter >= UPDATE_RATE) {
			timeCounter = 0;
			return true;
		}

		return false;
	}

	public void dispose() {
		particalEffect.dispose();
	}

	public void draw(SpriteBatch sb) {
		sprite.draw(sb);
		particalEffect.draw(sb);
	}

	public float getX() {
		return barX;
	}

	public float getY() {
		return barY;
	}

	public boolean isNeedToUpdate() {
		return isNeedToUpdate;
	}

	/**
	 * Shows on screen only in an update run while isNeedToUpdate is set.
	 */
	public void setCurrentValue(int value) {
		this.currentValue = value;
	}

	/**
	 * MP 条需要把发生器切换
	 * 
	 * @param isHPBar
	 */
	public void setEffect(boolean isHPBar, boolean fromNormal) {
		if (isHPBar) {
			// The copy keeps the list readable after clear; index 0 is kept for HP and 1 for MP,
			// which needs two emitters, true only until the first call leaves one.
			ParticleEmitter pe = new Array<ParticleEmitter>(particalEffect.getEmitters()).get(0);
			particalEffect.getEmitters().clear();
			particalEffect.getEmitters().add(pe);
		} else {
			ParticleEmitter pe = new Array<ParticleEmitter>(particalEffect.getEmitters()).get(1);
			particalEffect.getEmitters().clear();
			particalEffect.getEmitters().add(pe);
		}

		if (fromNormal) {
			particalEffect.setPosition(barX, barY + barDefaultH / 2);
		} else {
			particalEffect.setPosition(barX + barDefaultW, barY + barDefaultH / 2);
		}
	}

	public void setMaxDefault(float maxDefault) {
		this.maxDefault = maxDefault;
	}

	public void setNextValue(int value) {
		nextValue = value;
		isNeedToUpdate = true;
	}

	public void setPosition(float x, float y) {
		this.barX = x;
		this.barY = y;
		sprite.setPosition(x, y);
	}

	public void setX(float x) {
		this.barX = x;
		sprite.setX(x);
	}

	public void setY(float y) {
		this.barY = y;
		sprite.setY(y);
	}

	public void update(float delta, boolean fromRight) {
		particalEffect.update(delta);
		// 更新 BAR 的变化值
		if (isNeedToUpdate && isCountDone(delta)) {
			float value = delta * speed;
			// When the gap is smaller than one step it snaps to the target, and the equal branch
			// below then clears isNeedToUpdate in the same call.
			if (Math.abs(currentValue - nextValue) < value) {
				currentValue = nextValue;
			}

			if (currentValue > nextValue) {
				currentValue -= value;
			} else if (currentValue < nextValue) {
				currentValue += value;
			} else {
				this.isNeedToUpdate = false;
			}
			if (fromRight) {
				// Width scales with the value, e.g. value 50, full width 200, max 100 gives 100,
				// and x becomes barX + 100 so the right edge stays put.
				float barWidth = currentValue * barDefaultW / maxDefault;
				sprite.setSize(barWidth, barDefaultH);
				sprite.setX(barX + barDefaultW - barWidth);
				particalEffect
						.setPosition(barX + barDefaultW - barWidth, barY + barDefaultH / 2);
			} else {
				float barWidth = currentValue * barDefaultW / maxDefault;
				sprite.setSize(barWidth, barDefaultH);
				particalEffect.setPosition(barX + barWidth, barY + barDefaultH / 2);
			}
		}
	}
}
