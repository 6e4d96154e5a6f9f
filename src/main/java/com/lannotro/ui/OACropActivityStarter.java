/*
 * Builds an Intent for the system crop action and launches it for a result from the wrapped
 * activity; chain setImageUri and setSize before calling start.
 */
package com.lannotro.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class OACropActivityStarter {
	private final Intent intent;
	private Activity activity;
	public static final int CODE = 0x0f;

	public OACropActivityStarter(Activity activity) {
		this.activity = activity;
		intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
	}

	public OACropActivityStarter setImageUri (Uri image_uri) {
		intent.setDataAndType(image_uri, intent.getType());
		return this;
	}
	
	public OACropActivityStarter setSize (int width, int height) {
		// Each side is capped at 256; for example 400x120 becomes 256x120.
		final int desired_width = width > 256 ? 256 : width;
		final int desired_height = height > 256 ? 256 : height;

		intent.putExtra("outputX", desired_width);
		intent.putExtra("outputY", desired_height);
		
		return this;
	}
	
	public void start (int from) {
		if (intent != null) {
			activity.startActivityForResult(intent, from);
		}
	}
}
