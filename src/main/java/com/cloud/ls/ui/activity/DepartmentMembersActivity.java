/*
 * Shows a discussion group's members in a grid and lets its creator rename the group or remove
 * members. The intent supplies the group ID, name, creator flag and member IDs, and ImageAdapter
 * resolves each ID to a name and avatar through the local DBManager. A local broadcast with action
 * "DiscussionMembersActivity" re-fetches the member list from the "GetDiscussionMembers" web call
 * and rebuilds the adapter. Member removal runs on a worker thread; its listener posts a code
 * through sendMessage, and MessageHandler turns that code into a handle… method call on the thread
 * that created it. Renaming runs in an AsyncTask that retries, then broadcasts the new name
 * locally.
 */
package com.cloud.ls.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import com.cloud.ls.bean.Employees;
import com.cloud.ls.bean.Member;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.config.WSUrl;
import com.cloud.ls.sqlite.DBManager;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.image.SmartImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentMembersActivity extends BaseActivity{
	/**
	 * Intent extra keys that a caller must use when starting this activity; init reads all four.
	 */
	public static final String DISSCUSSION_ID 						= "DiscussionId";
	public static final String DISSCUSSION_IS_CREATOR 			= "IsCreator";
	public static final String DISSCUSSION_MEMBERS 			= "Members";
	public static final String DISSCUSSION_NAME 			= "Name";
	/**
	 * Result codes carried in Message.arg1 by sendMessage and matched in
	 * MessageHandler.handleMessage.
	 */
	private static final int MESSAGE_DISCUSSION_REMOVE_SUCCESS 	= 1;
	private static final int MESSAGE_DISCUSSION_REMOVE_FAIL 		= 2;
	private static final int MESSAGE_DISCUSSION_EXIT_SUCCESS 			= 3;
	private static final int MESSAGE_DISCUSSION_EXIT_FAIL 				= 4;
	private static final int MESSAGE_DISCUSSION_MEMBERS_REMOVE_SUCCESS 						= 7;
	private static final int MESSAGE_DISCUSSION_MEMBERS_REMOVE_FAIL 										= 8;

	private Button btn_modify;
	private GridView gv_member;
	private ImageAdapter mImageAdater;
	private EditText et_discussion_name;
	private DBManager dbManager;
	/**
	 * Set only in init, and only when a member list was passed and the creator extra is true; it
	 * decides whether the name can be edited.
	 */
	private boolean isOpear;

	private LocalBroadcastManager mLocalBroadcastManager;
	private MessageHandler mHandler;
	private String mDiscussionId;
	private boolean mIsCreator;
	private DiscussionExit mDiscussionExit;
	private String mRemoveMemberId;
	private DiscussionRemove mDiscussionRemove;
	private DiscussionMemberRemove mDiscussionMemberRemove;
	private DiscussionNameModify mDiscussionNameModify;
	private OnDiscussionRemoveListener mDiscussionRemoveListener;
	private OnDiscussionExitListener mDiscussionExitListener;
	private OnDiscussionMemberRemoveListener mDiscussionMemberRemoveListener;
	private LocalBroadcastManager manager;
	 /**
	  * Any local broadcast matching the filter registered in onCreate triggers a full reload of
	  * the member list from the server.
	  */
	 private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	//刷新数据
		    Log.d("member_update", "---------------");
		    	updateData();
		    }
		  };
    
    /**
     * The remover and its listener are built before onCreate runs, but the listener uses mHandler
     * only after a removal finishes, which can start only once onCreate has created the handler.
     */
    public DepartmentMembersActivity() {
		mDiscussionNameModify = new DiscussionNameModify();
		mDiscussionMemberRemove = new DiscussionMemberRemove();
		mDiscussionMemberRemoveListener = new OnDiscussionMemberRemoveListener() {
			@Override
			public void onRemove(boolean isSuccess, String result) {
				sendMessage(isSuccess ? MESSAGE_DISCUSSION_MEMBERS_REMOVE_SUCCESS : MESSAGE_DISCUSSION_MEMBERS_REMOVE_FAIL);
			}
		};
		mDiscussionMemberRemove.setRemoveListener(mDiscussionMemberRemoveListener);
	 }
    
    /**
     * Only the creator gets the menu, and never for their own ID, so the creator cannot remove
     * themselves. The grid is not changed here; success only shows a toast.
     */
    private void handleDiscussionMemberLongClick(final Member member) {
		if (mIsCreator) {
			if (!mEntUserId.equals(member.ID)) { 
				DialogUtils.getAlertDialog(this, true).setTitle(getResources().getString(R.string.title_select_operations))
				.setItems(new String[]{getResources().getString(R.string.operation_remove_member)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRemoveMemberId = member.ID;
						mCustomProgressDialog.show();
						// The remove call runs off the UI thread, and its outcome comes back
						// through mDiscussionMemberRemoveListener and sendMessage.
						new Thread() {
							@Override
							public void run() {
								// The API takes a list of IDs, so the single member is wrapped in
								// a one-element list.
								ArrayList<String> memberIdList = new ArrayList<String>();
								memberIdList.add(member.ID);
								
								mDiscussionMemberRemove.remove(
										mTokenWithDb,
										mDiscussionId, memberIdList, mEntUserId);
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
		setContentView(R.layout.activity_department_member);
		// The handler is created on the main thread, so messages sent from worker threads are
		// handled there.
		mHandler = new MessageHandler(this);
		manager = LocalBroadcastManager.getInstance(this);
		//注册本地广播监听器
		IntentFilter filter = new IntentFilter();
		filter.addAction("DiscussionMembersActivity");
		// Paired with unregisterReceiver in onDestroy; registering here means reloads can arrive
		// any time until the activity is destroyed.
		manager.registerReceiver(mReceiver, filter);
		// 创建数据库管理对象
		dbManager = DBManager.getInstant(this);	
		initView();
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume builds a new progress dialog for this activity, replacing the one made in
		// initView, unless the current one is still showing.
		if (mCustomProgressDialog == null || !mCustomProgressDialog.isShowing()) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	/**
	 * Requests the members of mDiscussionId as the current user, with isDept false. Only each
	 * member's ID is kept: the grid looks names and avatars up again in the local database.
	 */
	private void updateData() {
		HashMap<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("token",mTokenWithDb);// token
		paraMap.put("discussId", mDiscussionId);// 讨论组ID
		paraMap.put("entId",mEntId);
		paraMap.put("entEmId",mEntUserId);
		paraMap.put("isDept", false);
		final WebApi web = new WebApi(paraMap,"GetDiscussionMembers");
		Response.Listener<JSONObject> reListener = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
						JSONObject json = new JSONObject();
							// A response without "Members" is ignored, leaving the current grid
							// unchanged.
							if (response.has("Members")) {
								// 幕后数据处理
								ArrayList<Member> member = new ArrayList<Member>();
								JSONArray jarray = response.getJSONArray("Members");
								for (int i = 0; i < jarray.length(); i++) {
									json = (JSONObject) jarray.get(i);
									Member mem = new Member();
									// getString throws JSONException when a field is missing; the
									// catch below then abandons the whole update, so no partial
									// list reaches the grid.
									mem.AVATAR = json.getString("AVATAR");
									mem.ID = json.getString("ID");
									mem.PID = json.getString("PID");
									mem.NAME = json.getString("NAME");
									member.add(mem);
								}
								
								// The list is replaced only if the intent supplied one in init, so
								// a screen opened without members never shows a reloaded list.
								if (mDiscussionMemberList != null) {
										ArrayList<String> memberIds = new ArrayList<String>();
										for (Member m : member) {
											memberIds.add(m.ID);
										}
										mDiscussionMemberList = memberIds;
										new Member().ID = "0";
										mImageAdater = new ImageAdapter(DepartmentMembersActivity.this, mDiscussionMemberList);
										gv_member.setAdapter(mImageAdater);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				};

				Response.ErrorListener errorListener = new Response.ErrorListener() {
					// The counter lives in this listener instance, so it counts failures for this
					// one request only.
					int count = 0;
					@Override
					public void onErrorResponse(VolleyError error) {
						// The check uses the value before the increment. With TRY_CONNECT_COUNT =
						// 3, errors seen at count 0 through 3 retry, so after four retries the
						// fifth error shows the toast and closes the dialog.
						if (count++ > GlobalVar.TRY_CONNECT_COUNT) {

							Toast.makeText(DepartmentMembersActivity.this, "更新数据失败", Toast.LENGTH_SHORT).show();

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
        // Drops any result message still queued, so a removal finishing after destruction does not
        // touch dismissed dialogs or show toasts.
        mHandler.removeCallbacksAndMessages(null);
        manager.unregisterReceiver(mReceiver);
    }
	 
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
			// The hardware back key closes with the same reverse animation as btn_back.
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);	
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	private ArrayList<String> mDiscussionMemberList;
	private void initView() {
		gv_member = (GridView) findViewById(R.id.gv_member);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_modify = (Button) findViewById(R.id.btn_modify);
		et_discussion_name = (EditText) findViewById(R.id.et_discussion_name);
		// Made here so the name and removal actions have a dialog even before onResume runs.
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		gv_member.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		/*
		 * 设置聊天界面讨论组的名字
		 */
		btn_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is copied when the button is clicked, and modifyDiscussionName sends
				// that copy.
				mName = et_discussion_name.getText().toString();
				modifyDiscussionName();
			}
		});
	}
	
	private void init() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		
		Intent intent = getIntent();
		mDiscussionMemberList = (ArrayList<String>) intent.getSerializableExtra(DepartmentMembersActivity.DISSCUSSION_MEMBERS);
		mDiscussionId = intent.getStringExtra(DepartmentMembersActivity.DISSCUSSION_ID);
		Log.v("this", "      部门成员ID           " + (mDiscussionMemberList == null ? 0 : mDiscussionMemberList.size()));
		// mIsCreator defaults to true when the extra is missing and decides who may remove
		// members. The local IsCreator below reads the same extra but defaults to false, and only
		// it decides whether renaming is allowed.
		mIsCreator = intent.getBooleanExtra(DepartmentMembersActivity.DISSCUSSION_IS_CREATOR, true);  
		String strName = intent.getStringExtra(DepartmentMembersActivity.DISSCUSSION_NAME);
		boolean IsCreator=intent.getBooleanExtra(DepartmentMembersActivity.DISSCUSSION_IS_CREATOR, false);
		et_discussion_name.setText(strName);
		
		if (mDiscussionMemberList != null) {
			if(IsCreator==true){
				isOpear=true;
			    btn_modify.setVisibility(View.VISIBLE);
			}
			{
				new Member().ID = "0";
				mImageAdater = new ImageAdapter(this, mDiscussionMemberList);
				gv_member.setAdapter(mImageAdater);
			}
		}
		// With no member list, or when the caller is not the creator, the name field is read-only
		// and the modify button is hidden.
		if(isOpear){
			et_discussion_name.setEnabled(true);
			 btn_modify.setVisibility(View.VISIBLE);
		}else{
			et_discussion_name.setEnabled(false);
			btn_modify.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Message.obtain reuses a pooled message, and the code travels in arg1 rather than what,
	 * because handleMessage switches on arg1.
	 */
	private void sendMessage(int arg) {
    	Message message = Message.obtain();
    	message.arg1 = arg;
    	mHandler.sendMessage(message);
    }
	
	private void handleMessageDiscussionRemoveSuccess() {
		mCustomProgressDialog.dismiss();
		
		Toast.makeText(DepartmentMembersActivity.this, getResources().getString(R.string.toast_dismiss_discussion_success), Toast.LENGTH_SHORT).show();
		
		Intent intent = new Intent();
		// Unlike the local broadcasts elsewhere, this goes through the system-wide sendBroadcast,
		// so receivers outside LocalBroadcastManager can see the group change.
		intent.setAction("ltools.intent.action.DiscussionAlter");
		sendBroadcast(intent);

		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	
	private void handleMessageDiscussionRemoveFail() {
		mCustomProgressDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show(); 
	}
	
	/**
	 * Mirrors the remove-success path: it closes the dialog, announces the change and leaves the
	 * screen.
	 */
	private void handleMessageDiscussionExitSuccess() {
		mCustomProgressDialog.dismiss();
		
		Toast.makeText(DepartmentMembersActivity.this, getResources().getString(R.string.toast_exit_discussion_success), Toast.LENGTH_SHORT).show();
		
		Intent intent = new Intent();
		intent.setAction("ltools.intent.action.DiscussionAlter");
		sendBroadcast(intent);

		finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	
	private void handleMessageDiscussionExitFail() {
		mCustomProgressDialog.dismiss();
		Toast.makeText(this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
	}
	
	
	
	/**
	 * Only closes the dialog and shows a toast; the grid keeps the removed member until a reload
	 * broadcast arrives.
	 */
	private void handleMessageDiscussionMembersRemoveSuccess() {
		mCustomProgressDialog.dismiss();
		
		Toast.makeText(DepartmentMembersActivity.this, getResources().getString(R.string.toast_remove_member_success), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Each cell shows one member ID as a name and avatar looked up in the local database.
	 */
	public class ImageAdapter extends BaseAdapter {
		private ArrayList<String> data;
		/**
		 * Captured once in the constructor, so getSize reports the original size while getCount
		 * follows the live list.
		 */
		private int dataSize;
		public int getSize() {  
	         return dataSize;  
	     }  
		public ImageAdapter(Context c, ArrayList<String> data) {
			dataSize = data.size();
			this.data = data;
		}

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is given; otherwise the old cell is reused and
			// all its fields are overwritten below.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.manage_grid_item, null);
			}
			SmartImageView imageView = (SmartImageView) convertView.findViewById(R.id.grid_item_image);
			TextView textView = (TextView) convertView.findViewById(R.id.grid_item_label);
			String member = data.get(position);
			// When the local database has no row for this ID, only a toast is shown, and a
			// recycled cell keeps the text and image it showed before.
			Employees employees = dbManager.getHead(member);
			if (employees != null) {
				textView.setText(employees.Info.Name.toString());
				String imageurl = employees.Info.Face;
				// Clears the previous URL first, so a recycled cell does not keep the earlier
				// member's avatar.
				imageView.setImageUrl(null);
				// System faces are static PNGs named by Face, for example prefix +
				// "/Images/Faces/System/" + Face + ".png". Custom faces are fetched by file ID
				// together with the current database name.
				if(employees.Info.IsSysFace){
					imageView.setImageUrl(new StringBuilder(String.valueOf(WSUrl.getInstance().avatar_URL_Prefix())).append("/Images/Faces/System/").append(imageurl).append(".png").toString());
				}else{
					String url = new StringBuilder(String.valueOf(WSUrl.getInstance().avatar_URL_Prefix())).append("/UserControl/Open/ImageA?fileId=").append(imageurl).append("&dbName=").append(GlobalVar.getDBName()).toString();
					imageView.setImageUrl(url);
				}
			} else {
				Toast.makeText(DepartmentMembersActivity.this, "数据为null", Toast.LENGTH_SHORT).show();
			}
			
			return convertView;
		}
	}
	
	/**
	 * Keeps its result on the main thread through onPostExecute, unlike member removal, which goes
	 * through MessageHandler.
	 */
	private void modifyDiscussionName() {
		mCustomProgressDialog.show();
		// A final copy, so the background loop and the success broadcast use the name taken at
		// click time even if mName changes later.
		final String name = mName;
		
		new AsyncTask<Object, Void, String>() {
			
			int count = 0;
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// The post-increment caps the attempts: with TRY_CONNECT_COUNT = 3, count is 0, 1
				// and 2 on entry, giving at most three calls. The loop stops early on the first
				// non-null result.
				while(count++ < GlobalVar.TRY_CONNECT_COUNT){
					
					result = mDiscussionNameModify.modify(
							mTokenWithDb,
							mDiscussionId , mEntId, mEntUserId,name);
					if(result !=null)
						break;
				}
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				if(result == null){
					Toast.makeText(DepartmentMembersActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
				}else{
					// A non-null response may still be a server-side failure, which is reported
					// through the IsError flag of the parsed ReturnInfo.
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if(ri.IsError){
						Toast.makeText(DepartmentMembersActivity.this, getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
					}else{
						// Sent with LocalBroadcastManager and action "DISCUSSION_UPDATE_NAME", so
						// any local receiver for that action can read the new name from the "name"
						// extra.
						Intent intent = new Intent(DepartmentMembersActivity.this,ChatActivity.class);
						intent.setAction("DISCUSSION_UPDATE_NAME");
						intent.putExtra("name", name);
						mLocalBroadcastManager.sendBroadcast(intent);
						Toast.makeText(DepartmentMembersActivity.this, getResources().getString(R.string.toast_save_ok), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Static, so it holds no implicit reference to the activity; the weak reference lets a
	 * destroyed activity be collected while messages are still queued.
	 */
	static class MessageHandler extends Handler{
    	private WeakReference<DepartmentMembersActivity> mWeekReference;
    	
    	public MessageHandler(DepartmentMembersActivity activity){
    		mWeekReference = new WeakReference<DepartmentMembersActivity>(activity);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		DepartmentMembersActivity activity = mWeekReference.get();
    		// Once the activity has been collected, the message is dropped. Codes without a case
    		// here are ignored.
    		if(activity != null){
    			switch (msg.arg1) {
				case MESSAGE_DISCUSSION_REMOVE_SUCCESS:
					activity.handleMessageDiscussionRemoveSuccess();
					break;
				case MESSAGE_DISCUSSION_REMOVE_FAIL:
					activity.handleMessageDiscussionRemoveFail();
					break;
				case MESSAGE_DISCUSSION_EXIT_SUCCESS:
					activity.handleMessageDiscussionExitSuccess();
					break;
				case MESSAGE_DISCUSSION_EXIT_FAIL:
					activity.handleMessageDiscussionExitFail();
					break;
				case MESSAGE_DISCUSSION_MEMBERS_REMOVE_SUCCESS:
					activity.handleMessageDiscussionMembersRemoveSuccess();
					break;
				default:
					break;
				}
    		}
    	}
    }
}
