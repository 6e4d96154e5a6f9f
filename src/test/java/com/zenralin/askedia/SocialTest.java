/*
 * Drives the profile and user-list screens under Robolectric with accounts made through AppDriver,
 * and checks both what the screens show and what AppDriver.post reports afterwards. Each test
 * builds its own accounts and wires subscriptions with follow. It then walks from my profile to a
 * list cell, then a list row, then the other user's profile, following each started-activity
 * intent. Background loads are either waited out with idleUntil or held in a PausedExecutorService
 * installed as the AsyncTask executor and released one step at a time. The override is cleared
 * before the final wait so that later tasks run normally.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenralin.askediafree.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile, following, blocking and reporting users, and the lists of subscriptions and subscribers. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, and each test then creates the accounts it needs, so no test
		// depends on another's leftovers.
		AppDriver.reset();
	}

	@Test
	public void openAnotherUsersProfileFromMySubscriptions() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		// Subscribes the new account to user id 1, whom the assertions below expect to be alice,
		// the first row of my subscriptions.
		follow(me, 1);
		UserListScreen list = openList(myProfile(me), R.id.lila_subscriptions);
		OtherUserScreen alice = openRow(list, 0);
		// The expected values are read from the same endpoints after the screen is up, so the
		// screen is compared with server data rather than with fixed numbers.
		JSONObject info = AppDriver.post("get_other_user_info", me.auth().add("username", "alice")).getJSONObject("info");
		JSONObject network = AppDriver.post("get_user_social_infos", me.auth().add("user_id", 1)).getJSONObject("network");
		assertTrue(AppDriver.profileLoaded(alice));
		assertEquals("alice", text(alice, R.id.tv_title));
		assertEquals(info.getString("score"), text(alice, R.id.tv_score_field));
		assertEquals(info.getString("about_me"), text(alice, R.id.tv_bio_about));
		// Another user's profile shows the about-me text but not the edit button, and further down
		// its picture is not clickable.
		assertTrue(alice.findViewById(R.id.tv_bio_about).isShown());
		assertFalse(alice.findViewById(R.id.btn_edit_profile).isShown());
		assertEquals(info.getString("contributions"), text(alice, R.id.tv_nof_questions));
		// The subscriber count on screen must equal the length of the subscribers array, not a
		// separate counter.
		assertEquals(String.valueOf(network.getJSONArray("subscribers").length()), text(alice, R.id.tv_nof_subscribers));
		assertEquals(View.VISIBLE, alice.findViewById(R.id.cell_subscribe).getVisibility());
		assertEquals(alice.getString(R.string.user_sc_following), text(alice, R.id.tv_subscribe));
		assertEquals(alice.getString(R.string.block), text(alice, R.id.btn_block));
		assertFalse(alice.findViewById(R.id.btn_picture).isClickable());
	}

	@Test
	public void followThenUnfollowAfterConfirmation() throws Exception {
		AppDriver.Account me = AppDriver.newAccount(), other = AppDriver.newAccount();
		follow(other, me.id);
		// The controller is kept so the list can be stopped while the profile is on top and
		// restarted at the end.
		ActivityController<UserListScreen> list = openListKept(myProfile(me), R.id.lila_subscribers);
		OtherUserScreen profile = openRow(list.get(), 0);
		list.pause().stop();
		// The other account follows me but nobody follows it yet, so its profile starts at 0
		// subscribers with the Follow label.
		assertTrue(AppDriver.idleUntil(() -> "0".equals(text(profile, R.id.tv_nof_subscribers))));
		assertEquals(profile.getString(R.string.user_sc_follow), text(profile, R.id.tv_subscribe));

		// Following needs no confirmation: one click raises the count to 1, and both sides of the
		// relation are checked on the server.
		profile.findViewById(R.id.lila_subscribe).performClick();
		assertTrue(AppDriver.idleUntil(() -> "1".equals(text(profile, R.id.tv_nof_subscribers))));
		assertEquals(profile.getString(R.string.user_sc_following), text(profile, R.id.tv_subscribe));
		assertTrue(ids(network(me), "subscriptions").contains(other.id));
		assertTrue(ids(network(other), "subscribers").contains(me.id));

		profile.findViewById(R.id.lila_subscribe).performClick();
		// Unfollowing asks first. Answering no keeps the Following label, and only the second
		// attempt, answered yes, brings the count back to 0.
		AppDriver.answer(R.string.user_sc_unsubscribe, R.id.btn_no);
		assertEquals(profile.getString(R.string.user_sc_following), text(profile, R.id.tv_subscribe));
		profile.findViewById(R.id.lila_subscribe).performClick();
		AppDriver.answer(R.string.user_sc_unsubscribe, R.id.btn_yes);
		assertTrue(AppDriver.idleUntil(() -> "0".equals(text(profile, R.id.tv_nof_subscribers))));
		assertEquals(profile.getString(R.string.user_sc_follow), text(profile, R.id.tv_subscribe));
		assertTrue(ids(network(me), "subscriptions").isEmpty());
		assertTrue(ids(network(other), "subscribers").isEmpty());

		// back on my subscribers' list, it still lists my subscriber
		profile.finish();
		// Only my subscription to the other account was removed, not its subscription to me, so
		// the restarted subscribers list still counts one row.
		list.restart().start().resume();
		AppDriver.settle();
		assertEquals(1, list.get().getListView().getAdapter().getCount());
	}

	@Test
	public void blockAfterConfirmationThenUnblock() throws Exception {
		AppDriver.Account me = AppDriver.newAccount(), other = AppDriver.newAccount();
		follow(other, me.id);
		OtherUserScreen profile = openRow(openList(myProfile(me), R.id.lila_subscribers), 0);
		assertTrue(AppDriver.profileLoaded(profile));
		// The same TextView is kept and re-read after each click, since the screen relabels it in
		// place.
		TextView block = (TextView) profile.findViewById(R.id.btn_block);

		block.performClick();
		// Blocking asks for confirmation. After a no the label stays Block, and after a yes it
		// becomes Unblock once the request finishes.
		AppDriver.answer(R.string.user_sc_block_confirm, R.id.btn_no);
		assertEquals(profile.getString(R.string.block), block.getText().toString());
		block.performClick();
		AppDriver.answer(R.string.user_sc_block_confirm, R.id.btn_yes);
		assertTrue(AppDriver.idleUntil(() -> profile.getString(R.string.unblock).equals(block.getText().toString())));
		// The selected state mirrors the blocked state, and the server's blocked list must hold
		// exactly this one id.
		assertTrue(block.isSelected());
		assertEquals(List.of(other.id), ids(network(me), "blocked"));

		// Unblocking has no confirmation step, so the test waits for the label straight after the
		// click.
		block.performClick();
		assertTrue(AppDriver.idleUntil(() -> profile.getString(R.string.block).equals(block.getText().toString())));
		assertFalse(block.isSelected());
		assertTrue(ids(network(me), "blocked").isEmpty());
	}

	@Test
	public void reportAUserOnceThenAlreadyReported() throws Exception {
		AppDriver.Account me = AppDriver.newAccount(), other = AppDriver.newAccount();
		follow(other, me.id);
		UserListScreen list = openList(myProfile(me), R.id.lila_subscribers);
		OtherUserScreen profile = openRow(list, 0);
		assertTrue(AppDriver.profileLoaded(profile));

		profile.findViewById(R.id.btn_warn).performClick();
		// Confirming the report shows a toast, and get_user_warning then answers true for this
		// pair of users.
		AppDriver.answer(R.string.warn_user, R.id.btn_yes);
		assertTrue(AppDriver.idleUntil(() -> profile.getString(R.string.quest_sc_warn_toast).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppDriver.post("get_user_warning", me.auth().add("warned_user_id", other.id)).getBoolean("warning"));
		// A second click in the same screen answers at once with the already-reported toast.
		profile.findViewById(R.id.btn_warn).performClick();
		assertEquals(profile.getString(R.string.already_warn_user), ShadowToast.getTextOfLatestToast());

		// opened again, the profile knows it from get_user_warning
		OtherUserScreen again = openRow(list, 0);
		assertTrue(AppDriver.profileLoaded(again));
		// Clears earlier dialogs so that the null check below sees only what this click opened: no
		// confirmation dialog.
		ShadowDialog.reset();
		again.findViewById(R.id.btn_warn).performClick();
		assertEquals(again.getString(R.string.already_warn_user), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void subscriptionsArePagedByTenInTheOrderAsked() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		List<String> logins = new ArrayList<>();
		// Twelve followed accounts make two pages, ten and then two. Logins are kept in follow
		// order, the order the list must show.
		for (int i = 0; i < 12; i++) {
			AppDriver.Account u = AppDriver.newAccount();
			follow(me, u.id);
			logins.add(u.login);
		}
		UserScreen mine = myProfile(me);
		assertTrue(AppDriver.profileLoaded(mine));
		// the list's loads run one at a time when the test lets them, so the first page is seen before the next is asked for
		PausedExecutorService background = new PausedExecutorService();
		// From here AsyncTasks only queue up, and each runs when runNext or runAll is called.
		ShadowPausedAsyncTask.overrideExecutor(background);
		UserListScreen list = openList(mine, R.id.lila_subscriptions);
		ListView rows = list.getListView();
		assertEquals(list.getString(R.string.user_sc_my_subscriptions), text(list, R.id.tv_scroll_down));
		// runNext returns false once the queue is empty, so the loop ends even if no page ever
		// arrives, and the count assertion then fails instead of hanging.
		while (rows.getAdapter().getCount() == 0 && background.runNext()) // one task at a time, up to the first page
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals(View.GONE, list.findViewById(R.id.cell_loading_bar).getVisibility());
		assertEquals(logins.subList(0, 10), rowLogins(rows));

		// Selecting row 9, the last of the first page, and letting 100 ms pass gives the list the
		// chance to ask for the next page.
		rows.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The override is removed before the queue is drained, so any load queued later runs on
		// the normal executor.
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.runAll();
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 12));
		assertEquals(logins, rowLogins(rows));
		// Waiting again and re-checking 12 shows that reaching the end queues no further rows or
		// duplicates.
		AppDriver.settle();
		assertEquals(12, rows.getAdapter().getCount());

		OtherUserScreen last = openRow(list, 11);
		// The row passes its user's login to the profile as the posted_by extra, and the profile
		// then fills its name from it.
		assertEquals(logins.get(11), last.getIntent().getStringExtra("posted_by"));
		assertTrue(AppDriver.idleUntil(() -> logins.get(11).equals(text(last, R.id.tv_bio_name))));
	}

	@Test
	public void aPageOfUsersChangesTheListOnlyWhenItIsHandedToTheScreen() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		follow(me, 1);
		UserScreen mine = myProfile(me);
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		UserListScreen list = openList(mine, R.id.lila_subscriptions);
		ListView rows = list.getListView();
		// ListView.getCount returns the count it last took from its adapter, so equal counts mean
		// the adapter's data did not change off the main thread.
		while (background.runNext()) // the load ran, its result not yet on the main thread: the list's rows are the ones it was told of
			assertEquals(rows.getCount(), rows.getAdapter().getCount());
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Only after the override is cleared and the main looper idles does the single followed
		// user appear.
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 1));
	}

	@Test
	public void aUserWithoutSubscribersHasNoListButHisSubscriptionsOpen() throws Exception {
		AppDriver.Account me = AppDriver.newAccount(), other = AppDriver.newAccount();
		follow(other, me.id);
		OtherUserScreen profile = openRow(openList(myProfile(me), R.id.lila_subscribers), 0);
		assertTrue(AppDriver.profileLoaded(profile));
		// The other account follows me, but nobody follows it, so its subscriber count is 0.
		assertEquals("0", text(profile, R.id.tv_nof_subscribers));
		ShadowToast.reset();
		// With zero subscribers the cell does nothing: no activity starts and no toast appears.
		profile.findViewById(R.id.lila_subscribers).performClick();
		assertNull(shadowOf(profile).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Another user's profile opens the same list screen, whose title is that user's login
		// followed by the other-subscriptions text, and whose one row is me.
		UserListScreen list = openList(profile, R.id.lila_subscriptions);
		assertEquals(other.login + " " + list.getString(R.string.user_sc_other_subscriptions), text(list, R.id.tv_scroll_down));
		assertTrue(AppDriver.idleUntil(() -> list.getListView().getAdapter().getCount() == 1));
		assertEquals(List.of(me.login), rowLogins(list.getListView()));
	}

	@Test
	public void anotherUsersProfileSurvivesARestartBeforeItHasLoaded() throws Exception {
		// A saved login and a started app give the profile a session, while the paused executor
		// holds its loads.
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), AppDriver.newUser(), AppDriver.PASSWORD);
		AppDriver.start();
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserScreen.class).putExtra("posted_by", "bob");
		ActivityController<OtherUserScreen> profile = Robolectric.buildActivity(OtherUserScreen.class, intent).setup();
		// A full pause, stop and restart runs before any load has finished. The loads are released
		// only after that, and the profile must still fill in.
		profile.pause().stop().restart().start().resume();
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.runAll();
		assertTrue(AppDriver.idleUntil(() -> "bob".equals(text(profile.get(), R.id.tv_bio_name))));
		assertTrue(AppDriver.profileLoaded(profile.get()));
	}

	// ---------------------------------------------------------------- helpers

	private static void follow(AppDriver.Account user, int id) throws Exception {
		// Makes user subscribe to the account with this id through the server, without any screen.
		AppDriver.post("insert_subscription", user.auth().add("user_id", id));
	}

	private static JSONObject network(AppDriver.Account user) throws Exception {
		// Reads the user's own network object, which holds the subscriptions, subscribers and
		// blocked arrays used above.
		return AppDriver.post("get_user_social_infos", user.auth().add("user_id", user.id)).getJSONObject("network");
	}

	private static List<Integer> ids(JSONObject network, String key) throws Exception {
		JSONArray a = network.getJSONArray(key);
		List<Integer> out = new ArrayList<>();
		// Keeps the array's order, because some callers compare whole lists and others only test
		// membership.
		for (int i = 0; i < a.length(); i++) out.add(a.getInt(i));
		return out;
	}

	private static UserScreen myProfile(AppDriver.Account user) throws Exception {
		// Saves the login before start so the app starts signed in, and the home screen's first
		// cell then opens that user's profile.
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), user.login, AppDriver.PASSWORD);
		return (UserScreen) AppDriver.cell(AppDriver.start(), 0);
	}

	private static UserListScreen openList(UserScreen profile, int cell) throws Exception {
		return openListKept(profile, cell).get();
	}

	/** Clicks an open-space cell once the counts have loaded; the user list it opens, with its lifecycle. */
	private static ActivityController<UserListScreen> openListKept(UserScreen profile, int cell) throws Exception {
		// Waits for the profile's counts before clicking, since the list cell is only used after
		// they have loaded.
		assertTrue(AppDriver.profileLoaded(profile));
		profile.findViewById(cell).performClick();
		Intent started = shadowOf(profile).getNextStartedActivity();
		// The click only records an intent. Building the activity from that intent with setup runs
		// its lifecycle up to resumed.
		assertEquals(UserListScreen.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(UserListScreen.class, started).setup();
	}

	private static OtherUserScreen openRow(UserListScreen list, int row) throws Exception {
		ListView rows = list.getListView();
		// Waits until the requested row exists, then clicks it with a null view and takes the
		// activity the list started.
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() > row));
		rows.performItemClick(null, row, row);
		return (OtherUserScreen) AppDriver.next(list);
	}

	private static List<String> rowLogins(ListView rows) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			out.add(((com.zenralin.askedia.models.User) rows.getAdapter().getItem(i)).getLogin());
		return out;
	}
}
