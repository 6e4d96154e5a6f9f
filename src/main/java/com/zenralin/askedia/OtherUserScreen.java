/*
 * Shows another user's profile, identified by the username passed as the "posted_by" intent extra.
 * Two POST requests run inside an AsyncProcess: the first loads the profile, picture and badges,
 * and the second uses the returned id to fetch a warning flag. Only after both succeed does
 * OnFactory build the shared profile layout and add the subscribe panel. Connection failures close
 * the screen, while a failed identification sends the user to the login screen.
 */
package com.zenralin.askedia;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.components.ProfileSubscribe;
import com.zenralin.askedia.models.User;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class OtherUserScreen extends UserScreen{

	private ProfileSubscribe subscribe;
	
	@Override
	protected void LoadUserData() {
		
		// An empty User keeps the field non-null until the fetched one replaces it.
		user = new User();

		final String posted_by = getIntent().getStringExtra("posted_by");

		// Only an exact empty string closes the screen; a missing extra is null, fails this test
		// and is sent as the username.
		if ("".equals(posted_by)) {
			finish();
			return;
		}

		new AsyncProcess(this, true){

			@Override
			public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
				user = new User(
						OAHttpRequest.JSONPost(
								"https://quiz-server.example/android_app_server/script_v126/get_other_user_info.php",
								new MyUserAuthHttpParams()
								.add("username", posted_by)
								)
								.getJSONObject("info")
								);

				user.getMyPicture();
				user.loadBadges(OtherUserScreen.this);
				
				// This request must follow the first because it needs the id from the fetched
				// profile.
				user.setIsWarned(
						OAHttpRequest.JSONPost(
								"https://quiz-server.example/android_app_server/script_v126/get_user_warning.php",
								new MyUserAuthHttpParams()
								.add("warned_user_id", user.getId())
								)
								.getBoolean("warning")
						);
			}

			@Override
			public void onSucceed() {
				// The layout is built only once user holds the fetched data, since OnFactory reads
				// it.
				OnFactory();
			}

			@Override
			public void onIOFail() {
				Toast.makeText(OtherUserScreen.this, R.string.no_web_connexion, Toast.LENGTH_SHORT).show();
				finish();
			}
			
			@Override
			public void onIdentificationFail() {
				Toast.makeText(OtherUserScreen.this, R.string.session_expires, Toast.LENGTH_LONG).show();
				// This screen is not finished here, so it stays on the back stack beneath the
				// login screen.
				startActivity(new Intent(OtherUserScreen.this, ConnexionScreen.class));
			}

		}.execute();
	}

	@Override
	public void OnFactory() {
		super.OnFactory();

		// Back icon replaces whatever image the parent set for the left header button.
		header.setLeftButtonImage(R.drawable.icon_back);

		subscribe = (ProfileSubscribe)findViewById(R.id.cell_subscribe);
		subscribe.setVisibility(View.VISIBLE);
		subscribe.onFactory(this.user);
		
		cartouche.deactivateImageButton();
	}
}
