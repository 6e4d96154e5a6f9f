/*
 * Scrollable panel that shows a question's extra information and its sources; it is visible only
 * in the info state of the question screen.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.models.Question;
import com.zenralin.askediafree.R;

public class QuestionInfos extends ScrollView
{
	private final String TAG = getClass().getName();
	private Context context;

	private TextView							tv_infos;

	public QuestionInfos(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compo_quest_infos, this);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The text view is looked up only here, so calling onFactory before inflation finishes
		// throws NullPointerException.
		tv_infos = (TextView) findViewById(R.id.tv_infos);
	}

	public void onFactory(Question question)
	{
		// An empty info string shows the no-info message even when sources exist. Otherwise
		// sources are appended only when non-empty: info "X" with sources "Y" gives X, a blank
		// line, the sources label with a colon, then Y.
		if (question.getInfo().length() == 0)
			tv_infos.setText(context.getString(R.string.quest_sc_no_info));
		else
		{
			tv_infos.setText(
					question.getSources().length() == 0 ? 
							question.getInfo() : 
							question.getInfo() + "\n\n" + context.getString(R.string.sources) + ":\n" + question.getSources());
		}
	}

	public void onStateChanged(Enums.QuestionState state)
	{
		switch (state)
		{
			case ON_ASK: setVisibility(GONE); break;
			case ON_FINISH_ANSWERS:setVisibility(GONE);break;
			case ON_FINISH_INFOS:setVisibility(VISIBLE);break;
			case ON_FINISH_COMMENTS: setVisibility(GONE);break;
		}
	}
}
