/*
 * Stand-in for com.facebook.AccessTokenSource of the Facebook Android SDK 3.x (sign-in service, no network here).
 */
package com.facebook;

/**
 * Only three of the SDK's token sources are defined here; the SDK's enum has more, such as
 * TEST_USER and CLIENT_TOKEN.
 */
public enum AccessTokenSource {
	NONE,
	FACEBOOK_APPLICATION_WEB,
	WEB_VIEW
}
