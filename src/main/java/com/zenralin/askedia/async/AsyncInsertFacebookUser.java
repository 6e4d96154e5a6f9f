/*
 * Registers a Facebook profile with the server, fetches a token for the resulting user and stores
 * both on the shared QuizdleUser. doWork makes the insert call first because the token request
 * needs the user_id it returns. The outcome is reported to the context as an Enums.Components
 * value, and both failure kinds map to the same fail event.
 */
package com.zenralin.askedia.async;

import android.content.Context;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncInsertFacebookUser extends AsyncProcess
{
	private QuizdleUser my_user = QuizdleUser.getInstance();
	
	private JSONObject facebook_profile;
	private Listeners.ComponentsListener callback;
	
	public AsyncInsertFacebookUser(Context context, boolean is_progress, JSONObject facebook_profile)
	{
		super(context,is_progress);
		this.facebook_profile = facebook_profile;
		// The context must implement ComponentsListener; otherwise this cast throws when the task
		// is built.
		this.callback = ((Listeners.ComponentsListener)context);
	}
	
	@Override
	public void doWork() throws IOException, URISyntaxException, JSONException,  IdentificationException 
	{
		String gender;
		
		// A missing or null gender is treated as male; the mapping below sends male to 0 and any
		// other string, such as female, to 1.
		if (!facebook_profile.isNull("gender"))
			gender = facebook_profile.getString("gender");
		else
			gender = "male";
				
		JSONObject insert_request = OAHttpRequest.JSONPost("https://appserver.example/android_app_server/script_v126/insert_facebook_user.php",new MyUserAuthHttpParams()
			.add("fb_id", facebook_profile.getLong("id"))
			.add("username", facebook_profile.getString("username"))
			.add("gender", (gender.equals("male") ? "0" : "1"))
			.add("email",facebook_profile.getString("email")));
		
		JSONObject token_request = OAHttpRequest.JSONPost("https://appserver.example/android_app_server/script_v126/get_facebook_user_token.php",new MyUserAuthHttpParams()
			.add("my_id", insert_request.getInt("user_id"))
			.add("facebook_id",facebook_profile.getLong("id")));
	
		// The shared user is changed only after both requests succeed, so a failure in either
		// request leaves it untouched.
		my_user.setId(insert_request.getInt("user_id"));
		my_user.setFacebookId(facebook_profile.getLong("id"));
		my_user.setToken(token_request.getString("token"));
		my_user.saveMyPrefs(context);
		my_user.loadFromDatabase(context);
	}
	
	@Override
	public void onSucceed() 
	{
		callback.onComponentsListener(Enums.Components.ON_FACEBOOK_INSERT_USER_SUCCESS);
	}
	
	@Override
	public void onIdentificationFail() 
	{
		callback.onComponentsListener(Enums.Components.ON_FACEBOOK_INSERT_USER_FAIL);
	}
	
	@Override
	public void onIOFail() 
	{
		callback.onComponentsListener(Enums.Components.ON_FACEBOOK_INSERT_USER_FAIL);
	}
}
