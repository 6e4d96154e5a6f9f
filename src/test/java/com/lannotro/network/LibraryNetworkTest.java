/*
 * Tests the library's network layer against the backend that AppDriver.reset waits for. It covers
 * push registration through GCM, YouTube URL building and paging indexes, the GET and POST
 * helpers, URL encoding, the background task callbacks and the image search downloader. Each test
 * starts from reset, which also restores the normal HTTP timeouts and forgets the saved user, and
 * gets a resumed Activity for tasks that show dialogs. Background results reach their callbacks on
 * the main thread, so the tests idle the main looper with AppDriver.idleUntil until a shared list
 * or a task status shows the outcome.
 */
package com.lannotro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;
import com.lannotro.exception.IdentificationException;
import com.lannotro.models.OAGoogleImageBean;
import com.lannotro.network.async.OAAsyncBitmapTask;
import com.lannotro.network.async.OAAsyncProcess;
import com.lannotro.network.async.OAAsyncTask;
import com.lannotro.network.helper.OAHttpGet;
import com.lannotro.network.helper.OAHttpPost;
import com.lannotro.network.helper.OAStartIndexer;
import com.lannotro.rendering.OABitmapHelper;
import com.lannotro.resource.OAGoogleImageBeanDownloader;
import com.lannotro.security.OASecurity;
import com.zenralin.askedia.AppDriver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The helper library's network calls: push registration, URL builders, HTTP helpers, background tasks, image search. */
@RunWith(RobolectricTestRunner.class)
public class LibraryNetworkTest {
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void gcmRegistersWhenNotRegisteredAndUnregistersWhenRegistered() {
		// Unregistering when nothing is registered leaves the id empty.
		GCM.setRegistration(activity, false);
		assertEquals("", GCMRegistrar.getRegistrationId(activity));
		// The project id is set before registering, and the id obtained ends with it, so a second
		// registration would show as a different id.
		GCM.setGCMProjectId("4711");
		GCM.setRegistration(activity, true);
		String id = GCMRegistrar.getRegistrationId(activity);
		assertTrue(id.endsWith("4711"));
		// With another project id, asking again keeps the old id: setRegistration(true) does
		// nothing while an id exists.
		GCM.setGCMProjectId("4712");
		GCM.setRegistration(activity, true); // already registered: kept
		assertEquals(id, GCMRegistrar.getRegistrationId(activity));
		GCM.setRegistration(activity, false);
		assertEquals("", GCMRegistrar.getRegistrationId(activity));
	}

	@Test
	public void youtubeUrlsAndStartIndexes() {
		// OAYoutubeParamStartIndex counts from 1 in steps of the page size: 1, 26, 51; reset goes
		// back to 1.
		OAYoutubeParamStartIndex index = new OAYoutubeParamStartIndex(25);
		// Each builder call appends "name=value&", so the URL keeps a trailing '&', and the space
		// in the search becomes '+'.
		assertEquals("https://gdata.youtube.com/feeds/api/videos?q=world+cup&start-index=1&max-results=25&v=2&alt=json&",
				new OAYoutubeUrlBuilder().getVideos().search("world cup").startIndex(index.get()).maxResults(25).version(2).alt("json").build());
		assertEquals(26, index.next());
		assertEquals(51, index.next());
		index.reset();
		assertEquals(1, index.get());
		assertEquals("https://gdata.youtube.com/feeds/api/users/bob/uploads?author=bob&orderby=published&",
				new OAYoutubeUrlBuilder().getUsers("bob", OAYoutubeUrlBuilder.Section.UPLOADS).author("bob").param("orderby", "published").build());
		// OAStartIndexer counts from 0 instead: 0, 20, 40, and reset goes back to 0.
		OAStartIndexer pages = new OAStartIndexer(20);
		assertEquals(0, pages.getStartIndex());
		assertEquals(20, pages.next());
		assertEquals(40, pages.next());
		pages.reset();
		assertEquals(0, pages.getStartIndex());
	}

	@Test
	public void youtubeSearchKeepsSignsInTheSearchTerm() {
		// The term is form-encoded ('&' as %26, '+' as %2B, '#' as %23, space as '+'), so no sign
		// in it can split the query or end it early.
		assertEquals("https://gdata.youtube.com/feeds/api/videos?q=rock+%26+roll+%2B+1%23&v=2&",
				new OAYoutubeUrlBuilder().getVideos().search("rock & roll + 1#").version(2).build());
	}

	@Test
	public void deprecatedJsonCallsReportABodyThatIsNotJson() {
		String image = "http://search-images.example/images/pyramids_tb.jpg";
		// The image URL answers with JPEG bytes; both deprecated calls fail to read them as JSON
		// and throw JSONException.
		assertThrows(JSONException.class, () -> OAHttpRequest.JSONGet(image));
		assertThrows(JSONException.class, () -> OAHttpRequest.JSONPost(image, new ArrayList<NameValuePair>()));
	}

	@Test
	public void httpHelpersAgainstTheReplacement() throws Exception {
		// The password goes out as the salted MD5 the app sends; get_token answers with the user's
		// id, 1 for alice.
		OAHttpParams login = new OAHttpParams().add("username", "alice").add("password", OASecurity.md5("alice123", "MD5_SALT_PLACEHOLDER"));
		// OAHttpPost.build gives a request a plain DefaultHttpClient can run, so it is checked
		// apart from OAHttpRequest.
		JSONObject token = new JSONObject(EntityUtils.toString(new DefaultHttpClient()
				.execute(OAHttpPost.build(AppDriver.SERVER + "get_token.php", login)).getEntity()));
		assertEquals(1, token.getInt("my_id"));
		// OAHttpGet.build appends the params as a query string, with the number as text and the
		// space as '+'.
		String get = OAHttpGet.build(AppDriver.SERVER + "get_user_badges.php", new OAHttpParams().add("user_id", 2).add("q", "a b"));
		assertTrue(get.endsWith("get_user_badges.php?user_id=2&q=a+b"));
		assertEquals(4, OAHttpRequest.JSONGet(get).getJSONArray("badges").length());
		// toAjax encodes a space as %20, unlike the '+' of the GET builder.
		assertEquals("roman%20forum", OANetworkUtil.toAjax("roman forum"));
		// decodeUtf8 turns both %20 and '+' into spaces and decodes multi-byte UTF-8 escapes; a
		// malformed escape such as a trailing '%' gives "".
		assertEquals("a b c/é", OAUrl.decodeUtf8("a%20b+c%2F%C3%A9"));
		assertEquals("", OAUrl.decodeUtf8("100%"));
	}

	@Test
	public void backgroundTasksReportTheirOutcome() throws Exception {
		// Each callback appends one tag; containsAll is used because the tasks may end in any
		// order.
		List<String> seen = new ArrayList<>();
		process(seen, null).execute();
		// Built with true, an OAAsyncProcess shows a dialog while it works.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		process(seen, new IOException()).execute();
		process(seen, new IdentificationException("600")).execute();
		// Three outcomes: no exception reaches onSucceed, IOException reaches onIOFail,
		// IdentificationException reaches onIdentificationFail.
		assertTrue(AppDriver.idleUntil(() -> seen.size() == 3));
		assertTrue(seen.containsAll(List.of("succeed", "io", "identification")));
		// The dialog is gone once the tasks have ended.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// OAAsyncTask hands doWork's result to onFinish.
		new OAAsyncTask<String>(activity, com.lordelio.R.string.connection) {
			protected String doWork() { return "done"; }
			protected void onFinish(String s) { seen.add(s); }
		}.execute();
		String image = "http://search-images.example/images/pyramids_tb.jpg";
		bitmapTask(seen, image).execute();
		// A null bitmap from doWork is reported through onIOFail, not as onSucceed(null): six tags
		// arrive and "bitmap io" is among them.
		bitmapTask(seen, null).execute();
		assertTrue(AppDriver.idleUntil(() -> seen.size() == 6));
		assertTrue(seen.containsAll(List.of("done", "bitmap", "bitmap io")));
	}

	@Test
	public void googleImageSearchGivesTheMatchingImages() {
		List<ArrayList<Object>> got = new ArrayList<>();
		// Arguments are the encoded query, the start "0" and the size "medium"; the listener gets
		// one list of OAGoogleImageBean per search.
		new OAGoogleImageBeanDownloader(got::add).execute(OANetworkUtil.toAjax("egypt pyramid"), "0", "medium");
		assertTrue(AppDriver.idleUntil(() -> got.size() == 1));
		OAGoogleImageBean first = (OAGoogleImageBean) got.get(0).get(0);
		assertEquals("Pyramids in the desert", first.GetTitle());
		assertTrue(first.GetThumbUrl().endsWith("pyramids_tb.jpg"));
		assertTrue(first.GetUrl().endsWith("pyramids.jpg"));
		// Starting at 8 for a query with a single match gives an empty list, not a failure.
		new OAGoogleImageBeanDownloader(got::add).execute("pyramid", "8", "medium");
		assertTrue(AppDriver.idleUntil(() -> got.size() == 2));
		assertTrue(got.get(1).isEmpty()); // one match: no second page
	}

	@Test
	public void googleImageSearchThatFailsLeavesTheScreenRunning() {
		List<ArrayList<Object>> got = new ArrayList<>();
		OAGoogleImageBeanDownloader search = new OAGoogleImageBeanDownloader(got::add);
		search.execute(OANetworkUtil.toAjax("100% cotton"), "0", "medium"); // the service refuses the stray '%'
		// The test waits for FINISHED rather than a callback, because a failed search hands
		// nothing to the listener and got stays empty.
		assertTrue(AppDriver.idleUntil(() -> search.getStatus() == AsyncTask.Status.FINISHED));
		assertTrue(got.isEmpty());
	}

	/**
	 * A task whose doWork throws the given exception, or nothing for null, and whose callbacks
	 * each append their own tag.
	 */
	private OAAsyncProcess process(List<String> seen, Exception fail) {
		return new OAAsyncProcess(activity, true) {
			public void doWork() throws IOException, IdentificationException {
				if (fail instanceof IOException) throw (IOException) fail;
				if (fail != null) throw (IdentificationException) fail;
			}
			public void onIOFail() { seen.add("io"); }
			public void onSucceed() { seen.add("succeed"); }
			public void onIdentificationFail() { seen.add("identification"); }
		};
	}

	private OAAsyncBitmapTask bitmapTask(List<String> seen, String url) {
		return new OAAsyncBitmapTask(activity, false, "") {
			// A null url makes doWork return null instead of fetching.
			protected Bitmap doWork() throws IOException { return url == null ? null : OABitmapHelper.getBitmapFromUrl(url); }
			protected void onIOFail() { seen.add("bitmap io"); }
			protected void onSucceed(Bitmap bmp) { seen.add(bmp != null ? "bitmap" : "null"); }
		};
	}
}
