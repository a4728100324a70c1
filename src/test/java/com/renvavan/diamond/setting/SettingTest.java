package com.renvavan.diamond.setting;

import static org.junit.Assert.assertEquals;

import java.io.File;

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

	@Test
	public void raceReadBackAfterFirstStartDefaultsIsVampire() throws Exception {
		new HeadlessApplication(new ApplicationAdapter() {}) {
			@Override
			public Preferences getPreferences(String name) {
				return new HeadlessPreferences(new FileHandle(new File(folder.getRoot(), name)));
			}
		};
		// The first-start defaults are written by Setting's static block, so a fresh copy of the
		// class is loaded: another test may have loaded Setting already.
		final byte[] code = Setting.class.getResourceAsStream("Setting.class").readAllBytes();
		Class<?> fresh = new ClassLoader(Setting.class.getClassLoader()) {
			Class<?> define() {
				return defineClass(Setting.class.getName(), code, 0, code.length);
			}
		}.define();
		try {
			assertEquals(Setting.RACE_VAMPIRE, fresh.getMethod("getRace").invoke(null));
		} finally {
			Gdx.app.exit();
		}
	}
}
