/*
 * Side bar for a question that shows its rating count and a difficulty button. A tap on the button
 * is passed on to the hosting context as ON_BUTTON_DIFFICULTY. OnFactory fills the texts and must
 * be called after inflation.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askediafree.R;

public class MyQuestionSidebar extends LinearLayout implements View.OnClickListener 
{
	private TextView tv_rate_field;
	private Button btn_dif;
	protected Listeners.ComponentsListener callback;

	public MyQuestionSidebar(Context context, AttributeSet attrib)
	{
		super(context, attrib);
		// The context must implement ComponentsListener; the cast throws ClassCastException
		// otherwise.
		callback = (Listeners.ComponentsListener)context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compo_my_question_sidebar, this);
	}
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		tv_rate_field = (TextView)findViewById(R.id.tv_rate_field);
		btn_dif = (Button)findViewById(R.id.btn_dif);
		btn_dif.setOnClickListener(this);
	}
	public void OnFactory(int nb_rate, String dif)
	{
		tv_rate_field.setText(String.valueOf(nb_rate));
		// dif must not be null. It is upper-cased with the default locale, so the label can differ
		// between device languages.
		btn_dif.setText(dif.toUpperCase());
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		 case R.id.btn_dif:
			 callback.onComponentsListener(Enums.Components.ON_BUTTON_DIFFICULTY);
			 break;
		}
	}
}
