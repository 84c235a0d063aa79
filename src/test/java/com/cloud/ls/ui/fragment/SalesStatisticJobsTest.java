package com.cloud.ls.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import com.cloud.ls.ui.newui.crm.activity.NewEntCustomerAddActivity;
import com.github.mikephil.charting.charts.PieChart;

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

	/** An enterprise customer added with a sales status picked from the form's status list. */
	private void addCustomer(String name, String status) throws Exception {
		Intent i = new Intent(home, NewEntCustomerAddActivity.class).putExtra("Participants", 1).putExtra("IsAdd", true);
		final Activity add = Robolectric.buildActivity(NewEntCustomerAddActivity.class, i).setup().get();
		((EditText) add.findViewById(R.id.et_customer_name)).setText(name);
		((EditText) add.findViewById(R.id.et_tel)).setText("0755-7777777");
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		add.findViewById(R.id.et_sale_status).performClick();
		AppDriver.waitUntil("sales statuses", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(Arrays.asList(shadowOf(d).getItems()).indexOf(status));
		add.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("customer saved", () -> add.isFinishing());
	}

	@Test
	public void salesStatusChartCountsStoredCustomers() throws Exception {
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_sales_statistic).getVisibility());
		addCustomer("东湖电子", "初步接触");
		addCustomer("西岭建材", "初步接触");
		addCustomer("南山食品", "已成交");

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
		assertEquals("张伟 3", ((PieChart) stats.findViewById(R.id.chart1)).getData().getXVals().get(0));

		// a slice opens the customers in that status (the fragment's showSellStatusCustomer extras)
		Intent i = new Intent(stats, SalesStatusCustomerActivity.class).putExtra("StatusID", "st-1");
		final Activity list = Robolectric.buildActivity(SalesStatusCustomerActivity.class, i).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_follow);
		// the list's own adapter, without the XListView's header and footer
		final ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		AppDriver.waitUntil("customers in status", () -> rows.getCount() >= 2);
		StringBuilder shown = new StringBuilder();
		for (int k = 0; k < rows.getCount(); k++) {
			View row = rows.getView(k, null, lv);
			shown.append(((TextView) row.findViewById(R.id.tv_customer_name)).getText()).append(',');
		}
		assertTrue(shown.toString(), shown.toString().contains("东湖电子") && shown.toString().contains("西岭建材")
				&& !shown.toString().contains("南山食品"));
	}
}
