/*
 * Shows a meeting-management screen made of four fragment tabs, or a failure screen, depending on
 * the int extra "IsFailure" in the launching intent. onCreate reads that flag: 0 inflates the tab
 * layout and wires it in initView, and 1 inflates the failure layout with a back button and a
 * contact link. The arrays fragmentArray and mImageViewArray and the string array
 * meeting_manage_tab are read in parallel, so index i gives each tab its fragment, icon and
 * tag/label. A tab-change listener matches the selected tag against the string array, showing the
 * search icon and add button on the first tab and hiding them on the others.
 */
package com.cloud.ls.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.fragment.MeetingInformFragment;
import com.cloud.ls.ui.fragment.MeetingNoticeFragment;
import com.cloud.ls.ui.fragment.MinutesAuditorFragment;
import com.cloud.ls.ui.fragment.MinutesDoneFragment;

public class MeetingTabActivity extends BaseFragmentActivity {
	private FragmentTabHost mTabHost;
	private ImageView iv_search;
	private LayoutInflater layoutInflater;
	private Button btn_add;
	/**
	 * Its length drives the tab loop, so mImageViewArray and the meeting_manage_tab resource need
	 * at least this many entries, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	private Class<?> fragmentArray[] = { MeetingNoticeFragment.class,
			MinutesDoneFragment.class, MinutesAuditorFragment.class,
			MeetingInformFragment.class };
	private int mImageViewArray[] = { R.drawable.tab_ent_customer_btn,
			R.drawable.tab_person_customer_btn, R.drawable.tab_contacts_btn,
			R.drawable.tab_contacts_btn };
	/**
	 * Each entry is both a tab's tag and its visible label, so entries must be distinct for the
	 * listener's equals checks to tell the tabs apart.
	 */
	private String mTextviewArray[];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launch without the extra yields 0 and so shows the tabs.
		int isFailure =isFailure();
		switch (isFailure) {
		case 0:
			setContentView(R.layout.activity_meeting_tab);
			initView();
			break;
		case 1:
			setContentView(R.layout.activity_meeting_failure);
			initViewFailure();
			break;
		// Any value other than 0 or 1 sets no content view, so the screen stays blank.
		default:
			break;
		}
		
		
	}

	/**
	 * Becomes true only in onDestroy and is reported by hasDestroyed.
	 */
	private boolean mDestroyed=false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed=true;
	}
	
	public boolean hasDestroyed(){
		return mDestroyed;
	}
	
	private void initViewFailure(){
		btn_back = (Button) findViewById(R.id.btn_back);
		
		TextView tv_contact_us=(TextView) findViewById(R.id.tv_contact_us);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
		tv_contact_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Uri uri =Uri.parse("http://vendor.example/"); 
		    	    Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
		    	    startActivity(intent); 
			}
		});
	}
	
	private void initView() {
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_back = (Button) findViewById(R.id.btn_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		// Must be set before the tab loop, because getTabItemView inflates each indicator with it.
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to run before any addTab; tab fragments are placed in the realtabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Loaded before the loop because both newTabSpec and getTabItemView read the labels.
		mTextviewArray = getResources().getStringArray(R.array.meeting_manage_tab);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// The indicator child at index i exists only after addTab, so the background is set
			// afterwards.
			mTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.selector_tab_background);
		}
		// For example, selecting the second tab (tag equal to mTextviewArray[1]) hides both
		// controls, and going back to the first tab shows them again.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String name) {
				if (mTextviewArray[0].equals(name)) {
					iv_search.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.VISIBLE);
				} else if (mTextviewArray[1].equals(name)) {
					iv_search.setVisibility(View.GONE);
					btn_add.setVisibility(View.GONE);
				} else if (mTextviewArray[2].equals(name)) {
					iv_search.setVisibility(View.GONE);
					btn_add.setVisibility(View.GONE);
				} else if (mTextviewArray[3].equals(name)) {
					btn_add.setVisibility(View.GONE);
					iv_search.setVisibility(View.GONE);
				}
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingTabActivity.this, MeetingAddActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingTabActivity.this,
						MeetingSearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});
	}
	/**
	 * 读取意图中的IsFailure标记，默认为0
	 */
	private int isFailure(){
		Intent intent = getIntent();
		int extras = intent.getIntExtra("IsFailure",0);
		return extras;
	}

	/**
	 * Inflates tab_item_view with no parent and fills its icon and text from the same index in the
	 * parallel arrays.
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}

}
