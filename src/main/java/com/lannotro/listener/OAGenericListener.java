/*
 * Single-method callback that hands back one value of type T.
 */
package com.lannotro.listener;

public interface OAGenericListener<T> {

	public void callback(T obj);
	
}
