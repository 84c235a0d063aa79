package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.api.MeetingAdd;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Meeting;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.LtoolsApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

/** Meeting jobs J32-J35, on the tab screen (MeetingTabActivity) that Home ☰ ▸ meetings opens. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		runningTask();
	}

	/** The device always has a running task (the host reports none), which the app asks for when a message arrives. */
	static void runningTask() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), CalendarActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Arrays.asList(task));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Home ☰ ▸ meetings: the plugin check answers from the enterprise's data and opens the tabs or the failure page. */
	static Intent openMeetings(String account) throws Exception {
		CalendarActivity home = AppDriver.login(account, "pass1234");
		View row = home.findViewById(R.id.rl_meeting);
		assertEquals(View.VISIBLE, row.getVisibility());
		row.performClick();
		return started(home, MeetingTabActivity.class);
	}

	/** The tab screen opened with that intent, on the tab tapped (0 notices, 1 my minutes, 2 minutes to audit, 3 informed). */
	static MeetingTabActivity tab(Intent tabs, int index) {
		return select(Robolectric.buildActivity(MeetingTabActivity.class, tabs).setup().get(), index);
	}

	/** Taps the tab's indicator. */
	static MeetingTabActivity select(MeetingTabActivity host, int index) {
		((TabHost) host.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/** Home ☰ ▸ meetings ▸ that tab. */
	static MeetingTabActivity tab(String account, int index) throws Exception {
		return tab(openMeetings(account), index);
	}

	/** The screen as the menu row opens it, for a user whose menu has no meetings row (no meeting role). */
	static MeetingTabActivity tabWithoutRow(String account, int index) throws Exception {
		AppDriver.login(account, "pass1234");
		return tab(new Intent(RuntimeEnvironment.getApplication(), MeetingTabActivity.class), index);
	}

	/** The texts of every row the list's adapter shows, joined with '|'. */
	static String shown(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			texts(a.getView(i, null, list), sb);
		}
		return sb.toString();
	}

	static View row(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			StringBuilder sb = new StringBuilder();
			texts(v, sb);
			if (sb.indexOf(text) >= 0) {
				return v;
			}
		}
		throw new AssertionError("no row shows " + text + " in " + shown(list));
	}

	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static ListView loaded(Activity host, int listId, String text) throws Exception {
		ListView list = (ListView) host.findViewById(listId);
		AppDriver.waitUntil("a row with " + text, () -> shown(list).contains(text));
		return list;
	}

	@Test
	public void j32_meetingsOpenOnTheTabsWithNoticesAndMyMinutes() throws Exception {
		Intent tabs = openMeetings("lina");
		assertEquals(0, tabs.getIntExtra("IsFailure", -1));
		MeetingTabActivity host = tab(tabs, 0);
		String launched = RuntimeEnvironment.getApplication().getString(R.string.notice_launching_status);
		String finished = RuntimeEnvironment.getApplication().getString(R.string.notice_finish_status);

		ListView notices = loaded(host, R.id.lv_notice, "季度销售例会");
		assertTrue(shown(notices), text(row(notices, "季度销售例会")).contains(launched));
		assertTrue(text(row(notices, "仓储改造项目启动会")).contains(finished));

		// the tab screen's search button opens MeetingSearchActivity, which filters the notices
		host.findViewById(R.id.iv_search).performClick();
		Activity search = Robolectric.buildActivity(MeetingSearchActivity.class, started(host, MeetingSearchActivity.class)).setup().get();
		((EditText) search.findViewById(R.id.et_subject)).setText("项目");
		search.findViewById(R.id.btn_status_select).performClick();
		choose(search.getResources().getStringArray(R.array.meeting_status_enum)[2]);
		search.findViewById(R.id.btn_search).performClick();
		AppDriver.waitUntil("the search result", () -> !shown(notices).contains("季度销售例会"));
		assertTrue(shown(notices).contains("仓储改造项目启动会"));
		// a meeting saved on the add screen reloads the full list, whose next page then follows it, not the search
		for (int i = 1; i <= 8; i++) {
			Meeting meeting = new Meeting();
			meeting.Subject = "周会" + i;
			new MeetingAdd().Add(GlobalVar.getTokenWithDb(), meeting, null, null, GlobalVar.getEntUserId(), "李娜", "", false, null);
		}
		LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("from.meetingaddactivity.refresh"));
		AppDriver.waitUntil("the full list", () -> shown(notices).contains("周会8"));
		notices.getAdapter().getView(notices.getAdapter().getCount() - 1, null, notices).performClick(); // the load-more footer
		AppDriver.waitUntil("the full list's next page", () -> shown(notices).contains("季度销售例会"));

		ListView mine = loaded(select(host, 1), R.id.lv_minute, "季度销售例会");
		assertTrue(shown(mine).contains("仓储改造项目启动会"));
		// the finished meeting's row, drawn in a recycled row that showed the launched badge, shows no badge
		ListAdapter a = mine.getAdapter();
		int launchedAt = -1, finishedAt = -1;
		for (int i = 0; i < a.getCount(); i++) {
			String row = text(a.getView(i, null, mine));
			launchedAt = row.contains("季度销售例会") ? i : launchedAt;
			finishedAt = row.contains("仓储改造项目启动会") ? i : finishedAt;
		}
		View recycled = a.getView(launchedAt, null, mine);
		assertTrue(text(recycled).contains(launched));
		assertEquals("", ((TextView) a.getView(finishedAt, recycled, mine).findViewById(R.id.tv_badge)).getText().toString());
	}

	@Test
	public void j32_aSearchAnsweringAfterTheTabsClosedIsDropped() throws Exception {
		ActivityController<MeetingTabActivity> tabs = Robolectric.buildActivity(MeetingTabActivity.class, openMeetings("lina")).setup();
		loaded(select(tabs.get(), 0), R.id.lv_notice, "季度销售例会");
		server.stop(); // the network is gone, so the search fails
		Meeting search = new Meeting();
		search.Subject = "项目";
		// what the search screen sends
		LocalBroadcastManager.getInstance(tabs.get()).sendBroadcastSync(new Intent("from.meetingaddactivity.refresh").putExtra("Meeting", search));
		tabs.pause().stop().destroy();
		AppDriver.waitForAsyncTasks("the search's answer");
	}

	@Test
	public void j32_expiredPluginShowsContactUsInsteadOfTabs() throws Exception {
		Intent tabs = openMeetings("chenjing");
		assertEquals(1, tabs.getIntExtra("IsFailure", -1));
		Activity failure = Robolectric.buildActivity(MeetingTabActivity.class, tabs).setup().get();
		assertNull(failure.findViewById(android.R.id.tabhost));
		failure.findViewById(R.id.tv_contact_us).performClick();
		Intent web = shadowOf(failure).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertNotNull(web.getData());
	}

	@Test
	public void j32_organiserCancelsAMeetingFromTheNotices() throws Exception {
		MeetingTabActivity host = tab("zhangwei", 0);
		String cancel = host.getString(R.string.operation_meeting_cancel);
		String cancelled = host.getString(R.string.notice_cancel_status);
		ListView notices = loaded(host, R.id.lv_notice, "季度销售例会");
		row(notices, "季度销售例会").performClick();
		choose(cancel);
		AppDriver.waitUntil("the cancelled badge", () -> text(row(notices, "季度销售例会")).contains(cancelled));

		ListView again = loaded(tab(host.getIntent(), 0), R.id.lv_notice, "季度销售例会");
		assertTrue(text(row(again, "季度销售例会")).contains(cancelled));
		assertFalse(text(row(again, "仓储改造项目启动会")).contains(cancelled));
	}

	@Test
	public void j32_aCancelOrDetailAnsweringAfterTheTabsClosedIsDropped() throws Exception {
		Intent open = openMeetings("zhangwei");
		ActivityController<MeetingTabActivity> tabs = Robolectric.buildActivity(MeetingTabActivity.class, open).setup();
		row(loaded(select(tabs.get(), 0), R.id.lv_notice, "季度销售例会"), "季度销售例会").performClick();
		choose(tabs.get().getString(R.string.operation_meeting_cancel));
		tabs.pause().stop().destroy();
		AppDriver.waitForAsyncTasks("the cancel's answer");

		tabs = Robolectric.buildActivity(MeetingTabActivity.class, open).setup();
		row(loaded(select(tabs.get(), 0), R.id.lv_notice, "客户投诉处理会"), "客户投诉处理会").performClick(); // opens the detail
		CountDownLatch detail = new CountDownLatch(1);
		LtoolsApplication.getQueue().addRequestFinishedListener(r -> {
			if ("GetMeetingById".equals(r.getTag())) {
				detail.countDown();
			}
		});
		tabs.pause().stop().destroy();
		AppDriver.waitUntil("the detail's answer", () -> detail.getCount() == 0);
	}

	static final String ZHANGWEI = "e0000001-0000-4000-8000-000000000001", LINA = "e0000002-0000-4000-8000-000000000002",
			WANGFANG = "e0000003-0000-4000-8000-000000000003", ZHAOLEI = "e0000004-0000-4000-8000-000000000004";

	static Employee emp(String id, String name) {
		Employee e = new Employee();
		e.ID = id;
		e.Name = name;
		return e;
	}

	/** Clicks a button that opens a picker, picks the row showing choice there and hands its result back. */
	static void pick(Activity caller, int button, Class<? extends Activity> screen, int listId, String choice) throws Exception {
		caller.findViewById(button).performClick();
		Intent asked = started(caller, screen);
		Activity picker = Robolectric.buildActivity(screen, asked).setup().get();
		row(loaded(picker, listId, choice), choice).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Clicks a button that opens the employee picker and hands back what EmployeeHomeAvtivity returns. */
	static void chooseEmployees(Activity caller, int button, java.io.Serializable chosen) throws Exception {
		caller.findViewById(button).performClick();
		Intent asked = started(caller, EmployeeHomeAvtivity.class);
		shadowOf(caller).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("Employee", chosen));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void j33_scheduleAProjectMeetingThatAttendeesAndInformersFind() throws Exception {
		MeetingTabActivity host = tab("zhangwei", 0);
		host.findViewById(R.id.btn_add).performClick();
		Activity add = Robolectric.buildActivity(MeetingAddActivity.class, started(host, MeetingAddActivity.class)).setup().get();
		add.findViewById(R.id.btn_add).performClick();
		assertEquals(add.getString(R.string.toast_fill_meeting_subject), toast());

		((EditText) add.findViewById(R.id.et_subject)).setText("设备采购评审会");
		((EditText) add.findViewById(R.id.et_topic)).setText("审议一期采购清单");
		pick(add, R.id.rl_type, MeetingKindActivity.class, R.id.lv_kind, "项目会");
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_project).getVisibility());
		pick(add, R.id.ll_project, MeetingProjectActivity.class, R.id.lv_project, "港区仓储改造");
		pick(add, R.id.btn_place_select, MeetingPlaceActivity.class, R.id.lv_place, "二号会议室");
		chooseEmployees(add, R.id.iv_moderator, emp(ZHANGWEI, "张伟"));
		chooseEmployees(add, R.id.iv_recordor, emp(LINA, "李娜"));
		chooseEmployees(add, R.id.iv_attend, new ArrayList<>(Arrays.asList(emp(WANGFANG, "王芳"), emp(LINA, "李娜"))));
		chooseEmployees(add, R.id.iv_informer, new ArrayList<>(Arrays.asList(emp(ZHAOLEI, "赵磊"))));
		// topics: an attendee's unfinished task from earlier minutes
		add.findViewById(R.id.btn_import).performClick();
		Intent asked = started(add, MeetingMinutesTaskActivity.class);
		Activity tasks = Robolectric.buildActivity(MeetingMinutesTaskActivity.class, asked).setup().get();
		row(loaded(tasks, R.id.lv_tasks, "整理本周客户回访记录"), "整理本周客户回访记录").findViewById(R.id.cb_select).performClick();
		tasks.findViewById(R.id.btn_done).performClick();
		shadowOf(add).receiveResult(asked, shadowOf(tasks).getResultCode(), shadowOf(tasks).getResultIntent());
		assertTrue(shown((ListView) add.findViewById(R.id.lv_task)).contains("整理本周客户回访记录"));
		add.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("the meeting to be saved", add::isFinishing);
		assertTrue(ShadowToast.showedToast(add.getString(R.string.toast_meeting_add_success)));
		for (com.google.gson.JsonObject m : server.stored("meeting")) {
			if ("设备采购评审会".equals(m.get("Subject").getAsString())) {
				assertTrue(m.get("topicTask").toString().contains("t0000001-0000-4000-8000-000000000001"));
			}
		}

		ListView notices = loaded(tabWithoutRow("wangfang", 0), R.id.lv_notice, "设备采购评审会");
		assertTrue(text(row(notices, "设备采购评审会")).contains(add.getString(R.string.notice_launching_status)));
		MeetingTabActivity informedTab = tabWithoutRow("zhaolei", 3);
		ListView informed = loaded(informedTab, R.id.lv_notice, "设备采购评审会");
		assertTrue(text(row(informed, "设备采购评审会")).contains("张伟"));
		row(informed, "设备采购评审会").performClick();
		Intent detail = started(informedTab, MeetingDetailActivity.class);
		Activity shown = Robolectric.buildActivity(MeetingDetailActivity.class, detail).setup().get();
		assertEquals("项目会", ((TextView) shown.findViewById(R.id.tv_kind)).getText().toString());
		assertEquals("港区仓储改造", ((TextView) shown.findViewById(R.id.tv_project)).getText().toString());
		assertEquals("二号会议室", ((TextView) shown.findViewById(R.id.tv_place)).getText().toString());
	}

	@Test
	public void j33_trialUsersAreNotOfferedTheProjectMeetingKind() throws Exception {
		AppDriver.login("lina", "pass1234");
		Activity kinds = Robolectric.buildActivity(MeetingKindActivity.class).setup().get();
		ListView trial = loaded(kinds, R.id.lv_kind, "专题会");
		assertFalse(shown(trial).contains("项目会"));
		AppDriver.login("zhangwei", "pass1234");
		kinds = Robolectric.buildActivity(MeetingKindActivity.class).setup().get();
		loaded(kinds, R.id.lv_kind, "项目会");
	}

	/** Picks an entry of the operations menu the screen has just shown. */
	static void choose(String item) {
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(String.valueOf(items.getItem(i)))) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("the menu offers no " + item);
	}

	/** Runs the address-book refresh (ACTION 460) the home screen asks LtoolsService for, so names resolve locally. */
	static void syncAddressBook() throws Exception {
		org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent book = null;
		for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
			if (i.getIntExtra("ACTION", 0) == 460) {
				book = i;
			}
		}
		assertNotNull(book);
		Robolectric.buildService(LtoolsService.class, book).create().startCommand(0, 2);
		AppDriver.waitUntil("the address book", () -> DBManager.getInstant(RuntimeEnvironment.getApplication()).getHead(ZHAOLEI) != null);
	}

	static int count(String all, String part) {
		int n = 0;
		for (int i = all.indexOf(part); i >= 0; i = all.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	@Test
	public void j34_attendeeViewsAMeetingWhoHasReadItAndFinishedMinutes() throws Exception {
		MeetingTabActivity host = tabWithoutRow("wangfang", 0);
		syncAddressBook();
		ListView notices = loaded(host, R.id.lv_notice, "季度销售例会");
		row(notices, "季度销售例会").performClick();
		Activity detail = Robolectric.buildActivity(MeetingDetailActivity.class, started(host, MeetingDetailActivity.class)).setup().get();
		assertEquals("季度销售例会", ((TextView) detail.findViewById(R.id.tv_subject)).getText().toString());
		assertEquals("一号会议室", ((TextView) detail.findViewById(R.id.tv_place)).getText().toString());
		assertEquals("例会", ((TextView) detail.findViewById(R.id.tv_kind)).getText().toString());
		assertEquals("张伟", ((TextView) detail.findViewById(R.id.tv_moderator)).getText().toString());

		detail.findViewById(R.id.rl_attendee).performClick();
		Activity readers = Robolectric.buildActivity(InformSituationActivity.class, started(detail, InformSituationActivity.class)).setup().get();
		ListView people = loaded(readers, R.id.lv_attendees, "未查看");
		// recorder and both attendees (wangfang just opened it) have read it; moderator and informer not
		assertEquals(3, count(shown(people), "已查看"));
		assertEquals(2, count(shown(people), "未查看"));

		row(notices, "仓储改造项目启动会").performClick();
		choose(host.getString(R.string.operation_minutes_detail_));
		Activity minutes = Robolectric.buildActivity(MinutesDetailActivity.class, started(host, MinutesDetailActivity.class)).setup().get();
		assertEquals("港区仓储改造", ((TextView) minutes.findViewById(R.id.tv_project)).getText().toString());
		assertTrue(((TextView) minutes.findViewById(R.id.tv_attendee)).getText().toString().contains("王芳"));
		assertTrue(text(row((ListView) minutes.findViewById(R.id.lv_task), "整理本周客户回访记录")).contains("责任人【李娜】"));
		minutes.findViewById(R.id.rl_minutes).performClick();
		Intent text = started(minutes, MeetingHtmlActivity.class);
		assertEquals("改造分三期进行，一期由王芳负责", text.getStringExtra("content"));
	}

	@Test
	public void j35_recorderWritesMinutesAndTheAuditorApprovesThem() throws Exception {
		MeetingTabActivity host = tab("lina", 1);
		row(loaded(host, R.id.lv_minute, "季度销售例会"), "季度销售例会").performClick();
		Activity minutes = Robolectric.buildActivity(MeetingMinutesActivity.class, started(host, MeetingMinutesActivity.class)).setup().get();
		minutes.findViewById(R.id.btn_save).performClick();
		assertEquals(minutes.getString(R.string.toast_fill_minutes), toast());

		minutes.findViewById(R.id.rl_minutes).performClick();
		Intent asked = started(minutes, MeetingHtmlActivity.class);
		MeetingHtmlActivity editor = Robolectric.buildActivity(MeetingHtmlActivity.class, asked).setup().get();
		editor.findViewById(R.id.btn_ok).performClick();
		// the editor page hands its text back through the JavaScript bridge
		((MeetingHtmlActivity.JsInteration) shadowOf((WebView) editor.findViewById(R.id.html_wv))
				.getJavascriptInterface("androidjs")).getContent("二季度目标提高百分之十");
		shadowOf(minutes).receiveResult(asked, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		minutes.findViewById(R.id.rl_attendee).performClick();
		asked = started(minutes, AttendeeDetailActivity.class);
		Activity attendance = Robolectric.buildActivity(AttendeeDetailActivity.class, asked).setup().get();
		row(loaded(attendance, R.id.lv_attendees, "王芳"), "王芳").performClick();
		choose("请假");
		row((ListView) attendance.findViewById(R.id.lv_attendees), "李娜").performClick();
		choose("迟到");
		Intent late = started(attendance, MeetingActualTimeActivity.class);
		Activity signIn = Robolectric.buildActivity(MeetingActualTimeActivity.class, late).setup().get();
		String arrived = ((EditText) signIn.findViewById(R.id.et_actual_date)).getText().toString();
		signIn.findViewById(R.id.btn_done).performClick();
		shadowOf(attendance).receiveResult(late, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		assertTrue(text(row((ListView) attendance.findViewById(R.id.lv_attendees), "李娜")).contains(arrived));
		attendance.findViewById(R.id.btn_queren).performClick();
		shadowOf(minutes).receiveResult(asked, shadowOf(attendance).getResultCode(), shadowOf(attendance).getResultIntent());
		minutes.findViewById(R.id.btn_save).performClick();
		AppDriver.waitUntil("the minutes to be saved", minutes::isFinishing);

		host = tab("zhangwei", 2);
		row(loaded(host, R.id.lv_minute, "季度销售例会"), "季度销售例会").performClick();
		Activity audit = Robolectric.buildActivity(MeetingMinutesActivity.class, started(host, MeetingMinutesActivity.class)).setup().get();
		audit.findViewById(R.id.rl_attendee).performClick();
		Activity seen = Robolectric.buildActivity(AttendeeDetailActivity.class, started(audit, AttendeeDetailActivity.class)).setup().get();
		assertTrue(text(row(loaded(seen, R.id.lv_attendees, "王芳"), "王芳")).contains(audit.getString(R.string.option_leave)));
		assertTrue(text(row((ListView) seen.findViewById(R.id.lv_attendees), "李娜")).contains(audit.getString(R.string.option_late)));
		audit.findViewById(R.id.btn_evaluate).performClick();
		assertEquals("请填写审核不通过的原因!", toast());
		((CheckBox) audit.findViewById(R.id.checkBox)).setChecked(true);
		audit.findViewById(R.id.btn_evaluate).performClick();
		AppDriver.waitUntil("the audit to be saved", audit::isFinishing);

		ListView notices = loaded(tab(host.getIntent(), 0), R.id.lv_notice, "季度销售例会");
		assertTrue(text(row(notices, "季度销售例会")).contains(audit.getString(R.string.notice_finish_status)));
	}

	@Test
	public void j35_rejectedMinutesGoBackToTheRecorderWithTheReason() throws Exception {
		MeetingTabActivity host = tab("zhangwei", 2);
		ListView review = loaded(host, R.id.lv_minute, "客户投诉处理会");
		assertTrue(text(row(review, "客户投诉处理会")).contains(host.getString(R.string.notice_evaluating_status)));
		row(review, "客户投诉处理会").performClick();
		Activity audit = Robolectric.buildActivity(MeetingMinutesActivity.class, started(host, MeetingMinutesActivity.class)).setup().get();
		((EditText) audit.findViewById(R.id.et_why)).setText("缺少处理时限");
		audit.findViewById(R.id.btn_evaluate).performClick();
		AppDriver.waitUntil("the audit to be saved", audit::isFinishing);

		host = tab("lina", 1);
		ListView mine = loaded(host, R.id.lv_minute, "客户投诉处理会");
		assertTrue(text(row(mine, "客户投诉处理会")).contains(host.getString(R.string.audit_did_not_pass)));
		row(mine, "客户投诉处理会").performClick();
		Activity again = Robolectric.buildActivity(MeetingMinutesActivity.class, started(host, MeetingMinutesActivity.class)).setup().get();
		EditText why = (EditText) again.findViewById(R.id.et_why);
		assertEquals(View.VISIBLE, why.getVisibility());
		assertEquals("缺少处理时限", why.getText().toString());
	}
}
