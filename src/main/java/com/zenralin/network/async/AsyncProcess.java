package com.zenralin.network.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.listener.OAListener;
import com.zenralin.askedia.enums.Enums.Connection;
import com.zenralin.askediafree.R;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

/**
 * Background task whose outcome is reduced to a Connection status. Subclasses supply doWork() and
 * the three callbacks.
 */
public abstract class AsyncProcess 
extends AsyncTask<String, Void, Connection>{
	protected final String TAG = getClass().getName();
	
	// Activity reference
	protected Context context = null;
	
	// ProgressDialog
	protected ProgressDialog dialog = null;
	protected boolean display_progress = false;
	
	// On cancel callback
	protected OAListener cancel_listener = null;
	
	// Optional message to display.
	protected String msg = "";
	
	//////////////////////////////////////////////////////////////////////////
	// FUNCTION
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Constructor without a context; no progress dialog is available.
	 */
	public AsyncProcess()
	{
		this.context = null;
		this.dialog = null;
		this.display_progress = false;
		this.cancel_listener = null;
		this.msg = "";
	}
	
	/**
	 * Standard default display progress constructor, it uses the default message in the R.strings.
	 * @param _context
	 * @param display_progress
	 */
	public AsyncProcess(Context _context, boolean display_progress)
	{
		this.context = _context;
		// The dialog is created even when display_progress is false, but it is only shown when
		// that flag is set.
		this.dialog = new ProgressDialog(this.context);
		this.display_progress = display_progress;
		this.cancel_listener = null;
		this.msg = "";
	}
	
	/**
	 * Constructor that lets the caller supply its own progress message.
	 * @param _context
	 * @param display_progress
	 * @param _msg
	 */
	public AsyncProcess(Context _context, boolean display_progress, String _msg)
	{
		this.context = _context;
		this.dialog = new ProgressDialog(this.context);
		this.display_progress = display_progress;
		this.cancel_listener = null;
		this.msg = _msg; 			
	}
	
	/**
	 * Although it should be used with the display progress in mind, you can still
	 * supply one even when no progress is displayed.
	 * @param cancel_listener
	 * @return AsyncProcess
	 */
	public AsyncProcess setOnCancelListener(OAListener cancel_listener)
	{
		this.cancel_listener = cancel_listener;
		return this;
	}
		
	//////////////////////////////////////////////////////////////////////////
	// IMPLEMENTATION
	//////////////////////////////////////////////////////////////////////////
		
	/**
	 * Default process, display a progress message box.
	 */
	@Override
	protected void onPreExecute()
	{
		// An empty msg falls back to the R.string.connexion text.
		if(this.display_progress)
		{
			this.dialog.setOnCancelListener(new OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					// cancel_listener may be null. The dismiss listener below still cancels the
					// task.
					if(cancel_listener != null)
						cancel_listener.callback();
					
				}
			});
			
			// Any dismissal of the dialog cancels the task, interrupting doWork() if it is still
			// running.
			this.dialog.setOnDismissListener(new OnDismissListener(){
			
				@Override
				public void onDismiss(DialogInterface dialog) {
					OALog.i(TAG, "Cancelling OAJSONProcess!");
					cancel(true);
				}
			});
			
			// Message and progress
			this.dialog.setMessage(this.msg.length() == 0 ? this.context.getString(R.string.connexion) : this.msg);
			this.dialog.show();
		}
	}
	
	/**
	 * Runs doWork() and maps its outcome to a connection status.
	 */
	@Override
	protected Connection doInBackground(String... args_) {
		// Default Status is IO failure
		Connection status = Connection.IO_FAIL;
		
		// IO, URI and JSON errors all leave IO_FAIL. Only IdentificationException maps to
		// ON_IDENTIFICATION_FAIL, and runtime exceptions are not caught here.
		try{
			// Loading...
			doWork();
			
			// Switch status for success
			status = Connection.SUCCEED;
		} catch(IOException e){
			// Do Nothing
		} catch (URISyntaxException e) {
		} catch (JSONException e) {
		} catch (IdentificationException e) {
			status = Connection.ON_IDENTIFICATION_FAIL;
		}
		
		return status;
	}
	
	/**
	 * Post Execute, the callback function. A switch will choose which one to call based on
	 * the status provided in doInBackground().
	 */
	@Override
	protected void onPostExecute(Connection status) 
	{
		// Dismiss old progress
		if(this.display_progress)
			this.dialog.dismiss();
		
		// Invoke Callback
		switch(status)
		{
		// A cancelled task never reaches onPostExecute, so none of these callbacks fire after a
		// cancel.
		case SUCCEED:
			// Succeed callback
			OALog.i(this.TAG, "onPostExecute", "ON SUCCEED");
			onSucceed();
			break;
		case IO_FAIL:
			// Failure callback
			OALog.e(this.TAG, "onPostExecute", "ON IO FAIL");
			onIOFail();
			break;
		case ON_IDENTIFICATION_FAIL:
			OALog.e(this.TAG, "onPostExecute", "ON IDENTIFICATION FAIL");
			onIdentificationFail();
			break;
		default:
			break;
		}
	} 
	
	//////////////////////////////////////////////////////////////////////////
	// TO BE SUBCLASSED
	//////////////////////////////////////////////////////////////////////////
	
	/**
	 * The work to run in the background.
	 */
	public abstract void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException;
	
	/**
	 * Callback that notifies of an IO, URI syntax or JSON failure.
	 */
	public abstract void onIOFail();
	
	/**
	 * Callback that notifies that there was an identification error.
	 */
	public abstract void onIdentificationFail();
	
	/**
	 * Callback that notifies that everything went great.
	 */
	public abstract void onSucceed();
}
