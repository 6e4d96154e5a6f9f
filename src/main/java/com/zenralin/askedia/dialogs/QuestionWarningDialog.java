/*
 * Shows a question's four warning counts and, by background colour, which of them this user has
 * already raised, and lets the user raise one they have not. A tap on an unraised warning opens a
 * confirmation dialog that gets this dialog as its listener. When it reports
 * ON_DIAL_WARN_QUESTION_CONFIRM with the code, the local Question is updated first. Two
 * authenticated posts then send the new flag and count in the background. Success redraws the
 * views, while an I/O failure undoes the local change. Codes 1 to 4 are mapped to server names by
 * getTableWarn and getWarnKey.
 */
package com.zenralin.askedia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class QuestionWarningDialog extends Dialog implements View.OnClickListener, Listeners.KeyValObjListener
{
	@SuppressWarnings("unused")
	private final String TAG = "QuestionWarningDialog";
	/**
	 * Names sent as warn_table by getTableWarn, one for each warning code from 1 to 4.
	 */
	private final String TABLE_RATE_WARN_1 = "has_warn_1",
						 TABLE_RATE_WARN_2 = "has_warn_2",
						 TABLE_RATE_WARN_3 = "has_warn_3",
						 TABLE_RATE_WARN_4 = "has_warn_4";
	
	private Context context;
	
	private Button btn_warn_1,
				   btn_warn_2,
				   btn_warn_3,
				   btn_warn_4,
				   btn_cancel;
	
	private TextView tv_warn_1,
					 tv_warn_2,
					 tv_warn_3,
					 tv_warn_4;
	
	private Question question;
	
	public QuestionWarningDialog(Context context, Question quest)
	{
		super(context);
		
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xml_dial_warn);
		
		this.context = context;
		this.question = quest;
		
		//Setting layout components
		btn_warn_1 = (Button)findViewById(R.id.btn_dial_warn1);
		btn_warn_2 = (Button)findViewById(R.id.btn_dial_warn2);
		btn_warn_3 = (Button)findViewById(R.id.btn_dial_warn3);
		btn_warn_4 = (Button)findViewById(R.id.btn_dial_warn4);
		btn_cancel = (Button)findViewById(R.id.btn_dial_cancel);
		tv_warn_1 = (TextView)findViewById(R.id.tv_warn_1);
		tv_warn_2 = (TextView)findViewById(R.id.tv_warn_2);
		tv_warn_3 = (TextView)findViewById(R.id.tv_warn_3);
		tv_warn_4 = (TextView)findViewById(R.id.tv_warn_4);
		
		//Set onClick Listeners
		btn_warn_1.setOnClickListener(this);
		btn_warn_2.setOnClickListener(this);
		btn_warn_3.setOnClickListener(this);
		btn_warn_4.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		//Set the values and backgrounds for the warning textviews
		SetWarningTextViews();
		SetWarningTextBackgrounds();
	}
	
	public void SetWarningTextViews()
	{
		tv_warn_1.setText(String.valueOf(question.getWarnLevel(1)));
		tv_warn_2.setText(String.valueOf(question.getWarnLevel(2)));
		tv_warn_3.setText(String.valueOf(question.getWarnLevel(3)));
		tv_warn_4.setText(String.valueOf(question.getWarnLevel(4)));
	}
	
	public void SetWarningTextBackgrounds()
	{
	    // White marks a warning this user has not raised yet; light grey marks one already raised.
	    tv_warn_1.setBackgroundResource(question.getHasWarn(1) == false ? com.lordelio.R.color.white : com.lordelio.R.color.light_grey);
	    tv_warn_2.setBackgroundResource(question.getHasWarn(2) == false ? com.lordelio.R.color.white : com.lordelio.R.color.light_grey);
	    tv_warn_3.setBackgroundResource(question.getHasWarn(3) == false ? com.lordelio.R.color.white : com.lordelio.R.color.light_grey);
	    tv_warn_4.setBackgroundResource(question.getHasWarn(4) == false ? com.lordelio.R.color.white : com.lordelio.R.color.light_grey);
	}
	
	/**
	 * An already-raised code gets a toast instead of the confirm dialog, so the same code cannot
	 * be confirmed twice from here. The confirm dialog is handed this listener and the code.
	 */
	public void OnButtonWarnClick(int code)
	{
		if (!question.getHasWarn(code))
			new QuestionWarningConfirmDialog(context, this, R.string.alert_dial_warn_confirm, code).show();
		else
			Toast.makeText(context, R.string.quest_sc_already_warn_toast, Toast.LENGTH_SHORT).show();
	}
	
	public void onClick(View view)
	{
		// Ids of the four warn buttons map to codes 1 to 4, cancel dismisses the dialog, and any
		// other id is ignored.
		int id = view.getId();
		if (id == R.id.btn_dial_warn1)
			OnButtonWarnClick(1);
		else if (id == R.id.btn_dial_warn2)
			OnButtonWarnClick(2);
		else if (id == R.id.btn_dial_warn3)
			OnButtonWarnClick(3);
		else if (id == R.id.btn_dial_warn4)
			OnButtonWarnClick(4);
		else if (id == R.id.btn_dial_cancel)
			this.dismiss();
	}

	@Override
	public void onKeyValObjListener(Object key, Object val)
	{
		// The key is cast to Enums.Components, so a key of any other type throws
		// ClassCastException.
		switch((Enums.Components)key)
		{
			case ON_DIAL_WARN_QUESTION_CONFIRM:
				// val must be an Integer holding the code. It is final so the anonymous
				// AsyncProcess can capture it.
				final int code = (Integer)val;
				// Local state changes before the upload because the second post sends the
				// already-incremented level. For example, a level of 5 becomes 6 and is sent as
				// warn_value 6, and onIOFail sets it back to 5.
				question.incrementWarnLevel(code);
				question.setHasWarn(code, true);

				//Send the warning updates to the server in the background
				new AsyncProcess(context, true)
				{
					@Override
					public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException
					{			
						//Send server request to update the has_warn flag
						OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/update_has_warn.php",
										  new MyUserAuthHttpParams()
										  .add("question_id", question.getId())
										  .add("warn_table", getTableWarn(code)));
						
						//Send request to server to update question warning for database 
						OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/increment_question_warning.php",
										  new MyUserAuthHttpParams()
										  .add("question_id", question.getId())
										  .add("warn_key", getWarnKey(code))
										  .add("warn_value", question.getWarnLevel(code)));	
					}
					
					@Override
					public void onSucceed()
					{
						//Refresh the values and backgrounds of the textviews
						SetWarningTextViews();
						SetWarningTextBackgrounds();
						
						//Show a warning message
						Toast.makeText(context, R.string.quest_sc_warn_toast, Toast.LENGTH_SHORT).show();
					}
					
			        @Override
			        public void onIOFail()
			        {
			            // Reverses both changes made before the upload, so the code can be warned
			            // again.
			            question.setWarnLevel(code, question.getWarnLevel(code) - 1);
			            question.setHasWarn(code, false);
			            Toast.makeText(context, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
			        }
			        
			        @Override
			        public void onIdentificationFail()
			        {
			            // Only a toast is shown here; the incremented level and the flag set
			            // before the upload are left as they are.
			            Toast.makeText(context, R.string.session_expires, Toast.LENGTH_SHORT).show();
			        }
				}.execute();
				
				break;
			default:
				break;
		}
	}
	
	private String getTableWarn(int code)
	{
		// Any code other than 1, 2 or 3 falls through to the fourth name, so 0 or 5 both give
		// has_warn_4.
		return(code == 1)? TABLE_RATE_WARN_1 : (code == 2)? TABLE_RATE_WARN_2 : (code == 3)? TABLE_RATE_WARN_3 : TABLE_RATE_WARN_4;
	}
	
	private String getWarnKey(int code)
	{
		// Uses the same fallback as getTableWarn, so any unmatched code gives warn_4.
		return (code == 1)? "warn_1" : (code == 2)? "warn_2" : (code == 3)? "warn_3" : "warn_4";
	}
}
