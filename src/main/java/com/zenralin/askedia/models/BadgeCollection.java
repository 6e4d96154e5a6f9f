/*
 * Downloads the badge catalogue from the quiz server on a background JSON task and merges it with
 * how many users hold each badge and which badges the current user owns. load is the entry point.
 * On success it fills the list, sets the counts, marks the owned badges, passes the list to
 * BadgeHelper.build, then reports SUCCEED to the listener. IO and identification failures report
 * the matching Connection value instead, and cancel_listener is attached to the same task.
 */
package com.zenralin.askedia.models;

import android.content.Context;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.listener.OAGenericListener;
import com.lannotro.listener.OAListener;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.network.async.OAJSONProcess;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.BadgeHelper;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeCollection {
	
	private final String TAG = getClass().getName();
	private Context context;
	private final ArrayList<BadgeExtended> list;
	
	
	public BadgeCollection(Context context) {
		list = new ArrayList<BadgeExtended>();
		this.context = context;
	}
	
	
	public void load(final OAGenericListener<Enums.Connection> listener, OAListener cancel_listener) {
		
		new OAJSONProcess(context, true) {
			
			@Override
			public JSONObject doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				return OAHttpRequest.JSONGet("https://quiz-app.example/android_app_server/script_v126/get_badges.php");
			}
			
			// The order matters here: the counts and the ownership flags are looked up with find,
			// which only sees badges that populateExtendedBadges has already added.
			@Override
			public void onSucceed(final JSONObject obj) throws JSONException {
				populateExtendedBadges(obj.getJSONArray("badges"));
				setNumberOfUsersForEachBadge(obj.getJSONArray("nof_users_for_each_badges"));
				setHasUserGotBadges();
				BadgeHelper.build(context, list);
				listener.callback(Enums.Connection.SUCCEED);
			}
			
			@Override
			public void onIOFail() {
				listener.callback(Enums.Connection.IO_FAIL);
			}
			
			@Override
			public void onIdentificationFail() {
				listener.callback(Enums.Connection.ON_IDENTIFICATION_FAIL);
			}
			
		}.setOnCancelListener(cancel_listener).execute();
	}
	
	
	private void populateExtendedBadges(final JSONArray jbadges) throws JSONException  {
		
		for (int i = 0; i < jbadges.length(); i++) {
			final JSONObject jbadge = (JSONObject) jbadges.get(i);
			list.add(new BadgeExtended(jbadge));
		}
	}
	
	
	/**
	 * Each entry carries badge_id and count, and entries whose id matches no loaded badge are
	 * skipped. For example, {badge_id: 7, count: 12} sets 12 users on badge 7 only if badge 7 was
	 * in the badges array.
	 */
	private void setNumberOfUsersForEachBadge(final JSONArray jnof_users_for_badge) throws JSONException {
		
		for (int i = 0; i < jnof_users_for_badge.length(); i++) {
			
			final JSONObject jcount = (JSONObject) jnof_users_for_badge.get(i);
			final int nof_users = jcount.getInt("count");
			final BadgeExtended badge = find(jcount.getInt("badge_id"));
			
			if (badge != null) {
				badge.setNumberOfUsers(nof_users);
			}
		}
		
	}
	
	
	/**
	 * Flags each catalogue badge whose id appears among the user's badges. Catalogue badges the
	 * user lacks keep the default false from BadgeExtended, and user badges missing from the
	 * catalogue are ignored.
	 */
	private void setHasUserGotBadges() {
		
		final ArrayList<Badge> user_badges = QuizdleUser.getInstance().getBadges();
		OALog.i(TAG, "setHasUserGotBadges", "USER BADGES COUNT = " + user_badges.size());
		
		for (int i = 0; i < user_badges.size(); i++) {
			
			final int user_badge_id = user_badges.get(i).getId();
			final BadgeExtended badge_extended = find(user_badge_id);
			if (badge_extended != null) {
				badge_extended.setHasUserGotIt(badge_extended != null);
				OALog.i(TAG, "setHasUserGotBadges", "HAS USER GOT BADGE " + badge_extended.getName() + ": " + Boolean.toString(badge_extended != null));
			}
		}
	}
	
	
	
	/**
	 * The position follows the order of the server's badges array, and an out-of-range position
	 * throws IndexOutOfBoundsException.
	 */
	public BadgeExtended getBadge(int pos) {
		return list.get(pos);
	}
	
	
	/**
	 * Scans the list in order and returns the first badge with that id, or null when none matches;
	 * the callers in this class check for null.
	 */
	public BadgeExtended find(int id) {
		for (BadgeExtended badge : list) { 
			if (badge.getId() == id) { return badge; }
		}
		
		return null;
	}
	
	public int size() {
		return list.size();
	}
	
}
