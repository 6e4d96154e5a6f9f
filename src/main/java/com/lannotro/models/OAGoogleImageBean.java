/*
 * Holds the title, thumbnail URL and full URL of one image; the fields are public, and the getters
 * and setters read and write them directly.
 */
package com.lannotro.models;

public class OAGoogleImageBean {

	public String title;
	public String thumb_url;
	public String url;
	
	
	/** GETTERS */
	public String GetTitle() { return this.title; }
	public String GetThumbUrl() { return this.thumb_url; }
	public String GetUrl() { return this.url; }
	
	/** SETTERS */
	public void SetTitle(String val) { this.title = val; }
	public void SetThumbUrl(String val) { this.thumb_url = val; }
	public void SetUrl(String val) { this.url = val; }
	
}
