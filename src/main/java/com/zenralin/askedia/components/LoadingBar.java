/*
 * Inflates the loading layout into itself at construction; show and hide then only switch its
 * visibility.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenralin.askediafree.R;

/**
 * Footer spinner of a paged list: shown while a page loads, hidden when it has arrived.
 */
public class LoadingBar extends RelativeLayout
{
	public LoadingBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views as this bar's children.
		inflater.inflate(R.layout.compo_loading_bar, this);
	}

	public void show()
	{
		// VISIBLE puts it back in the layout after hide.
		setVisibility(View.VISIBLE);
	}

	/**
	 * GONE, so the list takes the freed space.
	 */
	public void hide()
	{
		setVisibility(View.GONE);
	}
}
