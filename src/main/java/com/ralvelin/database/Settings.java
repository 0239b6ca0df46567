/*
 * Stores an integer setting per user in the settings table, whose user column is named user_id
 * rather than uid like the other tables.
 */
package com.ralvelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Settings extends SQLiteOpenHelper  {
	private static final String sDatabase = "database.sqlite";
	private static final int iVersion = 1;

	public static final String sTable = "settings", sSettings = "setting",
			sUid = "user_id";

	public Settings(Context context) {
		super(context, sDatabase, null, iVersion);
	}

	public void onCreate(SQLiteDatabase database) {
	}

	public void onUpgrade(SQLiteDatabase database, int iOldVersion,
			int iNewVersion) {
	}

	/**
	 * Uses insert and never update, so no existing row for this uid is changed by this call.
	 */
	public void saveSettings(int setting, int uid) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(sSettings, setting);
		c.put(sUid, uid);
		try {
			database.insert(sTable, null, c);
		} catch (Exception ex) {
		}
	}

	/**
	 * Removes every settings row stored under this uid.
	 */
	public void deleteSettings(int uid) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(sUid, uid);
		try {
			database.delete(sTable, sUid + "=?",
					new String[] { String.valueOf(uid) });
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the setting column of each row with this user_id; if the query throws, it prints the
	 * stack trace and returns null.
	 */
	public Cursor get(int uid) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		try {
			c = database.query(sTable, new String[] { sSettings }, sUid + "=?",
					new String[] { String.valueOf(uid) }, null, null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return c;
	}



}
