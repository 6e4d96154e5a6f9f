/*
 * Bitmap version of MegaSoftCache that fetches a user's photo by id and always yields a non-null
 * soft reference.
 */
package com.zenralin.askedia.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannotro.debug.OALog;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.rendering.DefaultBitmaps;

import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.apache.http.HttpEntity;

public class MegaUserPhotoCache extends MegaSoftCache<Bitmap> {
	
	private final String TAG = "MegaUserPhotoCache";
	
	@Override
	public SoftReference<Bitmap> doDownloadWork(String id) {
		
		String url = null;
		Bitmap bm = null;
		SoftReference<Bitmap> result = null;
		HttpEntity entity = null;
		InputStream in = null;
		
		try {
			
			// The id is sent as my_id together with whatever MyUserAuthHttpParams.buildGet adds.
			url = "https://quiz-server.example/android_app_server/script_v126/get_image.php?" + new MyUserAuthHttpParams().add("my_id", id).buildGet();
			entity = OAHttpRequest.entityGet(url);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size above 1 makes the decoder return a reduced bitmap. Android rounds 3
			// down to the nearest power of two, giving half of each dimension.
			options.inSampleSize = 3;
			in = entity.getContent();
			bm = BitmapFactory.decodeStream(in, null, options);

			OALog.i(TAG, "doDownloadWork", "USER BITMAP SIZE = " + bm.getWidth() + "x" + bm.getHeight());

			result = new SoftReference<Bitmap>(bm);
			
		} catch (Exception e) {
			
			OALog.e(TAG, "doDownloadWork", "USER ID: " + id + " - IMAGE NOT FOUND IN FILE SYSTEM.");
			// Any failure falls back to the shared default photo, and that placeholder is then
			// cached under this id. This includes a null decode, which makes getWidth throw.
			result = new SoftReference<Bitmap>(DefaultBitmaps.ic48_default_user_photo);
		}
		
		return result;
	}
}
