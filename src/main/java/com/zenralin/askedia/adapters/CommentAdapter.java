package com.zenralin.askedia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannotro.time.OADate;
import com.zenralin.askedia.models.Comment;
import com.zenralin.askediafree.R;

import java.util.ArrayList;

/**
 * This Class manages the list of comment concerning a question..
 */
public class CommentAdapter extends BaseAdapter {
	
	/** The context. */
	private Context context;
	
	/** The layout. */
	private LayoutInflater layout;
	
	/** The ArrayList of comments. */
	private ArrayList<Comment> comments;
	
	/** The number of comment */
	private int count;

	
	/** 
     * Instantiates a new comment adapter.
     *
     * @param context the context
     */
	public CommentAdapter(Context context){
		// The context is stored first because OnFactory reads it to get the inflater service.
		this.context = context;
		OnFactory();
	}
	
	/**
	 * On factory.
	 */
	public void OnFactory(){
		count = 0;
		layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	}
	
	/**
	 * Update the adapter
	 *
	 * @param comments the comments
	 */
	public void Update(ArrayList<Comment> comments){
		this.comments = comments;
		// The size is captured here, so later changes to the same list are not shown until Update
		// is called again. A null list throws here.
		count = comments.size();
		notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		View comment_xml = layout.inflate(R.layout.xml_item_comment, null);
		Comment comment = comments.get(position);
		TextView tv_rate = (TextView) comment_xml.findViewById(R.id.tv_rate);
		TextView tv_text = (TextView) comment_xml.findViewById(R.id.tv_comment);
		TextView tv_name = (TextView) comment_xml.findViewById(R.id.tv_name);
		TextView tv_date = (TextView) comment_xml.findViewById(R.id.tv_date);
		tv_rate.setText(String.valueOf(comment.getRate()));
		tv_text.setText(comment.getText());
		tv_name.setText(comment.getPostedBy());
		tv_date.setText(OADate.frenchDateAndTime(comment.getDate()));
		return comment_xml;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Stays 0 until the first Update, so getView is never asked for a row while comments is
		// still null.
		return count;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int pos) {
		return pos;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int pos) {
		return pos;
	}
}
