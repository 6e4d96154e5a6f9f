/*
 * The same download-once cache as BaseCache, without the Handler or logging, plus
 * getCachedObjectRaw for a lookup that never waits or downloads. A per-URL latch makes a second
 * caller wait for a running download, and doDownloadWork is the hook whose result gets stored.
 */
package com.zenralin.askedia.resources;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class Cache {

	private final String TAG = getClass().getName();
	private ConcurrentHashMap<String, Object> cache;
	private ConcurrentHashMap<String, CountDownLatch> queued_downloads;

	public Cache() {
		cache = new ConcurrentHashMap<String, Object>();
		queued_downloads = new ConcurrentHashMap<String, CountDownLatch>();
	}

	/**
	 * 
	 * @param url
	 * @return an object which has been downloaded, null if not existing.
	 */
	public Object getCachedObjectRaw(String url) {
		return cache.get(url);
	}
	
	/**
	 * 
	 * @param url
	 * @return an object which has been downloaded or a new one.
	 * You must not call this methode in UI Thread.
	 */
	public Object getCachedObject(String url) throws InterruptedException {
		CountDownLatch complete_event = queued_downloads.get(url);

		if (complete_event != null) {
			// Blocks until the running download counts down; if that download produced nothing,
			// the code below starts a new one.
			complete_event.await();
		}

		Object object = cache.get(url);
		if (object == null) {
			object = startDownload(url);
		}

		return object;
	}
	
	private Object startDownload(String url) {
		CountDownLatch complete_event = new CountDownLatch(1);
		queued_downloads.put(url, complete_event);

		Object object = doDownloadWork(url);
		// ConcurrentHashMap rejects null values
		if (object != null) {
			cache.put(url, object);
		}
		queued_downloads.remove(url);
		// Released whether or not an object was stored, so waiters go on to re-check the cache.
		complete_event.countDown();

		return object;
	}

	public Object doDownloadWork(String url) {
		// Returns null by default, so without an override only set() puts anything in this cache.
		return null;
	}

	public ConcurrentHashMap<String, Object> getCache() {
		return this.cache;
	}

	public void set(String key, Object object) {
		this.cache.put(key, object);
	}
}
