/*
 * Tracks a count and a date per uid in the messages table. addMessages inserts a row for a uid,
 * and the update methods, get and deleteReplies all select rows by that uid. A row must therefore
 * be added before the updates have anything to change.
 */
package com.ralvelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Messages  extends SQLiteOpenHelper {
	private static final String sDatabase = "database.sqlite";
	private static final int iVersion = 1;

	public static final String sTable = "messages", sCurrDate = "cur_date",
			sCount = "_count", sUid = "uid";

	public Messages(Context context) {
		super(context, sDatabase, null, iVersion);
	}

	public void onCreate(SQLiteDatabase database) {
	}

	public void onUpgrade(SQLiteDatabase database, int iOldVersion,
			int iNewVersion) { 
	}

	public void addMessages(String currDate, int count, int uid) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(sCurrDate, currDate);
		c.put(sCount, count);
		c.put(sUid, uid);
		try {
			database.insert(sTable, null, c);
		} catch (Exception ex) {
		}
	}

	/**
	 * Overwrites both cur_date and _count for every row with this uid; uid is only the filter and
	 * is not written.
	 */
	public void updateMessages(String currDate, int count, int uid) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(sCurrDate, currDate);
		c.put(sCount, count);
		try {
			database.update(sTable, c, sUid + "=?",
					new String[] { String.valueOf(uid) });
		} catch (Exception ex) {
		}
	}

	/**
	 * Changes only _count and leaves the stored cur_date as it is.
	 */
	public void updateMessagesOnly(int count, int uid) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(sCount, count);
		try {
			database.update(sTable, c, sUid + "=?",
					new String[] { String.valueOf(uid) });
		} catch (Exception ex) {
		}
	}

	/**
	 * Column 0 is cur_date and column 1 is _count; if the query throws, it prints the stack trace
	 * and returns null.
	 */
	public Cursor get(int uid) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		try {
			c = database.query(sTable, new String[] { sCurrDate, sCount },
					sUid + "=?", new String[] { String.valueOf(uid) }, null,
					null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return c;
	}
 
	/**
	 * Deletes every row for this uid from the messages table, not from replies.
	 */
	public void deleteReplies(int uid) {
		SQLiteDatabase database = getWritableDatabase();
		try {
			database.delete(sTable, sUid + "=?",
					new String[] { String.valueOf(uid) });
		} catch (Exception ex) {
		}
	}
}
