/*
 * LinkedCache subclass that fetches a question header image from a URL key and decodes it at full
 * size, returning null when it cannot.
 */
package com.zenralin.askedia.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannotro.debug.OALog;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.rendering.OABitmapHelper;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class QuestionHeaderCache extends LinkedCache {
	
	private final String TAG = "QuestionHeaderCache";
	
	public QuestionHeaderCache(int max_size) {
		super(max_size);
	}
	
	@Override
	public Object doDownloadWork(String url) {
		
		Bitmap bitmap = null;
		HttpEntity entity;
		
		try {
			entity = OAHttpRequest.entityGet(url);	
			InputStream in = entity.getContent();
			bitmap = BitmapFactory.decodeStream(in);
			
			// A bitmap that OABitmapHelper.isValid rejects is reported as null, the same as a
			// failed fetch.
			if (!OABitmapHelper.isValid(bitmap)) bitmap = null;
		
		} catch (IOException e) {
			
			// Only IOException is caught here; other exceptions from the request reach the caller.
			OALog.i(TAG, "doDownloadWork", "@@@ IOEXCEPTION @@@ URL:" + url + ", IMAGE NOT FOUND IN DATABASE.");
			bitmap = null;
		}
		
		return bitmap;
	}
}
