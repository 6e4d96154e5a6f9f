package com.zenralin.askedia;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.security.OASecurity;
import com.zenralin.askedia.dialogs.CommentDialog;
import com.zenralin.askedia.dialogs.QuestionWarningConfirmDialog;
import com.zenralin.askedia.dialogs.QuestionWarningDialog;
import com.zenralin.askedia.dialogs.VoteTutorialDialog;
import com.zenralin.askediafree.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A question's screen: votes, infos, comments and their actions, reports and the poster's profile. */
@RunWith(RobolectricTestRunner.class)
public class QuestionScreenTest {
	private static final String PW = "secret123";

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void votingUpThenDownChangesTheRateShownAndStored() throws Exception {
		String[] me = newUser();
		int id = postQuestion(newUser(), "");
		Activity q = openFavourite(me, id);
		TextView rate = (TextView) q.findViewById(R.id.tv_q_vote);
		assertEquals("0", rate.getText().toString());

		q.findViewById(R.id.btn_rate_up).performClick();
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(tutorial instanceof VoteTutorialDialog && tutorial.isShowing());
		settle();
		assertEquals("1", rate.getText().toString());
		assertEquals(1, call(me, "get_has_rated", "question_id", id).getInt("has_voted"));
		assertEquals(1, question(id).getInt("rate"));
		tutorial.findViewById(R.id.btn_validate).performClick();

		q.findViewById(R.id.btn_rate_arrow_down).performClick();
		settle();
		assertSame(tutorial, ShadowDialog.getLatestDialog());
		assertFalse(tutorial.isShowing());
		assertEquals("-1", rate.getText().toString());
		assertEquals(-1, call(me, "get_has_rated", "question_id", id).getInt("has_voted"));
		assertEquals(-1, question(id).getInt("rate"));
	}

	@Test
	public void aSecondVoteOnTheSameArrowTakesTheVoteBackAlsoAfterReopening() throws Exception {
		String[] me = newUser();
		int id = postQuestion(newUser(), "");
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_rate_arrow_down).performClick();
		settle();
		q.findViewById(R.id.btn_rate_arrow_down).performClick();
		settle();
		assertEquals("0", ((TextView) q.findViewById(R.id.tv_q_vote)).getText().toString());
		assertEquals(0, call(me, "get_has_rated", "question_id", id).getInt("has_voted"));
		assertEquals(0, question(id).getInt("rate"));
		q.findViewById(R.id.btn_rate_up).performClick();
		settle();
		assertEquals(R.drawable.arrow_up_pressed, shadowOf(q.findViewById(R.id.btn_rate_up).getBackground()).getCreatedFromResId());

		Activity again = AppDriver.open(q.getIntent());
		settle();
		assertEquals(R.drawable.arrow_up_pressed, shadowOf(again.findViewById(R.id.btn_rate_up).getBackground()).getCreatedFromResId());
		again.findViewById(R.id.btn_rate_up).performClick();
		settle();
		assertEquals(R.drawable.arrow_up, shadowOf(again.findViewById(R.id.btn_rate_up).getBackground()).getCreatedFromResId());
		assertEquals(0, call(me, "get_has_rated", "question_id", id).getInt("has_voted"));
	}

	@Test
	public void infosTabShowsExplanationAndSourcesAndSidebarExplainsDifficultyAndCategory() throws Exception {
		String[] me = newUser();
		int id = postQuestion(newUser(), "A reason.");
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_infos).performClick();
		assertEquals(View.VISIBLE, q.findViewById(R.id.cell_infos).getVisibility());
		assertEquals("A reason.\n\nSources:\nA book", ((TextView) q.findViewById(R.id.tv_infos)).getText().toString());

		TextView dif = (TextView) q.findViewById(R.id.btn_difficulty);
		assertEquals("E", dif.getText().toString());
		dif.performClick();
		AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(help).getMessage().toString().contains(q.getString(R.string.dialog_difficulty_e)));
		help.dismiss();
		q.findViewById(R.id.btn_categ).performClick();
		assertEquals("Science", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsArePagedAndANewCommentReloadsTheListUnderMyLogin() throws Exception {
		String[] me = newUser(), poster = newUser();
		int id = postQuestion(poster, "");
		for (int i = 1; i <= 12; i++) call(poster, "insert_comment", "question_id", id, "commentary", "c" + i);
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_comments).performClick();
		ListView list = (ListView) q.findViewById(R.id.cell_comments).findViewById(R.id.list);
		settle();
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("c12", row(list, 0, R.id.tv_comment));
		list.setSelection(9);
		settle();
		assertEquals(12, list.getAdapter().getCount());

		q.findViewById(R.id.btn_add_comment).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edit_et_field)).setText("  Well asked  ");
		add.findViewById(R.id.edit_btn_validate).performClick();
		settle();
		assertFalse(add.isShowing());
		assertEquals(q.getString(R.string.dial_add_comment_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Well asked", row(list, 0, R.id.tv_comment));
		assertEquals(me[0], row(list, 0, R.id.tv_name));
		assertEquals(me[0], call(me, "get_comments", "question_id", id, "start", 0).getJSONArray("comments").getJSONObject(0).getString("user_id"));
	}

	@Test
	public void anEmptyCommentIsRefusedAndNotSent() throws Exception {
		String[] me = newUser();
		int id = postQuestion(newUser(), "");
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_comments).performClick();
		q.findViewById(R.id.btn_add_comment).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.edit_et_field)).setText("   ");
		add.findViewById(R.id.edit_btn_validate).performClick();
		settle();
		assertTrue(add.isShowing());
		assertEquals(q.getString(R.string.dial_comment_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, call(me, "get_comments", "question_id", id, "start", 0).getJSONArray("comments").length());
		assertEquals(0, question(id).getInt("has_comment"));
	}

	@Test
	public void aCommentIsRatedAndFlaggedAndItsAuthorOpens() throws Exception {
		String[] me = newUser(), author = newUser();
		int id = postQuestion(newUser(), "");
		call(author, "insert_comment", "question_id", id, "commentary", "First!");
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_comments).performClick();
		CommentDialog dialog = openComment(q);
		assertEquals(author[0], ((TextView) dialog.findViewById(R.id.btn_name)).getText().toString());
		dialog.findViewById(R.id.btn_rate).performClick();
		assertEquals("1", ((TextView) dialog.findViewById(R.id.tv_rate)).getText().toString());
		dialog.findViewById(R.id.btn_flag).performClick();
		dialog.findViewById(R.id.btn_back).performClick();
		settle();
		assertEquals(q.getString(R.string.dial_comment_success), ShadowToast.getTextOfLatestToast());
		JSONObject comment = call(me, "get_comments", "question_id", id, "start", 0).getJSONArray("comments").getJSONObject(0);
		assertEquals(1, comment.getInt("rate"));
		assertEquals(1, comment.getInt("flag"));
		JSONObject actions = call(me, "get_comment_actions", "comment_id", comment.getInt("_id"));
		assertTrue(actions.getBoolean("is_rated") && actions.getBoolean("is_flagged"));

		openComment(q).findViewById(R.id.btn_name).performClick();
		Intent profile = shadowOf(q).getNextStartedActivity();
		assertEquals(OtherUserScreen.class.getName(), profile.getComponent().getClassName());
		assertEquals(author[0], profile.getStringExtra("posted_by"));
	}

	@Test
	public void anAlreadyFlaggedCommentShowsItAndASecondFlagTakesItBack() throws Exception {
		String[] me = newUser(), author = newUser();
		int id = postQuestion(newUser(), "");
		call(author, "insert_comment", "question_id", id, "commentary", "Hmm");
		int comment = call(me, "get_comments", "question_id", id, "start", 0).getJSONArray("comments").getJSONObject(0).getInt("_id");
		call(me, "increment_comment_components", "comment_id", comment, "comment_rate", 0, "comment_flag", 1);
		call(me, "update_on_comment_actions", "comment_id", comment, "is_rated", 0, "is_flagged", 1);
		Activity q = openFavourite(me, id);
		q.findViewById(R.id.btn_comments).performClick();
		CommentDialog dialog = openComment(q);
		assertEquals(R.drawable.icon_flagged, shadowOf(dialog.findViewById(R.id.btn_flag).getBackground()).getCreatedFromResId());
		dialog.findViewById(R.id.btn_flag).performClick();
		assertEquals(q.getString(R.string.dial_comment_deflag), ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.btn_back).performClick();
		settle();
		assertEquals(0, call(me, "get_comments", "question_id", id, "start", 0).getJSONArray("comments").getJSONObject(0).getInt("flag"));
		assertFalse(call(me, "get_comment_actions", "comment_id", comment).getBoolean("is_flagged"));
	}

	@Test
	public void aQuestionIsReportedAtALevelAndItsCountGrows() throws Exception {
		String[] me = newUser();
		int id = postQuestion(newUser(), "");
		Activity q = openFavourite(me, id);
		QuestionWarningDialog warn = openWarnings(q);
		assertEquals("0", ((TextView) warn.findViewById(R.id.tv_warn_2)).getText().toString());
		warn.findViewById(R.id.btn_dial_warn2).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof QuestionWarningConfirmDialog);
		confirm.findViewById(R.id.btn_yes).performClick();
		settle();
		assertEquals(q.getString(R.string.quest_sc_warn_toast), ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) warn.findViewById(R.id.tv_warn_2)).getText().toString());
		assertEquals(1, call(me, "get_actions_on_warnings", "question_id", id).getJSONObject("warnings").getInt("has_warn_2"));
		assertEquals(1, question(id).getInt("warn_2"));
	}

	@Test
	public void aLevelAlreadyReportedIsRefusedAndAValidQuestionCannotBeReported() throws Exception {
		String[] me = newUser();
		int id = postQuestion(newUser(), "");
		call(me, "update_has_warn", "question_id", id, "warn_table", "has_warn_3");
		call(me, "increment_question_warning", "question_id", id, "warn_key", "warn_3", "warn_value", 1);
		Activity q = openFavourite(me, id);
		QuestionWarningDialog warn = openWarnings(q);
		assertEquals("1", ((TextView) warn.findViewById(R.id.tv_warn_3)).getText().toString());
		warn.findViewById(R.id.btn_dial_warn3).performClick();
		assertEquals(q.getString(R.string.quest_sc_already_warn_toast), ShadowToast.getTextOfLatestToast());
		assertSame(warn, ShadowDialog.getLatestDialog());
		assertEquals(1, question(id).getInt("warn_3"));

		Activity valid = AppDriver.open(new Intent(q, FavoriteQuestionScreen.class).putExtra("my_question",
				new com.zenralin.askedia.models.Question(question(1))));
		valid.findViewById(R.id.btn_warning).performClick();
		assertEquals(q.getString(R.string.quest_sc_is_valid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aQuestionReportedToALevelsLimitIsSuspendedWhenAQuizPassesIt() throws Exception {
		String[] me = newUser();
		int id = postQuestion(newUser(), "");
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), me[0], PW);
		DispatcherScreen home = AppDriver.start();
		Activity quiz = AppDriver.open(new Intent(home, QuizScreen.class)
				.putExtra("quiz", new com.zenralin.askedia.models.Quiz(new JSONArray().put(question(id)))));
		quiz.findViewById(R.id.btn_answer_1).performClick();
		openWarnings(quiz).findViewById(R.id.btn_dial_warn4).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		settle();
		assertEquals(1, question(id).getInt("warn_4"));
		String title = question(id).getString("title");
		assertEquals(1, call(me, "search_question", "search", title, "start", 0).getJSONArray("questions").length());

		quiz.findViewById(R.id.btn_next).performClick();
		settle();
		assertEquals(0, call(me, "search_question", "search", title, "start", 0).getJSONArray("questions").length());
	}

	@Test
	public void thePostedByButtonOpensThePostersProfileOrMyOwn() throws Exception {
		String[] me = newUser(), poster = newUser();
		Activity q = openFavourite(me, postQuestion(poster, ""));
		q.findViewById(R.id.btn_posted_by).performClick();
		Activity profile = AppDriver.next(q);
		assertTrue(profile instanceof OtherUserScreen);
		assertTrue(AppDriver.idleUntil(() -> poster[0].equals(((TextView) profile.findViewById(R.id.cell_header).findViewById(R.id.tv_title)).getText().toString())));

		Activity mine = AppDriver.open(new Intent(q, FavoriteQuestionScreen.class).putExtra("my_question",
				new com.zenralin.askedia.models.Question(question(postQuestion(me, "")))));
		mine.findViewById(R.id.btn_posted_by).performClick();
		assertEquals(UserScreen.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aGuestReadsAQuestionFromTheNewsButCannotActOnIt() throws Exception {
		String[] poster = newUser();
		int id = postQuestion(poster, "");
		call(poster, "insert_comment", "question_id", id, "commentary", "Mine");
		DispatcherScreen home = AppDriver.start();
		home.findViewById(R.id.cell_news_flipper).performClick();
		NewsScreen news = (NewsScreen) AppDriver.next(home);
		settle();
		shadowOf(news.getListView()).performItemClick(0);
		Activity q = AppDriver.next(news);
		assertTrue(q instanceof UserQuestionScreen);
		settle();
		String denied = q.getString(R.string.quest_sc_not_register);
		q.findViewById(R.id.btn_answers).performClick();
		for (int button : new int[] { R.id.btn_rate_up, R.id.btn_rate_arrow_down, R.id.btn_fav, R.id.btn_posted_by, R.id.btn_warning }) {
			ShadowToast.reset();
			q.findViewById(button).performClick();
			assertEquals(denied, ShadowToast.getTextOfLatestToast());
		}
		q.findViewById(R.id.btn_comments).performClick();
		ListView list = (ListView) q.findViewById(R.id.cell_comments).findViewById(R.id.list);
		assertEquals("Mine", row(list, 0, R.id.tv_comment));
		ShadowToast.reset();
		shadowOf(list).performItemClick(0);
		assertEquals(denied, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		q.findViewById(R.id.btn_add_comment).performClick();
		assertEquals(denied, ShadowToast.getTextOfLatestToast());
		settle();
		assertNull(shadowOf(q).getNextStartedActivity());
		assertEquals(0, question(id).getInt("rate"));
	}

	// ------------------------------------------------------------------ helpers

	/** A new user of the replacement: login, id, token. */
	private static String[] newUser() throws Exception {
		String login = "q" + Long.toString(System.nanoTime(), 36);
		String md5 = OASecurity.md5(PW, "MD5_SALT_PLACEHOLDER");
		OAHttpRequest.JSONPost(AppDriver.SERVER + "insert_user.php", new OAHttpParams().add("my_id", 0).add("token", "")
				.add("username", login).add("email", login + "@example.com").add("password", md5).add("gender", 0));
		JSONObject t = OAHttpRequest.JSONPost(AppDriver.SERVER + "get_token.php", new OAHttpParams().add("my_id", 0).add("token", "")
				.add("username", login).add("password", md5));
		return new String[] { login, t.getString("my_id"), t.getString("token") };
	}

	/** The replacement's answer to a call made as the user. */
	private static JSONObject call(String[] user, String script, Object... kv) throws Exception {
		OAHttpParams p = new OAHttpParams().add("my_id", user[1]).add("token", user[2]);
		for (int i = 0; i < kv.length; i += 2) p.add((String) kv[i], String.valueOf(kv[i + 1]));
		return OAHttpRequest.JSONPost(AppDriver.SERVER + script + ".php", p);
	}

	private static JSONObject question(int id) throws Exception {
		return call(new String[] { "", "0", "" }, "get_question", "question_id", id).getJSONObject("question");
	}

	/** A new question of the user (not yet valid), category Science, difficulty e. */
	private static int postQuestion(String[] user, String info) throws Exception {
		return call(user, "insert_question", "username", user[0], "title", "T " + user[0], "question", "Which?", "answer_1", "A",
				"answer_2", "B", "answer_3", "C", "good_answer", 1, "category", 3, "difficulty", "e", "info", info,
				"sources", "A book", "locale", "en").getInt("question_id");
	}

	/** From the launcher as the user, whose favourite the question becomes: home, favourites, the question. */
	private static Activity openFavourite(String[] user, int id) throws Exception {
		call(user, "update_favorite", "question_id", id, "is_favorite", 1);
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), user[0], PW);
		DispatcherScreen home = AppDriver.start();
		((GridView) home.findViewById(R.id.gv_dispatcher)).performItemClick(null, 3, 3);
		FavoriteScreen favourites = (FavoriteScreen) AppDriver.next(home);
		settle();
		shadowOf(favourites.getListView()).performItemClick(0);
		Activity q = AppDriver.next(favourites);
		settle();
		return q;
	}

	private static CommentDialog openComment(Activity q) {
		ListView list = (ListView) q.findViewById(R.id.cell_comments).findViewById(R.id.list);
		shadowOf(list).performItemClick(0);
		settle();
		return (CommentDialog) ShadowDialog.getLatestDialog();
	}

	private static QuestionWarningDialog openWarnings(Activity q) {
		q.findViewById(R.id.btn_warning).performClick();
		settle();
		return (QuestionWarningDialog) ShadowDialog.getLatestDialog();
	}

	private static String row(ListView list, int position, int view) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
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
