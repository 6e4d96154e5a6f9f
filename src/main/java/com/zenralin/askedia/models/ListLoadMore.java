/*
 * Switches a list footer between a text label and a progress bar, keeping one visible at a time.
 * tv_more and pb_more must be assigned before either method runs.
 */
package com.zenralin.askedia.models;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ListLoadMore {
	
	public ListLoadMore() {}
	
	public void showText() {
		
		tv_more.setVisibility(View.VISIBLE);
		pb_more.setVisibility(View.INVISIBLE);
	}
	
	public void showProgress() {
		
		tv_more.setVisibility(View.INVISIBLE);
		pb_more.setVisibility(View.VISIBLE);
	}
	
	
	public TextView tv_more;
	public ProgressBar pb_more;
}
