/*
 * Builds the store link for the app and reports a finished in-app purchase to the server with a
 * Volley POST. On a "success" reply it shows a congratulation dialog that can sign the user out.
 * Callers set PACKAGE_RESULT and ODERIDINRESPONSE before calling callApiOnPurchaseSucess, which
 * stores the activity in a static field that the dialog and logout reuse later. Logging out resets
 * session fields in Shared, deletes four local tables, stops the SMS receiving service and opens
 * the login screen.
 */
package com.ralvelin.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.domain.items.Passport;
import com.ralvelin.common.Shared;
import com.ralvelin.services.SMSRecieving;

import java.util.HashMap;
import java.util.Map;

public class Utils {
	public static String MAIN_URL = "http://www.messenger.example/API/Messenger.aspx";
	static String  APP_URL, PACKAGE_NAME;
	/**
	 * Both must hold a non-null value before the request body is built: PACKAGE_RESULT picks the
	 * package code and ODERIDINRESPONSE is sent as the transaction id.
	 */
	public static String PACKAGE_RESULT, ODERIDINRESPONSE;
	/**
	 * Activity last passed to callApiOnPurchaseSucess; showPurchaseSucessfulDialog and logout use
	 * it for resources, the application object and navigation.
	 */
	public static Activity activity;
	public static String KEY_CELL = "cell";
	public static String KEY_DAYS = "days";
	public static String KEY_TRANSACTION_ID = "transactionid";
	public static String UPGRADE = "upgrade";
	public static String PASSWORD = "password";
	public static String EMAIL="email";
	public static String PACKAGE="package";
	
	/**
	 * Reads the package name on each call, caches it and the full store link in the static fields,
	 * and returns the link.
	 */
	public static String getMarketUrl(Context mContext){
		PACKAGE_NAME = mContext.getPackageName();
	    APP_URL = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
	    return APP_URL;
	}
	
	public static void callApiOnPurchaseSucess(final Activity currentActivity){
		activity = currentActivity;
		String URL= MAIN_URL;
		// Dismissed on a success reply, on any other reply and on a network error alike.
		final ProgressDialog dialog = new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
		dialog.setMessage(activity.getResources().getString(R.string.wait_msg));
		dialog.show();
		
		RequestQueue queue = Volley.newRequestQueue(activity);
		StringRequest jsObjRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
		    @Override
		    public void onResponse(String response) {
		    	// Only the exact body "success" shows the dialog; any other text just closes the
		    	// progress dialog without telling the user.
		    	if (response.equals("success")) {
		    		showPurchaseSucessfulDialog();
		    		dialog.dismiss();
		    	}
		    	else {
		    		dialog.dismiss();
		    	}
		    }
		    
		}, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	error.printStackTrace();
        	
        	dialog.dismiss();
        }
		}) {
		        @Override
		        protected Map<String , String> getParams() {
		        	Map<String , String> params = new HashMap<String , String>();

		                params.put(UPGRADE, "yes");
		                params.put(KEY_CELL,Shared.sCell);
		                
		                params.put(PASSWORD,Shared.sPassword);
		                params.put(EMAIL,"user@mail.example");
		                params.put(KEY_TRANSACTION_ID,ODERIDINRESPONSE);
		                // Maps the bought SKU to a duration code, e.g. Passport.SKU6 sends
		                // package=6m; a SKU that matches none of the four sends no package field.
		                if (PACKAGE_RESULT.equals(Passport.SKU)) {
		                	params.put(PACKAGE,"1m");
		        		}
		        		
		        		else if (PACKAGE_RESULT.equals(Passport.SKU3)) {
		        			params.put(PACKAGE,"3m");
		        		}
		        		
		        		else if (PACKAGE_RESULT.equals(Passport.SKU6)) {
		        			params.put(PACKAGE,"6m");
		        		}
		        		
		        		else if (PACKAGE_RESULT.equals(Passport.SKU12)) {
		        			params.put(PACKAGE,"12m");
		        		}

		                return params;
		        }
		};
		queue.add(jsObjRequest);
	}
	
	private static void showPurchaseSucessfulDialog() {
		// The positive button carries the cancel label and only closes the dialog; the negative
		// one, labelled sign out, closes it and then logs out.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	dialog.dismiss();
		        	break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            dialog.dismiss();
		            logout();
		        	break;
		        }
		    }
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.congratulation));
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(activity.getResources().getString(R.string.congraulationMessage))
		    .setPositiveButton(activity.getResources().getString(R.string.cancel), dialogClickListener)
		    .setNegativeButton(activity.getResources().getString(R.string.signout), dialogClickListener).show();
	}
	
	/**
	 * Resets session fields in Shared to zero or empty strings, including the message limits,
	 * whose declared defaults are not restored here.
	 */
	static void logout() {
		Shared.bRunning = false;
		Shared.htblContact.clear();
		Shared.htblGroup.clear();
		
		Shared.iUid 					= 0;
		Shared.iDailyQuota				= 0;
		Shared.iMessageLength_P			= 0;
		Shared.iMessageLength_N			= 0;
		Shared.iSMSWaitingLength		= 0;
		Shared.sCell					= "";
		Shared.sPassword				= "";
		Shared.sName					= "";
		Shared.sURL						= "";
		Shared.sCurrUser				= "";
		
		((RalveLinApplication)activity.getApplication()).mSetup.deleteAll("Single");
		((RalveLinApplication)activity.getApplication()).mSetup.deleteAll("contacts");
		((RalveLinApplication)activity.getApplication()).mSetup.deleteAll("smsgroup");
		((RalveLinApplication)activity.getApplication()).mSetup.deleteAll("userinfo");
		
		Intent i = new Intent(activity,SMSRecieving.class);
		activity.stopService(i);
		
		Intent loginIntent = new Intent(activity, LoginActivity.class);
		// CLEAR_TOP removes activities above an existing login screen, and finishing this one
		// keeps Back from returning to the signed-out screen.
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(loginIntent);
		activity.finish();
	}
}
