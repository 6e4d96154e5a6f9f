package com.lannotro.resource;

import android.graphics.Bitmap;

/**
 * Called through the Handler built in loadBitmap, on that thread. bitmap is null when the download
 * failed.
 */
public abstract interface OAImageListener {
	/* callback used by OALruBitmapCache */
	public abstract void onImageLoaded(String url, Bitmap bitmap);
}
