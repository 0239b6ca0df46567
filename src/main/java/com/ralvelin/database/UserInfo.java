/*
 * Holds user profile rows in the userinfo table. The columns are uid, cell, name, password and
 * quota, plus sms_length, r_quota, premium and total_sms, which are written as literal strings
 * instead of constants.
 */
package com.ralvelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserInfo extends SQLiteOpenHelper {
	private static final String sDatabase = "database.sqlite";
	private static final int iVersion = 1;

	public static final String sTable = "userinfo", sUId = "uid",
			sName = "name", sCell = "cell",
			sPassword = "password", sQuota = "quota";

	public UserInfo(Context context) {
		super(context, sDatabase, null, iVersion);
	}

	public void onCreate(SQLiteDatabase database) {
	}

	public void onUpgrade(SQLiteDatabase database, int iOldVersion,
			int iNewVersion) {
	}

	/**
	 * Parameter order differs from column order: cell comes before name, and rquota comes before
	 * smslength; total_sms is stored from a String.
	 */
	public void addUserInfo(int uid, 
			String cell, String password, String name, int quota, int rquota, int smslength, int premium, String tsms) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues content = new ContentValues();
		try {
			content.put(sUId, uid);
			content.put(sName, name);
			content.put(sCell, cell);
			content.put(sPassword,  password);
			content.put(sQuota, quota);
			content.put("sms_length", smslength);
			content.put("r_quota", rquota);
			content.put("premium", premium);
			content.put("total_sms", tsms);
			database.insert(sTable, null, content);
		} catch (Exception ex) {
		}
	}

	/**
	 * Passes no where clause, so the new quota is written to every row in the table.
	 */
	public void updateQuota(int quota) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues content = new ContentValues();
		try {
			content.put(sQuota, quota);
			database.update(sTable, content, null, null);
		} catch (Exception ex) {
		}
	}

	public void deleteAll() {
		SQLiteDatabase database = getWritableDatabase();
		try {
			database.delete(sTable, null, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Readers depend on this column order: 0 uid, 1 cell, 2 name, 3 password, 4 quota, 5
	 * sms_length, 6 r_quota, 7 premium, 8 total_sms; the result is null if the query throws.
	 */
	public Cursor getUserInfo() {
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		try {
			c = database.query(sTable, new String[] { sUId, sCell,sName,
					sPassword, sQuota, "sms_length", "r_quota", "premium", "total_sms" }, null, null, null, null, null);
		} catch (Exception ex) {
		}
		return c;
	}

}
