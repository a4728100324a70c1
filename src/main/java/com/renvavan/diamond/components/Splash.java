/*
 * Shows a studio logo and a game logo until more than two seconds of frame time have passed, then
 * adds a fade component. When that fade reports `stop`, the splash quits and starts either the
 * name page (first start) or the menu, then adds a second fade on top of the new screen. Only one
 * transition starts, because the timer is reset far below the threshold once it fires.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;

public class Splash extends GameComponent {

	private static final float SPLASH_DURATION = 2.0f;

	private BackGround backGround;
	private Sprite studioLogo;
	private Sprite gameLogo;
	private float count = 0.0f;

	public Splash(LibgdxGame game) {
		super(game);
	}

	@Override
	public void draw(SpriteBatch batch) {
		batch.begin();
		studioLogo.draw(batch);
		gameLogo.draw(batch);
		batch.end();
	}

	@Override
	public void loadComplete() {
		TextureAtlas loading = assetManager.get("gfx/loading.pack",
				TextureAtlas.class);

		studioLogo = loading.createSprite("UM");
		// The logo is scaled to 0.6 and positioned using its unscaled width; its bottom edge sits
		// on the camera's bottom.
		studioLogo.setScale(0.6f);
		studioLogo.setPosition((camera.camWidth - studioLogo.getWidth()) / 2,
				camera.getBottom());

		// The game logo uses region index 1 of the "loading" entries, scaled to 1.2 and placed
		// from its unscaled size.
		gameLogo = loading.createSprite("loading", 1);
		gameLogo.setScale(1.2f);
		gameLogo.setPosition((camera.camWidth - gameLogo.getWidth()) / 2,
				(camera.camHeight - gameLogo.getHeight()) / 2);
	}
	
	@Override
	public void loadContent(AssetManager asset) {
		asset.load("gfx/loading.pack", TextureAtlas.class);
	}

	@Override
	public void process(float dt) {
		// Time accumulates from frame deltas, so the switch fires on the first frame where the
		// total exceeds 2 seconds.
		count += dt;
		if (count > SPLASH_DURATION) {
			// Push the counter far below the threshold so the fade starts only once.
			count = -1E30f;
			Fade fade = new Fade(game, false);
			fade.setFadeEvent(new Fade.FadeEvent() {
				@Override
				public void stop() {
					// The splash quits before the next screen starts, so the two screens never run
					// together.
					Splash.this.quit();
					if (Setting.isFirstStart()) {
						new NamePage(game).execute();
					} else {
						new Menu(game).execute();
					}
					
					// Show fade.
					Fade fade = new Fade(game, true);
					game.addComponent(fade);
				}
			});

			game.addComponent(fade);
		}
	}

	@Override
	public void resize(int width, int height) {
	}
}
