/*
 * Tests of the chat screen, opened from the first contact on the home list. They cover sending and
 * receiving through the server, keeping a draft, clearing history, unread counts while the chat is
 * covered, the length and SMS counters for free and premium users, and the daily quota.
 */
package com.ralvelin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.ralvelin.common.Shared;

import org.junit.Test;
import org.robolectric.Shadows;

public class ChatTest extends AppTest {

    /**
     * Row 0 of the Friends group list. Each test's account adds Bea to group 1, so she is there.
     */
    private void openChatWithBea() {
        device.item("home_lst_contacts", 0);
        assertTrue(opens(ChatActivity.class));
    }

    @Test
    public void aSentMessageReachesTheServerAndAReplyAppears() {
        account(BEA, "pw22", "Bea");
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        signIn(ALI, "pa55");
        openChatWithBea();

        device.type("chat_txt_send", "Hello Bea");
        device.click("chat_img_send", 0);
        assertTrue(toasts(R.string.chat_sms_info_sent));
        // One send lowers the free quota shown from 10 to 9.
        assertTrue(shows(text(R.string.quota) + " 9"));
        // Bea's poll returns the message with Ali's number in +92 form, his name and a numeric id.
        assertTrue(post("Get_Reply", "ym", "cell", BEA, "password", "pw22").matches("f=\\+923001111111~n=Ali~m=\\d+;Hello Bea`q=10"));
        Cursor history = db().getHistoryReplies(BEA_LOCAL);
        assertEquals(1, history.getCount());
        history.close();

        post("Send_SMS", "ym", "cell", BEA, "password", "pw22", "to", ALI_LOCAL, "msg", "Hi Ali");
        // poll wakes the receiving thread, so the reply arrives without the 20-second sleep.
        poll();
        assertTrue(shows("Hi Ali"));
    }

    @Test
    public void theDraftIsKeptAndTheHistoryCleared() {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        signIn(ALI, "pa55");
        // A history row stored before the chat opens must show in it.
        db().saveHistory(ALI, BEA_LOCAL, "Earlier message", "01/01/2026", "10:00", "s", 1, 1);
        openChatWithBea();
        assertTrue(device.texts().contains("Earlier message"));

        device.type("chat_txt_send", "half written");
        // Leaving the chat and opening it again keeps the half-written text.
        device.back();
        openChatWithBea();
        assertTrue(device.texts().contains("[chat_txt_send: half written]"));

        Shadows.shadowOf(device.current()).clickMenuItem(R.id.chat_clear_history);
        device.settle();
        assertFalse(device.texts().contains("Earlier message"));
        assertEquals(0, db().getHistoryReplies(BEA_LOCAL).getCount());
    }

    @Test
    public void aReplyWhileTheChatIsPausedStaysUnreadUntilItResumes() {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        signIn(ALI, "pa55");
        openChatWithBea();
        // The buy button takes the chat off screen, and a reply saved meanwhile stays counted as
        // unread.
        device.click("chat_btn_buy", 0);
        db().saveHistory(BEA_LOCAL, ALI, "While away", Shared.getDate(), "10:01", "r", 0, Shared.iUid);
        device.pause(2500);
        assertEquals("1", db().getRepliesCount(BEA_LOCAL));

        // Once the chat is back in front, the reply shows and the unread count drops to 0.
        device.back();
        assertTrue(opens(ChatActivity.class));
        assertTrue(shows("While away"));
        assertEquals("0", db().getRepliesCount(BEA_LOCAL));
    }

    @Test
    public void theCountersFollowTheFreeAndPremiumLength() {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        signIn(ALI, "pa55");
        openChatWithBea();
        // Free length is 125, so 10 characters leave 115 and need 1 SMS of 1.
        device.type("chat_txt_send", "0123456789");
        assertTrue(device.texts().contains(text(R.string.length) + " 115"));
        assertTrue(device.texts().contains(text(R.string.sms) + " 1/1"));
        device.back();

        post("upgrade", "yes", "cell", ALI, "password", "pa55", "package", "1m");
        signIn(ALI, "pa55");
        openChatWithBea();
        // Premium length is 445: 200 characters leave 245 and fill 2 of the 3 parts. At 500
        // characters, more than 445, both counters show 0.
        device.type("chat_txt_send", "x".repeat(200));
        assertTrue(device.texts().contains(text(R.string.length) + " 245"));
        assertTrue(device.texts().contains(text(R.string.sms) + " 2/3"));
        device.type("chat_txt_send", "x".repeat(500));
        assertTrue(device.texts().contains(text(R.string.length) + " 0"));
        assertTrue(device.texts().contains(text(R.string.sms) + " 0/3"));
    }

    @Test
    public void withNoSmsLeftTodayNothingIsSent() {
        account(BEA, "pw22", "Bea");
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        // Ten sends to another number use up the free daily quota of 10 before sign-in.
        for (int i = 0; i < 10; i++) {
            post("Send_SMS", "ym", "cell", ALI, "password", "pa55", "to", "03009999999", "msg", "m" + i);
        }
        signIn(ALI, "pa55");
        openChatWithBea();
        assertTrue(device.texts().contains(text(R.string.quota) + " 0"));
        device.type("chat_txt_send", "one more");
        device.click("chat_img_send", 0);
        assertTrue(toasts(R.string.chat_sms_quota_error));
        // The refused send never reached Bea, so her poll returns "f=-1".
        assertEquals("f=-1", post("Get_Reply", "ym", "cell", BEA, "password", "pw22"));
    }
}
