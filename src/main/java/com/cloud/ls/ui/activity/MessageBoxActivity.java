/*
 * Displays an enterprise user's message box: a list of BoxMessage rows kept in a local database
 * and synced from a server. accessOfflineMessage asks GetOfflineMessage_V2 for a date window, and
 * the reply comes back through onResultListener to handleBoxMessage. That method parses the JSON
 * and saves entries that have a task name. It then reloads mBoxMessageList from the database as a
 * first page, an older page or the newest rows, depending on the isLoading and isRefreshing flags
 * set by pull gestures. The adapter shares mBoxMessageList, so each change to it is followed by
 * notifyDataSetChanged. Two local broadcast receivers remove a message by RECID, reload after a
 * push, or zero a message's count.
 */
package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cloud.R;
import com.cloud.ls.adapter.MessageBoxItemAdapter;
import com.cloud.ls.api.GetOfflineMessage_V2;
import com.cloud.ls.bean.BoxMessage;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.sqlite.messagebox.BoxMessageDBManager;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnResultListener;
import com.cloud.ls.ui.view.XListView;
import com.cloud.ls.util.DateFormatHelper;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class MessageBoxActivity extends BaseActivity {
	private BoxMessageDBManager mBoxMessageDBManager;
	private MessageBoxItemAdapter mAdapter;
	private XListView lv_message;
	/**
	 * Kept newest first: refreshes use the first entry's CREATE_TIME and history loads use the
	 * last entry's. The adapter holds this same instance.
	 */
	private LinkedList<BoxMessage> mBoxMessageList = new LinkedList<BoxMessage>();
	private DateFormatHelper dateFormatHelper = new DateFormatHelper();
	private LocalBroadcastManager mLocalBroadcastManager;

	/**
	 * Action of the local broadcast that removes a message; senders must use this exact string.
	 */
	String actionBroad = "BrodCast.action";
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Removes every list entry whose RECID equals the "msgid" extra and deletes each one
			// from the database by ID and EE_ID. ListIterator.remove is used so the loop does not
			// throw ConcurrentModificationException.
			String msgId = intent.getExtras().getString("msgid");
			ListIterator<BoxMessage> it = mBoxMessageList.listIterator();
			while (it.hasNext()) {
				BoxMessage curBoxMessage = it.next();
				if (msgId.equals(curBoxMessage.getRECID())) {
					it.remove();
					mBoxMessageDBManager.deleteData(curBoxMessage.getID(),
							curBoxMessage.getEE_ID());
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_box);
		mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(MessageBoxActivity.this);
		IntentFilter intentFilter = new IntentFilter(actionBroad);
		mLocalBroadcastManager.registerReceiver(broadcastReceiver,
				intentFilter);
		initView();
		init();
		CalendarActivity.setCheckBox(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the per-user new-message flag in the "Application" preferences; for user id "42"
		// the key is "42IS_NEW_BOX_MSG". commit writes synchronously.
		SharedPreferences pre = getSharedPreferences("Application", MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		String entUserId = GlobalVar.getEntUserId();
		String newBoxMsgKey = new StringBuilder(entUserId).append(
				"IS_NEW_BOX_MSG").toString();
		editor.putBoolean(newBoxMsgKey, false);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database and the two receivers registered in onCreate and
		// initMessageReceiver.
		BoxMessageDBManager.closeDB();
		mMessageBroadcastManager.unregisterReceiver(mMessageReceiver);
		mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
	}

	private void initView() {
		progress_bar = (ProgressBar) findViewById(R.id.progress);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});

		lv_message = (XListView) findViewById(R.id.lv_message);
		lv_message.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshNewest();
				// The header is stopped as soon as refreshNewest returns; any list change arrives
				// later through handleBoxMessage.
				lv_message.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				// Posting defers the load until the current UI message has finished.
				lv_message.post(new Runnable() {
					@Override
					public void run() {
						loadHistory();
						lv_message.stopLoadMore();
					}
				});
			}
		});
		lv_message.setPullLoadEnable(true);
		lv_message.setPullRefreshEnable(true);
		// 显示当前刷新的时间--年月日时分
		lv_message.setRefreshTime(dateFormatHelper.getYmdhmFormat().format(DateFormatHelper.getCurrentDate()));
	}

	/**
	 * Formats the current time with the complete format and replaces the space between date and
	 * time with 'T', the form sent to the server.
	 */
	private String getCurrentTime() {
		SimpleDateFormat sdf = dateFormatHelper.getCompletFormat();
		Date curDate = DateFormatHelper.getCurrentDate();
		return sdf.format(curDate ).replace(" ", "T");
	}

	/**
	 * True from the moment a refresh request is issued until handleBoxMessage clears it, so
	 * repeated pulls in between are ignored.
	 */
	private boolean isRefreshing = false;

	/**
	 * 获取最新的离线消息
	 */
	private void refreshNewest() {
		if (!isRefreshing) {
			isRefreshing = true;
			// With nothing shown, sends null as maxDate and the current time as minDate.
			if (mBoxMessageList.isEmpty()) {
				String currentDate = getCurrentTime();
				accessOfflineMessage(null, currentDate);
				Log.v("this", "       refreshNew currentDate=        "
						+ currentDate);
			} else {
				// Takes the newest entry's CREATE_TIME, turns 'T' into a space for getMaxDate,
				// then turns it back and sends it as maxDate. If parsing fails, the unadjusted
				// time is still sent.
				String maxDate = mBoxMessageList.getFirst().getCREATE_TIME()
						.replace("T", " ");
				try {
					maxDate = dateFormatHelper.getMaxDate(maxDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				maxDate = maxDate.replace(" ", "T");
				accessOfflineMessage(maxDate, null);
				Log.i("Yikuyiliao", "refreshNew maxDate=" + maxDate);
			}
		}
	}

	/**
	 * Set only when the database had nothing older and a server request was issued;
	 * handleBoxMessage clears it.
	 */
	private boolean isLoading = false;

	/**
	 * 加载更久的消息
	 */
	private void loadHistory() {
		// 从数据库里面读取更多的离线消息
		if (!isLoading) {
			// Older rows are taken from the database first; the server is asked only when
			// loadHistoryFromDB returns true.
			boolean flag = loadHistoryFromDB();
			if (flag) {
				isLoading = true;
				if (mBoxMessageList.isEmpty()) {
					String currentDate = getCurrentTime();
					accessOfflineMessage(null, currentDate);
					Log.v("this", "loadHistory currentDate=     " + currentDate);
				} else {
					// Takes the oldest entry's time, adjusts it with getMinDate and sends it as
					// minDate.
					String maxDate = mBoxMessageList.getLast().getCREATE_TIME()
							.replace("T", " ");
					try {
						maxDate = dateFormatHelper.getMinDate(maxDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					maxDate = maxDate.replace(" ", "T");
					accessOfflineMessage(null, maxDate);
					Log.i("Yikuyiliao", "loadHistory maxDate=" + maxDate);
				}
			}
		}

	}

	private void init() {
		mBoxMessageDBManager = BoxMessageDBManager.getInstance(this);
		mAdapter = new MessageBoxItemAdapter(this, mBoxMessageList,
				mBoxMessageDBManager, dateFormatHelper);
		// The adapter is attached before getMessageFromService so its notifyDataSetChanged calls
		// reach the list.
		lv_message.setAdapter(mAdapter);
		getMessageFromService();
		initMessageReceiver();
	}

	private void getMessageFromService() {
		// Shows the database's first page at once, then asks the server for messages newer than
		// the newest stored one. With an empty database it asks using the current time.
		List<BoxMessage> list = mBoxMessageDBManager.loadFirstPage(mEntUserId);
		Log.v("this", "    从服务器获取消息          " + mEntUserId);
		if (list.isEmpty()) {
			String currentDate = getCurrentTime();
			accessOfflineMessage(null, currentDate);
		} else {
			mBoxMessageList.clear();
			mBoxMessageList.addAll(list);
			Log.v("this", " getMessageFromService 从服务器获取消息    "
					+ list.size());
			mAdapter.notifyDataSetChanged();

			String maxDate = mBoxMessageList.getFirst().getCREATE_TIME()
					.replace("T", " ");
			try {
				maxDate = dateFormatHelper.getMaxDate(maxDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			maxDate = maxDate.replace(" ", "T");
			accessOfflineMessage(maxDate, null);
		}
	}

	/**
	 * Reused on every request; clear plus four puts means each request carries exactly these keys,
	 * with null for the unused date.
	 */
	private HashMap<String, Object> params;

	private void accessOfflineMessage(String maxDate, String minDate) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}
		params.clear();
		params.put("token", mTokenWithDb);
		params.put("emId", mEntUserId);
		params.put("maxDate", maxDate);
		params.put("minDate", minDate);

		// Created lazily once and bound to onResultListener.
		if (getOfflineMessage_V2 == null) {
			getOfflineMessage_V2 = new GetOfflineMessage_V2(onResultListener);
		}
		getOfflineMessage_V2.request(params);
	}

	private GetOfflineMessage_V2 getOfflineMessage_V2;

	/**
	 * 调用接口返回的结果监听器
	 */
	private OnResultListener onResultListener = new OnResultListener() {

		@Override
		public void OnResult(String result) {
			// Hides the initial progress bar on the first result.
			if (progress_bar.getVisibility() == View.VISIBLE) {
				progress_bar.setVisibility(View.GONE);
			}
			handleBoxMessage(result);
		}
	};

	/**
	 * 调用接口获取离线消息返回后的结果处理函数
	 * 
	 * @param result
	 */
	private void handleBoxMessage(String result) {
		GlobalVar.logger.i("handleBoxMessage result=" + result);
		if (result != null) {
			// Entries without a TASKNAME are dropped. The rest are stamped with the current user
			// id and saved, and the parsed list is emptied as it goes.
			LinkedList<BoxMessage> list = mGson
					.fromJson(
							result,
							new TypeToken<LinkedList<BoxMessage>>() {
							}.getType());// 经过GSON工具解析后List集合
			while (!list.isEmpty()) {
				BoxMessage curBoxMessage = list.removeFirst();
				String taskName = curBoxMessage.getTASKNAME();
				if (taskName != null) {
					curBoxMessage.setEE_ID(mEntUserId);// 设置所属的企业用户的ID
					mBoxMessageDBManager.saveBoxMessage(curBoxMessage);
				}
			}
			// The first response after start or after a push reload replaces the list with the
			// database's first page.
			if (!initFlag) {
				loadFirstPage();
				initFlag = true;
			}

			// A history load that found nothing locally now reads the rows just saved.
			if (isLoading) {
				loadHistoryFromDB();
			}

			if (isRefreshing) {
				loadNewestFromDB();
			}
		}
		// Flags are cleared even when result is null, so a failed request does not block later
		// pulls.
		if (isLoading) {
			isLoading = false;
		}
		if (isRefreshing) {
			isRefreshing = false;
		}
	}

	/**
	 * true表示已从数据库加载过首页
	 */
	private boolean initFlag = false;

	/**
	 * The list is replaced only when the database has rows; an empty page keeps the current items.
	 */
	private void loadFirstPage() {
		List<BoxMessage> list = mBoxMessageDBManager.loadFirstPage(mEntUserId);
		if (!list.isEmpty()) {
			if (!mBoxMessageList.isEmpty()) {
				Log.v("this", "loadFirstPage      >>>>>>>>>>>??????????");
			}
			mBoxMessageList.clear();
			mBoxMessageList.addAll(list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 往上滑动加载历史消息
	 */
	private boolean loadHistoryFromDB() {
		// Returns true when nothing was appended (the list is empty or there are no older rows),
		// which tells loadHistory to query the server.
		boolean flag = false;
		if (mBoxMessageList.isEmpty()) {
			flag = true;
		} else {
			String maxDate = mBoxMessageList.getLast().getCREATE_TIME();
			List<BoxMessage> list = mBoxMessageDBManager.loadOldMessage(
					mEntUserId, maxDate);
			Log.i("Yikuyiliao", "loadHistoryFromDB= list.size()" + list.size());
			if (list.isEmpty()) {
				flag = true;
			} else {
				// Computed before appending, so the selection lands six rows above the old end;
				// with 20 items it goes to row 14.
				int positon = mBoxMessageList.size() - 6;
				mBoxMessageList.addAll(list);
				mAdapter.notifyDataSetChanged();
				lv_message.setSelection(positon);
			}
		}
		return flag;
	}

	/**
	 * 下拉刷新最新的离线消息
	 */
	private void loadNewestFromDB() {
		if (!mBoxMessageList.isEmpty()) {
			// The newest shown time is the lower bound for the database query.
			String minDate = mBoxMessageList.getFirst().getCREATE_TIME();
			List<BoxMessage> list = mBoxMessageDBManager.loadNewestMessage(
					mEntUserId, minDate);
			if (!list.isEmpty()) {
				LinkedList<BoxMessage> curList = new LinkedList<BoxMessage>();
				curList.addAll(list);
				// Taking from the tail and using addFirst keeps the returned order at the head:
				// returned [A, B] gives B first, then A, so the list starts A, B. Any existing
				// entry with the same RECID is removed first, so each RECID appears once.
				while (!curList.isEmpty()) {
					BoxMessage curData = curList.removeLast();
					Iterator<BoxMessage> it = mBoxMessageList.iterator();
					while (it.hasNext()) {
						BoxMessage curBoxMessage = it.next();
						if (curBoxMessage.getRECID().equals(curData.getRECID())) {
							it.remove();
							break;
						}
					}
					mBoxMessageList.addFirst(curData);
				}
				lv_message.setSelection(0);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化消息推送接收器
	 */
	private LocalBroadcastManager mMessageBroadcastManager;

	/**
	 * Both actions go to mMessageReceiver, which onDestroy unregisters.
	 */
	private void initMessageReceiver() {
		mMessageBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter("ltools.message.receive");
		intentFilter.addAction("CHAT_ACTIVIY_BACK_TO_LAST");
		mMessageBroadcastManager.registerReceiver(mMessageReceiver, intentFilter);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("ltools.message.receive".equals(action)) {
					// Resetting initFlag makes the next response reload the first page from the
					// database.
					initFlag = false;
					getMessageFromService();
				} else if ("CHAT_ACTIVIY_BACK_TO_LAST".equals(action)) {
					String recID = intent.getStringExtra("ChatActivity");
					clearCount(recID);
				}
			}
		}
	};

	private void clearCount(String recID) {
		// A null or empty id does nothing. Otherwise every entry with that RECID gets MSG_COUNT 0,
		// both in memory and in the database.
		if (recID != null && !recID.isEmpty()) {
			if (!mBoxMessageList.isEmpty()) {
				int nums = mBoxMessageList.size();
				for (int i = 0; i < nums; i++) {
					BoxMessage curData = mBoxMessageList.get(i);
					String recvID = curData.getRECID();
					if (recID.equals(recvID)) {
						curData.setMSG_COUNT(0);
						mAdapter.notifyDataSetChanged();
						mBoxMessageDBManager.clearMessageCount(curData);
					}
				}
			}
		}
	}

}
