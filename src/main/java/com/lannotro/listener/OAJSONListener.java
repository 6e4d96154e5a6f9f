/*
 * Callback that receives a load outcome and a JSON result; implementations may throw JSONException
 * while reading the result.
 */
package com.lannotro.listener;

import com.lannotro.network.OAEnums;

import org.json.JSONException;
import org.json.JSONObject;

public interface OAJSONListener {

    public void onLoadComplete(OAEnums.OAConnection con, JSONObject results_json) throws JSONException;
    
}
