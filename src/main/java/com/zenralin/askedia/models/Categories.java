/*
 * Fetches the category list for the current locale by an authenticated POST, turns each JSON entry
 * into a Category through getObject, and sorts the result. It can also find a category's position
 * by name or match a category by integer id. It returns the names and the ids as two lists in the
 * same order.
 */
package com.zenralin.askedia.models;

import com.lannotro.collections.OAJSONArrayList;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.utils.Utils;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief
 * List of categories retrieved from a query
 */
public class Categories extends OAJSONArrayList<Category> {
	
	public void load() throws IOException, JSONException {
		
		// Clearing first means a repeated load replaces the earlier categories instead of adding
		// to them.
		if (isEmpty() == false) { clear(); }
		
		fromJSONArray(fetchJSON().getJSONArray("categories")).sort();
	}
	
	
	protected JSONObject fetchJSON() throws IOException, JSONException {
		
		return OAHttpRequest.JSONPost("https://quiz-app.example/android_app_server/script_v126/get_categories.php", new MyUserAuthHttpParams().add("locale", Utils.getLocale()));
	}
	
	
	@Override
	protected Category getObject(JSONObject jobj) throws JSONException {
		
		return new Category(jobj);
	}
	
	
	/**
	 * @brief
	 * Return the index position with the given category name
	 * @param name Category name to find position from
	 * @return Index position of the name in the list
	 */
	public int findPositionFromName(String name) {
		
		// When no name matches, the loop runs to the end and the result equals the list size, for
		// example 3 for a list of three, so callers must check it before indexing.
		int i = 0;
		
		for (Category category : list) {
			if (category.getName().equals(name) == true) { break; }
			i++;
		}
		
		return i;
	}
	
	
	@Override
    protected boolean findCondition(Category category, Object filter_id) {

        // filter_id is cast and unboxed to Integer, so passing null or any other type throws.
        return category.getId() == (Integer)filter_id;
    }

	
	public ArrayList<String> toStringList() {
    	
    	ArrayList<String> ret = new ArrayList<String>();

    	for (int i = 0; i < getList().size(); i++) { ret.add(getList().get(i).toString()); }
    	
    	return ret;
    }
	
	/**
	 * Uses the same order as toStringList, so index i in both lists refers to the same category.
	 */
	public ArrayList<String> toIndexStringList() {
    	
    	ArrayList<String> ret = new ArrayList<String>();

    	for (int i = 0; i < getList().size(); i++) { ret.add(String.valueOf(getList().get(i).getId())); }
    	
    	return ret;
    }

}
