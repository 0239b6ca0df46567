/*
 * Checks the receiving service. A reply sent to Ali through the server is fetched by a poll and
 * stored. It is counted against the day's reply quota and announced by a notification with sound
 * or vibration. The tests also cover skipping the notification for the open chat, keeping one
 * polling thread across restarts and sign-out, and resetting the quota on a new date. Replies are
 * posted with post() and fetched with poll(), and results are awaited with waitFor because the
 * fetch runs off the test thread.
 */
package com.ralvelin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.ralvelin.common.Shared;
import com.ralvelin.services.SMSRecieving;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class ReceiveTest extends AppTest {

    private List<Notification> notifications() {
        // Lists every notification posted so far, read from Robolectric's shadow of the
        // notification manager.
        return shadowOf((NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private int repliesLeft() {
        // Reads column 1 of the signed-in user's first replies row; that row must exist, because
        // reading an empty cursor fails.
        Cursor replies = db().getReplies(Shared.iUid);
        replies.moveToFirst();
        int left = replies.getInt(1);
        replies.close();
        return left;
    }

    @Test
    public void aReplyIsStoredNotifiedAndOpensItsChat() throws Exception {
        account(BEA, "pw22", "Bea");
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        signIn(ALI, "pa55");
        post("Send_SMS", "ym", "cell", BEA, "password", "pw22", "to", ALI_LOCAL, "msg", "Are you there?");
        poll();

        assertTrue(waitFor(() -> notifications().size() == 1));
        assertEquals("Are you there?", db().getLastUnSeenReply(BEA_LOCAL));
        // One fetched reply must leave 9 in the day's quota.
        assertEquals(9, repliesLeft());
        assertTrue(notifications().get(0).tickerText.toString().startsWith("Bea (" + BEA_LOCAL + ")"));

        assertTrue(device.tapNotification());
        assertTrue(opens(ChatActivity.class));
        assertEquals(BEA_LOCAL, device.current().getIntent().getStringExtra("number"));
        assertTrue(shows("Are you there?"));
    }

    @Test
    public void onlyAReplyFromAnotherContactThanTheOpenChatIsNotified() {
        account(BEA, "pw22", "Bea");
        account("00923003333333", "cy33", "Cy");
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL, "Cy", "03003333333");
        signIn(ALI, "pa55");
        // Opens the chat with Bea, the first contact row.
        device.item("home_lst_contacts", 0);
        assertTrue(opens(ChatActivity.class));

        post("Send_SMS", "ym", "cell", BEA, "password", "pw22", "to", ALI_LOCAL, "msg", "From Bea");
        poll();
        // Waits on the quota rather than on a notification, because the reply from the open chat
        // is fetched but must not be notified.
        assertTrue(waitFor(() -> repliesLeft() == 9));
        assertEquals(0, notifications().size());
        post("Send_SMS", "ym", "cell", "00923003333333", "password", "cy33", "to", ALI_LOCAL, "msg", "From Cy");
        poll();
        assertTrue(waitFor(() -> notifications().size() == 1));
        assertTrue(notifications().get(0).tickerText.toString().startsWith("Cy"));
    }

    @Test
    public void oneThreadPollsThroughARepeatedStartAndASignOutAndIn() {
        account(ALI, "pa55", "Ali");
        signIn(ALI, "pa55");
        device.app.startService(new Intent(device.app, SMSRecieving.class));
        device.settle();
        // A second start of the running service must not add a poller.
        assertEquals(1, pollers().size());

        device.click("home_btnLogout", 0);
        assertTrue(opens(LoginActivity.class));
        signIn(ALI, "pa55");
        assertTrue(waitFor(() -> pollers().size() == 1));
    }

    @Test
    public void theDailyReplyQuotaIsResetOnANewDate() {
        account(BEA, "pw22", "Bea");
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        signIn(ALI, "pa55");
        post("Send_SMS", "ym", "cell", BEA, "password", "pw22", "to", ALI_LOCAL, "msg", "Hello");

        // no replies left today: nothing is fetched
        db().updateReplies(Shared.getDate(), 0, Shared.iUid);
        poll();
        device.pause(1000);
        // With today's quota at 0, the poll must fetch nothing, so no reply is stored for Bea.
        assertEquals("", db().getLastReply(BEA_LOCAL));

        // none left yesterday: today starts with the full quota again
        db().updateReplies("01/01/2000", 0, Shared.iUid);
        poll();
        assertTrue(waitFor(() -> repliesLeft() == 9));
        assertEquals("Hello", db().getLastReply(BEA_LOCAL));
    }

    @Test
    public void theReplyIsAnnouncedBySoundOrVibrationAsSet() {
        account(BEA, "pw22", "Bea");
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        signIn(ALI, "pa55");
        Vibrator vibrator = (Vibrator) device.app.getSystemService(Context.VIBRATOR_SERVICE);

        // Setting 0 selects sound and 1 selects vibration, as the assertions below require.
        db().saveSettings(0, Shared.iUid);
        post("Send_SMS", "ym", "cell", BEA, "password", "pw22", "to", ALI_LOCAL, "msg", "Sound");
        poll();
        assertTrue(waitFor(() -> notifications().size() == 1));
        MediaPlayer sound = ReflectionHelpers.getField(device.service(SMSRecieving.class), "mp");
        assertTrue(sound.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        // Pausing the sound here lets the check below show whether the second reply played it
        // again.
        sound.pause();

        // Deletes the old setting before saving the new one, so the user keeps a single setting
        // row.
        db().deleteSettings(Shared.iUid);
        db().saveSettings(1, Shared.iUid);
        post("Send_SMS", "ym", "cell", BEA, "password", "pw22", "to", ALI_LOCAL, "msg", "Vibrate");
        poll();
        assertTrue(waitFor(() -> shadowOf(vibrator).isVibrating()));
        assertFalse(sound.isPlaying());
    }
}
