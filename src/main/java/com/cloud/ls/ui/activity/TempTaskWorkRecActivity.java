/*
 * Shows the work records of one task in a list, loading them from the server by the task ID passed
 * in the "ID" extra. onCreate binds the views and reads the extras. Both init and onResume start
 * accessTempTaskWorkRec, whose background retry loop fetches JSON that onPostExecute parses into
 * workRecList, the list shared with WorkRecItemAdapter. Tapping a row offers two choices: delete,
 * which drops the row locally and then calls the DeleteWorkRecById web API, or details, which
 * opens WorkRecAddActivity with the record. Adding also goes through WorkRecAddActivity, and on
 * return onResume reloads the list.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.cloud.ls.api.TempTaskWorkRecAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.WorkRec;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TempTaskWorkRecActivity extends BaseActivity {
	/**
	 * Task whose records are shown; it is null when the launching intent had no "ID" extra, and
	 * then no load is ever started.
	 */
	private String mTaskId;
	private String Title;
	/**
	 * Passed through unchanged as the "F" extra to WorkRecAddActivity; it is -1 when the launching
	 * intent had none.
	 */
	private int mF;

	private static final int REQUEST_CODE_ADD_WORK_REC = 17;

	private ListView lv_work_rec;
	private WorkRecItemAdapter mAdapter;
	/**
	 * One list instance shared with every WorkRecItemAdapter built in onPostExecute, so clearing
	 * or filling it here changes what the adapter shows.
	 */
	private ArrayList<WorkRec> workRecList = new ArrayList<WorkRec>();

	private Button btn_add;
	private TempTaskWorkRecAccess mTempTaskWorkRecAccess = new TempTaskWorkRecAccess();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temp_task_work_rec);

		initView();
		init();
	}

	/**
	 * No result is read here; an added record appears because returning from WorkRecAddActivity
	 * triggers onResume, which clears and reloads the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The progress dialog is created here only when initView has not already made one.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}

		// On first start this runs right after init, so the list is requested a second time; after
		// that, each return to the screen refetches it. The list is emptied and the adapter
		// notified first, so no stale rows show while the request runs.
		if (mTaskId != null) {
			workRecList.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			accessTempTaskWorkRec(mTaskId);
		}
	}

	private void initView() {
		lv_work_rec = (ListView) findViewById(R.id.lv_work_rec);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TempTaskWorkRecActivity.this,
						WorkRecAddActivity.class);
				// The add screen gets the task ID under the key "TaskID", not the "ID" key this
				// activity was started with, plus the title and F value unchanged.
				intent.putExtra("TaskID", mTaskId);
				intent.putExtra("Title", Title);
				intent.putExtra("F", mF);
				startActivityForResult(intent, REQUEST_CODE_ADD_WORK_REC);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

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
		Intent intent = getIntent();
		mTaskId = intent.getStringExtra("ID");
		Title = intent.getStringExtra("Title");
		// The add button is only ever made visible here; when "Add" is false or missing it keeps
		// whatever visibility the layout gives it.
		boolean canAdd = intent.getBooleanExtra("Add", false);
		mF = intent.getIntExtra("F", -1);
		if (canAdd) {
			btn_add.setVisibility(View.VISIBLE);
		}
		if (mTaskId != null) {
			accessTempTaskWorkRec(mTaskId);
		} else {
			// With no task ID nothing is loaded, so the spinner is hidden at once and the list
			// stays empty.
			progress_bar.setVisibility(View.GONE);
		}
	}

	private void accessTempTaskWorkRec(final String id) {
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String str = null;
				// Tries up to TRY_CONNECT_COUNT times and stops at the first non-null reply; with
				// a count of 3 the calls run while count is 0, 1 and 2, so at most three requests
				// are made. A null return means every attempt failed.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					str = mTempTaskWorkRecAccess.access(mTokenWithDb, id,
							mEntUserId);
					if (str != null) {
						break;
					}
				}
				return str;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The spinner is hidden whether or not the load succeeded.
				progress_bar.setVisibility(View.GONE);
				if (result != null) {
					// The reply must be a JSON array of WorkRec. Its items replace the list's
					// contents, so overlapping loads do not duplicate rows.
					WorkRec[] workrecs = mGson.fromJson(result,
							WorkRec[].class);
					workRecList.clear();
					final int length = workrecs.length;
					for (int i = 0; i < length; i++) {
						workRecList.add(workrecs[i]);
					}
					// A new adapter is made on each successful load but wraps the same
					// workRecList. mAdapter is replaced so that the delete handler notifies the
					// adapter currently attached to the list view.
					mAdapter = new WorkRecItemAdapter(
							TempTaskWorkRecActivity.this, workRecList);
					lv_work_rec.setAdapter(mAdapter);
				} else {
					Toast.makeText(
							TempTaskWorkRecActivity.this,
							getResources().getString(R.string.toast_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Adapter that reads the caller's ArrayList directly rather than a copy, so whoever changes
	 * that list must call notifyDataSetChanged afterwards.
	 */
	class WorkRecItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<WorkRec> mWorkRecList;

		public WorkRecItemAdapter(Context context, ArrayList<WorkRec> worklist) {
			this.mInflater = LayoutInflater.from(context);
			this.mWorkRecList = worklist;
		}

		@Override
		public int getCount() {
			return mWorkRecList.size();
		}

		@Override
		public Object getItem(int position) {
			return mWorkRecList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled: a view is inflated and its two TextViews cached in a ViewHolder2
			// tag only when convertView is null; otherwise the cached holder is reused.
			ViewHolder2 viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder2();
				convertView = mInflater.inflate(R.layout.work_rec_item, parent,
						false);
				viewHolder.tv_description = (TextView) convertView
						.findViewById(R.id.tv_description);
				viewHolder.tv_percentage = (TextView) convertView
						.findViewById(R.id.tv_percentage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder2) convertView.getTag();
			}

			final WorkRec workRec = mWorkRecList.get(position);
			viewHolder.tv_description.setText(workRec.WorkDescription);
			// The percentage is shown with a trailing percent sign, e.g. a Percentage of 40
			// displays as "40%".
			viewHolder.tv_percentage.setText(workRec.Percentage + "%");
			// A fresh click listener is set on every bind so it captures this row's position and
			// record.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String[] items = new String[] {
							getResources().getString(R.string.elete_record),
							getResources().getString(R.string.see_details) };
					DialogUtils.getAlertDialog(
							TempTaskWorkRecActivity.this, true)
							.setTitle(
									getResources().getString(
											R.string.title_select_operations))
							.setItems(items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// Dialog item 0 is delete and item 1 is view details,
											// matching the order of the items array.
											switch (which) {
											case 0: // 删除
												// The row is removed and the view refreshed before
												// the server call is made; the server's reply only
												// produces a toast and does not change the list.
												mWorkRecList.remove(position);
												mAdapter.notifyDataSetChanged();
												deleteTaskLogging(workRec);
												break;
											case 1: // 查看详情
												accessWorkRecDetail(workRec);
												break;
											default:
												break;
											}
										}
									}).create().show();
				}
			});
			return convertView;
		}
	}

	static class ViewHolder2 {
		TextView tv_description;
		TextView tv_percentage;
	}

	/**
	 * Opens WorkRecAddActivity for an existing record, sent as a Serializable "WorkRec" extra
	 * alongside the same TaskID, Title and F extras used for adding. It is started without a
	 * request code, so no result comes back here.
	 */
	private void accessWorkRecDetail(WorkRec workRec) {
		Intent intent = new Intent(TempTaskWorkRecActivity.this,
				WorkRecAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("WorkRec", workRec);
		intent.putExtra("TaskID", mTaskId);
		intent.putExtra("Title", Title);
		intent.putExtra("F", mF);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void deleteTaskLogging(final WorkRec workRec) {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		// The keys token, id and taskId go to the DeleteWorkRecById API; the token is read from
		// GlobalVar rather than from the activity's mTokenWithDb.
		paraMap.put("token", GlobalVar.getTokenWithDb());
		paraMap.put("id", workRec.ID);
		paraMap.put("taskId", workRec.TaskID);

		final WebApi web = new WebApi(paraMap, "DeleteWorkRecById");
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("wwy", response + "+response");
				if (response != null) {
					try {
						// A reply without an ErrorInfo key throws JSONException and shows no
						// toast; an empty ErrorInfo is treated as success.
						String errorInfo = response.getString("ErrorInfo");
						if (!errorInfo.isEmpty()) {
							Toast.makeText(TempTaskWorkRecActivity.this,
									errorInfo, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(TempTaskWorkRecActivity.this,
									"删除成功", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("wwy", error.getMessage() + "+error");
				// The failure counter lives in this listener object. If TRY_CONNECT_COUNT were 3
				// and each retry's failure came back to this listener, failures 1 to 4 would each
				// call requestAgain and the fifth would show the network-failure toast.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(TempTaskWorkRecActivity.this, "删除失败,请检查网络",
							Toast.LENGTH_SHORT).show();
				} else {
					web.requestAgain();
				}
			}
		};

		web.request(listener, errorListener);
	}
}
