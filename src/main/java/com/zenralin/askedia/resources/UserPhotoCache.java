/*
 * LinkedCache subclass that fetches a user's photo by id at a reduced size, returning null instead
 * of a placeholder when the fetch fails.
 */
package com.zenralin.askedia.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannotro.debug.OALog;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.rendering.OABitmapHelper;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public class UserPhotoCache extends LinkedCache {
	
	private final String TAG = "PictureCache";
	
	public UserPhotoCache(int max_size) {
		super(max_size);
	}

	@Override
	public Object doDownloadWork(String id) {
		
		String url = null;
		Bitmap bm = null;
		HttpEntity entity = null;
		InputStream in = null;
				
		try {
			
			// The id is sent as my_id together with whatever MyUserAuthHttpParams.buildGet adds.
			url = "https://quiz-server.example/android_app_server/script_v126/get_image.php?" + new MyUserAuthHttpParams().add("my_id", id).buildGet();
			entity = OAHttpRequest.entityGet(url);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This uses the same down-sampling as MegaUserPhotoCache, so the bitmap comes out
			// smaller than the source.
			options.inSampleSize = 3;
			in = entity.getContent();
			bm = BitmapFactory.decodeStream(in, null, options);

			// If decoding returned null, getWidth throws here and the catch below turns the result
			// into null.
			OALog.i(TAG, "doDownloadWork", "USER BITMAP SIZE = " + bm.getWidth() + "x" + bm.getHeight());
			
			if (!OABitmapHelper.isValid(bm)) bm = null;
			
		} catch (Exception e) {
			
			OALog.i(TAG, "doDownloadWork", "USER ID: " + id + " - IMAGE NOT FOUND IN FILE SYSTEM.");
			// Every exception type is caught, so callers only ever get a bitmap or null.
			bm = null;
		}
		
		return bm;
	}
}
