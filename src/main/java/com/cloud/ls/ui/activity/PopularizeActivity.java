/*
 * Shows the phone's contacts in a list indexed by letter and invites a chosen contact to the
 * service by sending a request to the server, then an SMS. onCreate wires the views, then loads
 * the contacts on a background thread, where they are sorted and mLetterMap is built to map each
 * first letter to the first row that has it. The adapter draws a letter header wherever the letter
 * changes and also writes into mLetterMap, which the alphabet bar reads to jump through the list.
 * A tapped row goes through getEmployeeByTel before popularize, while a number typed in
 * InviteFriendAddActivity comes back through onActivityResult and goes straight to popularize.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.ContactReader;
import com.cloud.ls.api.GetEmployeeByTel;
import com.cloud.ls.api.Popularize;
import com.cloud.ls.bean.Contact;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.listener.OnJSONObjectListener;
import com.cloud.ls.ui.view.AlphabetScrollBar;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.DialogUtils;
import com.cloud.ls.util.PinyinUtils;
import com.cloud.ls.util.SIMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;

public class PopularizeActivity extends BaseActivity {

	/**
	 * Request code for InviteFriendAddActivity; onActivityResult acts only when the result carries
	 * this code.
	 */
	private static final int INVITE_FRIENDS_TO_USE = 1;
	private AlphabetScrollBar sb_alphabet;
	private TextView tv_letter;
	private ListView lv_contact;
	private Button btn_search;
	private Button btn_add;
	private EditText et_search_txt;

	/**
	 * Replaced by generateLetterMap on a background thread and by the search handler, written by
	 * getView and read by ScrollBarListener on the UI thread; volatile makes each new map
	 * reference visible across those threads.
	 */
	private volatile HashMap<String, Integer> mLetterMap = new HashMap<String, Integer>();
	private Popularize mPopularize = new Popularize();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored; only RESULT_OK reads the "Number" and "Name"
		// extras that InviteFriendAddActivity returns.
		if (resultCode == RESULT_OK) {
			// Built before the switch so that the OK listener below can capture it and hand it to
			// popularize once the user confirms.
			Contact contact = new Contact();
			switch (requestCode) {
			case INVITE_FRIENDS_TO_USE:
				String unmber = data.getStringExtra("Number");
				String name = data.getStringExtra("Name");
				contact.mobilePhone = unmber;
				contact.name = name;
				String alertTitle = new StringBuilder(getResources().
						getString(R.string.alert_invite_1)).
						append(contact.name).
						append("(").
						append(contact.mobilePhone).
						append(")").
						append(getResources().
								getString(R.string.alert_invite_2)).
						toString(); 
				DialogUtils.getAlertDialog(PopularizeActivity.this, true).
				setTitle(getResources().getString(R.string.title_alert)).
				setMessage(alertTitle).
				setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Manual entries skip the getEmployeeByTel check that tapped list rows go
						// through.
						popularize(contact);
					}
				}).
				setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popularize);

		initView();
		// Must come after initView, because the loader's onPostExecute uses progress_bar and
		// lv_contact, which are assigned there.
		readSIMContact();
	
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private void initView() {
		sb_alphabet = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);
		tv_letter = (TextView) findViewById(R.id.pb_letter_notice);
		lv_contact = (ListView) findViewById(R.id.lv_contact);
		// btn_back and progress_bar are not declared in this class; the base activity supplies
		// them.
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) findViewById(R.id.progress);
		btn_search = (Button)findViewById(R.id.btn_search);
		et_search_txt = (EditText)findViewById(R.id.et_search_txt);
		btn_add = (Button)findViewById(R.id.btn_add);
		
		sb_alphabet.setTextView(tv_letter);
		sb_alphabet.setOnTouchBarListener(new ScrollBarListener());
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
		
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String key = et_search_txt.getText().toString();
				// The search reuses the contactList field, so it is cleared first; the list loaded
				// at startup is a separate local list and stays untouched.
				contactList.clear();
				// The old map holds positions in the full sorted list, which would be wrong for
				// the search results. The fresh map is filled by getView only as result rows are
				// drawn.
				mLetterMap = new HashMap<String, Integer>();
				// Name matches are appended first and number matches after them, and the results
				// are not sorted.
				getFuzzyQueryByName(key);
				getFuzzyQueryByNumber(key);
				lv_contact.setAdapter(new ContactsAdapter(PopularizeActivity.this, contactList));
			}
		});
		
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PopularizeActivity.this, InviteFriendAddActivity.class);
				// The chosen name and number arrive later in onActivityResult under this request
				// code.
				startActivityForResult(intent, INVITE_FRIENDS_TO_USE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		
	}
	
	/**
	 * 选择联系人界面List
	 */
	ArrayList<Contact> contactList = new ArrayList<Contact>(); 
	/**
	 * 姓名模糊查询
	 */
	@SuppressLint("NewApi")
	private ArrayList<Contact> getFuzzyQueryByName(String key)
	{
		StringBuilder sb = new StringBuilder();
		ContentResolver cr = getContentResolver();
		String[] projection = { 
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER
		}; 
		// The key is wrapped as "%key%" for a LIKE match on the display name, so an empty key
		// matches every phone row that has a name.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, 
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME +" like ?", new String[] { "%" + key + "%" }, null); 
		while (cursor.moveToNext()) { 
			Contact contact = new Contact();
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			sb.append(name + " (")
			.append(number + ")")
			.append("\r\n");
			contact.name = name;
			contact.mobilePhone = number;
			
		    contactList.add(contact);
		}
		cursor.close();
		if (sb.toString().isEmpty() == false) {
 		}
		// Returns the shared contactList field that it has just appended to; the search handler
		// ignores the return value and reads the field directly.
		return contactList;
	}
	
	/**
	 * 号码模糊查询
	 */
	@SuppressLint("NewApi")
	private ArrayList<Contact> getFuzzyQueryByNumber(String key)
	{
		StringBuilder sb = new StringBuilder();
		ContentResolver cr = getContentResolver();
		String[] projection = { 
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER
		}; 
		// Same query as getFuzzyQueryByName but matched against the stored number, so "138" finds
		// any number that contains those digits.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, 
				ContactsContract.CommonDataKinds.Phone.NUMBER +" like ?", new String[] { "%" + key + "%" }, null); 
		while (cursor.moveToNext()) { 
			Contact contact = new Contact();
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			sb.append(name + " (")
			.append(number + ")")
			.append("\r\n");
			contact.name = name;
			contact.mobilePhone = number;
		    contactList.add(contact);
		}
		cursor.close();
		if (sb.toString().isEmpty() == false) {
		}
		return contactList;
	}
	
	private void readSIMContact() {
		if (SIMUtil.isCanUse(this) == false) {
			// With no usable SIM nothing is loaded, so the list stays empty.
			Toast.makeText(this, R.string.toast_sim_invalied, Toast.LENGTH_SHORT).show();
		} else {
			new AsyncTask<Object, Void, ArrayList<Contact>>() {
	
				@Override
				protected ArrayList<Contact> doInBackground(Object... params) {
					// This local list shadows the contactList field, so the search results and the
					// full list are separate objects.
					ArrayList<Contact> contactList = ContactReader.read(PopularizeActivity.this);
					int size = contactList.size();
					for (int i=0; i<size; i++) {
						// The first character of the name's pinyin, upper-cased; a name whose
						// pinyin starts with "zhang" gets "Z".
						contactList.get(i).firstLetter = PinyinUtils.getPingYin(contactList.get(i).name).
								substring(0, 1).
								toUpperCase();
					}
					
					// Sorts contactList in place as well as building the map, so the list returned
					// to onPostExecute is already in display order.
					generateLetterMap(contactList);
					
					return contactList;
				}
	
				@Override
				protected void onPostExecute(ArrayList<Contact> contactList) {
					super.onPostExecute(contactList);
					// onPostExecute runs on the UI thread, so hiding the spinner and setting the
					// adapter is done here and not in doInBackground.
					progress_bar.setVisibility(View.GONE);
					lv_contact.setAdapter(new ContactsAdapter(PopularizeActivity.this, contactList));
				}
			}.execute();
		}
	}
	
	/**
	 * Sorts by Contact's own ordering, then records the index of the first entry of each run of
	 * equal pinyin first letters. Letters A, A, B, C, C give {A:0, B:2, C:3}.
	 */
	private void generateLetterMap(ArrayList<Contact> customerList) {
		HashMap<String, Integer> letterMap = new HashMap<String, Integer>();
		
		Collections.sort(customerList);
		String firstLetter;
		String firstLetterPre;
		int size = customerList.size();
		
		for (int i=0; i<size; i++) {
			firstLetter = PinyinUtils.getPingYin(customerList.get(i).name).
					substring(0, 1).
					toUpperCase();
			
			// The first row always starts a section, so it has no predecessor to compare with.
			if (i == 0) {
				letterMap.put(firstLetter, 0);
			} else {
				firstLetterPre = PinyinUtils.getPingYin(customerList.get(i - 1).name).
						substring(0, 1).
						toUpperCase();
				if (firstLetter.equals(firstLetterPre)) {
				} else {
					letterMap.put(firstLetter, i);
				}
			}
		}
		// The map is filled locally and then swapped in as one assignment, so readers never see a
		// half-built map.
		mLetterMap = letterMap;
	}
	
	class ContactsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<Contact> mContactList;

		public ContactsAdapter(Context context, ArrayList<Contact> contacts) {
			this.mInflater = LayoutInflater.from(context);
			this.mContactList = contacts;
		}

		@Override
		public int getCount() {
			return mContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return mContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the views cached in their ViewHolder tag instead of calling
			// findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.address_book_item, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				// Despite the holder field's name, this view is R.id.tv_number and shows the phone
				// number.
				holder.tv_department = (TextView) convertView.findViewById(R.id.tv_number);
				holder.tv_letter = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);
				holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Contact contact = mContactList.get(position);
			holder.tv_name.setText(contact.name);
			holder.tv_department.setText(contact.mobilePhone);
			
			String firstLetter = PinyinUtils.getPingYin(contact.name).
					substring(0, 1).
					toUpperCase();
			// The header letter is shown only on a row whose letter differs from the row above.
			// Recording that position here lets the alphabet bar work for search results, but only
			// for letters that have already been drawn.
			if (position == 0) {
				holder.tv_letter.setVisibility(View.VISIBLE);
				holder.tv_letter.setText(firstLetter);
				mLetterMap.put(firstLetter, 0);
			} else {
				String firstLetterPre = PinyinUtils.getPingYin(mContactList.get(position - 1).name).
						substring(0, 1).
						toUpperCase();
				if (firstLetter.equals(firstLetterPre)) {
					holder.tv_letter.setVisibility(View.GONE);
				} else {
					holder.tv_letter.setVisibility(View.VISIBLE);
					holder.tv_letter.setText(firstLetter);
					mLetterMap.put(firstLetter, position);
				}
			}
			
			// The listener is set again on every bind so that a recycled view captures the contact
			// now at this position, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String alertTitle = new StringBuilder(getResources().
							getString(R.string.alert_invite_1)).
							append(contact.name).
							append("(").
							append(contact.mobilePhone).
							append(")").
							append(getResources().
									getString(R.string.alert_invite_2)).
							toString(); 
					DialogUtils.getAlertDialog(PopularizeActivity.this, true).
					setTitle(getResources().getString(R.string.title_alert)).
					setMessage(alertTitle).
					setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The server check decides whether the invite goes ahead; see
							// getEmployeeByTel.
							getEmployeeByTel(contact);
						}
					}).
					setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}
			});

			return convertView;
		}
	}

	@SuppressLint("UnlocalizedSms")
	private void popularize(final Contact contact) {
		final CustomProgressDialog pDialog = CustomProgressDialog.createDialog(this);
		pDialog.show();
		
		new AsyncTask<Object, Void, String>() {
			// Each task instance keeps its own counter, so every invite starts with a fresh retry
			// budget.
			int count = 0;

			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// The post-increment allows at most TRY_CONNECT_COUNT calls. With 3, attempts run
				// at counts 0, 1 and 2, and a null result means "try again".
				while (this.count++ < GlobalVar.TRY_CONNECT_COUNT) {
					// The server gets the number with spaces and hyphens removed, so "138
					// 1234-5678" becomes "13812345678".
					result = mPopularize.popularize(contact.mobilePhone.trim().replace(" ", "").replace("-", ""), contact.name, mEntId, mEntUserId);
					if (result != null) {
						break;
					}
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pDialog.dismiss();
				Log.i("Yikuyiliao", "popularize=" + result);

				if (result == null) {
					Toast.makeText(PopularizeActivity.this, getResources().getString(R.string.alert_invite_fail), Toast.LENGTH_SHORT).show();
				} else {
					// A non-null result is parsed with the base activity's Gson into ReturnInfo.
					// IsError selects between showing ErrorInfo as a toast and treating the invite
					// as done.
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (ri.IsError) {
						Toast.makeText(PopularizeActivity.this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(PopularizeActivity.this, getResources().getString(R.string.alert_invite_ok), Toast.LENGTH_SHORT).show();
						SmsManager sms = SmsManager.getDefault();
						// On success, ErrorInfo is put into the SMS body, between the invited text
						// and the download text.
						StringBuilder sb = new StringBuilder(mName).
								append(getResources().getString(R.string.msg_invited)).
								append(ri.ErrorInfo).
								append(getResources().getString(R.string.msg_download_url));
						// divideMessage splits the text into parts that each fit one SMS, and each
						// part is then sent on its own.
						ArrayList<String> texts = sms.divideMessage(sb.toString());
						for (String text : texts) {
							// Here only spaces are removed from the number, so hyphens stay in the
							// destination address.
							sms.sendTextMessage(contact.mobilePhone.trim().replace(" ", ""), "", text, null, null);
						}
					}
				}
			}
		}.execute();
	}
	
	private void getEmployeeByTel(final Contact contact) {
		final CustomProgressDialog pDialog = CustomProgressDialog.createDialog(this);
		pDialog.show();
		
		GetEmployeeByTel employeeByTel = new GetEmployeeByTel(new OnJSONObjectListener() {
			@Override
			public void onResponse(JSONObject jsonObj) {
				// The progress dialog closes before any branch, so every response, including an
				// unknown code, dismisses it.
				pDialog.cancel();
				if (jsonObj == null) {
					toastMsg(R.string.alert_invite_fail);
				} else {
					// optInt gives 0 when "Code" is missing, so such a reply falls into the case
					// that goes on to popularize.
					int code = jsonObj.optInt("Code");
					switch (code) {
					// Codes 0 and 2 continue with the invite, code 1 shows the server's Message in
					// an alert with only an OK button, and any other code does nothing further.
					case 0:
					case 2:
						popularize(contact);
						break;
					case 1:

						String strTitle = mResources.getString(R.string.title_alert);
						String strMessage = jsonObj.optString("Message");
						String strOk  = mResources.getString(R.string.btn_ok);
						DialogUtils.getAlertDialog(PopularizeActivity.this, true)
								.setTitle(strTitle)
								.setMessage(strMessage)
								.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
						break;
					default:
						break;
					}
				}
			}
		});
		HashMap<String, Object> maps = new HashMap<String, Object>();
		// The number is sent as stored, without the space and hyphen stripping that popularize
		// applies.
		maps.put("tel", contact.mobilePhone);
		maps.put("entID", mEntId);
		employeeByTel.request(maps);
	}
	
	/**
	 * Cached row views held in each row's tag and used by getView on recycled rows.
	 */
	static class ViewHolder {
		ImageView iv_head;
		TextView tv_name;
		TextView tv_department;
		TextView tv_letter;
	}
		
	/**
	 * Jumps the list to the first row under the touched letter; letters with no entry in
	 * mLetterMap are ignored.
	 */
	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {
		@Override
		public void onTouch(String letter) {
			if (mLetterMap.containsKey(letter)) {
				int position = mLetterMap.get(letter);
				lv_contact.setSelection(position);
			}
		}
	}
}
