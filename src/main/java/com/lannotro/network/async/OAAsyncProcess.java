/*
 * Runs a subclass's doWork on a background thread for its side effects and maps how it ended to an
 * OAConnection value. onPostExecute turns that value into one of three callbacks on the UI thread.
 * With display_progress set, a progress dialog is shown before the work and dismissed before the
 * callback; cancelling the dialog notifies an optional listener, and dismissing it cancels the
 * task. The String arguments passed to execute are ignored, so subclasses keep their inputs in
 * their own fields.
 */
package com.lannotro.network.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.lordelio.R;
import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.listener.OAListener;
import com.lannotro.network.OAEnums;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public abstract class OAAsyncProcess extends AsyncTask<String, Void, OAEnums.OAConnection>
{

    protected final String TAG = getClass().getName();
    protected Context context;
    protected ProgressDialog dialog;
    protected boolean display_progress;
    private OAListener cancel_listener;
    protected String msg;

    /**
     * No dialog is created and display_progress is false, so no progress UI is shown.
     */
    public OAAsyncProcess()
    {
        init(null, null, false, "");
    }//End Constructor

    /**
     * The dialog is created here, on the constructing thread, whether or not display_progress is
     * set. The empty message makes onPreExecute use the R.string.connection text.
     */
    public OAAsyncProcess(final Context context, final boolean display_progress)
    {
        init(context, new ProgressDialog(context), display_progress, "");
    }//End Constructor

    public OAAsyncProcess(final Context context, final boolean display_progress, final String msg)
    {
        init(context, new ProgressDialog(context), display_progress, msg);
    }//End Constructor

    private void init(final Context context, final ProgressDialog dialog, final boolean display_progress,
                      final String msg)
    {
        this.context = context;
        this.dialog = dialog;
        this.display_progress = display_progress;
        this.cancel_listener = null;
        this.msg = msg;
    }//End init method
    
    /**
     * The listener is read only when the dialog is cancelled, so it may be replaced up to that
     * point. Returns this for chaining.
     */
    public OAAsyncProcess setOnCancelListener(final OAListener listener)
    {
        cancel_listener = listener;
        
        return this;
    }//End setOnCancelListener method

    @Override
    protected void onPreExecute()
    {
        if (display_progress)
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

            // Dismissal cancels the task. If the work has not finished, AsyncTask runs onCancelled
            // instead of onPostExecute, so none of the three callbacks fire. This listener is also
            // reached when onPostExecute dismisses the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(final DialogInterface dialog)
                {
                    OALog.i(TAG, "Cancelling OAJSONProcess!");

                    cancel(true);
                }//End onDismiss method


            });//End setOnDismissListener

            dialog.setMessage(msg.length() == 0 ? context.getString(R.string.connection) : msg);
            dialog.show();
        }//End if
    }//End onPreExecute method

    @Override
    protected OAEnums.OAConnection doInBackground(final String... params)
    {
        OAEnums.OAConnection connection;

        try
        {
            // Reaching the next line means doWork threw nothing, and that alone counts as success;
            // there is no result value to check.
            doWork();

            connection = OAEnums.OAConnection.OnSucceed;
        }//End try
        catch (final URISyntaxException e)
        {
            connection = OAEnums.OAConnection.OnIOFail;
        }//End catch
        catch (final JSONException e)
        {
            connection = OAEnums.OAConnection.OnIOFail;
        }//End catch
        catch (final IdentificationException e)
        {
            // Only IdentificationException leads to onIdentificationFail. URI, JSON and IO
            // failures all map to OnIOFail, so onIOFail cannot tell them apart. Unchecked
            // exceptions are not caught here.
            connection = OAEnums.OAConnection.OnAuthentificationFail;
        }//End catch
        catch (final IOException e)
        {
            connection = OAEnums.OAConnection.OnIOFail;
        }//End catch
        return connection;
    }//End doInBackground method

    @Override
    protected void onPostExecute(final OAEnums.OAConnection result)
    {
        if (display_progress)
        {
            dialog.dismiss();
        }//End if

        // Each of the three outcomes logs once and then calls its matching callback once.
        switch (result)
        {
            case OnIOFail:
                OALog.w(TAG, "onPostExecute", "ON IO FAIL");
                onIOFail();
                break;

            case OnSucceed:
                OALog.i(TAG, "onPostExecute", "ON SUCCEED");
                onSucceed();
                break;

            case OnAuthentificationFail:
                OALog.w(TAG, "onPostExecute", "ON IDENTIFICATION FAIL");
                onIdentificationFail();
                break;
        }//End switch
    }//End onPostExecute method

    public abstract void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException;

    public abstract void onIOFail();

    public abstract void onSucceed();

    /**
     * The default does nothing, so an authentication failure produces no visible effect unless a
     * subclass overrides this.
     */
    public void onIdentificationFail()
    {

    }//End onIdentificationFail method
}//End OAAsyncProcess class
