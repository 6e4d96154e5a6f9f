/*
 * Inflates the home header and turns a click on its connection area into an ON_MORE_BUTTON_CLICK
 * event for the hosting context.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askediafree.R;

public class HeaderHome extends LinearLayout implements View.OnClickListener
{
	private Listeners.ComponentsListener callback;
	protected LinearLayout wrapper_connection;
	

	public HeaderHome(Context context, AttributeSet attrib)
	{
		super(context, attrib);
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.compo_header_home, this);
		// The context must implement ComponentsListener, or this cast fails when the header is
		// built.
		callback = (Listeners.ComponentsListener)context;
	}
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		wrapper_connection = (LinearLayout)findViewById(R.id.wrapper_btn_connection);
		wrapper_connection.setOnClickListener(this);
	}
	@Override
	public void onClick(View view)
	{
		// Only the connection wrapper is registered with this listener, so no other id reaches
		// here.
		switch(view.getId())
		{
		 case R.id.wrapper_btn_connection:
			 callback.onComponentsListener(Enums.Components.ON_MORE_BUTTON_CLICK);
			 break;
		}
	}
}
