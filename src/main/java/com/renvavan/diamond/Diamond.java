/*
 * Game entry point that registers a tween accessor for each animated type and then builds the
 * starting set of components: a shared background, a splash screen and two fades. Static fields
 * hold the platform services and the background so other code can reach them without a game
 * reference; dispose clears them before the base class disposes.
 */
package com.renvavan.diamond;

import android.app.Activity;
import android.os.Handler;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.renvavan.diamond.analytic.IAnalyticLog;
import com.renvavan.diamond.battle.skills.Effect;
import com.renvavan.diamond.components.BackGround;
import com.renvavan.diamond.components.Fade;
import com.renvavan.diamond.components.Splash;
import com.renvavan.diamond.ui.Button;
import com.renvavan.diamond.ui.Gem;
import com.renvavan.diamond.ui.TextDecal;
import com.renvavan.diamond.ui.TextDecalPool;
import com.esotericsoftware.minlog.Log;

public class Diamond extends LibgdxGame {
	public Diamond() {
		// Static fields outlive a game instance, so a background left by an earlier instance is
		// disposed here.
		if (backGround != null) {
			backGround.dispose();
			backGround = null;
		}
	}
	
	public Diamond(Activity activity, Handler handler) {
		super(activity, handler);
		if (backGround != null) {
			backGround.dispose();
			backGround = null;
		}
	}

	public static IAnalyticLog analytic = null;
	public static IAdsHandler adsHandler = null;
	public static IExternalLink externalLink = null;
	public static BackGround backGround;

	@Override
	public void dispose() {
		analytic = null;
		adsHandler = null;
		externalLink = null;
		backGround = null;
		super.dispose();
	}

	@Override
	public void initGameComponents() {
		// Accessors are registered before any component is created, so tweens on these types have
		// an accessor when they start.
		Tween.registerAccessor(Sprite.class, new SpriteAccessor());
		Tween.registerAccessor(Button.class, new ButtonAccessor());
		Tween.registerAccessor(ParticleEffectPool.PooledEffect.class, new ParticleAccessor());
		Tween.registerAccessor(TextDecalPool.PooledTextDecal.class, new TextDecalAccessor());
		// Pooled and plain text decals are registered separately, each with its own
		// TextDecalAccessor.
		Tween.registerAccessor(TextDecal.class, new TextDecalAccessor());
		Tween.registerAccessor(Gem.class, new GemAccessor());
		Tween.registerAccessor(Effect.class, new EffectAccessor());
		backGround = new BackGround(this);
		addComponent(backGround);
		new Splash(this).execute();
		addComponent(new Fade(this, true));
		addComponent(new Fade(this, true));
		Log.set(Log.LEVEL_INFO);
	}

	public static int adHeight = 0;
};
