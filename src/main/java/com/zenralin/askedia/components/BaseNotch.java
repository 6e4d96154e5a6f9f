/*
 * Row of five notch images in which at most one shows the focused drawable. The drawables and
 * image views are loaded in onFinishInflate, so onUpdate and setNotchDrawable must only be called
 * after inflation has finished.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenralin.askediafree.R;

public class BaseNotch extends LinearLayout {
	private ImageView iv_notch_0;
	private ImageView iv_notch_1;
	private ImageView iv_notch_2;
	private ImageView iv_notch_3;
	private ImageView iv_notch_4;
	
	private Drawable notch;
	private Drawable notch_focus;
	
	public BaseNotch(Context context, AttributeSet attrix) {
		super(context, attrix);
		LayoutInflater f_li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		f_li.inflate(R.layout.compo_notch, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		notch = getResources().getDrawable(R.drawable.notch);
		notch_focus = getResources().getDrawable(R.drawable.notch_focus);
		
		iv_notch_0 = (ImageView) findViewById(R.id.iv_notch_0);
		iv_notch_1 = (ImageView) findViewById(R.id.iv_notch_1);
		iv_notch_2 = (ImageView) findViewById(R.id.iv_notch_2);
		iv_notch_3 = (ImageView) findViewById(R.id.iv_notch_3);
		iv_notch_4 = (ImageView) findViewById(R.id.iv_notch_4);
	}
	
	/**
	 * Replacing the drawables also moves the focus back to the first notch, since it calls
	 * onUpdate(0).
	 */
	public void setNotchDrawable(int notch_res, int notch_focus_res){
		notch = getResources().getDrawable(notch_res);
		notch_focus = getResources().getDrawable(notch_focus_res);
		onUpdate(0);
	}
	
	public void onUpdate(int image_index){
		// Every notch is reset first so a previous focus is cleared; then, for example,
		// onUpdate(2) focuses only the third image.
		iv_notch_0.setImageDrawable(notch);
		iv_notch_1.setImageDrawable(notch);
		iv_notch_2.setImageDrawable(notch);
		iv_notch_3.setImageDrawable(notch);
		iv_notch_4.setImageDrawable(notch);
		
		// An index outside 0 to 4 matches no case, leaving all five notches unfocused.
		switch(image_index){
		case 0: iv_notch_0.setImageDrawable(notch_focus); break;
		case 1: iv_notch_1.setImageDrawable(notch_focus); break;
		case 2: iv_notch_2.setImageDrawable(notch_focus); break;
		case 3: iv_notch_3.setImageDrawable(notch_focus); break;
		case 4: iv_notch_4.setImageDrawable(notch_focus); break;
		}
	}
}
