/*
 * Gives follow, block and report actions for one viewed user, checked against the lists of the
 * shared QuizdleUser instance. onFactory stores the user and sets the selected state of the follow
 * row and block button. That state is true when the user's id is in the subscriptions or blocked
 * list. Each follow or block action sends a request chosen by the current state. On success it
 * flips the state, updates the matching shared list and restyles the control. Unfollowing and
 * blocking first ask for confirmation. Reporting asks too, unless the user is already flagged as
 * warned.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannotro.exception.IdentificationException;
import com.lannotro.network.OAHttpRequest;
import com.zenralin.askedia.dialogs.TwoButtonsDialog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askedia.models.User;
import com.zenralin.askediafree.R;
import com.zenralin.network.MyUserAuthHttpParams;
import com.zenralin.network.async.AsyncProcess;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * This class is the subscribe UI component of the profile
 */
public class ProfileSubscribe extends LinearLayout implements View.OnClickListener {

	private final String TAG = this.getClass().getName();
	private LinearLayout lila_subscribe;
	private ImageView iv_subscribe;
	private TextView tv_subscribe;
	private Button btn_block;
	private Button btn_warn;
	/**
	 * Shared instance; the follow and block handlers change its subscription and blocked lists in
	 * place, so other screens reading them see the changes.
	 */
	private QuizdleUser my_user;
	private Context context;
	private Vibrator vib;
	/**
	 * Set only by onFactory; every click path reads it, so onFactory must run before any click.
	 */
	private User user;
	private Listeners.ComponentsListener callback;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param attrib
	 */
	public ProfileSubscribe(Context context, AttributeSet attrib) {
		super(context, attrib);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compo_subscribe, this);

		this.context = context;
		// Throws ClassCastException if the host Context does not implement ComponentsListener.
		this.callback = (Listeners.ComponentsListener) context;
		vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		my_user = QuizdleUser.getInstance();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		/*
		 * Bind
		 */
		lila_subscribe = (LinearLayout) findViewById(R.id.lila_subscribe);
		iv_subscribe = (ImageView) findViewById(R.id.iv_subscribe);
		tv_subscribe = (TextView) findViewById(R.id.tv_subscribe);
		btn_block = (Button) findViewById(R.id.btn_block);
		btn_warn = (Button) findViewById(R.id.btn_warn);

		/*
		 * Clic listener
		 */
		lila_subscribe.setOnClickListener(this);
		btn_block.setOnClickListener(this);
		btn_warn.setOnClickListener(this);
	}

	/**
	 * onFactory
	 */
	public void onFactory(User user) {

		this.user = user;
		// The view's selected flag is the only record of follow and block state in this class;
		// later clicks and requests read it back.
		lila_subscribe.setSelected(find(my_user.getSubscriptions(), user
				.getId()));
		btn_block.setSelected(find(my_user.getBlockedUsers(), user.getId()));

		// Build UIs
		toggleButtonSubscribe(lila_subscribe.isSelected());
		toggleButtonBlock(btn_block.isSelected());

		// Report user
		btn_warn.setText(context.getString(R.string.user_sc_report));
		btn_warn.setTextColor(getResources().getColor(
				com.lordelio.R.color.white));
		btn_warn.setTypeface(null, Typeface.BOLD);
		btn_warn.setShadowLayer(1, 0, -1, Color.BLACK);
	}

	/**
	 * Find
	 */
	private boolean find(ArrayList<Integer> users_id, int user_id) {
		// A linear scan with unboxing; an empty list returns false, e.g. subscriptions [4, 9] and
		// user 9 return true.
		for (int id : users_id) {
			if (id == user_id)
				return true;
		}
		return false;
	}

	/**
	 * Follow switch interface
	 */
	public void toggleButtonSubscribe(boolean selected) {

		// Ui
		iv_subscribe.setVisibility(selected ? View.GONE : View.VISIBLE);
		tv_subscribe.setText(context
				.getString(selected ? R.string.user_sc_following
						: R.string.user_sc_follow));
		tv_subscribe.setTypeface(null, Typeface.BOLD);
		tv_subscribe.setTextColor(getResources().getColor(
				selected ? com.lordelio.R.color.white
						: R.color.xdark_brown));
		if (selected)
			tv_subscribe.setShadowLayer(1, 0, -1, Color.BLACK);
		else
			tv_subscribe.setShadowLayer(1, 0, 1, Color.WHITE);

	}

	/**
	 * Block switch interface
	 */
	private void toggleButtonBlock(boolean selected) {

		// Sets the selection as well as the style, so callers can pass in the new state.
		btn_block.setSelected(selected);
		btn_block.setText(context.getString(selected ? R.string.unblock
				: R.string.block));
		btn_block.setTextColor(getResources().getColor(
				com.lordelio.R.color.white));
		btn_block.setTypeface(null, Typeface.BOLD);
		btn_block.setShadowLayer(1, 0, -1, Color.BLACK);
	}

	/**
	 * On clic
	 */
	@Override
	public void onClick(View v) {
		// Every click vibrates for 50 ms, even before the id is checked.
		vib.vibrate(50);
		int id = v.getId();

		/*
		 * Follow button
		 */
		if (id == R.id.lila_subscribe) {
			// Unfollowing needs confirmation; following starts at once.
			if (lila_subscribe.isSelected()) {

				// Alert
				ConfirmDialog dialog = new ConfirmDialog(context,
						R.string.user_sc_unsubscribe) {
					@Override
					public void OnValidation() {
						onFollowClick();
					}
				};
				dialog.show();
			} else
				onFollowClick();

		/*
		 * Block button
		 */
		} else if (id == R.id.btn_block) {
			// Blocking needs confirmation; unblocking starts at once.
			if (!btn_block.isSelected()) {

				// Alert
				ConfirmDialog dialog = new ConfirmDialog(context,
						R.string.user_sc_block_confirm) {
					@Override
					public void OnValidation() {
						onBlockClick();
					}
				};
				dialog.show();
			} else
				onBlockClick();

		/*
		 * Report user
		 */
		} else if (id == R.id.btn_warn) {
			onReportUserButton();
		}
	}

	/**
	 * Confirmation dialog
	 */
	private abstract class ConfirmDialog extends TwoButtonsDialog {
		public ConfirmDialog(Context context, int message) {
			super(context, message);
		}

		public abstract void OnValidation();

		@Override
		public void onLeftButtonClick() {
			// The left button confirms: it starts the action and then dismisses. The right button
			// only dismisses.
			this.OnValidation();
			dismiss();
		}

		@Override
		public void onRightButtonClick() {
			dismiss();
		}
	}

	/**
	 * On report button
	 */
	private void onReportUserButton() {

		// isWarned is set only after a successful report, so this toast replaces the dialog for
		// any later report of the same User object.
		if (user.isWarned())
			Toast.makeText(context,
					context.getString(R.string.already_warn_user),
					Toast.LENGTH_SHORT).show();
		else {
			TwoButtonsDialog tbd = new TwoButtonsDialog(context,
					R.string.warn_user) {

				@Override
				public void onLeftButtonClick() {

					// Vib
					vib.vibrate(50);

					// Send warning
					new AsyncProcess(ProfileSubscribe.this.context, true) {

						@Override
						public void doWork() throws IOException,
								URISyntaxException, JSONException,
								IdentificationException {

							String url = "https://app-backend.example/android_app_server/script_v126/insert_warned_user.php";
							// Only the warned user's id is sent; the server response is not read.
							OAHttpRequest.JSONPost(url, new MyUserAuthHttpParams().add(
									"warned_user_id", user.getId()));
						}

						@Override
						public void onSucceed() {
							// Set warn enabled
							user.setIsWarned(true);
							// The warned flag changes only on success, so a failed request can be
							// retried.
							Toast.makeText(
									context,
									context.getString(R.string.quest_sc_warn_toast),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onIOFail() {
							Toast.makeText(context,
									context.getString(R.string.no_web_connexion),
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onIdentificationFail() {
							callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES);
						}
					}.execute();
					// The dialog closes right after the request starts; the result is reported
					// only by toast.
					dismiss();
				}

				@Override
				public void onRightButtonClick() {
					vib.vibrate(50);
					dismiss();
				}
			};

			tbd.show();
		}
	}

	/**
	 * On LI subscribe
	 */
	public void onFollowClick() {

		new AsyncProcess(context, true) {

			// The URL is picked from the selection at run time. Selection flips only in onSucceed,
			// so it still holds the state from before the click: selected means delete the
			// subscription, otherwise insert it.
			@Override
			public void doWork() throws IOException, URISyntaxException,
					JSONException, IdentificationException {

				/*
				 * Url
				 */
				String url = lila_subscribe.isSelected()
						? "https://app-backend.example/android_app_server/script_v126/delete_subscription.php"
						: "https://app-backend.example/android_app_server/script_v126/insert_subscription.php";

				/*
				 * Send
				 */
				OAHttpRequest.JSONPost(url,
						new MyUserAuthHttpParams().add("user_id", user.getId()));
			}

			@Override
			public void onSucceed() {

				// The host is notified before the selection flips.
				callback.onComponentsListener(Enums.Components.ON_SUBSCRIBE_CLICK);

				// Switch
				lila_subscribe.setSelected(!lila_subscribe.isSelected());

				// Update list
				if (lila_subscribe.isSelected())
					my_user.getSubscriptions().add(user.getId());
				else {
					// Removes by position, because index is an int. Example: subscriptions [4, 9,
					// 12] with user 9 give index 1, leaving [4, 12].
					int index = my_user.getSubscriptions().indexOf(
							user.getId());
					my_user.getSubscriptions().remove(index);
				}

				// update ui
				toggleButtonSubscribe(lila_subscribe.isSelected());
			}

			@Override
			public void onIOFail() {
				// On failure, the selection and the shared list stay as they were.
				Toast.makeText(context, R.string.no_web_connexion,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onIdentificationFail() {
				callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES);
			}
		}.execute();

	}

	/**
	 * On LI Block
	 */
	public void onBlockClick() {

		new AsyncProcess(context, true) {

			// Same pattern as onFollowClick: selected means delete the block, otherwise insert it.
			@Override
			public void doWork() throws IOException, URISyntaxException,
					JSONException, IdentificationException {

				/*
				 * Url
				 */
				String url = btn_block.isSelected()
						? "https://app-backend.example/android_app_server/script_v126/delete_blocked_user.php"
						: "https://app-backend.example/android_app_server/script_v126/insert_blocked_user.php";

				/*
				 * Send
				 */
				OAHttpRequest.JSONPost(
						url,
						new MyUserAuthHttpParams().add("user_id",
								user.getId()));
			}

			@Override
			public void onSucceed() {

				// Switch
				btn_block.setSelected(!btn_block.isSelected());

				// Update list
				if (btn_block.isSelected())
					my_user.getBlockedUsers().add(user.getId());
				else {
					// Same as for subscriptions: blocked [3, 7] with user 7 gives index 1, leaving
					// [3].
					int index = my_user.getBlockedUsers().indexOf(user.getId());
					my_user.getBlockedUsers().remove(index);
				}

				// update ui
				toggleButtonBlock(btn_block.isSelected());
			}

			@Override
			public void onIOFail() {
				// On failure the block state and the blocked list stay as they were.
				Toast.makeText(context, R.string.no_web_connexion,
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onIdentificationFail() {
				// Token expiry goes to the host; the button state stays as it was.
				callback.onComponentsListener(Enums.Components.ON_TOKEN_EXPIRES);
			}
		}.execute();

	}
}
