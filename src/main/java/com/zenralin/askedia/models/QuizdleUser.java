/*
 * Keeps the single app-wide user, extending User with a Facebook id, a token, registration and
 * tutorial flags and a current code. getInstance creates it on first call and returns the same
 * object after that. load reads id, token and password from the "askedia_prefs" shared preferences
 * before calling the inherited loadFromDatabase. saveMyPrefs writes them back together with the
 * login.
 */
package com.zenralin.askedia.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.zenralin.askedia.helper.QuestionHelper;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class QuizdleUser extends User
{

	private final String 	TAG	= this.getClass().getName();
	private long 			facebook_id;
	private String 			token;
	private boolean 		is_registered;
	private String 			cur_code;
	private boolean 		show_reput_tuto;

	//-----------------------------------------------------------------------------------
	// SINGLETON
	//-----------------------------------------------------------------------------------
	private static QuizdleUser 	instance = null;
	
	/**
	 * The constructor is private, so getInstance is the only way to get an instance; cur_code is
	 * not set and stays null until setCurrentCode.
	 */
	private QuizdleUser()
	{
		super();
		facebook_id = 0;
		token = "";
		is_registered = false;
		show_reput_tuto = true;
	}

	public void initUserData()
	{
		// Resets the inherited data, then the registration and tutorial flags; facebook_id, token
		// and cur_code keep their values.
		super.initUserData();
		is_registered = false;
		show_reput_tuto = true;
	}
	
	public void load(Context context) throws JSONException, IOException, IdentificationException, URISyntaxException
	{
		// Preferences are read first, so id, token and password are already set from storage when
		// loadFromDatabase runs.
		loadMyPreferences(context);
        loadFromDatabase(context);
	}
	
	public void loadMyPreferences(Context context)
    {
    	SharedPreferences prefs = context.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE); 
    	// -1 is returned when no id is stored, and token and password fall back to empty strings.
    	id = prefs.getInt("my_id", -1);
		token = prefs.getString("token", "");
		password = prefs.getString("password", "");
    	OALog.i(TAG, "loadMyPreferences", "USER PREFS LOADED - ID: " + id);
    }
	
    public void saveMyPrefs(Context context)
    {
    	SharedPreferences my_prefs = context.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = my_prefs.edit();
    	// Uses the same file and keys that loadMyPreferences reads, plus the login under
    	// "username"; commit writes synchronously and its boolean result is not checked.
    	editor.putInt("my_id", id);
    	editor.putString("username", login);
		editor.putString("token", token);
		editor.putString("password", password);
    	editor.commit();
    }

	public String getCurrentCode()
	{
		return cur_code;
	}

	public long getFacebookId()
	{
		return facebook_id;
	}

	public String getToken()
	{
		return token;
	}

	public boolean isRegistered()
	{
		return is_registered;	
	}

	public boolean getShowReputTuto()
	{
		return show_reput_tuto;
	}

	public void setCurrentCode(String cur_code)
	{
		this.cur_code = cur_code;
	}

	public void setFacebookId(long facebookId)
	{
		this.facebook_id = facebookId;
	}

	public void setToken(String token)
	{
		this.token = token;
	}

	public void setIsRegistered(boolean b)
	{
		this.is_registered = b;
	}

	public void setShowReputTuto(boolean b)
	{
		this.show_reput_tuto = b;
	}
	
	public void IncreaseUserScore(String dif)
	{
    	// Uses the same lower-case letter mapping as Quiz.IncreaseQuizScore, applied through the
    	// inherited increaseScore; other strings change nothing.
    	if (dif.equals("a"))
    	{
    		this.increaseScore(QuestionHelper.POINTS_A);
    	}
    	else if (dif.equals("b"))
    	{
    		this.increaseScore(QuestionHelper.POINTS_B);
    	}
    	else if (dif.equals("c"))
    	{
    		this.increaseScore(QuestionHelper.POINTS_C);
    	}
    	else if (dif.equals("d"))
    	{
    		this.increaseScore(QuestionHelper.POINTS_D);
    	}
    	else if (dif.equals("e"))
    	{
    		this.increaseScore(QuestionHelper.POINTS_E);
    	}
	}
    
    public void DecreaseUserScore(String dif)
	{
    	if (dif.equals("a"))
    	{
    		// Subtracts the same per-letter points through the inherited decreaseScore; unmatched
    		// strings change nothing.
    		this.decreaseScore(QuestionHelper.POINTS_A);
    	}
    	else if (dif.equals("b"))
    	{
    		this.decreaseScore(QuestionHelper.POINTS_B);
    	}
    	else if (dif.equals("c"))
    	{
    		this.decreaseScore(QuestionHelper.POINTS_C);
    	}
    	else if (dif.equals("d"))
    	{
    		this.decreaseScore(QuestionHelper.POINTS_D);
    	}
    	else if (dif.equals("e"))
    	{
    		this.decreaseScore(QuestionHelper.POINTS_E);
    	}
	}
	
	//-----------------------------------------------------------------------------------
	// GETTER
	//-----------------------------------------------------------------------------------
	
	public static QuizdleUser getInstance()
	{
		// Creates the instance on the first call; later calls return that same object.
		if (instance == null)
		{
			instance = new QuizdleUser();
		}
		return instance;
	}
	
	//-----------------------------------------------------------------------------------
	// CLONING IMPOSSIBLE
	//-----------------------------------------------------------------------------------
	
	public Object Clone()throws CloneNotSupportedException
	{
	    // Always throws, whatever state the user is in.
	    throw new CloneNotSupportedException();
	}
}
