package com.zenralin.askedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.security.OASecurity;
import com.zenralin.askedia.helper.BadgeHelper;
import com.zenralin.askediafree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A user's badges from the profile, the "no badge yet" prompt and the badge collection (home cell 5). */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void myBadgesFromMyProfile() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), "alice", "alice123");
		Activity profile = cell(AppDriver.start(), 0);
		profile.findViewById(R.id.lila_badges).performClick();
		Activity badges = AppDriver.next(profile);
		assertTrue(badges instanceof UserBadgeScreen);
		ListAdapter list = list(badges, 4);
		View first = list.getView(0, null, null);
		assertEquals(badges.getString(R.string.badges_score_first), text(first, R.id.tv_badge_name));
		assertEquals(badges.getString(R.string.badges_score_first_desc), text(first, R.id.tv_badge_desc));
		assertEquals(badges.getString(R.string.badges_contrib5), text(list.getView(3, null, null), R.id.tv_badge_name));
		assertNotNull(((android.widget.ImageView) first.findViewById(R.id.iv_badge)).getDrawable());
	}

	@Test
	public void noBadgeYetPromptOpensTheCollection() throws Exception {
		String login = newUser();
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, "secret1");
		Activity profile = cell(AppDriver.start(), 0);
		profile.findViewById(R.id.lila_badges).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(profile.getString(R.string.user_sc_badges_empty), ((TextView) prompt.findViewById(R.id.dial_text)).getText().toString());
		prompt.findViewById(R.id.btn_yes).performClick();
		Activity collection = AppDriver.next(profile);
		assertTrue(collection instanceof BadgeCollectionActivity);
		ListAdapter list = list(collection, 8);
		for (int i = 0; i < 8; i++)
			assertEquals(View.GONE, list.getView(i, null, null).findViewById(R.id.iv_corner).getVisibility());
	}

	@Test
	public void collectionCountsHoldersAndMarksMine() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), "bob", "bob12345");
		Activity collection = cell(AppDriver.start(), 5);
		ListAdapter list = list(collection, 8);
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
		String login = newUser();
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, "secret1");
		Activity before = cell(AppDriver.start(), 5);
		int holders = Integer.parseInt(text(list(before, 8).getView(BadgeHelper.CONTRIB_10 - 1, null, null), R.id.tv_nof_users));
		BadgeHelper.addToDatabase(0, BadgeHelper.CONTRIB_10); // as a contribution grants it

		AppDriver.reset();
		Activity profile = cell(AppDriver.start(), 0);
		profile.findViewById(R.id.lila_badges).performClick();
		ListAdapter mine = list(AppDriver.next(profile), 1);
		assertEquals(profile.getString(R.string.badges_contrib10), text(mine.getView(0, null, null), R.id.tv_badge_name));
		View row = list(cell(AppDriver.start(), 5), 8).getView(BadgeHelper.CONTRIB_10 - 1, null, null);
		assertEquals(holders + 1, Integer.parseInt(text(row, R.id.tv_nof_users)));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_corner).getVisibility());
	}

	@Test
	public void guestSeesTheCollectionWithNothingMarked() throws Exception {
		ListAdapter list = list(cell(AppDriver.start(), 5), 8);
		for (int i = 0; i < 8; i++)
			assertEquals(View.GONE, list.getView(i, null, null).findViewById(R.id.iv_corner).getVisibility());
	}

	private static Activity cell(DispatcherScreen home, int position) throws Exception {
		((GridView) home.findViewById(R.id.gv_dispatcher)).performItemClick(null, position, 0);
		return AppDriver.next(home);
	}

	/** The screen's list once it holds the expected number of rows. */
	private static ListAdapter list(Activity screen, int rows) {
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.list)).getAdapter();
		assertTrue(AppDriver.idleUntil(() -> adapter.getCount() == rows));
		return adapter;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Signs a fresh user up on the replacement (as the sign-up screen does); password "secret1". */
	private static String newUser() throws Exception {
		String login = "b" + System.nanoTime();
		OAHttpRequest.JSONPost(AppDriver.SERVER + "insert_user.php", new OAHttpParams().add("my_id", "0").add("token", "")
				.add("username", login).add("email", login + "@example.com").add("gender", 0)
				.add("password", OASecurity.md5("secret1", "MD5_SALT_PLACEHOLDER")));
		return login;
	}
}
