/*
 * Sends the typed text as an SMS to a customer contact and, once every part has been reported
 * sent, saves an SMS follow-up on the server and opens the follow-up editor for it. The contact
 * comes either from a serialized NewCRMContactItem or from separate intent extras. Two SMSReceiver
 * instances are registered for the sent and delivered actions with this activity as their
 * callback. toGenerateFollow counts successful callbacks against the part count that
 * followWithShortMessage sets. The save goes through SaveCustomerFollow, then the saved record is
 * loaded by its returned ID and NewCustomerFollowAddActivity is started in edit mode.
 */
package com.cloud.ls.ui.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.bean.CustomerFollow;
import com.cloud.ls.bean.ReturnInfoToCus;
import com.cloud.ls.broadcast.SMSReceiver;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerFollowAddActivity;
import com.cloud.ls.ui.newui.crm.bean.NewCRMContactItem;
import com.cloud.ls.ui.newui.crm.bean.vo.FollowDetailVo;
import com.cloud.ls.ui.newui.crm.broadcastreceivercall.SMSSendCall;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.google.gson.Gson;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 短信跟进界面
 * 
 */
public class SendMessageFollowAddActivity extends BaseActivity implements SMSSendCall {

	
	
	// 短信发送出去和投递到对方手机的Action标识
	private static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	/**
	 * Both actions are plain strings matched by the IntentFilters in initReceiver and by the
	 * broadcast Intents in followWithShortMessage, so the two places must agree.
	 */
	private static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	// 跟进方式
	private int mFollowWay = 4;
	
	private TextView tv_contact;
	private EditText et_message;
	private Button btn_send;
	private TextView tv_contacts;
	private TextView tv_customer_name;
	
	private SMSReceiver sendReceiver;
	private SMSReceiver deliverReceiver;
	private String constactID;
	private String baseCustomerID;
	private NewCRMContactItem detail;

// 短信条数
private	int count;
	/**
	 * Fires three seconds after a send. If the send receiver's trigger flag is still false by
	 * then, the progress dialog opened by followWithShortMessage is dismissed and the flag is set
	 * to false.
	 */
	private Handler mtriggerSendHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				if(!sendReceiver.isTriggerSend()){
					mCustomProgressDialog.dismiss();
					sendReceiver.setTriggerSend(false);
				}
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initview();
		init();
		initReceiver();

	}

	private void initview() {
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_send = (Button) findViewById(R.id.btn_send);
		et_message = (EditText) findViewById(R.id.et_message);
		tv_contacts = (TextView) findViewById(R.id.tv_contacts);
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);

		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				followWithShortMessage();

			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}

	/**
	 * 设置数据
	 */

	private void init() {
		// The Detail extra takes precedence. The separate Tel, Contacts, CusName and
		// BaseCustomerID extras are read only when it is absent.
		detail = (NewCRMContactItem) getIntent().getSerializableExtra("Detail");
		if(detail!=null){
			// A comma-separated TEL shows only its first number, so "123,456" shows "123". isEmpty
			// is checked first, which keeps contains from running on null.
			if(!TextUtils.isEmpty(detail.getTEL())&& detail.getTEL().contains(",")){
				tv_contact.setText(detail.getTEL().split(",")[0]);
			}else{
				tv_contact.setText(detail.getTEL());

			}
			tv_contacts.setText(detail.getCONTACTS());
			tv_customer_name.setText(detail.getCUSTOMER_NAME());
			baseCustomerID = detail.getBID();
			
		}else{
			String tel = getIntent().getStringExtra("Tel");
			String contacts = getIntent().getStringExtra("Contacts");
			String cusName = getIntent().getStringExtra("CusName");
			baseCustomerID = getIntent().getStringExtra("BaseCustomerID");
			if(!TextUtils.isEmpty(tel)&& tel.contains(",")){
				tv_contact.setText(tel.split(",")[0]);
			}else{
				tv_contact.setText(tel);
		
			}
			tv_contacts.setText(contacts);
			tv_customer_name.setText(cusName);
		}
		

	}

	/**
	 * 初始化广播接收器
	 */
	private void initReceiver() {
		IntentFilter sendFilter;
		IntentFilter deliverFilter;
		// 创建IntentFilter
		sendFilter = new IntentFilter(SMS_SEND_ACTIOIN);
		// Each receiver is given this activity as its SMSSendCall. Both are unregistered in
		// onDestroy, so any change here must be matched there.
		sendReceiver = new SMSReceiver(this);

		// 注册广播接收器
		registerReceiver(sendReceiver, sendFilter);

		deliverFilter = new IntentFilter(SMS_DELIVERED_ACTION);
		deliverReceiver = new SMSReceiver(this);

		registerReceiver(deliverReceiver, deliverFilter);
	}

	public void onResume() {
		super.onResume();
		// The dialog is created on the first resume only. The send, save and timeout paths all use
		// this instance.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}

	/**
	 * 注销广播接收器
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with initReceiver. Unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliverReceiver);
	}

	/**
	 * 跟进方式：短信
	 */
	private void followWithShortMessage() {
		SmsManager sms = SmsManager.getDefault();
		// With request code 0 and flags 0, repeated sends reuse the same PendingIntent for each
		// action, and every part of one message shares these two intents.
		Intent itSend = new Intent(SMS_SEND_ACTIOIN);
		Intent itDeliver = new Intent(SMS_DELIVERED_ACTION);

		// 发送短信PendingIntent
		PendingIntent mSendPI = PendingIntent
				.getBroadcast(getApplicationContext(), 0, itSend, 0);
		// 投递到对方手机PendingIntent
		PendingIntent mDeliverPI = PendingIntent.getBroadcast(
				getApplicationContext(), 0, itDeliver, 0);

		StringBuilder sb = new StringBuilder();

		sb.append(et_message.getText().toString());

		// Text that is empty or only whitespace gets a toast, and nothing is sent.
		if (!"".equals(sb.toString().trim())) {

			mCustomProgressDialog.show();
			// 每次发送重新计数
			count=0;
			// Both counters are reset for each send. count then becomes the number of parts: a
			// message split into 3 parts sets count to 3, and saving waits for 3 successes.
			nextPartNo=1;
			// 当遇到短信太长时被分隔成多条
			ArrayList<String> texts = sms.divideMessage(sb.toString());
			if (texts.size() > 0) {// 实际短信数组数量大于0
				for (String text : texts) {
					count++;
					// The recipient is the displayed number with spaces removed, so a comma list
					// has already been cut to its first number.
					sms.sendTextMessage(tv_contact.getText().toString().trim().replace(" ", ""), "", text,
							mSendPI, mDeliverPI);
				}
			} 
			
			// The timeout check is queued once per send, however many parts were sent.
			mtriggerSendHandler.sendEmptyMessageDelayed(1, 3000);
		} else {
			toastMsg(getResources()
					.getString(R.string.toast_input_content));
		}
	}

	/**
	 * 保存短信跟进记录
	 */
	private void savefollowWithShortMessage() {

		// The contact ID comes from Detail when it is present, else from the ConstactID extra, the
		// same source choice as in init.
		CustomerFollow customerFollow = new CustomerFollow();
		if(detail!=null){
			 constactID = detail.getID();
		}else{
			 constactID = getIntent().getStringExtra("ConstactID");
		}
		customerFollow.ContacksID = constactID;
		customerFollow.FollowWay = mFollowWay;

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日    HH:mm:ss");

		// java.sql.Date is used here only as a java.util.Date, so the formatter can print the
		// current time in the pattern above.
		Date curDate = new Date(System.currentTimeMillis());
		customerFollow.FollowTime = formatter.format(curDate);
		customerFollow.BuildFollowor = 4;
		// The follow-up text is the fixed SMS prefix string plus the message field as it reads
		// when saving runs, not necessarily the text that was sent.
		customerFollow.FollowCase = getResources().getString(
				R.string.follow_with_short_message)
				+ et_message.getText().toString();

		// Unused fields are sent as explicit nulls. Token, enterprise and user values come from
		// the fields inherited from BaseActivity.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mTokenWithDb);
		params.put("customerFollow", new Gson().toJson(customerFollow));
		params.put("taskExecuteID", null);
		params.put("execDate", null);
		params.put("baseCustomerID", baseCustomerID);
		params.put("intentionProductIDs", null);
		params.put("entID", mEntId);
		params.put("eeID", mEntUserId);
		params.put("eeName", mName);
		params.put("telSellStatusID", null);
		params.put("statusID", null);

		mCustomProgressDialog.show();

		final WebApi addCusFollowApi = new WebApi(params,
				"SaveCustomerFollow");

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {
				String msg;
				mCustomProgressDialog.dismiss();

				// A null response or IsError shows the save-failure toast. Only a success goes on
				// to fetch the saved record by ri.Id.
				if (response == null) {
					msg = getResources()
							.getString(R.string.toast_save_fail);
					Toast.makeText(SendMessageFollowAddActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfoToCus ri = new Gson().fromJson(response.toString(),
							ReturnInfoToCus.class);
					if (ri.IsError) {
						msg = getResources().getString(
								R.string.toast_save_fail);
						Toast.makeText(SendMessageFollowAddActivity.this,
								msg, Toast.LENGTH_SHORT).show();
					} else {

						getFollowDetailByApi(ri.Id, true);
					}
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// count++ compares before it increments, so the request is retried
				// TRY_CONNECT_COUNT + 1 times. With a limit of 2, errors 1 to 3 retry, and the
				// fourth dismisses the dialog and shows a toast.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					mCustomProgressDialog.dismiss();
					toastMsg("添加失败");
				} else {
					addCusFollowApi.requestAgain();
				}
			}
		};

		addCusFollowApi.request(listener, errorListener);
	}

	/**
	 * 根据 ID 获取到跟进详情
	 * 
	 * @param Id
	 *            跟进ID
	 */
	private void getFollowDetailByApi(String Id, final boolean isEdit) {
		// Loads the follow-up that was just saved and opens the editor with it. isEdit is passed
		// through as IsFollowEdit.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", mTokenWithDb);
		param.put("followID", Id);
		param.put("entID", mEntId);

		final WebApi getFollowDetailApi = new WebApi(param,
				"GetCustomerFollowInfoByFollowID");

		getFollowDetailApi.request(new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject response) {

				FollowDetailVo detailVo = mGson.fromJson(
						response.toString(), FollowDetailVo.class);

				// If parsing yields null, nothing is opened, and the save listener has already
				// dismissed the progress dialog.
				if (detailVo != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("FollowDetailVo", detailVo);
					Intent intent = new Intent(
							SendMessageFollowAddActivity.this,
							NewCustomerFollowAddActivity.class);
					intent.putExtra("IsFollowEdit", isEdit);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					
				}
			}
		}, new Response.ErrorListener() {
			int count = 0;

			@Override
			public void onErrorResponse(VolleyError error) {
				// Uses the same retry rule as the save request, but giving up only shows a toast,
				// because the dialog was dismissed before this request.
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					toastMsg("获取跟进详情失败");
				} else {
					getFollowDetailApi.requestAgain();
				}
			}
		});
	}
	/**
	 * Starts at 1 so the count-th success saves. For 3 parts, successes 1 and 2 raise nextPartNo to 3,
	 * and success 3 resets both counters and saves.
	 */
	int nextPartNo=1;
	@Override
	public void toGenerateFollow(boolean isSuccess) {
		// A failure from any part dismisses the dialog and leaves the counters as they are until
		// the next send resets them.
		if(isSuccess){
			// 所有分段短信都发送成功后才保存跟进记录
			if (count > nextPartNo){
				nextPartNo++;
			} else{
				count=0;
				nextPartNo=1;
				// Saving runs once per message, after the count-th success.
				savefollowWithShortMessage();
			}

		}else{
			mCustomProgressDialog.dismiss();
		}
	
		
		
	}


}
