/*
 * Checks that the settings screen saves the chosen notification kind for each user separately. It
 * also checks that the support screen hands web, mail, store and Facebook intents to other apps
 * and opens the purchase screen.
 */
package com.ralvelin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.RadioGroup;

import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.PurchasePassportActivity;
import com.ralvelin.common.Shared;

import org.junit.Test;

public class SettingsSupportTest extends AppTest {

    @Test
    public void theChosenNotificationIsSavedForTheUser() {
        account(ALI, "pa55", "Ali");
        account(BEA, "pw22", "Bea");
        signIn(ALI, "pa55");
        device.click("home_btnSettings", 0);
        assertTrue(device.texts().contains("(x) " + text(R.string.settings_both)));

        ((RadioGroup) device.find("settings_rdo_sound_notify", 0)).getChildAt(1).performClick();
        // Child 1 of the radio group above is the vibrate choice; clicking
        // settings_img_clear_history then saves it and returns home, as the next assertions show.
        device.click("settings_img_clear_history", 0);
        assertTrue(opens(HomeActivity.class));
        Cursor saved = db().getSettings(Shared.iUid);
        saved.moveToFirst();
        assertEquals(1, saved.getInt(0));
        saved.close();
        device.click("home_btnSettings", 0);
        assertTrue(device.texts().contains("(x) " + text(R.string.settings_vibrate)));

        device.click("settings_btnLogout", 0);
        signIn(BEA, "pw22");
        // Bea never chose, so she gets 2, the value shown checked as both; Ali's saved 1 comes
        // back when he signs in.
        assertEquals(2, Shared.iSoundNotify);
        signIn(ALI, "pa55");
        assertEquals(1, Shared.iSoundNotify);
    }

    @Test
    public void supportOpensLiveChatMailStoreFacebookAndPremium() {
        account(ALI, "pa55", "Ali");
        signIn(ALI, "pa55");
        device.click("home_btnHome", 0);
        String[] buttons = {"btnLiveChat", "btnEmailUs", "ivGooglePlay", "ivfacebook"};
        for (String button : buttons) {
            device.click(button, 0);
        }
        // Each of the four buttons adds one intent for another app, in click order; the mail
        // intent is wrapped, so it is read from EXTRA_INTENT.
        assertEquals(4, device.outside.size());
        assertEquals("http://www.help-desk.example/support.asp", device.outside.get(0).getDataString());
        Intent mail = device.outside.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@help-desk.example", mail.getDataString());
        assertEquals("Inquiry - " + ALI, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.ralvelin.activities", device.outside.get(2).getDataString());
        assertEquals("https://www.facebook.com/examplepage", device.outside.get(3).getDataString());

        device.click("btnPremiumVersion", 0);
        assertTrue(device.current() instanceof PurchasePassportActivity);
    }
}
