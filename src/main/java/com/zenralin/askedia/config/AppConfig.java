package com.zenralin.askedia.config;

/**
 * Application-wide settings, changed at run time.
 */
public class AppConfig {

	/** Version code handed by the launcher in the "app_config" extra (MyActivity.setApplicationRunningVersion) */
	public static int RUNNING_VERSION = 0;

	/** Haptic feedback; loaded from the "is_haptic_active" preference and toggled in the options */
	public static boolean IS_VIBRATION_ENABLE = false;
}
