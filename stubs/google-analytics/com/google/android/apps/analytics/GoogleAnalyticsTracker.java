/*
 * Stand-in for GoogleAnalyticsTracker of the Google Analytics for Android SDK (v1), which cannot be had here.
 * Only the members the app calls; it sends nothing and keeps the tracked page views in memory
 * (read them with getPageViews()).
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();
	
	private final List<String> page_views = new ArrayList<String>();
	private String account_id;
	
	private GoogleAnalyticsTracker() {
	}
	
	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}
	
	/**
	 * Only keeps the account id: dispatch_period_sec and context are ignored, and no hits are ever
	 * dispatched as the SDK would do.
	 */
	public synchronized void startNewSession(String account_id, int dispatch_period_sec, Context context) {
		this.account_id = account_id;
	}
	
	public synchronized void trackPageView(String page_url) {
		page_views.add(page_url);
	}
	
	public synchronized void stopSession() {
		account_id = null;
	}
	
	/** The page views tracked so far, oldest first (a copy). */
	public synchronized List<String> getPageViews() {
		return new ArrayList<String>(page_views);
	}
}
