package com.renvavan.diamond;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

/**
 * Test helper: the headless backend has no GL, so this sets one that does nothing but reports
 * shaders as compiled and linked; textures, sprite batches and fonts can then be made without a
 * screen.
 */
public class Headless {
	public static LibgdxGame game;

	public static void mockGL() {
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] { GL20.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
						((IntBuffer) args[2]).put(0, (Integer) args[1] == GL20.GL_COMPILE_STATUS
								|| (Integer) args[1] == GL20.GL_LINK_STATUS ? 1 : 0);
					Class<?> type = method.getReturnType();
					if (type == String.class)
						return "";
					if (type == boolean.class)
						return false;
					if (type == float.class)
						return 0f;
					// Objects made by glCreate* and glGen* need a handle other than 0.
					return type == int.class ? (name.equals("glGetError") ? 0 : 1) : null;
				});
	}

	/** Starts a headless application that runs nothing, for code that needs Gdx but no game loop. */
	public static void start() {
		if (Gdx.app == null)
			new HeadlessApplication(new ApplicationAdapter() {
			});
		mockGL();
	}
}
