/*
 * Home screen activity that turns taps on a grid of menu tiles, a news flipper and a header
 * component into vibration followed by a new screen. Grid positions 0, 2 and 3 check
 * isMyUserRegistered() and send unregistered users to ConnexionScreen instead. Header events
 * arrive through onComponentsListener, where the more button opens a dialog that can search or log
 * in or out. onCreate looks up the views and attaches listeners, and onPause and onRestart stop
 * and restart the news flipper.
 */
package com.zenralin.askedia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lannotro.debug.OALog;
import com.zenralin.askedia.adapters.HomeGridAdapter;
import com.zenralin.askedia.components.HeaderHome;
import com.zenralin.askedia.components.NewsFlipper;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askediafree.R;

public class DispatcherScreen extends MyActivity implements Listeners.ComponentsListener, View.OnClickListener, AdapterView.OnItemClickListener {
	
	private HeaderHome header;
	private GridView grid;
	private HomeGridAdapter adapter;
	private LinearLayout layout_ad;
	private boolean update_display_ad = false;
	private NewsFlipper news;
	
	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_dispatcher_screen;
	}

	@Override
	public void onCreate(Bundle saved_instance_state) {
		// The device connection is checked before the views are looked up. The grid uses this
		// activity as both its adapter context and its item listener, and the news flipper routes
		// taps to this activity's onClick.
		super.onCreate(saved_instance_state);
		
		checkDeviceConnection();
		layout_ad = (LinearLayout) findViewById(R.id.lila_ad);
		news = (NewsFlipper) findViewById(R.id.cell_news_flipper);
		news.setOnClickListener(this);
		header = (HeaderHome) findViewById(R.id.cell_header);
		adapter = new HomeGridAdapter(this);
		grid = (GridView) findViewById(R.id.gv_dispatcher);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		news.stopFlip();
	}
	
	@Override
	public void onRestart() {
		// This runs when the activity comes back from being stopped, for example on returning from
		// UserScreen. The adapter refresh lets the tiles show any login change made in the screen
		// just left.
		super.onRestart();
		
		checkDeviceConnection();
		
		adapter.notifyDataSetChanged();
		
		news.startFlip();
		
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		vibrate();
		
		Intent intent;
		// Positions follow the adapter's tile order, and any position outside 0 to 6 does nothing.
		// For example, tapping position 2 while unregistered opens ConnexionScreen rather than
		// PostScreen.
		switch (position) {
		
			case 0: // My profile or subscribe
				if(isMyUserRegistered()){
					intent = new Intent(this, UserScreen.class);
				}else{
					intent = new Intent(this, ConnexionScreen.class);
				}
				startActivity(intent);
				break;
			
			case 1: // Quiz configuration
				intent = new Intent(this, QuizConfigScreen.class);
				startActivity(intent);
				break;
			
			case 2: // Post screen
				if(isMyUserRegistered()){
					intent = new Intent(this, PostScreen.class);
				}else{
					intent = new Intent(this, ConnexionScreen.class);
				}
				startActivity(intent);
				break;
			
			case 3: // Favorites
				if(isMyUserRegistered()){
					intent = new Intent(this, FavoriteScreen.class);
				}else{
					intent = new Intent(this, ConnexionScreen.class);
				}
				startActivity(intent);
				break;
			
			case 4: // Leader board
				intent = new Intent(this, LeaderboardScreen.class);
				startActivity(intent);
				break;

			case 5: // Badge collection
				intent = new Intent(this, BadgeCollectionActivity.class);
				startActivity(intent);
				break;
			
			case 6: // Options
				intent = new Intent(this, OptionScreen.class);
				startActivity(intent);
				break;
		}
	}
	
	@Override
	public void onComponentsListener(Enums.Components component) {
		
		// Every component event vibrates, including events that fall through to the default
		// branch.
		vibrate();
		
		switch(component){
		
			case ON_TOKEN_EXPIRES:
				onTokenExpires();
				break;
				
			case ON_MORE_BUTTON_CLICK:
				onMoreButtonClick();
				break;
				
			default: break;
		}
	}
	
	private void onMoreButtonClick() {
		
		CharSequence[] items = new CharSequence[2];
		items[0] = getString(R.string.search);
		// The label is chosen once, when the dialog is built, from the registration state at that
		// moment.
		items[1] = getString(isMyUserRegistered() ? com.lordelio.R.string.log_out : com.lordelio.R.string.log_in);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The value of which is the index into items, so 0 is search and 1 is the login or
				// logout entry.
				switch(which){
					case 0: // Search button
						startActivity(new Intent(DispatcherScreen.this, SearchScreen.class));
						break;
						
					case 1: // Connexion/Disconnection
						// disconnect() covers both labels: it asks a registered user to confirm
						// logout and sends an unregistered user straight to ConnexionScreen.
						disconnect();
						break;
				}
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(View view) {
		
		vibrate();
		
		switch(view.getId()){
		
			case R.id.cell_news_flipper:
				startActivity(new Intent(this, NewsScreen.class));
				break;
		}
	}
	
	private void disconnect() {
		
		if(isMyUserRegistered()){
			
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle(com.lordelio.R.string.log_out);
    		builder.setMessage(R.string.dispatcher_log_out);
    		builder.setPositiveButton(com.lordelio.R.string.yes, new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int id) {
    				// Order matters here: stored credentials are cleared and the login screen is
    				// started, then the in-memory user is reset and the grid refreshed, so the
    				// tiles show the logged-out state when this screen returns.
    				resetMyPrefs();
    				OALog.i(TAG, "disconnect", "LOGING OUT");
    
    				startActivity(new Intent(DispatcherScreen.this, ConnexionScreen.class));
    				my_user.initUserData();
    				adapter.notifyDataSetChanged();
    			}
    		});
    		builder.setNegativeButton(com.lordelio.R.string.no, new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    			}
    		});
    		AlertDialog alert = builder.create();
    		alert.show();
		}else if(!isMyUserRegistered()){
			Intent intent = new Intent(this, ConnexionScreen.class);
			startActivity(intent);
		}
	}
	
	private void resetMyPrefs() {
		
		// The session keys are overwritten with 0 and empty strings rather than removed, so later
		// reads find these values instead of their defaults.
		SharedPreferences.Editor prefsEditor = getSharedPreferences("askedia_prefs", MODE_PRIVATE).edit();
		prefsEditor.putInt("my_id", 0);
		prefsEditor.putString("token", "");
		prefsEditor.putString("password", "");
		prefsEditor.putString("facebook_token", "");
		prefsEditor.putString("facebook_expires", "");
		prefsEditor.putString("twitter_token", "");
  		prefsEditor.putString("twitter_secret", "");
  		OALog.i(TAG, "facebookAuthorize", "MYPREFS RESETTED.");
    
		// commit() writes synchronously, so the cleared values are stored before the confirm
		// handler starts ConnexionScreen.
		prefsEditor.commit(); 
	}
	
	/**
	 * Starting the home launcher instead of calling super leaves this activity alive in its task,
	 * so reopening the app returns to this screen.
	 */
	@Override
	public void onBackPressed () {
		// Go home
		Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}
}
