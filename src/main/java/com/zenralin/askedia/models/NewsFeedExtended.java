package com.zenralin.askedia.models;

import android.content.Context;

import java.util.ArrayList;

/**
 * Display entries kept in step with a NewsFeed.
 */
public class NewsFeedExtended {
	
	
	public NewsFeedExtended() {
		feed = new ArrayList<NewsExtended>();
	}
	
	
	/**
	 * @brief
	 * If some news have been loaded, will parse the new ones from first then set them up with date info
	 * @param context Context to send to the News extended structure
	 * @param news_feed Big news feed received
	 */
	public void updateFeed(Context context, NewsFeed news_feed) {
		
		// Starts at the current size, so only news added since the last call is converted. This
		// relies on NewsFeed only ever appending.
		for (int i = feed.size(); i < news_feed.size(); i++) {
			
			// The first item has no predecessor, so it is compared against the fixed date
			// "0000-00-00" instead.
			String start_date = (i == 0 ? "0000-00-00" : news_feed.getFeed().get(i - 1).getDate());
			feed.add(new NewsExtended(context, news_feed.getFeed().get(i), start_date));
		}
	}
	
	
	
	public ArrayList<NewsExtended> getFeed() { return feed; }
	
	
	private ArrayList<NewsExtended> feed;
	
}
