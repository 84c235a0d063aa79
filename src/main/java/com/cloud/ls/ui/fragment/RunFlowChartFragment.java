/*
 * Shows a pull-to-refresh, paged list of flow charts fetched from a web service, filtered by an
 * optional title search, and opens a flow chart's detail screen when a row is tapped.
 * accessFlowChart runs the list request on an AsyncTask and advances or resets mPageIndex. On the
 * UI thread it then merges the parsed page into mFlowChartList, which the inner adapter reads
 * directly. The XListView callbacks onRefresh and onLoadMore drive the same method, and onLoad
 * stops both indicators after each response. A row click calls accessFlowChartDetail, which
 * fetches one chart's detail and passes it to FlowChartDetailActivity.
 */
package com.cloud.ls.ui.fragment;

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
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.CuringTaskManageActivity;
import com.cloud.ls.ui.activity.FlowChartDetailActivity;
import com.cloud.ls.ui.view.BadgeView;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.image.SmartImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class RunFlowChartFragment extends BaseFragment implements XListView.IXListViewListener{
	private EditText et_search_txt;
	private Button btn_search;
	private ImageView iv_delete_search_txt;
	private XListView lv_task;
	
	private FlowChartItemAdapter mAdapter;
	private FlowChartAccess mFlowChartAccess = new FlowChartAccess();
	private FlowChartDetailAccess mFlowChartDetailAccess = new FlowChartDetailAccess();
	
	private ArrayList<FlowChart> mFlowChartList = new ArrayList<FlowChart>();
	
	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	//描述：页面索引
	private int mPageIndex = 0;
	
	//描述：搜索标题
	private String mSearchTitle = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.fragment_flow_chart, null);

		initView(view);
		
		// A non-null adapter means the fragment instance already holds loaded rows from an earlier
		// view. In that case the list is re-bound to the new views without another network
		// request.
		if (mAdapter == null) {
			accessFlowChart(false);
		} else {
			mAdapter = new FlowChartItemAdapter(getActivity());
			lv_task.setAdapter(mAdapter);
			progress_bar.setVisibility(View.GONE);
		}
		
		return view;
	}

	private void initView(View view) {
		progress_bar = (ProgressBar) view.findViewById(R.id.progress);
		et_search_txt = (EditText) view.findViewById(R.id.et_search_txt);
		btn_search = (Button) view.findViewById(R.id.btn_search);
		iv_delete_search_txt = (ImageView) view.findViewById(R.id.iv_delete_search_txt);
		
		lv_task = (XListView) view.findViewById(R.id.lv_task);
		lv_task.setPullLoadEnable(true);
		lv_task.setXListViewListener(this);
		lv_task.setRefreshTime(mYmdFormat.format(new Date(new Date().getTime())));
		
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(getActivity());
		
		
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search text is captured only when the button is pressed, so typing alone
				// does not change the filter. The captured title also stays in use for later
				// refreshes and load-more pages.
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
				// The clear icon is shown only while the box has text; clearing it does not re-run
				// the search.
				if (s.length() == 0) {
					iv_delete_search_txt.setVisibility(View.GONE);
				} else {
					iv_delete_search_txt.setVisibility(View.VISIBLE);
				}
			}
		});
		
	}

	/**
	 * selectFlowChartStatus:选择流程状态框. <br/>
	 * 
	 */
	private void selectFlowChartStatus() {
		
		DialogUtils
			.getAlertDialog(getActivity(), true)
			.setTitle(getResources().getString(R.string.title_select_operations))
			.setItems(new String[] { getResources().getString(R.string.tv_flow_chart_status_proceeding), getResources().getString(R.string.tv_flow_chart_status_done) }, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		
	}

	/**
	 * accessFlowChart:获取流程列表. <br/>
	 * 
	 */
	private void accessFlowChart(final boolean loadMore) {
		// The old index is kept so that a failed request can roll the page back. For example, with
		// page 2 loaded, load-more moves the index to 3; if that request fails it returns to 2,
		// and the next load-more asks for page 3 again.
		final int oldPageIndex=mPageIndex;
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex=1;
		}
		new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;

				// Makes up to GlobalVar.TRY_CONNECT_COUNT attempts and stops at the first non-null
				// response. Each attempt asks for mPageIndex with a page size of 10 and a fixed 0
				// argument.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mFlowChartAccess.access(mTokenWithDb, mSearchTitle, 0,
							mEntUserId, mPageIndex, 10);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The response may arrive after the fragment is detached or its host is gone, and
				// no view is touched then. The cast means the host must be a
				// CuringTaskManageActivity.
				if (getActivity() == null||((CuringTaskManageActivity)getActivity()).hasDestroyed()) {
					return;
				}
				progress_bar.setVisibility(View.GONE);
				// Both pull indicators are stopped whether the request succeeded or failed.
				onLoad();
				if (result == null) {
					//将页面索引恢复回去
					mPageIndex=oldPageIndex;
					Toast.makeText(getActivity(),
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					if (!loadMore) {
						// A refresh or a new search replaces the list; load-more appends to it.
						mFlowChartList.clear();
					}

					FlowChart[] flowCharts = mGson.fromJson(result,
							FlowChart[].class);

					int size = flowCharts.length;
					for (int i = 0; i < size; i++) {
						mFlowChartList.add(flowCharts[i]);
					}

					// The whole accumulated list is re-sorted after each page, so rows from a
					// newly loaded page can move between older rows. The sort compares STATUS as
					// text; Collections.sort is stable, so rows with equal status keep their
					// arrival order.
					Collections.sort(mFlowChartList, new Comparator<FlowChart>() {

						@Override
						public int compare(FlowChart lhs, FlowChart rhs) {
							return String.valueOf(lhs.STATUS).compareTo(String.valueOf(rhs.STATUS));
						}
					});

					// The first successful load creates and attaches the adapter; later loads only
					// notify it, because it reads mFlowChartList directly.
					if (mAdapter == null) {
						mAdapter = new FlowChartItemAdapter(getActivity());
						lv_task.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
				}

			}
		}.execute();
	}

	/**
	 * accessFlowChartDetail:获取流程明细. <br/>
	 * 
	 * @param fc
	 */
	private void accessFlowChartDetail(final FlowChart fc) {

		//显示加载對話框
		mCustomProgressDialog.show();

		// Uses the same bounded retry as the list request, keyed by the chart's FLOWNAME_ID and
		// MASTERID.
		new AsyncTask<Object, Void, String>() {

			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;

				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mFlowChartDetailAccess.access(mTokenWithDb, fc.FLOWNAME_ID,fc.MASTERID, mEntId, mEntUserId);
					if (result != null) {
						break;
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// As in the list request, nothing is shown once the fragment is detached or its host
				// destroyed.
				if (getActivity() == null||((CuringTaskManageActivity)getActivity()).hasDestroyed()) {
					return;
				}
				
				mCustomProgressDialog.dismiss();
				
				if(result == null){
					Toast.makeText(getActivity(), getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}else{
					//解析返回JSON数据结果
					FlowChartDetail detail = mGson.fromJson(result, FlowChartDetail.class);
					
					// The parsed detail travels as a Serializable extra under the key "Detail".
					Intent intent = new Intent(getActivity(), FlowChartDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("Detail", detail);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
			
		}.execute();
	}

	/**
	 * Binds mFlowChartList rows to views and reads the outer list on each call, so it needs no
	 * copy of its own. Item ids are simply the positions.
	 */
	public class FlowChartItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public FlowChartItemAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Recycles row views: the sub-views and the BadgeView attached to tv_badge are created
			// once per inflated row and kept in the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.run_flowchart_item, parent, false);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_run_flowchart = (TextView) convertView.findViewById(R.id.tv_run_flowchart);
				holder.tv_badge = (TextView) convertView.findViewById(R.id.tv_badge);
				holder.badge = new BadgeView(getActivity(), holder.tv_badge);
				holder.badge.setTextSize(11);
				holder.iv_startor = (SmartImageView) convertView.findViewById(R.id.iv_startor);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			final FlowChart fc = mFlowChartList.get(position);

			holder.tv_title.setText(fc.TITLE);

			holder.tv_run_flowchart.setText(fc.FLOWNAME);

			// 1：进行中，2：已完成
			if (fc.STATUS == 1) {
				holder.badge.setText(getResources().getString(R.string.tv_flow_chart_status_proceeding));
				holder.badge.setBackgroundColor(getResources().getColor(R.color.meeting_purple));
			} else if (fc.STATUS == 2) {
				holder.badge.setText(getResources().getString(R.string.minutes_finish_status));
				holder.badge.setBackgroundColor(getResources().getColor(R.color.green));
			}

			holder.badge.show();
			
			// FACE may contain backslash separators. They are turned into forward slashes before
			// the path is appended to the avatar URL prefix.
			String fixUrl = fc.FACE.replace('\\', '/');
			holder.iv_startor.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + fixUrl);
			
			// The listener is reset on every bind, so a recycled row opens the chart it currently
			// shows, not the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					accessFlowChartDetail(fc);
				}
			});

			return convertView;
		}
	}
	
	static class ViewHolder{
		TextView tv_title;
		TextView tv_run_flowchart;
		TextView tv_badge;
		BadgeView badge;
		SmartImageView iv_startor;
	}
	@Override
	public void onRefresh() {
		accessFlowChart(false);
	}

	@Override
	public void onLoadMore() {
		accessFlowChart(true);
	}
	
	/**
	 * Runs after every list response. It stops both pull gestures and stamps the header with
	 * today's date.
	 */
	private void onLoad() {
		lv_task.stopRefresh();
		lv_task.stopLoadMore();
		lv_task.setRefreshTime(mYmdFormat.format(new Date(new Date().getTime())));
	}
}
