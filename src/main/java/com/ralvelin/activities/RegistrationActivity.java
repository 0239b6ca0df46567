/*
 * Lets the user register a new account. The screen fills in the phone number from the device line
 * number, loads country names from mSetup.getCountry into a spinner, and sends the form when the
 * register button is tapped. isValid must pass before anything is sent; the post then runs on a
 * worker thread while a progress dialog is shown through runOnUiThread. If the server answers
 * "newcreated", a confirmation entry is stored with addConfirmation and ConfirmCodeActivity is
 * opened with the mobile number and password. If it answers "already", a toast tells the user the
 * number is taken.
 */
package com.ralvelin.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvelin.net.Web;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegistrationActivity extends Activity {
	private EditText txtNumber = null;
	private EditText txtPassword = null;
	private EditText txtRePassword = null;
	private EditText txtName = null;
	private EditText txtEmail = null;
	private EditText txtCity = null;
	private Spinner spCountry = null;
	private ImageView btnRegister = null;
	private String url="";
	private Context context = null;
	/**
	 * Holds the digit strings "0" to "9", added at the end of onCreate. isMobileNumberCorrect uses
	 * it to test each character of the number.
	 */
	private Vector<String> vecNumber = new Vector<String>();
	private ProgressDialog progressDialog;
	/**
	 * Country names in cursor order. The spinner adapter is built from this list, so the selected
	 * spinner position indexes straight into it when the request is built.
	 */
	ArrayList<String> countryArray = new ArrayList<String>();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration);
        
        context = this;
        
        txtNumber = (EditText) findViewById(R.id.registration_txt_number);
        txtPassword = (EditText) findViewById(R.id.registration_txt_password);
        txtRePassword = (EditText) findViewById(R.id.registration_txt_repassword);
        txtName = (EditText) findViewById(R.id.registration_txt_name);
        txtEmail = (EditText) findViewById(R.id.registration_txt_email);
        txtCity = (EditText) findViewById(R.id.registration_txt_city);
        spCountry = (Spinner) findViewById(R.id.registration_ddl_country);
        btnRegister = (ImageView) findViewById(R.id.registration_img_register);
        
        txtNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Any failure while reading the line number, for example getLine1Number returning null so
        // that trim throws, is swallowed and the field is left empty.
        try
        {        
	        url=getResources().getString(R.string.live_param);
	        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	        String number=tm.getLine1Number().trim();
	        // replace swaps every "+", not just the first one. For example, "+441234" becomes
	        // "00441234", which then meets the "00" rule in formatNumber.
	        if(number.startsWith("+"))
	        	number=number.replace("+", "00");
	        txtNumber.setText(number);
        }
        catch (Exception e) {
		}
        
        Cursor cur = ((RalveLinApplication)getApplication()).mSetup.getCountry();
        if(cur!=null && cur.getCount()>0)
        {
	        cur.moveToFirst();
	        while(cur.isAfterLast() == false)
	        {
	        	countryArray.add(cur.getString(1));
	            cur.moveToNext();
	        }
	        
	        if(cur.isClosed() == false) cur.close();
		        
	        ArrayAdapter<String> array = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, countryArray);
	        spCountry.setAdapter(array);
	        spCountry.setSelection(247, true);
        }
        btnRegister.setOnClickListener(btnRegister_onClick);
        
        vecNumber.add("0");
        vecNumber.add("1");
        vecNumber.add("2");
        vecNumber.add("3");
        vecNumber.add("4");
        vecNumber.add("5");
        vecNumber.add("6");
        vecNumber.add("7");
        vecNumber.add("8");
        vecNumber.add("9");
    }
    
    @Override
    public void onBackPressed() {
       // Opens LoginActivity and then lets the default back handling finish this screen.
       Intent intent = new Intent(this, LoginActivity.class);
       startActivity(intent);    	
       super.onBackPressed();
    } 
    
    /**
     * The comparison is exact and case-sensitive, with no trimming of either value.
     */
    private boolean matchPassword(String pass,String repass)
    {
    	if(pass.equals(repass))
    		return true;
    	else
    		return false;
    }
    
    /**
     * Only checks for the "00" prefix. For example, "00441234" passes and "0441234" fails.
     */
    private boolean formatNumber(String cell){
    	boolean bCorrect = false;
    	if(cell.startsWith("00")){
    		bCorrect = true;
    	}
    	return bCorrect;
    }
    
    View.OnClickListener btnRegister_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try
			{
			if(isValid())
			{	
				new Thread(new Runnable(){		
					@Override		
					public void run(){
						// The dialog is shown on the UI thread while this worker thread makes the
						// request. The final runOnUiThread call dismisses it once the response has
						// been handled.
						runOnUiThread(new Runnable() {  
						      public void run() {  
						    	  progressDialog = ProgressDialog.show(context,"",getResources().getString(R.string.info_please_wait)); 
						    	  progressDialog.setIcon(R.drawable.ic_launcher);
						      }  
						});			
						List<NameValuePair> p = new LinkedList<NameValuePair>();//each tap builds its own request list
						p.add(new BasicNameValuePair("Registration","r"));		
						p.add(new BasicNameValuePair("cell",txtNumber.getText().toString().trim()));		
						p.add(new BasicNameValuePair("password",txtPassword.getText().toString()));
						p.add(new BasicNameValuePair("name",txtName.getText().toString()));
						p.add(new BasicNameValuePair("email",txtEmail.getText().toString()));
						p.add(new BasicNameValuePair("city",txtCity.getText().toString()));
						// The country is only sent when the list was loaded. The spinner position
						// is used as an index into countryArray.
						if(countryArray.size()>0)
							p.add(new BasicNameValuePair("country",countryArray.get(spCountry.getSelectedItemPosition())));
						p.add(new BasicNameValuePair("source", "android"));
						// The response is compared after trimming. Any answer other than
						// "newcreated" or "already" shows no message; the dialog is simply
						// dismissed.
						String resp=Web.postDataResponse(url,p);			
						if(resp.trim().equals("newcreated"))
						{
							runOnUiThread(new Runnable() {  
							      public void run() {  
							    	  Toast.makeText(context, getResources().getString(R.string.confirm_info_sms), Toast.LENGTH_SHORT).show(); 
							      }  
						     });
							Bundle b = new Bundle();
							b.putString("mobile", txtNumber.getText().toString().trim());
							b.putString("password", txtPassword.getText().toString().trim());
							
							((RalveLinApplication)getApplication()).mSetup.addConfirmation(txtNumber.getText().toString().trim(), 0);
							Intent intent = new Intent(RegistrationActivity.this, ConfirmCodeActivity.class);
							intent.putExtras(b);
							startActivity(intent);
						}
						else if(resp.trim().equals("already"))
						{
							runOnUiThread(new Runnable() {  
							      public void run() {  
							    	  Toast.makeText(context, getResources().getString(R.string.registration_exist), Toast.LENGTH_SHORT).show(); 
							      }  
							});
						}		
						runOnUiThread(new Runnable() {  
						      public void run() {   
						    	  progressDialog.dismiss();
						      }  
						});
					}		
				}).start();
			}
			else 
			{
				 Toast.makeText(context, "Can not connect to internet. Please check setting.", Toast.LENGTH_SHORT).show();
			}
			}
			catch (Exception e) {
				 Toast.makeText(context, "Can not connect to internet. Please check setting.", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void fillCountry()
	{
		
	}
	
	/**
	 * Returns true only when every character is one of the digit strings in vecNumber, stopping at
	 * the first character that is not. For example, "0044a1" is rejected at 'a', and an empty
	 * string returns true because the loop never runs.
	 */
	private boolean isMobileNumberCorrect(String number)
	{
		boolean bret=true;	
		for(int i=0;i<number.length();i++)
		{						
			if(vecNumber.contains(String.valueOf(number.charAt(i))))
			{					
				bret=true;				
			}				
			else 
			{					
				bret=false;					
				break;
			}			
		}
		return bret;
		
	} 
	
	/**
	 * Checks the fields in order and stops at the first failure, showing that field's toast. The
	 * number is accepted only if it starts with "00" but not "000", has no inner spaces and is all
	 * digits. For example, "00441234567" passes, "000441234" fails, and "0044 1234" fails on the
	 * space.
	 */
	private boolean isValid(){
		boolean bret=false;
		if(txtNumber.getText().toString().trim().equals(""))
		{
			txtNumber.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_number), Toast.LENGTH_SHORT).show();
		}
		else if(txtPassword.getText().toString().trim().equals(""))
		{
			txtPassword.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_password), Toast.LENGTH_SHORT).show();
		}
		else if(txtRePassword.getText().toString().trim().equals(""))
		{
			txtRePassword.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_repassword), Toast.LENGTH_SHORT).show();
		}
		else if(txtName.getText().toString().trim().equals(""))
		{
			txtName.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_name), Toast.LENGTH_SHORT).show();
		}
		else if(txtEmail.getText().toString().trim().equals(""))
		{
			txtEmail.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_email), Toast.LENGTH_SHORT).show();
		}
		else if(txtCity.getText().toString().trim().equals(""))
		{
			txtCity.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_city), Toast.LENGTH_SHORT).show();
		}
		else if(!matchPassword(txtPassword.getText().toString(),txtRePassword.getText().toString()))
		{
			txtPassword.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_nomatch), Toast.LENGTH_SHORT).show();
		}
		else if(!formatNumber(txtNumber.getText().toString()))
		{
			txtNumber.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_wrongformat), Toast.LENGTH_SHORT).show();
		}
		else if(txtNumber.getText().toString().trim().contains(" "))
		{
			txtNumber.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_space), Toast.LENGTH_SHORT).show();
		}
		else if(txtNumber.getText().toString().trim().startsWith("000"))
		{
			txtNumber.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_wrongformat), Toast.LENGTH_SHORT).show();
		}
		else if(!isMobileNumberCorrect(txtNumber.getText().toString().trim()))
		{
			txtNumber.setFocusable(true);
			Toast.makeText(context, getResources().getString(R.string.registration_err_wrongformat), Toast.LENGTH_SHORT).show();
		}
		else
			bret=true;
		return  bret;
	}
}
