/*
 * Checked exception with a message only; oldEntityToJSON in OAHttpRequest throws it for reply
 * codes "600", "601" and "602".
 */
package com.lannotro.exception;

public class IdentificationException extends Exception {

	private static final long serialVersionUID = 9149051226068077186L;

	public IdentificationException(String msg) {
		super(msg);
	}
}
