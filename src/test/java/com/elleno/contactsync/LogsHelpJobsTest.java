/*
 * Taps through the error log, debug log, help and back-button screens. It reads the printed screen
 * text and the files the storage writes. Errors and debug text are logged straight through
 * AppState.storage first, so the screens have something to list. The last test starts single
 * screens with clickOn and compares only the name of the screen each click opens.
 */
package com.elleno.contactsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.io.File;

/** Jobs 19, 21, 22 and 23: error logs, the debug log, help and the back buttons. */
public class LogsHelpJobsTest extends AppTest {

    @Test
    public void errorLogsListShowDeleteOneAndDeleteAll() throws Exception {
        AppState.storage.logError(new IllegalStateException("first"), "tagA ");
        // Spinning until the clock passes the millisecond of the first log keeps the two calls in
        // different milliseconds. The ids themselves are read back from logIndex.txt rather than
        // worked out.
        long first = System.currentTimeMillis();
        while (System.currentTimeMillis() == first) {
            Thread.onSpinWait();
        }
        AppState.storage.logError(new IllegalStateException("second"), "tagB ");
        // logIndex.txt holds the ids separated by commas, and the list shows them in that order.
        String[] ids = AppState.storage.readFileFromFolder("logIndex.txt", AppState.errorsName).split(",");
        tap("click handleData");
        String screen = tap("click showLog");
        assertTrue(screen, screen.contains("listView22[0]: " + ids[0] + "\nlistView22[1]: " + ids[1] + "\n"));
        screen = tap("row listView22 0");
        // The text for ids[0] is the second error. Its tag is joined straight to the exception
        // text, so the trailing space in "tagB " is what separates them.
        assertTrue(screen, screen.contains("TextView6: position 0 / id 0 / item " + ids[0] + " / tagB java.lang.IllegalStateException: second / java.lang.IllegalStateException: second"));
        assertTrue(tap("click delete").contains("TextView6: true / true"));
        // After one delete the index holds the other id alone, with no comma.
        assertEquals(ids[1], AppState.storage.readFileFromFolder("logIndex.txt", AppState.errorsName));
        screen = tap("click back");
        assertTrue(screen, screen.contains("listView22[0]: " + ids[1] + "\n"));
        tap("click deleteAll");
        File errors = AppState.storage.getSyncDirectory(AppState.syncFolderName + "/" + AppState.errorsName);
        assertEquals(0, errors.list().length);
    }

    @Test
    public void debugLogShowsItsTextAndClearLogDeletesTheFiles() throws Exception {
        // busyFlag lives in the static AppState, so it is set only around the debugLog call and
        // put back before any screen opens.
        AppState.busyFlag = true;
        AppState.storage.debugLog("reading contacts");
        AppState.busyFlag = false;
        tap("click handleData");
        String screen = tap("click showLogDebug");
        // Newlines print as " / ", so this text is an empty first line followed by the logged
        // message.
        assertTrue(screen, screen.contains("txtViewMgs:  / reading contacts"));
        tap("click clearLog");
        assertFalse(new File(AppState.storage.getSyncDirectory("contactSync"), AppState.logText).exists());
    }

    @Test
    public void helpListsTitlesShowsTheirTextAndNavigates() throws Exception {
        tap("click handleData");
        String screen = tap("click helpAndSupport");
        assertTrue(screen, screen.contains("listView4[0]: back\nlistView4[1]: versionInfo\nlistView4[2]: getStarted\n"));
        screen = tap("row listView4 1");
        assertTrue(screen, screen.contains("txtDetails: version-20200917"));
        tap("click back");
        // Back from a help topic returns to the list of titles, and row 0, titled back, leaves
        // help.
        assertEquals("HelpAndSupport", screenName());
        tap("row listView4 0");
        assertEquals("dataHandler", screenName());
    }

    @Test
    public void backButtonsOpenTheScreensTheirCodeNames() {
        Intent none = new Intent();
        assertEquals("showContacts", clickOn(dataHandler.class, none, "back"));
        // Each screen's simple name is the failure message, so a broken back button names its
        // screen.
        for (Class<? extends android.app.Activity> screen : java.util.Arrays.asList(showContacts.class, ManageAccounts.class,
                LogManager.class, ShowLogDebug.class, ShowDeletedContacts.class)) {
            assertEquals(screen.getSimpleName(), "dataHandler", clickOn(screen, new Intent(), "back"));
        }
        assertEquals("dataHandler", clickOn(showContacts.class, none, "handleData"));
        assertEquals("dataHandler", clickOn(ShowDeletedContacts.class, new Intent(), "handleData"));
        assertEquals("LogManager", clickOn(LogManagerExpanded.class, new Intent(), "back"));
        assertEquals("HelpAndSupport", clickOn(HelpAndSupportExpanded.class, new Intent().putExtra("EXTRA_position", "2"), "back"));
        // This intent is copied with new Intent(number) at each use, so the Extra_phoneType added
        // for showContactsExpanded2 does not reach EditContact.
        Intent number = new Intent().putExtra("Extra_phoneData", "+919000000001\nmobile").putExtra("Extra_key", "1");
        assertEquals("ShowDeletedContacts", clickOn(ShowDeletedContactsExpanded.class, new Intent(), "back"));
        assertEquals("ShowDeletedContacts", clickOn(ShowDeletedContactsExpanded2.class, new Intent(number), "back"));
        assertEquals("showContacts", clickOn(showContactsExpanded.class, new Intent(), "back"));
        assertEquals("showContacts", clickOn(showContactsExpanded2.class, new Intent(number).putExtra("Extra_phoneType", "2"), "back"));
        assertEquals("showContacts", clickOn(AddContact.class, new Intent(), "back"));
        assertEquals("showContacts", clickOn(EditContact.class, new Intent(number), "back"));
        assertEquals("showContactsExpanded", clickOn(AppendContact.class, new Intent().putExtra("Extra_Key", "1"), "back"));
    }
}
