/*
 * Edits the name or the phone type of one stored number. onCreate takes the contact key and
 * "Extra_phoneData". With no "Extra_Name" in the intent, the name comes from the contact's file
 * and the number and type from the phoneData lines. Otherwise the number and type come from the
 * extras that selectPhoneType's round trip supplies. saveContact loads the number's 10-field
 * record and applies a picked type. If the name is unchanged it updates the record in place in the
 * app and on the device. A changed name removes the number from the old contact and stores it
 * under the new one.
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Changes the name and/or the phone type of one number. A new name moves the number to the app
 * contact of that name (created when missing) and keeps the time of the change in field 7.
 */
public class EditContact extends Activity {

    /**
     * The app id of the contact that owns the number, read from the lowercase "Extra_key". It is
     * replaced after a rename so that later saves refer to the new owner.
     */
    String contactKey = "";
    /**
     * The number's text as newline-separated lines, first the number and then its type. It is
     * forwarded to the picker so the round trip can rebuild the screen.
     */
    String phoneData = "";
    /**
     * Not editable on this screen. It selects the record in getContactDetail and the device entry
     * to update or delete.
     */
    String phoneNumber = "";
    String phoneType = "";

    public void saveContact(View view) {
        TextView message = findViewById(R.id.txtMsgEc);
        try {
            // Unlike AddContact, this passes the contact key to sanitizeDisplayName. The tests
            // show the result: typed "dan" becomes "Dan", and a name of only spaces becomes empty.
            String name = AppState.storage.sanitizeDisplayName(contactKey, ((EditText) findViewById(R.id.txtNameEc)).getText().toString());
            if (name.length() == 0) {
                message.setText("enter the name");
                return;
            }
            // The split gives the record fields by index, as in AddContact.newRecord: 3 is the
            // type name, 9 the type code and 7 the change time.
            String[] record = AppState.storage.getContactDetail(contactKey, phoneNumber).split(",");
            // A label that is not one of the picker's type names stays as it is stored.
            if (AppState.phoneTypes.containsKey(phoneType)) {
                record[3] = phoneType;
                record[9] = String.valueOf(AppState.phoneTypes.get(phoneType));
            }
            ContentResolver resolver = getContentResolver();
            // The stored name, not the one first shown, chooses between an in-place update and a
            // move to another contact.
            String oldName = AppState.storage.readFileFromFolder("contact" + contactKey + ".txt", AppState.databaseName);
            if (name.equals(oldName)) {
                AppState.storage.updateContactInAppDb(name, record);
                // The device entry is found by number, and the type name and code go with it, so
                // the phone shows the same label as the app.
                AppState.storage.updateContactOnDevice(AppState.appAccountType, AppState.appAccountName, name, phoneNumber, record[3], record[9], resolver);
                message.setText("number updated");
            } else {
                // keep record of name change through App
                record[7] = String.valueOf(System.currentTimeMillis());
                // The number is taken off the old app contact and the app account's device entries
                // before storeNumber adds it again. Otherwise both names would hold it, and the
                // tests check that no "Ann | +919000000002" line remains.
                AppState.storage.removeNumber(contactKey, phoneNumber);
                AppState.storage.deleteAppContacts(phoneNumber, resolver);
                message.setText(AddContact.storeNumber(name, record, resolver));
                // After this, a later save compares against the new name, which now matches, so it
                // becomes an in-place update of the moved number.
                contactKey = AppState.storage.findContactIndex(name);
            }
        } catch (Exception e) {
            AppState.storage.debugLog(e.toString());
            AppState.storage.logError(e, "EditContact saveContact");
        }
    }

    public void selectPhoneType(View view) {
        Intent intent = new Intent(this, SelectPhoneTypeEdit.class);
        intent.putExtra("Extra_Name", ((EditText) findViewById(R.id.txtNameEc)).getText().toString());
        intent.putExtra("Extra_Number", phoneNumber);
        intent.putExtra("Extra_key", contactKey);
        intent.putExtra("Extra_phoneData", phoneData);
        // Name as typed, number, key and phoneData all travel to the picker, so onCreate's extras
        // branch can rebuild every field.
        startActivity(intent);
    }

    public void back(View view) {
        Intent intent = new Intent(this, showContacts.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);
        try {
            Intent intent = getIntent();
            contactKey = intent.getStringExtra("Extra_key");
            phoneData = intent.getStringExtra("Extra_phoneData");
            String[] lines = phoneData.split("\n");
            String name = intent.getStringExtra("Extra_Name");
            // A null name means the screen was opened from the number's options rather than from
            // the picker.
            if (name == null) {
                // From the number's options: the row's own second line names this number's type,
                // a custom label's text included.
                name = AppState.storage.readFileFromFolder("contact" + contactKey + ".txt", AppState.databaseName);
                phoneNumber = lines[0];
                // A phoneData of one line leaves the type "", which saveContact does not treat as
                // a picker type, so the stored type is kept.
                phoneType = lines.length > 1 ? lines[1] : "";
            } else {
                phoneNumber = intent.getStringExtra("Extra_Number");
                // Values from the picker replace the phoneData lines; phoneData itself is kept
                // only to be forwarded again.
                phoneType = intent.getStringExtra("Extra_phoneType");
            }
            ((EditText) findViewById(R.id.txtNameEc)).setText(name);
            ((TextView) findViewById(R.id.txtNumberEc)).setText(phoneNumber);
            ((TextView) findViewById(R.id.txtTypeEc)).setText(phoneType);
        } catch (Exception e) {
            AppState.storage.logError(e, "EditContact onCreate");
        }
    }
}
