/*
 * Escapes only spaces as %20, so "a b" becomes "a%20b".
 */
package com.lannotro.network;

public class OANetworkUtil {

	public static String toAjax(String str ) {
		return str.replace( " ", "%20" );
	}
	
}
