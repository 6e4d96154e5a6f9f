/*
 * Generic background task that always shows a progress dialog while a subclass's doWork computes a
 * value of type T, then passes that value to onFinish on the UI thread. Cancelling the dialog
 * notifies an optional listener, and dismissing it cancels the task.
 */
package com.lannotro.network.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lannotro.debug.OALog;
import com.lannotro.listener.OAListener;

public abstract class OAAsyncTask<T> extends AsyncTask<Void, Void, T>
{

    protected final String TAG = getClass().getName();
    protected ProgressDialog dialog;
    protected String message;
    private OAListener cancel_listener;

    /**
     * The message is resolved from the string resource here, so the context must be usable at
     * construction.
     */
    public OAAsyncTask(final Context context, final int string_res)
    {
        this.dialog = new ProgressDialog(context);
        this.message = context.getString(string_res);
        this.cancel_listener = null;

    }//End Constructor
    
    public OAAsyncTask<T> setOnCancelListener(final OAListener listener)
    {
        cancel_listener = listener;
        
        return this;
    }//End setOnCancelListener method

    @Override
    protected void onPreExecute()
    {
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(final DialogInterface dialog)
            {
                if (cancel_listener != null)
                {
                    cancel_listener.callback();
                }//End if
            }//End onCancel method
        });//End setOnCancelListener

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(final DialogInterface dialog)
            {
                OALog.i(TAG, "Cancelling OAJSONProcess!");

                cancel(true);
            }//End onDismiss method


        });//End setOnDismissListener

        dialog.setMessage(message);
        dialog.show();
    }//End onPreExecute method

    @Override
    protected T doInBackground(final Void... params)
    {
        return this.doWork();
    }//End doInBackground method

    @Override
    protected void onPostExecute(final T obj)
    {
        // onFinish runs while the dialog is still visible, and the dialog is dismissed afterwards.
        // Dropping the reference does not limit reuse, because an AsyncTask can execute only once
        // anyway.
        onFinish(obj);
        dialog.dismiss();
        dialog = null;
    }//End onPostExecute method

    /**
     * Runs on the background thread. No exceptions are caught around it, so doWork must handle its
     * own failures; whatever it returns, null included, goes unchecked to onFinish.
     */
    protected abstract T doWork();

    protected abstract void onFinish(final T obj);
}//End OAAsyncTask class
