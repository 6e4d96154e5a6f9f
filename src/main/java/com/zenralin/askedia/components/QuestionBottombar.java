/*
 * Switches the controls of a question screen's bottom bar by question state and writes the points
 * gained or lost into its points label. The buttons and the label it toggles are inherited from
 * BaseBottombar.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;

import com.lordelio.R;
import com.zenralin.askedia.enums.Enums;

public class QuestionBottombar extends BaseBottombar
{

	public QuestionBottombar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void OnStateChanged(Enums.QuestionState state)
	{
		switch (state)
		{
		// Only the child views change here, so the bar itself keeps whatever visibility an earlier
		// state left it with.
		case ON_ASK:
			btn_dont_know.setVisibility(VISIBLE);
			btn_warning.setVisibility(GONE);
			btn_next.setVisibility(GONE);
			tv_points.setVisibility(GONE);
			break;

		case ON_FINISH_ANSWERS:
			setVisibility(VISIBLE);
			btn_dont_know.setVisibility(GONE);
			btn_next.setVisibility(VISIBLE);
			btn_warning.setVisibility(VISIBLE);
			tv_points.setVisibility(VISIBLE);
			break;

		case ON_FINISH_INFOS:
			setVisibility(GONE);
			break;

		case ON_FINISH_COMMENTS:
			setVisibility(GONE);		
			break;
		}
	}

	public void SetPointsText(boolean is_up, String dif)
	{
		// dif is compared exactly against lowercase codes, from "a" giving 50 down to "e" giving
		// 10, so is_up false with "c" shows "-30 pts". Any other code keeps the old text but still
		// recolours it, and a null dif throws NullPointerException.
		if (dif.equals("a")) tv_points.setText(is_up ? "+50 pts" : "-50 pts");
		if (dif.equals("b")) tv_points.setText(is_up ? "+40 pts" : "-40 pts");
		if (dif.equals("c")) tv_points.setText(is_up ? "+30 pts" : "-30 pts");
		if (dif.equals("d")) tv_points.setText(is_up ? "+20 pts" : "-20 pts");
		if (dif.equals("e")) tv_points.setText(is_up ? "+10 pts" : "-10 pts");

		tv_points.setTextColor(getResources().getColor(is_up ? (R.color.light_green) : (com.zenralin.askediafree.R.color.light_red)));
	}

	public void SetUnknownPointsText()
	{
		tv_points.setText("-5 pts");
		tv_points.setTextColor(getResources().getColor(com.zenralin.askediafree.R.color.red_broke));
	}

	public void SetCountdownFinishPointsText()
	{
		tv_points.setText("-10 pts");
		tv_points.setTextColor(getResources().getColor(com.zenralin.askediafree.R.color.red_broke));
	}
}
