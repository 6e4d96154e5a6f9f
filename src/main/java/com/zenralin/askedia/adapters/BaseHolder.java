package com.zenralin.askedia.adapters;

import android.widget.ImageView;

/**
 * The Class BaseHolder.
 */
public class BaseHolder {
	/** Position of that item at the time it was created within the adapter. */
	public int position;
	
	/** The iv relevant to this adapter item. */
	public ImageView iv;
	
	/** The relevant<String> bind to the iv mandatory in async image loading. */
	public String url;
}
