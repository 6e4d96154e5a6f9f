package com.zenralin.askedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotro.helper.OAStringHelper;
import com.zenralin.askedia.helper.CacheHelper;
import com.zenralin.askedia.models.User;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askedia.resources.UserPhotoCache;
import com.zenralin.askediafree.R;
import com.zenralin.rendering.DefaultBitmaps;

import java.util.ArrayList;

/**
 * This class aims at managing the leaderboard.
 */
public class LeaderboardAdapter extends ArrayAdapter<User> {
	
	/** The TAG. */
	private final String TAG = getClass().getName();
	
	/** The cache. */
	private final UserPhotoCache cache = GlobalCaches.user_photo;
	
	/** The context. */
	private Context context;

	/** The layout. */
	private LayoutInflater layout;
	
	/**
	 * Passed to CacheHelper.setImageView on every bind and changed only through setScrollState.
	 */
	private int scroll_state;

	/** The users that are on the leaderboard. */
	private ArrayList<User> users;
	
	/**
	 * Instantiates a new leaderboard adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param users the users
	 */
	public LeaderboardAdapter(Context context, int textViewResourceId, ArrayList<User> users) {
		// The same list is handed to ArrayAdapter and kept in users, so both read one object.
		super(context, textViewResourceId, users);
		this.context = context;
		this.users = users;
		layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(final int position, View recycled_view, ViewGroup parent) {
		
		final ViewHolder holder;
		if (recycled_view == null) {
			recycled_view = layout.inflate(R.layout.xml_leaderboard_item, null/*The getView() has a parent ViewGroup as an optional 3rd parameter to be use in the LayoutParams set here. Actually, if we pass it, the system automatically add the View object after inflating; Hence the passage of a "null" object as second parameter to avoid multiple View Add into the xml*/);
			holder = new ViewHolder();
			holder.iv = (ImageView) recycled_view.findViewById(R.id.lead_pic);
			holder.tv_rank = (TextView) recycled_view.findViewById(R.id.lead_position);
			holder.tv_username = (TextView) recycled_view.findViewById(R.id.lead_user);
			holder.tv_score = (TextView) recycled_view.findViewById(R.id.lead_s_value);
			holder.tv_reput = (TextView) recycled_view.findViewById(R.id.lead_r_value);
			holder.tv_contrib = (TextView) recycled_view.findViewById(R.id.lead_c_value);
			holder.rank_builder = new StringBuilder();
			holder.username_builder = new StringBuilder();
			holder.score_builder = new StringBuilder();
			holder.reput_builder = new StringBuilder();
			holder.contrib_builder = new StringBuilder();
			// The holder is stored in the tag so that recycled rows skip the findViewById lookups.
			recycled_view.setTag(holder);
		} else
			holder = (ViewHolder) recycled_view.getTag();

		final User user = users.get(position);
		// The user's id, as text, is the key used for the photo lookup.
		final String url = String.valueOf(user.getId());
		
		// The rank colour depends on position. Positions 0 to 2 are orange, 3 to 9 are dark
		// silver, and 10 and above are silver. For example, position 9 is shown as rank 10 in dark
		// silver.
		int rank_color = R.color.silver;
		if      (position<3)  rank_color = R.color.orange;
		else if (position<10) rank_color = R.color.dark_silver;
		 		
		// Set on every bind because a holder outlives the row it was first created for.
		holder.position = position;
		holder.tv_rank.setTextColor(context.getResources().getColor(rank_color));
		// The displayed rank is one-based, so position 0 shows "1".
		holder.tv_rank.setText(OAStringHelper.resetAndAppend(holder.rank_builder, String.valueOf(position+1)));
		holder.tv_username.setText(OAStringHelper.resetAndAppend(holder.username_builder, user.getLogin()));
		holder.tv_score.setText(OAStringHelper.resetAndAppend(holder.score_builder, user.getFormattedScore()));
		holder.tv_reput.setText(OAStringHelper.resetAndAppend(holder.reput_builder, user.getFormattedReputation()));
		holder.tv_contrib.setText(OAStringHelper.resetAndAppend(holder.contrib_builder, user.getFormattedContribution()));
		// The default photo is set before the lookup so a recycled row does not show the previous
		// user's photo while loading.
		holder.iv.setImageBitmap(DefaultBitmaps.ic48_default_user_photo);
		
		CacheHelper.setImageView(url, cache, holder, position, scroll_state, null);
		return recycled_view;
	}
	
	public void setScrollState(int scroll_state) {
		this.scroll_state = scroll_state;
		// Rebinding the visible rows makes them request their photos again with the new scroll
		// state.
		this.notifyDataSetChanged();
	}
	
	/**
	 * Clear the ArrayList of users
	 */
	@Override
	public void clear() {
		// This empties the list shared with ArrayAdapter, so its count drops too. No observers are
		// notified here.
		this.users.clear();
	}
	
	private class ViewHolder extends BaseHolder{
		
		/** The TextView for the rank of the user. */
		public TextView tv_rank;
		
		/** The TextView for the user's username. */
		public TextView tv_username;
		
		/** The TextView for the global score. */
		public TextView tv_score;
		
		/** The TextView for the reputation. */
		public TextView tv_reput;
		
		/** The TextView for the contribution. */
		public TextView tv_contrib;
		
		/**
		 * There is one builder per TextView, kept with the holder and refilled on each bind.
		 */
		public StringBuilder rank_builder;
		public StringBuilder username_builder;
		public StringBuilder score_builder;
		public StringBuilder reput_builder;
		public StringBuilder contrib_builder;

	}
}
