/*
 * Lists the user's favorite questions page by page, fetching the next page from the server when
 * the list is scrolled to its end. current_bundle counts loaded pages and sets the request offset,
 * and on_load blocks overlapping requests. Tapping a row opens FavoriteQuestionScreen for a
 * result; if the question comes back no longer a favorite, the list is emptied and paging starts
 * again from zero.
 */
package com.zenralin.askedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.adapters.QuestionAdapter;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.QuestionsBundle;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteScreen extends MyListActivity implements Listeners.ComponentsListener {

	private QuestionAdapter adapter;
	private QuestionsBundle questions;
	/**
	 * Number of pages loaded so far; the next request starts at current_bundle *
	 * QuestionsBundle.SIZE.
	 */
	private int current_bundle;
	/**
	 * Static, so it is shared by every instance of this screen; onCreate resets it to 0.
	 */
	private static int on_load;
	private RelativeLayout rela_loading;
	private BaseHeader header;
	
	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_favorite_screen;
	}
	
	@Override
	public void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);
		
		displayGoogleAds();
		
		questions = new QuestionsBundle();
		adapter = new QuestionAdapter(this);
		on_load = 0;
		
		header = (BaseHeader) findViewById(R.id.cell_header);
		header.setTitle(getString(R.string.fav_sc_title));
		header.showRightButton(false);
		
		rela_loading = (RelativeLayout) findViewById(R.id.rela_loading);
		
		setListAdapter(adapter);
		
		setQuestionBundle();
		
		// On scroll listener
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(final AbsListView view, final int scroll_state) {}
			
			@Override
			public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				// True once the last visible row reaches the end; an empty list gives 0 + 0 >= 0,
				// so it is true then too.
				final boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
				
				// Only fetches when every loaded page was full: after two full pages the count is
				// 2 * SIZE and a third is requested, but if the last page was short the count
				// falls below current_bundle * SIZE and paging stops.
				if (loadMore && on_load == 0 && adapter.getCount() == (current_bundle * QuestionsBundle.SIZE )) {
					// Raised before the async request starts so further scroll events skip until a
					// handler resets it.
					on_load++;
					rela_loading.setVisibility(View.VISIBLE);
					loadQuestionBundle();
				}
			}
		});
	}
	
	public void setQuestionBundle() {
		// With the list emptied and current_bundle at 0, the scroll check passes again (0 == 0 *
		// SIZE), so the next scroll event fetches from the start.
		questions.clear();
		adapter.update(questions.getBundle());
		current_bundle = 0;
	}
	
	@Override
	public void onComponentsListener(Enums.Components component) {
		// Vibrates for every component event, including those the switch ignores.
		vibrate();
		switch (component) {
		case ON_TOKEN_EXPIRES:
			onTokenExpires();
			break;
			
		case ON_HEADER_BUTTON_LEFT:
			finish();
			break;
		default:break;
		}
	}
	
	@Override
	protected void onListItemClick(final AdapterView<?> list_view, final View view, final int position, final long id) {
		vibrate();
		
		/* startActivity */
		final Intent intent = new Intent(this, FavoriteQuestionScreen.class);
		// The position indexes questions directly, so the adapter rows must stay in the bundle's
		// order.
		intent.putExtra("my_question", questions.GetQuestion(position));
		// Request code 15 is matched in onActivityResult.
		startActivityForResult(intent, 15);
	}
	
	private void loadQuestionBundle() {
		
		new AsyncProcess(this, false) {
			
			@Override
			public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				/* Get Bundle From JSON */
				JSONObject obj = OAHttpRequest.JSONPost("https://quiz-server.example/android_app_server/script_v126/get_favorite_questions.php", new MyUserAuthHttpParams()
					.add("start", current_bundle * QuestionsBundle.SIZE));
				
				questions.fromJSON(obj.getJSONArray("favorite_questions"));
			}
			
			@Override
			public void onSucceed() {
				// When questions is empty after the fetch, on_load stays at 1, so scrolling
				// requests nothing more.
				if (!questions.IsEmpty()) {
					adapter.update(questions.getBundle());
					current_bundle++;
					on_load = 0;
				} else {
					Toast.makeText(getBaseContext(), R.string.fav_sc_no_fav, Toast.LENGTH_LONG).show();
				}
				rela_loading.setVisibility(View.GONE);
			}
			
			@Override
			public void onIOFail() {
				Toast.makeText(getBaseContext(), R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
				rela_loading.setVisibility(View.GONE);
				// Reset after a network failure so a later scroll retries the same page.
				on_load = 0;
			}
			
			@Override
			public void onIdentificationFail() {
				Toast.makeText(FavoriteScreen.this, R.string.session_expires, Toast.LENGTH_LONG).show();
				
				// Sends the user to ConnexionScreen to sign in again when authentication fails.
				final Intent intent = new Intent(FavoriteScreen.this, ConnexionScreen.class);
				startActivity(intent);
			}
			
		}.execute();
	}

	
	@Override
	public void onActivityResult(final int request_code, final int result_code, final Intent data) {

		// Cancelled results are ignored, so the list is kept as it is.
		if (result_code == RESULT_OK) {
			switch (request_code) {
			case 15:
				// Defaults to true, so a result without the extra leaves the list unchanged.
				final boolean is_fav = data.getBooleanExtra("is_fav", true);
				if (!is_fav) {
					setQuestionBundle();
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Checks connectivity each time the user returns to this screen.
		checkDeviceConnection();
	}
}
