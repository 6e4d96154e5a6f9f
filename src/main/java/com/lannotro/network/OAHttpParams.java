/*
 * Collects request parameters as ordered name-value pairs and renders them either as a pair list
 * for a form POST or as a URL-encoded query string for a GET. Each add method appends a pair and
 * returns this, so calls can be chained, and duplicate keys are all kept.
 */
package com.lannotro.network;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class OAHttpParams {

	protected ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
	
	public OAHttpParams() {
		list = new ArrayList<NameValuePair>();
	}
	
	/**
	 * The controller pair goes in first, then the method pair, under the keys "ctrl" and "mthd".
	 */
	public OAHttpParams(String controller, String method) {
		list = new ArrayList<NameValuePair>();
		addController(controller);
		addMethod(method);
	}
	
	public OAHttpParams addController(String val) {
		list.add(new BasicNameValuePair("ctrl", val));
		return this;
	}
	
	public OAHttpParams addMethod(String val) {
		list.add(new BasicNameValuePair("mthd", val));
		return this;
	}
	
	public OAHttpParams add(String key, String val) {
        list.add(new BasicNameValuePair(key, val));
        return this;
    }
    
    public OAHttpParams add(String key, int val) {
        list.add(new BasicNameValuePair(key, String.valueOf(val)));
        return this;
    }
    
    public OAHttpParams add(String key, long val) {
        list.add(new BasicNameValuePair(key, String.valueOf(val)));
        return this;
    }
	
	/**
	 * Returns the held list itself, so pairs added later also show up in it.
	 */
	public ArrayList<NameValuePair> buildPost() {
		return list;
	}
	
	public String buildGet() {
		// Joins the pairs with "&" and form-encodes them; for example, add("q","a b") gives
		// "q=a+b".
		return URLEncodedUtils.format(list, "UTF-8");
	}
	
	public String buildGet(String encoding) {
		return URLEncodedUtils.format(list, encoding);
	}
	
}
