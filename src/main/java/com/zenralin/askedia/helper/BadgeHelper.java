/*
 * Loads a user's badges from the server and turns each JSON entry into a Badge with a localized
 * name, description and image. asyncloadUserBadges clears the caller's list and posts the user id
 * on a background task. On success it hands the returned badges array to fromJSON, which appends
 * Badge objects, runs build to attach resources by slug, and logs them before the listener
 * receives SUCCEED. The caller's list is filled in place, so it should be read only after the
 * callback. find and addToDatabase work on numeric badge ids rather than slugs.
 */
package com.zenralin.askedia.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.listener.OAGenericListener;
import com.lannotro.network.OAHttpParams;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.network.async.OAJSONProcess;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.models.Badge;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeHelper {
    /** Slugs for each badges */
    public static final String SLUG_SCORE_FIRST 	 = "score-first";
    public static final String SLUG_SCORE_TOP10 	 = "score-top10";
    public static final String SLUG_SCORE_TOP40 	 = "score-top40";
    
    /**
     * Each contribution slug carries its threshold after the dash, and build maps each one to its
     * own string and drawable set.
     */
    public static final String SLUG_SCORE_CONTRIB_100 = "nof_contrib-100";
    public static final String SLUG_SCORE_CONTRIB_50  = "nof_contrib-50";
    public static final String SLUG_SCORE_CONTRIB_25  = "nof_contrib-25";
    public static final String SLUG_SCORE_CONTRIB_10  = "nof_contrib-10";
    public static final String SLUG_SCORE_CONTRIB_5   = "nof_contrib-5";
    
    /** ID of each badges */
    public static final int SCORE_FIRST 	 = 1;
    public static final int SCORE_TOP10 	 = 2;
    public static final int SCORE_TOP40 	 = 3;
    
    /**
     * Contribution ids rise with the threshold, from 4 for five contributions to 8 for a hundred;
     * find matches an id like these against getId() of each badge.
     */
    public static final int CONTRIB_5 		 = 4;
    public static final int CONTRIB_10 		 = 5;
    public static final int CONTRIB_25 		 = 6;
    public static final int CONTRIB_50 		 = 7;
    public static final int CONTRIB_100	 	 = 8;
    
    /**
     * Log tag passed to OALog in every message from this class.
     */
    private static final String TAG = "com.zenralin.askedia.helper.BadgeHelper";
    
    /**
     * Asynchronously load user badges in an array
     * @param context the calling context
     * @param user_id the user id
     * @param badges the array reference
     * @param gen_listener listener to be call on finish task
     */
    public static void asyncloadUserBadges(final Context context, final int user_id, final ArrayList<Badge> badges, final OAGenericListener<Enums.Connection> gen_listener) {
        /** Reset badges */
        badges.clear();
        
        // The list is cleared synchronously, before the request starts, so the caller sees an
        // empty list until the callback; after an IO or identification failure it stays empty.
        OALog.i(TAG, "getUserBadges", "ASYNCHRONOUSLY FETCHING BADGES FOR USER ID " + user_id + ".");
        
        // doWork returns the parsed response, which is passed to onSucceed; each failure override
        // maps one kind of failure to a Connection value for gen_listener.
        new OAJSONProcess(context, true) {
            @Override
            public JSONObject doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
                // Only the user id is sent, on plain OAHttpParams, whereas addToDatabase builds on
                // MyUserAuthHttpParams.
                OAHttpParams   params   = new OAHttpParams().add("user_id", user_id);
                String         page     = "https://quizserver.example/android_app_server/script_v126/get_user_badges.php";
                
                return OAHttpRequest.JSONPost(page, params);
            }
            
            @Override
            public void onSucceed(JSONObject object) throws JSONException {
                // The response must hold a "badges" array, or getJSONArray throws JSONException
                // before the listener is called; the entries go into the list cleared at the start
                // of the call.
                BadgeHelper.fromJSON(this.context, object.getJSONArray("badges"), badges);
                // SUCCEED is sent only after fromJSON has filled, built and logged the list.
                gen_listener.callback(Enums.Connection.SUCCEED);
            }
            
            @Override
            public void onIOFail() {
                gen_listener.callback(Enums.Connection.IO_FAIL);
            }
            
            @Override
            public void onIdentificationFail() {
                gen_listener.callback(Enums.Connection.ON_IDENTIFICATION_FAIL);
            }
        }.execute();
    }
    
    /**
     * Generate a full Badge array from raw json; list is not reset on call!
     * @see Badge#Badge(JSONObject)
     * @param context main activity
     * @param array raw json array
     * @param badges array to fill
     * @throws JSONException
     */
    public static void fromJSON(Context context, JSONArray array, ArrayList<Badge> badges) throws JSONException {
        /** Populate badge array with JSON objects */
        for (int i=0; i < array.length(); ++i) {
            // Every element must be a JSONObject, or the cast throws ClassCastException. build
            // then runs over the whole list, so badges already present before this call are
            // populated again.
            badges.add(new Badge((JSONObject) array.get(i)));
        }
        
        /** Build: add graphical components */
        build(context, badges);
        
        /** Show array */
        debug(badges);
    }
    
    /**
     * Identify each badge by slug and attribute name, description and image.
     * @param <T>
     * @param context
     * @param badges the array reference
     */
    public static <T extends Badge>void build(Context context, ArrayList<T> badges) {
        // Two separate if/else chains run for each badge, one for score slugs and one for
        // contribution slugs; since a slug equals at most one constant, each badge is populated at
        // most once. A badge with an unknown slug keeps no name or image, and getSlug() must not
        // return null, since equals is called on it.
        for (Badge b: badges) {
            /** Score badges */
            if (b.getSlug().equals(SLUG_SCORE_TOP40)) {
                populate(context, b, R.string.badges_score_top40,  R.string.badges_score_top40_desc,  R.drawable.badges_score_top40);
            }
            else if (b.getSlug().equals(SLUG_SCORE_TOP10)) {
                populate(context, b, R.string.badges_score_top10,  R.string.badges_score_top10_desc,  R.drawable.badges_score_top10);
            }
            else if (b.getSlug().equals(SLUG_SCORE_FIRST)) {
                populate(context, b, R.string.badges_score_first,  R.string.badges_score_first_desc,  R.drawable.badges_score_first);
            }
            /** Contribution badges */
            if (b.getSlug().equals(SLUG_SCORE_CONTRIB_5)) {
                // Images are numbered by rank, not by threshold: 5 maps to contrib1, 10 to
                // contrib2, and so on up to 100 at contrib5.
                populate(context, b, R.string.badges_contrib5,  R.string.badges_contrib5_desc,  R.drawable.badges_contrib1);
            }
            else if (b.getSlug().equals(SLUG_SCORE_CONTRIB_10)) {
                populate(context, b, R.string.badges_contrib10,  R.string.badges_contrib10_desc,  R.drawable.badges_contrib2);
            }
            else if (b.getSlug().equals(SLUG_SCORE_CONTRIB_25)) {
                populate(context, b, R.string.badges_contrib25,  R.string.badges_contrib25_desc,  R.drawable.badges_contrib3);
            }
            else if (b.getSlug().equals(SLUG_SCORE_CONTRIB_50)) {
                populate(context, b, R.string.badges_contrib50,  R.string.badges_contrib50_desc,  R.drawable.badges_contrib4);
            }
            else if (b.getSlug().equals(SLUG_SCORE_CONTRIB_100)) {
                populate(context, b, R.string.badges_contrib100,  R.string.badges_contrib100_desc,  R.drawable.badges_contrib5);
            }
        }
    }
    
    /**
     * Translate resources strings, and atribute a bitmap to the badge
     * @param context
     * @param badge
     * @param name resources id of the name
     * @param desc resources id of the description
     * @param dwb resources id of the bitmap
     */
    private static void populate(Context context, Badge badge, int name, int desc, int dwb) {
        // Both strings and the drawable are resolved through the given context, so they follow its
        // current locale and configuration; a resource id that does not exist makes the lookup
        // throw Resources.NotFoundException.
        String   str_name = context.getString(name),
                 str_desc = context.getString(desc);
        Drawable image    = context.getResources().getDrawable(dwb);
        
        /** Configure badge strings */
        badge.Populate(str_name,  str_desc,  image);
    }
    
    /**
     * Find a userbadge in user badges
     * @param id user badge's id
     * @param badges badges's wanted user
     * @return true if found, false otherwise
     */
    public static boolean find(int id, ArrayList<Badge> badges) {
        // Linear scan that returns on the first match; an empty list yields false.
        for (Badge b: badges)
            if (b.getId() == id)
                return true;
        return false;
    }
    
    /**
     * Show array
     * @param badges badge's array
     */
    public static void debug(ArrayList<Badge> badges) {
        // The loop runs only when OALog.LOG is true, so with logging off no badge names are read.
        if (OALog.LOG)
            for (Badge b: badges)
                OALog.i(TAG, "debug", "BADGE NAME: " + b.getName());
    }
    
    /**
     * Send a badge to database
     * @param user_id the assertive user id
     * @param badge_id the user_badge id to set active
     * @throws IOException
     * @throws IdentificationException
     * @throws JSONException
     */
    public static void addToDatabase(int user_id, int badge_id) throws IOException, IdentificationException, JSONException {
        // Built on MyUserAuthHttpParams, with badge_id as the only field added here.
        OAHttpParams params = new MyUserAuthHttpParams().add("badge_id", badge_id);
        String       page   = "https://quizserver.example/android_app_server/script_v126/insert_user_badge.php";
        
        // Blocks until the post completes and discards the response, so call this from a
        // background thread. Network, identification and JSON failures reach the caller as the
        // declared exceptions.
        OAHttpRequest.JSONPost(page, params);
    }
}
