package com.cloud.ls.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

	private static MotionEvent touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, 10, y, 0);
	}

	private static void drag(XListView list, int from, int to) {
		list.onTouchEvent(touch(MotionEvent.ACTION_DOWN, from));
		int step = from < to ? 20 : -20;
		for (int y = from + step; from < to ? y <= to : y >= to; y += step) {
			list.onTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
		}
		list.onTouchEvent(touch(MotionEvent.ACTION_UP, to));
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("row0", "row1", "row2")));
		list.setPullLoadEnable(true);
		final int[] calls = new int[2];
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls[0]++;
			}

			public void onLoadMore() {
				calls[1]++;
			}
		});
		activity.setContentView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		ShadowLooper.idleMainLooper();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		drag(list, 10, 410);
		assertEquals(1, calls[0]);
		list.stopRefresh();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		list.computeScroll();
		assertEquals(0, list.getChildAt(0).getLayoutParams().height);

		drag(list, 400, 100);
		assertEquals(1, calls[1]);
	}

	@Test
	public void badgeShowsItsCountOverTheTarget() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		TextView target = new TextView(activity);
		root.addView(target);
		activity.setContentView(root);
		BadgeView badge = new BadgeView(activity, target);
		badge.setText("8");
		assertEquals(View.GONE, badge.getVisibility());
		badge.show();
		assertEquals(View.VISIBLE, badge.getVisibility());
		badge.toggle();
		assertEquals(View.GONE, badge.getVisibility());
		assertSame(target, ((FrameLayout) root.getChildAt(0)).getChildAt(0));
		assertEquals("8", badge.getText().toString());
	}
}
