package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.api.EmployeeInfoAccess;
import com.cloud.ls.bean.BoxMessage;
import com.cloud.ls.broadcast.PushJobsTest;
import com.cloud.ls.bean.Employee;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.LtoolsService;
import com.cloud.ls.sqlite.messagebox.BoxMessageDBManager;
import com.cloud.ls.sqlite.messagechat.ChatMessageDBManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J29: chat one to one through the hub, with the history kept on the server and in the local table. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	static final String ZHANGWEI = "e0000001-0000-4000-8000-000000000001";
	static final String LINA = "e0000002-0000-4000-8000-000000000002";

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		isolate();
		server = AppDriver.startServer();
	}

	/**
	 * Screens of earlier tests stay registered with the process-wide LocalBroadcastManager (the host keeps
	 * its singleton between tests) and would answer this test's broadcasts against this test's server.
	 * ChatMessageDBManager keeps its helper and open database in statics too, in the first test's data
	 * directory: a chat opened later shows the earlier tests' messages and asks the server only for what is a
	 * second newer than those (ChatActivity.getMessageFromService), missing this test's messages when the
	 * earlier test wrote its last one in the same second. Only the first test's file gets every table (the app's
	 * DBManager opens it once per process), so this test's file gets them here: else a screen whose table helper
	 * opens first in a later test (the message box) finds the file at its version without its table.
	 */
	public static void isolate() throws Exception {
		java.lang.reflect.Field f = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		ChatMessageDBManager.closeDB();
		f = ChatMessageDBManager.class.getDeclaredField("mChatMessageDBHelper");
		f.setAccessible(true);
		f.set(null, null);
		new com.cloud.ls.sqlite.DatabaseHelper(RuntimeEnvironment.getApplication(), GlobalVar.LTOOLS_DB).getWritableDatabase().close();
		ChatMessageDBManager.getInstance(RuntimeEnvironment.getApplication()); // this test's table
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in and waits until home's hub connection has said userConnect (the hub answers with an access token). */
	public static CalendarActivity home(String account) throws Exception {
		GlobalVar.setOfficeToken(null);
		CalendarActivity home = AppDriver.login(account, "pass1234");
		AppDriver.waitUntil("hub connection of " + account, () -> GlobalVar.getOfficeToken() != null);
		return home;
	}

	public static List<String> texts(View view, List<String> out) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/** The texts of every row the list shows. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			texts(a.getView(i, null, list), out);
		}
		return out;
	}

	/** The host lists no running tasks; on a device the app's own task is there with its top screen. */
	public static void onTop(String activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), activity);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(java.util.Collections.singletonList(task));
	}

	@Test
	public void textReachesTheOtherUserThroughTheHubAndIsInTheHistoryWhenReopened() throws Exception {
		CalendarActivity linaHome = home("lina");
		home("zhangwei");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatWithLina(RuntimeEnvironment.getApplication())).setup().get();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("下午三点开会");
		chat.findViewById(R.id.btn_send).performClick();

		NotificationManager nm = (NotificationManager) linaHome.getSystemService(Context.NOTIFICATION_SERVICE);
		AppDriver.waitUntil("the chat notification at lina's home", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("张伟:下午三点开会", shadowOf(n).getContentText().toString());

		// lina (on her own device) taps the notification: LtoolsService ACTION 450 opens the conversation
		home("lina");
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(450, tap.getIntExtra("ACTION", 0));
		onTop(CalendarActivity.class.getName());
		Robolectric.buildService(LtoolsService.class, tap).create().startCommand(0, 1);
		ChatActivity reopened = DiscussionJobsTest.opened(ChatActivity.class);
		ListView list = reopened.findViewById(R.id.listview);
		AppDriver.waitUntil("the history", () -> rows(list).contains("下午三点开会"));
	}

	/** The chat the profile of lina opens (the address book hands the profile the employee as GetEntEmployeeInfo describes it). */
	static Intent chatWithLina(Context from) throws Exception {
		String found = new EmployeeInfoAccess().access(GlobalVar.getTokenWithDb(), LINA, GlobalVar.getEntUserId());
		Intent info = new Intent(from, EmployeeInfoActivity.class).putExtra("Employee", new Gson().fromJson(found, Employee.class));
		EmployeeInfoActivity profile = Robolectric.buildActivity(EmployeeInfoActivity.class, info).setup().get();
		profile.findViewById(R.id.btn_chat).performClick();
		return DiscussionJobsTest.started(ChatActivity.class);
	}

	static void linaWrites(StubServer server, String text) throws Exception {
		PushJobsTest.post(server, "AddDialogue", "{\"senderId\":\"" + LINA + "\",\"receiverId\":\"" + ZHANGWEI + "\",\"recId\":\""
				+ ZHANGWEI + "\",\"businessType\":13,\"msgKind\":0,\"message\":\"" + text + "\"}");
	}

	/** A message lina writes with a picture and text (kind 3, as the web client sends it) shows both parts in zhangwei's open chat. */
	@Test
	public void pictureWithTextShowsTheTextBesideThePicture() throws Exception {
		linaWrites(server, "到了吗");
		home("lina");
		CalendarActivity home = home("zhangwei");
		ListView list = Robolectric.buildActivity(ChatActivity.class, chatWithLina(home)).setup().get().findViewById(R.id.listview);
		AppDriver.waitUntil("the history", () -> rows(list).contains("到了吗"));
		int shown = list.getAdapter().getCount(); // the rows, the header and the footer: the picture takes the footer's place, the text follows
		PushJobsTest.post(server, "AddDialogue", "{\"senderId\":\"" + LINA + "\",\"receiverId\":\"" + ZHANGWEI + "\",\"recId\":\"" + ZHANGWEI
				+ "\",\"businessType\":13,\"msgKind\":3,\"message\":\"<img src=\\\"Files/Download?id=f1&ext=png\\\">看这张图\"}");
		List<com.google.gson.JsonObject> sent = server.stored("msg");
		// lina's client announces it on the hub, which pushes it to zhangwei
		home.sendBroadcast(new Intent("ltools.message.send.request").putExtra("type", 1).putExtra("id", sent.get(sent.size() - 1).get("ID").getAsString()));
		AppDriver.waitUntil("the picture and the text", () -> list.getAdapter().getCount() == shown + 2);
		assertEquals("看这张图", ((TextView) list.getAdapter().getView(shown, null, list).findViewById(R.id.tv_chatcontent)).getText().toString());
	}

	@Test
	public void emptyTextIsRefusedAndHistoryComesFromTheLocalTableWhenTheServerIsGone() throws Exception {
		linaWrites(server, "到了吗");
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		Intent open = chatWithLina(home);
		org.robolectric.android.controller.ActivityController<ChatActivity> first = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ListView list = first.get().findViewById(R.id.listview);
		AppDriver.waitUntil("the history", () -> rows(list).contains("到了吗"));
		List<String> before = rows(list);
		first.get().findViewById(R.id.btn_send).performClick();
		assertEquals(first.get().getString(R.string.toast_enter_message), ShadowToast.getTextOfLatestToast());
		assertEquals(before, rows(list));
		first.pause().stop().destroy();

		server.stop();
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ListView rows = again.findViewById(R.id.listview);
		assertTrue(rows(rows).contains("到了吗"));
		AppDriver.waitUntil("the failed fetch", () -> again.getString(R.string.toast_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void messageBoxCountsUnreadMessagesAndOpeningTheConversationClearsTheCount() throws Exception {
		linaWrites(server, "第一条");
		linaWrites(server, "第二条");
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		Intent menu = new Intent(home.getIntent()).setClass(home, MessageBoxActivity.class);
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class, menu).setup().get();
		ListView list = box.findViewById(R.id.lv_message);
		AppDriver.waitUntil("the conversation", () -> SysMessageJobsTest.row(list, "李娜:第二条") != null);
		View row = SysMessageJobsTest.row(list, "李娜:第二条");
		assertTrue(rows(list).contains("2"));
		row.performClick();
		assertTrue(!rows(list).contains("2"));
		ChatActivity chat = DiscussionJobsTest.opened(ChatActivity.class);
		ListView talk = chat.findViewById(R.id.listview);
		AppDriver.waitUntil("both messages", () -> rows(talk).contains("第一条") && rows(talk).contains("第二条"));

		// the box opened again shows the conversation from its table, and the server has nothing unread either
		MessageBoxActivity again = Robolectric.buildActivity(MessageBoxActivity.class, menu).setup().get();
		ListView list2 = again.findViewById(R.id.lv_message);
		assertTrue(rows(list2).contains("李娜:第二条"));
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(rows(list2).contains("李娜:第二条"));
		assertTrue(!rows(list2).contains("2"));

		// a conversation that came without RECID is stored, and clearing its count replaces its row
		BoxMessage noRecId = BoxMessage.getNewBoxMessage();
		noRecId.setID("box-no-recid");
		noRecId.setEE_ID(ZHANGWEI);
		noRecId.setTASKNAME("公告");
		BoxMessageDBManager table = BoxMessageDBManager.getInstance(again);
		table.saveBoxMessage(noRecId);
		table.clearMessageCount(noRecId);
		int stored = 0;
		for (BoxMessage m : table.loadFirstPage(ZHANGWEI)) {
			stored += "box-no-recid".equals(m.getID()) ? 1 : 0;
		}
		assertEquals(1, stored);
	}

	@Test
	public void fileChosenInThePickerIsUploadedAndIsInTheHistory() throws Exception {
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		Intent open = chatWithLina(home);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		java.io.File doc = new java.io.File(chat.getFilesDir(), "报价单.txt");
		java.nio.file.Files.write(doc.toPath(), "单价 12 元".getBytes("UTF-8"));
		chat.findViewById(R.id.iv_pic).performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(FileTabActivity.class.getName(), picker.getComponent().getClassName());
		shadowOf(chat).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra("path", doc.getAbsolutePath()));
		ListView list = chat.findViewById(R.id.listview);
		assertTrue(rows(list).contains("报价单.txt"));

		// once the upload is through the file is announced to the hub (send request of type 3), and the
		// conversation opened again lists it from the server
		AppDriver.waitUntil("the upload", () -> {
			for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("ltools.message.send.request".equals(b.getAction()) && b.getIntExtra("type", 0) == 3) {
					return true;
				}
			}
			return false;
		});
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		ListView history = again.findViewById(R.id.listview);
		AppDriver.waitUntil("the file in the history", () -> rows(history).contains("报价单"));
	}

	/** The names a member grid of the screen shows. */
	static List<String> grid(android.app.Activity a, int id) {
		android.widget.GridView g = a.findViewById(id);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			texts(g.getAdapter().getView(i, null, g), out);
		}
		return out;
	}

	@Test
	public void taskChatListsTheTaskPeopleAndReachesTheOtherMembersBox() throws Exception {
		PushJobsTest.post(server, "AddTask", "{\"emId\":\"" + LINA + "\",\"tempTask\":{\"ID\":\"t-weekly\",\"name\":\"整理周报\",\"T\":\"整理周报\"},"
				+ "\"executors\":\"" + ZHANGWEI + ",e0000003-0000-4000-8000-000000000003\"}");
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		TaskDetailActivityV2 task = Robolectric.buildActivity(TaskDetailActivityV2.class,
				new Intent(home, TaskDetailActivityV2.class).putExtra("TaskID", "t-weekly")).setup().get();
		AppDriver.waitUntil("the task", () -> {
			task.findViewById(R.id.btn_temp_task_chat).performClick();
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
					&& ChatActivity.class.getName().equals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
		});
		ChatActivity chat = DiscussionJobsTest.opened(ChatActivity.class);
		chat.findViewById(R.id.btn_more).performClick();
		TempTaskMembersActivity people = DiscussionJobsTest.opened(TempTaskMembersActivity.class);
		assertTrue(grid(people, R.id.gv_sponsor).contains("李娜"));
		assertTrue(grid(people, R.id.gv_executors).containsAll(java.util.Arrays.asList("张伟", "王芳")));

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("周五前交");
		chat.findViewById(R.id.btn_send).performClick();
		AppDriver.waitUntil("the send", () -> {
			for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("ltools.message.send.request".equals(b.getAction()) && b.getIntExtra("type", -1) == 0) {
					return true;
				}
			}
			return false;
		});

		CalendarActivity linaHome = AppDriver.login("lina", "pass1234");
		MessageBoxActivity box = Robolectric.buildActivity(MessageBoxActivity.class,
				new Intent(linaHome.getIntent()).setClass(linaHome, MessageBoxActivity.class)).setup().get();
		ListView list = box.findViewById(R.id.lv_message);
		AppDriver.waitUntil("the task conversation", () -> rows(list).contains("张伟:周五前交"));
		assertTrue(rows(list).contains("整理周报"));
	}
}
