/*
 * Opens a single question by its id. process sends the id in an authenticated request while
 * showing a loading message. On success it builds the question from the reply and starts
 * UserQuestionScreen with it. Network failures, unknown questions and expired sessions each get
 * their own message, and an expired session also opens the login screen.
 */
package com.zenralin.askedia.starter;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.network.async.OAJSONProcess;
import com.zenralin.askedia.ConnexionScreen;
import com.zenralin.askedia.UserQuestionScreen;
import com.zenralin.askedia.models.Question;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens one question by its id: fetches it, then starts UserQuestionScreen with the question in
 * "my_question" and the calling code in "from" (12 new contribution, 13 new comment, 14 news,
 * 16 search result).
 */
public class QuestionScreenStarter {
	private final Activity activity;
	private final int question_id;
	private final int from;

	public QuestionScreenStarter(Activity activity, int question_id, int from) {
		this.activity = activity;
		this.question_id = question_id;
		this.from = from;
	}

	public void process() {
		// The true flag and the loading string go with a visible wait message while the request
		// runs.
		new OAJSONProcess(activity, true, activity.getString(R.string.loading)) {
			@Override
			public JSONObject doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				return OAHttpRequest.JSONPost("https://quiz-server.example/android_app_server/script_v126/get_question.php", new MyUserAuthHttpParams()
						.add("question_id", question_id));
			}

			@Override
			public void onSucceed(JSONObject obj) throws JSONException {
				// The reply must hold a "question" object; if it does not, getJSONObject throws
				// JSONException.
				Question question = new Question(obj.getJSONObject("question"));
				Intent intent = new Intent(activity, UserQuestionScreen.class);
				// The screen reads the question back from "my_question" and where it came from
				// from "from".
				intent.putExtra("my_question", question);
				intent.putExtra("from", from);
				activity.startActivity(intent);
			}

			@Override
			public void onIOFail() {
				Toast.makeText(activity, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onEmptyLoad() {
				// No such question (deleted or suspended)
				Toast.makeText(activity, R.string.quest_sc_no_question, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onIdentificationFail() {
				// A failed identification and an expired token are handled the same way.
				onSessionExpires();
			}

			@Override
			public void onTokenExpires() {
				onSessionExpires();
			}

			private void onSessionExpires() {
				Toast.makeText(activity, R.string.session_expires, Toast.LENGTH_LONG).show();
				// Sends the user to the login screen after the message.
				activity.startActivity(new Intent(activity, ConnexionScreen.class));
			}
		}.execute();
	}
}
