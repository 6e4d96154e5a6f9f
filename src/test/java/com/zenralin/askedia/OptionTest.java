/*
 * Drives the options screen, opened as cell 6 of the home grid that AppDriver starts, through its
 * list rows and checks what each row opens or changes. Each test begins with AppDriver.reset() and
 * the static vibration flag cleared, so neither the static AppConfig nor the preferences carry
 * state over from an earlier test. The list holds the options_list string array followed by one
 * extra version row. Rows are clicked by position, so reordering that array shifts every index
 * used here. The vibration test also restarts the app to check that the saved preference, not the
 * static flag, decides the setting after a start.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.ListView;

import com.zenralin.askedia.config.AppConfig;
import com.zenralin.askedia.dialogs.ChartDialog;
import com.zenralin.askedia.dialogs.VoteTutorialDialog;
import com.zenralin.askedia.utils.Utils;
import com.zenralin.askediafree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class OptionTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// Set after the reset, so every test starts with vibration off and the first click on row
		// 1 always switches it on.
		AppConfig.IS_VIBRATION_ENABLE = false;
	}

	@Test
	public void rowsOpenCharterTutorialCreditsAndHelp() throws Exception {
		OptionScreen options = options();
		ListView list = (ListView) options.findViewById(R.id.list);
		String[] rows = options.getResources().getStringArray(R.array.options_list);
		// One item more than the array: the version row added after the option rows and checked in
		// the next test.
		assertEquals(rows.length + 1, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++)
			assertEquals(rows[i], list.getAdapter().getItem(i));

		click(list, 0);
		Dialog chart = ShadowDialog.getLatestDialog();
		assertTrue(chart instanceof ChartDialog);
		assertEquals(Utils.BuildChartText(options), text(chart, R.id.tv_chart));
		chart.findViewById(R.id.btn_back).performClick();
		assertFalse(chart.isShowing());

		// With this preference set to false, the tutorial's "don't show again" box is expected to
		// open already checked.
		AppDriver.prefs().edit().putBoolean("show_reputation_tutorial", false).commit();
		click(list, 2);
		assertTrue(ShadowDialog.getLatestDialog() instanceof VoteTutorialDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_show)).isChecked()); // "don't show again"

		click(list, 3);
		assertEquals(options.getString(R.string.credits), text(ShadowDialog.getLatestDialog(), R.id.text));
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_content).length() > 0);

		click(list, 4);
		assertEquals(options.getString(R.string.dial_help_us_title), text(ShadowDialog.getLatestDialog(), R.id.text));
		assertEquals(options.getString(R.string.dial_help_us_msg), text(ShadowDialog.getLatestDialog(), R.id.tv_content));
	}

	@Test
	public void lastRowShowsTheVersionFromTheManifest() throws Exception {
		OptionScreen options = options();
		ListView list = (ListView) options.findViewById(R.id.list);
		// The version row is the last item, at index count - 1, just past the options_list rows.
		assertEquals("Version 1.2.6 (126)", list.getAdapter().getItem(list.getAdapter().getCount() - 1));
	}

	@Test
	public void vibrationToggleIsSavedAndHoldsAfterANewStart() throws Exception {
		OptionScreen options = options();
		ListView list = (ListView) options.findViewById(R.id.list);
		ShadowVibrator vibrator = shadowOf((Vibrator) options.getSystemService(Context.VIBRATOR_SERVICE));

		// The first click on row 1 switches vibration on, so the test expects the enabled toast,
		// the stored is_haptic_active preference and a 50 ms buzz as feedback.
		click(list, 1);
		assertEquals(options.getString(R.string.option_sc_haptic_enabled), ShadowToast.getTextOfLatestToast());
		assertTrue(AppConfig.IS_VIBRATION_ENABLE);
		assertTrue(AppDriver.prefs().getBoolean("is_haptic_active", false));
		assertTrue(vibrator.isVibrating());
		assertEquals(50, vibrator.getMilliseconds());

		// a new start of the app (static settings lost) reads the choice back
		AppConfig.IS_VIBRATION_ENABLE = false;
		// The static flag was just cleared by hand and only the preference survives the reset, so
		// the flag reading true after options() shows that the start copies the stored value back.
		AppDriver.reset();
		options = options();
		assertTrue(AppConfig.IS_VIBRATION_ENABLE);
		list = (ListView) options.findViewById(R.id.list);
		vibrator = shadowOf((Vibrator) options.getSystemService(Context.VIBRATOR_SERVICE));

		click(list, 1);
		assertEquals(options.getString(R.string.option_sc_haptic_disabled), ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.IS_VIBRATION_ENABLE);
		assertFalse(AppDriver.prefs().getBoolean("is_haptic_active", true));
		((Vibrator) options.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
		// The vibrator was cancelled just above, so its still-idle state after clicking row 0
		// shows that a row click gives no buzz once vibration is off.
		click(list, 0);
		assertFalse(vibrator.isVibrating());

		// A last restart reads the disabled choice back from the preference, so the flag stays
		// false.
		AppDriver.reset();
		AppDriver.start();
		assertFalse(AppConfig.IS_VIBRATION_ENABLE);
	}

	private static OptionScreen options() throws Exception {
		// The cast fails if cell 6 of the home grid stops being the options screen.
		return (OptionScreen) AppDriver.cell(AppDriver.start(), 6);
	}

	private static void click(ListView list, int row) {
		// Uses the row index as both position and id, with no item view.
		list.performItemClick(null, row, row);
	}
}
