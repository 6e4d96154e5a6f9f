package com.zenralin.askedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.security.OASecurity;
import com.zenralin.askediafree.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Favourites: the star of a question screen, the favourites list and its questions. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
	private static final String PW = "secret123";

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void aQuizQuestionIsAddedToMyFavouritesOnceAnswered() throws Exception {
		String[] me = newUser();
		BaseQuestionScreen q = quizQuestion();
		q.findViewById(R.id.btn_fav).performClick();
		assertEquals(q.getString(R.string.quest_sc_answer_first), ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.btn_answer_1).performClick();
		q.findViewById(R.id.btn_fav).performClick();
		settle();
		assertEquals(q.getString(R.string.quest_sc_add_to_fav), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_full, star(q));
		assertTrue(call(me, "get_is_favorite", "question_id", q.question.getId()).getBoolean("is_favorite"));
	}

	@Test
	public void myFavouritesAreListedAndOneRemovedThereLeavesTheList() throws Exception {
		String[] me = newUser();
		call(me, "update_favorite", "question_id", 4, "is_favorite", 1);
		call(me, "update_favorite", "question_id", 7, "is_favorite", 1);
		FavoriteScreen list = favourites();
		settle();
		assertEquals(View.GONE, list.findViewById(R.id.rela_loading).getVisibility());
		ListView rows = list.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("First emperor of Rome", title(rows, 0));

		shadowOf(rows).performItemClick(0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		Activity q = AppDriver.open(opened);
		assertTrue(q instanceof FavoriteQuestionScreen);
		settle();
		assertEquals(R.drawable.star_full, star(q));
		q.findViewById(R.id.btn_fav).performClick();
		settle();
		assertEquals(q.getString(R.string.quest_sc_remove_from_fav), ShadowToast.getTextOfLatestToast());
		q.onBackPressed();
		assertTrue(q.isFinishing());
		shadowOf(list).receiveResult(opened, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		settle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Largest ocean", title(rows, 0));
	}

	@Test
	public void aQuestionLeftStillFavouriteKeepsTheListAndMoreThanAPageLoadsOnScrolling() throws Exception {
		String[] me = newUser();
		for (int id = 1; id <= 21; id++) call(me, "update_favorite", "question_id", id, "is_favorite", 1);
		FavoriteScreen list = favourites();
		settle();
		ListView rows = list.getListView();
		assertEquals(20, rows.getAdapter().getCount());
		rows.setSelection(19);
		settle();
		assertEquals(21, rows.getAdapter().getCount());

		shadowOf(rows).performItemClick(0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		Activity q = AppDriver.open(opened);
		settle();
		q.findViewById(R.id.btn_left).performClick();
		shadowOf(list).receiveResult(opened, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		settle();
		assertEquals(21, rows.getAdapter().getCount());
	}

	@Test
	public void anEmptyListSaysSo() throws Exception {
		newUser();
		FavoriteScreen list = favourites();
		settle();
		assertEquals(0, list.getListView().getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.rela_loading).getVisibility());
		assertEquals(list.getString(R.string.fav_sc_no_fav), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStarPressedTwiceLeavesTheQuestionOutOfMyFavourites() throws Exception {
		String[] me = newUser();
		BaseQuestionScreen q = quizQuestion();
		q.findViewById(R.id.btn_answer_2).performClick();
		q.findViewById(R.id.btn_fav).performClick();
		settle();
		q.findViewById(R.id.btn_fav).performClick();
		settle();
		assertEquals(q.getString(R.string.quest_sc_remove_from_fav), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star, star(q));
		assertFalse(call(me, "get_is_favorite", "question_id", q.question.getId()).getBoolean("is_favorite"));
		assertEquals(0, call(me, "get_favorite_questions", "start", 0).getJSONArray("favorite_questions").length());
	}

	@Test
	public void aGuestHasNoFavourites() throws Exception {
		DispatcherScreen home = AppDriver.start();
		((GridView) home.findViewById(R.id.gv_dispatcher)).performItemClick(null, 3, 3);
		assertEquals(ConnexionScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		((GridView) home.findViewById(R.id.gv_dispatcher)).performItemClick(null, 1, 1);
		Activity config = AppDriver.next(home);
		config.findViewById(R.id.btn_play).performClick();
		Activity q = AppDriver.next(config);
		q.findViewById(R.id.btn_answer_3).performClick();
		q.findViewById(R.id.btn_fav).performClick();
		settle();
		assertEquals(q.getString(R.string.quest_sc_not_register), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star, star(q));
	}

	// ------------------------------------------------------------------ helpers

	/** A new user of the replacement, logged in as after a login: login, id, token. */
	private static String[] newUser() throws Exception {
		String login = "f" + Long.toString(System.nanoTime(), 36);
		String md5 = OASecurity.md5(PW, "MD5_SALT_PLACEHOLDER");
		OAHttpRequest.JSONPost(AppDriver.SERVER + "insert_user.php", new OAHttpParams().add("my_id", 0).add("token", "")
				.add("username", login).add("email", login + "@example.com").add("password", md5).add("gender", 0));
		JSONObject t = OAHttpRequest.JSONPost(AppDriver.SERVER + "get_token.php", new OAHttpParams().add("my_id", 0).add("token", "")
				.add("username", login).add("password", md5));
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, PW);
		return new String[] { login, t.getString("my_id"), t.getString("token") };
	}

	private static JSONObject call(String[] user, String script, Object... kv) throws Exception {
		OAHttpParams p = new OAHttpParams().add("my_id", user[1]).add("token", user[2]);
		for (int i = 0; i < kv.length; i += 2) p.add((String) kv[i], String.valueOf(kv[i + 1]));
		return OAHttpRequest.JSONPost(AppDriver.SERVER + script + ".php", p);
	}

	/** From the launcher: home, favourites cell. */
	private static FavoriteScreen favourites() throws Exception {
		DispatcherScreen home = AppDriver.start();
		((GridView) home.findViewById(R.id.gv_dispatcher)).performItemClick(null, 3, 3);
		return (FavoriteScreen) AppDriver.next(home);
	}

	/** From the launcher: home, quiz cell, Play; the first question, not yet answered. */
	private static BaseQuestionScreen quizQuestion() throws Exception {
		DispatcherScreen home = AppDriver.start();
		((GridView) home.findViewById(R.id.gv_dispatcher)).performItemClick(null, 1, 1);
		Activity config = AppDriver.next(home);
		config.findViewById(R.id.btn_play).performClick();
		return (BaseQuestionScreen) AppDriver.next(config);
	}

	private static int star(Activity q) {
		return shadowOf(q.findViewById(R.id.btn_fav).getBackground()).getCreatedFromResId();
	}

	private static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
	}

	/** Lets the queued background tasks end and their results reach the screen. */
	private static void settle() {
		for (int i = 0; i < 2; i++) {
			AtomicBoolean done = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			assertTrue(AppDriver.idleUntil(done::get));
		}
	}
}
