/*
 * Hashes text with MD5 and returns the digest as lowercase hex.
 */
package com.lannotro.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class OASecurity {

	/**
	 * Lowercase hex MD5 of text followed by salt, both as UTF-8:
	 * md5("abc", "") gives "900150983cd24fb0d6963f7d28e17f72".
	 */
	public static String md5(String text, String salt) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The salt is appended after the text before encoding, so ("ab", "c") and ("a", "bc")
			// give the same hash.
			byte[] digest = md.digest((text + salt).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask after the shift drops the sign extension of negative bytes. Each byte
				// gives exactly two digits, so the result always has 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
