/*
 * Splash activity that loads categories and the logged user's data in the background, then opens
 * DispatcherScreen. attemptConnection starts two independent async tasks: one loads categories,
 * the other loads saved preferences, posts to the user-info service, parses the reply, then runs a
 * nested task for picture and badges. Success, empty load, identification failure and expired
 * token all go through startDispatcherScreen, which holds the splash for at least DELAY
 * milliseconds from the timer start in onCreate; I/O failures of the user tasks show a retry
 * dialog instead.
 */
package com.zenralin.askedia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.network.async.OAJSONProcess;
import com.lannotro.system.OASysUtil;
import com.lannotro.time.OATimer;
import com.zenralin.askedia.dialogs.BaseDialog;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;
import com.zenralin.rendering.DefaultBitmaps;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginScreen extends MyActivity {
	final String tag = getClass().getName();
	public static final String PREF_FILE_NAME = "preferences";
	/**
	 * Minimum splash duration in milliseconds, measured by timer.
	 */
	public final int DELAY = 1000;
	private final OATimer timer = new OATimer();

	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_autologin_screen;
	}

	@Override
	public void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);

		this.setApplicationRunningVersion();

		OALog.LOG = false;

		Log.d(tag, "Key hash = " + OASysUtil.getApplicationKeyHash(this, "com.zenralin.askediafree"));

		// The timer starts before caches and bitmaps load, so their time counts toward DELAY.
		this.timer.start();
		GlobalCaches.onFactory();
		DefaultBitmaps.setDefaultBitmapFromResource(this);
		loadHapticPreferences(); // load the haptic / vibrate preference saved by
									// the user [is that device availabe...]
		attemptConnection();
	}

	/**
	 * Brings the home screen forward instead of finishing this activity.
	 */
	@Override
	public void onBackPressed() {
		// back button should not bring this screen back, only quiting the app
		Intent setIntent = new Intent(Intent.ACTION_MAIN);
		setIntent.addCategory(Intent.CATEGORY_HOME);
		setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(setIntent);
	}

	private void attemptConnection() {
		// The category task's callbacks are empty, so its success or failure never affects
		// navigation.
		new AsyncProcess(this, false) {
			@Override
			public void onIdentificationFail() {
			}

			@Override
			public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				GlobalCaches.categories.load();
			}

			@Override
			public void onSucceed() {

			}

			@Override
			public void onIOFail() {
			}
		}.execute();

		/*
		 * Load the info relative to the logged user (call the webservice) To
		 * avoid locking the interface, this task is executed asyncronously.
		 */
		new OAJSONProcess(this, false) {
			@Override
			public void onSucceed(JSONObject obj) throws JSONException {
				// The reply must hold "info" and "network" objects; getJSONObject throws
				// JSONException otherwise.
				my_user.parseJSONInfo(obj.getJSONObject("info"));
				my_user.parseJSONNetwork(obj.getJSONObject("network"));

				// The user is marked registered only after picture and badges load; identification
				// failure still goes on to dispatch.
				new AsyncProcess(AutoLoginScreen.this, false) {
					@Override
					public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
						my_user.getMyPicture();
						my_user.loadBadges(AutoLoginScreen.this);
						my_user.setIsRegistered(true);
					}

					@Override
					public void onSucceed() {
						startDispatcherScreen();
					}

					@Override
					public void onIOFail() {
						noWebConnectionDialog();
					}

					@Override
					public void onIdentificationFail() {
						startDispatcherScreen();
					}
				}.execute();
			}

			@Override
			public void onEmptyLoad() {
				startDispatcherScreen();
			}

			@Override
			public void onIdentificationFail() {
				startDispatcherScreen();
			}

			@Override
			public void onIOFail() {
				noWebConnectionDialog();
			}

			@Override
			public JSONObject doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				// Preferences load inside the background work, before the request is sent.
				my_user.loadMyPreferences(AutoLoginScreen.this);
				return OAHttpRequest.JSONPost("https://quiz-server.example/android_app_server/script_v126/get_user_info.php", new MyUserAuthHttpParams());
			}

			@Override
			public void onTokenExpires() {
				startDispatcherScreen();
			}
		}.execute();
	}

	/**
	 * Dialog shown when there is no internet connection; lets the user retry.
	 */
	private void noWebConnectionDialog() {
		// Retrying reruns attemptConnection, which starts both tasks again, the category load
		// included.
		new BaseDialog(this, R.string.no_web_connexion, R.string.retry) {
			@Override
			public void onButtonClick() {
				attemptConnection();
				this.dismiss();
			}
		}.show();
	}

	private void startDispatcherScreen() {
		long elapsed_time = this.timer.elapsedTime();

		// Example: after 300 ms the dispatch is posted about 700 ms later; elapsedTime is read
		// again for the delay, so time spent in between is counted.
		if (elapsed_time < DELAY) {

			// new Handler() uses the calling thread's looper, so this must run on a thread that
			// has one, such as the UI thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(AutoLoginScreen.this, DispatcherScreen.class));
				}
			}, DELAY - this.timer.elapsedTime());

		} else {
			startActivity(new Intent (this, DispatcherScreen.class));
		}
	}
}
