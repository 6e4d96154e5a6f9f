/*
 * Shows one user's questions as a list that is fetched from a server page by page as the user
 * scrolls to its end. Reaching the bottom of the list calls LoadQuestionsThread behind a lock. It
 * posts the user id and the current offset from bundle_helper and parses the returned array into
 * the shared questions bundle. On success it refreshes the adapter and advances the offset, and
 * each of its three callbacks hides the loading panel and reopens the lock. Tapping a row opens an
 * editor or a viewer, and an edited question comes back through onActivityResult to replace its
 * old entry.
 */
package com.zenralin.askedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.adapters.QuestionAdapter;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.BundleHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.models.QuestionsBundle;
import com.zenralin.askedia.utils.Lock;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionsScreen extends MyListActivity implements Listeners.ComponentsListener
{
	private QuestionAdapter adapter;
	private QuestionsBundle questions;
	private int saved_scroll_state;
	/**
	 * Closed while a request is running, so the many onScroll calls that fire during one gesture
	 * cannot start overlapping loads.
	 */
	private final Lock lock = new Lock();            // Handles multiple query
	/**
	 * Its size() is sent as the start offset of the next page and compared with the adapter count
	 * before a load. It only moves forward through sizeAndNext() after a successful load.
	 */
	private final BundleHelper bundle_helper         // range keeper
		= new BundleHelper(BundleHelper.BASE_BUNDLE_SIZE);
	private boolean from_my_profile;
	private BaseHeader header;
	private RelativeLayout rela_loading;
	/**
	 * Request code for the editor screen, matched again in onActivityResult to pick up the edited
	 * question.
	 */
	public  final static int FROM_EDIT_MY_QUESTION   = 1000;


	@Override
	public int setActivityLayoutResource() { return R.layout.xml_screen_questions; }

	//#######################################################################
	//##################################################### Entry ###########
	//#######################################################################

	@Override
	public void onCreate(Bundle saved_instance_state)
	{
		super.onCreate(saved_instance_state);
		checkDeviceConnection();
		displayGoogleAds();
		// Decides on each tap whether the editor or the read-only question screen is opened.
		from_my_profile = getIntent().
			getBooleanExtra("from_my_profile", false);
		// init
		questions = new QuestionsBundle();
		adapter = new QuestionAdapter(this);
		header = (BaseHeader)findViewById(R.id.cell_header);
		rela_loading = (RelativeLayout) findViewById(R.id.rela_loading);
		header.onFactory(this, getString(R.string.my_questions));
		header.setLeftButtonImage(R.drawable.icon_back);
		header.showRightButton(false);
		// setup
		SetUpQuestionsList();
	}

	//#######################################################################
	//#################################### Base Activity Life Cycle #########
	//#######################################################################

	//******************************************************************* Restart
	@Override
	public void onRestart()
	{
		super.onRestart();
		checkDeviceConnection();
		adapter.notifyDataSetChanged();
	}

	//#######################################################################
	//##################################### Setup ###########################
	//#######################################################################

	//********************************************************* SetUpQuestionsList 
	public void SetUpQuestionsList()
	{
		// setup
		questions.clear();
		// Resets the list, the adapter and the range to empty. No load is started here: with an
		// empty list onScroll sees 0 + 0 >= 0, so load_more is already true and the first page can
		// start there.
		adapter.update(questions.getBundle());
		bundle_helper.clear();
		setListAdapter(adapter);

		getListView().setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int first_visible, int visible_count, int total_count)
			{
				// True once the last visible row reaches the end: with first_visible 12,
				// visible_count 8 and total_count 20, 12 + 8 >= 20.
				boolean load_more = ((first_visible + visible_count) >= total_count) ? true : false;
				// A new page is requested only when the adapter's count equals the tracked range
				// size.
				boolean all_loaded = adapter.getCount() == bundle_helper.size();
				if(load_more && lock.isOpen() && all_loaded)
				{
					// The lock is closed before the panel is shown and the request starts, so
					// later scroll events in the same gesture fail the isOpen check.
					lock.close();
					rela_loading.setVisibility(View.VISIBLE);
					LoadQuestionsThread();
				}
			}

			public void onScrollStateChanged(AbsListView view, int cur_scroll_state)
			{
				// True only when a fling has just come to rest, that is, the previous state was
				// FLING and the new one is IDLE.
				boolean settled = (saved_scroll_state == AbsListView.OnScrollListener.SCROLL_STATE_FLING &&
					cur_scroll_state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) ? true : false;
				adapter.setScrollState(cur_scroll_state, settled);
				// Kept so the next state change can be compared with this one.
				saved_scroll_state = cur_scroll_state;
			}
		});
	}

	//#######################################################################
	//################################################### InteractionList ###
	//#######################################################################

	//************************************************************* Event Click 
	@Override
	protected void onListItemClick(AdapterView<?> list_view, View view, int position, long id)
	{
		vibrate();
		if(from_my_profile)
		{
			Intent intent = new Intent(this, EditQuestionScreen.class);
			intent.putExtra("from", 11);
			// The row position is used directly as the index into questions, and it is passed on
			// so the result can overwrite that same slot.
			intent.putExtra("my_question", questions.GetQuestion(position));
			intent.putExtra("question_position", position);
			startActivityForResult(intent, FROM_EDIT_MY_QUESTION);
		}
		else
		{
			Intent intent = new Intent(this, UserQuestionScreen.class);
			intent.putExtra("my_question", questions.GetQuestion(position));
			startActivity(intent);
		}
	}

	//#######################################################################
	//######################################################## Threads ######
	//#######################################################################

	//*********************************************************** Load questions 
	private void LoadQuestionsThread()
	{
		new AsyncProcess(this, false)
		{
			@Override
			public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException
			{
				// Falls back to 0 when the launching intent carries no user id.
				int user_id = getIntent().getIntExtra("user_id", 0);

				String url = "https://quiz-app.example/android_app_server/script_v126/get_question_from_user_id.php";
				OAHttpParams p = new MyUserAuthHttpParams()
					.add("user_id", user_id)
					.add("start", bundle_helper.size());
				JSONObject jobj = OAHttpRequest.JSONPost(url, p);
				JSONArray jarr = jobj.getJSONArray("questions");
				// Fills the shared questions bundle. The adapter only sees the new data once
				// onSucceed calls update.
				questions.fromJSON(jarr);
			}

			//**************************************************************** Callback
			@Override
			public void onSucceed()
			{
				// Warns the user when the bundle holds no questions after the load.
				if(questions.IsEmpty())
					Toast.makeText(getBaseContext(), R.string.fav_sc_no_fav, Toast.LENGTH_LONG).show();
				adapter.update(questions.getBundle());
				// Only the success path advances the range. After a failure the next scroll sends
				// the same start offset again, so it retries the same page.
				bundle_helper.sizeAndNext();
				rela_loading.setVisibility(View.GONE);
				lock.open();
			}

			//******************************************************** Callback error
			@Override
			public void onIOFail()
			{
				Toast.makeText(getBaseContext(), R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
				rela_loading.setVisibility(View.GONE);
				// Reopening the lock lets the next scroll to the bottom retry the request.
				lock.open();
			}

			//******************************************************** Callback error
			@Override
			public void onIdentificationFail()
			{
				Toast.makeText(QuestionsScreen.this, R.string.session_expires, Toast.LENGTH_LONG).show();
				// Sends the user to the connection screen. The lock is still reopened, so this
				// screen stays usable if the user comes back.
				startActivity(new Intent(QuestionsScreen.this, ConnexionScreen.class));
				rela_loading.setVisibility(View.GONE);
				lock.open();
			}
		}.execute();
	}

	//#######################################################################
	//########################################################## Callback ###
	//#######################################################################

	//************************************************** onActivityResult 
	@Override
	public void onActivityResult(int request_code, int result_code, Intent data)
	{
		// Results other than RESULT_OK are ignored, so cancelling the editor leaves the list
		// unchanged.
		if (result_code == RESULT_OK)
		{
			switch (request_code)
			{
				case FROM_EDIT_MY_QUESTION:
					OALog.i(TAG, "onActivityResult", "FROM_MY_QUESTION");
					final Question res_q = (Question) data.getSerializableExtra("my_question");
					// Replace the old object from the list
					int pos = data.getIntExtra("question_position", -1);
					questions.getBundle().set(pos, res_q);
					adapter.notifyDataSetChanged();
					break;
			}
		}
	}

	//########################################################################
	//#################################################### Header Callback ###
	//########################################################################

	//*************************************************** onComponentsListers 
	@Override
	public void onComponentsListener(Enums.Components component)
	{
		switch(component)
		{
			case ON_HEADER_BUTTON_LEFT:
				// The header's left button is the back arrow set in onCreate, and it simply closes
				// this screen.
				finish();
				break;
		}
	}
}
