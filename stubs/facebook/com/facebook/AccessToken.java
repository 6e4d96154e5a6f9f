/*
 * Stand-in for com.facebook.AccessToken of the Facebook Android SDK 3.x (sign-in service, no network here).
 * Holds what the caller hands in; Session reads it.
 */
package com.facebook;

import java.util.Date;
import java.util.List;

public final class AccessToken {
	
	final String token;
	final Date expires;
	final Date last_refresh;
	final AccessTokenSource source;
	final List<String> permissions;
	
	private AccessToken(String token, Date expires, Date last_refresh, AccessTokenSource source, List<String> permissions) {
		this.token = token;
		this.expires = expires;
		this.last_refresh = last_refresh;
		this.source = source;
		this.permissions = permissions;
	}
	
	public static AccessToken createFromExistingAccessToken(String access_token, Date expiration_time,
			Date last_refresh_time, AccessTokenSource access_token_source, List<String> permissions) {
		return new AccessToken(access_token, expiration_time, last_refresh_time, access_token_source, permissions);
	}
}
