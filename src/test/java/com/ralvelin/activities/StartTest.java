/*
 * Checks a cold start. The bundled database must be in place with its country list. The splash
 * screen then opens login, or opens home and starts the receiver when a user is still signed in.
 */
package com.ralvelin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.ralvelin.common.Shared;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstStartCopiesTheDatabaseAndSplashHandsOverToLogin() {
        Cursor countries = db().getCountry();
        assertTrue(countries.getCount() >= 248);
        countries.close();

        device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(opens(LoginActivity.class));
        String screen = device.texts();
        assertTrue(screen.contains("login_txt_number") && screen.contains("login_img_signin"));
        assertTrue(screen.contains(text(R.string.login_lbl_register)));
    }

    @Test
    public void signedInStartOpensHomeAndStartsTheReceiver() {
        account(ALI, "pa55", "Ali");
        signIn(ALI, "pa55");
        // After resetShared, the splash must still find the signed-in user, which the Shared.sCell
        // assertion checks.
        resetShared();
        int starts = device.serviceStarts;

        device.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(opens(HomeActivity.class));
        assertEquals(starts + 1, device.serviceStarts);
        assertEquals(ALI, Shared.sCell);
    }
}
