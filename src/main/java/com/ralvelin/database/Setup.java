/*
 * Serves a prebuilt SQLite database that ships in the app assets, and wraps one helper method
 * around each read or write on its tables: login, userinfo, settings, reply and message counters,
 * pending messages, chat history, groups, countries, contacts and confirmations. createDataBase
 * copies the asset file into the app's database directory the first time, and openDataBase opens a
 * separate read-write handle on that file. Every data method gets the helper's own handle through
 * getReadableDatabase or getWritableDatabase. The public constants supply the table and column
 * names. Most methods swallow exceptions and fall back to a null cursor, an empty string, 0 or
 * false. Several history queries scope rows by the static Shared.iUid, which is concatenated into
 * the SQL text.
 */
package com.ralvelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralvelin.common.Shared;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Setup extends SQLiteOpenHelper
{
	//Session table
	public static final String s_Login_Table = "login";
	public static final String s_Login_Username = "name";
	public static final String s_Login_Password = "password";
	public static final String s_Login_UId = "uid";
	
	//latest quota and sms length start
	public static final String s_UserInfo_Table = "userinfo";
	public static final String s_UserInfo_UId = "uid";
	public static final String s_UserInfo_Name = "name";
	public static final String s_UserInfo_Cell = "cell";
	public static final String s_UserInfo_Password = "password";
	public static final String s_UserInfo_Quota = "quota";
	public static final String s_UserInfo_SMS_Length = "sms_length";
	public static final String s_UserInfo_R_Quota = "r_quota";
	public static final String s_UserInfo_Premium = "premium";
	public static final String s_UserInfo_Total_SMS = "total_sms";
	//latest quota end
	
	//Get replies start
	public static final String s_Single_Table = "Single";
	public static final String s_Single_Id = "id";
	public static final String s_PendinMSG_Table = "PendingMessages";
	public static final String s_PendinMSG_Col_Number = "Number";
	public static final String s_PendinMSG_Col_Message = "Message";
	public static final String s_Replies_Table = "replies";
	public static final String s_Replies_CurrDate = "cur_date";
	public static final String s_Replies_Count = "reply_count";
	public static final String s_Replies_Uid = "uid";
	//Get replies end
	
	//Settings start
	public static final String s_Settings_Table = "settings";
	public static final String s_Settings_Uid = "user_id";
	public static final String s_Settings_Setting = "setting";
	//Settings end
	
	//MSG replies start
	public static final String s_Messages_Table = "messages";
	public static final String s_Messages_CurrDate = "cur_date";
	public static final String s_Messages_Count = "_count";
	public static final String s_Messages_Uid = "uid";
	//MSG replies end
	
	public static final String s_History_Table = "history";
	public static final String s_History_Id = "id";
	/**
	 * The from and to columns are named in square brackets because both are SQL keywords; the
	 * brackets stay part of the ContentValues key, and SQLite reads them as quoted identifiers,
	 * matching the raw queries that write [from] and [to] directly.
	 */
	public static final String s_History_From = "[from]";
	public static final String s_History_To = "[to]";
	public static final String s_History_Message = "message";
	public static final String s_History_Date = "date";
	public static final String s_History_Time = "time";
	public static final String s_History_Type = "type";
	public static final String s_History_Read = "read";
	public static final String s_History_Uid = "uid";
	
	public static final String s_Group_Table = "smsgroup";
	public static final String s_Group_Id = "id";
	public static final String s_Group_Name = "name";
	
	public static final String s_Country_Table = "country";
	public static final String s_Country_Id = "id";
	public static final String s_Country_Name = "name";
	
	public static final String s_Contact_Table = "contacts";
	public static final String s_Contact_Id = "cid";
	public static final String s_Contact_Name = "name";
	public static final String s_Contact_Number = "number";
	public static final String s_Contact_GId = "gid";
	
	public static final String s_Confirmation_Table = "confirmation";
	public static final String s_Confirmation_Id = "id";
	public static final String s_Confirmation_Cell = "cell";
	public static final String s_Confirmation_Code = "confirmation_code";
	public static final String s_Confirmation_Retry= "retry";
	
    /**
     * Holds the single instance built by getSetupInstance; once set, it is never replaced.
     */
    private static Setup mSetup;
    //will return a SQLiteDatabase instance of the created database
    private SQLiteDatabase myDataBase;
    /**
     * Static, and reset by every constructor call to the directory that holds DB_NAME, with a
     * trailing slash; checkDataBase, copyDataBase, openDataBase and copyLicenseFile all prepend it
     * to a file name, so they rely on a constructor having run first.
     */
    private static String DB_PATH = "";
    /**
     * The same name serves as the asset to copy from, the file on the device, and the name handed
     * to the helper.
     */
    private static String DB_NAME ="database.sqlite";
    /**
     * Asset that copyLicenseFile copies into the same directory as the database.
     */
    private static String License_File = "license.pdf";
    private final Context myContext;
	
    public Setup(Context context) 
	{
		// The helper resolves DB_NAME inside the context's database directory, the same place
		// DB_PATH points to, so its handle and the copied file are one file; version 1 together
		// with the empty onUpgrade means no schema migration ever runs.
		super(context, DB_NAME, null, 1);
		myContext = context;
		//Write a full path to the database which is created in your application package
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	}

    /**
     * Synchronized so that two first callers cannot build two instances; only the context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public static synchronized Setup getSetupInstance(Context context) 
	{
        if (mSetup == null) 
		{
            mSetup = new Setup(context);
        }
        return mSetup;
    }
    
    /**
     * In order to create a new database
     * */
    public void createDataBase() throws IOException
    {
    	//first check if already exists - then return
    	boolean dbExist = checkDataBase();
    	// Reached when checkDataBase could not open the file, either because it is missing or
    	// because it fails to open as a database.
    	if( !dbExist )
    	{
    		//this will be called only for the first time
    		//but when the application code will be updated
    		//and the updated version of database.sqlite will not be copied
    		//as it had already been copied 
    		this.getReadableDatabase();

    		try
    		{
    			copyDataBase();
    		}
    		catch (IOException e)
    		{
    			// The IOException is rethrown as an Error, which is unchecked, so a failed copy
    			// surfaces as an Error rather than as the IOException this method declares; the
    			// message is joined to the cause without a separator.
    			throw new Error("Error copying database" + e.getMessage());
   	 		}
    	}
    }
    
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase()
    {
    	SQLiteDatabase checkDB = null;
    	try
    	{
    		// Opens read-only only to test whether the file exists and is a readable database; if
    		// it does not, the SQLiteException is caught and checkDB stays null.
    		checkDB = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READONLY);    		
    	}
    	catch(SQLiteException e)
    	{
    		//check if it fails 					
    		e.printStackTrace();
    		System.out.println("checkDatabase " + e.getMessage());
    	}
 
    	if(checkDB != null)
    	{ 		
    		checkDB.close(); 		  		    		
    	}
 
    	// True only if the open succeeded; that test handle is already closed, so nothing stays
    	// open.
    	return (checkDB == null) ? false : true;
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException
    {
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
 
    	// Path to the just created empty db
    	String outFileName = DB_PATH + DB_NAME;
 
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
 
    	//transfer bytes from the inputfile to the outputfile
    	try
    	{
    		// The asset is copied in 1024-byte chunks.
    		byte[] buffer = new byte[1024];
    		int length;
    		// A read that returns 0 or less ends the copy. If an exception stops it part way, the
    		// streams are closed, the partial file is deleted so the next start copies again, and
    		// the failure goes to the caller.
    		if( myInput != null )
    			while ((length = myInput.read(buffer))>0)
    				myOutput.write(buffer, 0, length);

    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		myOutput.close();
    		myInput.close();
    		// The partial copy is removed, so the next checkDataBase sees no database and
    		// createDataBase copies again.
    		new File(outFileName).delete();
    		throw new IOException(e);
    	}
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
 
    /**
     * The handle stored in myDataBase is separate from the helper's handle, which every data
     * method below uses; openDatabase throws if the file is missing, so createDataBase has to run
     * first.
     */
    public void openDataBase() throws SQLException
    {
    	//Open the database
    	String myPath = DB_PATH + DB_NAME;
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
 
    @Override
	public synchronized void close() 
    {
    	    // myDataBase is null unless openDataBase was called; super.close then closes the
    	    // helper's own handle.
    	    if(myDataBase != null)
    		    myDataBase.close();
    	    super.close();
	}
    
    public boolean isOpen()
    {
    	// False when openDataBase has never been called; only the myDataBase handle is reported,
    	// not the helper's handle.
    	return (myDataBase==null)?false:myDataBase.isOpen();
    }
    
	/**
	 * Left empty because the tables come from the copied asset rather than from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
	
	/**
	 * Copies the license asset next to the database; an IOException is only logged, so a caller
	 * cannot tell whether the copy succeeded.
	 */
	private void copyLicenseFile()
	{
		AssetManager assetManager = myContext.getAssets();
		try 
		{
			InputStream in = assetManager.open(License_File);
			OutputStream out = new FileOutputStream(DB_PATH + License_File);
			copyFile(in, out);
			in.close();
			out.flush();
			out.close();
		} 
		catch (IOException e) 
		{
			Log.e("tag", "Failed to copy asset file: " + License_File, e);
		}
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException 
	{
		byte[] buffer = new byte[1024];
		int read;
		// Stops when read returns -1, whereas copyDataBase stops on any result of 0 or less.
		while ((read = in.read(buffer)) != -1) 
			out.write(buffer, 0, read);
	}
	
	public Cursor getSingleTableData()
	{
		Cursor c=null;
		SQLiteDatabase db=this.getReadableDatabase();
		try
		{
			// Returns an open cursor that the caller must close, or null if the query threw.
			c=db.query(s_Single_Table, new String[]{s_Single_Id}, null, null, null, null, null);
		}
		catch(Exception e){}
		return c;
	}
	
	public void addDataToSingleTable()
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues content=new ContentValues();
		try
		{
			// Each call inserts another row with id 1; whether a second row is accepted depends on
			// the table's constraints, and insert's result is not checked.
			content.put(s_Single_Id, 1);
			db.insert(s_Single_Table, null, content);
		}
		catch(Exception e){}
	}
	
	/**
	 * The values are stored exactly as given; nothing replaces an older row, so deleteLoginData is
	 * what clears earlier logins.
	 */
	public void saveLoginTableData(String user, String pass, int uid)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(s_Login_Username, user);
		c.put(s_Login_Password, pass);
		c.put(s_Login_UId, uid);
		try
		{
			db.insert(s_Login_Table, null, c);
		}
		catch(Exception e){}
	}
	
	public void deleteLoginData()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// A null where clause deletes every row in the table.
			db.delete(s_Login_Table, null, null);
		}
		catch(Exception e){}
	}
	
	public Cursor getLoginTableData()
	{
		Cursor c = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try
		{
			c = db.query(s_Login_Table, new String[]{s_Login_Username, s_Login_Password, s_Login_UId}, null, null, null, null, null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return c;
	}
	
	public void addUserInfo(int uid, String cell, String pass, String name, int quota, int rquota, int smslength, int premium, String tsms)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues content=new ContentValues();
		try
		{
			content.put(s_UserInfo_UId, uid);
			content.put(s_UserInfo_Name, name);
			content.put(s_UserInfo_Cell, cell);
			content.put(s_UserInfo_Password, pass);
			content.put(s_UserInfo_Quota, quota);
			content.put(s_UserInfo_SMS_Length, smslength);
			// Column names come from the constants, so the order of these puts does not matter to
			// the insert.
			content.put(s_UserInfo_R_Quota, rquota);
			content.put(s_UserInfo_Premium, premium);
			content.put(s_UserInfo_Total_SMS, tsms);
			db.insert(s_UserInfo_Table, null, content);
		}
		catch(Exception e){}
	}
	
	public void updateQuota(int quota)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues content=new ContentValues();
		try
		{
			content.put(s_UserInfo_Quota, quota);
			// A null where clause means every userinfo row gets the new quota, not just one user's
			// row.
			db.update(s_UserInfo_Table, content, null, null);
		}
		catch(Exception e){}
	}
	
	public Cursor getUserInfo()
	{
		Cursor c = null;
		SQLiteDatabase db=this.getReadableDatabase();
		try
		{
			// The cursor's column order is uid, cell, name, password, quota, sms_length, r_quota,
			// premium, total_sms, which differs from the insert order; callers that read by index
			// depend on this list.
			c = db.query(s_UserInfo_Table, new String[]{s_UserInfo_UId, s_UserInfo_Cell, s_UserInfo_Name, s_UserInfo_Password, 
					s_UserInfo_Quota, s_UserInfo_SMS_Length, s_UserInfo_R_Quota, s_UserInfo_Premium, s_UserInfo_Total_SMS}, 
					null, null, null, null, null);
		}
		catch(Exception e){}
		return c;
	}
	
	public void saveSettings(int setting, int uid)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(s_Settings_Setting, setting);
		c.put(s_Settings_Uid, uid);
		try
		{
			db.insert(s_Settings_Table, null, c);
		}
		catch(Exception e){}
	}
	
	public void deleteSettings(int uid)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put(s_Settings_Uid, uid);
		try
		{
			// Removes every settings row for the uid; the value is bound as text, for example uid
			// 7 becomes "7".
			db.delete(s_Settings_Table, s_Settings_Uid+"=?", new String []{String.valueOf(uid)});
		}
		catch(Exception e){}
	}
	
	public Cursor getSettings(int uid)
	{
		Cursor c = null;
		SQLiteDatabase db = this.getReadableDatabase();
		try
		{
			// Only the setting column is returned, one row for each saved setting of that uid, and
			// the caller must close the cursor.
			c = db.query(s_Settings_Table, new String[]{s_Settings_Setting}, s_Settings_Uid+"=?", new String[]{String.valueOf(uid)}, null, null, null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return c;
	}
	
	public void deleteAll(String table)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		try
		{
			// The table name goes straight into the DELETE, and the empty where clause removes all
			// of that table's rows for every user.
			db.delete(table, null, null);
		}
		catch(Exception e){}
	}
	
	/**
	 * Inserts a new counter row; later changes for the same uid go through updateReplies or
	 * updateRepliesOnly.
	 */
	public void addReplies(String date, int count, int uid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues c=new ContentValues();
		c.put(s_Replies_CurrDate, date);
		c.put(s_Replies_Count, count);
		c.put(s_Replies_Uid, uid);
		try
		{
			db.insert(s_Replies_Table, null, c);
		}
		catch(Exception e){}
	}
	
	public void updateReplies(String date, int count, int uid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues c=new ContentValues();
		c.put(s_Replies_CurrDate, date);
		c.put(s_Replies_Count, count);
		try
		{
			// Updates by uid only; if no row exists for that uid, nothing changes and no row is
			// created.
			db.update(s_Replies_Table, c, s_Replies_Uid+"=?", new String[]{String.valueOf(uid)});
		}
		catch(Exception e){}
	}
	
	public void updateRepliesOnly(int count, int uid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues c=new ContentValues();
		c.put(s_Replies_Count, count);
		try
		{
			// Changes only reply_count and leaves cur_date as it was.
			db.update(s_Replies_Table, c, s_Replies_Uid+"=?", new String[]{String.valueOf(uid)});
		}
		catch(Exception e){}
	}
	
	public Cursor getReplies(int uid)
	{
		Cursor c=null;
		SQLiteDatabase db=this.getReadableDatabase();
		try
		{
			// Returns cur_date and reply_count in that order for the uid, and the caller must
			// close the cursor.
			c=db.query(s_Replies_Table, new String[]{s_Replies_CurrDate, s_Replies_Count}, s_Replies_Uid+"=?", new String[]{String.valueOf(uid)}, null, null, null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return c;
	}
	
	public void deleteReplies(int uid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		try
		{
			db.delete(s_Replies_Table, s_Replies_Uid+"=?", new String[]{String.valueOf(uid)});
		}
		catch(Exception e){}
	}
	
	public void savePendingMSG(String number, String msg)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues c=new ContentValues();
		c.put(s_PendinMSG_Col_Number, number);
		c.put(s_PendinMSG_Col_Message, msg);
		try
		{
			db.insert(s_PendinMSG_Table, null, c);
		}
		catch(Exception e){}
	}
	
	public String getPendingMSG(String number)
	{
		SQLiteDatabase db=this.getReadableDatabase();
		String msg="";
		Cursor c = null;
		try
		{
			// If several rows share the number, the message comes from whichever row SQLite
			// returns first, since no order is given; the result is "" when there is no match or
			// the query throws.
			c = db.query(s_PendinMSG_Table, new String[]{s_PendinMSG_Col_Message}, s_PendinMSG_Col_Number+"=?", new String[]{number}, null, null, null);
			if ( c != null )
			{
				if ( c.getCount() > 0 )
				{
					c.moveToFirst();
					msg=c.getString(0);
				}
				// The cursor is closed here because only a string leaves this method.
				if (!c.isClosed())
					c.close();
			}				
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
		return msg;
	}
	
	public void deletePendingMSG(String number)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		try
		{
			// Deletes every pending message stored for that number, not just one.
			db.delete(s_PendinMSG_Table, s_PendinMSG_Col_Number+"=?", new String[]{number});
		}
		catch(Exception e){}
	}
	
	public void addMessages(String date, int count, int uid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues c=new ContentValues();
		c.put(s_Messages_CurrDate, date);
		c.put(s_Messages_Count, count);
		c.put(s_Messages_Uid, uid);
		try
		{
			// Works like addReplies but on the messages table, whose count column is named _count.
			db.insert(s_Messages_Table, null, c);
		}
		catch(Exception e){}
	}
	
	public void updateMessages(String date, int count, int uid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues c=new ContentValues();
		c.put(s_Messages_CurrDate, date);
		c.put(s_Messages_Count, count);
		try
		{
			// Updates by uid only, so it changes nothing when addMessages has not yet inserted a
			// row for that uid.
			db.update(s_Messages_Table, c, s_Messages_Uid+"=?", new String[]{String.valueOf(uid)});
		}
		catch(Exception e){}
	}
	
	public void updateMessagesOnly(int count, int uid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues c=new ContentValues();
		c.put(s_Messages_Count, count);
		try
		{
			// Changes only _count and keeps cur_date.
			db.update(s_Messages_Table, c, s_Messages_Uid+"=?", new String[]{String.valueOf(uid)});
		}
		catch(Exception e){}
	}
	
	public Cursor getMessages(int uid)
	{
		Cursor c=null;
		SQLiteDatabase db=this.getReadableDatabase();
		try
		{
			// Returns cur_date and _count for the uid, and the caller must close the cursor.
			c=db.query(s_Messages_Table, new String[]{s_Messages_CurrDate, s_Messages_Count}, s_Messages_Uid+"=?", new String[]{String.valueOf(uid)}, null, null, null);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
		return c;
	}
	
	public void deleteMSGReplies(int uid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		try
		{
			// Clears the messages counter rows for the uid, not the reply counters.
			db.delete(s_Messages_Table, s_Messages_Uid+"=?", new String[]{String.valueOf(uid)});
		}
		catch(Exception e){}
	}
	
	public boolean saveHistory(String from, String to, String message, String date, String time, String type, int read, int uid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		boolean i=false;
		try
		{
			ContentValues content=new ContentValues();
			content.put(s_History_From, from);
			content.put(s_History_To, to);
			content.put(s_History_Message, message);
			content.put(s_History_Date, date);
			content.put(s_History_Time, time);
			content.put(s_History_Type, type);
			content.put(s_History_Read, read);
			content.put(s_History_Uid, uid);
			// True means only that insert returned without throwing; the row id it returns is not
			// examined.
			db.insert(s_History_Table, null, content);
			i = true;
		}
		catch(Exception e){}
		return i;
	}
	
	public boolean updateSeen(String from)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		boolean status = false;
		try
		{
			ContentValues content = new ContentValues();
			content.put(s_History_From, from);
			content.put(s_History_Read, 1);
			// Sets read to 1 on every row from that number for the current Shared.iUid, whatever
			// its type; for example, from "123" with iUid 7 gives WHERE [from] = '123' AND uid =
			// 7; putting [from] back in with the same value leaves it unchanged.
			db.update(s_History_Table, content, "[from] = ? AND uid = "+Shared.iUid, new String[]{from});
			status = true;
		}
		catch(Exception e){}
		return status;
	}
	
	public String getRepliesCount(String from)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String count = "";
		try
		{
			// count(*) always yields one row, so a successful query returns digits such as "0" or
			// "3"; "" is left only if the query throws.
			Cursor cur = db.rawQuery("SELECT count(*) FROM " + s_History_Table + " WHERE [from] = ? AND type = 'r' AND read = 0 AND uid = " + Shared.iUid, new String[]{ from });
			if ( cur != null )
			{
				if ( cur.getCount() > 0 )
				{
					cur.moveToFirst();
					count = cur.getString(0);
				}
				if ( !cur.isClosed() )
					cur.close();
			}
		}
		catch(Exception e){}
		return count;
	}
	
	public boolean isChatStarted(String to)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		boolean status = false;
		try
		{
			// Not filtered by uid or type, so a row from any user where [to] equals the value
			// gives true; the moveToFirst call does not affect the result.
			Cursor cur = db.rawQuery("SELECT [to] FROM " + s_History_Table + " where "+s_History_To+" = ?", new String[]{ to });
			if ( cur != null )
			{
				if ( cur.getCount() > 0 )
				{
					cur.moveToFirst();
					status = true;
				}
				if ( !cur.isClosed() )
					cur.close();
			}
		}
		catch(Exception e){}
		return status;
	}
	
	public String getLastReply(String from)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String msg = "";
		try
		{
			// Picks the newest received row ('r') by highest id, for example rows with ids 4 and 9
			// give message 9; date and time are selected, but only the message is returned.
			Cursor cur = db.rawQuery("SELECT message, date, time FROM " + s_History_Table + " WHERE [from] = ? AND type = 'r' AND uid = " + Shared.iUid + " ORDER BY id DESC Limit 1", new String[]{ from });
			if ( cur != null )
			{
				if ( cur.getCount() > 0 )
				{
					cur.moveToFirst();
					msg = cur.getString(0);
				}
				if ( !cur.isClosed() )
					cur.close();
			}
		}
		catch(Exception e){}
		return msg;
	}
	
	public String getLastUnSeenReply(String from)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		String msg = "";
		try
		{
			// Same as getLastReply but limited to unread rows and without LIMIT; the first row of
			// the id-descending order is the newest unread reply.
			Cursor cur = db.rawQuery("SELECT message, date, time FROM " + s_History_Table + " WHERE [from] = ? AND type = 'r' AND read = 0 AND uid = " + Shared.iUid + " ORDER BY id DESC", new String[]{ from });
			if ( cur != null )
			{
				if ( cur.getCount() > 0 )
				{
					cur.moveToFirst();
					msg = cur.getString(0);
				}
				if ( !cur.isClosed() )
					cur.close();
			}
		}
		catch(Exception e){}
		return msg;
	}
	
	public Cursor getChatUsers(String uid)
	{
		// Takes the uid as a bound string argument, unlike the history queries that embed
		// Shared.iUid; the caller must close the returned cursor.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = null;
		try
		{
			// The list holds distinct recipients of sent ('s') rows, with read=0 first.
			cur = db.rawQuery("SELECT distinct "+s_History_To+" FROM "+s_History_Table+" where "+s_History_Uid+" = ? AND "+s_History_Type+" = 's' order by "+s_History_Read+" asc", new String[]{ uid });
		}
		catch(Exception e){}
		return cur;
	}
	
	public Cursor getHistoryReplies(String num)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = null;
		try
		{
			// Returns messages in both directions with that number for the current iUid, ordered
			// by id ascending; columns come back in the order from, to, message, date, time, type,
			// read.
			cur = db.query(s_History_Table, new String[]{s_History_From, s_History_To, s_History_Message, s_History_Date, s_History_Time, s_History_Type, s_History_Read}, "("+s_History_From+"=? OR "+s_History_To+"=?) AND "+s_History_Uid+"="+Shared.iUid, new String[]{ num, num}, null, null, s_History_Id);
		}
		catch(Exception e){}
		return cur;
	}
	
	public boolean clearAllHistory()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		boolean i=false;
		try
		{
			// Deletes history for every user, not only the current iUid.
			db.delete(s_History_Table, null, null);
			i=true;
		}
		catch (Exception ex){}
		return i;
	}
	
	public boolean clearHistory(String to)
	{
		boolean status = true;
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// Sent rows are deleted first and received rows second, in separate statements with no
			// transaction; if the second throws, the first deletion stays and the method returns
			// false.
			db.delete(s_History_Table, s_History_To+" = ? AND "+s_History_Uid+" = "+Shared.iUid, new String[]{ to });
			db.delete(s_History_Table, s_History_From+" = ? AND "+s_History_Uid+" = "+Shared.iUid, new String[]{ to });
		}
		catch(Exception e){status = false;}
		
		return status;
	}
	
	public void addGroup(int id, String name)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues content = new ContentValues();
		try
		{
			content.put(s_Group_Id, id);
			content.put(s_Group_Name, name);
			db.insert(s_Group_Table, null, content);
		}
		catch(Exception e){}
	}
	
	public String getGroupName(String id)
	{
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c=null;
		String g="";
		try
		{
			// Kept outside the try, the null check below covers the case where the query threw and
			// c is still null.
			c=db.query(s_Group_Table, new String[]{s_Group_Name}, s_Group_Id+"=?", new String[]{ id }, null, null, null);
		}
		catch(Exception e){}
		if ( c != null )
		{
			if ( c.getCount() > 0 )
			{
				c.moveToFirst();
				g=c.getString(0);
			}
			if ( !c.isClosed() )
				c.close();
		}
		return g;
	}
	
	public int getGroupId(String name)
	{
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c=null;
		int g=0;
		try
		{
			// Returns 0 when no group has that name, which cannot be told apart from a group whose
			// id really is 0.
			c=db.query(s_Group_Table, new String[]{s_Group_Id}, s_Group_Name+"=?", new String[]{ name }, null, null, null);
		}
		catch(Exception e){}
		if ( c != null )
		{
			if ( c.getCount() > 0 )
			{
				c.moveToFirst();
				g=c.getInt(0);
			}
			if ( !c.isClosed() )
				c.close();
		}
		return g;
	}
	
	public Cursor getAllGroups()
	{
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c=null;
		try
		{
			// All groups, ordered by id, and the caller must close the cursor.
			c = db.query(s_Group_Table, new String[]{s_Group_Id, s_Group_Name}, null, null, null, null, s_Group_Id);
		}
		catch(Exception e){}
		return c;		
	}
	
	public Cursor getCountry()
	{
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c=null;
		try
		{
			// Returns country id and name in the table's stored order, and the caller must close
			// the cursor.
			c = db.query(s_Country_Table, new String[]{s_Country_Id, s_Country_Name}, null, null, null, null, null);
		}
		catch(Exception e){}
		return c;		
	}
	
	public Cursor getContacts(String gid)
	{
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c=null;
		try
		{
			// The group's contacts, sorted by name, with cid, name and number in that order.
			c = db.query(s_Contact_Table, new String[]{s_Contact_Id, s_Contact_Name, s_Contact_Number}, s_Contact_GId+"=?", new String[]{gid}, null, null, s_Contact_Name);
		}
		catch(Exception e){}
		return c;		
	}
	
	public int getContactsId(String num)
	{
		SQLiteDatabase db=this.getReadableDatabase();
		int id=0;
		try
		{
			// The first contact with that number wins; 0 when none matches or the query throws.
			Cursor c = db.query(s_Contact_Table, new String[]{s_Contact_Id}, s_Contact_Number+"=?", new String[]{num}, null, null, null);
			if ( c != null )
			{
				if ( c.getCount() > 0 )
				{
					c.moveToFirst();
					id=c.getInt(0);
				}
				if ( !c.isClosed() )
					c.close();
			}
		}
		catch(Exception e){}
		return id;
	}
	
	public String getName(String num)
	{	
		String str ="";
		SQLiteDatabase db=this.getReadableDatabase();
		try
		{
			// Returns "" when no contact has that number, so callers can fall back to showing the
			// number itself.
			Cursor c = db.query(s_Contact_Table, new String[]{s_Contact_Name}, s_Contact_Number+"=?", new String[]{num}, null, null, null);
		    if(c!=null)
		    {
		    	if(c.getCount()>0)
		    	{
		    		c.moveToFirst();
		    		str = c.getString(0);
		    	}
		    	if(!c.isClosed())
					c.close();
		    }
		}
	    catch(Exception e){}
	    return str;	
	}
	
	public void deleteContact(String id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		try
		{
			// Deletes by cid; the id is passed as text and bound to the placeholder.
			db.delete(s_Contact_Table, s_Contact_Id+"=?", new String[] {id});
		}
		catch(Exception e){}
	}
	
	public void addContact(int id, String name, String number , int gid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues content=new ContentValues();
		try
		{
			// The caller supplies cid, so this table does not assign its own id.
			content.put(s_Contact_Id, id);
			content.put(s_Contact_Name, name);
			content.put(s_Contact_Number, number);
			content.put(s_Contact_GId, gid);
			db.insert(s_Contact_Table, null, content);
		}
		catch(Exception e){}
	}
	
	public void updateContact(String id, String name, String number , int gid)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues content=new ContentValues();
		try
		{
			content.put(s_Contact_Name, name);
			content.put(s_Contact_Number, number);
			content.put(s_Contact_GId, gid);
			// Rewrites name, number and group for the matching cid, and leaves cid unchanged.
			db.update(s_Contact_Table, content, s_Contact_Id+"=?", new String[]{id});
		}
		catch(Exception e){}
	}
	
	public void addConfirmation(String cell , int retry)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues content=new ContentValues();
		try
		{
			content.put(s_Confirmation_Cell, cell);
			content.put(s_Confirmation_Retry, retry);
			// Only cell and retry are written; confirmation_code is left to the table's default.
			db.insert(s_Confirmation_Table, null, content);
		}
		catch(Exception e){}
	}
	
	public void updateConfirmation(String cell , int retry)
	{
		SQLiteDatabase db=this.getWritableDatabase();
		ContentValues content=new ContentValues();
		try
		{
			content.put(s_Confirmation_Retry, retry);
			// Updates retry for every row with that cell; nothing is inserted if no row exists.
			db.update(s_Confirmation_Table, content, s_Confirmation_Cell+"=?", new String[]{cell});
		}
		catch(Exception e){}
	}
	
	public int getConfirmation(String cell)
	{
		SQLiteDatabase db=this.getReadableDatabase();
		Cursor c=null;
		int ret=0;
		try
		{
			// Returns the stored retry count for the cell, or 0 when there is no row, the same
			// value as a stored count of 0.
			c = db.query(s_Confirmation_Table, new String[]{s_Confirmation_Retry}, s_Confirmation_Cell+"=?", new String[]{cell}, null, null, null);
		}
		catch(Exception e){}
		if ( c != null )
		{
			if ( c.getCount() > 0 )
			{
				c.moveToFirst();
				ret = c.getInt(0);
			}
			if ( !c.isClosed() )
				c.close();
		}
		return ret;
	}
}
