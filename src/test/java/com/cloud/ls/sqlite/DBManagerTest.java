package com.cloud.ls.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cloud.ls.bean.DeptAndEmployees;
import com.cloud.ls.bean.Depts;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.config.GlobalVar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The address book's local tables as the sync writes them (J28): the change codes the server sends per row. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	@Test
	public void changeCodesReplaceRemoveAndNeverDuplicateRows() {
		GlobalVar.setEntId("ent-test");
		DBManager db = DBManager.getInstant(RuntimeEnvironment.getApplication());
		db.deleteEmplpyeesAndDeptsByEntId();
		DeptAndEmployees full = new DeptAndEmployees();
		full.Depts.add(dept(8, 1, -1, "总经办"));
		full.Depts.add(dept(8, 2, 1, "销售部"));
		full.Employees.add(emp(1, 1, "张伟", "zhangwei", 0));
		full.Employees.add(emp(1, 2, "李娜", "lina", 0));
		full.Employees.add(emp(1, 3, "系统账号", "xitongzhanghao", 1));
		db.updateLocalDatabase(full);
		db.updateLocalDatabase(full); // the same full load again replaces, it does not add
		assertEquals(3, db.getEmplpyeeCountByEntId());
		assertEquals("[李娜, 张伟]", names(db.initEmpolyeeListView()).toString()); // UserTag 1 is not listed
		assertEquals("[销售部, 总经办]", deptNames(db.initDeptListView()).toString()); // Index -1 sorts last

		DeptAndEmployees changes = new DeptAndEmployees();
		changes.Depts.add(dept(16, 2, 1, "市场部"));
		Depts gone = dept(32, 1, 1, "总经办");
		gone.Idx = 1;
		changes.Depts.add(gone);
		changes.Employees.add(emp(2, 2, "李娜娜", "linana", 0));
		Employees left = emp(4, 1, "张伟", "zhangwei", 0);
		left.Idx = 1;
		changes.Employees.add(left);
		db.updateLocalDatabase(changes);
		assertEquals(2, db.getEmplpyeeCountByEntId());
		assertEquals("[李娜娜]", names(db.initEmpolyeeListView()).toString());
		assertEquals("[市场部]", deptNames(db.initDeptListView()).toString());
		assertFalse(db.isWrite());
	}

	private static Depts dept(int code, int idx, int index, String name) {
		Depts d = new Depts();
		d.Code = code;
		d.Info.Idx = idx;
		d.Info.Index = index;
		d.Info.PDeptIdx = "0";
		d.Info.Name = name;
		return d;
	}

	private static Employees emp(int code, int idx, String name, String pinyin, int userTag) {
		Employees e = new Employees();
		e.Code = code;
		e.Info.Idx = idx;
		e.Info.ID = "e" + idx;
		e.Info.Name = name;
		e.Info.PinYing = pinyin;
		e.Info.DeptIdx = "1";
		e.Info.UserTag = userTag;
		return e;
	}

	private static List<String> names(List<Employees> l) {
		List<String> out = new ArrayList<>();
		for (Employees e : l) {
			out.add(e.Info.Name);
		}
		return out;
	}

	private static List<String> deptNames(List<Depts> l) {
		List<String> out = new ArrayList<>();
		for (Depts d : l) {
			out.add(d.Info.Name);
		}
		return out;
	}
}
