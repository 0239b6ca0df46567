/*
 * Robolectric tests of registration, code confirmation and sign-in. The register helper fills the
 * registration form reached from the login screen and submits it. The tests check which screen
 * opens, which toast shows, and what sign-in stores in Shared and the local database for free,
 * premium, unknown and unconfirmed users.
 */
package com.ralvelin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.ralvelin.common.Shared;
import com.ralvelin.services.SMSRecieving;

import org.junit.Test;

public class AccountTest extends AppTest {

    /**
     * Starts from a fresh LoginActivity and reaches the form through its register label. Name,
     * email and city are always the same.
     */
    private void register(String cell, String password, String repassword) {
        device.launch(LoginActivity.class, new Intent());
        device.click("login_lbl_register", 0);
        device.type("registration_txt_number", cell);
        device.type("registration_txt_password", password);
        device.type("registration_txt_repassword", repassword);
        device.type("registration_txt_name", "Ali");
        device.type("registration_txt_email", "ali@mail.example");
        device.type("registration_txt_city", "Lahore");
        device.click("registration_img_register", 0);
    }

    @Test
    public void registrationOpensTheCodeScreenAndAKnownNumberIsRefused() {
        register(ALI, "pa55", "pa55");
        assertTrue(opens(ConfirmCodeActivity.class));
        assertEquals(ALI, device.current().getIntent().getStringExtra("mobile"));
        // The server has sent a four-character code to that cell.
        assertEquals(4, server.codeSentTo(ALI).length());

        // Registering the same cell again is refused, whatever the password.
        register(ALI, "other", "other");
        assertTrue(toasts(R.string.registration_exist));
    }

    @Test
    public void theCodeFromTheSmsConfirmsTheAccount() {
        register(ALI, "pa55", "pa55");
        assertTrue(opens(ConfirmCodeActivity.class));
        // Clicking with an empty code field shows the error toast.
        device.click("confirm_img_confirm", 0);
        assertTrue(toasts(R.string.confirm_err_code));

        // Types a code that cannot match: "1111" when the real code is "0000", otherwise "0000".
        device.type("confirm_txt_code", server.codeSentTo(ALI).equals("0000") ? "1111" : "0000");
        device.click("confirm_img_confirm", 0);
        assertTrue(toasts(R.string.confirm_wrong));
        // A wrong code keeps the user on the code screen.
        assertTrue(device.current() instanceof ConfirmCodeActivity);

        device.type("confirm_txt_code", server.codeSentTo(ALI));
        device.click("confirm_img_confirm", 0);
        assertTrue(opens(LoginActivity.class));
        // The confirmed account can now sign in.
        signIn(ALI, "pa55");
    }

    @Test
    public void signInStoresTheUserAndOpensHome() {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        device.launch(LoginActivity.class, new Intent());
        // Ticking save-info makes sign-in store the login, which is checked below.
        device.click("login_chk_save_info", 0);
        signIn(ALI, "pa55");

        // A free account gets a message starting "Free account", and home shows it.
        assertTrue(device.current().getIntent().getStringExtra("freeloginmsg").startsWith("Free account"));
        assertTrue(device.texts().contains("Free account"));
        // Sign-in started the receiving service exactly once.
        assertEquals(1, device.serviceStarts);
        Cursor user = db().getUserInfo();
        user.moveToFirst();
        assertEquals(ALI, user.getString(1));
        user.close();
        // The user row, the "Friends" group with id 1, and the server's contact Bea under her
        // local number are all stored locally.
        assertEquals(1, db().getGroupId("Friends"));
        assertEquals("Bea", db().getName(BEA_LOCAL));
        Cursor saved = db().getLoginTableData();
        assertEquals(1, saved.getCount());
        saved.close();
        // the remembered login fills the form next time
        device.launch(LoginActivity.class, new Intent());
        assertTrue(device.texts().contains("[login_txt_number: " + ALI + "]"));
    }

    @Test
    public void fieldChecksRefuseAMistakeBeforeAnythingIsSent() {
        device.launch(LoginActivity.class, new Intent());
        device.type("login_txt_number", ALI);
        device.click("login_img_signin", 0);
        assertTrue(toasts(R.string.login_error_password));

        // Mismatched passwords are refused first.
        register(ALI, "pa55", "pa56");
        assertTrue(toasts(R.string.registration_err_nomatch));
        // A number in the local 03 form is refused. Registration takes the 0092 form that ALI
        // uses.
        register("03001111111", "pa55", "pa55");
        assertTrue(toasts(R.string.registration_err_wrongformat));
        // The pause gives any stray request time to change the screen. The screen must still be
        // registration.
        device.pause(500);
        assertTrue(device.current() instanceof RegistrationActivity);
    }

    @Test
    public void signInRepliesForFreePremiumUnknownAndUnconfirmedUsers() {
        // Free sign-in: iPremium 0, message length 125, and daily quotas of 10.
        account(ALI, "pa55", "Ali");
        signIn(ALI, "pa55");
        assertEquals(0, Shared.iPremium);
        assertEquals(125, Shared.iMessageLength);
        assertEquals(10, Shared.iDailyQuota);
        assertEquals(10, Shared.iADailyQuota);

        // After the "1m" upgrade is posted, a new sign-in reloads the premium limits: 445
        // characters and quotas of 100.
        post("upgrade", "yes", "cell", ALI, "password", "pa55", "package", "1m");
        signIn(ALI, "pa55");
        assertEquals(1, Shared.iPremium);
        assertEquals(445, Shared.iMessageLength);
        assertEquals(100, Shared.iDailyQuota);
        assertEquals(100, Shared.iRDailyQuota);

        // A wrong password shows the authentication error.
        login(ALI, "wrong");
        assertTrue(toasts(R.string.login_error_auth));

        // Bea is registered but never confirmed, so logging in sends her to the code screen with
        // her cell.
        post("Registration", "r", "cell", BEA, "password", "pw22", "name", "Bea");
        login(BEA, "pw22");
        assertTrue(opens(ConfirmCodeActivity.class));
        assertEquals(BEA, device.current().getIntent().getStringExtra("mobile"));
    }
}
