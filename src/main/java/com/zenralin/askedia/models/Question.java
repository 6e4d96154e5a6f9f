/*
 * Holds one quiz question with its three answer options, answer counters, difficulty, rate and
 * four warning levels. It is built either empty with defaults or from a server JSON record.
 * setQuestionDifficulty re-derives the difficulty from the answer counters. checkValidity compares
 * the warning counters with thresholds in QuestionHelper from level 4 down to 1; the first level
 * that triggers suspends the question on the server and sends two mails. The warn counters, warned
 * flags and has-warn flags are each reached by a level code from 1 to 4 through the switch-based
 * accessors.
 */
package com.zenralin.askedia.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.Button;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.time.OADate;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.io.Serializable;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class Question implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Number of warning levels, matching the four warn_*, is_warned_* and has_warn_* field groups
	 * that are addressed by codes 1 to 4.
	 */
	public static final int WARN_LEVELS = 4;

	/**
	 * Tag passed to OALog by the log calls in this class.
	 */
	private final String TAG = "QuestionScreen";
   /**
    * Neither constructor sets the icon, so it is null until setIcon is called.
    */
   private Drawable icon;

	private int id;
	private int category;
	 private int good_answer;
	private int rate;
	private int warn_1;
	private int warn_2;
	private int warn_3;
	private int warn_4;
	private int pos_answers;
	private int neg_answers;
	private int unknown_answers;
	private String locale;
	private String poster;
	private String date;
	private String difficulty;
	private String title;
	private String question;
	private String answer1;
	private String answer2;
	private String answer3;

	private String info;
	private String sources;
	private String header_dir;

	private boolean is_valid;
	private boolean is_favorite;
	private boolean is_warned_1;
	private boolean is_warned_2;
	private boolean is_warned_3;
	private boolean is_warned_4;
	private boolean has_warn_1;
	private boolean has_warn_2;
	private boolean has_warn_3;
	private boolean has_warn_4;
	private boolean has_comment;


	//---------------------------------------------------------------
	// CONSTRUCTORS
	//---------------------------------------------------------------

	/***
	 * Creates an empty question with default values.
	 */
	public Question()
	{
		// Strings start empty, not null, so isEqual and print work on a fresh question;
		// good_answer starts at 1 and difficulty at DIF_E.
		this.id = 0;
		this.category = 0;
		this.good_answer = 1;
		this.rate = 0;
		this.warn_1 = 0;
		this.warn_2 = 0;
		this.warn_3 = 0;
		this.warn_4 = 0;
		this.pos_answers = 0;
		this.neg_answers = 0;
		this.unknown_answers = 0;
		this.locale = "";
		this.poster = "";
		this.date = "";
		this.difficulty = QuestionHelper.DIF_E;
		this.title = "";
		this.question = "";
		this.answer1 = "";
		this.answer2 = "";
		this.answer3 = "";
		this.info = "";
		this.sources = "";
		this.header_dir = "";
		this.is_valid = false;
		this.is_favorite = false;
		this.is_warned_1 = false;
		this.is_warned_2 = false;
		this.is_warned_3 = false;
		this.is_warned_4 = false;
		this.has_warn_1 = false;
		this.has_warn_2 = false;
		this.has_warn_3 = false;
		this.has_warn_4 = false;
		this.has_comment = false;
	}

	/**
	 * Constructor for a Question object using a json object
	 * @throws JSONException
	 */
	public Question(JSONObject jobj) throws JSONException
	{
		// Each getInt or getString throws JSONException if its key is missing, so the record must
		// carry every key read here. Fields not read here (favorite, warned and has-warn flags,
		// icon) keep their Java defaults of false or null.
		this.id = jobj.getInt("_id");
		this.locale = jobj.getString("locale");
		this.poster = jobj.getString("poster");
		this.date = jobj.getString("date");
		this.title = jobj.getString("title");
		this.question = jobj.getString("question");
		this.answer1 = jobj.getString("answer1");
		this.answer2 = jobj.getString("answer2");
		this.answer3 = jobj.getString("answer3");
		this.good_answer = jobj.getInt("good_answer");
		this.pos_answers = jobj.getInt("n_pos_answer");
		this.neg_answers = jobj.getInt("n_neg_answer");
		this.unknown_answers = jobj.getInt("n_dont_know");
		this.category = jobj.getInt("category");
		this.difficulty = jobj.getString("difficulty");
		this.info = jobj.getString("info");
		this.sources = jobj.getString("sources");
		// The flag arrives as an integer, and any non-zero value counts as true, so both 1 and 2
		// give a valid question.
		this.is_valid = jobj.getInt("is_valid") != 0;
		this.rate = jobj.getInt("rate");
		this.warn_1 = jobj.getInt("warn_1");
		this.warn_2 = jobj.getInt("warn_2");
		this.warn_3 = jobj.getInt("warn_3");
		this.warn_4 = jobj.getInt("warn_4");
		this.has_comment = jobj.getInt("has_comment") != 0;
		header_dir = jobj.getString("header_dir");
	}

   //---------------------------------------------------------------
	// INSTANCE METHODS ( ˘ o ˘ )
	//---------------------------------------------------------------

	/**
	 * Adds the question's text with a valid/invalid icon at the end.
	 */
	public SpannableStringBuilder getSpannable(Context c)
	{
	   Drawable dwb;
	   // A space is appended as a placeholder character, which the ImageSpan below replaces with
	   // the icon.
	   SpannableStringBuilder str_builder = new SpannableStringBuilder(this.question).append(" ");
	   if (this.is_valid)
	   {
	      dwb = c.getResources().getDrawable(R.drawable.icon32_valid_question);
	   }
	   else
	   {
	      dwb = c.getResources().getDrawable(R.drawable.icon32_invalid_question);
	   }
		// ImageSpan draws the drawable inside its bounds, so without setBounds the icon would have
		// zero size; the intrinsic size keeps the icon at its own dimensions.
		dwb.setBounds(0, 0, dwb.getIntrinsicWidth(), dwb.getIntrinsicHeight());
	   ImageSpan img = new ImageSpan(dwb);
	   // The span covers only the last character, the appended space, and SPAN_EXCLUSIVE_EXCLUSIVE
	   // keeps text inserted at either edge out of the span.
	   str_builder.setSpan(img, str_builder.length() - 1, str_builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	   return str_builder;
	}
	
	/**
	 * Builds text of the form "<posted_by> poster <the> date," from two string resources, with the
	 * date formatted by OADate.returnFormatedDate; the trailing comma is part of the result.
	 */
	public String getPostedByAndDate(Context context)
	{
	   return(context.getString(R.string.posted_by) +
	   " " + this.poster + " " + context.getString(R.string.the) + " " +
	   OADate.returnFormatedDate(this.date) + ",");
	}

	/**
	 * Updates this question's difficulty from its rate of good answers, once it has at least 100 answers.
	 */
	public void setQuestionDifficulty()
	{
		// With fewer than 100 answers the difficulty is left unchanged, which also keeps the
		// division below from dividing by zero.
		if (this.getNumberOfAnswers() >= 100)
		{
			// Rate of positive answers over all answers, unknown answers included; for example, 30
			// positive out of 120 gives 0.25, which falls in the second band and sets DIF_B.
			float good_answer_rate = ((float)this.pos_answers / (float)this.getNumberOfAnswers());
			// Five bands of width 0.2 map the lowest rates to DIF_A and the highest to DIF_E; the
			// last band includes 1.0, so a question that everyone answered right gets DIF_E.
			if(good_answer_rate >= 0f && good_answer_rate < 0.2f)
			{
				this.difficulty = QuestionHelper.DIF_A;
			}
			else if(good_answer_rate >= 0.2f && good_answer_rate < 0.4f)
			{
				this.difficulty = QuestionHelper.DIF_B;
			}
			else if(good_answer_rate >= 0.4f && good_answer_rate < 0.6f)
			{
				this.difficulty = QuestionHelper.DIF_C;
			}
			else if(good_answer_rate >= 0.6f && good_answer_rate < 0.8f)
			{
				this.difficulty = QuestionHelper.DIF_D;
			}
			else if(good_answer_rate >= 0.8f && good_answer_rate <= 1.0f)
			{
				this.difficulty = QuestionHelper.DIF_E;
			}
		}
	}

	/**
	 * Check a question for all warning levels.
	 * If warning level is triggered, question becomes suspended.
	 * @param context
	 * @return true if no warning level is triggered and the validation threshold is reached, false otherwise
	 */
	public boolean checkValidity(Context context)
	{
		boolean valid = false;
		// The four checks are chained with &&, so they run from level 4 down to 1 and stop at the
		// first triggered level. Only that level suspends the question and sends mails, and the
		// lower levels are never checked. Validity then also needs more answers than
		// IS_VALID_CHECK_THRESHOLD.
		if(!isWarningLevelTriggered(context, 4, isWarnLevelTriggered(4), R.string.quest_sc_warning_4) &&
			!isWarningLevelTriggered(context, 3, isWarnLevelTriggered(3), R.string.quest_sc_warning_3) &&
			!isWarningLevelTriggered(context, 2, isWarnLevelTriggered(2), R.string.quest_sc_warning_2) &&
			!isWarningLevelTriggered(context, 1, isWarnLevelTriggered(1), R.string.quest_sc_warning_1))
		{
			if(this.hasReachedValidationThreshold())
			{
				OALog.i(TAG, "checkValidity", "Question has been validated.");
				valid = true;
			}
		}
		return valid;
	}

	public boolean hasReachedValidationThreshold()
	{
		// The comparison is strictly greater, so a question whose answer count equals
		// IS_VALID_CHECK_THRESHOLD has not reached it.
		return this.getNumberOfAnswers() > QuestionHelper.IS_VALID_CHECK_THRESHOLD;
	}

	/**
	 * Check a specific warn level of a question.
	 * @param which the warning level (1 to 3, anything else checks level 4)
	 */
	public boolean isWarnLevelTriggered(int which)
	{
		// Starts as triggered and is cleared only when the chosen counter is below its level's
		// QuestionHelper threshold, so a counter equal to the threshold triggers.
		boolean triggered = true;
		if(which == 1)
		{
			if(this.warn_1 < QuestionHelper.WARN_THRESHOLD_LEVEL_1)
			{
				triggered = false;
			}
		}
		else if(which == 2)
		{
			if(this.warn_2 < QuestionHelper.WARN_THRESHOLD_LEVEL_2)
			{
				triggered = false;
			}
		}
		else if(which == 3)
		{
			if(this.warn_3 < QuestionHelper.WARN_THRESHOLD_LEVEL_3)
			{
				triggered = false;
			}
		}
		else
		{
			// Any code other than 1, 2 or 3, such as 0 or 5, is compared against the level 4
			// threshold.
			if(this.warn_4 < QuestionHelper.WARN_THRESHOLD_LEVEL_4)
			{
				triggered = false;
			}
		}
		return triggered;
	}

	/**
	 * When the given warning level is set, suspends the question and sends the warning mails.
	 * @param context		Context of the application
	 * @param warn_level	The warning level to check
	 * @param already_warned	Whether this warning level is set for this question
	 * @param mes			The string resource identifier for the message to user
	 * @return true if warning level is triggered, false otherwise
	 */
	private boolean isWarningLevelTriggered(Context context, int warn_level, boolean already_warned, int mes)
	{
		boolean triggered = false;
		// When the flag is set, three requests are started in this order: the suspension, a
		// warning mail to a fixed contact address with the level's message text, and a suspension
		// mail to the poster with the same text.
		if(already_warned) {
			OALog.i(TAG, "isWarningLevelTriggered", "Warning level" + warn_level + "has been triggered.");
			triggered = true;
			suspend();
			warningMail("contact@app-server.example", context.getResources().getString(mes));
			suspendedMailToUser(context.getResources().getString(mes));
		}
		return triggered;
	}

	/**
	 * Sends a warning message about this question to the given address when a warning level is triggered.
	 * @param to
	 * @param from_app_msg
	 */
	public void warningMail(final String to, final String from_app_msg)
	{
		// The POST carries the question id and the message. onSucceed, onIOFail and
		// onIdentificationFail are all empty, so no outcome is reported back to the caller.
		new AsyncProcess(){
			@Override
			public void doWork() throws IOException, JSONException, URISyntaxException, IdentificationException
			{
				// id is read from the enclosing Question when doWork runs, not when warningMail is
				// called.
				OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/question_warning_mail.php", new MyUserAuthHttpParams().add("to", to)
						.add("question_id", id)
						.add("message", from_app_msg));
			}

			@Override
			public void onSucceed()
			{}

			@Override
			public void onIOFail()
			{}

			@Override
			public void onIdentificationFail()
			{}
		}.execute();
	}

	/**
	 * Requests a suspension mail for the question's poster when a warning level is triggered.
	 * @param from_app_msg
	 */
	public void suspendedMailToUser(final String from_app_msg)
	{
		// Sends the poster's username, the question title and the message; as in warningMail, all
		// callbacks are empty.
		new AsyncProcess(){
			@Override
			public void doWork() throws IOException, JSONException, URISyntaxException, IdentificationException
			{
				OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/question_suspended_mail.php", new MyUserAuthHttpParams()
						.add("username", poster)
						.add("title", title)
						.add("message", from_app_msg));
			}

			@Override
			public void onSucceed()
			{}

			@Override
			public void onIOFail()
			{}

			@Override
			public void onIdentificationFail()
			{}
		}.execute();
	}

	/**
	 * Marks this question as suspended on the server.
	 */
	public void suspend()
	{
		// Sends only the question id; is_valid and the other local fields are not changed here.
		new AsyncProcess(){
			@Override
			public void doWork() throws IOException, JSONException, URISyntaxException, IdentificationException
			{
				OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/suspend_question.php", new MyUserAuthHttpParams().add("question_id", id));
			}

			@Override
			public void onSucceed()
			{}

			@Override
			public void onIOFail()
			{}

			@Override
			public void onIdentificationFail()
			{}
		}.execute();
	}

	/**
	 * Toggles the favorite state, updates the button's star and returns the new state as "1" or "0".
	 * @param btn
	 */
	public String updateIsFavoriteStructures(Button btn)
	{
		// The flag is flipped before the button is updated, so the star shows the new state, and
		// the returned "1" or "0" is that same new state as text.
		this.is_favorite = !this.is_favorite;
		btn.setBackgroundResource(this.is_favorite ? R.drawable.star_full : R.drawable.star);
		return this.is_favorite? "1" : "0";
	}

	/**
	 * Compares two question
	 * @param q
	 */
	public boolean isEqual(Question q)
	{
		// Compares content only: id, poster, date, counters, rate and flags are ignored, and
		// difficulty is compared without regard to case through toLowerCase. q and this question's
		// compared strings must be non-null, or a NullPointerException is thrown.
		return title.equals(q.getTitle()) &&
				locale.equals(q.getLocale()) &&
				question.equals(q.getQuestion()) &&
				answer1.equals(q.getAnswer1()) &&
				answer2.equals(q.getAnswer2()) &&
				answer3.equals(q.getAnswer3()) &&
				info.equals(q.getInfo()) &&
				sources.equals(q.getSources()) &&
				(difficulty.toLowerCase().equals(q.getDifficulty().toLowerCase())) &&
				good_answer == q.getGoodAnswer() &&
				category == q.getCategoryId();
	}

	public String print()
	{
		// Plain-text view of the title, the question and the three answers labelled A to C, each
		// followed by a newline; the correct answer is not marked.
		return this.title + "\n" + this.question + "\n" + "A : " + this.answer1 + "\n" +
			"B : " + this.answer2 + "\n" + "C : " + this.answer3 + "\n";
	}

	//---------------------------------------------------------------
	// GETTERS AND SETTERS
	//---------------------------------------------------------------

	/**
	 * Increments the counter of the given warning level.
	 * @param code The warning level (1 to 4)
	 */
	public void incrementWarnLevel(int code)
	{
		// Codes outside 1 to 4 match no case and change nothing.
		switch(code)
		{
			case 1:
				this.warn_1++;
				break;
			case 2:
				this.warn_2++;
				break;
			case 3:
				this.warn_3++;
				break;
			case 4:
				this.warn_4++;
				break;
		}
	}

	/**
	 * Set the boolean value of a certain warning level.
	 * @param code  The warning level to be set  (must be between 1 and 4)
	 * @param value The boolean value of is_warned
	 */
	public void setIsWarned(int code, boolean value)
	{
		// Codes outside 1 to 4 are ignored.
		switch(code)
		{
			case 1:
				this.is_warned_1 = value;
				break;
			case 2:
				this.is_warned_2 = value;
				break;
			case 3:
				this.is_warned_3 = value;
				break;
			case 4:
				this.is_warned_4 = value;
				break;
		}
	}

	/**
	 * Returns false for any code outside 1 to 4.
	 */
	public boolean getIsWarned(int code)
	{
		switch(code)
		{
			case 1:
				return this.is_warned_1;
			case 2:
				return this.is_warned_2;
			case 3:
				return this.is_warned_3;
			case 4:
				return this.is_warned_4;
			default:
				return false;
		}
	}

	/**
	 * Uses the same code mapping as setIsWarned, but for the has_warn_* flags; other codes are
	 * ignored.
	 */
	public void setHasWarn(int code, boolean value)
	{
		switch(code)
		{
			case 1:
				this.has_warn_1 = value;
				break;
			case 2:
				this.has_warn_2 = value;
				break;
			case 3:
				this.has_warn_3 = value;
				break;
			case 4:
				this.has_warn_4 = value;
				break;
		}
	}

	public boolean getHasWarn(int code)
	{
		switch(code)
		{
			case 1:
				return this.has_warn_1;
			case 2:
				return this.has_warn_2;
			case 3:
				return this.has_warn_3;
			case 4:
				return this.has_warn_4;
			default:
				return false;
		}
	}

	public int getWarnLevel(int code)
	{
		// Unlike getIsWarned, any code other than 1, 2 or 3 returns warn_4 rather than a default
		// value.
		return (code==1 ? this.warn_1 : (code==2 ? this.warn_2 : (code==3 ? warn_3 : warn_4)));
	}

	public void setWarnLevel(int code, int value)
	{
		switch(code)
		{
			case 1:
				this.warn_1 = value;
				break;
			case 2:
				this.warn_2 = value;
				break;
			case 3:
				this.warn_3 = value;
				break;
			case 4:
				this.warn_4 = value;
				break;
		}
	}

	/**
	 * r may be negative, so one call can move the rate either way; incrementRate and decrementRate
	 * are the +1 and -1 cases.
	 */
	public void modifyRate(int r)
	{
		this.rate += r;
	}

	public void incrementRate()
	{
		this.rate += 1;
	}

	public void decrementRate()
	{
		this.rate -= 1;
	}

	public void incrementNofPositiveAnswer()
	{
		this.pos_answers++;
	}

	public void incrementNofNegativeAnswer()
	{
		this.neg_answers++;
	}

	public void incrementNumberOfUnknownAnswer()
	{
		this.unknown_answers++;
	}

	public Drawable getIcon()
   {
      return this.icon;
   }

	public int getId()
	{
		return this.id;
	}

	public int getCategoryId()
	{
		return this.category;
	}

	public int getGoodAnswer()
	{
		return this.good_answer;
	}

	public int getRate()
	{
		return this.rate;
	}

	public int getNumberOfPositiveAnswer()
	{
		return this.pos_answers;
	}

	public int getNumberOfNegativeAnswer()
	{
		return this.neg_answers;
	}

	public int getNumerOfUnknownAnswer()
	{
		return this.unknown_answers;
	}

	/**
	 * This total is used by the difficulty and validation checks, and unknown answers count toward
	 * it.
	 */
	public int getNumberOfAnswers()
	{
		return this.pos_answers + this.neg_answers + this.unknown_answers;
	}

	public String getLocale()
	{
		return this.locale;
	}
	
	public String getPoster()
	{
		return this.poster;
	}
	
	public String getDate()
	{
		return this.date;
	}
	
	public String getDifficulty()
	{
		return this.difficulty;
	}
	
	public String getTitle()
	{
		return this.title;
	}

	public String getQuestion()
	{
		return this.question;
	}
	
	public String getAnswer1()
	{
		return this.answer1;
	}
	
	public String getAnswer2()
	{
		return this.answer2;
	}
	
	public String getAnswer3()
	{
		return this.answer3;
	}

	public String getInfo()
	{
		return this.info;
	}
	
	public String getSources()
	{
		return this.sources;
	}

	public String getHeaderDirectory()
	{
		return this.header_dir;
	}

	public boolean getIsValid()
	{
		return is_valid;
	}

	public boolean getIsFavorite()
	{
		return is_favorite;
	}

	public boolean hasComment()
	{
		return this.has_comment;
	}

   public void setIcon(Drawable dwb)
   {
      this.icon = dwb;
   }

	public void setId(int id)
	{
		this.id = id;
	}

	public void setCategory(int category)
	{
		this.category = category;
	}

	public void setGoodAnswer(int good_answer)
	{
		this.good_answer = good_answer;
	}

	public void setRate(int rate)
	{
		this.rate = rate;
	}

	public void setNumberOfPositiveAnswer(int i)
	{
		this.pos_answers = i;
	}

	public void setNumberOfNegativeAnswer(int i)
	{
		this.neg_answers = i;
	}

	public void setNumberOfUnknownAnswer(int i)
	{
		this.unknown_answers = i;
	}

	public void setLocale(String local)
	{
		this.locale = local;
	}

	public void setPoster(String poster)
	{
		this.poster = poster;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setDifficulty(String dif)
	{
		this.difficulty = dif;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setQuestion(String question)
	{
		this.question = question;
	}

	public void setAnswer1(String answer1)
	{
		this.answer1 = answer1;
	}

	public void setAnswer2(String answer2)
	{
		this.answer2 = answer2;
	}

	public void setAnswer3(String answer3)
	{
		this.answer3 = answer3;
	}

	public void setInfo(String info)
	{
		this.info = info;
	}

	public void setSources(String sources)
	{
		this.sources = sources;
	}

	public void setHeaderDirectory(String header_dir)
	{
		this.header_dir = header_dir;
	}

	public void setIsValid(boolean is_valid)
	{
		this.is_valid = is_valid;
	}

	public void setIsFavorite(boolean is_favorite)
	{
		this.is_favorite = is_favorite;
	}

	public void setHasComment(boolean b)
	{
		this.has_comment = b;
	}
}
