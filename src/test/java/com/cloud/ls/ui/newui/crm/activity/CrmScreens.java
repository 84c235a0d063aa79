package com.cloud.ls.ui.newui.crm.activity;

import static com.cloud.AppDriver.started;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper for the customer screens: opens their tabs and reads and taps what they show. */
final class CrmScreens {

	private CrmScreens() {
	}

	/** Home ☰ ▸ customers ▸ the tab at this index (0 enterprise, 1 personal, 2 contacts, 3 follow records): its fragment. */
	@SuppressWarnings("unchecked")
	static <F extends Fragment> F tab(Activity home, int index) throws Exception {
		home.findViewById(R.id.rl_customer).performClick();
		FragmentActivity screen = Robolectric.buildActivity(NewCustomerTabActivity.class, started(home, NewCustomerTabActivity.class)).setup().get();
		TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (F) screen.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
	}

	/** Home ☰ ▸ customers ▸ that tab ▸ its button ("+", on the contacts tab "export"): the screen it opens. */
	static <A extends Activity> A form(Activity home, int index, Class<A> screen) throws Exception {
		Activity tabs = tab(home, index).getActivity();
		tabs.findViewById(R.id.btn_add).performClick();
		return Robolectric.buildActivity(screen, started(tabs, screen)).setup().get();
	}

	/** The rows a pull-to-refresh list shows. */
	static List<View> rows(View root, int listId) {
		ListView lv = ((PullToRefreshListView) root.findViewById(listId)).getRefreshableView();
		List<View> rows = new ArrayList<>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItemViewType(i) >= 0) {
				rows.add(a.getView(i, null, lv));
			}
		}
		return rows;
	}

	/** All rows' texts, one line a row. */
	static String shown(View root, int listId) {
		StringBuilder sb = new StringBuilder();
		for (View r : rows(root, listId)) {
			sb.append(text(r)).append('\n');
		}
		return sb.toString();
	}

	static String text(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(text(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** A pull-to-refresh list laid out on a 480x800 screen, then pulled down from its top (reload). */
	static void pullDown(PullToRefreshListView list) {
		View root = list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		AppDriver.pullDown(list);
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String field(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the item with this label in the latest list dialog. */
	static void choose(Activity a, int label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> items = Arrays.asList(shadowOf(d).getItems());
		int i = items.indexOf(a.getString(label));
		if (i < 0) {
			throw new AssertionError(a.getString(label) + " not in " + items);
		}
		shadowOf(d).clickOnItem(i);
	}

	/** A personal customer (with its contact) added through NewCustomerTabActivity ▸ personal ▸ "+". */
	static void addPersonCustomer(Activity home, String name, String tel) throws Exception {
		addPersonCustomer(home, name, tel, 0);
	}

	/** The same, with the gender picked from the form's list (0 leaves the form's default). */
	static void addPersonCustomer(Activity home, String name, String tel, int gender) throws Exception {
		final Activity add = form(home, 1, NewPersonCustomerAddActivity.class);
		type(add, R.id.et_name, name);
		type(add, R.id.et_tel, tel);
		if (gender != 0) {
			add.findViewById(R.id.et_gender).performClick();
			choose(add, gender);
		}
		add.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("personal customer saved", () -> add.isFinishing());
	}
}
