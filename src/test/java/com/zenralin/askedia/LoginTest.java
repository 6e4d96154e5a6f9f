/*
 * Exercises the account flows through the real screens. They are logging in from ConnexionScreen,
 * creating an account in CreateAccountScreen, the forgotten-password dialog and logging out from
 * the home "more" menu. Also covered are the automatic login at start from the saved my_id and
 * token preferences, and the server refusing a token. QuizdleUser.getInstance() is the shared
 * state each test checks for who is logged in, and prefs() shows what was saved for the next
 * start. Server answers are awaited by polling the latest toast, so ShadowToast.reset() comes
 * before each attempt. The forgotten-password test reads the new password from the server's log
 * file.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.prefs;
import static com.zenralin.askedia.AppDriver.text;
import static com.zenralin.askedia.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.lannotro.network.OAHttpParams;
import com.zenralin.askedia.dialogs.ChartDialog;
import com.zenralin.askedia.dialogs.ForgotPassDialog;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, create an account, forgotten password, log out, log in again at start, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// The application context for saveLogin and for the intents below, taken after reset().
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void guestLogsInWithPasswordAndTheLoginIsPrefilledNextTime() throws Exception {
		ConnexionScreen login = openConnexionAsGuest(AppDriver.start());
		// logIn returns the screen reached after a successful login, which must be home; the seed
		// user then has id 1 and four badges, and that id is stored under my_id.
		Activity home = AppDriver.logIn(login, "alice", "alice123");
		assertTrue(home instanceof DispatcherScreen);
		assertTrue(QuizdleUser.getInstance().isRegistered());
		assertEquals(1, QuizdleUser.getInstance().getId());
		assertEquals(4, QuizdleUser.getInstance().getBadges().size());
		assertEquals(1, prefs().getInt("my_id", -1));
		// A second login screen prefills its login field with the last successful login.
		ConnexionScreen again = (ConnexionScreen) AppDriver.open(new Intent(home, ConnexionScreen.class));
		assertEquals("alice", text(again, R.id.et_user_connexion_dialog_login));
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowTheirMessages() throws Exception {
		ConnexionScreen login = openConnexionAsGuest(AppDriver.start());
		// Each case holds a login, a password and the expected toast: both empty, a blank
		// password, no login, a wrong password and an unknown login. A password of one space gets
		// the same toast as a missing one.
		String[][] cases = { { "", "", login.getString(R.string.connexion_sc_login_and_pass_alert) },
				{ "bob", " ", login.getString(R.string.connexion_sc_pass_alert) },
				{ "", "bob12345", login.getString(R.string.connexion_sc_login_alert) },
				{ "bob", "wrong-pass", login.getString(R.string.connexion_sc_error) },
				{ "nobody-here", "bob12345", login.getString(R.string.connexion_sc_error) } };
		for (String[] c : cases) {
			// Reset before each attempt: several cases expect the same error toast, and a leftover
			// one would make idleUntil pass at once.
			ShadowToast.reset();
			type(login, R.id.et_user_connexion_dialog_login, c[0]);
			type(login, R.id.et_user_connexion_dialog_password, c[1]);
			login.findViewById(R.id.btn_connexion_validate).performClick();
			assertTrue(c[0] + "/" + c[1], AppDriver.idleUntil(() -> c[2].equals(ShadowToast.getTextOfLatestToast())));
		}
		// No case may start another screen or register the user.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(QuizdleUser.getInstance().isRegistered());
	}

	@Test
	public void newAccountIsCreatedAfterTheCharterAndLogsIn() throws Exception {
		ConnexionScreen login = openConnexionAsGuest(AppDriver.start());
		login.findViewById(R.id.btn_con_scr_create_account).performClick();
		CreateAccountScreen create = (CreateAccountScreen) AppDriver.next(login);
		// The charter opens as a ChartDialog whose text contains the first charter string;
		// btn_back must close it.
		create.findViewById(R.id.btn_chart).performClick();
		Dialog chart = ShadowDialog.getLatestDialog();
		assertTrue(chart instanceof ChartDialog);
		assertTrue(text(chart, R.id.tv_chart).contains(create.getString(R.string.chart_1)));
		chart.findViewById(R.id.btn_back).performClick();
		assertFalse(chart.isShowing());

		// unique() keeps the login and mail new, since a taken login or mail is refused, as the
		// rule cases further down show.
		String name = unique("neo");
		fill(create, name, name + "@mail.example", "secret1");
		// The gender chosen here is checked after login through getIsMan() being false.
		create.findViewById(R.id.rad_woman).performClick();
		((CheckBox) create.findViewById(R.id.cb_chart)).setChecked(true);
		create.findViewById(R.id.btn_create_account).performClick();
		String done = create.getString(R.string.create_account_screen_confirm);
		assertTrue(AppDriver.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
		// The confirm toast and the finishing screen mark success; the login then happens on the
		// ConnexionScreen left underneath.
		assertTrue(create.isFinishing());

		AppDriver.logIn(login, name, "secret1");
		assertEquals(name, QuizdleUser.getInstance().getLogin());
		assertFalse(QuizdleUser.getInstance().getIsMan());
	}

	@Test
	public void aNewAccountSavesTheIdAndTokenItHas() throws Exception {
		CreateAccountScreen create = (CreateAccountScreen) AppDriver.open(new Intent(app, CreateAccountScreen.class));
		String name = unique("saved");
		fill(create, name, name + "@mail.example", "secret1");
		((CheckBox) create.findViewById(R.id.cb_chart)).setChecked(true);
		create.findViewById(R.id.btn_create_account).performClick();
		// Finishing marks success; the new account's id and token held by QuizdleUser must already
		// be in the preferences that a later start reads.
		assertTrue(AppDriver.idleUntil(create::isFinishing));
		assertEquals(QuizdleUser.getInstance().getId(), prefs().getInt("my_id", Integer.MIN_VALUE));
		assertEquals(QuizdleUser.getInstance().getToken(), prefs().getString("token", null));
	}

	@Test
	public void everySignUpRuleHasItsToast() throws Exception {
		CreateAccountScreen create = (CreateAccountScreen) AppDriver.open(new Intent(app, CreateAccountScreen.class));
		String name = unique("rule");
		fill(create, name, name + "@mail.example", "secret1");
		// With the charter box unchecked, the form is refused before any field rule is tried.
		create.findViewById(R.id.btn_create_account).performClick();
		assertEquals(create.getString(R.string.create_account_sc_accept_chart), ShadowToast.getTextOfLatestToast());
		((CheckBox) create.findViewById(R.id.cb_chart)).setChecked(true);
		// Each row holds a login, a mail, a password and the expected toast. The rows cover an
		// empty or two-letter login, a missing, malformed or disposable mail, and a missing or
		// five-character password. The last two rows are a login and a mail that existing accounts
		// already use.
		Object[][] cases = { { "", "a@mail.example", "secret1", R.string.connexion_sc_login_alert },
				{ "ab", "a@mail.example", "secret1", R.string.login_min_char },
				{ name, "", "secret1", R.string.connexion_sc_mail_alert },
				{ name, "a@mail.example", "", R.string.connexion_sc_pass_alert },
				{ name, "a@mail.example", "12345", R.string.pass_min_char },
				{ name, "not-an-address", "secret1", R.string.create_account_sc_mail_alert },
				{ name, name + "@yopmail.com", "secret1", R.string.create_account_screen_disposable_mail },
				{ "alice", name + "@mail.example", "secret1", R.string.create_account_screen_login_exists },
				{ name, "bob@example.com", "secret1", R.string.create_account_screen_mail_exists } };
		for (Object[] c : cases) {
			ShadowToast.reset();
			fill(create, (String) c[0], (String) c[1], (String) c[2]);
			create.findViewById(R.id.btn_create_account).performClick();
			String want = create.getString((Integer) c[3]);
			assertTrue(want, AppDriver.idleUntil(() -> want.equals(ShadowToast.getTextOfLatestToast())));
		}
		// None of the refused attempts ended the screen.
		assertFalse(create.isFinishing());
		// none of them created the account: it is still free
		JSONObject res = AppDriver.post("insert_user", AppDriver.guest().add("username", name).add("email", name + "@mail.example")
				.add("password", "x").add("gender", "0"));
		// This guest insert_user creates the account itself; its "200" code is taken as proof that
		// the login and mail were unused.
		assertEquals("200", res.getString("code"));
	}

	@Test
	public void forgottenPasswordMailsANewPasswordThatLogsInInsteadOfTheOldOne() throws Exception {
		String name = AppDriver.newUser();
		ConnexionScreen login = openConnexionAsGuest(AppDriver.start());
		// An empty mail and an unknown mail both give the failure toast; only the new user's own
		// address gets the success toast.
		for (String mail : new String[] { "", "nobody@mail.example" })
			assertTrue(mail, requestPassword(login, mail, R.string.dial_pass_mail_fail));
		assertTrue(requestPassword(login, name + "@example.com", R.string.dial_pass_mail_success));
		String password = mailedPassword(name + "@example.com");

		ShadowToast.reset();
		type(login, R.id.et_user_connexion_dialog_login, name);
		type(login, R.id.et_user_connexion_dialog_password, AppDriver.PASSWORD);
		// Once a new password has been mailed, the old one is refused; the mailed one then logs
		// in.
		login.findViewById(R.id.btn_connexion_validate).performClick();
		String refused = login.getString(R.string.connexion_sc_error);
		assertTrue(AppDriver.idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
		AppDriver.logIn(login, name, password);
		assertEquals(name, QuizdleUser.getInstance().getLogin());
	}

	@Test
	public void logOutFromTheMoreMenuThenLogInAgain() throws Exception {
		AppDriver.saveLogin(app, "bob", "bob12345");
		DispatcherScreen home = AppDriver.start();
		assertTrue(QuizdleUser.getInstance().isRegistered());
		// Item 1 of the more menu is log out for a logged-in user and log in for a guest, as the
		// guest test below shows.
		moreMenuItem(home, 1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.dispatcher_log_out), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Logging out writes my_id 0 and an empty token rather than removing them; idleUntil waits
		// for that write.
		assertTrue(AppDriver.idleUntil(() -> prefs().getInt("my_id", -1) == 0));
		assertEquals("", prefs().getString("token", null));
		assertFalse(QuizdleUser.getInstance().isRegistered());
		// After logout the login screen is started, and position 0 of the grid then opens it too,
		// as for any guest.
		ConnexionScreen login = (ConnexionScreen) AppDriver.next(home);
		((GridView) home.findViewById(R.id.gv_dispatcher)).performItemClick(null, 0, 0);
		assertEquals(ConnexionScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		AppDriver.logIn(login, "bob", "bob12345");
		assertTrue(QuizdleUser.getInstance().isRegistered());
		assertEquals("bob", QuizdleUser.getInstance().getLogin());
	}

	@Test
	public void guestMoreMenuLeadsToSearchAndToLogIn() throws Exception {
		DispatcherScreen home = AppDriver.start();
		moreMenuItem(home, 0);
		assertEquals(SearchScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		moreMenuItem(home, 1);
		assertEquals(ConnexionScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewStartLogsInAgainFromTheSavedLogin() throws Exception {
		// The first login saved the credentials; after reset() the new start must log that user in
		// again from them alone.
		AppDriver.logIn(openConnexionAsGuest(AppDriver.start()), "carol", "carol123");
		AppDriver.reset();
		AppDriver.start();
		assertTrue(QuizdleUser.getInstance().isRegistered());
		assertEquals("carol", QuizdleUser.getInstance().getLogin());
	}

	@Test
	public void aTokenTheServerNoLongerAcceptsStartsAsGuest() throws Exception {
		String name = AppDriver.newUser();
		AppDriver.saveLogin(app, name, AppDriver.PASSWORD);
		// A revoked token, and below a made-up one: in both cases the start falls back to a guest.
		AppDriver.revokeTokens(name);
		AppDriver.start();
		assertFalse(QuizdleUser.getInstance().isRegistered());

		AppDriver.reset();
		// commit() writes synchronously, so the next start reads these values.
		prefs().edit().putInt("my_id", 2).putString("token", "not-a-token").commit();
		AppDriver.start();
		assertFalse(QuizdleUser.getInstance().isRegistered());
	}

	@Test
	public void anExpiredTokenOnAScreenLeadsToLogIn() throws Exception {
		String name = AppDriver.newUser();
		AppDriver.saveLogin(app, name, AppDriver.PASSWORD);
		// One favourite is posted directly with the saved id and token, so the favourites list has
		// a row to open.
		AppDriver.post("update_favorite", new OAHttpParams().add("my_id", prefs().getInt("my_id", 0))
				.add("token", prefs().getString("token", "")).add("question_id", "3").add("is_favorite", "1"));
		FavoriteScreen favorites = (FavoriteScreen) AppDriver.cell(AppDriver.start(), 3);
		assertTrue(AppDriver.idleUntil(() -> favorites.getListView().getAdapter().getCount() > 0));
		favorites.getListView().performItemClick(null, 0, 0);
		FavoriteQuestionScreen question = (FavoriteQuestionScreen) AppDriver.next(favorites);
		AppDriver.settle(); // the screen's own loads end with the valid token: the star's call meets the revoked one
		// Revoked only now, so the star press is the first call to meet the refused token; it must
		// open the login screen with the session_expires toast and log the user out.
		AppDriver.revokeTokens(name);
		question.findViewById(R.id.btn_fav).performClick();
		assertTrue(AppDriver.next(question) instanceof ConnexionScreen);
		assertEquals(question.getString(R.string.session_expires), ShadowToast.getTextOfLatestToast());
		assertFalse(QuizdleUser.getInstance().isRegistered());
	}

	// ------------------------------------------------------------------ helpers

	private ConnexionScreen openConnexionAsGuest(DispatcherScreen home) throws Exception {
		return (ConnexionScreen) AppDriver.cell(home, 0);
	}

	/** Asks a new password for the e-mail in the login screen's dialog; whether the toast then says the message. */
	private static boolean requestPassword(ConnexionScreen login, String mail, int message) {
		// Reset, so that a toast from an earlier request cannot satisfy this one.
		ShadowToast.reset();
		login.findViewById(R.id.btn_con_scr_password_forgot).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ForgotPassDialog);
		((EditText) dialog.findViewById(R.id.dialpass_old)).setText(mail);
		dialog.findViewById(R.id.dialpass_validate).performClick();
		// The dialog closes on validate for both failing and succeeding mails; the outcome shows
		// only in the toast.
		assertFalse(dialog.isShowing());
		String want = login.getString(message);
		// Returns false instead of failing, so callers can name the mail in their assertion
		// message.
		return AppDriver.idleUntil(() -> want.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The password of the latest mail to the address, read where the replacement delivers mails: its output. */
	private static String mailedPassword(String to) throws Exception {
		// Matches a log line about a mail to the address and captures the word after "password";
		// the address is quoted so that its dots match literally.
		Pattern mail = Pattern.compile("stubserver: mail .* to " + Pattern.quote(to) + ": .*password (\\w+)");
		// Polls the log every 100 ms for up to 10 seconds, since the line may be written after the
		// success toast was seen.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			String password = null;
			// The whole file is read on each pass and the last matching line wins, so with several
			// mails to one address the newest password is returned.
			for (String line : Files.readAllLines(Path.of("target/stub-server.log"))) {
				Matcher m = mail.matcher(line);
				if (m.matches()) password = m.group(1);
			}
			if (password != null) return password;
		}
		throw new AssertionError("no mail to " + to);
	}

	private void moreMenuItem(DispatcherScreen home, int item) {
		// The header's connection button opens the more menu as an alert dialog of items; item 0
		// is search, and item 1 is log in or log out.
		home.findViewById(R.id.wrapper_btn_connection).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void fill(Activity create, String name, String mail, String password) {
		type(create, R.id.et_create_account_login, name);
		type(create, R.id.et_create_account_mail, mail);
		type(create, R.id.et_create_account_pass, password);
	}

	/** A login no other test's user has, digits after the prefix (no seed login or searched word in it). */
	private static String unique(String prefix) {
		// The nanoTime suffix differs between calls within a run, so each created account gets a
		// new login and mail.
		return prefix + System.nanoTime();
	}
}
