/*
 * Shows the contribution tutorial layout under a header titled from resources, with the right
 * header button hidden. The activity closes when the header reports its left button.
 */
package com.zenralin.askedia;

import android.os.Bundle;

import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askediafree.R;

public class TutoContributionScreen extends MyActivity implements Listeners.ComponentsListener{

	private BaseHeader header;
	
	@Override
	public int setActivityLayoutResource(){
		return R.layout.dialog_tuto_contribution;
	}
	
	@Override
	protected void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);
		
		header = (BaseHeader) findViewById(R.id.cell_header);
		header.setTitle(getString(R.string.tuto_contrib_title));
		header.showRightButton(false);
	}
	
	/**
	 * Every other component event is ignored, so the left header button is the only way this
	 * screen ends itself.
	 */
	@Override
	public void onComponentsListener(Enums.Components component) {
		switch(component){
			case ON_HEADER_BUTTON_LEFT : finish(); break;
			default : break;
		}
	}
}
