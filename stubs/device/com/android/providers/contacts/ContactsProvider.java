/*
 * Stand-in for Android's contacts provider, which Robolectric lacks: it answers a phone row's URI,
 * as the contact picker hands it back, with that row's NUMBER, from the numbers its caller adds.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
	private final List<String> mNumbers = new ArrayList<String>();

	/** Adds a phone row and returns its URI. */
	public Uri addPhone(String number) {
		mNumbers.add(number);
		return ContentUris.withAppendedId(Phone.CONTENT_URI, mNumbers.size());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone._ID, Phone.NUMBER });
		long id = ContentUris.parseId(uri);
		if (id >= 1 && id <= mNumbers.size()) {
			cursor.addRow(new Object[] { id, mNumbers.get((int) id - 1) });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_ITEM_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
