/*
 * Shows a paged, pull-to-refresh list of customers for one sales status in a date range. The
 * enterprise ID, token and database name come from the "Application" preferences; the dates and
 * status ID come from the launching Intent. Each request fetches one page of 10 through
 * SalesStatusCustomerAccess in an AsyncTask, retrying up to GlobalVar.TRY_CONNECT_COUNT times. The
 * Gson-parsed array replaces the list on a refresh or is appended on load-more. The inner adapter
 * reads mCustomerList directly, so that list is changed only in onPostExecute, on the UI thread,
 * right before notifyDataSetChanged.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.SalesStatusCustomerAccess;
import com.cloud.ls.bean.SalesStatusCustomer;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.XListView;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 功能：客户销售中分状态客户Activity
 */
public class SalesStatusCustomerActivity extends BaseActivity implements XListView.IXListViewListener {

	// 定义控件
	private Button btn_back;// 返回按钮
	private XListView lv_customer;// 客户列表
	private ProgressBar progress_bar;// 进度符

	// 定义API
	private SalesStatusCustomerAccess mSalesStatusCustomerAccess = new SalesStatusCustomerAccess();

	// Time格式化方法
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// Json解析类
	private Gson mGson = new Gson();
	// 客户列表
	private ArrayList<SalesStatusCustomer> mCustomerList = new ArrayList<SalesStatusCustomer>();
	// 加载为第几页，初始为0
	private int mPageIndex = 0;

	// 列表适配器
	private SalesStatusCustomerItemAdapter mAdapter;

	// 开始时间
	private String mBeginDate;
	// 结束时间
	private String mEndDate;
	// 企业ID
	private String mEntId;
	// 数据库名
	private String mDbName;
	// 令牌
	private String mToken;
	// 带数据库名的令牌
	private String mTokenWithDb;

	// 状态ID
	private String mStatusID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_status_customer);
		// 读取数据库名
		SharedPreferences sharedPreferences = getSharedPreferences(
				"Application", // 文件名
				Context.MODE_PRIVATE); // 设置文件只能被本应用访问
		mEntId = sharedPreferences.getString("EntId", "");
		mToken = sharedPreferences.getString("Token", "");
		mDbName = sharedPreferences.getString("DbName", "");

		// The server gets the database name and token joined by a comma. For example, DbName "db1"
		// and Token "abc" give "db1,abc".
		mTokenWithDb = mDbName + "," + mToken;

		// 加载控件
		initView();
		// 加载值
		init();
	}

	/**
	 * 功能：按键监听
	 * 
	 * @param keyCode
	 *            按键值
	 * @param event
	 *            事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled like btn_back so that the back animation plays. Returning true
		// stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 功能：加载控件
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);

		lv_customer = (XListView) findViewById(R.id.lv_follow);
		// 设置可以翻页
		lv_customer.setPullLoadEnable(true);
		// Pull-down and pull-up gestures call back into onRefresh and onLoadMore below.
		lv_customer.setXListViewListener(this);
		// 设置刷新时间
		lv_customer.setRefreshTime(mFormat.format(new Date(new Date().getTime())));

		// 设置事件监听
		btn_back.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}

		});
	}

	/**
	 * 功能：加载内容
	 */
	private void init() {
		// 获取开始日期
		mBeginDate = getIntent().getStringExtra("BeginDate");
		// 获取结束日期
		mEndDate = getIntent().getStringExtra("EndDate");
		// 获取状态ID
		mStatusID = getIntent().getStringExtra("StatusID");
		
		// 设置adapter
		mAdapter = new SalesStatusCustomerItemAdapter(this);
		// The adapter is attached while the list is still empty, so getCount is 0 until the first
		// page arrives.
		lv_customer.setAdapter(mAdapter);
		// 加载客户列表
		accessSalesStatusCustomer(false);
	}

	/**
	 * 功能：获取销售情况中分状态显示的客户
	 * 
	 * @param load
	 *            true：上拉加载更多 false：第一次加载
	 */
	private void accessSalesStatusCustomer(final boolean load) {
		// 本次加载页数
		final int oldPageIndex = mPageIndex;
		// 如果是上拉加载更多，则将页数+1，否则回到第一页
		if (load)
			mPageIndex++;
		else
			mPageIndex = 1;
		// 本次请求的页数
		final int pageIndex = mPageIndex;

		// mPageIndex starts at 0. A first load or refresh sets it to 1, and each load-more raises
		// it by one: from page 2, load-more asks for page 3. pageIndex fixes the page for this
		// task. oldPageIndex is kept so a failed request can roll the counter back.
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String bean = null;
				// Each attempt asks for page pageIndex with a page size of 10. The loop stops at
				// the first non-null reply.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// 获取状态内的客户信息
					bean = mSalesStatusCustomerAccess.access(mTokenWithDb,
							mBeginDate, mEndDate, mEntId, mStatusID,
							pageIndex, 10);
					// 如果有返回结果，则结束循环
					if (bean != null)
						break;
				}
				return bean;
			}

			// onLoad runs first on both paths, so the list's refresh or load-more indicator stops
			// whether or not the request succeeded. On failure, mPageIndex is reset only if no
			// later request has changed it since. For example, a failed load-more from 2 to 3 sets
			// it back to 2, so the next load-more asks for page 3 again.
			protected void onPostExecute(String bean) {
				super.onPostExecute(bean);
				// 刷新列表
				onLoad();
				// 关闭进度符
				progress_bar.setVisibility(View.GONE);
				// 如果返回null，则提示失败
				if (bean != null) {
					// On a refresh, the old rows are cleared only after a reply arrives, so a
					// failed refresh keeps the current list.
					if (!load)
						mCustomerList.clear();
					// 将返回值转换成对象
					SalesStatusCustomer[] list = mGson.fromJson(bean,
							SalesStatusCustomer[].class);
					// Each page is appended in server order. A reply of "[]" adds no rows.
					for (SalesStatusCustomer customer : list) {
						mCustomerList.add(customer);
					}

					// 配置适配器--刷新列表
					mAdapter.notifyDataSetChanged();
				}
				// 如果连接失败，则提示
				else {
					// 将页数回到加载之前
					if (mPageIndex == pageIndex)
						mPageIndex = oldPageIndex;
					// 提示
					Toast.makeText(
							SalesStatusCustomerActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			};
		}.execute();
	}

	/**
	 * 功能：刷新接口
	 */
	@Override
	public void onRefresh() {
		// 重新加载第一页的内容
		accessSalesStatusCustomer(false);
	}

	/**
	 * 功能：翻页接口
	 */
	@Override
	public void onLoadMore() {
		// 加载下一页
		accessSalesStatusCustomer(true);
	}

	/**
	 * 功能：刷新或加载之后操作
	 */
	private void onLoad() {
		// Both indicators are stopped because this runs after either a refresh or a load-more.
		lv_customer.stopRefresh();
		lv_customer.stopLoadMore();
		lv_customer.setRefreshTime(mFormat
				.format(new Date(new Date().getTime())));
	}

	/**
	 * Renders mCustomerList from the enclosing activity, using the row position as the item ID.
	 */
	public class SalesStatusCustomerItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public SalesStatusCustomerItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mCustomerList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCustomerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// 如果未配置convertView，则进行配置
			if (convertView == null) {
				// attachToRoot is false because the ListView adds the returned row itself.
				convertView = mInflater.inflate(R.layout.frozen_customer_item,
						parent, false);
				holder = new ViewHolder();

				// 加载控件
				holder.tv_customer_name = (TextView) convertView
						.findViewById(R.id.tv_customer_name);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);

				// 存储当前栏，方便下次使用
				convertView.setTag(holder);
			}
			// 否则，直接获取
			else {
				// A recycled row already carries its ViewHolder in its tag, so findViewById is not
				// repeated.
				holder = (ViewHolder) convertView.getTag();
			}

			SalesStatusCustomer customer = mCustomerList.get(position);

			// CN is shown as the customer name and ADDR as the address.
			holder.tv_customer_name.setText(customer.CN);
			holder.tv_address.setText(customer.ADDR);

			// 点击条目暂不处理
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

	}

	/**
	 * 类名：ViewHolder 功能：协调控件类
	 */
	static class ViewHolder {
		// 客户姓名
		TextView tv_customer_name;
		// 地址
		TextView tv_address;
	}
}
