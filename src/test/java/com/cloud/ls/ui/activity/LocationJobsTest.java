package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.open;
import static com.cloud.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.bean.Trajectory;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.api.WebApi;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J8 check-in from home, J48 upload my position with note/photo/voice, J49 movement history and sharing. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	private static final String ZHANGWEI = "e0000001-0000-4000-8000-000000000001";
	private static final String LINA = "e0000002-0000-4000-8000-000000000002";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		GlobalVar.setLogin(false);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("stub.location.lat");
		System.clearProperty("stub.location.lng");
		System.clearProperty("stub.location.addr");
	}

	private static void at(double lat, double lng, String addr) {
		System.setProperty("stub.location.lat", String.valueOf(lat));
		System.setProperty("stub.location.lng", String.valueOf(lng));
		System.setProperty("stub.location.addr", addr);
	}

	// ---- J8 ----

	@Test
	public void locateButtonChecksInWhereTheDeviceIsEachTime() throws Exception {
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		at(31.2304, 121.4737, "上海市黄浦区人民广场");
		home.findViewById(R.id.btn_locate).performClick();
		String ok = home.getString(R.string.toast_uoload_data_success);
		AppDriver.waitUntil("check-in", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("人民广场"));
		assertEquals(ok + "：上海市黄浦区人民广场!", ShadowToast.getTextOfLatestToast());

		at(30.2741, 120.1551, "杭州市西湖区");
		home.findViewById(R.id.btn_locate).performClick();
		AppDriver.waitUntil("second check-in", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("西湖区"));
		List<JsonObject> moves = server.stored("move");
		JsonObject last = moves.get(moves.size() - 1);
		assertEquals(ZHANGWEI, last.get("EeID").getAsString());
		assertEquals(27, last.get("BusinessType").getAsInt());
		assertEquals(30.2741, last.get("Latitude").getAsDouble(), 1e-4);
		assertEquals(120.1551, last.get("Longitude").getAsDouble(), 1e-4);
		assertTrue(moves.get(moves.size() - 2).get("Address").getAsString().contains("人民广场"));
	}

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Home ☰ ▸ move trajectory, once its first fix has filled the position fields. */
	private static MoveTrajectoryActivity openMove(CalendarActivity home, String addr) throws Exception {
		home.findViewById(R.id.ibtn_right_menu).performClick();
		home.findViewById(R.id.rl_move_trajectory).performClick();
		MoveTrajectoryActivity move = open(home, MoveTrajectoryActivity.class);
		AppDriver.waitUntil("the first fix", () -> addr.equals(text(move, R.id.et_address)));
		return move;
	}

	/** Moves to a place and presses "locate and upload", with a note (or none), until the upload is confirmed. */
	private static void sign(MoveTrajectoryActivity move, double lat, double lng, String addr, String note) throws Exception {
		at(lat, lng, addr);
		((EditText) move.findViewById(R.id.et_remarks)).setText(note);
		move.findViewById(R.id.btn_sign).performClick();
		AppDriver.waitUntil("upload at " + addr, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("：" + addr + "!"));
	}

	/** The photo picked through the attachments arrow is uploaded to the record being written. */
	private static void attachPhoto(MoveTrajectoryActivity move) throws Exception {
		move.findViewById(R.id.iv_arrow).performClick();
		TaskFilesActivity files = open(move, TaskFilesActivity.class);
		files.findViewById(R.id.btn_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent pick = started(files, FileTabActivity.class);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "仓库门口.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		}
		shadowOf(files).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		AppDriver.waitUntil("photo uploaded", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- J48 ----

	@Test
	public void positionIsUploadedWithNoteShareFlagAndPhotoAndABlankNoteIsLeftOut() throws Exception {
		at(31.2304, 121.4737, "上海市黄浦区人民广场");
		MoveTrajectoryActivity move = openMove(AppDriver.login("zhangwei", "pass1234"), "上海市黄浦区人民广场");
		assertEquals("121.4737", text(move, R.id.et_longitude));
		assertTrue(server.stored("move").isEmpty()); // the first fix only fills the form

		attachPhoto(move);
		((CheckBox) move.findViewById(R.id.cb_is_share)).setChecked(true);
		sign(move, 31.2400, 121.4900, "上海市黄浦区外滩", "拜访客户：仓库验货");
		assertEquals("", text(move, R.id.et_remarks));
		sign(move, 31.2200, 121.4500, "上海市徐汇区", "   ");

		List<JsonObject> moves = server.stored("move");
		assertEquals(2, moves.size());
		JsonObject first = moves.get(0), second = moves.get(1);
		assertEquals("拜访客户：仓库验货", first.get("Remark").getAsString());
		assertEquals(1, first.get("IsShare").getAsInt());
		assertEquals(31.24, first.get("Latitude").getAsDouble(), 1e-4);
		String id = first.get("Id").getAsString(); // the app's own record id
		assertTrue(server.stored("file").toString(), server.stored("file").stream().anyMatch(f -> f.has("RecID") && f.has("Filename")
				&& f.get("Filename").getAsString().equals("仓库门口") && id.equals(f.get("RecID").getAsString())));
		assertTrue(second.get("Remark") == null || second.get("Remark").isJsonNull());
		assertEquals("上海市徐汇区", second.get("Address").getAsString());
		assertTrue(!id.equals(second.get("Id").getAsString()));
	}

	// ---- J49 ----

	@Test
	public void historyListsMyUploadsNewestFirstTheirDetailAndTheRouteTakesTheirPoints() throws Exception {
		at(31.2304, 121.4737, "上海市黄浦区人民广场");
		MoveTrajectoryActivity move = openMove(AppDriver.login("zhangwei", "pass1234"), "上海市黄浦区人民广场");
		sign(move, 31.2400, 121.4900, "上海市黄浦区外滩", "外滩码头交货");
		sign(move, 31.2200, 121.4500, "上海市徐汇区", "");

		move.findViewById(R.id.btn_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		TrajectoryHistoryActivity history = open(move, TrajectoryHistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.lv_move_trajectory);
		AppDriver.waitUntil("my history", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Trajectory) {
				shown.add(((Trajectory) list.getAdapter().getItem(i)).getAddress());
			}
		}
		assertEquals(java.util.Arrays.asList("上海市徐汇区", "上海市黄浦区外滩"), shown);

		// pulled down, it asks for newer check-ins (none) and keeps the ones it shows
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		AppDriver.pullDown(list);
		AppDriver.waitUntil("the refresh", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		List<String> refreshed = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Trajectory) {
				refreshed.add(((Trajectory) list.getAdapter().getItem(i)).getAddress());
			}
		}
		assertEquals(shown, refreshed);

		history.findViewById(R.id.btn_map).performClick();
		Intent route = started(history, MoveTrajectoryRouteActivity.class);
		@SuppressWarnings("unchecked")
		ArrayList<Trajectory> points = (ArrayList<Trajectory>) route.getSerializableExtra("Points");
		assertEquals(2, points.size());
		assertEquals(31.22, points.get(0).getLatitude(), 1e-4);
		assertEquals(121.49, points.get(1).getLongitude(), 1e-4);

		int row = 0;
		while (!(list.getAdapter().getItem(row) instanceof Trajectory)) {
			row++;
		}
		list.getAdapter().getView(row + 1, null, list).performClick();
		TrajectoryDetailActivity detail = open(history, TrajectoryDetailActivity.class);
		AppDriver.waitUntil("the detail", () -> "外滩码头交货".equals(text(detail, R.id.et_remarks)));
		assertEquals("上海市黄浦区外滩", text(detail, R.id.et_address));
	}

	@Test
	public void aColleagueWhoSharesHerMovementIsListedWithHerCheckInsAndHerHistoryOpens() throws Exception {
		at(31.2304, 121.4737, "上海市黄浦区人民广场");
		CalendarActivity linaHome = AppDriver.login("lina", "pass1234");
		AppDriver.serve(460); // the address book home asks for on opening
		AppDriver.waitUntil("her address book", () -> DBManager.getInstant(linaHome).getHead(ZHANGWEI) != null);
		MoveTrajectoryActivity hers = openMove(linaHome, "上海市黄浦区人民广场");
		sign(hers, 31.1000, 121.3000, "上海市闵行区莘庄", "");
		sign(hers, 31.2000, 121.6000, "上海市浦东新区张江", "");
		// her share of movement (type 4) with zhangwei, as the people picker sends it
		HashMap<String, Object> map = new HashMap<>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("viewerIDs", "[\"" + ZHANGWEI + "\"]");
		map.put("eeID", GlobalVar.getEntUserId());
		map.put("shareType", 4);
		JSONObject[] reply = new JSONObject[1];
		new WebApi(map, "AddEmployeeForShare").request(r -> reply[0] = r, null);
		AppDriver.waitUntil("her share", () -> reply[0] != null);
		hers.findViewById(R.id.tv_view_sharing).performClick();
		MySharedMovetrajectory mine = open(hers, MySharedMovetrajectory.class);
		ListView viewers = (ListView) mine.findViewById(R.id.lv_shared);
		AppDriver.waitUntil("whom she shares with", () -> viewers.getAdapter().getCount() == 1);
		assertEquals("张伟", text(viewers.getAdapter().getView(0, null, viewers), R.id.tv_name));

		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		AppDriver.serve(460);
		AppDriver.waitUntil("my address book", () -> DBManager.getInstant(home).getHead(LINA) != null);
		MoveTrajectoryActivity move = openMove(home, "上海市浦东新区张江");
		move.findViewById(R.id.btn_more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		MoveTrajectoryShareListActivity shared = open(move, MoveTrajectoryShareListActivity.class);
		ListView sharers = (ListView) shared.findViewById(R.id.lv_shartlist);
		AppDriver.waitUntil("who shares with me", () -> sharers.getAdapter() != null && sharers.getAdapter().getCount() == 1);
		android.view.View row = sharers.getAdapter().getView(0, null, sharers);
		assertEquals("李娜", text(row, R.id.tv_name));
		assertEquals("签到次数:2次", text(row, R.id.tv_count));
		row.performClick();
		TrajectoryHistoryActivity history = open(shared, TrajectoryHistoryActivity.class);
		assertEquals("李娜的轨迹", text(history, R.id.tv_title));
		ListView list = (ListView) history.findViewById(R.id.lv_move_trajectory);
		AppDriver.waitUntil("her history", () -> list.getAdapter().getCount() >= 4);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Trajectory) {
				shown.add(((Trajectory) list.getAdapter().getItem(i)).getAddress());
			}
		}
		assertEquals(java.util.Arrays.asList("上海市浦东新区张江", "上海市闵行区莘庄"), shown);
	}
}
