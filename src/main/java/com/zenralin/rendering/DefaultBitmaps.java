/*
 * Holds shared default bitmaps decoded from app drawables; they stay null until
 * setDefaultBitmapFromResource runs with a context.
 */
package com.zenralin.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenralin.askediafree.R;

public class DefaultBitmaps 
{
	public static Bitmap ic48_default_user_photo;
	public static Bitmap default_question_header;
	public static Bitmap ic85_default_user_photo;
	
	/**
	 * Decodes all three fields together; each call replaces the previous bitmaps with freshly
	 * decoded ones.
	 */
	public static void setDefaultBitmapFromResource(Context context)
	{
		// Avatar
		ic48_default_user_photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon48_user_pic_default);
		ic85_default_user_photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic85_user_light_grey);
		
		// Misc
		default_question_header = BitmapFactory.decodeResource(context.getResources(), R.drawable.question_header_black);
	}
}
