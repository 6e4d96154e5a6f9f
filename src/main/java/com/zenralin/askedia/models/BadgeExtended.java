/*
 * Adds two values to a parsed Badge that are set after construction: how many users hold it and
 * whether the current user does. Until set, they stay 0 and false.
 */
package com.zenralin.askedia.models;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeExtended extends Badge {
	
	
	
	public BadgeExtended(JSONObject jbadge) throws JSONException {
		super(jbadge);
	}
	
	
	public int getNumberOfUsers() { return nof_users; }
	public boolean hasUserGotIt() { return has_user_got_it; }
	
	public void setNumberOfUsers(int nof_users) { this.nof_users = nof_users; }
	public void setHasUserGotIt(boolean has_user_got_it) { this.has_user_got_it = has_user_got_it; }
	
	
	private int nof_users;
	private boolean has_user_got_it;
}
