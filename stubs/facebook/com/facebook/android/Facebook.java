/*
 * Stand-in for com.facebook.android.Facebook of the old Facebook Android SDK dialog API
 * (sign-in and wall-post service, no network here).
 * authorize() grants a token valid 60 days and calls the listener on the main looper (onCancel when
 * com.facebook.Session.getProfile() is null, i.e. nobody signs in). request() needs a valid session:
 * a POST is recorded (read them with getPosts()) and answered {"id": "<user id>_<n>"}; a GET of "me" answers
 * the profile; anything else answers a Graph-style error JSON.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Facebook {
	
	public static final int FORCE_DIALOG_AUTH = -1;
	
	private static final long VALIDITY_MS = 60L * 24 * 60 * 60 * 1000;
	private static final List<Post> posts = new ArrayList<Post>();
	
	private final String app_id;
	private String access_token;
	private long access_expires;
	
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}
	
	/** One recorded request with a POST method. */
	public static class Post {
		public final String graph_path;
		public final Bundle params;
		public final String id;
		
		Post(String graph_path, Bundle params, String id) {
			this.graph_path = graph_path;
			this.params = params;
			this.id = id;
		}
	}
	
	public Facebook(String app_id) {
		if (app_id == null) {
			throw new IllegalArgumentException("You must specify your application ID when instantiating a Facebook object.");
		}
		this.app_id = app_id;
	}
	
	/** The posts recorded so far, oldest first (a copy). */
	public static List<Post> getPosts() {
		synchronized (posts) {
			return new ArrayList<Post>(posts);
		}
	}
	
	public boolean isSessionValid() {
		return access_token != null && (access_expires == 0 || System.currentTimeMillis() < access_expires);
	}
	
	/**
	 * Permissions and activity_code are ignored, and neither a dialog nor the Facebook app is
	 * opened; the SDK uses the code for single sign-on and otherwise shows a login dialog.
	 */
	public void authorize(Activity activity, String[] permissions, int activity_code, final DialogListener listener) {
		final boolean granted = Session.getProfile() != null;
		if (granted) {
			access_token = "stub-" + UUID.randomUUID().toString().replace("-", "");
			access_expires = System.currentTimeMillis() + VALIDITY_MS;
		}
		final Bundle values = new Bundle();
		values.putString("access_token", access_token);
		values.putString("expires_in", String.valueOf(VALIDITY_MS / 1000));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (granted) {
					listener.onComplete(values);
				} else {
					listener.onCancel();
				}
			}
		});
	}
	
	/**
	 * Unlike the SDK, nothing is sent, and params get no access_token or format entries added; the
	 * method and the path alone pick the answer.
	 */
	public String request(String graph_path, Bundle params, String http_method) throws IOException {
		JSONObject profile = Session.getProfile();
		try {
			if (!isSessionValid() || profile == null) {
				return error("An active access token must be used to query information about the current user.");
			}
			if ("POST".equals(http_method)) {
				synchronized (posts) {
					String id = profile.optString("id") + "_" + (posts.size() + 1);
					posts.add(new Post(graph_path, params == null ? new Bundle() : new Bundle(params), id));
					return new JSONObject().put("id", id).toString();
				}
			}
			if ("me".equals(graph_path)) {
				return profile.toString();
			}
			return error("Unknown path components: /" + graph_path);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	private static String error(String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException")).toString();
	}
	
	public String getAccessToken() {
		return access_token;
	}
	
	public long getAccessExpires() {
		return access_expires;
	}
	
	public void setAccessToken(String token) {
		access_token = token;
	}
	
	public void setAccessExpires(long time) {
		access_expires = time;
	}
}
