/*
 * An Android list adapter that shows users from a list of JSON objects, with each row holding a
 * login name and a photo, followed by one footer row that reflects a progress state. User rows are
 * recycled through a ViewHolder kept in the view's tag. The photo is requested through CacheHelper
 * from the shared user-photo cache, keyed by the user's "_id". The caller reports the list's
 * scroll state through setScrollState, and it is passed along with each image request. The footer,
 * the row count and the state handling follow the same rules as the question adapter.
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
import com.lannotro.helper.OAStringHelper;
import com.zenralin.askedia.helper.CacheHelper;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askedia.resources.LinkedCache;
import com.zenralin.askediafree.R;
import com.zenralin.rendering.DefaultBitmaps;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserAdapter extends BaseAdapter
{
	private final String TAG = getClass().getName();
    private final int ITEMS = 2;
	/**
	 * Last value passed to setScrollState, forwarded to CacheHelper.setImageView for each bound
	 * row; it is 0 until it is first set.
	 */
	private int scroll_state;
    /**
     * The shared user-photo cache from GlobalCaches, taken once in the constructor.
     */
    private LinkedCache cache;
    
    public enum 
    ProgressViewContentType 
    { 
    	DESCRIPTION, 
    	ERRORED, 
    	LOAD_MORE, 
    	LOADING, 
    	NO_MORE_ITEM 
    };
    
    private LayoutInflater              inflater;   
    private Context 					context;
    private ArrayList<Object> 			list;	
    private ProgressViewContentType     progress_view_content_type;
     
    public SearchUserAdapter(Context context, ArrayList<Object> list)
    {   
    	this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.list = list;
        cache = GlobalCaches.user_photo;
        progress_view_content_type = ProgressViewContentType.LOAD_MORE;
    }
    
    public void setList(ArrayList<Object> list)
    {
    	this.list = list;
    }
    
    @Override 
    public View getView(int position, View recycled_view, ViewGroup parent)
    {
    	switch(getItemViewType(position))
    	{
    	case 0:
    		recycled_view = getDefaultItemView(position, recycled_view);
    		break;
    	case 1:
    		recycled_view = getLoadMoreItemView(recycled_view);
    		break;
    	}
    	return recycled_view;
    }
    
    private View getDefaultItemView(int position, View recycled_view)
    {
    	ViewHolder holder;
    	// Reuse only works because getViewTypeCount separates the two types, so the list view
    	// hands back only type-0 views here, and those carry a ViewHolder tag.
    	if(recycled_view == null)
    	{
    		recycled_view = inflater.inflate(R.layout.item_search_user, null);
    		holder = new ViewHolder();
    		holder.iv = (ImageView)recycled_view.findViewById(R.id.iv_pic);
            holder.tv_username = (TextView)recycled_view.findViewById(R.id.tv_username);
            // Each row keeps its own StringBuilder, which is refilled through resetAndAppend when
            // the row is bound again.
            holder.builder_username = new StringBuilder();
            recycled_view.setTag(holder);
    	}
    	else
    	{
    		holder = (ViewHolder)recycled_view.getTag();
    	}
    	try
    	{
    		JSONObject obj = (JSONObject)list.get(position);
    		// The user's "_id" serves as the image key for the cache lookup.
    		String url = obj.getString("_id");
        	
    		// The holder records the position it now shows before the image request, which
    		// receives the same position.
    		holder.position = position;
        	holder.tv_username.setText(OAStringHelper.resetAndAppend(holder.builder_username, obj.getString("login")));
    		// The default photo is set first, so a recycled row does not keep showing the previous
    		// user's picture while the cached one is looked up.
    		holder.iv.setImageBitmap(DefaultBitmaps.ic48_default_user_photo);
        	CacheHelper.setImageView(url, cache, holder, position, scroll_state, null);
    	}
    	catch(JSONException e)
    	{
    		OALog.e(TAG, "getDefaultItemView", e);
    	}
    	return recycled_view;
    }
    
    private View getLoadMoreItemView(View recycled_view)
    {
        // The footer is inflated fresh on every call rather than recycled.
        recycled_view = inflater.inflate(R.layout.item_news_load_more, null);
        OAAutoResizeTextView text = (OAAutoResizeTextView)recycled_view.findViewById(R.id.tv_text);
        ProgressBar progress_bar = (ProgressBar)recycled_view.findViewById(R.id.progress_bar);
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
        	// The DESCRIPTION footer shows the user-search description text.
        	text.setText(context.getString(R.string.search_sc_user_description));
        	text.resizeText(500, 60);
        	progress_bar.setVisibility(View.INVISIBLE);
            break;
        }
    	return recycled_view;
    }
    
    public void setProgressViewContentType(ProgressViewContentType progress_view_content_type)
    {
    	this.progress_view_content_type = progress_view_content_type;
    	notifyDataSetChanged();
    }
    
    public void setScrollState(int scroll_state)
    {
    	// No refresh is triggered here, so only rows bound later see the new state.
    	this.scroll_state = scroll_state;
    }
    
    public int getItemViewType(int position)
    {
    	// Positions at or past the list size are the footer. For example, with 5 users, position 5
    	// is the footer unless the state is NO_MORE_ITEM.
    	return position < list.size() ? 0 : 1;
    }
    
    public int getCount()
    {
    	switch(progress_view_content_type)
    	{
    	case NO_MORE_ITEM:
    		// In NO_MORE_ITEM the footer is dropped, so an empty list then gives zero rows.
    		return list.size();
    	default:
    		return list.size() + 1;
    	}
    }
    
    public void clear()
    {
    	// Empties the list that was passed in, in place, without notifying the list view.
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
    
    /**
     * BaseHolder supplies the iv and position fields, and this subclass adds the login text view
     * and its builder.
     */
    private class ViewHolder extends BaseHolder
    {
    	public TextView tv_username;
    	public StringBuilder builder_username;
    }
}
