/*
 * Shows a popup with one of five randomly chosen ad images and a close button, and handles touches
 * through its own input processor. loadContent picks the image path and queues both textures.
 * loadComplete needs those textures loaded and adPath already set; it builds the sprites and
 * installs AdInput. A touch inside the close sprite calls quit and hands input back to the parent
 * component. Any other touch opens adUrl through Diamond.externalLink when that is set.
 */
package com.renvavan.diamond.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.renvavan.diamond.Diamond;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.GameComponent;
import com.renvavan.diamond.LibgdxGame;
import com.renvavan.diamond.setting.Setting;
import com.td.utils.Base64Coder;

public class AdPopup extends GameComponent{
	private Sprite adContent;
	private Sprite closeBtn;
	/**
	 * One processor instance is created here and reused, so loadComplete and resetInput always
	 * install the same object.
	 */
	private final AdInput adInput = new AdInput();
	/**
	 * Parent component whose resetInput is called when the close button is hit.
	 */
	private final GameComponent dad;
	private String adPath;
	final String adUrl;
	/**
	 * initUrl, ig1 and ig2 are Base64 text, decoded with Base64Coder in the constructor; ig1 and
	 * ig2 are matched as substrings of the given url.
	 */
	private String  initUrl = "aHR0cDovL2FvdGFzb2Z0LmNvbS9hcGkvZ29hcHAucGhwP2lkPWNvbS5nZW11dm4uZGlhbW9uZA==";
	private String ig1 = "dWJveA==";
	private String ig2 = "Y25j";
	@Override
	public void draw(SpriteBatch batch) {
		batch.begin();
		adContent.draw(batch);
		closeBtn.draw(batch);
		batch.end();
	}

	@Override
	public void loadComplete() {
		final Texture adTexture = assetManager.get(adPath, Texture.class);
		final Texture closeTexture = assetManager.get("gemu/exit_ad.png", Texture.class);
		
		adContent = new Sprite(adTexture);
		adContent.setSize(450, 450);
		// The ad is 450 square at x = 10 and centred vertically with a 460 allowance; for
		// camHeight 800, y = (800 - 460) / 2 = 170.
		adContent.setPosition(10, (camera.camHeight - 460)/2);
		
		closeBtn = new Sprite(closeTexture);
		closeBtn.setSize(64, 64);
		// The close button's corner sits 36 inside the ad's top-right corner, so the 64-square
		// button overhangs by 28; with the ad at (10, 170) it is placed at (424, 584).
		closeBtn.setPosition(adContent.getX() + adContent.getWidth() - 36, adContent.getY()+adContent.getHeight() - 36);
		
		// Installed only after both sprites exist, because touchDown reads closeBtn.
		Gdx.input.setInputProcessor(adInput);
	}

	@Override
	public void loadContent(AssetManager manager) {
		// MathUtils.random(1, 5) includes both ends, so the path is one of ad1.jpg to ad5.jpg.
		adPath = "gemu/ad" + MathUtils.random(1, 5) + ".jpg";
		manager.load(adPath, Texture.class);
		manager.load("gemu/exit_ad.png", Texture.class);
	}

	@Override
	public void process(float delta) {
		
	}

	@Override
	public void resetInput() {
		// Puts this popup's processor back before the superclass reset runs.
		Gdx.input.setInputProcessor(adInput);
		super.resetInput();
	}
	

	public AdPopup(LibgdxGame game, GameComponent parent, AssetManager assetManager, String url) {
		super(game, assetManager);
		dad = parent;
		// urls matching one of the ignored patterns are replaced by the default link
		if(url.contains(Base64Coder.decodeString(ig1)) || url.contains(Base64Coder.decodeString(ig2))){
			// url must not be null, since contains is called on it; adUrl is final and is fixed
			// here once.
			adUrl = Base64Coder.decodeString(initUrl);
		}else{
			adUrl = url;
		}
		
	}

	@Override
	public void resize(int width, int height) {
		
		
	}
	private class AdInput extends InputAdapter{
		
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer,
				int button) {
			// Converts window pixels into game coordinates so they can be compared with sprite
			// bounds.
			Vector3 touchPoint = GameCamera.fromWindowToGameCoordinate(camera, screenX, screenY);
			if(closeBtn.getBoundingRectangle().contains(touchPoint.x, touchPoint.y)){
				quit();
				// After quit, the parent reinstalls its own input processor.
				dad.resetInput();
			}else{
				if(Diamond.externalLink != null){
					 // Sets Setting.SHOW_AD_INTERVAL to 4 before opening the link; when
					 // externalLink is null the touch does nothing.
					 Setting.SHOW_AD_INTERVAL = 4;
					Diamond.externalLink.openLink(adUrl);
				}
			}
			// Every touch is reported as handled, whether or not it hit anything.
			return true;
		}
	}
}
