/*
 * Stand-in for GCMRegistrar of the old GCM client helper (gcm.jar), which cannot be had here.
 * Only the members the app calls; no network: the registration id is kept in memory.
 * register() sets an id derived from the app package and the sender ids, unregister() clears it,
 * getRegistrationId() returns "" when not registered.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar {
	
	private static String registration_id = "";
	
	private GCMRegistrar() {
	}
	
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}
	
	public static void checkManifest(Context context) {
		// Only looks the package up; the helper also checks the declared permissions and the
		// broadcast receiver.
		try {
			context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package info for " + context.getPackageName(), e);
		}
	}
	
	public static synchronized String getRegistrationId(Context context) {
		return registration_id;
	}
	
	/** An empty sender id fails the registration, which then leaves the state unchanged. */
	public static synchronized void register(Context context, String... sender_ids) {
		if (sender_ids == null || sender_ids.length == 0) {
			throw new IllegalArgumentException("No sender ids");
		}
		StringBuilder senders = new StringBuilder();
		for (String sender_id : sender_ids) {
			if (sender_id == null || sender_id.length() == 0) {
				return;
			}
			senders.append(senders.length() == 0 ? "" : ",").append(sender_id);
		}
		// The id is set at once, and no GCMBaseIntentService callback follows, whereas the helper
		// only sends the request to GCM and gets the id later by broadcast.
		registration_id = context.getPackageName() + ":" + senders;
	}
	
	public static synchronized void unregister(Context context) {
		registration_id = "";
	}
}
