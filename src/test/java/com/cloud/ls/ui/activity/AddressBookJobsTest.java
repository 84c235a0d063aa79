package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.bean.Depts;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.sqlite.DBManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

/** J27 address book and J28 its sync into the local database, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {

	private StubServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	/** J28: the home screen's ACTION 460 fills the local tables; a second sync with the same count keeps them. */
	@Test
	public void homeSyncStoresEveryDepartmentAndEmployee() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		Intent sync = startedService(460);
		final DBManager db = DBManager.getInstant(home);
		final Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(LtoolsService.class, sync).create().startCommand(0, 2);
		AppDriver.waitUntil("first sync", () -> !syncTime(app).isEmpty());
		assertEquals(5, db.getEmplpyeeCountByEntId());
		assertEquals("[总经办, 销售部, 技术部]", deptNames(db.initDeptListView()).toString());
		// the stored full pinyin orders the people: li na, liu yang, wang fang, zhang wei, zhao lei
		assertEquals("[李娜, 刘洋, 王芳, 张伟, 赵磊]", empNames(db.initEmpolyeeListView()).toString());

		final String first = syncTime(app);
		Thread.sleep(1100);
		Robolectric.buildService(LtoolsService.class, sync).create().startCommand(0, 3);
		AppDriver.waitUntil("second sync", () -> !syncTime(app).equals(first) && !syncTime(app).isEmpty());
		assertEquals(5, db.getEmplpyeeCountByEntId());
		assertEquals(3, db.initDeptListView().size());
	}

	/** J27: contacts button, department drill-down, search by pinyin initials, colleague's card: call, SMS, task, chat. */
	@Test
	public void browseSearchAndCallAColleague() throws Exception {
		server = AppDriver.startServer();
		TaskJobsTest.host();
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		home.findViewById(R.id.btn_contact).performClick();
		Intent open = ShareJobsTest.started(EmployeeHomeAvtivity.class);
		final EmployeeHomeAvtivity book = Robolectric.buildActivity(EmployeeHomeAvtivity.class, open).setup().get();
		final ListView list = (ListView) book.findViewById(R.id.addbook_lv);
		// the book redraws from the local tables half a second after the reply: let the clock run
		AppDriver.waitUntil("address book loaded", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return list.getAdapter() != null && list.getAdapter().getCount() == 1;
		});

		// the people list, in pinyin order, with a letter heading the first person of each letter
		ListView people = (ListView) book.findViewById(R.id.pb_listvew);
		AppDriver.waitUntil("people by letter", () -> people.getAdapter() != null && people.getAdapter().getCount() == 5);
		List<String> letters = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			TextView letter = (TextView) people.getAdapter().getView(i, null, people).findViewById(R.id.pb_item_LetterTag);
			letters.add(letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : "");
		}
		assertEquals("[L, , W, Z, ]", letters.toString());
		assertEquals("[李娜, 刘洋, 王芳, 张伟, 赵磊]", texts(people).toString());

		book.findViewById(R.id.btn_dept).performClick();
		row(list, 0).performClick(); // 总经办 ▸ its sub-departments and its own people
		assertEquals("[销售部, 技术部, 张伟]", texts(list).toString());
		row(list, 1).performClick(); // 技术部
		assertEquals("[王芳, 赵磊]", texts(list).toString());

		EditText search = (EditText) book.findViewById(R.id.et_search_txt);
		search.setText("wangf");
		assertEquals("[王芳]", texts(list).toString());
		search.setText("zl");
		assertEquals("[赵磊]", texts(list).toString());
		search.setText("ZL"); // the search is case-sensitive: upper-case initials find nobody
		assertEquals(0, list.getAdapter().getCount());
		search.setText("13800000002");
		assertEquals("[李娜]", texts(list).toString());

		row(list, 0).performClick();
		Intent card = ShareJobsTest.started(EmployeeInfoActivity.class);
		EmployeeInfoActivity info = Robolectric.buildActivity(EmployeeInfoActivity.class, card).setup().get();
		assertEquals("李娜", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("销售部", ((TextView) info.findViewById(R.id.tv_dept)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_add_task).getVisibility());
		info.findViewById(R.id.iv_telephone).performClick();
		assertEquals("tel:13800000002", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.iv_message).performClick();
		assertEquals("smsto:13800000002", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.btn_add_task).performClick();
		assertEquals("李娜", ((Employee) ShareJobsTest.started(TaskAddActivity.class).getSerializableExtra("Executor")).Name);
		info.findViewById(R.id.btn_chat).performClick();
		assertEquals("李娜", ((Employee) ShareJobsTest.started(ChatActivity.class).getSerializableExtra("Employee")).Name);
		// a card opened with chat not allowed offers no chat
		EmployeeInfoActivity noChat = Robolectric.buildActivity(EmployeeInfoActivity.class, new Intent(card).putExtra("CanChat", false)).setup().get();
		assertEquals(View.GONE, noChat.findViewById(R.id.btn_chat).getVisibility());
	}

	private static Intent startedService(int action) {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
			if (i.getIntExtra("ACTION", 0) == action) {
				return i;
			}
		}
		throw new AssertionError("no service start with ACTION " + action);
	}

	private static String syncTime(Context app) {
		return app.getSharedPreferences("update_emp_time", Context.MODE_PRIVATE).getString("e0000001-0000-4000-8000-000000000001", "");
	}

	private static List<String> deptNames(List<Depts> depts) {
		List<String> l = new ArrayList<>();
		for (Depts d : depts) {
			l.add(d.Info.Name);
		}
		return l;
	}

	private static List<String> empNames(List<Employees> emps) {
		List<String> l = new ArrayList<>();
		for (Employees e : emps) {
			l.add(e.Info.Name);
		}
		return l;
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** The name on each row as the user reads it (department rows and people rows). */
	private static List<String> texts(ListView list) {
		List<String> l = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView t = (TextView) v.findViewById(R.id.tv_name);
			l.add((t != null ? t : (TextView) v.findViewById(R.id.depart_tv)).getText().toString());
		}
		return l;
	}
}
