/*
 * Inflates compo_news into itself and keeps the hosting Context as a Listeners.ComponentsListener.
 * onClick and OnFactory have empty bodies, so the view shows only its layout.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.User;
import com.zenralin.askediafree.R;

public class ProfileNews extends LinearLayout implements View.OnClickListener {

	private final String TAG = getClass().getName();
	
	private Listeners.ComponentsListener callback;
	
	public ProfileNews(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		// This cast throws ClassCastException unless the context implements
		// Listeners.ComponentsListener.
		callback = (Listeners.ComponentsListener)context;
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.compo_news, this);
		

	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
	}
	
	
	public void onClick(View view) {}
	
	public void OnFactory(User my_user) {}
	
}
