/*
 * Plays taps through the shared device on the deleted-contacts screens. It checks the printed
 * screen text, the app's storage and the phone's contact rows. Most tests start from
 * annWithADeletedNumber, which leaves the deleted list open. From there a test walks from a
 * contact row (lstContactdel) to its deleted numbers (listView3delex) and then to one number's
 * actions (listView6). The last test skips the screens and calls storage directly.
 */
package com.elleno.contactsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

/** Jobs 16 to 18 and dialing from the deleted list: review, delete for good, restore. */
public class DeletedJobsTest extends AppTest {

    /**
     * The value annWithTwoNumbers returns, passed as the first argument of the storage calls to
     * name Ann's contact.
     */
    private String ann;

    /** Ann with two numbers on the app and the phone, the second marked deleted; Bob untouched. */
    private void annWithADeletedNumber() throws Exception {
        ann = annWithTwoNumbers();
        appContact("Bob", "9000000003", "work");
        AppState.storage.deleteNumber(ann, "+919000000002");
        openDataHandlerGranted();
        tap("click showDeletedContacts");
    }

    @Test
    public void deletedContactsListContactsThenTheirDeletedNumbers() throws Exception {
        annWithADeletedNumber();
        String screen = device.screen();
        // Each row prints as its list id, index, text and a newline, so the trailing newline
        // matches only a row whose whole text is Ann. Bob is absent because none of his numbers is
        // deleted.
        assertTrue(screen, screen.contains("lstContactdel[0]: Ann\n"));
        assertFalse(screen, screen.contains("Bob"));
        screen = tap("row lstContactdel 0");
        assertTrue(screen, screen.contains("listView3delex[0]: +919000000002 / home\n"));
        assertFalse(screen, screen.contains("+919000000001"));
        screen = tap("row listView3delex 0");
        // This row order fixes the indexes the later tests tap: 0 dials, 1 deletes for good and 2
        // restores.
        assertTrue(screen, screen.contains("listView6[0]: +919000000002 / home\nlistView6[1]: deleteTheNumber from the app and device\nlistView6[2]: restore the number"));
    }

    @Test
    public void deletedContactsOfTheSameNameEachOpenTheirOwnNumbers() throws Exception {
        ann = annWithTwoNumbers();
        AppState.storage.deleteNumber(ann, "+919000000002");
        String twin = appContact("Bob", "9000000004", "work");
        AppState.storage.deleteNumber(twin, "+919000000004");
        // Writing "Ann" into the twin's contact file gives two deleted contacts of the same name,
        // each with its own deleted number.
        AppState.storage.writeFileInFolder("Ann", "contact" + twin + ".txt", AppState.databaseName);
        openDataHandlerGranted();
        tap("click showDeletedContacts");
        // Row 0 is the first Ann and row 1 the renamed one, so each row must open the numbers of
        // its own contact id, not of the first contact found by that name.
        assertTrue(tap("row lstContactdel 0").contains("listView3delex[0]: +919000000002 / home\n"));
        tap("click back");
        String screen = tap("row lstContactdel 1");
        assertTrue(screen, screen.contains("listView3delex[0]: +919000000004 / work\n"));
    }

    @Test
    public void deletingForGoodRemovesTheNumberFromTheAppAndThePhone() throws Exception {
        // Zoe is saved on the phone alone, with no app record, so the check can show that deleting
        // for good removes only the chosen number.
        device.saveContact("Zoe", "9000000009", "home");
        annWithADeletedNumber();
        tap("row lstContactdel 0");
        tap("row listView3delex 0");
        tap("row listView6 1");
        assertEquals("", AppState.storage.getContactDetail(ann, "+919000000002"));
        String phone = device.provider.listPhones();
        assertFalse(phone, phone.contains("+919000000002"));
        assertTrue(phone, phone.contains("Ann | +919000000001"));
        assertTrue(phone, phone.contains("Bob | +919000000003"));
        assertTrue(phone, phone.contains("Zoe | 9000000009"));
    }

    @Test
    public void restoringPutsTheNumberBackInTheContactsList() throws Exception {
        annWithADeletedNumber();
        tap("row lstContactdel 0");
        tap("row listView3delex 0");
        tap("row listView6 2");
        // Field 5 of the detail line reads "0" once restored, the same value a live number has
        // after an import in RulesTest.
        assertEquals("0", AppState.storage.getContactDetail(ann, "+919000000002").split(",")[5]);
        // Two backs lead from the number's actions through the deleted list to the data screen,
        // where the contacts list is opened.
        tap("click back");
        tap("click back");
        tap("click showContacts");
        String screen = tap("row listView2 0");
        assertTrue(screen, screen.contains("listView3Sce[1]: +919000000002 / home"));
    }

    @Test
    public void dialingFromTheDeletedNumberCallsOnlyWithPermission() throws Exception {
        annWithADeletedNumber();
        tap("row lstContactdel 0");
        tap("row listView3delex 0");
        tap("row listView6 0");
        assertTrue(device.outside.isEmpty());
        // The permission is granted on the application itself, with no dialog, so the same tap can
        // be repeated on the same screen.
        org.robolectric.Shadows.shadowOf(device.current.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        tap("row listView6 0");
        assertEquals(Intent.ACTION_CALL, device.outside.get(0).getAction());
        assertEquals("tel:+919000000002", device.outside.get(0).getDataString());
    }

    @Test
    public void lastNumberOfAContactDeletedRestoredAndRemoved() throws Exception {
        String bob = appContact("Bob", "9000000003", "work");
        AppState.storage.deleteNumber(bob, "+919000000003");
        assertTrue(AppState.fullyDeletedContactIds.contains(bob));
        assertTrue(AppState.deletedContactIds.contains(bob));
        AppState.storage.restoreNumber(bob, "+919000000003");
        // The restore is checked only after listDeletedContacts has run over the storage again.
        AppState.storage.listDeletedContacts();
        assertFalse(AppState.fullyDeletedContactIds.contains(bob));
        assertEquals("0", AppState.storage.getContactDetail(bob, "+919000000003").split(",")[5]);
        AppState.storage.removeNumber(bob, "+919000000003");
        assertEquals("", appFile("contact" + bob + ".txt"));
        assertEquals("", appFile("contactDetails" + bob + ".txt"));
        assertFalse(appFile("contactIndex.txt").contains(bob));
    }
}
