package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.api.PasswordReget;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.service.LtoolsService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** J2 forgotten password, J3 enterprise registration, J4 password change (forced and voluntary), J5 forced offline. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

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

	/** The login form as the launcher opens it, once its GetPara reply has pointed the SOAP services at the stand-in. */
	private LoginActivity openLogin(String name, String password) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("Application", Context.MODE_PRIVATE).edit().putInt("IS_FIRST_TIME", 1).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.cloud");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		AppDriver.waitUntil("GetPara", () -> WSUrl.getInstance().getWS_URL().startsWith(server.baseUrl()));
		((EditText) login.findViewById(R.id.et_discussion_name)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		return login;
	}

	private static AlertDialog dialogAfter(AlertDialog before) throws Exception {
		AppDriver.waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	private static void toastIs(int res) throws Exception {
		String text = RuntimeEnvironment.getApplication().getString(res);
		AppDriver.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- J2 ----

	@Test
	public void forgottenPasswordByMobileNumberSendsANewPasswordThatLogsIn() throws Exception {
		LoginActivity login = openLogin("13800000001", "");
		login.findViewById(R.id.tv_forget_password).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog chooser = dialogAfter(confirm);
		assertEquals("海港物流有限公司", String.valueOf(shadowOf(chooser).getItems()[0]));
		assertEquals("河畔贸易有限公司", String.valueOf(shadowOf(chooser).getItems()[1]));
		shadowOf(chooser).clickOnItem(0);
		AlertDialog sent = dialogAfter(chooser);
		assertTrue(message(sent), message(sent).contains("13800000001"));
		List<String> sms = server.sms("13800000001");
		assertEquals(1, sms.size());
		assertNotNull(AppDriver.login("zhangwei", sms.get(0)));
	}

	@Test
	public void anEnterpriseThatValidatesPhonesSendsACaptchaAndKeepsThePassword() throws Exception {
		server.stored("ent").get(1).addProperty("IsNeedValidate", true);
		LoginActivity login = openLogin("13800000001", "");
		login.findViewById(R.id.tv_forget_password).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog chooser = dialogAfter(confirm);
		assertEquals("河畔贸易有限公司", String.valueOf(shadowOf(chooser).getItems()[1]));
		shadowOf(chooser).clickOnItem(1);
		AlertDialog sent = dialogAfter(chooser);
		assertTrue(message(sent), message(sent).contains("13800000001"));
		assertEquals(1, server.sms("13800000001").size());
		assertEquals("pass1234", server.stored("emp").stream().filter(e -> e.get("LoginName").getAsString().equals("chenjing"))
				.findFirst().get().get("Password").getAsString());
	}

	@Test
	public void forgottenPasswordByAccountNameNeedsNoEnterpriseChoiceAndAnUnknownNameIsRefused() throws Exception {
		LoginActivity login = openLogin("wangfang", "");
		login.findViewById(R.id.tv_forget_password).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog sent = dialogAfter(confirm);
		assertTrue(message(sent), message(sent).contains("13800000003"));
		assertEquals(1, server.sms("13800000003").size());
		// the same request through the blocking SOAP call
		String again = new PasswordReget(null).getPassword("wangfang", "");
		assertTrue(again, again.contains("13800000003"));
		assertEquals(2, server.sms("13800000003").size());

		((EditText) login.findViewById(R.id.et_discussion_name)).setText("nobody");
		login.findViewById(R.id.tv_forget_password).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("refusal", () -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- J3 ----

	@Test
	public void registeredEnterpriseAdministratorLogsInAndMustChangeThePassword() throws Exception {
		LoginActivity login = openLogin("", "");
		login.findViewById(R.id.tv_register).performClick();
		Activity register = Robolectric.buildActivity(EnterpriseRegisterActivity.class, started(login, EnterpriseRegisterActivity.class))
				.setup().get();
		((EditText) register.findViewById(R.id.et_register_way)).setText("1391234567");
		((EditText) register.findViewById(R.id.et_short_name)).setText("新港航运");
		((EditText) register.findViewById(R.id.et_contact)).setText("周敏");
		register.findViewById(R.id.btn_done).performClick();
		toastIs(R.string.toast_check_number);
		((EditText) register.findViewById(R.id.et_register_way)).setText("13912345678");
		register.findViewById(R.id.btn_done).performClick();
		AlertDialog done = dialogAfter(null);
		assertEquals(register.getString(R.string.toast_successful_registration), message(done));
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("back to login", register::isFinishing);

		LoginActivity again = openLogin("13912345678", "123456");
		again.findViewById(R.id.btn_login).performClick();
		Intent reset = started(again, ResetPasswordActivity.class);
		assertEquals("13912345678", reset.getStringExtra("Name"));
	}

	@Test
	public void aTakenEnterpriseNameIsRegisteredOnlyAfterConfirming() throws Exception {
		LoginActivity login = openLogin("", "");
		login.findViewById(R.id.tv_register).performClick();
		Activity register = Robolectric.buildActivity(EnterpriseRegisterActivity.class, started(login, EnterpriseRegisterActivity.class))
				.setup().get();
		((EditText) register.findViewById(R.id.et_register_way)).setText("13912340000");
		((EditText) register.findViewById(R.id.et_short_name)).setText("海港物流有限公司");
		((EditText) register.findViewById(R.id.et_contact)).setText("钱多");
		register.findViewById(R.id.btn_done).performClick();
		AlertDialog exists = dialogAfter(null);
		assertEquals(register.getString(R.string.toast_already_exists), message(exists));
		assertEquals(0, server.stored("emp").stream().filter(e -> e.get("MobilePhone").getAsString().equals("13912340000")).count());
		exists.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog done = dialogAfter(exists);
		assertEquals(register.getString(R.string.toast_successful_registration), message(done));
		assertEquals(1, server.stored("emp").stream().filter(e -> e.get("MobilePhone").getAsString().equals("13912340000")).count());
	}

	// ---- J4 ----

	@Test
	public void forcedChangeAfterTheInitialPasswordThenTheNewOneLogsIn() throws Exception {
		LoginActivity login = openLogin("newbie", "123456");
		login.findViewById(R.id.btn_login).performClick();
		Activity reset = Robolectric.buildActivity(ResetPasswordActivity.class, started(login, ResetPasswordActivity.class))
				.setup().get();
		((EditText) reset.findViewById(R.id.et_password_1)).setText("fresh789");
		((EditText) reset.findViewById(R.id.et_password_2)).setText("fresh780");
		reset.findViewById(R.id.btn_done).performClick();
		toastIs(R.string.toast_password_not_identical);
		((EditText) reset.findViewById(R.id.et_password_2)).setText("fresh789");
		reset.findViewById(R.id.btn_done).performClick();
		AppDriver.waitUntil("saved", reset::isFinishing);
		toastIs(R.string.toast_save_ok);
		assertNotNull(AppDriver.login("newbie", "fresh789"));
	}

	@Test
	public void voluntaryChangeFromPersonalInfoChecksTheOldPassword() throws Exception {
		Activity home = AppDriver.login("lina", "pass1234");
		home.findViewById(R.id.iv_avatar).performClick();
		Activity info = Robolectric.buildActivity(UserInfoActivity.class, started(home, UserInfoActivity.class)).setup().get();
		info.findViewById(R.id.btn_changepassword).performClick();
		Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, started(info, ChangePasswordActivity.class))
				.setup().get();
		((EditText) change.findViewById(R.id.et_originalPassword)).setText("wrong999");
		((EditText) change.findViewById(R.id.et_newlPassword)).setText("linaNew1");
		((EditText) change.findViewById(R.id.et_yesnewlPassword)).setText("linaNew1");
		change.findViewById(R.id.btn_determinepassword).performClick();
		toastIs(R.string.old_password_wrong);
		((EditText) change.findViewById(R.id.et_originalPassword)).setText("pass1234");
		change.findViewById(R.id.btn_determinepassword).performClick();
		started(change, LoginActivity.class);
		toastIs(R.string.change_password_successfully);
		assertNotNull(AppDriver.login("lina", "linaNew1"));
	}

	// ---- J5 ----

	private static final String ZHANGWEI = "e0000001-0000-4000-8000-000000000001";

	/** Another phone signs the same user in to the chat hub, as the app does after a login (userConnect). */
	private void otherPhoneConnects(String eeId) throws Exception {
		String hub = server.baseUrl() + "signalr/hubs/";
		String token = new JSONObject(http(hub + "negotiate?clientProtocol=1.5", null)).getString("ConnectionToken");
		String q = "?transport=longPolling&connectionToken=" + URLEncoder.encode(token, "UTF-8");
		http(hub + "connect" + q, "");
		String call = "{\"H\":\"chatHub\",\"M\":\"userConnect\",\"A\":[\"" + eeId + "\",\"\",\"\",\"other-phone\"],\"I\":\"0\"}";
		http(hub + "send" + q, "data=" + URLEncoder.encode(call, "UTF-8"));
	}

	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(readAll(in), StandardCharsets.UTF_8);
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** Home kicked off by a login elsewhere: the service opens the offline prompt (ACTION 20). */
	private Activity forcedOffline() throws Exception {
		AppDriver.login("zhangwei", "pass1234");
		AppDriver.waitUntil("home on the hub", () -> server.online(ZHANGWEI));
		otherPhoneConnects(ZHANGWEI);
		AppDriver.serve(20);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent dialog = app.getNextStartedActivity();
		while (dialog != null && !DialogActivity.class.getName().equals(dialog.getComponent().getClassName())) {
			dialog = app.getNextStartedActivity();
		}
		assertNotNull("DialogActivity started", dialog);
		return Robolectric.buildActivity(DialogActivity.class, dialog).setup().get();
	}

	@Test
	public void forcedOfflineByALoginElsewhereThenLoggingInAgain() throws Exception {
		Activity prompt = forcedOffline();
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(prompt.getString(R.string.tv_forced_offline), String.valueOf(shadowOf(offline).getTitle()));
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("logged in again", prompt::isFinishing);
		assertTrue(GlobalVar.isLogin());
		assertEquals(ZHANGWEI, GlobalVar.getEntUserId());
	}

	@Test
	public void offlinePromptRepeatsAfterAWrongPasswordAndSwitchingAccountReturnsToLogin() throws Exception {
		Activity prompt = forcedOffline();
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) offline.findViewById(R.id.et_password)).setText("changed0");
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog again = dialogAfter(offline);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// switching hands ACTION 19 (login form) and then 874 to the service on the same intent object, which the
		// host records by reference, so only the outcome on this screen is checked
		AppDriver.waitUntil("closed", prompt::isFinishing);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == again);
		assertEquals(0, prompt.getSharedPreferences("Application", Context.MODE_PRIVATE).getInt("AUTO_LOGIN", -1));
	}
}
