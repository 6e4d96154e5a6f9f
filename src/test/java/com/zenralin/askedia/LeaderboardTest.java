/*
 * Checks the leaderboard opened from home cell 4: its three sorts cycled with btn_right, the ranks
 * shown, and what tapping a user does for a logged-in user and for a guest. list() is the
 * synchronisation point. It polls until the progress dialog has closed and at least four users are
 * listed, so every sort change is followed by list() before its order is checked. assertOrdered
 * compares neighbouring rows with the sort's User getter.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenralin.askedia.models.User;
import com.zenralin.askediafree.R;

import java.util.function.ToIntFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The leaderboard (home cell 4): by score, reputation and contributions, with ranks; opening a user from it. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void ranksByScoreThenReputationThenContributions() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), "carol", "carol123");
		LeaderboardScreen board = open();
		ListView list = list(board);
		// The first sort on opening is by score; the header title is the "by" string, a space and
		// the sort's name.
		assertEquals(board.getString(R.string.by) + " " + board.getString(R.string.score), title(board));
		// The row is built straight from the adapter with no convertView, so it can be read
		// without laying out the list.
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("1", text(top, R.id.lead_position));
		assertEquals("alice", text(top, R.id.lead_user)); // seed: alice 1250, bob 980, carol 640, dave 120
		assertEquals("2", text(list, 1, R.id.lead_position));
		assertOrdered(list, User::getScore);

		// Each press of btn_right moves to the next sort and reloads; calling list() waits for
		// that reload before the order is checked.
		board.findViewById(R.id.btn_right).performClick();
		assertEquals(board.getString(R.string.by) + " " + board.getString(R.string.reputation), title(board));
		list(board);
		assertOrdered(list, User::getReputation);

		board.findViewById(R.id.btn_right).performClick();
		assertEquals(board.getString(R.string.by) + " " + board.getString(R.string.contributions), title(board));
		list(board);
		assertOrdered(list, User::getContributions);
		// seed: alice and bob posted 8 questions each (tie): alice, the older account, just before bob (users of
		// other tests, with more contributions, may come before them, as the run's order of test classes has it)
		int alice = 0;
		while (!"alice".equals(((User) list.getAdapter().getItem(alice)).getLogin())) alice++;
		// Adjacency is checked here because assertOrdered only proves that tied users follow id
		// order, not that the two tied users sit next to each other.
		assertEquals("bob", ((User) list.getAdapter().getItem(alice + 1)).getLogin());

		// A third press wraps round to the score sort.
		board.findViewById(R.id.btn_right).performClick();
		assertEquals(board.getString(R.string.by) + " " + board.getString(R.string.score), title(board));
		// the reload ends within this test: its progress dialog would otherwise be closed in the next one
		assertOrdered(list(board), User::getScore);
	}

	@Test
	public void sortsTappedBeforeTheListCameListTheLastSortOnce() throws Exception {
		LeaderboardScreen board = open();
		ListView list = list(board);
		// The user count taken before the presses is the reference: two presses before the list
		// settles must end on contributions, with that same count rather than rows added by two
		// loads.
		int users = list.getAdapter().getCount();
		board.findViewById(R.id.btn_right).performClick();
		board.findViewById(R.id.btn_right).performClick();
		AppDriver.settle();
		assertEquals(board.getString(R.string.by) + " " + board.getString(R.string.contributions), title(board));
		assertEquals(users, list.getAdapter().getCount());
		assertOrdered(list, User::getContributions);
	}

	@Test
	public void registeredUserOpensAProfile() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), "carol", "carol123");
		LeaderboardScreen board = open();
		ListView list = list(board);
		// Logged in as the third-ranked seed user, position 1 is the second by score; the intent
		// carries that user's login as posted_by.
		list.performItemClick(null, 1, 1);
		Intent other = shadowOf(board).getNextStartedActivity();
		assertEquals(OtherUserScreen.class.getName(), other.getComponent().getClassName());
		assertEquals("bob", other.getStringExtra("posted_by"));
		Activity profile = AppDriver.open(other);
		assertTrue(AppDriver.idleUntil(() -> shows(profile.getWindow().getDecorView(), "bob")));
		// Position 2 is the logged-in user, whose row opens UserScreen rather than
		// OtherUserScreen.
		list.performItemClick(null, 2, 2);
		assertEquals(UserScreen.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guestIsAskedToRegister() throws Exception {
		LeaderboardScreen board = open();
		list(board).performItemClick(null, 0, 0);
		// A guest tapping any user gets the register dialog; answering btn_yes leads to
		// CreateAccountScreen.
		AppDriver.answer(R.string.lead_sc_register, R.id.btn_yes);
		assertEquals(CreateAccountScreen.class.getName(), AppDriver.next(board).getClass().getName());
	}

	private static LeaderboardScreen open() throws Exception {
		return (LeaderboardScreen) AppDriver.cell(AppDriver.start(), 4);
	}

	/** The list once the leaderboard has loaded (its progress dialog closed). */
	private static ListView list(Activity board) {
		ListView list = (ListView) board.findViewById(R.id.list);
		// Waits until the loading dialog is closed and at least four rows, the number of seed
		// users, are in the adapter. The assertion fails if idleUntil gives up.
		assertTrue(AppDriver.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getAdapter().getCount() >= 4));
		return list;
	}

	/** Descending by the filter's value; equal values keep the order of sign-up (user id). */
	private static void assertOrdered(ListView list, ToIntFunction<User> value) {
		// Starts at 1, so each row is compared with the one before; an empty or one-row list
		// passes without a check.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			User a = (User) list.getAdapter().getItem(i - 1), b = (User) list.getAdapter().getItem(i);
			// For example, scores 1250 then 980 pass on the first test, while two equal values
			// pass only if the earlier row has the smaller id.
			assertTrue(value.applyAsInt(a) > value.applyAsInt(b)
					|| value.applyAsInt(a) == value.applyAsInt(b) && a.getId() < b.getId());
		}
	}

	private static boolean shows(View view, String text) {
		// A depth-first search of the view tree for a TextView whose whole text equals the string;
		// other leaf views never match.
		if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
		if (!(view instanceof ViewGroup)) return false;
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
		return false;
	}

	private static String title(Activity board) {
		// The sort title is the tv_title inside the cell_header view.
		return text(board.findViewById(R.id.cell_header), R.id.tv_title);
	}
}
