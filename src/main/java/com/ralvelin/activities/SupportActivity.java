/*
 * Support screen offering a live-chat web page, an email form, links to the app's store page and a
 * social page, and a purchase button. onClick dispatches on the clicked view's id for these five
 * controls. The navigation images have their own listeners that open History, contact management
 * or Settings, or sign the user out. A purchase starts through BlundellActivity's navigator and
 * completes in onActivityResult, and back always returns to HomeActivity.
 */
package com.ralvelin.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.BlundellActivity;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.MainMenu;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.util.Navigator;
import com.ralvelin.common.Shared;
import com.ralvelin.services.SMSRecieving;

public class SupportActivity  extends BlundellActivity implements View.OnClickListener, MainMenu {

    Button btnLiveChat;
    Button btnEmailUs;
    Button btnPremiumVersion;
    ImageView ivGooglePlay, ivfacebook;
	TextView tvPremiumversion;
    /**
     * Set in onCreate; APP_URL is the store details address with this package name appended as the
     * id parameter.
     */
    String PACKAGE_NAME;
    String APP_URL;
    private ImageView
            imgSignout = null,
            imgHistory = null,
            imgUser = null,
            imgSettings = null;
    
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);
        tvPremiumversion = (TextView) findViewById(R.id.tvPremiumversion);
        // The package name comes from the running app, so the store link follows the installed
        // package rather than a fixed id.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        APP_URL = "https://play.google.com/store/apps/details?id="+PACKAGE_NAME;

        btnLiveChat = (Button) findViewById(R.id.btnLiveChat);
        btnEmailUs  = (Button) findViewById(R.id.btnEmailUs);
        btnPremiumVersion = (Button) findViewById(R.id.btnPremiumVersion);
        ivGooglePlay = (ImageView) findViewById(R.id.ivGooglePlay);
        ivfacebook  = (ImageView) findViewById(R.id.ivfacebook);


        btnPremiumVersion.setOnClickListener(this);
        btnLiveChat.setOnClickListener(this);
        btnEmailUs.setOnClickListener(this);
        ivGooglePlay.setOnClickListener(this);
        ivfacebook.setOnClickListener(this);
        // The navigation images use the settings_ ids from the support layout, and each gets its
        // own listener rather than the shared onClick.
        imgUser = (ImageView) findViewById(R.id.settings_btnUser);
        imgHistory  = (ImageView) findViewById(R.id.settings_btnHistory);
        imgSignout = (ImageView) findViewById(R.id.settings_btnLogout);
        imgSettings = (ImageView) findViewById(R.id.settings_btnSettings);
        imgUser.setOnClickListener(imgUser_onClick);
        imgHistory.setOnClickListener(imgHistory_onClick);
        imgSignout.setOnClickListener(imgSignout_onClick);
        imgSettings.setOnClickListener(imgSettings_onClick);
    }//eof

	@Override
    public void onClick(View v) {
        // Views not listed here fall to the default branch and do nothing.
        switch (v.getId()) {
            case R.id.btnLiveChat:

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse("http://www.help-desk.example/support.asp");
                intent.setData(u);
                startActivity(intent);
                break;

            case R.id.btnPremiumVersion:
                onPurchaseItemClick(btnPremiumVersion);
             break;
            case R.id.btnEmailUs:

                // number stays null when there is no user-info cursor or it has no rows, and the
                // subject then reads "Inquiry - null".
                String number = null;
                Cursor uc = ((RalveLinApplication) getApplication()).mSetup.getUserInfo();

                if (uc != null) {

                    if (uc.getCount() > 0) {
                        // Only the first row's second column (index 1) is used.
                        uc.moveToFirst();
                        number = uc.getString(1);
                    }
                    // The cursor is closed in both the empty and non-empty cases before the mail
                    // intent is built.
                    if (!uc.isClosed()) {
                        uc.close();
                    }
                }

                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@help-desk.example"));
                // Add extra to set the subject; SENDTO filters mail apps
                mail.putExtra(Intent.EXTRA_SUBJECT, "Inquiry - " +number);
                // chooser is used for supporting various mail apps
                startActivity(Intent.createChooser(mail, "Mail Using"));
                break;

            case R.id.ivGooglePlay:
                Intent intentplay = new Intent(Intent.ACTION_VIEW);
                intentplay.setData(Uri.parse(APP_URL));
                startActivity(intentplay);
                break;

            case R.id.ivfacebook:
                Intent intentf = new Intent(Intent.ACTION_VIEW);
                Uri ur = Uri.parse("https://www.facebook.com/examplepage");
                intentf.setData(ur);
                startActivity(intentf);
                break;
                default:
                    break;
        }//eos

    }//eof

    @Override
    public void onBackPressed() {

        // Back is redirected to HomeActivity, finishing this screen before the default handling
        // runs.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful purchase result is acted on, and it is reported through Utils. Cancels
        // and other request codes are ignored.
        switch (requestCode) {
            // purchase flow request code
            case Navigator.REQUEST_PASSPORT_PURCHASE:
                if (Activity.RESULT_OK == resultCode) {
                    Utils.callApiOnPurchaseSucess(this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Like the other navigation handlers, this opens the target and finishes this screen, so it
     * does not stay on the back stack.
     */
    View.OnClickListener imgHistory_onClick = new View.OnClickListener() {

        public void onClick(View v) {
            Intent intent1 = new Intent(SupportActivity.this, HistoryActivity.class);
            startActivity(intent1);
            finish();
        }
    };

    View.OnClickListener imgUser_onClick = new View.OnClickListener() {

        public void onClick(View v) {
            Intent intent1 = new Intent(SupportActivity.this, ContactManagementActivity.class);
            startActivity(intent1);
            finish();

        }
    };

    View.OnClickListener imgSignout_onClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Same sign-out sequence as SettingsActivity: reset the static session state, call
            // deleteAll on four names, stop SMSRecieving and return to LoginActivity.
            Shared.bRunning = false;

            Shared.htblContact.clear();
            Shared.htblGroup.clear();

            // Counters go back to 0 and strings to empty, so nothing from the signed-out account
            // stays in Shared.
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

            Intent intent = new Intent(SupportActivity.this, SMSRecieving.class);
            stopService(intent);

            // CLEAR_TOP removes activities above an existing LoginActivity, and NEW_TASK starts it
            // in a new task when needed.
            Intent intent1 = new Intent(SupportActivity.this, LoginActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
            finish();
        }
    };

    private View.OnClickListener imgSettings_onClick = new View.OnClickListener() {

        public void onClick(View v) {

            Intent intent1 = new Intent(SupportActivity.this, SettingsActivity.class);
            startActivity(intent1);
            finish();
        }
    };
    @Override
    public void onPurchaseItemClick(View v) {
        // The purchase result comes back to onActivityResult under
        // Navigator.REQUEST_PASSPORT_PURCHASE.
        navigate().toPurchasePassportActivityForResult();
    }

    }//eoc
