/*
 * Fills the profile sidebar's picture, score, reputation and contribution fields from a User. The
 * views are bound in onFinishInflate, so Populate and the setters must only run after inflation.
 * The three numbers pass through Utils.formatScore with a second argument of 0 before they are
 * shown. The setters are public, so callers can also update one field on its own.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenralin.askedia.models.User;
import com.zenralin.askedia.utils.Utils;
import com.zenralin.askediafree.R;

/**
 * This class is the sidebar of the user profile UI
 */
public class ProfileSidebar extends RelativeLayout {
	
	private ImageView iv_thb;
	private TextView tv_score;
	private TextView tv_reput;
	private TextView tv_contrib;

	/**
	 * Constructor
	 * 	
	 * @param context
	 * @param attrib
	 */
	public ProfileSidebar(Context context, AttributeSet attrib) {
		  super(context, attrib);
		  LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  // Inflating into this makes the layout's views children of the sidebar, where FindViews
		  // looks them up.
		  inflater.inflate(R.layout.compo_sidebar, this);
		}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Until this runs, all four view fields are null.
		FindViews();
	}
	
	/**
	 * FindViews
	 */
	private void FindViews(){
		iv_thb = (ImageView) findViewById(R.id.iv_user_thb);
		tv_score = (TextView) findViewById(R.id.tv_score_field);
		tv_reput = (TextView) findViewById(R.id.tv_reput_field);
		tv_contrib = (TextView) findViewById(R.id.tv_contrib_field);
	}
	
	/**
	 * Populate
	 */
	public void Populate(User user){
		
		SetThumbnail(user.getImage());
		// All three numeric fields use the same formatScore call with 0, so they are all formatted
		// the same way.
		SetScore(Utils.formatScore(user.getScore(), 0));
		SetReputation(Utils.formatScore(user.getReputation(), 0));
		SetContributions(Utils.formatScore(user.getContributions(), 0));
	}
	
	/**
	 * Set image
	 */
	public void SetThumbnail(int image_id){
		// The overload takes a drawable resource id, for callers that have an id rather than a
		// Drawable.
		iv_thb.setImageResource(image_id);
	}
	
	/**
	 * Set image, or the default picture when none is given
	 */
	public void SetThumbnail(Drawable image){
		if(image == null)
			image = getResources().getDrawable(R.drawable.pic_user_default);
		iv_thb.setImageDrawable(image);
	}
	
	/**
	 * set score
	 */
	public void SetScore(String score){
		tv_score.setText(score);
	}
	
	/**
	 * set reputation
	 */
	public void SetReputation(String reput){
		tv_reput.setText(reput);
	}
	
	/**
	 * set contributions
	 */
	public void SetContributions(String contrib){
		tv_contrib.setText(contrib);
	}
}
