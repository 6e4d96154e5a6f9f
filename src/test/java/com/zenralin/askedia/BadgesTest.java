/*
 * Tests the badge screens by driving the app the way a user would. Each test resets the driver,
 * saves a login if it needs one, starts the app and reaches a screen through a home cell or the
 * profile's badge row. Expectations rest on the badges the seeded logins hold in the backend. The
 * list helper waits for the adapter to reach an exact row count before any row is read, because
 * lists fill after the screen opens.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenralin.askedia.helper.BadgeHelper;
import com.zenralin.askediafree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user's badges from the profile, the "no badge yet" prompt and the badge collection (home cell 5). */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from a reset driver, so a login saved by one test does not carry over;
		// the guest test depends on this because it saves none.
		AppDriver.reset();
	}

	@Test
	public void myBadgesFromMyProfile() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), "alice", "alice123");
		// For a saved login, home cell 0 opens the profile; for a guest it opens the login screen,
		// as the Facebook tests show.
		Activity profile = AppDriver.cell(AppDriver.start(), 0);
		profile.findViewById(R.id.lila_badges).performClick();
		Activity badges = AppDriver.next(profile);
		assertTrue(badges instanceof UserBadgeScreen);
		// The seeded login is expected to hold exactly four badges. Row 0 is the first-score badge
		// and row 3 is the five-contributions badge.
		ListAdapter list = list(badges, 4);
		View first = list.getView(0, null, null);
		assertEquals(badges.getString(R.string.badges_score_first), text(first, R.id.tv_badge_name));
		assertEquals(badges.getString(R.string.badges_score_first_desc), text(first, R.id.tv_badge_desc));
		assertEquals(badges.getString(R.string.badges_contrib5), text(list.getView(3, null, null), R.id.tv_badge_name));
		assertNotNull(((android.widget.ImageView) first.findViewById(R.id.iv_badge)).getDrawable());
	}

	@Test
	public void noBadgeYetPromptOpensTheCollection() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), AppDriver.newUser(), AppDriver.PASSWORD);
		Activity profile = AppDriver.cell(AppDriver.start(), 0);
		profile.findViewById(R.id.lila_badges).performClick();
		// A brand-new user has no badge, so tapping the badge row shows a yes/no prompt instead of
		// a list. Answering yes leads to the full collection and not to the user's badge screen.
		AppDriver.answer(R.string.user_sc_badges_empty, R.id.btn_yes);
		Activity collection = AppDriver.next(profile);
		assertTrue(collection instanceof BadgeCollectionActivity);
		ListAdapter list = list(collection, 8);
		// None of the eight rows carries the corner mark, because the new user holds nothing.
		for (int i = 0; i < 8; i++)
			assertEquals(View.GONE, list.getView(i, null, null).findViewById(R.id.iv_corner).getVisibility());
	}

	@Test
	public void collectionCountsHoldersAndMarksMine() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), "bob", "bob12345");
		Activity collection = AppDriver.cell(AppDriver.start(), 5);
		ListAdapter list = list(collection, 8);
		// bobs[i] tells whether the seeded login holds badge i + 1. Row i shows badge i + 1, so
		// only rows 1 to 4 are marked and rows 0, 5, 6 and 7 are not.
		boolean[] bobs = {false, true, true, true, true, false, false, false};
		for (int i = 0; i < 8; i++) {
			View row = list.getView(i, null, null);
			assertEquals("badge " + (i + 1), bobs[i] ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_corner).getVisibility());
			assertFalse(text(row, R.id.tv_name).isEmpty());
		}
		// seed: badge 3 (top 40) is held by alice, bob and carol; nobody holds badge 8
		assertTrue(Integer.parseInt(text(list.getView(2, null, null), R.id.tv_nof_users)) >= 3);
		assertEquals(collection.getString(R.string.badges_contrib100), text(list.getView(7, null, null), R.id.tv_name));
	}

	@Test
	public void badgeEarnedElsewhereIsKeptForItsUser() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), AppDriver.newUser(), AppDriver.PASSWORD);
		Activity before = AppDriver.cell(AppDriver.start(), 5);
		// Badge ids are used one-based, so badge CONTRIB_10 sits at row CONTRIB_10 - 1. The holder
		// count is read before the grant so the increase can be checked afterwards.
		int holders = Integer.parseInt(text(list(before, 8).getView(BadgeHelper.CONTRIB_10 - 1, null, null), R.id.tv_nof_users));
		BadgeHelper.addToDatabase(0, BadgeHelper.CONTRIB_10); // as a contribution grants it

		// The saved login survives the reset, so the restart logs the same user in again. The
		// checks that follow therefore see what was stored, not the screens opened before.
		AppDriver.reset();
		Activity profile = AppDriver.cell(AppDriver.start(), 0);
		profile.findViewById(R.id.lila_badges).performClick();
		// Exactly one row is expected: the badge granted above.
		ListAdapter mine = list(AppDriver.next(profile), 1);
		assertEquals(profile.getString(R.string.badges_contrib10), text(mine.getView(0, null, null), R.id.tv_badge_name));
		View row = list(AppDriver.cell(AppDriver.start(), 5), 8).getView(BadgeHelper.CONTRIB_10 - 1, null, null);
		// Exactly one more holder than before, and the row is now marked for this user.
		assertEquals(holders + 1, Integer.parseInt(text(row, R.id.tv_nof_users)));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_corner).getVisibility());
	}

	@Test
	public void guestSeesTheCollectionWithNothingMarked() throws Exception {
		// No login is saved, yet home cell 5 still opens the collection.
		ListAdapter list = list(AppDriver.cell(AppDriver.start(), 5), 8);
		for (int i = 0; i < 8; i++)
			assertEquals(View.GONE, list.getView(i, null, null).findViewById(R.id.iv_corner).getVisibility());
	}

	/** The screen's list once it holds the expected number of rows. */
	private static ListAdapter list(Activity screen, int rows) {
		// The adapter is taken once and polled. An exact count is required, so a list that never
		// fills and one with extra rows both fail the assertion.
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.list)).getAdapter();
		assertTrue(AppDriver.idleUntil(() -> adapter.getCount() == rows));
		return adapter;
	}
}
