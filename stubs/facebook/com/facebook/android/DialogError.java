/*
 * Stand-in for com.facebook.android.DialogError of the old Facebook Android SDK dialog API
 * (sign-in service, no network here).
 */
package com.facebook.android;

public class DialogError extends Throwable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Takes only a message; the SDK's DialogError also takes an error code and a failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
