/*
 * Tests how questions are posted, edited and listed, and how a header image is picked and cropped.
 * Before each test the driver is reset and MediaStoreProvider is registered under the media store
 * authority, so the app's image insert writes into real cache files that the tests can inspect. A
 * post goes like this: openPostScreen logs in and opens home cell 2, pickImage starts the image
 * search by leaving the title field and taps the first result, and crop sends back a 480x52
 * magenta bitmap as the crop result. The button then posts, and the stored question is checked
 * through direct backend calls. The lastIntent field carries the edit screen's request from
 * openRow to the later result delivery and extra lookups.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.lannotro.network.OAHttpParams;
import com.lannotro.rendering.OABitmapHelper;
import com.zenralin.askedia.helper.BadgeHelper;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askedia.models.Question;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContributionTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// The provider is registered again for each test. Its file list and refuse flag are static
		// and outlive the registration.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Test
	public void postQuestionWithCroppedHeader() throws Exception {
		String login = AppDriver.newUser();
		PostScreen post = openPostScreen(login);

		Intent crop = pickImage(post, "Eiffel tower " + login);
		// The crop request asks for output sized 480 by 52, the same size the crop helper returns.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(480, crop.getIntExtra("outputX", 0));
		assertEquals(52, crop.getIntExtra("outputY", 0));
		// The crop URI's id indexes the provider's file list. A non-empty file shows that the app
		// wrote the picked image through the provider's output stream.
		File stored = new File(MediaStoreProvider.path(crop.getData()));
		assertTrue(stored.length() > 0);
		crop(post, crop);
		ImageView preview = (ImageView) post.findViewById(R.id.iv_icon);
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertEquals(480, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		// Once the crop result arrives, the app removes its temporary image through the provider's
		// delete, which deletes the file.
		assertFalse(stored.exists());

		fill(post, "Which tower stands in Paris?", "Eiffel", "Big Ben", "Pisa");
		((Spinner) post.findViewById(R.id.spinner_postscreen_categories)).setSelection(3);
		((Spinner) post.findViewById(R.id.spinner_locale)).setSelection(6);
		post.findViewById(R.id.rb_answer_1).performClick();
		post.findViewById(R.id.btn_post).performClick();
		// The screen finishes only after the post succeeds, so waiting on isFinishing is waiting
		// for the server round trip.
		assertTrue(AppDriver.idleUntil(post::isFinishing));
		assertEquals(post.getString(R.string.post_sc_confirm), ShadowToast.getTextOfLatestToast());

		JSONObject mine = newestOfMine();
		assertEquals("Eiffel tower " + login, mine.getString("title"));
		assertEquals(3, mine.getInt("category"));
		assertEquals("fr", mine.getString("locale"));
		assertTrue(showsTheCrop(mine));
		assertEquals(1, QuizdleUser.getInstance().getContributions());
		// The newest news entry is expected to have message code 0 and point at the question just
		// posted.
		JSONObject news = AppDriver.post("get_news_feed",
				new MyUserAuthHttpParams().add("start", 0)).getJSONArray("news").getJSONObject(0);
		assertEquals(0, news.getInt("message_code"));
		assertEquals(mine.getInt("_id"), news.getInt("question_id"));
		String quiz = AppDriver.post("get_quiz", new MyUserAuthHttpParams()
				.add("size", 80).add("categories", "3").add("difficulty", "411").add("locale", "fr")).getJSONArray("quiz").toString();
		assertTrue(quiz.contains("\"_id\":" + mine.getInt("_id") + ","));
	}

	@Test
	public void fifthQuestionEarnsTheContributionBadge() throws Exception {
		// Four questions already exist, so the one posted here is the user's fifth.
		PostScreen post = openPostScreen(userWithQuestions(4, "e"));
		((EditText) post.findViewById(R.id.et_postscreen_entitled)).setText("Fifth question");
		fill(post, "Which one is the fifth?", "Five", "Four", "Six");
		post.findViewById(R.id.btn_post).performClick();
		assertTrue(AppDriver.idleUntil(post::isFinishing));
		assertEquals(5, QuizdleUser.getInstance().getContributions());
		// Badge 4 is the five-contributions badge. The user model must hold it right after
		// posting, without a reload.
		assertTrue(BadgeHelper.find(4, QuizdleUser.getInstance().getBadges()));
		String badges = AppDriver.post("get_user_badges",
				new OAHttpParams().add("user_id", QuizdleUser.getInstance().getId())).getJSONArray("badges").toString();
		// Only the 5-contribution threshold is crossed; the 10 one must not appear.
		assertTrue(badges.contains("nof_contrib-5"));
		assertFalse(badges.contains("nof_contrib-10"));
		assertEquals("", newestOfMine().getString("header_dir"));
	}

	@Test
	public void tutorialOpensFromThePostScreenHeader() throws Exception {
		PostScreen post = openPostScreen(AppDriver.newUser());
		// The header's right button on the post screen starts the contribution tutorial, and its
		// left button closes it.
		post.findViewById(R.id.btn_right).performClick();
		Activity tuto = AppDriver.open(started(post));
		assertTrue(tuto instanceof TutoContributionScreen);
		assertEquals(tuto.getString(R.string.tuto_contrib_title), text(tuto.findViewById(R.id.cell_header), R.id.tv_title));
		tuto.findViewById(R.id.btn_left).performClick();
		assertTrue(tuto.isFinishing());
	}

	@Test
	public void postReportsTheFirstMissingFieldAndSendsNothing() throws Exception {
		PostScreen post = openPostScreen(AppDriver.newUser());
		// Each case is {stage, expected toast}. Stage 0 leaves the title as spaces only. Stage 1
		// adds a title but leaves the question empty. Stage 2 fills both but makes answer 2 a
		// single space. Each click must report the first field still missing, so blank-only text
		// counts as empty.
		int[][] cases = { { 0, R.string.post_sc_title_empty }, { 1, R.string.post_sc_question_empty }, { 2, R.string.post_sc_answers_empty } };
		for (int[] c : cases) {
			((EditText) post.findViewById(R.id.et_postscreen_entitled)).setText(c[0] >= 1 ? "A title" : "  ");
			fill(post, c[0] >= 2 ? "A question?" : "", "One", c[0] >= 2 ? " " : "Two", "Three");
			post.findViewById(R.id.btn_post).performClick();
			assertEquals(post.getString(c[1]), ShadowToast.getTextOfLatestToast());
		}
		// After pending work runs, the screen is still open and no contribution was counted, so
		// none of the three clicks posted anything.
		AppDriver.settle();
		assertFalse(post.isFinishing());
		assertEquals(0, QuizdleUser.getInstance().getContributions());
	}

	@Test
	public void anImageTheMediaStoreFailsToStoreShowsTheImageToastAndNoCrop() throws Exception {
		PostScreen post = openPostScreen(AppDriver.newUser());
		// While refuse is set, opening the output stream throws, so the picked image cannot be
		// stored. The flag is static, so finally clears it even when an assertion fails.
		MediaStoreProvider.refuse = true;
		try {
			EditText title = (EditText) post.findViewById(R.id.et_postscreen_entitled);
			GridView grid = (GridView) post.findViewById(R.id.grid_images);
			title.requestFocus();
			title.setText("Eiffel tower");
			post.findViewById(R.id.et_postscreen_question).requestFocus();
			// A thumbnail exists before it gets a click listener, so the wait covers both;
			// clicking earlier would do nothing.
			assertTrue(AppDriver.idleUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.iv_google_img).hasOnClickListeners()));
			grid.getChildAt(0).findViewById(R.id.iv_google_img).performClick();
			String toast = post.getString(R.string.corrupted_image);
			assertTrue(AppDriver.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			MediaStoreProvider.refuse = false;
		}
		// A failed store must not start the crop activity.
		assertEquals(null, shadowOf(post).getNextStartedActivity());
	}

	@Test
	public void imageSearchPagesAndShowsNothingWhenNoImageMatches() throws Exception {
		PostScreen post = openPostScreen(AppDriver.newUser());
		EditText title = (EditText) post.findViewById(R.id.et_postscreen_entitled);
		GridView grid = (GridView) post.findViewById(R.id.grid_images);
		title.requestFocus();
		// For this title the search is expected to return a first page of 8 images and a second
		// page of 5, and going back must show the 8 again.
		title.setText("Geography history science sport music space night city");
		post.findViewById(R.id.et_postscreen_question).requestFocus();
		assertTrue(AppDriver.idleUntil(() -> grid.getAdapter().getCount() == 8));
		post.findViewById(R.id.btn_grid_next).performClick();
		assertTrue(AppDriver.idleUntil(() -> grid.getAdapter().getCount() == 5));
		post.findViewById(R.id.btn_grid_prev).performClick();
		assertTrue(AppDriver.idleUntil(() -> grid.getAdapter().getCount() == 8));
		title.requestFocus();
		// A title with no matching image must empty the grid and open nothing.
		title.setText("Zzyzx qwrtp");
		post.findViewById(R.id.et_postscreen_question).requestFocus();
		assertTrue(AppDriver.idleUntil(() -> grid.getAdapter().getCount() == 0));
		assertEquals(null, shadowOf(post).getNextStartedActivity());
	}

	@Test
	public void editMyQuestionAndSeeItInMyList() throws Exception {
		// One question of difficulty "c"; its title and answers follow the pattern
		// userWithQuestions writes.
		String login = userWithQuestions(1, "c");
		QuestionsScreen list = myQuestions(login);
		EditQuestionScreen edit = (EditQuestionScreen) openRow(list, 0);
		EditText title = (EditText) edit.findViewById(R.id.et_postscreen_entitled);
		assertEquals("Question 1 of " + login, title.getText().toString());
		assertEquals("Answer 2", ((EditText) edit.findViewById(R.id.et_postscreen_answer2)).getText().toString());
		// pickImage and crop take a PostScreen, which the edit screen extends, so the same picking
		// and cropping path runs when editing.
		crop(edit, pickImage(edit, "Edited Eiffel tower of " + login));
		edit.findViewById(R.id.rb_answer_3).performClick();
		edit.findViewById(R.id.btn_post).performClick();
		assertTrue(AppDriver.idleUntil(edit::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// Robolectric does not pass a finished activity's result back to the one that started it,
		// so the edit result is delivered to the list by hand, with the request openRow recorded.
		shadowOf(list).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		// The title shows in the row once the list has applied the returned question; the
		// assertion below fails if it never does.
		AppDriver.idleUntil(() -> text(list.getListView().getChildAt(0), R.id.tv_title).startsWith("Edited"));
		assertEquals("Edited Eiffel tower of " + login, text(list.getListView().getChildAt(0), R.id.tv_title));
		JSONObject q = newestOfMine();
		assertEquals("Edited Eiffel tower of " + login, q.getString("title"));
		assertEquals(3, q.getInt("good_answer"));
		assertTrue(showsTheCrop(q));
	}

	@Test
	public void editSendsOnlyAChangedQuestion() throws Exception {
		// Submitting an untouched question must finish with RESULT_CANCELED and no toast, so
		// nothing is sent. Changing only the source field must be enough to send it and return
		// RESULT_OK.
		QuestionsScreen list = myQuestions(userWithQuestions(1, "b"));
		EditQuestionScreen edit = (EditQuestionScreen) openRow(list, 0);
		edit.findViewById(R.id.btn_post).performClick();
		AppDriver.settle();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		assertEquals(null, ShadowToast.getTextOfLatestToast());

		EditQuestionScreen again = (EditQuestionScreen) openRow(list, 0);
		((EditText) again.findViewById(R.id.et_source)).setText("An atlas");
		again.findViewById(R.id.btn_post).performClick();
		assertTrue(AppDriver.idleUntil(again::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
		// The question id comes from the "my_question" extra of the request openRow recorded for
		// the second opening.
		assertEquals("An atlas", AppDriver.post("get_question",
				new MyUserAuthHttpParams().add("question_id", ((Question) lastIntent
						.getSerializableExtra("my_question")).getId())).getJSONObject("question").getString("sources"));
	}

	@Test
	public void myQuestionsLoadPageByPage() throws Exception {
		// With 21 questions the first page shows 20. Selecting the last row (19) loads the next
		// page, which holds the one remaining question. Selecting row 20 after that must not add
		// anything.
		QuestionsScreen list = myQuestions(userWithQuestions(21, "e"));
		assertTrue(AppDriver.idleUntil(() -> list.getListView().getAdapter().getCount() == 20));
		list.getListView().setSelection(19);
		assertTrue(AppDriver.idleUntil(() -> list.getListView().getAdapter().getCount() == 21));
		list.getListView().setSelection(20);
		AppDriver.settle();
		assertEquals(21, list.getListView().getAdapter().getCount());
		// The list is newest first, so the last row is the first question posted. The 13-character
		// prefix "Question 1 of" leaves out the login and still tells it apart from "Question 10"
		// and later ones.
		assertEquals("Question 1 of", text(list.getListView().getChildAt(list.getListView().getChildCount() - 1), R.id.tv_title).substring(0, 13));
	}

	@Test
	public void aPageOfMyQuestionsThatFailedHidesTheLoadingViewAndLoadsOnTheNextScroll() throws Exception {
		QuestionsScreen list = myQuestions(userWithQuestions(21, "a"));
		ListView rows = list.getListView();
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 20));
		// The next page is requested while offline, so it fails. The screen must toast the
		// connection error, hide the loading row and keep 20 rows. Scrolling away and back to the
		// end must request the page again.
		AppDriver.offline(true);
		rows.setSelection(19);
		AppDriver.settle();
		AppDriver.offline(false);
		assertEquals(list.getString(R.string.no_web_connexion), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, list.findViewById(R.id.rela_loading).getVisibility());
		rows.setSelection(0);
		AppDriver.settle();
		rows.setSelection(19);
		assertTrue(AppDriver.idleUntil(() -> rows.getAdapter().getCount() == 21));
	}

	/**
	 * For a logged-in user, home cell 2 opens the post screen.
	 */
	private static PostScreen openPostScreen(String login) throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, AppDriver.PASSWORD);
		return (PostScreen) AppDriver.cell(AppDriver.start(), 2);
	}

	/**
	 * The request that opened the current edit screen. openRow sets it, and the tests use it to
	 * deliver the edit result and to read the edited question's id.
	 */
	private Intent lastIntent;

	/** The profile's question list of a user logged in at start (home cell 0, then the open space). */
	private QuestionsScreen myQuestions(String login) throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), login, AppDriver.PASSWORD);
		Activity profile = AppDriver.cell(AppDriver.start(), 0);
		profile.findViewById(R.id.lila_questions).performClick();
		QuestionsScreen list = (QuestionsScreen) AppDriver.next(profile);
		// openRow clicks an on-screen child view, so the first row must be laid out before a test
		// can use it.
		assertTrue(AppDriver.idleUntil(() -> list.getListView().getChildCount() > 0));
		return list;
	}

	private Activity openRow(MyListActivity list, int row) throws Exception {
		list.getListView().performItemClick(list.getListView().getChildAt(row), row, row);
		// lastIntent is assigned before the screen opens, so it always matches the screen openRow
		// returns.
		return AppDriver.open(lastIntent = started(list));
	}

	/** Types the title and leaves it (the image search runs), then taps the first image; returns the crop request. */
	private static Intent pickImage(PostScreen screen, String title) {
		EditText field = (EditText) screen.findViewById(R.id.et_postscreen_entitled);
		field.requestFocus();
		field.setText(title);
		screen.findViewById(R.id.et_postscreen_question).requestFocus();
		GridView grid = (GridView) screen.findViewById(R.id.grid_images);
		// A thumbnail exists before it gets a click listener, so the wait covers both; clicking
		// earlier would do nothing.
		assertTrue(AppDriver.idleUntil(() -> grid.getChildCount() > 0 && grid.getChildAt(0).findViewById(R.id.iv_google_img).hasOnClickListeners()));
		grid.getChildAt(0).findViewById(R.id.iv_google_img).performClick();
		return started(screen);
	}

	/** The crop app's answer as a device's crop app gives it: the cropped bitmap in the "data" extra. */
	private static void crop(PostScreen screen, Intent request) {
		// The size matches the crop request's output. The solid magenta lets showsTheCrop
		// recognise the image later by colour alone.
		Bitmap cropped = Bitmap.createBitmap(480, 52, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.MAGENTA);
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** The question's banner, as the lists fetch it, is the cropped image. */
	private static boolean showsTheCrop(JSONObject question) throws Exception {
		// The banner is fetched from the same URL the lists build. Pixel (240, 26) is the centre
		// of a 480x52 image. Magenta has high red and blue and low green, and threshold checks
		// rather than exact values let a slightly shifted colour pass.
		Bitmap banner = OABitmapHelper.getBitmapFromUrl(QuestionHelper.buildHeaderUrl(new Question(question)));
		int pixel = banner.getPixel(240, 26);
		return banner.getWidth() == 480 && Color.red(pixel) > 0xc0 && Color.green(pixel) < 0x40 && Color.blue(pixel) > 0xc0;
	}

	private static Intent started(Activity screen) {
		// A one-element array lets the lambda store the intent it found. getNextStartedActivity
		// removes each intent it returns, so the first non-null one is kept rather than fetched
		// again.
		Intent[] next = new Intent[1];
		assertTrue(AppDriver.idleUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null));
		return next[0];
	}

	private static void fill(Activity screen, String question, String a1, String a2, String a3) {
		((EditText) screen.findViewById(R.id.et_postscreen_question)).setText(question);
		((EditText) screen.findViewById(R.id.et_postscreen_answer1)).setText(a1);
		((EditText) screen.findViewById(R.id.et_postscreen_answer2)).setText(a2);
		((EditText) screen.findViewById(R.id.et_postscreen_answer3)).setText(a3);
	}

	/** The newest of my questions, as the replacement lists them. */
	private static JSONObject newestOfMine() throws Exception {
		// Page 0 of the user's questions; element 0 is the newest, since the lists are ordered
		// newest first.
		return AppDriver.post("get_question_from_user_id", new MyUserAuthHttpParams()
				.add("user_id", QuizdleUser.getInstance().getId()).add("start", 0)).getJSONArray("questions").getJSONObject(0);
	}

	/** A new user with count questions posted through the replacement as the post screen posts them. */
	private static String userWithQuestions(int count, String difficulty) throws Exception {
		String login = AppDriver.newUser();
		// Questions are inserted directly with the account's auth parameters, which avoids driving
		// the post screen for every question.
		AppDriver.Account me = AppDriver.account(login);
		for (int i = 1; i <= count; i++) {
			AppDriver.post("insert_question", me.auth()
					.add("username", login).add("title", "Question " + i + " of " + login).add("question", "Which one?")
					.add("answer_1", "Answer 1").add("answer_2", "Answer 2").add("answer_3", "Answer 3").add("good_answer", 1)
					.add("category", 2).add("difficulty", difficulty).add("info", "").add("sources", "").add("locale", "en"));
			// Each insert is followed by a contribution update, so the user's counter equals the
			// question count just as after a post from the screen.
			AppDriver.post("update_user_contributions", me.auth());
		}
		return login;
	}

	/** The device's media store as the app uses it: an inserted image gets a file, and its "_data" path. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * A file's index in this list is the id in its URI, which is how path maps a URI back to
		 * its file. Nothing ever removes entries, so ids keep growing across tests.
		 */
		private static final List<File> files = new ArrayList<>();
		/** Set while the device's storage can take no new image. */
		static boolean refuse;

		static String path(Uri uri) {
			return files.get((int) ContentUris.parseId(uri)).getPath();
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The nanoTime suffix keeps file names distinct between inserts.
			File file = new File(getContext().getCacheDir(), "media-" + System.nanoTime() + ".jpg");
			files.add(file);
			Uri item = ContentUris.withAppendedId(uri, files.size() - 1);
			// The shadow content resolver opens this URI's output stream through the supplier.
			// refuse is read when the stream is opened, not at insert, so setting it after the
			// insert still makes the write fail.
			shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
				if (refuse) throw new IllegalStateException("no space left");
				try {
					return new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					throw new IllegalStateException(e);
				}
			});
			return item;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query returns one row holding the file path, whatever projection or selection
			// is asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path(uri) });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// update reports one changed row and stores nothing.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// The file is deleted, and 0 is returned if it no longer exists.
			return new File(path(uri)).delete() ? 1 : 0;
		}
	}
}
