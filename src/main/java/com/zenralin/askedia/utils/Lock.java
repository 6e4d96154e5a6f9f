/*
 * Tracks whether a page load may start: isOpen is checked, close marks a request as running, and
 * open ends it.
 */
package com.zenralin.askedia.utils;

/**
 * Guards a page load against overlapping requests. It starts open; the caller closes it before a
 * request and opens it again in every callback. All calls run on the UI thread.
 */
public class Lock {

	/**
	 * True when no request is running.
	 */
	private boolean is_open;

	public Lock() {
		is_open = true;
	}

	public boolean isOpen() {
		return is_open;
	}

	public void close() {
		is_open = false;
	}

	public void open() {
		is_open = true;
	}
}
