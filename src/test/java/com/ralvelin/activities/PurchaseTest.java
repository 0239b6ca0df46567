/*
 * Covers buying a passport. A paid answer upgrades the account, while an unpaid one leaves the
 * user free on whichever screen the buy button was pressed. Premium status is read back through
 * Shared.iPremium after a fresh sign-in.
 */
package com.ralvelin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.android.vending.billing.PlayBilling;
import com.ralvelin.blundell.tutorial.simpleinappbillingv3.ui.PurchasePassportActivity;
import com.ralvelin.common.Shared;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PurchaseTest extends AppTest {

    @Test
    public void aPaidPassportUpgradesTheAccountAndTheDialogSignsOut() {
        // Points the app's requests at the test server before anything is sent.
        Utils.MAIN_URL = url;
        account(ALI, "pa55", "Ali");
        signIn(ALI, "pa55");
        device.click("home_btn_buy", 0);
        assertTrue(device.current() instanceof PurchasePassportActivity);

        PlayBilling.answerPaid("GPA.0001");
        device.click("purchase_btn_3m", 0);
        assertTrue(opens(HomeActivity.class));
        assertTrue(shows(text(R.string.congraulationMessage)));

        // The negative button of the congratulation dialog signs the user out, so signing in again
        // loads the upgraded account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(opens(LoginActivity.class));
        signIn(ALI, "pa55");
        assertEquals(1, Shared.iPremium);
    }

    @Test
    public void buyOnEachScreenOpensThePurchaseAndUnpaidLeavesTheUserFree() {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        signIn(ALI, "pa55");
        // Pairs of clicks from home to each screen's buy button; on support that button is
        // btnPremiumVersion.
        String[][] ways = {{"home_btnHistory", "history_btn_buy"}, {"home_btnUser", "contact_btn_buy"},
                {"home_btnSettings", "settings_btn_buy"}, {"home_btnHome", "btnPremiumVersion"}};
        for (String[] way : ways) {
            device.click(way[0], 0);
            device.click(way[1], 0);
            assertTrue(device.current() instanceof PurchasePassportActivity);
            device.click("purchase_btn_1m", 0);
            assertTrue(toasts(R.string.purchase_unpaid));
            device.back();
            assertTrue(opens(HomeActivity.class));
        }
        device.item("home_lst_contacts", 0);
        device.click("chat_btn_buy", 0);
        assertTrue(device.current() instanceof PurchasePassportActivity);
        device.click("purchase_btn_12m", 0);
        assertTrue(opens(ChatActivity.class));
        // Gives a late congratulation a second to appear before asserting that none did.
        device.pause(1000);
        assertFalse(device.texts().contains(text(R.string.congraulationMessage)));

        signIn(ALI, "pa55");
        assertEquals(0, Shared.iPremium);
    }
}
