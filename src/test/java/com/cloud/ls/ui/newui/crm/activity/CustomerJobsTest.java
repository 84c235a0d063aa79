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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.cloud.AppDriver;
import com.cloud.PhoneBook;
import com.cloud.R;
import com.cloud.ls.ui.activity.CalendarActivity;
import com.cloud.ls.ui.activity.ExportActivity;
import com.cloud.ls.ui.newui.crm.fragment.NewEntCustomerFragmentPager;
import com.cloud.ls.ui.newui.crm.fragment.NewPersonCustomerFragmentPager;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Customer jobs J39-J42, from Home ☰ ▸ customers (NewCustomerTabActivity), its tabs and the screens its buttons start. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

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

	/** Customers ▸ enterprise ▸ "+". */
	private Activity entCustomerForm() throws Exception {
		return CrmScreens.form(home, 0, NewEntCustomerAddActivity.class);
	}

	private void addEntCustomer(String name, String tel) throws Exception {
		final Activity add = entCustomerForm();
		type(add, R.id.et_customer_name, name);
		type(add, R.id.et_tel, tel);
		add.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("enterprise customer saved", () -> add.isFinishing());
	}

	/** J39 + J40: Home ☰ ▸ customers; enterprise customers added (an empty name refused) show in the enterprise tab. */
	@Test
	public void enterpriseCustomersAddedShowInEnterpriseTab() throws Exception {
		Activity add = entCustomerForm();
		type(add, R.id.et_tel, "0755-8888888");
		add.findViewById(R.id.btn_add).performClick();
		assertEquals(add.getString(R.string.toast_fill_customer), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		addEntCustomer("海川科技", "0755-8888888");
		addEntCustomer("北辰贸易", "13800138000");

		final NewEntCustomerFragmentPager ent = tab(home, 0);
		AppDriver.waitUntil("enterprise tab rows", () -> rows(ent.getView(), R.id.lv_follow).size() == 2);
		String list = shown(ent.getView(), R.id.lv_follow);
		assertTrue(list, list.contains("海川科技") && list.contains("北辰贸易"));
	}

	/**
	 * J39 export: the contacts tab's "export" (ExportActivity) lists the customer contacts,
	 * marks the one already in the phone book, and writes the selected others into it.
	 */
	@Test
	public void contactsExportedToThePhoneBook() throws Exception {
		CrmScreens.addPersonCustomer(home, "韩梅梅", "13911112222");
		CrmScreens.addPersonCustomer(home, "李雷", "13912345678");
		final PhoneBook phone = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		phone.add("李雷", "13912345678");

		final Activity export = CrmScreens.form(home, 2, ExportActivity.class);
		final ListView lv = (ListView) export.findViewById(R.id.lv_export);
		AppDriver.waitUntil("contacts to export", () -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 2);
		StringBuilder names = new StringBuilder();
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			names.append(CrmScreens.text(lv.getAdapter().getView(k, null, lv))).append('\n');
		}
		assertEquals(names.toString(), 2, lv.getAdapter().getCount());
		assertTrue(names.toString(), names.toString().contains("李雷(已存在)") && names.toString().contains("韩梅梅|"));

		export.findViewById(R.id.btn_ok).performClick();
		assertEquals("完成(2)", field(export, R.id.btn_add));
		export.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("exported", () -> phone.count("13911112222") == 1
				&& ShadowAlertDialog.getLatestAlertDialog() != null && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, phone.count("13912345678"));
		assertEquals(2, phone.people.size());
	}

	/** J39 export on a phone whose phone book is empty: every contact is offered and written. */
	@Test
	public void contactsExportedToAnEmptyPhoneBook() throws Exception {
		CrmScreens.addPersonCustomer(home, "韩梅梅", "13911112222");
		final PhoneBook phone = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		final Activity export = CrmScreens.form(home, 2, ExportActivity.class);
		final ListView lv = (ListView) export.findViewById(R.id.lv_export);
		AppDriver.waitUntil("contact to export", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.getAdapter().getView(0, null, lv).performClick();
		export.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("exported", () -> phone.count("13911112222") == 1
				&& ShadowAlertDialog.getLatestAlertDialog() != null && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("韩梅梅", phone.people.get(0)[0]);
	}

	/** J41: a personal customer (a malformed phone refused) shows in the personal tab and converts to enterprise. */
	@Test
	public void personalCustomerAddedThenConvertedToEnterprise() throws Exception {
		Activity add = CrmScreens.form(home, 1, NewPersonCustomerAddActivity.class);
		type(add, R.id.et_name, "李雷");
		type(add, R.id.et_tel, "12345");
		add.findViewById(R.id.btn_add).performClick();
		assertEquals(add.getString(R.string.toast_check_number), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		CrmScreens.addPersonCustomer(home, "李雷", "13912345678");

		final NewPersonCustomerFragmentPager person = tab(home, 1);
		AppDriver.waitUntil("personal tab row", () -> rows(person.getView(), R.id.lv_follow).size() == 1);
		assertTrue(shown(person.getView(), R.id.lv_follow).contains("李雷"));

		// row ▸ customer detail opens the read-only screen
		rows(person.getView(), R.id.lv_follow).get(0).performClick();
		choose(person.getActivity(), R.string.operation_customer_detail);
		Intent detail = started(person.getActivity(), NewPersonCustomerAddActivity.class);
		assertFalse(detail.getBooleanExtra("IsEdit", true));
		final Activity view = Robolectric.buildActivity(NewPersonCustomerAddActivity.class, detail).setup().get();
		assertEquals("李雷", field(view, R.id.et_name));

		// operations ▸ into enterprise customer ▸ OK
		view.findViewById(R.id.btn_add).performClick();
		choose(view, R.string.operation_customer_into_unit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.waitUntil("converted", () -> view.isFinishing());
		assertEquals("客户信息转换成功", ShadowToast.getTextOfLatestToast());

		final NewEntCustomerFragmentPager ent = tab(home, 0);
		AppDriver.waitUntil("enterprise tab row", () -> rows(ent.getView(), R.id.lv_follow).size() == 1);
		assertTrue(shown(ent.getView(), R.id.lv_follow).contains("李雷"));
	}

	/** J41: a female personal customer whom lina manages, edited by zhangwei and saved without touching her gender or manager, keeps both. */
	@Test
	public void personalCustomerEditedKeepsItsGenderAndManager() throws Exception {
		CrmScreens.addPersonCustomer(home, "韩梅梅", "13911112222", R.string.female);
		server.stored("customer").get(0).addProperty("CustomerManagerID", "e0000002-0000-4000-8000-000000000002");

		// row ▸ customer detail ▸ operations ▸ edit ▸ done
		final NewPersonCustomerFragmentPager person = tab(home, 1);
		AppDriver.waitUntil("personal tab row", () -> rows(person.getView(), R.id.lv_follow).size() == 1);
		rows(person.getView(), R.id.lv_follow).get(0).performClick();
		choose(person.getActivity(), R.string.operation_customer_detail);
		Activity view = Robolectric.buildActivity(NewPersonCustomerAddActivity.class, started(person.getActivity(), NewPersonCustomerAddActivity.class)).setup().get();
		view.findViewById(R.id.btn_add).performClick();
		choose(view, R.string.tv_edit_person_customer);
		final Activity edit = Robolectric.buildActivity(NewPersonCustomerAddActivity.class, started(view, NewPersonCustomerAddActivity.class)).setup().get();
		assertEquals(edit.getString(R.string.female), field(edit, R.id.et_gender));
		edit.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("edited customer saved", () -> edit.isFinishing());
		assertEquals(1, server.stored("contact").size());
		assertEquals(0, server.stored("contact").get(0).get("Gender").getAsInt());
		assertEquals("e0000002-0000-4000-8000-000000000002", server.stored("customer").get(0).get("CustomerManagerID").getAsString());
	}

	/** J42: an enterprise customer's contacts, one brought with the new customer, one added later; a malformed mobile refused. */
	@Test
	public void enterpriseCustomerContactsAddedAndListed() throws Exception {
		final Activity add = entCustomerForm();
		type(add, R.id.et_customer_name, "远洋物流");
		type(add, R.id.et_tel, "0755-6666666");
		add.findViewById(R.id.btn_contacts_add).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(add).getNextStartedActivityForResult();
		Activity first = Robolectric.buildActivity(NewEntContactsEditActivity.class, edit.intent).setup().get();
		type(first, R.id.et_name, "王经理");
		type(first, R.id.et_tel, "0755-123");
		first.findViewById(R.id.btn_add).performClick();
		assertEquals(first.getString(R.string.toast_check_number), ShadowToast.getTextOfLatestToast());
		assertFalse(first.isFinishing());
		type(first, R.id.et_tel, "13700000001");
		first.findViewById(R.id.btn_add).performClick();
		assertTrue(first.isFinishing());
		shadowOf(add).receiveResult(edit.intent, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
		add.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("customer saved", () -> add.isFinishing());

		// enterprise tab ▸ row ▸ contact list
		final NewEntCustomerFragmentPager ent = tab(home, 0);
		AppDriver.waitUntil("enterprise tab row", () -> rows(ent.getView(), R.id.lv_follow).size() == 1);
		rows(ent.getView(), R.id.lv_follow).get(0).performClick();
		choose(ent.getActivity(), R.string.operation_customer_contact_list);
		Intent list = started(ent.getActivity(), NewEntCustomerContactsActivity.class);
		final Activity contacts = Robolectric.buildActivity(NewEntCustomerContactsActivity.class, list).setup().get();
		AppDriver.waitUntil("contact list", () -> shown(contacts.getWindow().getDecorView(), R.id.lv_contacts).contains("王经理"));

		// the list's "+" adds a second contact to the stored customer
		contacts.findViewById(R.id.btn_add).performClick();
		final Activity second = Robolectric.buildActivity(NewEntContactsEditActivity.class,
				started(contacts, NewEntContactsEditActivity.class)).setup().get();
		type(second, R.id.et_name, "赵助理");
		type(second, R.id.et_tel, "13700000002");
		second.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("contact saved", () -> second.isFinishing());

		final Activity again = Robolectric.buildActivity(NewEntCustomerContactsActivity.class, list).setup().get();
		AppDriver.waitUntil("both contacts", () -> {
			String shown = shown(again.getWindow().getDecorView(), R.id.lv_contacts);
			return shown.contains("王经理") && shown.contains("赵助理");
		});
		// a pull-down empties the list before its reply: a layout in between must not fail
		PullToRefreshListView pull = (PullToRefreshListView) again.findViewById(R.id.lv_contacts);
		CrmScreens.pullDown(pull);
		assertFalse(shown(again.getWindow().getDecorView(), R.id.lv_contacts).contains("赵助理"));
		ListView rows = pull.getRefreshableView();
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom() + 1);
		AppDriver.waitUntil("both contacts again", () -> shown(again.getWindow().getDecorView(), R.id.lv_contacts).contains("赵助理"));
	}

	/** The form's "read card" ▸ camera; the camera writes the photo where it was asked to. */
	private static void photographCard(Activity add, byte[] photo) throws Exception {
		add.findViewById(R.id.btn_read_card).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		File out = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			o.write(photo);
		}
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/**
	 * J40: business-card recognition through the card service stand-in: a card photo is recognised (the stand-in
	 * reads no fields, so nothing is filled) and the card is done with.
	 */
	@Test
	public void cardPhotoGoesThroughRecognition() throws Exception {
		final Activity add = entCustomerForm();
		final View recognise = add.findViewById(R.id.btn_card_recog);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		photographCard(add, png.toByteArray());
		assertEquals(View.VISIBLE, add.findViewById(R.id.iv_card).getVisibility());
		recognise.performClick();
		AppDriver.waitUntil("card recognised", () -> recognise.getVisibility() == View.GONE);
		assertEquals(View.GONE, add.findViewById(R.id.iv_card).getVisibility());
		assertEquals("", field(add, R.id.et_customer_name));
	}

}
