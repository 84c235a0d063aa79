/*
 * Shows a paged, pull-to-refresh list of customers from the sales stock figures for one employee
 * in a date range. The employee ID and dates come from the launching Intent. The token and
 * enterprise ID used in the request are the fields mTokenWithDb and mEntId, which this class reads
 * but does not declare. Each request fetches one page of 10 through SalesStockCustomerAccess in an
 * AsyncTask, retrying up to GlobalVar.TRY_CONNECT_COUNT times. The parsed array replaces
 * mCustomerList on a refresh and is appended on load-more, and the inner adapter draws from that
 * list.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.SalesStockCustomerAccess;
import com.cloud.ls.bean.SalesStockCustomer;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.XListView;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 功能：销售情况中库存显示的客户Activity
 */
public class SalesStockCustomerActivity extends BaseActivity implements XListView.IXListViewListener {

	// 定义控件
	private XListView lv_customer_stock;

	// 定义API
	private SalesStockCustomerAccess mSalesStockCustomerAccess = new SalesStockCustomerAccess();

	// Time格式化方法
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	// Json解析类
	private Gson mGson = new Gson();
	// 客户列表
	private ArrayList<SalesStockCustomer> mCustomerList = new ArrayList<SalesStockCustomer>();
	// 加载为第几页，初始为0
	private int mPageIndex = 0;

	// 列表适配器
	private CustomerStockItemAdapter mAdapter;

	// 开始时间
	private String mBeginDate;
	// 结束时间
	private String mEndDate;
	// 员工ID
	private String mEeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_stock_customer);
		// 控件加载
		initView();
		// 内容加载
		init();
	}

	/**
	 * 功能：控件加载
	 */
	private void initView() {
		// btn_back and progress_bar are not declared in this class; they are assigned here from
		// this layout.
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);

		lv_customer_stock = (XListView) findViewById(R.id.lv_customer_stock);
		// 设置可以翻页
		lv_customer_stock.setPullLoadEnable(true);
		// This activity takes the pull-down and pull-up callbacks, onRefresh and onLoadMore.
		lv_customer_stock.setXListViewListener(this);
		// 设置刷新时间
		lv_customer_stock.setRefreshTime(mFormat.format(new Date(new Date().getTime())));

		// 设置相应
		btn_back.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}

		});
	}

	/**
	 * 功能：内容加载
	 */
	private void init() {
		// 获取开始时间
		mBeginDate = getIntent().getStringExtra("BeginDate");
		// 获取结束时间
		mEndDate = getIntent().getStringExtra("EndDate");
		// 获取员工ID
		mEeID = getIntent().getStringExtra("EeID");

		// 设置列表适配器
		mAdapter = new CustomerStockItemAdapter(this);
		// The adapter is attached before the first load, so the list starts empty.
		lv_customer_stock.setAdapter(mAdapter);
		// 访问客户列表
		accessSalesStockCustomer(false);
	}

	/**
	 * 功能：获取销售库存中的客户
	 * 
	 * @param load
	 *            true：上拉加载更多 false：第一次加载
	 */
	private void accessSalesStockCustomer(final boolean load) {
		// 本次加载页数
		final int oldPageIndex = mPageIndex;
		// 如果是上拉加载更多，则将页数+1，否则回到第一页
		if (load)
			mPageIndex++;
		else
			mPageIndex = 1;
		// The page is fixed here for the task. A first load or refresh uses 1; load-more uses the
		// previous page plus one.
		final int pageIndex = mPageIndex;
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String bean = null;
				// 合并员工ID
				ArrayList<String> eeIDs = new ArrayList<String>();
				// The API takes a list of employee IDs, so the one ID from the Intent is wrapped
				// in a one-element list.
				eeIDs.add(mEeID);
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Each attempt asks for page pageIndex with 10 rows. A non-null reply ends the
					// retries.
					bean = mSalesStockCustomerAccess.access(mTokenWithDb,
							mBeginDate, mEndDate, eeIDs, mEntId, pageIndex,
							10);
					// 如果有返回结果，则结束循环
					if (bean != null)
						break;
				}
				return bean;
			}

			// onLoad stops the list indicators on both paths. If the request fails, the page
			// counter goes back to its earlier value unless a later request has changed it since,
			// so the failed page is asked for again on the next load-more.
			protected void onPostExecute(String bean) {
				super.onPostExecute(bean);
				// 刷新列表
				onLoad();
				// 关闭进度条
				progress_bar.setVisibility(View.GONE);
				// 如果取到值，则解析
				if (bean != null) {
					// 清空原列表
					if (!load)
						mCustomerList.clear();
					// 将返回值转换成对象
					SalesStockCustomer[] list = mGson.fromJson(bean,
							SalesStockCustomer[].class);
					// Each parsed row is appended in server order; the list was already cleared
					// above on a refresh.
					for (SalesStockCustomer customer : list) {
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
							SalesStockCustomerActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			};
		}.execute();
	}

	/**
	 * A pull-down reloads from page 1, replacing the rows only when the reply arrives.
	 */
	@Override
	public void onRefresh() {
		// 重新加载第一页内容
		accessSalesStockCustomer(false);
	}

	/**
	 * A pull-up asks for the page after the last one loaded.
	 */
	@Override
	public void onLoadMore() {
		// 加载下一页内容
		accessSalesStockCustomer(true);
	}

	/**
	 * 功能：刷新或翻页之后执行
	 */
	private void onLoad() {
		// Both indicators are stopped because either gesture may have started this load.
		lv_customer_stock.stopRefresh();
		lv_customer_stock.stopLoadMore();
		lv_customer_stock.setRefreshTime(mFormat
				.format(new Date(new Date().getTime())));
	}

	/**
	 * Draws each row from mCustomerList of the enclosing activity, using the position as the item
	 * ID.
	 */
	public class CustomerStockItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public CustomerStockItemAdapter(Context context) {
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
			// A new row is inflated only when there is no recycled view. Its ViewHolder is stored
			// in the tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sell_stock_customer_item,
						parent, false);
				holder = new ViewHolder();

				holder.tv_customer_name = (TextView) convertView
						.findViewById(R.id.tv_customer_name);
				holder.tv_address = (TextView) convertView
						.findViewById(R.id.tv_address);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The row's data is read from position in mCustomerList, with CN as the name and ADDR
			// as the address.
			SalesStockCustomer customer = mCustomerList.get(position);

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
	 * 类名：ViewHolder
	 * 
	 * 功能：配置适配器需要的函数，提高列表显示速度
	 */
	static class ViewHolder {
		// 客户姓名
		TextView tv_customer_name;

		// 地址
		TextView tv_address;
	}
}
