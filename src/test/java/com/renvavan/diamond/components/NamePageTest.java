/*
 * Checks that tapping the female choice on the name page opens a RemindDialog. The game subclass
 * starts a NamePage and, in addComponent, flags any RemindDialog added before passing it on. The
 * test waits for an input processor, then sends a touch inside the box.
 */
package com.renvavan.diamond.components;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.renvavan.diamond.GameCamera;
import com.renvavan.diamond.Headless;
import com.renvavan.diamond.IComponent;
import com.renvavan.diamond.LibgdxGame;

public class NamePageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	volatile boolean comingSoon;

	@Test
	public void tappingTheFemaleBoxShowsComingSoon() throws Exception {
		Headless.run(new LibgdxGame() {
			@Override
			public void initGameComponents() {
				new NamePage(this).execute();
			}

			@Override
			public void addComponent(IComponent component) {
				// The |= keeps the flag true once set, whatever components are added after.
				comingSoon |= component instanceof RemindDialog;
				super.addComponent(component);
			}
		}, folder.getRoot());
		try {
			Headless.untilOnGameThread(() -> Gdx.input.getInputProcessor() != null);
			// The female box sits right of the centre line, 190 above the bottom of the popup
			// that is centred in the 480x768 view: its corner is at (280, 334).
			Headless.untilOnGameThread(() -> {
				Vector3 p = GameCamera.fromGameToWindowCoordinate(Headless.game.getCamera(), 290, 344);
				// (290, 344) is ten units inside the corner (280, 334). The window y is flipped
				// against the 768 height before touchDown.
				Gdx.input.getInputProcessor().touchDown((int) p.x, 768 - (int) p.y, 0, 0);
				return true;
			});
			assertTrue(comingSoon);
		} finally {
			Gdx.app.exit();
		}
	}
}
