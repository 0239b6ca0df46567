/*
 * Checks the home screen and the screens its buttons lead to. It covers the contact list of the
 * signed-in user and the chat each row opens, and it covers signing out from every screen that
 * offers it. It also checks that the banner and the buy button show only for free users. Each test
 * creates accounts, signs in and then acts only by clicking views through the device helper.
 */
package com.ralvelin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ralvelin.common.Shared;
import com.ralvelin.services.SMSRecieving;

import org.junit.Test;

public class HomeTest extends AppTest {

    @Test
    public void homeListsTheContactsOfAGroupAndOpensTheirChat() {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL, "Cy", "03003333333");
        signIn(ALI, "pa55");
        assertTrue(shows("Bea (" + BEA_LOCAL + ")"));
        assertTrue(device.texts().contains("Cy (03003333333)"));

        device.item("home_lst_contacts", 0);
        assertTrue(opens(ChatActivity.class));
        assertEquals(BEA_LOCAL, device.current().getIntent().getStringExtra("number"));
        // Row 0 is Bea, so the chat must get her number and her contact id from the database as
        // extras.
        assertEquals(db().getContactsId(BEA_LOCAL), device.current().getIntent().getIntExtra("cid", 0));
        assertTrue(device.texts().contains("Bea (" + BEA_LOCAL + ")"));

        device.back();
        assertTrue(opens(HomeActivity.class));
    }

    @Test
    public void eachBarButtonOpensItsScreen() {
        account(ALI, "pa55", "Ali");
        signIn(ALI, "pa55");
        String[] buttons = {"home_btnHistory", "home_btnUser", "home_btnSettings", "home_btnHome"};
        // Runs parallel to buttons: entry i is the screen that button i must open; the bar's home
        // button leads to support.
        Class<?>[] screens = {HistoryActivity.class, ContactManagementActivity.class, SettingsActivity.class, SupportActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            device.click(buttons[i], 0);
            assertEquals(screens[i], device.current().getClass());
            device.back();
            assertTrue(opens(HomeActivity.class));
        }
    }

    @Test
    public void signOutOnEveryScreenClearsTheUserAndStopsTheReceiver() {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        // Each way is the chain of clicks from home to a logout button; on the support screen that
        // button has the settings logout id.
        String[][] ways = {{"home_btnLogout"}, {"home_btnHistory", "history_btnLogout"},
                {"home_btnUser", "contact_btnLogout"}, {"home_btnSettings", "settings_btnLogout"},
                {"home_btnHome", "settings_btnLogout"}};
        for (String[] way : ways) {
            // Signs in again on each round, because every way ends signed out on the login screen.
            signIn(ALI, "pa55");
            for (String button : way) {
                device.click(button, 0);
            }
            assertTrue(opens(LoginActivity.class));
            // Sign-out must leave an empty current number, the receiver flag off with its service
            // gone, no stored user row and no contact names.
            assertEquals("", Shared.sCell);
            assertFalse(Shared.bRunning);
            assertNull(device.service(SMSRecieving.class));
            assertEquals(0, db().getSingleTableData().getCount());
            assertEquals("", db().getName(BEA_LOCAL));
        }
    }

    @Test
    public void freeUsersSeeTheBannerAndPremiumUsersDoNot() {
        account(ALI, "pa55", "Ali");
        signIn(ALI, "pa55");
        Activity home = device.current();
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        assertTrue(device.texts().contains("Advertisement"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_btn_buy).getVisibility());

        // Upgrades the account on the server, then signs in again so home is rebuilt for a premium
        // user.
        post("upgrade", "yes", "cell", ALI, "password", "pa55", "package", "1m");
        signIn(ALI, "pa55");
        assertEquals(View.GONE, device.current().findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, device.current().findViewById(R.id.home_btn_buy).getVisibility());
    }
}
