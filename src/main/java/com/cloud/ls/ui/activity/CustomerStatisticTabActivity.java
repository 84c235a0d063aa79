package com.cloud.ls.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.fragment.FrozenStatisticFragment;
import com.cloud.ls.ui.fragment.SalesStatusStatisticFragment;
import com.cloud.ls.ui.fragment.SalesStockStatisticFragment;
import com.cloud.ls.ui.fragment.TeleSalesStatisticFragment;

/**
 * 销售统计：销售状态、销售存量、冻结客户和电销四个图表标签页。
 * 每个图表页有自己的标题栏和返回键，这里只放标签。
 */
public class CustomerStatisticTabActivity extends BaseFragmentActivity {
	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	/**
	 * The fragment, icon and tab-title arrays are matched by index; R.array.customer_statistic_tab
	 * needs at least four distinct entries (they are also the tab tags).
	 */
	private Class<?> fragmentArray[] = { SalesStatusStatisticFragment.class,
			SalesStockStatisticFragment.class, FrozenStatisticFragment.class,
			TeleSalesStatisticFragment.class };
	private int mImageViewArray[] = { R.drawable.tab_ent_customer_btn,
			R.drawable.tab_person_customer_btn, R.drawable.tab_contacts_btn,
			R.drawable.tab_follow_btn };
	private String mTextviewArray[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_statistic_tab);
		initView();
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTextviewArray = getResources().getStringArray(R.array.customer_statistic_tab);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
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
