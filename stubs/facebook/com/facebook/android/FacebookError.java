/*
 * Stand-in for com.facebook.android.FacebookError of the old Facebook Android SDK dialog API
 * (sign-in service, no network here).
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Only the message form; the SDK's FacebookError can also carry an error type and code.
	 */
	public FacebookError(String message) {
		super(message);
	}
}
