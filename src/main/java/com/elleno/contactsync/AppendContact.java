/*
 * Appends a number to an app contact that already exists. onCreate takes the contact's key from
 * "Extra_Key" and reads the contact's name from its "contact<key>.txt" file in the app database.
 * saveNumber normalizes the typed number, lets AddContact.refuseNumber reject it and hands it to
 * AddContact.storeNumber under that name. A type is chosen in SelectPhoneTypeAppend, which gets
 * the key and the typed number. On its return onCreate refills the number and type from
 * "Extra_Number" and "Extra_phoneType".
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Adds another number with a picked phone type to the contact whose key arrives as "Extra_Key",
 * in the app database and on the device.
 */
public class AppendContact extends Activity {

    /**
     * Set in onCreate from "Extra_Key" and passed on to the picker and to the back screen. It is
     * null when the intent carries no such extra.
     */
    String contactKey = "";
    /**
     * The name read in onCreate. storeNumber finds the contact by this name, not by the key, and
     * creates a new contact when no app contact has the name.
     */
    String contactName = "";
    /**
     * Stays "" until the intent brings a picked type, and refuseNumber refuses any value that is
     * not a phoneTypes key.
     */
    String phoneType = "";

    public void saveNumber(View view) {
        TextView message = findViewById(R.id.txtMsgApc);
        try {
            // The number is trimmed and normalized the same way AddContact does, so the duplicate
            // check compares stored forms; the tests show "9000000002" stored as "+919000000002".
            String number = AppState.storage.normalizePhoneNumber("", ((EditText) findViewById(R.id.txtNumberApc)).getText().toString().trim());
            String refused = AddContact.refuseNumber(number, phoneType);
            if (refused != null) {
                message.setText(refused);
                return;
            }
            // Success and failure both land in the message line; an exception leaves the message
            // unchanged and is only logged.
            message.setText(AddContact.storeNumber(contactName, AddContact.newRecord(number, phoneType), getContentResolver()));
        } catch (Exception e) {
            AppState.storage.debugLog(e.toString());
            AppState.storage.logError(e, "AppendContact saveNumber");
        }
    }

    public void selectPhoneType(View view) {
        // The raw, untrimmed number is forwarded so the field shows exactly what was typed when
        // the screen is rebuilt.
        Intent intent = new Intent(this, SelectPhoneTypeAppend.class);
        intent.putExtra("Extra_Key", contactKey);
        intent.putExtra("Extra_Number", ((EditText) findViewById(R.id.txtNumberApc)).getText().toString());
        startActivity(intent);
    }

    public void back(View view) {
        // showContactsExpanded reads the lowercase "Extra_key".
        Intent intent = new Intent(this, showContactsExpanded.class);
        intent.putExtra("Extra_key", contactKey);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_append_contact);
        try {
            Intent intent = getIntent();
            contactKey = intent.getStringExtra("Extra_Key");
            contactName = AppState.storage.readFileFromFolder("contact" + contactKey + ".txt", AppState.databaseName);
            // Only a returned type overwrites the field, so a first open keeps "" and saving is
            // refused until a type is picked.
            if (intent.getStringExtra("Extra_phoneType") != null) {
                phoneType = intent.getStringExtra("Extra_phoneType");
            }
            ((TextView) findViewById(R.id.txtNameApc)).setText(contactName);
            ((EditText) findViewById(R.id.txtNumberApc)).setText(intent.getStringExtra("Extra_Number"));
            ((TextView) findViewById(R.id.txtTypeApc)).setText(phoneType);
        } catch (Exception e) {
            AppState.storage.logError(e, "AppendContact onCreate");
        }
    }
}
