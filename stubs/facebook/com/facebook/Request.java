/*
 * Stand-in for com.facebook.Request of the Facebook Android SDK 3.x (sign-in service, no network here).
 * Answers the graph path "me" of an opened session with the profile held by Session (see
 * Session.setProfile); any other path or a session that is not opened gets a Response without graph object.
 * The callback runs on the main looper.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	
	private final Session session;
	private final String graph_path;
	private final Callback callback;
	
	public interface Callback {
		void onCompleted(Response response);
	}
	
	private Request(Session session, String graph_path, Callback callback) {
		this.session = session;
		this.graph_path = graph_path;
		this.callback = callback;
	}
	
	/** Runs the request on the main looper; the returned Request stands for the SDK's task handle. */
	public static Request executeGraphPathRequestAsync(Session session, String graph_path, Callback callback) {
		final Request request = new Request(session, graph_path, callback);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Response response = request.execute();
				if (request.callback != null) {
					request.callback.onCompleted(response);
				}
			}
		});
		return request;
	}
	
	private Response execute() {
		JSONObject profile = Session.getProfile();
		if (session == null || !session.isOpened() || !"me".equals(graph_path) || profile == null) {
			// The SDK's Response would carry a FacebookRequestError here; this stub only leaves
			// the graph object null and has no error to read.
			return new Response(null);
		}
		try {
			final JSONObject inner = new JSONObject(profile.toString());
			return new Response(new GraphObject() {
				public JSONObject getInnerJSONObject() {
					return inner;
				}
			});
		} catch (JSONException e) {
			return new Response(null);
		}
	}
}
