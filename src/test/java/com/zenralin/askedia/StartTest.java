/*
 * Starts the app through AppDriver as a guest or as a user with a saved login, and checks that the
 * home grid's first cell opens a different screen in each case.
 */
package com.zenralin.askedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.reset();
	}

	@Test
	public void guestReachesHomeScreen() throws Exception {
		DispatcherScreen home = AppDriver.start();
		assertFalse(QuizdleUser.getInstance().isRegistered());
		GridView grid = (GridView) home.findViewById(R.id.gv_dispatcher);
		// As a guest the home grid has seven cells, and the first one leads to ConnexionScreen.
		assertEquals(7, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(ConnexionScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.onBackPressed();
		// Back on the home screen starts a HOME-category intent, which leaves for the launcher
		// instead of closing into an earlier screen.
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void savedUserIsLoggedInAtStartAndSeesTheNews() throws Exception {
		AppDriver.saveLogin(RuntimeEnvironment.getApplication(), "alice", "alice123");
		DispatcherScreen home = AppDriver.start();
		assertTrue(QuizdleUser.getInstance().isRegistered());
		assertEquals("alice", QuizdleUser.getInstance().getLogin());
		TextView news = (TextView) home.findViewById(R.id.cell_news_0).findViewById(R.id.tv_message);
		// The news text arrives after start, so the test waits for it to be non-empty.
		assertTrue(AppDriver.idleUntil(() -> news.getText().length() > 0));
		GridView grid = (GridView) home.findViewById(R.id.gv_dispatcher);
		grid.performItemClick(null, 0, 0);
		// Once signed in, the same first cell opens UserScreen instead of ConnexionScreen.
		assertEquals(UserScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
