package com.cloud.ls.ui.activity;

import static com.cloud.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.cloud.AppDriver;
import com.cloud.PhoneBook;
import com.cloud.R;
import com.cloud.ls.config.GlobalVar;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** J54 personal info and avatar, J55 settings, J56 update check, J57 invitations by SMS. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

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
		ReflectionHelpers.setField(android.telephony.SmsManager.getDefault(), "mSubId", SubscriptionManager.DEFAULT_SUBSCRIPTION_ID);
	}

	private static <T extends Activity> T open(Activity from, int row, Class<T> screen) throws Exception {
		from.findViewById(row).performClick();
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	private static void toastIs(String text) throws Exception {
		AppDriver.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private JsonObject stored(String kind, String id) {
		for (JsonObject o : server.stored(kind)) {
			if (id.equals(o.get("ID").getAsString())) {
				return o;
			}
		}
		return null;
	}

	// ---- J54 ----

	@Test
	public void personalInfoEditsComeBackOnReopeningAndAMalformedEmailIsRefused() throws Exception {
		Activity home = AppDriver.login("lina", "pass1234");
		Activity info = open(home, R.id.iv_avatar, UserInfoActivity.class);
		AppDriver.waitUntil("info loaded", () -> "lina@harbor.example".equals(text(info, R.id.et_email)));
		assertEquals("李娜", text(info, R.id.et_address));
		info.findViewById(R.id.btn_add).performClick();
		((EditText) info.findViewById(R.id.et_email)).setText("lina.harbor.example");
		info.findViewById(R.id.btn_add).performClick();
		toastIs(info.getString(R.string.email_is_not_correct));
		((EditText) info.findViewById(R.id.et_address)).setText("Wendy Wu");
		((EditText) info.findViewById(R.id.et_email)).setText("lina@river.example");
		((EditText) info.findViewById(R.id.et_qq_number)).setText("20002");
		info.findViewById(R.id.btn_add).performClick();
		toastIs(info.getString(R.string.saved_successfully));

		Activity again = open(home, R.id.iv_avatar, UserInfoActivity.class);
		AppDriver.waitUntil("saved info", () -> "lina@river.example".equals(text(again, R.id.et_email)));
		assertEquals("20002", text(again, R.id.et_qq_number));
		assertEquals("Wendy Wu", text(again, R.id.et_address));
		assertEquals("1988-03-12", text(again, R.id.et_date_of_birt));
	}

	@Test
	public void avatarPickedAndCroppedIsUploaded() throws Exception {
		Activity home = AppDriver.login("lina", "pass1234");
		Activity info = open(home, R.id.iv_avatar, UserInfoActivity.class);
		info.findViewById(R.id.rl_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap square = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", square));
		toastIs(info.getString(R.string.toast_update_profile_ok));
		String face = stored("emp", LINA).get("Face").getAsString();
		assertTrue(face, face.matches("[0-9a-f-]{36}"));
	}

	// ---- J55 ----

	@Test
	public void settingsKeepTheVoiceSwitchClearTheCacheAndSetTheLanguage() throws Exception {
		Activity home = AppDriver.login("zhangwei", "pass1234");
		Activity settings = open(home, R.id.rl_settings, SystemSettingAvtivity.class);
		CompoundButton voice = (CompoundButton) settings.findViewById(R.id.mCheckSwithcButton);
		assertTrue(voice.isChecked());
		voice.setChecked(false);
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(app.getSharedPreferences("Application", Context.MODE_PRIVATE).getBoolean("isVocie", true));

		File cached = new File(GlobalVar.LTOOLS_DIR, "old.jpg");
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[4096]);
		}
		settings.findViewById(R.id.rl_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toastIs("缓存清理完成,保留必要的空文件夹");
		assertFalse(cached.exists());
		AppDriver.serve(460);

		Activity language = open(settings, R.id.rl_language_settings, LanguageSettingsActivity.class);
		ListView rows = (ListView) language.findViewById(R.id.lv_language);
		rows.getAdapter().getView(1, null, rows).performClick();
		language.findViewById(R.id.btn_done).performClick();
		assertEquals("en", app.getSharedPreferences("Application", Context.MODE_PRIVATE).getString("Language", ""));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("language set", language::isFinishing);

		Activity reopened = open(home, R.id.rl_settings, SystemSettingAvtivity.class);
		assertFalse(((CompoundButton) reopened.findViewById(R.id.mCheckSwithcButton)).isChecked());
		Activity help = open(reopened, R.id.rl_help, SystemHelpAvtivity.class);
		String page = shadowOf((WebView) help.findViewById(R.id.web_help)).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://127.0.0.1:" + server.port()));
		open(reopened, R.id.rl_about, AboutActivity.class);
	}

	// ---- J56 ----

	@Test
	public void aNewerServerVersionIsOfferedAndOpensTheDownload() throws Exception {
		server.stored("app").get(0).addProperty("VersionNo", "1.2");
		Activity home = AppDriver.login("zhangwei", "pass1234");
		AlertDialog onHome = offered(null, "1.2");
		onHome.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Activity settings = open(home, R.id.rl_settings, SystemSettingAvtivity.class);
		settings.findViewById(R.id.rl_check_update).performClick();
		offered(onHome, "1.2").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		new File(GlobalVar.LTOOLS_DIR).mkdirs();
		Robolectric.buildActivity(UpdateActivity.class, started(settings, UpdateActivity.class)).setup();
		// the package comes whole from the stand-in (its path is logged on a finished download), but it is not one
		// signed like this app, so it is deleted and refused
		toastIs("下载失败");
		String apk = GlobalVar.LTOOLS_DIR + "Ltools.apk";
		assertTrue(ShadowLog.getLogsForTag("Ltools").stream().anyMatch(l -> apk.equals(l.msg)));
		assertFalse(new File(apk).exists());
	}

	/** Waits for an update offer (a dialog other than the one before) naming the version. */
	private static AlertDialog offered(AlertDialog before, String version) throws Exception {
		AppDriver.waitUntil("update " + version + " offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != before
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("新版本" + version));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void anEqualServerVersionIsNotOffered() throws Exception {
		Activity home = AppDriver.login("zhangwei", "pass1234");
		Activity settings = open(home, R.id.rl_settings, SystemSettingAvtivity.class);
		settings.findViewById(R.id.rl_check_update).performClick();
		String latest = settings.getString(R.string.toast_latest_version);
		AppDriver.waitUntil("up to date", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& latest.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
	}

	// ---- J57 ----

	private Activity popularize() throws Exception {
		PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		book.add("李娜", "13800000002");
		book.add("周杰", "139 0000 1111");
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		// a phone with a SIM: the SMS manager speaks for subscription 1 (the host has no SMS service to ask)
		ReflectionHelpers.setField(android.telephony.SmsManager.getDefault(), "mSubId", 1);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		Activity home = AppDriver.login("zhangwei", "pass1234");
		Activity invite = open(home, R.id.rl_popularize, PopularizeActivity.class);
		ListView contacts = (ListView) invite.findViewById(R.id.lv_contact);
		AppDriver.waitUntil("contacts", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
		return invite;
	}

	@Test
	public void inviteAContactBySms() throws Exception {
		Activity invite = popularize();
		ListView contacts = (ListView) invite.findViewById(R.id.lv_contact);
		contacts.getAdapter().getView(1, null, contacts).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(ask).getMessage()).contains("周杰(139 0000 1111)"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toastIs(invite.getString(R.string.alert_invite_ok));
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900001111", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().startsWith("张伟" + invite.getString(R.string.msg_invited) + "海港物流有限公司 http://"));
		assertEquals("周杰", server.stored("popularize").get(0).get("name").getAsString());
	}

	@Test
	public void aFriendAddedByHandIsInvitedOnceTheNumberIsValid() throws Exception {
		Activity invite = popularize();
		Activity add = open(invite, R.id.btn_add, InviteFriendAddActivity.class);
		((EditText) add.findViewById(R.id.et_tel)).setText("1390000222");
		((EditText) add.findViewById(R.id.et_name)).setText("吴昊");
		add.findViewById(R.id.btn_done).performClick();
		toastIs("请输入正确的手机号码");
		((EditText) add.findViewById(R.id.et_tel)).setText("13900002222");
		add.findViewById(R.id.btn_done).performClick();
		assertTrue(add.isFinishing());
		shadowOf(invite).receiveResult(new Intent(invite, InviteFriendAddActivity.class), shadowOf(add).getResultCode(),
				shadowOf(add).getResultIntent());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toastIs(invite.getString(R.string.alert_invite_ok));
		assertEquals("13900002222", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void aContactWhoIsAlreadyAMemberIsNotInvited() throws Exception {
		Activity invite = popularize();
		ListView contacts = (ListView) invite.findViewById(R.id.lv_contact);
		contacts.getAdapter().getView(0, null, contacts).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitUntil("member notice", () -> ShadowAlertDialog.getLatestAlertDialog() != ask
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("李娜"));
		assertTrue(server.stored("popularize").isEmpty());
	}
}
