/*
 * Shows a two-page ViewPager of file lists with two header labels that highlight the current page.
 * Tapping a label moves the pager and restyles both labels, and swiping restyles them through
 * onPageSelected, so the highlight follows the page either way. The back button finishes the
 * screen with a slide-out animation.
 */
package com.cloud.ls.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.adapter.FilesPagerAdapter;
import com.cloud.ls.ui.BaseFragmentActivity;

public class FileTabActivity extends BaseFragmentActivity {
	private ViewPager vp_content;
	private TextView tv_sdcard_files;
	private TextView tv_device_files;
	private FilesPagerAdapter mFilesPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_tab);
		initView();
		init();
	}
	
	private void initView() {
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		tv_sdcard_files = (TextView) findViewById(R.id.tv_sdcard_files);
		tv_device_files = (TextView) findViewById(R.id.tv_device_files);
		btn_back = (Button) findViewById(R.id.btn_back);
		
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FileTabActivity.this.finish();
				FileTabActivity.this.overridePendingTransition(
						R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		tv_sdcard_files.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The guard skips taps on the page already shown; when the page does change, the
				// pager also reports onPageSelected, which applies the same styles.
				if (vp_content.getCurrentItem() != 0) {
					vp_content.setCurrentItem(0);
					tv_sdcard_files.setBackgroundResource(R.drawable.title_menu_current);
					tv_sdcard_files.setTextColor(getResources().getColor(R.color.blue));
					tv_device_files.setBackgroundResource(R.drawable.title_menu_bg);
					tv_device_files.setTextColor(getResources().getColor(R.color.grey));
				}
			}
		});
		
		tv_device_files.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (vp_content.getCurrentItem() != 1) {
					vp_content.setCurrentItem(1);
					tv_device_files.setBackgroundResource(R.drawable.title_menu_current);
					tv_device_files.setTextColor(getResources().getColor(R.color.blue));
					tv_sdcard_files.setBackgroundResource(R.drawable.title_menu_bg);
					tv_sdcard_files.setTextColor(getResources().getColor(R.color.grey));
				}
			}
		});
	}
	
	private void init() {
		// Pages come from FilesPagerAdapter; position 0 is paired with the sdcard label and
		// position 1 with the device label.
		mFilesPagerAdapter = new FilesPagerAdapter(getSupportFragmentManager());
		vp_content.setAdapter(mFilesPagerAdapter);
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
	 * Any position other than 0 is treated as the device tab.
	 */
	private void setCurrentPage(int current) {
		if (current == 0) {
			tv_sdcard_files.setBackgroundResource(R.drawable.title_menu_current);
			tv_sdcard_files.setTextColor(getResources().getColor(R.color.blue));
			tv_device_files.setBackgroundResource(R.drawable.title_menu_bg);
			tv_device_files.setTextColor(getResources().getColor(R.color.grey));
		} else {
			tv_device_files.setBackgroundResource(R.drawable.title_menu_current);
			tv_device_files.setTextColor(getResources().getColor(R.color.blue));
			tv_sdcard_files.setBackgroundResource(R.drawable.title_menu_bg);
			tv_sdcard_files.setTextColor(getResources().getColor(R.color.grey));
		}
	}
}
