/*
 * End-of-quiz summary dialog showing the previous total, this quiz's score, the share of correct
 * answers and the new total. Quit and rate clicks go to the hosting context, which must implement
 * Listeners.ComponentsListener. A SharedPreferences boolean, read once in the constructor and
 * written back on either button, decides whether the rate button is shown.
 */
package com.zenralin.askedia.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Quiz;
import com.zenralin.askediafree.R;

import java.text.DecimalFormat;

public class QuizEndDial extends Dialog implements View.OnClickListener
{
	@SuppressWarnings("unused")
	private final String TAG = this.getClass().getName();
	
	private Context context;
	private Listeners.ComponentsListener callback;
	
	private Button btn_quit,
				   btn_rate_my_app;
	
	private TextView tv_total,
					 tv_old_score,
					 tv_quiz_score,
					 tv_percent;
	
	private boolean has_rated_my_app;   
	
	public QuizEndDial(Context context, Quiz quiz, int user_score)
	{
		super(context);

		// Setting up the parent view
        requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.xml_dial_quiz_end);
		setCancelable(false); // only Quit saves the score
	    // A ColorDrawable of 0 is fully transparent, so only the layout's own drawing shows
	    // instead of the default dialog frame.
	    this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	    
	    // Setting context and callback
	    this.context = context;
	    WindowManager.LayoutParams params = getWindow().getAttributes();
	    // Widens the window to the full screen width. This runs after setContentView so it applies
	    // to the created window.
	    params.width=WindowManager.LayoutParams.FILL_PARENT;
	    getWindow().setAttributes(params);
	    // Throws ClassCastException if the context does not implement ComponentsListener.
	    callback = (Listeners.ComponentsListener)context;
		has_rated_my_app = loadHasRatedMyApp();
	    
		//Setting layout components
		btn_quit = (Button)findViewById(R.id.btn_back);
		btn_rate_my_app = (Button)findViewById(R.id.btn_rate_my_app);
		tv_old_score = (TextView)findViewById(R.id.tv_old_score_field);
		tv_quiz_score = (TextView)findViewById(R.id.tv_quiz_score_field);
		tv_percent = (TextView)findViewById(R.id.tv_percent_field);
		tv_total = (TextView)findViewById(R.id.tv_total_field);
		
		
		//Setting onClick buttons
		btn_quit.setOnClickListener(this);
		btn_rate_my_app.setOnClickListener(this);
		
		// This only makes the button visible; when the flag is true, the visibility from the
		// layout is kept.
		if(has_rated_my_app == false)
		{
			btn_rate_my_app.setVisibility(View.VISIBLE);
		}
		
		//Setting score information
	    DecimalFormat base_format = new DecimalFormat("#,###,###");
		// user_score is expected to already include this quiz. For example, a user_score of 1500
		// and a quiz score of 200 show an old score of 1,300, with grouping from the pattern.
		tv_old_score.setText(base_format.format((user_score - quiz.GetScore())));
		tv_quiz_score.setText(base_format.format(quiz.GetScore()));
		tv_percent.setText(String.valueOf(quiz.GetGoodAnswerPercent()) + "%");
		tv_total.setText(base_format.format(user_score));
	}
	
	private boolean loadHasRatedMyApp()
	{
		SharedPreferences prefs = context.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE);
		// Reads the stored flag under this key; the default of false keeps the rate button offered
		// until it is tapped.
		return prefs.getBoolean("number_of_quiz_played", false);
	}
	
	private void saveHasRatedMyApp()
	{
		SharedPreferences prefs = context.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// commit writes synchronously before returning.
		edit.putBoolean("number_of_quiz_played", has_rated_my_app).commit();
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.btn_back)
		{
			// Saves the flag, which is unchanged unless rate was tapped. It then tells the host
			// and dismisses, which is the only way out because the dialog cannot be cancelled.
			saveHasRatedMyApp();
			callback.onComponentsListener(Enums.Components.ON_END_DIALOG_QUIT);
	        this.dismiss();
		}
		else if(id == R.id.btn_rate_my_app)
		{
			// The dialog stays open; hiding the button keeps the rate callback from firing twice.
			has_rated_my_app = true;
			saveHasRatedMyApp();
			btn_rate_my_app.setVisibility(View.GONE);
			callback.onComponentsListener(Enums.Components.ON_RATE_MY_APP_CLICK);
		}
	}
}
