package com.zenralin.resource;

import android.graphics.Bitmap;

import com.zenralin.askedia.resources.LinkedCache;

/**
 * Builder to configure ImageLoader.
 * 
 * @see ImageLoader
 *
 */
public class ImageLoaderConfigurations 
{
	/**
	 * Must be set before an ImageLoader is built, because the loader uses it without a null check.
	 */
	private LinkedCache cache; // Cache
	private Bitmap default_image; // Default image
	private int animation_res = -1; // Animation to use (-1: none)
	
	public LinkedCache getCache() {
		return cache;
	}

	public Bitmap getDefaultImage() {
		return default_image;
	}

	public int getAnimationRes() {
		return animation_res;
	}

	/**
	 * 
	 * @param cache
	 * @return builder
	 */
	public ImageLoaderConfigurations setCache(LinkedCache cache) {
		this.cache = cache;
		return this;
	}
	
	/**
	 * Default image pattern.
	 * 
	 * @param default_img
	 * @return builder
	 */
	public ImageLoaderConfigurations setDefaultImage(Bitmap default_img) {
		this.default_image = default_img;
		return this;
	}

	/**
	 * Set animation for image views.
	 * 
	 * @param animation_res
	 * @return builder
	 */
	public ImageLoaderConfigurations setAnimationRes(int animation_res) {
		this.animation_res = animation_res;
		return this;
	}
	
}
