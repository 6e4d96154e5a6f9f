/*
 * Fetches one page of image search results over HTTP in the background, then on the UI thread
 * turns them into GoogleImageBean objects and passes them to a key/value listener. doInBackground
 * stores the parsed response in the json field, and onPostExecute reads that field afterwards. Any
 * network or parse failure leaves json null, and the listener is then never called.
 */
package com.zenralin.askedia.resources;

import android.os.AsyncTask;

import com.lannotro.debug.OALog;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.GoogleImageBean;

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

public class GoogleImageBeanDownloader extends AsyncTask<String, Void, Void> {

	private final String TAG = getClass().getName();
	
	private JSONObject json;
	private Listeners.KeyValueListener callback;
	
	public GoogleImageBeanDownloader(Listeners.KeyValueListener listener) { this.callback = listener; }
	
	@Override
	protected Void doInBackground(String... param) {
		
		try {
			// Callers must pass at least two strings: param[0] is put into q as given and param[1]
			// into start; with fewer, this line throws ArrayIndexOutOfBoundsException.
			URL url = new URL("https://ajax.googleapis.com/ajax/services/search/images?v=1.0&q="+param[0]+"&rsz=8&start="+param[1]);
			URLConnection connection = url.openConnection();
			connection.addRequestProperty("Referer", "http://app-site.example/");

			StringBuilder builder = new StringBuilder();
			// readLine drops the line breaks, which JSON parsing does not need.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
			     builder.append(line);
			}
			
			json = new JSONObject(builder.toString());
			// toString(4) logs the whole response, indented by four spaces.
			OALog.i(TAG, "doInBackground", json.toString(4));
			
		} catch (MalformedURLException e) {
			OALog.e(TAG, "doInBackground", e);
		} catch (IOException e) {
			OALog.e(TAG, "doInBackground", e);
		} catch (JSONException e) {
			OALog.e(TAG, "doInBackground", e);
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
		
		// Nothing to parse when the download failed
		if (json == null) {
			return;
		}
		
		try {
			// A response without responseData or results throws here and is only logged, so the
			// listener receives nothing.
			JSONArray json_array = json.getJSONObject("responseData").getJSONArray("results");
			ArrayList<Object> list_images = getImageList(json_array);
			
			OALog.i(TAG, "onPostExecute", "Results length => " + json_array.length());
			// The list goes to the listener under the fixed key 10000003; it is null when
			// getImageList failed.
			callback.onKeyValueListener(10000003, list_images);
			
		} catch (JSONException e) {
			OALog.e(TAG, "onPostExecute", e);
		}
		
	}
	
	public ArrayList<Object> getImageList(JSONArray json_array)
	{	
		ArrayList<Object> img_list_infos = new ArrayList<Object>();
		JSONObject json_obj;
		GoogleImageBean info;
		
		try 
		{
			for (int i = 0; i < json_array.length(); i++){
				
				json_obj = json_array.getJSONObject(i);
				info = new GoogleImageBean();
				
				// An entry lacking title, tbUrl or url ends the whole loop, and the method returns
				// null rather than a partial list.
				info.SetTitle(json_obj.getString("title"));
				info.SetThumbUrl(json_obj.getString("tbUrl"));
				info.SetUrl(json_obj.getString("url"));
				img_list_infos.add(info);
			}
			
		} catch (JSONException e) {
			OALog.e(TAG, "getImageList", e);
			img_list_infos = null;
		}
		
		return img_list_infos;
	}

}
