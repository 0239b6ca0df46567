/*
 * Main screen after sign-in, with a spinner of contact groups from the local database and a list
 * of the chosen group's contacts. onResume refills the groups and selects "Friends", or the first
 * group if none has that name. That selection fires fillContacts, which rebuilds three parallel
 * lists matching the list rows. Tapping a row opens ChatActivity with that contact's name, number
 * and id. The icons open other screens and close this one. The buy icon starts the purchase screen
 * for a result, and a successful result is passed to Utils. Premium users (iPremium 1) get no buy
 * icon and no banner.
 */
package com.ralvelin.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.BlundellActivity;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.MainMenu;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.util.Navigator;
import com.ralvelin.common.Shared;

import java.util.ArrayList;

public class HomeActivity extends BlundellActivity implements MainMenu {
    private Context context = null;
    private Spinner ddlGroup = null;
    private ListView lstContacts = null;
    private TextView lblMessage = null;
    private ImageView imgHome = null;
    private ImageView imgHistory = null;
    private ImageView imgUser = null;
    private ImageView imgSettings = null;
    private ImageView imgSignout = null;
    private ImageView imgBuy = null;
    /**
     * Parallel lists rebuilt by fillContacts in cursor order. Index i in each list belongs to row
     * i of lstContacts.
     */
    private ArrayList<Integer> iContactId = new ArrayList<Integer>();
    private ArrayList<String> sName = new ArrayList<String>();
    private ArrayList<String> sNumber = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        context = this;
        Shared.initializeUserInfo(context);

        lblMessage = (TextView) findViewById(R.id.home_lbl_message);
        ddlGroup = (Spinner) findViewById(R.id.home_ddl_group);
        lstContacts = (ListView) findViewById(R.id.home_lst_contacts);
        imgHome = (ImageView) findViewById(R.id.home_btnHome);
        imgHistory = (ImageView) findViewById(R.id.home_btnHistory);
        imgUser = (ImageView) findViewById(R.id.home_btnUser);
        imgSettings = (ImageView) findViewById(R.id.home_btnSettings);
        imgSignout = (ImageView) findViewById(R.id.home_btnLogout);
        imgBuy = (ImageView) findViewById(R.id.home_btn_buy);

        // the message for free users that LoginActivity hands on
        Bundle extras = getIntent().getExtras();
        // The label is filled and shown only when the intent carries freeloginmsg; otherwise it
        // keeps its layout visibility.
        if (extras != null && extras.getString("freeloginmsg") != null) {
            lblMessage.setText(extras.getString("freeloginmsg"));
            lblMessage.setVisibility(View.VISIBLE);
        }

        // Each of these starts its screen and finishes this one; see open().
        imgHome.setOnClickListener(open(SupportActivity.class));
        imgHistory.setOnClickListener(open(HistoryActivity.class));
        imgUser.setOnClickListener(open(ContactManagementActivity.class));
        imgSettings.setOnClickListener(open(SettingsActivity.class));
        imgSignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.activity = HomeActivity.this;
                Utils.logout();
            }
        });
        imgBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPurchaseItemClick(imgBuy);
            }
        });
        lstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HomeActivity.this, ChatActivity.class);
                Bundle b = new Bundle();
                b.putString("name", sName.get(position));
                b.putString("number", sNumber.get(position));
                b.putInt("cid", iContactId.get(position));
                intent.putExtras(b);
                startActivity(intent);
                // Home closes when a chat opens; onResume sets sPreScreen so the chat can come
                // back here.
                finish();
            }
        });
        ddlGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The spinner holds group names, so the chosen name is mapped back to its id in
                // the database before the contacts load.
                fillContacts(((RalveLinApplication) getApplication()).mSetup.getGroupId(ddlGroup.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Only iPremium 1 hides the buy icon and the ad view; any other value loads a banner.
        if (Shared.iPremium == 1) {
            imgBuy.setVisibility(View.GONE);
            AdView adview = (AdView) findViewById(R.id.adView);
            adview.setVisibility(View.GONE);
        } else {
            AdMobUtils utils = new AdMobUtils(this);
            utils.loadBanner();
        }

        // Sends one screen view named after this class, "HomeActivity", to the app tracker.
        Tracker t = ((RalveLinApplication) getApplication()).getTracker(
                RalveLinApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from a chat opened here comes back here, not to HistoryActivity.
        Shared.sPreScreen = "home";
        // Groups are refilled on every resume, so changes made on other screens show on return.
        fillGroups();
    }

    /**
     * Builds a click listener for the given screen. Finishing this one means back does not return
     * to home.
     */
    private View.OnClickListener open(final Class<?> screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, screen));
                finish();
            }
        };
    }

    /**
     * Takes column 1 of each group row as the group name. A null or empty cursor gives an empty
     * spinner. The cursor is closed after reading.
     */
    private void fillGroups() {
        ArrayList<String> c = new ArrayList<String>();
        Cursor cur = ((RalveLinApplication) getApplication()).mSetup.getAllGroups();
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    c.add(cur.getString(1));
                } while (cur.moveToNext());
            }
            cur.close();
        }
        ArrayAdapter<String> array = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, c);
        ddlGroup.setAdapter(array);
        // Picks the group named exactly "Friends", or index 0 when that name is absent. For
        // example, [Family, Friends] selects index 1 and [Family, Work] selects index 0. The
        // selection fires onItemSelected, which loads that group's contacts.
        int friends = c.indexOf("Friends");
        ddlGroup.setSelection(friends < 0 ? 0 : friends, true);
    }

    /**
     * Clears all three lists first so old rows never mix with new ones. Cursor columns are read as
     * 0 id, 1 name, 2 number. A row reads like "Bea (03002222222)".
     */
    private void fillContacts(int group_id) {
        iContactId.clear();
        sName.clear();
        sNumber.clear();
        ArrayList<String> rows = new ArrayList<String>();
        Cursor cur = ((RalveLinApplication) getApplication()).mSetup.getContacts(String.valueOf(group_id));
        if (cur != null) {
            if (cur.moveToFirst()) {
                do {
                    iContactId.add(cur.getInt(0));
                    sName.add(cur.getString(1));
                    sNumber.add(cur.getString(2));
                    rows.add(cur.getString(1) + " (" + cur.getString(2) + ")");
                } while (cur.moveToNext());
            }
            cur.close();
        }
        lstContacts.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to the passport request is reported; a cancel or any other
        // request code does nothing.
        if (Navigator.REQUEST_PASSPORT_PURCHASE == requestCode && RESULT_OK == resultCode) {
            Utils.callApiOnPurchaseSucess(this);
        }
    }

    @Override
    public void onPurchaseItemClick(View v) {
        // The purchase screen's answer returns through onActivityResult above.
        navigate().toPurchasePassportActivityForResult();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStart and onStop, so each visible period is
        // reported.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
