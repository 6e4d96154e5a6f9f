/*
 * Fills ImageViews with bitmaps from a LinkedCache, showing a cached bitmap at once and otherwise
 * loading it on an AsyncTask. The first setImageView serves a single view and shows a default
 * bitmap until the load ends. The second serves recycled list rows: it skips loading while the
 * list flings, and through syncSetImageBitmap it applies a late bitmap only if the holder still
 * has the position the load was started for. getCachedObjectRaw makes the immediate check on the
 * calling thread, and getCachedObject makes the background load.
 */
package com.zenralin.askedia.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lannotro.debug.OALog;
import com.lannotro.rendering.OABitmapHelper;
import com.zenralin.askedia.adapters.BaseHolder;
import com.zenralin.askedia.resources.LinkedCache;
import com.zenralin.rendering.DefaultBitmaps;

public class CacheHelper {
    private static final String TAG = "CacheHelper";
    
    /**
     * Set a non-pooled image view with cache process
     * @param url the image's url
     * @param cache the cache
     * @param iv the image view
     * @param default_pic default pic while waiting
     */
    public static void setImageView(String url, final LinkedCache cache, final ImageView iv, Bitmap default_pic) {
        /** Try to find object in cache first */
        final String       url_f        = url;
        // The raw lookup runs on the calling thread, and OABitmapHelper.isValid decides whether
        // the result can be shown; a null or rejected bitmap takes the async path.
        final Bitmap       pic          = (Bitmap) cache.getCachedObjectRaw(url_f);
        if (OABitmapHelper.isValid(pic))
            /** Found in cache, so set the imageview directly */
            iv.setImageBitmap(pic);
        else {
            /** Not in cache, show default pic and load it asynchronously */
            iv.setImageBitmap(default_pic);
            // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
            // view is touched only from the main thread.
            AsyncTask<Void, Void, Bitmap> bitmapLoader = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap pic = null;
                    try {
                        // Exceptions from the cache are logged and become a null result, which
                        // leaves the default bitmap in place.
                        pic = (Bitmap) cache.getCachedObject(url_f);
                    }
                    catch (Exception e) {
                        OALog.e(TAG, "setImageView", e);
                    }
                    return pic;
                };
                
                @Override
                protected void onPostExecute(Bitmap result) {
                    /** might be invalid if an exception has occured */
                    if (result != null)
                        iv.setImageBitmap(result);
                };
            };
            
            // AsyncTask requires execute() to be called on the main thread.
            bitmapLoader.execute();
        }
    }
    
    /**
     * Set the image view of a pooled object
     * @param url the image's url
     * @param cache the cache
     * @param holder the question holder to set imageview
     * @param position the current position (IMPORTANT IN POOLING CONTEXT TO CHECK USER HAS NOT CHANGE CURRENT DISPLAYED OBJECT)
     * @param scroll_state the list scroll state; nothing is loaded while flinging
     * @param anim animation to play when the bitmap arrives asynchronously
     */
    public static void setImageView(String url, final LinkedCache cache, final BaseHolder holder, final int position, final int scroll_state, final Animation anim) {
        /** Try to find object in cache first */
        Bitmap       default_pic = DefaultBitmaps.default_question_header;
        final String       url_f        = url;
        final Bitmap       pic          = (Bitmap) cache.getCachedObjectRaw(url_f);
        // On a hit, the default header is shown first, then the cached bitmap goes through the
        // same position check as async results, with no animation.
        if (OABitmapHelper.isValid(pic)) {
            /** Found in cache, so set the imageview directly (but first set default bitmap)*/
            holder.iv.setImageBitmap(default_pic);
            OALog.i(TAG, "syncSetImageBitmap", "BITMAP FOUND IN CACHE.");
            syncSetImageBitmap(holder, pic, position, null);
        }
        else {
            /** Not in cache, load it unless the list is flinging */
            if (scroll_state != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                // On a miss this method sets no default bitmap, so while the list flings the row
                // keeps whatever image it already had.
                AsyncTask<Void, Void, Bitmap> bitmapLoader = new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        /** Get object from cache */
                        Bitmap pic = null;
                        try {
                            // Errors are logged and yield null, so onPostExecute does nothing and
                            // the row keeps its current image.
                            pic = (Bitmap) cache.getCachedObject(url_f);
                        }
                        catch (Exception e) {
                            OALog.e(TAG, "setImageView", e);
                        }
                        return pic;
                    };
                    
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        /** Might be invalid if an exception has occured, and that the item is not the same (after fast scrolling). So make that secure */
                        if (result != null)
                            syncSetImageBitmap(holder, result, position, anim);
                    };
                };
                
                bitmapLoader.execute();
            } else
                OALog.i(TAG, "syncSetImageBitmap", "LIST IS FLINGING");
        }
    }
    
    /**
     * Synchronize the position of the items with the current one
     * @param holder the holder to set imageView
     * @param bm the async arriving bitmap
     */
    public static void syncSetImageBitmap(BaseHolder holder, Bitmap bm, int position, Animation anim) {
        // Locks on the holder so the position check and the image update are not interleaved with
        // other code that locks the same holder.
        synchronized (holder) {
            /** Test if the holder still shows the loader's position */
            if (holder.position == position) {
                OALog.i(TAG, "syncSetImageBitmap", "GOOD POSITION, SETTING IMAGEVIEW.");
                /** Animate the new bitmap if requested */
                if (anim != null)
                    holder.iv.setAnimation(anim);
                // The animation is attached before the bitmap is set, so it applies to the new
                // image.
                holder.iv.setImageBitmap(bm);
            } else {
                // For example, a load started for position 7 whose row was recycled to show
                // position 12 lands here and is dropped, so the row never shows another item's
                // image.
                OALog.i(TAG, "syncSetImageBitmap", "WRONG POSITION.");
            }
        }
    }
}
