/*
 * Creates a key target for the year and month passed in the intent. The date labels start at the
 * first and last day of that month, the user enters content and builds a list of key results, each
 * returned by KeyTargetResultAddActivity and appended in onActivityResult. The adapter shares
 * mResultList, so appending and notifying is enough to show a new row. Saving needs non-empty
 * content and at least one result, then sends the target, its results, year, month and user data
 * through KeyTargetAdd on a background task with retries, and closes only when the reply reports
 * no error.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.KeyTargetAdd;
import com.cloud.ls.bean.KeyTargetDetailV2;
import com.cloud.ls.bean.KeyTargetResult;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DateTimePickerUtils;
import com.cloud.ls.util.ListViewUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class KeyTargetAddActivity extends BaseFragmentActivity {
	private Button btn_add_result;
	private Button btn_done;

	private EditText et_content;
	private ListView lv_result;
	private TextView tv_end_date;
	private TextView tv_start_date;

	/**
	 * Request code that marks returns from the result-add screen in onActivityResult.
	 */
	private static final int REQUEST_CODE_ADD_RESULT = 17;

	/**
	 * Format for both date labels; the same text is sent as BeginDate and EndDate.
	 */
	private SimpleDateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	private ArrayList<KeyTargetResult> mResultList = new ArrayList<KeyTargetResult>();

	private KeyTargetAdd mKeyTargetAdd = new KeyTargetAdd();
	/**
	 * 1-based year and month from the intent, used for the default date range and passed unchanged
	 * to the add call.
	 */
	private int mYear;
	private int mMonth;

	private KeyTargetResultItemAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_key_target_add);
		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recreated on resume unless a dialog is still showing, replacing the dialog made in initView.
		if (mCustomProgressDialog == null || !mCustomProgressDialog.isShowing()) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code other than RESULT_OK is ignored, so a cancelled result-add screen adds
		// nothing.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_ADD_RESULT:
				KeyTargetResult result = (KeyTargetResult) data
						.getSerializableExtra("Result");
				// A reply without a "Result" extra leaves the list unchanged.
				if (result != null) {
					mResultList.add(result);
					mAdapter.notifyDataSetChanged();

					// Runs after notifyDataSetChanged so it sees the new row count.
					new ListViewUtility()
							.setListViewHeightBasedOnChildren(lv_result);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private void initView() {
		tv_start_date = (TextView) findViewById(R.id.tv_start_date);
		tv_end_date = (TextView) findViewById(R.id.tv_end_date);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_add_result = (Button) findViewById(R.id.btn_add_result);
		btn_done = (Button) findViewById(R.id.btn_add);
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_result = (ListView) findViewById(R.id.lv_result);

		// First progress dialog; onResume replaces it with a new one unless the current one is
		// showing.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);

		tv_start_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike an edit text, the label goes in the first view slot with null in the
				// second.
				DateTimePickerUtils.selectActualTime(
						KeyTargetAddActivity.this, tv_start_date, null,
						tv_start_date.getText().toString(),
						DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});

		tv_end_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DateTimePickerUtils.selectActualTime(
						KeyTargetAddActivity.this, tv_end_date, null,
						tv_end_date.getText().toString(),
						DateTimePickerUtils.SHOW_DATE_PICKER);
			}
		});

		btn_add_result.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addKeyTargetResult();
			}
		});

		btn_done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addKeyTarget();
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

	}

	private void init() {
		// Defaults when the extras are absent: year 2014, month 0.
		mYear = getIntent().getIntExtra("Year", 2014);
		mMonth = getIntent().getIntExtra("Month", 0);

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		// Calendar months are 0-based, hence mMonth - 1; with Year 2014 and Month 3 the start is
		// 2014-03-01. The lenient default turns month 0 into December of the year before
		// (2013-12-01).
		cal.set(Calendar.MONTH, mMonth - 1);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		tv_start_date.setText(mYmdFormat.format(cal.getTime()));

		// Adding one month and then subtracting one day gives the month's last day: 2014-03-01
		// becomes 2014-04-01, then 2014-03-31, and February and leap years come out right because
		// the day was set to 1 first.
		cal.add(Calendar.MONTH, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		tv_end_date.setText(mYmdFormat.format(cal.getTime()));

		mAdapter = new KeyTargetResultItemAdapter(this, mResultList);
		lv_result.setAdapter(mAdapter);

	}

	// 添加关键成果
	private void addKeyTargetResult() {
		Intent intent = new Intent(this, KeyTargetResultAddActivity.class);
		startActivityForResult(intent, REQUEST_CODE_ADD_RESULT);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	// 添加关键目标
	private void addKeyTarget() {
		// Content is not trimmed here, so text of only spaces passes this check.
		if (et_content.getText().toString().equals("")) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.toast_key_target_content_cannot_be_empty),
					Toast.LENGTH_SHORT).show();
		} else if (mResultList.size() == 0) {
			Toast.makeText(this,
					getResources()
							.getString(R.string.toast_key_result_cannot_be_empty), Toast.LENGTH_SHORT)
					.show();
		} else {

			final KeyTargetDetailV2 ktd = new KeyTargetDetailV2();
			ktd.BeginDate = tv_start_date.getText().toString();
			ktd.EndDate = tv_end_date.getText().toString();
			ktd.KeyTargetContent = et_content.getText().toString();

			mCustomProgressDialog.show();
			new AsyncTask<Object, Void, String>() {
				// New counter for each save press, because each press builds a new task.
				int count = 0;

				@Override
				protected String doInBackground(Object... params) {
					String result = null;
					// The count test runs before the call, so add runs at most TRY_CONNECT_COUNT
					// times and stops at the first non-null reply; with a limit of 3 and three
					// null replies, result stays null.
					while (count++ < GlobalVar.TRY_CONNECT_COUNT
							&& (result = mKeyTargetAdd.add(mTokenWithDb, ktd,
									mResultList, mYear, mMonth, mEntUserId,
									mName)) == null)
						;
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					mCustomProgressDialog.dismiss();
					// A null result means every attempt failed; an error flag in the parsed reply
					// also keeps the user on this screen so they can press save again.
					if (result == null) {
						Toast.makeText(
								KeyTargetAddActivity.this,
								getResources().getString(
										R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					} else {
						ReturnInfo ri = mGson.fromJson(result,
								ReturnInfo.class);
						if (ri.IsError) {
							Toast.makeText(
									KeyTargetAddActivity.this,
									getResources().getString(
											R.string.toast_save_fail),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									KeyTargetAddActivity.this,
									getResources().getString(
											R.string.toast_save_ok),
									Toast.LENGTH_SHORT).show();
							// Success only finishes with no result set, so the caller gets no data
							// back.
							finish();
							overridePendingTransition(R.anim.back_left_in,
									R.anim.back_right_out);
						}
					}
				}
			}.execute();

		}

	}

	/**
	 * Holds the same list object as the activity, so rows appear once the activity appends and
	 * calls notifyDataSetChanged.
	 */
	class KeyTargetResultItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<KeyTargetResult> mKeyTargetResults;

		public KeyTargetResultItemAdapter(Context context,
				ArrayList<KeyTargetResult> keyTargetResults) {
			mInflater = LayoutInflater.from(context);
			mKeyTargetResults = keyTargetResults;
		}

		@Override
		public int getCount() {
			return mKeyTargetResults.size();
		}

		@Override
		public Object getItem(int position) {
			return mKeyTargetResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is offered for reuse; a reused view brings
			// its holder in the tag, which skips the findViewById call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.key_target_result_item, parent,false);
				holder = new ViewHolder();

				holder.tv_key_result = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			KeyTargetResult keyTargetResult = mKeyTargetResults.get(position);
			holder.tv_key_result.setText(keyTargetResult.KeyResult);

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's text view in the row's tag.
	 */
	static class ViewHolder {
		TextView tv_key_result;
	}

}
