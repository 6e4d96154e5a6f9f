/*
 * Title bar and tab buttons of a question screen, redrawn for each question state, with tab taps
 * forwarded to the hosting context. The host passes the question with onFactory and then calls
 * onStateChanged, which dispatches to one handler per state. In the ask state the bar shows how
 * many points the question is worth. In the three finished states it shows a title and marks the
 * current tab's icon as pressed, and each other tab gets an empty or a normal icon depending on
 * whether the question has info or comments.
 */
package com.zenralin.askedia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Question;
import com.zenralin.askediafree.R;

public class QuestionTabbar extends LinearLayout implements View.OnClickListener
{
	/**
	 * Set by onFactory; OnAsk and the icon setters dereference it, so it must be set before the
	 * first state change.
	 */
	private Question							question;
	private TextView							tv_text;
	private TextView							tv_for_n_pts;
	private RelativeLayout					rela_macarons;
	private Button							btn_answers;
	private Button							btn_infos;
	private Button							btn_comments;

	private Listeners.ComponentsListener		callback;

	public QuestionTabbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compo_quest_tabbar, this);
		// Throws ClassCastException if the context does not implement
		// Listeners.ComponentsListener.
		callback =  (Listeners.ComponentsListener) context;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		tv_text 			= (TextView) findViewById(R.id.tv_text);
		tv_for_n_pts 		= (TextView) findViewById(R.id.tv_for_n_pts);
		rela_macarons 		= (RelativeLayout) findViewById(R.id.rela_macarons);
		btn_answers		= (Button) findViewById(R.id.btn_answers);
		btn_infos  		= (Button) findViewById(R.id.btn_infos);
		btn_comments  	= (Button) findViewById(R.id.btn_comments);

		btn_answers.setOnClickListener(this);
		btn_infos.setOnClickListener(this);
		btn_comments.setOnClickListener(this);
	}

	public void onFactory(Question question)
	{
		this.question = question;
	}
	
	public void onStateChanged(Enums.QuestionState state)
	{
		switch (state)
		{
			case ON_ASK: 			OnAsk(); 				break;
			case ON_FINISH_ANSWERS:	OnFinishAnswers(); 		break;
			case ON_FINISH_INFOS: 	OnFinishInfos(); 		break;
			case ON_FINISH_COMMENTS:OnFinishComments(); 	break;
		}
	}

	public void OnAsk()
	{
		// The difficulty is lowercased first, so "B" and "b" both give 40.
		tv_for_n_pts.setText("Pour " + FromDifficultyToScore(question.getDifficulty().toLowerCase()) + " points");
		tv_for_n_pts.setVisibility(VISIBLE);
		tv_text.setVisibility(GONE);
		rela_macarons.setVisibility(GONE);
	}

	public void OnFinishAnswers()
	{
		SetTitleBar();
		// The macaron group is shown here and hidden in OnAsk; the info and comment states leave
		// it as it was.
		rela_macarons.setVisibility(VISIBLE);
		tv_text.setText(getResources().getString(R.string.answers));

		btn_answers.setBackgroundResource(R.drawable.icon_answers_pressed);
		setInfoButtonIcon();
		setCommentButtonIcon();
	}

	public void OnFinishInfos()
	{
		SetTitleBar();
		tv_text.setText(getResources().getString(R.string.know_more));

		btn_answers.setBackgroundResource(R.drawable.icon_answers);
		// The info tab gets its pressed icon even when the question has no info.
		btn_infos.setBackgroundResource(R.drawable.icon_info_pressed);
		
		setCommentButtonIcon();
	}

	public void OnFinishComments()
	{
		SetTitleBar();
		tv_text.setText(getResources().getString(R.string.comments));

		btn_answers.setBackgroundResource(R.drawable.icon_answers);
		setInfoButtonIcon();
		btn_comments.setBackgroundResource(R.drawable.icon_comment_pressed);
	}
	
	public void setInfoButtonIcon()
	{
		btn_infos.setBackgroundResource(question.getInfo().length() != 0 ? R.drawable.icon_info : R.drawable.icon_info_empty);
	}
	
	public void setCommentButtonIcon()
	{
		btn_comments.setBackgroundResource(question.hasComment() ? R.drawable.icon_comment : R.drawable.icon_comment_empty);
	}
	
	public void SetTitleBar()
	{
		// Shared by the three finished states: it swaps the points line for the title, and each
		// caller then overwrites the title with its own text.
		tv_for_n_pts.setVisibility(GONE);
		tv_text.setText(getResources().getString(R.string.answers));
		tv_text.setVisibility(VISIBLE);
	}

	public String FromDifficultyToScore(String dif)
	{
		// Codes a to d map to 50, 40, 30 and 20; anything else, including "e" or an unknown code,
		// yields 10.
		return (dif.equals("a") ? "50" : dif.equals("b") ? "40" : dif.equals("c") ? "30" : dif.equals("d") ? "20" : "10");
	}

	@Override
	public void onClick(View v)
	{
		// Ids other than the three tab buttons send nothing.
		switch (v.getId())
		{
			case R.id.btn_answers:
				callback.onComponentsListener(Enums.Components.ON_BUTTON_ANSWERS);
				break;

			case R.id.btn_infos:
				callback.onComponentsListener(Enums.Components.ON_BUTTON_INFO);
				break;

			case R.id.btn_comments:
				callback.onComponentsListener(Enums.Components.ON_BUTTON_COMMENTS);
				break;
		}
	}
}
