/*
 * Records messages in the history table and answers conversation queries over it. Most reads and
 * deletes filter on uid = Shared.iUid, so that field must hold the current user before they run,
 * while saveHistory and getChatUsers take the uid as a parameter. The reply queries look only at
 * type 'r' rows and getChatUsers only at type 's' rows. read starts at whatever the caller stores
 * and is set to 1 by updateSeen.
 */
package com.ralvelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvelin.common.Shared;

public class History extends SQLiteOpenHelper {
	private static final String sDatabase = "database.sqlite";
	private static final int iVersion = 1;

	/**
	 * The from and to column names are in square brackets because FROM and TO are SQL keywords,
	 * and SQLite accepts brackets as identifier quotes.
	 */
	public static final String sTable = "history", sFrom = "[from]",
			sTo = "[to]", sDate = "date", sTime = "time", sType = "type",
			sMessage = "message", sRead = "read", sId = "id";

	public History(Context context) {
		super(context, sDatabase, null, iVersion);
	}

	public void onCreate(SQLiteDatabase database) {
	}

	public void onUpgrade(SQLiteDatabase database, int iOldVersion,
			int iNewVersion) {
	}

	public boolean saveHistory(String from, String to, String message,
			String date, String time, String type, int read, int iUid) {
		boolean status = false;
		SQLiteDatabase database = getWritableDatabase();
		try {
			ContentValues content = new ContentValues();
			content.put(sFrom, from);
			content.put(sTo, to);
			content.put(sMessage, message);
			content.put(sDate, date);
			content.put(sTime, time);
			content.put(sType, type);
			content.put(sRead, read);
			content.put("uid", iUid);
			database.insert(sTable, null, content);
			status = true;
		} catch (Exception ex) {
		}
		return status;
	}

	/**
	 * Sets read = 1 on every row from that sender for the current user and writes the from value
	 * back unchanged; it returns false only when an exception is thrown.
	 */
	public boolean updateSeen(String from) {
		boolean status = true;
		SQLiteDatabase database = getWritableDatabase();
		try {
			ContentValues content = new ContentValues();
			content.put(sFrom, from);
			content.put(sRead, 1);
			database.update(sTable, content, sFrom + " = ? AND uid = "+ Shared.iUid, new String[] { from });
		} catch (Exception ex) {
			status = false;
		}
		return status;
	}

	/**
	 * Counts unread type 'r' rows from the sender and returns the number as text, for example "3";
	 * an empty string means the query failed.
	 */
	public String getRepliesCount(String from) {
		String count = "";
		SQLiteDatabase database = getReadableDatabase();
		try {
			Cursor cur = database.rawQuery("SELECT count(*) FROM " + sTable
					+ " WHERE "+sFrom+" = ? AND "+sType+" = 'r' AND "+sRead+" = 0 AND uid = "+ Shared.iUid, new String[] { from });
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					count = cur.getString(0);
				}
				cur.close();
			}
		} catch (Exception ex) {
		}
		return count;
	}
	
	/**
	 * Returns true when any row has this to value; unlike the other lookups, this one has no uid
	 * filter.
	 */
	public boolean isChatStarted(String to){
		boolean status = false;
		SQLiteDatabase database = getReadableDatabase();
		Cursor cur = null;
		try {
			cur = database.rawQuery("SELECT "+sTo+" FROM "+sTable+ " where "+sTo + " = ?", new String[] { to });
			cur.moveToFirst();
			if (cur.getCount() > 0) 
				status = true;
		} catch (Exception ex) {
		} finally {
			cur.close();
		}
		return status;
	}

	/**
	 * Returns the message of the type 'r' row with the highest id from this sender, or an empty
	 * string if there is none; date and time are selected, but only column 0 is read.
	 */
	public String getLastReply(String from) {
		String msg = "";
		SQLiteDatabase database = getReadableDatabase();
		try {
			Cursor cur = database.rawQuery("SELECT "+sMessage+", "+sDate+", "+sTime+" FROM "+sTable+" WHERE "+sFrom+" = ? AND "+sType+" = 'r' AND uid = "
							+ Shared.iUid+" ORDER BY "+sId+" DESC Limit 1", new String[] { from });
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					msg = cur.getString(0);
				}
				cur.close();
			}
		} catch (Exception ex) {
		}
		return msg;
	}

	/**
	 * Works like getLastReply but only on unread rows; it fetches every match in descending id
	 * order and reads only the first one.
	 */
	public String getLastUnSeenReply(String from) {
		String msg = "";
		SQLiteDatabase database = getReadableDatabase();
		try {
			Cursor cur = database.rawQuery("SELECT "+sMessage+", "+sDate+", "+sTime+" FROM "+sTable+" WHERE "+sFrom+" = ? AND "+sType+" = 'r' AND "+sRead+" = 0 AND uid = "
							+ Shared.iUid+" ORDER BY id DESC", new String[] { from });
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					msg = cur.getString(0);
				}
				cur.close();
			}
		} catch (Exception ex) {
		}
		return msg;
	}

	/**
	 * Returns each distinct to value among this uid's type 's' rows, so each recipient appears
	 * once.
	 */
	public Cursor getChatUsers(String uid) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor cur = null;
		try {
			cur = database.rawQuery("SELECT distinct "+sTo+" FROM "+sTable+" where uid = ? AND "+sType+" = 's' order by "+sRead+" asc", new String[] { uid });
		} catch (Exception ex) {
		}
		return cur;
	}

	/**
	 * Returns both sides of a conversation, rows from or to the given party, ordered by id.
	 */
	public Cursor getReplies(String from) {
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		try {
			c = database.query(sTable, new String[] { sFrom, sTo, sMessage, sDate, sTime, sType }, "("+sFrom+"=? OR "+sTo+"=?) AND uid="+ Shared.iUid, new String[] { (from), (from) }, null, null, sId);
		} catch (Exception ex) {
		}
		return c;
	}

	public boolean clearAllHistory() {
		boolean status = false;
		SQLiteDatabase database = getWritableDatabase();
		try {
			database.delete(sTable, null, null);
			status = true;
		} catch (Exception ex) {
		}
		return status;
	}

	/**
	 * Runs two deletes, first rows sent to the party and then rows from it; if the first one
	 * throws, the second never runs and false is returned.
	 */
	public boolean clearHistory(String to) {
		boolean status = true;
		SQLiteDatabase database = getWritableDatabase();
		try {
			database.delete(sTable, sTo+" = ? AND uid = "+ Shared.iUid, new String[] { to });
			database.delete(sTable, sFrom+" = ? AND uid = "+ Shared.iUid, new String[] { to });
		} catch (Exception ex) {
			status = false;
		}
		return status;
	}
}
