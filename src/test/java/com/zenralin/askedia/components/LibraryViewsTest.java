/*
 * Exercises the library's list adapters through anonymous subclasses that supply only the item
 * layout, holder and binding. It also covers the library's dialogs and crop-intent builder. The
 * app's profile components are built directly in a bare Host activity, and their events are
 * recorded in order and compared as a whole list at the end.
 */
package com.zenralin.askedia.components;

import static com.zenralin.askedia.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannotro.adapters.OALoadMoreAdapter;
import com.lannotro.adapters.OAViewHolder;
import com.lannotro.adapters.SLMAdapter;
import com.lannotro.adapters.SLMAdapterConfig;
import com.lannotro.composite.OABaseDialog;
import com.lannotro.composite.OACircularTextView;
import com.lannotro.models.OAArrayListModel;
import com.lannotro.ui.OACropActivityStarter;
import com.lannotro.ui.OADialogIOFail;
import com.lannotro.ui.OAUIEnums.OADialogButton;
import com.zenralin.askedia.AppDriver;
import com.zenralin.askedia.dialogs.MoreDialog;
import com.zenralin.askedia.enums.Enums;
import com.zenralin.askedia.helper.BadgeHelper;
import com.zenralin.askedia.interfaces.Listeners;
import com.zenralin.askedia.models.Badge;
import com.zenralin.askedia.models.ListLoadMore;
import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askedia.models.User;
import com.zenralin.askediafree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The library's adapters, views and dialogs, and the app's components and dialogs that no screen places. */
@RunWith(RobolectricTestRunner.class)
public class LibraryViewsTest {
	/** Hosts the components as a screen would: they send their events to it. */
	public static class Host extends Activity implements Listeners.ComponentsListener, Listeners.ListItemListener {
		/**
		 * Events are stored in arrival order, so the components test checks both which events came
		 * and their sequence.
		 */
		final List<Object> events = new ArrayList<>();
		public void onComponentsListener(Enums.Components c) { events.add(c); }
		public void onListItemListener(Object o, int pos) { events.add(o + "@" + pos); }
	}

	private Host host;

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
		// A new Host is built, created and resumed for each test after the reset.
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	@Test
	public void loadMoreRowFollowsThePagingState() {
		OAArrayListModel<String> model = new OAArrayListModel<>();
		model.addAll(Arrays.asList("a", "b"));
		// The load-more row is left to the adapter itself. The subclass binds only plain items, by
		// setting the row's text.
		SLMAdapter<String> slm = new SLMAdapter<String>(host, model, new SLMAdapterConfig()) {
			protected int setDefaultItemLayout() { return android.R.layout.simple_list_item_1; }
			protected OAViewHolder setDefaultViewHolder(View v) { return new OAViewHolder() { }; }
			protected void setDefaultItemView(View v, OAViewHolder h, String s, int p) { ((TextView) v).setText(s); }
		};
		slm.setProgressViewContentType(SLMAdapter.ProgressViewContentType.LOADING);
		// Two items plus one load-more row give a count of 3, with the extra row at position 2.
		assertEquals(3, slm.getCount());
		assertEquals(SLMAdapter.ITEM_LOAD_MORE, slm.getItemViewType(2));
		View row = slm.getView(2, null, null);
		TextView text = row.findViewById(com.lordelio.R.id.tv_text);
		assertEquals(host.getString(com.lordelio.R.string.loading), text.getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(com.lordelio.R.id.progress_bar).getVisibility());
		// A third item moves the load-more row to position 3. The old row is passed back in for
		// reuse, and text still points into it, so the asserts check the rebinding.
		model.add("c"); // next page came in
		slm.setProgressViewContentType(SLMAdapter.ProgressViewContentType.LOAD_MORE);
		row = slm.getView(3, row, null);
		assertEquals(host.getString(com.lordelio.R.string.load_more), text.getText().toString());
		assertEquals(View.GONE, row.findViewById(com.lordelio.R.id.progress_bar).getVisibility());
		assertEquals("c", ((TextView) slm.getView(2, null, null)).getText().toString());
		// With no more items the count equals the item count, and the view asked for at position 3
		// comes back hidden.
		slm.setProgressViewContentType(SLMAdapter.ProgressViewContentType.NO_MORE_ITEM);
		assertEquals(3, slm.getCount());
		assertEquals(View.GONE, slm.getView(3, row, null).getVisibility());

		List<String> bound = new ArrayList<>();
		// This adapter also needs a layout and binding for its load-more row. The binding reads
		// the inherited progress_view_content_type field, so the state appears in the recorded
		// string.
		OALoadMoreAdapter<String, OAArrayListModel<String>> more = new OALoadMoreAdapter<String, OAArrayListModel<String>>(host, model) {
			protected int setDefaultItemLayout() { return android.R.layout.simple_list_item_1; }
			protected OAViewHolder setDefaultViewHolder(View v) { return new OAViewHolder() { }; }
			protected void setDefaultItemView(View v, OAViewHolder h, String s, int p) { bound.add(s); }
			protected int setLoadMoreItemLayout() { return com.lordelio.R.layout.item_load_more; }
			protected OAViewHolder setLoadMoreViewHolder(View v) { return new OAViewHolder() { }; }
			protected void setLoadMoreItemView(OAViewHolder h, int p) { bound.add("more@" + p + ":" + progress_view_content_type); }
		};
		more.setProgressViewContentType(OALoadMoreAdapter.ProgressViewContentType.LOADING);
		for (int i = 0; i < more.getCount(); i++) more.getView(i, null, null);
		// The three items bind in order, followed by the load-more row at position 3 in the
		// LOADING state.
		assertEquals(Arrays.asList("a", "b", "c", "more@3:LOADING"), bound);
		more.setProgressViewContentType(OALoadMoreAdapter.ProgressViewContentType.NO_MORE_ITEM);
		// In the NO_MORE_ITEM state the extra row is dropped, and clear then brings the count to
		// zero.
		assertEquals(3, more.getCount());
		more.clear();
		assertEquals(0, more.getCount());
	}

	@Test
	public void loadMoreRowShowsLoadingBeforeAnyStateIsSet() {
		OAArrayListModel<String> model = new OAArrayListModel<>();
		model.add("a");
		SLMAdapter<String> slm = new SLMAdapter<String>(host, model, new SLMAdapterConfig()) {
			protected int setDefaultItemLayout() { return android.R.layout.simple_list_item_1; }
			protected OAViewHolder setDefaultViewHolder(View v) { return new OAViewHolder() { }; }
			protected void setDefaultItemView(View v, OAViewHolder h, String s, int p) { ((TextView) v).setText(s); }
		};
		// No state is set, so the last position is the load-more row, and it shows the loading
		// text.
		View row = slm.getView(slm.getCount() - 1, null, null);
		assertEquals(host.getString(com.lordelio.R.string.loading), ((TextView) row.findViewById(com.lordelio.R.id.tv_text)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void circularTextFollowsTheRadiusItIsGiven() {
		OACircularTextView view = new OACircularTextView(host);
		// Long text at a small size covers the whole circle, so the farthest ink is close to the
		// radius.
		view.setText("OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO");
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(8);
		view.setPaint(paint);
		view.layout(0, 0, 200, 200);
		view.setRadius(80);
		// The view is 200 by 200 and centred at 100, 100. Radius 80 must put ink beyond 70, and
		// radius 30 must keep it within 45, which leaves room for glyph height.
		assertTrue(farthestInk(view) > 70);
		view.setRadius(30);
		assertTrue(farthestInk(view) < 45);
	}

	@Test
	public void dialogsAndCropStarter() {
		List<Object> got = new ArrayList<>();
		OABaseDialog base = new OABaseDialog(host, "Title", Html.fromHtml("<b>Body</b>"), "OK");
		base.show();
		assertEquals("Body", text(base, com.lordelio.R.id.tv_content));
		// The back key does not close this dialog; only its button does.
		base.onBackPressed();
		assertTrue(base.isShowing());
		base.findViewById(com.lordelio.R.id.button).performClick();
		assertFalse(base.isShowing());

		// The button listener records the button's enum value and the cancel listener records
		// "cancel", so one list holds all three outcomes.
		AlertDialog fail = OADialogIOFail.build(host, got::add, d -> got.add("cancel"));
		fail.show();
		assertEquals("R\u00e9essayer", fail.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		fail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog is shown again before each action, because each click closes it.
		fail.show();
		fail.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		fail.show();
		fail.cancel();
		AppDriver.idleUntil(() -> got.size() == 3);
		assertEquals(Arrays.asList(OADialogButton.Retry, OADialogButton.Back, "cancel"), got);

		Uri picture = Uri.parse("content://media/external/images/media/12");
		// The crop is asked for at 480 by 52. The extra asserts show 480 capped to 256 while 52
		// passes through unchanged.
		new OACropActivityStarter(host).setImageUri(picture).setSize(480, 52).start(OACropActivityStarter.CODE);
		Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		assertEquals("image/*", crop.getType());
		assertEquals(256, crop.getIntExtra("outputX", 0)); // each side at most 256
		assertEquals(52, crop.getIntExtra("outputY", 0));

		// The subclass replaces both click hooks, so the clicks are only recorded.
		MoreDialog more = new MoreDialog(host) {
			protected void onButtonConnectClick() { got.add("connect"); }
			protected void onButtonSearchClick() { got.add("search"); }
		};
		TextView connect = more.findViewById(R.id.btn_connect);
		// After the reset no one is signed in, so the connect button reads as a log-in button.
		assertEquals(host.getString(com.lordelio.R.string.log_in), connect.getText().toString()); // guest
		connect.performClick();
		more.findViewById(R.id.btn_search).performClick();
		// The first three entries come from the failure dialog, so the two clicks land at indices
		// 3 and 4.
		assertEquals(Arrays.asList("connect", "search"), got.subList(3, 5));
	}

	@Test
	public void profileComponentsBindWhatTheyAreHanded() {
		// Profile components read the shared user instance, so its login, score and badges are set
		// before the views are built.
		QuizdleUser me = QuizdleUser.getInstance();
		me.setLogin("zoe");
		me.setScore(123456);
		me.getBadges().add(new Badge(BadgeHelper.CONTRIB_5, BadgeHelper.SLUG_SCORE_CONTRIB_5));
		// The badges are built before the list exists, and the list then shows exactly that one
		// badge.
		BadgeHelper.build(host, me.getBadges());
		BadgesList badges = new BadgesList(host, null);
		// The views are made with their constructors rather than inflated, so onFinishInflate is
		// called by hand to run their setup.
		badges.onFinishInflate();
		ListView list = badges.findViewById(R.id.lv_quest_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(host.getString(R.string.badges_contrib5), text(row, R.id.tv_badge_name));

		ProfileMyStat stat = new ProfileMyStat(host, null);
		stat.onFinishInflate();
		assertEquals("zoe", text(stat, R.id.tv_username));
		// A score of 123456 is shown shortened as 123k.
		assertEquals("123k", text(stat, R.id.tv_score));

		User other = new User();
		other.setContributions(12);
		ProfileSidebar side = new ProfileSidebar(host, null);
		side.onFinishInflate();
		side.Populate(other);
		assertEquals("12", text(side, R.id.tv_contrib_field));

		MyQuestionSidebar mine = new MyQuestionSidebar(host, null);
		mine.onFinishInflate();
		mine.OnFactory(7, "c");
		// The difficulty "c" is shown uppercased, and the click on it sends ON_BUTTON_DIFFICULTY
		// to the host.
		assertEquals("C", text(mine, R.id.btn_dif));
		mine.findViewById(R.id.btn_dif).performClick();

		ProfileTabbar tabs = new ProfileTabbar(host, null);
		tabs.onFinishInflate();
		// Highlighting the badges tab shows its bar and hides the bio bar, and the questions tab
		// click is sent to the host as an event.
		tabs.HighlightBadgesTab();
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.iv_bar_badges).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.iv_bar_bio).getVisibility());
		tabs.findViewById(R.id.btn_bar_quest).performClick();

		ProfileQuestionsList questions = new ProfileQuestionsList(host, null);
		questions.onFinishInflate();
		questions.SetupQuestionsList("bob");
		ListView qlist = questions.findViewById(R.id.lv_quest_list);
		// A click on row 4 reaches the host as the questions-list item event with position 4, the
		// last of the three expected events.
		qlist.performItemClick(null, 4, 4);
		assertEquals(Arrays.asList(Enums.Components.ON_BUTTON_DIFFICULTY, Enums.Components.USER_SC_TABBAR_BUTTON_QUESTIONS,
				Enums.Components.USER_SC_QUESTIONS_LIST_ITEM + "@4"), host.events);

		ListLoadMore footer = new ListLoadMore();
		footer.tv_more = new TextView(host);
		footer.pb_more = new ProgressBar(host);
		// Each call hides the other view with INVISIBLE rather than GONE, so the footer keeps its
		// layout size.
		footer.showProgress();
		assertEquals(View.INVISIBLE, footer.tv_more.getVisibility());
		footer.showText();
		assertEquals(View.INVISIBLE, footer.pb_more.getVisibility());
	}

	/** Distance from the centre of the farthest dark pixel the view draws. */
	private static double farthestInk(View view) {
		// The bitmap matches the 200 by 200 layout. Pixels with alpha above 128 count as ink, and
		// each one's distance is measured from the centre at 100, 100.
		Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		double far = 0;
		for (int x = 0; x < 200; x++)
			for (int y = 0; y < 200; y++)
				if (Color.alpha(bmp.getPixel(x, y)) > 128) far = Math.max(far, Math.hypot(x - 100, y - 100));
		return far;
	}
}
