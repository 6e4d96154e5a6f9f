/*
 * A bounded version of the download-once cache: entries live in a synchronized, insertion-ordered
 * map that drops its oldest entry once max_size is exceeded. getCachedObject waits on a per-URL
 * latch if a download is running, returns a cached hit, or runs startDownload. startDownload
 * publishes a latch, calls the overridable doDownloadWork and stores any non-null result.
 */
package com.zenralin.askedia.resources;

import com.lannotro.debug.OALog;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class LinkedCache
{
    private final String TAG = getClass().getName();
    private Map<String, Object> cache;
    private Map<String, CountDownLatch> queued_downloads;

    public LinkedCache(final int max_size)
    {
        // The LinkedHashMap keeps insertion order, so eviction follows the order of puts, not of
        // reads. With max_size 40, the 41st put drops the first URL stored, even if it was just
        // read.
        this.cache = Collections.synchronizedMap(new LinkedHashMap<String, Object>()
        {
            // Runs after every put; since each put adds at most one entry, removing one eldest
            // entry whenever size exceeds max_size keeps the map at max_size entries or fewer.
            protected boolean removeEldestEntry(Map.Entry eldest) { return size() > max_size; }
        });

        this.queued_downloads = new ConcurrentHashMap<String, CountDownLatch>();
    }

    /**
     *
     * @param url
     * @return an object which has been downloaded, null if not existing.
     */
    public Object getCachedObjectRaw(String url) { return cache.get(url); }

    /**
     *
     * @param url
     * @return an object which has been downloaded or a new one.
     * You must not call this methode in UI Thread.
     */
    public Object getCachedObject(String url) throws  InterruptedException
    {
        // complete_event is only non-null while a download is running.
        //  {{{ Checking for an already started download }}}
        CountDownLatch complete_event = this.queued_downloads.get(url);
        if(complete_event != null)
        {
            // Wakes when the running download finishes; the entry it stored may have been evicted
            // by then, which leads to a fresh download below.
            complete_event.await();
        }

        // Retrieving from cache
        Object object = this.cache.get(url);
        if (object != null)
        {
            OALog.i(TAG, "getCachedObject", "OBJECT FOUND IN CACHE!");
        }
        else
        {
            OALog.i(TAG, "getCachedObject", "START DOWNLOADING OBJECT!");
            // A miss, including one after a failed or evicted download, runs a new download on the
            // calling thread.
            object = startDownload(url);

        }

        return object;
    }

    private Object startDownload(String url)
    {
        CountDownLatch complete_event = new CountDownLatch(1);
        this.queued_downloads.put(url, complete_event);

        Object object = this.doDownloadWork(url);
        if(object != null)
        {
            cache.put(url, object);
        }

        // The latch is released whether or not an object was stored, so waiters also wake on a
        // null result.
        this.queued_downloads.remove(url);
        complete_event.countDown();

        return object;
    }

    /**
     * Returns null by default, so nothing is stored unless a subclass overrides it or set() is
     * used.
     */
    public Object doDownloadWork(String url) { return null; }

    /**
     * Clears the downloads cache
     */
    public void clear()
    {
        // Removes only the stored objects; running downloads keep their latches and still store
        // their results after the clear.
        if(this.cache != null)
        {
            this.cache.clear();
        }
    }

    //======================================================================
    /// ACCESSORS
    //======================================================================
    public Map<String, Object> getCache() { return this.cache; }

    /**
     * Goes through the same size limit, so a set can evict the oldest entry.
     */
    public void set(String key, Object object) {  this.cache.put(key, object); }

}
