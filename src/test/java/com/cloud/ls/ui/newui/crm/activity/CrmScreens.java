package com.cloud.ls.ui.newui.crm.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.AppDriver;
import com.cloud.R;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper for the customer screens: hosts their tabs and reads and taps what they show. */
final class CrmScreens {

	private CrmScreens() {
	}

	/**
	 * A tab of NewCustomerTabActivity, hosted as its FragmentTabHost hosts it (the tab activity itself cannot be
	 * created in Robolectric: NewCustomerTabActivity.java:168 reads tab views the host never adds).
	 */
	static <F extends Fragment> F tab(F f) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		return f;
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

	/** The next start of that screen, waiting for it (it may start after a reply); other starts are passed over. */
	static Intent next(final Activity a, final Class<?> screen) throws Exception {
		final Intent[] next = new Intent[1];
		AppDriver.waitUntil(screen.getSimpleName() + " started", () -> {
			next[0] = shadowOf(a).getNextStartedActivity();
			return next[0] != null && next[0].getComponent() != null
					&& screen.getName().equals(next[0].getComponent().getClassName());
		});
		return next[0];
	}

	/** A personal customer (with its contact) added through NewCustomerTabActivity ▸ "+". */
	static void addPersonCustomer(Activity from, String name, String tel) throws Exception {
		Intent i = new Intent(from, NewPersonCustomerAddActivity.class).putExtra("Participants", 0);
		final Activity add = Robolectric.buildActivity(NewPersonCustomerAddActivity.class, i).setup().get();
		type(add, R.id.et_name, name);
		type(add, R.id.et_tel, tel);
		add.findViewById(R.id.btn_add).performClick();
		AppDriver.waitUntil("personal customer saved", () -> add.isFinishing());
	}
}
