/*
 * Shows a screen with a bottom tab bar of three work plan fragments, built from three parallel
 * arrays of fragment classes, icons and labels that share each index. Each tab's id is its label
 * from the work_plan_manage string array. The tab change listener matches that id against the
 * labels to set the title, to show the add button only on the first tab, and to raise
 * toAssessFragment only on the third. The second and third tabs use the same fragment class, and
 * isToAssessFragment is the flag this class keeps to tell them apart. The add button opens
 * WorkPlanDetailActivity for a new, editable plan.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.cloud.ls.ui.fragment.MyWorkPlanFragment;
import com.cloud.ls.ui.fragment.SuperviseWrokPlanFragment;

/**
 * 工作计划的管理页面
 * 
 */
@SuppressWarnings("deprecation")
public class WorkPlanManageActivity extends BaseFragmentActivity {
	/**
	 * 按钮“返回”“添加或编辑”
	 */
	private Button btn_back, btn_operato;
	/**
	 * textView标题
	 */
	private TextView tv_title;
	/**
	 * 底部布局该随哪个页面变化
	 */
	private FragmentTabHost mTabHost;
	/**
	 * 初始化显示
	 */
	private LayoutInflater layoutInflater;
	/**
	 * 布局的三个页面
	 */
	private Class<?> fragmentArray[] = { MyWorkPlanFragment.class, SuperviseWrokPlanFragment.class, SuperviseWrokPlanFragment.class };
	/**
	 * 底部label显示的图片
	 */
	private int mImageViewArray[] = { R.drawable.ic_ent_customer_sel, R.drawable.ic_ent_customer_sel, R.drawable.ic_ent_customer_sel };
	/**
	 * 底部label显示文本
	 */
	private String mTextviewArray[];
	/**
	 * 是否调转到评估页面
	 */
	private boolean toAssessFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_plan_manage);
		initView();

	}

	/**
	 * 初始化加载view
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_operato = (Button) findViewById(R.id.btn_operato);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// 通过一个xml来引入一个布局
		layoutInflater = LayoutInflater.from(this);
		// 配置底部
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// 关联的Activity、Fragment管理器和mTabHost的布局
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		/**
		 * 初始化label的文本内容
		 */
		mTextviewArray = getResources().getStringArray(R.array.work_plan_manage);
		// The loop count comes from fragmentArray, so mImageViewArray and the string array need at
		// least three entries, or newTabSpec and getTabItemView index past their end.
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 将主要的label的view集成在一起之后，重新给每个视图进行点击的更换
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			// 配置每一个label对于不同的页面
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
			// 设置label点击的属性
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
		}
		btn_operato.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startToAdd();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		// The change listener is attached only after the tabs are added, so the first tab's title
		// is set here by hand, and toAssessFragment keeps its default of false.
		tv_title.setText(mTextviewArray[0]);
		/**
		 * 标签切换改变的回调函数
		 */
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				tv_title.setText(tabId);
				// Tab ids are the labels, so a match with mTextviewArray[0] means the first tab;
				// every other tab hides the add button.
				if (tabId.equals(mTextviewArray[0])) {
					// 如果是我的工作计划
					btn_operato.setText(getResources().getString(R.string.btn_add));
					btn_operato.setVisibility(View.VISIBLE);
				} else {
					btn_operato.setVisibility(View.GONE);
				}
				// Only the third tab, mTextviewArray[2], sets the flag, and switching to any other
				// tab clears it again.
				if (tabId.equals(mTextviewArray[2])) {
					// 如果是待评估的计划
					toAssessFragment = true;
				} else {
					toAssessFragment = false;
				}
			}
		});
	}

	/*
	 * 改变底部label 的view
	 */
	@SuppressLint("InflateParams")
	private View getTabItemView(int index) {
		// The view is inflated with no parent, and setIndicator hands it to the tab widget.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	// 跳转新建页面
	private void startToAdd() {
		// Both extras are true, so the detail screen is asked for a new plan that can be edited.
		Intent intent = new Intent(WorkPlanManageActivity.this, WorkPlanDetailActivity.class);
		intent.putExtra("work_plan_can_edit", true);
		intent.putExtra("work_plan_add", true);
		startActivity(intent);
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	/**
	 * 是否调转到评估页面
	 * 
	 * @return
	 */
	public boolean isToAssessFragment() {
		// This is true only while the tab last chosen through the change listener is the third
		// one.
		return toAssessFragment;
	}
}
