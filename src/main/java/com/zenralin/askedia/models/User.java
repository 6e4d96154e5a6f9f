/*
 * Holds one account's profile, counters and social lists, filled from server JSON or from the
 * network calls below. Each constructor first resets every field with initUserData. parseJSONInfo
 * then sets identity and counters and refreshes the formatted strings, while parseJSONNetwork
 * replaces the subscription, subscriber and blocked lists. getMyPicture, uploadMyPicture and
 * loadBadges all send the current id, so a parse or setId has to come before them. The lists are
 * created in initUserData and filled in place, and the getters hand out those same list objects.
 */
package com.zenralin.askedia.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.listener.OAGenericListener;
import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.network.helper.OAJSONHelper;
import com.lannotro.rendering.OABitmapHelper;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.BadgeHelper;
import com.zenralin.askedia.helper.QuestionHelper;
import com.zenralin.askedia.utils.Utils;
import com.zenralin.network.MyMultipartParams;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
	
	/**
	 * Log tag built from getClass(), so a subclass logs under its own runtime class name.
	 */
	private final String TAG = getClass().getName();
	
	protected int id;
	protected int score;
	protected int reputation;
	protected int contributions;
	protected String formatted_score;
	protected String formatted_reput;
	protected String formatted_contrib;
	protected int warning;
	protected String login;
	protected String name;
	protected String password;
	protected String firstname;
	protected String dob;
	protected String country;
	protected String inscription;
	protected String job;
	protected String about_me;
	/**
	 * Null until getMyPicture runs; initUserData puts it back to null.
	 */
	protected Drawable my_picture;
	protected boolean is_man;
	protected boolean is_warned;
	/**
	 * The three id lists are replaced only by initUserData; parseJSONNetwork clears and refills
	 * the same objects, so a reference from a getter keeps following this user's data.
	 */
	protected ArrayList<Integer> subscriptions;
	protected ArrayList<Integer> subscribers;
	protected ArrayList<Integer> blocked_users;
	protected ArrayList<Badge> badges;
	
    
    //================================================================================
    // CONSTRUCTOR
    //================================================================================
    
    public User()
    {
    	initUserData();
    }
    
    /**
     * Only the id is set; every other field keeps the initUserData default until data for this id
     * is parsed or loaded.
     */
    public User(int id)
    {
    	initUserData();
    	this.id = id;
    }
    
    public User(JSONObject json_info) throws JSONException
    {
    	initUserData();
    	parseJSONInfo(json_info);
    	formatStatistics();
    }
    
    public User(JSONObject json_info, JSONObject json_network) throws JSONException
    {
    	initUserData();
    	// A missing key in either object makes the constructor throw, so no half-parsed User is
    	// ever returned from here.
    	parseJSONInfo(json_info);
    	parseJSONNetwork(json_network);
    	formatStatistics();
    }
    
    //================================================================================
    // ACCESSEURS 
    //================================================================================
    
	public int getId() { return id; }
	
	public int getReputation() { return reputation; }
	
	public int getScore() { return score; }
	
	public int getContributions() { return contributions; }
	
	public int getWarning() { return warning; }
	
	public String getName() { return name; }
	
	public String getFirstname() { return firstname; }
	
	public String getDob() { return dob; }
	
	public String getCountry() { return country; }
	
	public String getLogin() { return login; }
	
	public String getPassword() { return password; }
	
	public String getInscription() { return inscription; }
	
	public String getJob() { return job; }
	
	public String getAboutMe() { return about_me; }
	
	public String getFormattedScore() { return formatted_score; }
	
	public String getFormattedReputation() { return formatted_reput; }

	public String getFormattedContribution() { return formatted_contrib; }
	
	public Drawable getImage() { return my_picture; }
	
	public boolean getIsMan() { return is_man; }
	
	public boolean isWarned() { return is_warned; }
	
	/**
	 * Returns the live list, not a copy: a caller's changes show up in this object, and the next
	 * parseJSONNetwork clears them.
	 */
	public ArrayList<Integer> getSubscriptions() { return subscriptions; }
	
	public ArrayList<Integer> getSubscribers() { return subscribers; }
	
	public ArrayList<Badge> getBadges() { return badges; }
	
	public ArrayList<Integer> getBlockedUsers() { return blocked_users; }

	public void setId(int id) { this.id = id; }
	
	public void setReputation(int reputation) { this.reputation = reputation; }
	
	public void setScore(int score) { this.score = score; }
	
	public void setContributions(int contrib) { this.contributions = contrib; }
	
	public void setWarning(int warning) { this.warning = warning; }
	
	public void setName(String name) { this.name = name; }
	
	public void setFirstname(String firstname) { this.firstname = firstname; }
	
	public void setDob(String dob) { this.dob = dob; }
	
	public void setCountry(String country) { this.country = country; }
	
	public void setLogin(String login) { this.login = login; }
	
	public void setPassword(String pass) { this.password = pass; }
	
	public void setInscription(String inscription) { this.inscription = inscription; }
	
	public void setJob(String job) { this.job = job; }
	
	public void setAboutMe(String aboutme) { this.about_me = aboutme; }
	
	public void setImage(Drawable dwb) { this.my_picture = dwb; }
	
	public void setIsMan(boolean b) { this.is_man = b; }
	
	public void setIsWarned(boolean b) { this.is_warned = b; }
	
	/**
	 * Replaces the list object, so a list obtained earlier from getBadges is no longer this user's
	 * list; asyncloadBadges fills whichever list is current when it is called.
	 */
	public void setBadges(ArrayList<Badge> badges) { this.badges = badges; }

	//================================================================================
    // METHODES INITIALISATION
    //================================================================================
    
    public void initUserData()
    {
    	// Puts the counters at zero, the strings at empty, the picture at null and is_man at true,
    	// and creates fresh lists; is_warned is not touched here and keeps any earlier value.
    	id = 0;
    	score = 0;
    	reputation = 0;
    	contributions = 0;
    	formatted_score = "";
    	formatted_reput = "";
    	formatted_contrib = "";
    	warning = 0;
    	login = "";
    	name = "";
    	password = "";
    	firstname = "";
    	dob = "";
    	country = "";
    	inscription = "";
    	job = "";
    	about_me = "";
    	my_picture = null;
    	is_man = true;
    	// Fresh lists mean that any list handed out by a getter before the reset is detached from
    	// this object.
    	badges = new ArrayList<Badge>();
    	blocked_users = new ArrayList<Integer>();
    	subscriptions = new ArrayList<Integer>();
    	subscribers = new ArrayList<Integer>();
    	OALog.i(TAG, "initUserData", "RESETING USER DATA");
    }
    
    /**
     * Loads everything in sequence: one authenticated post returns both an info object and a
     * network object, then the picture and the badges are fetched with separate requests.
     */
    @Deprecated
    public void loadFromDatabase(Context context) throws JSONException, IOException, IdentificationException, URISyntaxException
    {
    	JSONObject json_main = OAHttpRequest.JSONPost(
    			"https://quiz-server.example/android_app_server/script_v126/get_user_info.php",
				new MyUserAuthHttpParams());
    	
    	// Info must be parsed first because getMyPicture and loadBadges read the id it sets; with
    	// the default id of 0 they would ask for user 0.
    	parseJSONInfo(json_main.getJSONObject("info"));	
    	parseJSONNetwork(json_main.getJSONObject("network"));
    	getMyPicture();
    	loadBadges(context);
    }
    
    public void parseJSONInfo(JSONObject json) throws JSONException
    {
		// Each getInt or getString throws JSONException on a missing key, and fields assigned
		// before it stay changed. For example, a response without "job" keeps the new id, login
		// and name, but the job and counters stay at their old values.
		this.id = json.getInt("_id");
		// A sex value of 0 gives is_man true; any other number, such as 1, gives false.
		this.is_man = json.getInt("sex") == 0 ? true : false;
		this.login = json.getString("login");
		this.name = json.getString("name");
		this.firstname = json.getString("firstname");
		this.dob = json.getString("dob");
		this.country = json.getString("country");
		this.job = json.getString("job");
		this.inscription = json.getString("inscription_date");	
		this.about_me = json.getString("about_me");
		this.reputation = json.getInt("reputation");
		this.score = json.getInt("score");
		this.contributions = json.getInt("contributions");
		this.warning = json.getInt("warning");
		// Keeps the three formatted strings in step with the counters just read.
		formatStatistics();
		OALog.i(TAG, "parseFromJSON", "Parse user info succeed.");
    }
    
    public void parseJSONNetwork(JSONObject json) throws JSONException
    {
    	// Clearing first means entries from an earlier parse don't remain beside the new ones; if
    	// a key below is then missing, the lists are left empty or only partly filled.
    	clearNetwork();
    	
    	OAJSONHelper.toArrayList(
				json.getJSONArray("subscriptions"),
				subscriptions
		);
		
    	OAJSONHelper.toArrayList(
				json.getJSONArray("subscribers"),
				subscribers
		);
		
    	OAJSONHelper.toArrayList(
    			json.getJSONArray("blocked"),
    			blocked_users
		);
		
    	OALog.i(TAG, "parseJSONNetwork", "Parse user network succeed.");
    }
    
    public void clearNetwork()
    {
    	subscriptions.clear();
    	subscribers.clear();
    	blocked_users.clear();
    	OALog.i(TAG, "clearNetwork", "Clear user network succeed.");
    }
    
    public void getMyPicture() throws IOException, URISyntaxException
    {
    	// A GET carrying the authentication parameters plus my_id set to this user's id.
    	HttpEntity resEntity = OAHttpRequest.entityGet(
        		"https://quiz-server.example/android_app_server/script_v126/get_image.php?" + new MyUserAuthHttpParams().add("my_id", id).buildGet()
        		);
    	
    	// decodeStream yields null when the bytes are not a decodable image; the drawable is built
    	// either way, and the logged check is the only trace of the result.
    	Bitmap bitmap = BitmapFactory.decodeStream(resEntity.getContent());
    	// Releases the response body once it has been decoded.
    	resEntity.consumeContent();
    	OALog.i(TAG, "getMyPicture", "Is my picture valid: " + OABitmapHelper.isValid(bitmap));
    	this.my_picture = new BitmapDrawable(bitmap);
    }
    
    public void uploadMyPicture(Bitmap bitmap) throws IOException, IdentificationException, JSONException
    {
    	// Multipart upload of the user's auth fields, a fixed root folder, the inscription string
    	// as the subfolder, and the bitmap under a name Utils derives from the id.
    	OAHttpRequest.oldMultipartPost(
    		"https://quiz-server.example/android_app_server/script_v126/upload_image.php", 
    		new MyMultipartParams()
    			.addMyUserAuthentication()
    			.add("root_dir", "users_pics")
    			.add("directory", inscription)
    			.add("uploadedfile", bitmap, Utils.toMyImageUri(String.valueOf(id)))
    			.get()
    	);
	}

    public void loadBadges(Context context) throws IOException, JSONException 
    {
    	OALog.i(TAG, "getUserBadges", "FETCHING BADGES FOR USER ID " + id + ".");
    	// Unlike loadFromDatabase, this post sends only user_id and no auth parameters, so it
    	// works for any User whose id is set.
    	JSONObject jobject = OAHttpRequest.JSONPost(
    			"https://quiz-server.example/android_app_server/script_v126/get_user_badges.php",
    			new OAHttpParams().add("user_id", id)	
        );
    	
    	// BadgeHelper.fromJSON receives the "badges" array together with this user's badges list
    	// as the target.
    	BadgeHelper.fromJSON(
				context,
    			jobject.getJSONArray("badges"),
    			this.badges
		);
    }
    
    public void asyncloadBadges(Context context, OAGenericListener<Enums.Connection> listener) 
    {
    	// Passes the id and the badges list current at call time to BadgeHelper, which reports the
    	// outcome to the listener as an Enums.Connection.
    	BadgeHelper.asyncloadUserBadges(context, id, this.badges, listener);
    }
    
    //================================================================================
    // MISE EN FORME
    //================================================================================
    
    private void formatStatistics()
    {
    	// Only parsing calls formatStatistics, so increaseScore, decreaseScore and the other stat
    	// methods below leave these strings unchanged until the next parse.
    	formatted_score = Utils.formatScore(score, 0);
    	formatted_reput = Utils.formatScore(reputation, 0);
    	formatted_contrib = Utils.formatScore(contributions, 0);
    }
    
    //================================================================================
    // STATS
    //================================================================================
    
    public void increaseScore(int points)
    {
    	// No bounds check: a negative argument lowers the score, and very large sums can overflow
    	// int.
    	score += points;
    }
    
    public void decreaseScore(int points)
    {
    	// No floor: a score of 3 decreased by 10 becomes -7.
    	score -= points;
    }
    
    public void increaseNofContributions()
    {
    	// Only the raw count changes; getFormattedContribution keeps its old text.
    	contributions++;
    }
    
    public void applyUnknownAnswerMalus()
    {
    	// Works like decreaseScore, using the fixed malus from QuestionHelper.
    	score -= QuestionHelper.UNKNOWN_ANSWER_MALUS;
    }
	    
}
