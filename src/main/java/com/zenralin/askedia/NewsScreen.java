/*
 * Shows a paged news feed in a list and routes taps to question or user screens. onCreate sets up
 * the header and adapter, then requests the first page. Each page is fetched in the background
 * through feed.loadMore; on success feed_ex is rebuilt from feed and its list is pushed to the
 * adapter. Tapping a normal row opens a screen chosen by its message code, and tapping the
 * load-more row fetches the next page.
 */
package com.zenralin.askedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.async.OAJSONProcess;
import com.lannotro.network.helper.OAJSONHelper;
import com.zenralin.askedia.adapters.NewsAdapter;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.NewsHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.News;
import com.zenralin.askedia.models.NewsFeed;
import com.zenralin.askedia.models.NewsFeedExtended;
import com.zenralin.askedia.starter.QuestionScreenStarter;
import com.zenralin.askediafree.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsScreen extends MyListActivity implements Listeners.ComponentsListener {
	private NewsFeed feed;
	private NewsFeedExtended feed_ex;
	private NewsAdapter adapter;
	
	private BaseHeader header;
	
	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_screen_news;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkDeviceConnection();
		displayGoogleAds();
		feed = new NewsFeed();
		feed_ex = new NewsFeedExtended();
		header = (BaseHeader) findViewById(R.id.cell_header);
		header.setTitle(getString(R.string.news));
		header.showRightButton(false);
		adapter = new NewsAdapter(this);
		setListAdapter(adapter);
		// Only scroll-state changes are passed to the adapter; per-scroll position callbacks do
		// nothing here.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scroll_state) {
				adapter.setScrollState(scroll_state);
			}
			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		// Only the first page is requested automatically; every later page comes from a tap on the
		// load-more row.
		loadNextNewsFeedBundle();
	}
	
	private void loadNextNewsFeedBundle() {
		// The progress row stays in LOADING until a callback sets DEFAULT on success or ERRORED on
		// an I/O failure.
		adapter.setProgressViewContentType(NewsAdapter.ProgressViewContentType.LOADING);
		
		new OAJSONProcess() {
			@Override
			public JSONObject doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				// feed is only changed inside doWork, and its items reach the adapter only through
				// feed_ex in onSucceed.
				feed.loadMore();
				return OAJSONHelper.succeedCode();
			}
			@Override
			public void onSucceed(JSONObject o) throws JSONException {				
				adapter.setProgressViewContentType(NewsAdapter.ProgressViewContentType.DEFAULT);
				feed_ex.updateFeed(NewsScreen.this, feed);
				adapter.update(feed_ex.getFeed());
			}			
			@Override
			public void onIOFail() {
				adapter.setProgressViewContentType(NewsAdapter.ProgressViewContentType.ERRORED);
				Toast.makeText(NewsScreen.this, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onTokenExpires() {
				Toast.makeText(NewsScreen.this, R.string.session_expires, Toast.LENGTH_LONG).show();
				// An expired session opens the login screen and closes this one, so no further
				// pages are loaded.
				NewsScreen.this.startActivity(new Intent(NewsScreen.this, ConnexionScreen.class));
				NewsScreen.this.finish();
			}		    
		}.execute();
	}

	@Override
	public void onComponentsListener(Enums.Components component) {
		// Token expiry reported by a component takes the same path as the method of that name; the
		// header's left button closes the screen.
		switch (component) {
		case ON_TOKEN_EXPIRES:
			onTokenExpires();
			break;
		case ON_HEADER_BUTTON_LEFT:
			finish();
			break;
		default:
			break;
		}		
	}
	
	@Override
	protected void onListItemClick(AdapterView<?> l, View v, int position, long id) {
		boolean is_me;
		switch(adapter.getItemViewType(position)) {
		case ITEM_DEFAULT:
			// The row position is used directly as an index into feed's raw list, so this relies
			// on normal adapter rows lining up with that list.
			News n = feed.getFeed().get(position);
			// A contribution and a comment map to starter codes 12 and 13, a sign-up opens the profile; any other code does
			// nothing.
			switch (n.getMessageCode()) {
			case NewsHelper.CODE_CONTRIBUTION:
				new QuestionScreenStarter(this, n.getQuestionId(), 12).process();
				break;
			case NewsHelper.CODE_COMMENTARY:
				new QuestionScreenStarter(this, n.getQuestionId(), 13).process();
				break;
			case NewsHelper.CODE_INSCRIPTION:
				if (isMyUserRegistered()){
					// Comparing the signed-up user's id with the current user's id chooses between
					// the own-profile and other-user screens.
					is_me = my_user.getId() == n.getSourceId();			
					Intent i = new Intent(this, is_me ? UserScreen.class : OtherUserScreen.class);
					i.putExtra("from", 14);
					i.putExtra("posted_by", n.getSourceUsername());
					startActivity(i);
				} else {
					Toast.makeText(this, R.string.quest_sc_not_register, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			break;
		case ITEM_LOAD_MORE:
			loadNextNewsFeedBundle();
			break;
		}
		
	};
	
}
