/*
 * A plain holder for an image result's title, thumbnail address and full address. Each field stays
 * null until its setter is called.
 */
package com.zenralin.askedia.models;

public class GoogleImageBean {

	public String GetTitle() { return title; }
	public String GetThumbUrl() { return thumb_url; }
	public String GetUrl() { return url; }

	public void SetTitle(String title) { this.title = title; }
	public void SetThumbUrl(String thumb_url) { this.thumb_url = thumb_url; }
	public void SetUrl(String url) { this.url = url; }

	private String title;
	private String thumb_url;
	private String url;
}
