package com.zenralin.askedia.interfaces;

import com.zenralin.askedia.enums.Enums;

/**
 * Container for the callback interfaces; each one's argument types are generic, so receivers cast
 * to the type they expect.
 */
public class Listeners {
	
	
	/**
	 * When the thread is done with the calculation and the result is ready
	 */
	public interface AsyncTaskListener
	{
		/**
		 * The result arrives as a plain Object, so the receiver casts it to whatever type the task
		 * produced.
		 */
		void onTaskComplete (Object o);
	};
	
	/**
	 * When an item of a List is clicked
	 *
	 */
	public interface ListItemListener
	{
		public void onListItemListener(Object obj, int pos);
	}
	
	/**
	 * When an item of a List is scrolled
	 *
	 */
	public interface ListScrollListener
	{
		/**
		 * The three counts describe the visible window of the list: first visible index, how many
		 * are visible, and the total item count.
		 */
		public void OnScrollListListener(Object obj, int first_visible_item, int num_visible_item, int total_item);
	}
	
	/**
	 * Listen when components interact with user
	 *
	 */
	public interface ComponentsListener
	{
		public void onComponentsListener(Enums.Components component);
	}
	
	/**
	 * Listen with a key-value pair
	 *
	 */
	public interface KeyValueListener
	{
		public void onKeyValueListener(int key, Object value);
	}
	
	/**
	 * Listen with a key(Object)-value(Object) pair
	 *
	 */
	public interface KeyValObjListener
	{
		public void onKeyValObjListener(Object key, Object value);
	}
}
