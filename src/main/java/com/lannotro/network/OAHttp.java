/*
 * String constants that name the GET and POST HTTP methods.
 */
package com.lannotro.network;

public class OAHttp {
	public static final String GET = "GET";
	public static final String POST = "POST";
}
