/*
 * Runs an image search off the UI thread and keeps the parsed JSON response in a field. Then, on
 * the UI thread, it turns each result into an OAGoogleImageBean and hands the list to the
 * listener. AsyncTask ensures doInBackground completes before onPostExecute reads json, and a
 * failed download leaves json null so no callback is made.
 */
package com.lannotro.resource;

import android.os.AsyncTask;

import com.lannotro.debug.OALog;
import com.lannotro.listener.OAGenericListener;
import com.lannotro.models.OAGoogleImageBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OAGoogleImageBeanDownloader extends AsyncTask<String, Void, Void>{
	
	private final String TAG = this.getClass().getName();
	private JSONObject json;
	private OAGenericListener<ArrayList<Object>> listener;
	
	public OAGoogleImageBeanDownloader(OAGenericListener<ArrayList<Object>> listener){
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			// params must hold at least three values: the query, the start offset and the image
			// size, inserted as given.
			URL url = new URL("https://ajax.googleapis.com/ajax/services/search/images?v=1.0&q="+params[0]+"&rsz=8&start="+params[1]+"&as_filetype=jpg&as_rights=(cc_publicdomain|cc_attribute|cc_sharealike).-(cc_noncommercial)&imgsz="+params[2]);
			URLConnection connection = url.openConnection();
			OALog.i(TAG, OALog.delimit("GOOGLE IMAGE SEARCH URL = " + url));
			
			// Set before getInputStream below, since request properties cannot be added once the
			// connection is open.
			connection.addRequestProperty("Referer", "http://app.example/");
			
			String line;
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			while((line = reader.readLine()) != null) { // Read till end of buffer
				builder.append(line);
			}
			
			// Any exception before or during parsing leaves json null, which onPostExecute checks.
			json = new JSONObject(builder.toString()); // Convert string to JSON

			// Logging for debugging
			OALog.i(TAG, "doInBackground", json.toString(4));
			
		} catch (MalformedURLException e) {
			OALog.e(TAG, "doInBackground", e);
		} catch (IOException e) {
			OALog.e(TAG, "doInBackground", e);
		} catch (JSONException e){
			OALog.e(TAG, "doInBackground", e);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Nothing to parse when the download failed
		if (this.json == null) return;

		try {
			JSONArray results = this.json.getJSONObject("responseData").getJSONArray("results");
			ArrayList<Object> list_images = getImageList(results);
			OALog.i(TAG, "onPostExecute", "Results length => " + results.length());
			
			// If any result lacks title, tbUrl or url, getImageList returns null and the listener
			// receives null instead of a partial list.
			listener.callback(list_images);
		} catch (JSONException e) {
			OALog.e(TAG, "onPostExecute", e);
		}
	}
	
	public ArrayList<Object> getImageList(JSONArray results){
		ArrayList<Object> img_list_infos = new ArrayList<Object>();
		try {
			for (int i = 0; i < results.length(); i++) {
				JSONObject obj = results.getJSONObject(i);
				OAGoogleImageBean bean = new OAGoogleImageBean();
				
				bean.SetTitle(obj.getString("title"));
				bean.SetThumbUrl(obj.getString("tbUrl"));
				bean.SetUrl(obj.getString("url"));
				
				img_list_infos.add(bean);

			}
		} catch (JSONException e) {
			OALog.e(TAG, "getImageList", e);
			img_list_infos = null;
		}
		return img_list_infos;
	}
	
	
}
