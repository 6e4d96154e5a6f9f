/*
 * Implements a question sidebar that shows a question's rating, difficulty, category icon and, on
 * the quiz screen, its position and a countdown clock. The host calls onFactory or
 * onQuizScreenFactory to bind a question. Registered users then get their earlier vote loaded from
 * the server. Taps on the arrows and the difficulty button are passed up to the hosting Context,
 * which can answer with onRating. onRating changes the shared voted_state and the question's rate
 * locally first, then sends both to the server, and undoes the local rate change if the network
 * fails.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.enums.Enums.Components;
import com.zenralin.askedia.enums.Enums.QuestionState;
import com.zenralin.askedia.enums.Enums.VotedState;
import com.zenralin.askedia.enums.VotedStateRef;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askedia.interfaces.Listeners.ComponentsListener;
import com.zenralin.askedia.interfaces.Listeners.KeyValueListener;
import com.zenralin.askedia.models.Categories;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askedia.resources.GlobalCaches;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseQuestionSidebar extends RelativeLayout implements OnClickListener{
	
	protected final String TAG = getClass().getName();
	/**
	 * These two strings only choose the sign of the rate change in onButtonRateClick, where they
	 * are compared with equals.
	 */
	protected final String INCREASE = "increase";
	protected final String DECREASE = "decrease";
	
	protected final Categories categories = GlobalCaches.categories;
	protected ComponentsListener callback;
	protected KeyValueListener keyval_listener;
	
	protected Context context;
	protected Question question;
	
	protected Button btn_rate_up,btn_rate_down,btn_dif;
	protected TextView tv_rate, tv_current_q, tv_total_q;
	protected ProgressBar pb_rate;
	protected ImageView iv_clock_anim, iv_category;
	protected LinearLayout lila_rate, lila_cur_quest, lila_frac;
	protected AnimationDrawable clock_anim;
	/**
	 * This is a mutable holder for the vote state, shared by the UI thread and the background
	 * tasks. doWork reads it when it runs, not when the task is created.
	 */
	protected VotedStateRef voted_state;
	
	
	
	public BaseQuestionSidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compo_quest_sidebar,this);
		this.context = context;
		// The hosting Context must implement both ComponentsListener and KeyValueListener,
		// otherwise these casts throw ClassCastException.
		callback = (ComponentsListener) context;
		keyval_listener = (KeyValueListener) context;
		voted_state = new VotedStateRef();
		
	}
	
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		pb_rate = (ProgressBar) findViewById(R.id.pb_rate);
		lila_rate = (LinearLayout) findViewById(R.id.lila_rate);
		lila_cur_quest = (LinearLayout) findViewById(R.id.lila_cur_quest);
		lila_frac = (LinearLayout) findViewById(R.id.lila_frac);
		iv_clock_anim = (ImageView) findViewById(R.id.iv_clock_anim);
		tv_rate = (TextView) findViewById(R.id.tv_q_vote);
		tv_current_q = (TextView) findViewById(R.id.tv_cur_q);
		tv_total_q = (TextView) findViewById(R.id.tv_total_q);
		iv_category = (ImageView) findViewById(R.id.btn_categ);
		
		btn_rate_up = (Button) findViewById(R.id.btn_rate_up);
		btn_rate_down = (Button) findViewById(R.id.btn_rate_arrow_down);
		btn_dif = (Button) findViewById(R.id.btn_difficulty);
		
		lila_cur_quest.setClickable(true);
		lila_cur_quest.setOnClickListener(this);
		btn_rate_up.setOnClickListener(this);
		btn_rate_down.setOnClickListener(this);
		btn_dif.setOnClickListener(this);
	}
	
	/**
	 * Resets the vote state to not voted before the server answer arrives. Unregistered users
	 * therefore always see plain arrows.
	 */
	public void onFactory(Question question){
		
		this.question = question;
		voted_state.ref = VotedState.HAS_NOT_VOTED;
		
		tv_rate.setText(String.valueOf(question.getRate()));
		showCurrentQuestionBlock(false);
		btn_dif.setText(question.getDifficulty().toUpperCase());
		
		String url = QuestionHelper.buildThumbnailUrl(question.getCategoryId());
		QuestionHelper.setImageViewFromUrl(url, iv_category);
		
		if(QuizdleUser.getInstance().isRegistered())
			loadActionsOnRate();
	}
	
	public void onQuizScreenFactory(int cur_q, int total_q, Question question, QuestionState state) {
		
		onFactory(question);
		
		// clock_anim is assigned only here, so the clock methods below need this method to have
		// run first.
		iv_clock_anim.setBackgroundResource(R.drawable.clock_anim);
		clock_anim = (AnimationDrawable)iv_clock_anim.getBackground();
		
		showCurrentQuestionBlock(true);
		// cur_q is zero-based: cur_q 0 with total_q 10 shows "1" and "10".
		tv_current_q.setText(String.valueOf(cur_q+1));
		tv_total_q.setText(String.valueOf(total_q));	
	}

	
	/**
	 * Hides the rating row behind the progress bar while it asks the server for this user's vote
	 * on the current question.
	 */
	private void loadActionsOnRate() {
		
		pb_rate.setVisibility(View.VISIBLE);
		lila_rate.setVisibility(View.INVISIBLE);
		
		new AsyncProcess(context,false){

			@Override
			public void doWork() throws IOException, URISyntaxException,
					JSONException, IdentificationException {
				
				MyUserAuthHttpParams params = new MyUserAuthHttpParams();
				params.add("question_id", question.getId());
				
				String url = "https://quiz-server.example/android_app_server/script_v126/get_has_rated.php";
				JSONObject obj = OAHttpRequest.JSONPost(url, params);
				
				// A has_voted of 1 maps to an up vote and -1 to a down vote. Any other value, or
				// an entry other than "exists", counts as not voted.
				if(obj.getString("entry").equals("exists")){
					int has_voted = obj.getInt("has_voted");
					if(has_voted == 1){
						voted_state.ref = VotedState.HAS_VOTED_UP;
					}else if(has_voted == -1){
						voted_state.ref = VotedState.HAS_VOTED_DOWN;
					}else{
						voted_state.ref = VotedState.HAS_NOT_VOTED;
					}
				}else{
					voted_state.ref = VotedState.HAS_NOT_VOTED;
				}
				
			}

			@Override
			public void onSucceed() {
				
				pb_rate.setVisibility(View.INVISIBLE);
				lila_rate.setVisibility(View.VISIBLE);
				onVotedStateChanged();
				
			}

			@Override
			public void onIOFail() {
				// On network failure the row is shown again, but the arrows keep whatever state
				// they already had.
				pb_rate.setVisibility(View.INVISIBLE);
				lila_rate.setVisibility(View.VISIBLE);
			}

			@Override
			public void onIdentificationFail() {
				
			}
		}.execute();
	}
	
	public void startClockCountdown(final int question_index) {
		iv_clock_anim.setVisibility(View.VISIBLE);
		clock_anim.start();
		// The finish event fires after the sum of all frame durations. For example, 10 frames of
		// 1000 ms fire after 10000 ms. stopClockCountdown only stops the animation and does not
		// remove this posted callback.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() { public void run() {
			keyval_listener.onKeyValueListener(question_index, Components.QUEST_SC_ON_CLOCK_COUNTDOWN_FINISH);
		}}, getClockAnimationDuration());
	}
	
	public void stopClockCountdown(){
		clock_anim.stop();
	}
	
	public void clockVisibility(int state) {
		iv_clock_anim.setVisibility(state);
	}
	
	/**
	 * Redraws both arrows from voted_state. At most one arrow shows its pressed image.
	 */
	public void onVotedStateChanged() {
		
		switch (voted_state.ref) {
		case HAS_NOT_VOTED:
			btn_rate_up.setBackgroundResource(R.drawable.arrow_up);
			btn_rate_down.setBackgroundResource(R.drawable.arrow_down);
			break;
		case HAS_VOTED_UP:
			btn_rate_up.setBackgroundResource(R.drawable.arrow_up_pressed);
			btn_rate_down.setBackgroundResource(R.drawable.arrow_down);
			break;
		case HAS_VOTED_DOWN:
			btn_rate_up.setBackgroundResource(R.drawable.arrow_up);
			btn_rate_down.setBackgroundResource(R.drawable.arrow_down_pressed);
			break;
		}
		
	}
	
	public int getClockAnimationDuration() {
		int duration = 0;
		for (int i = 0; i < clock_anim.getNumberOfFrames(); i++) {
			duration += clock_anim.getDuration(i);
		}
		
		return duration;
	}
	
	public void showCurrentQuestionBlock(boolean b) {
		tv_current_q.setVisibility(b ? View.VISIBLE : View.GONE);
		tv_total_q.setVisibility(b ? View.VISIBLE : View.GONE);
		lila_frac.setVisibility(b ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		
		// Only forwards events. Changing the vote is left to the host, through onRating.
		switch (v.getId()) {
		case R.id.lila_cur_quest:
			// no action
			break;
		case R.id.btn_rate_up:
			callback.onComponentsListener(Components.ON_BUTTON_RATE_UP);
			break;		
		case R.id.btn_rate_arrow_down:
			callback.onComponentsListener(Components.ON_BUTTON_RATE_DOWN);
			break;			
		case R.id.btn_difficulty:
			callback.onComponentsListener(Components.ON_BUTTON_DIFFICULTY);
			break;
		}
		
	}
	
	public void onIconCategoryButtonClick(View v) {
		
		// Needs a bound question, and its category id must be present in the cached categories.
		String msg = categories.find(question.getCategoryId()).getName();
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A new vote changes the rate by one step. Reversing a vote changes it by two, and each step
	 * is sent separately. For example, with the state up and rate 5, a down tap sets the state to
	 * down and gives 3; an up tap sets it to not voted and gives 4. The 9999 and -1099 limits
	 * guard fresh votes and the second step of a reversal, but not the first step of a reversal.
	 */
	public void onRating(boolean is_up) {
		
		switch (voted_state.ref) {
		case HAS_NOT_VOTED:
			if(is_up && question.getRate() < 9999){
				voted_state.ref = VotedState.HAS_VOTED_UP;
				onButtonRateClick(INCREASE);
			}else if(!is_up && question.getRate() > -1099){
				voted_state.ref = VotedState.HAS_VOTED_DOWN;
				onButtonRateClick(DECREASE);
			}
			break;
		case HAS_VOTED_UP:
			voted_state.ref = is_up ? VotedState.HAS_NOT_VOTED : VotedState.HAS_VOTED_DOWN;
			onButtonRateClick(DECREASE);
			if(!is_up && question.getRate() > -1099)
				onButtonRateClick(DECREASE);
			break;
		case HAS_VOTED_DOWN:
			voted_state.ref = is_up ? VotedState.HAS_VOTED_UP : VotedState.HAS_NOT_VOTED;
			onButtonRateClick(INCREASE);
			if(is_up && question.getRate() < 9999)
				onButtonRateClick(INCREASE);
			break;
		}
	}
	
	/**
	 * The rate is changed locally before the request, so getRate() in doWork already holds the new
	 * value.
	 */
	private void onButtonRateClick(final String update_mode) {
		
		pb_rate.setVisibility(View.VISIBLE);
		lila_rate.setVisibility(View.INVISIBLE);
		question.modifyRate(update_mode.equals(INCREASE) ? 1  : -1);

		new AsyncProcess(context,false){
			@Override
			public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				
				String str_has_rated = "";
				// Encodes the vote state the way the server reports it back in loadActionsOnRate:
				// 1 for up, -1 for down, 0 for none.
				switch (voted_state.ref) {
				case HAS_NOT_VOTED: 
					str_has_rated = "0";
					break;
				case HAS_VOTED_UP:
					str_has_rated = "1";
					break;
				case HAS_VOTED_DOWN:
					str_has_rated = "-1";
					break;
				}
				
				String url = "https://quiz-server.example/android_app_server/script_v126/update_has_voted.php";
				MyUserAuthHttpParams params = new MyUserAuthHttpParams();
				params.add("question_id", question.getId())
				.add("question_rate", str_has_rated);
					
				// The vote state is posted before the new rate. Both requests use the same
				// question id.
				OAHttpRequest.JSONPost(url, params);
				
				url = "https://quiz-server.example/android_app_server/script_v126/update_question_rate.php";
				params = new MyUserAuthHttpParams();
				params.add("question_id", question.getId())
				.add("question_rate", question.getRate());
					
				OAHttpRequest.JSONPost(url, params);
								
			}

			@Override
			public void onSucceed() {
				
				onVotedStateChanged();
				tv_rate.setText(String.valueOf(question.getRate()));
				
				pb_rate.setVisibility(View.INVISIBLE);
				lila_rate.setVisibility(View.VISIBLE);
			}

			@Override
			public void onIOFail() {
				// Reverses the earlier local change. voted_state is not restored here;
				// loadActionsOnRate reloads it from the server.
				question.modifyRate(update_mode.equals(INCREASE) ? -1 : 1);
				tv_rate.setText(String.valueOf(question.getRate()));
				Toast.makeText(context, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
				loadActionsOnRate();
			}

			@Override
			public void onIdentificationFail() {
				// Lets the host handle an expired token. The progress bar stays shown because the
				// rating row is not restored here.
				callback.onComponentsListener(Components.ON_TOKEN_EXPIRES);
			}
		}.execute();		
	}
	
}
