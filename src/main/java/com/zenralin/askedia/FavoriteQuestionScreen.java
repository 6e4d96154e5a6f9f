/*
 * Shows one favorite question with its own layout, header title and bottom bar, reusing the rest
 * of BaseQuestionScreen. The back key and the header's left button both end in OnActivityFinish,
 * which returns the question's current favorite flag to the caller. Tapping "posted by" opens a
 * profile screen only once answers, infos or comments have finished loading and the user is
 * registered.
 */
package com.zenralin.askedia;

import android.content.Intent;

import com.zenralin.askedia.components.FavoriteQuestionBottombar;
import com.zenralin.askedia.components.QuestionHeader;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askediafree.R;

public class FavoriteQuestionScreen extends BaseQuestionScreen {

	private final String TAG = this.getClass().getName();
	
	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_favorite_quest_screen;
	}
	
	@Override
	protected void onSubCreate() {}
	
	@Override
	protected void onFindViews() {
		super.onFindViews();
		
		// The casts require the layout to declare these ids with exactly these component types,
		// otherwise findViewById's result throws ClassCastException.
		header = (QuestionHeader) findViewById(R.id.cell_header);
		bottombar = (FavoriteQuestionBottombar) findViewById(R.id.cell_bottombar);
	}
	
	protected void OnSubFactory() {
		header.onFactory(this, getString(R.string.fav_quest_sc_title));
	}
	
	@Override
	public void onBackPressed() {
		OnActivityFinish();
	}
	
	@Override
	protected void onHeaderRightButtonClick() { onComponentsListener(Enums.Components.ON_BUTTON_FACEBOOK); }

	@Override
	protected void onPostedByButtonClick() {
		// In any other state the click is ignored, so a profile can't be opened while content is
		// still loading.
		switch (state) {
		case ON_FINISH_ANSWERS:
		case ON_FINISH_INFOS:
		case ON_FINISH_COMMENTS:

			if (my_user.isRegistered()) {
				
				// If the logged-in login equals the poster, the user's own UserScreen opens,
				// otherwise OtherUserScreen; both get the poster under "posted_by".
				boolean is_my_profile = my_user.getLogin().equals(question.getPoster());
				
				Class c = is_my_profile ? UserScreen.class : OtherUserScreen.class;
				
				final Intent intent = new Intent(this, c);
				intent.putExtra("posted_by", question.getPoster());
				startActivity(intent);
			} else {
				toastUserNotRegister();
			}
			break;
			
		default: break;
		}
	}
	
	@Override
	protected void onHeaderLeftButtonClick() {
		OnActivityFinish();
	}

	private void OnActivityFinish() {
		// FavoriteScreen reads "is_fav" for request code 15 and reloads its list when it is false,
		// so this result must be set before finish().
		Intent res_intent = new Intent();
		res_intent.putExtra("is_fav", question.getIsFavorite());
		setResult(RESULT_OK, res_intent);
		finish();
	}
}
