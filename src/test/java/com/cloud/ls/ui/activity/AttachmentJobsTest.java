package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static com.cloud.ls.ui.activity.TaskJobsTest.SEEDED;
import static com.cloud.ls.ui.activity.TaskJobsTest.label;
import static com.cloud.ls.ui.activity.TaskJobsTest.openTask;
import static com.cloud.ls.ui.activity.TaskJobsTest.operate;
import static com.cloud.ls.ui.activity.TaskJobsTest.text;
import static com.cloud.ls.ui.activity.TaskJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cloud.AppDriver;
import com.cloud.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** J19: a task's attachments, uploaded, listed, previewed and deleted from the task screen. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentJobsTest {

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

	/** The task screen's attachments button, once the file list has come in. */
	private static TaskFilesActivity openFiles(TaskDetailActivityV2 detail, int count) throws Exception {
		final Intent[] open = new Intent[1];
		AppDriver.waitUntil("the task's files", () -> {
			detail.findViewById(R.id.ib_files).performClick();
			open[0] = started(detail, TaskFilesActivity.class);
			return ((ArrayList<?>) open[0].getSerializableExtra("Files")).size() == count;
		});
		return Robolectric.buildActivity(TaskFilesActivity.class, open[0]).setup().get();
	}

	/** Upload ▸ from the device: the file the picker hands back is sent to the record. */
	private static void upload(TaskFilesActivity files) throws Exception {
		files.findViewById(R.id.btn_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent pick = started(files, FileTabActivity.class);
		File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "回访汇总.doc");
		try (FileOutputStream out = new FileOutputStream(doc)) {
			out.write("客户回访汇总".getBytes("UTF-8"));
		}
		shadowOf(files).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", doc.getPath()));
		waitToast("上传成功");
	}

	@Test
	public void j19_executorUploadsListsPreviewsAndDeletesAnAttachment() throws Exception {
		CalendarActivity home = AppDriver.login("lina", "pass1234");
		TaskDetailActivityV2 detail = openTask(home, SEEDED);
		operate(detail, label(R.string.operation_task_accept));
		waitToast("接收成功");
		TaskFilesActivity files = openFiles(detail, 0);
		assertEquals(View.VISIBLE, files.findViewById(R.id.btn_upload).getVisibility());

		upload(files);
		JsonObject stored = server.stored("file").get(0);
		String taskId = server.stored("task").get(0).get("ID").getAsString();
		assertEquals(taskId, stored.get("RecID").getAsString());
		assertEquals("回访汇总", stored.get("Filename").getAsString());
		assertEquals("doc", stored.get("Extname").getAsString());

		// the next read of the task lists it
		TaskDetailActivityV2 again = openTask(home, SEEDED);
		AppDriver.waitUntil("the file count", () -> "1".equals(text(again, R.id.ib_files)));
		TaskFilesActivity listed = openFiles(again, 1);
		ListView lv = (ListView) listed.findViewById(R.id.lv_files);
		assertEquals(1, lv.getAdapter().getCount());

		View row = lv.getAdapter().getView(0, null, lv);
		row.performClick();
		Intent preview = started(listed, AttachmentPreviewActivity.class);
		Activity viewer = Robolectric.buildActivity(AttachmentPreviewActivity.class, preview).setup().get();
		WebView web = (WebView) viewer.findViewById(R.id.wv_attachment);
		AppDriver.waitUntil("the preview", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("id=" + stored.get("ID").getAsString()));

		row.findViewById(R.id.btn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(listed.getString(R.string.toast_delete_success));
		assertTrue(server.stored("file").isEmpty());
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void theSponsorMayReadButNotChangeTheExecutorsAttachments() throws Exception {
		TaskDetailActivityV2 executor = openTask(AppDriver.login("lina", "pass1234"), SEEDED);
		operate(executor, label(R.string.operation_task_accept));
		waitToast("接收成功");
		upload(openFiles(executor, 0));

		TaskDetailActivityV2 sponsor = openTask(AppDriver.login("zhangwei", "pass1234"), SEEDED);
		AppDriver.waitUntil("the file count", () -> "1".equals(text(sponsor, R.id.ib_files)));
		TaskFilesActivity files = openFiles(sponsor, 1);
		assertEquals(View.GONE, files.findViewById(R.id.btn_upload).getVisibility());
		ListView lv = (ListView) files.findViewById(R.id.lv_files);
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.btn_delete).getVisibility());
	}
}
