/*
 * Static holders for app-wide caches and the categories model, all created together by onFactory.
 */
package com.zenralin.askedia.resources;

import com.zenralin.askedia.models.Categories;
import com.zenralin.test.BitmapSoftCache;

public class GlobalCaches {
	public static QuestionHeaderCache question_pic;
	public static UserPhotoCache user_photo;
	public static BitmapSoftCache bm_soft_cache;
	public static Categories categories;
	
	private static final int QUESTION_HEADER_PICTURE_SIZE = 40;
	private static final int USER_PICTURE_CACHE_SIZE = 40;
	
	public static void onFactory()
	{
		// Only user_photo is checked, so all four fields are built on the first call and later
		// calls keep the existing instances; anything read before the first call is null.
		if(user_photo == null)
		{
			user_photo = new UserPhotoCache(USER_PICTURE_CACHE_SIZE);
			question_pic = new QuestionHeaderCache(QUESTION_HEADER_PICTURE_SIZE);
			bm_soft_cache = new BitmapSoftCache();
			categories = new Categories();
		}
	}
}
