/*
 * Drives the history screen through the device helper. Chats written straight into the database
 * must show as one row per contact, with the newest reply and an unread count. A tap on a row
 * opens that chat, and later database changes must reach the grid. The second test also checks
 * that the grid and its adapter agree on the row count while new rows wait for the UI thread.
 */
package com.ralvelin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import org.junit.Test;

public class HistoryTest extends AppTest {

    @Test
    public void historyListsConversationsWithTheLastReplyAndUnreadCount() {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL);
        signIn(ALI, "pa55");
        // One sent message and two replies from Bea; the row must show the newer reply and the
        // count 2.
        db().saveHistory(ALI, BEA_LOCAL, "Hi", "01/01/2026", "10:00", "s", 1, 1);
        db().saveHistory(BEA_LOCAL, ALI, "First reply", "01/01/2026", "10:01", "r", 0, 1);
        db().saveHistory(BEA_LOCAL, ALI, "Last reply", "01/01/2026", "10:02", "r", 0, 1);

        device.click("home_btnHistory", 0);
        assertTrue(shows("Bea (" + BEA_LOCAL + ")"));
        String screen = device.texts();
        assertTrue(screen.contains("Last reply\n") && !screen.contains("First reply"));
        assertTrue(screen.contains("\n2\n"));

        device.item("history_gridHistory", 0);
        assertTrue(opens(ChatActivity.class));
        assertEquals(BEA_LOCAL, device.current().getIntent().getStringExtra("number"));
        assertTrue(shows("Last reply"));
        // Opening the chat marks Bea's replies as read, so her count drops from 2 to 0.
        assertEquals("0", db().getRepliesCount(BEA_LOCAL));
        device.back();
        assertTrue(opens(HistoryActivity.class));
    }

    @Test
    public void theGridTakesNewRowsOnTheUiThreadAndDropsClearedChats() throws Exception {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL, "Cy", "03003333333");
        signIn(ALI, "pa55");
        db().saveHistory(ALI, BEA_LOCAL, "Hi", "01/01/2026", "10:00", "s", 1, 1);
        device.click("home_btnHistory", 0);
        assertTrue(shows("Bea (" + BEA_LOCAL + ")"));

        // the next poll reads the new chat on the timer thread; until the UI thread takes it,
        // the adapter still counts the rows the grid shows
        db().saveHistory(ALI, "03003333333", "Hello", "01/01/2026", "10:05", "s", 1, 1);
        GridView grid = (GridView) device.find("history_gridHistory", 0);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        // Sleeps until the main looper has queued work or WAIT_MILLIS passes, without running it,
        // so the count check below happens before the UI update.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(grid.getCount(), grid.getAdapter().getCount());
        assertTrue(shows("Cy (03003333333)"));

        db().clearHistory(BEA_LOCAL);
        db().clearHistory("03003333333");
        assertTrue(waitFor(() -> !device.texts().contains(BEA_LOCAL) && !device.texts().contains("03003333333")));
    }
}
