/*
 * Registers a new account from a form of login, email, password and gender. Creation is refused
 * until the chart checkbox is ticked, which is tracked in has_accepted_chart, while the radio
 * group keeps is_man. createAccount checks the trimmed fields in a fixed order and shows one toast
 * for the first failure, then hashes the password, puts the login and hash on my_user and posts
 * the form. The code returned by the server picks the toast, and only a code other than "603" or
 * "604" writes id and token to askedia_prefs and closes the screen.
 */
package com.zenralin.askedia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.lannotro.network.helper.OAEmailHelper;
import com.lannotro.security.OASecurity;
import com.zenralin.askedia.dialogs.ChartDialog;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountScreen extends MyActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener{

	// XML
	private EditText et_login;
	private EditText et_mail;
	private EditText et_pass;
	private Button btn_back;
	private Button btn_chart_text;
	private Button btn_create_account;
	private CheckBox cb_chart;
	private RadioGroup rg_gender;
	// FLAGS
	private boolean has_accepted_chart;
	/**
	 * Defaults to true, so "0" is sent as the gender unless the woman radio button is picked.
	 */
	private boolean is_man;
	
	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_create_account_screen;
	}

	@Override
	public void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);
		
		// The device connection is checked again in onRestart, whenever the screen comes back.
		checkDeviceConnection();
		
		has_accepted_chart = false;
		is_man = true;
		
		rg_gender = (RadioGroup) findViewById(R.id.rg_sex);
		cb_chart = (CheckBox) findViewById(R.id.cb_chart);
		btn_back = (Button) findViewById(R.id.btn_left);
		btn_chart_text = (Button) findViewById(R.id.btn_chart);
		btn_create_account = (Button) findViewById(R.id.btn_create_account);
		et_login = (EditText) findViewById(R.id.et_create_account_login);
		et_mail = (EditText) findViewById(R.id.et_create_account_mail);
		et_pass = (EditText) findViewById(R.id.et_create_account_pass);
		
		rg_gender.setOnCheckedChangeListener(this);
		cb_chart.setOnCheckedChangeListener(this);
		btn_back.setOnClickListener(this);
		btn_chart_text.setOnClickListener(this);
		btn_create_account.setOnClickListener(this);
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		checkDeviceConnection();
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			/** Back button **/
			case R.id.btn_left :
				finish();
				break;
				
			/** See the chart text **/
			case R.id.btn_chart :
				new ChartDialog(this).show();
				break;
				
			/** Account creation **/
			case R.id.btn_create_account:
				// The chart must be accepted before any field is validated.
				if(!has_accepted_chart){
					Toast.makeText(	this,
									R.string.create_account_sc_accept_chart,
									Toast.LENGTH_SHORT).show();
				}else{
					createAccount();
				}
				break;
		}
	}
	
	/**
	 * Creates the user account
	 */
	private void createAccount(){
		final String username = et_login.getText().toString().trim();
		final String email = et_mail.getText().toString().trim();
		String password = et_pass.getText().toString().trim();
		
		// Checks run in this order and stop at the first failure; for example, username "ab" fails
		// the three-character minimum before the email is looked at, and password "12345 " trims
		// to five characters and fails the six-character minimum.
		if (username.length() == 0) {
			/* Username cannot be empty */
			Toast.makeText(	this,
							R.string.connexion_sc_login_alert,
							Toast.LENGTH_SHORT).show();
		} else if (username.length() < 3) {
			Toast.makeText(	this,
							R.string.login_min_char,
							Toast.LENGTH_SHORT).show();
		} else if (email.length() == 0) {
			/* Email cannot be empty */
			Toast.makeText(	this,
							R.string.connexion_sc_mail_alert,
							Toast.LENGTH_SHORT).show();
		} else if (password.length() == 0) {
			/* Password cannot be empty */
			Toast.makeText(	this,
							R.string.connexion_sc_pass_alert,
							Toast.LENGTH_SHORT).show();
		} else if (password.length() < 6) {
			Toast.makeText(	this,
							R.string.pass_min_char,
							Toast.LENGTH_SHORT).show();
		} else if (!OAEmailHelper.isValid(email)) {
			Toast.makeText(this,
							R.string.create_account_sc_mail_alert,
							Toast.LENGTH_SHORT).show();
		} else if (OAEmailHelper.isDisposable(email)) {
			Toast.makeText(this,
							R.string.create_account_screen_disposable_mail,
							Toast.LENGTH_SHORT).show();
		} else {
			// Login and hash are put on my_user before the post, so they are set even when the
			// server answers with "603" or "604".
			final String md5_password = OASecurity.md5(password, "MD5_SALT_PLACEHOLDER");
			my_user.setLogin(username);
			my_user.setPassword(md5_password);
			new AsyncProcess(this, true) {
				public void doWork() throws IOException,
											URISyntaxException,
											JSONException,
											IdentificationException {
					
					// The gender goes out as "0" when is_man is true and "1" otherwise.
					JSONObject response = OAHttpRequest.JSONPost("https://app-server.example/android_app_server/script_v126/insert_user.php",
												new MyUserAuthHttpParams().add("username", username)
														.add("email", email)
														.add("password", md5_password)
														.add("gender", is_man ? "0" : "1")
										);
					
					// The code is kept on my_user so that onSucceed, which runs after doWork, can
					// branch on it.
					my_user.setCurrentCode(response.getString("code"));
				}
		
				public void onSucceed() {
					// "603" shows the login-exists toast and "604" the email-exists toast; both
					// leave the screen open so the form can be corrected.
					if (my_user.getCurrentCode().equals("603")) {
						Toast.makeText(	CreateAccountScreen.this,
										R.string.create_account_screen_login_exists,
										Toast.LENGTH_SHORT).show();
					} else if (my_user.getCurrentCode().equals("604")) {
						Toast.makeText(	CreateAccountScreen.this,
										R.string.create_account_screen_mail_exists,
										Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(	CreateAccountScreen.this,
										R.string.create_account_screen_confirm,
										Toast.LENGTH_SHORT).show();
						// SAVE TOKEN IN PREFS
						SharedPreferences.Editor editor = getSharedPreferences(	"askedia_prefs",
																MODE_PRIVATE).edit();
						// Stores whatever id and token my_user holds at this point under "my_id"
						// and "token".
						editor.putInt("my_id", my_user.getId());
						editor.putString("token", my_user.getToken());
						editor.commit();
						OALog.i(TAG, "createAccount", "PREFS SAVED - MY ID: " + my_user.getId());
						// Closing this screen returns to whichever activity started it.
						finish();
					}
				}
		
				public void onIOFail() {
					Toast.makeText(	CreateAccountScreen.this,
									R.string.no_web_connexion,
									Toast.LENGTH_SHORT).show();
				}
		
				// An identification failure shows no message.
				public void onIdentificationFail() {
					//Nothing
				}
			}.execute();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton view, boolean is_checked) {
		switch(view.getId()){
			/** Check the box to accept chart **/
			case R.id.cb_chart:
				// Mirrors the checkbox state, so unticking the box blocks creation again.
				has_accepted_chart = is_checked;
				break;
		}
	}

	@Override
	/*** GENDER CHOOSE **/
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id, including -1 when the selection is cleared, leaves is_man
		// unchanged.
		switch(checkedId){
			/** Man is clicked **/
			case R.id.rad_man:
				is_man = true;
				break;
				
			/** Woman is clicked **/
			case R.id.rad_woman:
				is_man = false;
				break;
		}
	}
}
