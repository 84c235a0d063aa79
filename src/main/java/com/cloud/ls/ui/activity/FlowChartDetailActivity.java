/*
 * Fills text boxes from the FlowObj part of the FlowChartDetail passed under the "Detail" extra
 * and lists its TreeNode entries, with a label at each change of level, through the inner adapter.
 * Tapping a node fetches that node's task detail by TASKID, retrying as the list screen does. It
 * parses the reply to CuringTaskDetail and opens CuringTaskBasicInfoActivity with both the detail
 * and the tapped node.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.CuringTaskDetailAccess;
import com.cloud.ls.bean.CuringTaskDetail;
import com.cloud.ls.bean.FlowChartDetail;
import com.cloud.ls.bean.RunTaskNode;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.ListViewUtility;

import java.util.ArrayList;

public class FlowChartDetailActivity extends BaseActivity {
	private EditText et_task_name;
	private EditText et_task_status;
	private EditText et_flowchart_title;
	private EditText et_remark;
	private EditText et_start_time;
	private ListView lv_node;
	private CuringTaskDetailAccess mTaskDetailAccess = new CuringTaskDetailAccess();
	private TaskNodeItemAdapter mAdapter;
	private FlowChartDetail mFlowChartDetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow_chart_detail);
		initView();
		init();
	}
	@Override
	public void onResume(){
		super.onResume();
		// The progress dialog is created only here, so accessCuringTaskDetail depends on onResume
		// having run.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	private void initView(){
		et_task_name = (EditText) findViewById(R.id.et_task_name);
		et_flowchart_title = (EditText) findViewById(R.id.et_flowchart_title);
		et_remark = (EditText) findViewById(R.id.et_remark);
		et_start_time = (EditText) findViewById(R.id.et_start_time);
		lv_node = (ListView) findViewById(R.id.lv_node);
		btn_back = (Button) findViewById(R.id.btn_back);
		et_task_status = (EditText) findViewById(R.id.et_task_status);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	private void init() {
		mFlowChartDetail = (FlowChartDetail) getIntent().getSerializableExtra("Detail");
		// If the extra is missing, the boxes stay empty and no adapter is set, so the node list
		// shows nothing.
		if(mFlowChartDetail!=null){
			et_task_name.setText(mFlowChartDetail.FlowObj.NAME);
			et_flowchart_title.setText(mFlowChartDetail.FlowObj.TITLE);
			et_remark.setText(mFlowChartDetail.FlowObj.DETAILREMARK);
			et_start_time.setText(mFlowChartDetail.FlowObj.STATUSTIME);
			et_task_status.setText(mFlowChartDetail.FlowObj.STATUS);
			// The adapter holds the TreeNode list itself, so it sees any later change to the
			// detail's nodes.
			mAdapter = new TaskNodeItemAdapter(this,mFlowChartDetail.TreeNode);
			lv_node.setAdapter(mAdapter);
			new ListViewUtility().setListViewHeightBasedOnChildren(lv_node);
		}
	}
	
	/**
	 * Maps a node status to its label: 1 is in progress, 2 is done, and any other value, 0
	 * included, is waiting.
	 */
	private String processStatus(int status) {
		if(status==1){
			return "执行中";
		}else if(status==2){
			return "已完成";
		}else{
			return "待执行";
		}
	}
	
	private void accessCuringTaskDetail(final RunTaskNode node) {
		// Shown before the fetch and dismissed in onPostExecute on both outcomes.
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// At most TRY_CONNECT_COUNT calls are made, stopping at the first non-null reply.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTaskDetailAccess.access(mTokenWithDb, node.TASKID);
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
					Toast.makeText(FlowChartDetailActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}else{
					CuringTaskDetail ctd = mGson.fromJson(result, CuringTaskDetail.class);
					Intent intent = new Intent(FlowChartDetailActivity.this,CuringTaskBasicInfoActivity.class);
					Bundle bundle = new Bundle();
					// The next screen gets the parsed detail under "Detail" and the tapped node
					// under "RunTaskNode".
					bundle.putSerializable("Detail", ctd);
					bundle.putSerializable("RunTaskNode", node);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}.execute();
	}
	
	
	/**
	 * 节点item适配器
	 */
	public class TaskNodeItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<RunTaskNode> mTaskNodeList;
		public TaskNodeItemAdapter(Context context,ArrayList<RunTaskNode> taskNodeList) {
			this.mInflater = LayoutInflater.from(context);
			this.mTaskNodeList = taskNodeList;
		}
		@Override
		public int getCount() {
			return mTaskNodeList.size();
		}
		@Override
		public Object getItem(int position) {
			return mTaskNodeList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.flowchart_task_node_item, parent, false);
				holder = new ViewHolder();
				holder.tv_title= (TextView) convertView.findViewById(R.id.tv_title);
				holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				holder.pb_item_LetterTag = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);
				holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
				holder.tv_executor = (TextView) convertView.findViewById(R.id.tv_executor);
				holder.tv_execution_time= (TextView) convertView.findViewById(R.id.tv_execution_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RunTaskNode node = mTaskNodeList.get(position);
			// Reset to hidden first, because a recycled view may still show the label from the row
			// it held before.
			holder.pb_item_LetterTag.setVisibility(View.GONE);
			// 层级变化时显示层级标签，lt表示上一个数据源
			if (position == 0) {
				holder.pb_item_LetterTag.setVisibility(View.VISIBLE);
				holder.pb_item_LetterTag.setText("第1层节点");
			} else {
				RunTaskNode lt = mTaskNodeList.get(position - 1);
				if (node.LV != lt.LV) {
					holder.pb_item_LetterTag.setVisibility(View.VISIBLE);
					// LV counts from 0, so the shown level is LV+1; an LV of 1 reads as level 2.
					holder.pb_item_LetterTag.setText("第"+(node.LV+1)+"层节点");
				}
			}

			holder.tv_title.setText(node.TITLE);
			holder.tv_executor.setText(node.NAME);
			// A null OPTIME shows as blank.
			holder.tv_execution_time.setText(node.OPTIME==null?"":node.OPTIME);
			holder.tv_status.setText(processStatus(node.STATUS));
			//节点状态(1:执行中,2:已完成,其他:待执行)
			if(node.STATUS==1){
				holder.iv_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_node_status_running));
			}else if(node.STATUS==2){
				holder.iv_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_node_status_done));
			}else{
				holder.iv_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_node_status_todo));
			}
			// Rebound on each call so that a recycled row opens the node it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//推送至工作任务详情
					accessCuringTaskDetail(node);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_title;
		TextView tv_status;
		TextView pb_item_LetterTag;
		ImageView iv_status;
		TextView tv_executor;
		TextView tv_execution_time;
	}
}
