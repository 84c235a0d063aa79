/*
 * Loads the device contacts on a background thread, computes each contact's uppercase pinyin
 * initial, sorts them, and shows them in a list with a letter header on the first row of each
 * initial. A touch on the alphabet bar scrolls to the first row of that letter through mLetterMap.
 * That map is built off the UI thread by generateLetterMap and also updated by the adapter while
 * rows are bound. Tapping a row returns the chosen Contact as the activity result and finishes.
 */
package com.cloud.ls.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cloud.R;
import com.cloud.ls.api.ContactReader;
import com.cloud.ls.bean.Contact;
import com.cloud.ls.ui.BaseActivity;
import com.cloud.ls.ui.view.AlphabetScrollBar;
import com.cloud.ls.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ContactsImportActivity extends BaseActivity{
	private AlphabetScrollBar sb_alphabet;
	private TextView tv_letter;
	private ListView lv_contact;
	private Button btn_back;
	private ProgressBar progress_bar;
	/**
	 * Maps an initial letter to the list position of its first contact. It is volatile because it
	 * is replaced on the background thread and read on the UI thread.
	 */
	private volatile HashMap<String, Integer> mLetterMap = new HashMap<String, Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_import);
		initView();
		readSIMContact();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back;
		// The back key uses the same finish animation as btn_back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			back = true;
		} else{
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}
	
	private void initView(){
		sb_alphabet = (AlphabetScrollBar)findViewById(R.id.alphabetscrollbar);
		tv_letter = (TextView)findViewById(R.id.pb_letter_notice);
		lv_contact = (ListView)findViewById(R.id.lv_contact);
		btn_back = (Button)findViewById(R.id.btn_back);
		progress_bar = (ProgressBar)findViewById(R.id.progress);
		
		sb_alphabet.setTextView(tv_letter);
		sb_alphabet.setOnTouchBarListener(new ScrollBarListener());
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
			}
		});
	}
	
	private void readSIMContact() {
		new AsyncTask<Object, Void, ArrayList<Contact>>(){

			@Override
			protected ArrayList<Contact> doInBackground(Object... arg0) {
				ArrayList<Contact> contactList = ContactReader.read(ContactsImportActivity.this);
			
				// The firstLetter field is stored on each contact, but the headers and the map
				// below recompute the initial from the name.
				int size = contactList.size();
				
				for(int i = 0; i < size; i++){
					contactList.get(i).firstLetter = PinyinUtils.getPingYin(contactList.get(i).name).substring(0, 1).toUpperCase();
				}
				
				// Sorting happens inside generateLetterMap using Contact's natural ordering, so
				// the list returned and shown to the user is in that sorted order.
				generateLetterMap(contactList);
				return contactList;
			}

			@Override
			protected void onPostExecute(ArrayList<Contact> contactList) {
				super.onPostExecute(contactList);
				// onPostExecute runs on the UI thread, so the progress bar and the adapter can be
				// changed here.
				progress_bar.setVisibility(View.GONE);
				lv_contact.setAdapter(new ContactsAdapter(ContactsImportActivity.this, contactList));
			}
		} .execute();
	}
	
	class ContactsAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private ArrayList<Contact> mContactList;
		
		public ContactsAdapter(Context context, ArrayList<Contact> contacts){
			mInflater = LayoutInflater.from(context);
			mContactList = contacts;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.address_book_item, parent, false);
				holder = new ViewHolder();
				
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_department = (TextView)convertView.findViewById(R.id.tv_number);
				holder.tv_letter = (TextView)convertView.findViewById(R.id.pb_item_LetterTag);
				
				holder.iv_head = (ImageView)convertView.findViewById(R.id.iv_head);
				convertView.setTag(holder);
			} else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Contact contact = mContactList.get(position);
			holder.tv_name.setText(contact.name);
			holder.tv_department.setText(contact.mobilePhone);
			
				
			// A header shows when this row's initial differs from the previous row's. For initials
			// A, A, B, headers appear on rows 0 and 2, and the map gets A→0 and B→2, the same
			// values generateLetterMap computed for the sorted list.
			String firstLetter = PinyinUtils.getPingYin(contact.name).substring(0, 1).toUpperCase();
			if(position == 0){
				holder.tv_letter.setVisibility(View.VISIBLE);
				holder.tv_letter.setText(firstLetter);
				mLetterMap.put(firstLetter, Integer.valueOf(0));
			} else {
				String firstLetterPre = PinyinUtils.getPingYin(mContactList.get(position-1).name).substring(0, 1).toUpperCase();
				
				if(firstLetter.equals(firstLetterPre)){
					holder.tv_letter.setVisibility(View.GONE);
				} else {
					holder.tv_letter.setVisibility(View.VISIBLE);
					holder.tv_letter.setText(firstLetter);
					mLetterMap.put(firstLetter, Integer.valueOf(position));
				}
			}
			
			// The listener is set again on every bind so that a recycled row returns the contact
			// it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("Contact", contact);
					intent.putExtras(bundle);
					// The caller receives the chosen contact under the Bundle key "Contact" with
					// RESULT_OK.
					setResult(RESULT_OK, intent);
					finish();
					overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
				}
			});
			
			return convertView;
		}
		
	}
	
	private class ScrollBarListener implements AlphabetScrollBar.OnTouchBarListener{
		@Override
		public void onTouch(String letter) {
			// Letters that no contact starts with are ignored, and the list does not move.
			if(mLetterMap.containsKey(letter)){
				int position = mLetterMap.get(letter);
				lv_contact.setSelection(position);
			}
		}
	}
	
	/**
	 * Builds a fresh map locally and assigns it at the end, so readers see either the old map or
	 * the complete new one. Only the first index of each run of equal initials is stored.
	 */
	private void generateLetterMap(ArrayList<Contact> contactList){
		HashMap<String, Integer> letterMap = new HashMap<String, Integer>();
		Collections.sort(contactList);
		String firstLetterPre;
		String firstLetter;
		int size = contactList.size();
		for(int i = 0; i < size; i++){
			firstLetter = PinyinUtils.getPingYin(contactList.get(i).name).substring(0, 1).toUpperCase();
			if(i == 0){
				letterMap.put(firstLetter, Integer.valueOf(0));
			} else {
				firstLetterPre = PinyinUtils.getPingYin(contactList.get(i-1).name).substring(0, 1).toUpperCase();
				if(!firstLetter.equals(firstLetterPre)){
					letterMap.put(firstLetter, Integer.valueOf(i));
				}
			}
		}
		mLetterMap = letterMap;
	}
	
	/**
	 * Caches a recycled row's child views so getView does not search for them again on every bind.
	 */
	static class ViewHolder{
		TextView tv_name;
		TextView tv_department;
		TextView tv_letter;
		ImageView iv_head;
	}
}
