package com.elleno.contactsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;

import java.io.File;

/** Jobs 1 to 8: start, the contacts screens, dialing, marking deleted, add, append and edit. */
public class ContactsJobsTest extends AppTest {

    @Test
    public void startCreatesStorageTypeMapsAndDebugLogNameThenOpensTheList() throws Exception {
        // startApp's grant should leave the contacts list open.
        assertEquals("showContacts", screenName());
        File root = AppState.appContext.getExternalFilesDir(null);
        for (String folder : new String[]{"readData", "Import", "Export", "appDatabase", "errors"}) {
            assertTrue(folder, new File(root, "contactSync/" + folder).isDirectory());
        }
        // Every type name must map to a code whose reverse lookup gives the same name; newRecord
        // writes the name to field 3 and the code to field 9.
        assertEquals(5, AppState.phoneTypes.size());
        for (String name : AppState.phoneTypes.keySet()) {
            assertEquals(name, AppState.phoneTypeNames.get(AppState.phoneTypes.get(name)));
        }
        assertTrue(AppState.logText.matches("logDebug\\d+\\.txt"));

        // without the storage permission the start asks for it, and stays on a denial
        shadowOf(device.current.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        device.launch();
        String screen = tap("deny");
        assertTrue(screen, screen.contains("permission asked: android.permission.WRITE_EXTERNAL_STORAGE request 0"));
        assertEquals("MainActivity", screenName());
    }

    @Test
    public void listShowsSortedNamesSkipsAllDeletedAndTappingANameOpensItsNumbers() throws Exception {
        // Contacts are added out of order, and Bob's only number is marked deleted, so the list
        // must sort them and leave Bob out: row 0 Ann, row 1 Cy.
        appContact("Cy", "9000000003", "work");
        appContact("Ann", "9000000001", "mobile");
        String bob = appContact("Bob", "9000000002", "home");
        AppState.storage.deleteNumber(bob, "+919000000002");
        tap("click handleData");
        String screen = tap("click showContacts");
        assertTrue(screen, screen.contains("listView2[0]: Ann\nlistView2[1]: Cy\n"));
        assertFalse(screen.contains("Bob"));

        // Row 1 is Cy, whose number was stored in normalized form and is shown as "number / type".
        screen = tap("row listView2 1");
        assertEquals("showContactsExpanded", screenName());
        assertTrue(screen, screen.contains("listView3Sce[0]: +919000000003 / work"));
        assertTrue(AppState.storage.readFile("displayNameDetails.txt").contains("data1:+919000000003"));

        tap("click back");
        // Going back carries the tapped row as "EXTRA_position", here "1".
        assertEquals("1", device.current.getIntent().getStringExtra("EXTRA_position"));
        tap("click addContact");
        assertEquals("AddContact", screenName());
    }

    @Test
    public void numbersOfAContactLeaveOutDeletedOnesAndOpenTheirOptions() throws Exception {
        String ann = annWithTwoNumbers();
        AddContact.storeNumber("Ann", AddContact.newRecord("+919000000003", "work"), device.resolver());
        // The third number is marked deleted, so the numbers list must show only the first two.
        AppState.storage.deleteNumber(ann, "+919000000003");
        showList();
        String screen = tap("row listView2 0");
        assertTrue(screen, screen.contains("listView3Sce[0]: +919000000001 / mobile\nlistView3Sce[1]: +919000000002 / home\n"));
        assertFalse(screen.contains("+919000000003"));
        screen = tap("row listView3Sce 0");
        assertEquals("showContactsExpanded2", screenName());
        assertTrue(screen, screen.contains("listView5[0]: +919000000001 / mobile\nlistView5[1]: deleteTheNumber\nlistView5[2]: Edit the number"));
        // The options screen receives the type code, and "2" is the code that mobile maps to in
        // these tests.
        assertEquals("2", device.current.getIntent().getStringExtra("Extra_phoneType"));
    }

    @Test
    public void dialingAsksForCallPermissionFirstThenCalls() throws Exception {
        appContact("Ann", "9000000001", "mobile");
        openNumber(0);
        String screen = tap("row listView5 0");
        // Tapping the number asks for CALL_PHONE with request code 3, and nothing is started
        // outside the app until it is granted.
        assertTrue(screen, screen.contains("permission asked: android.permission.CALL_PHONE request 3"));
        assertTrue(device.outside.isEmpty());
        tap("grant");
        tap("click makeCall1");
        assertEquals(Intent.ACTION_CALL, device.outside.get(0).getAction());
        // After the grant the call intent dials the stored, normalized number.
        assertEquals("tel:+919000000001", device.outside.get(0).getDataString());
    }

    @Test
    public void markingANumberDeletedMovesItToTheDeletedList() throws Exception {
        String ann = annWithTwoNumbers();
        openNumber(1);
        String screen = tap("row listView5 1");
        assertTrue(screen, screen.contains("txtMsgExp2: contact added to deleted list"));
        // Field 5 is the deleted flag, "0" from newRecord and "1" once the number is marked
        // deleted.
        assertEquals("1", AppState.storage.getContactDetail(ann, "+919000000002").split(",")[5]);
        screen = tap("row listView5 0");
        assertFalse(screen, screen.contains("permission asked"));
        tap("click back");
        screen = tap("row listView2 0");
        assertFalse(screen, screen.contains("+919000000002"));
        tap("click back");
        tap("click handleData");
        screen = tap("click showDeletedContacts");
        // The contact still has a live number, yet it is listed among deleted contacts because one
        // of its numbers is.
        assertTrue(screen, screen.contains("lstContactdel[0]: Ann"));
    }

    @Test
    public void addContactSavesNameNumberAndPickedTypeInTheAppAndOnThePhone() throws Exception {
        // A contact saved on the phone and then synced gives the app a populated database before
        // the add screen is used.
        device.saveContact("Zed", "9000000009", "home");
        sync();
        tap("click showContacts");
        tap("click addContact");
        tap("type txtNameAc  ann  lee");
        tap("type txtNumberAc 98765 43210");
        tap("click selectPhoneType");
        String screen = tap("row lstPhTypeSpt " + rowOf("work"));
        // The picker's return must refill the name and number exactly as typed, extra spaces
        // included.
        assertTrue(screen, screen.contains("txtNameAc:  ann  lee\ntxtNumberAc: 98765 43210\ntxtTypeAc: work"));
        screen = tap("click saveContact");
        assertTrue(screen, screen.contains("txtMsgAc: contact Ann lee created"));
        String id = AppState.storage.findContactIndex("Ann lee");
        // A newly created contact stores its own id in field 8 and the type code 3 in field 9. The
        // typed " ann  lee" and "98765 43210" become "Ann lee" and "+919876543210".
        assertTrue(appFile("contactDetails" + id + ".txt").matches("-1,-1,\\+919876543210,work,-1,0,-1,-1," + id + ",3;"));
        assertFalse(appFile("contactIndex.txt").contains(",,"));
        assertTrue(device.provider.listPhones().contains("Ann lee | +919876543210 | type 3 | label work | ContactSyncApp/com.elleno"));
    }

    @Test
    public void addContactRefusesAnEmptyFieldAndAKnownNumber() throws Exception {
        appContact("Ann", "9000000001", "mobile");
        showList();
        tap("click addContact");
        tap("type txtNameAc Bob");
        // With the number empty, and then with the number present but no type picked, the same
        // combined message appears.
        assertTrue(tap("click saveContact").contains("txtMsgAc: enter the number and pick its phone type"));
        tap("type txtNumberAc 9000000001");
        assertTrue(tap("click saveContact").contains("txtMsgAc: enter the number and pick its phone type"));
        tap("click selectPhoneType");
        tap("row lstPhTypeSpt 0");
        tap("type txtNameAc ");
        // The name is checked before the number, so an empty name is reported even though the
        // number is a duplicate.
        assertTrue(tap("click saveContact").contains("txtMsgAc: enter the name"));
        tap("type txtNameAc Bob");
        assertTrue(tap("click saveContact").contains("txtMsgAc: Any duplicate number will be rejected by the App"));
        // A refused save must leave nothing in the app index or on the phone.
        assertEquals("", AppState.storage.findContactIndex("Bob"));
        assertFalse(device.provider.listPhones().contains("Bob"));
    }

    @Test
    public void appendContactAddsANumberWithItsTypeToThatContact() throws Exception {
        String ann = appContact("Ann", "9000000001", "mobile");
        showList();
        tap("row listView2 0");
        tap("click addnumber");
        tap("type txtNumberApc 9000000002");
        tap("click selectPhoneType");
        String screen = tap("row lstPhTypeSpta " + rowOf("home"));
        assertTrue(screen, screen.contains("txtNameApc: Ann\ntxtNumberApc: 9000000002\ntxtTypeApc: home"));
        assertTrue(tap("click saveNumber").contains("txtMsgApc: number added to Ann"));
        // An appended number is added after the last ";" and keeps "-1" in field 8, unlike the
        // record that created the contact.
        assertTrue(appFile("contactDetails" + ann + ".txt").endsWith(";-1,-1,+919000000002,home,-1,0,-1,-1,-1,1;"));
        assertTrue(device.provider.listPhones().contains("Ann | +919000000002 | type 1 | label home | ContactSyncApp/com.elleno"));
        screen = tap("click back");
        // Back returns to the contact's numbers, which now list the appended one second.
        assertTrue(screen, screen.contains("listView3Sce[1]: +919000000002 / home"));
    }

    @Test
    public void appendContactRefusesAnEmptyNumberAndAKnownNumber() throws Exception {
        String ann = appContact("Ann", "9000000001", "mobile");
        appContact("Bob", "9000000002", "home");
        showList();
        tap("row listView2 0");
        tap("click addnumber");
        tap("click selectPhoneType");
        tap("row lstPhTypeSpta 0");
        // A picked type with an empty number is still refused.
        assertTrue(tap("click saveNumber").contains("txtMsgApc: enter the number and pick its phone type"));
        tap("type txtNumberApc 9000000002");
        // Bob's number is refused for Ann, because a number may belong to only one app contact.
        assertTrue(tap("click saveNumber").contains("txtMsgApc: Any duplicate number will be rejected by the App"));
        assertFalse(appFile("contactDetails" + ann + ".txt").contains("+919000000002"));
    }

    @Test
    public void editContactChangesTheTypeOrMovesTheNumberToANewName() throws Exception {
        String ann = annWithTwoNumbers();
        openNumber(1);
        String screen = tap("row listView5 2");
        assertTrue(screen, screen.contains("txtNameEc: Ann\ntxtNumberEc: +919000000002\ntxtTypeEc: home"));
        tap("click selectPhoneType");
        // The picker's return keeps the number and brings the new type.
        screen = tap("row lstPhTypeSpte " + rowOf("work"));
        assertTrue(screen, screen.contains("txtNumberEc: +919000000002\ntxtTypeEc: work"));
        // With the name unchanged, the save is an in-place update of the type in the app and on
        // the phone.
        assertTrue(tap("click saveContact").contains("txtMsgEc: number updated"));
        assertEquals("work", AppState.storage.getContactDetail(ann, "+919000000002").split(",")[3]);
        assertTrue(device.provider.listPhones().contains("Ann | +919000000002 | type 3 | label work | ContactSyncApp/com.elleno"));

        tap("type txtNameEc dan");
        // Renaming to a new name creates the contact, moves the number there with its type and
        // removes it from Ann.
        assertTrue(tap("click saveContact").contains("txtMsgEc: contact Dan created"));
        assertEquals("", AppState.storage.getContactDetail(ann, "+919000000002"));
        String[] moved = AppState.storage.getContactDetail(AppState.storage.findContactIndex("Dan"), "+919000000002").split(",");
        assertEquals("work", moved[3]);
        // A moved number records the rename time in field 7.
        assertTrue(Long.parseLong(moved[7]) > 0);
        String phone = device.provider.listPhones();
        assertTrue(phone, phone.contains("Dan | +919000000002 | type 3 | label work | ContactSyncApp/com.elleno"));
        assertFalse(phone, phone.contains("Ann | +919000000002"));
    }

    @Test
    public void editContactRefusesAnEmptyName() throws Exception {
        String ann = appContact("Ann", "9000000001", "mobile");
        openNumber(0);
        tap("row listView5 2");
        tap("type txtNameEc  ");
        // A name of only spaces is refused, and the contact's name file must keep "Ann".
        assertTrue(tap("click saveContact").contains("txtMsgEc: enter the name"));
        assertEquals("Ann", appFile("contact" + ann + ".txt"));
    }

    /** Opens the options of the first listed contact's number in that row. */
    private String openNumber(int row) throws Exception {
        // showList reopens the list through dataHandler, so it reflects data seeded after startup;
        // the first listed contact is the alphabetically first one.
        showList();
        tap("row listView2 0");
        return tap("row listView3Sce " + row);
    }

    private static int rowOf(String typeName) {
        // The test takes the picker to list types in the iteration order of phoneTypes' keys, so
        // the key's position is its row.
        return new java.util.ArrayList<>(AppState.phoneTypes.keySet()).indexOf(typeName);
    }
}
