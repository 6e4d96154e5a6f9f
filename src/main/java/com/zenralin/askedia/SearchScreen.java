/*
 * Runs a search over users or questions. Each edit restarts a one-second timer, and when it fires
 * with at least 3 trimmed characters the shared list and paging counter are reset and a first page
 * is requested. Results from the endpoint chosen by state are appended to one list that both
 * adapters wrap, and only the adapter matching state is shown. The header dialog switches state, a
 * load-more row fetches the next page, and tapping a result opens a user or question screen, or
 * offers account creation to unregistered users.
 */
package com.zenralin.askedia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.network.async.OAJSONProcess;
import com.zenralin.askedia.adapters.SearchQuestionAdapter;
import com.zenralin.askedia.adapters.SearchUserAdapter;
import com.zenralin.askedia.dialogs.TwoButtonsDialog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.BundleHelper;
import com.zenralin.askedia.starter.QuestionScreenStarter;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchScreen extends MyListActivity implements View.OnClickListener, TextWatcher{

	/**
	 * Supplies the "start" value of every request through sizeAndNext(), and is cleared whenever a
	 * new query or mode begins so paging restarts.
	 */
	private BundleHelper bundle;
	/**
	 * Holds the JSONObject results that both adapters share, and onDefaultItemClick indexes it
	 * with the list position, so its contents must always belong to the mode in state.
	 */
	private ArrayList<Object> list;
	private SearchUserAdapter user_adapter;
	private SearchQuestionAdapter question_adapter;
	
	private EditText et_search;
	private RelativeLayout rela_more;
	
	/**
	 * Chooses the shown adapter, the endpoint and the click handling; it starts as user search to
	 * match the adapter set in onCreate.
	 */
	private Enums.SearchState state;
	/**
	 * Keeps the latest request so a new query or a click can cancel it with cancel(false), which
	 * does not interrupt a running task.
	 */
	private AsyncTask<String, Void, JSONObject> search;
	
	/**
	 * In milliseconds, as postDelayed expects, so the search waits for a one-second pause in
	 * typing.
	 */
	private final int SEARCH_DELAY = 1000;
	/**
	 * Built during activity construction, so it posts the runnable to the main thread's looper.
	 */
	private Handler handler = new Handler(); 
	// Runs the search once typing has paused, if at least 3 characters were entered
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			OALog.i(TAG, "run", "SEARCH = " + getSearch());
			// The text is trimmed, so "  ab " counts as 2 characters and starts no search, while
			// "abc" does.
			if(getSearch().length() >= 3){
				// The old request is cancelled and the list and counter are emptied before
				// loading, so the new query starts at the first page.
				if(search != null) search.cancel(false);
				list.clear();
				bundle.clear();
				loadBundle();
			}
		}
	};
	

	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_screen_search;
	}
	
	@Override
	protected void onCreate(Bundle saved_instance_state){
		super.onCreate(saved_instance_state);
		checkDeviceConnection();
		displayGoogleAds();
		
		state = Enums.SearchState.ON_USER_SEARCH;
		bundle = new BundleHelper(BundleHelper.BASE_BUNDLE_SIZE);
		list = new ArrayList<Object>();
		
		et_search = (EditText) findViewById(R.id.et_search); 
		et_search.addTextChangedListener(this);
		
		rela_more = (RelativeLayout) findViewById(R.id.rela_more);
		rela_more.setOnClickListener(this);
		
		// Both adapters wrap the same list, so switching adapters never copies data.
		user_adapter = new SearchUserAdapter(this, list);
		question_adapter = new SearchQuestionAdapter(this, list);
		
		user_adapter.setProgressViewContentType(SearchUserAdapter.ProgressViewContentType.DESCRIPTION);
		question_adapter.setProgressViewContentType(SearchQuestionAdapter.ProgressViewContentType.DESCRIPTION);
		setListAdapter(user_adapter);
		
		// Only the user adapter receives the scroll state, and the question adapter is never told
		// about it.
		getListView().setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scroll_state) {
				user_adapter.setScrollState(scroll_state);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}
	
	@Override
	public void onClick(View view) {
		vibrate();
		// Every click empties the results and cancels any request before the mode dialog opens,
		// even if the dialog is dismissed.
		clear();
		
		int id = view.getId();
		
		if(id == R.id.rela_more){
			onHeaderMoreButtonClick();
		}
	}
	
	@Override
	protected void onListItemClick(AdapterView<?> list_view, View view, int position, long id) {
		int type;
		
		// The view type is read from the adapter that matches state, because that adapter is the
		// one shown.
		if(state == Enums.SearchState.ON_USER_SEARCH)
			type = user_adapter.getItemViewType(position);
		else
			type = question_adapter.getItemViewType(position);
		
		switch(type){
			case ITEM_DEFAULT : onDefaultItemClick(position); break;
			// The load-more row fetches the next page for the same query, using the counter that
			// the previous page advanced.
			case ITEM_LOAD_MORE : loadBundle(); break;
			default : break;
		}
	}

	private void onHeaderMoreButtonClick(){
		// The item order must match the switch below: index 0 selects users and index 1 selects
		// questions.
		CharSequence[] items = {getString(R.string.users), getString(R.string.questions)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				vibrate();
				// The paging counter was already reset by clear() in onClick, so only the list
				// needs emptying here.
				list.clear();
				user_adapter.setProgressViewContentType(SearchUserAdapter.ProgressViewContentType.DESCRIPTION);
				question_adapter.setProgressViewContentType(SearchQuestionAdapter.ProgressViewContentType.DESCRIPTION);
				
				switch(which){
					case 0 :
						state = Enums.SearchState.ON_USER_SEARCH;
						setListAdapter(user_adapter);
					break;
					case 1 :
						state = Enums.SearchState.ON_QUESTION_SEARCH;
						setListAdapter(question_adapter);
					break;
					default : break;
				}
				OALog.i(TAG, "onHeaderMoreButtonClick.onClick", "SEARCH STATE = " + state);
			}
		});
		AlertDialog dial = builder.create();
		dial.show();
	}
	
	private void loadBundle(){
		switch(state){
			case ON_USER_SEARCH : loadUserBundle(); break;
			case ON_QUESTION_SEARCH : loadQuestionBundle(); break;
			default: break;
		}
	}
	
	private void loadUserBundle(){
		user_adapter.setProgressViewContentType(SearchUserAdapter.ProgressViewContentType.LOADING);
		search = new OAJSONProcess(){
			// Records the list size when the request starts so onSucceed can tell whether this
			// page added anything.
			private int list_size_before_load;
			@Override
			public JSONObject doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				list_size_before_load = list.size();
				return OAHttpRequest.JSONPost("https://quiz.example/android_app_server/script_v126/search_user.php", new MyUserAuthHttpParams()
					.add("search", getSearch())
					.add("start", bundle.sizeAndNext()));
			}
			@Override
			public void onSucceed(JSONObject obj) throws JSONException {
				JSONArray array = obj.getJSONArray("users");
				for(int i = 0; i < array.length(); i++)
					list.add((JSONObject)array.get(i));
				user_adapter.setList(list);
				// If the list held 20 items and the response array is empty, 20 == 20 gives
				// NO_MORE_ITEM; if it adds 10, the row shows LOAD_MORE.
				user_adapter.setProgressViewContentType(list_size_before_load == list.size() ? SearchUserAdapter.ProgressViewContentType.NO_MORE_ITEM : SearchUserAdapter.ProgressViewContentType.LOAD_MORE);
			}
			@Override
			public void onIOFail() {
				// A network failure leaves the list as it was and shows the row as errored;
				// tapping the row (ITEM_LOAD_MORE) retries the same page.
				user_adapter.setProgressViewContentType(SearchUserAdapter.ProgressViewContentType.ERRORED);
				Toast.makeText(SearchScreen.this, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

	private void loadQuestionBundle(){
		question_adapter.setProgressViewContentType(SearchQuestionAdapter.ProgressViewContentType.LOADING);
		search = new OAJSONProcess(){
			private int list_size_before_load;
			@Override
			public JSONObject doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				list_size_before_load = list.size();
				return OAHttpRequest.JSONPost("https://quiz.example/android_app_server/script_v126/search_question.php", new MyUserAuthHttpParams()
					.add("search", getSearch())
					.add("start", bundle.sizeAndNext()));
			}
			@Override
			public void onSucceed(JSONObject obj) throws JSONException {
				question_adapter.setProgressViewContentType(SearchQuestionAdapter.ProgressViewContentType.LOAD_MORE);
				JSONArray array = obj.getJSONArray("questions");
				for(int i = 0; i < array.length(); i++)
					list.add((JSONObject)array.get(i));
				question_adapter.setList(list);
				question_adapter.setProgressViewContentType(list_size_before_load == list.size() ? SearchQuestionAdapter.ProgressViewContentType.NO_MORE_ITEM : SearchQuestionAdapter.ProgressViewContentType.LOAD_MORE);
			}
			@Override
			public void onIOFail() {
				question_adapter.setProgressViewContentType(SearchQuestionAdapter.ProgressViewContentType.ERRORED);
				Toast.makeText(SearchScreen.this, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

	private void onDefaultItemClick(final int position){
		vibrate();
		// Unregistered users get a dialog instead of navigation: the left button opens account
		// creation and the right one only closes the dialog.
		if(!isMyUserRegistered()){
			new TwoButtonsDialog(this, R.string.lead_sc_register){
				@Override
				public void onLeftButtonClick() {
					startActivity(new Intent(SearchScreen.this, CreateAccountScreen.class));
					dismiss();
				}
				@Override
				public void onRightButtonClick() { dismiss(); }
			}.show();
		}
		else{
			switch(state){
				case ON_USER_SEARCH :
					try{
						JSONObject obj = ((JSONObject)list.get(position));
						// Compares the result's "_id" with the signed-in user's id to open the
						// user's own screen instead of another user's.
						boolean is_me = my_user.getId() == obj.getInt("_id");
						Intent intent = new Intent(this, is_me ? UserScreen.class : OtherUserScreen.class);
						intent.putExtra("from", 14);
						intent.putExtra("posted_by", obj.getString("login"));
						startActivity(intent);
					}catch(JSONException e){ OALog.e(TAG, "onListItemClick", e);}
				break;
				case ON_QUESTION_SEARCH :
					try{
						JSONObject obj = ((JSONObject)list.get(position));
						new QuestionScreenStarter(this, obj.getInt("_id"), 16).process();
					}catch(JSONException e){}
				break;
				default :
				break;
			}
		}
	}
	
	/**
	 * Resets all search state: it cancels the request, the paging counter, the shared list and
	 * both adapters.
	 */
	private void clear(){
		if(search != null) search.cancel(false);
		bundle.clear();
		list.clear();
		user_adapter.clear();
		question_adapter.clear();
	}
	
	private String getSearch(){
		// Trimming keeps leading and trailing spaces from counting toward the 3-character minimum.
		return et_search.getText().toString().trim();
	}
	

	@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Removing the pending runnable before each edit and reposting it after means typing "cat"
		// quickly triggers one search, one second after the "t".
		handler.removeCallbacks(runnable);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		handler.postDelayed(runnable, SEARCH_DELAY);
	}
}
