/*
 * Shows one enterprise customer's contacts as a paged list and lets the user act on a chosen
 * contact. Pull-down reloads from page 1 and pull-up asks for the next page; each JSON array reply
 * reaches reponseCall and is appended to contactItemslist, which the adapter reads directly.
 * Tapping a row either returns the contact to the caller (selection mode) or opens a menu for
 * details, calling, messaging or the follow-up list. A recorded call first makes a one-second test
 * recording; if the file has data, PhoneListenerService is started, a local receiver is registered
 * and the number is dialled. When that receiver gets the record-end broadcast, the user chooses
 * whether the recording is attached to a new follow-up record; tel, mSelectedContact, recorder,
 * amr and the two click flags carry state between these steps.
 */
package com.cloud.ls.ui.newui.crm.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.ContactsDetailAccess;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.bean.ContactsDetail;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.PhoneListenerService;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.activity.ContactsDetailActivity;
import com.cloud.ls.ui.activity.ContactsExportActivity;
import com.cloud.ls.ui.activity.SendMessageFollowAddActivity;
import com.cloud.ls.ui.newui.crm.bean.CustomerContacts;
import com.cloud.ls.ui.newui.crm.bean.NewCRMContactItem;
import com.cloud.ls.ui.newui.crm.broadcast.CusPowerBroadCast;
import com.cloud.ls.ui.newui.crm.broadcast.RefrushBroadCast;
import com.cloud.ls.ui.newui.crm.constant.CRMConstant;
import com.cloud.ls.ui.newui.crm.request.callback.RequestCallBack;
import com.cloud.ls.ui.newui.crm.util.ErrorResponse;
import com.cloud.ls.ui.newui.crm.util.JSONArrayResponse;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshBase;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;
import com.cloud.ls.util.DateTimeUtil;
import com.cloud.ls.util.DialogUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NewEntCustomerContactsActivity extends BaseActivity
		implements RequestCallBack, MediaRecorder.OnErrorListener {

	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private PullToRefreshListView lv_contacts;
	private Button btn_add;
	/**
	 * Holds the rows of every loaded page; the adapter keeps this same instance, so it is cleared
	 * and appended in place and never replaced.
	 */
	private List<NewCRMContactItem> contactItemslist;
	private CustomerContactsItemAdapter contactAdapter;
	private String mCustomerID;
	/**
	 * Read from the intent in init, then overwritten from CusPowerBroadCast before every list
	 * request, where it is sent as 1 or 0.
	 */
	private boolean isMyClient=true;
	private String mBaseCustomerID;
	private boolean mIsSelectContact;
	/**
	 * Shortened for the title in init; transferEntName keeps the full name for the screens opened
	 * from here.
	 */
	private String entName;
	private String transferEntName;
	/**
	 * recorder and amr are set by recordCalling and read by mHandler about one second later, which
	 * then stops and releases the recorder.
	 */
	private MediaRecorder recorder;
	private File amr;
	/**
	 * Number saved by callContact(tel, true) so the delayed handler can dial it once the test
	 * recording is checked.
	 */
	private String tel;
	/**
	 * Set on each row tap and read when the record-end broadcast arrives, so the follow-up is tied
	 * to the contact last tapped.
	 */
	private NewCRMContactItem mSelectedContact;
	private TextView tv_title;
	/**
	 * Set when the user confirms a recorded call and cleared by stopCallRecord.
	 */
	private boolean recFlag;
	/**
	 * Read once in init and sent with every list request and to the follow-add and contact-add
	 * screens.
	 */
	private int participants;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_ent_customer_contacts);
		initView();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The progress dialog is created on the first resume only.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog=CustomProgressDialog.createDialog(this);
		}
		// init fetches only when this flag is false and onResume only when it is true, so the two
		// calls divide the first load between them.
		boolean needRefrush = RefrushBroadCast.getRefrush();
		if(needRefrush){
			newGetCustomerContacts(false);
		}
	}

	/**
	 * Binds the views, including the inherited btn_back, progress_bar and mCustomProgressDialog
	 * fields, and wires the pull and button listeners.
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		lv_contacts = (PullToRefreshListView) findViewById(R.id.lv_contacts);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mCustomProgressDialog=CustomProgressDialog.createDialog(this);
		btn_add= (Button) findViewById(R.id.btn_add);

		// BOTH lets the list fire both the pull-down and the pull-up callbacks below.
		lv_contacts.setMode(PullToRefreshBase.Mode.BOTH);
		lv_contacts.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateTimeUtil.getCurrTimeLable(getApplicationContext()));
				// A pull-down discards the loaded rows and starts again at page 1.
				newGetCustomerContacts(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateTimeUtil.getCurrTimeLable(getApplicationContext()));
				// A pull-up keeps the loaded rows and asks for the page after mPageIndex.
				newGetCustomerContacts(true);
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.back_left_in,
						R.anim.back_right_out);
			}
		});
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                addCustomerContact(mCustomerID,entName);
			}
		});
	}
	/**
	 * Stays null until the first recorded call, so onDestroy unregisters only when it exists.
	 */
	private PhoneRecordEndReceiver mPhoneRecordEndReceiver;
	@Override
	protected void onDestroy() {
		if (mPhoneRecordEndReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mPhoneRecordEndReceiver);
		}
		super.onDestroy();
	}
	/**
	 * Reads the launch extras, sets up selection mode and the title, then may start the first
	 * load.
	 */
	private void init() {
		Intent intent = getIntent();
		participants= CusPowerBroadCast.getCurrParticipants();
		isMyClient=intent.getBooleanExtra("IsMyClient", false);
		mIsSelectContact = intent.getBooleanExtra("IsSelectContact", false);
		// In selection mode no contact is added here; a row tap returns the contact to the caller
		// instead.
		if (mIsSelectContact) {
			btn_add.setVisibility(View.GONE);
		}
		mBaseCustomerID = intent.getStringExtra("BaseCustomerID");
		mCustomerID = intent.getStringExtra("CustomerID");

		entName=intent.getStringExtra("EntName");
		transferEntName=entName;
		// EntName must be present, or length() throws. Names over six characters are cut: a
		// ten-character name becomes its first six characters plus "...", while a six-character
		// name stays whole.
		if (entName.length() > 6) {
			entName = entName.substring(0,6)+"...";
		}
		// The title is the shortened name placed between two string resources.
		tv_title.setText(new StringBuffer().append(getString(R.string.tv_check_after)).append(entName)
				.append(getResources().getString(R.string.tv_check_contact_before)));
		boolean needRefrush = RefrushBroadCast.getRefrush();
		if(!needRefrush){
			newGetCustomerContacts(false);
		}
	}

	/**
	 * Receives list replies by request model; the progress bar is hidden for any model before the
	 * switch.
	 */
	@Override
	public void reponseCall(int requestModel, Object response) {
		progress_bar.setVisibility(View.GONE);
		switch (requestModel) {
			case CRMConstant.REQUEST_GET_CUSTOMER_CONTACTS:
				Log.i(this.getClass().getSimpleName(), response.toString());
				if (contactItemslist == null) {
					contactItemslist = new ArrayList<>();
				}
				// Gson turns the JSON array into items that are appended, so page 3 lands after
				// pages 1 and 2; an empty array adds nothing but still ends the refresh below.
				contactItemslist.addAll((List<NewCRMContactItem>) mGson
						.fromJson(response.toString(),
								new TypeToken<List<NewCRMContactItem>>() {
								}.getType()));

				// The adapter is built on the first reply around the same list object; later
				// replies only notify it.
				if (contactAdapter == null) {
					contactAdapter = new CustomerContactsItemAdapter(this,contactItemslist);
					lv_contacts.setAdapter(contactAdapter);
				}
				contactAdapter.notifyDataSetChanged();
				// Without this the pull-to-refresh header keeps spinning after the data arrives.
				lv_contacts.onRefreshComplete();
				break;
		}
	}
	/**
	 * One-based page number of the last page requested.
	 */
	private int mPageIndex;
	/**
	 * Builds and sends one GetCustomerContacts request. With loadMore the page number grows by
	 * one; otherwise the list is emptied and the adapter notified at once, so old rows disappear
	 * before the reply, and the page is reset to 1.
	 */
	private void newGetCustomerContacts(boolean loadMore) {
		isMyClient=CusPowerBroadCast.isMyClient();
		if (loadMore) {
			mPageIndex++;
		} else {
			if (contactItemslist != null) {
				contactItemslist.clear();
				if (contactAdapter != null) {
					contactAdapter.notifyDataSetChanged();
				}
			}
			mPageIndex = 1;
		}
		HashMap<String, Object> map = new HashMap<>();
		map.put("token", mTokenWithDb);
		map.put("pageIndex", mPageIndex);
		// Seven rows per page: after two pull-ups pageIndex is 3 with pageSize 7.
		map.put("pageSize",7);
		map.put("eeID", mEntUserId);
		map.put("entID", mEntId);
		// The server gets the client flag as an int, 1 for true and 0 for false.
		int isMyCustomer=0;
		if(isMyClient){
			isMyCustomer=1;
		}
		map.put("isMyCustomer", isMyCustomer);
		map.put("baseCustomerID", mBaseCustomerID);
		map.put("participants",participants);
		WebApi getCustomerContactsApi = new WebApi(map,"GetCustomerContacts", true);
		// Success goes to reponseCall through JSONArrayResponse; failures go to ErrorResponse with
		// the toast text, GlobalVar.TRY_CONNECT_COUNT and the request itself, and onGiveUp undoes
		// the page step.
		getCustomerContactsApi.arrayRequest(new JSONArrayResponse(CRMConstant.REQUEST_GET_CUSTOMER_CONTACTS, this),
				new ErrorResponse(this, getResources().getString(R.string.toast_fail), GlobalVar.TRY_CONNECT_COUNT,getCustomerContactsApi) {
					@Override
					protected void onGiveUp() {
						// A failed page is asked for again by the next pull-up.
						if (loadMore) {
							mPageIndex--;
						}
						// Ends the refresh indicator on failure as reponseCall does on success.
						lv_contacts.onRefreshComplete();
					}
				});
	}




	/**
	 * Binds each contact to a row; constantItemslist is the activity's contactItemslist, so
	 * additions and clears there show after notifyDataSetChanged.
	 */
	public class CustomerContactsItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		List<NewCRMContactItem> constantItemslist;

		public CustomerContactsItemAdapter(Context context,
										   List<NewCRMContactItem> constantItemslist) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.constantItemslist=constantItemslist;

		}

		@Override
		public int getCount() {
			return constantItemslist.size();
		}

		@Override
		public Object getItem(int position) {
			return constantItemslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, not contact ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Creates a ViewHolder and stores references to the child
				// views we want to bind data to.
				convertView = mInflater.inflate(R.layout.customer_contacts_item,
						parent,false);
				holder = new ViewHolder();

				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
				holder.iv_card = (ImageView) convertView.findViewById(R.id.iv_contact_card);
				holder.btn_follow_count = (Button) convertView.findViewById(R.id.btn_follow_count);
				convertView.setTag(holder); // Bind the data efficiently with the holder.
			} else {
				// Get the ViewHolder back to get fast access to the child views.
				holder = (ViewHolder) convertView.getTag();
			}

			final NewCRMContactItem contact = constantItemslist.get(position);
			holder.tv_name.setText(contact.getCONTACTS());
			// The follow-up count badge is shown only for counts above zero.
			if (contact.getFC() > 0) {
				holder.btn_follow_count.setText(""+contact.getFC());
				holder.btn_follow_count.setVisibility(View.VISIBLE);
			} else {
				holder.btn_follow_count.setVisibility(View.GONE);
			}
			// TEL may hold several numbers joined by commas and only the first is shown: "111,222"
			// shows "111". A null TEL shows an empty text.
			if(contact.getTEL()!=null){
				if(contact.getTEL().contains(",")){
					holder.tv_tel.setText(contact.getTEL().split(",")[0]);
				}else{
					holder.tv_tel.setText(contact.getTEL());
				}
			}else{
				holder.tv_tel.setText("");
			}
			// The card icon follows isC(): visible when true, gone when false.
			if (!contact.isC()) {
				holder.iv_card.setVisibility(View.GONE);
			} else {
				holder.iv_card.setVisibility(View.VISIBLE);
			}
			// The number to call is taken from the shown text, so it is the first of several
			// numbers, trimmed, or empty when TEL is null.
			final String phone = holder.tv_tel.getText().toString()
					.trim();
			// The listener is set on every bind, so a recycled row acts on its current contact
			// rather than the one it was first made for.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					handleContactItemClick(contact, phone);
					// Runs after the handler returns; in selection mode the activity has already
					// been asked to finish by then.
					mSelectedContact = contact;
				}
			});
			return convertView;
		}

	}

	/**
	 * Static so it keeps no reference to the activity; it caches the four child views of a row.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_tel;
		ImageView iv_card;
		Button btn_follow_count;
	}

	/**
	 * Builds the action menu for a contact, or returns the contact in selection mode.
	 */
	private void handleContactItemClick(final NewCRMContactItem contact, final String phone) {
		if (!mIsSelectContact) {
			final ArrayList<String> operatorList = new ArrayList<>();
			operatorList.add(getResources().getString(R.string.operation_contact_detail));
			// Call and message are offered only when TEL is non-null, so the menu has four items
			// with a number and two without.
			if (contact.getTEL() != null) {
				operatorList.add(getResources().getString(R.string.operation_contact_call));
				operatorList.add(getResources().getString(R.string.operation_contact_message));
			}
			operatorList.add(getResources().getString(R.string.operation_contact_follow_list));
			// setItems needs an array, so the list is copied.
			final String[] items = new String[operatorList.size()];
			int size = operatorList.size();
			for (int i = 0; i < size; i++) {
				items[i] = operatorList.get(i);
			}
			DialogUtils.getAlertDialog(this, true)
					.setTitle(getResources().getString(R.string.title_select_operations))
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Actions are matched by label rather than index because the position
							// of the follow-list item depends on whether TEL is null.
							String currentItem = items[which];
							if (currentItem.equals(getResources().getString(R.string.operation_contact_detail))) {
								GetCustomerContactsByID(contact.getID(),contact.getBID(),false);
							} else if (currentItem.equals(getResources().getString(R.string.operation_contact_edit))) {
								GetCustomerContactsByID(contact.getID(),contact.getBID(),true);
							} else if (currentItem.equals(getResources().getString(R.string.operation_contact_call))) {
								callContact(phone);
							} else if (currentItem
									.equals(getResources().getString(R.string.operation_contact_message))) {
								sendMessageToContact(contact);
							} else if (currentItem
									.equals(getResources().getString(R.string.operation_contact_follow_list))) {
								checkCustomerFollow(contact);
							} else if (currentItem
									.equals(getResources().getString(R.string.operation_contact_export))) {
								accessContactsDetail(contact.getID(),contact.getBID(),false, true);
							}
						}
					}).create().show();
		} else {
			resultToFollow(contact);
		}
	}

	/**
	 * Sends the contact back under "Contacts" with RESULT_OK and closes this screen.
	 */
	private void resultToFollow(NewCRMContactItem contact) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Contacts", contact);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Fetches the full contact record by id and opens NewEntContactsEditActivity with it, in edit
	 * or view mode per isEdit. If Gson returns null nothing is opened; the null error listener
	 * adds no failure handling here.
	 */
	private void GetCustomerContactsByID(String id,final String bId, final boolean isEdit) {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mTokenWithDb);
		paramMap.put("id", id);
		paramMap.put("isFromEnterpriseCustomer", 1);
		WebApi getCustomerApi = new WebApi(paramMap,
				"GetCustomerContactsByID");
		getCustomerApi.request(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Inside the anonymous listener, this is the listener, so the log tag is its class
				// name.
				Log.i(this.getClass().getSimpleName(), response.toString());
				CustomerContacts item = mGson.fromJson(response.toString(),
						CustomerContacts.class);
				if (item != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("CustomerContacts", item);
					Intent intent = new Intent(NewEntCustomerContactsActivity.this,
							NewEntContactsEditActivity.class);
					intent.putExtra("BaseCustomerID",bId);
					intent.putExtra("ID",item.ID);
					intent.putExtra("CustomerID",mCustomerID);
					intent.putExtra("IsEdit", isEdit);
					intent.putExtra("EntName",transferEntName);
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}, null);
	}
	/**
	 * Performs the blocking detail lookup that accessContactsDetail runs off the main thread.
	 */
	private ContactsDetailAccess mContactsDetailAccess = new ContactsDetailAccess();
	/**
	 * Loads a contact's detail in the background with retries, then opens the export, detail or
	 * edit screen. The progress dialog is shown before the task starts and dismissed in
	 * onPostExecute.
	 */
	private void accessContactsDetail(final String contactsId,final String bId, final boolean isEdit, final boolean isExport) {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			// Attempt counter owned by this one task, so each call starts from zero.
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// Post-increment compared with the limit: with a limit of 3, count takes 0, 1 and
				// 2, giving at most three attempts, and the loop stops at the first non-null
				// result.
				while (count++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mContactsDetailAccess.access(mTokenWithDb, contactsId);
					if (result != null) {
						break;
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				mCustomProgressDialog.dismiss();
				ContactsDetail contactsDetail = mGson.fromJson(result,
						ContactsDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Detail", contactsDetail);
				Intent intent;
				// Export wins over isEdit; otherwise the detail screen also gets the contact id
				// and the edit screen gets the customer ids and full name.
				if (isExport) {
					intent = new Intent(NewEntCustomerContactsActivity.this, ContactsExportActivity.class);
				} else if (!isEdit) {
					intent = new Intent(NewEntCustomerContactsActivity.this, ContactsDetailActivity.class);
					intent.putExtra("ID",contactsId);
				} else {
					intent = new Intent(NewEntCustomerContactsActivity.this, NewEntContactsEditActivity.class);
					intent.putExtra("BaseCustomerID",bId);
					intent.putExtra("CustomerID",mCustomerID);
					intent.putExtra("IsEdit", true);
					intent.putExtra("EntName",transferEntName);
				}
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}.execute();
	}

	/**
	 * Opens the follow-up list for this contact; the IsFromFollowRecord, IsMyCustomer and IsView
	 * extras are always true here.
	 */
	private void checkCustomerFollow(NewCRMContactItem customer) {
		Intent intent = new Intent(NewEntCustomerContactsActivity.this, NewFollowListActivity.class);
		intent.putExtra("CustomerName",customer.getCONTACTS());
		intent.putExtra("ContactsID",customer.getID());
		intent.putExtra("BaseCustomerID",customer.getBID());
		intent.putExtra("IsFromFollowRecord", true);
		intent.putExtra("IsMyCustomer", true);
		intent.putExtra("IsView", true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Asks whether to record the call: OK starts the recording path and Cancel dials at once
	 * without recording.
	 */
	private void callContact(final String tel) {
		DialogUtils.getAlertDialog(this, true)
				.setTitle(getResources().getString(R.string.title_alert))
				.setMessage(getResources().getString(R.string.phone_record_confirm))
				.setPositiveButton(getResources().getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								recFlag=true;
								callContact(tel,recFlag);
							}
						})
				.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
                                callContact(tel,false);
							}
						}).show();
	}
	/**
	 * Recording mode starts the test recording and saves the number; dialing then happens in
	 * mHandler. Otherwise the call intent is started directly.
	 */
	private void callContact(final String tel,boolean record) {
		if(record){
			recordCalling();
			this.tel=tel;
		}else{
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + tel));
			startActivity(phoneIntent);
		}
	}
	//录音
	private String getDateTimeString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
		Date now = new Date();
		return sdf.format(now);
	}
	private static final String AMR_DIR = GlobalVar.LTOOLS_DIR + "/callrec/";
	/**
	 * Makes a short test recording to learn whether call audio can be recorded. With no mounted
	 * external storage it only shows a toast. It tries the call audio source first and, when
	 * starting fails, the microphone; if neither source can be set it stops with a toast. Once
	 * started, message 1 is posted for one second later; any other exception releases the
	 * recorder.
	 */
	private void recordCalling() {
		try {
			GlobalVar.logger.v("recordCalling 1");
			recorder=null;
			String path = AMR_DIR + getDateTimeString() + ".amr";
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				this.toastMsg("SD卡不可用");

			} else {
				amr = new File(path);
				// Any file at the same path is deleted, and the parent folders and an empty file
				// are created, before the recorder writes there.
				if (amr.exists()) {
					amr.delete();
				}
				amr.getParentFile().mkdirs();
				amr.createNewFile();

				if (recorder == null) {
					recorder = new MediaRecorder();
					recorder.setOnErrorListener(this);
				}

				// The recorder is reset before the source is set, as MediaRecorder needs that
				// order: source, format, encoder, output file, prepare, start.
				recorder.reset();
				try {
					recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
				} catch (Exception e) {
					Toast.makeText(this,"请开启录音权限",Toast.LENGTH_SHORT).show();
					recorder.release();
					recorder = null;
					return;
				}

				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(path);
				recorder.prepare();
				try {
					recorder.start();
				} catch (Exception e) {
					// Fall back to the microphone when the call audio source cannot be recorded
					recorder.reset();
					try {
						recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					} catch (Exception e2) {
						Toast.makeText(this,"请开启录音权限",Toast.LENGTH_SHORT).show();
						return;
					}
					recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					recorder.setOutputFile(path);
					recorder.prepare();
					recorder.start();
				}
				GlobalVar.logger.v("recordCalling 2");
				// The delay gives the test recording one second to write data before its size is
				// checked.
				mHandler.sendEmptyMessageDelayed(1,1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			Toast.makeText(this,"请开启录音权限",Toast.LENGTH_SHORT).show();
		}
	}
	private int count=0;
	/**
	 * Handles the message posted by recordCalling, one second after the test recording starts.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// A non-empty test recording means recording is permitted
					if(amr.length()>0){
						startCallRecord();
						Intent phoneIntent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + tel));
						startActivity(phoneIntent);
					}else{
						Toast.makeText(NewEntCustomerContactsActivity.this,"请开启录音权限",Toast.LENGTH_SHORT).show();
					}
					try {
						// stop() throws a RuntimeException when no valid data was recorded; it is
						// caught so the recorder is still released.
						recorder.stop();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
					recorder.release();
					recorder=null;
					break;
			}
		}
	};

	/**
	 * Sent as the FROM extra to the service; the receiver handles only broadcasts that carry it
	 * back.
	 */
	private static final String ACTIVITY="ACTIVITY";
	/**
	 * Opens the message screen with the list item itself under "Detail".
	 */
	private void sendMessageToContact(NewCRMContactItem customer) {
		Intent intent = new Intent(this, SendMessageFollowAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Detail", customer);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Clears both click flags, registers the receiver, then starts the service, so every recorded
	 * call gets a fresh upload prompt.
	 */
	private void startCallRecord() {
		isCilckUpload=false;
		isCilckDontUpload=false;
		initPhoneRecordEndReceiver();
		Intent recIntent = new Intent(this,PhoneListenerService.class);
		recIntent.putExtra("FROM", ACTIVITY);
		startService(recIntent);
	}

	/**
	 * Unregisters right after the prompt is shown, so later record-end broadcasts are ignored
	 * until the next recorded call.
	 */
	private void stopCallRecord() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPhoneRecordEndReceiver);
		recFlag=false;
	}

	/**
	 * Reuses one receiver; it is unregistered before registering again so a second recorded call
	 * does not add a second registration and a second prompt.
	 */
	private void initPhoneRecordEndReceiver() {
		if (mPhoneRecordEndReceiver == null) {
			mPhoneRecordEndReceiver = new PhoneRecordEndReceiver();
		} else {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mPhoneRecordEndReceiver);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.intent.record.end.activity");
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mPhoneRecordEndReceiver, intentFilter);
	}

	/**
	 * Handles the service's record-end broadcast: an empty or missing path shows a toast, and a
	 * path with FROM equal to ACTIVITY shows an upload prompt that cannot be dismissed without
	 * choosing.
	 */
	private class PhoneRecordEndReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				if(intent!=null&&"ltools.intent.record.end.activity".equals(intent.getAction())){
					final String filePath=intent.getStringExtra("data");
					// MediaLen falls back to 0 when the broadcast lacks it.
					final int mediaLen=intent.getIntExtra("MediaLen",0);
					final String from=intent.getStringExtra("FROM");
					if(filePath!=null&&!filePath.equals("")){
						if(ACTIVITY.equals(from)){
							GlobalVar.logger.d(filePath);
							String strMsg = getResources().getString(R.string.phone_record_upload);
							DialogUtils.getAlertDialog(NewEntCustomerContactsActivity.this,true)
									.setTitle(getResources().getString(R.string.title_alert)).setMessage(strMsg)
									.setPositiveButton(getResources().getString(R.string.btn_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
													// These flags are reset when a recorded call starts. Each
													// choice opens the follow-up screen at most once for
													// each recording.
													if(!isCilckUpload){
														isCilckUpload=true;
														addContactFollow(mSelectedContact,filePath,mediaLen);
													}
												}
											})
									.setNegativeButton(getResources().getString(R.string.btn_cancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
													if(!isCilckDontUpload){
														isCilckDontUpload=true;
														// Declining still opens the follow-up screen, only
														// without the recording path.
														addContactFollow(mSelectedContact,null,mediaLen);
													}
												}
											}).show().setCancelable(false);
						    // Runs as soon as the prompt is shown, not after the user picks an
						    // answer.
						    stopCallRecord();
						}
					}else{
						Toast.makeText(NewEntCustomerContactsActivity.this,"录制时间过短或者录制失败",Toast.LENGTH_SHORT).show();
					}
				}
		}
	}
    /**
     * Guard flags so each prompt choice opens the follow-up screen at most once per recording;
     * reset in startCallRecord.
     */
    boolean isCilckUpload=false;
	boolean isCilckDontUpload=false;
	/**
	 * Opens NewCustomerFollowAddActivity with this contact preset; the customer name comes from
	 * the contact, not from transferEntName.
	 */
	private void addContactFollow(NewCRMContactItem contact, String recordFilePath, int mediaLen) {
		Intent intent = new Intent(this, NewCustomerFollowAddActivity.class);
		intent.putExtra("BaseCustomerID",mBaseCustomerID);
		intent.putExtra("DefaultContactID", contact.getID());
		intent.putExtra("DefaultContact", contact.getCONTACTS());
		intent.putExtra("CustomerKind", -1);
		intent.putExtra("IsAddFollow",true);
		intent.putExtra("EntName",contact.getCUSTOMER_NAME());
		intent.putExtra("Participants",participants);
		// The recording path and its length are sent only together and only for a non-empty path;
		// a null path sends neither.
		if (recordFilePath != null && !recordFilePath.equals("")) {
			intent.putExtra("RecordFilePath", recordFilePath);
			intent.putExtra("MediaLen", mediaLen);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

    /**
     * Opens the contact edit screen with IsEdit true but without an ID or CustomerContacts extra,
     * unlike the edit path in GetCustomerContactsByID.
     */
    private void addCustomerContact(String CUSID,final String entName) {
      	Intent intent = new Intent(NewEntCustomerContactsActivity.this,NewEntContactsEditActivity.class);
       intent.putExtra("CustomerID",CUSID);
		intent.putExtra("EntName",transferEntName);
		intent.putExtra("Participants",participants);
        intent.putExtra("IsEdit",true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
	/**
	 * Registered on the test recorder; on a recorder error it resets it and logs any exception
	 * from the reset.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (mr != null)
			try {
				mr.reset();
			}
			catch (IllegalStateException e) {
				Log.w("Yixia", "stopRecord", e);
			}
			catch (Exception e) {
				Log.w("Yixia", "stopRecord", e);
			}
	}
}
