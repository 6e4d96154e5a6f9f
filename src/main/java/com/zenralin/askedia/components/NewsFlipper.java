/*
 * Shows a rotating strip of home news. Once inflated, it fetches a news feed in the background and
 * fills five HomeNewsItem cells from it. It then slides a ViewFlipper to its next child every five
 * seconds. A NewsRunner posted on the shared Handler drives the rotation by calling flip and
 * re-posting itself, so startFlip and stopFlip only start or cancel that chain of posts.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.helper.CacheHelper;
import com.zenralin.askedia.models.News;
import com.zenralin.askedia.models.NewsFeed;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;
import com.zenralin.rendering.DefaultBitmaps;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFlipper extends RelativeLayout{
	
	
	private final String TAG = getClass().getName();
	
	private NewsFeed news_feed;
	
	private NewsRunner news_runner;
	private Handler handler;	
	
	private HomeNewsItem[] news_items;
	private ViewFlipper news_flipper;
	
	/**
	 * Counts flips and wraps back to 0 when the increment in flip reaches 4.
	 */
	private int current_news;
	
	private final int ANIM_LENGTH = 250;
	private final int DISPLAY_NEWS_DURATION = 5000;
	
	public NewsFlipper(Context context, AttributeSet attrib) {
		super(context, attrib);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compo_news_flipper, this);
		
	}
	
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		
		// The feed starts empty and must exist before loadNewsFeed fills it in the background.
		news_feed = new NewsFeed();
		
		current_news = 0;
		
		news_runner = new NewsRunner();
		handler = new Handler();
		
		
		
		news_flipper = (ViewFlipper)findViewById(R.id.news_flipper);
		
		news_items = new HomeNewsItem[5];
		news_items[0] = (HomeNewsItem)findViewById(R.id.cell_news_0);
		news_items[1] = (HomeNewsItem)findViewById(R.id.cell_news_1);
		news_items[2] = (HomeNewsItem)findViewById(R.id.cell_news_2);
		news_items[3] = (HomeNewsItem)findViewById(R.id.cell_news_3);
		news_items[4] = (HomeNewsItem)findViewById(R.id.cell_news_4);
		
		loadNewsFeed();
		
	}
	
	public void startFlip() {
		// Runs the runner directly rather than posting it, so the first flip happens at once and
		// the later ones follow every DISPLAY_NEWS_DURATION ms.
		news_runner.run();
	}
	
	public void stopFlip() {

		// Each run schedules the next one, so cancelling the pending post ends the whole chain.
		handler.removeCallbacks(news_runner);
		
	}
	
	public class NewsRunner implements Runnable {

		public void run() {
			
			flip();
			// Re-posts the same object held in news_runner, which is the one stopFlip removes.
			handler.postDelayed(news_runner, DISPLAY_NEWS_DURATION);
			
		}
		
	}
	
	private void loadNewsFeed() {
		
		new AsyncProcess() {

			public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				
				final String url = "https://quiz-server.example/android_app_server/script_v126/get_home_news_feed.php";
				JSONObject result = OAHttpRequest.JSONPost(url, new MyUserAuthHttpParams());

				// Any declared exception thrown before this point skips onSucceed, so no cells are
				// filled.
				news_feed.fromJSON(result.getJSONArray("news"));
				
			}
			
			public void onSucceed() {
				onLoadNewsComplete();
			}

			// Failures are ignored: the cells stay as inflated and flipping never starts.
			public void onIOFail() {}
			public void onIdentificationFail() {}

			
		}.execute();
	}
	
	private void onLoadNewsComplete() {
		
		startFlip();
		
		// Fills the cell with the same index as each entry, relying on the feed having no more
		// entries than the five cells.
		for (int i = 0; i < news_feed.size(); i++) {
			
			News news = news_feed.getFeed().get(i);
			
			news_items[i].onFactory(news);
			
			
			
			// The source id, as text, is the key given to CacheHelper along with the user-photo
			// cache and a default bitmap.
			final String url = String.valueOf(news.getSourceId());
			ImageView iv = news_items[i].getImageView();
			Bitmap default_bm = DefaultBitmaps.ic48_default_user_photo;
			
			CacheHelper.setImageView(url, GlobalCaches.user_photo, iv, default_bm);
			
			
		}
		
	}
	
	public void flip() {
		
		// The incoming child slides in from one own width to the right, and the outgoing one
		// leaves one width to the left, each over ANIM_LENGTH ms.
		news_flipper.setInAnimation(transAnimation(ANIM_LENGTH, 1.0f, 0.0f, 0.0f, 0.0f));
		news_flipper.setOutAnimation(transAnimation(ANIM_LENGTH, 0.0f, -1.0f, 0.0f, 0.0f));
		
		news_flipper.showNext();
		
		if (++current_news == 4) {
			
			current_news = 0;
			
		}
		
	}
	
	
	private Animation transAnimation(int length, float from_x, float to_x, float from_y, float to_y) {
		
		// RELATIVE_TO_SELF makes each value a fraction of the view's own size, so 1.0 means one
		// full width.
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, from_x,
				Animation.RELATIVE_TO_SELF, to_x,
				
				Animation.RELATIVE_TO_SELF, from_y,
				Animation.RELATIVE_TO_SELF, to_y);
		
		anim.setDuration(length);
		
		return anim;
	}

}
