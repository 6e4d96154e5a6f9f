package com.lannotro.network.helper;

/**
 * Paging cursor that starts at 0 and steps by maxResults, e.g. 0, 20, 40 for maxResults 20.
 */
public class OAStartIndexer {
	private int startIndex;
	private final int maxResults;
	
	public OAStartIndexer(int max_results){
		startIndex = 0;
		maxResults = max_results;
	}
	
	public int getStartIndex() {
		return startIndex;
	}

	public int getMaxResults() {
		return maxResults;
	}

	/**
	 * increases the startIndex by adding the final variable maxResults.
	 * @return the new start index.
	 */
	public int next(){
		// There is no upper bound, so the caller decides when to stop.
		startIndex += maxResults;
		return startIndex;
	}
	
	/**
	 * resets the startIndex to 0.
	 */
	public void reset(){
		startIndex = 0;
	}
}
