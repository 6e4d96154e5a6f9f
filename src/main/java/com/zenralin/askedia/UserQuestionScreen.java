/*
 * Question screen for user-posted questions: it finds its header and bottom bar, adjusts the
 * header from the from extra, and routes header and posted-by clicks. The values 12, 13 and 16 set
 * fixed titles and hide the right button. Value 13 also moves the state to ON_FINISH_COMMENTS and
 * runs onStateChanged, which forwards the state to the bottom bar. Any other value titles the
 * header with the question's poster.
 */
package com.zenralin.askedia;

import android.content.Intent;

import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.components.UserQuestionBottombar;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askediafree.R;

public class UserQuestionScreen extends BaseQuestionScreen
{
	// -----------------------------------------------------------------------------------------------------------
	// MyActivity methods
	@Override
	public int setActivityLayoutResource()
	{
		return R.layout.xml_user_question_screen;
	}

	@Override
	protected void onSubCreate()
	{
		/* nothing more to create */
	}
		
	@Override
	protected void onFindViews()
	{
		// The parent's views are found first; header and bottombar are then taken from this
		// screen's layout.
		super.onFindViews();
		
		// get views
		header = (BaseHeader) findViewById(R.id.cell_header);
		bottombar = (UserQuestionBottombar) findViewById(R.id.cell_bottombar);
	}

	@Override
	protected void onFactory()
	{
		// The parent's setup runs first. When the from extra is absent it reads as 0, which falls
		// to the poster title.
		super.onFactory();
		
		// get activity we came from
		from_activity = getIntent().getIntExtra("from", 0);

		// special case for NewContrib
		if (from_activity == 12)
		{
			header.setTitle(getString(R.string.quest_sc_new_contrib));
			header.showRightButton(false);
		}
		else if (from_activity == 13)
		{
			header.setTitle(getString(R.string.quest_sc_new_comment));
			header.showRightButton(false);
			state = Enums.QuestionState.ON_FINISH_COMMENTS;
			onStateChanged();
		}
		else if (from_activity == 16)
		{
			header.setTitle(getString(R.string.research));
			header.showRightButton(false);
		}
		else
		{
			header.onFactory(this, question.getPoster());
		}
	}
	
	// -----------------------------------------------------------------------------------------------------------
	// ComponentsListener method
	@Override
	protected void onStateChanged()
	{
		// The cast requires the layout to place a UserQuestionBottombar at cell_bottombar.
		super.onStateChanged();
		
		// update bottom bar accordingly to state
		((UserQuestionBottombar) bottombar).OnStateChanged(state);
	}
	
	@Override
	protected void onHeaderLeftButtonClick()
	{
		finish();
	}
	
	@Override
	protected void onHeaderRightButtonClick()
	{
		// The right header button is handled as the Facebook button.
		onComponentsListener(Enums.Components.ON_BUTTON_FACEBOOK);
	}

	@Override
	protected void onPostedByButtonClick()
	{
		// Unregistered users get a toast and no profile opens; otherwise the poster's login
		// decides between the own-profile screen and the other-user screen.
		if (!isMyUserRegistered())
		{
			toastUserNotRegister();
			return;
		}
		
		// boolean that indicate if it's me who posted the question 
		boolean is_me = my_user.getLogin().equals(question.getPoster());
		
		// starting corresponding activity
		Class<?> cls = (is_me)? UserScreen.class: OtherUserScreen.class;
		Intent intent = new Intent(UserQuestionScreen.this, cls);
		intent.putExtra("posted_by", question.getPoster());
		startActivity(intent);
	}
}
