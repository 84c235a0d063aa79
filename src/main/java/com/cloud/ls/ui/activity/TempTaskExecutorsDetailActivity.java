/*
 * Shows the executors of one task in a list and lets the user open an executor's detail or
 * supervision screen. The intent extras read in init() feed accessTempTaskExecutorList(), which
 * asks the web API for the executor array and rebuilds mExecutorList and the adapter on each
 * successful response. ExecutorItemAdapter looks each executor up in the local employee database
 * to fill in the name, avatar, department and status badge, and it wires a click that routes to
 * one of two screens. onActivityResult edits mExecutorList in place when a detail screen reports a
 * deletion or a status change. The back button returns the collected executor names to the caller.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Employees;
import com.cloud.ls.bean.TempTaskDetail;
import com.cloud.ls.bean.TempTaskExecutor;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.TaskStatus;
import com.cloud.ls.util.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * 任务执行人列表
 *
 */
public class TempTaskExecutorsDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Integer extra "F" from the caller, passed on unchanged to both child screens.
	 */
	private int flags;
	private static final int REQUEST_CODE_SUPERVISE_TASK = 18;
	/**
	 * Replaced with a new list on each successful load; the adapter's getView and the back button
	 * both read this field.
	 */
	private ArrayList<TempTaskExecutor> mExecutorList;
	private ExecutorItemAdapter mExecutorItemAdapter;
	private ListView lv_executors;
	private String Title;
	private TempTaskDetail mTaskDetail;
	private String mEndDate;
	private String mStartDate;
	private String mName;
	/**
	 * mName and mState are written by a row click just before GetTempTaskExecutorById reads them
	 * into the detail intent.
	 */
	private int mState;
	/**
	 * Boxed but always assigned from getBooleanExtra with a false default, so it is non-null once
	 * init() has run and onClick can unbox it.
	 */
	private Boolean mIsDisPlay;
	private String mSelDate;
	private String mTaskID;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_task_executors_detail);
		initView();
		init();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_executors = (ListView) findViewById(R.id.lv_executors);
		mCustomProgressDialog = CustomProgressDialog.createDialog(TempTaskExecutorsDetailActivity.this);
		btn_back.setOnClickListener(this);
	}

	/**
	 * Must run after initView(), because the load it starts shows mCustomProgressDialog and fills
	 * lv_executors.
	 */
	private void init() {
		mTaskDetail = (TempTaskDetail) getIntent().getSerializableExtra("TaskDetail");
		mTaskID = getIntent().getStringExtra("TaskId");
		GlobalVar.logger.d("mTaskID=" + mTaskID);
		mStartDate = getIntent().getStringExtra("StartDate");
		mEndDate = getIntent().getStringExtra("EndDate");
		Title = getIntent().getStringExtra("Title");
		mSelDate = getIntent().getStringExtra("SelDate");
		flags = getIntent().getIntExtra("F", 0);
		mIsDisPlay = getIntent().getBooleanExtra("isDisplay", false);
		accessTempTaskExecutorList();

	}

	/**
	 * Back hands the caller one name per executor currently in mExecutorList, in list order;
	 * before the first load completes the list is null and an empty list is returned.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			ArrayList<String> names = new ArrayList<String>();
			if (mExecutorList != null) {
				for (int i = 0; i < mExecutorList.size(); i++) {
					// NAME is overwritten in getView from the local employee record, so executors
					// whose rows were never drawn keep whatever NAME they were parsed with.
					names.add((mExecutorList.get(i)).NAME);
				}
			}
			Intent intent = new Intent();
			intent.putExtra("names", names);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			break;
		default:
			break;
		}
	}

	/**
	 * The list is fetched again every time the activity returns to the foreground, so changes made
	 * on child screens show up without extra wiring.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		accessTempTaskExecutorList();
	}

	/**
	 * Only request code 100 from the detail screen is acted on; any other request code or a non-OK
	 * result leaves the list untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100: {
				String id = data.getStringExtra("id");
				if (id != null) {
					String type = data.getStringExtra("type");
					Iterator<TempTaskExecutor> iter = mExecutorList.iterator();
					// A "delete" result drops every executor with that ID; any other type sets ST
					// to 512 on the matches, which changes the badge text and colour on the next
					// redraw but leaves Status, which the click routing reads, as it was.
					if ("delete".equals(type)) {
						while (iter.hasNext()) {
							TempTaskExecutor executor = iter.next();
							if (executor.ID.equals(id))
								iter.remove();
						}
					} else {
						while (iter.hasNext()) {
							TempTaskExecutor executor = iter.next();
							if (executor.ID.equals(id))
								executor.ST = 512;
						}
					}
					mExecutorItemAdapter.notifyDataSetChanged();
				}
				break;
			}
			}
		}
	}

	/**
	 * Opens the executor detail screen under request code 100, so that onActivityResult can later
	 * apply the deletion or status change it reports.
	 */
	private void GetTempTaskExecutorById(String id, String ExectorId) {

		Intent intent = new Intent(this, ExecutorsDetailActivity.class);
		intent.putExtra("Name", mName);
		intent.putExtra("State", mState);
		intent.putExtra("ExectorId", ExectorId);
		intent.putExtra("F", flags);
		intent.putExtra("TaskId", mTaskID);
		intent.putExtra("ID", id);
		intent.putExtra("Title", Title);
		startActivityForResult(intent, 100);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * The dialog shown here is cancelled on success, on a null response, or after the final failed
	 * retry.
	 */
	private void accessTempTaskExecutorList() {
		mCustomProgressDialog.show();
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", GlobalVar.getTokenWithDb());
		map.put("id", mTaskID);
		final WebApi web = new WebApi(map, "GetTaskExecutorListByTaskId", true);

		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
			
			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();
				if (response != null) {
					// Each parsed executor copies ExectorId into EXEID and Status into ST, because
					// the badge is drawn from ST while the click routing still reads Status.
					TempTaskExecutor[] executorArray = mGson.fromJson(response.toString(), TempTaskExecutor[].class);
					mExecutorList = new ArrayList<TempTaskExecutor>();
					int length = executorArray.length;
					for (int i = 0; i < length; i++) {
						TempTaskExecutor tte = executorArray[i];
						tte.EXEID = tte.ExectorId;
						tte.ST = tte.Status;
						
						mExecutorList.add(tte);
					}
					mExecutorItemAdapter = new ExecutorItemAdapter(TempTaskExecutorsDetailActivity.this, mExecutorList);
					lv_executors.setAdapter(mExecutorItemAdapter);
					mExecutorItemAdapter.notifyDataSetChanged();
				} else {

					Toast.makeText(TempTaskExecutorsDetailActivity.this, "执行人获取失败", Toast.LENGTH_SHORT).show();
				}
			}

		};

		// count lives in this listener instance, so it is shared by every retry of one load but
		// starts again at zero on the next call. The check uses post-increment and a strict
		// greater-than, so if TRY_CONNECT_COUNT were 3 the request would be retried on errors with
		// count 0, 1, 2 and 3, and the fifth error would show the toast.
		Response.ErrorListener rErrorListener = new Response.ErrorListener() {
			private int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				GlobalVar.logger.d(error.getMessage());
				if(count++>GlobalVar.TRY_CONNECT_COUNT){
					Toast.makeText(TempTaskExecutorsDetailActivity.this, "执行人获取失败", Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				}else{
					web.arrayRequestAgain();
				}
			}
		};

		web.arrayRequest(listener, rErrorListener);
	}

	/*
	 * 执行人适配器
	 */
	public class ExecutorItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<TempTaskExecutor> mExecutors;

		public ExecutorItemAdapter(Context context, ArrayList<TempTaskExecutor> executors) {
			mInflater = LayoutInflater.from(context);
			mExecutors = executors;
		}

		@Override
		public int getCount() {
			return mExecutors.size();
		}

		@Override
		public Object getItem(int position) {
			return mExecutors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.temptask_attendee_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_attence = (TextView) convertView.findViewById(R.id.tv_attence);
				holder.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
				holder.tv_badge = (TextView) convertView.findViewById(R.id.tv_badge);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row reads the activity's mExecutorList rather than this adapter's mExecutors, so
			// both must be the same list, as accessTempTaskExecutorList arranges when it builds
			// the adapter.
			final TempTaskExecutor executor = mExecutorList.get(position);
			DBManager db = DBManager.getInstant(mContext);
			Employees em = db.getHead(executor.ExectorId);
			if (em != null) {
				String fixUrl = em.Info.Face;
				String dept = null;
				holder.tv_name.setText(em.Info.Name);
				executor.NAME = em.Info.Name;
				holder.iv_head.setImageUrl(null);
				// A system face is loaded as a fixed PNG path named by Face; any other face is
				// fetched as a stored file by id together with the current database name.
				if (em.Info.IsSysFace == true) {
					holder.iv_head
							.setImageUrl(WSUrl.getInstance().avatar_URL_Prefix() + "/Images/Faces/System/" + fixUrl + ".png");
				} else {
					holder.iv_head.setImageUrl(
							WSUrl.getInstance().avatar_URL_Prefix() + "/UserControl/Open/ImageA?fileId=" + fixUrl + "&dbName=" + GlobalVar.getDBName());
				}
				dept = em.Info.Dept;
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In display mode every row opens the detail screen. Otherwise a row opens
						// the supervision screen only when Status is 8 and bit 0x200 of the task's
						// F is set; for example, F = 0x201 gives 0x200 & 0x201 = 0x200 > 0.
						if (mIsDisPlay) {
							mName = executor.NAME;
							mState = executor.Status;
							GetTempTaskExecutorById(executor.ID, executor.ExectorId);
						} else {
							if (executor.Status == 8 && (mTaskDetail.F & 0x200) > 0) {
								Intent intent = new Intent(TempTaskExecutorsDetailActivity.this, TaskSupervisorActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("TaskDetail", mTaskDetail);
								mBundle.putSerializable("Executors", executor);
								intent.putExtras(mBundle);
								intent.putExtra("F", flags);
								intent.putExtra("TaskID", mTaskID);
								intent.putExtra("StartDate", mStartDate);
								intent.putExtra("ExectorId", executor.ExectorId);
								intent.putExtra("EndDate", mEndDate);
								intent.putExtra("SelDate", mSelDate);
								intent.putExtra("State", executor.Status);
								// Results under REQUEST_CODE_SUPERVISE_TASK are not handled in
								// onActivityResult; the refresh in onResume picks up any change.
								startActivityForResult(intent, REQUEST_CODE_SUPERVISE_TASK);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							} else {
								mName = executor.NAME;
								mState = executor.Status;
								GetTempTaskExecutorById(executor.ID, executor.ExectorId);
							}
						}
					}
				});
				holder.tv_attence.setText(dept);
				
				// TaskStatus.parse yields a display string, and the colour is chosen by comparing
				// it with the localized resource strings; any text that matches none of them falls
				// through to black.
				String type = TaskStatus.parse(executor.ST);
				if (getResources().getString(R.string.did_not_receive).equals(type)) {
					holder.tv_badge.setBackgroundColor(Color.RED);
				} else if (getResources().getString(R.string.in_the_implementation_of).equals(type)) {
					holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.running));
				} else if (getResources().getString(R.string.to_supervise_the).equals(type)) {
					holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.meeting_purple));
				} else if (getResources().getString(R.string.minutes_finish_status).equals(type)) {
					holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.has_been_completed));
				} else if (getResources().getString(R.string.has_returned).equals(type)) {
					holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.has_returned));
				} else if (getResources().getString(R.string.has_withdrawn).equals(type)) {
					holder.tv_badge.setBackgroundColor(getResources().getColor(android.R.color.black));
				} else if (getResources().getString(R.string.not_through).equals(type)) {
					holder.tv_badge.setBackgroundColor(getResources().getColor(R.color.not_through));
				} else if (getResources().getString(R.string.tv_project_stop).equals(type)) {
					holder.tv_badge.setBackgroundColor(Color.BLACK);
				} else {
					holder.tv_badge.setBackgroundColor(Color.BLACK);
				}
				holder.tv_badge.setText(type);
			} else {

				holder.iv_head.setImageDrawable(getResources().getDrawable(R.drawable.avatar_default));
				holder.tv_name.setText("查无此人");
				// Rows are recycled, so the click listener, badge and department are reset here;
				// otherwise a placeholder row would keep the previous executor's click action and
				// text.
				convertView.setOnClickListener(null);
				holder.tv_badge.setText("");
				holder.tv_attence.setText("");
				holder.tv_badge.setBackgroundColor(Color.WHITE);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_attence;
		TextView tv_badge;
		SmartImageView iv_head;
	}

}
