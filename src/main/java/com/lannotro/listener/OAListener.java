/*
 * Callback with no arguments, used to signal that something has finished.
 */
package com.lannotro.listener;

public interface OAListener {

	public void callback();
	
}
