/*
 * Shows the members of one discussion in a grid and lets the user leave it; a creator can also
 * rename it, remove members or dissolve it. The member list first comes from intent extras. A tile
 * with ID "0" is appended as the last item and opens the member picker. A local broadcast reloads
 * the list from the GetDiscussionMembers web call. Member removal runs on a plain thread, and its
 * listener posts result codes to MessageHandler, which calls the matching handle method on the
 * main thread. Renaming uses an AsyncTask with a bounded retry loop. Dissolving and exiting use
 * WebApi requests whose error listeners re-issue the request, and on success they send local
 * broadcasts and finish.
 */
package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.DiscussionExit;
import com.cloud.ls.api.DiscussionMemberRemove;
import com.cloud.ls.api.DiscussionNameModify;
import com.cloud.ls.api.DiscussionRemove;
import com.cloud.ls.api.OnDiscussionExitListener;
import com.cloud.ls.api.OnDiscussionMemberRemoveListener;
import com.cloud.ls.api.OnDiscussionRemoveListener;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.Discussion;
import com.cloud.ls.bean.Member;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.image.SmartImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members of BaseActivity that it does not declare: mTokenWithDb, mEntId, mEntUserId,
 * mCustomProgressDialog, mGson, mName and btn_back.
 */
public class DiscussionMembersActivity extends BaseActivity {
	/**
	 * Intent extra keys read in init: the serializable member list, the discussion id, the creator
	 * flag and the discussion name.
	 */
	public static final String DISSCUSSION_MEMBERS = "Members";
	public static final String DISSCUSSION_ID = "DiscussionId";
	public static final String DISSCUSSION_IS_CREATOR = "IsCreator";
	public static final String DISSCUSSION_NAME = "Name";
	/**
	 * Set to true only in init, when the creator extra is true and a member list was passed. It
	 * decides whether the bottom button dissolves or exits, whether the name is editable, and
	 * whether tapping a member can open the removal menu.
	 */
	private boolean isOpear;
	// 定义消息变量
	private MessageHandler mHandler;
	private GridView gv_member;
	/**
	 * Replaced by a new adapter whenever the member list is swapped, both in init and after a
	 * reload in updateData.
	 */
	private ImageAdapter mImageAdater;
	private EditText et_discussion_name;
	private Button btn_modify;
	private Button btn_exit;

	private String mDiscussionId;
	/**
	 * Read with a default of true when the extra is absent; only the member removal menu checks
	 * it.
	 */
	private boolean mIsCreator;

	/**
	 * Shared by reference with the adapter, so removing an item and calling notifyDataSetChanged
	 * updates the grid. Once loaded, it ends with the sentinel member whose ID is "0".
	 */
	private ArrayList<Member> mDiscussionMemberList;

	// 解散讨论组的任务
	private DiscussionRemove mDiscussionRemove;
	// 解散讨论组的监听器
	private OnDiscussionRemoveListener mDiscussionRemoveListener;
	// 退出讨论组的任务
	private DiscussionExit mDiscussionExit;
	// 退出讨论组的监听器
	private OnDiscussionExitListener mDiscussionExitListener;
	// 删除讨论组成员的任务
	private DiscussionMemberRemove mDiscussionMemberRemove;
	// 删除讨论组成员的监听器
	private OnDiscussionMemberRemoveListener mDiscussionMemberRemoveListener;
	// 删除的讨论成员Id
	private String mRemoveMemberId;

	/**
	 * Its modify call blocks, so it is only invoked from the AsyncTask background method in
	 * modifyDiscussionName.
	 */
	private DiscussionNameModify mDiscussionNameModify=new DiscussionNameModify();
	/**
	 * Registers mReceiver in onCreate and unregisters it in onDestroy, so broadcasts reach it only
	 * while the activity exists.
	 */
	private LocalBroadcastManager manager;
	/**
	 * Fires for local broadcasts with the action "DiscussionMembersActivity" and reloads the
	 * member list from the server through updateData.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("dbg", "---------------");
			updateData();

		}
	};
	/**
	 * 解散讨论组请求成功
	 */
	private static final int MESSAGE_DISCUSSION_REMOVE_SUCCESS = 1;

	/**
	 * 解散讨论组请求失败
	 */
	private static final int MESSAGE_DISCUSSION_REMOVE_FAIL = 2;

	/**
	 * 退出讨论组请求成功
	 */
	private static final int MESSAGE_DISCUSSION_EXIT_SUCCESS = 3;

	/**
	 * 退出讨论组请求失败
	 */
	private static final int MESSAGE_DISCUSSION_EXIT_FAIL = 4;

	/**
	 * 删除讨论组成员请求成功
	 */
	private static final int MESSAGE_DISCUSSION_MEMBERS_REMOVE_SUCCESS = 7;

	/**
	 * 删除讨论组成员请求失败
	 */
	private static final int MESSAGE_DISCUSSION_MEMBERS_REMOVE_FAIL = 8;
	/**
	 * Fetched from the same LocalBroadcastManager.getInstance call as manager, so it is the same
	 * process-wide instance; it is used only to send the rename, dissolve and exit broadcasts.
	 */
	private LocalBroadcastManager mLocalBroadcastManager;


	/**
	 * 解散讨论组成功处理
	 */
	private void handleMessageDiscussionRemoveSuccess() {
		// Closes the dialog that was shown before the request started.
		mCustomProgressDialog.dismiss();
		Toast.makeText(this,
				getResources()
						.getString(R.string.toast_dismiss_discussion_success),
				Toast.LENGTH_SHORT).show();
		// Context.sendBroadcast sends a system-wide broadcast, unlike the LocalBroadcastManager
		// sends that the other success paths use.
		Intent intent=new Intent();
		intent.setAction("ltools.intent.action.DiscussionAlter");
		sendBroadcast(intent);
		// 关闭当前Activity
		finish();
		// Called right after finish so the activity closes with the back-slide animation instead
		// of the default transition.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	/**
	 * 解散讨论组失败处理
	 */
	private void handleMessageDiscussionRemoveFail() {
		mCustomProgressDialog.dismiss();
		Toast.makeText(this,
				getResources().getString(R.string.toast_save_fail),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 退出讨论组成功处理
	 */
	private void handleMessageDiscussionExitSuccess() {
		mCustomProgressDialog.dismiss();
		Toast.makeText(this,
				getResources().getString(R.string.toast_exit_discussion_success),
				Toast.LENGTH_SHORT).show();
		// 关闭当前Activity
		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	/**
	 * 退出讨论组失败处理
	 */
	private void handleMessageDiscussionExitFail() {
		mCustomProgressDialog.dismiss();
		Toast.makeText(DiscussionMembersActivity.this,
				getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * 删除讨论组成员成功处理
	 */
	private void handleMessageDiscussionMembersRemoveSuccess() {
		mCustomProgressDialog.dismiss();
		Toast.makeText(DiscussionMembersActivity.this,
				getResources().getString(R.string.toast_remove_member_success),
				Toast.LENGTH_SHORT).show();
		// Removes only the first member whose ID equals mRemoveMemberId, then stops. For a list of
		// [A, B, C, "0"] and a removed ID of B, the list becomes [A, C, "0"] and the grid is
		// redrawn. If no ID matches, the list and grid stay unchanged.
		Iterator<Member> it = mDiscussionMemberList.iterator();
		while (it.hasNext()) {
			if (it.next().ID.equals(mRemoveMemberId)) {
				it.remove();
				// 更新GridView
				mImageAdater.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 删除讨论组成员失败处理
	 */
	private void handleMessageDiscussionMembersRemoveFail() {
		mCustomProgressDialog.dismiss();
		Toast.makeText(this,
				getResources().getString(R.string.toast_save_fail),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * 处理请求消息
	 */
	static class MessageHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep a finished activity in memory; once it has
		 * been collected, incoming messages are dropped.
		 */
		private WeakReference<DiscussionMembersActivity> mWeekReference;

		public MessageHandler(DiscussionMembersActivity activity) {
			mWeekReference = new WeakReference<DiscussionMembersActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DiscussionMembersActivity activity = mWeekReference.get();
			if (activity != null) {
				// Dispatches on arg1, not on what. Codes without a case are ignored.
				switch (msg.arg1) {
				// 解散讨论组成功
				case MESSAGE_DISCUSSION_REMOVE_SUCCESS:
					activity.handleMessageDiscussionRemoveSuccess();
					break;
				// 解散讨论组失败
				case MESSAGE_DISCUSSION_REMOVE_FAIL:
					activity.handleMessageDiscussionRemoveFail();
					break;
				// 退出讨论组成功
				case MESSAGE_DISCUSSION_EXIT_SUCCESS:
					activity.handleMessageDiscussionExitSuccess();
					break;
				// 退出讨论组失败
				case MESSAGE_DISCUSSION_EXIT_FAIL:
					activity.handleMessageDiscussionExitFail();
					break;
				// 删除讨论组成员成功
				case MESSAGE_DISCUSSION_MEMBERS_REMOVE_SUCCESS:
					activity.handleMessageDiscussionMembersRemoveSuccess();
					break;
				// 删除讨论组成员失败
				case MESSAGE_DISCUSSION_MEMBERS_REMOVE_FAIL:
					activity.handleMessageDiscussionMembersRemoveFail();
					break;
				}
			}
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMessage(int arg) {
		// Takes a Message from the system pool. The handler was built in onCreate on the main
		// thread, so the handle methods run there whatever thread calls this.
		Message message = Message.obtain();
		message.arg1 = arg;
		mHandler.sendMessage(message);
	}

	/**
	 * 初始化解散讨论组任务
	 */
	private void initDiscussionRemove() {
		// Maps the boolean result of the remove call to one of two message codes; errorInfo is not
		// used.
		mDiscussionRemove = new DiscussionRemove();
		mDiscussionRemoveListener = new OnDiscussionRemoveListener() {

			@Override
			public void onRemove(boolean result, String errorInfo) {
				if (result) {
					// 发送消息
					sendMessage(MESSAGE_DISCUSSION_REMOVE_SUCCESS);
				} else {
					// 发送消息
					sendMessage(MESSAGE_DISCUSSION_REMOVE_FAIL);
				}
			}
		};
		mDiscussionRemove.setRemoveListener(mDiscussionRemoveListener);
	}

	/**
	 * 初始化退出讨论组任务
	 */
	private void initDiscussionExit() {
		// Same pattern as initDiscussionRemove, using the exit success and failure codes.
		mDiscussionExit = new DiscussionExit();
		mDiscussionExitListener = new OnDiscussionExitListener() {

			@Override
			public void onExit(boolean result, String errorInfo) {
				if (result) {
					// 发送消息
					sendMessage(MESSAGE_DISCUSSION_EXIT_SUCCESS);
				} else {
					// 发送消息
					sendMessage(MESSAGE_DISCUSSION_EXIT_FAIL);
				}
			}
		};
		mDiscussionExit.setExitListener(mDiscussionExitListener);
	}

	/**
	 * 初始化删除讨论组成员任务
	 */
	private void initDiscussionMemberRemove() {
		// Listener for the background member-removal call; it turns success or failure into
		// message codes so the UI work happens on the main thread.
		mDiscussionMemberRemove = new DiscussionMemberRemove();
		mDiscussionMemberRemoveListener = new OnDiscussionMemberRemoveListener() {

			@Override
			public void onRemove(boolean result, String errorInfo) {
				if (result) {
					// 发送消息
					sendMessage(MESSAGE_DISCUSSION_MEMBERS_REMOVE_SUCCESS);
				} else {
					// 发送消息
					sendMessage(MESSAGE_DISCUSSION_MEMBERS_REMOVE_FAIL);
				}
			}
		};
		mDiscussionMemberRemove.setRemoveListener(mDiscussionMemberRemoveListener);
	}

	
	/**
	 * 处理讨论组成员的点击事件－如果为创建者显示操作菜单
	 * 
	 * @param member
	 */
	private void handleDiscussionMemberLongClick(final Member member) {
		// The removal menu appears only for a creator, and not when the tapped member is the
		// current user (mEntUserId).
		if (mIsCreator) {
			// 被点击的人不能是自己
			if (!mEntUserId.equals(member.ID)) {
				// 创建操作菜单
				DialogUtils
						.getAlertDialog(this, true)
						.setTitle(
								getResources().getString(
										R.string.title_select_operations))
						.setItems(
								new String[] { getResources().getString(
										R.string.operation_remove_member) },
								new DialogInterface.OnClickListener() {
									// The ID is stored before the thread starts so that
									// handleMessageDiscussionMembersRemoveSuccess can find the
									// member to drop from the list.
									public void onClick(DialogInterface dialog,
											int which) {
										// 记下被删除的成员Id
										mRemoveMemberId = member.ID;
										// 显示进度提示对话框
										mCustomProgressDialog.show();
										// 启动线程调用远程接口
										new Thread() {

											@Override
											public void run() {
												// The remote call takes a list of IDs; here it
												// always holds exactly the tapped member.
												ArrayList<String> memberIdList = new ArrayList<String>();
												memberIdList.add(member.ID);
												// This blocking call runs off the main thread; its
												// listener reports back through sendMessage.
												mDiscussionMemberRemove.remove(
														mTokenWithDb,
														mDiscussionId,
														memberIdList, mEntUserId);
											}

										}.start();
									}
								}).show();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up views with findViewById.
		setContentView(R.layout.activity_discussion_members);
		// 创建消息处理器
		mHandler = new MessageHandler(this);
		// 注册广播接收器
		manager=LocalBroadcastManager.getInstance(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction("DiscussionMembersActivity");
		// From here on, a matching local broadcast triggers updateData, which reads mDiscussionId
		// and other fields set in init.
		manager.registerReceiver(mReceiver, filter);
		// initView must run before init, because init writes to the views it looks up.
		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new dialog is made on resume unless the current one is showing. The handlers dismiss
		// whichever instance this field holds at that moment.
		if (mCustomProgressDialog == null || !mCustomProgressDialog.isShowing()) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	private void updateData() {
		// Request parameters for GetDiscussionMembers; isDept is always sent as false.
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("token", mTokenWithDb);// tokenWithDb
		paraMap.put("discussId", mDiscussionId);// mDiscussionId
		paraMap.put("entId", mEntId);// mEntId
		// 使用Ent工作号登录
		paraMap.put("entEmId", mEntUserId);

		paraMap.put("isDept", false);

		final WebApi web = new WebApi(paraMap, "GetDiscussionMembers");

		Response.Listener<JSONObject> reListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject json = new JSONObject();
					// A response without a "Members" key leaves the current list and adapter as
					// they are.
					if (response.has("Members")) {
						ArrayList<Member> member = new ArrayList<Member>();
						JSONArray jarray = response.getJSONArray("Members");
						// Every element needs AVATAR, ID, PID and NAME. If getString throws on a
						// missing key, the catch below runs before the assignment, so the old list
						// stays.
						for (int i = 0; i < jarray.length(); i++) {
							json = (JSONObject) jarray.get(i);
							Member mem = new Member();
							mem.AVATAR = json.getString("AVATAR");
							mem.ID = json.getString("ID");
							mem.PID = json.getString("PID");
							mem.NAME = json.getString("NAME");
							member.add(mem);
						}
						mDiscussionMemberList = member;
						if (mDiscussionMemberList != null) {
							// The sentinel is added last, so with 3 members from the server the
							// grid shows 4 tiles and the add tile is at the end.
							Member mem = new Member();
							mem.ID = "0";
							mDiscussionMemberList.add(mem);
							// A new adapter is set because the list object itself was replaced;
							// notifyDataSetChanged on the old adapter would still point at the old
							// list.
							mImageAdater = new ImageAdapter(
									DiscussionMembersActivity.this,
									mDiscussionMemberList);
							gv_member.setAdapter(mImageAdater);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// Counts errors for this single request and is kept across retries by the same
			// listener.
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// The check uses the value before the increment. With TRY_CONNECT_COUNT = 3,
				// errors seen at count 0 to 3 each send the request again, and the fifth error
				// gives up and shows the failure toast.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(DiscussionMembersActivity.this, "更新数据失败",
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.dismiss();
				} else {
					web.requestAgain();
				}
			}
		};
		web.request(reListener, errorListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放消息资源
		mHandler.removeCallbacksAndMessages(null);
		// Matches the registration in onCreate.
		manager.unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the activity with the same slide animation as the back button; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 关闭当前Activity
			finish();
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// 获取GridView
		gv_member = (GridView) findViewById(R.id.gv_member);
		// 返回按钮
		btn_back = (Button) findViewById(R.id.btn_back);
		// 讨论组名修改按钮
		btn_modify = (Button) findViewById(R.id.btn_modify);
		// 讨论组名输入框
		et_discussion_name = (EditText) findViewById(R.id.et_discussion_name);

		// 获取自定义的进度提示对话框
		mCustomProgressDialog = CustomProgressDialog
				.createDialog(DiscussionMembersActivity.this);
		// 设置GridView的默认选中器颜色
		gv_member.setSelector(new ColorDrawable(0));
		// 退出或解散讨论组按钮
		btn_exit = (Button) findViewById(R.id.btn_exit);
		// 设置返回按钮点击事件
		btn_back.setOnClickListener(new View.OnClickListener() {
			// Same behavior as the hardware back key in onKeyDown.
			@Override
			public void onClick(View view) {
				// 关闭当前Activity
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
		// 设置修改讨论组名称按钮点击事件
		btn_modify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// mName is taken when the button is clicked and is sent in the rename broadcast.
				// The request sends the same name.
				mName=et_discussion_name.getText().toString();
				// 保存讨论组名
				modifyDiscussionName();
			}
		});

		// 设置“解散或退出”讨论组按钮点击事件
		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the ID is filled in; that is the only field the dissolve and exit requests
				// read.
				Discussion discussion = new Discussion();
				discussion.ID = mDiscussionId;
				// isOpear was fixed in init from the creator extra, so the choice between
				// dissolving and exiting never changes while the screen is open.
				if (isOpear) {
					removeDiscussion(discussion);// 解散
				} else {
					exitDiscussion(discussion);// 退出
				}
			}
		});

	}

	/**
	 * 初始化
	 */
	private void init() {
		// Must run before the rename, dissolve and exit paths, which send broadcasts through this
		// field.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// 获取程序Intent
		Intent intent = getIntent();
		// 获取讨论组成员
		mDiscussionMemberList = (ArrayList<Member>) intent
				.getSerializableExtra(DISSCUSSION_MEMBERS);
		// 获取讨论组Id
		mDiscussionId = intent.getStringExtra(DISSCUSSION_ID);
		Log.v("this", "          mDiscussionId     DiscussionMembersActivity     "+mDiscussionId);
		// 当前用户是否为讨论组的创建者
		mIsCreator = intent.getBooleanExtra(DISSCUSSION_IS_CREATOR, true);
		String strName = intent.getStringExtra(DISSCUSSION_NAME);
		// The same extra is read a second time with a default of false. This copy, not mIsCreator,
		// decides isOpear.
		boolean IsCreator = intent.getBooleanExtra(DISSCUSSION_IS_CREATOR,
				false);
		et_discussion_name.setText(strName);
		// Without a member list extra, no adapter is set and isOpear stays false, so the screen
		// acts as if the user were not the creator.
		if (mDiscussionMemberList != null) {
			if (IsCreator == true) {
				isOpear = true;
				btn_exit.setText("解散讨论组");
				btn_modify.setVisibility(View.VISIBLE);

			}

			// The sentinel is appended to the list that came from the intent; updateData appends a
			// new one after each reload.
			Member member = new Member();
			member.ID = "0";
			mDiscussionMemberList.add(member);
			mImageAdater = new ImageAdapter(DiscussionMembersActivity.this,
					mDiscussionMemberList);
			gv_member.setAdapter(mImageAdater);
		}
		// Only a creator can edit the name field and see the save button.
		if (isOpear) {
			et_discussion_name.setEnabled(true);
			btn_modify.setVisibility(View.VISIBLE);
		} else {
			et_discussion_name.setEnabled(false);
			btn_modify.setVisibility(View.GONE);
		}
		// The removal task and its listener must exist before a member tap can start a removal.
		initDiscussionRemove();
		initDiscussionExit();
		initDiscussionMemberRemove();
	}

	/**
	 * Binds each Member to a grid tile. The tile with ID "0" shows an add icon and opens the
	 * member picker; the other tiles show the avatar and name.
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * Returns the size captured in the constructor, which does not follow later removals;
		 * getCount reads the live list instead.
		 */
		public int getSize() {
			return dataSize;
		}

		private ArrayList<Member> data;
		private int dataSize;

		public ImageAdapter(Context c, ArrayList<Member> data) {
			this.dataSize = data.size();
			this.data = data;
		}

		// 这个方法返回了 数据集合的长度
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, since members have no numeric id here.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled tiles are reused, and a layout is inflated only when none is supplied.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.manage_grid_item, null);
			}
			SmartImageView imageView = (SmartImageView) convertView
					.findViewById(R.id.grid_item_image);
			TextView textView = (TextView) convertView
					.findViewById(R.id.grid_item_label);
			final Member member = data.get(position);
			textView.setText(member.NAME);
			Log.v("this", "textView.setText(member.NAME);              "+member.NAME);
			// For the sentinel, a fixed add icon is shown. For others, backslashes in AVATAR
			// become slashes, so "img\a.png" loads from the avatar prefix plus "img/a.png".
			if (member.ID.equals("0")) {
				imageView.setImageResource(R.drawable.picture_add);
			} else {
				String fixUrl = member.AVATAR.replace('\\', '/');
				imageView.setImageUrl(WSUrl.getInstance()
						.avatar_URL_Prefix() + fixUrl);
			}
			// The listener is set again on every bind because a recycled view may now show a
			// different member; it captures this position's member.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (member.ID.equals("0")) {// 添加成员，跳转到选人界面
						Intent intent = new Intent(
								DiscussionMembersActivity.this,
								EmployeeHomeAvtivity.class);
						ArrayList<String> ids = new ArrayList<String>();
						// Passes the current member IDs, minus the sentinel, to the picker along
						// with the discussion id and the mode value 2.
						for (int i = 0; i < mDiscussionMemberList.size(); i++) {
							if (!"0".equals(mDiscussionMemberList.get(i).ID)) {
								ids.add(mDiscussionMemberList.get(i).ID);
							}
						}
						intent.putExtra("isChoose", 2);
						intent.putExtra("Discussion", mDiscussionId);
						intent.putExtra("IDs", ids);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}else {//删除
						// Tapping a real member does nothing unless isOpear is true;
						// handleDiscussionMemberLongClick then applies its own creator and self
						// checks.
						if (isOpear) {
							handleDiscussionMemberLongClick(member);
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Sends the name taken from the field at click time and, on success, passes that same name in
	 * the rename broadcast.
	 */
	private void modifyDiscussionName() {
		mCustomProgressDialog.show();
		// Copied into a final local so the background loop and the broadcast use the value
		// captured when the task started.
		final String name = mName;
		new AsyncTask<Object, Void, String>() {
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				// 调用远程接口
				String result = null;
				// Tries at most TRY_CONNECT_COUNT times and stops at the first non-null result.
				// With 3, the call runs at count 0, 1 and 2. With 0 or less it never runs, and the
				// failure toast is shown.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mDiscussionNameModify.modify(mTokenWithDb,
							mDiscussionId, mEntId, mEntUserId, name);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread, so the dialog and toasts can be used
				// here.
				mCustomProgressDialog.dismiss();
				if (result == null) {
					Toast.makeText(
							DiscussionMembersActivity.this,
							getResources().getString(R.string.toast_save_fail),
							Toast.LENGTH_SHORT).show();
				} else {

					// A non-null reply is parsed as ReturnInfo, and only its IsError flag decides
					// success.
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (ri.IsError) {
						Toast.makeText(
								DiscussionMembersActivity.this,
								getResources().getString(
										R.string.toast_save_fail),
								Toast.LENGTH_SHORT).show();
					} else {
						// Delivered to local receivers registered for the DISCUSSION_UPDATE_NAME
						// action, carrying the new name as the "name" extra.
						Intent intent = new Intent(DiscussionMembersActivity.this, ChatActivity.class);
				        intent.setAction("DISCUSSION_UPDATE_NAME");
				        intent.putExtra("name", name);
				        mLocalBroadcastManager.sendBroadcast(intent);
						Toast.makeText(
								DiscussionMembersActivity.this,
								getResources().getString(R.string.toast_save_ok),
								Toast.LENGTH_SHORT).show();
					}
				}
			}

		}.execute();
	}

	/**
	 * Asks for confirmation first; only the OK button sends the dissolve request.
	 */
	private void removeDiscussion(final Discussion discussion) {
		// 创建提示对话框
		DialogUtils
				.getAlertDialog(this, true)
				.setTitle(
						getResources()
								.getString(R.string.title_alert))
				.setMessage(
						getResources()
								.getString(
										R.string.alert_dismiss_discussion))
				.setIcon(
						android.R.drawable.ic_dialog_info)
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// 通知服务器解散讨论组
								removeDiscussionResponse(discussion);
							}

						})
				.setNegativeButton(
						getResources().getString(
								R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private void removeDiscussionResponse(Discussion discussion) {
		// Uses its own progress dialog rather than mCustomProgressDialog; the success and failure
		// paths both dismiss this instance.
		final CustomProgressDialog progressDialog = CustomProgressDialog
				.createDialog(DiscussionMembersActivity.this);
		progressDialog.show();
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("token", mTokenWithDb);
		paraMap.put("discussId", discussion.ID);
		// The current user's id is sent both as memberId and as entEmId.
		paraMap.put("memberId", mEntUserId);
		paraMap.put("entEmId", mEntUserId);

		final WebApi web = new WebApi(paraMap, "RemoveDiscussions");

		Response.Listener<JSONObject> reListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				progressDialog.dismiss();
				Log.d("dbg", "response=" + response);
				// If the reply has no IsError key, only the dialog is dismissed and the screen
				// stays open.
				if (response.has("IsError")) {
					try {
						if (!response.getBoolean("IsError")) {

							Toast.makeText(DiscussionMembersActivity.this,
									"解散成功", Toast.LENGTH_SHORT).show();
							// On success, two local broadcasts go out: DiscussionAlter, then
							// BrodCast.action carrying this discussion's id as "msgid". The
							// activity then finishes.
							Intent intent = new Intent(DiscussionMembersActivity.this, ChatActivity.class);
							intent.setAction("ltools.intent.action.DiscussionAlter");
							mLocalBroadcastManager.sendBroadcast(intent);
					        Intent intent2=new Intent();
					        intent2.setAction("BrodCast.action");
					        intent2.putExtra("msgid",mDiscussionId);
					        mLocalBroadcastManager.sendBroadcast(intent2);
							
							finish();
							overridePendingTransition(R.anim.back_left_in,
									R.anim.back_right_out);
						} else {
							Toast.makeText(DiscussionMembersActivity.this,
									"解散失败", Toast.LENGTH_SHORT).show();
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
				// Same retry rule as updateData: with TRY_CONNECT_COUNT = 3, the fifth error gives
				// up. It then dismisses this request's dialog and also cancels the shared
				// mCustomProgressDialog.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					progressDialog.dismiss();
					Toast.makeText(DiscussionMembersActivity.this, "解散失败",
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.requestAgain();
				}
			}
		};
		web.request(reListener, errorListener);
	}

	/**
	 * Same confirmation flow as removeDiscussion, with the exit message; cancel only closes the
	 * dialog.
	 */
	private void exitDiscussion(final Discussion discussion) {
		// 创建提示对话框
		DialogUtils
				.getAlertDialog(this, true)
				.setTitle(
						getResources()
								.getString(R.string.title_alert))
				.setMessage(
						getResources()
								.getString(
										R.string.alert_exit_discussion))
				.setIcon(
						android.R.drawable.ic_dialog_info)
				.setPositiveButton(
						getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// 通知服务器退出讨论组
								exitDiscussionResponse(discussion);
							}

						})
				.setNegativeButton(
						getResources().getString(
								R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Unlike the dissolve path, this one shows the shared mCustomProgressDialog and cancels it
	 * once a reply or the final error arrives.
	 */
	private void exitDiscussionResponse(Discussion discussion) {
		mCustomProgressDialog.show();
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("token", mTokenWithDb);
		paraMap.put("discussId", discussion.ID);
		// No memberId is sent here; the server is given only the token, the discussion id and the
		// current user.
		paraMap.put("entEmId", mEntUserId);

		final WebApi web = new WebApi(paraMap, "ExitDiscussions");

		Response.Listener<JSONObject> reListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mCustomProgressDialog.cancel();
				Log.d("dbg", "response=" + response);
				// Success follows the dissolve path: it sends the same two local broadcasts and
				// then finishes. A reply without IsError just closes the dialog.
				if (response.has("IsError")) {
					try {
						if (!response.getBoolean("IsError")) {

							Toast.makeText(DiscussionMembersActivity.this,
									"退出成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(DiscussionMembersActivity.this, ChatActivity.class);
							intent.setAction("ltools.intent.action.DiscussionAlter");
					        mLocalBroadcastManager.sendBroadcast(intent);
					        
					        Intent intent2=new Intent();
					        intent2.setAction("BrodCast.action");
					        intent2.putExtra("msgid",mDiscussionId);
					        mLocalBroadcastManager.sendBroadcast(intent2);
					        
							finish();
							overridePendingTransition(R.anim.back_left_in,
									R.anim.back_right_out);
						} else {
							Toast.makeText(DiscussionMembersActivity.this,
									"退出失败", Toast.LENGTH_SHORT).show();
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
				// Uses the same count check as the other requests, so with TRY_CONNECT_COUNT = 3,
				// four retries are made before the exit failure toast.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(DiscussionMembersActivity.this, "退出失败",
							Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				} else {
					web.requestAgain();
				}
			}
		};
		web.request(reListener, errorListener);
	}
}
