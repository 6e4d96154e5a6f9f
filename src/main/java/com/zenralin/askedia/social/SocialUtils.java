/*
 * Static Facebook helpers: one posts a wall message through the Graph API, and two keep the access
 * token and its expiry in private shared preferences so a session survives restarts. The save and
 * load methods must keep the same file and key names, since each reads what the other writes.
 */
package com.zenralin.askedia.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.lannotro.debug.OALog;
import com.zenralin.askediafree.R;

import java.io.IOException;

public class SocialUtils {
	
	private static final String TAG = "bc.askedia.social.SocialUtils";

	public static void postToFacebookWall(final Context context, Facebook facebook, String msg) throws IOException {
		
		Bundle params = new Bundle();
    	params.putString("message", msg);
    	params.putString("link", "https://play.google.com/store/apps/details?id=com.zenralin.askedia.free");
    	params.putString("description", context.getString(R.string.facebook_desc));
    	params.putString("caption", context.getString(R.string.facebook_caption));
    	
    	// Posts to the signed-in user's feed. The request blocks on the network, so both callers
    	// run it inside an AsyncCaller, and the response is only logged.
    	String res = facebook.request("me/feed", params, "POST");
    	OALog.v(TAG, "postToFacebookWall", res);

	}
	
	public static boolean saveFacebookCredentials(Context context, Facebook facebook) {
		
		SharedPreferences sp = context.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE);   
	    SharedPreferences.Editor editorsp = sp.edit();
	    
	    editorsp.putString("facebook_token", facebook.getAccessToken());
	    // The expiry long is stored as its decimal string, e.g. 123456 becomes "123456", which
	    // loadFacebookCredentials parses back.
	    editorsp.putString("facebook_expires", String.valueOf(facebook.getAccessExpires()));
	    
	    // commit writes synchronously and returns whether the write succeeded.
	    return editorsp.commit();
	}
	
	public static boolean loadFacebookCredentials(Context context, Facebook facebook) {
        
		SharedPreferences sp = context.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE);
		facebook.setAccessToken(sp.getString("facebook_token", null));
		
		// Missing or malformed expiry value counts as no expiry info
		long expires = 0;
		try {
			expires = Long.parseLong(sp.getString("facebook_expires", ""));
		} catch (NumberFormatException e) {
			expires = 0;
		}
		facebook.setAccessExpires(expires);
		
		// Returns whether the restored token counts as a live session.
		return facebook.isSessionValid();
	}
}
