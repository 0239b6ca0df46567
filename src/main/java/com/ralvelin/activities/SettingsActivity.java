/*
 * Settings screen that binds a three-button sound radio group to Shared.iSoundNotify, wires the
 * navigation images to other activities, and offers sign-out and a purchase flow. Navigation
 * handlers start the target activity and finish this one, so the screen does not stay on the back
 * stack. Sign-out resets the static session fields in Shared, calls Setup.deleteAll on four names,
 * stops the SMSRecieving service and returns to login. Purchases start through BlundellActivity's
 * navigator, and their result comes back in onActivityResult. Non-premium users get an ad banner
 * and have the "admob" preference set to false.
 */
package com.ralvelin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.BlundellActivity;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.base.MainMenu;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.util.Navigator;
import com.ralvelin.common.Shared;
import com.ralvelin.services.SMSRecieving;

public class SettingsActivity extends BlundellActivity implements MainMenu {
    private Context context = null;
    private ImageView
            imgUser = null,
            imgHome = null,
            imgSignout = null,
            imgHistory = null,
            imgClearHistory = null,
            imgBuy = null;
    private RadioGroup rdoSound = null;

    private AudioManager myAudioManager = null;


    /**
     * Routes the buy image through the MainMenu purchase hook, so the image and
     * onPurchaseItemClick share one path.
     */
    private View.OnClickListener imgBuy_onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingsActivity.this.onPurchaseItemClick(imgBuy);
        }
    };


    /**
     * Deletes the current user's stored settings and then saves Shared.iSoundNotify for the same
     * Shared.iUid, so the sound choice made on this screen is what remains stored. The order
     * matters, because saving first would be removed by the delete. It then returns to
     * HomeActivity.
     */
    View.OnClickListener imgClearHistory_onClick = new View.OnClickListener() {

        public void onClick(View v) {

            ((RalveLinApplication) getApplication()).mSetup.deleteSettings(Shared.iUid);
            ((RalveLinApplication) getApplication()).mSetup.saveSettings(Shared.iSoundNotify, Shared.iUid);
            startActivity(new Intent(SettingsActivity.this, HomeActivity.class));
            finish();

        }
    };

    /**
     * Opens SupportActivity and closes this screen.
     */
    View.OnClickListener imgHome_onClick = new View.OnClickListener() {

        public void onClick(View v) {

            startActivity(new Intent(SettingsActivity.this, SupportActivity.class));
            finish();
        }
    };


    View.OnClickListener imgHistory_onClick = new View.OnClickListener() {

        public void onClick(View v) {
            Intent intent1 = new Intent(SettingsActivity.this, HistoryActivity.class);
            startActivity(intent1);
            finish();
        }
    };

    View.OnClickListener imgUser_onClick = new View.OnClickListener() {

        public void onClick(View v) {
            Intent intent1 = new Intent(SettingsActivity.this, ContactManagementActivity.class);
            startActivity(intent1);
            finish();

        }
    };

    View.OnClickListener imgSignout_onClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Setting bRunning to false lets SplashActivity start SMSRecieving again on a later
            // launch with stored data.
            Shared.bRunning = false;

            Shared.htblContact.clear();
            Shared.htblGroup.clear();

            // Numeric session values go back to 0 and strings to empty, so nothing from the
            // signed-out account stays in the static fields.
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

            // Stops the SMSRecieving service that SplashActivity starts when stored data exists.
            Intent intent = new Intent(SettingsActivity.this, SMSRecieving.class);
            stopService(intent);

            Intent intent1 = new Intent(SettingsActivity.this, LoginActivity.class);
            // CLEAR_TOP removes activities above an existing LoginActivity in the task, and
            // NEW_TASK starts it in its own task when needed.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        this.context = this;


        // Shared.iSoundNotify is used directly as a child index below, so it must be 0, 1 or 2,
        // the values the listener writes. An index outside the group's children makes getChildAt
        // return null, and the setChecked call then fails.
        rdoSound = (RadioGroup) findViewById(R.id.settings_rdo_sound_notify);
        myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ((RadioButton) rdoSound.getChildAt(Shared.iSoundNotify)).setChecked(true);

        rdoSound.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                @Override
                                                public void onCheckedChanged(RadioGroup group, int checkedId) {

                                                    // Reads the checked state by child position rather
                                                    // than by checkedId, so the stored value is the
                                                    // button's position; checking the third button
                                                    // stores 2. If none is checked, the value is left as
                                                    // it was.
                                                    if (((RadioButton) group.getChildAt(0)).isChecked()) {
                                                        Shared.iSoundNotify = 0;

                                                    } else if (((RadioButton) group.getChildAt(1)).isChecked()) {
                                                        Shared.iSoundNotify = 1;

                                                    } else if (((RadioButton) group.getChildAt(2)).isChecked()) {
                                                        Shared.iSoundNotify = 2;

                                                    }


                                                }
                                            }
        );


        imgHome = (ImageView) findViewById(R.id.settings_btnHome);
        imgUser = (ImageView) findViewById(R.id.settings_btnUser);
        imgHistory = (ImageView) findViewById(R.id.settings_btnHistory);
        imgSignout = (ImageView) findViewById(R.id.settings_btnLogout);
        imgClearHistory = (ImageView) findViewById(R.id.settings_img_clear_history);
        imgBuy = (ImageView) findViewById(R.id.settings_btn_buy);

        imgHome.setOnClickListener(imgHome_onClick);
        imgUser.setOnClickListener(imgUser_onClick);
        imgHistory.setOnClickListener(imgHistory_onClick);
        imgSignout.setOnClickListener(imgSignout_onClick);
        imgClearHistory.setOnClickListener(imgClearHistory_onClick);
        imgBuy.setOnClickListener(imgBuy_onClick);
        // Premium (iPremium equal to 1) hides both the buy image and the ad banner; any other
        // value loads the banner.
        if (Shared.iPremium == 1) {
            imgBuy.setVisibility(View.GONE);

            AdView adview = (AdView) findViewById(R.id.adView);
            adview.setVisibility(View.GONE);

        } else {
            AdMobUtils admobutils = new AdMobUtils(this);
            admobutils.loadBanner();
            // Writes admob false into the same "sharedpref" file where SplashActivity writes true
            // on each launch.
            SharedPreferences shf = getSharedPreferences("sharedpref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = shf.edit();
            editor1.putBoolean("admob", false);
            editor1.commit();
        }


        // Get tracker.
        Tracker t = ((RalveLinApplication) getApplication()).getTracker(
                RalveLinApplication.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName(getClass().getSimpleName());
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop for the analytics library's activity reporting.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);


    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the purchase request code is handled, and on RESULT_OK the purchase is reported
        // through Utils. Cancels and other request codes are ignored.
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


    @Override
    public void onBackPressed() {

        // Back always goes to HomeActivity, finishing this screen before the default back handling
        // runs.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onPurchaseItemClick(View v) {
        // Starts the purchase screen for a result, which arrives in onActivityResult under
        // REQUEST_PASSPORT_PURCHASE.
        navigate().toPurchasePassportActivityForResult();
    }


}
