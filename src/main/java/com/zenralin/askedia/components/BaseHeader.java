/*
 * Header bar with a title, left and right buttons, their images and a search wrapper, inflated
 * from its own layout and wired in onFinishInflate. Clicks on the two buttons go to the hosting
 * context as left or right header events. Callers set the activity and title through onFactory,
 * adjust pictures and texts through the setters, and call onStateChanged to decide whether the
 * right button shows.
 */
package com.zenralin.askedia.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askediafree.R;

public class BaseHeader extends LinearLayout implements View.OnClickListener {
	protected Listeners.ComponentsListener callback;
    protected Activity activity;
	// composants
	protected TextView tv_title;
	protected TextView tv_btn_right;
	protected ImageView left_pic;
	protected Button btn_left;
	protected Button btn_right;
	protected ImageView iv_left;
	protected ImageView iv_right;
	protected LinearLayout lila_search;

	public BaseHeader(Context context, AttributeSet attrix) {
        super(context, attrix);
        // Construction fails on this cast if the context does not implement ComponentsListener.
        callback = (Listeners.ComponentsListener) context;
        LayoutInflater f_li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        f_li.inflate(R.layout.compo_header, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViews();
		setOnListener();
	}

	public void findViews() {
		lila_search = (LinearLayout) findViewById(R.id.wrapper_search_btn);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_btn_right = (TextView) findViewById(R.id.tv_btn_right);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		left_pic = (ImageView) findViewById(R.id.left_pic);
		iv_left = (ImageView) findViewById(R.id.iv_btn_left);
		iv_right = (ImageView) findViewById(R.id.iv_btn_right);
	}

	public void setOnListener() {
        lila_search.setClickable(true);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	public void onFactory(Activity activity, String str_title) {
        this.activity = activity;
		setTitle(str_title);
	}

	public void onStateChanged(Enums.QuestionState state, int from_activity) {
		// While a question is asked the right button is hidden; in any of the three finished
		// states it is shown unless from_activity is 13; other states change nothing.
		switch (state) {
		case ON_ASK:
			showRightButton(false);
			break;
		case ON_FINISH_ANSWERS:
		case ON_FINISH_INFOS:
		case ON_FINISH_COMMENTS:
			switch (from_activity) {
            case 13:
            	// right button stays hidden for this calling activity
            	showRightButton(false);
            	break;
			default:
				showRightButton(true);
			}
			break;
		default:
			break;
		}
	}

    public void hideLeftButton() {
        RelativeLayout rl_left = (RelativeLayout) findViewById(R.id.rela_left_btn);
        // INVISIBLE rather than GONE keeps the left area's space in the layout.
        rl_left.setVisibility(View.INVISIBLE);
        LinearLayout bar = (LinearLayout) findViewById(R.id.left_bar);
        bar.setVisibility(View.INVISIBLE);
    }

    public void showRightButton(boolean show) {
        // The button container and its bar get the same visibility, so they appear and disappear
        // together; hiding keeps their space.
        int vis = show ? View.VISIBLE : View.INVISIBLE;
        RelativeLayout rl_right = (RelativeLayout) findViewById(R.id.rela_btn_right);
        rl_right.setVisibility(vis);
        LinearLayout bar = (LinearLayout) findViewById(R.id.right_bar);
        bar.setVisibility(vis);
    }

    public void showSearchButton() {
        // Only shows the wrapper; nothing in this class hides it again.
        lila_search.setVisibility(View.VISIBLE);
    }

	public void setTitle(String str_title) {
		tv_title.setText(str_title);
	}

	/**
	 * Takes a drawable resource id; like the other image setters it replaces the current image on
	 * each call.
	 */
	public void setLeftPicture(int src) {
		left_pic.setImageResource(src);
	}

	public void setLeftButtonImage(int res) {
		iv_left.setImageResource(res);
	}

	public void setRightButtonImage(int res) {
		iv_right.setImageResource(res);
	}

	public void setRightButtonText(String text) {
		tv_btn_right.setText(text);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the two buttons are registered with this listener, and each maps to one header
		// event.
		if (id == R.id.btn_left)
			callback.onComponentsListener(Enums.Components.ON_HEADER_BUTTON_LEFT);
		else if (id == R.id.btn_right)
			callback.onComponentsListener(Enums.Components.ON_HEADER_BUTTON_RIGHT);
	}
}
