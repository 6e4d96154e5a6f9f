package com.zenralin.resource;

import static android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lannotro.debug.OALog;
import com.lannotro.rendering.OABitmapHelper;
import com.zenralin.askedia.adapters.BaseHolder;
import com.zenralin.askedia.resources.LinkedCache;

/**
 * Class designed to fetch bitmap from LinkedCache.
 */
public class ImageLoader 
{
	private final String TAG = getClass().getName();
	
	private Context context;
	private LinkedCache cache; // The cache reference
	private Bitmap default_img; // Default image
	private int animation_res; // Animation to use
	
	// List Status
	private int scroll_state;
	
	/**
	 * Copies the settings once, so later changes to configs do not affect this loader.
	 */
	public ImageLoader(Context context, ImageLoaderConfigurations configs)
	{
		this.context = context;
		this.cache = configs.getCache();
		this.default_img = configs.getDefaultImage();
		this.animation_res = configs.getAnimationRes();
	}
	
	
	
	/**
	 * Syncs bitmap to corresponding ImageView. The synchronize mechanism
	 * use the adapter's pool of themes images views and will synchronize
	 * upon retrieving the bitmap static image to their internal image views.
	 * 
	 * @param url - The bitmap URL
	 * @param holder - Holder containing ImageView
	 * @param list_position - The current list position
	 * 
	 * @return void
	 */
	public void setImageView(final String url, final BaseHolder holder, final int list_position)
	{	
		// Fetch from cache
		Bitmap bm = (Bitmap) cache.getCachedObjectRaw(url);
		
		// Set bitmap if exists
		if(OABitmapHelper.isValid(bm))
		{	
			OALog.i(TAG, "syncSetImageBitmap", "BITMAP FOUND IN CACHE.");
			syncSetImageBitmap(url, bm, holder, list_position, null);
		}
		// Otherwise download asynchronously 
		else
		{	
			// Shows the default image at once, so a recycled holder does not keep the previous
			// row's bitmap.
			holder.iv.setImageBitmap(default_img);
			// While the list flings nothing is fetched, and the row keeps the default image until
			// setImageView runs again.
			if(!isListFlinging())
				asyncBitmapFetch(url, holder, list_position);
			else
				OALog.i(TAG, "syncSetImageBitmap", "LIST IS FLINGING"); 
		}
	}
	
	/**
	 * Asynchronously fetches bitmap that will be synced to the holder.
	 * 
	 * @param url
	 * @param holder
	 * @param list_position
	 */
	private void asyncBitmapFetch(final String url, final BaseHolder holder, final int list_position)
	{
		new AsyncTask<Void, Void, Bitmap>(){
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bm = null;
				try {
					bm = (Bitmap) cache.getCachedObject(url);
				} catch (Exception e) {
					OALog.e(TAG, "setImageView", e);
				}
				return bm;
			}
			
			@Override
			protected void onPostExecute(Bitmap bm)
			{
				// A failed or invalid fetch leaves the default image in place.
				if(bm != null)
				{
					// -1 means no animation. Bitmaps found in the cache take the synchronous path
					// and are never animated.
					Animation anim = (animation_res == -1) ? null : AnimationUtils.loadAnimation(context, animation_res);
					syncSetImageBitmap(url, bm, holder, list_position, anim);
				}
			}
		}.execute();
	}
	
	/**
	 * Responsible of stamping the bitmap to the assigned ImageView.
	 * 
	 * @param url
	 * @param bmp
	 * @param holder
	 * @param position
	 * @param anim
	 */
	private void syncSetImageBitmap(final String url, final Bitmap bmp, final BaseHolder holder, final int position, final Animation anim)
	{	
		// Synchronize on the holder, which may have been recycled for another list position.
		synchronized(holder)
		{
			// Drops the bitmap if the holder has since been rebound to another list position.
			if(holder.position == position)
			{	
				OALog.i(TAG, "syncSetImageBitmap", "GOOD POSITION, SETTING IMAGEVIEW.");	
				
				// Animate list only the first time. Otherwise it's annoying.
				if(anim != null)
				{
					OALog.i(TAG, "syncSetImageBitmap", "**** SETTING ANIMATION ****");
					// holder.url records the last animated url, so the same image arriving again
					// in this holder is not animated twice.
					if(holder.url == null || !holder.url.equals(url)){ // If not animated yet or url changed 
						holder.url = url; // Assign this url to holder
						holder.iv.setAnimation(anim); // Add the animation to the image view.
					}
				}

				// Assign the bitmap
				holder.iv.setImageBitmap(bmp);
			}
			else{
				OALog.i(TAG, "syncSetImageBitmap", "WRONG POSITION.");	
			}
		}
	}
	
	// Is list fling
    private boolean isListFlinging(){
    	return (scroll_state == SCROLL_STATE_FLING);
    }
    
    /**
     * Until this is set, scroll_state is 0, which is not SCROLL_STATE_FLING, so fetching is never
     * blocked.
     */
    public void setScrollState(int scroll_state)
    {
    	this.scroll_state = scroll_state;
    }
}
