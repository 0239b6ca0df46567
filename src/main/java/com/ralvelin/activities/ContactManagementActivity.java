/*
 * Shows the signed-in user's contacts for one group in a grid, with a spinner to switch groups and
 * per-row buttons to edit or delete a contact. Groups and contacts come from the application's
 * local store (mSetup): fillGroups fills the spinner, and fillGrid copies one group's rows into
 * five parallel arrays that MyMenuAdapter reads by position. A confirmed delete posts a remove
 * request to the server on a worker thread. When the reply does not start with "error", it deletes
 * the local row and refreshes the grid on the UI thread. Image buttons open other screens or the
 * purchase flow, or sign out by clearing the static session in Shared and the local tables.
 */
package com.ralvelin.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.BlundellActivity;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.MainMenu;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.util.Navigator;
import com.ralvelin.common.Shared;
import com.ralvelin.net.Web;
import com.ralvelin.services.SMSRecieving;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactManagementActivity extends BlundellActivity implements MainMenu {
    /**
     * Parallel arrays indexed by grid position, where entry i of each describes the same contact.
     * fillGrid replaces all five together with equal lengths, and MyMenuAdapter takes its count
     * from iContactId.
     */
    private Integer[] iContactId = null;
    private Integer[] iGroupId = null;
    private String[] sName = null;
    private String[] sNumber = null;
    private String[] sGroup = null;
    /**
     * Set to this activity in onCreate and used for the dialog, the toasts and the spinner
     * adapter.
     */
    private Context context = null;
    private Spinner ddlGroup = null;
    private MyMenuAdapter adapter = null;
    private GridView gridview = null;
    private ImageView imgHome = null;
    private ImageView imgSettings = null;
    private ImageView imgSignout = null;
    private ImageView imgHistory = null;
    private ImageView imgBuy=null;

    private ImageView imgAddNew = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_management);
        context = this;
        // Endpoint for the delete request, read from a string resource; the field's empty initial
        // value is overwritten here before any delete can run.
        url = getResources().getString(R.string.live_param);
        imgHome = (ImageView) findViewById(R.id.contact_btnHome);
        imgHistory = (ImageView) findViewById(R.id.contact_btnHistory);
        imgSettings = (ImageView) findViewById(R.id.contact_btnSettings);
        imgSignout = (ImageView) findViewById(R.id.contact_btnLogout);
        imgBuy=(ImageView)findViewById(R.id.contact_btn_buy);

        imgAddNew = (ImageView) findViewById(R.id.contact_btnAddNew);
        lblNewContact = (TextView) findViewById(R.id.textview1);
        // show the menu icon in place of the character at index 7
        ImageSpan is = new ImageSpan(context, R.drawable.menu);
        SpannableString text = new SpannableString(getResources().getString(R.string.contact_new_number));
        // The span covers only character 7 (end index 8 is exclusive), so the resource string
        // needs at least 8 characters or setSpan throws.
        text.setSpan(is, 7, 8, 0);
        lblNewContact.setText(text);

        imgHome.setOnClickListener(imgHome_onClick);
        imgHistory.setOnClickListener(imgHistory_onClick);
        imgSettings.setOnClickListener(imgSettings_onClick);
        imgSignout.setOnClickListener(imgSignout_onClick);
        imgBuy.setOnClickListener(imgBuy_onClick);
        imgAddNew.setOnClickListener(imgAddNewContact_onClick);
        ddlGroup = (Spinner) findViewById(R.id.contact_management_group);

        gridview = (GridView) findViewById(R.id.contact_management_grid);
        // onResume also calls loadList, so on first start the spinner and grid are built twice.
        // Later resumes, such as returning from NewContactActivity, pick up added or edited
        // contacts this way.
        loadList();
        Tracker t = ((RalveLinApplication) getApplication()).getTracker(
                RalveLinApplication.TrackerName.APP_TRACKER);
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
        // Premium users lose both the buy button and the ad view here; loadList hides only the buy
        // button.
        if(Shared.iPremium==1){
            imgBuy.setVisibility(View.GONE);
            AdView adview=(AdView)findViewById(R.id.adView);
            adview.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result of the purchase request triggers the purchase success call. Any other
        // result is ignored here.
        if (Navigator.REQUEST_PASSPORT_PURCHASE == requestCode) {

            if (RESULT_OK == resultCode) {
                Utils.callApiOnPurchaseSucess(this);
            }

        }
    }

    private View.OnClickListener imgBuy_onClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // onPurchaseItemClick ignores the view it is given and asks the navigator to open the
            // purchase screen for a result.
            onPurchaseItemClick(imgBuy);
        }
    };


    @Override
    public void onBackPressed() {
        // Back always leads to HomeActivity and ends this screen, rather than returning to
        // whatever screen was below it.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);

        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        loadList();

        super.onResume();
    }

    /**
     * iContact and iGroup identify the row last picked for removal, and sNum and sNm hold its
     * number and name. The remove listener in getView writes all four just before showing the
     * confirmation dialog.
     */
    private int iContact = 0;
    private int iGroup = 0;
    private String sNum = "";
    private String sNm = "";
    private String url = "";
    /**
     * Handles the delete confirmation. iContact and iGroup were set by the remove click just
     * before the dialog was shown; they are copied here, so a later remove click cannot change
     * which contact this worker thread deletes.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:

                    // Yes button clicked
                    final int contact = iContact, group = iGroup;
                    // The server call runs on its own thread so the UI thread is not blocked while
                    // waiting for the reply.
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // Each delete builds its own request list, so two deletes running
                            // at once cannot mix their parameters.
                            List<NameValuePair> p = new LinkedList<NameValuePair>();
                            p.add(new BasicNameValuePair("Contacts", "c"));
                            // Credentials and user id come from the static session in Shared,
                            // which sign-out blanks.
                            p.add(new BasicNameValuePair("cell", Shared.sCell));
                            p.add(new BasicNameValuePair("password", Shared.sPassword));
                            p.add(new BasicNameValuePair("uid", String.valueOf(Shared.iUid)));
                            p.add(new BasicNameValuePair("gid", String.valueOf(group)));
                            p.add(new BasicNameValuePair("cid", String.valueOf(contact)));
                            p.add(new BasicNameValuePair("opt", "remove"));

                            p.add(new BasicNameValuePair("option", "o"));
                            p.add(new BasicNameValuePair("source", "android"));
                            String response = Web.postDataResponse(url, p);
                            // The check is a case-insensitive prefix test, so replies such as
                            // "Error: x" or "ERROR" count as failure and any other reply counts as
                            // success.
                            if (!response.toLowerCase().startsWith("error")) {
                                ((RalveLinApplication) getApplication()).mSetup.deleteContact(String.valueOf(contact));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread because fillGrid changes views. It
                                        // reads the spinner's selection at that moment, so if the
                                        // user switched groups meanwhile, the newly chosen group
                                        // is shown.
                                        fillGrid(getGroupId(ddlGroup.getSelectedItem().toString()));
                                        Toast.makeText(context,
                                                getResources().getString(R.string.new_contact_saved),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    });
                    t.start();

                    // This refresh runs as soon as the thread starts, without waiting for the
                    // server. The grid without the deleted contact comes from the UI-thread
                    // refresh after a successful reply.
                    fillGrid(getGroupId(ddlGroup.getSelectedItem().toString()));
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // No button clicked
                    break;
            }
        }
    };

    /**
     * Rebuilds the spinner from the local groups, makes a fresh adapter and rewires the selection
     * listener, so every spinner choice reloads the grid for that group name.
     */
    private void loadList() {
        fillGroups();
        // The new adapter reaches the grid only when fillGrid runs and gets a cursor; until then
        // the grid keeps whatever adapter it had.
        adapter = new MyMenuAdapter();

        ddlGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                fillGrid(getGroupId(ddlGroup.getSelectedItem().toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The first grid shows the group named "Friends", looked up by name, and only when the
        // in-memory contact table in Shared has entries.
        if (Shared.htblContact.size() > 0) {

            fillGrid(getGroupId("Friends"));
        }
        if(Shared.iPremium==1){
            imgBuy.setVisibility(View.GONE);
        }else {
            AdMobUtils utils=new AdMobUtils(this);
            utils.loadBanner();
            // Non-premium users get the banner loaded and the flag "admob" set to false in the
            // "sharedpref" preferences on every load.
            SharedPreferences shf = getSharedPreferences("sharedpref", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = shf.edit();
            editor1.putBoolean("admob", false);
            editor1.commit();
        }
    }

    /**
     * Maps a group name, as shown in the spinner, to its id in the local store; the spinner items
     * are the names from column 1 of getAllGroups.
     */
    private int getGroupId(String group) {
        return ((RalveLinApplication) getApplication()).mSetup.getGroupId(group);
    }

    /**
     * Rebuilds the row arrays from the contacts of one group; a group with no contacts gives an
     * empty grid. A null cursor leaves the arrays and the grid as they were. The adapter is
     * attached only here, after the arrays are filled, so the adapter never sees them null.
     */
    private void fillGrid(int group_id) {
        Cursor cur = ((RalveLinApplication) getApplication()).mSetup.getContacts(String.valueOf(group_id));
        if (cur != null) {
            // Columns are read by position as 0 = contact id, 1 = name, 2 = number. With zero rows
            // the arrays get length 0 and the loop does not run.
            cur.moveToFirst();
            iContactId = new Integer[cur.getCount()];
            iGroupId = new Integer[cur.getCount()];
            sName = new String[cur.getCount()];
            sNumber = new String[cur.getCount()];
            sGroup = new String[cur.getCount()];
            for (int i = 0; i < cur.getCount(); i++) {
                iContactId[i] = cur.getInt(0);
                iGroupId[i] = group_id;
                sName[i] = cur.getString(1);
                sNumber[i] = cur.getString(2);
                // The same group id is looked up for every row, so every entry of sGroup holds the
                // same name.
                sGroup[i] = ((RalveLinApplication) getApplication()).mSetup.getGroupName(String.valueOf(group_id));
                cur.moveToNext();
            }
            if (!cur.isClosed())
                cur.close();
            adapter.notifyDataSetChanged();
            // Setting the adapter again makes the grid re-read getCount and rebuild its views from
            // the new arrays.
            gridview.setAdapter(adapter);
        }
    }

    private void fillGroups() {
        // Group names are added in cursor order. A null cursor or one with no rows leaves the list
        // empty, giving an empty spinner.
        ArrayList<String> c = new ArrayList<String>();
        Cursor cur = ((RalveLinApplication) getApplication()).mSetup.getAllGroups();
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                for (int i = 0; i < cur.getCount(); i++) {
                    c.add(cur.getString(1));
                    cur.moveToNext();
                }
            }
            if (!cur.isClosed())
                cur.close();
        }
        ArrayAdapter<String> array = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, c);
        ddlGroup.setAdapter(array);
        // Selects the first group; the second argument asks the spinner to animate the change.
        ddlGroup.setSelection(0, true);
    }

    private class MyMenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return iContactId.length;
        }

        @Override
        public Object getItem(int position) {
            return iContactId[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is the contact id itself, not the position.
            return iContactId[position];
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View grid;
            // A recycled view is reused, but its texts, tags and both listeners are set again
            // below. This means it never keeps an earlier row's data.
            if (convertView == null) {
                grid = getLayoutInflater().inflate(R.layout.contact_manage_grid_item, parent, false);

            } else {
                grid = convertView;
            }
            TextView lblName = (TextView) grid.findViewById(R.id.contact_manage_grid_item_name);
            // Name and number are rendered as HTML, so markup characters in them are interpreted
            // rather than shown literally.
            lblName.setText(Html.fromHtml(sName[position]));

            TextView lblNumber = (TextView) grid.findViewById(R.id.contact_manage_grid_item_number);
            lblNumber.setText(Html.fromHtml(sNumber[position]));

            ImageView imgUpdate = (ImageView) grid.findViewById(R.id.contact_manage_grid_item_img_update);
            // The tag packs the row as "cid|gid|name|number", for example "12|3|Ann|555". The
            // listeners split it on "|" (escaped, because split takes a regex) and read fields 0
            // to 3.
            imgUpdate.setTag(String.valueOf(iContactId[position]) + "|"
                    + String.valueOf(iGroupId[position]) + "|" + sName[position] + "|"
                    + sNumber[position]);

            imgUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the editor in update mode with the row's four values. On return,
                    // onResume reloads the list and shows the edit.
                    Intent intent = new Intent(ContactManagementActivity.this,
                            NewContactActivity.class);
                    Bundle b = new Bundle();
                    b.putString("type", "update");
                    String info = v.getTag().toString();
                    b.putInt("cid", Integer.parseInt(info.split("\\|")[0]));
                    b.putInt("gid", Integer.parseInt(info.split("\\|")[1]));
                    b.putString("name", info.split("\\|")[2]);
                    b.putString("number", info.split("\\|")[3]);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            ImageView imgRemove = (ImageView) grid.findViewById(R.id.contact_manage_grid_item_img_delete);
            imgRemove.setTag(String.valueOf(iContactId[position]) + "|"
                    + String.valueOf(iGroupId[position]) + "|" + sName[position] + "|"
                    + sNumber[position]);

            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String info = v.getTag().toString();
                    // The values go into fields rather than the dialog because the shared
                    // dialogClickListener reads them when a button is pressed.
                    iContact = Integer.parseInt(info.split("\\|")[0]);
                    iGroup = Integer.parseInt(info.split("\\|")[1]);
                    sNm = info.split("\\|")[2];
                    sNum = info.split("\\|")[3];
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(
                            getResources().getString(R.string.new_contact_con_delete) + " "
                                    + v.getTag().toString().split("\\|")[2])
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener).show();
                }
            });

            return grid;
        }
    }

    View.OnClickListener imgHome_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This button opens SupportActivity and ends this screen.
            startActivity(new Intent(ContactManagementActivity.this, SupportActivity.class));
            finish();
        }
    };

    View.OnClickListener imgSettings_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ContactManagementActivity.this, SettingsActivity.class);
            startActivity(intent);

            // Like the other navigation buttons, settings ends this screen, so returning from
            // there does not come back here.
            finish();
        }
    };

    View.OnClickListener imgHistory_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ContactManagementActivity.this, HistoryActivity.class);
            startActivity(intent);
            finish();
        }
    };
    View.OnClickListener imgAddNewContact_onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ContactManagementActivity.this, NewContactActivity.class);
            Bundle b = new Bundle();
            // Add mode passes only the type; no contact values go to the editor.
            b.putString("type", "add");
            intent.putExtras(b);
            startActivity(intent);
        }
    };

    View.OnClickListener imgSignout_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Sign-out resets the static session fields to zero or empty and clears the in-memory
            // contact and group tables. It then deletes four local tables and stops the
            // SMSRecieving service before opening the login screen.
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
            Intent intent = new Intent(ContactManagementActivity.this, SMSRecieving.class);
            stopService(intent);
            Intent intent1 = new Intent(ContactManagementActivity.this, LoginActivity.class);
            // CLEAR_TOP removes any activities above an existing LoginActivity in its task, and
            // NEW_TASK lets the login screen start a task if needed.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
            finish();
        }
    };

    private TextView lblNewContact = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contant_management, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the new-contact item is handled here, otherwise whatever the base
        // class decides.
        boolean b = false;
        switch (item.getItemId()) {
            case R.id.contact_new_contact:
                Intent intent = new Intent(ContactManagementActivity.this, NewContactActivity.class);
                Bundle b1 = new Bundle();
                b1.putString("type", "add");
                intent.putExtras(b1);
                startActivity(intent);
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    @Override
    public void onPurchaseItemClick(View v) {
        // The view argument is unused; the purchase screen is opened through the navigator for a
        // result.
        navigate().toPurchasePassportActivityForResult();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reporting start here and stop in onStop brackets each visible period of this screen for
        // the analytics library.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
