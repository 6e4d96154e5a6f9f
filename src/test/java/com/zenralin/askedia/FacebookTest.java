/*
 * Tests logging in with Facebook and sharing a question on Facebook. The Session and Facebook
 * classes used here expose a static profile and a static list of posts that the tests set and
 * read. A login opens the login screen and taps the Facebook button. It must then reach the home
 * screen, register the QuizdleUser and save the user id and a token in preferences. A null profile
 * makes the sign-in or profile request fail. The profile found at setup is restored at teardown,
 * so a test's change does not reach the next one.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.android.Facebook;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askedia.social.FacebookScreen;
import com.zenralin.askediafree.R;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in with Facebook and share a question on Facebook, through the Facebook stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private Context app;
	/**
	 * The profile in place before the test, put back in tearDown because setProfile changes state
	 * shared by all tests.
	 */
	private JSONObject stand_in_profile;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		app = RuntimeEnvironment.getApplication();
		stand_in_profile = Session.getProfile();
	}

	@After
	public void tearDown() {
		Session.setProfile(stand_in_profile);
	}

	@Test
	public void guestLogsInWithFacebook() throws Exception {
		// A nanoTime-based id and username are unique, so each run creates a new account instead
		// of reaching an existing one.
		long fb_id = System.nanoTime();
		// Gender "female" must turn into getIsMan() == false. The id is given here as a string and
		// as a number in the next test, and both forms must work.
		Session.setProfile(new JSONObject().put("id", String.valueOf(fb_id)).put("username", "fb" + fb_id)
				.put("email", fb_id + "@fb.example").put("gender", "female"));
		ConnexionScreen login = (ConnexionScreen) AppDriver.cell(AppDriver.start(), 0);
		login.findViewById(R.id.lila_fb_login).performClick();
		assertTrue(AppDriver.next(login) instanceof DispatcherScreen);
		QuizdleUser me = QuizdleUser.getInstance();
		assertTrue(me.isRegistered());
		assertEquals("fb" + fb_id, me.getLogin());
		assertEquals(fb_id, me.getFacebookId());
		assertFalse(me.getIsMan());
		assertEquals(me.getId(), prefs().getInt("my_id", -1));
		assertTrue(prefs().getString("facebook_token", "").length() > 0);
	}

	@Test
	public void noGenderNewUserThenTheSavedTokenReachesTheSameAccount() throws Exception {
		long fb_id = System.nanoTime();
		// With no gender in the profile, the new user is expected to count as a man.
		Session.setProfile(new JSONObject().put("id", fb_id).put("username", "fb" + fb_id).put("email", fb_id + "@fb.example"));
		facebookLogin();
		int id = QuizdleUser.getInstance().getId();
		assertTrue(QuizdleUser.getInstance().getIsMan());
		String token = prefs().getString("facebook_token", "");

		// After the reset the same profile logs in again, and it must reach the same account id
		// rather than create another.
		AppDriver.reset();
		facebookLogin();
		assertEquals(id, QuizdleUser.getInstance().getId());
		assertTrue(QuizdleUser.getInstance().isRegistered());
		// the saved token opened the session: the stand-in kept it instead of issuing a new one
		assertEquals(token, prefs().getString("facebook_token", ""));
	}

	@Test
	public void refusedFacebookSignInLeavesTheButtonUsable() throws Exception {
		// A null profile makes the sign-in fail. The button must become clickable again, nothing
		// must start and the user must stay a guest.
		Session.setProfile(null);
		ConnexionScreen login = (ConnexionScreen) AppDriver.open(new Intent(app, ConnexionScreen.class));
		login.findViewById(R.id.lila_fb_login).performClick();
		assertTrue(AppDriver.idleUntil(() -> login.findViewById(R.id.lila_fb_login).isClickable()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(QuizdleUser.getInstance().isRegistered());
	}

	@Test
	public void theSavedExpiryDateOpensTheNextSession() throws Exception {
		// The expiry is saved as a Date string. The login must keep both saved values unchanged.
		String expires = new Date(System.currentTimeMillis() + 86400000L).toString(); // as the login screen saves it
		prefs().edit().putString("facebook_token", "saved-token").putString("facebook_expires", expires).commit();
		facebookLogin();
		assertEquals("saved-token", prefs().getString("facebook_token", ""));
		assertEquals(expires, prefs().getString("facebook_expires", ""));
	}

	@Test
	public void aFailedProfileRequestLeavesTheButtonUsable() throws Exception {
		ConnexionScreen login = (ConnexionScreen) AppDriver.open(new Intent(app, ConnexionScreen.class));
		login.findViewById(R.id.lila_fb_login).performClick();
		// Main-looper tasks run one at a time, at most 100, until a token is saved. Clearing the
		// profile only then makes the profile request fail after the session has opened.
		for (int i = 0; i < 100 && prefs().getString("facebook_token", "").isEmpty(); i++)
			shadowOf(Looper.getMainLooper()).runOneTask(); // up to the session's opening, before its profile request
		Session.setProfile(null);
		assertTrue(AppDriver.idleUntil(() -> login.findViewById(R.id.lila_fb_login).isClickable()));
		// That failure must show the connection error toast, leave the button usable and open no
		// screen.
		assertEquals(login.getString(R.string.connexion_sc_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registeredUserSharesAQuestionFromItsScreen() throws Exception {
		AppDriver.saveLogin(app, "alice", "alice123");
		// For a logged-in user, home cell 3 opens the favorites list; the seeded login must have
		// at least one favorite.
		FavoriteScreen favorites = (FavoriteScreen) AppDriver.cell(AppDriver.start(), 3);
		assertTrue(AppDriver.idleUntil(() -> favorites.getListView().getAdapter().getCount() > 0));
		favorites.getListView().performItemClick(null, 0, 0);
		FavoriteQuestionScreen question = (FavoriteQuestionScreen) AppDriver.next(favorites);
		// The question screen's right header button opens the share screen, which is pre-filled
		// with the question's title.
		question.findViewById(R.id.btn_right).performClick();
		FacebookScreen share = (FacebookScreen) AppDriver.next(question);
		String message = ((EditText) share.findViewById(R.id.et_facebook)).getText().toString();
		assertTrue(message.startsWith(((Question) question.getIntent().getSerializableExtra("my_question")).getTitle()));

		// The posts list is static and keeps entries from earlier tests, so counts are compared
		// with the size before the click and the new post is read at that index.
		int before = Facebook.getPosts().size();
		share.findViewById(R.id.btn_post).performClick();
		String done = share.getString(R.string.tweet_succeed);
		assertTrue(AppDriver.idleUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(share.isFinishing());
		List<Facebook.Post> posts = Facebook.getPosts();
		assertEquals(before + 1, posts.size());
		assertEquals("me/feed", posts.get(before).graph_path);
		// The text posted to the "me/feed" path is the edited message, trimmed.
		assertEquals(message.trim(), posts.get(before).params.getString("message"));
		// the authorization granted on the way is kept for the next share
		assertTrue(Long.parseLong(prefs().getString("facebook_expires", "0")) > System.currentTimeMillis());
	}

	@Test
	public void aSavedFacebookSessionSharesWithoutAuthorizing() throws Exception {
		long expires = System.currentTimeMillis() + 3600000;
		// The saved expiry here is in milliseconds, one hour ahead. An unchanged expiry after the
		// share shows the saved session was used without a new authorization.
		prefs().edit().putString("facebook_token", "saved-token").putString("facebook_expires", String.valueOf(expires)).commit();
		// No login is needed: the share screen opens directly with a question built from the
		// driver's question 5 in the "question" extra.
		Intent intent = new Intent(app, FacebookScreen.class).putExtra("question", new Question(AppDriver.question(5)));
		Activity share = AppDriver.open(intent);
		int before = Facebook.getPosts().size();
		share.findViewById(R.id.btn_post).performClick();
		assertTrue(AppDriver.idleUntil(() -> share.isFinishing()));
		assertEquals(before + 1, Facebook.getPosts().size());
		assertEquals(String.valueOf(expires), prefs().getString("facebook_expires", ""));
	}

	/**
	 * Opens the login screen on its own, taps the Facebook button and requires the next screen to
	 * be the home screen.
	 */
	private void facebookLogin() throws Exception {
		ConnexionScreen login = (ConnexionScreen) AppDriver.open(new Intent(app, ConnexionScreen.class));
		login.findViewById(R.id.lila_fb_login).performClick();
		assertTrue(AppDriver.next(login) instanceof DispatcherScreen);
	}
}
