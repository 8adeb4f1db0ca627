/*
 * Shows a three-row option list for one phone entry passed in through intent extras, and acts on
 * the tapped row by dialling, deleting, or opening the editor. onCreate sets the layout and calls
 * populateOptions, which parses the extras into fields that the click listener later reads.
 * Deleting goes through AppState.storage and swaps in a one-row blank list that ignores clicks. A
 * call is started only after the CALL_PHONE check passes; otherwise a permission request or a
 * toast follows. Exceptions in these paths are logged or toasted rather than thrown.
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class showContactsExpanded2 extends Activity
{
    /**
     * These four fields stay empty until populateOptions fills them from the extras, and the click
     * listener and makeCall1 read them afterwards.
     */
    String key = "";
    String phoneData = "";
    String phoneNumber = "";
    String phoneType = "";

    public void populateOptions() {
        try {
            this.phoneType = getIntent().getStringExtra("Extra_phoneType");//this is the phone type 
            this.phoneData = getIntent().getStringExtra("Extra_phoneData");//this is the entire phonedata which is made up of ph# \n name \n 
            // For example "555\nAnn\n" splits into ["555", "Ann"] because trailing empty strings
            // are dropped. A null phoneData or one with fewer than two lines throws, the catch
            // below logs it, and the list is never built.
            String[] strArray = phoneData.split("\n");// strArray is the phonedata split by new line
            this.phoneNumber = strArray[0];//get the phone number from the array
            String phoneName = strArray[1];//phone name
            // A type of "0" skips the lookup. A missing Extra_phoneType makes compareTo throw,
            // which is caught below.
            if (phoneType.compareTo("0") != 0) {
                // look up the phone type key whose value matches the received type
                Object[] array = AppState.phoneTypes.keySet().toArray();
                int i = 0;
                // Linear scan over the keys that stops at the first one whose value, as a string,
                // equals phoneType. If none matches, i ends equal to array.length.
                while (i < array.length && AppState.phoneTypes.get((String) array[i]).toString().compareTo(this.phoneType) != 0) {
                    i++;
                }
                if (i < array.length) {
                    String key = (String) array[i];
                }
            }
            this.key = getIntent().getStringExtra("Extra_key");
            //get the position
            String position = getIntent().getStringExtra("EXTRA_position");
            //build the option list: the phone data, delete and edit
            ArrayList<String> arrayListFstColumn = new ArrayList<>();
            // Row order fixes the meaning of the positions handled in onItemClick: 0 dials, 1
            // deletes, 2 edits.
            arrayListFstColumn.add(this.phoneData);
            arrayListFstColumn.add("deleteTheNumber");
            arrayListFstColumn.add("Edit the number");
            ListView numbersView= findViewById(R.id.listView5);
            ArrayAdapter<String> numbersArray = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            numbersArray.addAll(arrayListFstColumn);
            numbersView.setAdapter(numbersArray);
            numbersView.setOnItemClickListener(new OptionClickListener());
        } catch (Exception e) {
            AppState.storage.debugLog(e.toString());
        }
    }

    /**
     * Inner class, so it reads the activity's fields as they stand at click time.
     */
    class OptionClickListener implements ListView.OnItemClickListener {
        OptionClickListener() {
        }

        @Override// android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                ArrayAdapter arrayAdapter = (ArrayAdapter) parent.getAdapter();
                if (position == 0) {
                    showContactsExpanded2.this.dialNumber(showContactsExpanded2.this.phoneNumber);
                }
                if (position == 1) {
                    showContactsExpanded2.this.addToDeletedList(showContactsExpanded2.this.key, showContactsExpanded2.this.phoneNumber);
                    ((TextView) showContactsExpanded2.this.findViewById(R.id.txtMsgExp2)).setText("contact added to deleted list");
                    // The single empty row that replaces the options takes no clicks.
                    showContactsExpanded2.this.showEmptyList();
                }
                if (position == 2) {
                    Intent newActivity = new Intent(AppState.appContext, EditContact.class);
                    newActivity.putExtra("Extra_key", showContactsExpanded2.this.key);
                    newActivity.putExtra("Extra_phoneData", showContactsExpanded2.this.phoneData);
                    newActivity.putExtra("EXTRA_position", position);
                    // phoneType is parsed as an Integer to look up its name. A non-numeric type
                    // throws NumberFormatException, the catch logs it, and the editor is not
                    // started.
                    newActivity.putExtra("Extra_phoneType", AppState.phoneTypeNames.get(Integer.valueOf(showContactsExpanded2.this.phoneType)));
                    showContactsExpanded2.this.startActivity(newActivity);
                }
            } catch (Exception e) {
                AppState.storage.debugLog(e.toString());
            }
        }
    }


    /**
     * Replaces the adapter with a single blank row and clears the click listener, so the old
     * option positions can no longer trigger actions.
     */
    public void showEmptyList() {
        try {
            ArrayList<String> arrayListFstColumn = new ArrayList<>();
            arrayListFstColumn.add("");
            ListView numbersView = (ListView) findViewById(R.id.listView5);
            ArrayAdapter<String> numbersArray = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            numbersArray.addAll(arrayListFstColumn);
            numbersView.setAdapter(numbersArray);
            numbersView.setOnItemClickListener(null);
        } catch (Exception e) {
            AppState.storage.debugLog(e.toString());
        }
    }

    /**
     * Starts a new showContacts activity without finishing this one, passing the shared selected
     * index as a string extra.
     */
    public void back(View view) {
        Intent intent = new Intent(this, showContacts.class);
        intent.putExtra("EXTRA_position", String.valueOf(AppState.selectedIndex));
        startActivity(intent);
    }

    public void addToDeletedList(String key, String phoneNumber) {
        // Removal is delegated entirely to AppState.storage.
        AppState.storage.deleteNumber(key, phoneNumber);
    }

    public void dialNumber(String phone) {
        // callPhonePermission holds a checkSelfPermission result; it is rechecked only while not
        // granted.
        if (AppState.callPhonePermission != PackageManager.PERMISSION_GRANTED) {
            AppState.callPhonePermission = ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE");
        }
        if (AppState.callPhonePermission == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:" + phone));
            // The live permission is checked again even when the cached value says granted. If it
            // was revoked meanwhile, the method returns silently without calling.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") != 0) {
                return;
            }
            startActivity(intent);
            return;
        }
        requestCallPermission();
    }

    public void requestCallPermission() {
        try {
            // Refreshes the shared cached result so dialNumber's next check sees the current
            // state.
            AppState.callPhonePermission = ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE");
            if (AppState.callPhonePermission != PackageManager.PERMISSION_GRANTED) {
                // When this returns true, only a toast appears and no request is made. Otherwise
                // the system dialog is requested with request code 3.
                if (shouldShowRequestPermissionRationale("")) {
                    Toast.makeText(this, "show educational UI to user", 1).show();
                } else {
                    requestPermissions(new String[]{"android.permission.CALL_PHONE"}, 3);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), 1).show();
        }
    }

    public void makeCall1(View v) {
        // Uses the number parsed in populateOptions. It is still empty if parsing failed there.
        dialNumber(this.phoneNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_contacts_expanded2);
        // Must follow setContentView, because populateOptions looks up listView5 in that layout.
        populateOptions();
    }
}
