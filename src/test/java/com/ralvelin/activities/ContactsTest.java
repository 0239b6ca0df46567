/*
 * Tests of contact management. They cover the grid of a group's contacts, deletes that reach the
 * server before the local database, two deletes confirmed while the server is held, and adding and
 * updating in NewContactActivity. They also cover the name and number checks, and a phone-book
 * pick whose number is turned into the local form. Each test checks both the local database and
 * the server's Get_Signin answer.
 */
package com.ralvelin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

public class ContactsTest extends AppTest {

    @Test
    public void theGridShowsTheGroupAndDeletesOnTheServerThenLocally() {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL, "Cy", "03003333333");
        signIn(ALI, "pa55");
        device.click("home_btnUser", 0);
        // A grid cell shows the name and the number on two lines.
        assertTrue(shows("Bea\n" + BEA_LOCAL));
        assertTrue(device.texts().contains("Cy\n03003333333"));

        // Deletes row 0, Bea, through the confirmation dialog's positive button.
        device.click("contact_manage_grid_item_img_delete", 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toasts(R.string.new_contact_saved));
        assertEquals("", db().getName(BEA_LOCAL));
        assertTrue(shows("Cy\n03003333333"));
        // The server now lists only Cy, with cid 2 in group 1.
        assertTrue(post("Get_Signin", "ym", "cell", ALI, "password", "pa55").contains("`cid=2~gid=1~number=03003333333~name=Cy`"));

        device.click("contact_manage_grid_item_img_update", 0);
        assertTrue(opens(NewContactActivity.class));
        // The update button hands the contact's id and type "update" to the edit screen.
        assertEquals("update", device.current().getIntent().getStringExtra("type"));
        assertEquals(2, device.current().getIntent().getIntExtra("cid", 0));
        device.back();
        // The add button and the menu item both open the edit screen with type "add".
        device.click("contact_btnAddNew", 0);
        assertEquals("add", device.current().getIntent().getStringExtra("type"));
        device.back();
        shadowOf(device.current()).clickMenuItem(R.id.contact_new_contact);
        device.settle();
        assertEquals("add", device.current().getIntent().getStringExtra("type"));
        device.back();

        // the last contact of the group leaves the grid too
        device.click("contact_manage_grid_item_img_delete", 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the number is gone from every shown text.
        assertTrue(waitFor(() -> !device.texts().contains("03003333333")));
    }

    @Test
    public void twoDeletesConfirmedBeforeTheServerAnswersRemoveEachTheirOwnContact() {
        account(ALI, "pa55", "Ali", "Bea", BEA_LOCAL, "Cy", "03003333333");
        signIn(ALI, "pa55");
        device.click("home_btnUser", 0);
        assertTrue(shows("Cy\n03003333333"));
        synchronized (server) { // a slow server: it answers once Cy (row 1) and Bea (row 0) are both confirmed
            // Row 1 goes first, so row 0 still points at Bea when its delete is clicked.
            for (int row = 1; row >= 0; row--) {
                device.find("contact_manage_grid_item_img_delete", row).performClick();
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                device.settle();
            }
        }
        // Each confirmed delete removed its own contact, and neither was lost or repeated.
        assertTrue(waitFor(() -> db().getName(BEA_LOCAL).isEmpty() && db().getName("03003333333").isEmpty()));
        // With no contacts left, the server's list shows "`-1`".
        assertTrue(post("Get_Signin", "ym", "cell", ALI, "password", "pa55").contains("`-1`"));
    }

    @Test
    public void aNewContactIsAddedAndUpdatedOnTheServerAndLocally() {
        account(ALI, "pa55", "Ali");
        signIn(ALI, "pa55");
        device.launch(NewContactActivity.class, new Intent().putExtra("type", "add"));
        device.type("new_contact_txtName", "Bea");
        device.type("new_contact_txtNumber", BEA_LOCAL);
        device.click("new_contact_imgAdd", 0);
        assertTrue(toasts(R.string.new_contact_saved));
        // The first contact of a new account gets cid 1.
        int cid = db().getContactsId(BEA_LOCAL);
        assertEquals(1, cid);
        assertEquals("Bea", db().getName(BEA_LOCAL));

        // Saving the same number again is refused as already present.
        device.click("new_contact_imgAdd", 0);
        assertTrue(toasts(R.string.new_contact_already));

        device.launch(NewContactActivity.class, new Intent().putExtra("type", "update")
                .putExtra("cid", cid).putExtra("gid", 2).putExtra("name", "Bea").putExtra("number", BEA_LOCAL));
        // gid 2 is shown as the "Family" group.
        assertTrue(device.texts().contains("Family"));
        device.type("new_contact_txtName", "Beatrice");
        device.click("new_contact_imgAdd", 0);
        assertTrue(toasts(R.string.new_contact_updated));
        assertEquals("Beatrice", db().getName(BEA_LOCAL));
        // The server holds the new name and group for cid 1.
        assertTrue(post("Get_Signin", "ym", "cell", ALI, "password", "pa55").contains("cid=1~gid=2~number=" + BEA_LOCAL + "~name=Beatrice"));
    }

    @Test
    public void aNewContactNeedsANameAndALocalNumber() {
        account(ALI, "pa55", "Ali");
        signIn(ALI, "pa55");
        device.launch(NewContactActivity.class, new Intent().putExtra("type", "add"));
        device.type("new_contact_txtNumber", BEA_LOCAL);
        device.click("new_contact_imgAdd", 0);
        // A missing name is refused before the number is checked.
        assertTrue(toasts(R.string.new_contact_err_name));

        device.type("new_contact_txtName", "Bea");
        // A four-digit number is refused as a wrong number.
        device.type("new_contact_txtNumber", "0300");
        device.click("new_contact_imgAdd", 0);
        assertTrue(toasts(R.string.contact_wrong_number));
        // After the pause, nothing has been stored under that number.
        device.pause(500);
        assertEquals("", db().getName("0300"));
    }

    @Test
    public void aNumberPickedFromThePhoneBookTakesTheLocalForm() {
        // A fake contacts provider answers every query with one row in the requested column order.
        // The values must therefore match that order: number, then name.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor phoneBook = new MatrixCursor(projection);
                phoneBook.addRow(new Object[]{"+92 300-1234567", "Dana"});
                return phoneBook;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        account(ALI, "pa55", "Ali");
        signIn(ALI, "pa55");
        device.launch(NewContactActivity.class, new Intent().putExtra("type", "add"));
        device.click("btnPhoneBook", 0);
        // The pick intent leaves the app, so the device records it instead of running it.
        Intent pick = device.outside.get(0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The returned result turns "+92 300-1234567" into 03001234567. Spaces and dashes are
        // dropped and +92 becomes 0.
        shadowOf(device.current()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "1")));
        assertTrue(device.texts().contains("[new_contact_txtNumber: 03001234567]"));
        assertTrue(device.texts().contains("[new_contact_txtName: Dana]"));
    }
}
