/*
 * Draws one square background sprite centred on the camera, whose side is the larger viewport
 * dimension so the whole viewport is covered. The first constructor loads gfx/bg.jpg itself; the
 * second uses a caller's texture; both size the sprite the same way. The camera's combined matrix
 * is copied at construction and used for drawing, so the background ignores later camera moves.
 * Render restores the camera's current matrix afterwards.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.renvavan.diamond.IComponent;
import com.renvavan.diamond.LibgdxGame;

public class BackGround implements IComponent {
	private Sprite bgSprite;
	public boolean visible;
	private final LibgdxGame game;
	/**
	 * Snapshot of the camera projection taken in the constructor, not kept in sync afterwards.
	 */
	private final Matrix4 defaultProjection = new Matrix4();


	public BackGround(LibgdxGame game) {
		visible=true;
		this.game = game;
		bgSprite = new Sprite (new Texture(Gdx.files.internal("gfx/bg.jpg")));
		float size = Math.max(game.getCamera().viewportWidth, game.getCamera().viewportHeight);
		// With a 480x800 viewport and camera, size = 800, so the bounds are x = (480 - 800) / 2 =
		// -160, y = 0, 800 square.
		bgSprite.setBounds((game.getCamera().camWidth-size)/2, (game.getCamera().camHeight-size)/2, size, size);

		defaultProjection.set(game.getCamera().combined);
		
	}

	public BackGround(LibgdxGame game, Texture bgTexture) {
		visible=true;
		this.game = game;
		bgSprite = new Sprite (bgTexture);
		float size = Math.max(game.getCamera().viewportWidth, game.getCamera().viewportHeight);
		bgSprite.setBounds((game.getCamera().camWidth-size)/2, (game.getCamera().camHeight-size)/2, size, size);
		
		defaultProjection.set(game.getCamera().combined);
		
	}

	@Override
	public void dispose() {
		// The texture is disposed even when it came from a caller through the second constructor;
		// draw must not be called after this, because bgSprite becomes null.
		bgSprite.getTexture().dispose();
	
		bgSprite = null;
	}

	/**
	 * Calls begin and end itself, so the batch must not already be begun.
	 */
	public void draw(SpriteBatch batch) {
		batch.begin();
		bgSprite.draw(batch);
		batch.end();
	}

	@Override
	public boolean isBackgroundMode() {
		
		// Always true; setBackgroundMode ignores its argument.
		return true;
	}

	@Override
	public boolean isFinish() {
	
		return false;
	}

	@Override
	public boolean isVisible() {
		
		return visible;
	}

	@Override
	public void pause() {
		

	}

	@Override
	public void quit() {
		
		
	}
	
	@Override
	public void render(float delta, SpriteBatch spriteBatch) {
		if ( visible ) {
			
			
			spriteBatch.setProjectionMatrix(defaultProjection);
			draw(spriteBatch);
			
			// Switches the batch back to the live camera matrix for the components drawn after
			// this one.
			spriteBatch.setProjectionMatrix(game.getCamera().combined);
		}
		
	}

	@Override
	public void resize(int width, int height) {
		

	}

	@Override
	public void resume() {
		

	}

	@Override
	public void setBackgroundMode(boolean backgroundMode) {
		
		
	}

	@Override
	public void setVisible(boolean show) {
	
		
		visible = show;
	}

}
