/*
 * Checks the caches: OABaseCache and OAHandledBaseCache, the LRU bitmap caches, ImageLoader with a
 * LinkedCache, the soft caches keyed by list position, the per-user photo cache and
 * OAImageStoreHandler. holder() makes a row holder with an ImageView and a position, and shown()
 * reads back the bitmap an ImageView displays. Images come from IMG on the backend that reset
 * waits for. Loads that should arrive are awaited with AppDriver.idleUntil, and AppDriver.settle
 * is run before checking that a load did not arrive.
 */
package com.lannotro.resource;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;
import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.ImageView;

import com.lannotro.rendering.OABitmapHelper;
import com.zenralin.askedia.AppDriver;
import com.zenralin.askedia.adapters.BaseHolder;
import com.zenralin.askedia.resources.ExtendedBitmap;
import com.zenralin.askedia.resources.LinkedCache;
import com.zenralin.askedia.resources.MegaUserPhotoCache;
import com.zenralin.askediafree.R;
import com.zenralin.resource.ImageLoader;
import com.zenralin.resource.ImageLoaderConfigurations;
import com.zenralin.resource.LruBitmapCache;
import com.zenralin.test.BitmapFetchHandler;
import com.zenralin.test.BitmapFetcher;
import com.zenralin.test.BitmapSoftCache;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Caches of the library and the app's unused ones: hit, miss, shared downloads, flinging lists, positions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryCacheTest {
	/**
	 * Folder of the images the backend serves; a name it does not serve, such as nothing.jpg,
	 * gives no bitmap.
	 */
	private static final String IMG = "http://search-images.example/images/";
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void baseCachesKeepHitsRetryMissesAndShareARunningDownload() throws Exception {
		List<String> downloads = new ArrayList<>();
		// started tells the test the first download has begun; done keeps the slow download
		// blocked until released.
		CountDownLatch started = new CountDownLatch(1), done = new CountDownLatch(1);
		OABaseCache base = new OABaseCache() {
			public Object doDownloadWork(String url) {
				downloads.add(url);
				started.countDown();
				// Only "slow" blocks, so the second caller finds its download still running.
				if (url.equals("slow")) await(done);
				// "none" returns null as a failed download does; any other url gives itself
				// upper-cased.
				return url.equals("none") ? null : url.toUpperCase();
			}
		};
		Object[] other = new Object[1];
		// The first caller runs on its own thread and blocks inside doDownloadWork.
		Thread t = new Thread(() -> other[0] = base.getCachedObject("slow"));
		t.start();
		started.await();
		Thread me = Thread.currentThread(), release = new Thread(() -> { // the download ends only once this thread waits
			while (me.getState() != Thread.State.WAITING) Thread.onSpinWait();
			done.countDown();
		});
		release.setDaemon(true);
		release.start();
		assertEquals("SLOW", base.getCachedObject("slow")); // waits for the running download
		t.join();
		assertEquals("SLOW", other[0]);
		// A null result is not kept: asking again downloads again.
		assertNull(base.getCachedObject("none"));
		assertNull(base.getCachedObject("none"));
		// "slow" was downloaded once for two callers, "none" twice.
		assertEquals(Arrays.asList("slow", "none", "none"), downloads);

		OAHandledBaseCache handled = new OAHandledBaseCache() {
			public Object doDownloadWork(String url, Handler handler) {
				downloads.add(url);
				// Returns the handler it was given, so the cached value shows which call did the
				// download.
				return url.equals("none") ? null : handler;
			}
		};
		Handler handler = new Handler(Looper.getMainLooper());
		assertSame(handler, handled.getCachedObject("a", handler));
		// A hit returns the first call's handler even though this call passes null, and nothing is
		// downloaded.
		assertSame(handler, handled.getCachedObject("a", null));
		assertNull(handled.getCachedObject("none", handler));
		// Three downloads from before plus one for "a" and one for "none".
		assertEquals(5, downloads.size());
	}

	@Test
	public void lruBitmapCachesLoadOnMissAnswerHitsAndWaitWhileFlinging() {
		Map<String, Bitmap> loaded = new HashMap<>();
		OALruBitmapCache lru = new OALruBitmapCache(10, 160, 90);
		// process returns null on a miss and starts a load that reports the url and bitmap to the
		// listener.
		assertNull(lru.process(IMG + "guitar_tb.jpg", loaded::put));
		assertNull(lru.process(IMG + "nothing.jpg", loaded::put));
		assertTrue(AppDriver.idleUntil(() -> loaded.size() == 2));
		// A failed load still reports, with a null bitmap, which is why the map reached two
		// entries.
		assertNull(loaded.get(IMG + "nothing.jpg"));
		// A hit returns the same bitmap object the listener received.
		assertSame(loaded.get(IMG + "guitar_tb.jpg"), lru.process(IMG + "guitar_tb.jpg", loaded::put));
		// While the list flings, a miss starts no load: after settle nothing has arrived for
		// violin.
		lru.setScrollState(SCROLL_STATE_FLING);
		assertNull(lru.process(IMG + "violin_tb.jpg", loaded::put));
		AppDriver.settle();
		assertFalse(loaded.containsKey(IMG + "violin_tb.jpg"));

		LruBitmapCache app = new LruBitmapCache(10, 160, 90);
		// The app's LruBitmapCache behaves the same, and once loaded its hit needs no listener.
		assertNull(app.process(IMG + "violin_tb.jpg", loaded::put));
		assertTrue(AppDriver.idleUntil(() -> loaded.containsKey(IMG + "violin_tb.jpg")));
		assertSame(loaded.get(IMG + "violin_tb.jpg"), app.process(IMG + "violin_tb.jpg", null));
	}

	@Test
	public void imageLoaderShowsTheDefaultThenTheImageOfItsOwnRowOnly() {
		Bitmap fallback = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The cache downloads through getBitmapFromUrl and keeps null for any failure.
		LinkedCache cache = new LinkedCache(10) {
			public Object doDownloadWork(String url) {
				try { return OABitmapHelper.getBitmapFromUrl(url); } catch (Exception e) { return null; }
			}
		};
		ImageLoader loader = new ImageLoader(activity, new ImageLoaderConfigurations().setCache(cache).setDefaultImage(fallback));
		BaseHolder row = holder(0), moved = holder(1);
		// setImageView takes the url, the holder and the row's position; it shows the default at
		// once and the image later.
		loader.setImageView(IMG + "guitar_tb.jpg", row, 0);
		loader.setImageView(IMG + "violin_tb.jpg", moved, 1);
		assertSame(fallback, shown(row.iv));
		moved.position = 7; // recycled for another row before its image came
		assertTrue(AppDriver.idleUntil(() -> shown(row.iv) != fallback));
		// Waits until the violin bitmap is cached and its result delivered; the holder's position
		// no longer matches, so it keeps the default.
		AppDriver.idleUntil(() -> cache.getCachedObjectRaw(IMG + "violin_tb.jpg") != null);
		AppDriver.settle();
		assertSame(fallback, shown(moved.iv));
		BaseHolder again = holder(2);
		loader.setImageView(IMG + "guitar_tb.jpg", again, 2); // hit: set at once
		// Both rows show the same bitmap object.
		assertSame(shown(row.iv), shown(again.iv));
	}

	@Test
	public void softCachesFetchPerPositionAndLaterWhenTheListStops() {
		// Placeholder shown until a fetch ends.
		ColorDrawable none = new ColorDrawable(0);
		BitmapSoftCache soft = new BitmapSoftCache();
		BaseHolder row = holder(5), flung = holder(6);
		soft.setImageView(IMG + "guitar_tb.jpg", row, 5, SCROLL_STATE_IDLE, none);
		// While flinging only the placeholder is set; the fetch waits for processImageFetching.
		soft.setImageView(IMG + "violin_tb.jpg", flung, 6, SCROLL_STATE_FLING, none);
		assertSame(none, row.iv.getDrawable());
		assertTrue(AppDriver.idleUntil(() -> row.iv.getDrawable() instanceof BitmapDrawable));
		assertSame(none, flung.iv.getDrawable());
		// Runs the fetches put off while flinging, as when the list stops.
		soft.processImageFetching();
		assertTrue(AppDriver.idleUntil(() -> flung.iv.getDrawable() instanceof BitmapDrawable));
		BaseHolder again = holder(5);
		// Position 5 is cached, so its bitmap is shown at once even while flinging.
		soft.setImageView(IMG + "guitar_tb.jpg", again, 5, SCROLL_STATE_FLING, none);
		assertSame(shown(row.iv), shown(again.iv));

		// BitmapFetcher reads the position from tag_0 and the url from tag_1, and stores the
		// bitmap in cache under that position.
		SparseArray<SoftReference<Bitmap>> cache = new SparseArray<>();
		ImageView iv = new ImageView(activity);
		iv.setTag(R.string.tag_0, 3);
		iv.setTag(R.string.tag_1, IMG + "moon-night_tb.jpg");
		new Thread(new BitmapFetcher(new BitmapFetchHandler(cache), cache, iv)).start();
		assertTrue(AppDriver.idleUntil(() -> iv.getDrawable() != null));
		// The cache holds the same bitmap object the view shows, under position 3.
		assertSame(cache.get(3).get(), shown(iv));

		List<ExtendedBitmap> sorted = new ArrayList<>(Arrays.asList(new ExtendedBitmap(2, "b", null), new ExtendedBitmap(0, "a", null)));
		// A null comparator means the elements' natural order, which puts the one built with 0
		// first.
		sorted.sort(null);
		assertEquals("a", sorted.get(0).getUrl());
	}

	@Test
	public void userPhotoCacheDownloadsOncePerUser() throws Exception {
		MegaUserPhotoCache photos = new MegaUserPhotoCache();
		// A user id gives a SoftReference to a valid bitmap.
		SoftReference<Bitmap> alice = photos.getCachedObject("1");
		assertTrue(OABitmapHelper.isValid(alice.get()));
		// The second call for the same user returns the same reference, so it downloads once;
		// another user gets its own.
		assertSame(alice, photos.getCachedObject("1"));
		assertNotSame(alice, photos.getCachedObject("2"));
	}

	@Test
	public void imageStoreSavesToTheAppDirAndTheMediaStore() {
		// Files go into this folder under external storage with this extension.
		OAImageStoreHandler store = new OAImageStoreHandler(activity, "/Askedia/temp", ".jpg");
		// A null bitmap gives a null URI and writes nothing.
		assertNull(store.processBitmap(null));
		Uri uri = store.processBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
		assertNotNull(uri);
		File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "Askedia/temp").listFiles();
		// Exactly one file was written; deleteFile removes the one last saved.
		assertEquals(1, saved.length);
		store.deleteFile();
		assertFalse(saved[0].exists());
	}

	private BaseHolder holder(int position) {
		// A new row holder with its own ImageView and position, as an adapter makes one.
		BaseHolder h = new BaseHolder();
		h.iv = new ImageView(activity);
		h.position = position;
		return h;
	}

	private static Bitmap shown(ImageView iv) {
		// null when the view shows no bitmap, such as the ColorDrawable placeholder.
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
	}

	@Test
	public void imageStoreThatCannotSaveGivesNoUri() throws Exception {
		File external = android.os.Environment.getExternalStorageDirectory();
		external.mkdirs();
		assertTrue(new File(external, "Full").createNewFile()); // a file where the folder would go: nothing can be written
		// When writing fails, processBitmap gives null instead of a URI.
		assertNull(new OAImageStoreHandler(activity, "/Full/temp", ".jpg").processBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
	}

	private static void await(CountDownLatch latch) {
		// Makes the interrupt unchecked, since the doDownloadWork override above declares no
		// checked exceptions.
		try { latch.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}
}
