/*
 * Shows three actions for one number reached from the deleted-contacts list: dial it, delete it
 * from the app and device, or restore it. showPhoneOptions reads the row text and contact key from
 * the intent, takes the number from the first line, and builds the option rows whose positions the
 * click listener maps to actions. After a delete or restore the list is replaced by a single blank
 * row.
 */
package com.elleno.contactsync;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public class ShowDeletedContactsExpanded2 extends Activity {

    /**
     * These three fields are filled by showPhoneOptions and read by the click listener, so the
     * listener depends on showPhoneOptions having run first.
     */
    String contactKey = "";
    String phoneNumber = "";
    String phoneData = "";

    class DeletedExpanded2ClickListener implements ListView.OnItemClickListener {
        public void onItemClick(AdapterView<?> adapter, View v, int i, long l)
        {
            // on clicking an option
            // run the chosen action on the number
            try
            {
                String firstEntry = (String) ((ArrayAdapter) adapter.getAdapter()).getItem(0);
                firstEntry.split("\n");
                // Row indexes follow the order in which showPhoneOptions adds the options;
                // reordering those rows requires changing these checks too.
                if(i==0) {
                    // dial the number
                    dialNumber(phoneNumber);
                }
                if (i==1) {
                    // delete the number
                    deleteNumber(contactKey,phoneNumber);
                    resetOptions();
                }
                if (i==2) {
                    // restore the number
                    AppState.storage.restoreNumber(contactKey, phoneNumber);
                    resetOptions();
                }
            }
            catch (Exception e)
            {
                AppState.storage.debugLog(e.toString());
            }

        }
    }

    public void showPhoneOptions(){
        try {
            Intent intent = getIntent();
            phoneData = intent.getStringExtra("Extra_phoneData");
            // Row text is number, newline, type label, so the number is the first line; a missing
            // extra makes split throw, which the catch logs, and no list is shown.
            String strArray[] = phoneData.split("\n");
            phoneNumber=strArray[0];
            contactKey = intent.getStringExtra("Extra_key");
            ArrayList<String> options=new ArrayList<String>();
            options.add(phoneData);
            options.add("deleteTheNumber from the app and device");
            options.add("restore the number");
            ListView listView = (ListView) findViewById(R.id.listView6);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            adapter.addAll(options);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new DeletedExpanded2ClickListener());
        }
        catch(Exception e){
            AppState.storage.debugLog(e.toString());
        }
    }

    /**
     * Replaces the options with one empty row so the finished action's choices are no longer
     * offered.
     */
    public void resetOptions(){
        try {
            ArrayList<String> options = new ArrayList<String>();
            options.add("");
            ListView listView = (ListView) findViewById(R.id.listView6);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            adapter.addAll(options);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new DeletedExpanded2ClickListener());
        }
        catch(Exception e){
            AppState.storage.debugLog(e.toString());
        }
    }

    /**
     * Returns to ShowDeletedContacts without a position extra, unlike
     * ShowDeletedContactsExpanded.back, which passes one.
     */
    public void back(View view)
    {
        // call the back from current position
        Intent intent=new Intent(this, ShowDeletedContacts.class);
        startActivity(intent);
    }

    /**
     * Removes the number from the app's stored data first, then calls deleteAppContacts with this
     * activity's ContentResolver.
     */
    public void deleteNumber(String contactKey,String phoneNumber) {
        AppState.storage.removeNumber(contactKey, phoneNumber);
        ContentResolver contentResolver=getContentResolver();
        AppState.storage.deleteAppContacts(phoneNumber,contentResolver);
    }

    public void dialNumber(String phoneNumber){
        Intent intent=new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:"+phoneNumber));
        // ACTION_CALL needs the CALL_PHONE permission; without it the method returns quietly, with
        // no call and no permission request.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before showPhoneOptions looks up the list view.
        setContentView(R.layout.activity_show_deleted_contacts_expanded2);
        showPhoneOptions();
    }
}
