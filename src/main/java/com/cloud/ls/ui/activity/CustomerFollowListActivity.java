/*
 * Shows a paged list of customer follow-up records for the contact ID passed in the launching
 * intent, loaded in the background with pull-to-refresh and load-more. Each page request is
 * retried up to GlobalVar.TRY_CONNECT_COUNT times, parsed from JSON and either replaces or extends
 * mFollowList, which the adapter reads by reference. mPageIndex is shared state: it is advanced
 * before each request and restored when the request fails. Tapping a row opens an operations
 * dialog, and its entries request the follow-up detail.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.CustomerFollowAccess;
import com.cloud.ls.api.CustomerFollowDetailAccess;
import com.cloud.ls.bean.CustomerCallRec;
import com.cloud.ls.bean.CustomerDBService;
import com.cloud.ls.bean.CustomerFollowItem;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DialogUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerFollowListActivity extends BaseActivity implements XListView.IXListViewListener {

	private CustomerFollowAccess mCustomerFollowAccess = new CustomerFollowAccess();
	private CustomerFollowDetailAccess mFollowDetailAccess = new CustomerFollowDetailAccess();
	private CustomerFollowItemAdapter mAdapter;
	private XListView lv_follow;
	/**
	 * The adapter keeps this same list object, so adding to or clearing it and then calling
	 * notifyDataSetChanged is enough to update the rows.
	 */
	private ArrayList<CustomerFollowItem> mFollowList = new ArrayList<CustomerFollowItem>();
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private String mContactsID;
	private CustomerDBService mDbService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_follow_list);
		
		initView();
		mDbService = CustomerDBService.getInstance(this);
		// The contact ID is sent with every page request, so it must be read before the first
		// accessCustomerFollows call.
		mContactsID = getIntent().getStringExtra("ContactID");
		accessCustomerFollows(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new dialog is created only when no dialog is currently showing, so a visible one is
		// never replaced.
		if (mCustomProgressDialog == null || !mCustomProgressDialog.isShowing()) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);	
		}
	}
	
	/**
	 * One-based number of the page last requested; it stays 0 until the first load.
	 */
	private int mPageIndex = 0;
	private void initView() {
		lv_follow = (XListView) findViewById(R.id.lv_follow);
		lv_follow.setPullLoadEnable(true);
		lv_follow.setXListViewListener(this);
		lv_follow.setRefreshTime(mFormat.format(new Date(System.currentTimeMillis())));
		
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);	
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	/**
	 * loadMore true asks for the next page and appends it, while false asks for page 1 and
	 * replaces the list. For example, after pages 1 and 2 have loaded the index is 2: load-more
	 * requests page 3, and if that fails the index goes back to 2.
	 */
	private void accessCustomerFollows(final boolean loadMore) {
		// remember the current page so a failed request can restore it
		final int oldPageIndex = mPageIndex;
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}
		
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				ArrayList<String> eeIDs = new ArrayList<String>();
				// The post-increment runs the request at most TRY_CONNECT_COUNT times and stops at
				// the first non-null response.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Requests pages of 10 rows, with an empty ID list and two null arguments.
					result = mCustomerFollowAccess.access(mTokenWithDb, mPageIndex, 10, mEntUserId, eeIDs, mEntId, true, mContactsID, null, null);
					if (result != null) {
						break;
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progress_bar.setVisibility(View.GONE);
				// Stops the refresh and load-more indicators before the result is checked, so they
				// also stop when the request fails.
				onLoad();
				if (result != null) {
					// A refresh clears the old rows only after a successful response, so a failed
					// refresh leaves the current list on screen.
					if (!loadMore) {
						mFollowList.clear();
					}
					
					CustomerFollowItem[] follows = mGson.fromJson(result.toString(), CustomerFollowItem[].class);
					int size = follows.length;
					
					for (int i=0;i<size;i++) {
						mFollowList.add(follows[i]);
					}
					
					// The adapter is created on the first successful load and reused after that.
					if (mAdapter == null) {
						mAdapter = new CustomerFollowItemAdapter(CustomerFollowListActivity.this, mFollowList);
						lv_follow.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				} else {					
					// Rolls back the page increment so the next load-more asks for the same page
					// again.
					mPageIndex = oldPageIndex;
					Toast.makeText(CustomerFollowListActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	/**
	 * Builds the dialog entries at click time. The upload entry is added only when the local
	 * database holds call records whose FOLLOW_ID matches this follow-up.
	 */
	private void handleFollowItemClicked(final CustomerFollowItem follow) {
		final ArrayList<String> operatorList = new ArrayList<String>();
		operatorList.add(getResources().getString(R.string.operation_follow_detail));
		List<CustomerCallRec> recList = mDbService.queryCustomerCallRec(" WHERE FOLLOW_ID=? ", follow.ID);
		if (recList != null && recList.size()>0) {
			operatorList.add(getResources().getString(R.string.operation_follow_call_rec_upload));
		}
		
		// setItems takes an array, so the list is copied into one.
		String[] items = new String[operatorList.size()];
		int size = operatorList.size();
		for (int i=0;i<size;i++) {
			items[i] = operatorList.get(i);
		}
		
		final String[] f_items = items;
		
		DialogUtils.getAlertDialog(this, true)
			   .setTitle(getResources().getString(R.string.title_select_operations))
			   .setItems(items, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// Dispatches on the label text rather than the index, because the set of
						// entries depends on the database check.
						String c_item = f_items[which];
						if (c_item.equals(getResources().getString(R.string.operation_follow_detail))) {
							accessCustomerFollowDetail(follow, false);
						} else if (c_item.equals(getResources().getString(R.string.operation_follow_call_rec_upload))) {
							accessCustomerFollowDetail(follow, true);
						}
					}
			   })
			   .create().show();
	}
	
	/**
	 * Shows the modal progress dialog, fetches the detail for one follow-up with the same retry
	 * loop, then dismisses the dialog and shows a toast only on failure.
	 */
	private void accessCustomerFollowDetail(final CustomerFollowItem follow, final boolean isUpload) {
		mCustomProgressDialog.show();
		
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mFollowDetailAccess.access(mTokenWithDb, follow.ID, mEntId);
					if (result != null) {
						break;
					}
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(CustomerFollowListActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	@Override
	public void onRefresh() {
		accessCustomerFollows(false);
	}

	@Override
	public void onLoadMore() {
		accessCustomerFollows(true);
	}
	
	/**
	 * Called after every page request, whatever the outcome, to stop both indicators and stamp the
	 * refresh time.
	 */
	private void onLoad() {
		lv_follow.stopRefresh();
		lv_follow.stopLoadMore();
		lv_follow.setRefreshTime(mFormat.format(new Date(System.currentTimeMillis())));
	}

	public class CustomerFollowItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<CustomerFollowItem> mFollowList;

		public CustomerFollowItemAdapter(Context context, ArrayList<CustomerFollowItem> followList) {
			this.mInflater = LayoutInflater.from(context);
			this.mFollowList = followList;
		}

		@Override
		public int getCount() {
			return mFollowList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFollowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			// Inflates a row only when there is no recycled view, and caches its child views in a
			// holder stored as the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.customer_follow_item, parent, false);
				holder = new ViewHolder2();
				holder.tv_customer_name = (TextView) convertView.findViewById(R.id.tv_customer_name);
				holder.tv_follow_case = (TextView) convertView.findViewById(R.id.tv_follow_case);
				holder.tv_follow_time = (TextView) convertView.findViewById(R.id.tv_follow_time);
				holder.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			
			final CustomerFollowItem follow = mFollowList.get(position);
			holder.tv_customer_name.setText(follow.CUSTOMER_NAME);
			holder.tv_follow_case.setText(follow.FOLLOW_CASE);
			holder.tv_follow_time.setText(follow.FOLLOW_TIME);
			// Hides the flag first because a recycled view may still show the previous row's icon.
			holder.iv_flag.setVisibility(View.GONE);
			// A non-null FID selects one icon. Otherwise, the other icon appears only if the local
			// database has call records for this follow-up, which means one database query on each
			// bind.
			if (follow.FID != null) {
				holder.iv_flag.setVisibility(View.VISIBLE);
				holder.iv_flag.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_rec_2));
			} else {
				if (mDbService.queryCustomerCallRec(" WHERE FOLLOW_ID=? ", follow.ID).size()>0) {
					holder.iv_flag.setVisibility(View.VISIBLE);
					holder.iv_flag.setImageDrawable(getResources().getDrawable(R.drawable.ic_call_rec_1));
				}
			}
			
			// The click listener is set again on every bind, so a recycled view acts on the row it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handleFollowItemClicked(follow);
				}
			});
			
			return convertView;
		}
	}

	static class ViewHolder2 {
		TextView tv_customer_name;
		TextView tv_follow_case;
		TextView tv_follow_time;
		ImageView iv_flag;
	}
}
