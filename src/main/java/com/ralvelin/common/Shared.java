/*
 * Process-wide session state kept in static fields: the user's identity, credentials, quotas,
 * message limits, sound setting and cached contact and group tables. initializeUserInfo fills them
 * from the application's local store, reading the user row first because its uid keys the reply,
 * message and settings queries that follow. Utils.logout resets many of these fields. getTime and
 * getDate format the device's current local time.
 */
package com.ralvelin.common;

import android.content.Context;
import android.database.Cursor;

import com.ralvelin.activities.RalveLinApplication;

import java.util.Calendar;
import java.util.Hashtable;

public class Shared {
 	public static Hashtable<Integer, String>	htblGroup		= new Hashtable<Integer, String>();	
	public static Hashtable<Integer, Contact>	htblContact		= new Hashtable<Integer, Contact>();	
	public static int iSoundNotify				= 2;
	public static int iPremium					= 0;	
	public static int iUid						= 0;
	public static int iDailyQuota				= 0;
	public static int iADailyQuota				= 0;
	public static int iRDailyQuota				= 0;	
	public static int iRActualQuota				= 0;
	public static int	iMessageLength_P		= 445;
	public static int	iMessageLength_N		= 125;
	/**
	 * Starts equal to iMessageLength_N and is replaced by the stored user value in
	 * initializeUserInfo.
	 */
	public static int	iMessageLength			= 125;
	public static int	iSMSWaitingLength		= 20000;
	public static String	sTotalSMS			= "1/3";
	public static String	sCell				= "";
	public static String	sPassword			= "";
	public static String	sName				= "";
	public static String	sURL				= "";
	public static String	sCurrUser			= "";
	public static String	sPreScreen			= "";
		
	public static boolean bRunning				= false;
	public static boolean bLogin				= false;
	public static boolean bSingle				= true;
	
	/**
	 * Zero-pads hour and minute to two digits on a 24-hour clock, e.g. hour 9 and minute 5 give
	 * "09:05".
	 */
	public static String getTime() {
		String sHour		= "";
		
		String sTime		= "";
		
		Calendar c 			= Calendar.getInstance();
		
		int iHour24			= c.get(Calendar.HOUR_OF_DAY);
		int iMinute			= c.get(Calendar.MINUTE);
		
		if (iMinute < 10) {
			sTime	+= "0" + iMinute;
		}else {
			sTime	+= "" + iMinute;
		}
		
		if (iHour24 < 10) {
			sHour	+= "0" + iHour24;
		}else {
			sHour	+= "" + iHour24;
		}		
		
		sTime		= sHour + ":" + sTime;		
		
		return sTime;
	}

	public static String getDate() {
		String sDate		= "";
		String sMonth		= "";
		String sDay			= "";
		
		Calendar c 			= Calendar.getInstance();
		
		int iYear			= c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March comes back as 2 and becomes "03"; day 7 of March
		// yields "07/03/" followed by the year.
		int iMonth			= c.get(Calendar.MONTH) + 1;
		int iDay			= c.get(Calendar.DAY_OF_MONTH);
		
		if (iDay < 10) {
			sDay	+= "0" + iDay;
		}else {
			sDay	+= "" + iDay;
		}
		
		if (iMonth < 10) {
			sMonth	+= "0" + iMonth;
		}else {
			sMonth	+= "" + iMonth;
		}		
		
		sDate		= sDay + "/" + sMonth + "/" + iYear;		
		
		return sDate;
	}

	/**
	 * Requires the application context to be a RalveLinApplication, since the cast would otherwise
	 * throw.
	 */
	public static String getName(String pCell, Context mcontext) {
		return (((RalveLinApplication)mcontext.getApplicationContext()).mSetup.getName(pCell));
	}

	public static void initializeUserInfo(Context mcontext) {
		// Any exception jumps to the empty catch, so fields assigned before the failure keep their
		// new values and later ones keep their old values.
		try {
			Cursor csrUser = null;
			csrUser = ((RalveLinApplication)mcontext.getApplicationContext()).mSetup.getUserInfo();
			
			if (csrUser != null) {
				if (csrUser.getCount() > 0) {
					csrUser.moveToFirst();
					
					// Columns are read by position, 0 to 8, so the user-info query must return
					// them in this order.
					iUid						= csrUser.getInt(0 );
					sCell						= csrUser.getString(1 );
					sName						= csrUser.getString(2 );					
					sPassword					= csrUser.getString(3 );
					iDailyQuota					= csrUser.getInt(4 );
					iMessageLength				= csrUser.getInt(5 );
					iRDailyQuota				= csrUser.getInt(6 );
					iPremium					= csrUser.getInt(7 );
					sTotalSMS					= csrUser.getString(8 );
					
				}
				
				if (!csrUser.isClosed()) {
					csrUser.close();
				}
			}
			
			// Keyed by iUid from the user row above; if that row was missing, the uid from before
			// this call is used. Only column 1 of the first row is read.
			csrUser							= ((RalveLinApplication)mcontext.getApplicationContext()).mSetup.getReplies(iUid);
			
			if (csrUser != null) {
				if (csrUser.getCount() > 0) {
					csrUser.moveToFirst();
					
					iRActualQuota			= csrUser.getInt(1);				

				}					
				
				if (!csrUser.isClosed()) {
					csrUser.close();
				}
			}
			
			csrUser							= ((RalveLinApplication)mcontext.getApplicationContext()).mSetup.getMessages(iUid);
		
			if (csrUser != null) {
				if (csrUser.getCount() > 0) {
					csrUser.moveToFirst();
					
					iADailyQuota			= csrUser.getInt(1);				

				}					
				
				if (!csrUser.isClosed()) {
					csrUser.close();
				}
			}			
		
			bRunning					= true;
		
			csrUser							= ((RalveLinApplication)mcontext.getApplicationContext()).mSetup.getSettings(iUid);
		
			if (csrUser != null) {
				if (csrUser.getCount() > 0) {
					csrUser.moveToFirst();
					
					iSoundNotify			= csrUser.getInt(0);
				}
				else {
					// Both a null cursor and an empty result fall back to 2, the field's initial
					// value.
					iSoundNotify			= 2;
				}
				
				if (!csrUser.isClosed()) {
					csrUser.close();
				}
			}
			else {
				iSoundNotify			= 2;
			}
		}catch (Exception e) {
		}
		
		}
}
