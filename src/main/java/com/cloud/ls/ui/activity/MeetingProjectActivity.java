/*
 * Shows the enterprise's projects from the server and sets the one the user taps as this
 * activity's result. onCreate binds the views, then starts a background task. That task repeats
 * the access call until it returns a non-null string or the GlobalVar retry limit runs out. On the
 * UI thread the string is parsed into EntProject objects and handed to ProjectItemAdapter. Tapping
 * a row finishes the activity with RESULT_OK and the project under the "Project" key; a null
 * result shows a failure toast.
 */
package com.cloud.ls.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.EntProjectAccess;
import com.cloud.ls.bean.EntProject;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MeetingProjectActivity extends BaseActivity {
	private ListView lv_project;
	
	private EntProjectAccess mEntProjectAccess = new EntProjectAccess();
	/**
	 * Static, so one Gson instance serves every instance of this activity.
	 */
	private static Gson mGson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_project);
		// initView must run first, because onPostExecute uses progress_bar and lv_project, which
		// are only assigned there.
		initView();
		accessEntProject();
	}

	private void initView() {
		lv_project = (ListView) findViewById(R.id.lv_project);
		// btn_back and progress_bar come from BaseActivity, not from this class.
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Placed after finish so that closing plays the back animation pair.
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	/**
	 * 访问线程
	 * 
	 */
	private void accessEntProject() {
		// Network work stays in doInBackground on a worker thread; onPostExecute updates views on
		// the UI thread.
		new AsyncTask<Object, Void, String>() {
			int count=0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Post-increment makes the limit the attempt count: with a limit of 3, calls run
				// at count 0, 1 and 2 unless one returns non-null first; a limit of 0 makes no
				// attempt and returns null.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mEntProjectAccess.access(mTokenWithDb, mEntId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Hidden in both branches, so the spinner never outlives the task.
				progress_bar.setVisibility(View.GONE);
				if (result != null) {
					// Parses the reply as a JSON array of projects.
					EntProject[] projects = mGson.fromJson(result.toString(), EntProject[].class);
					ArrayList<EntProject> projectList = new ArrayList<EntProject>();
					for (int i=0, arrSize=projects.length; i < arrSize; i++) {
						projectList.add(projects[i]);
					}
					
					// A new adapter replaces any earlier one, since the list is loaded once per
					// onCreate.
					lv_project.setAdapter(new ProjectItemAdapter(MeetingProjectActivity.this, projectList));
				} else {
					Toast.makeText(MeetingProjectActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	public class ProjectItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<EntProject> mProject;

		public ProjectItemAdapter(Context context, ArrayList<EntProject> projects) {
			mInflater = LayoutInflater.from(context);
			mProject = projects;
		}

		@Override
		public int getCount() {
			return mProject.size();
		}

		@Override
		public Object getItem(int position) {
			return mProject.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids because the list is fixed once the adapter is built.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so inflation happens only for new
			// row views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.meeting_project_item, parent, false);
				holder = new ViewHolder();
				holder.tv_project = (TextView) convertView.findViewById(R.id.tv_project);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final EntProject project = mProject.get(position);
			holder.tv_project.setText(project.Name);
			// Rebound on each call, so a recycled row hands back the project now at its position.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("Project", project);
					intent.putExtras(bundle);
					// The result is set before finish so the caller receives the project in
					// onActivityResult.
					setResult(Activity.RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_project;
	}
}
