/*
 * Backs a list view with the items of an array-list model plus one trailing footer row whose
 * content follows a progress state. getCount adds that footer unless the state is NO_MORE_ITEM,
 * and getItemViewType sends any position at or past the model's size to the footer type. getView
 * inflates a row and builds its holder through subclass hooks on first use, keeps the holder as
 * the view's tag, then binds it. update and setProgressViewContentType both call
 * notifyDataSetChanged so the list re-reads count and view types.
 */
package com.lannotro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannotro.debug.OALog;
import com.lannotro.models.OAArrayListModel;

/**
 * E is the element type and T the model holding them; the adapter only reads it by index and size
 * and clears it.
 */
public abstract class OALoadMoreAdapter<E, T extends OAArrayListModel<E>> extends BaseAdapter {
	//ViewTypes
	public static final int ITEM_DEFAULT = 0;
	/**
	 * Both view types must stay in the range 0 to getViewTypeCount() - 1, as BaseAdapter requires
	 * for view recycling.
	 */
	public static final int ITEM_LOAD_MORE = 1;
	//ViewTypes count
	public static final int NOF_ITEMS_TYPE = 2;
	//ProgressViewContentType
	public enum ProgressViewContentType {DESCRIPTION, ERRORED, LOAD_MORE, LOADING, NO_MORE_ITEM};
	

	protected final String TAG = getClass().getName();
	protected Context context;
	protected T 					array_list_model;
	protected LayoutInflater 		inflater;
	/**
	 * Starts out null, which getCount treats like any state other than NO_MORE_ITEM, so a footer
	 * row is shown until a state is set.
	 */
	protected ProgressViewContentType	progress_view_content_type;
	

	public OALoadMoreAdapter(Context context, T array_list_model){
		this.context 		= context;
		this.array_list_model= array_list_model;
		this.inflater 		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/***
	 * Update Method.
	 * @param array_list_model
	 */
	public void update(T array_list_model){
		this.array_list_model = array_list_model;
		notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(final int POSITION, View v, ViewGroup parent){
		View 		child_view 	= v;
		OAViewHolder	holder		= null;
		
		/* VIEW FOR THE FIRST TIME */
		if(child_view == null) {
			// The list recycles views per view type, so a view inflated here for one type only
			// comes back for that same type, and the tag cast on reuse finds the matching holder.
			switch(getItemViewType(POSITION)) {
			case ITEM_LOAD_MORE: 
				child_view 	= inflater.inflate(setLoadMoreItemLayout(), null);
				holder 		= setLoadMoreViewHolder(child_view);
				break;	
			case ITEM_DEFAULT:
				child_view 	= inflater.inflate(setDefaultItemLayout(), null);
				holder 		= setDefaultViewHolder(child_view);
				break;
			}
			// Storing the holder as the tag lets later calls with a recycled view skip inflation
			// and view lookups.
			child_view.setTag(holder);
		}
		
		/* NOT THE FIRST TIME */
		else{
			holder = (OAViewHolder)child_view.getTag();
		}
		
		/* SETTING UP ITEM VIEW */
		switch(getItemViewType(POSITION)){
		case ITEM_LOAD_MORE: 
			setLoadMoreItemView(holder, POSITION);
			break;
		case ITEM_DEFAULT:
			// Only default positions reach model.get; the footer sits at index size and is never
			// looked up.
			E model = array_list_model.get(POSITION);
			setDefaultItemView(child_view, holder, model, POSITION);
			break;
		}
		return child_view;
	}
	
	
	/***
	 * Flush List.
	 */
	public void clear(){
		// Empties the model in place without a change notification, so the list keeps its old
		// count until notifyDataSetChanged or update is called.
		array_list_model.clear();
	}
	
	
	/***
	 * Set Content Type In Progress View.<br>
	 * @param progress_view_content_type
	 */
	public void setProgressViewContentType(ProgressViewContentType progress_view_content_type){
		OALog.i(TAG, "setProgressViewContentType", 
				"Progress view content type = "+progress_view_content_type);
		this.progress_view_content_type = progress_view_content_type;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		/* No More Item */
		if(progress_view_content_type == ProgressViewContentType.NO_MORE_ITEM){
			// With 5 items, NO_MORE_ITEM gives 5 rows; any other state gives 6, position 5 being
			// the footer.
			return array_list_model.size();
		}
		
		/* Throbber */
		else{
			return array_list_model.size() + 1;
		}
	}
	
	
	@Override
	public int getItemViewType(int position) {
		if(position < array_list_model.size())
			return ITEM_DEFAULT;
		else return ITEM_LOAD_MORE;
	}


	@Override
	public int getViewTypeCount() {
		return NOF_ITEMS_TYPE;
	}
	
	
	@Override
	public Object getItem(int position) {
		return array_list_model.get(position);
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/* PLEASE OVERRIDE THOSE METHODS AND IMPLEMENTS */
	protected abstract int  setDefaultItemLayout();
	/**
	 * The holder returned here becomes the view's tag and is passed back to setDefaultItemView on
	 * every bind.
	 */
	protected abstract OAViewHolder setDefaultViewHolder(View child_view);
	protected abstract void setDefaultItemView(final View CONVERT_VIEW, 
									   OAViewHolder holder, 
									   E model, 
									   final int POSITION);
	
	/**
	 * Footer hooks mirror the default ones; setLoadMoreItemView gets no model since the footer has
	 * no element.
	 */
	protected abstract int  setLoadMoreItemLayout();
	protected abstract OAViewHolder setLoadMoreViewHolder(View child_view);
	protected abstract void setLoadMoreItemView(OAViewHolder holder, int position);
	
}
