/*
 * Abstract callback that receives a loaded bitmap together with the OAConnection outcome of the
 * load.
 */
package com.lannotro.listener;

import android.graphics.Bitmap;

import com.lannotro.network.OAEnums;

public abstract class OABitmapListener {

	public abstract void onLoadComplete(Bitmap bm, OAEnums.OAConnection con);
	
}
