/*
 * Covers the news ticker and feed reached from the home screen, and the search screen reached from
 * the home "more" menu. Tests create their own users, questions and comments through
 * AppDriver.post, so the newest news items are known. They read rows through row(), which scrolls
 * the ListView to a position before reading the laid-out child, because only visible rows exist as
 * views. The feed and question search both page by 20 with a trailing "more" row whose tap loads
 * the next page. Search switches between users and questions through the screen's own "more" menu.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;
import static com.zenralin.askedia.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zenralin.askediafree.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsSearchTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void tickerShowsTheLatestNewsAndOpensTheFeed() throws Exception {
		String login = AppDriver.newUser();
		DispatcherScreen home = AppDriver.start();
		// Creating a user makes the newest news item: its login followed by the sign-up text,
		// which the ticker cell shows after a " - " separator.
		String joined = login + " " + home.getString(R.string.news_code_2);
		assertTrue(AppDriver.idleUntil(() -> text(home.findViewById(R.id.cell_news_0), R.id.tv_message).endsWith(" - " + joined)));
		home.findViewById(R.id.cell_news_flipper).performClick();
		NewsScreen news = (NewsScreen) AppDriver.next(home);
		ListView rows = news.getListView();
		// 21 rows: a page of 20 news items and the "more" row at position 20.
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 21));
		int[] cells = { R.id.cell_news_0, R.id.cell_news_1, R.id.cell_news_2, R.id.cell_news_3, R.id.cell_news_4 };
		// The five ticker cells show the first five feed messages in the same order.
		for (int i = 0; i < cells.length; i++)
			assertTrue(text(home.findViewById(cells[i]), R.id.tv_message).endsWith(" - " + message(rows, i)));
		assertEquals(news.getString(R.string.more), text(row(rows, 20), R.id.tv_text));
		// Tapping "more" appends the next page, while the newest item stays at row 0.
		rows.performItemClick(row(rows, 20), 20, 20);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() > 21));
		assertEquals(joined, message(rows, 0));

		// A guest tapping a news item gets the not-registered toast, and nothing opens.
		rows.performItemClick(row(rows, 0), 0, 0);
		assertEquals(news.getString(R.string.quest_sc_not_register), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void feedShowsPostsCommentsAndSignUpsNewestFirst() throws Exception {
		String poster = AppDriver.newUser();
		int question = postQuestion(poster, "Ordering of " + poster);
		String commenter = AppDriver.newUser();
		AppDriver.post("insert_comment", AppDriver.auth(commenter).add("src_username", commenter).add("dest_username", poster)
				.add("question_id", question).add("commentary", "Nice one"));
		NewsScreen news = openNews();
		ListView rows = news.getListView();
		// Newest first: the comment, the commenter's sign-up, the question post, then the poster's
		// sign-up, the reverse order of the calls above.
		assertEquals(commenter + " " + news.getString(R.string.news_code_1a) + " " + poster + news.getString(R.string.news_code_1b), message(rows, 0));
		assertEquals(commenter + " " + news.getString(R.string.news_code_2), message(rows, 1));
		assertEquals(poster + " " + news.getString(R.string.news_code_0), message(rows, 2));
		assertEquals(poster + " " + news.getString(R.string.news_code_2), message(rows, 3));
	}

	@Test
	public void newsOpensTheQuestionOrTheNewMember() throws Exception {
		String poster = AppDriver.newUser(), me = AppDriver.newUser();
		int id = postQuestion(poster, "Opened from the news " + poster);
		AppDriver.post("insert_comment", AppDriver.auth(me).add("src_username", me).add("dest_username", poster)
				.add("question_id", id).add("commentary", "Seen in the news"));
		// Logged in as the commenter, so tapping news opens screens instead of showing the
		// not-registered toast.
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), me, AppDriver.PASSWORD);
		NewsScreen news = openNews();
		ListView rows = news.getListView();
		// Row 0 is the comment and row 1 the question post; both open the same question, each
		// under its own header title.
		int[][] questions = { { 0, R.string.quest_sc_new_comment }, { 1, R.string.quest_sc_new_contrib } };
		for (int[] q : questions) {
			rows.performItemClick(row(rows, q[0]), q[0], q[0]);
			Activity question = AppDriver.next(news);
			assertTrue(question instanceof UserQuestionScreen);
			assertEquals(question.getString(q[1]), text(question.findViewById(R.id.cell_header), R.id.tv_title));
			assertEquals("Opened from the news " + poster, text(question.findViewById(R.id.cell_title), R.id.tv_title));
		}

		// Rows are, newest first, comment, question, the commenter's sign-up and the poster's
		// sign-up, so row 3 opens the poster's profile.
		rows.performItemClick(row(rows, 3), 3, 3);
		Activity member = AppDriver.next(news);
		assertTrue(member instanceof OtherUserScreen);
		assertTrue(AppDriver.idleUntil(() -> poster.equals(text(member.findViewById(R.id.cell_header), R.id.tv_title))));
		// Once the looper is idle, the tap must not have started another screen or shown a toast.
		AppDriver.settle();
		assertNull(shadowOf(news).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestSearchesUsersAfterThreeCharactersAndIsAskedToRegister() throws Exception {
		SearchScreen search = openSearch(AppDriver.start(), false);
		ListView rows = search.getListView();
		// Two characters are too few to search, so only the description row is listed.
		type(search, R.id.et_search, "bo");
		AppDriver.settle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(search.getString(R.string.search_sc_user_description), text(row(rows, 0), R.id.tv_text));
		type(search, R.id.et_search, "bob");
		// Three characters start a search; requiring tv_username in row 0 waits for a result row
		// rather than the description row.
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 2 && row(rows, 0).findViewById(R.id.tv_username) != null));
		assertEquals("bob", text(row(rows, 0), R.id.tv_username));
		rows.performItemClick(row(rows, 0), 0, 0);
		// A guest tapping a found user is asked to register.
		AppDriver.answer(R.string.lead_sc_register, R.id.btn_yes);
		assertEquals(CreateAccountScreen.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchedUserOpensWithHisQuestions() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), AppDriver.newUser(), AppDriver.PASSWORD);
		SearchScreen search = openSearch(AppDriver.start(), false);
		ListView rows = search.getListView();
		type(search, R.id.et_search, "carol");
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 2));
		rows.performItemClick(row(rows, 0), 0, 0);
		Activity carol = AppDriver.next(search);
		assertTrue(AppDriver.idleUntil(() -> "carol".equals(text(carol.findViewById(R.id.cell_header), R.id.tv_title))));
		// lila_questions opens that user's questions; the first row's title is later compared with
		// the opened question's title cell.
		carol.findViewById(R.id.lila_questions).performClick();
		QuestionsScreen list = (QuestionsScreen) AppDriver.next(carol);
		ListView questions = list.getListView();
		// Waits for laid-out children, not just adapter items, because the row is read with
		// getChildAt(0).
		assertTrue(AppDriver.idleUntil(() -> questions.getChildCount() > 0));
		String title = text(questions.getChildAt(0), R.id.tv_title);
		questions.performItemClick(questions.getChildAt(0), 0, 0);
		Activity question = AppDriver.next(list);
		assertTrue(question instanceof UserQuestionScreen);
		assertEquals(title, text(question.findViewById(R.id.cell_title), R.id.tv_title));
		assertEquals("carol", text(question.findViewById(R.id.cell_header), R.id.tv_title));
	}

	@Test
	public void searchedQuestionOpens() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), AppDriver.newUser(), AppDriver.PASSWORD);
		SearchScreen search = openSearch(AppDriver.start(), true);
		ListView rows = search.getListView();
		// The search matches the question text, which row 0 shows, while the opened screen shows
		// the question's title.
		type(search, R.id.et_search, "red planet");
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 2));
		assertEquals("Which planet is known as the red planet?", text(row(rows, 0), R.id.tv_username));
		rows.performItemClick(row(rows, 0), 0, 0);
		Activity question = AppDriver.next(search);
		assertTrue(question instanceof UserQuestionScreen);
		assertEquals(question.getString(R.string.research), text(question.findViewById(R.id.cell_header), R.id.tv_title));
		assertEquals("Red planet", text(question.findViewById(R.id.cell_title), R.id.tv_title));
	}

	@Test
	public void questionSearchPagesAndShowsNothingWithoutMatch() throws Exception {
		String login = AppDriver.newUser();
		// 21 questions, one more than a page, all containing the login, so searching the login
		// finds exactly them.
		for (int i = 1; i <= 21; i++)
			postQuestion(login, "Paged " + i + " of " + login);
		SearchScreen search = openSearch(AppDriver.start(), true);
		ListView rows = search.getListView();
		// A string that no question holds leaves the list empty, with neither a description nor a
		// "more" row.
		type(search, R.id.et_search, "zzqxw");
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 0));
		type(search, R.id.et_search, login);
		// 20 results plus the "more" row make 21 rows; tapping "more" adds the last result and a
		// new "more" row at position 21, 22 rows in all.
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 21));
		assertEquals(search.getString(R.string.more), text(row(rows, 20), R.id.tv_text));
		rows.performItemClick(row(rows, 20), 20, 20);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 22 && row(rows, 21).findViewById(R.id.tv_text) != null
				&& search.getString(R.string.more).equals(text(row(rows, 21), R.id.tv_text))));
		// Tapping the second "more" finds nothing further and drops the trailing "more" row,
		// leaving the 21 results.
		rows.performItemClick(row(rows, 21), 21, 21);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 21));
	}

	@Test
	public void aUserSearchAnsweredAfterTheSwitchToQuestionsLeavesTheQuestionListEmpty() throws Exception {
		SearchScreen search = openSearch(AppDriver.start(), false);
		type(search, R.id.et_search, "carol");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the search starts, its answer not yet shown
		// Switches to question mode while the user search is still pending; its late answer must
		// not be added to the question list.
		search.findViewById(R.id.rela_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppDriver.settle();
		assertEquals(1, search.getListView().getAdapter().getCount()); // the description row alone
	}

	private static NewsScreen openNews() throws Exception {
		DispatcherScreen home = AppDriver.start();
		home.findViewById(R.id.cell_news_flipper).performClick();
		NewsScreen news = (NewsScreen) AppDriver.next(home);
		// Waits for the loaded feed, with more rows than the four news items each caller creates
		// before opening it.
		assertTrue(AppDriver.idleUntil(() -> news.getListView().getAdapter().getCount() > 4));
		return news;
	}

	/** Home header "more", then Search; in question mode through the screen's own "more" menu. */
	private static SearchScreen openSearch(DispatcherScreen home, boolean questions) throws Exception {
		// Item 0 of the home more menu is Search; item 1 of the search screen's own more menu
		// switches it to questions.
		home.findViewById(R.id.wrapper_btn_connection).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SearchScreen search = (SearchScreen) AppDriver.next(home);
		if (questions) {
			search.findViewById(R.id.rela_more).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		}
		return search;
	}

	/** The row at a position, laid out on screen (the list scrolls to it first). */
	private static View row(ListView rows, int position) {
		// setSelection scrolls so that the row is laid out. The child index is the position minus
		// the first visible position; for example, position 20 with row 15 first visible is child
		// 5.
		rows.setSelection(position);
		AppDriver.idleUntil(() -> rows.getChildCount() > 0);
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private static String message(ListView rows, int position) {
		return text(row(rows, position), R.id.tv_message);
	}

	/** Posts a question through the replacement as the post screen does; returns its id. */
	private static int postQuestion(String login, String title) throws Exception {
		// The returned question_id lets callers post comments on the new question.
		return AppDriver.post("insert_question", AppDriver.auth(login).add("username", login).add("title", title)
				.add("question", title + "?").add("answer_1", "One").add("answer_2", "Two").add("answer_3", "Three")
				.add("good_answer", 1).add("category", 3).add("difficulty", "e").add("info", "").add("sources", "")
				.add("locale", "en")).getInt("question_id");
	}
}
