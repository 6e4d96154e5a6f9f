/*
 * Shows a paged list of users whose ids arrive in the launching intent, fetching ten at a time
 * from the server as the list reaches its end. onCreate reads the extras and attaches an empty
 * adapter, and the scroll listener then calls loadUsers. Its background task posts the whole id
 * list with a start offset and appends the returned users to the list that the adapter shares with
 * the activity. current_bundle counts the pages requested so far; comparing it with the adapter
 * count decides whether another page may exist. Tapping a row opens either the current user's own
 * profile or another user's profile, and onRestart reloads the subscription list when its size has
 * changed.
 */
package com.zenralin.askedia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.helper.OAStringHelper;
import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.adapters.BaseHolder;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.components.LoadingBar;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.CacheHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.User;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askedia.resources.UserPhotoCache;
import com.zenralin.askedia.utils.Utils;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;
import com.zenralin.rendering.DefaultBitmaps;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListScreen extends MyListActivity implements Listeners.ComponentsListener
{
	// fields
	private final int USER_BUNDLE = 10;
	private BaseHeader header;
	private UserAdapter adapter;
	private ArrayList<User> users; // displayed users
	/**
	 * Sent in full with every request, joined with commas, alongside a start offset.
	 */
	private ArrayList<Integer> users_id; // used for http post request
	/**
	 * Incremented inside the background task as each request is built, so successive requests send
	 * start 0, 10, 20 and so on.
	 */
	private int current_bundle; // used to know how many bundle we already have
	private LoadingBar loading_bar;
	private TextView tv_scroll_down;
	/**
	 * Read from the from_my_profile extra; onRestart only refreshes the list when this is true.
	 */
	private boolean is_from_my_profile; // ugly, should call this activity
															    // from a callback

	// -----------------------------------------------------------------------------------------------------------
	// MyActivity methods
	@Override
	public int setActivityLayoutResource()
	{
		return R.layout.xml_screen_users_list;
	}

	@Override
	protected void onCreate(Bundle saved_instance_state)
	{
		super.onCreate(saved_instance_state);
		checkDeviceConnection();
		displayGoogleAds();
		
		final String title = getIntent().getStringExtra("title");
		// Unchecked cast: the launching intent must put an ArrayList of Integer under users_id,
		// because every load joins it into the request.
		users_id = (ArrayList<Integer>) getIntent().getSerializableExtra("users_id");
		is_from_my_profile = getIntent().getBooleanExtra("from_my_profile", false);
		current_bundle = 0;
		users = new ArrayList<User>();
		// The adapter wraps the same users list that onSucceed appends to, so the activity and the
		// adapter see the same rows.
		adapter = new UserAdapter(this, R.layout.xml_item_user, users);

		// getting views
		header = (BaseHeader) findViewById(R.id.cell_header);
		loading_bar = (LoadingBar) findViewById(R.id.cell_loading_bar);
		tv_scroll_down = (TextView) findViewById(R.id.tv_scroll_down);
		
		// initialize them
		header.onFactory(this, title);
		header.setLeftButtonImage(R.drawable.icon_back);
		header.showRightButton(false);
		tv_scroll_down.setText(getIntent().getStringExtra("sroll_down"));

		// get list view
		setListAdapter(adapter);

		// setting listeners
		getListView().setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scroll_state)
			{
				// Hands the scroll state to the adapter, which redraws the visible rows with it.
				adapter.setScrollState(scroll_state);
			}

			public void onScroll(AbsListView view, int first_visible, int visible_count, int total_count)
			{				
				// Loads the next page when the last row is visible and the adapter holds exactly
				// current_bundle full pages. At first the count is 0 and 0*10 is 0, so the empty
				// list triggers the first load. After two full pages, 20 == 2*10 triggers a third.
				// A short page of, say, 17 rows gives 17 != 20, and loading stops.
				if ((first_visible + visible_count >= total_count) && adapter.getCount() == current_bundle * USER_BUNDLE)
				{
					loading_bar.show();
					loadUsers();
				}
			}
		});
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// check if we just subscribed/unsubscribed
		if (is_from_my_profile && getString(R.string.subscriptions).equals(getIntent().getStringExtra("title"))
				&& my_user.getSubscriptions().size() != users.size())
		{
			users.clear();
			// Reset together with the cleared list so that the next request sends start 0 and the
			// paging check compares against 0 again.
			current_bundle = 0;
			users_id = my_user.getSubscriptions();
			loading_bar.show();
			loadUsers();
		}
	}

	// -----------------------------------------------------------------------------------------------------------
	// ListView methods
	@Override
	protected void onListItemClick(AdapterView<?> list_view, View view, int position, long id)
	{
		// vibrate for 50 ms
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);

		Intent intent = null;
		// Comparing ids picks the own-profile screen or the other-user screen; both receive the
		// row's login under posted_by.
		boolean is_me = (my_user.getId() == users.get(position).getId());

		if (is_me)
		{
			intent = new Intent(this, UserScreen.class);
		}
		else
		{
			intent = new Intent(this, OtherUserScreen.class);
		}
		intent.putExtra("posted_by", users.get(position).getLogin());
		startActivity(intent);
	}

	// -----------------------------------------------------------------------------------------------------------
	// ComponentListener methods
	@Override
	public void onComponentsListener(Enums.Components component)
	{
		switch (component)
		{
		case ON_HEADER_BUTTON_LEFT:
			// The left header button acts as a back button.
			finish();
			break;
		default:
			break;
		}
	}

	// -----------------------------------------------------------------------------------------------------------
	// methods
	private void loadUsers()
	{
		new AsyncProcess(this, false)
		{
			// Users parsed on the background thread are held here and reach the shared list only
			// in onSucceed.
			private final ArrayList<User> loaded = new ArrayList<User>();
			@Override
			public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException
			{
				// add user ids and start
				OAHttpParams params = new MyUserAuthHttpParams();
				// The post below takes start from current_bundle before its increment, so the
				// first call sends 0 and leaves current_bundle at 1, and the next call sends 10.
				params.add("users_id", Utils.Implode(users_id, ","));
				
				// get users
				JSONObject json = OAHttpRequest.JSONPost("https://appserver.example/android_app_server/script_v126/get_users_from_ids.php", params.add(
						"start", current_bundle++ * USER_BUNDLE));
				
				// put users in array
				JSONArray posts = json.getJSONArray("users");
				for (int i = 0; i < posts.length(); i++)
				{
					loaded.add(new User((JSONObject) posts.get(i)));
				}
			}

			@Override
			public void onSucceed()
			{
				// After the append, the count that onScroll's paging check reads has grown by the
				// size of the page.
				users.addAll(loaded);
				adapter.update(users);
				loading_bar.hide();
			}

			@Override
			public void onIOFail()
			{
				Toast.makeText(UserListScreen.this, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
				// On a network failure the screen closes instead of keeping a partial list.
				finish();
			}
			
			@Override
			public void onIdentificationFail()
			{
				Toast.makeText(UserListScreen.this, R.string.session_expires, Toast.LENGTH_LONG).show();
				// The session has expired, so the login screen is opened on top; this screen is
				// not finished.
				startActivity(new Intent(UserListScreen.this, ConnexionScreen.class));
			}
		}.execute();
	}

	// -----------------------------------------------------------------------------------------------------------
	// adapter
	private class UserAdapter extends ArrayAdapter<User>
	{
		private final UserPhotoCache cache;
		private final LayoutInflater layout;
		private ArrayList<User> users;
		private int scroll_state;

		public UserAdapter(Context context, int text_view_res_id, ArrayList<User> users)
		{
			super(context, text_view_res_id, users);
			// Photos come from a cache held in GlobalCaches rather than one owned by this adapter.
			this.cache = GlobalCaches.user_photo;
			this.users = users;
			this.layout = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		// update array attached to this adapter
		public void update(ArrayList<User> found_users)
		{
			// Points getView at found_users and redraws the list.
			this.users = found_users;
			notifyDataSetChanged();
		}
		
		// empty array
		@Override
		public void clear()
		{
			// Empties the backing list without calling notifyDataSetChanged, so this call alone
			// does not redraw the list view.
			users.clear();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			ViewHolder view_holder;

			// try to recycle
			if (view == null)
			{
				view = layout.inflate(R.layout.xml_item_my_stat, null); // no
																				// parent
																				// because
																				// a
																				// list
																				// is
																				// not
																				// resizable
				view_holder = new ViewHolder();
				view_holder.iv = (ImageView) view.findViewById(R.id.iv_user_pic);
				view_holder.tv_username = (TextView) view.findViewById(R.id.tv_username);
				view_holder.tv_score = (TextView) view.findViewById(R.id.tv_score);
				view_holder.tv_reput = (TextView) view.findViewById(R.id.tv_reput);
				view_holder.tv_contrib = (TextView) view.findViewById(R.id.tv_contrib);
				view_holder.builder_username = new StringBuilder();
				view_holder.builder_score = new StringBuilder();
				view_holder.builder_reput = new StringBuilder();
				view_holder.builder_contrib = new StringBuilder();
			
				view.setTag(view_holder);
			}
			else
			{
				view_holder = (ViewHolder) view.getTag();
			}

			// get current user
			User user = users.get(position);
			if (user != null)
			{
				// A recycled row still shows the previous user's picture, so the default bitmap is
				// set first. The position is stored in the holder, which the photo request then
				// receives together with the position and scroll state.
				view_holder.position = position;
				
				// setting default photo then load the good one instead
				view_holder.iv.setImageBitmap(DefaultBitmaps.ic48_default_user_photo);
				// Each text goes through a StringBuilder kept in the holder, which is reset and
				// refilled on every bind.
				view_holder.tv_username.setText(OAStringHelper.resetAndAppend(view_holder.builder_username, user.getLogin()));
				view_holder.tv_score.setText(OAStringHelper.resetAndAppend(view_holder.builder_score, user.getFormattedScore()));
				view_holder.tv_reput.setText(OAStringHelper.resetAndAppend(view_holder.builder_reput, user.getFormattedReputation()));
				view_holder.tv_contrib.setText(OAStringHelper.resetAndAppend(view_holder.builder_contrib, user.getFormattedContribution()));
				
				// set user pic
				final String cache_id = String.valueOf(user.getId());
				// The user id, as a string, is the cache key for the photo.
				CacheHelper.setImageView(cache_id, cache, view_holder, position, scroll_state, null);
			}
			return view;
		}

		// ---------------------------------------------------------------------------------------------------
		// private class
		// view holder pattern
		private class ViewHolder extends BaseHolder
		{
			public TextView tv_username, tv_score, tv_reput, tv_contrib;
			public StringBuilder builder_username, builder_score, builder_reput, builder_contrib;
		}

		// when scroll in the list, we notify that the list has changed
		public void setScrollState(int scroll_state)
		{
			// notifyDataSetChanged sends the visible rows through getView again, so they are
			// rebound with the new scroll state.
			this.scroll_state = scroll_state;
			notifyDataSetChanged();
		}

	}
}
