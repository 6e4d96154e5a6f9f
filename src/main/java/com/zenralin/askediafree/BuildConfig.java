package com.zenralin.askediafree;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
