/*
 * Measures wall-clock milliseconds since start(); calling elapsedTime() before start() measures
 * from epoch zero.
 */
package com.lannotro.time;

import java.util.Date;

public class OATimer {
	private long start_time;
	
	public void start () {
		this.start_time = new Date().getTime();
	}
	
	public long elapsedTime () {
		return new Date().getTime() - this.start_time;
	}
}
