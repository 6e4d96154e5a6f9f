/*
 * Drives the app's real screens under Robolectric through AppDriver to check favourites from end
 * to end: the star on a question screen, the favourites list behind home cell 3, that list's
 * paging and reopening a favourite from it. Each test starts from AppDriver.reset(). All but the
 * guest test then save a fresh account's login with me() before the home screen starts, so it
 * begins logged in. Server state is set up or checked straight through AppDriver.post with the
 * account's auth parameters. Assertions then compare what the screens show with what the server
 * stores.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zenralin.askediafree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Favourites: the star of a question screen, the favourites list and its questions. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from AppDriver's reset state rather than from
		// what an earlier test left.
		AppDriver.reset();
	}

	@Test
	public void aQuizQuestionIsAddedToMyFavouritesOnceAnswered() throws Exception {
		AppDriver.Account me = me();
		BaseQuestionScreen q = quizQuestion();
		q.findViewById(R.id.btn_fav).performClick();
		// Starring before any answer is refused with a toast; the star only works once
		// btn_answer_1 has been pressed.
		assertEquals(q.getString(R.string.quest_sc_answer_first), ShadowToast.getTextOfLatestToast());
		q.findViewById(R.id.btn_answer_1).performClick();
		q.findViewById(R.id.btn_fav).performClick();
		// Waits for the favourite request to return before the toast, the star drawable and the
		// server's is_favorite flag are checked.
		AppDriver.settle();
		assertEquals(q.getString(R.string.quest_sc_add_to_fav), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star_full, star(q));
		assertTrue(AppDriver.post("get_is_favorite", me.auth().add("question_id", q.question.getId())).getBoolean("is_favorite"));
	}

	@Test
	public void myFavouritesAreListedAndOneRemovedThereLeavesTheList() throws Exception {
		AppDriver.Account me = me();
		// Two favourites are set directly on the server, so the list's first load must hold
		// exactly two rows.
		AppDriver.post("update_favorite", me.auth().add("question_id", 4).add("is_favorite", 1));
		AppDriver.post("update_favorite", me.auth().add("question_id", 7).add("is_favorite", 1));
		FavoriteScreen list = favourites();
		AppDriver.settle();
		assertEquals(View.GONE, list.findViewById(R.id.rela_loading).getVisibility());
		ListView rows = list.getListView();
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("First emperor of Rome", text(rows, 0, R.id.tv_title));

		// Opening the first row must start FavoriteQuestionScreen with its star already full;
		// pressing the star there removes the favourite.
		shadowOf(rows).performItemClick(0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		Activity q = AppDriver.open(opened);
		assertTrue(q instanceof FavoriteQuestionScreen);
		AppDriver.settle();
		assertEquals(R.drawable.star_full, star(q));
		q.findViewById(R.id.btn_fav).performClick();
		AppDriver.settle();
		assertEquals(q.getString(R.string.quest_sc_remove_from_fav), ShadowToast.getTextOfLatestToast());
		q.onBackPressed();
		assertTrue(q.isFinishing());
		// The finished screen's result code and intent are handed back to the list by hand with
		// receiveResult; after that the list must hold 2 - 1 = 1 row.
		shadowOf(list).receiveResult(opened, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		AppDriver.settle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("Largest ocean", text(rows, 0, R.id.tv_title));
	}

	@Test
	public void aQuestionLeftStillFavouriteKeepsTheListAndMoreThanAPageLoadsOnScrolling() throws Exception {
		AppDriver.Account me = me();
		// 21 favourites, one more than the 20 rows of the first page, so the 21st row only appears
		// after scrolling.
		for (int id = 1; id <= 21; id++) AppDriver.post("update_favorite", me.auth().add("question_id", id).add("is_favorite", 1));
		FavoriteScreen list = favourites();
		AppDriver.settle();
		ListView rows = list.getListView();
		assertEquals(20, rows.getAdapter().getCount());
		// Selecting row 19, the last of the first page, triggers the next page: 20 + 1 = 21 rows.
		rows.setSelection(19);
		AppDriver.settle();
		assertEquals(21, rows.getAdapter().getCount());

		shadowOf(rows).performItemClick(0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		Activity q = AppDriver.open(opened);
		AppDriver.settle();
		// Leaving with btn_left without unstarring keeps the question a favourite, so the returned
		// result must not remove a row: the count stays 21.
		q.findViewById(R.id.btn_left).performClick();
		shadowOf(list).receiveResult(opened, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
		AppDriver.settle();
		assertEquals(21, rows.getAdapter().getCount());
	}

	@Test
	public void aPageThatFailedLoadsOnTheNextScroll() throws Exception {
		AppDriver.Account me = me();
		for (int id = 1; id <= 21; id++) AppDriver.post("update_favorite", me.auth().add("question_id", id).add("is_favorite", 1));
		FavoriteScreen list = favourites();
		AppDriver.settle();
		ListView rows = list.getListView();
		// The second page is requested while offline; that load fails with the no-connection toast
		// and the list stays at 20 rows.
		AppDriver.offline(true);
		rows.setSelection(19);
		AppDriver.settle();
		AppDriver.offline(false);
		assertEquals(list.getString(R.string.no_web_connexion), ShadowToast.getTextOfLatestToast());
		assertEquals(20, rows.getAdapter().getCount());
		// Scrolling back to the top and down to row 19 again requests the failed page once more;
		// idleUntil polls until its 21st row arrives.
		rows.setSelection(0);
		AppDriver.settle();
		rows.setSelection(19);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 21));
	}

	@Test
	public void anEmptyListSaysSo() throws Exception {
		me();
		FavoriteScreen list = favourites();
		AppDriver.settle();
		// With no favourites the list is empty, the loading view is hidden and a toast explains
		// the empty list.
		assertEquals(0, list.getListView().getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.rela_loading).getVisibility());
		assertEquals(list.getString(R.string.fav_sc_no_fav), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStarPressedTwiceLeavesTheQuestionOutOfMyFavourites() throws Exception {
		AppDriver.Account me = me();
		BaseQuestionScreen q = quizQuestion();
		q.findViewById(R.id.btn_answer_2).performClick();
		q.findViewById(R.id.btn_fav).performClick();
		AppDriver.settle();
		// The second press toggles the favourite off. The toast, the hollow star and both server
		// queries must agree: is_favorite is false, and the page from start 0 is empty.
		q.findViewById(R.id.btn_fav).performClick();
		AppDriver.settle();
		assertEquals(q.getString(R.string.quest_sc_remove_from_fav), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star, star(q));
		assertFalse(AppDriver.post("get_is_favorite", me.auth().add("question_id", q.question.getId())).getBoolean("is_favorite"));
		assertEquals(0, AppDriver.post("get_favorite_questions", me.auth().add("start", 0)).getJSONArray("favorite_questions").length());
	}

	@Test
	public void aGuestHasNoFavourites() throws Exception {
		// Without a saved login, position 3 of the home grid opens the login screen instead of the
		// favourites list.
		DispatcherScreen home = AppDriver.start();
		((GridView) home.findViewById(R.id.gv_dispatcher)).performItemClick(null, 3, 3);
		assertEquals(ConnexionScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		Activity config = AppDriver.cell(home, 1);
		config.findViewById(R.id.btn_play).performClick();
		Activity q = AppDriver.next(config);
		q.findViewById(R.id.btn_answer_3).performClick();
		// Even after answering, a guest's star press gives the not-registered toast and leaves the
		// star hollow.
		q.findViewById(R.id.btn_fav).performClick();
		AppDriver.settle();
		assertEquals(q.getString(R.string.quest_sc_not_register), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.star, star(q));
	}

	// ------------------------------------------------------------------ helpers

	/** A new user of the replacement, logged in as after a login. */
	private static AppDriver.Account me() throws Exception {
		// A new account per test keeps other tests' favourites out of the row counts; saving its
		// login makes the next AppDriver.start() begin logged in.
		AppDriver.Account me = AppDriver.newAccount();
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), me.login, AppDriver.PASSWORD);
		return me;
	}

	/** From the launcher: home, favourites cell. */
	private static FavoriteScreen favourites() throws Exception {
		// Position 3 of the home grid is the favourites cell; the cast fails if another screen
		// opens there, as it does for guests.
		return (FavoriteScreen) AppDriver.cell(AppDriver.start(), 3);
	}

	/** From the launcher: home, quiz cell, Play; the first question, not yet answered, its star loaded. */
	private static BaseQuestionScreen quizQuestion() throws Exception {
		Activity config = AppDriver.cell(AppDriver.start(), 1);
		config.findViewById(R.id.btn_play).performClick();
		BaseQuestionScreen q = (BaseQuestionScreen) AppDriver.next(config);
		AppDriver.settle(); // the star's state loaded (a later answer would override a click made before)
		return q;
	}

	private static int star(Activity q) {
		// Identifies the star by the drawable resource its background was created from, so tests
		// can compare it with R.drawable.star and R.drawable.star_full.
		return shadowOf(q.findViewById(R.id.btn_fav).getBackground()).getCreatedFromResId();
	}
}
