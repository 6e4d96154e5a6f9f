/*
 * Handles the Facebook authorization dialog. On success it stores the new token and posts the
 * stored message to the user's wall in the background. On any error or cancel it only shows a
 * short toast.
 */
package com.zenralin.askedia.social;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.resources.AsyncCaller;
import com.zenralin.askediafree.R;

import java.io.IOException;

public class FacebookDialogListener implements Facebook.DialogListener {
    
    private Context context;
    private Facebook facebook;
    private String message;
    
    public FacebookDialogListener(Context context, Facebook facebook, String msg) {
        this.context = context;
        this.facebook = facebook;
        this.message = msg;
    }
    
    @Override
    public void onComplete(Bundle values) {
    	
    	// Credentials are saved before posting so that a later FacebookScreen can load them and
    	// skip the dialog.
    	SocialUtils.saveFacebookCredentials(context, facebook);
    	
    	// The context also serves as the task listener, so it must be an Activity implementing
    	// Listeners.AsyncTaskListener, as FacebookScreen does; otherwise this cast throws.
    	new AsyncCaller(context, (Listeners.AsyncTaskListener) context, R.string.loading) {
    		
    		@Override
	            protected void DoWork(String... params) throws IOException {
	        	SocialUtils.postToFacebookWall(context, FacebookDialogListener.this.facebook, FacebookDialogListener.this.message);
	            
	        }
    	}.execute();
    	
    
    }

    @Override
    public void onFacebookError(FacebookError e) {
        Toast();
    }

    @Override
    public void onError(DialogError e) {
        Toast();
    }

    @Override
    public void onCancel() {
        Toast();
    }
    
    /**
     * All three failure callbacks share this, so errors and cancels show the same text.
     */
    private void Toast() {
        Toast.makeText(context, "Authentication with Facebook cancelled!", Toast.LENGTH_SHORT).show();
    }
}
