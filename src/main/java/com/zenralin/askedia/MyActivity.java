/*
 * Base for every screen: it hides the title bar, inflates the layout the subclass names, and ties
 * an analytics session to the activity's lifetime. It also holds the shared QuizdleUser and a
 * Vibrator. Helpers for subclasses cover connectivity checks, the version label, haptic settings
 * and expired sessions.
 */
package com.zenralin.askedia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.lannotro.debug.OALog;
import com.lannotro.network.OAWeb;
import com.zenralin.askedia.config.AppConfig;
import com.zenralin.askedia.dialogs.BaseDialog;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;

public abstract class MyActivity extends Activity
{
	protected final String TAG = getClass().getName();

	protected GoogleAnalyticsTracker tracker;
	protected QuizdleUser my_user;
	protected Vibrator vib;

	/**
	 * Called from onCreate before setContentView, so an implementation must not touch any views.
	 */
	public abstract int setActivityLayoutResource();

	@Override
	protected void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);
		// Android requires this before setContentView, hence the order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(setActivityLayoutResource());

		tracker = GoogleAnalyticsTracker.getInstance();
		// The session started here is stopped in onDestroy.
		tracker.startNewSession("UA-XXXXXXXX-X", 10, this);

		vib = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		my_user = QuizdleUser.getInstance();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Logs a page view named after the activity class on every resume, so returning to a
		// screen counts again.
		tracker.trackPageView("/" + this.getLocalClassName());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stopSession();
	}

	protected void setApplicationRunningVersion() {
		// The fallback value is used when the intent has no "app_config" extra; the result goes
		// into the static AppConfig.RUNNING_VERSION shared by all screens.
		final int app_config = getIntent().getIntExtra("app_config", 43690);
		OALog.i(TAG, "onCreate", "APP CONFIG = " + app_config);
		AppConfig.RUNNING_VERSION = app_config;
	}

	protected void displayGoogleAds() {
	}

	/**
	 * Returns an empty string if the package lookup fails.
	 */
	protected String getApplicationVersionNameAndCode() 
	{
		String version = "";

		try {
			final String v_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			final int    v_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			version = getString(R.string.cur_version, v_name, v_code);
		}
		catch (PackageManager.NameNotFoundException e) {
			OALog.e(TAG, "getApplicationVersion", e);
		}
		return version;
	}

	/**
	 * The check runs asynchronously and does nothing when online. When offline, the dialog's
	 * button runs the check again, so the dialog keeps coming back until the device is online.
	 */
	protected void checkDeviceConnection()
	{
		final OAWeb web = OAWeb.getInstance(this);
		web.isDeviceOnline(new OAWeb.ConnectionListener() {
			@Override
			public void onComplete(boolean is_online) 
			{
				if(!is_online) 
				{
					OALog.e(TAG, "isOnline", "Device is offline");
					new BaseDialog (MyActivity.this, R.string.no_web_connexion, R.string.retry) {
						@Override
						public void onButtonClick() {
							checkDeviceConnection();
							dismiss();
						}
					}
					.show();
				}
			}
		});
	}

	protected boolean isMyUserRegistered(){
		return my_user.isRegistered();
	}

	protected void loadHapticPreferences(){
		final SharedPreferences prefs = getSharedPreferences("askedia_prefs", MODE_PRIVATE);
		// Haptics stay off unless the preference has been saved as true.
		AppConfig.IS_VIBRATION_ENABLE = prefs.getBoolean("is_haptic_active", false);
	}

	protected void vibrate(){
		if(AppConfig.IS_VIBRATION_ENABLE){
			// Vibrates for 50 milliseconds.
			vib.vibrate(50);
		}
	}

	protected void onTokenExpires() {
		Toast.makeText(this, R.string.session_expires, Toast.LENGTH_SHORT).show();
		// Marks the user unregistered before opening the login screen; the current screen is not
		// finished.
		my_user.setIsRegistered(false);
		startActivity(new Intent(this, ConnexionScreen.class));
	}
}
