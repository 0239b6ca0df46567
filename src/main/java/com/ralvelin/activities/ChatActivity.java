/*
 * Runs a chat screen for one recipient: the user types a message, it is posted to a web API as an
 * SMS, and sent and received messages are shown as a list. onResume does most of the setup. It
 * reads the recipient from the intent extras, restores any saved draft, fills the list from stored
 * history, wires the listeners and starts a one-second Timer that refreshes the quota and appends
 * unseen replies. sendSMS checks connectivity and premium status or remaining quota, then posts on
 * a background thread and applies a "q=" reply on the UI thread. Static values in Shared (message
 * length, quotas, credentials, sCurrUser) are read and written throughout, and sCurrUser holds
 * this recipient only between onResume and onPause or back.
 */
package com.ralvelin.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.BlundellActivity;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.MainMenu;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.util.Navigator;
import com.ralvelin.common.DiscussArrayAdapter;
import com.ralvelin.common.OneComment;
import com.ralvelin.common.Shared;
import com.ralvelin.net.Web;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements MainMenu through onPurchaseItemClick, which the buy button calls.
 */
public class ChatActivity extends BlundellActivity implements MainMenu{

	/**
	 * Replaced on every onResume and when history is cleared, so the list never keeps entries from
	 * an earlier adapter.
	 */
	private DiscussArrayAdapter adapter; 	
	private ListView lstMessages;
	private EditText txtSend;
	private TextView lblTitle = null;
	private TextView lblLength = null;
	private TextView lblSMS = null;
	private TextView lblQuota = null;
	private ImageView btnSend = null;
	private ImageView btnBuy = null;
	private int Length = 0;
	/**
	 * Recipient number, trimmed, from the "number" extra; it is the key for the draft, history,
	 * unseen-reply and send calls.
	 */
	private String sTo = ""; 
	private String sName = "";
	/**
	 * Loaded from the live_param string resource in onResume; both send paths post to it.
	 */
	private String url = "";
	private Context context = null;
	/**
	 * A cancelled java.util.Timer cannot be rescheduled, so onResume creates a new one each time
	 * and onPause and onBackPressed cancel it.
	 */
	private Timer timer = null;
	private Bundle extras = null;
	/**
	 * Time and text of the last received row seen while loading history; the poller checks it
	 * before appending a reply.
	 */
	private String sLastReply = ""; 
	/**
	 * Reset to false at the start of onResume and set to true once history has been loaded; the
	 * timer checks unseen replies only while it is true.
	 */
	private boolean bMsgShown = false;
	private ProgressDialog progressDialog;
	
	final TextWatcher txwatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	// Remaining characters are the limit minus the current length, e.g. limit 160 with 40
        	// typed shows 120.
        	lblLength.setText(getResources().getString(R.string.length) + " " + String.valueOf(Shared.iMessageLength -  s.length()));
        	
        	// Limits above 125 are counted as parts of 160 out of 3. sms = (len-1)/160 + 1, so
        	// lengths 1–160 give 1/3, 161–320 give 2/3 and 321 gives 3/3. Length 0 also gives 1/3,
        	// because Java integer division truncates -1/160 to 0.
        	if (Shared.iMessageLength> 125) {
	        	//determine actual sms
	        	int sms = (s.length() - 1)/160;
	        	lblSMS.setText(getResources().getString(R.string.sms) + " " + (sms+1) + "/3");
        	} else {
            	lblSMS.setText(getResources().getString(R.string.sms) + " 1/1");
        	}
        	
        	// A field filled to the exact limit shows 0 parts: 0/3 when the limit is the premium
        	// length iMessageLength_P, otherwise 0/1.
        	if (s.length() == Shared.iMessageLength) {
        		if (Shared.iMessageLength == Shared.iMessageLength_P) {
                	lblSMS.setText(getResources().getString(R.string.sms) + " 0/3");
        		} 
        		else {
                	lblSMS.setText(getResources().getString(R.string.sms) + " 0/1");
        		}
        	}
        }

        public void afterTextChanged(Editable s) {
        }
	};
    
   	/**
   	 * Blank or whitespace-only text is ignored. Any exception from sendSMS is reported as a
   	 * connection problem.
   	 */
   	View.OnClickListener btnSend_onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!txtSend.getText().toString().trim().equals("")) {
				try {
					sendSMS();
				} catch (Exception e) {
					Toast.makeText(context, "Can not connect to internet. Please check setting." , Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);
        
        txtSend = (EditText) findViewById(R.id.chat_txt_send);
        lstMessages = (ListView) findViewById(R.id.chat_lst_messages);
        lblTitle = (TextView) findViewById(R.id.chat_lbl_title);
        lblLength = (TextView) findViewById(R.id.chat_lbl_remaining);
        lblSMS = (TextView) findViewById(R.id.chat_lbl_total_sms);
        lblQuota = (TextView) findViewById(R.id.chat_lbl_quota);
		
 		// Get tracker.
 		Tracker t = ((RalveLinApplication) getApplication()).getTracker(RalveLinApplication.TrackerName.APP_TRACKER);
 		// Set screen name.
 		t.setScreenName(this.getClass().getSimpleName());

 		// Send a screen view.
 		t.send(new HitBuilders.AppViewBuilder().build());
        
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the passport purchase request code tells the server about
        // the purchase.
        if (Navigator.REQUEST_PASSPORT_PURCHASE == requestCode && Activity.RESULT_OK == resultCode) {
            // purchase succeeded, notify the server
        	Utils.callApiOnPurchaseSucess(this);
        }
    }    

    /**
     * Replaces every existing input filter with a single LengthFilter, so input past maxLength is
     * dropped.
     */
    private void setMaxLength(EditText et, int maxLength) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        et.setFilters(FilterArray);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.chat, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId())
		{
		// Deletes this recipient's stored history, then sets a fresh empty adapter so the list
		// empties at once.
		case R.id.chat_clear_history:
			((RalveLinApplication) getApplication()).mSetup.clearHistory(sTo);
            adapter = new DiscussArrayAdapter(context, R.layout.listitem_discuss);
			lstMessages.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

 
    @Override
    public void onPause() {
    	super.onPause();
    	// The draft is deleted first so that an emptied field leaves no old draft behind; only
    	// non-blank text is saved again.
    	timer.cancel();//onResume starts a new timer

        ((RalveLinApplication) getApplication()).mSetup.deletePendingMSG(sTo);

        if (!txtSend.getText().toString().trim().equals(""))
			((RalveLinApplication) getApplication()).mSetup.savePendingMSG(sTo, txtSend.getText().toString());

    	Shared.sCurrUser = "";
		// Clearing the field fires txwatcher; onResume puts the saved draft back.
		txtSend.setText("");

		
    }


    @SuppressWarnings("deprecation")
	@Override
    public void onResume() {
    	super.onResume();

    	// Kept for toasts and dialogs shown from the background threads and runnables.
    	context = this; 

    	
		bMsgShown = false;
		
        // With no extras, sTo and sName keep their previous values, which start as empty strings.
        extras = getIntent().getExtras();
        
        Shared.initializeUserInfo(getApplicationContext());
        
        if (extras != null) {
			sTo = extras.getString("number").trim();
			sName = extras.getString("name");
			
        }


        SharedPreferences sharedPref = getPreferences(0);
		if (sharedPref != null) {
			// Overwritten with sTo at the end of onResume.
			Shared.sCurrUser = sharedPref.getString("to", "");
		}
        
        String msg = ((RalveLinApplication) getApplication()).mSetup.getPendingMSG(sTo);

        // Setting the draft fires txwatcher, but the length and SMS labels are set again further
        // down.
        txtSend.setText(msg);
        url = getResources().getString(R.string.live_param);
		
		lblTitle.setText(getResources().getString(R.string.to) + " " + sName + " (" + sTo + ")");
		lblQuota.setText(getResources().getString(R.string.quota) + " " + String.valueOf(Shared.iADailyQuota));
    	
		btnSend = (ImageView) findViewById(R.id.chat_img_send);
        btnBuy = (ImageView) findViewById(R.id.chat_btn_buy);
		
        adapter = new DiscussArrayAdapter(context, R.layout.listitem_discuss);
		lstMessages.setAdapter(adapter);
		lstMessages.invalidate();
		
		// Touching the list hides the soft keyboard; returning false lets the list still scroll.
		lstMessages.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(lstMessages.getWindowToken(), 0);
		        return false;
		    }
		});

 
		
		btnSend.setOnClickListener(btnSend_onClick);
		
		txtSend.addTextChangedListener(txwatcher);

		txtSend.setOnKeyListener(new View.OnKeyListener()
		{
		     @Override
		     public boolean onKey(View v, int keyCode, KeyEvent event)
		     {
		        // Back on key down leaves through onBackPressed. Enter sends non-blank text and is
		        // always consumed. Other key-down events return false, so typing still works.
		        if ((event.getAction() == KeyEvent.ACTION_DOWN))
		        {
		        	if (keyCode == KeyEvent.KEYCODE_BACK) {
				    	onBackPressed();
		        	}

		        	if (keyCode == KeyEvent.KEYCODE_ENTER) {
		        		if (!txtSend.getText().toString().trim().equals("")) {
			        		try {
								sendSMS();
							} catch (Exception e) {
								Toast.makeText(context, "Can not connect to internet. Please check setting." , Toast.LENGTH_SHORT).show();
							}
		        		}
			            	return true;
		             }
		             return false;
		        }
		        // events other than key down are consumed
		        return true;
		     }
		});		
		
        btnBuy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPurchaseItemClick(btnBuy);
			}
		});
		
        // Premium users get no buy button and no ad banner; everyone else gets a banner loaded.
        if (Shared.iPremium == 1) {
        	btnBuy.setVisibility(View.GONE);
        	 AdView adview = (AdView)findViewById(R.id.adView);
        	 adview.setVisibility(View.GONE);
        } else {
        	//Calling Admob library
        	AdMobUtils utils = new AdMobUtils(this);
        	utils.loadBanner();
        }
        

        // The first run is after 100 ms and then every 1000 ms on the Timer's own thread, so every
        // view change is posted with runOnUiThread.
        timer = new Timer();

     	 // Schedule the task
     	 timer.schedule(new TimerTask() {
     	   public void run() {
     	     
     		  try {
					// Column 1 of the first row is taken as the current daily quota and shown in
					// lblQuota.
					Cursor cur2 = ((RalveLinApplication) getApplication()).mSetup.getMessages(Shared.iUid);
					if (cur2 != null) {
						if(cur2.getCount() > 0) {
							cur2.moveToFirst();
							Shared.iADailyQuota = cur2.getInt(1);
						}
						if (!cur2.isClosed()) {
							cur2.close();
						}
					}
					
					//show quota in UI
					runOnUiThread(new Runnable() {
					    @Override
					    public void run()
					    {
					    	  lblQuota.setText(getResources().getString(R.string.quota) + " " + String.valueOf(Shared.iADailyQuota));
					    }
					});
     		  
					//are we done with first loading now we can check new replies too...
					if (bMsgShown) {
						// Replies are checked only after history has been loaded. The recipient's
						// replies are marked seen before the text is posted to the list.
						String rep = ((RalveLinApplication) getApplication()).mSetup.getLastUnSeenReply(sTo);
						
						//if there is any last message
						if (!rep.trim().equals("")) {
				        	//well mark seen
				        	((RalveLinApplication) getApplication()).mSetup.updateSeen(sTo);
						
						

					    	final String reply = rep;
							runOnUiThread(new Runnable() {
							    @Override
							    public void run()
							    {
							    	// A reply is appended only when the list is empty or its last
							    	// comment differs from sLastReply.
							    	if (adapter != null) {
								    	if (adapter.getCount() > 0) {
								    		String lastreply = adapter.getItem(adapter.getCount() - 1).getComment();
								    		
								    		if (!lastreply.trim().equals(sLastReply.trim())) {
										         adapter.add(new OneComment(true, "<font color='#a60014'><small>" + Shared.getTime() + "</small></font> " + reply));	 
								    		}  
								    	} else {
									         adapter.add(new OneComment(true, "<font color='#a60014'><small>" + Shared.getTime() + "</small></font> " + reply));	
								    	}
							    	}
								 }
							});
						
							
						}
					}
     		  
     		  
				} catch (Exception e) {
				}
     	   	} 
     	 }, 100, 1000);    


        //if message is not shown then show messages
        if (!bMsgShown) {
	        try {
	            // Columns used: 2 is the text, 4 the time, 5 the direction ("s" for sent) and 6 a
	            // flag. Sent rows with non-blank text are shown on one side. Received rows are
	            // shown only when column 6 is 1, yet sLastReply is updated for every received row,
	            // so it ends as the last received row in cursor order.
	            Cursor c = ((RalveLinApplication) getApplication()).mSetup.getHistoryReplies(sTo);
	            

	            

	    		
        		if (c != null) {
					if(c.getCount() > 0) {
						// first show messages
						c.moveToFirst();
						
		            	for (int i=0 ; i< c.getCount(); i++) {

		            		if (c.getString(5).equals("s")) {
			            		//sent
		            			if (!c.getString(2).trim().equals(""))
						         adapter.add(new OneComment(false, "<font color='#a60014'><small>" + c.getString(4) + "</small></font> " + c.getString(2)));	
		            		}
		            		else {
		            			
		            			if (c.getInt(6) == 1)
		  					         adapter.add(new OneComment(true, "<font color='#a60014'><small>" + c.getString(4) + "</small></font> " + c.getString(2)));

		            			sLastReply = c.getString(4) + " " + c.getString(2);
		            		}
		            		c.moveToNext();
		            	}
					}
					
					if (!c.isClosed()) {
						c.close();
					}
        		}
	            
	        } catch (Exception e) {
	        }
            // Set even when loading threw, so polling for replies starts anyway.
            bMsgShown = true;
        }

        
        // With no actual reply quota left, a dated notice about insufficient replies is appended.
        if (Shared.iRActualQuota == 0) {
	        adapter.add(new OneComment(true, "<font color='#a60014'><small>" + Shared.getDate() + "</small></font> " + getResources().getString(R.string.insuf_replies)));        	
        }
        
	    if (adapter.getCount() > 0){
	    	// Scrolls to the newest entry.
	    	lstMessages.setSelection(lstMessages.getCount() - 1);
	    }
        
        
	    // User info is read again, then the labels show the full limit and sTotalSMS, replacing
	    // what txwatcher wrote for the restored draft.
	    Shared.initializeUserInfo(context);

        //update infors...
		lblLength.setText(getResources().getString(R.string.length) + " " + Shared.iMessageLength);
		lblSMS.setText(getResources().getString(R.string.sms) + " " + Shared.sTotalSMS);
        setMaxLength(txtSend, Shared.iMessageLength);
        Shared.sCurrUser = sTo;
	    
        
    }

    /**
     * True if any network whose type is WIFI or MOBILE reports both connected and available. A
     * null ConnectivityManager or any exception gives false.
     */
    public boolean isConnected(){
        boolean connected = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(cm != null){
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                for (NetworkInfo ni : netInfo) {
                    if ((ni.getTypeName().equalsIgnoreCase("WIFI")|| ni.getTypeName().equalsIgnoreCase("MOBILE"))){
                        if (ni.isConnected() && ni.isAvailable())
                            connected = true;
                    }
                }
             }
        }
        catch(Exception e){
        }
        return connected;
    }
	
    
	@Override
	public void onBackPressed(){
		Shared.sCurrUser = "";
        // onPause cancels the timer again afterwards; a second cancel has no effect.
        timer.cancel();
        Intent intent;
        // Goes back to HistoryActivity when sPreScreen is "history", otherwise to HomeActivity,
        // then finishes through super.
        if (Shared.sPreScreen.equals("history")) {
        	intent = new Intent(this, HistoryActivity.class);
        	startActivity(intent);
        } else {
        	intent = new Intent(this, HomeActivity.class);
        	startActivity(intent);
        }

		super.onBackPressed();
	}

	/**
	 * Called on the UI thread from the click and key handlers, so its runOnUiThread calls run at
	 * once. Premium users send without a quota check, others need iADailyQuota above 0, and
	 * otherwise an error toast is shown. Without a connection only the no_internet toast is shown.
	 */
	private void sendSMS() {
		if (isConnected()) {
			if (Shared.iPremium == 1) {
				// Text and time are captured before the thread starts, so the saved history row
				// uses the text as it was at the time of sending.
				final String message = txtSend.getText().toString();
				final String time = Shared.getTime();
				
				//progress dialog
	            runOnUiThread(new Runnable() {
				    @Override
				    public void run()
				    {
				    	// A new dialog is created only if none is showing, so repeated sends do
				    	// not stack dialogs.
				    	if(progressDialog == null || !progressDialog.isShowing()){
				    		progressDialog = ProgressDialog.show(context, getResources().getString(R.string.info_please_wait),
				    				getResources().getString(R.string.chat_sms_info_sending));
				    		progressDialog.setIcon(R.drawable.ic_launcher);	
				        }
				    }
				});				
				
				if (Shared.iRActualQuota == 0) {
			        adapter.add(new OneComment(true, "<font color='#a60014'><small>" + Shared.getDate() + "</small></font> " + getResources().getString(R.string.insuf_replies)));        	
			    }
				
				// The post runs on its own thread because Android does not allow network calls on
				// the main thread.
				new Thread(new Runnable() {
						public void run() {
							//api...
							List<NameValuePair> p = new LinkedList<NameValuePair>();//each send builds its own request list
							p.add(new BasicNameValuePair("Send_SMS", "ym"));
							p.add(new BasicNameValuePair("cell", Shared.sCell));
							p.add(new BasicNameValuePair("password", Shared.sPassword));
							p.add(new BasicNameValuePair("uid", String.valueOf(Shared.iUid)));
							p.add(new BasicNameValuePair("from", Shared.sCell));
							p.add(new BasicNameValuePair("to", sTo));
							p.add(new BasicNameValuePair("msg", message));
							p.add(new BasicNameValuePair("dailyquota", String.valueOf(Shared.iDailyQuota)));
							p.add(new BasicNameValuePair("source", "android"));
							
							String response = Web.postDataResponse(url, p);
							
							//check if response if not error
							if (response.startsWith("q=")) {
								Shared.iADailyQuota = Integer.valueOf(response.substring(2));
								//update panel
						       	runOnUiThread(new Runnable() {
								    @Override
								    public void run()
								    {
										// The list entry uses the field's current text, then the
										// field is cleared.
										String str = "<font color='#a60014'><small>" + Shared.getTime() + "</small></font> " + txtSend.getText().toString();
								        adapter.add(new OneComment(false, str));
										txtSend.setText("");
										lblQuota.setText(getResources().getString(R.string.quota) + " " + Shared.iADailyQuota);
										Toast.makeText(context, getResources().getString(R.string.chat_sms_info_sent) , Toast.LENGTH_SHORT).show();
								    }
								});
						       	
						       	((RalveLinApplication) getApplication()).mSetup.saveHistory(Shared.sCell, sTo, message, Shared.getDate(), time, "s", 1, Shared.iUid);
						       	((RalveLinApplication) getApplication()).mSetup.updateMessagesOnly(Integer.valueOf(response.substring(2)), Shared.iUid);

						       	((RalveLinApplication) getApplication()).mSetup.updateQuota(Shared.iDailyQuota);
								
								//now dismiss progress dialog
					            runOnUiThread(new Runnable() {
								    @Override
								    public void run()
								    {
								    	progressDialog.dismiss();
								    }
								});
					            
							}
							else {
					            // Any other reply dismisses the dialog and shows the not-sent
					            // toast; the text stays in the field.
					            runOnUiThread(new Runnable() {
								    @Override
								    public void run()
								    {
								    	progressDialog.dismiss();
										Toast.makeText(context, getResources().getString(R.string.chat_sms_info_no_sent) , Toast.LENGTH_SHORT).show();
								    }
								});

							}	
						}}).start();

					} 
			else {
				// Free users may send only while the polled quota is positive.
				if (Shared.iADailyQuota > 0) {
					final String message = txtSend.getText().toString();
					final String time = Shared.getTime();
					
					//progress dialog
		            runOnUiThread(new Runnable() {
					    @Override
					    public void run()
					    {
					    	if(progressDialog == null || !progressDialog.isShowing()){
					    		progressDialog = ProgressDialog.show(context, getResources().getString(R.string.info_please_wait),
					    				getResources().getString(R.string.chat_sms_info_sending));
					    		progressDialog.setIcon(R.drawable.ic_launcher);	
					        }
					    }
					});					
					
					if (Shared.iRActualQuota == 0) {
				        adapter.add(new OneComment(true, "<font color='#a60014'><small>" + Shared.getDate() + "</small></font> "+ getResources().getString(R.string.insuf_replies)));        	
				    }
										
					// Same request and reply handling as the premium path.
					new Thread(new Runnable() {
							public void run() {
								//api...
								List<NameValuePair> p = new LinkedList<NameValuePair>();//each send builds its own request list
								p.add(new BasicNameValuePair("Send_SMS", "ym"));
								p.add(new BasicNameValuePair("cell", Shared.sCell));
								p.add(new BasicNameValuePair("password", Shared.sPassword));
								p.add(new BasicNameValuePair("uid", String.valueOf(Shared.iUid)));
								p.add(new BasicNameValuePair("from", Shared.sCell));
								p.add(new BasicNameValuePair("to", sTo));
								p.add(new BasicNameValuePair("msg", message));
								p.add(new BasicNameValuePair("dailyquota", String.valueOf(Shared.iDailyQuota)));
								p.add(new BasicNameValuePair("source", "android"));
								
								String response = Web.postDataResponse(url, p);
								
								//check if response if not error
								if (response.startsWith("q=")) {
									Shared.iADailyQuota = Integer.valueOf(response.substring(2));
									//update panel
							       	runOnUiThread(new Runnable() {
									    @Override
									    public void run()
									    {
											String str = "<font color='#a60014'><small>" + Shared.getTime() + "</small></font> " + txtSend.getText().toString();
									        adapter.add(new OneComment(false, str));
											txtSend.setText("");
											lblQuota.setText(getResources().getString(R.string.quota) + " " + Shared.iADailyQuota);
											Toast.makeText(context, getResources().getString(R.string.chat_sms_info_sent) , Toast.LENGTH_SHORT).show();
									        
									    }
									});
							       	
							       	((RalveLinApplication) getApplication()).mSetup.saveHistory(Shared.sCell, sTo, message, Shared.getDate(), time, "s", 1, Shared.iUid);
							       	((RalveLinApplication) getApplication()).mSetup.updateMessagesOnly(Integer.valueOf(response.substring(2)), Shared.iUid);

							       	((RalveLinApplication) getApplication()).mSetup.updateQuota(Shared.iDailyQuota);

							       	
							       	//now dismiss progress dialog
						            runOnUiThread(new Runnable() {
									    @Override
									    public void run()
									    {
									    	progressDialog.dismiss();
									    }
									});
									
								} else {
						            runOnUiThread(new Runnable() {
									    @Override
									    public void run()
									    {
									    	progressDialog.dismiss();
											Toast.makeText(context, getResources().getString(R.string.chat_sms_info_no_sent) , Toast.LENGTH_SHORT).show();
									    }
									});
						            
								}	
							}}).start();				
				} else {
					// Quota is used up: no request is made.
					runOnUiThread(new Runnable() {
					    @Override
					    public void run()
					    {
							Toast.makeText(context, getResources().getString(R.string.chat_sms_quota_error) , Toast.LENGTH_SHORT).show();
					    }
					});					
				}
			}
		} else {
			runOnUiThread(new Runnable() {
			    @Override
			    public void run()
			    {
					Toast.makeText(context, getResources().getString(R.string.no_internet) , Toast.LENGTH_SHORT).show();
			    }
			});			
		}
	}	
	
    @Override
    protected void onStart() {
        super.onStart();
        // Reports the activity's start and stop to Google Analytics so screen time is tracked for
        // each visit.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	@Override
	public void onPurchaseItemClick(View v) {
		// Opens the purchase flow for a result, which comes back through onActivityResult.
		navigate().toPurchasePassportActivityForResult();
	}
}
