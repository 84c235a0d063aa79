package com.cloud.ls.api;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.cloud.ls.bean.Contact;
import com.cloud.ls.ui.BaseActivity;

import java.util.ArrayList;

/**
 * 读取手机通讯录: reads the phone's contacts through the Android contacts provider.
 */
public class ContactReader {

	/**
	 * One Contact per phone number, in display-name order: id is the provider's contact id, name
	 * the display name, mobilePhone the number as stored (the same text the screens' own name and
	 * number searches return). firstLetter is left for the caller. Needs READ_CONTACTS; blocks, so
	 * call it off the main thread.
	 */
	public static ArrayList<Contact> read(BaseActivity activity) {
		ArrayList<Contact> contactList = new ArrayList<Contact>();
		ContentResolver cr = activity.getContentResolver();
		String[] projection = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };
		Cursor cursor = cr.query(Phone.CONTENT_URI, projection, null, null, Phone.DISPLAY_NAME);
		if (cursor == null) {
			return contactList;
		}
		try {
			while (cursor.moveToNext()) {
				Contact contact = new Contact();
				contact.id = cursor.getString(0);
				contact.name = cursor.getString(1);
				contact.mobilePhone = cursor.getString(2);
				contactList.add(contact);
			}
		} finally {
			cursor.close();
		}
		return contactList;
	}
}
