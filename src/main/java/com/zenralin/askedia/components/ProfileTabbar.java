/*
 * A three-button tab bar for a profile screen that reports taps to its hosting context and lets
 * the host mark one tab as current. The constructor inflates the tab layout into the bar itself.
 * onFinishInflate then looks up the buttons, arrow images and labels and attaches this view as the
 * buttons' click listener, so the Highlight methods work only after inflation has finished. A tap
 * does not change the highlight by itself: onClick only forwards a component event, and the look
 * changes only when one of the Highlight methods is called.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askediafree.R;

public class ProfileTabbar extends LinearLayout implements View.OnClickListener
{
	/**
	 * Receiver of tab events, which is the hosting context itself.
	 */
	Listeners.ComponentsListener				callback;
	private Button							btn_bio;
	private Button							btn_quest;
	private Button							btn_badges;

	private ImageView							iv_arrow_bio;
	private ImageView							iv_arrow_quest;
	private ImageView							iv_arrow_badges;

	private TextView							tv_bar_bio;
	private TextView							tv_bar_quest;
	private TextView							tv_bar_badges;

	public ProfileTabbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The hosting context must implement Listeners.ComponentsListener; otherwise this cast
		// throws ClassCastException and the bar cannot be built.
		callback =  (Listeners.ComponentsListener) context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children directly under the bar, which is
		// why FindViews can use this view's own findViewById.
		inflater.inflate(R.layout.compo_tabbar, this);
	}

	@Override
	protected void onFinishInflate()
	{
		// Android calls onFinishInflate only when the bar is inflated from XML, so a bar created
		// in code would keep null view fields and fail on the first listener or highlight call.
		super.onFinishInflate();
		FindViews();
		SetOnListener();
	}
	public void 	FindViews()
	{
		btn_bio 			= (Button) findViewById(R.id.btn_bar_bio);
		btn_quest 			= (Button) findViewById(R.id.btn_bar_quest);
		btn_badges		= (Button) findViewById(R.id.btn_bar_badges);

		iv_arrow_bio 		= (ImageView) findViewById(R.id.iv_bar_bio);
		iv_arrow_quest 		= (ImageView) findViewById(R.id.iv_bar_quest);
		iv_arrow_badges 	= (ImageView) findViewById(R.id.iv_bar_badges);

		tv_bar_bio 		= (TextView) findViewById(R.id.tv_bar_bio);
		tv_bar_quest 		= (TextView) findViewById(R.id.tv_bar_quest);
		tv_bar_badges 	= (TextView) findViewById(R.id.tv_bar_badges);
	}
	public void 	SetOnListener()
	{
		btn_bio.setOnClickListener(this);
		btn_quest.setOnClickListener(this);
		btn_badges.setOnClickListener(this);
	}
	/**
	 * Each Highlight method shows the arrow under one tab and hides the other two, and colours
	 * that tab's label red_broke and the others grey, so after any call exactly one tab looks
	 * selected.
	 */
	public void 	HighlightBioTab()
	{
		iv_arrow_bio.setVisibility(VISIBLE);
		iv_arrow_quest.setVisibility(GONE);
		iv_arrow_badges.setVisibility(GONE);

		tv_bar_bio.setTextColor(getResources().getColor(R.color.red_broke));
		tv_bar_quest.setTextColor(getResources().getColor(com.lordelio.R.color.grey));
		tv_bar_badges.setTextColor(getResources().getColor(com.lordelio.R.color.grey));
	}

	public void 	HighlightQuestionTab()
	{
		iv_arrow_bio.setVisibility(GONE);
		iv_arrow_quest.setVisibility(VISIBLE);
		iv_arrow_badges.setVisibility(GONE);

		tv_bar_bio.setTextColor(getResources().getColor(com.lordelio.R.color.grey));
		tv_bar_quest.setTextColor(getResources().getColor(R.color.red_broke));
		tv_bar_badges.setTextColor(getResources().getColor(com.lordelio.R.color.grey));
	}

	public void 	HighlightBadgesTab()
	{
		iv_arrow_bio.setVisibility(GONE);
		iv_arrow_quest.setVisibility(GONE);
		iv_arrow_badges.setVisibility(VISIBLE);

		tv_bar_bio.setTextColor(getResources().getColor(com.lordelio.R.color.grey));
		tv_bar_quest.setTextColor(getResources().getColor(com.lordelio.R.color.grey));
		tv_bar_badges.setTextColor(getResources().getColor(R.color.red_broke));
	}

	@Override
	public void onClick(View v)
	{
		// Ids other than the three tab buttons fall through and send nothing.
		switch (v.getId()) {
			case R.id.btn_bar_bio:
				callback.onComponentsListener(Enums.Components.USER_SC_TABBAR_BUTTON_BIO);
				break;

			case R.id.btn_bar_quest:
				callback.onComponentsListener(Enums.Components.USER_SC_TABBAR_BUTTON_QUESTIONS);
				break;

			case R.id.btn_bar_badges:
				callback.onComponentsListener(Enums.Components.USER_SC_TABBAR_BUTTON_BADGES);
				break;
		}
	}
}
