/*
 * Shows the list of targets of the temporary task whose ID arrives in the "ID" extra. onCreate
 * binds the views and, only when an ID is present, starts a background fetch that is retried up to
 * TRY_CONNECT_COUNT times. The JSON array reply is parsed into TaskTarget objects and shown
 * through TaskTargetItemAdapter; a failed fetch shows a toast instead.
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
import com.cloud.ls.api.TempTaskTargetAccess;
import com.cloud.ls.bean.TaskTarget;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

public class TempTaskTargetActivity extends BaseActivity{
	
	private ListView lv_target;
	private TempTaskTargetAccess mTempTaskTargetAccess = new TempTaskTargetAccess();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_task_target);
		initView();
		String id = getIntent().getStringExtra("ID");
		// Without an ID no request is made and the list stays empty.
		if(id != null)
			accessTempTaskTarget(id);
	}
	
	private void initView() {
		lv_target = (ListView) findViewById(R.id.lv_target);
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
	
	private void accessTempTaskTarget(final String id) {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;

				// The first non-null reply ends the loop; null means the attempt failed.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mTempTaskTargetAccess.access(mTokenWithDb,id);
					
					if (result != null){
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The spinner is hidden whether the request succeeded or failed.
				progress_bar.setVisibility(View.GONE);
				if (result != null) {
					// Gson reads the whole reply as an array; its items are copied into an
					// ArrayList for the adapter, and an empty array gives an empty list.
					TaskTarget[] targets = mGson.fromJson(result, TaskTarget[].class);
					ArrayList<TaskTarget> targetList = new ArrayList<TaskTarget>();
					for(TaskTarget target : targets)
					{
						targetList.add(target);
					}
					lv_target.setAdapter(new TaskTargetItemAdapter(TempTaskTargetActivity.this,targetList));
				} else {
					Toast.makeText(TempTaskTargetActivity.this,
							getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	/**
	 * Adapter over a fixed list; the item id is just the position.
	 */
	class TaskTargetItemAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private ArrayList<TaskTarget> mTaskTargetList;
		
		public TaskTargetItemAdapter(Context context, ArrayList<TaskTarget> taskTargetList) {
			mInflater = LayoutInflater.from(context);
			mTaskTargetList = taskTargetList;
		}
		
		@Override
		public int getCount() {
			return mTaskTargetList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTaskTargetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder3 viewHolder3;
			
			// Recycled rows keep their ViewHolder3 in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.task_target_item, parent, false);
				viewHolder3 = new ViewHolder3();

				viewHolder3.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				viewHolder3.tv_description = (TextView)convertView.findViewById(R.id.tv_desc);
				
				convertView.setTag(viewHolder3);
			}else{
				viewHolder3 = (ViewHolder3)convertView.getTag();
			}
			
			TaskTarget taskTarget = mTaskTargetList.get(position);
			// Evaluated left to right, so position + 1 is added as a number first: position 0
			// shows "1." followed by the name.
			viewHolder3.tv_name.setText(position + 1 + "." + taskTarget.TargetName);
			// Prefixes the target value with a fixed description label.
			viewHolder3.tv_description.setText("目标描述:" + taskTarget.TargetValue);
			return convertView;
		}
		
	}
	
	/**
	 * Static, so a holder keeps no reference to the activity.
	 */
	static class ViewHolder3 {
		TextView tv_name;
		TextView tv_description;
	}
}
