package com.cloud.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.bean.CloudUser;
import com.cloud.bean.FileItem;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J61: the cloud disk (com.cloud.ui) against the stand-in's ClientWebService and a real FTP server. */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubServer server;
	private FtpServer ftp;
	private File ftpHome;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		ftpHome = tmp.newFolder("ftp");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("cloud"); // the seeded ftp record's account
		user.setPassword("cloud");
		user.setHomeDirectory(ftpHome.getAbsolutePath());
		user.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		server.cloudFtp(port, ftpHome);
		// on Wi-Fi, so uploads and downloads go without the mobile-data prompt
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
						ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
	}

	@After
	public void tearDown() {
		ftp.stop();
		server.stop();
	}

	/** Through the form: the server-address dialog points the app at the stand-in; then the account and password are sent. */
	private LoginActivity login(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(login.findViewById(R.id.et_discussion_name).isShown());
		tap(login, "服务器设置");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		login.etInput.setText(server.baseUrl());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server.baseUrl(), login.getSharedPreferences("ymcloud_login_config", Context.MODE_PRIVATE).getString("hosturl", ""));
		((EditText) login.findViewById(R.id.edt_account)).setText(account);
		((EditText) login.findViewById(R.id.edt_password)).setText(password);
		tap(login, "显示密码");
		assertTrue(((EditText) login.findViewById(R.id.edt_password)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		tap(login, "登录");
		return login;
	}

	/** Taps the shown view with this text. */
	private static void tap(LoginActivity login, String text) {
		ArrayList<View> found = new ArrayList<>();
		login.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown()) {
				v.performClick();
				return;
			}
		}
		fail("no " + text + " shown");
	}

	private static void waitToast(String text) throws Exception {
		AppDriver.waitUntil("toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
				() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The file list on screen: the opened folder, else the pager's root list. */
	private static ListView shown(MainActivity main) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.rl_files);
		return (ListView) (f != null ? f.getView() : main.findViewById(R.id.vp_content)).findViewById(R.id.lv_files);
	}

	private static int row(ListView list, String name) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (name.equals(((FileItem) list.getAdapter().getItem(i)).fileName)) {
				return i;
			}
		}
		return -1;
	}

	private static View rowView(ListView list, String name) {
		int i = row(list, name);
		assertTrue(name + " listed", i >= 0);
		return list.getAdapter().getView(i, null, list);
	}

	private static void tapRow(ListView list, String name) {
		View v = rowView(list, name);
		list.performItemClick(v, row(list, name), row(list, name));
	}

	/** A popup menu entry: the row's "more" icon opens the file menu, the bar's "more" the folder menu. */
	private static void menu(View opener, int entry) {
		opener.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(entry).performClick();
	}

	/** The name dialog a menu entry opened: type the name and confirm. */
	private static void answer(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(1111)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View operate(ListView list, String name) {
		View row = rowView(list, name);
		return ((android.view.ViewGroup) row).getChildAt(((android.view.ViewGroup) row).getChildCount() - 1);
	}

	private JsonObject stored(String kind, String key, String value) {
		for (JsonObject o : server.stored(kind)) {
			if (o.has(key) && value.equals(o.get(key).getAsString())) {
				return o;
			}
		}
		return null;
	}

	private static MainActivity mainScreen(LoginActivity login) throws Exception {
		AppDriver.waitUntil("the cloud disk's main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, started).setup().get();
	}

	/** The opened folder's screen. */
	private static View opened(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.rl_files).getView();
	}

	/** Upload ▸ the picker (storage root) ▸ the file; the pick goes back to the main screen. */
	private static void upload(MainActivity main, File local) throws Exception {
		opened(main).findViewById(R.id.ll_upload).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		SelectFileActivity picker = Robolectric.buildActivity(SelectFileActivity.class, pick).setup().get();
		tapRow((ListView) picker.findViewById(R.id.lv_filelist), local.getName());
		assertTrue(picker.isFinishing());
		shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void userBrowsesMakesAFolderUploadsDownloadsRenamesAndDeletesAFile() throws Exception {
		MainActivity main = mainScreen(login("zhangwei", "pass1234"));
		ListView disks = shown(main);
		AppDriver.waitUntil("the disks", () -> row(disks, "共享网盘(S)") >= 0 && row(disks, "个人网盘(P)") >= 0);
		tapRow(disks, "共享网盘(S)");
		AppDriver.waitUntil("the opened disk", () -> shown(main) != disks);

		// new folder
		menu(opened(main).findViewById(R.id.ll_more), R.id.tv_more_new_folder);
		answer("合同");
		AppDriver.waitUntil("the new folder listed", () -> row(shown(main), "合同") >= 0);
		assertEquals("disk-2", stored("folder", "foldername", "合同").get("diskid").getAsString());

		// upload: the file goes by FTP under a new name and is recorded under its own
		byte[] content = "季度报表 Q3".getBytes(StandardCharsets.UTF_8);
		File local = new File(Environment.getExternalStorageDirectory(), "report.txt");
		Files.write(local.toPath(), content);
		upload(main, local);
		waitToast("上传成功");
		AppDriver.waitUntil("the uploaded file listed", () -> row(shown(main), "report.txt") >= 0);
		JsonObject record = stored("cfile", "filename", "report.txt");
		File onFtp = new File(ftpHome, record.get("savepath").getAsString());
		assertArrayEquals(content, Files.readAllBytes(onFtp.toPath()));
		assertEquals(String.valueOf(content.length), record.get("filesize").getAsString());

		// download over HTTP into the user's folder
		tapRow(shown(main), "report.txt");
		waitToast("report.txt下载完成");
		File copy = new File(CloudUser.getUserDataDir(), "共享网盘(S)/report.txt");
		assertArrayEquals(content, Files.readAllBytes(copy.toPath()));

		// rename
		menu(operate(shown(main), "report.txt"), R.id.tv_file_edit);
		answer("三季度报表.txt");
		AppDriver.waitUntil("the new name listed", () -> row(shown(main), "三季度报表.txt") >= 0);

		// delete, after confirming
		menu(operate(shown(main), "三季度报表.txt"), R.id.tv_file_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("the file gone", () -> row(shown(main), "三季度报表.txt") < 0);
		assertTrue(server.stored("cfile").isEmpty());
	}

	@Test
	public void openingAndRefreshingADiskAsksTheServerOffTheUiThread() throws Exception {
		MainActivity main = mainScreen(login("zhangwei", "pass1234"));
		ListView disks = shown(main);
		AppDriver.waitUntil("the disks", () -> row(disks, "共享网盘(S)") >= 0);
		// each request asks for its proxy on the thread that makes it; a device refuses those of the UI thread
		ProxySelector system = ProxySelector.getDefault();
		List<String> onUiThread = new ArrayList<>();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					onUiThread.add(uri.getPath());
				}
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				system.connectFailed(uri, sa, e);
			}
		});
		try {
			tapRow(disks, "共享网盘(S)");
			AppDriver.waitUntil("the opened disk listed", () -> shown(main) != disks && shown(main).getAdapter() != null);
			Object listed = shown(main).getAdapter();
			opened(main).findViewById(R.id.ll_refresh_files).performClick();
			AppDriver.waitUntil("the disk listed again", () -> shown(main).getAdapter() != listed);
		} finally {
			ProxySelector.setDefault(system);
		}
		assertEquals("[]", onUiThread.toString());
	}

	@Test
	public void noFolderAtTheRootAndNoUploadToAShareDiskWithoutTheRight() throws Exception {
		MainActivity main = mainScreen(login("zhangwei", "pass1234"));
		ListView disks = shown(main);
		AppDriver.waitUntil("the disks and their rights", () -> row(disks, "个人网盘(P)") >= 0
				&& FileItem.findDisk("disk-1").power == 7);
		menu(main.findViewById(R.id.ll_more), R.id.tv_more_new_folder);
		waitToast("根目录不能添加");

		// disk P is shared (type 1); its right 7 covers folders (1, 2, 4), not uploads (8)
		tapRow(disks, "个人网盘(P)");
		AppDriver.waitUntil("the opened disk", () -> shown(main) != disks);
		File local = new File(Environment.getExternalStorageDirectory(), "plan.txt");
		Files.write(local.toPath(), "plan".getBytes(StandardCharsets.UTF_8));
		upload(main, local);
		waitToast("没有权限上传");
		assertTrue(server.stored("cfile").isEmpty());
		assertEquals(0, ftpHome.list().length);
	}

	@Test
	public void withWifiOnButNotConnectedAnUploadAsksFirst() throws Exception {
		// Wi-Fi is switched on but joined to no network: the phone is on mobile data
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
						ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
		MainActivity main = mainScreen(login("zhangwei", "pass1234"));
		ListView disks = shown(main);
		AppDriver.waitUntil("the disks", () -> row(disks, "共享网盘(S)") >= 0);
		tapRow(disks, "共享网盘(S)");
		AppDriver.waitUntil("the opened disk", () -> shown(main) != disks);
		File local = new File(Environment.getExternalStorageDirectory(), "report.txt");
		Files.write(local.toPath(), "季度报表 Q3".getBytes(StandardCharsets.UTF_8));
		upload(main, local);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("文件较大，确定上传吗？", shadowOf(ask).getTitle().toString());
		assertEquals(0, ftpHome.list().length);
	}

	@Test
	public void aWrongPasswordIsRefusedAndARightOneIsRememberedForTheNextStart() throws Exception {
		LoginActivity wrong = login("zhangwei", "wrong");
		waitToast(wrong.getString(R.string.msg_loginfailure));
		assertEquals(null, shadowOf(wrong).getNextStartedActivity());

		mainScreen(login("zhangwei", "pass1234"));
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("zhangwei", ((EditText) again.findViewById(R.id.edt_account)).getText().toString());
		mainScreen(again); // logs in by itself
	}
}
