/*
 * Builds a multipart request body as one MultipartEntity, of the kind OAHttpRequest.multipartPost
 * sends, holding text fields and bitmap parts. Each add method appends a part and returns this, so
 * calls can be chained. Text values go in as UTF-8 string bodies, and the controller and method
 * are the fields "ctrl" and "mthd".
 */
package com.lannotro.network;

import android.graphics.Bitmap;

import com.lannotro.rendering.OABitmapHelper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;

public class OAMultipartParams {

	private MultipartEntity params = new MultipartEntity();
	
	public OAMultipartParams() {
		
	}
	
    /**
     * The controller part is added before the method part, and building a string body may throw
     * UnsupportedEncodingException.
     */
    public OAMultipartParams(String controller, String method) throws UnsupportedEncodingException {
        addController(controller);
        addMethod(method);
    }
    
	public OAMultipartParams addController(String val) throws UnsupportedEncodingException {
		params.addPart("ctrl", new StringBody(val, Charset.forName( HTTP.UTF_8 )));
		return this;
	}
	
	public OAMultipartParams addMethod(String val) throws UnsupportedEncodingException {
		params.addPart("mthd", new StringBody(val, Charset.forName( HTTP.UTF_8 )));
		return this;
	}

	public OAMultipartParams add(String key, int val) throws UnsupportedEncodingException {
		// An int is sent as its decimal text, so add("page", 3) adds a part "page" whose body is
		// "3".
		params.addPart(key, new StringBody(String.valueOf(val), Charset.forName( HTTP.UTF_8 )));
		return this;
	}
	
	public OAMultipartParams add(String key, String value) throws UnsupportedEncodingException {
		params.addPart(key, new StringBody(value, Charset.forName( HTTP.UTF_8 )));
		return this;
	}
	
	public OAMultipartParams add(String key, Bitmap bitmap, String name) {
	    // OABitmapHelper.toByteArrayBody converts the bitmap, and name is passed along with it
	    // into the part.
	    params.addPart(key, OABitmapHelper.toByteArrayBody(bitmap, name));
	    return this;
	}
	
	/**
	 * Returns the held entity itself, not a copy, so parts added afterwards still change it.
	 */
	public MultipartEntity get() {
		return params;
	}
	
}
