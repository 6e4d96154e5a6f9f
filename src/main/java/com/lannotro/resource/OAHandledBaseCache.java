/*
 * Same per-URL download coordination as OABaseCache, but doDownloadWork also receives a Handler,
 * and an interrupted wait throws InterruptedException to the caller instead of returning null.
 * Lookups, waits and downloads are logged.
 */
package com.lannotro.resource;

import android.os.Handler;

import com.lannotro.debug.OALog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class OAHandledBaseCache {
	private final String TAG = this.getClass().getName();
	private ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();
	private ConcurrentHashMap<String, CountDownLatch> queued_downloads = new ConcurrentHashMap<String, CountDownLatch>();

	public Object getCachedObject(String url, Handler handler) throws InterruptedException {
		CountDownLatch complete_event = queued_downloads.get(url);
		
		if (complete_event != null) {
			OALog.i(TAG, "getCachedObject", "URL: " + url + " ALREADY DOWNLOADING.");
			OALog.i(TAG, "getCachedObject", "WAITING FOR DOWNLOAD COMPLETE SIGNAL.");
			complete_event.await();
			OALog.i(TAG, "getCachedObject", "DOWNLOAD COMPLETE SIGNAL RECIEVED.");
		}

		Object obj = cache.get(url);
		if (obj != null){
			OALog.i(TAG, "getCachedObject", "URL: " + url + " OBJECT ("+ obj.toString() +") FOUND IN CACHE MEMORY.");
		}else{
			OALog.i(TAG, "getCachedObject", "START DOWNLOADING URL: " + url + ".");
			// The download runs on the calling thread; a null result is not cached, so a later
			// call for the same URL downloads again.
			obj = startDownload(url, handler);
			if(obj != null){
				OALog.i(TAG, "getCachedObject", "DONE DOWNLOADING URL " + url + " TO OBJECT ("+ obj.toString() +").");
			}
		}
		
		return obj;
	}

	private Object startDownload(String url, Handler handler) {
		CountDownLatch complete_event = new CountDownLatch(1);
		queued_downloads.put(url, complete_event);
		Object obj = doDownloadWork(url, handler);
		if (obj != null) {
			cache.put(url, obj);
		}
		// The latch leaves the map before it is released, so woken waiters fall through to the
		// cache read, which holds the object only when it was non-null.
		queued_downloads.remove(url);
		complete_event.countDown();
		return obj;
	}

	public Object doDownloadWork(String url, Handler handler) {
		return null;
	};

	public ConcurrentHashMap<String, Object> getCache() {
		return cache;
	}

	public void Set(String key, Object obj) {
		cache.put(key, obj);
	}
}
