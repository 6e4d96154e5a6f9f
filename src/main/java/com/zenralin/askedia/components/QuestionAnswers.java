/*
 * Three answer buttons for a quiz question, whose taps are forwarded to the hosting context as
 * answer events. The host first hands over the question with onFactory, then drives the view
 * through onStateChanged: the ask state fills the button labels from the question and shows the
 * view, the finished-answers state keeps it shown, and the info and comment states hide it. Button
 * backgrounds change only on request, through the good-answer, reset and per-button setters.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askediafree.R;

public class QuestionAnswers extends LinearLayout implements View.OnClickListener
{
	private Button							btn_answer_1;
	private Button							btn_answer_2;
	private Button							btn_answer_3;

	private Listeners.ComponentsListener		callback;
	/**
	 * Set by onFactory; onAsk and setGoodAnswerBackground read it, so calling them before
	 * onFactory throws NullPointerException.
	 */
	private Question						question;

	public QuestionAnswers(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Throws ClassCastException if the context does not implement
		// Listeners.ComponentsListener.
		callback =  (Listeners.ComponentsListener) context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compo_quest_answers, this);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		FindViews();
		SetOnListener();
	}

	public void 	FindViews()
	{
		btn_answer_1 = (Button) findViewById(R.id.btn_answer_1);
		btn_answer_2 = (Button) findViewById(R.id.btn_answer_2);
		btn_answer_3 = (Button) findViewById(R.id.btn_answer_3);
	}

	public void 	SetOnListener()
	{
		btn_answer_1.setOnClickListener(this);
		btn_answer_2.setOnClickListener(this);
		btn_answer_3.setOnClickListener(this);
	}

	public void onFactory(Question question)
	{
		this.question = question;
	}

	public void onStateChanged(Enums.QuestionState state)
	{
		switch (state)
		{
			case ON_ASK:
				// ON_ASK is the only state that reloads the labels; the other states change
				// visibility only.
				onAsk();
				setVisibility(VISIBLE);
				break;

			case ON_FINISH_ANSWERS:
				setVisibility(VISIBLE);
				break;

			case ON_FINISH_INFOS:
				setVisibility(GONE);
				break;

			case ON_FINISH_COMMENTS:
				setVisibility(GONE);
				break;
		}
	}

	public void 	onAsk()
	{
		btn_answer_1.setText(question.getAnswer1());
		btn_answer_2.setText(question.getAnswer2());
		btn_answer_3.setText(question.getAnswer3());
	}

	public void setGoodAnswerBackground()
	{
		// getGoodAnswer is a 1-based index: 2 turns the second button green, and any value outside
		// 1 to 3 leaves every background as it was.
		switch (question.getGoodAnswer())
		{
			case 1:	btn_answer_1.setBackgroundResource(R.drawable.green_layout_shadow);
				break;

			case 2:	btn_answer_2.setBackgroundResource(R.drawable.green_layout_shadow);
				break;

			case 3:	btn_answer_3.setBackgroundResource(R.drawable.green_layout_shadow);
				break;
		}
	}

	/**
	 * Puts all three buttons back on the neutral background, undoing both setGoodAnswerBackground
	 * and the per-button setters.
	 */
	public void ResetAnswersBackground()
	{
		btn_answer_1.setBackgroundResource(R.drawable.answer_layout_shadow);
		btn_answer_2.setBackgroundResource(R.drawable.answer_layout_shadow);
		btn_answer_3.setBackgroundResource(R.drawable.answer_layout_shadow);
	}

	public void SetFirstAnswerBackground(int res)
	{
		btn_answer_1.setBackgroundResource(res);
	}

	public void SetSecondAnswerBackground(int res)
	{
		btn_answer_2.setBackgroundResource(res);
	}

	public void SetThirdAnswerBackground(int res)
	{
		btn_answer_3.setBackgroundResource(res);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_answer_1:
				callback.onComponentsListener(Enums.Components.ON_BUTTON_ANSWER_1);
				break;

			case R.id.btn_answer_2:
				callback.onComponentsListener(Enums.Components.ON_BUTTON_ANSWER_2);
				break;

			case R.id.btn_answer_3:
				callback.onComponentsListener(Enums.Components.ON_BUTTON_ANSWER_3);
				break;
		}
	}
}
