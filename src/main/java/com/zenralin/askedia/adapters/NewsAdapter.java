package com.zenralin.askedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotro.composite.OAAutoResizeTextView;
import com.zenralin.askedia.helper.CacheHelper;
import com.zenralin.askedia.models.NewsExtended;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askedia.resources.LinkedCache;
import com.zenralin.askediafree.R;
import com.zenralin.rendering.DefaultBitmaps;

import java.util.ArrayList;

/**
 * This class aims at managing the dashboard.
 */
public class NewsAdapter extends BaseAdapter{
	/** Number of item view types. */
	private final int ITEMS= 2;
	
	/** The TAG.*/
	private final String TAG = getClass().getName();
	
	
	/**
	 * The state of the trailing load-more row. DEFAULT shows "more", LOADING shows the progress
	 * bar, and ERRORED shows "retry".
	 */
	public enum ProgressViewContentType{
		DEFAULT,
		LOADING,
		ERRORED;
	}
	/**
	 * This is the same shared user photo cache as the leaderboard's, keyed by the id as text.
	 */
	private final LinkedCache cache = GlobalCaches.user_photo;
	/**The list of News.*/
	private ArrayList<NewsExtended> list;
	
	private LayoutInflater layout;
	
	private int scroll_state;
	
	private ProgressViewContentType progress_view_content_type;
	
	private Context context;
	
	/** Constructor.
	 * 
     * @param context the context
     */
	public NewsAdapter(Context context){
		// Starts empty, so getCount is 1 and only the load-more row shows before the first update.
		list = new ArrayList<NewsExtended>();
		layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		progress_view_content_type = ProgressViewContentType.DEFAULT;
		this.context = context;
	}
	
	public void update(final ArrayList<NewsExtended> list){
		// Kept by reference. A null list makes getCount and getItemViewType throw.
		this.list = list;
		notifyDataSetChanged();
	}
	
	public View getView(final int position, View recycled_view, ViewGroup parent){
		final View view;
		// Type 0 is a news row and type 1 is the single trailing load-more row. No other value is
		// returned.
		switch(getItemViewType(position)){
		case 0:
			view = getDefaultItemView(position, recycled_view);
			break;

		case 1:
			view = getLoadMoreItemView(recycled_view);
			break;
		default:
			view=recycled_view;
			break;
		}
		return view;
	}
	
	private View getDefaultItemView(final int position, View recycled_view){
		final ViewHolder holder;
		// ListView hands back only views of the same type, so a recycled view here always carries
		// a ViewHolder tag.
		if (recycled_view == null) {
			recycled_view = layout.inflate(R.layout.item_news, null);
			holder = new ViewHolder();
			holder.lila_separator = (LinearLayout) recycled_view
					.findViewById(R.id.lila_separator);
			holder.iv = (ImageView) recycled_view
					.findViewById(R.id.iv_picture);
			holder.tv_date_separator = (TextView) recycled_view
					.findViewById(R.id.tv_date_separator);
			holder.tv_hour = (TextView) recycled_view.findViewById(R.id.tv_hour);
			holder.tv_minute = (TextView) recycled_view
					.findViewById(R.id.tv_minute);
			holder.tv_message = (TextView) recycled_view
					.findViewById(R.id.tv_message);
			holder.hour_builder = new StringBuilder();
			holder.minute_builder = new StringBuilder();
			holder.message_builder = new StringBuilder();
			holder.date_separator_builder = new StringBuilder();
			recycled_view.setTag(holder);
		} else
			holder = (ViewHolder) recycled_view.getTag();

		final NewsExtended news = list.get(position);
		holder.position = position;
		// All builders are cleared first, otherwise a recycled holder would append to its old
		// text.
		holder.date_separator_builder.setLength(0);
		holder.hour_builder.setLength(0);
		holder.minute_builder.setLength(0);
		holder.message_builder.setLength(0);
		holder.hour_builder.append(news.getFormatedHour());
		holder.minute_builder.append(news.getFormatedMinute());
		holder.message_builder.append(news.getMessage());
		// The date text is prepared for every row but shown only when the news item is a
		// separator.
		holder.date_separator_builder.append(news.getDate());
		holder.tv_hour.setText(holder.hour_builder);
		holder.tv_minute.setText(holder.minute_builder);
		holder.tv_message.setText(holder.message_builder);
		// The default photo is set before the lookup so a recycled row does not show the previous
		// photo while loading.
		holder.iv.setImageBitmap(DefaultBitmaps.ic48_default_user_photo);

		final String url = String.valueOf(news.getSourceId());
		CacheHelper.setImageView(url, cache, holder, position, scroll_state, null);
		// Both branches set the visibility, so a recycled row never keeps its previous separator
		// state.
		if (news.isSeparator()) {
			holder.tv_date_separator.setText(holder.date_separator_builder);
			holder.lila_separator.setVisibility(View.VISIBLE);
		} else
			holder.lila_separator.setVisibility(View.GONE);

		return recycled_view;
	}
	
	private View getLoadMoreItemView(View recycled_view){
		// This row has no holder, so its two views are looked up on every bind.
		if(recycled_view==null)recycled_view=layout.inflate(R.layout.item_news_load_more, null);
		OAAutoResizeTextView text = (OAAutoResizeTextView)recycled_view.findViewById(R.id.tv_text);
		ProgressBar pb = (ProgressBar)recycled_view.findViewById(R.id.progress_bar);
		switch(progress_view_content_type){
		case DEFAULT:
			text.setText(context.getString(R.string.more));
			pb.setVisibility(View.INVISIBLE);
			break;
		case LOADING:
			text.setText(context.getString(R.string.loading));
			pb.setVisibility(View.VISIBLE);
			break;
		case ERRORED:
			text.setText(context.getString(R.string.retry));
			pb.setVisibility(View.INVISIBLE);
			break;
		}
		return recycled_view;
	}
	
	/**
	 * ITEMS can be of 2 types:
	 * -ITEM_DEFAULT -> 0
	 * -ITEM_LOAD_MORE -> 1
	 * If the position is inside the list range, then the item is default.
	 * If the position is out of the list range, then the position is in fact the ITEM_LOAD_MORE (as it is appended at the end of the list).
	 */
	@Override
	public int getItemViewType(int position){
		// For example, with 5 news items, positions 0 to 4 are type 0 and position 5 is type 1.
		return (position<list.size()) ? 0 : 1;
	}
	
	public void setProgressViewContentType(ProgressViewContentType progress_view_content_type) {
		this.progress_view_content_type = progress_view_content_type;
		// Rebinds so the load-more row shows the new state.
		notifyDataSetChanged();
	}
	
	public void setScrollState(int scroll_state) {
		this.scroll_state = scroll_state;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover both values returned by getItemViewType, 0 and 1.
		return ITEMS;
	}
	
	
	@Override
	public int getCount() {
		// The extra row is the load-more item, so the count is never below 1.
		return list.size()+1;
	}

	@Override
	public Object getItem(int pos) {
		// Valid only for positions below list.size(). The load-more row has no backing news item.
		return list.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	 public boolean hasStableIds() {
        return false;
    }
	private class ViewHolder extends BaseHolder{
		/** The hour builder. */
		public StringBuilder hour_builder;

		/** The LinearLayout containing the date separator. */
		public LinearLayout lila_separator;

		/** The minute builder. */
		public StringBuilder minute_builder;

		/** The message builder. */
		public StringBuilder message_builder;

		/** The date separator builder. */
		public StringBuilder date_separator_builder;

		/** The TextView for the time of the news. */
		public TextView tv_hour;
		
		/** The TextView for the minutes of the news. */
		public TextView tv_minute;
		
		/** The TextView for the message of the news. */
		public TextView tv_message;

		/** The TextView containing the date of the separator. */
		public TextView tv_date_separator;


	}
}
