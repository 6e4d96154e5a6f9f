/*
 * Shows a progress dialog while the DoWork step runs in the background, then hands an
 * Enums.Connection result to a listener. onPreExecute shows the dialog, doInBackground wraps
 * DoWork and turns an IOException into IO_FAIL, and onPostExecute dismisses the dialog before
 * calling back.
 */
package com.zenralin.askedia.resources;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lannotro.debug.OALog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;

import java.io.IOException;

public class AsyncCaller extends AsyncTask<String, Void, Object> {
	
	protected String TAG = getClass().getName();
	protected Listeners.AsyncTaskListener callback;
	protected ProgressDialog dialog;
	protected Context context;
	protected String message;
	
	public AsyncCaller(Context context, Listeners.AsyncTaskListener callback, int string_res)
	{
		dialog = new ProgressDialog(context);
		this.context = context;
		this.callback = callback;
		// The dialog text is resolved from the resource id once, at construction.
		message = context.getString(string_res);
	}
	
	@Override
	protected void onPreExecute() {
		dialog.setMessage(message);
        dialog.show();
	}
	
	@Override
    protected Object doInBackground(String... param) {
		// The base DoWork does nothing, so the result is SUCCEED unless an override throws
		// IOException; other exceptions are not caught here.
		Enums.Connection res = Enums.Connection.SUCCEED;
		
		try {
			DoWork(param);
		} catch (IOException e) {
			OALog.e(TAG, "doInBackground", "IOException");
			res = Enums.Connection.IO_FAIL;
		}
		
		return res;
	}

	protected void DoWork(String... param) throws IOException {

	}
    
    @Override
    protected void onPostExecute(Object connection_check) {	
    	dialog.dismiss();
    	// The dialog is dropped after dismissal, so an instance serves a single run, which matches
    	// AsyncTask allowing only one execute.
    	dialog = null;
    	callback.onTaskComplete(connection_check);
	}
}
