/*
 * Lets the user pick phone contacts and broadcasts the chosen ones as ExternalPersonnel to
 * receivers in this app. onCreate starts a background read of the device contacts and then, in
 * init, fills mContactList from the "Employee" extra. onPostExecute runs on the main thread only
 * after onCreate returns, so that list is complete when it is used to drop device contacts with
 * the same phone number. Rows are sorted and grouped under pinyin initials; mLetterMap maps each
 * initial to its first position so the alphabet bar can jump there. Checking a row adds the
 * contact to contactList and its id to mSelectedEmployeeIds; the done button broadcasts
 * contactList.
 */
package com.cloud.ls.ui.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloud.R;
import com.cloud.ls.api.ContactReader;
import com.cloud.ls.api.Popularize;
import com.cloud.ls.bean.Contact;
import com.cloud.ls.bean.ExternalPersonnel;
import com.cloud.ls.bean.ReturnInfo;
import com.cloud.ls.config.GlobalVar;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.AlphabetScrollBar;
import com.cloud.ls.ui.view.CustomProgressDialog;
import com.cloud.ls.util.GUIDCreator;
import com.cloud.ls.util.PinyinUtils;
import com.cloud.ls.util.SIMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class MailListAcitivty extends BaseActivity {
	
	private Button btn_search, btn_done;
	private EditText et_search_txt;
	private ListView lv_contact;
	private TextView tv_letter;
	private AlphabetScrollBar sb_alphabet;
	/**
	 * volatile because generateLetterMap replaces this map from the background thread while the
	 * alphabet bar reads it on the main thread; getView also adds entries as headers are drawn.
	 */
	private volatile HashMap<String, Integer> mLetterMap = new HashMap<String, Integer>();
	private Popularize mPopularize = new Popularize();
	/**
	 * Holds the checked contacts, and it is what the done button broadcasts.
	 */
	private ArrayList<Contact> contactList = new ArrayList<Contact>();
	/**
	 * People passed in through the intent; used only to hide device contacts whose number equals
	 * one of theirs.
	 */
	private ArrayList<Contact> mContactList = new ArrayList<Contact>();
	/**
	 * Ids of checked rows; getView restores checkbox state from it after recycling, and its size
	 * is the count shown on the done button.
	 */
	private ArrayList<String> mSelectedEmployeeIds = new ArrayList<String>();
	private ArrayList<ExternalPersonnel> mPersonnelList;
	HashSet<String> employeeIds = new HashSet<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_list);
		initView();
		readSIMContact();
		init();
	}
	
	public void onResume() {
		super.onResume();
		// Recreates the progress dialog if it was cleared while the activity was in the
		// background.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = CustomProgressDialog.createDialog(this);
		}
	}
	
	private void initView() {
		sb_alphabet = (AlphabetScrollBar) findViewById(R.id.alphabetscrollbar);
		tv_letter = (TextView) findViewById(R.id.pb_letter_notice);
		lv_contact = (ListView) findViewById(R.id.lv_contact);
		btn_back = (Button) findViewById(R.id.btn_back);
		progress_bar = (ProgressBar) this.findViewById(R.id.progress);
		btn_search = (Button) findViewById(R.id.btn_search);
		et_search_txt = (EditText) findViewById(R.id.et_search_txt);
		btn_done = (Button) findViewById(R.id.btn_add);
		mCustomProgressDialog = CustomProgressDialog.createDialog(this);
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
				// Lists the name matches followed by the number matches, keeping the checked
				// contacts. A contact matching both appears twice.
				ArrayList<Contact> selected = new ArrayList<Contact>(contactList);
				// The two query helpers append to contactList, so the checked contacts are saved
				// first and put back after the results have been copied out.
				contactList.clear();
				getFuzzyQueryByName(key);
				getFuzzyQueryByNumber(key);
				ArrayList<Contact> results = new ArrayList<Contact>(contactList);
				for (Contact c : results) {
					// Search hits get new ids, so none of them matches an id already in
					// mSelectedEmployeeIds; they all start unchecked.
					c.id = GUIDCreator.generate();
				}
				contactList.clear();
				contactList.addAll(selected);
				lv_contact.setAdapter(new ContactsAdapter(MailListAcitivty.this, results));
			}
		});
		
		btn_done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();  
				intent.setAction("android.intent.action.personnel"); 
				// Restricting the package keeps this broadcast inside the app.
				intent.setPackage(getPackageName());
				
				mPersonnelList = new ArrayList<ExternalPersonnel>();
				ExternalPersonnel el;
				for (int i = 0; i<contactList.size(); i++) {
					el = new ExternalPersonnel();
					// ID carries the id generated on this screen, not an id from the contacts
					// provider.
					el.ID = contactList.get(i).id;
					el.Name = contactList.get(i).name;
					el.Tel = contactList.get(i).mobilePhone;
					mPersonnelList.add(el);
				}
				
				Bundle bundle =new Bundle();
				bundle.putSerializable("Employee",mPersonnelList);
				
				intent.putExtras(bundle);
				// "Size" repeats the list length so a receiver can read the count without
				// deserializing the list.
				intent.putExtra("Size",mPersonnelList.size());        
				sendBroadcast(intent);      
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	private void init() {
		ArrayList<ExternalPersonnel> contact = new  ArrayList<ExternalPersonnel>();
		// The caller must supply the "Employee" extra; a null list would throw at size().
		contact = (ArrayList<ExternalPersonnel>)getIntent().getSerializableExtra("Employee");
		for (int i= 0;i<contact.size();i++) {
			Contact ct = new Contact();
			ct.id = contact.get(i).ID;
			ct.name = contact.get(i).Name;
			ct.mobilePhone = contact.get(i).Tel;
			// Only entries whose Tel fully matches the mobile-number pattern go into mContactList;
			// the rest play no part in the duplicate filtering.
			if(ct.mobilePhone.matches("^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$")){
				mContactList.add(ct);
				GlobalVar.logger.d(ct.mobilePhone);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private ArrayList<Contact> getFuzzyQueryByName(String key) {
		
		StringBuilder buf = new StringBuilder();
		
		ContentResolver cr = this.getContentResolver();
		String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };
		String where = Phone.DISPLAY_NAME + " like ?";
		Cursor cursor = cr.query(Phone.CONTENT_URI, projection, where, new String[] { "%" + key + "%" }, null);
		
		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			String name = cursor.getString(0);
			String number = cursor.getString(1);
			buf.append(name + " (").append(number + ")").append("\r\n");
			contact.name = name;
			contact.mobilePhone = number;
			contactList.add(contact);
		}
		
		cursor.close();
		
		String result = buf.toString();
		
		if (result.isEmpty()) {
		} else {
			
		}   
		return contactList;
	}
	
	@SuppressLint("NewApi")
	private ArrayList<Contact> getFuzzyQueryByNumber(String key) {
		
		StringBuilder buf = new StringBuilder();
		
		ContentResolver cr = this.getContentResolver();
		String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };
		String where = Phone.NUMBER + " like ?";
		Cursor cursor = cr.query(Phone.CONTENT_URI, projection, where, new String[] { "%" + key + "%" }, null);
		
		while (cursor.moveToNext()) {
			Contact contact = new Contact();
			String name = cursor.getString(0);
			String number = cursor.getString(1);
			buf.append(name + " (").append(number + ")").append("\r\n");
			contact.name = name;
			contact.mobilePhone = number;
			contactList.add(contact);
		}
		
		cursor.close();
		
		String result = buf.toString();
		
		if (result.isEmpty()) {
		} else {
			
		}   
		return contactList;
	}
	
	private void readSIMContact() {
		if (!SIMUtil.isCanUse(this)) {
			 Toast.makeText(this, R.string.toast_sim_invalied, Toast.LENGTH_SHORT).show();
		} else {
			new AsyncTask<Object, Void, ArrayList<Contact>>() {
				@Override
				protected ArrayList<Contact> doInBackground(Object... params) {
					ArrayList<Contact> contactList = ContactReader.read(MailListAcitivty.this);
					int size = contactList.size();
					for (int i = 0; i < size; i++) {
						// firstLetter is the upper-cased first character of the name's pinyin; ids
						// are generated once per load, so a selection id stays valid only while
						// this screen exists.
						contactList.get(i).firstLetter = PinyinUtils.getPingYin(contactList.get(i).name).substring(0, 1).toUpperCase();
						contactList.get(i).id = GUIDCreator.generate();
					}
					// Runs off the main thread; it sorts the list in place by Contact's natural
					// order and publishes a new letter map.
					generateLetterMap(contactList);
					return contactList;
				}
				
				@Override
				protected void onPostExecute(ArrayList<Contact> contactList) {
					super.onPostExecute(contactList);
					progress_bar.setVisibility(View.GONE);
					// Drops each device contact whose mobilePhone string equals one passed in; the
					// comparison is on exact text, so "138 0013 8000" and "13800138000" count as
					// different. The letter map is rebuilt afterwards because each removal shifts
					// later positions down by one.
					if(mContactList.size()!=0){
						for (Iterator<Contact> it = contactList.iterator();it.hasNext();){
						Contact simContact = it.next();
						for (int i = 0; i < mContactList.size(); i++) {
							if(simContact.mobilePhone.equals(mContactList.get(i).mobilePhone)) {
								it.remove();
								break;
							}
						}
						}
						generateLetterMap(contactList);
					}
					lv_contact.setAdapter(new ContactsAdapter(MailListAcitivty.this, contactList));
				}
			}.execute();
		}
	}
	
	@SuppressLint("DefaultLocale")
	class ContactsAdapter extends BaseAdapter {  
        private LayoutInflater mInflater;  
        private ArrayList<Contact> mEmployeeList;
        
        public ContactsAdapter(Context context, ArrayList<Contact> employees) {
        	mInflater = LayoutInflater.from(context);
        	mEmployeeList = employees;
        }
        
        public ArrayList<String> getSelectedEmployee() {
			for (Contact contact : mEmployeeList) {
				if (contact.id == null) {
					
				}
			}
			return mSelectedEmployeeIds;
		}
        
        public int getCount() {  
            return mEmployeeList.size();  
        }  

        public Object getItem(int position) {  
            return mEmployeeList.get(position);  
        }  

        public long getItemId(int position) {  
            return position;  
        }  

        public View getView(int position, View convertView, ViewGroup parent) {    
        	ViewHolder holder;
            if (convertView == null) {    
                convertView = mInflater.inflate(R.layout.mail_list_item, parent, false);    
                holder = new ViewHolder();    
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                holder.tv_letter = (TextView) convertView.findViewById(R.id.pb_item_LetterTag);
                holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(holder);    
            } else {    
                holder = (ViewHolder) convertView.getTag();    
            }   
            final Contact emp = mEmployeeList.get(position);    
            holder.tv_name.setText(emp.name);
            holder.tv_number.setText(emp.mobilePhone);
            // This listener runs after the click has already toggled the box, so isChecked reports
            // the new state.
            holder.cb_select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						mSelectedEmployeeIds.add(emp.id);
						contactList.add(emp);
					} else {
						mSelectedEmployeeIds.remove(emp.id);
						contactList.remove(emp);
					}
					int number = mSelectedEmployeeIds.size();
					if (number > 0) {
						btn_done.setText(getResources().getString(R.string.btn_done) + "(" + number + ")");
					} else {
						btn_done.setText(getResources().getString(R.string.btn_done));
					}
				}
			});
            // The box is cleared and then set only when this contact's id was checked, because a
            // recycled view keeps its old state.
            holder.cb_select.setChecked(false);
            if (mSelectedEmployeeIds.contains(emp.id)) {
				holder.cb_select.setChecked(true);
			}
            // A letter header is shown only when the initial differs from the previous row's
            // initial. The position is also written into mLetterMap, which covers search results
            // that generateLetterMap never indexed.
            String firstLetter = PinyinUtils.getPingYin(emp.name).substring(0, 1).toUpperCase();
            if (position == 0) {
            	holder.tv_letter.setVisibility(View.VISIBLE);
            	holder.tv_letter.setText(firstLetter);
            	mLetterMap.put(firstLetter, 0);
            } else {
            	String firstLetterPre = PinyinUtils.getPingYin(mEmployeeList.get(position - 1).name).substring(0, 1).toUpperCase();
            	if (firstLetter.equals(firstLetterPre)) {
            		holder.tv_letter.setVisibility(View.GONE);
            	} else {
            		holder.tv_letter.setVisibility(View.VISIBLE);
                	holder.tv_letter.setText(firstLetter);
                	mLetterMap.put(firstLetter, position);
            	}
            }
            final CheckBox cb = holder.cb_select;
            // A tap on the row reads the state before changing it, so the branches are the reverse
            // of the checkbox listener's; both keep contactList and mSelectedEmployeeIds in step.
            convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					    if (cb.isChecked()) {
					    	mSelectedEmployeeIds.remove(emp.id);
					    	contactList.remove(emp);
					    	cb.setChecked(false);
					    } else {
					    	mSelectedEmployeeIds.add(emp.id);
					    	contactList.add(emp);
					    	cb.setChecked(true);
					    }
				    
					// With three checked ids the button reads the done label followed by "(3)";
					// with none it shows the plain label.
					int number = mSelectedEmployeeIds.size();
					if (number > 0) {
						btn_done.setText(getResources().getString(R.string.btn_done) + "(" + number + ")");
					} else {
						btn_done.setText(getResources().getString(R.string.btn_done));
					}
			    }
			});
            return convertView;    
        }    
    }  
	
	static class ViewHolder {    
        TextView tv_name;    
        TextView tv_number;
        TextView tv_letter;
        ImageView iv_head;
        CheckBox cb_select;
    } 
	
	class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener {
		
		@Override
		public void onTouch(String letter) {
			if (mLetterMap.containsKey(letter)) {
				int position = mLetterMap.get(letter);
				lv_contact.setSelection(position);
			}
		}
	}
	/**
	 * 获取字母表
	 * @param customerList
	 */
	private void generateLetterMap(ArrayList<Contact> customerList) {
		// The map is built fully before the field is swapped, so a reader never sees it half
		// filled. Example: sorted initials A, A, B, D give {A:0, B:2, D:3}.
		HashMap<String, Integer> letterMap = new HashMap<String, Integer>();
		Collections.sort(customerList);
		int size = customerList.size();
		for (int i = 0; i < size; i++) {
			String firstLetter = PinyinUtils.getPingYin(customerList.get(i).name).substring(0, 1).toUpperCase();
			if (i == 0) {
				letterMap.put(firstLetter, 0);
			} else {
				String firstLetterPre = PinyinUtils.getPingYin(customerList.get(i - 1).name).substring(0, 1).toUpperCase();
				if (!firstLetter.equals(firstLetterPre)) {
					letterMap.put(firstLetter, i);
				}
			}
		}
		mLetterMap = letterMap;
	}
	
	@SuppressLint("UnlocalizedSms")
	private void popularize(final Contact contact) {
		mCustomProgressDialog.show();
		new AsyncTask<Object, Void, String>() {
			
			int count = 0;
			
			@Override
			protected String doInBackground(Object... params) {
				String result = null;
				// count++ compares before incrementing, so at most TRY_CONNECT_COUNT attempts are
				// made. Example: a limit of 3 runs attempts with count 0, 1 and 2, stopping at the
				// first non-null result.
				while (count ++ < GlobalVar.TRY_CONNECT_COUNT) {
					result = mPopularize.popularize(contact.mobilePhone.trim().replace(" ", "").replace("-", ""), 
							contact.name, mEntId, mEntUserId);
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
				if (result == null) {
					Toast.makeText(MailListAcitivty.this, 
							MailListAcitivty.this.getResources().getString(R.string.alert_invite_fail), 
							Toast.LENGTH_SHORT).show();
				} else {
					ReturnInfo ri = mGson.fromJson(result, ReturnInfo.class);
					if (ri.IsError) {
						Toast.makeText(MailListAcitivty.this, ri.ErrorInfo, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MailListAcitivty.this, 
								MailListAcitivty.this.getResources().getString(R.string.alert_invite_ok), 
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}
}
