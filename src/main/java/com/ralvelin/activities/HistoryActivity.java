/*
 * Shows the signed-in user's conversations in a grid that refreshes every five seconds, with
 * buttons for other screens, sign-out and purchase. onResume starts a Timer whose task reads the
 * chat partners for Shared.iUid from the application database and builds fresh row arrays off the
 * UI thread. It then swaps those arrays into the fields on the UI thread and notifies
 * MyHistoryAdapter, which renders each row from the fields by position. onPause, the back button
 * and a grid tap each cancel the timer. Sign-out wipes the in-memory session in Shared and four
 * database tables, stops the SMS receiving service and opens the login screen.
 */
package com.ralvelin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.BlundellActivity;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.MainMenu;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.util.Navigator;
import com.ralvelin.common.Shared;
import com.ralvelin.services.SMSRecieving;

import java.util.Timer;
import java.util.TimerTask;

public class HistoryActivity extends BlundellActivity implements MainMenu {
    // ***************************************
    // Private variables
    // ***************************************
    private Context context = null;	
    /**
     * Parallel per-row arrays indexed by grid position, null until the first poll swaps real
     * arrays in; the adapter and the click listener both read them.
     */
    private String [] sNumber = null;
    private String [] sNumName = null;
    private String [] sName = null;
    private String [] sLastMsg = null;
    private String [] sCount = null;
    private String [] sDate = null;
    private String [] sTime = null;
    private MyHistoryAdapter myadapter = null;
    private GridView grid = null;
    private boolean bRunning = true;
    /**
     * Milliseconds between polls; the first poll waits only 500 ms.
     */
    private int iSleep = 5000;
    /**
     * Row count of the latest poll, written from the timer thread.
     */
    private int count = 0;
    private ImageView imgHome = null;
    private ImageView imgSettings = null;
    private ImageView imgSignout = null;
    private ImageView imgUser = null;
    private ImageView imgBuy = null;
    /**
     * Replaced by a new Timer on every onResume, because a cancelled Timer cannot schedule further
     * tasks.
     */
    private Timer timer = null;
    private View.OnClickListener imgBuy_onClick = new View.OnClickListener ()
    {
        public void onClick(View v) {
            // Starts the purchase flow; a successful result comes back through onActivityResult.
            onPurchaseItemClick(imgBuy);
        }
    };
    View.OnClickListener imgHome_onClick = new View.OnClickListener ()
    {
        public void onClick(View v) {
            // Finishing after the start keeps this screen off the back stack; onPause stops the
            // polling timer.
            Intent intent = new Intent (HistoryActivity.this, SupportActivity.class);
            startActivity (intent);
            finish();
        }
    };
    View.OnClickListener imgSettings_onClick = new View.OnClickListener ()
    {
        public void onClick(View v) {
            Intent intent = new Intent (HistoryActivity.this, SettingsActivity.class);
            startActivity (intent);
            finish ();
        }
    };
    View.OnClickListener imgUser_onClick = new View.OnClickListener ()
    {
        public void onClick(View v) {
            Intent intent = new Intent (HistoryActivity.this, ContactManagementActivity.class);
            startActivity (intent);
            finish ();
        }
    };
    View.OnClickListener imgSignout_onClick = new View.OnClickListener ()
    {
        public void onClick(View v) {
            // Sign-out first resets every session value held statically in Shared, then deletes
            // the Single, contacts, smsgroup and userinfo tables, then stops the receiver service
            // before returning to login.
            Shared.bRunning = false;
            Shared.htblContact.clear();
            Shared.htblGroup.clear();
            Shared.iUid = 0;
            Shared.iDailyQuota = 0;
            Shared.iMessageLength_P = 0;
            Shared.iMessageLength_N = 0;
            Shared.iSMSWaitingLength = 0;
            Shared.sCell = "";
            Shared.sPassword = "";
            Shared.sName = "";
            Shared.sURL = "";
            Shared.sCurrUser = "";
            ((RalveLinApplication) getApplication()).mSetup.deleteAll("Single");
            ((RalveLinApplication) getApplication()).mSetup.deleteAll("contacts");
            ((RalveLinApplication) getApplication()).mSetup.deleteAll("smsgroup");
            ((RalveLinApplication) getApplication()).mSetup.deleteAll("userinfo");
            // Stops SMSRecieving.
            Intent intent = new Intent (HistoryActivity.this, SMSRecieving.class);
            stopService (intent);
            intent = new Intent (HistoryActivity.this, LoginActivity.class);
            // CLEAR_TOP removes any activities above an existing login screen in the task, so back
            // from login does not return into the signed-out session.
            intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | 
                             Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity (intent);
            finish ();
        }
    };
    AdapterView.OnItemClickListener grid_onItemClick = new AdapterView.OnItemClickListener ()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ((RalveLinApplication) getApplication()).mSetup.updateSeen (sNumber [position]);
            // Polling stops at once; the later cancel in onPause is harmless because Timer.cancel
            // may be called more than once.
            timer.cancel();
            Intent intent = new Intent (HistoryActivity.this, ChatActivity.class);
            // ChatActivity receives the display name, the number and an empty draft message under
            // the keys name, number and message.
            Bundle b = new Bundle ();
            b.putString ("name", sNumName [position]);
            b.putString ("number", sNumber [position]);
            b.putString ("message", "");
            intent.putExtras (b);
            startActivity (intent);
            finish ();
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView (R.layout.history);
        // ***************************************
        // Set up the variables.
        // ***************************************
        context = this;
        grid = (GridView) findViewById (R.id.history_gridHistory);
        // The adapter is created here but attached only after the first poll, because its getCount
        // dereferences sNumber, which is still null at this point.
        myadapter = new MyHistoryAdapter ();
        grid.setOnItemClickListener (grid_onItemClick);
        imgHome = (ImageView) findViewById (R.id.history_btnHome);
        imgUser = (ImageView) findViewById (R.id.history_btnUser);
        imgSettings = (ImageView) findViewById (R.id.history_btnSettings);
        imgSignout = (ImageView) findViewById (R.id.history_btnLogout);
        imgBuy = (ImageView) findViewById (R.id.history_btn_buy);
        //Register Listeners
        imgHome.setOnClickListener (imgHome_onClick);
        imgUser.setOnClickListener (imgUser_onClick);
        imgSettings.setOnClickListener (imgSettings_onClick);
        imgSignout.setOnClickListener (imgSignout_onClick);
        imgBuy.setOnClickListener(imgBuy_onClick);
        // ***************************************
        // Get the tracker.
        // ***************************************
        Tracker t = ((RalveLinApplication) getApplication()).getTracker (RalveLinApplication.TrackerName.APP_TRACKER);
        // Records a screen view named by the class's simple name, HistoryActivity.
        t.setScreenName (getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
    }
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // purchase flow finished successfully
        if (Navigator.REQUEST_PASSPORT_PURCHASE == requestCode && RESULT_OK == resultCode) {
            Utils.callApiOnPurchaseSucess (HistoryActivity.this);
        }
    }
    @Override
    protected void onStart () {
        super.onStart ();
        // ***************************************
        // Google Analytics
        // ***************************************
        GoogleAnalytics.getInstance (this).reportActivityStart (this);
    }
    @Override
    protected void onStop () {
        super.onStop ();
        // ***************************************
        // Google Analytics
        // ***************************************
        GoogleAnalytics.getInstance (this).reportActivityStop (this);
    }
    @Override
    public void onPause ()
    {
        super.onPause ();
        // Stops polling while the screen is not in the foreground; onResume schedules a new Timer.
        timer.cancel();
    }
    @Override
    public void onResume ()
    {
        super.onResume();
        // ***************************************
        // should ads be displayed?
        // ***************************************
        if (Shared.iPremium == 1) {
            imgBuy.setVisibility (View.GONE);
            AdView adview = (AdView) findViewById(R.id.adView);
            adview.setVisibility(View.GONE);
        } else {
            AdMobUtils  utils = new AdMobUtils(this);
            utils.loadBanner();
            SharedPreferences shf = getSharedPreferences("sharedpref", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = shf.edit();
            editor1.putBoolean("admob", false);
            editor1.commit();
        }
        // ***************************************
        // Initialize the timer
        // ***************************************
        Shared.sPreScreen = "history";   
        timer = new Timer ();
        // Timer.schedule with a delay and a period runs at fixed delay: the first poll at 0.5 s,
        // the next about 5 s after the previous one started, so about 5.5 s and 10.5 s. A slow
        // poll pushes later ones back.
        timer.schedule (new TimerTask () {
                                public void run () {
                                    // Any exception in a poll is caught and dropped, so the Timer
                                    // thread survives, the grid keeps the previous rows and the
                                    // next tick tries again.
                                    try {
                                        // Runs on the timer thread, not the UI thread; the rows are
                                        // built in local arrays that shadow the fields, and only the
                                        // UI thread hands them to the adapter, so a render or a click
                                        // never sees them partly filled.
                                        Cursor c = ((RalveLinApplication) getApplication()).mSetup.getChatUsers (String.valueOf (Shared.iUid));
                                        if (c != null) {
                                            // An empty cursor gives empty arrays, so chats that are
                                            // gone leave the grid.
                                            count = c.getCount();
                                            final String [] sNumber = new String [count];
                                            final String [] sName = new String [count];
                                            final String [] sNumName = new String [count];
                                            final String [] sLastMsg = new String [count];
                                            final String [] sCount = new String [count];
                                            final String [] sDate = new String [count];
                                            final String [] sTime = new String [count];
                                            if (c.getCount() > 0) {
                                                c.moveToFirst();
                                                for (int index = 0; index < count; index ++) {
                                                    // Column 0 of the chat-users cursor is the number.
                                                    // For number 123 resolved to Ann, sNumName gets
                                                    // "Ann" (passed on to the chat screen) and sName
                                                    // gets "Ann (123)" (shown as the row title).
                                                    String num = c.getString (0);
                                                    sNumber [index] = num;
                                                    sNumName [index] = Shared.getName (num, context);
                                                    sName [index] = Shared.getName (num, context) + " (" + num + ")";
                                                    c.moveToNext ();
                                                }
                                            }
                                            // The users cursor is closed before the per-row
                                            // queries start, so only one cursor is open at a time.
                                            if (c.isClosed () == false) {
                                                c.close ();
                                            }
                                            // Each row costs three more database lookups per tick;
                                            // with n chats that is 3n queries every five seconds.
                                            for (int i = 0; i < count; i ++) {
                                                sLastMsg [i] = ((RalveLinApplication) getApplication()).mSetup.getLastReply (sNumber [i]);
                                                String s = ((RalveLinApplication) getApplication()).mSetup.getRepliesCount (sNumber [i]);
                                                // A count of "0" becomes an empty string, so rows
                                                // with no replies show no count text.
                                                if (s.equals ("0")) {
                                                    sCount [i] = "";
                                                } else {
                                                    sCount [i] = s;
                                                }
                                                // Date and time are those of the newest message
                                                // with this number.
                                                Cursor last = ((RalveLinApplication) getApplication()).mSetup.getHistoryReplies (sNumber [i]);
                                                // moveToLast returns false on an empty cursor; the
                                                // row's date and time then stay null.
                                                if (last != null && last.moveToLast ()) {
                                                    sDate [i] = last.getString (3);
                                                    sTime [i] = last.getString (4);
                                                }
                                                if (last != null) last.close ();
                                            }
                                            // The adapter is attached on the first poll, once the
                                            // arrays exist, because getCount reads sNumber.length.
                                            runOnUiThread (new Runnable ()
                                            {
                                                public void run() {
                                                        HistoryActivity.this.sNumber = sNumber;
                                                        HistoryActivity.this.sName = sName;
                                                        HistoryActivity.this.sNumName = sNumName;
                                                        HistoryActivity.this.sLastMsg = sLastMsg;
                                                        HistoryActivity.this.sCount = sCount;
                                                        HistoryActivity.this.sDate = sDate;
                                                        HistoryActivity.this.sTime = sTime;
                                                        myadapter.notifyDataSetChanged();
                                                        // Later polls only notify, so the grid keeps its
                                                        // scroll position.
                                                        if (grid.getAdapter () == null)
                                                            grid.setAdapter (myadapter);
                                                }
                                             });
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            }, 500L, iSleep);
    }   
    public void onBackPressed () {
        // Back always leads to HomeActivity, whatever screen came before; the timer is cancelled
        // before the screen closes.
        timer.cancel();
        Intent intent = new Intent (HistoryActivity.this, HomeActivity.class);
        startActivity (intent);
        finish();
        super.onBackPressed();
    }
    // ***************************************
    // MyHistoryAdapter
    // ***************************************
    public class MyHistoryAdapter extends BaseAdapter {  
        /**
         * Renders one grid cell per conversation from the activity's array fields. getItem returns
         * 0 and getItemId returns the position, so callers work with positions only, as the click
         * listener does.
         */
        public MyHistoryAdapter () {
        }
        public int getCount () {
            // Reads the current field, so each notifyDataSetChanged after a swap picks up the new
            // row count.
            return sNumber.length;
        }
        public Object getItem (int idx) {
            return 0;
        }
        public long getItemId (int pos) {
            return pos;
        }
        public View getView (int position, View convertView, ViewGroup parent) {
            View grid;       
            // A recycled cell is reused and only its texts are reset, which avoids inflating a
            // layout per row on every scroll.
            if (convertView == null) {
                grid = getLayoutInflater ().inflate(R.layout.listitem_history, parent, false); 
            } else {
                grid = convertView;
            }
            TextView txt = (TextView) grid.findViewById (R.id.list_item_history_title);
            TextView message = (TextView) grid.findViewById (R.id.list_item_history_message);
            TextView count = (TextView) grid.findViewById (R.id.list_item_history_count);
            TextView date = (TextView) grid.findViewById (R.id.list_item_history_date);
            TextView time = (TextView) grid.findViewById (R.id.list_item_history_time);
            // All seven arrays are built with the same count in one poll, so every position valid
            // for sNumber is valid for the others.
            txt.setText (sName [position]);
            message.setText (sLastMsg [position]);
            count.setText (sCount [position]);
            date.setText (sDate [position]);
            time.setText (sTime [position]);
            return grid;                    
        }
    };
    @Override
    public void onPurchaseItemClick(View view) {
        // Opens the passport purchase screen for a result; onActivityResult checks the result
        // against Navigator.REQUEST_PASSPORT_PURCHASE.
        navigate().toPurchasePassportActivityForResult();
    }
}
