package com.zenralin.askedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.security.OASecurity;
import com.zenralin.askediafree.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsSearchTest {
	private static final String SCRIPT = "http://appserver.example/android_app_server/script_v126/";

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void tickerShowsTheLatestNewsAndOpensTheFeed() throws Exception {
		String login = newUser();
		DispatcherScreen home = AppDriver.start();
		String joined = login + " " + home.getString(R.string.news_code_2);
		assertTrue(AppDriver.idleUntil(() -> text(home.findViewById(R.id.cell_news_0), R.id.tv_message).endsWith(" - " + joined)));
		home.findViewById(R.id.cell_news_flipper).performClick();
		NewsScreen news = (NewsScreen) AppDriver.next(home);
		ListView rows = news.getListView();
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 21));
		int[] cells = { R.id.cell_news_0, R.id.cell_news_1, R.id.cell_news_2, R.id.cell_news_3, R.id.cell_news_4 };
		for (int i = 0; i < cells.length; i++)
			assertTrue(text(home.findViewById(cells[i]), R.id.tv_message).endsWith(" - " + message(rows, i)));
		assertEquals(news.getString(R.string.more), text(row(rows, 20), R.id.tv_text));
		rows.performItemClick(row(rows, 20), 20, 20);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() > 21));
		assertEquals(joined, message(rows, 0));

		rows.performItemClick(row(rows, 0), 0, 0);
		assertEquals(news.getString(R.string.quest_sc_not_register), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void feedShowsPostsCommentsAndSignUpsNewestFirst() throws Exception {
		String poster = newUser();
		int question = postQuestion(poster, "Ordering of " + poster);
		String commenter = newUser();
		call(SCRIPT + "insert_comment.php", auth(commenter).add("src_username", commenter).add("dest_username", poster)
				.add("question_id", question).add("commentary", "Nice one"));
		NewsScreen news = openNews();
		ListView rows = news.getListView();
		assertEquals(commenter + " " + news.getString(R.string.news_code_1a) + " " + poster + news.getString(R.string.news_code_1b), message(rows, 0));
		assertEquals(commenter + " " + news.getString(R.string.news_code_2), message(rows, 1));
		assertEquals(poster + " " + news.getString(R.string.news_code_0), message(rows, 2));
		assertEquals(poster + " " + news.getString(R.string.news_code_2), message(rows, 3));
	}

	@Test
	public void newsOpensTheQuestionOrTheNewMember() throws Exception {
		String poster = newUser(), me = newUser();
		int id = postQuestion(poster, "Opened from the news " + poster);
		call(SCRIPT + "insert_comment.php", auth(me).add("src_username", me).add("dest_username", poster)
				.add("question_id", id).add("commentary", "Seen in the news"));
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), me, "secret12");
		NewsScreen news = openNews();
		ListView rows = news.getListView();
		int[][] questions = { { 0, R.string.quest_sc_new_comment }, { 1, R.string.quest_sc_new_contrib } };
		for (int[] q : questions) {
			rows.performItemClick(row(rows, q[0]), q[0], q[0]);
			Activity question = AppDriver.next(news);
			assertTrue(question instanceof UserQuestionScreen);
			assertEquals(question.getString(q[1]), text(question.findViewById(R.id.cell_header), R.id.tv_title));
			assertEquals("Opened from the news " + poster, text(question.findViewById(R.id.cell_title), R.id.tv_title));
		}

		rows.performItemClick(row(rows, 3), 3, 3);
		Activity member = AppDriver.next(news);
		assertTrue(member instanceof OtherUserScreen);
		assertTrue(AppDriver.idleUntil(() -> poster.equals(text(member.findViewById(R.id.cell_header), R.id.tv_title))));
		settle();
		assertNull(shadowOf(news).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestSearchesUsersAfterThreeCharactersAndIsAskedToRegister() throws Exception {
		SearchScreen search = openSearch(AppDriver.start(), false);
		ListView rows = search.getListView();
		type(search, "bo");
		settle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(search.getString(R.string.search_sc_user_description), text(row(rows, 0), R.id.tv_text));
		type(search, "bob");
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 2 && row(rows, 0).findViewById(R.id.tv_username) != null));
		assertEquals("bob", text(row(rows, 0), R.id.tv_username));
		rows.performItemClick(row(rows, 0), 0, 0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(search.getString(R.string.lead_sc_register), ((TextView) prompt.findViewById(R.id.dial_text)).getText().toString());
		prompt.findViewById(R.id.btn_yes).performClick();
		assertEquals(CreateAccountScreen.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchedUserOpensWithHisQuestions() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), newUser(), "secret12");
		SearchScreen search = openSearch(AppDriver.start(), false);
		ListView rows = search.getListView();
		type(search, "carol");
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 2));
		rows.performItemClick(row(rows, 0), 0, 0);
		Activity carol = AppDriver.next(search);
		assertTrue(AppDriver.idleUntil(() -> "carol".equals(text(carol.findViewById(R.id.cell_header), R.id.tv_title))));
		carol.findViewById(R.id.lila_questions).performClick();
		QuestionsScreen list = (QuestionsScreen) AppDriver.next(carol);
		ListView questions = list.getListView();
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
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), newUser(), "secret12");
		SearchScreen search = openSearch(AppDriver.start(), true);
		ListView rows = search.getListView();
		type(search, "red planet");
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
		String login = newUser();
		for (int i = 1; i <= 21; i++)
			postQuestion(login, "Paged " + i + " of " + login);
		SearchScreen search = openSearch(AppDriver.start(), true);
		ListView rows = search.getListView();
		type(search, "zzqxw");
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 0));
		type(search, login);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 21));
		assertEquals(search.getString(R.string.more), text(row(rows, 20), R.id.tv_text));
		rows.performItemClick(row(rows, 20), 20, 20);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 22 && row(rows, 21).findViewById(R.id.tv_text) != null
				&& search.getString(R.string.more).equals(text(row(rows, 21), R.id.tv_text))));
		rows.performItemClick(row(rows, 21), 21, 21);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 21));
	}

	/** Lets the screen run for a moment (for what must not happen). */
	private static void settle() {
		long end = System.currentTimeMillis() + 1500;
		AppDriver.idleUntil(() -> System.currentTimeMillis() > end);
	}

	private static NewsScreen openNews() throws Exception {
		DispatcherScreen home = AppDriver.start();
		home.findViewById(R.id.cell_news_flipper).performClick();
		NewsScreen news = (NewsScreen) AppDriver.next(home);
		assertTrue(AppDriver.idleUntil(() -> news.getListView().getAdapter().getCount() > 4));
		return news;
	}

	/** Home header "more", then Search; in question mode through the screen's own "more" menu. */
	private static SearchScreen openSearch(DispatcherScreen home, boolean questions) throws Exception {
		home.findViewById(R.id.wrapper_btn_connection).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SearchScreen search = (SearchScreen) AppDriver.next(home);
		if (questions) {
			search.findViewById(R.id.rela_more).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		}
		return search;
	}

	private static void type(SearchScreen search, String text) {
		((EditText) search.findViewById(R.id.et_search)).setText(text);
	}

	/** The row at a position, laid out on screen (the list scrolls to it first). */
	private static View row(ListView rows, int position) {
		rows.setSelection(position);
		AppDriver.idleUntil(() -> rows.getChildCount() > 0);
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private static String message(ListView rows, int position) {
		return text(row(rows, position), R.id.tv_message);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static JSONObject call(String url, OAHttpParams params) throws Exception {
		return OAHttpRequest.JSONPost(url, params);
	}

	private static OAHttpParams auth(String login) throws Exception {
		JSONObject me = call(AppDriver.SERVER + "get_token.php", new OAHttpParams().add("my_id", "0").add("token", "")
				.add("username", login).add("password", OASecurity.md5("secret12", "MD5_SALT_PLACEHOLDER")));
		return new OAHttpParams().add("my_id", me.getInt("my_id")).add("token", me.getString("token"));
	}

	/** Posts a question through the replacement as the post screen does; returns its id. */
	private static int postQuestion(String login, String title) throws Exception {
		return call(SCRIPT + "insert_question.php", auth(login).add("username", login).add("title", title)
				.add("question", title + "?").add("answer_1", "One").add("answer_2", "Two").add("answer_3", "Three")
				.add("good_answer", 1).add("category", 3).add("difficulty", "e").add("info", "").add("sources", "")
				.add("locale", "en")).getInt("question_id");
	}

	/** A new user made through the replacement as the sign-up screen makes one; returns its login. */
	private static String newUser() throws Exception {
		String login = "n" + System.nanoTime() % 100000000;
		call(AppDriver.SERVER + "insert_user.php", new OAHttpParams().add("my_id", "0").add("token", "")
				.add("username", login).add("email", login + "@example.com")
				.add("password", OASecurity.md5("secret12", "MD5_SALT_PLACEHOLDER")).add("gender", "0"));
		return login;
	}
}
