/*
 * Gives the load-more adapters a list type of their own with ArrayList's behaviour.
 */
package com.lannotro.models;

import java.util.ArrayList;

/**
 * List model of the load-more adapters (OALoadMoreAdapter, SLMAdapter).
 */
public class OAArrayListModel<E> extends ArrayList<E> {

	/**
	 * Fixed because ArrayList is Serializable.
	 */
	private static final long serialVersionUID = 1L;

}
