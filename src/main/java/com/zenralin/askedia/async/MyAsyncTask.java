/*
 * Shows a progress dialog with a message from a string resource while a subclass's doWork runs in
 * the background, then hands the result to onFinish and closes the dialog.
 */
package com.zenralin.askedia.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class MyAsyncTask<T> extends AsyncTask<Void, Void, T>
{
	protected String TAG = this.getClass().getName();
	
	protected ProgressDialog dialog;
	protected String message;
	
	public MyAsyncTask(Context context, int string_res)
	{
		super();
		this.dialog = new ProgressDialog(context);
		this.message = context.getString(string_res);
	}
	
	@Override
	protected void onPreExecute() 
	{
		dialog.setMessage(message);
		dialog.show();
	}

	@Override
	protected T doInBackground(Void... arg0) 
	{
		return doWork();
	}
	
	@Override
	protected void onPostExecute(T result) 
	{
		// onFinish runs while the dialog is still showing, and the dialog is dismissed right after
		// it.
		onFinish(result);
		dialog.dismiss();
		dialog = null;
	}
	
	protected abstract T doWork();
	protected abstract void onFinish(T result);
}
