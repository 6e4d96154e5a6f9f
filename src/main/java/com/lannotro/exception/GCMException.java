/*
 * Checked exception with a message only; GCM throws it when no project ID has been set.
 */
package com.lannotro.exception;

public class GCMException extends Exception {

	private static final long serialVersionUID = 4349200413282601055L;

	public GCMException (String msg) {
		super(msg);
	}

}
