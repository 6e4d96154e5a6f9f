/*
 * Two string helpers: one clears and refills a StringBuilder so it can be reused, the other joins
 * a list with a separator.
 */
package com.lannotro.helper;

import java.util.ArrayList;

public class OAStringHelper {
	
	public static StringBuilder resetAndAppend(StringBuilder sb, String str) {
		sb.setLength( 0 );
		sb.append( str );
		
		return sb;
	}
	
	public static String arrayListToString(ArrayList<String> items, String separator) {
		StringBuilder sb = new StringBuilder();
		int l;
		int sl;
		
		for ( String s : items ) {
			sb.append( s );
			sb.append( separator );
		}
		
		l = sb.length();
		sl = separator.length();
		// Each item is followed by the separator, and then the last separator is cut off, so
		// ["a","b"] with "," builds "a,b," and returns "a,b"; an empty list gives "".
		return ( l == 0 ) ? "" : sb.substring( 0, l - sl ).toString();
	}
}
