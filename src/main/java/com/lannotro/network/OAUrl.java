/*
 * Decodes a percent-encoded UTF-8 string, turning "a%20b" into "a b", and returns "" whenever
 * decoding throws.
 */
package com.lannotro.network;

import java.net.URLDecoder;

public class OAUrl {
	public static String decodeUtf8(String encoded_url) {
		String url = "";
		try {
			url = URLDecoder.decode(encoded_url, "UTF-8");
		} catch(Exception e) {
			url = "";
		}
		return url;
	}
}
