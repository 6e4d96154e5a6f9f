package com.zenralin.resource;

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
 * Asynchronous Bitmap getter, relies on the network, synchronizes waiting threads.
 */
public class LruBitmapCache {
	
	private final String TAG = getClass().getName();
	// Thread pools
	private final ExecutorService executor;
	private final LruCache<String, Bitmap> cache;
	private final ConcurrentMap<String, CountDownLatch> process_queue;
	
	// Constants
	private static final int NOF_THREADS = 5;
	private static final int BYTES = 4; // 32bits images used
	
	// List Status
	private int scroll_state;
	
	// Constructor mechanism for automatically handling memory by knowing
	// the list of elements that will be loaded in the cache.
	public LruBitmapCache(int nof_adapter_items, int item_width, int item_height)
	{
		// At most 5 downloads run at once. Further requests wait in the executor's queue.
		this.executor = Executors.newFixedThreadPool(NOF_THREADS);
		this.process_queue = new ConcurrentHashMap<String, CountDownLatch>();
		
		// Budget in bytes. For example, 20 items of 100x100 at 4 bytes come to 800,000. The
		// product is an int, so very large inputs overflow.
		int cache_size = nof_adapter_items * item_width * item_height * BYTES;
		this.cache = new LruCache<String, Bitmap>(cache_size)
		{
			// Sizes are counted in bytes so they match cache_size.
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Return size of a bitmap in bytes
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	
	public Bitmap process(String url, ImageListener callback)
	{
		Bitmap bm = cache.get(url);
		
		if(bm != null){
			OALog.i(TAG, "process", "NO THREAD EXECUTED, BITMAP FOUND IN CACHE.");
		}
		// IF NOT LOADED : AND LIST NOT FLINGING => ASK FOR A THREAD TO FETCH THE DESIRED IMAGE
		else if(!isListFlinging())
		{
			// Returns null in this case too, and the bitmap arrives later through callback. While
			// the list flings, nothing is requested.
			loadBitmap(url, callback);
			bm = null;
		}
		
		return bm;
	}
	
	public Bitmap loadBitmap(final String url, final ImageListener callback)
	{
		// Built on the calling thread, which therefore needs a Looper. The callback runs on that
		// thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg)
			{
				callback.onImageLoaded(url, (Bitmap) msg.obj);
			}
		};
		
		// Ask the executor to execute a runnable
	    executor.execute(new Runnable(){

			// Waiting first lets a repeated request for the same url pick up the earlier download
			// from the cache instead of fetching it again.
			@Override
			public void run() {
				// Wait for any downloading threads to finish.
				putRequestOnDownloadQueue(url);
				
				// Try to get the bitmap from cache.
				Bitmap bm = getBitmapFromCache(url);
				
				// Bitmap not loaded and not in cache?
				if(bm == null)
				{
					OALog.d(TAG, "loadBitmap", "THREAD EXECUTED, START DOWNLOADING BITMAP!");
					
					// Put a countdown latch for any other request that might come to the same bitmap
					CountDownLatch latch = new CountDownLatch(1);
					// Registered before downloading, so later requests for this url block on it in
					// putRequestOnDownloadQueue.
					process_queue.put(url, latch);
					
					// Do the work
					bm = doDownloadWork(url);
					
					// Put the downloaded or uncached bitmap into cache
					synchronized(cache)
					{
						if(bm != null)
							cache.put(url, bm);
					}

					// No longer need the latch
					process_queue.remove(url); 
					// Released waiters re-read the cache. If this download failed, each of them
					// downloads again on its own.
					latch.countDown();
				}
				else{
					OALog.e(TAG, "loadBitmap", "THREAD EXECUTED, BITMAP FOUND IN CACHE!");
				}
				
				// Send a handler message to pass the bitmap.
				Message msg = handler.obtainMessage(0, bm);
				// bm may be null, and the callback is called anyway.
				handler.sendMessage(msg);
				
			} // end run method
			
			
			// Blocks until a download already running for this url has finished.
			private void putRequestOnDownloadQueue(String url)
			{
				CountDownLatch download_queue_key = process_queue.get(url);
				if(download_queue_key != null)
				{
					try {
						// synchronously wait for the previous thread to finish.
						download_queue_key.await();
					} catch (InterruptedException e) {
						// When interrupted, it stops waiting and carries on as though no download
						// were running.
						OALog.e(TAG, "putOnDownloadQueue", e);
					}
				}
			} // end putRequest method
	    }); // end execute
		// Always null. The result is delivered only through callback.
		return null;
	}

	/**
	 * Synchronized access to cache.
	 * @param url
	 * @return
	 */
	private Bitmap getBitmapFromCache(String url)
	{
		synchronized(cache)
		{
			return cache.get(url);
		}
	}
	
	public Bitmap doDownloadWork(String url)
	{
		HttpEntity temp_entity;
		Bitmap bm = null;
		
		try {
			temp_entity = OAHttpRequest.entityGet(url);
			bm = BitmapFactory.decodeStream(temp_entity.getContent());
			// Undecodable or invalid data gives null, which is never cached.
			if(!OABitmapHelper.isValid(bm))
				bm = null;
			
		} catch (IOException e) {
			// Network errors also give null.
			OALog.i(TAG, "doDownloadWork", "@@@ IOEXCEPTION @@@"+
					" URL:" + url + ", IMAGE NOT FOUND IN DATABASE.");
		}
		
		return bm;
	}

    // Is list fling
    private boolean isListFlinging(){
    	return (scroll_state == SCROLL_STATE_FLING);
    }
    
    public void setScrollState(int scroll_state)
    {
    	this.scroll_state = scroll_state;
    }
}
