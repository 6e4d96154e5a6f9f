/*
 * Shows the comments of one question as a list that grows by ten at a time as the user scrolls to
 * its end. Each batch is fetched from the server on a background task and appended to the shared
 * comments list, which is then passed to the adapter. onFactory must run after inflation and
 * resets paging for a question. From then on, the scroll listener drives loadComments, and adding
 * a comment triggers a full reset.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.adapters.CommentAdapter;
import com.zenralin.askedia.dialogs.AddCommentDialog;
import com.zenralin.askedia.dialogs.CommentDialog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Comment;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsList extends RelativeLayout implements View.OnClickListener, Listeners.ComponentsListener
{
	private final String TAG = this.getClass().getName();
	/**
	 * Number of comments per request; both the start offsets and the can-load test are multiples
	 * of it.
	 */
	private final int BUNDLE_SIZE = 10;
	private Listeners.ComponentsListener callback;
	private Question question;
	private Context context;
	private ListView list;
	private ArrayList<Comment> comments;
	private CommentAdapter adapter;
	/**
	 * Bundles requested so far, counting one still in flight: it is raised before the request is
	 * sent and lowered again only on an IO failure.
	 */
	private int current_comments_bundle;
	private RelativeLayout rela_loading;
	private Button btn_add_comment;
	
	
	public CommentsList(Context context, AttributeSet attrib)
	{
		super(context, attrib);
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
		.inflate(R.layout.compo_comments, this);
		this.context = context;
		// The hosting context must implement ComponentsListener, or this cast throws
		// ClassCastException while the view is built.
		callback = (Listeners.ComponentsListener)context;
	}
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// The list, adapter and views are set up here, so onFactory and loadComments must not be
		// called before inflation has finished.
		comments = new ArrayList<Comment>();
		adapter = new CommentAdapter(context);
		list = (ListView)findViewById(R.id.list);
		rela_loading = (RelativeLayout)findViewById(R.id.rela_loading);
		btn_add_comment = (Button)findViewById(R.id.btn_add_comment);
		btn_add_comment.setOnClickListener(this);
	}
	public void onFactory(final Question question)
	{
		this.question = question;
		adapter.OnFactory();
		comments.clear();
		// Clearing both the list and the counter makes the next load start again at offset 0.
		current_comments_bundle = 0;
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adap_view, View view, int pos, long id)
			{
				// Unregistered users only get a toast; pos is used directly as an index into
				// comments, in the order the batches were appended.
				if(!QuizdleUser.getInstance().isRegistered())
					Toast.makeText(context, R.string.quest_sc_not_register, Toast.LENGTH_SHORT).show();
				else
					new CommentDialog(context, comments.get(pos)).show();
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int first_visible, int visible_count, int total_count)
			{
				boolean end_reached = first_visible + visible_count >= total_count;
				// With 20 comments shown after 2 bundles, 20 == 2*10 and a load starts. The
				// counter is then 3, so further scroll events fail this test until the batch
				// arrives. A final batch of 7 leaves 27 != 30, which ends paging for good.
				boolean can_load_more = adapter.getCount() == current_comments_bundle * BUNDLE_SIZE;
				if(end_reached && can_load_more)
				{
					rela_loading.setVisibility(VISIBLE);
					loadComments();					
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				
			}
		});
	}
	public void onStateChanged(Enums.QuestionState state)
	{
		switch(state)
		{
		 case ON_ASK:
			 setVisibility(GONE);
			 break;
		 case ON_FINISH_ANSWERS:
			 setVisibility(GONE);
			 break;
		 case ON_FINISH_INFOS:
			 setVisibility(GONE);
			 break;
		 case ON_FINISH_COMMENTS:
			 setVisibility(VISIBLE);
			 break;
		}
	}
	
	public Comment getComment(int i)
	{
		return comments.get(i);
	}
	public int getSize()
	{
		return comments.size();
	}
	public CommentAdapter getAdapter()
	{
		return adapter;
	}
	public void updateAdapter()
	{
		adapter.Update(comments);
	}
	public void loadComments()
	{
		// The post-increment takes the offset from the old count: after 2 bundles, start is 20 and
		// the count becomes 3.
		final int start = current_comments_bundle++ * BUNDLE_SIZE;
		final ArrayList<Comment> loaded = new ArrayList<Comment>();
		new AsyncProcess(context, false)
		{
			@Override
			public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException
			{
			    JSONArray comments_array = OAHttpRequest.JSONPost("https://quiz-server.example/android_app_server/script_v126/get_comments.php",
			    		new MyUserAuthHttpParams()
				   	   		.add("question_id", String.valueOf(question.getId()))
			    		    .add("start", String.valueOf(start)))
				    		    .getJSONArray("comments");
			    // Results go into the local loaded list on the worker, and are merged into
			    // comments only in onSucceed.
			    for(int i = 0; i < comments_array.length(); ++i)
			    	loaded.add(new Comment((JSONObject)comments_array.get(i)));
			}
			@Override
			public void onSucceed()
			{
				// Appending keeps the earlier pages, so the adapter count matches bundles*10 only
				// while every page has been full.
				comments.addAll(loaded);
				adapter.Update(comments);
				adapter.notifyDataSetChanged();
				rela_loading.setVisibility(View.GONE);
				callback.onComponentsListener(Enums.Components.ON_COMMENTS_LOAD);
			}
			@Override public void onIdentificationFail() {}
			@Override public void onIOFail()
			{
				// INVISIBLE keeps the list's layout, so no new onScroll starts the same load again at once.
				current_comments_bundle--;
				rela_loading.setVisibility(View.INVISIBLE);
			}
		}.execute();
	}
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		 case R.id.btn_add_comment:
			 if(QuizdleUser.getInstance().isRegistered())
				 new AddCommentDialog(context, this, question).show();
			 else
				 Toast.makeText(context, R.string.quest_sc_not_register, Toast.LENGTH_SHORT).show();
			 break;
		}
	}
	@Override
	public void onComponentsListener(Enums.Components component)
	{
		switch(component)
		{
		 // Once a new comment is validated, the list is reset and reloaded from offset 0, so the
		 // new comment is fetched with the rest.
		 case QUEST_SC_DIAL_ADD_COMMENT_VALIDATION:
			 onFactory(question);
			 break;
		}
	}
}
