/*
 * Shows one key target on a two-page ViewPager, with two header text views acting as tabs. The
 * "Detail", "Selected" and "EmployeeId" extras of the launching intent go to the pager adapter.
 * Tapping a tab scrolls the pager, and every page change recolours the tabs through
 * setCurrentPage. When the activity receives a new intent carrying an edited result under "Edit",
 * it passes that result to the fragment on page 1.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.adapter.KeyTargetDetailPagerAdapter;
import com.cloud.ls.api.KeyTargetDetailModel;
import com.cloud.ls.bean.KeyTarget;
import com.cloud.ls.bean.KeyTargetResult;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.fragment.KeyTargetResultFragment;

public class KeyTargetDetailActivity extends BaseFragmentActivity {
	private KeyTargetDetailPagerAdapter mPagerAdapter;
	/**
	 * Page index 0 is the detail page and index 1 is the result page; the tab listeners,
	 * onNewIntent and setCurrentPage all rely on this order.
	 */
	private ViewPager vp_content;
	/**
	 * Bound to R.id.tv_percentage in initView, yet it serves as the tab for page 0.
	 */
	private TextView tv_detail;
	private TextView tv_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_target_detail);
		initView();
		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 修改重点工作的成果成功后，重新传入最新数据
		
		KeyTargetResult editResult = (KeyTargetResult) intent.getSerializableExtra("Edit");
		
		// A new intent without the "Edit" extra leaves both pages untouched.
		if (editResult != null) {
			// The cast assumes the adapter's item at index 1 is a KeyTargetResultFragment; a
			// different page order would make it fail.
			KeyTargetResultFragment fragment = (KeyTargetResultFragment) mPagerAdapter.getItem(1);
			fragment.update(editResult);
		}
	}

	private void initView() {
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		tv_detail = (TextView) findViewById(R.id.tv_percentage);
		tv_result = (TextView) findViewById(R.id.tv_result);
		btn_back = (Button) findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		tv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No scroll is started when page 0 is already showing.
				if (vp_content.getCurrentItem() != 0) {
					vp_content.setCurrentItem(0, true);
				}
			}
		});

		tv_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vp_content.getCurrentItem() != 1) {
					vp_content.setCurrentItem(1, true);
				}
			}
		});
	}

	private void init() {
		KeyTargetDetailModel model = (KeyTargetDetailModel) getIntent()
				.getSerializableExtra("Detail");
		KeyTarget keyTarget = (KeyTarget) getIntent().getSerializableExtra(
				"Selected");
		String employeeId = getIntent().getStringExtra("EmployeeId");

		// mPagerAdapter is only assigned here, during onCreate, so onNewIntent, which reads it,
		// depends on onCreate having run first.
		mPagerAdapter = new KeyTargetDetailPagerAdapter(
				getSupportFragmentManager(), model, keyTarget, employeeId);
		vp_content.setAdapter(mPagerAdapter);
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setCurrentPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Only position 0 selects the detail tab; any other position, for example 1, paints the result
	 * tab blue on the current background and greys the detail tab.
	 */
	private void setCurrentPage(int current) {
		if (current == 0) {
			tv_detail.setBackgroundResource(R.drawable.title_menu_current);
			tv_detail.setTextColor(getResources().getColor(R.color.blue));

			tv_result.setBackgroundResource(R.drawable.title_menu_bg);
			tv_result.setTextColor(getResources().getColor(R.color.grey));
		} else {
			tv_result.setBackgroundResource(R.drawable.title_menu_current);
			tv_result.setTextColor(getResources().getColor(R.color.blue));

			tv_detail.setBackgroundResource(R.drawable.title_menu_bg);
			tv_detail.setTextColor(getResources().getColor(R.color.grey));
		}
	}
}
