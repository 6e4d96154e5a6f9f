package com.lannotro.resource;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.lannotro.debug.OALog;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.rendering.OABitmapHelper;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;

/**
 * Fetches bitmaps on five pooled threads and keeps them in an LRU bounded by bytes. Results are
 * posted back through a Handler.
 */
public class OALruBitmapCache {
	private final String TAG = this.getClass().getName();
	private final LruCache<String, Bitmap> cache;
	private final ExecutorService executor = Executors.newFixedThreadPool(NOF_THREADS);
	private final ConcurrentMap<String, CountDownLatch> process_queue = new ConcurrentHashMap<String, CountDownLatch>();

	private int scroll_state;

	private static final int BYTES = 4;
	private static final int NOF_THREADS = 5;
	
	/**
	 * This is the cache constructor, it stores and retrieves bitmap requested by
	 * the OAImageLoader.
	 * 
	 * @param nof_bitmaps
	 *            nof_bitmaps is the number of bitmaps the cache should hold;
	 *            the cache would have a maximum size of
	 *            nof_bitmaps * bmp_width * bmp_height * 4 bytes.
	 * @param bmp_width
	 *            the width of a bitmap in pixels.
	 * @param bmp_height
	 *            the height of a bitmap in pixels.
	 * 
	 */

	public OALruBitmapCache(int nof_bitmaps, int bmp_width, int bmp_height) {
		// The budget assumes 4 bytes per pixel, e.g. 20 bitmaps of 100x100 gives 800000 bytes.
		// Large arguments overflow int.
		final int cacheSize = nof_bitmaps * bmp_width * bmp_height * BYTES;
		cache = new LruCache<String,Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Must use the same unit as cacheSize, bytes, so each entry is charged its real
				// row bytes times height.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * <b>NOTE<b>: ONLY CALLED IN THE GET_VIEW OF YOUR BASE ADAPTER if you want
	 * to synchronously access the bitmap in the cache regardless if it is
	 * flinging or not.
	 */
	public Bitmap process(String url, OAImageListener callback) {
		// Returns null on a miss and the bitmap arrives through callback. No load starts while
		// flinging, so callers call again once scrolling stops.
		Bitmap bm = cache.get(url);

		if (bm != null) {
			OALog.i(TAG, "process", "NO THREAD EXECUTED, BITMAP FOUND IN CACHE.");
		} else if (!isListFlinging()) {
			this.loadBitmap(url, callback);
		}
		return bm;
	}
	
	public void loadBitmap(String url, OAImageListener callback) {
		final String url_copy = url;
		final OAImageListener callback_copy = callback;

		// The Handler binds to the calling thread's Looper. loadBitmap must run on a Looper
		// thread, and onImageLoaded runs there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback_copy.onImageLoaded(url_copy, (Bitmap) message.obj);
			}
		};

		// execute the thread to retrieve the bitmap in the url.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// wait the download queue for the specified url.
				putRequestOnDownloadQueue(url_copy);
				
				Bitmap bm = getBitmapFromCache(url_copy);
				
				if (bm == null) {
					OALog.d(TAG, "loadBitmap", "THREAD EXECUTED, START DOWNLOADING BITMAP!");
					CountDownLatch latch = new CountDownLatch(1);
					process_queue.put(url_copy, latch);

					bm = doDownloadWork(url_copy);

					synchronized (cache) {
						if (bm != null) {
							cache.put(url_copy, bm);
						}
					}
					// Released only after the put, so a task waiting on this url finds the bitmap
					// in the cache.
					process_queue.remove(url_copy);
					latch.countDown();
				} else {
					OALog.e(TAG, "loadBitmap", "THREAD EXECUTED, BITMAP FOUND IN CACHE!");
				}
				// The callback is sent even when bm is null.
				Message msg = handler.obtainMessage(0, bm);
				handler.sendMessage(msg);
			}
			
			// Waits for any download of this url already in flight before checking the cache.
			private void putRequestOnDownloadQueue(String url_copy){
				CountDownLatch latch = process_queue.get(url_copy);
				if (latch != null) {
					try {
						latch.await();
					} catch (InterruptedException e) {
						OALog.e(TAG, "putOnDownloadQueue", e);
					}
				}
			}
		});
	}

	private Bitmap getBitmapFromCache(String url) {
		Bitmap bm;
		synchronized (cache) {
			bm = cache.get(url);
		}
		return bm;
	}

	public Bitmap doDownloadWork(String url) {
		Bitmap bitmap;

		try {
			HttpEntity entity = OAHttpRequest.entityGet(url);
			// Undecodable or zero-sized images become null and are never cached.
			bitmap = BitmapFactory.decodeStream(entity.getContent());
			entity.consumeContent();
			// returns null for invalid bitmaps
			bitmap = OABitmapHelper.isValid(bitmap) ? bitmap : null;
		} catch (IOException e) {
			OALog.i(TAG, "doDownloadWork", "@@@ IOEXCEPTION @@@ URL:" + url + ", IMAGE NOT FOUND IN DATABASE.");
			bitmap = null;
		}
		return bitmap;
	}

	private boolean isListFlinging() {
		// Only SCROLL_STATE_FLING suppresses loading. The idle and touch-scroll states both load.
		return scroll_state == SCROLL_STATE_FLING;
	}

	public void setScrollState(int scroll_state) {
		this.scroll_state = scroll_state;
	}
	
}
