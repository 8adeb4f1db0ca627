package com.elleno.contactsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Jobs 9 to 15 and 20: sync, progress, export, import, delete all, permission, accounts, sample log. */
public class DataHandlerJobsTest extends AppTest {

    @Test
    public void syncReadsEveryAccountMergesAndWritesTheAppAccountBack() throws Exception {
        // Phone contacts are saved with untidy names and numbers to check that sync normalizes
        // both.
        device.saveContact("ann  lee", "98765 43210", "mobile");
        device.saveContact("Bob", "+91 90000 00002", "home");
        device.saveContact("Cy", "9000000003", "work");
        sync();
        for (String[] contact : new String[][]{{"Ann lee", "+919876543210,mobile,", ",2;"}, {"Bob", "+919000000002,home,", ",1;"}, {"Cy", "+919000000003,work,", ",3;"}}) {
            String details = appFile("contactDetails" + AppState.storage.findContactIndex(contact[0]) + ".txt");
            // Each synced record must hold the normalized number and type name and end with that
            // type's code: mobile 2, home 1, work 3.
            assertTrue(details, details.contains(contact[1]) && details.endsWith(contact[2]));
        }
        // The readData index lists the three contacts read from the phone.
        assertEquals(3, AppState.storage.readFileFromFolder("contactIndex.txt", AppState.readDataTag).split(",").length);
        String phone = device.provider.listPhones();
        assertTrue(phone, phone.contains("Ann lee | +919876543210 | type 2 | label mobile | ContactSyncApp/com.elleno"));
        // Sync leaves the phone's own entry as it was, with no account, and writes a normalized
        // copy under the app account next to it.
        assertTrue(phone, phone.contains("Cy | 9000000003 | type 3 | label work | null/null"));
        assertTrue(phone, phone.contains("Cy | +919000000003 | type 3 | label work | ContactSyncApp/com.elleno"));
        String screen = tap("click showContacts");
        assertTrue(screen, screen.contains("listView2[0]: Ann lee\nlistView2[1]: Bob\nlistView2[2]: Cy\n"));
    }

    @Test
    public void syncRefusesWithoutPermissionWhileDisabledAndWhileBusy() throws Exception {
        tap("click handleData");
        String screen = tap("deny");
        // A denied contacts permission shows this message in red, and the sync button repeats it
        // instead of running.
        assertTrue(screen, screen.contains("txtView12: permission to read and write contacts is necessary"));
        assertEquals(Color.RED, ((TextView) device.view("txtView12")).getCurrentTextColor());
        assertTrue(tap("click btnSyncContacts").contains("txtView12: permission to read and write contacts is necessary"));

        tap("click back");
        openDataHandlerGranted();
        assertEquals(Color.GREEN, ((TextView) device.view("txtView12")).getCurrentTextColor());
        tap("click btnSyncContacts");
        device.awaitWorkers();
        // After one completed sync a second press reports sync disabled. The test turns sync back
        // on to reach the busy check, which refuses with "already working".
        assertTrue(tap("click btnSyncContacts").contains("txtView12: sync disabled"));
        AppState.syncEnabled = true;
        AppState.busyFlag = true;
        assertTrue(tap("click btnSyncContacts").contains("txtView12: already working"));
    }

    @Test
    public void refreshProgressShowsFinishedAfterASync() throws Exception {
        openDataHandlerGranted();
        // Before any job has run the progress text is empty.
        assertTrue(tap("click refreshProgress").contains("txtView12: \n"));
        tap("click btnSyncContacts");
        device.awaitWorkers();
        assertTrue(tap("click refreshProgress").contains("txtView12: finished"));
    }

    @Test
    public void exportWritesTheDatabaseFileAndCopiesItToThePickedDocument() throws Exception {
        String ann = appContact("Ann", "9000000001", "mobile");
        String bob = appContact("Bob", "9000000002", "home");
        openDataHandlerGranted();
        tap("click btnexportContacts");
        device.awaitWorkers();
        // The export file holds one "id%name%details&" entry per contact, here Ann and then Bob,
        // with the details file copied verbatim.
        String expected = ann + "%Ann%" + appFile("contactDetails" + ann + ".txt") + "&" + bob + "%Bob%" + appFile("contactDetails" + bob + ".txt") + "&";
        assertEquals(expected, AppState.storage.readFileFromFolder("contactSync.txt", AppState.exportTag));
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, device.outside.get(0).getAction());
        File target = File.createTempFile("export", ".txt");
        tap("pick " + target);
        // After the document picker returns a target, the same text must be copied into it byte
        // for byte.
        assertEquals(expected, new String(Files.readAllBytes(target.toPath())));
    }

    @Test
    public void importMergesThePickedFileIntoTheAppAndThePhone() throws Exception {
        File file = File.createTempFile("import", ".txt");
        // Two contacts in the export format, with ids 7 and 8 as written by another app database.
        Files.write(file.toPath(), ("7%Ann%-1,-1,+919000000001,mobile,-1,0,-1,-1,-1,2;-1,-1,+919000000002,home,-1,0,-1,-1,-1,1;&"
                + "8%Bob%-1,-1,+919000000003,work,-1,0,-1,-1,-1,3;&").getBytes());
        openDataHandlerGranted();
        String screen = tap("click btnimportContacts");
        assertTrue(screen, screen.contains("started outside the app: android.intent.action.OPEN_DOCUMENT  request 2"));
        tap("pick " + file);
        device.awaitWorkers();
        // The imported id keys the name file in readData, while the app database contact is looked
        // up by name because its id may differ.
        assertEquals("Ann", AppState.storage.readFileFromFolder("contact7.txt", AppState.readDataTag));
        String ann = appFile("contactDetails" + AppState.storage.findContactIndex("Ann") + ".txt");
        assertTrue(ann, ann.contains("+919000000001,mobile") && ann.contains("+919000000002,home"));
        String phone = device.provider.listPhones();
        assertTrue(phone, phone.contains("Bob | +919000000003 | type 3 | label work | ContactSyncApp/com.elleno"));
        // Imported numbers reach the phone under the app account with their type code and label.
        assertTrue(phone, phone.contains("Ann | +919000000002 | type 1 | label home | ContactSyncApp/com.elleno"));
        assertTrue(tap("click refreshProgress").contains("finished"));
    }

    @Test
    public void deleteAllRemovesOnlyTheAppAccountFromThePhoneOnceEnabled() throws Exception {
        device.saveContact("Cy", "9000000003", "work");
        device.saveContact("Ann", "9000000009", "home");
        appContact("Ann", "9000000001", "mobile");
        openDataHandlerGranted();
        // Deletion starts disabled, so delete all is refused until manageAccounts enables it.
        assertTrue(tap("click btnDeleteAllFromDeviceDh").contains("txtView12: deletion is disabled"));
        tap("click manageAccounts");
        assertTrue(tap("click enableDeletion").contains("txtManageAcc: deletion enabled"));
        tap("click back");
        tap("click btnDeleteAllFromDeviceDh");
        device.awaitWorkers();
        // Only app-account entries are removed. Phone contacts with no account survive, including
        // one with the same name as an app contact.
        assertEquals("Ann | 9000000009 | type 1 | label home | null/null\nCy | 9000000003 | type 3 | label work | null/null\n", device.provider.listPhones());
        // A completed delete all turns deletion off again.
        assertFalse(AppState.deletionEnabled);
    }

    @Test
    public void deleteAllWithoutPermissionSaysSoAndFreesTheButton() throws Exception {
        appContact("Ann", "9000000001", "mobile");
        // Deletion is enabled directly so that the missing permission is the only obstacle.
        AppState.deletionEnabled = true;
        tap("click handleData");
        tap("deny");
        tap("click btnDeleteAllFromDeviceDh");
        device.awaitWorkers();
        assertTrue(device.screen().contains("txtView12: we dont have permission to read write contacts"));
        // The button's gray background after the job shows it was freed, and the phone keeps the
        // app contact.
        assertEquals(Color.GRAY, ((ColorDrawable) device.view("btnDeleteAllFromDeviceDh").getBackground()).getColor());
        assertTrue(device.provider.listPhones().contains("Ann | +919000000001"));
    }

    @Test
    public void manageAccountsEnablesSyncAndDeletion() throws Exception {
        // Sync starts disabled to show that the enable button turns it back on.
        AppState.syncEnabled = false;
        tap("click handleData");
        tap("click manageAccounts");
        assertTrue(tap("click enablesync").contains("txtManageAcc: sync enabled"));
        assertTrue(AppState.syncEnabled);
        tap("click enableDeletion");
        assertTrue(AppState.deletionEnabled);
    }

    @Test
    public void addLogWritesASampleLogAndPutsItFirstInTheIndex() throws Exception {
        // A log index already holding id 5 shows where the new entry goes.
        AppState.storage.writeFileInFolder("5", "logIndex.txt", AppState.errorsName);
        tap("click handleData");
        tap("click addLog");
        String[] index = AppState.storage.readFileFromFolder("logIndex.txt", AppState.errorsName).split(",");
        // The new log's id is put in front of the existing ones, so the old "5" moves to the
        // second place.
        assertEquals("5", index[1]);
        assertEquals("log sample", AppState.storage.readFileFromFolder("log" + index[0] + ".txt", AppState.errorsName));
        assertEquals("logDetails sample", AppState.storage.readFileFromFolder("logDetails" + index[0] + ".txt", AppState.errorsName));
    }

    @Test
    public void buttonsRefuseWhileBusy() throws Exception {
        openDataHandlerGranted();
        AppState.deletionEnabled = true;
        // With the busy flag set every button must be refused, including back and the navigation
        // buttons.
        AppState.busyFlag = true;
        for (String button : new String[]{"back", "btnexportContacts", "btnimportContacts", "btnSyncContacts", "btnDeleteAllFromDeviceDh",
                "helpAndSupport", "manageAccounts", "showContacts", "showDeletedContacts", "showLog", "showLogDebug", "addLog"}) {
            String screen = tap("click " + button);
            assertTrue(button + screen, screen.contains("txtView12: already working") || screen.contains("txtView12: please wait already working"));
        }
        assertEquals("dataHandler", screenName());
        assertTrue(device.outside.isEmpty());
        // Navigation stays on dataHandler, nothing is launched outside the app and addLog writes
        // no index entry.
        assertEquals("", AppState.storage.readFileFromFolder("logIndex.txt", AppState.errorsName));
    }
}
