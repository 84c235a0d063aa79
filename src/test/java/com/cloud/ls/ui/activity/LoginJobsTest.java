package com.cloud.ls.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.LtoolsApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import stubserver.StubServer;

/** J60 process start-up and J1 log in, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	private static final String HARBOR = "a1f0c2d4-0001-4e00-8000-000000000001";
	private static final String RIVERSIDE = "a1f0c2d4-0002-4e00-8000-000000000002";

	private StubServer server;
	private Context app;
	private ShadowApplication started;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		app = RuntimeEnvironment.getApplication();
		started = shadowOf(RuntimeEnvironment.getApplication());
		GlobalVar.setLogin(false); // a new process: the session flag lives in a static
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void applicationStartsUnderTheManifest() {
		assertTrue(app instanceof LtoolsApplication);
		assertSame(app, LtoolsApplication.getContext());
		assertNotNull(LtoolsApplication.getQueue());
		GlobalVar.setEntId("none");
		assertEquals(0, DBManager.getInstant(app).getEmplpyeeCountByEntId());
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.cloud");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void firstRunGoesThroughTheGuideToTheLoginForm() throws Exception {
		WSUrl.getInstance().setWS_URL(""); // a new process knows only the Web API address
		LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(first.isFinishing());
		Intent guide = started.getNextStartedActivity();
		assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());

		UserGuideActivity pages = Robolectric.buildActivity(UserGuideActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) pages.findViewById(R.id.vp_guide);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		AppDriver.waitUntil("last guide page", () -> pager.findViewById(R.id.btn_start) != null);
		pager.findViewById(R.id.btn_start).performClick();
		assertEquals(1, prefs().getInt("IS_FIRST_TIME", 0));
		Intent form = started.getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), form.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, form).setup().get();
		assertTrue(login.findViewById(R.id.btn_login).isShown());
		assertFalse(login.findViewById(R.id.edt_account).isShown()); // the cloud-disk part of the shared layout
		assertEquals(Splash.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
		// GetPara re-points the other addresses at the server that answered
		AppDriver.waitUntil("GetPara", () -> WSUrl.getInstance().getWS_URL().equals(server.baseUrl() + "Service/"));
	}

	@Test
	public void accountLoginOpensHomeWithTheUserKept() throws Exception {
		CalendarActivity home = AppDriver.login("zhangwei", "pass1234");
		assertNotNull(home);
		assertEquals("e0000001-0000-4000-8000-000000000001", GlobalVar.getEntUserId());
		assertEquals(HARBOR, GlobalVar.getEntId());
		assertEquals("张伟", GlobalVar.getName());
		assertTrue(GlobalVar.isLogin());
		SharedPreferences sp = prefs();
		assertEquals("zhangwei", sp.getString("name", ""));
		assertEquals("e0000001-0000-4000-8000-000000000001", sp.getString("EntUserId", ""));
		assertEquals(GlobalVar.getToken(), sp.getString("Token", ""));
		assertEquals(2, sp.getInt("AUTO_LOGIN", 0));
	}

	@Test
	public void mobileLoginAsksWhichEnterpriseAndSignsIntoTheChosenOne() throws Exception {
		LoginActivity login = form("13800000001", "pass1234");
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.waitUntil("enterprise choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = choice.getListView().getAdapter();
		assertEquals(2, items.getCount());
		int river = "河畔贸易有限公司".equals(items.getItem(0)) ? 0 : 1;
		assertEquals("河畔贸易有限公司", items.getItem(river));
		shadowOf(choice).clickOnItem(river);

		AppDriver.home();
		assertEquals("e0000006-0000-4000-8000-000000000006", GlobalVar.getEntUserId());
		assertEquals(RIVERSIDE, GlobalVar.getEntId());
		assertEquals(1, prefs().getInt("AUTO_LOGIN", 0));
		assertEquals(RIVERSIDE, prefs().getString("alid", ""));
	}

	@Test
	public void refusedLoginShowsWhyAndStaysOnTheForm() throws Exception {
		LoginActivity login = form("zhangwei", "wrong");
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.waitUntil("refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowAlertDialog.reset();
		((EditText) login.findViewById(R.id.et_discussion_name)).setText("nobody");
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.waitUntil("unknown user", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.toast_username_not_exist),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, prefs().getInt("AUTO_LOGIN", -1));
		assertNull(started.getNextStartedService());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void rememberedPasswordLogsInByItselfNextTime() throws Exception {
		LoginActivity login = form("lina", "pass1234");
		((CheckBox) login.findViewById(R.id.cb_remember_the_password)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		AppDriver.home();

		GlobalVar.setLogin(false); // the app is started again
		GlobalVar.setEntUserId("");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("pass1234", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
		AppDriver.home();
		assertEquals("e0000002-0000-4000-8000-000000000002", GlobalVar.getEntUserId());
	}

	@Test
	public void defaultPasswordLeadsToResetPassword() throws Exception {
		LoginActivity login = form("newbie", "123456");
		login.findViewById(R.id.btn_login).performClick();
		Intent[] reset = new Intent[1];
		AppDriver.waitUntil("ResetPasswordActivity", () -> {
			for (Intent i = started.getNextStartedActivity(); i != null; i = started.getNextStartedActivity()) {
				if (ResetPasswordActivity.class.getName().equals(i.getComponent().getClassName())) {
					reset[0] = i;
				}
			}
			return reset[0] != null;
		});
		assertEquals("e0000005-0000-4000-8000-000000000005", reset[0].getStringExtra("EmployeeID"));
		assertEquals("newbie", reset[0].getStringExtra("Name"));
		assertNull(started.getNextStartedService());
	}

	/** The login form after the guide was seen, with an account and password typed in. */
	private LoginActivity form(String account, String password) {
		prefs().edit().putInt("IS_FIRST_TIME", 1).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_discussion_name)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		return login;
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("Application", Context.MODE_PRIVATE);
	}
}
