/*
 * Drives a question's screen end to end under Robolectric against the app's backend through
 * AppDriver. Each test posts a question as one account, opens it as another from the favourites
 * list, clicks views, then checks both the widgets and the stored rows read back with
 * AppDriver.post. settle and idleUntil let background requests finish, and AppDriver.offline(true)
 * makes every request fail so the failure paths can be checked. ShadowDialog and ShadowToast only
 * give the latest dialog or toast, so each step is checked before the next one can replace it.
 * setUp calls AppDriver.reset before every test.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenralin.askedia.dialogs.CommentDialog;
import com.zenralin.askedia.dialogs.QuestionWarningConfirmDialog;
import com.zenralin.askedia.dialogs.QuestionWarningDialog;
import com.zenralin.askedia.dialogs.VoteTutorialDialog;
import com.zenralin.askediafree.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A question's screen: votes, infos, comments and their actions, reports and the poster's profile. */
@RunWith(RobolectricTestRunner.class)
public class QuestionScreenTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void votingUpThenDownChangesTheRateShownAndStored() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		// The voter and the poster are different accounts, and an empty info is posted, so the
		// question starts with rate 0 and no vote of mine.
		int id = postQuestion(AppDriver.newAccount(), "");
		Activity q = openFavourite(me, id);
		TextView rate = (TextView) q.findViewById(R.id.tv_q_vote);
		assertEquals("0", rate.getText().toString());

		// The first up vote brings up the VoteTutorialDialog at once. The rate is read only after
		// settle, so the vote's request has run by then.
		q.findViewById(R.id.btn_rate_up).performClick();
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(tutorial instanceof VoteTutorialDialog && tutorial.isShowing());
		AppDriver.settle();
		assertEquals("1", rate.getText().toString());
		// get_has_rated gives this account's vote as has_voted: 1 for up, -1 for down and 0 for
		// none, as the asserts in this class show.
		assertEquals(1, AppDriver.post("get_has_rated", me.auth().add("question_id", id)).getInt("has_voted"));
		assertEquals(1, AppDriver.question(id).getInt("rate"));
		tutorial.findViewById(R.id.btn_validate).performClick(); // the box left as it is: the tip shows again

		// A down vote after an up vote moves the rate from 1 to -1 in one click, not to 0. The up
		// vote is taken back and the down vote is counted in the same step.
		q.findViewById(R.id.btn_rate_arrow_down).performClick();
		AppDriver.settle();
		Dialog again = ShadowDialog.getLatestDialog();
		// The second tip is a new dialog instance because the first was validated with its box
		// left unchecked.
		assertTrue(again != tutorial && again.isShowing());
		assertEquals("-1", rate.getText().toString());
		assertEquals(-1, AppDriver.post("get_has_rated", me.auth().add("question_id", id)).getInt("has_voted"));
		assertEquals(-1, AppDriver.question(id).getInt("rate"));
		CheckBox dontShow = (CheckBox) again.findViewById(R.id.cb_show);
		assertEquals(again.getContext().getString(R.string.dont_show_this_mes_again), dontShow.getText().toString());
		dontShow.setChecked(true);
		again.findViewById(R.id.btn_validate).performClick();
		// The "don't show again" box was checked before validating, so this vote creates no new
		// dialog. The latest dialog is still the closed one, which assertSame and isShowing prove.
		q.findViewById(R.id.btn_rate_up).performClick();
		AppDriver.settle();
		assertSame(again, ShadowDialog.getLatestDialog());
		assertFalse(again.isShowing());
	}

	@Test
	public void aSecondVoteOnTheSameArrowTakesTheVoteBackAlsoAfterReopening() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_rate_arrow_down).performClick();
		AppDriver.settle();
		// The same arrow twice: the second click takes the first vote back, so the screen,
		// has_voted and the stored rate all return to 0.
		q.findViewById(R.id.btn_rate_arrow_down).performClick();
		AppDriver.settle();
		assertEquals("0", text(q, R.id.tv_q_vote));
		assertEquals(0, AppDriver.post("get_has_rated", me.auth().add("question_id", id)).getInt("has_voted"));
		assertEquals(0, AppDriver.question(id).getInt("rate"));
		q.findViewById(R.id.btn_rate_up).performClick();
		AppDriver.settle();
		// getCreatedFromResId names the drawable the background was loaded from, so the pressed
		// arrow shows which vote is current.
		assertEquals(R.drawable.arrow_up_pressed, shadowOf(q.findViewById(R.id.btn_rate_up).getBackground()).getCreatedFromResId());

		// A new activity built from the same intent still shows the pressed arrow. So the vote is
		// loaded again and is not kept in the first activity.
		Activity again = AppDriver.open(q.getIntent());
		AppDriver.settle();
		assertEquals(R.drawable.arrow_up_pressed, shadowOf(again.findViewById(R.id.btn_rate_up).getBackground()).getCreatedFromResId());
		// Clicking the pressed arrow on the reopened screen takes the vote back, just as it does
		// before reopening.
		again.findViewById(R.id.btn_rate_up).performClick();
		AppDriver.settle();
		assertEquals(R.drawable.arrow_up, shadowOf(again.findViewById(R.id.btn_rate_up).getBackground()).getCreatedFromResId());
		assertEquals(0, AppDriver.post("get_has_rated", me.auth().add("question_id", id)).getInt("has_voted"));
	}

	@Test
	public void aVoteThatFailsLeavesTheRateAsItWasForTheNextVote() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		Activity q = openFavourite(me, id);
		// The latch holds a task on AsyncTask.SERIAL_EXECUTOR. That executor runs one task at a
		// time, so every task queued after it waits until countDown.
		CountDownLatch online = new CountDownLatch(1);
		AppDriver.offline(true);
		try {
			q.findViewById(R.id.btn_rate_up).performClick();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> { // the vote fails; the reload of my vote waits for the connection
				try { online.await(); } catch (InterruptedException e) { }
			});
			// idleUntil returns whether the condition became true. The no-connection toast proves
			// the vote was sent and failed.
			assertTrue(AppDriver.idleUntil(() -> q.getString(R.string.no_web_connexion).equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			// Going back online before releasing the latch means the held tasks meet a working
			// connection. The finally block keeps a failed assert from leaving the executor
			// blocked or the driver offline.
			AppDriver.offline(false);
			online.countDown();
		}
		AppDriver.settle();
		// The next up vote counts from 0 to 1. It is not treated as taking back an up vote that
		// was never stored.
		q.findViewById(R.id.btn_rate_up).performClick();
		AppDriver.settle();
		assertEquals("1", text(q, R.id.tv_q_vote));
		assertEquals(1, AppDriver.question(id).getInt("rate"));
	}

	@Test
	public void theRatingButtonsShowWhenMyVoteCannotLoad() throws Exception {
		// openOffline rebuilds the screen while requests fail. The progress bar hides and the
		// rating row still shows, so the buttons stay reachable.
		Activity q = openOffline(openFavourite(AppDriver.newAccount(), postQuestion(AppDriver.newAccount(), "")));
		assertEquals(View.INVISIBLE, q.findViewById(R.id.pb_rate).getVisibility());
		assertEquals(View.VISIBLE, q.findViewById(R.id.lila_rate).getVisibility());
	}

	@Test
	public void infosTabShowsExplanationAndSourcesAndSidebarExplainsDifficultyAndCategory() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		// postQuestion always adds the source "A book", so the infos text has an explanation and a
		// source to show.
		int id = postQuestion(AppDriver.newAccount(), "A reason.");
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_infos).performClick();
		assertEquals(View.VISIBLE, q.findViewById(R.id.cell_infos).getVisibility());
		// The explanation and the sources are joined by a blank line and a "Sources:" heading.
		assertEquals("A reason.\n\nSources:\nA book", text(q, R.id.tv_infos));

		TextView dif = (TextView) q.findViewById(R.id.btn_difficulty);
		// "E" is the difficulty "e" that postQuestion posts, shown in upper case.
		assertEquals("E", dif.getText().toString());
		dif.performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(help).getMessage().toString().contains(q.getString(R.string.dialog_difficulty_e)));
		help.dismiss();
		// postQuestion posts category 3, and the category button shows its name, Science, as a
		// toast.
		q.findViewById(R.id.btn_categ).performClick();
		assertEquals("Science", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsArePagedAndANewCommentReloadsTheListUnderMyLogin() throws Exception {
		AppDriver.Account me = AppDriver.newAccount(), poster = AppDriver.newAccount();
		int id = postQuestion(poster, "");
		// Twelve comments c1 to c12 are enough to need a second page.
		for (int i = 1; i <= 12; i++) AppDriver.post("insert_comment", poster.auth().add("question_id", id).add("commentary", "c" + i));
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_comments).performClick();
		ListView list = (ListView) q.findViewById(R.id.cell_comments).findViewById(R.id.list);
		AppDriver.settle();
		// The first page holds 10 comments, newest first, so c12 leads.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("c12", text(list, 0, R.id.tv_comment));
		// The pattern is a two-digit day, a month word, a two-digit year, "à", then hours "h"
		// minutes. The message shows the real text if it fails.
		assertTrue(text(list, 0, R.id.tv_date), text(list, 0, R.id.tv_date).matches("\\d\\d \\w+ \\d\\d \u00e0 \\d\\dh\\d\\d"));
		// Selecting row 9, the last one loaded, reaches the end of the list and loads the next
		// page. Its 2 rows make 12.
		list.setSelection(9);
		AppDriver.settle();
		assertEquals(12, list.getAdapter().getCount());

		q.findViewById(R.id.btn_add_comment).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edit_et_field)).setText("  Well asked  ");
		// The text is padded with spaces, and the list and the stored row show it trimmed to "Well
		// asked".
		add.findViewById(R.id.edit_btn_validate).performClick();
		AppDriver.settle();
		assertFalse(add.isShowing());
		assertEquals(q.getString(R.string.dial_add_comment_success), ShadowToast.getTextOfLatestToast());
		// After the add, the list reloads from the start, so the new comment is on top under my
		// login, and the server stores my login as user_id.
		assertEquals("Well asked", text(list, 0, R.id.tv_comment));
		assertEquals(me.login, text(list, 0, R.id.tv_name));
		assertEquals(me.login, comments(me, id).getJSONObject(0).getString("user_id"));
	}

	@Test
	public void commentsThatFailToLoadLoadWhenTheirTabShows() throws Exception {
		AppDriver.Account poster = AppDriver.newAccount();
		int id = postQuestion(poster, "");
		AppDriver.post("insert_comment", poster.auth().add("question_id", id).add("commentary", "Mine"));
		// Opened offline, the comments fail to load and their loading view is hidden. Tapping the
		// tab later loads them again, now online.
		Activity q = openOffline(openFavourite(AppDriver.newAccount(), id));
		View comments = q.findViewById(R.id.cell_comments);
		assertEquals(View.INVISIBLE, comments.findViewById(R.id.rela_loading).getVisibility());
		q.findViewById(R.id.btn_comments).performClick();
		AppDriver.settle();
		assertEquals("Mine", text((ListView) comments.findViewById(R.id.list), 0, R.id.tv_comment));
	}

	@Test
	public void twoScrollsToTheEndBeforeALoadRunsLoadOnePage() throws Exception {
		AppDriver.Account poster = AppDriver.newAccount();
		int id = postQuestion(poster, "");
		// 21 comments make pages of 10, 10 and 1, so the second page fills rows 10 to 19 with c11
		// down to c2.
		for (int i = 1; i <= 21; i++) AppDriver.post("insert_comment", poster.auth().add("question_id", id).add("commentary", "c" + i));
		Activity q = openFavourite(AppDriver.newAccount(), id);
		q.findViewById(R.id.btn_comments).performClick();
		ListView list = (ListView) q.findViewById(R.id.cell_comments).findViewById(R.id.list);
		AppDriver.settle();
		CountDownLatch busy = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { // background tasks wait, as when the device is busy
			try { busy.await(); } catch (InterruptedException e) { }
		});
		// onScroll with first 0, visible 10 and total 10 reports that the end is reached. It is
		// called twice while background tasks are blocked.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
		busy.countDown();
		AppDriver.settle();
		// Exactly 20 rows with c2 last means one page was added. The second scroll queued neither
		// a duplicate of that page nor a third page.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("c2", text(list, 19, R.id.tv_comment));
	}

	@Test
	public void anEmptyCommentIsRefusedAndNotSent() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_comments).performClick();
		q.findViewById(R.id.btn_add_comment).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edit_et_field)).setText("   ");
		// A blank field is refused: the dialog stays open with a toast, no comment is stored, and
		// the question's has_comment stays 0.
		add.findViewById(R.id.edit_btn_validate).performClick();
		AppDriver.settle();
		assertTrue(add.isShowing());
		assertEquals(q.getString(R.string.dial_comment_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, comments(me, id).length());
		assertEquals(0, AppDriver.question(id).getInt("has_comment"));
	}

	@Test
	public void aCommentIsRatedAndFlaggedAndItsAuthorOpens() throws Exception {
		AppDriver.Account me = AppDriver.newAccount(), author = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		AppDriver.post("insert_comment", author.auth().add("question_id", id).add("commentary", "First!"));
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_comments).performClick();
		// openComment taps the first comment and returns the CommentDialog, which shows the
		// author's login on its name button.
		CommentDialog dialog = openComment(q);
		assertEquals(author.login, text(dialog, R.id.btn_name));
		// Rate and flag change the dialog at once. They are sent only when the dialog is left,
		// which is why settle follows the back button before the stored counts are read.
		dialog.findViewById(R.id.btn_rate).performClick();
		assertEquals("1", text(dialog, R.id.tv_rate));
		dialog.findViewById(R.id.btn_flag).performClick();
		dialog.findViewById(R.id.btn_back).performClick();
		AppDriver.settle();
		assertEquals(q.getString(R.string.dial_comment_success), ShadowToast.getTextOfLatestToast());
		JSONObject comment = comments(me, id).getJSONObject(0);
		assertEquals(1, comment.getInt("rate"));
		assertEquals(1, comment.getInt("flag"));
		// get_comment_actions records that this account rated and flagged the comment. This is
		// separate from the comment's own rate and flag counts.
		JSONObject actions = AppDriver.post("get_comment_actions", me.auth().add("comment_id", comment.getInt("_id")));
		assertTrue(actions.getBoolean("is_rated") && actions.getBoolean("is_flagged"));

		// The author button starts OtherUserScreen with the author's login as "posted_by".
		// getNextStartedActivity reads that intent.
		openComment(q).findViewById(R.id.btn_name).performClick();
		Intent profile = shadowOf(q).getNextStartedActivity();
		assertEquals(OtherUserScreen.class.getName(), profile.getComponent().getClassName());
		assertEquals(author.login, profile.getStringExtra("posted_by"));
	}

	@Test
	public void aRateOrFlagIsSentWhenTheCommentIsLeftByTheBackKeyOrItsAuthor() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		AppDriver.post("insert_comment", AppDriver.newAccount().auth().add("question_id", id).add("commentary", "Hi"));
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_comments).performClick();
		CommentDialog dialog = openComment(q);
		dialog.findViewById(R.id.btn_rate).performClick();
		// Leaving by the back key also sends the pending rate and closes the dialog.
		dialog.onBackPressed();
		AppDriver.settle();
		assertFalse(dialog.isShowing());
		assertEquals(1, comments(me, id).getJSONObject(0).getInt("rate"));
		dialog = openComment(q);
		dialog.findViewById(R.id.btn_flag).performClick();
		// Leaving by the author's name sends the pending flag too, before the profile opens.
		dialog.findViewById(R.id.btn_name).performClick();
		AppDriver.settle();
		assertEquals(1, comments(me, id).getJSONObject(0).getInt("flag"));
	}

	@Test
	public void aCommentRateThatFailsToSendIsTakenBack() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		AppDriver.post("insert_comment", AppDriver.newAccount().auth().add("question_id", id).add("commentary", "Hi"));
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_comments).performClick();
		CommentDialog dialog = openComment(q);
		dialog.findViewById(R.id.btn_rate).performClick();
		// The rate is sent while offline, so it fails with the fail toast.
		offline(() -> dialog.findViewById(R.id.btn_back).performClick());
		assertEquals(q.getString(R.string.dial_comment_fail), ShadowToast.getTextOfLatestToast());
		CommentDialog again = openComment(q);
		// The reopened dialog shows 0, so the failed rate was taken back. A new rate then sends
		// normally and stores 1.
		assertEquals("0", text(again, R.id.tv_rate));
		again.findViewById(R.id.btn_rate).performClick();
		again.findViewById(R.id.btn_back).performClick();
		AppDriver.settle();
		assertEquals(1, comments(me, id).getJSONObject(0).getInt("rate"));
	}

	@Test
	public void anAlreadyFlaggedCommentShowsItAndASecondFlagTakesItBack() throws Exception {
		AppDriver.Account me = AppDriver.newAccount(), author = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		AppDriver.post("insert_comment", author.auth().add("question_id", id).add("commentary", "Hmm"));
		int comment = comments(me, id).getJSONObject(0).getInt("_id");
		AppDriver.post("increment_comment_components", me.auth().add("comment_id", comment).add("comment_rate", 0).add("comment_flag", 1));
		AppDriver.post("update_on_comment_actions", me.auth().add("comment_id", comment).add("is_rated", 0).add("is_flagged", 1));
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_comments).performClick();
		CommentDialog dialog = openComment(q);
		assertEquals(R.drawable.icon_flagged, shadowOf(dialog.findViewById(R.id.btn_flag).getBackground()).getCreatedFromResId());
		// Flagging an already flagged comment takes the flag back with a deflag toast. After back,
		// the count and is_flagged both clear.
		dialog.findViewById(R.id.btn_flag).performClick();
		assertEquals(q.getString(R.string.dial_comment_deflag), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.btn_back).performClick();
		AppDriver.settle();
		assertEquals(0, comments(me, id).getJSONObject(0).getInt("flag"));
		assertFalse(AppDriver.post("get_comment_actions", me.auth().add("comment_id", comment)).getBoolean("is_flagged"));
	}

	@Test
	public void aQuestionIsReportedAtALevelAndItsCountGrows() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		Activity q = openFavourite(me, id);
		// openWarnings opens the report dialog, whose tv_warn_2 counts the level 2 reports already
		// made.
		QuestionWarningDialog warn = openWarnings(q);
		assertEquals("0", text(warn, R.id.tv_warn_2));
		// Choosing a level asks for confirmation first, and only the yes button sends the report.
		warn.findViewById(R.id.btn_dial_warn2).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof QuestionWarningConfirmDialog);
		confirm.findViewById(R.id.btn_yes).performClick();
		AppDriver.settle();
		assertEquals(q.getString(R.string.quest_sc_warn_toast), ShadowToast.getTextOfLatestToast());
		// The open dialog's count goes up to 1. Both my has_warn_2 mark and the question's warn_2
		// are stored.
		assertEquals("1", text(warn, R.id.tv_warn_2));
		assertEquals(1, AppDriver.post("get_actions_on_warnings", me.auth().add("question_id", id)).getJSONObject("warnings")
				.getInt("has_warn_2"));
		assertEquals(1, AppDriver.question(id).getInt("warn_2"));
	}

	@Test
	public void aReportThatFailsToSendCanBeSentAgain() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		Activity q = openFavourite(me, id);
		QuestionWarningDialog warn = openWarnings(q);
		warn.findViewById(R.id.btn_dial_warn2).performClick();
		// The confirmation is accepted while offline, so the report fails.
		offline(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick());
		assertEquals(q.getString(R.string.no_web_connexion), ShadowToast.getTextOfLatestToast());
		// The failed level is not marked as reported, so its button opens a new confirmation that
		// succeeds online.
		warn.findViewById(R.id.btn_dial_warn2).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof QuestionWarningConfirmDialog && confirm.isShowing());
		confirm.findViewById(R.id.btn_yes).performClick();
		AppDriver.settle();
		assertEquals("1", text(warn, R.id.tv_warn_2));
		assertEquals(1, AppDriver.question(id).getInt("warn_2"));
	}

	@Test
	public void aLevelAlreadyReportedIsRefusedAndAValidQuestionCannotBeReported() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		// Two calls make level 3 count as reported by me: the has_warn_3 mark and the question's
		// warn_3 count.
		AppDriver.post("update_has_warn", me.auth().add("question_id", id).add("warn_table", "has_warn_3"));
		AppDriver.post("increment_question_warning", me.auth().add("question_id", id).add("warn_key", "warn_3").add("warn_value", 1));
		Activity q = openFavourite(me, id);
		QuestionWarningDialog warn = openWarnings(q);
		assertEquals("1", text(warn, R.id.tv_warn_3));
		warn.findViewById(R.id.btn_dial_warn3).performClick();
		assertEquals(q.getString(R.string.quest_sc_already_warn_toast), ShadowToast.getTextOfLatestToast());
		assertSame(warn, ShadowDialog.getLatestDialog());
		assertEquals(1, AppDriver.question(id).getInt("warn_3"));

		// Question 1 is opened straight from an intent. Its warning button only toasts that it is
		// valid.
		Activity valid = AppDriver.open(new Intent(q, FavoriteQuestionScreen.class).putExtra("my_question",
				new com.zenralin.askedia.models.Question(AppDriver.question(1))));
		valid.findViewById(R.id.btn_warning).performClick();
		assertEquals(q.getString(R.string.quest_sc_is_valid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aQuestionReportedToALevelsLimitIsSuspendedWhenAQuizPassesIt() throws Exception {
		AppDriver.Account me = AppDriver.newAccount();
		int id = postQuestion(AppDriver.newAccount(), "");
		// The saved login is read when the app starts, so the quiz runs as me.
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), me.login, AppDriver.PASSWORD);
		DispatcherScreen home = AppDriver.start();
		// The quiz holds only this question, so reporting it and pressing next work on it alone.
		Activity quiz = AppDriver.open(new Intent(home, QuizScreen.class)
				.putExtra("quiz", new com.zenralin.askedia.models.Quiz(new JSONArray().put(AppDriver.question(id)))));
		quiz.findViewById(R.id.btn_answer_1).performClick();
		// The report is made from the quiz screen after answering, at level 4.
		openWarnings(quiz).findViewById(R.id.btn_dial_warn4).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		AppDriver.settle();
		assertEquals(1, AppDriver.question(id).getInt("warn_4"));
		String title = AppDriver.question(id).getString("title");
		// Right after the report the question is still found by its title.
		assertEquals(1, AppDriver.post("search_question", me.auth().add("search", title).add("start", 0))
				.getJSONArray("questions").length());

		// The suspension happens when next is pressed: from then on the search finds nothing.
		quiz.findViewById(R.id.btn_next).performClick();
		AppDriver.settle();
		assertEquals(0, AppDriver.post("search_question", me.auth().add("search", title).add("start", 0))
				.getJSONArray("questions").length());
		// The log is polled every 100 ms for up to 10 seconds for a mail line naming this login
		// and question, because it may be written after the request returns.
		String mail = "stubserver: mail .* to contact@app-server.example: warning from " + me.login + " on question " + id + ": .*";
		boolean mailed = false;
		for (long end = System.currentTimeMillis() + 10000; !mailed && System.currentTimeMillis() < end; Thread.sleep(100))
			mailed = Files.readAllLines(Path.of("target/stub-server.log")).stream().anyMatch(line -> line.matches(mail));
		assertTrue(mailed);
	}

	@Test
	public void thePostedByButtonOpensThePostersProfileOrMyOwn() throws Exception {
		AppDriver.Account me = AppDriver.newAccount(), poster = AppDriver.newAccount();
		Activity q = openFavourite(me, postQuestion(poster, ""));
		q.findViewById(R.id.btn_posted_by).performClick();
		Activity profile = AppDriver.next(q);
		assertTrue(profile instanceof OtherUserScreen);
		// OtherUserScreen loads its data, so the header title becomes the poster's login only
		// after idling.
		assertTrue(AppDriver.idleUntil(() -> poster.login.equals(text(profile.findViewById(R.id.cell_header), R.id.tv_title))));

		// For my own question the same button starts UserScreen instead.
		Activity mine = AppDriver.open(new Intent(q, FavoriteQuestionScreen.class).putExtra("my_question",
				new com.zenralin.askedia.models.Question(AppDriver.question(postQuestion(me, "")))));
		mine.findViewById(R.id.btn_posted_by).performClick();
		assertEquals(UserScreen.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aGuestReadsAQuestionFromTheNewsButCannotActOnIt() throws Exception {
		AppDriver.Account poster = AppDriver.newAccount();
		int id = postQuestion(poster, "");
		AppDriver.post("insert_comment", poster.auth().add("question_id", id).add("commentary", "Mine"));
		// No login is saved, so the app starts as a guest.
		DispatcherScreen home = AppDriver.start();
		// Guests reach the question through the news: the flipper opens NewsScreen, and its first
		// item opens UserQuestionScreen.
		home.findViewById(R.id.cell_news_flipper).performClick();
		NewsScreen news = (NewsScreen) AppDriver.next(home);
		AppDriver.settle();
		shadowOf(news.getListView()).performItemClick(0);
		Activity q = AppDriver.next(news);
		assertTrue(q instanceof UserQuestionScreen);
		AppDriver.settle();
		String denied = q.getString(R.string.quest_sc_not_register);
		q.findViewById(R.id.btn_answers).performClick();
		// The toasts are reset before each click, so each button's refusal is checked on its own.
		for (int button : new int[] { R.id.btn_rate_up, R.id.btn_rate_arrow_down, R.id.btn_fav, R.id.btn_posted_by, R.id.btn_warning }) {
			ShadowToast.reset();
			q.findViewById(button).performClick();
			assertEquals(denied, ShadowToast.getTextOfLatestToast());
		}
		q.findViewById(R.id.btn_comments).performClick();
		ListView list = (ListView) q.findViewById(R.id.cell_comments).findViewById(R.id.list);
		assertEquals("Mine", text(list, 0, R.id.tv_comment));
		ShadowToast.reset();
		// Guests can read comments but tapping one or adding one is refused as well.
		shadowOf(list).performItemClick(0);
		assertEquals(denied, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		q.findViewById(R.id.btn_add_comment).performClick();
		assertEquals(denied, ShadowToast.getTextOfLatestToast());
		AppDriver.settle();
		// No activity was started and the rate stayed 0, so none of the refused actions were sent.
		assertNull(shadowOf(q).getNextStartedActivity());
		assertEquals(0, AppDriver.question(id).getInt("rate"));
	}

	// ------------------------------------------------------------------ helpers

	/** Runs the action and settles with every request failing as with no connection (the client refuses zero timeouts). */
	private static void offline(Runnable action) {
		AppDriver.offline(true);
		try {
			action.run();
			AppDriver.settle();
		} finally {
			// The finally block restores the connection even when the action throws.
			AppDriver.offline(false);
		}
	}

	/** A new question of the user (not yet valid), category Science, difficulty e. */
	private static int postQuestion(AppDriver.Account user, String info) throws Exception {
		// The title includes the login, so each account's question has its own title. The server's
		// question_id is returned.
		return AppDriver.post("insert_question", user.auth().add("username", user.login).add("title", "T " + user.login)
				.add("question", "Which?").add("answer_1", "A").add("answer_2", "B").add("answer_3", "C").add("good_answer", 1)
				.add("category", 3).add("difficulty", "e").add("info", info).add("sources", "A book").add("locale", "en"))
				.getInt("question_id");
	}

	/** The question's comments, newest first, as the replacement lists them to the user. */
	private static JSONArray comments(AppDriver.Account user, int id) throws Exception {
		return AppDriver.post("get_comments", user.auth().add("question_id", id).add("start", 0)).getJSONArray("comments");
	}

	/** From the launcher as the user, whose favourite the question becomes: home, favourites, the question. */
	private static Activity openFavourite(AppDriver.Account user, int id) throws Exception {
		// The favourite is set on the server before the app starts, so the favourites list loads
		// it. The first item is this question when the account has this one favourite.
		AppDriver.post("update_favorite", user.auth().add("question_id", id).add("is_favorite", 1));
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), user.login, AppDriver.PASSWORD);
		// The home screen comes from start with the saved login, and AppDriver.cell opens its cell
		// 3, which is cast to FavoriteScreen.
		FavoriteScreen favourites = (FavoriteScreen) AppDriver.cell(AppDriver.start(), 3);
		AppDriver.settle();
		shadowOf(favourites.getListView()).performItemClick(0);
		Activity q = AppDriver.next(favourites);
		AppDriver.settle();
		return q;
	}

	/** The question's screen opened again with no connection. */
	private static Activity openOffline(Activity q) {
		// The one-slot array lets the lambda hand the built activity back out.
		Activity[] again = new Activity[1];
		// setup runs the lifecycle through resume, so the screen's loads start and fail while
		// offline.
		offline(() -> again[0] = Robolectric.buildActivity(q.getClass(), q.getIntent()).setup().get());
		return again[0];
	}

	private static CommentDialog openComment(Activity q) {
		ListView list = (ListView) q.findViewById(R.id.cell_comments).findViewById(R.id.list);
		// This always taps the first row, which is the newest comment.
		shadowOf(list).performItemClick(0);
		AppDriver.settle();
		return (CommentDialog) ShadowDialog.getLatestDialog();
	}

	private static QuestionWarningDialog openWarnings(Activity q) {
		// settle lets the dialog's counts load before it is returned.
		q.findViewById(R.id.btn_warning).performClick();
		AppDriver.settle();
		return (QuestionWarningDialog) ShadowDialog.getLatestDialog();
	}
}
