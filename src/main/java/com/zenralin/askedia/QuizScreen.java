/*
 * Runs one quiz as a sequence of timed questions taken from the Quiz passed in the launching
 * intent. onFactory fills the header, sidebar and answer components for the question at
 * current_quest_index. An answer, a "don't know" press or an expired countdown scores the
 * question, stops the clock, advances the index and sends the question's answer counts to the
 * server. The next button either builds the following question or, past the last one, adds the
 * quiz score to the user's total and shows the end dialog. Quitting from that dialog posts the
 * score and awards rank badges for registered users.
 */
package com.zenralin.askedia;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.components.QuestionBottombar;
import com.zenralin.askedia.components.QuestionHeader;
import com.zenralin.askedia.dialogs.QuizEndDial;
import com.zenralin.askedia.enums.Enums.Components;
import com.zenralin.askedia.enums.Enums.QuestionState;
import com.zenralin.askedia.helper.BadgeHelper;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askedia.models.Badge;
import com.zenralin.askedia.models.Quiz;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizScreen extends BaseQuestionScreen
{
	private final String TAG = getClass().getName();
	
	/**
	 * Read from the "quiz" serializable extra in onSubCreate; supplies questions, size and the
	 * running quiz score.
	 */
	private Quiz quiz;
	/**
	 * Index of the question being asked, raised in onPostAnswering as soon as one is resolved, so
	 * after answering it already points at the next question.
	 */
	private int current_quest_index;
	
	/**
	 * Count of badges awarded in the last updateUserBadges run; written on the worker in doWork
	 * and read in onSucceed for the toast.
	 */
	private int n_badges;
	/**
	 * Keeps the first question's countdown from restarting each time the window regains focus.
	 */
	private boolean first_countdown_started;
	
	@Override
	public int setActivityLayoutResource()
	{
		return R.layout.xml_quiz_screen;
	}

	@Override
	protected void onSubCreate()
	{
		quiz = (Quiz)getIntent().getSerializableExtra("quiz");
		current_quest_index = 0;
		n_badges = 0;
	}
	
	LinearLayout lila_ad;
	

	@Override
	protected void onFindViews()
	{
		super.onFindViews();
	    
	   
	    header = (QuestionHeader)findViewById(R.id.cell_header);
	    
	    bottombar = (QuestionBottombar)findViewById(R.id.cell_bottombar);
	    
	    lila_ad = (LinearLayout)findViewById(R.id.lila_ad);
	}

	@Override
	protected void onFactory()
	{
		// The index was already advanced by onPostAnswering, so on later calls this fetches the
		// next question.
		question = quiz.GetQuestion(current_quest_index);
		
		header.onFactory(this,
				getString(R.string.score)+" "+quiz.GetScore());
		header.setLeftButtonImage(R.drawable.icon_exit);
		header.showRightButton(false);
		header.setRightButtonImage(R.drawable.icon_next_2);
		header.setRightButtonText(getString(R.string.next));
		
		// The sidebar receives the state as it stood before the reset to ON_ASK below.
		sidebar.onQuizScreenFactory(current_quest_index, quiz.GetSize(), question, state);
		title.onFactory(this,question);
		quest_field.onFactory(question);

		tabbar.onFactory(question);
		answers.onFactory(question);
		infos.onFactory(question);
		comments.onFactory(question);
		
		state = QuestionState.ON_ASK;
		onStateChanged();
	}

	@Override
	public void onWindowFocusChanged(boolean has_focus)
	{
		super.onWindowFocusChanged(has_focus);
		// The first countdown waits for window focus rather than onFactory, and the flag limits it
		// to one start; later questions start their clock in onButtonNext.
		if(has_focus)
			if(current_quest_index==0&&!first_countdown_started)
			{
				first_countdown_started = true;
				OALog.i(TAG,"onWindowFocusChanged","COUNT DOWN STARTING !");
				sidebar.startClockCountdown(current_quest_index);
			}
	}

	@Override
	protected void onStateChanged()
	{
		super.onStateChanged();
		
		((QuestionBottombar)bottombar).OnStateChanged(state);
		// The ad row is hidden only while the answer result is shown.
		lila_ad.setVisibility(state==QuestionState.ON_FINISH_ANSWERS?View.GONE:View.VISIBLE);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back goes through the confirmation dialog instead of closing the screen directly.
		OnQuitQuiz();
	}
	
	@Override
	protected void onHeaderLeftButtonClick()
	{
		OnQuitQuiz();
	}
	
	@Override
	protected void onHeaderRightButtonClick()
	{
		onButtonNext();
	}
	
	@Override
	protected void onPostedByButtonClick()
	{
		vibrate();

		// Before an answer the poster's profile stays closed; after one, registered users open
		// their own profile if they posted the question, otherwise the poster's.
		switch(state)
		{
			default:
				break;
			case ON_ASK:
				toastAnswerFirst();
				break;
			case ON_FINISH_INFOS:
			case ON_FINISH_COMMENTS:
			case ON_FINISH_ANSWERS:
				if(!my_user.isRegistered())
					toastUserNotRegister();
				else
				{
					boolean is_me = my_user.getLogin().equals(question.getPoster());
					Class<?> cls = is_me?UserScreen.class:OtherUserScreen.class;
					
					Intent intent = new Intent(this,cls);
					intent.putExtra("posted_by",question.getPoster());
					startActivity(intent);
				}
				break;
		}
	}
	
	private void onButtonDontKnow()
	{
		// The state check ignores repeated presses once the question is resolved.
		if(state==QuestionState.ON_ASK)
		{
			state = QuestionState.ON_FINISH_ANSWERS;
			onStateChanged();
			
			answers.setGoodAnswerBackground();
			
			question.incrementNumberOfUnknownAnswer();
			// Subtracts the UNKNOWN_ANSWER_MALUS points from the quiz score.
			quiz.SubstractToScore(QuestionHelper.UNKNOWN_ANSWER_MALUS);
			((QuestionBottombar)bottombar).SetUnknownPointsText();
			
			onPostAnswering();
		}
	}
	
	private void onButtonNext()
	{
		vibrate();

		// Moving on is refused while the question is still asked.
		switch(state)
		{
			default:
				break;
			case ON_ASK:
				toastAnswerFirst();
				break;
			case ON_FINISH_INFOS:
			case ON_FINISH_COMMENTS:
			case ON_FINISH_ANSWERS:
				state = QuestionState.ON_ASK;
				answers.ResetAnswersBackground();
				
				// The server is asked to mark the question valid only if it isn't already, it
				// passes checkValidity and the user is registered; setQuestionToValid sets the
				// local flag first, so it is sent once.
				if(!question.getIsValid()&&question.checkValidity(this)&&isMyUserRegistered())
					setQuestionToValid();
	
				// Example: in a 5-question quiz, answering the fifth raises the index to 5, so 5 <
				// 5 fails and the end dialog is shown instead of a new question.
				if(current_quest_index<quiz.GetSize())
				{
					onFactory();
					sidebar.startClockCountdown(current_quest_index);
				} else
				{
					// Adds the quiz score to the user's total only here, at the end; quitting
					// through OnQuitQuiz skips it.
					my_user.increaseScore(quiz.GetScore());
					new QuizEndDial(this,quiz,my_user.getScore()).show();
				}
				state = QuestionState.ON_ASK;
				break;
		}
	}

	private void onEndDialogQuit()
	{
		// Unregistered users leave at once; no score or badge request is made.
		if(!isMyUserRegistered())
			finish();
		else
			new AsyncProcess(this,true)
			{

				@Override
				public void doWork() throws IOException, URISyntaxException,JSONException, IdentificationException
				{
					// The score is posted before the rank is fetched, so the rank reflects the new
					// total.
					updateUserScore();
					updateUserBadges();
				}

				@Override
				public void onSucceed()
				{
					// On success, a non-zero count rebuilds the badge display from the user's
					// badge list and reports the count.
					if(n_badges!=0)
					{
						String toast_message = getString(R.string.quest_sc_won_badges_a)+" "+n_badges+" "+getString(R.string.quest_sc_won_badges_b);
						BadgeHelper.build(QuizScreen.this,my_user.getBadges());
						Toast.makeText(QuizScreen.this,toast_message,Toast.LENGTH_SHORT).show();
					}
					
					finish();
				}

				@Override
				public void onIOFail()
				{
					// A network failure still closes the screen, without badges.
					Toast.makeText(QuizScreen.this,R.string.no_web_connexion,Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onIdentificationFail()
				{
					Toast.makeText(QuizScreen.this,R.string.session_expires,Toast.LENGTH_LONG).show();
					// On an expired session the login screen is opened; this callback does not
					// call finish.
					startActivity(new Intent(QuizScreen.this,ConnexionScreen.class));
				}
			}.execute();
	}
	
	private void updateUserScore() throws IOException, IdentificationException, JSONException
	{
		// Posts the user's total score as held by my_user, with the authentication parameters from
		// MyUserAuthHttpParams.
		OAHttpRequest.JSONPost("https://quiz-host.example/android_app_server/script_v126/update_user_score.php",
			new MyUserAuthHttpParams().add("score", my_user.getScore()));
	}
	
	private void updateUserBadges() throws IOException, IdentificationException, JSONException
	{
		JSONObject json = OAHttpRequest.JSONPost("https://quiz-host.example/android_app_server/script_v126/get_user_score_rank.php",
											new OAHttpParams().add("my_id",my_user.getId()));
		// Throws JSONException if the reply has no integer "rank", which sends the whole task to
		// its failure path.
		int rank = json.getInt("rank");
		
		//first !
		if(!BadgeHelper.find(BadgeHelper.SCORE_FIRST,my_user.getBadges())&&rank==1)
		{
			BadgeHelper.addToDatabase(my_user.getId(),BadgeHelper.SCORE_FIRST);
			// The badge is recorded both in the database and in the in-memory list, so the find
			// checks stay in step with what is stored.
			my_user.getBadges().add(new Badge(BadgeHelper.SCORE_FIRST,BadgeHelper.SLUG_SCORE_FIRST));
			n_badges++;
		}
		
		//top 10
		if(!BadgeHelper.find(BadgeHelper.SCORE_TOP10,my_user.getBadges())&&(rank>=1&&rank<=10))
		{
			BadgeHelper.addToDatabase(my_user.getId(),BadgeHelper.SCORE_TOP10);
			my_user.getBadges().add(new Badge(BadgeHelper.SCORE_TOP10,BadgeHelper.SLUG_SCORE_TOP10));
			n_badges++;
		}
		
		//top40
		if(!BadgeHelper.find(BadgeHelper.SCORE_TOP40,my_user.getBadges())&&(rank>=1)&&rank<=40)
		{
			BadgeHelper.addToDatabase(my_user.getId(),BadgeHelper.SCORE_TOP40);
			my_user.getBadges().add(new Badge(BadgeHelper.SCORE_TOP40,BadgeHelper.SLUG_SCORE_TOP40));
			n_badges++;
		}
	}
	
	private void setQuestionToValid()
	{
		question.setIsValid(true);
		// Success and network failure are ignored; the local valid flag stays set either way.
		new AsyncProcess(this,false)
		{

			@Override
			public void doWork() throws IOException, URISyntaxException,JSONException, IdentificationException
			{
				// Sends the user id and token as a plain parameter list instead of
				// MyUserAuthHttpParams.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("my_id",String.valueOf(my_user.getId())));
				params.add(new BasicNameValuePair("token",my_user.getToken()));
				params.add(new BasicNameValuePair("question_id",String.valueOf(question.getId())));
				
				OAHttpRequest.oldJSONPost("https://quiz-host.example/android_app_server/script_v126/set_question_to_valid.php",params);
			}

			@Override
			public void onSucceed(){}

			@Override
			public void onIOFail(){}

			@Override
			public void onIdentificationFail()
			{
				Toast.makeText(QuizScreen.this,R.string.session_expires,Toast.LENGTH_LONG).show();
				startActivity(new Intent(QuizScreen.this,ConnexionScreen.class));
			}
		}.execute();
	}
	
	private void onAnswering(int answer_pressed)
	{
		// Only a question still in ON_ASK is scored, so a second tap after the result does
		// nothing.
		if(state==QuestionState.ON_ASK)
		{
			if(question.getGoodAnswer()==answer_pressed)
				onGoodAnswering(answer_pressed);
			else
				onWrongAnswering(answer_pressed);
			
			onPostAnswering();
		}
	}
	
	private void onGoodAnswering(int answer_pressed)
	{
		// The difficulty is lower-cased before scoring and in the points text, so both use the
		// same key.
		quiz.IncreaseQuizScore(question.getDifficulty().toLowerCase());
		quiz.AddPositiveAnswer();
		question.incrementNofPositiveAnswer();
		
		((QuestionBottombar)bottombar).SetPointsText(true,question.getDifficulty().toLowerCase());
		
		// Answer numbers outside 1 to 3 change no background.
		switch(answer_pressed){
			case 1:
				answers.SetFirstAnswerBackground(R.drawable.green_layout_shadow);
				break;
			case 2:
				answers.SetSecondAnswerBackground(R.drawable.green_layout_shadow);
				break;
			case 3:
				answers.SetThirdAnswerBackground(R.drawable.green_layout_shadow);
				break;
		}
	}
	
	private void onWrongAnswering(int answer_pressed)
	{
		quiz.DecreaseQuizScore(question.getDifficulty().toLowerCase());
		question.incrementNofNegativeAnswer();
        
        // Marks the correct answer first, then paints the pressed one red; they differ because the
        // answer was wrong, so neither covers the other.
        answers.setGoodAnswerBackground();
        
        ((QuestionBottombar)bottombar).SetPointsText(false,question.getDifficulty().toLowerCase());
        
        switch(answer_pressed){
        	case 1:
        		answers.SetFirstAnswerBackground(R.drawable.red_layout_shadow);
        		break;
        	case 2:
        		answers.SetSecondAnswerBackground(R.drawable.red_layout_shadow);
        		break;
        	case 3:
        		answers.SetThirdAnswerBackground(R.drawable.red_layout_shadow);
        		break;
        }
	}
	
	private void onPostAnswering()
	{
		// Every way of resolving a question (answer, don't know, timeout) ends here, so the clock
		// stop and index advance happen exactly once per question.
		state = QuestionState.ON_FINISH_ANSWERS;
		onStateChanged();
		
		header.setTitle(getString(R.string.score)+" "+quiz.GetScore());
		sidebar.stopClockCountdown();
		
		current_quest_index++;
		
		// Sends the question's running positive, negative and unknown counts; network failures are
		// silently dropped.
		if(my_user.isRegistered())
		{
			new AsyncProcess(this,false)
			{
	
				@Override
				public void doWork() throws IOException, URISyntaxException,JSONException, IdentificationException
				{
					OAHttpRequest.JSONPost("https://quiz-host.example/android_app_server/script_v126/update_number_of_answers_in_question.php",
							new MyUserAuthHttpParams().add("question_id",question.getId())
							.add("pos_answer",question.getNumberOfPositiveAnswer())
							.add("neg_answer",question.getNumberOfNegativeAnswer())
							.add("unknow",question.getNumerOfUnknownAnswer()));
				}
	
				@Override
				public void onSucceed(){}
	
				@Override
				public void onIOFail(){}
	
				@Override
				public void onIdentificationFail()
				{
					Toast.makeText(QuizScreen.this,R.string.session_expires,Toast.LENGTH_LONG).show();
					startActivity(new Intent(QuizScreen.this,ConnexionScreen.class));
				}
			}.execute();
		}
	}
	
	public void OnQuitQuiz()
	{
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.xml_dial_yes_no);
		
		((TextView)dialog.findViewById(R.id.dial_text)).setText(R.string.dial_quest_sc_quit_quiz);
		((Button)dialog.findViewById(R.id.btn_yes)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vibrate();
				dialog.dismiss();
				// Yes closes the quiz without adding its score to the user's total.
				finish();
			}
		});
		((Button)dialog.findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				vibrate();
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	@Override
	public void onComponentsListener(Components component)
	{
		super.onComponentsListener(component);
		
		switch(component)
		{
			case ON_BUTTON_ANSWER_1:
				onAnswering(1);
				break;
			case ON_BUTTON_ANSWER_2:
				onAnswering(2);
				break;
			case ON_BUTTON_ANSWER_3:
				onAnswering(3);
				break;
			case ON_BUTTON_DONT_KNOW:
				onButtonDontKnow();
				break;
			case ON_BUTTON_NEXT:
				onButtonNext();
				break;
			case ON_END_DIALOG_QUIT:
				onEndDialogQuit();
				break;
			case ON_RATE_MY_APP_CLICK:
				onRateMyAppClick();
				break;
		}
	}
	
	private void onRateMyAppClick()
	{
		// Opens the app store page for this app's package through an ACTION_VIEW intent.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenralin.askediafree")));
	}

	@Override
	public void onKeyValueListener(int key, Object object)
	{
		// Vibrates for every key/value event, whatever the component.
		vibrate();

		// The object must be a Components value; anything else fails this cast.
		switch((Components)object)
		{	
			default:
				break;
			case QUEST_SC_ON_CLOCK_COUNTDOWN_FINISH:
				// The key is the question index the countdown was started with, so a timer left
				// from an earlier question no longer matches and is ignored, as is one firing
				// after the answer.
				if(key==current_quest_index&&state==QuestionState.ON_ASK)
				{
					state = QuestionState.ON_FINISH_ANSWERS;
					
					answers.setGoodAnswerBackground();
					question.incrementNumberOfUnknownAnswer();
					// A timeout takes 10 points off the quiz score, a literal used here in place
					// of UNKNOWN_ANSWER_MALUS.
					quiz.SubstractToScore(10);
					((QuestionBottombar)bottombar).SetCountdownFinishPointsText();
					
					onPostAnswering();
				}
				break;
		}
	}

}
