package com.cloud.ls.ui.activity;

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
import com.cloud.ls.ui.fragment.CuringTaskHsFragment;
import com.cloud.ls.ui.fragment.DayListCompleteFragment;
import com.cloud.ls.ui.fragment.DayListInformerFragment;
import com.cloud.ls.ui.fragment.DayListSuperviseFragment;
import com.cloud.ls.ui.fragment.RunFlowChartFragment;

/**
 * 例行任务管理：待审日志、知会日志、已完成日志、例行任务历史和运行中的流程五个标签页。
 * 各页的网络回调通过 hasDestroyed() 判断本页是否已销毁。
 */
public class CuringTaskManageActivity extends BaseFragmentActivity {
	private FragmentTabHost mTabHost;
	private TextView tv_title;
	private LayoutInflater layoutInflater;
	/**
	 * The fragment, icon and tab-title arrays are matched by index; R.array.curing_task_manage_tab
	 * needs at least five distinct entries (they are also the tab tags).
	 */
	private Class<?> fragmentArray[] = { DayListSuperviseFragment.class,
			DayListInformerFragment.class, DayListCompleteFragment.class,
			CuringTaskHsFragment.class, RunFlowChartFragment.class };
	private int mImageViewArray[] = { R.drawable.ic_search_supervise,
			R.drawable.ic_search_inform, R.drawable.ic_daylist_flag,
			R.drawable.ic_curing_task, R.drawable.ic_ft_flag };
	private String mTextviewArray[];

	/**
	 * Set once onDestroy has run, so hasDestroyed reports true from then on.
	 */
	private boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curing_task_manage);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
	}

	public boolean hasDestroyed() {
		return mDestroyed;
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTextviewArray = getResources().getStringArray(R.array.curing_task_manage_tab);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		// The change listener is registered after the tabs are added, so the first title is set
		// here directly.
		tv_title.setText(mTextviewArray[0]);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				tv_title.setText(tabId);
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
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		// The indicator view becomes the tab's child in the TabWidget, so its background is the
		// tab background.
		view.setBackgroundResource(R.drawable.selector_tab_background);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}
}
