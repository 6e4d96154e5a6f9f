/*
 * Reusable message dialog with two buttons whose clicks are sent to abstract methods that
 * subclasses implement. Both constructors build the layout first and then attach the listeners.
 * The second constructor also replaces the button labels with the given string resources.
 */
package com.zenralin.askedia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenralin.askediafree.R;

public abstract class TwoButtonsDialog extends Dialog
{	
	private TextView text;
	private Button btn_left, btn_right;
				
	/**
	 * message is a string resource id, passed to TextView.setText(int).
	 */
	public TwoButtonsDialog(Context context, int message)
	{
		super(context);
		onFactory(message);
		setOnClickListener();
	}
	
	public TwoButtonsDialog(Context context, int message, int btn_left_res, int btn_right_res)
	{
		super(context);
		onFactory(message);
		setOnClickListener();
		// Labels can only be set after onFactory has looked up the buttons.
		btn_left.setText(context.getString(btn_left_res));
		btn_right.setText(context.getString(btn_right_res));
	}
	
	private void onFactory(int message)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xml_dial_yes_no);
		
		//Setting layout components
		text = (TextView)findViewById(R.id.dial_text);
		btn_left = (Button)findViewById(R.id.btn_yes);
		btn_right = (Button)findViewById(R.id.btn_no);
		text.setText(message);
	}
	
	private void setOnClickListener()
	{
		// The listeners do not dismiss the dialog; an implementation must call dismiss itself if
		// it wants the dialog to close.
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				onLeftButtonClick();
			}
		});
		
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				onRightButtonClick();
			}
		});
	}
	
	public abstract void onLeftButtonClick();
	public abstract void onRightButtonClick();
}
