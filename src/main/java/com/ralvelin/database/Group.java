/*
 * Stores group ids and names in the smsgroup table of the shared database.sqlite file and converts
 * between the two. Each direction of lookup returns a fallback, an empty string or 0, when nothing
 * matches. getAllGroups returns an open Cursor ordered by id, which the caller must close.
 */
package com.ralvelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Group extends SQLiteOpenHelper {
	private static final String sDatabase = "database.sqlite";
	private static final int iVersion = 1;

	public static final String sTable = "smsgroup", sName = "name", sId = "id";

	public Group(Context context) {
		super(context, sDatabase, null, iVersion);
	}

	public void onCreate(SQLiteDatabase database) {
	}

	public void onUpgrade(SQLiteDatabase database, int iOldVersion,
			int iNewVersion) {
	}

	public void addGroup(int id, String name) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues content = new ContentValues();
		try {
			content.put(sId, id);
			content.put(sName, name);
			database.insert(sTable, null, content);
		} catch (Exception ex) {
		}
	}

	/**
	 * If the query throws, c stays null, the null check skips the read, and the empty-string
	 * default is returned.
	 */
	public String getGroupName(String id) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		String g = "";
		try {
			c = database.query(sTable, new String[] { sName }, sId + "=?",
					new String[] { id }, null, null, null);
		} catch (Exception ex) {
		}
		if (c != null) {
			if (c.moveToFirst())
				g = c.getString(0);
			c.close();
		}
		return g;
	}

	/**
	 * Converts a name to an id, the reverse of getGroupName; it returns 0 when no group has that
	 * name and reads only the first match if names repeat.
	 */
	public int getGroupId(String name) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		int g = 0;
		try {
			c = database.query(sTable, new String[] { sId }, sName + "=?",
					new String[] { name }, null, null, null);
		} catch (Exception ex) {
		}
		if (c != null) {
			if (c.moveToFirst())
				g = c.getInt(0);
			c.close();
		}
		return g;
	}
	public void deleteAll() {
		SQLiteDatabase database = getWritableDatabase();
		try {
			database.delete(sTable, null, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns null instead of a cursor if the query throws.
	 */
	public Cursor getAllGroups() {
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		try {
			c = database.query(sTable, new String[] { sId, sName }, null, null,
					null, null, sId);
		} catch (Exception ex) {
		}
		return c;
	}
}
