/*
 * Caches objects by URL key as soft references in a concurrent map, fetching on a miss through the
 * subclass's doDownloadWork. getCachedObject first waits on any latch another thread registered in
 * startDownload for that key, then downloads again if the entry is absent or the garbage collector
 * has cleared it. startDownload stores the result before removing and releasing the latch, so
 * woken threads find the entry already in the map.
 */
package com.zenralin.askedia.resources;

import com.lannotro.debug.OALog;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public abstract class MegaSoftCache<T> {

	private final String TAG = this.getClass().getName();
	private final Map<String,  SoftReference<T>> cache;
	private final Map<String, CountDownLatch> queued_downloads;
	
	public MegaSoftCache() {
		this.cache = new ConcurrentHashMap<String, SoftReference<T>>();
		this.queued_downloads = new ConcurrentHashMap<String, CountDownLatch>();
	}
	
	public SoftReference<T> getCachedObjectRaw(String url) {
		OALog.i(TAG, "getCachedObjectRaw", "OBJECT FOUND IN RAW CACHE!");
		return cache.get(url);
	}

	public SoftReference<T> getCachedObject(String url) throws InterruptedException {

		CountDownLatch complete_event = queued_downloads.get(url);

		if (complete_event != null) {
			complete_event.await(); // WAIT TILL OTHER THREAD DOWNLOADED THE OBJECT
		}

		SoftReference<T> obj = cache.get(url);

		if (obj != null && obj.get() != null) {
			OALog.i(TAG, "getCachedObject", "OBJECT FOUND IN CACHE!");
		} else {
			OALog.i(TAG, "getCachedObject", "START DOWNLOADING OBJECT!");
			obj = startDownload(url);
		}

		return obj;
	}
	
	protected SoftReference<T> startDownload(String url) {

		CountDownLatch complete_event = new CountDownLatch(1);
		queued_downloads.put(url, complete_event);

		SoftReference<T> obj = doDownloadWork(url);
		cache.put(url, obj);

		queued_downloads.remove(url);
		complete_event.countDown();

		return obj;
	}
	
	public Map<String,  SoftReference<T>> getSoftCache() {
		return cache;
	}

	/**
	 * Must not return null, because ConcurrentHashMap.put in startDownload rejects null values.
	 */
	public abstract SoftReference<T> doDownloadWork(String url);
}
