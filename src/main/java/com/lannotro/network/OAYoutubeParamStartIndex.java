package com.lannotro.network;

/**
 * Youtube start-index param is 1-base. Do avoid errors with hard-code,
 * get() on first fetch and next() when checking for more items. Use reset()
 * to reset start_index to 1.
 */
public class OAYoutubeParamStartIndex {

	private int start_index;
	private final int max_results;
	
	/**
	 * Nothing checks max_results, so zero or a negative value leaves next() stuck or moving
	 * backwards.
	 */
	public OAYoutubeParamStartIndex(int max_results) {
		this.start_index = 1;
		this.max_results = max_results;
	}
	
	/**
	 * First start-index will always be 1
	 */
	public int get() {
		return start_index;
	}
	
	/**
	 * Advances before returning. With max_results 25, get() gives 1, then next() gives 26, then
	 * 51.
	 */
	public int next() {
		start_index += max_results;
		return start_index;
	}
	
	public void reset() {
		start_index = 1;
	}
	
}
