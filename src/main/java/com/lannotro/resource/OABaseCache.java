/*
 * Caches objects by URL, loading misses on the calling thread through doDownloadWork, which
 * subclasses override; the base version returns null. A per-URL latch in queued_downloads lets
 * later callers wait for a running download rather than start another.
 */
package com.lannotro.resource;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class OABaseCache {
	private final String TAG = this.getClass().getName();
	private ConcurrentHashMap<String, Object> cache = new ConcurrentHashMap<String, Object>();
	private ConcurrentHashMap<String, CountDownLatch> queued_downloads = new ConcurrentHashMap<String, CountDownLatch>();

	public Object getCachedObject(String url) {
		CountDownLatch complete_event = queued_downloads.get(url);
		
		if (complete_event != null) {
			try {
				complete_event.await();
			} catch (InterruptedException e) {
				return null;
			}
		}

		Object obj = cache.get(url);
		if (obj == null) {
			obj = startDownload(url);
		}
		return obj;
	}

	private Object startDownload(String url) {
		CountDownLatch complete_event = new CountDownLatch(1);
		queued_downloads.put(url, complete_event);
		Object obj = doDownloadWork(url);
		if (obj != null) {
			cache.put(url, obj);
		}
		// The latch is removed before countDown so woken waiters read the cache, and a null result
		// is not cached, so the next lookup retries.
		queued_downloads.remove(url);
		complete_event.countDown();
		return obj;
	}

	public Object doDownloadWork(String url) {
		return null;
	};

	public ConcurrentHashMap<String, Object> getCache() {
		return cache;
	}

	public void Set(String key, Object obj) {
		cache.put(key, obj);
	}
}
