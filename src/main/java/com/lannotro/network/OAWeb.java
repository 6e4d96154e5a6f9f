/*
 * Checks on a background AsyncTask whether the device has an active network that is connected or
 * connecting, then reports the answer through ConnectionListener. getInstance keeps one shared
 * instance built with the first context passed to it, and contexts passed on later calls are
 * ignored.
 */
package com.lannotro.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

public class OAWeb {
	
	private final String TAG = getClass().getName();

	private Context context;
	private static OAWeb instance;
	
	public OAWeb(Context context) {
		this.context = context;
	}
	
	public static OAWeb getInstance(Context context) {
		if( instance == null ) {
			instance = new OAWeb(context);
		}
		return instance;
	}
	
	public void isDeviceOnline(final ConnectionListener listener) {
		new AsyncTask<Object, Void, Boolean>() {
			
			protected Boolean doInBackground(Object... param) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo net_info = cm.getActiveNetworkInfo();
				// When there is no active network the info is null, and that counts as offline.
				return ( net_info != null && net_info.isConnectedOrConnecting() ) ? true : false;
			}

			// onPostExecute runs on the UI thread, so the listener is called there with the
			// result.
			protected void onPostExecute(Boolean result) {
				listener.onComplete(result);
			}
			
		}.execute();
	}
	
	public Object Clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	public interface ConnectionListener {
		void onComplete(boolean is_online);
	}
}
