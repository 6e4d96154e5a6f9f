package com.lannotro.listener;

/**
 * Callers must agree on each int key and the type stored under it, because obj_ref carries no type
 * information.
 */
public interface OAKeyValueListener {
	
	/**
	 * onKeyValueListener
	 * Listener that returns objects-by-reference to the callback from a helper
	 * method. This listener is best used to retrieve multiple objects from a
	 * helper method, or objects that usually would not take place as
	 * parameter of the calling method.
	 * 
	 * As this is an interface, when implementing it you need to be sure to
	 * identify the objects you'll be returning. Identification is performed with
	 * Integers, due to the switch statement possibility.
	 * 
	 * @param key Identifier referencing the obj_ref.
	 * There is no control on the redundancy of the identifiers.
	 * @param obj_ref An object passed by reference.
	 * Type Object is used, as it is the father of all objects.
	 * Its type should be cast back to its original type.
	 */
	public void onKeyValueListener(int key, Object obj_ref);
}
