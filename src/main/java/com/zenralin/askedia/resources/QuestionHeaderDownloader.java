/*
 * AsyncTask that builds a bitmap off the UI thread through the subclass's doWork and then shows it
 * in the ImageView given at construction.
 */
package com.zenralin.askedia.resources;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.lannotro.debug.OALog;

public abstract class QuestionHeaderDownloader extends AsyncTask<String, Void, Bitmap> {
    
	private final String TAG = this.getClass().getName();
	private final ImageView iv;
	
	public QuestionHeaderDownloader(ImageView view) {
		super();
		this.iv = view;
		// The view becomes visible as soon as the task is built, before any bitmap arrives.
		this.iv.setVisibility(View.VISIBLE);
	}
	
    @Override
    protected Bitmap doInBackground(String... url) {
        
    	Bitmap bitmap = null;
    	
    	try {
    		
    		// The URL arguments are not read; doWork alone decides the bitmap, and an interruption
    		// leaves it null.
    		bitmap = this.doWork();
    		
    	} catch (InterruptedException e) {
    		OALog.e(TAG, "onFactory", e);
		}
    	
        return bitmap;
    }
    
    protected abstract Bitmap doWork() throws InterruptedException;
    
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the UI thread; a null result clears the image.
        iv.setImageBitmap(bitmap);
    }
}
