package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.open;
import static com.cloud.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.bean.KeyTarget;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.fragment.KeyTargetResultFragment;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J52 key targets with key results: set one, see it listed, record progress on a result. */
@RunWith(RobolectricTestRunner.class)
public class KeyTargetJobsTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		GlobalVar.setLogin(false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void toast(Activity a, int res) throws Exception {
		String text = a.getString(res);
		AppDriver.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Home ☰ ▸ key targets (the row the menu hides for role lists; its listener is the caller). */
	private static KeyTargetListActivity keyTargets(CalendarActivity home) throws Exception {
		home.findViewById(R.id.ibtn_right_menu).performClick();
		home.findViewById(R.id.rl_key_target).performClick();
		return open(home, KeyTargetListActivity.class);
	}

	private static void addResult(KeyTargetAddActivity add, String result, String expectation) throws Exception {
		add.findViewById(R.id.btn_add_result).performClick();
		Intent intent = started(add, KeyTargetResultAddActivity.class);
		KeyTargetResultAddActivity r = Robolectric.buildActivity(KeyTargetResultAddActivity.class, intent).setup().get();
		((EditText) r.findViewById(R.id.et_description)).setText(result);
		((EditText) r.findViewById(R.id.et_exception)).setText(expectation);
		r.findViewById(R.id.btn_done).performClick();
		shadowOf(add).receiveResult(intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
	}

	private List<JsonObject> results() {
		return server.stored("oldKeyTargetResult");
	}

	@Test
	public void aKeyTargetNeedsContentAndResultsIsListedAndItsProgressIsRecorded() throws Exception {
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		KeyTargetListActivity list = keyTargets(home);
		list.findViewById(R.id.ib_add).performClick();
		KeyTargetAddActivity add = open(list, KeyTargetAddActivity.class);
		add.findViewById(R.id.btn_add).performClick();
		toast(add, R.string.toast_key_target_content_cannot_be_empty);
		((EditText) add.findViewById(R.id.et_content)).setText("本月完成华东区三家新客户签约");
		add.findViewById(R.id.btn_add).performClick();
		toast(add, R.string.toast_key_result_cannot_be_empty);
		addResult(add, "签约苏州物流园", "对方预算推迟");
		addResult(add, "签约宁波港务", "");
		add.findViewById(R.id.btn_add).performClick();
		toast(add, R.string.toast_save_ok);
		assertEquals(2, results().size());

		KeyTargetListActivity again = keyTargets(home);
		ListView lv = (ListView) again.findViewById(R.id.lv_key_target);
		AppDriver.waitUntil("my key targets", () -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
		int row = lv.getHeaderViewsCount();
		assertEquals("本月完成华东区三家新客户签约", ((KeyTarget) lv.getAdapter().getItem(row)).KEY_TARGET_CONTENT);
		lv.getAdapter().getView(row, null, lv).performClick();
		KeyTargetDetailActivity detail = open(again, KeyTargetDetailActivity.class);
		AppDriver.waitUntil("the result page", () -> detail.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof KeyTargetResultFragment && f.getView() != null));
		Fragment page = detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof KeyTargetResultFragment)
				.findFirst().get();
		ListView resultRows = (ListView) page.getView().findViewById(R.id.lv_result);
		assertEquals(2, resultRows.getAdapter().getCount());
		View first = resultRows.getAdapter().getView(0, null, resultRows);
		assertEquals("签约苏州物流园", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());

		first.performClick();
		KeyTargetEditActivity edit = open(detail, KeyTargetEditActivity.class);
		assertEquals("对方预算推迟", ((EditText) edit.findViewById(R.id.et_exception)).getText().toString());
		((EditText) edit.findViewById(R.id.et_result)).setText("已完成合同评审，下周签约");
		edit.findViewById(R.id.btn_save).performClick();
		AppDriver.waitUntil("saved", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& edit.getString(R.string.toast_save_ok).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		List<String> progress = results().stream().map(x -> x.has("Result") ? x.get("Result").getAsString() : "").collect(Collectors.toList());
		assertEquals(2, progress.size());
		assertTrue(progress.toString(), progress.contains("已完成合同评审，下周签约"));
	}

	@Test
	public void keyTargetsAreSharedWithTheColleaguesTicked() throws Exception {
		KeyTargetListActivity list = keyTargets(AppDriver.login("zhangwei", "pass1234"));
		list.findViewById(R.id.btn_share).performClick();
		Intent intent = started(list, EmployeeListShareCheckboxActivity.class);
		assertEquals(7, intent.getIntExtra("Action", 0));
		EmployeeListShareCheckboxActivity share = Robolectric.buildActivity(EmployeeListShareCheckboxActivity.class, intent).setup().get();
		AppDriver.waitUntil("the colleagues", () -> share.findViewById(R.id.btn_done).getVisibility() == View.VISIBLE);
		ListView people = (ListView) share.findViewById(R.id.pb_listvew);
		for (int i = 0; i < people.getAdapter().getCount(); i++) {
			View row = people.getAdapter().getView(i, null, people);
			String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
			if (name.equals("李娜") || name.equals("王芳")) {
				row.findViewById(R.id.cb_select).performClick();
			}
		}
		share.findViewById(R.id.btn_done).performClick();
		toast(share, R.string.toast_save_ok);
		JsonObject stored = server.stored("share").stream().filter(x -> x.get("ShareType").getAsString().equals("3")).findFirst().get();
		assertEquals("e0000001-0000-4000-8000-000000000001", stored.get("EeID").getAsString());
		assertEquals("[\"e0000002-0000-4000-8000-000000000002\",\"e0000003-0000-4000-8000-000000000003\"]", stored.get("Viewers").toString());
	}
}
