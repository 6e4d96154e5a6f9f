/*
 * Runs a subclass's doWork off the main thread and reports the outcome to an AsyncTaskListener as
 * one Enums.Connection value. onPreExecute may show a loading dialog, doInBackground calls doWork
 * and turns its checked exceptions into a status, and onPostExecute hides the dialog and hands
 * that status to the callback.
 */
package com.zenralin.askedia.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askediafree.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public abstract class AsyncCaller extends AsyncTask<String, Void, Enums.Connection> 
{
	private final String TAG = this.getClass().getName();
	
	private ProgressDialog dialog;
	private Listeners.AsyncTaskListener callback;
	private Context context;
	/**
	 * Decides both whether the dialog is shown before the work and whether it is dismissed
	 * afterwards, so the two stay paired.
	 */
	private boolean display_progress;
	
	public AsyncCaller(Context context, Listeners.AsyncTaskListener callback, boolean display_progress)
	{
		this.context = context;
		this.dialog = new ProgressDialog(this.context);
		this.callback = callback;
		this.display_progress = display_progress;
	}
	
	protected void onPreExecute()
	{
		if (display_progress)
		{	
			dialog.setMessage(context.getString(R.string.loading));
	        dialog.show();
		}
	}
	
	public abstract void doWork() throws IOException, URISyntaxException, JSONException,  IdentificationException;
	
	/**
	 * IO, URI and JSON failures all become IO_FAIL, and only IdentificationException gives
	 * ON_IDENTIFICATION_FAIL; unchecked exceptions are not caught here.
	 */
	protected Enums.Connection doInBackground(String... args)
	{
		Enums.Connection result;
		try 
		{	
			doWork();
			result = Enums.Connection.SUCCEED;
		}
		catch (IOException|URISyntaxException|JSONException e) 
		{
			result = Enums.Connection.IO_FAIL;
		} 
		catch (IdentificationException e) 
		{
			result = Enums.Connection.ON_IDENTIFICATION_FAIL;
		}
		return result;
	}
	
	protected void onPostExecute(Enums.Connection result)
	{		
		if (display_progress) 
			dialog.dismiss();
		// Each branch forwards the same value it switches on, adding only a log line.
		switch (result)
		{
			case SUCCEED :
				OALog.i(TAG,"onPostExecute","ON SUCCEED");
				callback.onTaskComplete(Enums.Connection.SUCCEED);
				break;
			case IO_FAIL :
				OALog.e(TAG,"onPostExecute","ON IO FAIL");
				callback.onTaskComplete(Enums.Connection.IO_FAIL);
				break;
			case ON_IDENTIFICATION_FAIL :
				OALog.e(TAG,"onPostExecute","ON IDENTIFICATION FAIL");
				callback.onTaskComplete(Enums.Connection.ON_IDENTIFICATION_FAIL);
				break;
			default : break;
		}
	}
}
