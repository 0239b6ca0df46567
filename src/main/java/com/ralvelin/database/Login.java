/*
 * Keeps stored login credentials, meaning name, password and uid, in the login table of the shared
 * database.sqlite file.
 */
package com.ralvelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Login extends SQLiteOpenHelper {
	private static final String sDatabase = "database.sqlite";
	private static final int iVersion = 1;

	public static final String sTable = "login", sUsername = "name",
			sPassword = "password", sUId = "uid";

	public Login(Context context) {
		super(context, sDatabase, null, iVersion);
	}

	public void onCreate(SQLiteDatabase database) {
	}

	public void onUpgrade(SQLiteDatabase database, int iOldVersion,
			int iNewVersion) {
	}

	/**
	 * Adds a new row each time; earlier rows stay until delete() clears them, and get() returns
	 * all of them.
	 */
	public void save(String name, String password, int uid) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(sUsername, name);
		c.put(sPassword, password);
		c.put(sUId, uid);
		try {
			database.insert(sTable, null, c);
		} catch (Exception ex) {
		}
	}

	/**
	 * Removes every row in the login table.
	 */
	public void delete() {
		SQLiteDatabase database = getWritableDatabase();
		try {
			database.delete(sTable, null, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the columns name, password and uid, in that order, for every row; if the query
	 * throws, it prints the stack trace and returns null.
	 */
	public Cursor get() {
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		try {
			c = database.query(sTable, new String[] { sUsername, sPassword,
					sUId }, null, null, null, null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return c;
	}
}
