/*
 * Lets the user add a new contact or edit an existing one, then saves it on the server and in the
 * local store. The "type" extra picks the mode: in update mode the name, number, contact id and
 * group id are filled in from the extras. The group spinner is filled from mSetup.getAllGroups,
 * and each selection is turned back into a group id through getGroupId. The phone-book button
 * opens the contact picker, and onActivityResult puts the picked number, cleaned up, into the
 * number field. Tapping add runs isValid first and then posts the form on a worker thread. On
 * success the contact is recorded with mSetup.addContact or updateContact, and every result is
 * shown to the user as a toast on the UI thread.
 */
package com.ralvelin.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralvelin.common.Shared;
import com.ralvelin.net.Web;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewContactActivity extends Activity{
    /**
     * Passed to startActivityForResult in btnPhone_onClick and matched again in onActivityResult,
     * so that only the phone-book pick is handled there.
     */
    static final int PICK_CONTACT_REQUEST = 1;// The request code
    private Spinner ddlGroup = null;
    private EditText txtName = null;
    private EditText txtNumber = null;
    private EditText txtDOB = null;
    private TextView lblNewContact = null;
    private ImageView imgAdd = null;
    /**
     * Sent as "gid". It is first taken from the extras, then replaced by the "Friends" group id in
     * add mode, and after that by whatever the spinner selects.
     */
    private int iGroupId = 0;
    /**
     * Only read in update mode, where it is sent as "cid" and passed to updateContact.
     */
    private int iContactId = 0;
    private ImageView btnPhone = null;
    private ArrayAdapter<String> array = null;
    private String url="";
    private int Length=0;
    private String sTo = "";
    private String sName = "";
    /**
     * True means add mode, false means update mode. It decides the "opt" value, whether "cid" is
     * sent, and which mSetup method stores the result.
     */
    private boolean bType = true;
    private Context context = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_contact);
        
        context = this;
                
        txtName = (EditText) findViewById(R.id.new_contact_txtName);
        txtNumber = (EditText) findViewById(R.id.new_contact_txtNumber);
        txtDOB = (EditText) findViewById(R.id.new_contact_txtDOB);
        // Allows at most 11 characters. Because isValid also requires at least 11, an accepted
        // number is exactly 11 characters long.
        setMaxLength(txtNumber,11);
        imgAdd = (ImageView) findViewById(R.id.new_contact_imgAdd);
        btnPhone = (ImageView) findViewById(R.id.btnPhoneBook);
        url=getApplication().getString(R.string.live_param);
        imgAdd.setOnClickListener(imgAdd_onClick);       
        ddlGroup = (Spinner) findViewById(R.id.new_contact_ddlGroup);
        txtNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
        	// When extras are passed they must contain a "type" string. Any value other than "add"
        	// or "update" leaves the screen in add mode.
        	if(extras.getString("type").equals("add")){
        		bType = true;
        	}
        	else if(extras.getString("type").equals("update")){
        		bType = false;
        		txtName.setText(extras.getString("name"));
        		txtNumber.setText(extras.getString("number"));
        		iContactId = extras.getInt("cid");                                
                iGroupId = extras.getInt("gid");
        	}
        }
        // The spinner has to be filled before setGroupId runs, because setGroupId selects the
        // spinner position that matches the group id.
        fillGroups();
        if(bType){
        	iGroupId = ((RalveLinApplication)getApplication()).mSetup.getGroupId("Friends");
        }
        else{
        	setGroupId(iGroupId);
        }
        ddlGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
	        	// Group names act as the lookup key here: the selected text is mapped back to an
	        	// id each time, so every change of selection updates iGroupId.
	        	iGroupId = ((RalveLinApplication)getApplication()).mSetup.getGroupId(ddlGroup.getSelectedItem().toString());
	        }
	        
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
        });
        
        btnPhone.setOnClickListener(btnPhone_onClick);
        
        // Sends one screen-view hit labelled with this class's simple name.
        Tracker t = ((RalveLinApplication)getApplication()).getTracker(RalveLinApplication.TrackerName.APP_TRACKER);
        t.setScreenName(this.getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
    }
        
    @Override
	protected void onStart() {
		super.onStart();
		// Get an instance of the Google Analytics tracker and report
	    // that the Activity has started.
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Get an instance of the Google Analytics tracker and report
	    // that the Activity has stopped.
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);		
	}
    
    View.OnClickListener btnPhone_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 // Opens the contact picker limited to phone entries. If no app can handle the pick,
			 // the exception is only logged and nothing else happens.
			 try {
                // creates an intent who's type is 'contacts'
                final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // only show contacts with phone numbers
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT_REQUEST);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }                
		}
	};
	
	View.OnClickListener imgAdd_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isValid shows its own toast when the form is rejected, so no thread is started and
			// no request is sent in that case.
			if(isValid()){
				new Thread(new Runnable(){	
					@Override	
					public void run(){	
						try
						{	
							// Each tap builds its own request list, so two quick taps on
							// separate threads cannot interleave their parameters.
							List<NameValuePair> p = new LinkedList<NameValuePair>();
							// The login credentials and user id come from Shared. The group, name
							// and number are read from the form at the moment the thread runs.
							p.add(new BasicNameValuePair("Contacts","c"));
							p.add(new BasicNameValuePair("cell", Shared.sCell));
							p.add(new BasicNameValuePair("password", Shared.sPassword));																
							p.add(new BasicNameValuePair("uid", String.valueOf(Shared.iUid)));
							p.add(new BasicNameValuePair("gid", String.valueOf(iGroupId)));
							p.add(new BasicNameValuePair("cname", txtName.getText().toString()));
							p.add(new BasicNameValuePair("cmobile", txtNumber.getText().toString()));
							p.add(new BasicNameValuePair("source", "android"));
							if(!bType){
								p.add(new BasicNameValuePair("cid", String.valueOf(iContactId)));
								p.add(new BasicNameValuePair("opt", "update"));
							}
							else
								p.add(new BasicNameValuePair("opt", "add"));
							// The response is sorted case-insensitively. Text starting with
							// "error" gives a generic toast, text starting with "already" gives
							// the duplicate message, and anything else counts as success.
							String resp=Web.postDataResponse(url,p);	
							if(resp.toLowerCase().startsWith("error"))
							{
								 runOnUiThread(new Runnable() {  
								      public void run() {  
								    	  Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show(); 	
								      }  
								});
							}
							else if(resp.toLowerCase().startsWith("already"))
							{
								runOnUiThread(new Runnable() {  
								      public void run() {  
								    	  Toast.makeText(context, getResources().getString(R.string.new_contact_already), Toast.LENGTH_SHORT).show(); 
								      }  
								});
							}
							else 
							{
								// In add mode a response body that is not a number makes
								// Integer.valueOf throw. That lands in the catch below, so the
								// user sees the connection message and nothing is stored.
								if(bType){
									// the server answers with the id of the new contact
									int cid = Integer.valueOf(resp);
									((RalveLinApplication)getApplication()).mSetup.addContact(cid, txtName.getText().toString(), txtNumber.getText().toString(), iGroupId);
									runOnUiThread(new Runnable() {  
								      public void run() {  
								    	  Toast.makeText(context, getResources().getString(R.string.new_contact_saved), Toast.LENGTH_SHORT).show(); 
								      }  
									});
								}
								else
								{
									((RalveLinApplication)getApplication()).mSetup.updateContact(String.valueOf(iContactId), txtName.getText().toString(), txtNumber.getText().toString(), iGroupId);
									
									runOnUiThread(new Runnable() {  
								      public void run() {  
								    	  Toast.makeText(context, getResources().getString(R.string.new_contact_updated), Toast.LENGTH_SHORT).show(); 
								      }  
									});
								}
							}
						}	
						catch(Exception e){
							// Every exception in the request, from the network call or from
							// parsing, produces this same message.
							runOnUiThread(new Runnable() {  
							      public void run() {  
							    	  Toast.makeText(context, "Can not connect to internet. Please check setting.", Toast.LENGTH_SHORT).show();
							      }  
							});
						}
					}	
				}).start();
			}
		}
	};
	
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) 
    {
        super.onActivityResult(reqCode, resultCode, data);
        if (reqCode == PICK_CONTACT_REQUEST) 
        {
            // Results that were cancelled or came back without data are ignored.
            if(resultCode == RESULT_OK && data != null) 
            {
                try 
                {
                	Uri contactUri = data.getData();
                    String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.Contacts.DISPLAY_NAME };
                    // Asks for only the number and display-name columns of the one picked row.
                    Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
                    if (cursor != null) 
                    {
                        cursor.moveToFirst();
                        int  numbercol = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int  namecol = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String number = cursor.getString(numbercol);
                        String name = cursor.getString(namecol);
                        // Removes dashes and spaces. If the result is still longer than 11
                        // characters, only the last 9 are kept and "03" is put in front. For
                        // example, "+12 345-6789012" becomes "+123456789012" (13 characters), then
                        // "456789012", then "03456789012".
                        if(number.contains("-"))
                        	number= number.replace("-", "");
                        if(number.contains(" "))
	                        	number = number.replace(" ", "");
                        if(number.length()>11)
                        {
                        	number=number.substring(number.length()-9);
                        	number="03"+number;
                        }
                        txtNumber.setText(number);
                        // Fills in the picked name only when the name field is blank, so a name
                        // the user already typed is kept.
                        if(txtName.getText().toString().trim().equals(""))
                        	txtName.setText(name);
                        cursor.close();
                    }
                } 
                catch (Exception ex) 
                {
                	ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Replaces any filters already on the field with this single length filter.
     */
    private void setMaxLength(EditText et,int maxLength)
    {
    	InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        et.setFilters(FilterArray);
    }
    
    /**
     * Walks the groups in the same cursor order that fillGroups used, so the row index equals the
     * spinner position. It selects the first row whose first column equals the group id. With no
     * match the selection is left as it was, and the method returns 0 in every case.
     */
    private int setGroupId(int group)
    {
    	Cursor c = ((RalveLinApplication)getApplication()).mSetup.getAllGroups();
    	if (c == null) return 0;
    	if (c.getCount() <= 0) { c.close(); return 0; }
    	int i = 0;
    	c.moveToFirst();
        while(c.isAfterLast() == false)
        {
        	if(c.getInt(0)==group){
        		ddlGroup.setSelection(i, true);
        		break;
        	}
        	i += 1;
            c.moveToNext();
        }
    
        if(c.isClosed() == false) c.close();
        return 0;
    }
    
    /**
     * Puts the group names from column 1 into the spinner in cursor order. A null or empty cursor
     * leaves the spinner empty, and position 0 is selected either way.
     */
    private void fillGroups()
    {    	
    	ArrayList<String> c =  new ArrayList<String>();
    	Cursor cur = ((RalveLinApplication)getApplication()).mSetup.getAllGroups();
    	if (cur != null && cur.getCount() > 0)
    	{
	    	cur.moveToFirst();
	        while(cur.isAfterLast() == false)
	        {
	        	c.add(cur.getString(1));            
	            cur.moveToNext();
	        }
    	}
    	if (cur != null && cur.isClosed() == false) cur.close();
    	
    	ArrayAdapter<String> array = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, c);
        ddlGroup.setAdapter(array); 
        ddlGroup.setSelection(0, true);
    }
    
    public void onBackPressed()
    {
    	finish();
    	super.onBackPressed(); 
 	}
   
    /**
     * Checks run in this order: number not blank, name not blank, then a number that starts with
     * "03" and has at least 11 characters. The first check that fails shows its toast and returns
     * false. For example, "03001234567" passes, while "04001234567" fails.
     */
    private boolean isValid(){
    	boolean bRet = false;
    	
    	if(txtNumber.getText().toString().trim().equals("")){
    		Toast.makeText(context, getResources().getString(R.string.new_contact_err_number), Toast.LENGTH_SHORT).show();
    		txtNumber.setFocusable(true);
    	}
    	else if(txtName.getText().toString().trim().equals("")){
    		Toast.makeText(context, getResources().getString(R.string.new_contact_err_name), Toast.LENGTH_SHORT).show();
    		txtNumber.setFocusable(true);
    	}
    	else if(!txtNumber.getText().toString().startsWith("03") || txtNumber.getText().toString().length()<11){
    		Toast.makeText(context,getResources().getString(R.string.contact_wrong_number),Toast.LENGTH_SHORT).show();
    	}
    	else
    		bRet = true;
    	
    	return bRet;
    }
    
    
}
