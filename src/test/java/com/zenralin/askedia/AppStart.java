package com.zenralin.askedia;

import android.widget.GridView;
import android.widget.TextView;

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
		AppDriver.idleUntil(() -> text(home, cells[0]).length() > 0);
		StringBuilder out = new StringBuilder("\n=== Home screen (" + home.getClass().getSimpleName() + ", "
				+ (QuizdleUser.getInstance().isRegistered() ? "logged in" : "guest") + ") ===\nNews:\n");
		for (int cell : cells)
			if (text(home, cell).length() > 0) out.append("  ").append(text(home, cell)).append('\n');
		out.append("Grid:\n");
		GridView grid = (GridView) home.findViewById(R.id.gv_dispatcher);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			TextView label = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_dispatcher_text);
			out.append("  [").append(label.getText()).append("]\n");
		}
		System.out.println(out);
	}

	private static String text(DispatcherScreen home, int cell) {
		return ((TextView) home.findViewById(cell).findViewById(R.id.tv_message)).getText().toString();
	}
}
