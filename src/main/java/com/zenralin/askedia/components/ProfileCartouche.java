/*
 * Shows a user's picture and score, reputation and contribution figures on a two-sided
 * ViewFlipper, and lets the picture be replaced. onFactory fills side A from the given User. For
 * anyone other than the QuizdleUser singleton, it also fills side B with the singleton's figures.
 * A long press on either stats panel plays a sound and flips sides. A picture change runs in
 * order: onPictureButton opens a chooser, and pictureChoiceFromFile stores the chosen Uri and asks
 * for a 256-pixel square crop. fromPictureCrop then uploads the result, falling back to a
 * 320-pixel center cut of the original when the crop did not return OK.
 */
package com.zenralin.askedia.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lannotro.debug.OALog;
import com.lannotro.exception.IdentificationException;
import com.lannotro.rendering.OABitmapHelper;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askedia.models.User;
import com.zenralin.askedia.utils.Utils;
import com.zenralin.askediafree.R;
import com.zenralin.network.async.AsyncProcess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;

public class ProfileCartouche extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
	
	protected final String TAG = getClass().getName();
	
	private ViewFlipper flipper;
	
	private Context context;
	
	/**
	 * Set by onFactory and used by the upload in fromPictureCrop, so onFactory must run first.
	 */
	private User user;
	
	// Crop picture
	private Uri image_uri;
	/**
	 * Side of the square that the crop intent is asked to return.
	 */
	private static final int USER_PIC_SIZE = 256;
	/**
	 * Side of the centered square cut by onCropFailure.
	 */
	private static final int USER_PIC_CROP_SIZE = 320;
	
	private LinearLayout lila_stats_a;
	private LinearLayout lila_stats_b;
	
	private ImageView iv_pic;
	private ImageView iv_pic_b;
	private ImageView iv_corner;
	
	private Button btn_pic;
	
	private TextView tv_score;
	private TextView tv_score_b;
	private TextView tv_reput;
	private TextView tv_reput_b;
	private TextView tv_contrib;
	private TextView tv_contrib_b;
	
	private Listeners.ComponentsListener callback;
	
	private static final int ANIM_LENGTH = 250;
	
	private Vibrator vib;
	
	public ProfileCartouche(Context context, AttributeSet attrs) {

		super(context, attrs);
	
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.compo_cartouche, this);
		
		this.context = context;
		// This cast throws ClassCastException unless the context implements
		// Listeners.ComponentsListener.
		callback = (Listeners.ComponentsListener)context;
		
		vib = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		
		
	}
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		
		lila_stats_a = (LinearLayout)findViewById(R.id.lila_stats);
		lila_stats_b = (LinearLayout)findViewById(R.id.lila_stats_b);
		
		iv_pic = (ImageView)findViewById(R.id.user_picture);
		iv_pic_b = (ImageView)findViewById(R.id.user_picture_b);
		iv_corner = (ImageView)findViewById(R.id.iv_corner);
		
		btn_pic = (Button)findViewById(R.id.btn_picture);
		
		
		tv_score = (TextView)findViewById(R.id.tv_score_field);
		tv_score_b = (TextView)findViewById(R.id.tv_score_field_b);
		
		tv_reput = (TextView)findViewById(R.id.tv_reput_field);
		tv_reput_b = (TextView)findViewById(R.id.tv_reput_field_b);
	
		tv_contrib = (TextView)findViewById(R.id.tv_contrib_field);
		tv_contrib_b = (TextView)findViewById(R.id.tv_contrib_field_b);
		
		btn_pic.setOnClickListener(this);
		// Both panels share one handler, and onLongClick tells them apart by id.
		lila_stats_a.setOnLongClickListener(this);
		lila_stats_b.setOnLongClickListener(this);
		
	}
	
	public void onFactory(User user) {
		
		this.user = user;
		
		setPicture(user.getImage());
		
		tv_score.setText(Utils.formatScore(user.getScore(), 0));
		tv_reput.setText(Utils.formatScore(user.getReputation(), 0));
		tv_contrib.setText(Utils.formatScore(user.getContributions(), 0));
		
		final QuizdleUser my_user = QuizdleUser.getInstance();
		
		// On one's own profile the corner is hidden and panel A is disabled. Otherwise side B gets
		// the singleton's picture and figures, formatted the same way.
		if (my_user.getId() == user.getId()) {
			
			iv_corner.setVisibility(GONE);
			
			lila_stats_a.setEnabled(false);
			
		} else {
			
			iv_pic_b.setImageDrawable(my_user.getImage());
			
			tv_score_b.setText(Utils.formatScore(my_user.getScore(), 0));
			tv_reput_b.setText(Utils.formatScore(my_user.getReputation(), 0));
			tv_contrib_b.setText(Utils.formatScore(my_user.getContributions(), 0));
			
		}
		
	}
	
	
	public void onClick(View view) {
		
		if (view.getId() == R.id.btn_picture) {
			
			// The button only reports the event; opening the chooser is the job of
			// onPictureButton.
			callback.onComponentsListener(Enums.Components.CARTOUCHE_PICTURE_BUTTON);
			
			
		}
		
		
	}
	
	public boolean onLongClick(View view) {
		
		final int id = view.getId();
		
		if (id == R.id.lila_stats || id == R.id.lila_stats_b) {
			
			vib.vibrate(50);
			
			final MediaPlayer mp = MediaPlayer.create(context, R.raw.message_open);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
			
			flip();
			
		}
		
		// Returns true for every view, so each long press is consumed and no click follows it.
		return true;
		
	}
	
	public void flip() {
		
		flipper.setInAnimation(transAnimation(ANIM_LENGTH, 1.0f, 0.0f, 0.0f, 0.0f));
		flipper.setOutAnimation(transAnimation(ANIM_LENGTH, 0.0f, -1.0f, 0.0f, 0.0f));
		
		flipper.showNext();
		
	}
	
	public void onPictureButton(Activity activity) {
		
		Intent intent = new Intent();
		
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		String chooser_title = context.getString(com.zenralin.askediafree.R.string.user_sc_choose_pic);
		// Request code 0 marks this chooser's result, and the Intent it returns is what
		// pictureChoiceFromFile takes.
		activity.startActivityForResult(Intent.createChooser(intent, chooser_title), 0);
		
	}
	
	public void pictureChoiceFromFile(Activity activity, Intent data) {
		
		// Kept for onCropFailure, which reloads the original from this Uri when cropping does not
		// return OK.
		image_uri = data.getData();
		
		// Create an intent to crop the selected file
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Indicate the path
		intent.setType("image/*");
		intent.setData(image_uri);
		
		// Asks for a 256 by 256 square with a 1:1 aspect, scaled to fit.
		intent.putExtra("outputX", ProfileCartouche.USER_PIC_SIZE);
		intent.putExtra("outputY", ProfileCartouche.USER_PIC_SIZE);
		
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		intent.putExtra("scale", true);
				
		// Asks for the cropped bitmap to be returned inline under the "data" extra that
		// fromPictureCrop reads.
		intent.putExtra("return-data", true);
		
		// Start the Intent
		activity.startActivityForResult(intent, 1);
		
	}
	public void fromPictureCrop(Activity activity, Intent data, int result_code) {
		
		Bitmap crop_bm = null;
		
		final Bundle extras = data.getExtras();
		
		try {
			
			// Only an OK result reads the "data" extra; any other code, such as a cancel, goes to
			// the fallback.
			if (result_code == Activity.RESULT_OK) {
				
				crop_bm = (Bitmap)extras.getParcelable("data");
				
			} else {
				
				crop_bm = onCropFailure(activity);
				
				
			}
		
			// A null bitmap, from a missing extra or a failed fallback, skips the upload and
			// leaves the picture unchanged.
			if (crop_bm != null) {
				
				// Copied into a final local so the anonymous AsyncProcess can capture it.
				final Bitmap bm = crop_bm;
				
				
				new AsyncProcess(context, true) {
					
					public void doWork() throws IOException, URISyntaxException, JSONException, IdentificationException {
						
						
						// Uploads through the User given to onFactory; an exception here skips
						// onSucceed.
						user.uploadMyPicture(bm);
					}
					
					public void onSucceed() {
						
						// The model and the on-screen picture are updated only after a successful
						// upload.
						final Drawable d = new BitmapDrawable(bm);
						user.setImage(d);
						iv_pic.setImageDrawable(d);
						
					}
					
					// Upload failures are silent, so the model and the view keep the old picture.
					@Override
					public void onIOFail() {}
					@Override
					public void onIdentificationFail() {}
		
				}.execute();
				
			}
			
		} catch (Exception e) {
			
			// An exception while getting the bitmap or starting the upload is logged, and no
			// upload happens.
			OALog.e(TAG, "fromPictureCrop", e);
			
		}
		
	}
	
	// Loads the chosen picture itself and cuts a centered square out of it
	private Bitmap onCropFailure(Activity activity) throws FileNotFoundException, IOException {
		
		Bitmap bm = null;
		
		// Reads the full-size original, so image_uri must already be set by pictureChoiceFromFile.
		bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), image_uri);
		
		if (bm == null) {
			
			// Shows the choose-picture text and returns null, which fromPictureCrop treats as
			// nothing to upload.
			Toast.makeText(context, R.string.user_sc_choose_pic, Toast.LENGTH_LONG).show();
			
		} else {
			
			// Images smaller than 320 on either side are returned uncut. For 800 by 600: left = 400
			// - 160 = 240, top = 300 - 160 = 140.
			if (bm.getWidth() >= ProfileCartouche.USER_PIC_CROP_SIZE && bm.getHeight() >= ProfileCartouche.USER_PIC_CROP_SIZE) {
				
				int left = (bm.getWidth() / 2) - (ProfileCartouche.USER_PIC_CROP_SIZE / 2);
				int top = (bm.getHeight() / 2) - (ProfileCartouche.USER_PIC_CROP_SIZE / 2);
				
				bm = Bitmap.createBitmap(bm, left, top, ProfileCartouche.USER_PIC_CROP_SIZE, ProfileCartouche.USER_PIC_CROP_SIZE);
				
			}
			
		}
		
		return bm;
		
	}
	
	private Animation transAnimation(int length, float from_x, float to_x, float from_y, float to_y) {
		
		// RELATIVE_TO_SELF makes 1.0 one full width of the view, so sides slide in from the right
		// and out to the left.
		Animation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, from_x,
				Animation.RELATIVE_TO_SELF, to_x,
				
				Animation.RELATIVE_TO_SELF, from_y,
				Animation.RELATIVE_TO_SELF, to_y);
		
		anim.setDuration(length);
		
		return anim;
	}
	
	/**
	 * Falls back to pic_user_default whenever OABitmapHelper.isDrawableValid rejects the drawable.
	 */
	public void setPicture(Drawable drawable) { iv_pic.setImageDrawable(

			!(OABitmapHelper.isDrawableValid(drawable)) ? getResources().getDrawable(R.drawable.pic_user_default) : drawable);

	}
	
	public void deactivateImageButton() {
		// Works only after onFinishInflate, because the setOnClickListener call there makes the
		// button clickable again.
		btn_pic.setClickable(false);
	}

}
