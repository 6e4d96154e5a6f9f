/*
 * Header showing a question's text and its posted-by line, with a button that reports taps to the
 * hosting context. Unlike the other components, it inflates its layout into itself and then looks
 * up its views and attaches the listener inside the constructor. As a result, onFactory and
 * ShowPostedByButton can be used as soon as the view is built.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askediafree.R;

public class QuestionQuestionField extends RelativeLayout implements View.OnClickListener
{
	private Button 							btn_posted_by;
	private TextView							tv_question;
	private Context							context;

	private Listeners.ComponentsListener		callback;

	public QuestionQuestionField(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compo_quest_question, this);

		this.context 		= context;
		// The cast throws ClassCastException when the context does not implement
		// Listeners.ComponentsListener.
		this.callback 	=  (Listeners.ComponentsListener) context;

		btn_posted_by = (Button) 		findViewById(R.id.btn_posted_by);
		tv_question  	= (TextView) 	findViewById(R.id.tv_question);

		btn_posted_by.setOnClickListener(this);

	}

	public void onFactory(Question question)
	{
		// Both texts are built by the question using this context, and they replace whatever the
		// previous question set.
		btn_posted_by.setText(question.getPostedByAndDate(context));
		tv_question.setText(question.getSpannable(context));
	}

	public void ShowPostedByButton(boolean b)
	{
		// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
		btn_posted_by.setVisibility(b ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_posted_by:
				callback.onComponentsListener(Enums.Components.ON_BUTTON_POSTED_BY);
				break;

			case R.id.btn_question:
				callback.onComponentsListener(Enums.Components.QUEST_SC_QUESTION_BUTTON_QUESTION);
				break;
		}
	}
}
