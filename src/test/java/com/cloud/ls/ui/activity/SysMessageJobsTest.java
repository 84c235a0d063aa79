package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.broadcast.PushJobsTest;
import com.cloud.ls.service.LtoolsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

/** J31: system messages by category, the list of one category, opening one, ignoring the rest. */
@RunWith(RobolectricTestRunner.class)
public class SysMessageJobsTest {

	static final String ZHANGWEI = "e0000001-0000-4000-8000-000000000001";
	static final String LINA = "e0000002-0000-4000-8000-000000000002";

	private StubServer server;
	private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception {
		ChatJobsTest.isolate();
		server = AppDriver.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** lina, on her own device, gives zhangwei a task; the backend tells him by a system message. */
	static void assign(StubServer server, String title) throws Exception {
		PushJobsTest.post(server, "AddTask", "{\"emId\":\"" + LINA + "\",\"tempTask\":{\"name\":\"" + title + "\",\"T\":\"" + title
				+ "\"},\"executors\":\"" + ZHANGWEI + "\"}");
	}

	/** The row of a list whose texts contain text, as the list would show it. */
	static View row(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (ChatJobsTest.texts(v, new java.util.ArrayList<>()).contains(text)) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void categoryShowsUnreadCountListOpensTheTaskAndIgnoreAllClearsIt() throws Exception {
		assign(server, "整理周报");
		assign(server, "核对报价");
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		Intent menu = new Intent(home.getIntent()).setClass(home, SysMessageActivity.class);
		org.robolectric.android.controller.ActivityController<SysMessageActivity> screen = Robolectric.buildActivity(SysMessageActivity.class, menu).setup();
		SysMessageActivity categories = screen.get();
		ListView cats = categories.findViewById(R.id.lv_message);
		String last = "李娜 给您分配了任务: 核对报价";
		AppDriver.waitUntil("the task category", () -> row(cats, last) != null);
		View taskRow = row(cats, last);
		assertEquals("2", ((android.widget.TextView) taskRow.findViewById(R.id.tv_badge)).getText().toString());
		assertEquals("临时任务", ((android.widget.TextView) taskRow.findViewById(R.id.tv_type)).getText().toString());

		while (shadowApp.getNextStartedService() != null) {
			// services home started
		}
		taskRow.findViewById(R.id.tv_more).performClick();
		Intent service = shadowApp.getNextStartedService();
		assertEquals(22, service.getIntExtra("ACTION", 0));
		Robolectric.buildService(LtoolsService.class, service).create().startCommand(0, 1);
		Intent open = DiscussionJobsTest.started(SysMessageListActivity.class);
		assertEquals(1, open.getIntExtra("BUSTYPE", 0));
		SysMessageListActivity listScreen = Robolectric.buildActivity(SysMessageListActivity.class, open).setup().get();
		ListView list = listScreen.findViewById(R.id.lv_message);
		AppDriver.waitUntil("both messages", () -> row(list, last) != null && row(list, "李娜 给您分配了任务: 整理周报") != null);

		row(list, "李娜 给您分配了任务: 整理周报").performClick();
		Intent detail = DiscussionJobsTest.started(TaskDetailActivityV2.class);
		assertTrue(detail.getStringExtra("TaskID").length() > 0);

		listScreen.findViewById(R.id.btn_ignore).performClick();
		// back on the categories (they reload on every return) the task category has no unread count left
		int[] polls = { 0 };
		AppDriver.waitUntil("the count to go", () -> {
			if (polls[0]++ % 25 == 0) {
				screen.pause().resume();
			}
			return row(cats, last).findViewById(R.id.tv_badge).getVisibility() == View.GONE;
		});
	}

	@Test
	public void keywordSearchShowsOnlyMatchingNoticesAndAnEmptyKeywordBringsTheListBack() throws Exception {
		assign(server, "整理周报");
		assign(server, "核对报价");
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		Intent open = new Intent(home, SysMessageListActivity.class).putExtra("BUSTYPE", 1);
		SysMessageListActivity screen = Robolectric.buildActivity(SysMessageListActivity.class, open).setup().get();
		ListView list = screen.findViewById(R.id.lv_message);
		String weekly = "李娜 给您分配了任务: 整理周报", quote = "李娜 给您分配了任务: 核对报价";
		AppDriver.waitUntil("both notices", () -> row(list, weekly) != null && row(list, quote) != null);

		((android.widget.EditText) screen.findViewById(R.id.et_search_txt)).setText("报价");
		screen.findViewById(R.id.btn_search).performClick();
		AppDriver.waitUntil("the search", () -> row(list, weekly) == null);
		assertTrue(row(list, quote) != null);

		((android.widget.EditText) screen.findViewById(R.id.et_search_txt)).setText(" ");
		screen.findViewById(R.id.btn_search).performClick();
		assertTrue(row(list, weekly) != null && row(list, quote) != null);
	}

	@Test
	public void aReminderOpensItsDetailAndIsReadOnTheServerAfterwards() throws Exception {
		PushJobsTest.post(server, "SaveTips", "{\"emId\":\"" + LINA + "\",\"tips\":{\"Title\":\"明早九点例会\"},\"receiverIDs\":\"" + ZHANGWEI + "\"}");
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		org.robolectric.android.controller.ActivityController<SysMessageActivity> categories = Robolectric.buildActivity(SysMessageActivity.class,
				new Intent(home.getIntent()).setClass(home, SysMessageActivity.class)).setup();
		ListView cats = categories.get().findViewById(R.id.lv_message);
		AppDriver.waitUntil("the reminder category", () -> row(cats, "明早九点例会") != null);
		assertEquals(View.VISIBLE, row(cats, "明早九点例会").findViewById(R.id.tv_badge).getVisibility());

		// the reminders list is asked for as type 5
		Intent open = new Intent(home, SysMessageListActivity.class).putExtra("BUSTYPE", 5);
		SysMessageListActivity screen = Robolectric.buildActivity(SysMessageListActivity.class, open).setup().get();
		ListView list = screen.findViewById(R.id.lv_message);
		AppDriver.waitUntil("the reminder", () -> row(list, "明早九点例会") != null);
		row(list, "明早九点例会").performClick();
		SysMessageDetailActivity detail = DiscussionJobsTest.opened(SysMessageDetailActivity.class);
		assertEquals("明早九点例会", ((android.widget.TextView) detail.findViewById(R.id.et_message)).getText().toString());

		int[] polls = { 0 };
		AppDriver.waitUntil("the category count to go", () -> {
			if (polls[0]++ % 25 == 0) {
				categories.pause().resume();
			}
			return row(cats, "明早九点例会").findViewById(R.id.tv_badge).getVisibility() == View.GONE;
		});
	}

	@Test
	public void aDayListNoticeOpensItsTextFromTheCategoriesAndFromItsList() throws Exception {
		// lina commits today's day list; zhangwei, her checker, is told by a system message
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), notice = "李娜 提交了日报 " + today;
		PushJobsTest.post(server, "CommitDayListPatch", "{\"operatorID\":\"" + LINA + "\",\"pdl\":{\"ExecDate\":\"" + today + "\"}}");
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		SysMessageActivity categories = Robolectric.buildActivity(SysMessageActivity.class,
				new Intent(home.getIntent()).setClass(home, SysMessageActivity.class)).setup().get();
		ListView cats = categories.findViewById(R.id.lv_message);
		AppDriver.waitUntil("the day-list category", () -> row(cats, notice) != null);
		row(cats, notice).performClick();
		SysMessageDetailActivity detail = DiscussionJobsTest.opened(SysMessageDetailActivity.class);
		assertEquals(notice, ((android.widget.TextView) detail.findViewById(R.id.et_message)).getText().toString());

		Intent open = new Intent(home, SysMessageListActivity.class).putExtra("BUSTYPE", 24);
		ListView list = Robolectric.buildActivity(SysMessageListActivity.class, open).setup().get().findViewById(R.id.lv_message);
		AppDriver.waitUntil("the day-list notice", () -> row(list, notice) != null);
		row(list, notice).performClick();
		detail = DiscussionJobsTest.opened(SysMessageDetailActivity.class);
		assertEquals(notice, ((android.widget.TextView) detail.findViewById(R.id.et_message)).getText().toString());
	}
}
