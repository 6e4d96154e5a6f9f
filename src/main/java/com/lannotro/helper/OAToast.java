package com.lannotro.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * The int overloads take string resource IDs, not numbers to display.
 */
public class OAToast {

	/* Direct Toasts, shown on the calling thread */
	
	/**
	 * Short duration Toast
	 * @param c Current Context
	 * @param msg Message resource to be shown
	 */
	public static void s(Context c, int msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void s(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Long duration Toast
	 * @param c Current Context
	 * @param msg Message resource to be shown
	 */
	public static void l(Context c, int msg) {
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}
	
	public static void l(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}
	
	
	/* UI Thread Toasts */
	
	public static void sUi(final Activity act, final String msg) {
		ui(act, msg, Toast.LENGTH_SHORT);
	}
	
	public static void sUi(final Activity act, int msg) {
		// The resource string is resolved on the calling thread before posting.
		ui(act, act.getResources().getString(msg), Toast.LENGTH_SHORT);
	}
	
	public static void lUi(final Activity act, final String msg) {
		ui(act, msg, Toast.LENGTH_LONG);
	}
	
	public static void lUi(final Activity act, int msg) {
		ui(act, act.getResources().getString(msg), Toast.LENGTH_LONG);
	}
	
	/**
	 * runOnUiThread runs the toast at once when already on the UI thread, and otherwise queues it
	 * there.
	 */
	public static void ui(final Activity act, final String msg, final int duration) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, msg, duration).show();
			}
		});
	}
}
