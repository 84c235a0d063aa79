/*
 * Shows a paged list of key targets for one employee, filtered to a date range built from a chosen
 * year and month, and opens a target's detail page on tap. Picking a year or month rebuilds
 * mBeginDate and mEndDate and reloads page 1. Pull-to-refresh also reloads page 1, while load-more
 * appends the next page. Each page is fetched in an AsyncTask that retries, and it reads the
 * shared fields mPageIndex, mYear, mMonth, mBeginDate, mEndDate and mEeID. A tap fetches detail on
 * a plain thread; the listener posts a code to MessageHandler, which starts the detail activity on
 * the handler's thread. initView must run before init, because init writes to the views and the
 * list that initView looks up.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.KeyTargetAccess;
import com.cloud.ls.api.KeyTargetDetailAccess;
import com.cloud.ls.api.KeyTargetDetailModel;
import com.cloud.ls.api.OnKeyTargetDetailAccessListener;
import com.cloud.ls.bean.KeyTarget;
import com.cloud.ls.bean.KeyTargetModel;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseFragmentActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DialogUtils;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 重点工作（List）
 */
public class KeyTargetListActivity extends BaseFragmentActivity implements
		XListView.IXListViewListener {

	/**
	 * Fixed value passed as an argument on every list request.
	 */
	private static final int TYPE = 8;

	/**
	 * Codes travel in Message.arg1, not Message.what, and MessageHandler switches on arg1.
	 */
	private static final int MESSAGE_KEY_TARGET_DETAIL_ACCESS_SUCCESS = 3;
	private static final int MESSAGE_KEY_TARGET_DETAIL_ACCESS_FAIL = 4;

	private Button btn_share;// 分享
	private ImageButton ib_add;// 添加
	private EditText et_year;// 年份
	private EditText et_month;// 月份

	private String mEeID;
	/**
	 * Range 0..12, where 0 means the whole year (the "全年" entry at index 0 of the month picker)
	 * and 1..12 are calendar months.
	 */
	private int mYear;
	private int mMonth;
	/**
	 * Range bounds as yyyy-MM-dd strings, always rebuilt together before a first-page load.
	 */
	private String mBeginDate;
	private String mEndDate;
	/**
	 * Last page requested; a fresh load sets it to 1, and a failed load puts back the value it had
	 * before the load.
	 */
	private int mPageIndex = 0;

	private KeyTargetAccess mKeyTargetAccess = new KeyTargetAccess();
	private KeyTargetDetailAccess mKeyTargetDetailAccess;

	/**
	 * The adapter is given this same instance, so clearing or adding here shows in the list after
	 * notifyDataSetChanged; the field is never reassigned.
	 */
	private ArrayList<KeyTarget> mKeyTargetList = new ArrayList<KeyTarget>();
	/**
	 * Both are set before the detail success message is sent and read when it is handled.
	 */
	private KeyTarget mSelectedkeyTarget;
	private KeyTargetDetailModel mKeyTargetDetailModel;

	private XListView lv_key_target;
	private KeyTargetItemAdapter mAdapter;
	private OnKeyTargetDetailAccessListener mKeyTargetDetailAccessListener;
	
	@SuppressLint("SimpleDateFormat")
	private DateFormat mYmdFormat = new SimpleDateFormat("yyyy-MM-dd");
	private MessageHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_target_list);
		// Created before init so the detail listener has a handler to post to.
		mHandler = new MessageHandler(this);
		initView();
		init();
	}

	/**
	 * 进度条
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending detail messages so no detail activity is opened after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		et_year = (EditText) findViewById(R.id.et_year);// 年份
		et_month = (EditText) findViewById(R.id.et_month);// 月份
		btn_back = (Button) findViewById(R.id.btn_back);// 后退
		btn_share = (Button) findViewById(R.id.btn_share);// 分享
		ib_add = (ImageButton) findViewById(R.id.ib_add);// 添加

		lv_key_target = (XListView) findViewById(R.id.lv_key_target);
		lv_key_target.setPullLoadEnable(true);
		lv_key_target.setXListViewListener(this);
		lv_key_target.setRefreshTime(mYmdFormat.format(new Date(new Date()
				.getTime())));

		mCustomProgressDialog = CustomProgressDialog
				.createDialog(KeyTargetListActivity.this);

		// 后退
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		// 分享
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shareKeyTarget();
			}
		});

		// 添加
		ib_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addKeyTarget();
			}
		});

		// 年份
		et_year.setOnClickListener(new View.OnClickListener() {
			// Rebuilt on each click so the choices follow the current year: for year Y they are
			// Y-1, Y, Y+1, Y+2.
			String[] items;

			@Override
			public void onClick(View arg0) {
				Calendar today = Calendar.getInstance();
				int year = today.get(Calendar.YEAR);
				items = new String[] { "" + (year - 1), "" + year,
						"" + (year + 1), "" + (year + 2) };
				DialogUtils
						.getAlertDialog(KeyTargetListActivity.this, true)
						.setItems(items, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int index) {
								dialog.dismiss();
								mYear = Integer.valueOf(items[index]);
								et_year.setText(items[index]);
								// Recomputes the range for the new year with the current mMonth
								// and loads page 1.
								accessKeyTarget(mEeID, null);
							}
						}).show();
			}
		});

		// 月份
		et_month.setOnClickListener(new View.OnClickListener() {
			// Index 0 is the whole year and index i is month i, so the chosen index can be stored
			// directly as mMonth.
			String[] items = new String[13];

			@Override
			public void onClick(View arg0) {
				items[0] = "全年";
				for (int i = 0; i < 12; i++) {
					items[i + 1] = (i + 1) + "月";
				}
				DialogUtils
						.getAlertDialog(KeyTargetListActivity.this, true)
						.setItems(items, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int index) {
								dialog.dismiss();
								mMonth = index;
								et_month.setText(items[index]);
								accessKeyTarget(mEeID, null);
							}
						}).show();
			}
		});
	}

	private void init() {
		Calendar today = Calendar.getInstance();
		mYear = today.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so +1 gives 1..12, matching the month picker's indexes.
		mMonth = today.get(Calendar.MONTH) + 1;
		et_year.setText("" + mYear);
		et_month.setText("" + mMonth + "月");
		// 月初
		today.set(Calendar.DAY_OF_MONTH, 1);
		mBeginDate = mYmdFormat.format(today.getTime());
		// 月末
		today.add(Calendar.MONTH, 1);
		today.add(Calendar.DAY_OF_MONTH, -1);
		mEndDate = mYmdFormat.format(today.getTime());
		// 查看他人的重点工作时隐藏分享和添加
		mEeID = getIntent().getStringExtra("EeID");
		// A null EeID counts as viewing one's own list, so both buttons stay visible; they are
		// hidden only for a different employee.
		if (mEeID != null && !mEeID.equals(mEntUserId)) {
			btn_share.setVisibility(View.GONE);
			ib_add.setVisibility(View.GONE);
		}

		// Always true because the field is initialised at declaration.
		if (mKeyTargetList != null) {
			mAdapter = new KeyTargetItemAdapter(this, mKeyTargetList);
			lv_key_target.setAdapter(mAdapter);
		}

		// 获得任务详细
		initKeyTargetDetailAccess();
		// First load of page 1 for the current month.
		accessKeyTargetWithStartAndEndDate(false);
	}

	// 获得任务详细
	private void initKeyTargetDetailAccess() {
		mKeyTargetDetailAccess = new KeyTargetDetailAccess();

		mKeyTargetDetailAccessListener = new OnKeyTargetDetailAccessListener() {

			@Override
			public void onAccess(KeyTargetDetailModel keyTargetDetailModel,
					String errorInfo) {
				// A null model counts as failure. Both outcomes go through mHandler, so the dialog
				// and activity work runs on the handler's thread rather than the thread that
				// called access.
				if (keyTargetDetailModel != null) {
					mKeyTargetDetailModel = keyTargetDetailModel;
					sendMessage(MESSAGE_KEY_TARGET_DETAIL_ACCESS_SUCCESS);
				} else {
					sendMessage(MESSAGE_KEY_TARGET_DETAIL_ACCESS_FAIL);
				}
			}
		};
		mKeyTargetDetailAccess.setAccessListener(mKeyTargetDetailAccessListener);
	}

	/*
	 * 分享
	 */
	private void shareKeyTarget() {
		Intent intent = new Intent(this, EmployeeListShareCheckboxActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Employee", GlobalVar.ENT_EMPLOYEE_LIST);
		intent.putExtras(bundle);
		intent.putExtra("Action", 7);// 操作类型_重点工作
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 添加
	 */
	private void addKeyTarget() {
		Intent intent = new Intent(this, KeyTargetAddActivity.class);
		// Month may be 0 when the whole year is selected.
		intent.putExtra("Year", mYear);
		intent.putExtra("Month", mMonth);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 发送消息
	 */
	private void sendMessage(int arg1) {
		Message message = Message.obtain();
		message.arg1 = arg1;
		mHandler.sendMessage(message);
	}

	/**
	 * 访问任务
	 */
	private void accessKeyTarget(String operatorID, String supervisionID) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, mYear);
		// Day is set to 1 before the time is read, so a current day such as 31 cannot roll into
		// the next month. Example: month 2 gives the 1st of February to the last day of February.
		if (mMonth != 0) {
			cal.set(Calendar.MONTH, mMonth - 1);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			mBeginDate = mYmdFormat.format(cal.getTime());
			cal.add(Calendar.MONTH, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			mEndDate = mYmdFormat.format(cal.getTime());
			accessKeyTargetWithStartAndEndDate(false);
		} else {
			// Whole year: January 1, plus one year, minus one day, gives December 31 of mYear.
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			mBeginDate = mYmdFormat.format(cal.getTime());
			cal.add(Calendar.YEAR, 1);
			cal.add(Calendar.DAY_OF_MONTH, -1);
			mEndDate = mYmdFormat.format(cal.getTime());
			accessKeyTargetWithStartAndEndDate(false);
		}

	}

	/**
	 * 按起止日期获取重点工作列表
	 */
	private void accessKeyTargetWithStartAndEndDate(final boolean loadMore) {
		// Saved so that a load where every retry fails restores the index, and the next load-more
		// asks for the same page again.
		final int oldPageIndex = mPageIndex;
		if (loadMore) {
			mPageIndex++;
		} else {
			mPageIndex = 1;
		}
		new AsyncTask<Object, Void, String>() {
			// Attempt counter for this task only.
			int count = 0;

			@Override
			protected String doInBackground(Object... arg0) {
				String result = null;
				// Up to TRY_CONNECT_COUNT attempts, stopping at the first non-null response. Each
				// attempt reads the activity's fields as they are at that moment.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// Page size is 10.
					result = mKeyTargetAccess.access(mTokenWithDb, mPageIndex,
							10, mYear, TYPE, mMonth, 0, mBeginDate, mEndDate,
							mEeID, null);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Stops both the refresh and the load-more indicators whether the request
				// succeeded or failed.
				onLoad();
				if (result != null) {
					KeyTargetModel model = mGson.fromJson(result.toString(),
							KeyTargetModel.class);
					// A refresh replaces the list; load-more appends to it.
					if (!loadMore) {
						mKeyTargetList.clear();
					}
					ArrayList<KeyTarget> keyTargetTempList = model.KeyTargetList;
					int arrSize = keyTargetTempList.size();
					for (int i = 0; i < arrSize; i++) {
						// TARGET_TYPE -1 becomes view type 0 (a label row); anything else becomes
						// 1 (an item row). These values must match TYPE_LABEL and TYPE_ITEM in the
						// adapter.
						if (keyTargetTempList.get(i).TARGET_TYPE == -1) {
							keyTargetTempList.get(i).type = 0;
						} else {
							keyTargetTempList.get(i).type = 1;
						}
						mKeyTargetList.add(keyTargetTempList.get(i));
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mPageIndex = oldPageIndex;
					Toast.makeText(KeyTargetListActivity.this,
							getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute();
	}

	/**
	 * 访问任务详细信息
	 */
	private void accessKeyTargetDetail(final KeyTarget keyTarget) {
		// Label rows have no detail page, so taps on them do nothing.
		if (keyTarget.TARGET_TYPE == -1) {
			return;
		}
		mSelectedkeyTarget = keyTarget;
		mCustomProgressDialog.show();
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread; the result comes back through the listener set in
				// initKeyTargetDetailAccess.
				mKeyTargetDetailAccess.access(mTokenWithDb, keyTarget.ID);
			}
		}.start();
	}

	/**
	 * 打开任务详细页面
	 */
	private void handleKeyTargetDetailAccessSuccess() {
		mCustomProgressDialog.dismiss();
		Intent intent = new Intent(this, KeyTargetDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Selected", mSelectedkeyTarget);
		bundle.putSerializable("Detail", mKeyTargetDetailModel);
		intent.putExtras(bundle);
		// May be null when the user is viewing their own list.
		intent.putExtra("EmployeeId", mEeID);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void handleKeyTargetDetailAccessFail() {
		mCustomProgressDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		accessKeyTargetWithStartAndEndDate(false);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		accessKeyTargetWithStartAndEndDate(true);
	}

	/**
	 * 停止刷新并更新刷新时间
	 */
	private void onLoad() {
		// Both are stopped because one callback serves refresh and load-more alike.
		lv_key_target.stopRefresh();
		lv_key_target.stopLoadMore();
		lv_key_target.setRefreshTime(mYmdFormat.format(new Date(new Date()
				.getTime())));
	}

	class KeyTargetItemAdapter extends BaseAdapter {

		/**
		 * getItemViewType returns each KeyTarget's type field, so that field must always be 0 or
		 * 1, below this count.
		 */
		private final int VIEW_TYPE_COUNT = 2;
		private final int TYPE_LABEL = 0;
		private final int TYPE_ITEM = 1;

		private LayoutInflater mInflater;
		/**
		 * The same list instance the activity fills.
		 */
		private ArrayList<KeyTarget> mKeyTargetList;

		public KeyTargetItemAdapter(Context context,
				ArrayList<KeyTarget> keyTargetList) {
			mInflater = LayoutInflater.from(context);
			mKeyTargetList = keyTargetList;
		}

		@Override
		public int getCount() {
			return mKeyTargetList.size();
		}

		@Override
		public Object getItem(int position) {
			return mKeyTargetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return mKeyTargetList.get(position).type;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LabelViewHolder holder1 = null;
			ItemViewHolder holder2 = null;
			int type = getItemViewType(position);
			// ListView hands back only a recycled view of the same view type, so the tag cast
			// below matches the holder class created for that type.
			if (convertView == null) {
				switch (type) {
				case TYPE_LABEL:
					convertView = mInflater.inflate(R.layout.key_target_label,
							parent, false);
					holder1 = new LabelViewHolder();
					holder1.tv_title = (TextView) convertView
							.findViewById(R.id.tv_name);
					convertView.setTag(holder1);
					break;
				case TYPE_ITEM:
					convertView = mInflater.inflate(R.layout.key_target_item,
							parent, false);
					holder2 = new ItemViewHolder();
					holder2.tv_title = (TextView) convertView
							.findViewById(R.id.tv_name);
					convertView.setTag(holder2);
					break;
				}
			} else {
				switch (type) {
				case TYPE_LABEL:
					holder1 = (LabelViewHolder) convertView.getTag();
					break;
				case TYPE_ITEM:
					holder2 = (ItemViewHolder) convertView.getTag();
					break;
				}
			}
			// Final so the click listener captures it. The listener is set on every bind, so a
			// recycled row opens the item it now shows.
			final KeyTarget keyTarget = mKeyTargetList.get(position);
			switch (type) {
			case TYPE_LABEL:
				holder1.tv_title.setText(keyTarget.KEY_TARGET_CONTENT);
				break;
			case TYPE_ITEM:
				holder2.tv_title.setText(keyTarget.KEY_TARGET_CONTENT);
				break;
			}

			// Label rows get the listener too, but accessKeyTargetDetail returns early for them.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					accessKeyTargetDetail(keyTarget);
				}
			});
			return convertView;
		}

	}

	static class LabelViewHolder {
		TextView tv_title;
	}

	static class ItemViewHolder {
		TextView tv_title;
	}
	
	/**
	 * Static, and holds the activity only weakly, so queued messages do not keep it alive; a
	 * message that arrives after the activity is collected is dropped.
	 */
	static class MessageHandler extends Handler {
		private WeakReference<KeyTargetListActivity> mWeekReference;
		
		public MessageHandler(KeyTargetListActivity activity) {
			this.mWeekReference = new WeakReference<KeyTargetListActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			KeyTargetListActivity activity = mWeekReference.get();
			if(activity != null) {
				// Any other arg1 value is ignored.
				switch (msg.arg1) {
				case MESSAGE_KEY_TARGET_DETAIL_ACCESS_SUCCESS:
					activity.handleKeyTargetDetailAccessSuccess();
					break;

				case MESSAGE_KEY_TARGET_DETAIL_ACCESS_FAIL:
					activity.handleKeyTargetDetailAccessFail();
					break;
				}
			}
		}
	}
}
