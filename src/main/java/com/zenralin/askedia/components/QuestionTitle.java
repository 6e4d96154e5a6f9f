/*
 * Shows a question's title, its banner image and a favorite star, and keeps the star in step with
 * the server. onFactory binds a question and, for registered users, asks the server whether it is
 * a favorite. onFavoriteButtonClick toggles the state at once and sends it. Each request keeps the
 * question it started with and compares it with the current one when its callback arrives, so a
 * late answer never redraws the star for a newer question. The star and the progress bar swap
 * places while a request runs.
 */
package com.zenralin.askedia.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.network.async.OAJSONProcess;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title and banner of a question, with its favorite star. A press on the star goes to the hosting
 * Context as ON_BUTTON_FAVORITE; the host calls onFavoriteButtonClick when the user may change it.
 */
public class QuestionTitle extends RelativeLayout implements View.OnClickListener
{
	private Context							context;
	private Question							question;

	private TextView							tv_title;
	private ImageView							iv_header;
	private Button							btn_fav;
	private ProgressBar						pb_fav;

	private Listeners.ComponentsListener		callback;

	public QuestionTitle(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compo_quest_title, this);

		this.context 		= context;
		// The hosting Context must implement Listeners.ComponentsListener; otherwise this cast
		// throws and the view cannot be built.
		this.callback 	= (Listeners.ComponentsListener) context;

		tv_title 		= (TextView) 	findViewById(R.id.tv_title);
		iv_header 	= (ImageView) 	findViewById(R.id.iv_header);
		btn_fav 		= (Button) 		findViewById(R.id.btn_fav);
		pb_fav 		= (ProgressBar) findViewById(R.id.pb_fav);

		btn_fav.setOnClickListener(this);
	}

	/**
	 * Called again for every question of a quiz, so every field is set anew.
	 */
	public void onFactory(Activity activity, Question question)
	{
		this.question = question;

		tv_title.setText(question.getTitle());
		// The banner URL is built from the question itself, so each new question replaces the
		// image.
		QuestionHelper.setImageViewFromUrl(QuestionHelper.buildHeaderUrl(question), iv_header);

		setFavoriteButtonImage();
		showFavoriteProgress(false);

		// The question JSON carries no favorite flag: it is asked for registered users.
		if (QuizdleUser.getInstance().isRegistered())
			loadIsFavorite();
	}

	/**
	 * Toggles the favorite state, sends it and tells the user. A failed request puts the former
	 * state back.
	 */
	public void onFavoriteButtonClick()
	{
		// The question is kept in a final local so that the callbacks below know which question
		// the request was for, even after onFactory has moved on.
		final Question fav_question = question;
		// The returned string is the new state sent to the server; "1" means the question was
		// added to the favorites, as the Toast below shows.
		final String is_favorite = fav_question.updateIsFavoriteStructures(btn_fav);
		showFavoriteProgress(true);

		new OAJSONProcess(context, false)
		{
			@Override
			public JSONObject doWork() throws IOException, URISyntaxException, JSONException, IdentificationException
			{
				return OAHttpRequest.JSONPost("https://quiz-server.example/android_app_server/script_v126/update_favorite.php", new MyUserAuthHttpParams()
						.add("question_id", fav_question.getId())
						.add("is_favorite", is_favorite));
			}

			@Override
			public void onSucceed(JSONObject obj)
			{
				// The progress is only hidden for the question still on screen. The Toast is shown
				// either way, since the change did succeed.
				if (fav_question == question)
					showFavoriteProgress(false);
				Toast.makeText(context, is_favorite.equals("1") ? R.string.quest_sc_add_to_fav : R.string.quest_sc_remove_from_fav, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onIOFail()
			{
				// Undoes the optimistic toggle so the local state matches the server again.
				cancelToggle(fav_question);
				Toast.makeText(context, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onIdentificationFail()
			{
				cancelToggle(fav_question);
				// Both login failures are reported to the host as ON_TOKEN_EXPIRES, after the
				// toggle has been undone.
				callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES);
			}

			@Override
			public void onTokenExpires()
			{
				cancelToggle(fav_question);
				callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES);
			}
		}.execute();
	}

	private void loadIsFavorite()
	{
		// Captured for the same reason as in onFavoriteButtonClick: the answer may arrive after
		// the next question is shown.
		final Question fav_question = question;
		showFavoriteProgress(true);

		new OAJSONProcess(context, false)
		{
			@Override
			public JSONObject doWork() throws IOException, URISyntaxException, JSONException, IdentificationException
			{
				return OAHttpRequest.JSONPost("https://quiz-server.example/android_app_server/script_v126/get_is_favorite.php", new MyUserAuthHttpParams()
						.add("question_id", fav_question.getId()));
			}

			@Override
			public void onSucceed(JSONObject obj) throws JSONException
			{
				// The flag is stored on the question even if it is no longer shown, so it is right
				// when that question is shown again.
				fav_question.setIsFavorite(obj.getBoolean("is_favorite"));
				onLoadEnd();
			}

			// On a failure the star keeps the state the question already had.
			@Override
			public void onIOFail()
			{
				onLoadEnd();
			}

			@Override
			public void onIdentificationFail()
			{
				onLoadEnd();
			}

			@Override
			public void onTokenExpires()
			{
				onLoadEnd();
			}

			private void onLoadEnd()
			{
				// A quiz may have moved on to its next question meanwhile.
				if (fav_question == question)
				{
					setFavoriteButtonImage();
					showFavoriteProgress(false);
				}
			}
		}.execute();
	}

	private void cancelToggle(Question fav_question)
	{
		// For the question still shown, toggling again flips back both the flag and the star. For
		// a question already replaced, only its flag is flipped, because the star now belongs to
		// another question.
		if (fav_question == question)
		{
			fav_question.updateIsFavoriteStructures(btn_fav);
			showFavoriteProgress(false);
		}
		else
			fav_question.setIsFavorite(!fav_question.getIsFavorite());
	}

	private void setFavoriteButtonImage()
	{
		btn_fav.setBackgroundResource(question.getIsFavorite() ? R.drawable.star_full : R.drawable.star);
	}

	/**
	 * The progress takes the place of the star while the state is loading or being sent.
	 */
	private void showFavoriteProgress(boolean b)
	{
		pb_fav.setVisibility(b ? VISIBLE : GONE);
		// INVISIBLE rather than GONE keeps the star's space, so the progress bar takes its place
		// without moving the rest of the layout.
		btn_fav.setVisibility(b ? INVISIBLE : VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		// Only the star is handled; the decision to toggle is left to the host, which calls
		// onFavoriteButtonClick.
		switch (v.getId())
		{
			case R.id.btn_fav:
				callback.onComponentsListener(Enums.Components.ON_BUTTON_FAVORITE);
				break;
		}
	}
}
