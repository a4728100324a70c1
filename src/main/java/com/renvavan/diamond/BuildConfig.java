package com.renvavan.diamond;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
