/*
 * Shows a user's profile details on a ViewFlipper. onFactory fills the gender icon, name, sign-up
 * line, about text and country from a User. flip slides to the next child with a vibration and a
 * sound. The hosting Context must implement Listeners.ComponentsListener, which gets an event when
 * the edit button is pressed.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lannotro.time.OADate;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askedia.models.User;
import com.zenralin.askediafree.R;

public class ProfileBio extends LinearLayout implements View.OnClickListener {
	
	private ViewFlipper flipper;
	
	private ImageView iv_gender;
	private ImageView iv_corner;
	
	private Button btn_edit_bio;
	
	private TextView tv_name;
	private TextView tv_inscription;
	private TextView tv_about;
	private TextView tv_country;
	
	private Context context;
	
	private Listeners.ComponentsListener callback;
	
	private static final int ANIM_LENGTH = 250;

	protected Vibrator vib;
	
	public ProfileBio(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.compo_bio, this);
		
		this.context = context;
		// This cast throws ClassCastException unless the context implements the listener.
		this.callback = (Listeners.ComponentsListener)context;
		
		vib = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		
	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		iv_gender = (ImageView) findViewById(R.id.iv_sexe);
		iv_corner = (ImageView) findViewById(R.id.iv_corner);
		
		btn_edit_bio = (Button) findViewById(R.id.btn_edit_profile);
		
		tv_name = (TextView) findViewById(R.id.tv_bio_name);
		tv_inscription = (TextView) findViewById(R.id.tv_inscription);
		tv_about = (TextView) findViewById(R.id.tv_bio_about);
		tv_country = (TextView) findViewById(R.id.tv_bio_country);
		
		// Clicks reach onClick, which acts only on this button's id.
		btn_edit_bio.setOnClickListener(this);
		
	}
	
	public void onFactory(User user) {
		
		setGenderImage(user.getIsMan());
		setName(user.getLogin());
		setInscription(user.getInscription());
		setAbout(user.getAboutMe());
		
		// An empty country leaves the text view untouched, so text set by an earlier onFactory
		// call stays.
		if (user.getCountry().length() != 0) {

			setCountry(user.getCountry());
		
		}
		
		// Compares ids with the app-wide QuizdleUser. The corner is only ever shown here and never
		// hidden, so other users keep the layout's visibility.
		if (QuizdleUser.getInstance().getId() == user.getId()) {
			
			iv_corner.setVisibility(VISIBLE);
		}
		
	}
	public void flip() {
		
		// Vibrates for 50 ms before the sound and the slide.
		vib.vibrate(50);
		
		// A new player is made for each flip and releases itself in its completion listener once
		// the sound ends.
		final MediaPlayer mp = MediaPlayer.create(context, R.raw.message_open);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
		
		// The incoming child enters from the right and the outgoing one leaves to the left, each
		// over ANIM_LENGTH ms.
		flipper.setInAnimation(transAnimation(ANIM_LENGTH, 1.0f, 0.0f, 0.0f, 0.0f));
		flipper.setOutAnimation(transAnimation(ANIM_LENGTH, 0.0f, -1.0f, 0.0f, 0.0f));
		
		flipper.showNext();
		
	}
	
	private Animation transAnimation(int length, float from_x, float to_x, float from_y, float to_y) {
		
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, from_x,
				Animation.RELATIVE_TO_SELF, to_x,
				
				Animation.RELATIVE_TO_SELF, from_y,
				Animation.RELATIVE_TO_SELF, to_y);
		
		anim.setDuration(length);
		
		return anim;
	}
	
	public void setGenderImage(boolean is_man) {
		
		// True selects the male icon and false the female one.
		int pic = is_man ? R.drawable.icon_male : R.drawable.icon_female;
		
		iv_gender.setImageResource(pic);
		
	}
	
	public void setName(String text) {
		tv_name.setText(text);
	}
	
	public void setInscription(String date) {
		
		// The text is the label string, a space, then OADate's formatted form of the given date.
		StringBuilder sb = new StringBuilder(getResources().getString(R.string.user_sc_incription));
		sb.append(" ").append(OADate.returnFormatedDate(date));
		
		tv_inscription.setText(sb.toString());
		
	}
	
	public void setAbout(String text) {
		tv_about.setText(text);
	}
	public void setCountry(String text) {
		tv_country.setText(text);
	}

	public void onClick(View view) {
		
		if (view.getId() == R.id.btn_edit_profile) {
			
			// Only the edit button sends this event; any other id is ignored.
			callback.onComponentsListener(Enums.Components.QUEST_SC_INFOS_BUTTON_EDIT);
			
		}
		
	}
	
}
