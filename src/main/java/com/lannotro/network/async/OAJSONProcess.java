/*
 * Runs a subclass's doWork on a background thread to get a JSON object whose string field "code"
 * decides which callback runs on the UI thread. doInBackground never returns null. A missing
 * result or a URI, JSON or IO exception is replaced by OAJSONHelper.IOFailCode, and an
 * IdentificationException by OAJSONHelper.authFailCode, so every failure reaches onPostExecute as
 * a coded object. With display_progress set, a progress dialog spans the work; cancelling it
 * notifies an optional listener, and dismissing it cancels the task.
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
import com.lannotro.network.helper.OAJSONHelper;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OAJSONProcess extends AsyncTask<String, Void, JSONObject>
{

    protected final String TAG = getClass().getName();
    protected Context context;
    protected ProgressDialog dialog;
    protected boolean display_progress;
    private OAListener cancel_listener;
    protected String msg;

    /**
     * No context and no dialog; display_progress is false, so the dialog is never used.
     */
    public OAJSONProcess()
    {
        init(null, null, false, "");
    }//End Constructor

    public OAJSONProcess(final Context context, final boolean display_progress)
    {
        init(context, new ProgressDialog(context), display_progress, "");
    }//End Constructor

    public OAJSONProcess(final Context context, final boolean display_progress, final String msg)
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
     * The listener is read only when the dialog is cancelled, so it may be replaced up to then.
     * Returns this for chaining.
     */
    public OAJSONProcess setOnCancelListener(final OAListener listener)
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
            // instead of onPostExecute, so no code-based callback fires. This listener also fires
            // when onPostExecute dismisses the dialog.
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
            dialog.setMessage(msg.length() == 0 ? context.getString(R.string.connection) : msg);
            dialog.show();
        }//End if
    }//End onPreExecute method

    @Override
    protected JSONObject doInBackground(final String... params)
    {
        JSONObject json;
        try
        {
            json = this.doWork();

            // A null from doWork is treated as an IO failure, so onPostExecute always gets an
            // object to read "code" from.
            if (json == null)
            {
                json = OAJSONHelper.IOFailCode();
            }//End if
        }//End try
        catch (final IOException e)
        {
            OALog.e(TAG, "doInBackground", e);

            json = OAJSONHelper.IOFailCode();
        }//End catch
        catch (final URISyntaxException e)
        {
            OALog.e(TAG, "doInBackground", e);

            json = OAJSONHelper.IOFailCode();
        }//End catch
        catch (final JSONException e)
        {
            OALog.e(TAG, "doInBackground", e);

            json = OAJSONHelper.IOFailCode();
        }//End catch
        catch (final IdentificationException e)
        {
            OALog.e(TAG, "doInBackground", e);

            // Authentication problems get their own failure object, so onPostExecute can route
            // them apart from IO failures.
            json = OAJSONHelper.authFailCode();
        }//End catch
        return json;
    }//End doInBackground method

    @Override
    protected void onPostExecute(final JSONObject obj)
    {
        if (display_progress)
        {
            dialog.dismiss();
        }//End if

        try
        {
            // Routes by code: "200" goes to onSucceed, "400" to onIOFail, "600" to
            // onIdentificationFail, "601" to onTokenExpires and "605" to onEmptyLoad. Any other
            // code, such as "500", matches no branch, and no callback runs.
            final String code = obj.getString("code");

            if (code.equals("200"))
            {
                OALog.i(TAG, "onPostExecute", "ON SUCCEED");
                onSucceed(obj);
            }//End if
            else if (code.equals("400"))
            {
                OALog.e(TAG, "onPostExecute", "ON IO FAIL");
                onIOFail();
            }//End else if
            else if (code.equals("600"))
            {
                OALog.e(TAG, "onPostExecute", "ON AUTHENTICATION FAIL");
                onIdentificationFail();
            }//End else if
            else if (code.equals("601"))
            {
                OALog.e(TAG, "onPostExecute", "ON TOKEN EXPIRES");
                onTokenExpires();
            }//End else if
            else if (code.equals("605"))
            {
                OALog.e(TAG, "onPostExecute", "ON EMPTY LOAD");
                onEmptyLoad();
            }//End else if
        }//End try
        catch (JSONException e)
        {
            // Reached when "code" is missing, or when any callback, onSucceed included, throws
            // JSONException. Either way onIOFail runs, so a parse error inside onSucceed looks
            // like an IO failure.
            OALog.e(TAG, "onPostExecute", e);

            onIOFail();
        }//End catch
    }//End onPostExecute method

    public abstract JSONObject doWork() throws IOException, URISyntaxException, JSONException, IdentificationException;

    public abstract void onIOFail();

    public abstract void onSucceed(final JSONObject obj) throws JSONException;

    /**
     * This hook and the two below default to doing nothing, so subclasses override only the codes
     * they handle. Any JSONException they throw ends in onIOFail.
     */
    public void onIdentificationFail() throws JSONException
    {
    }//End onIdentificationFail method

    public void onTokenExpires() throws JSONException
    {

    }//End onTokenExpires method

    public void onEmptyLoad() throws JSONException
    {

    }//End onEmptyLoad method
}//End OAJSONProcess class
