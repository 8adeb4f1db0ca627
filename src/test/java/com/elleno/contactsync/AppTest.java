package com.elleno.contactsync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Device;

/** Starts the app on the device stand-in as a user does, on a fresh process state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Device device;

    @Before
    public void startApp() throws Exception {
        // Robolectric keeps static fields between tests; a new process starts with these.
        AppState.storage = null;
        AppState.logText = "";
        AppState.indexCleaned = false;
        AppState.deletedListsBuilt = false;
        AppState.busyFlag = false;
        AppState.syncEnabled = true;
        AppState.deletionEnabled = false;
        AppState.writeContactsPermission = -1;
        AppState.storagePermission = -1;
        AppState.callPhonePermission = -1;
        AppState.readContactsPermission = 0;
        AppState.progressStage = -1;
        AppState.progressCount = 0;
        AppState.selectedIndex = 0;
        AppState.fullyDeletedContactIds.clear();
        AppState.deletedContactIds.clear();
        device = new Device();
        device.powerOn();
        device.launch();
        tap("grant");
    }

    /** Every job closes the cursors it takes from the phone's contacts provider. */
    @After
    public void appClosedItsCursors() throws Exception {
        device.awaitWorkers();
        assertEquals("cursors left open", 0, device.provider.openCursors());
    }

    protected String tap(String line) throws Exception {
        return device.tap(line);
    }

    /** Opens dataHandler from the contacts list and grants the contacts permission it asks for. */
    protected void openDataHandlerGranted() throws Exception {
        tap("click handleData");
        tap("grant");
    }

    /** Opens the contacts list again through dataHandler (granting the contacts permission), so it shows the app database as it is now. */
    protected void showList() throws Exception {
        openDataHandlerGranted();
        tap("click showContacts");
    }

    /** Syncs the phone's contacts into the app and back, as the sync button does. */
    protected void sync() throws Exception {
        openDataHandlerGranted();
        tap("click btnSyncContacts");
        device.awaitWorkers();
    }

    /** Puts a contact with one number into the app database and on the phone, as AddContact saves it. */
    protected String appContact(String name, String number, String type) {
        AddContact.storeNumber(name, AddContact.newRecord(number, type), device.resolver());
        return AppState.storage.findContactIndex(name);
    }

    /** Ann with +919000000001 mobile and +919000000002 home, in the app and on the phone; gives her id. */
    protected String annWithTwoNumbers() {
        String ann = appContact("Ann", "9000000001", "mobile");
        AddContact.storeNumber("Ann", AddContact.newRecord("+919000000002", "home"), device.resolver());
        return ann;
    }

    protected String appFile(String name) {
        return AppState.storage.readFileFromFolder(name, AppState.databaseName);
    }

    protected String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    protected String screenName() {
        return device.current.getClass().getSimpleName();
    }

    /** Opens a screen with the intent, clicks the button and names the screen it starts. */
    protected String clickOn(Class<? extends Activity> screen, Intent intent, String button) {
        Activity activity = Robolectric.buildActivity(screen, intent.setClass(device.current, screen)).setup().get();
        activity.findViewById(activity.getResources().getIdentifier(button, "id", activity.getPackageName())).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next.getComponent().getShortClassName().replace(".", "");
    }
}
