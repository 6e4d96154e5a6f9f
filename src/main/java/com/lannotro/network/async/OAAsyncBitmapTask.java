/*
 * Runs a subclass's bitmap load on a background thread and reports the outcome on the UI thread
 * through onSucceed or onIOFail, optionally behind a progress dialog. doWork produces the bitmap,
 * and doInBackground turns its result or exception into an OAConnection value stored in the
 * connection field. onPostExecute dismisses the dialog, then reads that field to pick the
 * callback. Cancelling the dialog tells an optional listener, and dismissing it cancels the task.
 */
package com.lannotro.network.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lordelio.R;
import com.lannotro.debug.OALog;
import com.lannotro.listener.OAListener;
import com.lannotro.network.OAEnums;
import com.lannotro.rendering.OABitmapHelper;

import java.io.IOException;
import java.net.URISyntaxException;

public abstract class OAAsyncBitmapTask extends AsyncTask<Void, Void, Bitmap>
{

    protected final String TAG = getClass().getName();
    private Context context;
    private ProgressDialog dialog;
    private boolean display_progress;
    private OAListener cancel_listener;
    /**
     * Carries the outcome from doInBackground to onPostExecute; AsyncTask makes the background
     * write visible on the UI thread.
     */
    private OAEnums.OAConnection connection;
    private String message;

    public OAAsyncBitmapTask(Context context, boolean display_progress, String message)
    {
        init(context, new ProgressDialog(context), display_progress, message);

    }//End Constructor

    /**
     * No context and no dialog; display_progress is false, so onPreExecute and onPostExecute never
     * touch the null dialog.
     */
    public OAAsyncBitmapTask()
    {
        init(null, null, false, "");
    }//End Constructor

    private void init(Context context, ProgressDialog dialog, boolean display_progress, String message)
    {
        connection = OAEnums.OAConnection.OnSucceed;

        this.context = context;
        this.dialog = dialog;
        this.display_progress = display_progress;
        this.cancel_listener = null;
        this.message = message;
    }//End init method

    /**
     * The listener is read when the dialog is cancelled, not when it is attached, so setting it
     * after execute still takes effect. Returns this for chaining.
     */
    public OAAsyncBitmapTask setOnCancelListener(final OAListener listener)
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

            // Dismissal cancels the task with interruption. If the user backs out before the work
            // finishes, AsyncTask then calls onCancelled instead of onPostExecute, so neither
            // onSucceed nor onIOFail runs. This listener also fires when onPostExecute dismisses
            // the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(final DialogInterface dialog)
                {
                    OALog.i(TAG, "Cancelling OAJSONProcess!");

                    cancel(true);
                }//End onDismiss method


            });//End setOnDismissListener

            // An empty message falls back to the R.string.connection text; a null message throws
            // here.
            dialog.setMessage(message.length() == 0 ? context.getString(R.string.connection) : message);
            dialog.show();
        }//End if
    }//End onPreExecute method

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        Bitmap bmp;

        try
        {
            bmp = this.doWork();

            // A bitmap that fails the validity check is still returned, but it is marked OnIOFail,
            // so onPostExecute drops it and calls onIOFail.
            if (OABitmapHelper.isValid(bmp))
            {
                connection = OAEnums.OAConnection.OnSucceed;
            }//End if
            else
            {
                connection = OAEnums.OAConnection.OnIOFail;
            }//End else
        }//End try
        catch (final IOException e)
        {
            connection = OAEnums.OAConnection.OnIOFail;
            bmp = null;
        }//End catch
        catch (final URISyntaxException e)
        {
            connection = OAEnums.OAConnection.OnIOFail;
            bmp = null;
        }//End catch
        return bmp;
    }//End doInBackground method

    @Override
    protected void onPostExecute(final Bitmap bmp)
    {
        if (display_progress)
        {
            dialog.dismiss();
        }//End if

        switch (connection)
        {
            case OnIOFail:
                OALog.w(TAG, "onPostExecute", "ON IDENTIFICATION FAIL");
                onIOFail();
                break;

            case OnSucceed:
                OALog.i(TAG, "onPostExecute", "ON SUCCEED");
                onSucceed(bmp);
                break;
        }//End switch
    }//End onPostExecute method

    protected abstract Bitmap doWork() throws IOException, URISyntaxException;

    protected abstract void onIOFail();

    protected abstract void onSucceed(final Bitmap bmp);
}//End OAAsyncBitmapTask class
