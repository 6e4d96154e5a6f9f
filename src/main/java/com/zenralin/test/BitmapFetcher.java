/*
 * Background task that downloads the image at the URL tagged on an ImageView and decodes it at
 * reduced size. It stores the result in the shared soft-reference cache under the view's tagged
 * position, then posts a fetch-image message so the view is updated on the handler's thread. The
 * view's position and URL tags must be set before the task runs.
 */
package com.zenralin.test;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import com.lannotro.debug.OALog;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askediafree.R;

import java.lang.ref.SoftReference;

import org.apache.http.HttpEntity;

public class BitmapFetcher implements Runnable {

    // log tag
    private final String TAG = getClass().getName();

    // handler to send messages to
    private final Handler handler;

    // image view
    private ImageView iv;

    // reference to the soft cache defined in the bitmap soft cache
    private final SparseArray<SoftReference<Bitmap>> soft_cache;

    public BitmapFetcher(Handler handler_, SparseArray<SoftReference<Bitmap>> soft_cache_,
                         ImageView iv_) {
        handler = handler_;
        iv = iv_;
        soft_cache = soft_cache_;
    }

    @Override
    public void run() {
        // Thread.interrupted() also clears the flag; a task interrupted before this check does
        // nothing and sends no message.
        if (!Thread.interrupted()) {
            // Unboxing throws NullPointerException if the position tag is absent.
            int position = (Integer) iv.getTag(R.string.tag_0);
            String url = (String) iv.getTag(R.string.tag_1);
            Bitmap bm = null;
            try {
                HttpEntity entity = OAHttpRequest.entityGet(url);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoder rounds 3 down to a power of two, so a 600x400 image decodes to
                // 300x200.
                options.inSampleSize = 3;
                bm = BitmapFactory.decodeStream(entity.getContent(), null, options);
            } catch (Exception e) {
                // Any failure leaves bm null, and it is still cached and signalled below.
                OALog.e(TAG, "doDownloadWork", e);
            }
            // saving bitmap
            synchronized (soft_cache) {
                // A null bitmap is stored as well, and the handler evicts it when it finds no
                // referent.
                soft_cache.put(position, new SoftReference<Bitmap>(bm));
            }

            Message msg = new Message();
            msg.what = BitmapSoftCache.FETCH_IMAGE_MESSAGE;
            // arg1 carries the position as it was at download time.
            msg.arg1 = position;
            msg.obj = iv;
            handler.sendMessage(msg);
        }
    }
}
