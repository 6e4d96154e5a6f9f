package com.lannotro.adapters;

/***
 * ViewHolder for adapters. <br>
 * Simply extends from you adapter ViewHolder this class
 * to have a common class. Also, OA is using it
 * to identify loadMoreView and its own members.
 *
 */
public abstract class OAViewHolder {

	/**
	 * Subclasses hold a row's child views and are stored as the row's tag.
	 */
	public OAViewHolder() {
	}

}
