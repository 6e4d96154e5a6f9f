/*
 * Builds small JSONObjects that each carry a single "code" string entry, and copies integers from
 * a JSONArray into a list. The code builders swallow JSONException and return null in that case,
 * while toArrayList lets it propagate.
 */
package com.lannotro.network.helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAJSONHelper {
	
	public static JSONObject succeedCode(){
		JSONObject json_succeed_code = null;
		try {
			json_succeed_code = new JSONObject().put("code", "200");
		} catch (JSONException e) {
		}
		return json_succeed_code;
	}
	
	public static JSONObject IOFailCode(){
		JSONObject socket_fail_code = null;
		try {
			socket_fail_code = new JSONObject().put("code", "400");
		} catch (JSONException e) {
		}
		return socket_fail_code;
	}
	
	public static JSONObject authFailCode(){
		JSONObject auth_fail_code = null;
		try {
			auth_fail_code = new JSONObject().put("code", "600");
		} catch (JSONException e) {
		}
		return auth_fail_code;
	}
	
	public static JSONObject emptyListCode(){
		JSONObject empty_list = null;
		try {
			empty_list = new JSONObject().put("code", "605");
		} catch (JSONException ex) {
		}
		return empty_list;
	}
	
	/**
	 * Appends in array order without clearing array_list first. A non-integer element throws
	 * JSONException, and the values added before it stay in the list.
	 */
	public static void toArrayList(JSONArray json_array, ArrayList<Integer> array_list) throws JSONException{
		for(int i = 0; i < json_array.length(); i++) {
			array_list.add(json_array.getInt(i));
	   }
	}
}
