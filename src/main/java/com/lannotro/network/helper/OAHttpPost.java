package com.lannotro.network.helper;

import com.lannotro.network.OAHttpParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HTTP;

public class OAHttpPost {
	
	/**
	 * build
	 * @param url
	 * 
	 * The URL to create a HttpPost.
	 * 
	 * @param params
	 * 
	 * This contains the HttpPost parameters and values.
	 * 
	 * @return
	 * 
	 * A HttpPost object which is created base on the url and params.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static HttpPost build(String url, OAHttpParams params) throws UnsupportedEncodingException{
		HttpPost post = new HttpPost(url);
		// The form body is URL-encoded as UTF-8. The UnsupportedEncodingException comes from the
		// UrlEncodedFormEntity constructor.
		post.setEntity(new UrlEncodedFormEntity(params.buildPost(), HTTP.UTF_8));
		return post;
	}
	
	/**
	 * build
	 * @param url
	 * 
	 * The URL to create a HttpPost.
	 * 
	 * @param params
	 * 
	 * This is a list of NameValuePairs of the HttpPost request.
	 * 
	 * @return
	 * 
	 * A HttpPost object which is created base on the url and params.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public static HttpPost build(String url, List<NameValuePair> params) throws UnsupportedEncodingException{
		HttpPost post = new HttpPost(url);
		// Pairs are written into the body in list order, encoded the same way as the other
		// overload.
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		return post;
	}
	
}
