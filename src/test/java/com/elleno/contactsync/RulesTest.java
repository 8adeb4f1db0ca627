/*
 * Checks the rules the import and sync rest on. It covers how imported records merge with the
 * app's contacts, which records are refused, the forms numbers and names take, and when the record
 * rule check applies. Imports go through the device's screens and file picker. The form and rule
 * checks call the activity's and storage's methods directly.
 */
package com.elleno.contactsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The rules the jobs rest on: the merge, the import record check, number and name forms, the rule check. */
public class RulesTest extends AppTest {

    /**
     * The import finishes on worker threads, so awaitWorkers joins them and runs what they posted
     * before any stored line is read.
     */
    private void importFile(String content) throws Exception {
        File file = File.createTempFile("import", ".txt");
        Files.write(file.toPath(), content.getBytes());
        openDataHandlerGranted();
        tap("click btnimportContacts");
        tap("pick " + file);
        device.awaitWorkers();
    }

    /**
     * Splits the detail line of that name's number on commas, so index 3 is the label and index 5
     * the field that reads 0 or 1 in these tests.
     */
    private String[] line(String name, String number) {
        return AppState.storage.getContactDetail(AppState.storage.findContactIndex(name), number).split(",");
    }

    @Test
    public void mergeFollowsTheNumberAndNameRules() throws Exception {
        appContact("Ann", "9000000001", "mobile");
        appContact("Bob", "9000000002", "mobile");
        appContact("Cat", "9000000005", "mobile");
        // Records are id%name%fields; joined by &. Record 1 carries 9999999999999 in field 8
        // against record 5's 1, and record 2 carries 5 in field 7; these values decide the checks
        // below.
        importFile("1%Ann%-1,-1,+919000000001,home,-1,0,-1,-1,9999999999999,1;&"
                + "2%Rob%-1,-1,+919000000002,mobile,-1,0,-1,5,-1,2;&"
                + "3%Ann%-1,-1,+919000000003,work,-1,0,-1,-1,-1,3;&"
                + "4%Dee%-1,-1,+919000000004,main,-1,0,-1,-1,-1,12;&"
                + "5%Cat%-1,-1,+919000000005,home,-1,0,-1,-1,1,1;&");
        // known number, other label, newer field 8: the label is taken
        assertEquals("home", line("Ann", "+919000000001")[3]);
        assertEquals("1", line("Ann", "+919000000001")[9]);
        // the same with an older field 8: the app's label stays
        assertEquals("mobile", line("Cat", "+919000000005")[3]);
        // known number under another name, newer field 7: it moves to the new name
        assertEquals("1", line("Bob", "+919000000002")[5]);
        // Bob keeps a copy marked 1 while Rob's copy reads 0.
        assertEquals("0", line("Rob", "+919000000002")[5]);
        // unknown number with a known name: added to that contact
        assertEquals("work", line("Ann", "+919000000003")[3]);
        // new name and number: a new contact
        assertEquals("main", line("Dee", "+919000000004")[3]);
        // The merge reaches the phone too. Type 1 is Phone.TYPE_HOME, and the row keeps the app's
        // own account name and type.
        assertTrue(device.provider.listPhones().contains("Ann | +919000000001 | type 1 | label home | ContactSyncApp/com.elleno"));
    }

    @Test
    public void importTakesOnlyRecordsOfThreeFieldsWithAPlainId() throws Exception {
        // Split on &, the first record gives "1%Eve", which has only two fields, and "../x%Mal%…",
        // whose id is not plain. Both are refused, so only id 2 reaches the index.
        importFile("1%Eve&../x%Mal%-1,-1,+919000000006,mobile,-1,0,-1,-1,-1,2;&2%Ann%-1,-1,+919000000001,mobile,-1,0,-1,-1,-1,2;&");
        assertEquals("2,", AppState.storage.readFileFromFolder("contactIndex.txt", AppState.readDataTag));
        assertEquals("", AppState.storage.findContactIndex("Eve"));
        assertEquals("", AppState.storage.findContactIndex("Mal"));
        assertEquals("mobile", line("Ann", "+919000000001")[3]);
    }

    @Test
    public void numbersAndNamesTakeTheFormsTheirCommentsGive() throws Exception {
        openDataHandlerGranted();
        dataHandler handler = (dataHandler) device.current;
        for (String local : new String[]{"98765 43210", "09876543210", "919876543210", "+91 98765 43210 99"}) {
            // Spaces, a leading 0, a missing + and digits past the tenth are all dropped, so each
            // of these four gives the same form.
            assertEquals(local, "+919876543210", handler.normalizePhoneNumber("1", local));
        }
        assertEquals("12345", handler.normalizePhoneNumber("1", "12345"));
        // Nineteen digits and null both give an empty string, while 12345 is left as given.
        assertEquals("", handler.normalizePhoneNumber("1", "1234567890123456789"));
        assertEquals("", handler.normalizePhoneNumber("1", null));
        assertEquals("+919876543210", AppState.storage.normalizePhoneNumber("", "098765 43210"));
        assertEquals("12345", AppState.storage.normalizePhoneNumber("", "12345"));
        assertEquals("+4420123", handler.normalizePhoneNumber("1", "+44 20 123"));
        assertEquals("+4420123", AppState.storage.normalizePhoneNumber("", "+44 20123"));

        assertEquals("John oneilsmith", handler.formatDisplayName("1", "john  o'neil-smith"));
        // Spaces are squeezed before - and ' are removed. So "a - b" keeps the two spaces that
        // were around the hyphen, while the double space in "john  o'neil-smith" becomes one.
        assertEquals("A  b", handler.formatDisplayName("1", "a - b"));
        assertEquals("", handler.formatDisplayName("1", null));
        assertEquals("John smith", AppState.storage.sanitizeDisplayName("1", "  john  smith "));
    }

    @Test
    public void ruleCheckRunsOnlyWhileBusy() {
        String good = "1,2,+919000000001,mobile,4,0,-1,-1,-1,2;";
        assertTrue(AppState.storage.passesRuleCheck(""));
        AppState.busyFlag = true;
        assertTrue(AppState.storage.passesRuleCheck(good));
        assertTrue(AppState.storage.passesRuleCheck(good + "1,2,+919000000002,home,4,1,-1,-1,-1,1;"));
        assertFalse(AppState.storage.passesRuleCheck(""));
        // Field 5 may be 0 or 1 only, so 2 fails, as does a letter in field 6.
        assertFalse(AppState.storage.passesRuleCheck("1,2,+919000000001,mobile,4,2,-1,-1,-1,2;"));
        assertFalse(AppState.storage.passesRuleCheck("a,b,c,d,e,0,1,2,3,;"));
        assertFalse(AppState.storage.passesRuleCheck("1,2,+919000000001,mobile,4,0,x,-1,-1,2;"));
        AppState.busyFlag = false;
    }
}
