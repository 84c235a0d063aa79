package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static com.cloud.ls.ui.activity.TaskJobsTest.dayList;
import static com.cloud.ls.ui.activity.TaskJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** J10: a personal note written from the home screen, shown on its day, deleted. */
@RunWith(RobolectricTestRunner.class)
public class TipsJobsTest {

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

	@Test
	public void j10_noteShowsOnItsDayAndDeleteRemovesIt() throws Exception {
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		dayList(home, 1);
		home.findViewById(R.id.ib_operate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TipsDetailActivity add = Robolectric.buildActivity(TipsDetailActivity.class, started(home, TipsDetailActivity.class)).setup().get();
		add.findViewById(R.id.btn_done).performClick();
		waitToast("请填写日程内容！");
		((android.widget.RadioButton) add.findViewById(R.id.rbtn_tips_typeremind)).setChecked(true);
		add.findViewById(R.id.tv_tips_periodtype).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5); // 每年: the yearly form
		assertEquals(add.getString(R.string.tv_interval_of_year_hint), ((TextView) add.findViewById(R.id.tv_tips_interval_lab)).getText().toString());
		((android.widget.RadioButton) add.findViewById(R.id.rbtn_tips_typelog)).setChecked(true);
		((TextView) add.findViewById(R.id.et_tips_content)).setText("下午拜访海港客户");
		add.findViewById(R.id.btn_done).performClick();
		waitToast(add.getString(R.string.toast_save_ok));
		assertTrue(add.isFinishing());
		assertEquals(1, server.stored("tips").size());

		// Home ▸ search ▸ my notes finds it by a word of its text
		home.findViewById(R.id.iv_search).performClick();
		TaskSearchMainActivity search = Robolectric.buildActivity(TaskSearchMainActivity.class, started(home, TaskSearchMainActivity.class)).setup().get();
		((GridView) search.findViewById(R.id.gv_menu)).performItemClick(null, 4, 4);
		TipSearchResultActivity found = Robolectric.buildActivity(TipSearchResultActivity.class, started(search, TipSearchResultActivity.class)).setup().get();
		ListView hits = (ListView) found.findViewById(R.id.lv_tips);
		AppDriver.waitUntil("my notes", () -> DayListJobsTest.items(hits).getCount() == 1);
		for (String[] word : new String[][] { { "季度", "0" }, { "海港", "1" } }) {
			((TextView) found.findViewById(R.id.et_search_txt)).setText(word[0]);
			found.findViewById(R.id.btn_search).performClick();
			AppDriver.waitUntil("notes with " + word[0], () -> DayListJobsTest.items(hits).getCount() == Integer.parseInt(word[1]));
		}

		// on its day the home list shows the note beside the task
		CalendarActivity again = AppDriver.login("zhangwei", "pass1234");
		assertTrue(dayList(again, 2).contains("下午拜访海港客户"));
		ListView lv = (ListView) again.findViewById(R.id.lv_task);
		lv.getAdapter().getView(dayList(again, 2).indexOf("下午拜访海港客户"), null, lv).performClick();
		TipsDetailActivity view = Robolectric.buildActivity(TipsDetailActivity.class, started(again, TipsDetailActivity.class)).setup().get();
		AppDriver.waitUntil("the note", () -> "下午拜访海港客户".equals(((TextView) view.findViewById(R.id.et_tips_content)).getText().toString()));
		view.findViewById(R.id.btn_done).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitToast(view.getString(R.string.toast_delete_success));
		assertTrue(server.stored("tips").isEmpty());
		assertFalse(dayList(AppDriver.login("zhangwei", "pass1234"), 1).contains("下午拜访海港客户"));
	}
}
