/*
 * Bottom bar for a question screen with a points text and three buttons, whose clicks go to the
 * hosting context as component events. It is inflated from its own layout, and onFinishInflate
 * finds the views before attaching listeners. onStateChanged shows or removes the whole bar as the
 * question moves through its states. onWarningButtonClick fetches the user's earlier warning
 * actions on a question from the server, copies them into the question, and then opens the warning
 * dialog.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.dialogs.QuestionWarningDialog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseBottombar extends RelativeLayout implements View.OnClickListener {
	// membres
	protected Context context;
	protected Listeners.ComponentsListener callback;
	// composants
	protected TextView tv_points;
	protected Button btn_dont_know;
	protected Button btn_warning;
	protected Button btn_next;
	
	
	public BaseBottombar(Context context, AttributeSet attrix) {
		super(context, attrix);
		LayoutInflater f_li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		f_li.inflate(R.layout.compo_quest_bottombar, this);
		this.context = context;
		// The hosting context must implement ComponentsListener, otherwise this cast throws and
		// the view cannot be built.
		this.callback = (Listeners.ComponentsListener) context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		FindViews();
		SetOnListener();
	}
	
	public void FindViews(){
		tv_points = (TextView) findViewById(R.id.tv_points);
		btn_dont_know = (Button) findViewById(R.id.btn_dont_know);
		btn_warning = (Button) findViewById(R.id.btn_warning);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	public void SetOnListener(){
		btn_dont_know.setOnClickListener(this);
		btn_warning.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}
	
	public void onFactory(){}
	
	public void onStateChanged(Enums.QuestionState state){
		// Asking and finished-answers states show the bar; info and comment states use GONE so it
		// takes no layout space; any other state leaves visibility unchanged.
		switch(state){
		case ON_FINISH_ANSWERS:
		case ON_ASK:
			setVisibility(View.VISIBLE);
			break;
		case ON_FINISH_INFOS:
		case ON_FINISH_COMMENTS:
			setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void onWarningButtonClick(final Question question){
   		//verifier si actions precedentes sur question
   		new AsyncProcess(context, true) {
			
			@Override
			public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				JSONObject res = OAHttpRequest.JSONPost("https://quiz-server.example/android_app_server/script_v126/get_actions_on_warnings.php", new MyUserAuthHttpParams()
	    		.add("question_id", question.getId()));
	    		// Only "exists" triggers the copy; any other entry leaves the question's flags as
	    		// they were, and the dialog still opens.
	    		String entry = res.getString("entry");
	    		if(entry.equals("exists")){
	    			JSONObject warnings = res.getJSONObject("warnings");

	    			// Server keys are numbered from 1: for i = 0 the key is has_warn_1 and the
	    			// flag goes to setHasWarn(1, ...), up to has_warn_4; a value of 1 gives true,
	    			// anything else false.
	    			for (int i = 0; i < 4; i++) {
						question.setHasWarn(i + 1, warnings.getInt("has_warn_" + (i+1)) == 1);
					}				
	    		}
			}

			@Override
			public void onSucceed() {
				new QuestionWarningDialog(context, question).show();
			}
			@Override
   			public void onIOFail() {
   				// On a network failure only a short toast appears and no dialog is opened.
   				Toast.makeText(context, R.string.alert_dial_warn_start_fail, Toast.LENGTH_SHORT).show();
   			}
			@Override
			public void onIdentificationFail() {
				// An expired identification is passed to the host as a token event instead of
				// showing the dialog.
				callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btn_dont_know)
			callback.onComponentsListener(Enums.Components.ON_BUTTON_DONT_KNOW);
		else if(id == R.id.btn_warning)
			callback.onComponentsListener(Enums.Components.ON_BUTTON_WARNING);
		else if(id == R.id.btn_next)
			callback.onComponentsListener(Enums.Components.ON_BUTTON_NEXT);
	}
}
