package com.elleno.contactsync;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Adds a contact with one number and a picked phone type to the app database and to the device.
 * A name the app already holds gets the number merged into it; a number the app already holds is
 * refused.
 */
public class AddContact extends Activity {

    /**
     * The type name picked in SelectPhoneType, a key of AppState.phoneTypes. Empty until one is
     * picked.
     */
    String phoneType = "";

    /**
     * A number record in the 10-field layout of dataHandler.readContactsFromDevice. Fields with no
     * value take "-1", field 5 (deleted) is "0", field 3 carries the type name and field 9 its code.
     */
    static String[] newRecord(String number, String typeName) {
        return new String[]{"-1", "-1", number, typeName, "-1", "0", "-1", "-1", "-1",
                String.valueOf(AppState.phoneTypes.get(typeName))};
    }

    /**
     * Gives the message for a number that must not be saved: empty, no type picked, or already
     * held by the app. null when it may be saved.
     */
    static String refuseNumber(String number, String typeName) {
        if (number.length() == 0 || !AppState.phoneTypes.containsKey(typeName)) {
            return "enter the number and pick its phone type";
        }
        if (AppState.storage.findContactIdByNumber(number).length() > 0) {
            return "Any duplicate number will be rejected by the App";
        }
        return null;
    }

    /**
     * Stores the record under the name, merged into the app contact of that name or as a new
     * contact, then adds the number under that name on the device. Returns what was done.
     */
    static String storeNumber(String name, String[] record, ContentResolver resolver) {
        Boolean stored;
        String done;
        if (AppState.storage.findContactIndex(name).length() > 0) {
            stored = AppState.storage.addNumberToAppDb(name, record);
            done = "number added to " + name;
        } else {
            stored = AppState.storage.createContactInAppDb(name, record);
            done = "contact " + name + " created";
        }
        if (!stored) {
            return "saving failed";
        }
        AppState.storage.addNumberToExistingName(AppState.appAccountType, AppState.appAccountName, name, record[2], record[3], record[9], resolver);
        return done;
    }

    public void saveContact(View view) {
        TextView message = findViewById(R.id.txtMsgAc);
        try {
            String name = AppState.storage.sanitizeDisplayName("", ((EditText) findViewById(R.id.txtNameAc)).getText().toString());
            String number = AppState.storage.normalizePhoneNumber("", ((EditText) findViewById(R.id.txtNumberAc)).getText().toString().trim());
            String refused = name.length() == 0 ? "enter the name" : refuseNumber(number, phoneType);
            if (refused != null) {
                message.setText(refused);
                return;
            }
            message.setText(storeNumber(name, newRecord(number, phoneType), getContentResolver()));
        } catch (Exception e) {
            AppState.storage.debugLog(e.toString());
            AppState.storage.logError(e, "AddContact saveContact");
        }
    }

    public void selectPhoneType(View view) {
        // The picker hands the name and number back with the type, so nothing typed is lost.
        Intent intent = new Intent(this, SelectPhoneType.class);
        intent.putExtra("Extra_Name", ((EditText) findViewById(R.id.txtNameAc)).getText().toString());
        intent.putExtra("Extra_Number", ((EditText) findViewById(R.id.txtNumberAc)).getText().toString());
        startActivity(intent);
    }

    public void back(View view) {
        Intent intent = new Intent(this, showContacts.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        try {
            Intent intent = getIntent();
            ((EditText) findViewById(R.id.txtNameAc)).setText(intent.getStringExtra("Extra_Name"));
            ((EditText) findViewById(R.id.txtNumberAc)).setText(intent.getStringExtra("Extra_Number"));
            if (intent.getStringExtra("Extra_phoneType") != null) {
                phoneType = intent.getStringExtra("Extra_phoneType");
            }
            ((TextView) findViewById(R.id.txtTypeAc)).setText(phoneType);
        } catch (Exception e) {
            AppState.storage.logError(e, "AddContact onCreate");
        }
    }
}
