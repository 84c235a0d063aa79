/*
 * Lists the telesales customers that match a date range, one employee ID and one status ID, all
 * read from the launching intent, in a pull-to-refresh list that loads ten records per page.
 * Refresh and load-more both go through accessTeleSalesCustomer, which fetches one page on a
 * background thread and, back on the UI thread, replaces or extends mCustomerList. The inner
 * adapter renders straight from that shared list, so every change to it is followed by
 * notifyDataSetChanged.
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
import com.cloud.ls.api.TeleSalesCustomerAccess;
import com.cloud.ls.bean.TeleSalesCustomer;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TeleSalesCustomerActivity extends BaseActivity implements XListView.IXListViewListener {
	private TeleSalesCustomerAccess mTeleSalesCustomerAccess = new TeleSalesCustomerAccess();
	private XListView lv_customer;
	private TeleSalesCustomerItemAdapter mAdapter;
	private ArrayList<TeleSalesCustomer> mCustomerList = new ArrayList<TeleSalesCustomer>();
	/**
	 * Number of the page last requested; 0 until the first fetch, then 1 after each refresh and
	 * one higher for each load-more.
	 */
	private int mPageIndex = 0;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private String mBeginDate;
	private String mEndDate;
	private String mEeID;
	private String mStatusID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tele_sales_customer);
		initView();
		init();
	}

	private void initView() {
		// btn_back and progress_bar are inherited fields that this screen assigns here.
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		lv_customer = (XListView) findViewById(R.id.lv_follow);
		lv_customer.setPullLoadEnable(true);
		lv_customer.setXListViewListener(this);
		// Shows the current time, in the yyyy-MM-dd HH:mm format, as the last refresh time.
		lv_customer.setRefreshTime(mFormat.format(new Date(new Date().getTime())));

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});

	}

	/**
	 * Must run after initView, because it attaches the adapter to lv_customer and starts the first
	 * fetch of page 1.
	 */
	private void init() {
		mBeginDate = getIntent().getStringExtra("BeginDate");
		mEndDate = getIntent().getStringExtra("EndDate");
		mEeID = getIntent().getStringExtra("EeID");
		mStatusID = getIntent().getStringExtra("StatusID");
		mAdapter = new TeleSalesCustomerItemAdapter(this);
		lv_customer.setAdapter(mAdapter);
		accessTeleSalesCustomer(false);

	}

	private void accessTeleSalesCustomer(final boolean isLoadMore) {
		// The old index is kept so that a failed request can roll the counter back.
		final int oldPageIndex = mPageIndex;
		if (isLoadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}
		// Captured so that the callback can tell whether a newer request has moved mPageIndex
		// since this one started.
		final int pageIndex = mPageIndex;
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				ArrayList<String> eeIDs = new ArrayList<String>();
				eeIDs.add(mEeID);
				ArrayList<String> statusIDs = new ArrayList<String>();
				statusIDs.add(mStatusID);
				// Calls the API up to GlobalVar.TRY_CONNECT_COUNT times and stops at the first
				// non-null reply; if every try returns null, the result stays null.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTeleSalesCustomerAccess.access(mTokenWithDb, mBeginDate, mEndDate, eeIDs, statusIDs,
							mEntId, pageIndex, 10);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// onLoad ends both the refresh and the load-more indicators, whichever gesture
				// started this request.
				progress_bar.setVisibility(View.GONE);
				onLoad();
				if (result != null) {
					// A refresh replaces the list, while a load-more appends the new page to it.
					if (isLoadMore == false) {
						mCustomerList.clear();
					}
					// The reply is parsed as a JSON array of customers with the inherited Gson
					// instance.
					TeleSalesCustomer[] customers = mGson.fromJson(result, TeleSalesCustomer[].class);
					int length = customers.length;
					for (int i = 0; i < length; i++) {
						mCustomerList.add(customers[i]);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// Rolls back only if no later call has changed the counter. For example, a
					// load-more moves it from 2 to 3 and then fails, so it goes back to 2 and the
					// next load-more asks for page 3 again.
					if (mPageIndex == pageIndex)
						mPageIndex = oldPageIndex;
					Toast.makeText(TeleSalesCustomerActivity.this,
							getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}

		}.execute();
	}

	@Override
	public void onRefresh() {
		accessTeleSalesCustomer(false);
	}

	@Override
	public void onLoadMore() {
		accessTeleSalesCustomer(true);
	}

	private void onLoad() {
		lv_customer.stopRefresh();
		lv_customer.stopLoadMore();
		lv_customer.setRefreshTime(mFormat.format(new Date(new Date().getTime())));
	}

	/**
	 * Reads mCustomerList directly, so it shows whatever the fetch callbacks last put there.
	 */
	public class TeleSalesCustomerItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public TeleSalesCustomerItemAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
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
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag instead of looking up their
			// views again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sell_stock_customer_item, parent, false);
				holder = new ViewHolder();
				holder.tv_customer_name = (TextView) convertView.findViewById(R.id.tv_customer_name);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TeleSalesCustomer customer = mCustomerList.get(position);
			holder.tv_customer_name.setText(customer.CN);
			holder.tv_address.setText(customer.ADDR);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_customer_name;
		TextView tv_address;
	}

}
