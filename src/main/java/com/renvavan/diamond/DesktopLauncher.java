package com.renvavan.diamond;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * The desktop start: a portrait window as wide as the game's camera.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Diamond");
		// The window starts at 480 x 768, the camera size, so one pixel per world unit.
		config.setWindowedMode((int) LibgdxGame.CAMERA_WIDTH, (int) LibgdxGame.CAMERA_HEIGHT);
		new Lwjgl3Application(new Diamond(), config);
	}
}
