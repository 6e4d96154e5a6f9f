/*
 * An Android list adapter that shows question texts from a list of JSON objects, followed by one
 * footer row whose text and spinner reflect a progress state. getCount adds the footer unless the
 * state is NO_MORE_ITEM. getItemViewType gives every position past the list's end the footer type,
 * and getView builds a row of that type. setProgressViewContentType changes the state and
 * refreshes the list. setList and clear change the data without any refresh.
 */
package com.zenralin.askedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotro.composite.OAAutoResizeTextView;
import com.lannotro.debug.OALog;
import com.zenralin.askediafree.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchQuestionAdapter  extends BaseAdapter
{
    private final String TAG = getClass().getName();
    /**
     * Number of row layouts reported by getViewTypeCount: type 0 is a question row and type 1 is
     * the footer.
     */
    private final int ITEMS = 2;
    public enum ProgressViewContentType { DESCRIPTION, ERRORED, LOAD_MORE, LOADING, NO_MORE_ITEM };
    
    private ArrayList<Object> 			list;	
    private LayoutInflater              inflater;   
    private Context 					context;
    /**
     * Chooses the footer's text and whether getCount includes the footer at all; it starts as
     * LOAD_MORE.
     */
    private ProgressViewContentType     progress_view_content_type;
     
    public SearchQuestionAdapter(Context context, ArrayList<Object> list)
    {   
    	this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        progress_view_content_type = ProgressViewContentType.LOAD_MORE;
    }
    
    public void setList(ArrayList<Object> list)
    {
    	// Only swaps the reference, so the caller must call notifyDataSetChanged before the list
    	// view shows the new rows.
    	this.list = list;
    }
    
    @Override 
    public View getView(int position, View recycled_view, ViewGroup parent)
    {
    	// For example, with 3 questions in LOAD_MORE state, getCount is 4: positions 0 to 2 are
    	// type 0 and position 3 is type 1.
    	switch(getItemViewType(position))
    	{
    	case 0:
    		recycled_view = getDefaultItemView(recycled_view, position);
    		break;
    	case 1:
    		recycled_view = getLoadMoreItemView(recycled_view);
    		break;
    	}
    	return recycled_view;
    }
    
    private View getDefaultItemView(View recycled_view, int position)
    {
        // A fresh row is inflated on every call, and the recycled view passed in is ignored.
        recycled_view = inflater.inflate(R.layout.item_search_user, null);
        ImageView iv_pic = (ImageView)recycled_view.findViewById(R.id.iv_pic);
        TextView tv_username = (TextView)recycled_view.findViewById(R.id.tv_username);
    	try
    	{
    		// A missing "question" key throws JSONException, which is logged, and the row is
    		// returned without its text set.
    		JSONObject obj = (JSONObject)list.get(position);
    		// The user-search row layout is reused here with its picture hidden, because questions
    		// carry no image.
    		iv_pic.setVisibility(View.GONE);
    		tv_username.setText(obj.getString("question"));
    	}
    	catch(JSONException e)
    	{
    		OALog.e(TAG, "getDefaultItemView", e);
    	}
    	return recycled_view;
    }
    
    private View getLoadMoreItemView(View recycled_view)
    {
        recycled_view = inflater.inflate(R.layout.item_news_load_more, null);
        OAAutoResizeTextView text = (OAAutoResizeTextView)recycled_view.findViewById(R.id.tv_text);
        ProgressBar progress_bar = (ProgressBar)recycled_view.findViewById(R.id.progress_bar);
        // getCount leaves the footer out in NO_MORE_ITEM, so that state has no case here.
        switch(progress_view_content_type)
        {
        case LOAD_MORE:
            text.setVisibility(View.VISIBLE);
        	text.setText(context.getString(R.string.more));
        	progress_bar.setVisibility(View.INVISIBLE);
        	break;
        case LOADING:
            text.setVisibility(View.VISIBLE);
        	text.setText(context.getString(R.string.loading));
        	progress_bar.setVisibility(View.VISIBLE);
        	break;
        case ERRORED:
            text.setVisibility(View.VISIBLE);
        	text.setText(context.getString(R.string.retry));
        	progress_bar.setVisibility(View.INVISIBLE);
        	break;
        case DESCRIPTION:
            text.setVisibility(View.VISIBLE);
        	text.setText(context.getString(R.string.search_sc_question_description));
        	text.resizeText(500, 60);
        	progress_bar.setVisibility(View.INVISIBLE);
            break;
        }
    	return recycled_view;
    }
    
    public void setProgressViewContentType(ProgressViewContentType progress_view_content_type)
    {
    	this.progress_view_content_type = progress_view_content_type;
    	// Forces getCount to run again, so the footer appears or disappears with the new state.
    	notifyDataSetChanged();
    }
    
    public int getItemViewType(int position)
    {
    	// Positions at or past the list size map to the footer type.
    	return position < list.size() ? 0 : 1;
    }
    
    public int getCount()
    {
    	switch(progress_view_content_type)
    	{
    	case NO_MORE_ITEM:
    		return list.size();
    	default:
    		return list.size() + 1;
    	}
    }
    
    public void clear()
    {
    	list.clear();
    }
    
    public int getViewTypeCount()
    {
    	return ITEMS;
    }
    
    public Object getItem(int pos)
    {
    	return pos;
    }
    
    public long getItemId(int pos)
    {
    	return pos;
    }
    
    public boolean hasStableIds()
    {
    	return false;
    }
}
