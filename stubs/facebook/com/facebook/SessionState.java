/*
 * Stand-in for com.facebook.SessionState of the Facebook Android SDK 3.x (sign-in service, no network here).
 */
package com.facebook;

/**
 * Lacks the SDK's OPENING and OPENED_TOKEN_UPDATED states, so isOpened is true for OPENED alone.
 */
public enum SessionState {
	CREATED,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED;
	
	public boolean isOpened() {
		return this == OPENED;
	}
}
