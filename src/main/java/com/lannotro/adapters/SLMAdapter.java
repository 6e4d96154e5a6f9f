/*
 * Runs the same footer-row list scheme, but builds the footer itself: a fixed load-more layout
 * holding a text view and a progress bar, whose text and spinner follow the progress state and
 * whose text style comes from an SLMAdapterConfig with fallback defaults. getCount and
 * getItemViewType decide whether the last position is the footer; getView inflates a row on first
 * use, keeps its holder as the view tag, then calls setLoadMoreItemView or the subclass's
 * setDefaultItemView. The state starts as LOADING, so a new adapter shows a loading footer until
 * setProgressViewContentType changes it. Subclasses only provide the layout, holder and binding
 * for normal rows.
 */
package com.lannotro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lordelio.R;
import com.lannotro.composite.OAAutoResizeTextView;
import com.lannotro.debug.OALog;
import com.lannotro.models.OAArrayListModel;

/**
 * T is the element type read from the model by index.
 */
public abstract class SLMAdapter<T> extends BaseAdapter {
	//ViewTypes
	public static final int ITEM_DEFAULT = 0;
	public static final int ITEM_LOAD_MORE = 1;
	//ViewTypes count
	public static final int NOF_ITEMS_TYPE = 2;
	//progressViewContentType
	public enum ProgressViewContentType {DESCRIPTION, ERRORED, LOAD_MORE, LOADING, NO_MORE_ITEM};
	

	protected final String TAG = getClass().getName();
	protected Context context;
	protected OAArrayListModel<T> arrayListModel;
	protected LayoutInflater inflater;
	/**
	 * Read on every footer bind; a zero field means "use the default" in setLoadMoreItemView.
	 */
	private SLMAdapterConfig config;
	
	/**
	 * Starting as LOADING makes the footer show the loading text with a visible spinner.
	 */
	protected ProgressViewContentType	progressViewContentType = ProgressViewContentType.LOADING;
	

	public SLMAdapter(Context context, OAArrayListModel<T> arrayListModel, SLMAdapterConfig config){
		this.context 		= context;
		this.arrayListModel= arrayListModel;
		this.config			= config;
		this.inflater 		= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/***
	 * Update Method.
	 * @param arrayListModel
	 */
	public void update(OAArrayListModel<T> arrayListModel){
		this.arrayListModel = arrayListModel;
		notifyDataSetChanged();
	}
	
	
	@Override
	public View getView(final int POSITION, View recycledView, ViewGroup parent){
		View 		child_view 	= recycledView;
		OAViewHolder	holder		= null;
		
		/* VIEW FOR THE FIRST TIME */
		if(child_view == null) {
			switch(getItemViewType(POSITION)) {
			case ITEM_LOAD_MORE: 
				// This layout's root and its tv_text and progress_bar children are cast in
				// setLoadMoreViewHolder, so they must be a LinearLayout, an OAAutoResizeTextView
				// and a ProgressBar.
				child_view 	= inflater.inflate(R.layout.item_load_more, null);
				holder 		= setLoadMoreViewHolder(child_view);
				break;	
			case ITEM_DEFAULT:
				child_view 	= inflater.inflate(setDefaultItemLayout(), null);
				holder 		= setDefaultViewHolder(child_view);
				break;
			}
			// The holder rides on the view so a recycled footer or row keeps its looked-up
			// children.
			child_view.setTag(holder);
		}
		
		/* NOT THE FIRST TIME */
		else{
			// Recycling is per view type, so this holder matches the type bound below.
			holder = (OAViewHolder)child_view.getTag();
		}
		
		/* SETTING UP ITEM VIEW */
		switch(getItemViewType(POSITION)){
		case ITEM_LOAD_MORE: 
			setLoadMoreItemView(holder, POSITION);
			break;
		case ITEM_DEFAULT:
			T model = arrayListModel.get(POSITION);
			setDefaultItemView(child_view, holder, model, POSITION);
			break;
		}
		return child_view;
	}
	
	/**
	 * Non-static, so each instance is tied to its adapter; it holds the footer's row, text and
	 * spinner.
	 */
	public class SLMViewHolder extends OAViewHolder {
		LinearLayout lilaItem;
		OAAutoResizeTextView artvText;
		ProgressBar progressBar;
	}
	
	
	private OAViewHolder setLoadMoreViewHolder(View child_view) {
		SLMViewHolder holder = new SLMViewHolder();
		// The inflated view itself is the footer row, hence the cast of its root.
		holder.lilaItem = (LinearLayout) child_view;
		holder.artvText = (OAAutoResizeTextView) child_view.findViewById(R.id.tv_text);
		holder.progressBar = (ProgressBar) child_view.findViewById(R.id.progress_bar);
		
		return holder;
	}
	
	private void setLoadMoreItemView(OAViewHolder viewHolder, int position) {
		// Zero in the config falls back: a text size of 0 gives 20, while 16 stays 16.
		int textSize=config.getTextSize()!=0?config.getTextSize():20;
		// A configured color of 0 is read as unset and replaced by the blue color resource.
		int textColor=config.getTextColor()!=0?config.getTextColor():context.getResources().getColor(R.color.blue);
		
		SLMViewHolder holder=(SLMViewHolder)viewHolder;
		holder.artvText.setTextSize(textSize);
		holder.artvText.setTextColor(textColor);
		// DESCRIPTION and ERRORED both show the retry text, LOAD_MORE shows load-more text, and
		// only LOADING shows the spinner; NO_MORE_ITEM hides the whole row.
		switch(progressViewContentType){
        	case NO_MORE_ITEM:
        		holder.lilaItem.setVisibility(View.GONE);
        		break;
        	case DESCRIPTION:
        		holder.artvText.setText(context.getString(R.string.retry));
    			holder.progressBar.setVisibility(View.GONE);
        		break;
        	case ERRORED:
        		holder.artvText.setText(context.getString(R.string.retry));
    			holder.progressBar.setVisibility(View.GONE);
        		break;
        	case LOAD_MORE:
        		holder.artvText.setText(context.getString(R.string.load_more));
    			holder.progressBar.setVisibility(View.GONE);
        		break;
        	case LOADING:
        		holder.artvText.setText(context.getString(R.string.loading));
    			holder.progressBar.setVisibility(View.VISIBLE);
        		break;
        }
	}
	
	/***
	 * Set Content Type In Progress View.<br>
	 * @param progressViewContentType
	 */
	public void setProgressViewContentType(ProgressViewContentType progressViewContentType){
		OALog.i(TAG, "setProgressViewContentType", "Progress view content type = "+progressViewContentType);
		this.progressViewContentType = progressViewContentType;
		// Notifying makes the list re-read getCount, so switching to or from NO_MORE_ITEM removes
		// or adds the footer.
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		/* No More Item */
		if(progressViewContentType == ProgressViewContentType.NO_MORE_ITEM){
			return arrayListModel.size();
		}
		
		/* Throbber */
		else{
			// With 3 items, any state but NO_MORE_ITEM gives 4 rows, position 3 being the footer.
			return arrayListModel.size() + 1;
		}
	}
	
	
	@Override
	public int getItemViewType(int position) {
		// For size 3, positions 0 to 2 are items and position 3 is the footer.
		if(position < arrayListModel.size())
			return ITEM_DEFAULT;
		else return ITEM_LOAD_MORE;
	}


	@Override
	public int getViewTypeCount() {
		return NOF_ITEMS_TYPE;
	}
	
	
	@Override
	public Object getItem(int position) {
		return arrayListModel.get(position);
	}
	

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
	
	/***
	 * Flush List.
	 */
	public void clear(){
		// Clears the model in place with no notification; the list updates only after
		// notifyDataSetChanged or update.
		arrayListModel.clear();
	}

	/* PLEASE OVERRIDE THOSE METHODS AND IMPLEMENTS */
	protected abstract int  setDefaultItemLayout();
	/**
	 * The returned holder becomes the view's tag and is passed back to setDefaultItemView on each
	 * bind.
	 */
	protected abstract OAViewHolder setDefaultViewHolder(View child_view);
	protected abstract void setDefaultItemView(final View CONVERT_VIEW, 
									   OAViewHolder holder, 
									   T model, 
									   final int POSITION);

	
}
