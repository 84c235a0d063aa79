package com.cloud.ls.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cloud.AppDriver;
import com.cloud.ls.bean.DeptAndEmployees;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DBManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** J28's recovery rule: when the local employee count differs from the server's, the sync wipes the enterprise and reloads it whole. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAddBooksTest {

	private StubServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void aCountMismatchWipesTheStaleRowsAndReloadsEveryone() throws Exception {
		server = AppDriver.startServer();
		AppDriver.login("zhangwei", "pass1234");
		final Context app = RuntimeEnvironment.getApplication();
		DBManager db = DBManager.getInstant(app);
		DeptAndEmployees stale = new DeptAndEmployees();
		Employees left = new Employees();
		left.Code = 1;
		left.Info.Idx = 99;
		left.Info.ID = "left-the-company";
		left.Info.Name = "离职员工";
		left.Info.DeptIdx = "1";
		stale.Employees.add(left);
		db.updateLocalDatabase(stale);

		final boolean[] over = new boolean[1];
		UpdateAddBooks sync = new UpdateAddBooks();
		sync.setOnupdateAddbooks(flag -> over[0] = flag);
		sync.getEmployeeList(null);
		AppDriver.waitUntil("sync over", () -> over[0]);
		assertEquals(5, db.getEmplpyeeCountByEntId());
		List<String> names = new ArrayList<>();
		for (Employees e : db.initEmpolyeeListView()) {
			names.add(e.Info.Name);
		}
		assertEquals("[李娜, 刘洋, 王芳, 张伟, 赵磊]", names.toString());
		String stored = app.getSharedPreferences("update_emp_time", Context.MODE_PRIVATE).getString(GlobalVar.getEntUserId(), "");
		assertEquals(19, stored.length()); // the server's UpdateTime, asked for next time
	}
}
