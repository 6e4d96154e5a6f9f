/*
 * Holds the user's news items and pages more of them in from the server. loadMore posts an
 * authenticated request whose start parameter comes from BundleHelper.sizeAndNext, then appends
 * the returned news array to the feed. Both constructors call onCreate first, so the list and the
 * bundle exist before any parsing.
 */
package com.zenralin.askedia.models;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.helper.BundleHelper;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeed {
	
	private final String TAG = getClass().getName();

	public NewsFeed() {
		onCreate();
	}
	
	public NewsFeed(JSONArray jfeed) throws JSONException {
		onCreate();
		fromJSON(jfeed);
	}
	
	
	private void onCreate() {
		
		bundle = new BundleHelper(BundleHelper.BASE_BUNDLE_SIZE);
		feed = new ArrayList<News>();
	}
	
	
	/**
	 * Appends the items in array order without clearing, so the feed keeps the earlier pages ahead
	 * of the new ones.
	 */
	public void fromJSON(JSONArray jfeed) throws JSONException {
		for (int i = 0; i < jfeed.length(); i++) {
			feed.add(new News((JSONObject) jfeed.get(i)));
		}
	}
	
	
	public void loadMore() throws IOException, IdentificationException, JSONException {
		
		// A network, authentication or JSON failure before parsing leaves the feed unchanged,
		// because fromJSON only runs after the news array is read.
		JSONArray jfeed = OAHttpRequest.JSONPost("https://quiz-app.example/android_app_server/script_v126/get_news_feed.php", new MyUserAuthHttpParams().add("start", bundle.sizeAndNext())).getJSONArray("news");
		OALog.i(TAG, "loadMore", jfeed.toString(4));
		fromJSON(jfeed);
	}
	
	
	
	
	public ArrayList<News> getFeed() { return feed; }
	public int getBundleSize() { return bundle.size(); }
	public int size() { return feed.size(); }
	
	
	private ArrayList<News> feed;
	private BundleHelper bundle;
}
