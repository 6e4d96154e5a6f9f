package com.zenralin.askedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.security.OASecurity;
import com.zenralin.askediafree.R;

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

	private static final String PASSWORD = "secret1";

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void openAnotherUsersProfileFromMySubscriptions() throws Exception {
		JSONObject me = newUser();
		follow(me, 1);
		UserListScreen list = openList(myProfile(me), R.id.lila_subscriptions);
		OtherUserScreen alice = openRow(list, 0);
		JSONObject info = post("get_other_user_info.php", auth(me).add("username", "alice")).getJSONObject("info");
		JSONObject network = post("get_user_social_infos.php", auth(me).add("user_id", 1)).getJSONObject("network");
		assertTrue(loaded(alice));
		assertEquals("alice", text(alice, R.id.tv_title));
		assertEquals(info.getString("score"), text(alice, R.id.tv_score_field));
		assertEquals(info.getString("about_me"), text(alice, R.id.tv_bio_about));
		assertEquals(info.getString("contributions"), text(alice, R.id.tv_nof_questions));
		assertEquals(String.valueOf(network.getJSONArray("subscribers").length()), text(alice, R.id.tv_nof_subscribers));
		assertEquals(View.VISIBLE, alice.findViewById(R.id.cell_subscribe).getVisibility());
		assertEquals(alice.getString(R.string.user_sc_following), text(alice, R.id.tv_subscribe));
		assertEquals(alice.getString(R.string.block), text(alice, R.id.btn_block));
		assertFalse(alice.findViewById(R.id.btn_picture).isClickable());
	}

	@Test
	public void followThenUnfollowAfterConfirmation() throws Exception {
		JSONObject me = newUser(), other = newUser();
		follow(other, me.getInt("my_id"));
		ActivityController<UserListScreen> list = openListKept(myProfile(me), R.id.lila_subscribers);
		OtherUserScreen profile = openRow(list.get(), 0);
		list.pause().stop();
		assertTrue(AppDriver.idleUntil(() -> "0".equals(text(profile, R.id.tv_nof_subscribers))));
		assertEquals(profile.getString(R.string.user_sc_follow), text(profile, R.id.tv_subscribe));

		profile.findViewById(R.id.lila_subscribe).performClick();
		assertTrue(AppDriver.idleUntil(() -> "1".equals(text(profile, R.id.tv_nof_subscribers))));
		assertEquals(profile.getString(R.string.user_sc_following), text(profile, R.id.tv_subscribe));
		assertTrue(ids(network(me), "subscriptions").contains(other.getInt("my_id")));
		assertTrue(ids(network(other), "subscribers").contains(me.getInt("my_id")));

		profile.findViewById(R.id.lila_subscribe).performClick();
		answer(R.string.user_sc_unsubscribe, R.id.btn_no);
		assertEquals(profile.getString(R.string.user_sc_following), text(profile, R.id.tv_subscribe));
		profile.findViewById(R.id.lila_subscribe).performClick();
		answer(R.string.user_sc_unsubscribe, R.id.btn_yes);
		assertTrue(AppDriver.idleUntil(() -> "0".equals(text(profile, R.id.tv_nof_subscribers))));
		assertEquals(profile.getString(R.string.user_sc_follow), text(profile, R.id.tv_subscribe));
		assertTrue(ids(network(me), "subscriptions").isEmpty());
		assertTrue(ids(network(other), "subscribers").isEmpty());

		// back on my subscribers' list, it still lists my subscriber
		profile.finish();
		list.restart().start().resume();
		settle();
		assertEquals(1, list.get().getListView().getAdapter().getCount());
	}

	@Test
	public void blockAfterConfirmationThenUnblock() throws Exception {
		JSONObject me = newUser(), other = newUser();
		follow(other, me.getInt("my_id"));
		OtherUserScreen profile = openRow(openList(myProfile(me), R.id.lila_subscribers), 0);
		assertTrue(loaded(profile));
		TextView block = (TextView) profile.findViewById(R.id.btn_block);

		block.performClick();
		answer(R.string.user_sc_block_confirm, R.id.btn_no);
		assertEquals(profile.getString(R.string.block), block.getText().toString());
		block.performClick();
		answer(R.string.user_sc_block_confirm, R.id.btn_yes);
		assertTrue(AppDriver.idleUntil(() -> profile.getString(R.string.unblock).equals(block.getText().toString())));
		assertTrue(block.isSelected());
		assertEquals(List.of(other.getInt("my_id")), ids(network(me), "blocked"));

		block.performClick();
		assertTrue(AppDriver.idleUntil(() -> profile.getString(R.string.block).equals(block.getText().toString())));
		assertFalse(block.isSelected());
		assertTrue(ids(network(me), "blocked").isEmpty());
	}

	@Test
	public void reportAUserOnceThenAlreadyReported() throws Exception {
		JSONObject me = newUser(), other = newUser();
		follow(other, me.getInt("my_id"));
		UserListScreen list = openList(myProfile(me), R.id.lila_subscribers);
		OtherUserScreen profile = openRow(list, 0);
		assertTrue(loaded(profile));

		profile.findViewById(R.id.btn_warn).performClick();
		answer(R.string.warn_user, R.id.btn_yes);
		assertTrue(AppDriver.idleUntil(() -> profile.getString(R.string.quest_sc_warn_toast).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(post("get_user_warning.php", auth(me).add("warned_user_id", other.getInt("my_id"))).getBoolean("warning"));
		profile.findViewById(R.id.btn_warn).performClick();
		assertEquals(profile.getString(R.string.already_warn_user), ShadowToast.getTextOfLatestToast());

		// opened again, the profile knows it from get_user_warning
		OtherUserScreen again = openRow(list, 0);
		assertTrue(loaded(again));
		ShadowDialog.reset();
		again.findViewById(R.id.btn_warn).performClick();
		assertEquals(again.getString(R.string.already_warn_user), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void subscriptionsArePagedByTenInTheOrderAsked() throws Exception {
		JSONObject me = newUser();
		List<String> logins = new ArrayList<>();
		for (int i = 0; i < 12; i++) {
			JSONObject u = newUser();
			follow(me, u.getInt("my_id"));
			logins.add(u.getString("login"));
		}
		UserListScreen list = openList(myProfile(me), R.id.lila_subscriptions);
		ListView rows = list.getListView();
		assertEquals(list.getString(R.string.user_sc_my_subscriptions), text(list, R.id.tv_scroll_down));
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 10));
		assertEquals(View.GONE, list.findViewById(R.id.cell_loading_bar).getVisibility());
		assertEquals(logins.subList(0, 10), rowLogins(rows));

		rows.setSelection(9);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 12));
		assertEquals(logins, rowLogins(rows));
		settle();
		assertEquals(12, rows.getAdapter().getCount());

		OtherUserScreen last = openRow(list, 11);
		assertEquals(logins.get(11), last.getIntent().getStringExtra("posted_by"));
		assertTrue(AppDriver.idleUntil(() -> logins.get(11).equals(text(last, R.id.tv_bio_name))));
	}

	@Test
	public void aUserWithoutSubscribersHasNoListButHisSubscriptionsOpen() throws Exception {
		JSONObject me = newUser(), other = newUser();
		follow(other, me.getInt("my_id"));
		OtherUserScreen profile = openRow(openList(myProfile(me), R.id.lila_subscribers), 0);
		assertTrue(loaded(profile));
		assertEquals("0", text(profile, R.id.tv_nof_subscribers));
		ShadowToast.reset();
		profile.findViewById(R.id.lila_subscribers).performClick();
		assertNull(shadowOf(profile).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());

		UserListScreen list = openList(profile, R.id.lila_subscriptions);
		assertEquals(other.getString("login") + " " + list.getString(R.string.user_sc_other_subscriptions), text(list, R.id.tv_scroll_down));
		assertTrue(AppDriver.idleUntil(() -> list.getListView().getAdapter().getCount() == 1));
		assertEquals(List.of(me.getString("login")), rowLogins(list.getListView()));
	}

	@Test
	public void anotherUsersProfileSurvivesARestartBeforeItHasLoaded() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), newUser().getString("login"), PASSWORD);
		AppDriver.start();
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserScreen.class).putExtra("posted_by", "bob");
		ActivityController<OtherUserScreen> profile = Robolectric.buildActivity(OtherUserScreen.class, intent).setup();
		profile.pause().stop().restart().start().resume();
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.runAll();
		assertTrue(AppDriver.idleUntil(() -> "bob".equals(text(profile.get(), R.id.tv_bio_name))));
		assertTrue(loaded(profile.get()));
	}

	// ---------------------------------------------------------------- helpers

	/** A new user of the replacement, logged in: {my_id, token, login}. */
	private static JSONObject newUser() throws Exception {
		String login = "s" + Long.toString(System.nanoTime(), 36);
		String hash = OASecurity.md5(PASSWORD, "MD5_SALT_PLACEHOLDER");
		post("insert_user.php", new OAHttpParams().add("my_id", 0).add("token", "").add("username", login)
				.add("email", login + "@example.com").add("password", hash).add("gender", "0"));
		return post("get_token.php", new OAHttpParams().add("my_id", 0).add("token", "").add("username", login)
				.add("password", hash)).put("login", login);
	}

	private static void follow(JSONObject user, int id) throws Exception {
		post("insert_subscription.php", auth(user).add("user_id", id));
	}

	private static JSONObject network(JSONObject user) throws Exception {
		return post("get_user_social_infos.php", auth(user).add("user_id", user.getInt("my_id"))).getJSONObject("network");
	}

	private static List<Integer> ids(JSONObject network, String key) throws Exception {
		JSONArray a = network.getJSONArray(key);
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) out.add(a.getInt(i));
		return out;
	}

	private static UserScreen myProfile(JSONObject user) throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), user.getString("login"), PASSWORD);
		DispatcherScreen home = AppDriver.start();
		((GridView) home.findViewById(R.id.gv_dispatcher)).performItemClick(null, 0, 0);
		return (UserScreen) AppDriver.next(home);
	}

	/** Waits for a profile's open space to show the counts of get_user_social_infos. */
	private static boolean loaded(UserScreen profile) {
		return AppDriver.idleUntil(() -> text(profile, R.id.tv_nof_subscribers).length() > 0
				&& profile.findViewById(R.id.lila_subscribers).isClickable());
	}

	private static UserListScreen openList(UserScreen profile, int cell) throws Exception {
		return openListKept(profile, cell).get();
	}

	/** Clicks an open-space cell once the counts have loaded; the user list it opens, with its lifecycle. */
	private static ActivityController<UserListScreen> openListKept(UserScreen profile, int cell) throws Exception {
		assertTrue(loaded(profile));
		profile.findViewById(cell).performClick();
		Intent started = shadowOf(profile).getNextStartedActivity();
		assertEquals(UserListScreen.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(UserListScreen.class, started).setup();
	}

	private static OtherUserScreen openRow(UserListScreen list, int row) throws Exception {
		ListView rows = list.getListView();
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

	private static void answer(int message, int button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(message), ((TextView) dialog.findViewById(R.id.dial_text)).getText().toString());
		dialog.findViewById(button).performClick();
	}

	/** Lets background tasks and the main looper run for a second, for checks that nothing happens. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static OAHttpParams auth(JSONObject user) throws Exception {
		return new OAHttpParams().add("my_id", user.getInt("my_id")).add("token", user.getString("token"));
	}

	private static JSONObject post(String endpoint, OAHttpParams params) throws Exception {
		return OAHttpRequest.JSONPost(AppDriver.SERVER + endpoint, params);
	}
}
