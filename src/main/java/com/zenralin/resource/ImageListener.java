/*
 * Callback given a URL and the bitmap loaded for it, which may be null.
 */
package com.zenralin.resource;

import android.graphics.Bitmap;

public interface ImageListener
{
	public abstract void onImageLoaded(String url, Bitmap bm);
}
