package com.lannotro.adapters;

/***
 * Config items of the default loadMore view (webservice loading status, etc.)
 *
 */
public class SLMAdapterConfig {

	private int textSize;
	private int textColor;
	
	/**
	 * Zero for both fields means unset, so SLMAdapter uses size 20 and the blue color.
	 */
	public SLMAdapterConfig(){
		textSize=0;
		textColor=0;
	}
	
	public int getTextSize() {
		return textSize;
	}

	public int getTextColor() {
		return textColor;
	}
	
	/**
	 * Size of texts set in loadMore (if 0, a default size is used)
	 * @param textSize
	 */
	public SLMAdapterConfig setLoadMoreTextSize(int textSize) {
		// Returns this so the setters can be chained.
		this.textSize = textSize;
		return this;
	}
	/**
	 * Color of texts set in loadMore (if 0, a default color is used)
	 * @param textColor
	 */
	public SLMAdapterConfig setLoadMoreTextColor(int textColor) {
		this.textColor = textColor;
		return this;
	}
	
}
