/*
 * Handler that reacts to a fetch-image message by showing the downloaded bitmap on the message's
 * ImageView. It finds the bitmap in a soft-reference cache keyed by list position, using the
 * position stored in the view's tag. The cache is shared with the download workers, and every
 * access locks on the array itself.
 */
package com.zenralin.test;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import com.zenralin.askediafree.R;

import java.lang.ref.SoftReference;

public class BitmapFetchHandler extends Handler {

    /**
     * The download workers write to this same array, so both sides must lock on this one instance.
     */
    private final SparseArray<SoftReference<Bitmap>> soft_cache;

    public BitmapFetchHandler(SparseArray<SoftReference<Bitmap>> soft_cache_) {
        soft_cache = soft_cache_;
    }

    // dispatch message from the handler
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case BitmapSoftCache.FETCH_IMAGE_MESSAGE:
                ImageView iv = (ImageView) msg.obj;
                if (iv != null) {
                    // The position comes from the view's current tag, not from msg.arg1, so a view
                    // reused for another row gets that row's cached entry.
                    final Integer info = (Integer) iv.getTag(R.string.tag_0);
                    if (info != null) {
                        int position = info;
                        SoftReference<Bitmap> image_ref;
                        synchronized (soft_cache) {
                            image_ref = soft_cache.get(position);
                        }
                        if (image_ref != null) {
                            Bitmap bm = image_ref.get();
                            // A null here means the soft reference was cleared or the download
                            // stored null, so the entry is dropped and the view keeps its current
                            // image.
                            if (bm == null) {
                                synchronized (soft_cache) {
                                    soft_cache.remove(position);
                                }
                            } else {
                                iv.setImageBitmap(bm);
                            }
                        }
                    }
                }
                break;
        }

    }
}
