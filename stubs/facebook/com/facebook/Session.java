/*
 * Stand-in for com.facebook.Session of the Facebook Android SDK 3.x (sign-in service, no network here).
 * Opening a session opens it at once (state OPENED) with the given access token or one issued here, and an
 * expiration date (the given one, else 60 days from now); the status callback runs on the main looper.
 * The signed-in user's profile is held here: tests set it with setProfile(JSONObject) (keys the app
 * reads: id, username, email, gender); setProfile(null) makes sign-in fail (CLOSED_LOGIN_FAILED).
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.UUID;

public class Session {
	
	private static final long VALIDITY_MS = 60L * 24 * 60 * 60 * 1000;
	
	private static volatile JSONObject profile = defaultProfile();
	/**
	 * getActiveSession never gives null here, because a CREATED session is set from the start,
	 * while the SDK returns null when no session is active.
	 */
	private static Session active_session = new Session();
	
	private volatile SessionState state = SessionState.CREATED;
	private volatile String access_token;
	private volatile Date expiration_date;
	
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
	
	private Session() {
	}
	
	private static JSONObject defaultProfile() {
		try {
			return new JSONObject().put("id", "1000001").put("username", "fb_user")
					.put("email", "fb_user@mail.example").put("gender", "male");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/** The profile the graph path "me" answers with; null means nobody signs in. */
	public static void setProfile(JSONObject fb_profile) {
		profile = fb_profile;
	}
	
	public static JSONObject getProfile() {
		return profile;
	}
	
	public static synchronized Session getActiveSession() {
		return active_session;
	}
	
	/** The stand-in starts no activity, so there is no result to take. */
	public boolean onActivityResult(Activity current_activity, int request_code, int result_code, Intent data) {
		return false;
	}
	
	/** Without login UI the stand-in has no cached token to open with, so it returns null then. */
	public static Session openActiveSession(Activity activity, boolean allow_login_ui, StatusCallback callback) {
		if (!allow_login_ui) {
			return null;
		}
		return open(null, callback);
	}
	
	public static Session openActiveSessionWithAccessToken(Context context, AccessToken access_token, StatusCallback callback) {
		return open(access_token, callback);
	}
	
	/**
	 * Unlike the SDK, there is no OPENING step and no login UI or network: the state goes at once
	 * to OPENED or to CLOSED_LOGIN_FAILED.
	 */
	private static Session open(AccessToken given, final StatusCallback callback) {
		final Session session = new Session();
		final Exception exception;
		if (profile == null) {
			session.state = SessionState.CLOSED_LOGIN_FAILED;
			exception = new Exception("Sign-in refused");
		} else {
			Date now = new Date();
			boolean usable = given != null && given.token != null && given.token.length() > 0
					&& (given.expires == null || given.expires.after(now));
			session.access_token = usable ? given.token : "stub-" + UUID.randomUUID().toString().replace("-", "");
			session.expiration_date = usable && given.expires != null ? given.expires : new Date(now.getTime() + VALIDITY_MS);
			session.state = SessionState.OPENED;
			exception = null;
		}
		synchronized (Session.class) {
			active_session = session;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.call(session, session.state, exception);
				}
			}
		});
		return session;
	}
	
	public final boolean isOpened() {
		return state.isOpened();
	}
	
	public final String getAccessToken() {
		return access_token;
	}
	
	public final Date getExpirationDate() {
		return expiration_date;
	}
}
