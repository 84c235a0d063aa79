/*
 * Shows the node events of one temporary task in a list. onCreate binds the views, reads the task
 * ID from the "ID" extra and, only when it is present, starts a background fetch. The fetch
 * repeats the access call until it returns non-null or the retry limit is used up. Back on the
 * main thread, the JSON result is parsed into TaskNodeEvent objects, copied into a list and handed
 * to the inner adapter, which fills reused rows through a ViewHolder. A null result only hides the
 * progress bar and shows a failure toast.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.TempTaskNodeEventAccess;
import com.cloud.ls.bean.TaskNodeEvent;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

public class TempTaskNodeEventActivity extends BaseActivity {

	private ListView lv_node_event;
	/**
	 * One access object is created per activity and reused for every attempt of the background
	 * fetch.
	 */
	private TempTaskNodeEventAccess mTempTaskNodeEventAccess = new TempTaskNodeEventAccess();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_task_node_event);
		
		initView();
		
		String taskId = getIntent().getStringExtra("ID");
		
		// Without an ID no request is made, so the progress bar stays visible and the list stays
		// empty.
		if (taskId != null) {			
			accessTempTaskNodeEvent(taskId);
			
		}
	}
	
	private void initView() {
		lv_node_event = (ListView) findViewById(R.id.lv_node_event);
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The back-style animation pair is applied right after finish so it replaces the
				// default closing transition.
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	/**
	 * 获取时间节点
	 */
	private void accessTempTaskNodeEvent(final String id) {
		new AsyncTask<Object, Void, String>() {
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// With TRY_CONNECT_COUNT = N, access runs at most N times, because count is
				// post-incremented and the check sees 0 to N-1. The first non-null result stops
				// the loop early.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTempTaskNodeEventAccess.access(mTokenWithDb, id);
					if (result != null) break;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progress_bar.setVisibility(View.GONE);
				if (result != null) {
					TaskNodeEvent[] nodeEvents = mGson.fromJson(result, TaskNodeEvent[].class);
					ArrayList<TaskNodeEvent> nodeEventList = new ArrayList<TaskNodeEvent>();
					// The parsed array is copied into an ArrayList because the adapter indexes
					// that list by position for its count, its items and its rows.
					for (int i = 0, length = nodeEvents.length; i < length; i++) {
						nodeEventList.add(nodeEvents[i]);
					}
					lv_node_event.setAdapter(new TaskNodeEventItemAdapter(
							TempTaskNodeEventActivity.this, nodeEventList));
				} else {
					Toast.makeText(TempTaskNodeEventActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	class TaskNodeEventItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<TaskNodeEvent> mTaskNodeList;
		
		public TaskNodeEventItemAdapter(Context context, ArrayList<TaskNodeEvent> taskNodeList) {
			mInflater = LayoutInflater.from(context);
			mTaskNodeList = taskNodeList;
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
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered. Its two TextViews are
			// cached in the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.task_node_item, parent,
						false);
				holder = new ViewHolder();
				holder.tv_description = (TextView) convertView.findViewById(R.id.tv_description);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			TaskNodeEvent node = mTaskNodeList.get(position);
			
			if (node.NodeDescription != null) {
				holder.tv_description.setText(node.NodeDescription);
			} else {
				holder.tv_description.setText("无节点描述");
			}
			if (node.NodeDate != null) {
				// Keeps the part before the first 'T', so "yyyy-MM-ddTHH:mm:ss" becomes
				// "yyyy-MM-dd". A NodeDate without a 'T' makes indexOf return -1, and substring
				// then throws.
				holder.tv_date.setText("节点时间:"+node.NodeDate.substring(0, node.NodeDate.indexOf('T')));

			} else {
				holder.tv_date.setText("暂无时间节点");
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Being static, each holder carries only the two row views and no reference to the activity.
	 */
	static class ViewHolder {
		TextView tv_description;
		TextView tv_date;
	}

}
