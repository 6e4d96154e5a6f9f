/*
 * Shows one poster's questions in a list that loads in bundles of 20 when the user scrolls to the
 * end. SetupQuestionsList attaches the adapter and listeners, and it must be called after
 * inflation. Each load runs on a worker thread and then posts a message to a Handler. The Handler
 * pushes the questions list into the adapter and hides the loading panel. Item taps are forwarded
 * by position to the hosting Context, which must implement ListItemListener.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lannotro.debug.OALog;
import com.zenralin.askedia.adapters.QuestionAdapter;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askediafree.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProfileQuestionsList extends RelativeLayout {

	private final String TAG = this.getClass().getName();
	/**
	 * Counts the bundles requested so far. It starts at 0, so the first onScroll with an empty
	 * adapter meets the 0 * 20 == 0 test and starts the first load.
	 */
	private int current_quest_bundle;
	private ArrayList<Question> questions;
	private ListView questions_list;
	private RelativeLayout rela_loading;
	private Listeners.ListItemListener item_callback;
	private QuestionAdapter adapter;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrib
	 */
	public ProfileQuestionsList(Context context, AttributeSet attrib) {
		super(context, attrib);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compo_questions_list, this);

		// Casting the Context here throws ClassCastException if the host does not implement
		// ListItemListener.
		item_callback = (Listeners.ListItemListener) context;
		questions = new ArrayList<Question>();
		adapter = new QuestionAdapter(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		FindViews();
	}

	/**
	 * FindViews
	 */
	public void FindViews() {
		questions_list = (ListView) findViewById(R.id.lv_quest_list);
		rela_loading = (RelativeLayout) findViewById(R.id.rela_loading_questions);
	}

	/**
	 * GetQuestion
	 */
	public Question GetQuestion(int position) {
		// Reads the internal list, not the adapter; a position outside 0..GetSize()-1 throws
		// IndexOutOfBoundsException.
		return questions.get(position);
	}

	/**
	 * GetSize
	 */
	public int GetSize() {
		return questions.size();
	}

	/**
	 * SetQuestion
	 */
	public void SetQuestion(int position, Question question) {
		questions.set(position, question);
		// Without this notify, the list would keep drawing the old item at that position.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Populate Setup
	 */
	public void SetupQuestionsList(final String poster) {

		// The adapter is attached only here, so the list stays empty until this call.
		questions_list.setAdapter(adapter);

		/*
		 * Clic Listener
		 */
		questions_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adap_view, View view,
					int position, long id) {
				item_callback.onListItemListener(
						Enums.Components.USER_SC_QUESTIONS_LIST_ITEM, position);
			}
		});

		/*
		 * Scroll Listener
		 */
		questions_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView adap_view,
					int scroll_state) {
			}

			@Override
			public void onScroll(AbsListView v, int first, int visible,
					int total) {
				// Example: first=10, visible=10, total=20 gives 20 >= 20, so the list is at its
				// end.
				boolean is_scrolled_to_end = first + visible >= total;
				int adapter_size = adapter.getCount();
				// Load the next bundle of 20 once the previous one is full
				if (is_scrolled_to_end
						&& adapter_size == current_quest_bundle * 20) {

					// The bundle counter is raised at once inside loadQuestionsThread, so repeated
					// onScroll calls during a load need 20 more items and do not start another
					// load. A bundle shorter than 20 stops further loads.
					rela_loading.setVisibility(View.VISIBLE);
					loadQuestionsThread(poster);
				}
			}
		});

	}

	/**
	 * Load questions
	 */
	private void loadQuestionsThread(final String poster) {

		// Post-increment: the offset uses the old count, so the first call asks for start 0 and
		// the next for start 20.
		final int start = current_quest_bundle++ * 20;

		// The no-argument Handler binds to the Looper of the creating thread, which is the
		// scroll-callback thread, so the adapter and loading panel are updated on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				adapter.update(questions);
				adapter.notifyDataSetChanged();
				rela_loading.setVisibility(View.GONE);
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					/*
					 * Build HTTP Params
					 */
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("poster", poster));
					params.add(new BasicNameValuePair("start", String
							.valueOf(start)));

					// A message is sent on success and also in the catch block, so the loading
					// panel is hidden either way.
					handler.sendMessage(handler.obtainMessage());
				} catch (Exception e) {
					OALog.e(TAG, "loadQuestionsThread", e);
					handler.sendMessage(handler.obtainMessage());
				}
			}

		};
		thread.start();
	}
}
