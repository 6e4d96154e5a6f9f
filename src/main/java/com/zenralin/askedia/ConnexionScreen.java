/*
 * Signs a user in, either with a username and password or through a Facebook session. A typed pair
 * is trimmed, checked for emptiness, hashed with OASecurity.md5 and posted to a token script. The
 * returned id and token go onto the shared my_user, which is then reloaded and saved before
 * DispatcherScreen starts. The Facebook path reopens a session from the token and expiry kept in
 * askedia_prefs, writes fresh values back once the session opens, fetches the Graph "me" object
 * and hands it to AsyncInsertFacebookUser. The Facebook layout stays unclickable while that flow
 * runs, and becomes clickable again on failure, on a session that is not open, or on back press.
 */
package com.zenralin.askedia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.helper.OAToast;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.security.OASecurity;
import com.zenralin.askedia.dialogs.ForgotPassDialog;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnexionScreen extends MyActivity implements View.OnClickListener {
	
	// xml ids
	private LinearLayout lila_fb_login;
	private Button btn_validate;
	private Button btn_create_account;
	private Button btn_pass_forgot;
	private EditText et_login;
	private EditText et_password;
	
	// class attributes
	private SharedPreferences my_prefs;
	private ProgressDialog progress;
	/**
	 * Log tag, resolved to the runtime class name.
	 */
	private final String TAG = getClass().getName();
	private String login;
	private String pass;
	
	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_user_connexion;
	}
	
	@Override
	public void onCreate(Bundle saved_instance_bundle) {
		super.onCreate(saved_instance_bundle);
		// The same "askedia_prefs" file holds the last username read in setUpViews and the
		// Facebook token and expiry used below.
		my_prefs = getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE);
		
		progress = new ProgressDialog(this);
		
		lila_fb_login = (LinearLayout) findViewById(R.id.lila_fb_login);
		btn_validate = (Button) findViewById(R.id.btn_connexion_validate);
		btn_create_account = (Button) findViewById(R.id.btn_con_scr_create_account);
		btn_pass_forgot = (Button) findViewById(R.id.btn_con_scr_password_forgot);
		et_login = (EditText) findViewById(R.id.et_user_connexion_dialog_login);
		et_password = (EditText) findViewById(R.id.et_user_connexion_dialog_password);
		
		setUpViews();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Re-running setUpViews here refills the login field with the most recently saved username
		// when the user comes back to this screen.
		setUpViews();
	}
	
	@Override
	public void onActivityResult(int request_code, int result_code, Intent data) {
		super.onActivityResult(request_code, result_code, data);
		// Forwarding the result lets the Facebook Session finish the login flow that
		// openActiveSession started, which is what makes MySessionStatusCallback fire.
		Session.getActiveSession().onActivityResult(this, request_code, result_code, data);
	}
	
	@Override
	public void onBackPressed() {
		// Leaving the screen may abandon a Facebook flow that disabled the button, so it is
		// re-enabled before the default back handling.
		lila_fb_login.setClickable(true);
		super.onBackPressed();
	}
	
	private void setUpViews() {
		/* Set the onClick reference */
		btn_validate.setOnClickListener(this);
		btn_create_account.setOnClickListener(this);
		btn_pass_forgot.setOnClickListener(this);
		lila_fb_login.setOnClickListener(this);
		
		// FILL LAST LOGIN
		String username = my_prefs.getString("username", "");
		OALog.i(TAG, "setUpViews", "MYPREFS - USERNAME: " + username);
		et_login.setText(username);
		// Puts the cursor after the prefilled name; with no saved name the default "" puts it at
		// position 0.
		et_login.setSelection(username.length());
	}
	
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.btn_connexion_validate:
				login = et_login.getText().toString().trim();
				pass = et_password.getText().toString().trim();
				
				// Exactly one toast is chosen from the two trimmed lengths, for example login
				// "bob" with password "   " trims to "" and gives the password alert; only two
				// non-empty values reach attemptConnection.
				if ( (login.length() == 0) && (pass.length() == 0) ) {
					OAToast.s(this, R.string.connexion_sc_login_and_pass_alert);
				} else if ( (login.length() != 0) && (pass.length() == 0) ) {
					OAToast.s(this, R.string.connexion_sc_pass_alert);
				} else if ( (login.length() == 0) && (pass.length() != 0) ) {
					OAToast.s(this, R.string.connexion_sc_login_alert);
				} else {
					attemptConnection(login, pass);
				}
				
				break;
			case R.id.btn_con_scr_password_forgot:
				new ForgotPassDialog(this).show();
				break;
				
			case R.id.btn_con_scr_create_account:
				startActivity(new Intent(this, CreateAccountScreen.class));
				break;
				
			case R.id.lila_fb_login:
				onFacebookButtonClick();
				break;
		}
	}
	
	private void attemptConnection(String username, String password) {
		new AsyncProcess(this, true) {
			public void doWork() throws IOException,
										URISyntaxException,
										JSONException,
										IdentificationException {
				// Only this hash is posted and later stored through setPassword; the typed
				// password never leaves the method.
				String md5_password = OASecurity.md5(password, "MD5_SALT_PLACEHOLDER");
				JSONObject res = OAHttpRequest.oldJSONPost("https://app-server.example/android_app_server/script_v126/get_token.php", new MyUserAuthHttpParams().add("username", username).add("password", md5_password).buildPost());
				// The id and token must be set before loadFromDatabase, and saveMyPrefs runs last
				// so that it persists the loaded state together with the hash.
				my_user.setId(res.getInt("my_id"));
				my_user.setToken(res.getString("token"));
				my_user.loadFromDatabase(ConnexionScreen.this);
				my_user.setPassword(md5_password);
				my_user.saveMyPrefs(ConnexionScreen.this);
			}
			
			// Same steps as startDispatcher, run from inside the anonymous AsyncProcess.
			public void onSucceed() {
				my_user.setIsRegistered(true);
				startActivity(new Intent(ConnexionScreen.this, DispatcherScreen.class));
			}
			
			public void onIdentificationFail() {
				OAToast.s(ConnexionScreen.this, R.string.connexion_sc_error);
			}
			
			public void onIOFail() {
				OAToast.s(ConnexionScreen.this, R.string.no_web_connexion);
			}
		}.execute();
	}
	
	private void startDispatcher() {
		my_user.setIsRegistered(true);
		startActivity(new Intent(this, DispatcherScreen.class));
	}
	
	/**
	 * Shared failure path of the Facebook flow: re-enables the layout that onFacebookButtonClick
	 * disabled and shows the generic connection error.
	 */
	private void reset() {
		lila_fb_login.setClickable(true);
		OAToast.s(this, R.string.connexion_sc_error);
	}
	
	/* FACEBOOK */
	/*============= Facebook methods =============*/
	
	/* Opens a Facebook session, reusing the stored token when there is one */
	private void onFacebookButtonClick() {
		// Blocks a second tap from opening another session while this one is in progress.
		lila_fb_login.setClickable(false);
		SharedPreferences my_prefs = getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE);
		String token = my_prefs.getString("facebook_token", "");
		String expires = my_prefs.getString("facebook_expires", "");
		my_user.loadMyPreferences(this);
		
		if (token == null || expires.length() == 0) {
			OALog.i(TAG, "onClick", "Facebook token or expires null! Opening active session.");
			// The true argument lets the Facebook SDK show its login UI, since no stored expiry is
			// available to rebuild a token.
			Session.openActiveSession(this, true, new MySessionStatusCallback());
		} else {
			Date date_expires = null;
			try {
				// This pattern matches Date.toString, which MySessionStatusCallback uses to store
				// the expiry, and Locale.ENGLISH matches its English day and month names; a parse
				// failure leaves date_expires null.
				date_expires = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH).parse(expires);
			} catch (ParseException pe) {
				// Do nothing
			}
			// Rebuilds a token from the stored string and expiry with no permission lists, so the
			// session opens without the login UI.
			AccessToken at = AccessToken.createFromExistingAccessToken(	token,
																		date_expires,
																		null,
																		AccessTokenSource.FACEBOOK_APPLICATION_WEB,
																		null);
			Session.openActiveSessionWithAccessToken(this, at, new MySessionStatusCallback());
		}
	}
	
	public class MySessionStatusCallback implements Session.StatusCallback {
		public void call(final Session session, SessionState state, Exception exception) {
			// Called on every session state change; only an opened session stores its token and
			// expiry for the next onFacebookButtonClick.
			if (session.isOpened()) {
				String token = session.getAccessToken();
				String expires = session.getExpirationDate().toString();
				SharedPreferences my_prefs = getSharedPreferences(	"askedia_prefs",
																	Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = my_prefs.edit();
				editor.putString("facebook_token", token);
				editor.putString("facebook_expires", expires);
				editor.commit();
				
				// On completion, either a non-null graph object with inner JSON starts
				// AsyncInsertFacebookUser and returns, or the code falls through to reset.
				Request.executeGraphPathRequestAsync(session, "me", new Request.Callback() {
					public void onCompleted(Response response) {
						GraphObject obj = response.getGraphObject();
						if (obj != null) {
							JSONObject fb_user = obj.getInnerJSONObject();
							if (fb_user != null) {
								new AsyncInsertFacebookUser(ConnexionScreen.this, true, fb_user).execute();
								return;
							}
						}
						reset();
					}
				});
			} else {
				// Any state other than opened gives the button back without showing an error.
				lila_fb_login.setClickable(true);
			}
		}
	}
	
	/**
	 * Registers a Facebook user through two posts in a fixed order: the insert reply supplies the
	 * user_id that the token request needs. On success, my_user holds login, id, Facebook id and
	 * token, which are saved to prefs before loadFromDatabase runs. Either failure calls reset.
	 */
	public class AsyncInsertFacebookUser extends AsyncProcess {
		private JSONObject user;
		
		public AsyncInsertFacebookUser(Context context, boolean display_progress, JSONObject fb_user) {
			super(context, display_progress);
			user = fb_user;
		}
		
		@Override
		public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
			String gender;
			// A missing or null gender counts as "male", and the post maps "male" to "0" and any
			// other value to "1"; for example, "female" sends "1".
			if (user.isNull("gender")) {
				gender = "male";
			} else {
				gender = user.getString("gender");
			}
			JSONObject insert_request = OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/insert_facebook_user.php",
							new MyUserAuthHttpParams()	.add("fb_id", user.getLong("id"))
									.add("username",user.getString("username"))
									.add("gender", gender.equals("male") ? "0" : "1")
									.add("email", user.getString("email"))
							);
			
			JSONObject token_request = OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/get_facebook_user_token.php",
							new MyUserAuthHttpParams()	.add("my_id", insert_request.getInt("user_id"))
									.add("facebook_id", user.getLong("id"))
							);
			
			my_user.setLogin(user.getString("username"));
			my_user.setId(insert_request.getInt("user_id"));
			my_user.setFacebookId(user.getLong("id"));
			my_user.setToken(token_request.getString("token"));
			my_user.saveMyPrefs(context);
			my_user.loadFromDatabase(context);
		}
		
		@Override
		public void onSucceed() {
			startDispatcher();
		}
		
		@Override
		public void onIdentificationFail() {
			reset();
		}
		
		@Override
		public void onIOFail() {
			reset();
		}
	}
}
