/*
 * Shows a paged list of maintenance-log entries for the execution record named in the launching
 * intent, and opens the matching customer screen when an entry is tapped. onCreate binds the
 * views, then init reads the intent extras and loads page 1. Pull-to-refresh and load-more on the
 * XListView both call one loader, which fetches on a background thread with retries, then replaces
 * or extends the shared list before the adapter redraws. Tapping a row fetches either an
 * enterprise customer or a contact through WebApi, shares one retry-then-toast error listener, and
 * starts the matching customer screen with IsEdit false.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.MaintenanceDetailAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.MaintenanceDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.newui.crm.activity.NewEntCustomerAddActivity;
import com.cloud.ls.ui.newui.crm.activity.NewPersonCustomerAddActivity;
import com.cloud.ls.ui.newui.crm.bean.vo.EntCustomerInformationVo;
import com.cloud.ls.ui.newui.crm.bean.vo.PersonCustomerInformationVo;
import com.cloud.ls.ui.newui.crm.util.CRMUtils;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MaintenanceDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private MaintenanceDetailAccess mMaintenanceDetailAccess = new MaintenanceDetailAccess();
	private MaintenanceDetailItemAdapter mAdapter;
	private ArrayList<MaintenanceDetail> mMaintenanceDetailList = new ArrayList<MaintenanceDetail>();
	/**
	 * 1-based page number of the latest request, 0 before the first load; a failed request puts
	 * the old value back.
	 */
	private int mPageIndex = 0;
	private String mExecuteId;
	private XListView lv_customer;
	/**
	 * Comes from the intent and is shown unchanged on every row, not per entry.
	 */
	private String operationTime = "";
	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_detail);
		// initView must run first, because init attaches the adapter to lv_customer, which
		// initView looks up.
		initView();
		init();
	}

	private void initView() {
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_customer =(XListView) findViewById(R.id.lv_customer);
		lv_customer.setPullLoadEnable(true);
		lv_customer.setXListViewListener(this);
		lv_customer.setRefreshTime(mYmdFormat.format(new Date(new Date().getTime())));

		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
	}

	private void init() {
		mExecuteId = getIntent().getStringExtra("ExecuteId");
		operationTime = getIntent().getStringExtra("OperationTime");
		mAdapter = new MaintenanceDetailItemAdapter(this);
		lv_customer.setAdapter(mAdapter);
		// The first load is treated as a refresh, so it requests page 1.
		accessMaintenanceDetail(false);
	}
	
	/**
	 * 获取日志内容
	 * @param isLoadMore
	 */
	private void accessMaintenanceDetail(final boolean isLoadMore) {
		// Kept so that a failed request can undo the page change: on page 3, load-more sets 4, and
		// if every try returns null it goes back to 3, so the next load-more asks for page 4
		// again.
		final int oldPageIndex = mPageIndex;
		if (isLoadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}
		new AsyncTask<Object, Void, String>() {
			int count = 0; //获取数据请求次数

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Makes at most TRY_CONNECT_COUNT calls: with 3, count is 0, 1 and 2 on the tries
				// and the loop ends when it reaches 3; if the limit is 0 or less, no call is made
				// and the result is null.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Asks for 10 entries per page.
					result = mMaintenanceDetailAccess.access(mTokenWithDb,
							mPageIndex, 10, mExecuteId);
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
				// Stops both the refresh and the load-more indicators, whichever one started this
				// request, and stamps the refresh time.
				onLoad();
				if (result != null) {
					// The list is cleared only after a successful refresh, so old rows stay on
					// screen when the request fails.
					if (!isLoadMore) {
						mMaintenanceDetailList.clear();
					}
					MaintenanceDetail[] maintenanceDetails = mGson.fromJson(
							result, MaintenanceDetail[].class);
					int length = maintenanceDetails.length;
					for (int i = 0; i < length; i++) {
						mMaintenanceDetailList.add(maintenanceDetails[i]);
					}
					// The adapter reads mMaintenanceDetailList directly, so it must be told each
					// time the list changes.
					mAdapter.notifyDataSetChanged();
				} else {
					mPageIndex = oldPageIndex;
					Toast.makeText(MaintenanceDetailActivity.this, getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**下拉刷新数据*/
	@Override
	public void onRefresh() {
		accessMaintenanceDetail(false);
	}


	/**
	 * Requests the next page and appends its entries to the current list.
	 */
	@Override
	public void onLoadMore() {
		accessMaintenanceDetail(true);
	}

	/**每次执行请求数据都会调用该方法，*/
	private void onLoad() {
		lv_customer.stopRefresh();
		lv_customer.stopLoadMore();
		lv_customer.setRefreshTime(mYmdFormat.format(new Date(new Date().getTime())));
	}

	/**根据企业资料ID获取该企业详细*/
	private void getEnterpriseCustomerByID(String id, final boolean fromDayList) {
		mCustomProgressDialog.show();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mTokenWithDb); // token信息
		paramMap.put("id", id);
		final WebApi getCustomerApi = new WebApi(paramMap, "GetEnterpriseCustomerByID");
		getCustomerApi.request(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Dismissed first, so the dialog closes whether or not a screen is opened.
				mCustomProgressDialog.dismiss();
				Log.i(getClass().getSimpleName(), response.toString());
				EntCustomerInformationVo cii = mGson.fromJson(response.toString(),
						EntCustomerInformationVo.class);
				if (cii != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("CustomerInformation", cii); // 传递客户信息
					Intent intent = new Intent(MaintenanceDetailActivity.this, NewEntCustomerAddActivity.class);
					intent.putExtra("IsEdit",false);
					intent.putExtra("IsFromDayList",true);
					intent.putExtra("FromMaintenanceDetail",true);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		}, retryThenFail(getCustomerApi));
	}

	/**获取约见联系人资料*/
	private void GetCustomerContactsByID(String uuid,
			boolean isFromEnterpriseCustomer,final boolean isEdit){
		mCustomProgressDialog.show();
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mTokenWithDb);
		paramMap.put("id", uuid);
		paramMap.put("isFromEnterpriseCustomer",
				isFromEnterpriseCustomer);
		final WebApi getCustomerApi = new WebApi(paramMap,"GetCustomerContactsByID");
		getCustomerApi.request(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mCustomProgressDialog.dismiss();
				Log.i(getClass().getSimpleName(), response.toString());
				PersonCustomerInformationVo pciv = mGson.fromJson(
						response.toString(),PersonCustomerInformationVo.class);
				if(pciv != null){
					Bundle bundle = new Bundle();
					bundle.putSerializable("PersonCustomerInformationVo", pciv); // 传递约见联系人信息
					Intent intent = new Intent(MaintenanceDetailActivity.this, NewPersonCustomerAddActivity.class);
					intent.putExtra("IsEdit",false);
					// Uses getLowParticipants when it gives 0 or more; a negative value falls back
					// to operatorAccessjudge for the same roles code.
					intent.putExtra("Participants",CRMUtils.getLowParticipants(mRolesCode)<0? CRMUtils.operatorAccessjudge(mRolesCode)
							:CRMUtils.getLowParticipants(mRolesCode));
					intent.putExtra("FromMaintenanceDetail",true);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}, retryThenFail(getCustomerApi));
	}

	/** Asks again up to TRY_CONNECT_COUNT times, then closes the dialog and says the load failed. */
	private Response.ErrorListener retryThenFail(final WebApi api) {
		return new Response.ErrorListener() {
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				// Re-sends while the counter before increment is at most TRY_CONNECT_COUNT: with
				// 3, errors seen at counts 0 to 3 each call requestAgain, and only the fifth error
				// dismisses the dialog and shows the toast. Each call of retryThenFail makes a new
				// listener, so every request gets its own counter.
				if (count++ <= GlobalVar.TRY_CONNECT_COUNT) {
					api.requestAgain();
					return;
				}
				mCustomProgressDialog.dismiss();
				Toast.makeText(MaintenanceDetailActivity.this, getResources().getString(R.string.toast_fail),
						Toast.LENGTH_SHORT).show();
			}
		};
	}

	/**日志内容适配器*/
	public class MaintenanceDetailItemAdapter extends BaseAdapter {
		/**
		 * Reads the activity's mMaintenanceDetailList rather than its own copy, so list changes
		 * show up after notifyDataSetChanged.
		 */
		private LayoutInflater mInflater;

		public MaintenanceDetailItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mMaintenanceDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMaintenanceDetailList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no recycled view; the BadgeView is built once per
			// inflated row and reused through the ViewHolder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.maintenance_detail_item, parent, false);
				holder = new ViewHolder();
				holder.tv_customer_name = (TextView) convertView
						.findViewById(R.id.tv_customer_name);
				holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
				
				holder.tv_badge = (TextView) convertView.findViewById(R.id.tv_badge);
				
				holder.tv_operation_time = (TextView) convertView.findViewById(R.id.tv_operation_time);
				
				holder.badge = new BadgeView(MaintenanceDetailActivity.this,holder.tv_badge);
				holder.badge.setBadgePosition(BadgeView.POSITION_CENTER);
				holder.badge.setTextSize(11f);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MaintenanceDetail detail = mMaintenanceDetailList.get(position);
			holder.tv_customer_name.setText(detail.CN);
			holder.tv_operation_time.setText(operationTime);
			// Hidden first so that a recycled row from an entry with a phone number does not keep
			// showing it for an entry without one.
			holder.tv_tel.setVisibility(View.GONE);
			if(detail.TEL != null && !detail.TEL.trim().equals("")){
				holder.tv_tel.setVisibility(View.VISIBLE);
				holder.tv_tel.setText(detail.TEL);
			}
			
			// Defaults to "其他" on grey; T is then compared with single codes 1, 2, 4 up to 1024,
			// so any other value, including a sum such as 3, keeps the default.
			holder.badge.setText("其他");
			holder.badge.setBackgroundColor(getResources().getColor(R.color.grey));
			if(detail.T == 1){
				holder.badge.setText("新建");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.green));
			}else if(detail.T == 2){
				holder.badge.setText("编辑");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.blue));
			}else if(detail.T == 4){
				holder.badge.setText("删除");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.grey));
			}else if(detail.T == 8){
				holder.badge.setText("批量修改电销状态");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.grey));
			}else if(detail.T == 16){
				holder.badge.setText("批量修改客户分类");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.grey));
			}else if(detail.T == 32){
				holder.badge.setText("批量修改销售状态");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.grey));
			}else if(detail.T == 64){
				holder.badge.setText("批量修改客户等级");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.grey));
			}else if(detail.T == 128){
				holder.badge.setText("批量修改客户热度");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.grey));
			}else if(detail.T == 256){
				holder.badge.setText("批量分配电销人员");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.grey));
			}else if(detail.T == 512){
				holder.badge.setText("批量分配客户经理");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.grey));
			}else if(detail.T == 1024){
				holder.badge.setText("批量分配销售人员");
				holder.badge.setBackgroundColor(getResources().getColor(R.color.grey));
			}
			holder.badge.show();
			// Set again on every bind so that a recycled row opens the entry it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    // K 0 loads an enterprise customer and K 1 loads a contact; any other K makes
                    // the tap do nothing.
                    if (detail.K == 0){
						getEnterpriseCustomerByID(detail.ID, false);
					}else if (detail.K == 1){
						GetCustomerContactsByID(detail.ID, false, false);
					}
				}
			});
			return convertView;
		}
	}


	/**
	 * Caches a row's child views and its badge so that getView avoids calling findViewById on
	 * recycled rows.
	 */
	static class ViewHolder {
		TextView tv_customer_name;
		TextView tv_tel;
		TextView tv_badge;
		TextView tv_operation_time;
		BadgeView badge;
	}
}
