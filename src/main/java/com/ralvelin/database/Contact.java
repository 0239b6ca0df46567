/*
 * Reads and writes the contacts table in the database.sqlite file, which every helper in this
 * package opens at version 1. Each method opens the database and runs one insert, update, delete
 * or query keyed on the cid or number column. Any exception is caught inside the method, so
 * callers never see one. Lookups by number return 0 or an empty string when no row matches, and
 * getContacts hands back an open Cursor that the caller must close.
 */
package com.ralvelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Contact extends SQLiteOpenHelper {
	private static final String sDatabase = "database.sqlite";
	private static final int iVersion = 1;

	public static final String sTable = "contacts", sName = "name",
			sNumber = "number", sId = "cid", sGId = "gid";

	public Contact(Context context) {
		super(context, sDatabase, null, iVersion);
	}

	/**
	 * Empty, so opening this helper adds no table to the file.
	 */
	public void onCreate(SQLiteDatabase database) {
	}

	public void onUpgrade(SQLiteDatabase database, int iOldVersion,
			int iNewVersion) {
	}

	public void deleteAll() {
		SQLiteDatabase database = getWritableDatabase();
		try { 
			database.delete(sTable, null, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns cid, name and number for each contact whose gid equals the argument, sorted by name,
	 * or null if the query throws.
	 */
	public Cursor getContacts(String gid) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		try {
			c = database.query(sTable, new String[] { sId, sName, sNumber },
					sGId+"=?", new String[] { gid }, null, null, sName);
		} catch (Exception ex) {
		}
		return c;
	}

	/**
	 * Returns the cid of the first row whose number matches, or 0 when none matches or the query
	 * throws.
	 */
	public int getContactsId(String number) {
		SQLiteDatabase database = getReadableDatabase();
		int id = 0;
		try {
			Cursor c = database.query(sTable, new String[] { sId },
					sNumber + "=?", new String[] { number }, null, null, null);
			if (c != null) {
				if (c.moveToFirst())
					id = c.getInt(0);
				c.close();
			}
		} catch (Exception ex) {
		}
		return id;
	}

	/**
	 * Does the same lookup as getContactsId but reads the name, falling back to an empty string.
	 */
	public String getName(String number) {
		String str = "";
		SQLiteDatabase database = getReadableDatabase();
		try {
			Cursor c = database.query(sTable, new String[] { sName },
					sNumber + "=?", new String[] { number }, null, null, null);
			if (c != null) {
				if (c.moveToFirst())
					str = c.getString(0);
				c.close();
			}
		} catch (Exception ex) {
		}
		return str;
	}

	public void deleteContact(String id) {
		SQLiteDatabase database = getWritableDatabase();
		try {
			database.delete(sTable, sId + "=?", new String[] { id });
		} catch (Exception ex) {
		}
	}

	public void addContact(int id, String name, String number, int gid) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues content = new ContentValues();
		try {
			content.put(sId, id);
			content.put(sName, name);
			content.put(sNumber, number);
			content.put(sGId, gid);
			database.insert(sTable, null, content);
		} catch (Exception ex) {
		}
	}

	/**
	 * Rewrites name, number and gid for each row with that cid; the cid itself is only the filter
	 * and is never changed.
	 */
	public void updateContact(String id, String name, String number, int gid) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues content = new ContentValues();
		try {
			content.put(sName, name);
			content.put(sNumber, number);
			content.put(sGId, gid);
			database.update(sTable, content, sId + "=?", new String[] { id });
		} catch (Exception ex) {
		}
	}
}
