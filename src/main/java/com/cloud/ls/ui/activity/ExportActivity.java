/*
 * Lets the user pick customer contacts fetched from the server and write their phone numbers into
 * the device phone book. On start it queries the phone book asynchronously. When that query
 * completes, it requests the customer contact list, marks customers whose numbers are already on
 * the device, and shows them in a checkable list. Select-all toggling and row taps keep the shared
 * count of checked items in step with the button labels. Export runs on a worker thread under a
 * lock, skips numbers already known and inserts raw contacts, reporting progress to the UI thread
 * through the handler's message codes.
 */
package com.cloud.ls.ui.activity;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.WebApi;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.newui.crm.bean.NewCRMContactItem;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.torsavio.util.MThreadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExportActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_back;
	private Button btn_ok;
	private ListView lv_export;
	private ContactsAdapter contactsAdapter;
	TextView tv_title;
	private ProgressBar progressBar;
	Button btn_negative;
	AlertDialog.Builder dialogBuilder;
	AlertDialog dialog;
	LinearLayout myLayout;
	LayoutInflater layoutInflater;
	private List<NewCRMContactItem> mCusContactsList;
	/**
	 * Stays -1 when the intent carries no "Participants" extra, and is forwarded as is to the
	 * server request.
	 */
	private int participants = -1;
	/**
	 * True sends isMyCustomer 0 to the server, false sends 1.
	 */
	private boolean mIsCustomerDataManager = false;
	/**
	 * Volatile because the worker loop reads it while the dialog's cancel button clears it on the
	 * UI thread.
	 */
	private volatile boolean isContinue = true;
	/**
	 * Serializes exports, so a second tap on the add button makes its worker wait until the
	 * running one finishes.
	 */
	private final Object exportLock = new Object();
	private boolean isFirstGetData = true;
	// empty until the phone book query answers (a phone book with no numbers leaves it empty)
	private ArrayList<String> phoneNumbers = new ArrayList<String>();
	/**
	 * Maps each phone book number to its display name; a number stored under two contacts keeps
	 * the name that comes later in sort order.
	 */
	private HashMap<String, String> map;
	private MyAsyncQueryHandler asyncQueryHandler;
	private Button btn_add; 
	// 1: export started, 2: progress update, 3: export finished, 4: no local contacts loaded
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The bar's maximum is the checked-item count, but progress counts each new number
			// attempted, so a contact with two new numbers advances it by two.
			case 1:
				mCustomProgressDialog.cancel();
				searchProcess(count);
				break;
			case 2:
				// obj is the worker's boxed running total; for example, the third new number with
				// 40 listed contacts shows "3/40", because the total is the whole list, not only
				// the checked items.
				int progress = (Integer) msg.obj;
				tv_title.setText("导出中,请稍后! "+progress+"/"+mCusContactsList.size());
				progressBar.setProgress(progress);
				contactsAdapter.notifyDataSetChanged();
				break;
			case 3:
				// Reached when the loop ends, whether it ran out of items or was stopped by
				// cancel.
				dialog.dismiss();
				break;
			case 4:
				mCustomProgressDialog.cancel();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);
		initView();
		init();
	}

	private void init() {
		Intent intent = getIntent();
		mIsCustomerDataManager = intent.getBooleanExtra("IsCustomerManager", false);
		participants = intent.getIntExtra("Participants", -1);
		mCusContactsList = new ArrayList<NewCRMContactItem>();
		// count is still 0 here, so the label starts at zero.
		btn_add.setText("完成("+count +")");
		// the list is asked for once the phone book is read (onQueryComplete), so existing numbers are marked
		getPhone();
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		lv_export = (ListView) findViewById(R.id.lv_export);
		mCustomProgressDialog= CustomProgressDialog.createDialog(this);
		btn_add = (Button) findViewById(R.id.btn_add);
		
		btn_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_add:
			
			if(mCusContactsList !=null){
				// Reset so that a cancel from an earlier export does not stop this one.
				isContinue = true;
				mCustomProgressDialog.show();
				MThreadManager.getInstant().run(new Runnable() {
					
					@Override
					public void run() {
						synchronized (exportLock) {
						if (phoneNumbers != null) {
							int i = 0;
							Iterator<NewCRMContactItem> iterator = mCusContactsList.iterator();
							GlobalVar.logger.d(phoneNumbers.size());
							// Sent before the loop so that the dialog exists before the first
							// progress message, because the handler processes messages in order.
							handler.sendEmptyMessage(1);
							while (iterator.hasNext()&&isContinue) {
								 final NewCRMContactItem next = iterator.next();
								// TEL may hold several numbers joined by commas; for example,
								// "123,456" gives two separate checks and inserts.
								if (next.isCheck &&(next.getTEL() != null)) {
									String[] split = next.getTEL().split(",");
									// Removes the status suffixes so that the phone book gets the
									// bare customer name.
									final String name = next.getCUSTOMER_NAME().replace("(已存在)", "").replace("(已导出)", "");
									for (int j = 0; j < split.length; j++) {
										String str = split[j];
										// An exact string match against the phone book numbers, so
										// the same number written in a different format counts as
										// new.
										if (!phoneNumbers.contains(split[j])) {
											i++;
											if (insert(name, str)) {
												// Recorded so that a later customer sharing this
												// number is not inserted a second time.
												phoneNumbers.add(str);
												// The rename is posted to the UI thread, where the
												// adapter reads the name; the next progress
												// message's refresh shows it.
												handler.post(new Runnable() {
													@Override
													public void run() {
														next.CUSTOMER_NAME = name + "(已导出)";
													}
												});
											}
											// Sent whether the insert succeeded or not.
											handler.sendMessage(handler.obtainMessage(2, i));
										}
									}
								}
							}
							handler.sendEmptyMessage(3);
						}else {
							handler.sendEmptyMessage(4);
						}
						}
					}
				});
			}
			
			break;
		case R.id.btn_ok:
			// Any nonzero count clears every item; for example, with 1 of 10 checked, a tap
			// unchecks that one instead of checking the other nine.
			if(count==0){
				btn_ok.setText("反选");
				count = mCusContactsList.size();
				Iterator<NewCRMContactItem> iterator = mCusContactsList.iterator();
				while (iterator.hasNext()) {
					NewCRMContactItem next = iterator.next();
					if(!next.isCheck){
						next.isCheck = true;
					}
				}
			}else{
				btn_ok.setText("全选");
				count=0;
				Iterator<NewCRMContactItem> iterator = mCusContactsList.iterator();
				while (iterator.hasNext()) {
					NewCRMContactItem next = iterator.next();
					if(next.isCheck){
						next.isCheck = false;
					}
				}
			}
			if (contactsAdapter != null) {
				contactsAdapter.notifyDataSetChanged();
			}
			
			btn_add.setText("完成("+ count +")");
			break;

		default:
			break;
		}
	}

	private int count = 0;
	private void searchProcess(int max) {
		// Create the progress dialog with a custom view
		myLayout = new LinearLayout(this);
		layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myLayout = (LinearLayout) layoutInflater.inflate(
				R.layout.progress_dialog, null);
		tv_title = (TextView) myLayout.findViewById(R.id.id_tv_title);
		btn_negative = (Button) myLayout.findViewById(R.id.ib_negative);
		progressBar = (ProgressBar) myLayout.findViewById(R.id.progressBar);
		progressBar.setMax(max);
		
		dialogBuilder = new AlertDialog.Builder(this);
		// Shows an empty dialog first, and the inflated layout replaces the window content
		// afterwards.
		dialog = dialogBuilder.show();
		btn_negative.setText("取消");
		btn_negative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The worker only checks the flag between contacts, so the numbers of the current
				// contact are still processed.
				dialog.dismiss();
				isContinue = false;
			}

		});
		tv_title.setText("导出中,请稍后!");
		dialog.getWindow().setContentView(myLayout);

	}


	private void newGetCustomerContactList(boolean isPullUp) {
		mCustomProgressDialog.show();
		HashMap<String, Object> CustomerContactListMap = new HashMap<String, Object>();
		CustomerContactListMap.put("token", mTokenWithDb);
		CustomerContactListMap.put("pageIndex", 1);
		// Asks for all contacts in a single page of up to 10000 rows.
		CustomerContactListMap.put("pageSize", 10000);
		CustomerContactListMap.put("eeID", mEntUserId);
		CustomerContactListMap.put("entID", mEntId);
		CustomerContactListMap.put("isMyCustomer", mIsCustomerDataManager ?0:1);
		CustomerContactListMap.put("participants", participants);
		
		
		final WebApi getEntCustomerListApi = new WebApi(CustomerContactListMap, "GetCustomerContacts",true);
		
		Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {

			@Override
			public void onResponse(JSONArray response) {
				GlobalVar.logger.d(response);
				mCustomProgressDialog.cancel();

				// getString throws when a key is missing; the catch skips that item and keeps the
				// rest.
				if (response != null) {
					isFirstGetData = false;
					for (int i = 0; i < response.length(); i++) {
						NewCRMContactItem bean;
						try {
							bean = new NewCRMContactItem();
							JSONObject object = response.getJSONObject(i);
							bean.setTEL(object.getString("TEL"));
							bean.setCUSTOMER_NAME(object.getString("CUSTOMER_NAME"));
							String[] split = bean.getTEL().split(",");
							for (int j = 0; j < split.length; j++) {
								String str = split[j];
								// The suffix is appended once for each matching number, so a
								// customer with two numbers already on the device gets it twice.
								if(phoneNumbers.contains(str)){
									bean.CUSTOMER_NAME += "(已存在)";
								}
							}
							
							mCusContactsList.add(bean);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					// A new adapter wraps the same list object, so later changes to items show
					// after notifyDataSetChanged.
					contactsAdapter = new ContactsAdapter(ExportActivity.this, mCusContactsList);
					
					lv_export.setAdapter(contactsAdapter);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			// Counts failures for this request only; with TRY_CONNECT_COUNT of 3, errors one to
			// four re-send the request and the fifth shows the failure toast.
			int count = 0;
			@Override
			public void onErrorResponse(VolleyError error) {
				if (count++ > GlobalVar.TRY_CONNECT_COUNT) {
					Toast.makeText(ExportActivity.this, getResources().getString(R.string.toast_fail), Toast.LENGTH_SHORT).show();
					mCustomProgressDialog.cancel();
				}else {
					getEntCustomerListApi.arrayRequestAgain();
				}
			}
		};
		getEntCustomerListApi.arrayRequest(listener, errorListener);
	}

	/**
	 * The query runs off the UI thread, and the result arrives in
	 * MyAsyncQueryHandler.onQueryComplete, sorted by the localized sort_key.
	 */
	private void getPhone(){
		
		asyncQueryHandler = new MyAsyncQueryHandler(  
                getContentResolver());  
        
        // 联系人的Uri  
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;   
        // 查询的字段  
        String[] projection = {   
       		ContactsContract.CommonDataKinds.Phone._ID,  
       		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  
       		ContactsContract.CommonDataKinds.Phone.NUMBER,  
            "sort_key",  
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,  
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY

        };  
        // 按照sort_key升序查詢  
        asyncQueryHandler.startQuery(0, null, uri, projection, null, null,  
                "sort_key COLLATE LOCALIZED asc");  
        
	}
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler {  
        public MyAsyncQueryHandler(ContentResolver cr) {  
            super(cr);  
        }  
  
        @Override  
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {  
            // A null or empty cursor leaves the previous number list in place, and the server list
            // is still requested below.
            if ((cursor != null) && (cursor.getCount() > 0)) {   
                
                phoneNumbers = new ArrayList<String>();
                map = new HashMap<String, String>();
                cursor.moveToFirst();  
                for (int i = 0; i < cursor.getCount(); i++) {   
                    cursor.moveToPosition(i);   
                    String name = cursor.getString(1);   
                    String number = cursor.getString(2);   
                    
                    phoneNumbers.add(number);
                    map.put(number, name);
                }
        }  
            // Called on the thread that created the query handler, so the network request and its
            // progress dialog start from the UI thread.
            newGetCustomerContactList(false);
            super.onQueryComplete(token, cookie, cursor);
            if (cursor != null) {
                // Closed here after all rows have been copied into the list and map.
                cursor.close();
            }
        }
	}  
	
	public class ContactBean {  
        public int photoId;  
        public String number;  
        public String name;
        
        @Override  
        public String toString() {  
            return "ContactBean [photoId=" + photoId + ", number=" + number  
                    + ", name=" + name + "]";  
        }
	}
	
	/**
	 * Caches the row's views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		TextView tv_name;
		TextView tv_phone;
		ImageView iv_check;
	}
	/**
	 * Holds the activity's list reference, so check and name changes made elsewhere appear when
	 * the data set is refreshed.
	 */
	public class ContactsAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<NewCRMContactItem> mCusContactsList;
		
		public ContactsAdapter(Context context, List<NewCRMContactItem> newList) {
			mInflater = LayoutInflater.from(context);
			mCusContactsList = newList;
		}
		public void changeList(List<NewCRMContactItem> cusContactsList) {
			this.mCusContactsList = cusContactsList;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.export_item, parent, false);
				holder = new ViewHolder();
				holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			 final NewCRMContactItem contact = mCusContactsList.get(position);
			 String cusName = contact.getCUSTOMER_NAME();
			 
			holder.tv_phone.setText(contact.getTEL());
			
			if(contact.isCheck){
				holder.iv_check.setVisibility(View.VISIBLE);
			}else{
				holder.iv_check.setVisibility(View.GONE);
			}
			
			
			// Both suffixes are five characters, so the span covers exactly the last one; with a
			// doubled suffix, only the trailing copy turns grey.
			if(cusName.contains("(已存在)") || cusName.contains("(已导出)")){
				// Grey out the trailing five-character status suffix
				SpannableStringBuilder style=new SpannableStringBuilder(cusName);  
				ForegroundColorSpan greySpan = new ForegroundColorSpan(getResources().getColor(R.color.grey));
				style.setSpan(greySpan, cusName.length()-5, cusName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
				
				holder.tv_name.setText(style);
			}else{
				holder.tv_name.setText(cusName);
			}
			
			// A new listener is attached on each bind so that it captures the contact currently at
			// this position; v.getTag() returns this row's holder because the listener sits on
			// convertView.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ViewHolder holder = (ViewHolder) v.getTag();
					if(contact.isCheck){
						contact.isCheck = false;
						// Keeps count equal to the number of checked items; btn_ok switches to the
						// invert label whenever a row is checked, but is not reset when rows are
						// unchecked.
						count--;
						holder.iv_check.setVisibility(View.GONE);
					}else{
						btn_ok.setText("反选");
						contact.isCheck = true;
						count++;
						holder.iv_check.setVisibility(View.VISIBLE);
					}
					btn_add.setText("完成("+count+")");
				}
			});
	
			return convertView;
		}

	}
	
	 /**
	  * Creates an empty raw contact, then links a name row and a mobile phone row to its id,
	  * skipping either one when its string is empty; returns false only if a step throws.
	  */
	 public boolean insert(String nom,String tele){
	        boolean result = false;
	    try {
	         ContentValues values = new ContentValues();
	         Uri rawContactUri =

	        getContentResolver().insert(RawContacts.CONTENT_URI, values);
	              // Reads the new raw contact's id from the end of the returned URI, and the data
	              // rows below use it to link to it.
	              long rawContactId = ContentUris.parseId(rawContactUri);
	              if(!"".equals(nom)){
	                  values.clear();
	                  values.put(Data.RAW_CONTACT_ID, rawContactId);
	                  values.put(Data.MIMETYPE,

	        StructuredName.CONTENT_ITEM_TYPE);
	                  values.put(StructuredName.GIVEN_NAME, nom);
	                  getContentResolver().insert(Data.CONTENT_URI, values);
	              }
	              if(!"".equals(tele)){
	                  values.clear();
	                  values.put(Data.RAW_CONTACT_ID, rawContactId);
	                  values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
	                  values.put(Phone.NUMBER, tele);
	                  values.put(Phone.TYPE, Phone.TYPE_MOBILE);
	                  getContentResolver().insert(Data.CONTENT_URI, values);
	              }
	              result = true;
	              } catch (Exception e) {
	                  e.printStackTrace();
	                  result = false;
	              }
	              return result;

	}
	
}
