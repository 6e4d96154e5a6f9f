/*
 * Shows a user profile: onCreate checks the connection, shows ads, takes the user from
 * QuizdleUser.getInstance() and binds the header, cartouche, bio and open-space components to it,
 * hiding news. Components report taps through onComponentsListener, which vibrates and routes each
 * flag to closing, picture picking, bio editing or an open-space handler. Each open-space handler
 * opens a detail screen when the user has items; with none, it prompts only on the signed-in
 * user's own profile. Results from picking a file, cropping and editing the bio return through
 * onActivityResult, keyed by the FROM_ constants.
 */
package com.zenralin.askedia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.components.ProfileBio;
import com.zenralin.askedia.components.ProfileCartouche;
import com.zenralin.askedia.components.ProfileNews;
import com.zenralin.askedia.components.ProfileOpenSpace;
import com.zenralin.askedia.dialogs.TwoButtonsDialog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askedia.models.User;
import com.zenralin.askediafree.R;

import java.util.ArrayList;

public class UserScreen extends MyActivity implements Listeners.ComponentsListener, View.OnLongClickListener {
	
	/**
	 * Profile being shown; isMyProfile compares its id with the singleton's, so when it is the
	 * singleton itself every owner-only branch is enabled.
	 */
	protected User user;
	
	protected BaseHeader header;
	protected ProfileBio bio;
	protected ProfileCartouche cartouche;
	protected ProfileNews news;
	protected ProfileOpenSpace openspace;
	
	@Override
	public int setActivityLayoutResource() { return R.layout.xml_user_screen; }

	@Override
	public void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);
		checkDeviceConnection();
		displayGoogleAds();
		LoadUserData();
	}

	/**
	 * user must be set before OnFactory runs, because OnFactory dereferences it for every
	 * component.
	 */
	protected void LoadUserData() {
		user = QuizdleUser.getInstance();
		OnFactory();
	}
	
	protected void OnFactory() {
		// The casts rely on xml_user_screen declaring these ids with these component classes; a
		// mismatch throws ClassCastException here.
		header = (BaseHeader) findViewById(R.id.cell_header);
		cartouche = (ProfileCartouche) findViewById(R.id.cell_cartouche);
		bio = (ProfileBio) findViewById(R.id.cell_bio);
		openspace = (ProfileOpenSpace) findViewById(R.id.cell_openspace);
		news = (ProfileNews) findViewById(R.id.cell_news);
		
		header.onFactory(this, user.getLogin());
		header.showRightButton(false);
		cartouche.onFactory(user);
		cartouche.setOnLongClickListener(this);
		bio.onFactory(user);
		bio.setOnLongClickListener(this);
		openspace.onFactory(user);
		news.setVisibility(View.GONE);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		this.checkDeviceConnection();
		// When the check fails the screen closes and returns before the open space is rebuilt.
		if(!this.isMyUserRegistered()) {
			this.finish();
			return;
		}
		// The open space is rebuilt on every restart, since counts may have changed in other
		// screens; another user's profile has none until its user has loaded.
		if(openspace != null)
			openspace.onFactory(user);
	}
	
	@Override
	public boolean onLongClick(View view) {
		int view_id = view.getId();
		// The cartouche also registers this listener, but only a long press on the bio of one's
		// own profile does anything.
		if(isMyProfile() && view_id == R.id.cell_bio)
			bio.flip();
		// Returning true consumes every long press, so no ordinary click follows it.
		return true;
	}
	
	@Override
	public void onComponentsListener(Enums.Components flag) {
		// Vibration happens for every flag, including those that fall to default and do nothing.
		vibrate();
		switch(flag) {
			case ON_TOKEN_EXPIRES:
				onTokenExpires();
				break;
			case ON_HEADER_BUTTON_LEFT:
				this.finish();
				break;
			case CARTOUCHE_PICTURE_BUTTON:
				if(isMyProfile())
					cartouche.onPictureButton(this);
				break;
			case ON_SUBSCRIBE_CLICK:
				// Rebuilding from user refreshes the counts after a subscription change.
				openspace.onFactory(user);
				break;	
			case OPENSPACE_QUESTIONS:
				onOpenspaceQuestionClick();
				break;
			case OPENSPACE_BADGES:
				onOpenspaceBadgeClick();
				break;
			case OPENSPACE_SUBSCRIPTIONS :
				onOpenspaceSubscriptionsClick();
				break;
			case OPENSPACE_SUBSCRIBERS:
				onOpenspaceSubscribersClick();
				break;
			case QUEST_SC_INFOS_BUTTON_EDIT:
				// The FROM_EDIT result is handled in onActivityResult, which reloads the bio and
				// flips it.
				startActivityForResult(new Intent(this,EditBiography.class),FROM_EDIT);
				break;
			default:
				break;
		}
	}
	
	private void onOpenspaceQuestionClick() {
		// With zero contributions the owner is offered PostScreen through a dialog, while a
		// visitor gets no response at all.
		if(user.getContributions() == 0) {
			if(isMyProfile())
				new TwoButtonsDialog(this, R.string.user_sc_questions_empty) {
					@Override
					public void onLeftButtonClick() {
						UserScreen.this.startActivity(new Intent(UserScreen.this, PostScreen.class));
						dismiss();
					}
					@Override
					public void onRightButtonClick() { dismiss(); }
				}.show();
		} else {
			Intent questions = new Intent(this,QuestionsScreen.class);
			questions.putExtra("from_my_profile", isMyProfile());
			questions.putExtra("user_id", user.getId());
			startActivity(questions);
		}
	}
	
	private void onOpenspaceBadgeClick() {
		// Same pattern as questions: an empty badge list gives the owner a dialog leading to the
		// badge collection, and gives a visitor nothing.
		if(user.getBadges().size() == 0) {
			if(isMyProfile())
				new TwoButtonsDialog(this, R.string.user_sc_badges_empty) {
					@Override
					public void onLeftButtonClick() {
						Intent badges = new Intent(UserScreen.this, BadgeCollectionActivity.class);
						badges.putExtra("user_id", -1);
						UserScreen.this.startActivity(badges);
						dismiss();
					}
					@Override
					public void onRightButtonClick() { dismiss(); }
				}.show();
		} else {
			Intent badges = new Intent(this, UserBadgeScreen.class);
			badges.putExtra("from", 11);
			badges.putExtra("user_id", user.getId());
			startActivity(badges);
		}
	}
	
	private void onOpenspaceSubscriptionsClick() {
		if(user.getSubscriptions().size() == 0) {
			if(isMyProfile())
				Toast.makeText(this, getString(R.string.user_sc_subscriptions_empty), Toast.LENGTH_LONG).show();
		} else {
			// The text wording depends on ownership: for a visitor the login comes first, e.g.
			// login "bob" gives "bob " followed by the other-subscriptions string.
			StartUserListScreen(
					R.string.subscriptions,
					user.getSubscriptions(),
					isMyProfile()?getString(R.string.user_sc_my_subscriptions):user.getLogin()+" "+getString(R.string.user_sc_other_subscriptions));
		}
	}
	
	private void onOpenspaceSubscribersClick() {
		if(user.getSubscribers().size() == 0) {
			if(isMyProfile())
				Toast.makeText(this, getString(R.string.user_sc_subscribers_empty), Toast.LENGTH_LONG).show();
		} else {
			// Here the login goes last: the other-subscribers string, a space, then the login.
			StartUserListScreen(
					R.string.subscribers,
					user.getSubscribers(),
					isMyProfile()?getString(R.string.user_sc_my_subscribers):getString(R.string.user_sc_other_subscribers)+" "+user.getLogin());
		}
	}
	
	protected void StartUserListScreen(int title_res, ArrayList<Integer> users_id, String scroll_down_text) {
		Intent users = new Intent(this, UserListScreen.class);
		users.putExtra("title", getString(title_res));
		users.putExtra("users_id", users_id);
		// These extra keys must match, spelling included, the keys UserListScreen reads.
		users.putExtra("sroll_down", scroll_down_text);
		// Computes the same test as isMyProfile inline.
		users.putExtra("from_my_profile", QuizdleUser.getInstance().getId() == user.getId());
		startActivity(users);
	}
	
	/**
	 * Request codes matched in onActivityResult; file and crop results go to the cartouche, edit
	 * results to the bio.
	 */
	public static final int FROM_FILE = 0;
	public static final int FROM_CROP = 1;
	public static final int FROM_EDIT = 2;

	@Override
	protected void onActivityResult(int activity_code, int result_code, Intent intent) {
		super.onActivityResult(activity_code, result_code, intent);
		// Any result other than RESULT_OK, such as a cancel, is ignored for every request code.
		if(result_code == RESULT_OK)
			switch(activity_code) {
				case FROM_FILE :
					cartouche.pictureChoiceFromFile(this, intent);
					break;
				case FROM_CROP :
					// result_code passed on is always RESULT_OK, because of the check above.
					cartouche.fromPictureCrop(this, intent, result_code);
					break;
				case FROM_EDIT:
					bio.onFactory(user);
					bio.flip();
					break;
				default:
					break;
			}
	}
	private boolean isMyProfile() {
		return QuizdleUser.getInstance().getId() == user.getId();
	}
}
