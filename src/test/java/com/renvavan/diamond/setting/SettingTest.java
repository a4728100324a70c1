/*
 * Checks Setting's first-start defaults and its level-up by calling, through reflection, the
 * static methods of a freshly loaded copy of the class. freshSetting starts a headless application
 * whose preferences are files in a temporary folder. It then defines Setting anew from its
 * class-file bytes, so the static block runs against those empty preferences. @After exits the
 * application each test started.
 */
package com.renvavan.diamond.setting;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;

public class SettingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The first-start defaults are written by Setting's static block, so a fresh copy of the class
	 * is loaded on fresh preferences: another test may have loaded Setting already.
	 */
	Class<?> freshSetting() throws Exception {
		// Each preferences name maps to a file in the temporary folder, so the reads after
		// addMedal see what the fresh class wrote.
		new HeadlessApplication(new ApplicationAdapter() {}) {
			@Override
			public Preferences getPreferences(String name) {
				return new HeadlessPreferences(new FileHandle(new File(folder.getRoot(), name)));
			}
		};
		final byte[] code = Setting.class.getResourceAsStream("Setting.class").readAllBytes();
		// defineClass is protected, hence the define method. The class it makes is distinct from
		// the already loaded Setting, so its static block runs again, while the classes it refers
		// to come from the parent loader.
		return new ClassLoader(Setting.class.getClassLoader()) {
			Class<?> define() {
				return defineClass(Setting.class.getName(), code, 0, code.length);
			}
		}.define();
	}

	@After
	public void exit() {
		Gdx.app.exit();
	}

	@Test
	public void raceReadBackAfterFirstStartDefaultsAndAfterAResetIsVampire() throws Exception {
		Class<?> setting = freshSetting();
		assertEquals(Setting.RACE_VAMPIRE, setting.getMethod("getRace").invoke(null));
		setting.getMethod("setRace", int.class).invoke(null, Setting.RACE_PERSIAN);
		setting.getMethod("resetUserData").invoke(null);
		assertEquals(Setting.RACE_VAMPIRE, setting.getMethod("getRace").invoke(null));
	}

	@Test
	public void levelUpRaisesTheStoredAttackAndDefenceByTwoPercent() throws Exception {
		// addMedal(100) must return true and raise the level to 2. Then pl is expected at 9.2 ×
		// 1.02 = 9.384, ph at 14.994 and de at 6.528, each within 1e-4.
		assertEquals(true, freshSetting().getMethod("addMedal", int.class).invoke(null, 100));
		Preferences pref = Gdx.app.getPreferences("LegendPuzzle.setting");
		assertEquals(2, pref.getInteger("lv"));
		assertEquals(9.2f * 1.02f, pref.getFloat("pl"), 1e-4f);
		assertEquals(14.7f * 1.02f, pref.getFloat("ph"), 1e-4f);
		assertEquals(6.4f * 1.02f, pref.getFloat("de"), 1e-4f);
	}
}
