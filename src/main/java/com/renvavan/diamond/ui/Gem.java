/*
 * Composes a gem out of a looping main animated sprite plus optional decoration layers: a back
 * particle effect, back animated sprites, front animated sprites and a front particle effect. draw
 * and update walk the layers in that back-to-front order, and the setters for position, rotation,
 * scale and size push the same values into the layered sprites so they stay aligned with the main
 * sprite. The decoration sprites come from caller-owned pools and go back to them through
 * clearAnimatedEffect.
 */
package com.renvavan.diamond.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

/**
 * 宝石动画精灵类，不需要动画，就直接作Sprite用
 * 
 * @see AnimatedSprite
 */
public class Gem {

	// 动画刷新率
	public static final int ANIMATION_RATE = 6;
	// 宝石类型
	public int gemType;
	// 粒子背景特效
	private ParticleEffect backEffect;
	// 粒子前置特效
	private ParticleEffect frontEffect;
	// 主图动画精灵
	public AnimatedSprite mainSprite;
	// 辅助动画精灵
	private Array<AnimatedSprite> backSprite;
	// 前置动画
	private Array<AnimatedSprite> frontSprite;
	/**
	 * x and y hold the last position passed to setPosition, setX or setY, which getX and getY
	 * return rather than asking the sprite.
	 */
	public float x, y, width, heigth;

	/**
	 * Leaves mainSprite, both effects and both sprite lists null; draw and setPosition,
	 * setRotation, setScale, setSize, setX and setY read backSprite.size with no null check, so
	 * they need one of the other constructors.
	 */
	public Gem() {
	}

	/**
	 * atlas在动画未消失之前不要dispose
	 * 
	 * @param atlas
	 * @param component
	 */
	public Gem(TextureAtlas atlas, String component) {
		mainSprite = new AnimatedSprite(atlas, component);
		init();
		// Centering the origin makes rotation and scaling pivot on the middle of the gem.
		mainSprite.setOrigin(mainSprite.getWidth() / 2, mainSprite.getHeight() / 2);
		backEffect = new ParticleEffect();
		frontEffect = new ParticleEffect();
		backSprite = new Array<AnimatedSprite>(true, 1, AnimatedSprite.class);
		frontSprite = new Array<AnimatedSprite>(true, 1, AnimatedSprite.class);
	}

	public Gem(TextureRegion component, int columns, int rows) {
		mainSprite = new AnimatedSprite(component, columns, rows);
		init();
		mainSprite.setOrigin(mainSprite.getWidth() / 2, mainSprite.getHeight() / 2);
		backEffect = new ParticleEffect();
		frontEffect = new ParticleEffect();
		backSprite = new Array<AnimatedSprite>(true, 1, AnimatedSprite.class);
		frontSprite = new Array<AnimatedSprite>(true, 1, AnimatedSprite.class);
	}

	public Gem(Array<AtlasRegion> component) {
		mainSprite = new AnimatedSprite(component);
		init();
		mainSprite.setOrigin(mainSprite.getWidth() / 2, mainSprite.getHeight() / 2);
		backEffect = new ParticleEffect();
		frontEffect = new ParticleEffect();
		backSprite = new Array<AnimatedSprite>(true, 1, AnimatedSprite.class);
		frontSprite = new Array<AnimatedSprite>(true, 1, AnimatedSprite.class);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Every constructor calls this, so each gem animates at ANIMATION_RATE, loops, and starts
		// playing at once.
		mainSprite.setAnimationRate(ANIMATION_RATE);
		mainSprite.loop(true);
		mainSprite.play(AnimatedSprite.AnimatedSprite_PlayType.NORMAL);
	}

	/**
	 * 向宝石背景层添加动画精灵特效
	 * 
	 * @param effect
	 */
	public void addBackAnimatedEffect(AnimatedSprite effect) {
		if (null != this.backSprite) {
			backSprite.add(effect);
		}
	}

	/**
	 * 向宝石背景层添加粒子特效
	 * 
	 * @param effectEmitter
	 */
	public void addBackEffectEmitter(ParticleEmitter effectEmitter) {
		if (null != backEffect) {
			// Clearing first means the back effect holds at most one emitter; adding a copy leaves
			// the caller's template emitter untouched when this effect updates it.
			backEffect.getEmitters().clear();
			backEffect.getEmitters().add(new ParticleEmitter(effectEmitter));
		}
	}

	/**
	 * 向宝石前置层添加动画精灵特效
	 * 
	 * @param effect
	 */
	public void addFrontAnimatedEffect(AnimatedSprite effect) {
		if (null != frontSprite) {
			frontSprite.add(effect);
		}
	}

	/**
	 * 向宝石前置层添加粒子特效
	 * 
	 * @param effectEmitter
	 */
	public void addFrontEffectEmitter(ParticleEmitter effectEmitter) {
		if (null != frontEffect) {
			// Same single-emitter replacement as the back layer.
			frontEffect.getEmitters().clear();
			frontEffect.getEmitters().add(new ParticleEmitter(effectEmitter));
		}
	}

	/**
	 * 清除表层动画
	 */
	public void clearAnimatedEffect(Pool<AnimatedSprite> scatterBagBack, Pool<AnimatedSprite> sacatterBagFront) {
		if (null != scatterBagBack && null != backSprite) {
			// freeAll returns the sprites to the pool without removing them from this list, so the
			// clear is needed to stop them being drawn here while reused elsewhere.
			scatterBagBack.freeAll(this.backSprite);
			this.backSprite.clear();
		}
		if (null != sacatterBagFront && null != frontSprite) {
			sacatterBagFront.freeAll(this.frontSprite);
			this.frontSprite.clear();
		}
	}

	/**
	 * 清除所有效果
	 */
	public void clearEffectEmitters() {
		// Emptying the emitter lists keeps both effects in place, so later add calls still work,
		// unlike after dispose.
		if (null != backEffect && backEffect.getEmitters().size != 0) {
			backEffect.getEmitters().clear();
		}
		if (null != frontEffect && frontEffect.getEmitters().size != 0) {
			frontEffect.getEmitters().clear();
		}
	}

	/**
	 * 释放资源
	 */
	public void dispose() {
		if (null != backEffect) {
			backEffect.dispose();
			// Nulling lets the null checks in draw, update and the add methods skip the effects
			// afterwards; the animated sprites are left as they are.
			backEffect = null;
		}
		if (null != frontEffect) {
			frontEffect.dispose();
			frontEffect = null;
		}
	}

	/**
	 * 绘制方法
	 * 
	 * @param spriteBatch
	 */
	public void draw(SpriteBatch spriteBatch) {
		if (null != backEffect) {
			backEffect.draw(spriteBatch);
		}
		if (backSprite.size != 0) {
			for (AnimatedSprite effect : backSprite) {
				effect.draw(spriteBatch);
			}
		}
		mainSprite.draw(spriteBatch);
		if (frontSprite.size != 0) {
			for (AnimatedSprite effect : frontSprite) {
				effect.draw(spriteBatch);
			}
		}
		if (null != frontEffect) {
			frontEffect.draw(spriteBatch);
		}
	}

	public Color getColor() {
		return mainSprite.getColor();
	}

	public int getGemType() {
		return gemType;
	}

	public float getHeight() {
		return mainSprite.getHeight();
	}

	public float getRotation() {
		return mainSprite.getRotation();
	}

	public float getScaleX() {
		return mainSprite.getScaleX();
	}

	public float getScaleY() {
		return mainSprite.getScaleY();
	}

	public float getWidth() {
		return mainSprite.getWidth();
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * 重置
	 */
	public void reset() {
		if (null != backEffect) {
			backEffect.reset();
		}
		// Only the particle effects and the main sprite are reset here; back and front sprites are
		// not touched.
		mainSprite.restart();
		if (null != frontEffect) {
			frontEffect.reset();
		}
	}

	public void setAtlasRegions(Array<AtlasRegion> components) {
		mainSprite.setAtlasRegions(components);
	}

	public void setColor(float r, float g, float b, float a) {
		mainSprite.setColor(r, g, b, a);
	}

	/**
	 * 设值翻转
	 * 
	 * @param x
	 *            X 轴是否翻转
	 * @param y
	 *            Y 轴是否翻转
	 */
	public void setFlip(boolean x, boolean y) {
		mainSprite.flip(x, y);
	}

	public void setGemType(int gemType) {
		this.gemType = gemType;
	}

	public void setOrigin(float originX, float originY) {
		mainSprite.setOrigin(originX, originY);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		mainSprite.setPosition(x, y);
		if (backSprite.size != 0) {
			for (AnimatedSprite effect : backSprite) {
				effect.setPosition(x, y);
			}
		}
		if (frontSprite.size != 0) {
			for (AnimatedSprite effect : frontSprite) {
				effect.setPosition(x, y);
			}
		}
		if (null != backEffect) {
			// Particle effects sit at the main sprite's centre, e.g. position (10, 20) with a 64
			// by 64 sprite puts them at (42, 52).
			backEffect.setPosition(x + mainSprite.getWidth() / 2, y + mainSprite.getHeight() / 2);
		}
		if (null != frontEffect) {
			frontEffect.setPosition(x + mainSprite.getWidth() / 2, y + mainSprite.getHeight() / 2);
		}
	}

	public void setRegion(TextureRegion region) {
		mainSprite.setRegion(region);
	}

	public void setRotation(float degrees) {
		mainSprite.setRotation(degrees);
		if (backSprite.size != 0) {
			for (AnimatedSprite effect : backSprite) {
				effect.setRotation(degrees);
			}
		}
		if (frontSprite.size != 0) {
			for (AnimatedSprite effect : frontSprite) {
				effect.setRotation(degrees);
			}
		}
	}

	/**
	 * 设置主图与辅助图缩放值
	 * 
	 * @param scaleX
	 *            X 轴缩放值，
	 * @param scaleY
	 *            Y 轴缩放值
	 */
	public void setScale(float scaleX, float scaleY) {
		mainSprite.setScale(scaleX, scaleY);
		if (backSprite.size != 0) {
			for (AnimatedSprite effect : backSprite) {
				effect.setScale(scaleX, scaleY);
			}
		}
		if (frontSprite.size != 0) {
			for (AnimatedSprite effect : frontSprite) {
				effect.setScale(scaleX, scaleY);
			}
		}
	}

	public void setSize(float width, float height) {
		mainSprite.setSize(width, height);
		// The new size moves the centre, so the origin is re-centred and, below, the particle
		// effects are moved to the new centre using the stored x and y.
		mainSprite.setOrigin(mainSprite.getWidth() / 2, mainSprite.getHeight() / 2);
		if (backSprite.size != 0) {
			for (AnimatedSprite effect : backSprite) {
				effect.setSize(width, height);
				// Layer origins follow the main sprite's centre, which matches their own since
				// they were just given the same width and height.
				effect.setOrigin(mainSprite.getWidth() / 2, mainSprite.getHeight() / 2);
			}
		}
		if (frontSprite.size != 0) {
			for (AnimatedSprite effect : frontSprite) {
				effect.setSize(width, height);
				effect.setOrigin(mainSprite.getWidth() / 2, mainSprite.getHeight() / 2);
			}
		}
		if (null != backEffect) {
			backEffect.setPosition(x + mainSprite.getWidth() / 2, y + mainSprite.getHeight() / 2);
		}
		if (null != frontEffect) {
			frontEffect.setPosition(x + mainSprite.getWidth() / 2, y + mainSprite.getHeight() / 2);
		}
	}

	/**
	 * 设置主图与辅助图X 轴值
	 * 
	 * @param x
	 */
	public void setX(float x) {
		this.x = x;
		mainSprite.setX(x);
		if (backSprite.size != 0) {
			for (AnimatedSprite as : backSprite) {
				as.setX(x);
			}
		}
		if (frontSprite.size != 0) {
			for (AnimatedSprite as : frontSprite) {
				as.setX(x);
			}
		}
		if (null != backEffect) {
			// Unlike setPosition, this puts the effects at the corner (x, y) rather than the
			// sprite centre, with y taken from the stored field.
			backEffect.setPosition(x, y);
		}
		if (null != frontEffect) {
			frontEffect.setPosition(x, y);
		}
	}

	/**
	 * 设置主图与辅助图Y 轴值
	 * 
	 * @param y
	 */
	public void setY(float y) {
		this.y = y;
		mainSprite.setY(y);
		if (backSprite.size != 0) {
			for (AnimatedSprite as : backSprite) {
				as.setY(y);
			}
		}
		if (frontSprite.size != 0) {
			for (AnimatedSprite as : frontSprite) {
				as.setY(y);
			}
		}
		if (null != backEffect) {
			backEffect.setPosition(x, y);
		}
		if (null != frontEffect) {
			frontEffect.setPosition(x, y);
		}
	}

	/**
	 * 对动画精灵进行刷新
	 * 
	 * @param delta
	 *            传入的时间参数，可以使用Gdx.graphics.getDeltaTime()
	 */
	public void update(float delta) {
		// Runs in the same back-to-front layer order as draw.
		if (null != backEffect) {
			backEffect.update(delta);
		}
		if (null != backSprite && backSprite.size != 0) {
			for (AnimatedSprite effect : backSprite) {
				effect.update(delta);
			}
		}

		mainSprite.update(delta);
		if (null != frontSprite && frontSprite.size != 0) {
			for (AnimatedSprite as : frontSprite) {
				as.update(delta);
			}
		}
		if (null != frontEffect) {
			frontEffect.update(delta);
		}
	}
}
