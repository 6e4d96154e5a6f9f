/*
 * Builds an intent for the system crop activity step by step, then launches it. The constructor
 * sets the crop action and asks for a scaled bitmap returned in the result. setImageUri and
 * setSize fill in the image and the geometry, each returning this for chaining, and start comes
 * last.
 */
package com.zenralin.askedia.starter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the system crop activity on an image, like com.lannotro.ui.OACropActivityStarter, but
 * keeps the asked output size (the 480x52 question banner must not be capped to 256) and fixes
 * the crop frame to its aspect ratio. The cropped bitmap comes back in the "data" extra.
 */
public class CropActivityStarter {
	private final Intent intent;
	private Activity activity;

	public CropActivityStarter(Activity activity) {
		this.activity = activity;
		// The target of this action is chosen by the system; the intent is only sent when start
		// runs.
		intent = new Intent("com.android.camera.action.CROP");
		// "scale" lets the crop output be resized to outputX by outputY.
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
	}

	public CropActivityStarter setImageUri (Uri image_uri) {
		// setData alone would clear the type, so both are set together.
		intent.setDataAndType(image_uri, "image/*");
		return this;
	}
	
	public CropActivityStarter setSize (int width, int height) {
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		// Using the output size as the aspect ratio locks the crop frame to it: setSize(480, 52)
		// gives a 480:52 frame.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		
		return this;
	}
	
	/**
	 * request_code comes back in onActivityResult.
	 */
	public void start (int request_code) {
		// The result arrives in the calling activity's onActivityResult, so that activity must
		// handle request_code.
		activity.startActivityForResult(intent, request_code);
	}
}
