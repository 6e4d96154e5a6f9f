/*
 * Checks e-mail addresses: isValid tests their form against the platform pattern, and isDisposable
 * tests whether their domain belongs to a fixed list of throwaway mail domains. The two checks are
 * independent, so a badly formed address can still be disposable.
 */
package com.lannotro.network.helper;

import android.util.Patterns;

import java.util.Locale;

public class OAEmailHelper {

	/**
	 * Domains of well-known throwaway mail services. A sub-domain of one of them counts too.
	 */
	private static final String[] DISPOSABLE_DOMAINS = {
		"mailinator.com", "guerrillamail.com", "guerrillamail.net", "guerrillamail.org",
		"sharklasers.com", "grr.la", "10minutemail.com", "temp-mail.org", "tempmail.com",
		"throwawaymail.com", "yopmail.com", "yopmail.fr", "yopmail.net", "jetable.org",
		"trashmail.com", "trashmail.net", "mytrashmail.com", "dispostable.com", "maildrop.cc",
		"mailnesia.com", "mintemail.com", "fakeinbox.com", "getnada.com", "spamgourmet.com",
		"discard.email", "mohmal.com", "emailondeck.com", "getairmail.com", "spambox.us",
		"mailcatch.com"
	};

	/**
	 * Well-formed address (android.util.Patterns.EMAIL_ADDRESS); null is not valid.
	 */
	public static boolean isValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * True when the domain after the last '@' is, or is under, a known throwaway mail domain
	 * (case ignored). An address without '@' is not disposable.
	 */
	public static boolean isDisposable(String email) {
		if (email == null) {
			return false;
		}
		// The last '@' is used, so in "a@b@c" the domain is "c".
		int at = email.lastIndexOf('@');
		if (at < 0) {
			return false;
		}
		// Trimming and lowercasing make "x@ Sub.Example.COM " compare as "sub.example.com".
		String domain = email.substring(at + 1).trim().toLowerCase(Locale.US);
		for (String d : DISPOSABLE_DOMAINS) {
			// The leading dot keeps look-alikes apart: for a list entry "example.com",
			// "sub.example.com" matches but "notexample.com" does not.
			if (domain.equals(d) || domain.endsWith("." + d)) {
				return true;
			}
		}
		return false;
	}
}
