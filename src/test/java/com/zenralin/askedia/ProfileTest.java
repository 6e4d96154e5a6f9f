/*
 * Exercises the user's own profile and another user's profile against the server that AppDriver
 * talks to. It covers what the profile shows, the picture chooser and crop flow, biography edits,
 * password changes and the stats comparison flip. Most tests save a login through AppDriver, start
 * the app and open the home grid's profile cell, then wait until its data has loaded; the password
 * tests log in on the real login screen instead. Server state is read back through AppDriver.post
 * and AppDriver.token, so each UI action is checked on the server as well as on screen. Activities
 * started for a result are opened by hand, and their results are fed back through the Robolectric
 * shadow.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** My profile: what it shows, my picture, my biography, my password, comparing my stats. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// Gives the message_open raw sound a 200 ms length so that players created from it can
		// prepare and play to the end; the sound-release tests idle past that length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zenralin.askediafree/" + R.raw.message_open),
				new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@Test
	public void myProfileShowsCartoucheBioAndOpenSpace() throws Exception {
		UserScreen screen = myProfile("alice", "alice123");
		// Fetches the same user's record straight from the server, so each field below is compared
		// with server data rather than with fixed strings.
		JSONObject me = AppDriver.post("get_user_info", new MyUserAuthHttpParams());
		JSONObject info = me.getJSONObject("info"), network = me.getJSONObject("network");
		assertEquals(info.getString("score"), text(screen, R.id.tv_score_field));
		assertEquals(info.getString("reputation"), text(screen, R.id.tv_reput_field));
		assertEquals(info.getString("contributions"), text(screen, R.id.tv_contrib_field));
		assertEquals("alice", text(screen, R.id.tv_bio_name));
		assertEquals(info.getString("about_me"), text(screen, R.id.tv_bio_about));
		assertTrue(screen.findViewById(R.id.tv_bio_about).isShown());
		// The edit button shows only after a long press flips the bio cell, as openEditBiography
		// does.
		assertFalse(screen.findViewById(R.id.btn_edit_profile).isShown());
		assertEquals(info.getString("country"), text(screen, R.id.tv_bio_country));
		// The questions count shows the same contributions value as the score cartouche.
		assertEquals(info.getString("contributions"), text(screen, R.id.tv_nof_questions));
		assertEquals(String.valueOf(QuizdleUser.getInstance().getBadges().size()), text(screen, R.id.tv_nof_badges));
		assertEquals(String.valueOf(network.getJSONArray("subscriptions").length()), text(screen, R.id.tv_nof_subscriptions));
		assertEquals(String.valueOf(network.getJSONArray("subscribers").length()), text(screen, R.id.tv_nof_subscribers));
		// On my own profile the stats cell is disabled; on another user's profile it is enabled
		// and flips to a comparison.
		assertFalse(screen.findViewById(R.id.lila_stats).isEnabled());
	}

	@Test
	public void changeMyPicture() throws Exception {
		String login = AppDriver.newUser();
		UserScreen screen = myProfile(login, AppDriver.PASSWORD);
		File photo = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// The file's content is never read by the test; the photo only travels as a Uri into
			// the crop intent, and the crop's result is supplied below.
			out.write(new byte[] { 1, 2, 3 });
		}
		ShadowActivity.IntentForResult crop = pickPhoto(screen, photo);
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
		assertEquals(256, crop.intent.getIntExtra("outputX", 0));
		// A 256x256 bitmap in a single strong red, so the server's copy can be recognised by the
		// colour of its centre pixel.
		Bitmap cropped = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.rgb(200, 30, 40));
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		ImageView picture = (ImageView) screen.findViewById(R.id.user_picture);
		// The picture updates asynchronously, so the test idles until the view holds a bitmap
		// equal to the cropped one.
		assertTrue(AppDriver.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().sameAs(cropped)));
		// Reads back the image that the server now serves for this user's id; the colour
		// thresholds below leave room for small changes to the pixel values.
		java.awt.image.BufferedImage served = javax.imageio.ImageIO.read(new URL(AppDriver.SERVER
				+ "get_image.php?my_id=0&token=&my_id=" + QuizdleUser.getInstance().getId()));
		assertEquals(256, served.getWidth());
		java.awt.Color centre = new java.awt.Color(served.getRGB(128, 128));
		assertTrue(centre.getRed() > 180 && centre.getGreen() < 60 && centre.getBlue() < 60);
		assertTrue("the picked photo is the user's own file and stays", photo.exists());
	}

	@Test
	public void editMyBiography() throws Exception {
		String login = AppDriver.newUser();
		UserScreen screen = myProfile(login, AppDriver.PASSWORD);
		EditBiography edit = openEditBiography(screen);
		((EditText) edit.findViewById(R.id.et_bio_name)).setText("Durand");
		((EditText) edit.findViewById(R.id.et_about)).setText("Quiz lover");
		((EditText) edit.findViewById(R.id.et_locality)).setText("Lyon");
		((RadioGroup) edit.findViewById(R.id.rg_edit_sex)).check(R.id.rad_woman);
		// btn_right saves, and the screen finishes only after the save succeeds, which the test
		// waits for.
		edit.findViewById(R.id.btn_right).performClick();
		assertTrue(AppDriver.idleUntil(edit::isFinishing));
		// The finished editor's result is handed to the profile by hand; the assertions below
		// check what the profile shows after receiving it.
		returnTo(screen, edit);

		assertEquals("Quiz lover", text(screen, R.id.tv_bio_about));
		assertEquals("Lyon", text(screen, R.id.tv_bio_country));
		assertEquals(R.drawable.icon_female, shadowOf(((ImageView) screen.findViewById(R.id.iv_sexe)).getDrawable()).getCreatedFromResId());
		// After the edit, the bio flipper is back on its first child rather than the side with the
		// edit button.
		assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.cell_bio).findViewById(R.id.flipper)).getDisplayedChild());
		JSONObject info = AppDriver.post("get_user_info", new MyUserAuthHttpParams()).getJSONObject("info");
		assertEquals("Durand", info.getString("name"));
		assertEquals("Quiz lover", info.getString("about_me"));
		assertEquals("Lyon", info.getString("country"));
		// The rad_woman choice is stored on the server as sex 1.
		assertEquals(1, info.getInt("sex"));
	}

	@Test
	public void aBiographyEditThatFailedIsSentAgain() throws Exception {
		EditBiography edit = openEditBiography(myProfile(AppDriver.newUser(), AppDriver.PASSWORD));
		((EditText) edit.findViewById(R.id.et_about)).setText("Second try");
		AppDriver.offline(true);
		edit.findViewById(R.id.btn_right).performClick();
		// The offline save must fail and show the no-connection toast before the network comes
		// back; the second click then has to go through and finish the screen.
		AppDriver.settle();
		AppDriver.offline(false);
		assertEquals(edit.getString(R.string.no_web_connexion), ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.btn_right).performClick();
		assertTrue(AppDriver.idleUntil(edit::isFinishing));
		assertEquals("Second try", AppDriver.post("get_user_info", new MyUserAuthHttpParams()).getJSONObject("info").getString("about_me"));
	}

	@Test
	public void changeMyPassword() throws Exception {
		String login = AppDriver.newUser();
		// Logs in through the real login screen, so the password the app checks against is the one
		// typed there.
		UserScreen screen = myProfileThroughLogin(login, AppDriver.PASSWORD);
		EditBiography edit = openEditBiography(screen);
		Dialog dialog = changePassDialog(edit, AppDriver.PASSWORD, "newpass1", "newpass1");
		// The dialog closes and the success toast shows only after the server accepts the change,
		// so the test waits for both together.
		assertTrue(AppDriver.idleUntil(() -> !dialog.isShowing()
				&& edit.getString(R.string.dial_pass_success).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppDriver.token(login, "newpass1").has("my_id"));
		assertFalse(AppDriver.token(login, AppDriver.PASSWORD).has("my_id"));
		// after a new start of the app (logged in from what it saved), the new password is the one checked
		AppDriver.reset();
		EditBiography again = openEditBiography(profileFrom(AppDriver.start()));
		// Clears the earlier success toast so that the wait below cannot pass on it.
		ShadowToast.reset();
		changePassDialog(again, "newpass1", "newpass2", "newpass2");
		assertTrue(AppDriver.idleUntil(() -> again.getString(R.string.dial_pass_success).equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(AppDriver.token(login, "newpass2").has("my_id"));
	}

	@Test
	public void changePasswordRefusesAWrongOldPasswordAndBadFields() throws Exception {
		String login = AppDriver.newUser();
		UserScreen screen = myProfileThroughLogin(login, AppDriver.PASSWORD);
		EditBiography edit = openEditBiography(screen);
		// Each refused attempt leaves the dialog open and shows its own toast, for example "abc"
		// being too short; the helper dismisses the dialog so the next attempt opens a fresh one.
		assertPassDialogRefuses(edit, "wrongpass", "newpass1", "newpass1", R.string.dial_pass_old_pass_error);
		assertPassDialogRefuses(edit, AppDriver.PASSWORD, "", "", R.string.dial_pass_empty_field);
		assertPassDialogRefuses(edit, AppDriver.PASSWORD, "abc", "abc", R.string.pass_min_char);
		assertPassDialogRefuses(edit, AppDriver.PASSWORD, "newpass1", "newpass2", R.string.dial_pass_confirm_error);
		// After all four refusals, the original password still gets a token.
		assertTrue(AppDriver.token(login, AppDriver.PASSWORD).has("my_id"));
	}

	@Test
	public void compareMyStatsWithAnotherUser() throws Exception {
		String login = AppDriver.newUser();
		// Subscribes the new user to user 2 directly on the server, so the subscriptions list has
		// exactly one row, which the test expects to open bob's profile.
		AppDriver.post("insert_subscription", AppDriver.auth(login).add("user_id", 2));
		UserScreen mine = myProfile(login, AppDriver.PASSWORD);
		mine.findViewById(R.id.lila_subscriptions).performClick();
		UserListScreen list = (UserListScreen) AppDriver.next(mine);
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 1));
		rows.performItemClick(null, 0, 0);
		OtherUserScreen bob = (OtherUserScreen) AppDriver.next(list);
		assertTrue(AppDriver.idleUntil(() -> "bob".equals(text(bob, R.id.tv_bio_name))));

		ShadowMediaPlayer[] sound = new ShadowMediaPlayer[1];
		// Captures the shadow of the player that the flip creates, so the test can check that the
		// flip sound started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = shadow);
		ViewFlipper flipper = (ViewFlipper) bob.findViewById(R.id.cell_cartouche).findViewById(R.id.flipper);
		assertTrue(bob.findViewById(R.id.lila_stats).isEnabled());
		bob.findViewById(R.id.lila_stats).performLongClick();
		// The long press flips the cartouche to the comparison side, child 1, which shows my own
		// score; a long press on that side flips back to child 0.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound[0].getState());
		assertEquals(String.valueOf(QuizdleUser.getInstance().getScore()), text(bob, R.id.tv_score_field_b));
		bob.findViewById(R.id.lila_stats_b).performLongClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void theStatsFlipSoundIsReleasedOncePlayed() throws Exception {
		UserScreen mine = myProfile(AppDriver.newUser(), AppDriver.PASSWORD);
		// Opens bob's profile directly through its posted_by extra, skipping the subscriptions
		// list.
		OtherUserScreen bob = (OtherUserScreen) AppDriver.open(new Intent(mine, OtherUserScreen.class).putExtra("posted_by", "bob"));
		assertTrue(AppDriver.idleUntil(() -> "bob".equals(text(bob, R.id.tv_bio_name))));
		// Two flips should create two players, and both must reach END once their 200 ms play is
		// over.
		assertReleasedOncePlayed(() -> bob.findViewById(R.id.lila_stats).performLongClick(),
				() -> bob.findViewById(R.id.lila_stats_b).performLongClick());
	}

	@Test
	public void theBioFlipSoundIsReleasedOncePlayed() throws Exception {
		UserScreen mine = myProfile(AppDriver.newUser(), AppDriver.PASSWORD);
		assertReleasedOncePlayed(() -> mine.findViewById(R.id.cell_bio).performLongClick(),
				() -> mine.findViewById(R.id.cell_bio).performLongClick());
	}

	@Test
	public void openSpaceCountsShowWhenMyProfileComesBackAfterAFailedLoad() throws Exception {
		UserScreen mine = myProfile(AppDriver.newUser(), AppDriver.PASSWORD);
		ActivityController<UserScreen> again;
		AppDriver.offline(true);
		try {
			// The profile is rebuilt while offline, so its first load fails; once back online, the
			// lifecycle pass below must load it again.
			again = Robolectric.buildActivity(UserScreen.class, mine.getIntent()).setup();
			AppDriver.settle();
		} finally {
			AppDriver.offline(false);
		}
		again.pause().stop().restart().start().resume();
		assertTrue(AppDriver.profileLoaded(again.get()));
		// Child 0 of the subscribers switcher is the count view, not the state shown after a
		// failed load.
		assertEquals(0, ((ViewSwitcher) again.get().findViewById(R.id.switcher_subscribers)).getDisplayedChild());
	}

	@Test
	public void emptyOpenSpaceCellsPromptTheOwner() throws Exception {
		String login = AppDriver.newUser();
		UserScreen screen = myProfile(login, AppDriver.PASSWORD);
		screen.findViewById(R.id.lila_subscriptions).performClick();
		// A new user has no subscriptions or subscribers, so those cells only show a toast and
		// start nothing.
		assertEquals(screen.getString(R.string.user_sc_subscriptions_empty), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.lila_subscribers).performClick();
		assertEquals(screen.getString(R.string.user_sc_subscribers_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(screen).getNextStartedActivity());

		screen.findViewById(R.id.lila_questions).performClick();
		// The empty questions and badges cells instead ask a question, and answering yes starts
		// the post screen or the badge collection.
		AppDriver.answer(R.string.user_sc_questions_empty, R.id.btn_yes);
		assertEquals(PostScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.lila_badges).performClick();
		AppDriver.answer(R.string.user_sc_badges_empty, R.id.btn_yes);
		assertEquals(BadgeCollectionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCancelledCropChangesNothing() throws Exception {
		String login = AppDriver.newUser();
		UserScreen screen = myProfile(login, AppDriver.PASSWORD);
		File photo = File.createTempFile("photo", ".png");
		ShadowActivity.IntentForResult crop = pickPhoto(screen, photo);
		ImageView picture = (ImageView) screen.findViewById(R.id.user_picture);
		android.graphics.drawable.Drawable before = picture.getDrawable();
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		AppDriver.settle();
		// A cancelled crop with no result intent must leave the same drawable object in place and
		// must not delete the picked photo.
		assertTrue(before == picture.getDrawable());
		assertTrue(photo.exists());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in on the real login screen (home grid's profile cell as a guest), then opens my profile. */
	private static UserScreen myProfileThroughLogin(String login, String password) throws Exception {
		// With no saved login, cell 0 of the home grid opens the login screen instead of the
		// profile.
		ConnexionScreen connexion = (ConnexionScreen) AppDriver.cell(AppDriver.start(), 0);
		return profileFrom((DispatcherScreen) AppDriver.logIn(connexion, login, password));
	}

	/** Long-press on the bio flips it; its edit button opens EditBiography for a result. */
	private static EditBiography openEditBiography(UserScreen screen) throws Exception {
		screen.findViewById(R.id.cell_bio).performLongClick();
		assertTrue(screen.findViewById(R.id.btn_edit_profile).isShown());
		screen.findViewById(R.id.btn_edit_profile).performClick();
		// The profile starts EditBiography for a result; that intent is opened here as a real
		// activity so the test can drive it.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		return (EditBiography) AppDriver.open(started.intent);
	}

	/** The picture button's chooser (ACTION_GET_CONTENT) answered with the photo, as the picker does; the crop it starts. */
	private static ShadowActivity.IntentForResult pickPhoto(UserScreen screen, File photo) {
		screen.findViewById(R.id.btn_picture).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Answering the chooser with the file's Uri makes the screen start the crop for a result,
		// which is returned to the caller.
		shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	private static void returnTo(UserScreen screen, Activity finished) {
		ShadowActivity shadow = shadowOf(finished);
		// Delivers the finished activity's result code and intent to the screen, as the system
		// would on return.
		shadowOf(screen).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
	}

	private static Dialog changePassDialog(EditBiography edit, String old, String pass, String confirm) {
		edit.findViewById(R.id.btn_change_pass).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialpass_old)).setText(old);
		((EditText) dialog.findViewById(R.id.dialpass_new)).setText(pass);
		((EditText) dialog.findViewById(R.id.dialpass_confirm)).setText(confirm);
		// Validating fires the check at once; the dialog is returned so callers can see whether it
		// stayed open.
		dialog.findViewById(R.id.dialpass_validate).performClick();
		return dialog;
	}

	/**
	 * Refusals are checked synchronously: the dialog must still be showing and the matching toast
	 * must be the latest one.
	 */
	private static void assertPassDialogRefuses(EditBiography edit, String old, String pass, String confirm, int message) {
		Dialog dialog = changePassDialog(edit, old, pass, confirm);
		assertTrue(dialog.isShowing());
		assertEquals(edit.getString(message), ShadowToast.getTextOfLatestToast());
		dialog.dismiss();
	}

	/** Each action plays a sound, which is released once played (200 ms). */
	private static void assertReleasedOncePlayed(Runnable... actions) {
		List<ShadowMediaPlayer> sounds = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
		for (Runnable action : actions) action.run();
		// Idling 500 ms passes the 200 ms length registered in setUp, so every player has
		// completed; each action must create exactly one player, and all must be released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(actions.length, sounds.size());
		for (ShadowMediaPlayer sound : sounds) assertEquals(ShadowMediaPlayer.State.END, sound.getState());
	}

	private static UserScreen myProfile(String login, String password) throws Exception {
		// Saves the credentials as the app would, so the started app logs in on its own and skips
		// the login screen.
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, password);
		return profileFrom(AppDriver.start());
	}

	/** The home grid's profile cell: my profile, once its open space has loaded. */
	private static UserScreen profileFrom(DispatcherScreen home) throws Exception {
		UserScreen screen = (UserScreen) AppDriver.cell(home, 0);
		// Waits until the profile's data has loaded, so callers can read its fields at once.
		assertTrue(AppDriver.profileLoaded(screen));
		return screen;
	}
}
