/*
 * Shows a settings list built from a string resource array with the app's version entry appended.
 * Taps are dispatched purely by list position to dialogs or to a vibration toggle. The toggle
 * flips a global flag and persists it in shared preferences. The header's left button, routed back
 * through onComponentsListener, closes the screen.
 */
package com.zenralin.askedia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lannotro.debug.OALog;
import com.zenralin.askedia.components.BaseHeader;
import com.zenralin.askedia.config.AppConfig;
import com.zenralin.askedia.dialogs.BaseDialog;
import com.zenralin.askedia.dialogs.ChartDialog;
import com.zenralin.askedia.dialogs.VoteTutorialDialog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askediafree.R;

import java.util.ArrayList;
import java.util.Arrays;

public class OptionScreen extends MyActivity implements Listeners.ComponentsListener, AdapterView.OnItemClickListener{

	private BaseHeader header;
	private ListView list;
	

	@Override
	public int setActivityLayoutResource() {
		return R.layout.xml_options_screen;
	}

	@Override
	public void onCreate(Bundle saved_instance_state) {
		super.onCreate(saved_instance_state);

		displayGoogleAds();

		header = (BaseHeader)findViewById(R.id.cell_header);
		list = (ListView)findViewById(R.id.list);

		// Passing this as listener is what routes the header's left button tap back into
		// onComponentsListener below.
		header.onFactory(this, this.getString(R.string.option_sc_title));
		header.setLeftButtonImage(R.drawable.icon_home);
		header.showRightButton(false);

		String[] options_list = getResources().getStringArray(R.array.options_list);
		ArrayList<String> options = new ArrayList<String>(Arrays.asList(options_list));

		// The version entry goes after all array items, so its position equals the array's length;
		// the switch in onItemClick only handles 0 to 4, so taps past 4 just vibrate.
		options.add(getApplicationVersionNameAndCode());

		list.setAdapter(new ArrayAdapter<String>
		(this, R.layout.xml_item_option, options));

		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		OALog.i(TAG,"onItemClick","POSITION = "+pos);

		vibrate();

		// Cases are tied to the order of R.array.options_list, so reordering or inserting array
		// entries requires renumbering these cases.
		switch (pos) {
		case 0:
			new ChartDialog(this).show();
			break;

		case 1:
			onHapticOptionClick();
			break;

		case 2:
			new VoteTutorialDialog(this).show();
			break;
			
		case 3:
			Spanned msg = Html.fromHtml(getString(R.string.dial_credits));
			new BaseDialog(this, getString(R.string.credits), msg, getString(com.lordelio.R.string.back)).show();
			break;

		case 4:
			String title = getString(R.string.dial_help_us_title);
			String message = getString(R.string.dial_help_us_msg);
			String back = getString(com.lordelio.R.string.back);
			new BaseDialog(this, title, message, back).show();
			break;
		}
	}

	private void onHapticOptionClick(){
		// The global flag is flipped first so the stored value, the toast text and the confirming
		// vibration below all use the new state.
		AppConfig.IS_VIBRATION_ENABLE = !AppConfig.IS_VIBRATION_ENABLE;

		// Get shared preferences
		SharedPreferences.Editor	editor;
		editor = this.getSharedPreferences("askedia_prefs", Context.MODE_PRIVATE).edit();

		// Save vibrator toogle
		editor.putBoolean("is_haptic_active", AppConfig.IS_VIBRATION_ENABLE).commit();

		Toast.makeText(this, AppConfig.IS_VIBRATION_ENABLE?
				getString(R.string.option_sc_haptic_enabled):getString(R.string.option_sc_haptic_disabled),
				Toast.LENGTH_LONG).show();

		// A confirming buzz is given only when vibration has just been turned on.
		if (AppConfig.IS_VIBRATION_ENABLE)
			vibrate();
	}

	@Override
	public void onComponentsListener(Enums.Components component) {
		switch (component) {
		// Left header button shows the home icon here and simply finishes this activity.
		case ON_HEADER_BUTTON_LEFT:
			finish();
			break;

		default:
			break;
		}
	}
}
