/*
 * Shows a searchable, paged list of customer contacts loaded from a web API, and offers actions on
 * each contact: view details, call, send a message, list follow-ups or add one. Search and pull
 * gestures call newGetCustomerContactList, and its JSON array response comes back through
 * reponseCall, which replaces or extends the list shared with ContactsAdapter. A call with
 * recording first makes a one-second trial recording. If that file gets data, a call-listener
 * service is started and the number is dialled. A local broadcast at the end of the recording then
 * opens a dialog that leads to the follow-up screen, with or without the file. A
 * PhoneStateListener keeps isPhoneBusy current, so new calls are refused while a call is active or
 * ringing.
 */
package com.cloud.ls.ui.newui.crm.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.service.PhoneListenerService;
import com.cloud.ls.ui.BaseFragment;
import com.cloud.ls.ui.activity.SendMessageFollowAddActivity;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerFollowAddActivity;
import com.cloud.ls.ui.newui.crm.activity.NewCustomerTabActivity;
import com.cloud.ls.ui.newui.crm.activity.NewEntContactsEditActivity;
import com.cloud.ls.ui.newui.crm.activity.NewFollowListActivity;
import com.cloud.ls.ui.newui.crm.bean.CustomerContacts;
import com.cloud.ls.ui.newui.crm.bean.NewCRMContactItem;
import com.cloud.ls.ui.newui.crm.broadcast.CusPowerBroadCast;
import com.cloud.ls.ui.newui.crm.broadcast.RefrushBroadCast;
import com.cloud.ls.ui.newui.crm.broadcastreceivercall.CusPowerChangeCall;
import com.cloud.ls.ui.newui.crm.constant.CRMConstant;
import com.cloud.ls.ui.newui.crm.request.callback.RequestCallBack;
import com.cloud.ls.ui.newui.crm.util.CRMUtils;
import com.cloud.ls.ui.newui.crm.util.ErrorResponse;
import com.cloud.ls.ui.newui.crm.util.JSONArrayResponse;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.ui.view.PopupLinearLayout;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshBase;
import com.cloud.ls.ui.view.pulltorefrush.library.PullToRefreshListView;
import com.cloud.ls.util.DateTimeUtil;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.SearchHistory;
import com.cloud.ls.util.image.SmartImageView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements RequestCallBack so list results arrive in reponseCall, and CusPowerChangeCall so a
 * permission-scope change reloads through changeList. The MediaRecorder listeners receive events
 * from the trial recorder built in recordCalling.
 */
public class NewContactsFragmentPager extends BaseFragment implements RequestCallBack, CusPowerChangeCall,MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener{
	
	private ImageView iv_delete_search_txt;
	private Button btn_search;
	private EditText et_search_txt;
	private PullToRefreshListView lv_contacts;
	/**
	 * ContactsAdapter holds this same list object, not a copy. Clearing or appending here changes
	 * what the list shows once notifyDataSetChanged is called.
	 */
	private List<NewCRMContactItem> mCusContactsList=new ArrayList<NewCRMContactItem>();
	private ContactsAdapter mAdapter;
	/**
	 * One-based page number sent to the server. It is set to 1 for a fresh load, raised by one for
	 * each load-more, and stepped back when a load-more fails or returns nothing.
	 */
	private int mPageIndex=0;
	/**
	 * Decides the isMyCustomer parameter: false sends 1 and true sends 0.
	 */
	private boolean mIsCustomerDataManager = false;
	/**
	 * Holds the mode of the most recent list request, so reponseCall and the error handler know
	 * whether to replace the list or append to it.
	 */
	private boolean isLoadMore=false;
	/**
	 * Stays -1 until onCreateView computes it from the role code. It is sent with each list
	 * request and passed to the follow-up screens.
	 */
	private int participants = -1;
	@SuppressLint("SimpleDateFormat")
	private DateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SearchHistory mSearchHistory;
	/**
	 * Current search text, empty by default. It is kept across pulls so that paging stays inside
	 * the same search.
	 */
	private String mKeyName="";
	/**
	 * Set on every row tap. The record-end dialog later uses it to open the follow-up screen for
	 * the contact tapped before the call.
	 */
	private NewCRMContactItem mSelectedContact;
	LocalBroadcastManager mBroadcastManager;
	private PhoneRecordEndReceiver mReceiver;
	private boolean recFlag;
	/**
	 * Number of the last call request. The handler reads it a second after recordCalling to dial
	 * once the trial recording has been checked.
	 */
	private String tel;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_contacts, null);
		
		//监听通话状态
        TelephonyManager telMag = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // From here on, the listener keeps isPhoneBusy in step with the device call state.
        telMag.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        
		btn_search = (Button) view.findViewById(R.id.btn_search);
		et_search_txt = (EditText) view.findViewById(R.id.et_search_txt);
		iv_delete_search_txt = (ImageView) view.findViewById(R.id.iv_delete_search_txt);
		progress_bar = (ProgressBar)view.findViewById(R.id.progress);
		lv_contacts = (PullToRefreshListView) view.findViewById(R.id.lv_contacts);
		// BOTH lets a pull-down reload page 1 and a pull-up fetch the next page.
		lv_contacts.setMode(PullToRefreshBase.Mode.BOTH);
		lv_contacts.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateTimeUtil.getCurrTimeLable(getActivity()));
				// A refresh always restarts at page 1 with 15 rows per page.
				newGetCustomerContactList(false, 15);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateTimeUtil.getCurrTimeLable(getActivity()));
				// Asks for the page after mPageIndex, so after two pull-ups from page 1 the
				// request is for page 3.
				newGetCustomerContactList(true, 15);
			}
		});

		mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		participants = CRMUtils.operatorAccessjudge(GlobalVar.getRolesCode());
		// A recreated view starts with an empty list, and reponseCall fills it.
		if(mCusContactsList!=null){
			mCusContactsList.clear();
		}
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mKeyName=et_search_txt.getText().toString();
				// This value does not last, because a request that is not a load-more sets the
				// index to 1 before sending.
				mPageIndex=0;
				newGetCustomerContactList(false,15);
				mSearchHistory.setValue(mKeyName);
			}
		});
		iv_delete_search_txt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_search_txt.setText("");
			}
		});
		// Created before any click can happen, so the search button and history listeners always
		// find it set.
		mSearchHistory = new SearchHistory(getActivity(), "ENT_CUSTOMER_FRAGMENT_PAGER");
		
		et_search_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup appears only when at least one past search is stored.
				ArrayList<String> array = mSearchHistory.getValue();
				if (array.size() > 0) {
					final PopupLinearLayout popup = new PopupLinearLayout(getActivity(), array);
					final PopupWindow pWindow = new PopupWindow(popup, LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, false);
					// Outside touches, together with the background drawable set below, let a tap
					// outside the popup close it.
					pWindow.setOutsideTouchable(true);
					pWindow.update();
					pWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
					pWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							
						}
					});
					pWindow.showAsDropDown(et_search_txt, 20, 0);
					popup.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Each popup row is tagged with its text. The clear-history label
							// wipes the stored searches, and any other entry becomes the new
							// search from page 1.
							String tag = (String) v.getTag();
							if (tag.equals(getActivity().getResources().getString(R.string.clear_history))) {
								pWindow.dismiss();
								mSearchHistory.clearHistory();
							} else {
								mKeyName = tag;
								et_search_txt.setText(mKeyName);
								pWindow.dismiss();
								mPageIndex=0;
								newGetCustomerContactList(false,15);
							}
						}
					});
				}
			}
		});
		
		et_search_txt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the field holds text.
				if (s.length() == 0) {
					iv_delete_search_txt.setVisibility(View.GONE);
				} else {
					iv_delete_search_txt.setVisibility(View.VISIBLE);
				}
			}
		});
		
		CusPowerBroadCast.getPowerChangingStatus(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(getActivity());
		}
		participants = CRMUtils.operatorAccessjudge(GlobalVar.getRolesCode());
		// The data-manager flag is read from the tab activity only when participants is 1;
		// otherwise it keeps its last value.
		if (participants == 1) {
			mIsCustomerDataManager = NewCustomerTabActivity.isDataManager();
		} 
		// The first page is reloaded on resume only when RefrushBroadCast reports that a refresh
		// is pending.
		if(RefrushBroadCast.getRefrush()){
			newGetCustomerContactList(false,15);
		} 
	}
	
	/**
	 * Takes the new participants value from CusPowerBroadCast and the data-manager flag from the
	 * caller, then reloads from page 1.
	 */
	@Override
	public void changeList(boolean isDateManage) {
		participants = CusPowerBroadCast.getCurrParticipants();
		mIsCustomerDataManager = isDateManage;
		newGetCustomerContactList(false,15);
	}
	
	/**
	 * Shows each contact as a row. changeList only swaps the list reference, so callers must call
	 * notifyDataSetChanged afterwards.
	 */
	public class ContactsAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<NewCRMContactItem> mCusContactsList;
		
		public ContactsAdapter(Context context, List<NewCRMContactItem> mCusContactsList){
			mInflater = LayoutInflater.from(context);
			this.mCusContactsList = mCusContactsList;
		}
		
		public void changeList(List<NewCRMContactItem> mCusContactsList){
			this.mCusContactsList = mCusContactsList;
		}
		
		@Override
		public int getCount() {
			return mCusContactsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCusContactsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and looks up its child views only when no recycled row is given. It then
		 * fills the row from the contact at this position.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.contacts_list_item, parent, false);
				holder = new ViewHolder();
				holder.iv_head = (SmartImageView) convertView.findViewById(R.id.iv_head);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_letter = (TextView)convertView.findViewById(R.id.pb_item_LetterTag);
				holder.tv_phone = (TextView)convertView.findViewById(R.id.tv_phone);
				holder.iv_card = (ImageView)convertView.findViewById(R.id.iv_contact_card);
				holder.btn_follow_count = (Button) convertView.findViewById(R.id.btn_follow_count);
				convertView.setTag(holder);
				// Looked up after setTag, but the holder object is the one already stored, so the
				// field is still cached for reuse.
				holder.tv_ent_cus_name = (TextView) convertView.findViewById(R.id.tv_ent_cus_name);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NewCRMContactItem contact = mCusContactsList.get(position);
			String cname = contact.getCUSTOMER_NAME();
			// Enterprise contacts show the company name under the contact name; personal contacts
			// show a fixed label and icon instead.
			if (contact.IS_ENTERPRISE) {
				holder.iv_head.setImageResource(R.drawable.ic_ent_customer);
				holder.tv_name.setText(contact.getCONTACTS());
				holder.tv_ent_cus_name.setText(cname);
			} else {
				holder.tv_name.setText(contact.getCONTACTS());
				holder.tv_ent_cus_name.setText(getResources().getString(R.string.tv_personal_customer));
				holder.iv_head.setImageResource(R.drawable.ic_person_customer);
			}
			// Only the first of several comma-separated numbers is shown, so "111,222" displays as
			// "111".
			if(!TextUtils.isEmpty(contact.getTEL()) && contact.getTEL().contains(",")) {
			    holder.tv_phone.setText(contact.getTEL().split(",")[0]);
			} else {
			    holder.tv_phone.setText(contact.getTEL());
			}
			// The dialled number is read from the displayed text, so it is the first number when
			// there are several.
			final String phone = holder.tv_phone.getText().toString();
			if(!contact.isC()){
				holder.iv_card.setVisibility(View.GONE);
			}else{
				holder.iv_card.setVisibility(View.VISIBLE);
			}
			if (contact.getFC() > 0) {
				holder.btn_follow_count.setText(contact.getFC() + "");
				holder.btn_follow_count.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the badge's space, so rows stay aligned whether
				// or not they have follow-ups.
				holder.btn_follow_count.setVisibility(View.INVISIBLE);
			}
			// The listener is set again on every bind, so a recycled row acts on the contact it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handleContactItemClick(contact, phone);
				}
			});
			return convertView;
		}
		
	}
	
	public static class ViewHolder{
		SmartImageView iv_head;
		TextView tv_name;
		TextView tv_letter;
		TextView tv_phone;
		ImageView iv_card;
		Button btn_follow_count;
		TextView tv_ent_cus_name;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Only the contact-list request code is handled. A fresh load clears the shared list and
	 * reattaches the adapter, which also returns the list to the top. The parsed page is then
	 * appended.
	 */
	@Override
	public void reponseCall(int requestModel, Object response) {
		switch(requestModel){
		// 联系人列表请求
		case CRMConstant.REQUEST_GET_CUSTOMER_CONTACTS:
			onLoad();
			progress_bar.setVisibility(View.GONE);
			if (!isLoadMore) {
				mCusContactsList.clear();
				if (mAdapter != null) {
					lv_contacts.setAdapter(mAdapter);
				}
			}
			
			List<NewCRMContactItem> tempList = mGson.fromJson(response.toString(), new TypeToken<List<NewCRMContactItem>>() {
            }.getType());
			mCusContactsList.addAll(tempList);
			if (!isLoadMore && mAdapter != null) {
				lv_contacts.setAdapter(mAdapter);
			}
			// The first response creates the adapter over the shared list. Later responses reuse
			// it.
			if (mAdapter == null) {
				mAdapter = new ContactsAdapter(getActivity(), mCusContactsList);
				lv_contacts.setAdapter(mAdapter);
			} else {
				mAdapter.changeList(mCusContactsList);
			}
			mAdapter.notifyDataSetChanged();
			// An empty page ends paging visually with a toast, and a load-more page index is
			// stepped back so the same page is asked for next time.
			if(tempList==null ||tempList.size()<1){
				toastMsg("没有更多数据了");
				// For example, if a load-more for page 3 comes back empty, the index returns to 2.
				// The guard keeps the index at 1 or more.
				if(isLoadMore && mPageIndex > 1){
					mPageIndex--;
				}
				lv_contacts.onRefreshComplete();
			}else{
				lv_contacts.onRefreshComplete();
			}
			break;
		}
	}
	
	private void onLoad() {
	}
	
	/**
	 * 获取联系人列表
	 */
	private void newGetCustomerContactList(boolean loadMore, int pageSize){
		// Builds the request parameters from the page index, the page size and the current search
		// and permission state. A fresh load always asks for page 1. The encoding is UTF-8, which
		// every Java platform supports.
		isLoadMore=loadMore;
		if(loadMore){
			mPageIndex++;
		}else{	
			mPageIndex = 1;
		}
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("token", mTokenWithDb); 
		map.put("pageIndex",mPageIndex);
		map.put("pageSize", pageSize);
		map.put("eeID", mEntUserId);
		try {
			map.put("name", URLEncoder.encode(mKeyName, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("entID", mEntId);
		int isMyCustomer = 0;
		if (!mIsCustomerDataManager) {
			isMyCustomer = 1;
		}
		map.put("isMyCustomer", isMyCustomer);
		// baseCustomerID is sent as null, so the list is not limited to a single customer.
		map.put("baseCustomerID", null);
		map.put("participants", participants);
		WebApi getCustomerContactsApi = new WebApi(map, "GetCustomerContacts", true);
		// The request code ties this request to the matching case in reponseCall.
		getCustomerContactsApi.arrayRequest(new JSONArrayResponse(CRMConstant.REQUEST_GET_CUSTOMER_CONTACTS, this), 
        		new ErrorResponse(mContext, mResources.getString(R.string.toast_fail), GlobalVar.TRY_CONNECT_COUNT, getCustomerContactsApi) {
					@Override
					protected void onGiveUp() {
						// A failed page is asked for again by the next pull-up.
						if (isLoadMore) {
							mPageIndex--;
						}
						lv_contacts.onRefreshComplete();
					}
				});
	}
	
	/**
	 * Builds the action menu for a contact. Details is always first and add-follow-up always last.
	 * Call and message appear only when TEL is not null, and the follow-up list appears only when
	 * FC is above 0. The menu therefore has between 3 and 5 items, which is why the choice is
	 * matched by text and not by index.
	 */
	private void handleContactItemClick(final NewCRMContactItem contact, final String phone){
		this.mSelectedContact = contact;
		ArrayList<String> operatorList = new ArrayList<String>();
		operatorList.add(getResources().getString(R.string.operation_contact_detail));
		if(contact.getTEL()!=null){
			operatorList.add(getResources().getString(R.string.operation_contact_call));
			operatorList.add(getResources().getString(R.string.operation_contact_message));
		}
		if (contact.getFC() > 0) {
			operatorList.add(getResources().getString(R.string.operation_contact_follow_list));
		}
		operatorList.add(getResources().getString(R.string.operation_contact_follow_add));
		
		// Copied into an array because setItems takes a String array.
		final String[] items = new String[operatorList.size()];
		for (int i = 0, size = operatorList.size(); i < size; i ++) {
			items[i] = operatorList.get(i);
		}
		DialogUtils.getAlertDialog(getActivity(), true).setTitle(getResources().getString(R.string.title_select_operations)).setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String currentItem = items[which];
				if (currentItem.equals(getResources().getString(R.string.operation_contact_detail))) {
					GetCustomerContactsByID(contact.getID(), contact.getBID(), contact.getCUSTOMER_NAME(), !contact.IS_ENTERPRISE);
				} else if (currentItem.equals(getResources().getString(R.string.operation_contact_follow_add))) {
					addContactFollow(contact, null, 0);
				} else if (currentItem.equals(getResources().getString(R.string.operation_contact_follow_list))) {
					checkCustomerFollow(contact);
				} else if (currentItem.equals(getResources().getString(R.string.operation_contact_call))) {
					callContact(phone);
				}
				else if (currentItem.equals(getResources().getString(R.string.operation_contact_message))) {
					sendMessageToContact(contact);
				}
			}
		}).create().show();
	}
	
	/**
	 * Fetches the full contact record by id, then opens the edit screen with it. EntName is sent
	 * only for enterprise contacts. No error listener is given, so a failed request opens nothing.
	 */
	private void GetCustomerContactsByID(final String id, final String bId, final String entName, final boolean isPersonCus){
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("token", mTokenWithDb);
		paramMap.put("id", id);
		paramMap.put("isFromEnterpriseCustomer", 1);
		WebApi getCustomerApi = new WebApi(paramMap, "GetCustomerContactsByID");
		getCustomerApi.request(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i(getClass().getSimpleName(), response.toString());
				CustomerContacts  customer = mGson.fromJson(response.toString(), CustomerContacts.class);
				// The screen opens only when the response parses into a contact.
				if (customer != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("CustomerContacts", customer);

					Intent intent = new Intent(getActivity(), NewEntContactsEditActivity.class);
					intent.putExtra("BaseCustomerID", bId);
					intent.putExtra("ID", customer.ID);
					if(!isPersonCus){
						intent.putExtra("EntName", entName);
					}
					intent.putExtra("IsFromFragment", true);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}},null);
	}
	
	/**
	 * Opens the add-follow-up screen preset to this contact. The recording extras are added only
	 * when a non-empty file path is given.
	 */
	private void addContactFollow(NewCRMContactItem contact, String recordFilePath, int mediaLen){
		
		// Reset so the next record-end dialog's OK or cancel button can open the follow-up screen.
		isCilckUpload =false;
		isCilckDontUpload =false;
		
		Intent intent = new Intent(getActivity(), NewCustomerFollowAddActivity.class);
		intent.putExtra("IsAddFollow", true);
		intent.putExtra("BaseCustomerID", contact.getBID());
		intent.putExtra("DefaultContactID", contact.getID());
		intent.putExtra("DefaultContact", contact.getCONTACTS());
		intent.putExtra("CustomerKind", -1);
		intent.putExtra("EntName", contact.getCUSTOMER_NAME());
		if((recordFilePath!=null)&&(!recordFilePath.equals(""))){
			intent.putExtra("RecordFilePath", recordFilePath);
			intent.putExtra("MediaLen", mediaLen);
		}
		intent.putExtra("Participants", participants);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * Opens the follow-up list for this contact in view mode, keyed by the contact ID.
	 */
	private void checkCustomerFollow(NewCRMContactItem contacts){
		Intent intent = new Intent(getActivity(), NewFollowListActivity.class);
		intent.putExtra("CustomerName", contacts.getCONTACTS());
		intent.putExtra("ContactsID", contacts.getID());
		intent.putExtra("IsMyCustomer", true);
		intent.putExtra("IsView", true);
		intent.putExtra("IsFromFollowRecord", true);
		intent.putExtra("Participants", participants);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	// 拨打电话
	private void callContact(final String tel) {
		// Asks whether to record the call. OK sets recFlag and takes the recording path; Cancel
		// dials without recording.
		DialogUtils.getAlertDialog(getActivity(), true)
		.setTitle(getResources().getString(R.string.title_alert))
		.setMessage(getResources().getString(R.string.phone_record_confirm))
		.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				recFlag = true;
				callContact(tel, recFlag);
			}
		})
		.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callContact(tel, false);
			}
		})
		.show();
	}
	
	/**
	 * Refuses while a call is active or ringing. With recording, nothing is dialled here: the
	 * handler dials after the trial recording. tel is stored after either path, before the
	 * handler's one-second message runs.
	 */
	private void callContact(final String tel, boolean record) {
		if(isPhoneBusy){
			toastMsg("电话占线中");
			return;
		}
		
		if(record){
			recordCalling();
		}else{
			// ACTION_CALL dials at once, with no dialler confirmation step.
			Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			startActivity(phoneIntent);
		}
		this.tel = tel;
	}
	
	/**
	 * The pattern gives the date, an underscore, then the time to the second, so recording names
	 * sort in time order.
	 */
	private String getDateTimeString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
		Date now = new Date();
		return sdf.format(now);
	}
	
	private MediaRecorder recorder;
	private File amr;
	private static final String AMR_DIR = GlobalVar.LTOOLS_DIR + "/callrec/";
	
	/**
	 * Starts a trial recording into a new timestamped file under AMR_DIR, first from the call
	 * audio source and then from the microphone if starting fails. The handler checks the file a
	 * second later. Any failure releases the recorder and shows a toast.
	 */
	private void recordCalling() {
		try{
			GlobalVar.logger.v("recordCalling 1");
			recorder = null;
			String path = AMR_DIR + getDateTimeString() +  ".amr";
			// Recording needs mounted external storage; otherwise the method returns before any
			// file is created.
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				toastMsg("SD卡不可用");
				return;
			}
			amr = new File(path);
			// A file with the same name is replaced, and missing parent folders are created first.
			if (amr.exists()) {
				amr.delete();
			}
			amr.getParentFile().mkdirs();
			amr.createNewFile();
			if (recorder == null) {
				recorder = new MediaRecorder();
				recorder.setOnInfoListener(this);
				recorder.setOnErrorListener(this);
			}
			recorder.reset();
			try {
				// If the call audio source cannot be set, the recorder is released and nothing is
				// recorded or dialled.
				recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
			} catch (Exception e) {
				Toast.makeText(mContext, "请开启录音权限",
						Toast.LENGTH_SHORT).show();
				recorder.release();
				recorder = null;
				return;
			}
			// A 3GPP container with narrowband AMR audio, even though the file name ends in .amr.
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			try {
				recorder.start();
			} catch (Exception e) {
				// 通话录音不可用时改用麦克风
				recorder.reset();
				try {
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				} catch (Exception e1 ) {
					Toast.makeText(mContext, "请开启录音权限",
							Toast.LENGTH_SHORT).show();
					return;
				}
				recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				recorder.setOutputFile(path);
				recorder.prepare();
				recorder.start();
			}
			GlobalVar.logger.v("recordCalling 2");
			// 一秒后检查试录的文件是否有数据
			mHandler.sendEmptyMessageDelayed(1, 1000L);
		}catch(Exception e){
			e.printStackTrace();
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			Toast.makeText(mContext, "请开启录音权限",
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Opens the message screen with the whole contact passed as a Serializable under "Detail".
	 */
	private void sendMessageToContact(final NewCRMContactItem contact) {
		Intent intent = new Intent(getActivity(), SendMessageFollowAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Detail", contact);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * Handles two message codes: 1, sent by recordCalling after one second, and 10, sent by
	 * startCallRecord when mContext is null. Code 10 is sent again every 500 ms until a context is
	 * available.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GlobalVar.logger.v("amr.length()=" + amr.length());
			switch(msg.what){
			// Stop, reset and release the trial recorder. A released recorder cannot be reused,
			// which is why recordCalling always builds a new one. If stopping throws, the recorder
			// is reset and released.
			case 1:
			try {
				recorder.stop();
				recorder.reset();
				recorder.release();
			} catch (Exception e) {
				recorder.reset();
				recorder.release();
			}
			// A non-empty file shows the trial recorder wrote data. The listener service is then
			// started and the stored number dialled. NEW_TASK is set because the call activity is
			// started from mContext.
			if (amr.length() > 0) {
				startCallRecord();
				
				Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
				phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(phoneIntent);
			} else {
				Toast.makeText(getActivity(), "请开启录音权限",
						Toast.LENGTH_SHORT).show();
			}
				break;
			// 启动通话录音服务
			case 10:
				if (mContext != null) {
					Intent intentRecord = new Intent(getActivity(), PhoneListenerService.class);
					intentRecord.putExtra("FROM", FRAGMENT);
	    			mContext.startService(intentRecord);				
				}else{
					mHandler.sendEmptyMessageDelayed(10, 500);
				}
	    		break;
			}
		}
	};
	
	/**
	 * Updated only by the phone-state listener below. Both callContact and startCallRecord refuse
	 * to proceed while it is true.
	 */
	boolean isPhoneBusy = false;
	/**
	 * IDLE clears the flag, while OFFHOOK and RINGING set it.
	 */
	private PhoneStateListener listener = new PhoneStateListener(){
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state){
			case TelephonyManager.CALL_STATE_IDLE:
				isPhoneBusy = false;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				isPhoneBusy = true;
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				isPhoneBusy = true;
				break;
			}
		}
		
	};
	
	/**
	 * The end-of-record receiver is registered before the service starts, so the broadcast sent
	 * when the recording finishes is not missed.
	 */
	private  void startCallRecord(){
		if(isPhoneBusy){
			toastMsg("电话占线中");
		}else{
			initPhoneRecordEndReceiver();
			if (mContext != null) {
				Intent intentRecord = new Intent(mContext, PhoneListenerService.class);
				intentRecord.putExtra("FROM", FRAGMENT);
				mContext.startService(intentRecord);
			}else{
				mHandler.sendEmptyMessage(10);
			}
		}
	}
	
	/**
	 * Needs initPhoneRecordEndReceiver to have run first, since it uses the broadcast manager and
	 * receiver set there.
	 */
	private void stopCallRecord(){
		mBroadcastManager.unregisterReceiver(mReceiver);
		recFlag = false;
	}
	
	/**
	 * Sent to the service as FROM and expected back on the record-end broadcast, so the receiver
	 * handles only recordings started here.
	 */
	private final String FRAGMENT="FRAGMENT";
	
	/**
	 * Stops a second dialog from being built while one is being built. The finally block in
	 * onReceive sets it back to true.
	 */
	private boolean isFrist = true;
	/**
	 * Each flag stops its dialog button from opening the follow-up screen more than once.
	 * addContactFollow clears both.
	 */
	boolean isCilckUpload = false;
	boolean isCilckDontUpload = false;
	
	/**
	 * An existing receiver is unregistered before registering again, so it stays registered only
	 * once.
	 */
	private void initPhoneRecordEndReceiver() {
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		if(mReceiver==null){
			mReceiver = new PhoneRecordEndReceiver();
		}else{
			mBroadcastManager.unregisterReceiver(mReceiver);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ltools.intent.record.end.fragment");
		mBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * Handles the end of a recording. An empty path shows a too-short toast. Otherwise it asks
	 * whether to attach the recording to a new follow-up, then unregisters itself.
	 */
	private class PhoneRecordEndReceiver extends BroadcastReceiver{

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || !"ltools.intent.record.end.fragment".equals(intent.getAction())) {
				return;
			}
			
			try{
				final String filePath = intent.getStringExtra("data");
				final String from = intent.getStringExtra("FROM");
				final int mediaLen = intent.getIntExtra("MediaLen", 0);
				GlobalVar.logger.i(mediaLen+ "=mediaLen");
				if ((filePath == null)||(filePath.equals(""))) {
					Toast.makeText(getActivity(), getResources().getString(R.string.recording_time_short), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The broadcast is acted on only when it carries this fragment's tag and the
				// fragment is still attached, since the dialog needs the activity and resources.
				if(FRAGMENT.equals(from) && isAdded()) {
					if(isFrist) {
						isFrist=false;
						String strMsg = getResources().getString(R.string.phone_record_upload);
						String strTitle = getResources().getString(R.string.title_alert);
						String strOk = getResources().getString(R.string.btn_ok);
						String strCancel = getResources().getString(R.string.btn_cancel);
						try{
							DialogUtils.getAlertDialog(getActivity(), true)
									.setTitle(strTitle)
									.setMessage(strMsg)
									.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int which) {
								        	   dialog.cancel();
												isFrist=true;
								        	   if(!isCilckUpload){
								        		   isCilckUpload=true;
										          // Opens the follow-up screen with the file path and
										          // its length from the broadcast.
										          addContactFollow(mSelectedContact, filePath, mediaLen);
								        	   }
								           }
								       })
								       .setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								        	   dialog.cancel();
								        	   isFrist=true;
								        	   if(!isCilckDontUpload){
								        		   isCilckDontUpload=true;
										          // Opens the follow-up screen without the recording;
										          // with a null path, addContactFollow adds no
										          // recording extras.
										          addContactFollow(mSelectedContact, null, mediaLen);
								        	   }
								           }
								       })
								       .show().setCancelable(false);
						}catch(Exception e){
			    			e.printStackTrace();
			    		}finally{
			    			isFrist=true;
			    		}
						// Unregisters the receiver and clears recFlag once the dialog is shown, so
						// later broadcasts are ignored until the next recorded call.
						stopCallRecord();
					}
				}  
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets the failing recorder. Any exception from the reset is logged and not passed on.
	 */
	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		if (mr != null) {
			try {
				mr.reset();
			} catch (IllegalStateException e) {
				Log.e("jdoe", "stopRecord", e);
			} catch (Exception e) {
				Log.e("jdoe", "stopRecord", e);
			}
			
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		
	}

}
