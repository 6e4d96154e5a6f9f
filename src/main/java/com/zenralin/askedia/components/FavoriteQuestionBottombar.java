/*
 * Reuses the shared bottom bar for favorite questions, hiding the points, don't-know and next
 * controls and showing only the warning button, pinned to the right.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FavoriteQuestionBottombar extends BaseBottombar 
{
	public FavoriteQuestionBottombar(Context context, AttributeSet attrib) 
	{
		super(context, attrib);
	}
	@Override
	public void onFactory()
	{
		tv_points.setVisibility(GONE);
		btn_dont_know.setVisibility(GONE);
		btn_next.setVisibility(GONE);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btn_warning.getLayoutParams();
		// The rule is added to the existing params, so any rules the layout already set on the
		// button are kept.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btn_warning.setLayoutParams(params);
		btn_warning.setVisibility(VISIBLE);
	}
}
