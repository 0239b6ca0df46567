/*
 * Puts rows with id 1 into the Single table, clears it, and reads its ids back; these methods
 * store nothing else in it.
 */
package com.ralvelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Single extends SQLiteOpenHelper {
	private static final String sDatabase = "database.sqlite";
	private static final int iVersion = 1;

	public static final String sTable = "Single", sId = "id";

	public Single(Context context) {
		super(context, sDatabase, null, iVersion);
	}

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
	 * Returns every id, or null if the query throws; the caller must close the cursor.
	 */
	public Cursor get() {
		SQLiteDatabase database = getReadableDatabase();
		Cursor c = null;
		try {
			c = database.query(sTable, new String[] { sId }, null, null, null,
					null, null);
		} catch (Exception ex) {
		}
		return c;
	}

	/**
	 * Always writes id 1, so each call inserts another row with that same id unless the table's
	 * schema rejects it.
	 */
	public void add() {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues content = new ContentValues();
		try {
			content.put(sId, 1);
			database.insert(sTable, null, content);
		} catch (Exception ex) {
		}
	}
}
