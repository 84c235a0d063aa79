package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static com.cloud.ls.ui.activity.TaskJobsTest.SEEDED;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.bean.CalendarTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** J11: searching tasks from the home screen's search icon. */
@RunWith(RobolectricTestRunner.class)
public class TaskSearchJobsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Home ▸ search ▸ menu row. */
	private static TaskSearchResultActivity search(String account, int row) throws Exception {
		CalendarActivity home = AppDriver.login(account, "pass1234");
		home.findViewById(R.id.iv_search).performClick();
		TaskSearchMainActivity main = Robolectric.buildActivity(TaskSearchMainActivity.class,
				started(home, TaskSearchMainActivity.class)).setup().get();
		GridView menu = (GridView) main.findViewById(R.id.gv_menu);
		menu.performItemClick(null, row, row);
		return Robolectric.buildActivity(TaskSearchResultActivity.class, started(main, TaskSearchResultActivity.class)).setup().get();
	}

	private static List<String> titles(TaskSearchResultActivity result) {
		ListAdapter a = ((ListView) result.findViewById(R.id.lv_tasks)).getAdapter();
		List<String> out = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			if (item instanceof CalendarTask) {
				out.add(((CalendarTask) item).T);
			}
		}
		return out;
	}

	private static void searchFor(TaskSearchResultActivity result, String title, int expected) throws Exception {
		((TextView) result.findViewById(R.id.et_search_txt)).setText(title);
		result.findViewById(R.id.btn_search).performClick();
		AppDriver.waitUntil(expected + " results for " + title, () -> titles(result).size() == expected);
	}

	@Test
	public void j11_myTasksAndAssignedTasksAreTheStoredOnesThatMatch() throws Exception {
		TaskSearchResultActivity mine = search("lina", 0);
		AppDriver.waitUntil("lina's tasks", () -> titles(mine).size() == 1);
		assertEquals(SEEDED, titles(mine).get(0));
		searchFor(mine, "季度预算", 0);
		searchFor(mine, "客户回访", 1);

		// wangfang is only informed of the task: nothing is assigned by her
		TaskSearchResultActivity assigned = search("wangfang", 1);
		AppDriver.waitUntil("the search", () -> assigned.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals(0, titles(assigned).size());
		TaskSearchResultActivity informed = search("wangfang", 3);
		AppDriver.waitUntil("wangfang's informed tasks", () -> titles(informed).size() == 1);
	}
}
