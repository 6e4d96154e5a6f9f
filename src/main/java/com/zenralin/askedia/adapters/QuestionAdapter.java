/*
 * Lists questions as rows, each with a header banner and a title. update swaps in a new list and
 * count. getView binds a recycled row through its ViewHolder, shows a default banner, then asks an
 * LruBitmapCache for the header URL built from the question. A bitmap returned at once is shown
 * straight away. Otherwise the ImageListener applies it later with a fade-in, but only to an image
 * view still tagged with that URL. setScrollState forwards the list's scroll state to the cache
 * and can force a rebind.
 */
package com.zenralin.askedia.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.debug.OALog;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askedia.models.Question;
import com.zenralin.askediafree.R;
import com.zenralin.rendering.DefaultBitmaps;
import com.zenralin.resource.ImageListener;
import com.zenralin.resource.LruBitmapCache;

import java.util.ArrayList;

/**
 * This Class manages the list of questions.
 */
public class QuestionAdapter extends BaseAdapter {

	/** The TAG. */
	private final String TAG = getClass().getName();
	
	private Context context;
	/**
	 * The size arguments are the banner dimensions declared just below; as compile-time constants
	 * they already hold their values when this instance field is initialised.
	 */
	private final LruBitmapCache cache = new LruBitmapCache(50,BANNER_WIDTH, BANNER_HEIGHT);
	private static final int BANNER_WIDTH = 480;
	private static final int BANNER_HEIGHT = 52;
	
	/** The ArrayList containing all the question. */
	private ArrayList<Question> questions;
	
	/** The layout. */
	private final LayoutInflater layout;
	
	/** The number of items. */
	private int count;

	/**
	 * Instantiates a new question adapter.
	 * 
	 * @param context The context
	 */
	public QuestionAdapter(Context context) {
		this.context = context;
		// Keeping count at 0 until update means getView is not asked for rows while questions is
		// still null.
		count = 0;
		layout = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Update the adapter.
	 *
	 * @param questions the questions
	 */
	public void update(ArrayList<Question> questions) {
		this.questions = questions;
		// The list is kept by reference and count is a snapshot of its size, so a list changed
		// without calling update leaves count out of step.
		count = questions.size();
		notifyDataSetChanged();
	}
	
	public View getView(int position, View recycled_view, ViewGroup parent) {
		final ViewHolder holder;
		if (recycled_view == null) {
			recycled_view = layout.inflate(R.layout.xml_question_item, null);
			holder = new ViewHolder();
			holder.url = "";
			holder.iv = (ImageView) recycled_view.findViewById(R.id.iv_header);
			holder.tv_title = (TextView) recycled_view.findViewById(R.id.tv_title);
			holder.title_builder = new StringBuilder();
			recycled_view.setTag(holder);
		} else {
			holder = (ViewHolder) recycled_view.getTag();
		}
		
		final Question question = questions.get(position);
		final String url = QuestionHelper.buildHeaderUrl(question);
		holder.position = position;
		// Clearing and refilling the same builder reuses it across rebinds of this row.
		holder.title_builder.setLength(0);
		holder.title_builder.append(question.getTitle());
		holder.tv_title.setText(holder.title_builder);	
		// The default banner is set first, so a recycled row does not show the previous question's
		// header while the new one loads.
		holder.iv.setImageBitmap(DefaultBitmaps.default_question_header);
		// The tag records which URL this row currently wants; the listener below finds the image
		// view by this tag.
		holder.iv.setTag(url);
		final View view = recycled_view;
		Bitmap bm = cache.process(url, new ImageListener() {
			public void onImageLoaded(String requested_url, Bitmap bitmap) {
				// findViewWithTag compares tags with equals. If the row was rebound to another
				// question before the load finished, it returns null and the late bitmap is
				// dropped.
				ImageView iv = (ImageView) view.findViewWithTag(requested_url);
				if(iv != null){
					iv.setAnimation(
							AnimationUtils.loadAnimation(context,
							R.anim.question_header_fade_in));
					iv.setImageBitmap(bitmap);
				}
			} 
		});
		// A bitmap available straight from the cache is shown without the fade-in, and any
		// animation left from an earlier bind is cleared.
		if(bm != null){
			holder.iv.setAnimation(null);
			holder.iv.setImageBitmap(bm);
		}

		return recycled_view;
	}

	/**
	 * Sets the scroll state.
	 *
	 * @param scroll_state the scroll state
	 * @param notify_data_set_changed the boolean highlighting if the status was previously flinging
	 */
	public void setScrollState(int scroll_state, boolean notify_data_set_changed){
		// The cache is told the scroll state on every call; the adapter itself keeps no copy.
		cache.setScrollState(scroll_state);
		if(notify_data_set_changed) {
			OALog.i(TAG, "setScrollState", "SCROLL STATE HAS STOP FLINGING, NOTIFYING DATA SET CHANGED!");
			// Rebinding the visible rows makes each of them call cache.process again under the new
			// scroll state.
			notifyDataSetChanged();
		}else
			OALog.i(TAG, "setScrollState", "DEFAULT SCROLL STATE.");
	}
	
	public int getCount() {
		return count;
	}
	
	public Object getItem(int pos) {
		// Returns the position, not the Question.
		return pos;
	}

	public long getItemId(int pos) {
		return pos;
	}
	
	private class ViewHolder extends BaseHolder{
		/** The TextView containing the title of the question. */
		public TextView tv_title;
		
		/**The string builder containing title text.*/
		public StringBuilder title_builder;
	}
}
