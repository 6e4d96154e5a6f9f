/*
 * Starts the app under Robolectric and prints what its home screen shows. It resets the driver,
 * lets it follow each screen the launcher opens until it reaches the home screen, and waits until
 * the first news cell has text. It then writes out the user state, the text of each non-empty news
 * cell and the label of every grid entry.
 */
package com.zenralin.askedia;

import static com.zenralin.askedia.AppDriver.text;

import android.widget.GridView;

import com.zenralin.askedia.models.QuizdleUser;
import com.zenralin.askediafree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start, not a test: runs the launcher activity against the backend replacement,
 * follows each screen it opens until the home screen shows, and prints what that screen shows.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		AppDriver.reset();
		DispatcherScreen home = AppDriver.start();
		int[] cells = { R.id.cell_news_0, R.id.cell_news_1, R.id.cell_news_2, R.id.cell_news_3, R.id.cell_news_4 };
		// Only the first news cell is awaited, because news arrives after the screen shows. Later
		// cells may still be empty, and the loop below skips them rather than printing blank
		// lines.
		AppDriver.idleUntil(() -> text(home.findViewById(cells[0]), R.id.tv_message).length() > 0);
		StringBuilder out = new StringBuilder("\n=== Home screen (" + home.getClass().getSimpleName() + ", "
				+ (QuizdleUser.getInstance().isRegistered() ? "logged in" : "guest") + ") ===\nNews:\n");
		for (int cell : cells) {
			String news = text(home.findViewById(cell), R.id.tv_message);
			if (news.length() > 0) out.append("  ").append(news).append('\n');
		}
		out.append("Grid:\n");
		GridView grid = (GridView) home.findViewById(R.id.gv_dispatcher);
		// Each grid entry is built from the adapter with no recycled view instead of being read
		// from the grid's children, so entries not yet laid out on screen are printed too.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.append("  [").append(text(grid.getAdapter().getView(i, null, grid), R.id.tv_dispatcher_text)).append("]\n");
		System.out.println(out);
	}
}
