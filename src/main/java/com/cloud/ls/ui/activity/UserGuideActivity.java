package com.cloud.ls.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cloud.R;

import java.util.ArrayList;

/**
 * 使用指南页。第一次进入系统（Application 中 IS_FIRST_TIME 为 0）时由 LoginActivity 打开。
 * 最后一页的“开始使用”把 IS_FIRST_TIME 记为 1，再回到登录页。
 */
public class UserGuideActivity extends Activity {
	private ViewPager vp_guide;
	private ArrayList<View> mPages = new ArrayList<View>();
	/**
	 * 指南各页的布局，按顺序显示
	 */
	private int mPageLayouts[] = { R.layout.whats1, R.layout.whats2,
			R.layout.whats3, R.layout.whats4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_guide);
		initView();
	}

	private void initView() {
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < mPageLayouts.length; i++) {
			mPages.add(inflater.inflate(mPageLayouts[i], null));
		}
		// 只有最后一页有“开始使用”按钮
		View btn_start = mPages.get(mPages.size() - 1).findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLogin();
			}
		});
		vp_guide.setAdapter(new GuidePagerAdapter());
	}

	/**
	 * 记下已看过指南（IS_FIRST_TIME = 1），跳转到登录页
	 */
	private void startLogin() {
		SharedPreferences sp = getSharedPreferences("Application", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("IS_FIRST_TIME", 1);
		editor.commit();

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
