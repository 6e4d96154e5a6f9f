/*
 * Drives the app's screens and its backend from tests. reset must run first in each test: it polls
 * until the backend host accepts connections, restores the HTTP timeouts and clears QuizdleUser's
 * "instance" field by reflection. Screens follow one another through next and open, which take the
 * Intent a screen started and build that activity, and start follows that chain from
 * AutoLoginScreen to DispatcherScreen. idleUntil and settle advance the main looper so background
 * results arrive. post, token, newUser and account call the backend directly with the same hashed
 * password and preference keys the app uses.
 */
package com.zenralin.askedia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.security.OASecurity;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens in Robolectric as the device would: waits for the backend replacement,
 * idles the main looper while background tasks finish and starts each activity a screen asks for.
 */
public final class AppDriver {
	/**
	 * Base of every endpoint URL; post appends the endpoint name and ".php".
	 */
	public static final String SERVER = "https://app-server.example/android_app_server/script_v126/";
	/** The password of the users newUser() signs up. */
	public static final String PASSWORD = "secret1";

	private AppDriver() {
	}

	/** Waits for the backend replacement (started by the build) and forgets the last run's user. */
	public static void reset() throws Exception {
		// Gives the backend 60 s, retrying every 200 ms, and rethrows the last IOException once
		// the time is up.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// An accepted connection on port 80 is all that is needed; try-with-resources closes
			// it at once.
			try (Socket s = new Socket(java.net.InetAddress.getByName("app-server.example"), 80)) {
				break;
			} catch (java.io.IOException e) {
				if (System.currentTimeMillis() > end) throw e;
				Thread.sleep(200);
			}
		}
		// Undoes an offline(true) left by an earlier test.
		offline(false);
		Field instance = QuizdleUser.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The static field is set to null, dropping any user held from the previous test.
		instance.set(null, null);
	}

	/** Makes every request of the app fail as without a network (its library refuses a zero timeout), or work again. */
	public static void offline(boolean off) {
		// 20000 ms for both timeouts normally, 0 when offline.
		OAHttpRequest.setHttpTimeoutParams(off ? 0 : 20000, off ? 0 : 20000);
	}

	/** Idles the main looper, letting background tasks run, until the condition holds (20 s at most). */
	public static boolean idleUntil(BooleanSupplier done) {
		// A wall-clock deadline: each round advances the looper 100 ms, then sleeps 20 ms so
		// background threads progress; timeout and interrupt both give false, and callers assert
		// the result.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Waits for the screen to start another activity, then creates, starts and resumes it. */
	public static Activity next(Activity from) throws ClassNotFoundException {
		final Intent[] started = new Intent[1];
		// The lambda stores the intent it finds; getNextStartedActivity takes it off Robolectric's
		// queue, so each started activity is opened once.
		if (!idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null))
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		return open(started[0]);
	}

	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws ClassNotFoundException {
		// The intent must name its component, and the class is loaded by that name.
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The intent is passed on, so the new screen's getIntent returns it with its extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The launcher's start: the splash, then every screen it opens until the home screen shows. */
	public static DispatcherScreen start() throws ClassNotFoundException {
		Activity screen = Robolectric.buildActivity(AutoLoginScreen.class).setup().get();
		// Each step throws AssertionError if a screen starts nothing within 20 s, so the loop
		// cannot spin forever.
		while (!(screen instanceof DispatcherScreen))
			screen = next(screen);
		return (DispatcherScreen) screen;
	}

	/** Logs in through the replacement as the app does and saves the id and token as the app saves them. */
	public static void saveLogin(Context context, String login, String password) throws Exception {
		JSONObject res = token(login, password);
		// Same file and keys the app reads; commit writes before returning.
		context.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE).edit()
				.putInt("my_id", res.getInt("my_id")).putString("token", res.getString("token")).commit();
	}

	/** The app's saved preferences. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Lets the screen run a second of the looper's time (layouts, delayed posts) and half a second of real time, then
	 * waits, three rounds over, for the background tasks started so far to end and their results to reach the screen
	 * (so the tasks those results start are waited for too).
	 */
	public static void settle() {
		// Ten rounds of 100 ms of looper time and 50 ms of sleep: one second of looper time, half
		// a second real.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(50);
		}
		for (int round = 0; round < 3; round++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AtomicBoolean done = new AtomicBoolean(); // runs once the tasks queued before it have ended
			// SERIAL_EXECUTOR runs its tasks one at a time in the order given, so this marker runs
			// after those queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			// Each of the three rounds also waits for tasks that the previous round's results
			// started.
			if (!idleUntil(done::get)) throw new AssertionError("background tasks still running after 20 s");
			shadowOf(Looper.getMainLooper()).idle(); // their results, posted before the marker ran
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Interrupts become unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Types the login and password on the login screen and validates, as a user does; the screen it opens. */
	public static Activity logIn(ConnexionScreen login, String name, String password) throws ClassNotFoundException {
		type(login, R.id.et_user_connexion_dialog_login, name);
		type(login, R.id.et_user_connexion_dialog_password, password);
		// Clicking validate after both fields are set sends the login; next returns the screen it
		// opens.
		login.findViewById(R.id.btn_connexion_validate).performClick();
		return next(login);
	}

	/** Idles until a profile's open space shows the counts of get_user_social_infos. */
	public static boolean profileLoaded(UserScreen profile) {
		// Both must hold: the count has text and the subscribers row has become clickable.
		return idleUntil(() -> text(profile, R.id.tv_nof_subscribers).length() > 0
				&& profile.findViewById(R.id.lila_subscribers).isClickable());
	}

	/** Clicks a cell of the home screen's grid and opens the screen it starts. */
	public static Activity cell(DispatcherScreen home, int position) throws ClassNotFoundException {
		((GridView) home.findViewById(R.id.gv_dispatcher)).performItemClick(null, position, position);
		// next waits up to 20 s for the screen the cell starts.
		return next(home);
	}

	/** The text of a TextView found by id under a view, on a screen or in a dialog. */
	public static String text(View parent, int id) {
		// A missing id makes findViewById return null and this throws NullPointerException.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(Dialog dialog, int id) {
		return text(dialog.getWindow().getDecorView(), id);
	}

	/** The text of a TextView in a list's row, as its adapter makes the row. */
	public static String text(ListView list, int position, int id) {
		// getView with no view to reuse builds a fresh row, so the text is what the adapter sets
		// now.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/** Types the text into a field of the screen. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Checks that the latest dialog asks the message, then clicks one of its buttons. */
	public static void answer(int message, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message view is read before any click; a different text throws before anything is
		// pressed.
		String asked = text(dialog, R.id.dial_text);
		String want = RuntimeEnvironment.getApplication().getString(message);
		if (!want.equals(asked)) throw new AssertionError("the dialog asks \"" + asked + "\", not \"" + want + "\"");
		dialog.findViewById(button).performClick();
	}

	// ---------------------------------------------------------------- the replacement's state

	/** The replacement's answer to a call of an endpoint (its script's name without ".php"). */
	public static JSONObject post(String endpoint, OAHttpParams params) throws Exception {
		// The backend's JSON answer to a POST of params.
		return OAHttpRequest.JSONPost(SERVER + endpoint + ".php", params);
	}

	/** The id and token of a guest's call. */
	public static OAHttpParams guest() {
		// Id 0 and an empty token mark a call without a logged-in user.
		return new OAHttpParams().add("my_id", 0).add("token", "");
	}

	/** A question as the replacement serves it to a guest. */
	public static JSONObject question(int id) throws Exception {
		return post("get_question", guest().add("question_id", id)).getJSONObject("question");
	}

	/** get_token's answer to the login and password, sent as the login screen sends them. */
	public static JSONObject token(String login, String password) throws Exception {
		// The password is hashed with the same salt the login screen uses, so the backend accepts
		// it.
		return post("get_token", guest().add("username", login).add("password", OASecurity.md5(password, "MD5_SALT_PLACEHOLDER")));
	}

	/** Signs a fresh user up as the sign-up screen does, with PASSWORD; its login, "u" and digits, holds no word a test searches. */
	public static String newUser() throws Exception {
		// nanoTime makes each login differ from the others in the run.
		String login = "u" + System.nanoTime();
		post("insert_user", guest().add("username", login).add("email", login + "@example.com")
				.add("password", OASecurity.md5(PASSWORD, "MD5_SALT_PLACEHOLDER")).add("gender", 0));
		return login;
	}

	/** A fresh user of newUser(), logged in through get_token. */
	public static Account newAccount() throws Exception {
		return account(newUser());
	}

	/** A user of newUser() logged in through get_token (a new session each time). */
	public static Account account(String login) throws Exception {
		// Each get_token call opens a new session with a new token.
		JSONObject res = token(login, PASSWORD);
		return new Account(login, res.getInt("my_id"), res.getString("token"));
	}

	/** The id and a new token of a user of newUser(), as the app sends them. */
	public static OAHttpParams auth(String login) throws Exception {
		return account(login).auth();
	}

	/** Sets a user's password (the same) from a new session, which makes the replacement revoke its other tokens (601). */
	public static void revokeTokens(String login) throws Exception {
		// The same hashed PASSWORD is sent, so only the session change takes effect.
		post("update_user_pass", auth(login).add("password", OASecurity.md5(PASSWORD, "MD5_SALT_PLACEHOLDER")));
	}

	/** A logged-in user: login, id and token. */
	public static final class Account {
		public final String login;
		public final int id;
		public final String token;

		private Account(String login, int id, String token) {
			this.login = login;
			this.id = id;
			this.token = token;
		}

		/** The id and token, as the app sends them. */
		public OAHttpParams auth() {
			// Same keys as guest(), with this user's id and token.
			return new OAHttpParams().add("my_id", id).add("token", token);
		}
	}
}
