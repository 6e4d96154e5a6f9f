/*
 * Drives the bottom bar of a single question from the question state: it shows the bar with its
 * warning button while asking and after the answers, and hides the whole bar on the infos and
 * comments tabs.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;

import com.zenralin.askedia.enums.Enums;

/**
 * Bottom bar of a single question opened from a news item, a search or a list: the
 * FavoriteQuestionBottombar layout (warning button only), shown with the answers.
 */
public class UserQuestionBottombar extends FavoriteQuestionBottombar
{
	public UserQuestionBottombar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void OnStateChanged(Enums.QuestionState state)
	{
		// Only the warning button is offered; the bar hides on the infos and comments tabs.
		switch (state)
		{
		// In both states the bar shows with the warning button made visible again.
		case ON_ASK:
		case ON_FINISH_ANSWERS:
			setVisibility(VISIBLE);
			btn_warning.setVisibility(VISIBLE);
			break;

		case ON_FINISH_INFOS:
		case ON_FINISH_COMMENTS:
			// States not listed here leave the visibility as it was.
			setVisibility(GONE);
			break;
		}
	}
}
