/*
 * Header of the question screens; it adds nothing to BaseHeader beyond this constructor.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Header of the quiz and favorite question screens. The question-state logic (right button hidden
 * while asking) is BaseHeader's.
 */
public class QuestionHeader extends BaseHeader
{
	public QuestionHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
