package com.cloud.ls.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.ui.activity.CalendarActivity;
import com.cloud.ls.ui.activity.CustomerStatisticTabActivity;
import com.cloud.ls.ui.activity.SalesStatusCustomerActivity;
import com.cloud.ls.ui.activity.TeleSalesCustomerActivity;
import com.cloud.ls.ui.activity.TeleSalesStatisticSecondLevelActivity;
import com.cloud.ls.ui.newui.crm.activity.NewEntCustomerAddActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** J46: the sales statistics charts count the stored customers. */
@RunWith(RobolectricTestRunner.class)
public class SalesStatisticJobsTest {

	private StubServer server;
	private CalendarActivity home;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.startServer();
		// chenjing holds 262144 (sales lead) without 8192, the roles that show Home ☰ ▸ sales statistics
		home = AppDriver.login("chenjing", "pass1234");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** An enterprise customer added with a sales and a tele-sales status picked from the form's lists. */
	private void addCustomer(String name, String status, String teleStatus) throws Exception {
		Intent i = new Intent(home, NewEntCustomerAddActivity.class).putExtra("Participants", 1).putExtra("IsAdd", true);
		final Activity add = Robolectric.buildActivity(NewEntCustomerAddActivity.class, i).setup().get();
		((EditText) add.findViewById(R.id.et_customer_name)).setText(name);
		((EditText) add.findViewById(R.id.et_tel)).setText("0755-7777777");
		pick(add, R.id.et_sale_status, status);
		pick(add, R.id.et_tel_sale_status, teleStatus);
		add.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("customer saved", () -> add.isFinishing());
	}

	private static void pick(Activity form, int field, String item) throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(field).performClick();
		AppDriver.waitUntil("the list of " + item, () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(item));
	}

	/** The names in a customer list (an XListView: its own adapter, without header and footer), once at least n have loaded. */
	private static String customers(Activity list, int n) throws Exception {
		final ListView lv = (ListView) list.findViewById(R.id.lv_follow);
		final ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		AppDriver.waitUntil("the customers", () -> rows.getCount() >= n);
		StringBuilder shown = new StringBuilder();
		for (int k = 0; k < rows.getCount(); k++) {
			View row = rows.getView(k, null, lv);
			shown.append(((TextView) row.findViewById(R.id.tv_customer_name)).getText()).append(',');
		}
		return shown.toString();
	}

	@Test
	public void salesStatusChartCountsStoredCustomers() throws Exception {
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_sales_statistic).getVisibility());
		addCustomer("东湖电子", "初步接触", "有意向");
		addCustomer("西岭建材", "初步接触", "未接通");
		addCustomer("南山食品", "已成交", "有意向");

		home.findViewById(R.id.rl_sales_statistic).performClick();
		final Activity stats = AppDriver.open(home, CustomerStatisticTabActivity.class);
		final PieChart chart = (PieChart) stats.findViewById(R.id.chart1);
		AppDriver.waitUntil("sales status chart", () -> chart.getData() != null);
		// main slices (each ≥ 5 %) then the "other" slice
		assertEquals(Arrays.asList("初步接触 2", "已成交 1", stats.getString(R.string.other) + " 0"), chart.getData().getXVals());

		// the stock tab counts the customers per salesperson (all three are chenjing's, named 张伟)
		((TabHost) stats.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		AppDriver.waitUntil("sales stock chart", () -> {
			PieChart stock = (PieChart) stats.findViewById(R.id.chart1);
			return stock != chart && stock.getData() != null;
		});
		final PieChart stock = (PieChart) stats.findViewById(R.id.chart1);
		assertEquals("张伟 3", stock.getData().getXVals().get(0));

		// a slice opens the customers in that status (the fragment's showSellStatusCustomer extras)
		Intent i = new Intent(stats, SalesStatusCustomerActivity.class).putExtra("StatusID", "st-1");
		final Activity list = Robolectric.buildActivity(SalesStatusCustomerActivity.class, i).setup().get();
		String shown = customers(list, 2);
		assertTrue(shown, shown.contains("东湖电子") && shown.contains("西岭建材") && !shown.contains("南山食品"));

		// the tele-sales tab: one slice per employee, its name and count; the slice (as the chart reports a tap) opens
		// that person's statuses, and a status slice the person's customers in it
		((TabHost) stats.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(3).performClick();
		AppDriver.waitUntil("tele-sales chart", () -> {
			PieChart tele = (PieChart) stats.findViewById(R.id.chart1);
			return tele != chart && tele != stock && tele.getData() != null;
		});
		PieChart tele = (PieChart) stats.findViewById(R.id.chart1);
		assertEquals("张伟 3", tele.getData().getXVals().get(0));
		Fragment teleTab = ((FragmentActivity) stats).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		((OnChartValueSelectedListener) teleTab).onValueSelected(tele.getData().getDataSet().getYVals().get(0), 0);
		TeleSalesStatisticSecondLevelActivity person = Robolectric.buildActivity(TeleSalesStatisticSecondLevelActivity.class,
				AppDriver.started(stats, TeleSalesStatisticSecondLevelActivity.class)).setup().get();
		PieChart statuses = (PieChart) person.findViewById(R.id.chart1);
		assertEquals(Arrays.asList("有意向 2", "未接通 1"), statuses.getData().getXVals());
		person.onValueSelected(statuses.getData().getDataSet().getYVals().get(0), 0);
		Activity interested = Robolectric.buildActivity(TeleSalesCustomerActivity.class,
				AppDriver.started(person, TeleSalesCustomerActivity.class)).setup().get();
		shown = customers(interested, 2);
		assertTrue(shown, shown.contains("东湖电子") && shown.contains("南山食品") && !shown.contains("西岭建材"));
	}
}
