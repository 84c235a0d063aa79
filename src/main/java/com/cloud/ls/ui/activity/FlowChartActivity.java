/*
 * Shows a paged, searchable list of flow-chart instances and opens the detail of a tapped one.
 * Each load runs on an AsyncTask that retries the fetch, then parses the JSON array into FlowChart
 * objects in mFlowChartList, which the inner adapter reads directly. A refresh or search reloads
 * from page 1 and replaces the list, while a pull-up load appends the next page. Tapping a row
 * fetches that instance's detail, parses it to FlowChartDetail and passes it to
 * FlowChartDetailActivity under the extra key "Detail".
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.FlowChartAccess;
import com.cloud.ls.api.FlowChartDetailAccess;
import com.cloud.ls.bean.FlowChart;
import com.cloud.ls.bean.FlowChartDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FlowChartActivity extends BaseActivity implements XListView.IXListViewListener{
	private FlowChartAccess mFlowChartAccess = new FlowChartAccess();
	private FlowChartDetailAccess mFlowChartDetailAccess = new FlowChartDetailAccess();
	private XListView lv_task;
	/**
	 * Written in onPostExecute and read by the adapter, both on the UI thread; the adapter keeps
	 * no copy, so notifyDataSetChanged must follow every change.
	 */
	private ArrayList<FlowChart> mFlowChartList = new ArrayList<FlowChart>();// 流程实体集合
	private Button btn_search;
	private ImageButton ibtn_sel_status;
	private EditText et_search_txt;
	private ImageView iv_delete_search_txt;
	private FlowChartItemAdapter mAdapter;
	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 1-based page number sent with each request; it stays 0 only until the first load sets it to
	 * 1.
	 */
	private int mPageIndex = 0;// 当前页
	/**
	 * Kept apart from the text box, so typing alone changes nothing until the search button copies
	 * the text here; later refreshes and page loads reuse the last searched title.
	 */
	private String mSearchTitle = "";//查询的标题
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_chart);
		initView();
		init();
		// First load: page 1 with an empty title.
		accessFlowChart(false);
	}
	@Override
	public void onResume(){
		super.onResume();
		// The dialog is created in initView as well; this recreates it only if it is null when the
		// activity resumes.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	private void initView(){
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_search_txt = (EditText) findViewById(R.id.et_search_txt);
		iv_delete_search_txt = (ImageView) findViewById(R.id.iv_delete_search_txt);
		ibtn_sel_status = (ImageButton) findViewById(R.id.ibtn_sel_status);
		lv_task = (XListView) findViewById(R.id.lv_task);
		// Enables the pull-up gesture that calls onLoadMore.
		lv_task.setPullLoadEnable(true);
		lv_task.setXListViewListener(this);
		lv_task.setRefreshTime(mYmdFormat.format(new Date(new Date().getTime())));
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A search always restarts at page 1 and replaces the current rows.
				mSearchTitle = et_search_txt.getText().toString();
				accessFlowChart(false);
			}
		});
		iv_delete_search_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search_txt.setText("");
			}
		});
		et_search_txt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the box has text.
				if (s.length() == 0) {
					iv_delete_search_txt.setVisibility(View.GONE);
				} else {
					iv_delete_search_txt.setVisibility(View.VISIBLE);
				}
			}
		});
		ibtn_sel_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectFlowChartStatus();
			}});
	}
	private void init() {
		mAdapter = new FlowChartItemAdapter(this);
		lv_task.setAdapter(mAdapter);
	}
	/**
	 * 选择流程实例状态
	 */
	private void selectFlowChartStatus() {
		// The listener gets the chosen index as which (0 for in progress, 1 for done) and only
		// dismisses the dialog.
		DialogUtils.getAlertDialog(this, true).
				setTitle(getResources().getString(R.string.title_select_operations)).
				setItems(new String[]{getResources().getString(R.string.tv_flow_chart_status_proceeding),
										getResources().getString(R.string.tv_flow_chart_status_done)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	/**
	 * 获取流程实例列表
	 */
	private void accessFlowChart(final boolean isLoadMore) {
		// Saved so a failed request can roll back. With page 2 loaded, a load-more moves to 3; if
		// every try returns null, the page goes back to 2, so the next pull-up asks for 3 again.
		final int oldPageIndex = mPageIndex;
		if(isLoadMore){
			mPageIndex ++;
		}else{
			mPageIndex = 1;
		}
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// count++ < TRY_CONNECT_COUNT makes at most TRY_CONNECT_COUNT calls and stops at
				// the first non-null reply; count belongs to this task, so each load gets its own
				// tries.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// The page size is fixed at 10, and the page and title are read from the
					// fields when the background thread runs.
					result = mFlowChartAccess.access(mTokenWithDb, mSearchTitle, 0, mEntUserId, mPageIndex, 10);
					if(result!=null){
						break;
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progress_bar.setVisibility(View.GONE);
				// Runs on success and on failure, so the list's refresh and load-more indicators
				// always stop.
				onLoad();
				if(result!=null){
					// A refresh or search clears first so the results replace the list; a
					// load-more appends to it.
					if(!isLoadMore){
						mFlowChartList.clear();
					}
					// An empty JSON array adds nothing, but the adapter is still notified.
					FlowChart[] flowCharts = mGson.fromJson(result, FlowChart[].class);
					int len = flowCharts.length;
					for(int i=0;i<len;i++){
						mFlowChartList.add(flowCharts[i]);
					}
					mAdapter.notifyDataSetChanged();
				}else{
					// Undoes the increment or the reset to 1 made before the request.
					mPageIndex = oldPageIndex;
					Toast.makeText(FlowChartActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
				
			}
		}.execute();
	}
	/**
	 * 获取流程实例详情
	 */
	private void accessFlowChartDetail(final FlowChart flowChart) {
		// Shown before the fetch and dismissed in onPostExecute whatever the result.
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mFlowChartDetailAccess.access(mTokenWithDb, flowChart.FLOWNAME_ID, flowChart.MASTERID, mEntId, mEntUserId);
					if(result!=null){
						break;
					}
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if(result==null){
					Toast.makeText(FlowChartActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}else{
					FlowChartDetail detail = mGson.fromJson(result, FlowChartDetail.class);
					Intent intent = new Intent(FlowChartActivity.this,FlowChartDetailActivity.class);
					Bundle bundle = new Bundle();
					// The key "Detail" must match the one FlowChartDetailActivity reads in init.
					bundle.putSerializable("Detail", detail);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}.execute();
	}
	private void onLoad() {
		lv_task.stopRefresh();
		lv_task.stopLoadMore();
		// Stamps the list header with today's date in yyyy-MM-dd form after every load.
		lv_task.setRefreshTime(mYmdFormat.format(new Date(new Date().getTime())));
	}
	/**
	 * 流程任务item适配器
	 */
	public class FlowChartItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public FlowChartItemAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return mFlowChartList.size();
		}
		@Override
		public Object getItem(int position) {
			return mFlowChartList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids shift when the list is cleared or
			// reloaded.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to recycle; its views are looked
			// up once and kept in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.run_flowchart_item, parent, false);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);//流程实例标题
				holder.tv_run_flowchart = (TextView) convertView.findViewById(R.id.tv_run_flowchart);//流程名称
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);//当前状态
				holder.iv_startor = (SmartImageView) convertView.findViewById(R.id.iv_startor);//头像
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FlowChart fc = mFlowChartList.get(position);
			holder.tv_title.setText(fc.TITLE);
			holder.tv_run_flowchart.setText(fc.FLOWNAME);
			// STATUS 1 is running and 2 is done; any other value clears the status text.
			if (fc.STATUS == 1) {
				holder.tv_status.setText("运行中");
			} else if (fc.STATUS == 2) {
				holder.tv_status.setText("已完成");
			} else {
				holder.tv_status.setText("");
			}
			// Backslashes in the face path become slashes before the prefix is joined; for
			// example, a FACE of img\a.png becomes the prefix followed by img/a.png.
			String fixUrl = fc.FACE.replace('\\', '/');
			String avatarPrefix = WSUrl.getInstance().avatar_URL_Prefix();
			holder.iv_startor.setImageUrl(avatarPrefix + fixUrl);
			// The listener is set again on every bind so that a recycled row opens the item it now
			// shows, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//推送到详情页面
					accessFlowChartDetail(fc);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_run_flowchart;
		TextView tv_status;
		SmartImageView iv_startor;
	}
	@Override
    public void onRefresh() {
		// Pull-down refresh reloads page 1.
		accessFlowChart(false);
    }

    @Override
    public void onLoadMore() {
    	// Pull-up requests the page after the current one.
    	accessFlowChart(true);
    }
}
