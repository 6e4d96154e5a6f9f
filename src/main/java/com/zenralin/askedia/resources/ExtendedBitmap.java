/*
 * Pairs a bitmap with its source URL and an integer position, and orders instances by that
 * position, so sorting puts position 2 before position 5.
 */
package com.zenralin.askedia.resources;

import android.graphics.Bitmap;

public class ExtendedBitmap implements Comparable<ExtendedBitmap>{
	
	private Integer pos;
	private String url;
	private Bitmap bm;
	
	public ExtendedBitmap(int position, String url, Bitmap bm)
	{
		this.pos = position;
		this.url = url;
		this.bm = bm;
	}
	
	@Override
    public int compareTo(ExtendedBitmap e) 
	{
		// Integer.compareTo returns a negative, zero or positive value; two equal positions
		// compare as 0.
		return this.pos.compareTo(e.getPosition());
    }
	
	public int getPosition()
	{
		return this.pos;
	}
	
	public String getUrl()
	{
		return this.url;
	}
	
	public Bitmap getBitmap()
	{
		return this.bm;
	}
}
