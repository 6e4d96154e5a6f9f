package com.zenralin.test;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lannotro.debug.OALog;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.adapters.BaseHolder;
import com.zenralin.askediafree.R;

import java.lang.ref.SoftReference;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;

// Bitmap soft cache
// Will act as cache between imageview and active thumbnails
// if image not present in the cache : set the drawable as the passed drawable
// if the bitmap is present (loaded from the clause of the previous bitmap
// downloaded) : set the bitmap
// otherwise fetch image (when the scroll state of the list is not changing)
public class BitmapSoftCache {

    // log tag
    private final String TAG = getClass().getName();

    // limits the number of concurrent threads for image fetch
    private static final int NUMBER_OF_THREADS = 3;

    // type of messages for the handler to receive for the bitmap soft cache
    public static final int FETCH_IMAGE_MESSAGE = 47802;

    // handler (the one to receive callbacks from threads) for getting notified
    // of completed downloads
    private final BitmapFetchHandler handler = new BitmapFetchHandler();

    // soft cache for previous tiles;
    private final SparseArray<SoftReference<Bitmap>> soft_cache =
            new SparseArray<SoftReference<Bitmap>>();

    // pool of threads used to fetch images
    private ExecutorService pool_executors;

    // tells which images are missing (and should be fetch when needed)
    private final LinkedList<ImageView> missing_images = new LinkedList<ImageView>();

    /**
     * Binds one row: a live cached bitmap is shown at once; otherwise the default drawable is
     * shown, the view is tagged and listed as missing, and a download starts unless the list is
     * flinging.
     */
    public void setImageView(String url, BaseHolder holder, int position,
                             int scroll_state,
                             Drawable default_dwb) {
        Bitmap bm = null;
        synchronized (soft_cache) {
            SoftReference<Bitmap> ref = soft_cache.get(position);
            if (ref != null) {
                bm = ref.get();
                if (bm == null) {
                    // A cleared reference is removed so the position counts as a plain miss.
                    soft_cache.delete(position);
                }
            }
        }

        final ImageView iv = holder.iv;
        if (bm != null) {
            // image fetched, set as bitmap
            iv.setImageBitmap(bm);
        } else {
            // image not fetched, set the drawable
            missing_images.remove(iv);
            iv.setImageDrawable(default_dwb);
            // The fetch task and handler read these tags when they run, so they see the row this
            // view shows at that time.
            iv.setTag(R.string.tag_0, position);
            iv.setTag(R.string.tag_1, url);
            missing_images.addFirst(iv);
            // While flinging, the view only stays listed; processImageFetching fetches it later.
            if (scroll_state != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                fetchBitmap(iv);
            }
        }
    }

    /**
     * The pool is created lazily, and again after clearImageFetching; at most three downloads run
     * at once and the rest queue.
     */
    private void fetchBitmap(ImageView iv_) {
        if (pool_executors == null) {
            pool_executors = Executors.newFixedThreadPool(NUMBER_OF_THREADS);
        }
        pool_executors.execute(new BitmapFetcher(handler, iv_));
    }

    /**
     * Queues every listed view, including ones already queued or downloading.
     */
    public void processImageFetching() {
        for (ImageView img : missing_images) {
            fetchBitmap(img);
        }
    }

    /**
     * shutdownNow interrupts running downloads and drops queued ones; removeMessages discards
     * results not yet handled. Cached bitmaps and the missing list are kept.
     */
    public void clearImageFetching() {
        if (pool_executors != null) {
            pool_executors.shutdownNow();
            pool_executors = null;
        }
        handler.removeMessages(FETCH_IMAGE_MESSAGE);
    }


    // class for the handler
    private class BitmapFetchHandler extends android.os.Handler {

        // dispatch message from the handler
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case FETCH_IMAGE_MESSAGE:
                    ImageView iv = (ImageView) msg.obj;
                    if (iv != null) {
                        final Integer info = (Integer) iv.getTag(R.string.tag_0);
                        if (info != null) {
                            int position = info;
                            SoftReference<Bitmap> image_ref;
                            synchronized (soft_cache) {
                                image_ref = soft_cache.get(position);
                            }
                            if (image_ref != null) {
                                Bitmap bm = image_ref.get();
                                if (bm == null) {
                                    synchronized (soft_cache) {
                                        soft_cache.remove(position);
                                    }
                                } else {
                                    // only apply if the view still shows the downloaded position
                                    if (msg.arg1 == position) {
                                        iv.setImageBitmap(bm);
                                        missing_images.remove(iv);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }

        }
    }


    private class BitmapFetcher implements Runnable {

        // log tag
        private final String TAG = getClass().getName();

        // handler to send messages to
        private final Handler handler;

        // image view
        private ImageView iv;

        public BitmapFetcher(Handler handler_, ImageView iv_) {
            handler = handler_;
            iv = iv_;
        }

        @Override
        public void run() {
            // interrupted() also clears the flag; a task interrupted by shutdownNow before
            // starting does nothing.
            if (!Thread.interrupted()) {
                int position = (Integer) iv.getTag(R.string.tag_0);
                String url = (String) iv.getTag(R.string.tag_1);
                Bitmap bm = null;
                try {
                    HttpEntity entity = OAHttpRequest.entityGet(url);
                    bm = BitmapFactory.decodeStream(entity.getContent());
                    entity.consumeContent();
                } catch (Exception e) {
                    OALog.e(TAG, "doDownloadWork", e);
                }
                // saving bitmap
                synchronized (soft_cache) {
                    soft_cache.put(position, new SoftReference<Bitmap>(bm));
                }

                Message msg = new Message();
                msg.what = FETCH_IMAGE_MESSAGE;
                msg.arg1 = position;
                msg.obj = iv;
                handler.sendMessage(msg);
            }
        }
    }

}
