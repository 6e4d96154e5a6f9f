/*
 * Plays quizzes through the app: QuizConfigScreen sets the question count, difficulty, categories
 * and locale, play starts QuizScreen, and the tests answer and check scores, shown texts and the
 * answer counts stored on the server. The Quiz checked is the serializable "quiz" extra of
 * QuizScreen's intent, so the expected values refer to the same questions the screen shows. points
 * and answer compute the expected score and the button to click on their own. The main looper is
 * idled by hand, which also moves the quiz countdown forward.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannotro.network.OAHttpParams;
import com.zenralin.askedia.dialogs.QuizEndDial;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.models.Quiz;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askedia.utils.Locals;
import com.zenralin.askediafree.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void configureQuiz() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), "alice", "alice123");
		QuizConfigScreen conf = config(AppDriver.start());
		TextView info = (TextView) conf.findViewById(R.id.tv_dif_info);
		assertEquals(conf.getString(R.string.quizconf_sc_all_dif), info.getText().toString());
		// With rad_10 each quiz has 10 questions, and two quizzes in a row pick different
		// questions.
		conf.findViewById(R.id.rad_10).performClick();
		Quiz one = quizOf(play(conf)), two = quizOf(play(conf));
		assertEquals(10, one.GetSize());
		assertEquals(10, two.GetSize());
		assertNotEquals(ids(one), ids(two));
		conf.findViewById(R.id.rad_a).performClick();
		assertEquals(conf.getString(R.string.quizconf_sc_dif_a), info.getText().toString());
		// Only position 0, Geography, is checked. The choice goes to preferences, where
		// saved_checked_categories_1 becomes false.
		categories(conf, 0);
		assertEquals("Geography", ((Spinner) conf.findViewById(R.id.multi_spinner_categories)).getSelectedItem());
		assertFalse(AppDriver.prefs().getBoolean("saved_checked_categories_1", true));
		QuizScreen screen = play(conf);
		Quiz quiz = quizOf(screen);
		// Every question has category 1, difficulty "a" and locale "en", so all three filters
		// hold.
		for (Question q : quiz.getBundle())
			assertEquals("1 a en", q.getCategoryId() + " " + q.getDifficulty() + " " + q.getLocale());
		assertTrue(ids(quiz).contains(1));
		Question first = quiz.GetQuestion(0);
		assertEquals(first.getQuestion(), shown(screen, R.id.tv_question));
		assertEquals(first.getAnswer1() + first.getAnswer2() + first.getAnswer3(),
				shown(screen, R.id.btn_answer_1) + shown(screen, R.id.btn_answer_2) + shown(screen, R.id.btn_answer_3));
		// The counter shows the current position and the total, for example "1/10".
		assertEquals("1/" + quiz.GetSize(), shown(screen, R.id.tv_cur_q) + "/" + shown(screen, R.id.tv_total_q));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_clock_anim).getVisibility());
	}

	@Test
	public void savedCategoryChecksDriveTheNextQuiz() throws Exception {
		DispatcherScreen home = AppDriver.start();
		QuizConfigScreen conf = config(home);
		// Positions 1 and 3 are checked, then the screen is closed. A new config screen must read
		// the saved checks back.
		categories(conf, 1, 3);
		conf.finish();
		QuizConfigScreen again = config(home);
		assertEquals("History, Science", ((Spinner) again.findViewById(R.id.multi_spinner_categories)).getSelectedItem());
		Quiz quiz = quizOf(play(again));
		assertTrue(quiz.GetSize() >= 10);
		for (Question q : quiz.getBundle())
			assertTrue(q.getCategoryId() == 2 || q.getCategoryId() == 3);
	}

	@Test
	public void emptyQuizShowsToastAndStays() throws Exception {
		QuizConfigScreen conf = config(AppDriver.start());
		// No question has the "ja" locale, so play only shows a toast and starts nothing.
		locale(conf, "ja");
		conf.findViewById(R.id.btn_play).performClick();
		String none = conf.getString(R.string.quest_sc_no_question);
		assertTrue(AppDriver.idleUntil(() -> none.equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(conf).getNextStartedActivity());
		// With no category checked, play is refused the same way, even with the "en" locale.
		categories(conf);
		locale(conf, "en");
		ShadowToast.reset();
		conf.findViewById(R.id.btn_play).performClick();
		assertTrue(AppDriver.idleUntil(() -> none.equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(conf).getNextStartedActivity());
	}

	@Test
	public void playQuiz() throws Exception {
		String login = AppDriver.newUser();
		// Questions 1 to 5 are voted up beforehand, so the rate button shows as pressed once the
		// first question's vote loads.
		for (int id = 1; id <= 5; id++)
			AppDriver.post("update_has_voted", AppDriver.auth(login).add("question_id", id).add("question_rate", 1));
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, AppDriver.PASSWORD);
		QuizConfigScreen conf = config(AppDriver.start());
		categories(conf, 0);
		QuizScreen screen = play(conf);
		Quiz quiz = quizOf(screen);
		assertTrue(quiz.GetSize() >= 5);
		View rateUp = screen.findViewById(R.id.btn_rate_up);
		assertTrue(AppDriver.idleUntil(() -> shadowOf(rateUp.getBackground()).getCreatedFromResId() == R.drawable.arrow_up_pressed));

		int[] before = counts(quiz.GetQuestion(0).getId());
		click(screen, answer(quiz.GetQuestion(0), true));
		// A right answer gains points: a difficulty "b" question gives 10 × (5 − 1) = 40, shown as
		// "+40 pts" and added to the score title.
		int score = points(quiz.GetQuestion(0));
		assertEquals("+" + score + " pts", shown(screen, R.id.tv_points));
		assertEquals(screen.getString(R.string.score) + " " + score, shown(screen, R.id.tv_title));
		// A right answer adds 1 to n_pos_answer only. awaitCounts waits because the count is
		// stored in the background.
		awaitCounts(quiz.GetQuestion(0).getId(), before[0] + 1, before[1], before[2]);

		next(screen, quiz, 1);
		before = counts(quiz.GetQuestion(1).getId());
		click(screen, answer(quiz.GetQuestion(1), false));
		score -= points(quiz.GetQuestion(1));
		assertEquals("-" + points(quiz.GetQuestion(1)) + " pts", shown(screen, R.id.tv_points));
		awaitCounts(quiz.GetQuestion(1).getId(), before[0], before[1] + 1, before[2]);

		next(screen, quiz, 2);
		before = counts(quiz.GetQuestion(2).getId());
		// "Don't know" costs 5 and adds 1 to n_dont_know.
		click(screen, R.id.btn_dont_know);
		assertEquals("-5 pts", shown(screen, R.id.tv_points));
		awaitCounts(quiz.GetQuestion(2).getId(), before[0], before[1], before[2] + 1);

		next(screen, quiz, 3);
		before = counts(quiz.GetQuestion(3).getId());
		// After 31 seconds, past the countdown, the question costs 10 and counts as don't know.
		// The total is the score so far minus 15: 5 + 10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("-10 pts", shown(screen, R.id.tv_points));
		assertEquals(screen.getString(R.string.score) + " " + (score - 15), shown(screen, R.id.tv_title));
		awaitCounts(quiz.GetQuestion(3).getId(), before[0], before[1], before[2] + 1);
		assertEquals(score - 15, quiz.GetScore());
	}

	@Test
	public void questionPastAThousandAnswersIsSetValidOnNext() throws Exception {
		String login = AppDriver.newUser();
		int id = AppDriver.post("insert_question", AppDriver.auth(login).add("title", login).add("question", "Valid soon?")
				.add("answer_1", "Yes").add("answer_2", "No").add("answer_3", "Maybe").add("good_answer", 1).add("category", 5)
				.add("info", "").add("sources", "").add("locale", "fi")).getInt("question_id");
		// The question already has 1000 right answers and is not valid yet. One more right answer
		// in the quiz should make it valid.
		AppDriver.post("update_number_of_answers_in_question", AppDriver.auth(login).add("question_id", id).add("pos_answer", 1000)
				.add("neg_answer", 0).add("unknow", 0));
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, AppDriver.PASSWORD);
		QuizConfigScreen conf = config(AppDriver.start());
		locale(conf, "fi");
		QuizScreen screen = play(conf);
		Quiz quiz = quizOf(screen);
		int at = ids(quiz).indexOf(id);
		// Questions before this one are skipped with "don't know" to reach it.
		for (int i = 0; i < at; i++) {
			click(screen, R.id.btn_dont_know);
			next(screen, quiz, i + 1);
		}
		assertFalse(quiz.GetQuestion(at).getIsValid());
		click(screen, answer(quiz.GetQuestion(at), true));
		// The validation runs on next, so idleUntil waits for is_valid 1, with n_pos_answer at
		// 1001.
		screen.findViewById(R.id.btn_next).performClick();
		assertTrue(AppDriver.idleUntil(() -> {
			try { return AppDriver.question(id).getInt("is_valid") == 1; } catch (Exception e) { throw new AssertionError(e); }
		}));
		assertEquals(1001, AppDriver.question(id).getInt("n_pos_answer"));
	}

	@Test
	public void scoringPerDifficulty() throws Exception {
		QuizConfigScreen conf = config(AppDriver.start());
		categories(conf, 0);
		// The same Geography config is played twice, once all right and once all wrong. The score
		// must follow points for each answer.
		for (boolean right : new boolean[] { true, false }) {
			QuizScreen screen = play(conf);
			Quiz quiz = quizOf(screen);
			List<String> seen = new ArrayList<>();
			int expected = 0;
			for (int i = 0; i < quiz.GetSize(); i++) {
				if (i > 0) next(screen, quiz, i);
				Question q = quiz.GetQuestion(i);
				seen.add(q.getDifficulty());
				click(screen, answer(q, right));
				int p = points(q);
				expected += right ? p : -p;
				assertEquals((right ? "+" : "-") + p + " pts", shown(screen, R.id.tv_points));
				assertEquals(expected, quiz.GetScore());
			}
			// The quiz covered all five difficulties, so each point value from 50 down to 10 was
			// checked.
			assertTrue(seen.containsAll(List.of("a", "b", "c", "d", "e")));
			screen.finish();
		}
	}

	@Test
	public void timeOutCostsTenOnlyWhileAsking() throws Exception {
		QuizConfigScreen conf = config(AppDriver.start());
		categories(conf, 0);
		QuizScreen screen = play(conf);
		Quiz quiz = quizOf(screen);
		// leaving and finding the window again (the quit dialog cancelled) keeps the first countdown
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		screen.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
		screen.onWindowFocusChanged(false);
		screen.onWindowFocusChanged(true);
		// The countdown kept running through the quit dialog and the focus change: 20 + 11 = 31
		// seconds pass 30, so the penalty is −10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(-10, quiz.GetScore());
		// A further 30 seconds brings no second penalty on the same question.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(-10, quiz.GetScore());
		// an answer stops the clock: no penalty later
		next(screen, quiz, 1);
		click(screen, answer(quiz.GetQuestion(1), true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		// The second question's countdown stopped at the answer, so 40 seconds later the score is
		// its points minus the earlier 10.
		assertEquals(points(quiz.GetQuestion(1)) - 10, quiz.GetScore());
		assertEquals("+" + points(quiz.GetQuestion(1)) + " pts", shown(screen, R.id.tv_points));
	}

	@Test
	public void quitQuizEarly() throws Exception {
		String login = AppDriver.newUser();
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, AppDriver.PASSWORD);
		QuizConfigScreen conf = config(AppDriver.start());
		QuizScreen screen = play(conf);
		click(screen, answer(quizOf(screen).GetQuestion(0), true));
		screen.onBackPressed();
		// AppDriver.answer presses no in the dialog with the quit message, so the screen stays.
		AppDriver.answer(R.string.dial_quest_sc_quit_quiz, R.id.btn_no);
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.cell_header).findViewById(R.id.btn_left).performClick();
		// The header's left button asks again, and yes finishes the screen. The score is 0 both
		// locally and on the server, so it was not saved.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(0, QuizdleUser.getInstance().getScore());
		AppDriver.settle();
		assertEquals(0, AppDriver.post("get_user_info", AppDriver.auth(login)).getJSONObject("info").getInt("score"));
	}

	@Test
	public void finishQuizSavesScoreAndRankBadges() throws Exception {
		String login = AppDriver.newUser();
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, AppDriver.PASSWORD);
		QuizScreen screen = playAll(config(AppDriver.start()), true);
		Quiz quiz = quizOf(screen);
		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end instanceof QuizEndDial);
		// A new user's old score is 0, and all answers right gives 100%.
		assertEquals("0", text(end, R.id.tv_old_score_field));
		assertEquals("100%", text(end, R.id.tv_percent_field));
		assertEquals(String.valueOf(quiz.GetScore()), text(end, R.id.tv_total_field));
		assertEquals(screen.getString(R.string.quit), text(end, R.id.btn_back));
		// The end dialog ignores the back key. Only its button quits.
		end.onBackPressed();
		assertTrue(end.isShowing());
		end.findViewById(R.id.btn_back).performClick();
		assertTrue(AppDriver.idleUntil(screen::isFinishing));
		assertEquals(quiz.GetScore(), AppDriver.post("get_user_info", AppDriver.auth(login)).getJSONObject("info").getInt("score"));
		int rank = AppDriver.post("get_user_score_rank", new OAHttpParams().add("my_id", AppDriver.account(login).id)).getInt("rank");
		// One badge for each rank threshold passed: rank 1 gives 3, rank 7 gives 2, rank 25 gives
		// 1, and rank 41 gives none.
		int won = (rank == 1 ? 1 : 0) + (rank <= 10 ? 1 : 0) + (rank <= 40 ? 1 : 0);
		assertEquals(won, badges(login).size());
		if (won > 0)
			assertEquals(screen.getString(R.string.quest_sc_won_badges_a) + " " + won + " " + screen.getString(R.string.quest_sc_won_badges_b),
					ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestFinishesQuizRatesAppAndSavesNothing() throws Exception {
		QuizConfigScreen conf = config(AppDriver.start());
		categories(conf, 0);
		// Question 5's answer counts are read before the guest plays.
		int[] before = counts(5);
		QuizScreen screen = playAll(conf, true);
		Dialog end = ShadowDialog.getLatestDialog();
		Button rate = (Button) end.findViewById(R.id.btn_rate_my_app);
		assertEquals(View.VISIBLE, rate.getVisibility());
		rate.performClick();
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The rate button opens the store page of com.zenralin.askediafree, then hides and sets
		// the number_of_quiz_played preference.
		assertEquals("market://details?id=com.zenralin.askediafree", market.getDataString());
		assertEquals(View.GONE, rate.getVisibility());
		assertTrue(AppDriver.prefs().getBoolean("number_of_quiz_played", false));
		end.findViewById(R.id.btn_back).performClick();
		assertTrue(screen.isFinishing());
		AppDriver.settle();
		// Question 5's right-answer count is unchanged, so guest answers were not stored.
		assertEquals(before[0], counts(5)[0]);
	}

	@Test
	public void rankBadgeThresholds() throws Exception {
		List<String> rivals = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			rivals.add(AppDriver.newUser());
			// Ten rivals at 1,000,000,000 each set where the user's score ranks.
			AppDriver.post("update_user_score", AppDriver.auth(rivals.get(i)).add("score", 1_000_000_000));
		}
		String login = AppDriver.newUser();
		try {
			// rank 11: top 40 only
			AppDriver.post("update_user_score", AppDriver.auth(login).add("score", 999_000_000));
			finishAs(login);
			assertEquals(List.of(3), badges(login));
			// rank 1: first and top 10; top 40 is owned already
			AppDriver.post("update_user_score", AppDriver.auth(login).add("score", 1_500_000_000));
			String toast = finishAs(login);
			assertEquals(List.of(1, 2, 3), badges(login));
			assertTrue(toast, toast.contains(" 2 "));
		} finally {
			rivals.add(login);
			// The finally block sets every score back to 0, so these high scores cannot change the
			// ranks other tests compute.
			for (String r : rivals)
				AppDriver.post("update_user_score", AppDriver.auth(r).add("score", 0));
		}
	}

	@Test
	public void expiredSessionInQuizOpensLoginOnce() throws Exception {
		String login = AppDriver.newUser();
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, AppDriver.PASSWORD);
		QuizScreen screen = play(config(AppDriver.start()));
		AppDriver.settle(); // the question's own loads end with the valid token: only the star's call meets the revoked one
		// The tokens are revoked after settle, so only the star button's request meets the revoked
		// token.
		AppDriver.revokeTokens(login);
		click(screen, answer(quizOf(screen).GetQuestion(0), true));
		ShadowToast.reset();
		screen.findViewById(R.id.cell_title).findViewById(R.id.btn_fav).performClick();
		String expired = screen.getString(R.string.session_expires);
		assertTrue(AppDriver.idleUntil(() -> expired.equals(ShadowToast.getTextOfLatestToast())));
		// The expired session opens ConnexionScreen once and shows one toast, even though later
		// requests may fail as well.
		assertEquals(ConnexionScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** Plays a whole Geography quiz as the user, quits the end dialog; returns the last toast. */
	private String finishAs(String login) throws Exception {
		// reset and the toast reset come first because finishAs runs twice in a test, and the
		// returned toast must belong to this run.
		AppDriver.reset();
		ShadowToast.reset();
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, AppDriver.PASSWORD);
		QuizConfigScreen conf = config(AppDriver.start());
		categories(conf, 0);
		QuizScreen screen = playAll(conf, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_back).performClick();
		assertTrue(AppDriver.idleUntil(screen::isFinishing));
		return ShadowToast.getTextOfLatestToast();
	}

	// ---------------------------------------------------------------- screens

	private static QuizConfigScreen config(DispatcherScreen home) throws Exception {
		return (QuizConfigScreen) AppDriver.cell(home, 1);
	}

	/** Checks only the categories at these positions in the multi-choice dialog, then OK. */
	private static void categories(QuizConfigScreen conf, int... checked) {
		conf.findViewById(R.id.multi_spinner_categories).performClick();
		// Idling lets the multi-choice dialog show before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			boolean want = false;
			for (int c : checked) want |= c == i;
			// Only rows whose check differs from the wanted one are clicked, so categories can
			// check or uncheck any set, including none.
			if (dialog.getListView().isItemChecked(i) != want)
				dialog.getListView().performItemClick(dialog.getListView().getChildAt(i), i, i);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void locale(QuizConfigScreen conf, String code) {
		((Spinner) conf.findViewById(R.id.spinner_locals)).setSelection(Locals.GetInstance(conf).GetLocalIndex(code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Play, then the quiz screen as Android shows it: created, then its window gets the focus. */
	private static QuizScreen play(QuizConfigScreen conf) throws Exception {
		conf.findViewById(R.id.btn_play).performClick();
		QuizScreen screen = (QuizScreen) AppDriver.next(conf);
		// The window focus is given by hand, since the test calls it directly as Android would.
		screen.onWindowFocusChanged(true);
		return screen;
	}

	/** Plays and answers every question (right or wrong) until the end dialog shows. */
	private static QuizScreen playAll(QuizConfigScreen conf, boolean right) throws Exception {
		QuizScreen screen = play(conf);
		Quiz quiz = quizOf(screen);
		for (int i = 0; i < quiz.GetSize(); i++) {
			if (i > 0) next(screen, quiz, i);
			click(screen, answer(quiz.GetQuestion(i), right));
		}
		// The last answer is followed by next, which shows QuizEndDial instead of another
		// question.
		screen.findViewById(R.id.btn_next).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof QuizEndDial);
		return screen;
	}

	private static void next(QuizScreen screen, Quiz quiz, int index) {
		screen.findViewById(R.id.btn_next).performClick();
		assertEquals(quiz.GetQuestion(index).getQuestion(), shown(screen, R.id.tv_question));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_dont_know).getVisibility());
	}

	private static Quiz quizOf(QuizScreen screen) {
		return (Quiz) screen.getIntent().getSerializableExtra("quiz");
	}

	private static int answer(Question q, boolean right) {
		// A wrong answer moves one button on from the right one: 1 to 2, 2 to 3, 3 to 1.
		int n = right ? q.getGoodAnswer() : q.getGoodAnswer() % 3 + 1;
		return n == 1 ? R.id.btn_answer_1 : n == 2 ? R.id.btn_answer_2 : R.id.btn_answer_3;
	}

	private static int points(Question q) {
		// Points fall with difficulty: "a" gives 50, "b" 40, "c" 30, "d" 20 and "e" 10, using
		// lower case.
		return 10 * (5 - "abcde".indexOf(q.getDifficulty().toLowerCase()));
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A text of the quiz screen without the space it pads some with. */
	private static String shown(Activity screen, int id) {
		return text(screen, id).trim();
	}

	private static List<Integer> ids(Quiz quiz) {
		List<Integer> ids = new ArrayList<>();
		for (Question q : quiz.getBundle()) ids.add(q.getId());
		return ids;
	}

	// ---------------------------------------------------------------- the replacement's state

	private static int[] counts(int question) throws Exception {
		JSONObject q = AppDriver.question(question);
		return new int[] { q.getInt("n_pos_answer"), q.getInt("n_neg_answer"), q.getInt("n_dont_know") };
	}

	private static void awaitCounts(int question, int pos, int neg, int dk) throws Exception {
		// The one-slot array keeps the last read counts out of the lambda for the message.
		int[][] got = new int[1][];
		AppDriver.idleUntil(() -> {
			try { got[0] = counts(question); } catch (Exception e) { throw new AssertionError(e); }
			return got[0][0] == pos && got[0][1] == neg && got[0][2] == dk;
		});
		// idleUntil's result is not checked. This assert fails instead, with the counts it last
		// read.
		assertEquals(pos + " " + neg + " " + dk, got[0][0] + " " + got[0][1] + " " + got[0][2]);
	}

	private static List<Integer> badges(String login) throws Exception {
		// Badges are read by the account's id, and their _id values make up the list.
		JSONArray list = AppDriver.post("get_user_badges", new OAHttpParams().add("user_id", AppDriver.account(login).id))
				.getJSONArray("badges");
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) ids.add(list.getJSONObject(i).getInt("_id"));
		return ids;
	}
}
