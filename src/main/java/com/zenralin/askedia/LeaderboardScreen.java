/*
 * Shows a ranked list of users fetched from the server, sortable by score, reputation or
 * contributions. The state field picks the ordering, OnStateChanged turns it into a header icon, a
 * title and a filter string, and getLeaderboard posts that filter and refills the shared users
 * list when the request succeeds. Each tap on the right header button advances the state and
 * reloads. Tapping a row opens the user's own profile or another user's, and an unregistered user
 * is offered account creation instead.
 */
package com.zenralin.askedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.listener.OAListener;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.adapters.LeaderboardAdapter;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.dialogs.TwoButtonsDialog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.User;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @details Permet de consulter le leaderboard de l'utilisateur sur AsKedia 
 *
 */
public class LeaderboardScreen 
extends MyListActivity 
implements Listeners.ComponentsListener
{
	/**
	 * Filter values sent to the server as the "filter" parameter, one per LeaderboardState.
	 */
	private final String SCORE = "score";
	private final String REPUTATION = "reputation";
	private final String CONTRIBUTION = "contributions";

	/**
	 * Rows shown by the adapter; only onSucceed changes its contents, so a failed or cancelled
	 * load leaves it untouched.
	 */
	private final ArrayList<User> users = new ArrayList<User>();

	private BaseHeader header;

	/**
	 * Current ordering; it starts at ORDERED_BY_SCORE in onCreate and changes only through the
	 * right header button.
	 */
	private Enums.LeaderboardState state; 
	private LeaderboardAdapter adapter;

	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_leaderboard_screen;
	}

	@Override
	protected void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);

		// Only shows a retry dialog when offline; the first load below still starts either way.
		checkDeviceConnection();

		state   = Enums.LeaderboardState.ORDERED_BY_SCORE;
		adapter = new LeaderboardAdapter(this, R.layout.xml_leaderboard_item, users);
		header  = (BaseHeader) findViewById(R.id.cell_header);
		
		header.onFactory(this, new StringBuilder(getString(R.string.by)).append(" ").append(getString(R.string.score)).toString());
		header.setLeftButtonImage(R.drawable.icon_home);
		header.setRightButtonText(getString(R.string.sort));
		
		setListAdapter(adapter);

		// Passes the scroll state to the adapter; item positions are not used.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener () {
			@Override
			public void onScrollStateChanged(AbsListView view, int scroll_state) {
				adapter.setScrollState(scroll_state);
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {}
		});

		// Starts the first load, by score, now that the header and adapter exist.
		OnStateChanged();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		checkDeviceConnection();
	}

	/**
	 * Runs on every state change and always starts a new request, so each call refetches even if
	 * the ordering was already loaded.
	 */
	private void OnStateChanged(){
		switch(state){
		case ORDERED_BY_SCORE:
			header.setRightButtonImage(R.drawable.icon48_score);
			header.setTitle(new StringBuilder(getString(R.string.by)).append(" ").append(getString(R.string.score)).toString());
			getLeaderboard(SCORE);
			break;
		case ORDERED_BY_REPUTATION:
			header.setRightButtonImage(R.drawable.icon48_reput);
			header.setTitle(new StringBuilder(getString(R.string.by)).append(" ").append(getString(R.string.reputation)).toString());
			getLeaderboard(REPUTATION);
			break;
		case ORDERED_BY_CONTRIBUTION:
			header.setRightButtonImage(R.drawable.icon48_contrib);
			header.setTitle(new StringBuilder(getString(R.string.by)).append(" ").append(getString(R.string.contributions)).toString());
			getLeaderboard(CONTRIBUTION);
			break; 
		}
	}

	private void getLeaderboard(final String filter) 
	{
		// Cleared before the request so the previous ordering is not shown during the load.
		adapter.clear();
		new AsyncProcess(this, true) 
		{
			// Per-request buffer filled in doWork, so users is only replaced once the whole
			// response has parsed.
			private final ArrayList<User> loaded = new ArrayList<User>();
			@Override
			public void doWork() 
			throws IOException, URISyntaxException, JSONException, IdentificationException 
			{
				JSONObject output = OAHttpRequest.JSONPost("https://quiz-server.example/android_app_server/script_v126/get_leaderboard.php", 
						new MyUserAuthHttpParams()
						.add("filter", filter) 
						);
				
				// A response without a "users" array throws JSONException out of doWork.
				JSONArray js_users = output.getJSONArray("users");

				for(int i=0; i<js_users.length(); i++) {
					JSONObject js_user = js_users.getJSONObject(i);
					loaded.add(new User(js_user));
				}
			}

			@Override
			public void onSucceed() {
				// Replaces rather than appends, e.g. switching from score to reputation leaves
				// only the reputation rows.
				users.clear();
				users.addAll(loaded);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onIOFail() {
				Toast.makeText(LeaderboardScreen.this, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
				// Without a connection the screen closes after the message.
				finish();
			}

			@Override
			public void onIdentificationFail() 
			{
				Toast.makeText(LeaderboardScreen.this, R.string.session_expires, Toast.LENGTH_LONG).show();
				// Opens the login screen but leaves this screen open underneath.
				startActivity(new Intent(LeaderboardScreen.this, ConnexionScreen.class));
			}
		}
		.setOnCancelListener(new OAListener() {
			// Cancelling the load closes the screen.
			@Override
			public void callback() {
				finish();		
			}
		})
		.execute();
	}

	@Override
	public void onComponentsListener(Enums.Components component) 
	{
		switch (component)
		{
		case ON_TOKEN_EXPIRES: 
			onTokenExpires();
			break;

		case ON_HEADER_BUTTON_LEFT:
			finish();
			break;

		case ON_HEADER_BUTTON_RIGHT:
			// Cycles score, reputation, contributions, then back to score, so three taps return to
			// the first ordering.
			switch(state){
			case ORDERED_BY_SCORE:
				state = Enums.LeaderboardState.ORDERED_BY_REPUTATION;
				break;
			case ORDERED_BY_REPUTATION:
				state = Enums.LeaderboardState.ORDERED_BY_CONTRIBUTION;
				break;
			case ORDERED_BY_CONTRIBUTION:
				state = Enums.LeaderboardState.ORDERED_BY_SCORE;
				break;
			}  
			OnStateChanged();
			break;
		}
	}


	@Override
	protected void onListItemClick(AdapterView<?> list_view, View view, int position, long id) 
	{
		// Vibrates only when haptics are enabled in AppConfig.
		vibrate();
		
		// Unregistered users cannot open profiles; the left dialog button leads to account
		// creation and the right one just closes.
		if(!isMyUserRegistered()) 
		{
			new TwoButtonsDialog(this, R.string.lead_sc_register) {
				@Override
				public void onLeftButtonClick() {
					startActivity(new Intent(LeaderboardScreen.this, CreateAccountScreen.class));
					dismiss();
				}

				@Override
				public void onRightButtonClick() {
					dismiss();
				}
			}
			.show();
		}

		else 
		{
			final User user = users.get(position);
			// Matching ids mean the row is the current user, who gets UserScreen instead of
			// OtherUserScreen.
			final boolean is_me = (my_user.getId() == user.getId()) ? true : false;

			Intent intent = new Intent(this, (is_me) ? UserScreen.class : OtherUserScreen.class);
			// The target screen gets the user's login under the "posted_by" key.
			intent.putExtra("posted_by", user.getLogin());
			startActivity(intent);
		}
	}
}
