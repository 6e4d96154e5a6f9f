/*
 * Keeps downloaded objects by URL and makes concurrent requests for the same URL wait for one
 * download instead of starting another. getCachedObject waits on a per-URL latch if one exists,
 * then reads the cache. On a miss it runs startDownload, which publishes a latch, calls the
 * overridable doDownloadWork with the given Handler, and releases any waiters. Calls can block, so
 * they belong off the UI thread.
 */
package com.zenralin.askedia.resources;

import android.os.Handler;

import com.lannotro.debug.OALog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class BaseCache
{
	private final String TAG = getClass().getName();
	private ConcurrentHashMap<String, Object> cache;
	/**
	 * Holds a latch for a URL only while a download for it is running.
	 */
	private ConcurrentHashMap<String, CountDownLatch> queued_downloads;

	
	public BaseCache()
	{
		cache = new ConcurrentHashMap<String, Object>();
		queued_downloads = new ConcurrentHashMap<String, CountDownLatch>();
	}

    public Object getCachedObject(String url, Handler handler) throws InterruptedException
    {
        CountDownLatch complete_event = queued_downloads.get(url);
        
        if(complete_event != null)
        {
        	OALog.i(TAG, "getCachedObject", "URL: " + url + " ALREADY DOWNLOADING.");
        	OALog.i(TAG, "getCachedObject", "WAITING FOR DOWNLOAD COMPLETE SIGNAL.");
            // Example: thread A is downloading X; thread B finds A's latch and sleeps here. When A
            // stores the result and counts down, B falls through and finds X in the cache.
            complete_event.await();
            OALog.i(TAG, "getCachedObject", "DOWNLOAD COMPLETE SIGNAL RECIEVED.");
        }
        
        Object valid_object = cache.get(url);
        
        if (valid_object != null)
        {
        	OALog.i(TAG, "getCachedObject", "URL: " + url + " OBJECT (" + valid_object.toString() +") FOUND IN CACHE MEMORY.");
        }
        else
        {
        	OALog.i(TAG, "getCachedObject", "START DOWNLOADING URL: " + url + ".");
        	// A miss also covers a download that just failed: a null result is never stored, so a
        	// woken waiter starts its own download.
        	valid_object = startDownload(url, handler);
        	
        	if (valid_object != null)
            {
            	OALog.i(TAG, "getCachedObject", "DONE DOWNLOADING URL " + url + " TO OBJECT (" + valid_object.toString() + ").");
            }
        }
        
        return valid_object;
    }

    private Object startDownload(String url, Handler handler)
    {
        CountDownLatch complete_event = new CountDownLatch(1);
        queued_downloads.put(url, complete_event);
        
        Object valid_object = doDownloadWork(url, handler);
        
        // ConcurrentHashMap rejects null values, so a failed download leaves no entry.
        if(valid_object != null)
        {
            cache.put(url, valid_object);
        }
        // The latch is removed and counted down whether or not an object was produced, so waiters
        // wake in either case.
        queued_downloads.remove(url);
        complete_event.countDown();
        
        return valid_object;
    }

    public Object doDownloadWork(String url, Handler handler)
    {
        // Returns null by default, so downloads store nothing unless this method is overridden;
        // only Set fills the cache otherwise.
        return null;
    }
    
    public ConcurrentHashMap<String, Object> getCache()
    {
    	return this.cache;
    }
    
    /**
     * Writes directly and bypasses the latches; ConcurrentHashMap throws NullPointerException for
     * a null key or object.
     */
    public void Set(String key, Object object)
    {
    	this.cache.put(key, object);
    }
}
