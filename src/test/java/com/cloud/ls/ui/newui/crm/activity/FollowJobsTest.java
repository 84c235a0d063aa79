package com.cloud.ls.ui.newui.crm.activity;

import static com.cloud.AppDriver.started;
import static com.cloud.ls.ui.newui.crm.activity.CrmScreens.choose;
import static com.cloud.ls.ui.newui.crm.activity.CrmScreens.field;
import static com.cloud.ls.ui.newui.crm.activity.CrmScreens.rows;
import static com.cloud.ls.ui.newui.crm.activity.CrmScreens.shown;
import static com.cloud.ls.ui.newui.crm.activity.CrmScreens.tab;
import static com.cloud.ls.ui.newui.crm.activity.CrmScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.PhoneListenerService;
import com.cloud.ls.bean.CustomerCallRec;
import com.cloud.ls.bean.CustomerDBService;
import com.cloud.ls.bean.CustomerFollowItem;
import com.cloud.ls.ui.activity.CalendarActivity;
import com.cloud.ls.ui.activity.CustomerFollowListActivity;
import com.cloud.ls.ui.activity.PersonCustomerAddActivity;
import com.cloud.ls.ui.newui.crm.bean.NewCRMCustomerItem;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;
import com.cloud.ls.ui.activity.SendMessageFollowAddActivity;
import com.cloud.ls.ui.newui.crm.fragment.NewContactsFragmentPager;
import com.cloud.ls.ui.newui.crm.fragment.NewFollowRecordFragmentPager;
import com.cloud.ls.ui.newui.crm.fragment.NewPersonCustomerFragmentPager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Customer jobs J43-J47: calls, SMS and follow-ups, statistics, the older customer screens. */
@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {

	private StubServer server;
	private CalendarActivity home;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		home = AppDriver.login("zhangwei", "pass1234");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Personal tab ▸ row ▸ "add follow-up": the follow-up screen as the tab starts it. */
	private Activity followFromPersonTab(NewPersonCustomerFragmentPager person) throws Exception {
		rows(person.getView(), R.id.lv_follow).get(0).performClick();
		choose(person.getActivity(), R.string.operation_customer_follow_add);
		return Robolectric.buildActivity(NewCustomerFollowAddActivity.class, started(person.getActivity(), NewCustomerFollowAddActivity.class)).setup().get();
	}

	/** Taps the way field until the ways have come (the first tap fetches them), then ticks one and confirms. */
	private static void pickWay(final Activity follow, String way) throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AppDriver.waitUntil("follow ways", () -> {
			follow.findViewById(R.id.et_follow_way).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != before;
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(java.util.Arrays.asList(shadowOf(d).getItems()).indexOf(way));
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** J45: two follow-ups (face-to-face and phone, then the default face-to-face) saved and read back in the history and detail. */
	@Test
	public void followUpsRecordedAndReadBack() throws Exception {
		CrmScreens.addPersonCustomer(home, "韩梅梅", "13911112222");
		NewPersonCustomerFragmentPager person = tab(home, 1);
		AppDriver.waitUntil("personal row", () -> rows(person.getView(), R.id.lv_follow).size() == 1);

		final Activity first = followFromPersonTab(person);
		first.findViewById(R.id.btn_add).performClick();
		assertEquals(first.getString(R.string.toast_complete_follow_case), ShadowToast.getTextOfLatestToast());
		type(first, R.id.et_follow_case, "电话沟通报价");
		// the default way stays ticked: face-to-face (code 1) and phone (code 2)
		pickWay(first, "电话");
		assertEquals("面谈,电话", field(first, R.id.et_follow_way));
		type(first, R.id.et_next_follow_date, "2000-01-01 09:00");
		first.findViewById(R.id.btn_add).performClick();
		assertEquals(first.getString(R.string.toast_wrong_time), ShadowToast.getTextOfLatestToast());
		type(first, R.id.et_next_follow_date, "");
		first.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("first follow-up saved", () -> first.isFinishing());

		final Activity second = followFromPersonTab(person);
		assertEquals("面谈", field(second, R.id.et_follow_way));
		type(second, R.id.et_follow_case, "上门演示");
		second.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("second follow-up saved", () -> second.isFinishing());

		// the follow records tab lists both, newest first
		final NewFollowRecordFragmentPager records = tab(home, 3);
		AppDriver.waitUntil("follow records tab", () -> rows(records.getView(), R.id.lv_follow).size() == 2);
		String tabList = shown(records.getView(), R.id.lv_follow);
		assertTrue(tabList, tabList.indexOf("上门演示") >= 0 && tabList.indexOf("上门演示") < tabList.indexOf("电话沟通报价"));

		// the row now offers the follow-up history
		final NewPersonCustomerFragmentPager again = tab(home, 1);
		AppDriver.waitUntil("personal row", () -> rows(again.getView(), R.id.lv_follow).size() == 1);
		rows(again.getView(), R.id.lv_follow).get(0).performClick();
		choose(again.getActivity(), R.string.operation_new_checked_follow);
		final Activity history = Robolectric.buildActivity(NewFollowListActivity.class, started(again.getActivity(), NewFollowListActivity.class)).setup().get();
		AppDriver.waitUntil("history rows", () -> rows(history.getWindow().getDecorView(), R.id.lv_follow).size() == 2);
		String list = shown(history.getWindow().getDecorView(), R.id.lv_follow);
		assertTrue(list, list.indexOf("上门演示") >= 0 && list.indexOf("上门演示") < list.indexOf("电话沟通报价"));

		rows(history.getWindow().getDecorView(), R.id.lv_follow).get(1).performClick();
		Activity detail = Robolectric.buildActivity(NewCustomerFollowAddActivity.class, started(history, NewCustomerFollowAddActivity.class)).setup().get();
		assertEquals("电话沟通报价", field(detail, R.id.et_follow_case));
		assertEquals("面谈,电话", field(detail, R.id.et_follow_way));
		assertFalse(detail.findViewById(R.id.et_follow_case).isEnabled());

		// with the server gone, a pull-down fails: the pull ends
		server.stop();
		PullToRefreshListView pull = (PullToRefreshListView) history.findViewById(R.id.lv_follow);
		CrmScreens.pullDown(pull);
		assertTrue(pull.getScrollY() < 0);
		AppDriver.waitUntil("the pull to end", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return pull.getScrollY() == 0;
		});
	}

	/** Contacts tab ▸ the contact's row, then the operation with that label. */
	private NewContactsFragmentPager contactOperation(int label) throws Exception {
		final NewContactsFragmentPager contacts = tab(home, 2);
		AppDriver.waitUntil("contact row", () -> rows(contacts.getView(), R.id.lv_contacts).size() == 1);
		rows(contacts.getView(), R.id.lv_contacts).get(0).performClick();
		choose(contacts.getActivity(), label);
		return contacts;
	}

	/**
	 * The phone's SMS service, which Robolectric's host lacks: SmsManager.getDefault().divideMessage asks it for the
	 * preferred subscription; the send itself is Robolectric's (ShadowSmsManager).
	 */
	private static void smsService() throws Exception {
		Class<?> sms = Class.forName("com.android.internal.telephony.ISms");
		final Binder binder = new Binder();
		Object service = Proxy.newProxyInstance(sms.getClassLoader(), new Class<?>[] { sms }, (proxy, m, args) -> {
			if (m.getName().equals("asBinder")) {
				return binder;
			}
			Class<?> t = m.getReturnType();
			return t == int.class ? 1 : t == boolean.class ? false : t == long.class ? 0L : null;
		});
		binder.attachInterface((IInterface) service, sms.getName());
		ShadowServiceManager.addBinderService("isms", sms.asSubclass(IInterface.class), (IInterface) service);
	}

	/** J44: an SMS to the contact (an empty text refused); once the radio reports it sent, it is logged as a follow-up. */
	@Test
	public void smsSentIsLoggedAsFollowUp() throws Exception {
		smsService();
		CrmScreens.addPersonCustomer(home, "韩梅梅", "13911112222");
		NewContactsFragmentPager contacts = contactOperation(R.string.operation_contact_message);
		final Activity sms = Robolectric.buildActivity(SendMessageFollowAddActivity.class,
				started(contacts.getActivity(), SendMessageFollowAddActivity.class)).setup().get();
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals(sms.getString(R.string.toast_input_content), ShadowToast.getTextOfLatestToast());

		type(sms, R.id.et_message, "新品资料已发送，请查收");
		sms.findViewById(R.id.btn_send).performClick();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13911112222", sent.getDestinationAddress());
		// the radio reports the part sent: the result broadcast of the send PendingIntent
		Intent result = shadowOf(sent.getSentIntent()).getSavedIntent();
		sms.sendOrderedBroadcast(result, null, null, null, Activity.RESULT_OK, null, null);

		Activity logged = Robolectric.buildActivity(NewCustomerFollowAddActivity.class,
				started(sms, NewCustomerFollowAddActivity.class)).setup().get();
		assertEquals(sms.getString(R.string.follow_with_short_message) + "新品资料已发送，请查收", field(logged, R.id.et_follow_case));
		assertEquals("短信", field(logged, R.id.et_follow_way));
		assertEquals("韩梅梅", field(logged, R.id.et_contacts));
	}

	/**
	 * J43: a recorded call to the contact: the trial recording has sound, the call is placed and PhoneListenerService
	 * records it from off-hook to idle; the upload prompt opens the follow-up, saved with the recording as a phone
	 * follow-up.
	 */
	@Test
	public void recordedCallIsLoggedWithItsRecording() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CrmScreens.addPersonCustomer(home, "韩梅梅", "13911112222");
		final NewContactsFragmentPager contacts = contactOperation(R.string.operation_contact_call);
		final Activity host = contacts.getActivity();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the microphone puts sound into the trial recording; a second later the fragment checks it
		File[] trial = new File(GlobalVar.LTOOLS_DIR + "/callrec/").listFiles();
		assertEquals(1, trial.length);
		try (FileOutputStream out = new FileOutputStream(trial[0])) {
			out.write(new byte[] { 35, 33, 65, 77, 82, 10 });
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent call = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13911112222", call.getDataString());

		Intent start = shadowOf(host.getApplication()).getNextStartedService();
		while (!PhoneListenerService.class.getName().equals(start.getComponent().getClassName())) {
			start = shadowOf(host.getApplication()).getNextStartedService();
		}
		PhoneListenerService service = Robolectric.buildService(PhoneListenerService.class, start).create().startCommand(0, 1).get();
		ShadowTelephonyManager line = shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE));
		line.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// recording starts a second after the line goes off-hook
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(1100);
		line.setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(host.getString(R.string.phone_record_upload), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent followIntent = started(host, NewCustomerFollowAddActivity.class);
		assertTrue(new File(followIntent.getStringExtra("RecordFilePath")).getParent().endsWith("callrec"));
		assertEquals(1, followIntent.getIntExtra("MediaLen", 0));
		final Activity follow = Robolectric.buildActivity(NewCustomerFollowAddActivity.class, followIntent).setup().get();
		type(follow, R.id.et_follow_case, "电话确认订单");
		follow.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("follow-up saved and recording uploaded", () -> follow.isFinishing());

		// the contact's follow-ups: the call's follow-up carries its recording
		NewContactsFragmentPager again = contactOperation(R.string.operation_contact_follow_list);
		final Activity history = Robolectric.buildActivity(NewFollowListActivity.class,
				started(again.getActivity(), NewFollowListActivity.class)).setup().get();
		AppDriver.waitUntil("history row", () -> rows(history.getWindow().getDecorView(), R.id.lv_follow).size() == 1);
		rows(history.getWindow().getDecorView(), R.id.lv_follow).get(0).performClick();
		final Activity detail = Robolectric.buildActivity(NewCustomerFollowAddActivity.class,
				started(history, NewCustomerFollowAddActivity.class)).setup().get();
		assertEquals("电话确认订单", field(detail, R.id.et_follow_case));
		assertEquals("电话", field(detail, R.id.et_follow_way));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_record_file).getVisibility());

		// the follower edits it: the call's way stays (it is not offered) and SMS is added
		detail.findViewById(R.id.btn_add).performClick();
		pickWay(detail, "短信");
		assertEquals("电话,短信", field(detail, R.id.et_follow_way));
		detail.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("edit saved", () -> detail.isFinishing());
		final Activity reread = Robolectric.buildActivity(NewFollowListActivity.class, history.getIntent()).setup().get();
		AppDriver.waitUntil("history row", () -> rows(reread.getWindow().getDecorView(), R.id.lv_follow).size() == 1);
		rows(reread.getWindow().getDecorView(), R.id.lv_follow).get(0).performClick();
		Activity edited = Robolectric.buildActivity(NewCustomerFollowAddActivity.class, started(reread, NewCustomerFollowAddActivity.class)).setup().get();
		assertEquals("电话,短信", field(edited, R.id.et_follow_way));
	}

	/** Position of the first row holding that kind of item (list headers come first). */
	private static int at(ListView lv, Class<?> type) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (type.isInstance(lv.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * J47: the older screens, opened by intent. The old personal-customer form (an empty address refused) adds a
	 * customer the new tabs list; the old follow list shows the contact's follow-ups and flags the one whose call
	 * recording is kept in the greenDAO CallRecDB, offering its upload.
	 */
	@Test
	public void olderScreensAddCustomerAndFlagLocalCallRecords() throws Exception {
		final Activity old = Robolectric.buildActivity(PersonCustomerAddActivity.class).setup().get();
		type(old, R.id.et_name, "林涛");
		type(old, R.id.et_tel, "13922223333");
		old.findViewById(R.id.btn_add).performClick();
		assertEquals(old.getString(R.string.toast_fill_customer), ShadowToast.getTextOfLatestToast());
		type(old, R.id.et_address, "深圳南山区");
		old.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("old form saved", () -> old.isFinishing());

		NewPersonCustomerFragmentPager person = tab(home, 1);
		AppDriver.waitUntil("personal row", () -> rows(person.getView(), R.id.lv_follow).size() == 1);
		assertTrue(shown(person.getView(), R.id.lv_follow).contains("林涛"));
		ListView personList = ((PullToRefreshListView) person.getView().findViewById(R.id.lv_follow)).getRefreshableView();
		String contactId = ((NewCRMCustomerItem) personList.getAdapter().getItem(at(personList, NewCRMCustomerItem.class))).getCID();
		final Activity follow = followFromPersonTab(person);
		type(follow, R.id.et_follow_case, "回访安装情况");
		follow.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("follow-up saved", () -> follow.isFinishing());

		Intent i = new Intent(home, CustomerFollowListActivity.class).putExtra("ContactID", contactId);
		final Activity list = Robolectric.buildActivity(CustomerFollowListActivity.class, i).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_follow);
		AppDriver.waitUntil("old follow list", () -> lv.getAdapter() != null && at(lv, CustomerFollowItem.class) >= 0);
		final int k = at(lv, CustomerFollowItem.class);
		CustomerFollowItem item = (CustomerFollowItem) lv.getAdapter().getItem(k);
		assertEquals("回访安装情况", item.FOLLOW_CASE);
		View row = lv.getAdapter().getView(k, null, lv);
		assertEquals(View.GONE, row.findViewById(R.id.iv_flag).getVisibility());

		CustomerCallRec rec = new CustomerCallRec();
		rec.setFollowID(item.ID);
		rec.setPath(GlobalVar.LTOOLS_DIR + "callrec/20260101_100000.amr");
		rec.setCallLen(12);
		CustomerDBService.getInstance(list).saveCustomerCallRec(rec);
		row = lv.getAdapter().getView(k, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_flag).getVisibility());
		row.performClick();
		assertTrue(Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems())
				.contains(list.getString(R.string.operation_follow_call_rec_upload)));
	}
}
