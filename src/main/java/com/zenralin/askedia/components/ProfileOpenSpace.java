/*
 * Shows four profile counters (questions, badges, subscriptions, subscribers) and forwards taps on
 * them to the hosting screen. Views are bound in onFinishInflate, so onFactory must run only after
 * inflation. The question and badge counts come straight from the given User. The two social
 * counts are fetched in the background, parsed into that same User, and then written into the text
 * views. While the fetch runs, the two social rows cannot be clicked and their switchers show
 * their second child.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.User;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileOpenSpace extends LinearLayout implements View.OnClickListener {

	private final String TAG = this.getClass().getName();
	private ViewSwitcher switcher_subscriptions;
	private ViewSwitcher switcher_subscribers;
	private LinearLayout lila_questions;
	private LinearLayout lila_badges;
	private LinearLayout lila_subscriptions;
	private LinearLayout lila_subscribers;
	private TextView tv_questions;
	private TextView tv_badges;
	private TextView tv_subscriptions;
	private TextView tv_subscribers;
	private Context context;
	/**
	 * The hosting Context doubles as the listener for clicks and token expiry; the constructor
	 * casts it, so a host that does not implement ComponentsListener fails with ClassCastException
	 * at construction.
	 */
	private Listeners.ComponentsListener callback;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrib
	 */
	public ProfileOpenSpace(Context context, AttributeSet attrib) {
		super(context, attrib);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children to this view, which is what
		// lets findViewById in onFinishInflate find them.
		inflater.inflate(R.layout.compo_openspace, this);

		this.context = context;
		this.callback = (Listeners.ComponentsListener) context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		/*
		 * Bind
		 */
		switcher_subscriptions = (ViewSwitcher) findViewById(R.id.switcher_subscriptions);
		switcher_subscribers = (ViewSwitcher) findViewById(R.id.switcher_subscribers);
		lila_questions = (LinearLayout) findViewById(R.id.lila_questions);
		lila_badges = (LinearLayout) findViewById(R.id.lila_badges);
		lila_subscriptions = (LinearLayout) findViewById(R.id.lila_subscriptions);
		lila_subscribers = (LinearLayout) findViewById(R.id.lila_subscribers);
		tv_questions = (TextView) findViewById(R.id.tv_nof_questions);
		tv_badges = (TextView) findViewById(R.id.tv_nof_badges);
		tv_subscriptions = (TextView) findViewById(R.id.tv_nof_subscriptions);
		tv_subscribers = (TextView) findViewById(R.id.tv_nof_subscribers);

		/*
		 * Clic Listener
		 */
		lila_questions.setOnClickListener(this);
		lila_badges.setOnClickListener(this);
		lila_subscriptions.setOnClickListener(this);
		lila_subscribers.setOnClickListener(this);

	}

	/**
	 * On factory
	 * 
	 * @param user
	 */
	public void onFactory(User user) {

		// The questions counter shows the user's contribution count; the badges counter shows the
		// size of the badge list, e.g. 5 badges shows "5".
		tv_questions.setText(String.valueOf(user.getContributions()));
		tv_badges.setText(String.valueOf(user.getBadges().size()));

		// Clickable OFF
		lila_subscriptions.setClickable(false);
		lila_subscribers.setClickable(false);
		switcher_subscriptions.showNext();
		switcher_subscribers.showNext();

		new AsyncProcess(context, false) {

			@Override
			public void doWork() throws IOException, URISyntaxException,
					JSONException, IdentificationException {

				/*
				 * Infos
				 */
				JSONObject network = OAHttpRequest.JSONPost(
						"https://app-backend.example/android_app_server/script_v126/get_user_social_infos.php",
						new MyUserAuthHttpParams().add("user_id", user.getId()))
						.getJSONObject("network");
				// parseJSONNetwork fills the user's subscriptions and subscribers from the
				// "network" object, and onSucceed reads those lists back.
				user.parseJSONNetwork(network);

			}

			@Override
			public void onSucceed() {

				// The counters are list sizes, so 3 subscriptions become "3"; an empty list shows
				// "0".
				tv_subscriptions.setText(String.valueOf(user.getSubscriptions()
						.size()));
				tv_subscribers.setText(String.valueOf(user.getSubscribers()
						.size()));

				// Clickable ON
				lila_subscriptions.setClickable(true);
				lila_subscribers.setClickable(true);
				// showPrevious undoes the showNext from onFactory and returns each switcher to its
				// first child.
				switcher_subscriptions.showPrevious();
				switcher_subscribers.showPrevious();
			}

			@Override
			public void onIOFail() {
				// Only the switchers are reverted here; clickability stays as onFactory left it,
				// and the counters keep their earlier text.
				switcher_subscriptions.showPrevious();
				switcher_subscribers.showPrevious();
				Toast.makeText(context,
						context.getString(R.string.no_web_connexion),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onIdentificationFail() {
				OALog.i(TAG, "onIdentificationFail", "TOKEN HAS EXPIRES");
				// Token expiry is passed to the host, and this view is left in its loading state.
				callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES);
			}
		}.execute();

	}

	/**
	 * On clic
	 */
	@Override
	public void onClick(View v) {

		// Each row's id maps to one event for the host; any other id does nothing.
		int id = v.getId();

		if (id == R.id.lila_questions) {
			callback.onComponentsListener(Enums.Components.OPENSPACE_QUESTIONS);
		} else if (id == R.id.lila_badges) {
			callback.onComponentsListener(Enums.Components.OPENSPACE_BADGES);
		} else if (id == R.id.lila_subscriptions) {
			callback.onComponentsListener(Enums.Components.OPENSPACE_SUBSCRIPTIONS);
		} else if (id == R.id.lila_subscribers) {
			callback.onComponentsListener(Enums.Components.OPENSPACE_SUBSCRIBERS);
		}
	}

}
