package com.cloud;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider in tests: raw contacts with a name and a number; inserts as the
 * ContactsContract data rows, queries of the phone numbers.
 */
public class PhoneBook extends ContentProvider {

	/** name, number per raw contact */
	public final List<String[]> people = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	public void add(String name, String number) {
		people.add(new String[] { name, number });
	}

	public int count(String number) {
		int n = 0;
		for (String[] p : people) {
			n += number.equals(p[1]) ? 1 : 0;
		}
		return n;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor c = new MatrixCursor(projection);
		for (int i = 0; i < people.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int k = 0; k < projection.length; k++) {
				String col = projection[k];
				row[k] = col.equals(Phone.DISPLAY_NAME) || col.equals("sort_key") ? people.get(i)[0]
						: col.equals(Phone.NUMBER) ? people.get(i)[1] : col.equals(Phone.LOOKUP_KEY) ? "k" + i : i + 1;
			}
			c.addRow(row);
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!uri.getPath().startsWith("/data")) {
			people.add(new String[2]);
			return ContentUris.withAppendedId(uri, people.size());
		}
		String[] p = people.get(values.getAsInteger(Data.RAW_CONTACT_ID) - 1);
		if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
			p[0] = values.getAsString(StructuredName.GIVEN_NAME);
		} else if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
			p[1] = values.getAsString(Phone.NUMBER);
		}
		return ContentUris.withAppendedId(uri, people.size());
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
