/*
 * Lists the first nodes returned for the date passed in the launching intent and opens
 * FirstNodeCommitActivity for the tapped node, forwarding the DayList and the node. The list is
 * loaded once from init, with up to GlobalVar.TRY_CONNECT_COUNT attempts, and its adapter is
 * attached only after a non-null parse.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.FirstNodeAccess;
import com.cloud.ls.bean.DayList;
import com.cloud.ls.bean.FirstNode;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

public class DayListFirstNodeActivity extends BaseActivity {

	private FirstNodeAccess mFirstNodeAccess = new FirstNodeAccess();
	private ArrayList<FirstNode> mFirstNodeList = new ArrayList<FirstNode>();
	private FirstNodeItemAdapter mAdapter;
	private String mExecDate;
	private ListView lv_task;
	/**
	 * Received from the intent only so it can be handed on to the commit screen.
	 */
	private DayList mDayList;
	private ProgressBar progress_bar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_list_first_node);
		
		initView();
		init();
	}
	
	private void initView() {
		lv_task = (ListView) findViewById(R.id.lv_task);
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	private void init() {
		mDayList = (DayList) getIntent().getSerializableExtra("DayList");
		mExecDate = getIntent().getStringExtra("Date");
		// The extras are read before the fetch because the request uses mExecDate.
		accessFirstNodeByExecDate();
	}
	
	private void accessFirstNodeByExecDate() {		
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// The post-increment gives at most TRY_CONNECT_COUNT attempts and stops at the
				// first non-null response.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mFirstNodeAccess.access(mTokenWithDb, mEntUserId, mExecDate);
					if (result != null) {
						break;
					}
				}
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The spinner is hidden whether or not the request succeeded.
				progress_bar.setVisibility(View.GONE);
				if (result == null) {
					 Toast.makeText(DayListFirstNodeActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				} else {
					FirstNode[] firstNodes = mGson.fromJson(result, FirstNode[].class);
					// Gson yields null for an empty body. That case leaves the list without an
					// adapter and shows no toast.
					if (firstNodes != null) {
						int length = firstNodes.length;
						for (int i=0;i<length;i++) {
							mFirstNodeList.add(firstNodes[i]);
						}
						
						mAdapter = new FirstNodeItemAdapter(DayListFirstNodeActivity.this, mFirstNodeList);
						lv_task.setAdapter(mAdapter);
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Puts the DayList and the tapped node into the bundle under "DayList" and "Task" and slides
	 * the next screen in.
	 */
	private void commitFirstNode(FirstNode task) {
		Intent intent = new Intent(DayListFirstNodeActivity.this, FirstNodeCommitActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("DayList", mDayList);
		bundle.putSerializable("Task", task);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	class FirstNodeItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<FirstNode> mTasks;

		public FirstNodeItemAdapter(Context context, ArrayList<FirstNode> tasks) {
			this.mInflater = LayoutInflater.from(context);
			this.mTasks = tasks;
		}

		@Override
		public int getCount() {
			return mTasks.size();
		}

		@Override
		public Object getItem(int position) {
			return mTasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.first_node_item, parent, false);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final FirstNode task = mTasks.get(position);
			// Shows the flow name followed by the node name in parentheses: for FlowName "A" and
			// Name "B", the text is "A(B)".
			holder.tv_title.setText(task.FlowName+"("+task.Name+")");
			// The listener is replaced on each bind so that recycled rows open the node at their
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					commitFirstNode(task);
				}
			});
			return convertView;
		}
	}
	
	static class ViewHolder {
		public TextView tv_title;
	}
}
