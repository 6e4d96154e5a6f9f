package com.lannotro.network.helper;

import com.lannotro.network.OAHttpParams;

public class OAHttpGet {
	
	/**
	 * build
	 * @param url
	 * 
	 * This concatenates url and http get parameters string which is extracted from OAHttpParams.
	 * 
	 * @param params
	 * 
	 * This is the OAHttpParams object where http get parameters string is extracted
	 * from.
	 * 
	 * @return 
	 * 
	 * A new url with http get parameters concatenated at the end.
	 */
	public static String build(String url, OAHttpParams params){
		// The "?" is always appended, so url must not already carry a query string.
		return (url + "?" + params.buildGet());
	}
	
	/**
	 * build
	 * @param url
	 * 
	 * This concatenates url and params string. 
	 * 
	 * @param params
	 * 
	 * This is a http get parameters string.
	 * 
	 * @return 
	 * 
	 * A new url with http get parameters concatenated at the end.
	 */
	public static String build(String url, String params){
		// params is appended as given, without any encoding.
		return (url + "?" + params);
	}
}
