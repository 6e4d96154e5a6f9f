/*
 * One-off tutorial dialog with a checkbox whose state is the inverse of the stored
 * show_reputation_tutorial preference. Each change of the checkbox is saved at once, and OK only
 * dismisses the dialog.
 */
package com.zenralin.askedia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zenralin.askediafree.R;

public class VoteTutorialDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener
{
	@SuppressWarnings("unused")
	private final String TAG = this.getClass().getName();
	
	private Context context;
	
	private CheckBox cb_show_msg;
	private Button btn_ok;
	
	public VoteTutorialDialog(Context context)
	{
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xml_dial_reput_tuto);
		
		// Save the context
		this.context = context;
		
		// Retrieving layout components
		cb_show_msg = (CheckBox)findViewById(R.id.cb_show);
		btn_ok = (Button)findViewById(R.id.btn_validate);
		
		//Setting prefs
		SharedPreferences prefs = context.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE);
		// The preference defaults to true, so on first run the box is unchecked. It is set before
		// the listener is attached, so this initial value is not written back.
		cb_show_msg.setChecked(!prefs.getBoolean("show_reputation_tutorial", true));
		
		// Setting listeners
		cb_show_msg.setOnCheckedChangeListener(this);
		btn_ok.setOnClickListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton btn, boolean is_checked) 
	{
		// Stores the inverse: checking the box saves show_reputation_tutorial as false.
		if (btn.getId() == R.id.cb_show)
			SavePreferences(!is_checked);
	}
	
	private void SavePreferences(boolean show_tutorial)
	{
		SharedPreferences prefs = context.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("show_reputation_tutorial", show_tutorial);
        // commit writes synchronously, so the value is stored before the dialog can be dismissed.
        editor.commit();
	}

	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.btn_validate)
			this.dismiss();
	}
}
