/*
 * Shows the app's contact names in sorted order and opens the detail screen for the tapped name.
 * onCreate runs the once-per-process cleanup and deleted-list steps, then loadContacts reads the
 * key list from contactIndex.txt, reads each key's name file, and keeps a name-to-key map beside
 * the sorted name list. The click listener uses that map to pass the right key on, and first
 * writes a diagnostic dump of the matching raw contacts.
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class showContacts extends Activity
{

    /**
     * Maps each display name to its contact key; if two keys share a name, the later one in the
     * index wins, so both rows open that key.
     */
    HashMap<String,String> phoneIndexByName=new HashMap<String,String>();
    /**
     * Row order of the list view; it is sorted before it fills the adapter, so a row index is also
     * an index into this list.
     */
    ArrayList<String> displayNames=new ArrayList<String>();

    // fill the ListView with contact Details
    public void loadContacts() {
        try {
            // Both collections are cleared so that a repeated load does not add duplicate rows.
            phoneIndexByName.clear();
            displayNames.clear();
            Intent intent = getIntent();
            String item1 = intent.getStringExtra("EXTRA_position");
            ListView listView2;
            listView2 = (ListView) findViewById(R.id.listView2);
            // The index is a comma-separated key list; trim drops surrounding whitespace, such as
            // a trailing newline, before the split.
            String keysString = AppState.storage.readFileFromFolder("contactIndex.txt", AppState.databaseName);
            keysString = keysString.trim();
            String keys[] = keysString.split(",");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            for (String key : keys)
            {
                // A key listed in fullyDeletedContactIds is skipped entirely and gets no row.
                if (!AppState.fullyDeletedContactIds.contains(key))
                {
                    String nameString = AppState.storage.readFileFromFolder("contact" + key + ".txt", AppState.databaseName);
                    displayNames.add(nameString);
                    phoneIndexByName.put(nameString,key);
                }
            }
            Collections.sort(displayNames);

            adapter.addAll(displayNames);
            listView2.setAdapter(adapter);
            // The position extra comes from showContactsExpanded.back; a non-numeric value throws
            // here, and the catch then skips attaching the click listener.
            if(item1!=null)
            {
                listView2.setSelection(Integer.valueOf(item1));
            }
            listView2.setOnItemClickListener(new ContactsClickListener());
        } catch (Exception e) {
            AppState.storage.debugLog(e.toString());

        }
    }

    class ContactsClickListener implements ListView.OnItemClickListener
        {
        public void onItemClick(AdapterView<?> adapter, View view, int index, long l)
        {
            // on Clicking the name
            // prepare to show contact details
            try {
                // Stored globally so showContactsExpanded.back can send the same position back
                // here.
                AppState.selectedIndex = index;
                ArrayAdapter array = (ArrayAdapter) adapter.getAdapter();
                Intent intent = new Intent(AppState.appContext, showContactsExpanded.class);
                intent.putExtra("EXTRA_position", String.valueOf(index));
                intent.putExtra("EXTRA_id", String.valueOf(l));
                intent.putExtra("EXTRA_item", (String) array.getItem(index));
                // Runs synchronously on the UI thread before the detail screen starts, so its
                // provider queries delay the transition.
                dumpRawContacts((String) array.getItem(index));
                // The key is found through the sorted name at this index, which matches the tapped
                // row because the adapter was filled from the same sorted list.
                intent.putExtra("Extra_key", phoneIndexByName.get(displayNames.get(index)));
                startActivity(intent);
            }
            catch (Exception e)
            {
                AppState.storage.debugLog(e.toString());
            }
        }
    }

    /**
     * Writes every column of each raw contact in the app's account whose primary display name
     * equals contactName, followed by every column of that raw contact's data rows, to
     * displayNameDetails.txt. When the query returns no cursor or no rows, nothing is written.
     * Errors go to both the debug log and the error log.
     */
    public void dumpRawContacts(String contactName) {
            StringBuilder work = new StringBuilder();
            String[] args = {contactName, AppState.appAccountName};
            // try-with-resources closes rawCursor; the inner data cursor is closed by hand after
            // its rows are read.
            try (Cursor rawCursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=?", args, null)) {
                if (rawCursor == null || rawCursor.getCount() == 0) {
                    work.append("rawCursor null");
                } else {
                    work.append(String.valueOf(rawCursor.getCount()));
                    while (rawCursor.moveToNext()) {
                        work.append("====================\n");
                        work.append("cursorRow " + rawCursor.getPosition() + "\n");
                        String rawContactId = rawCursor.getString(rawCursor.getColumnIndex("_Id"));
                        work.append("rawContactId:" + rawContactId + "\n");
                        String accountName = rawCursor.getString(rawCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));
                        work.append("RawContacttable accname:" +accountName + "\n");
                        String[] columns = rawCursor.getColumnNames();
                        for (int i = 0; i < columns.length; i++) {
                            String value = rawCursor.getString(i);
                            work.append(columns[i] + ":" + value + "\n");
                        }
                        String dataWhere = ContactsContract.Data.RAW_CONTACT_ID + " = ?";
                        String[] args2 = {rawContactId};
                        Cursor dataCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, dataWhere, args2, null);
                        if (dataCursor != null) {
                            while (dataCursor.moveToNext()) {
                                work.append("------------\n");
                                String[] columns2 = dataCursor.getColumnNames();
                                for (int i = 0; i < columns2.length; i++) {
                                    String value = dataCursor.getString(i);
                                    work.append(columns2[i] + ":" + value + "\n");
                                }
                            }
                            dataCursor.close();
                        }
                    }
                    AppState.storage.writeFile(work.toString(), "displayNameDetails.txt");
                }
            } catch (Exception e) {
                AppState.storage.debugLog(e.toString());
                AppState.storage.logError(e, e.getMessage());
            }
    }

    public void back(View view)
    {
        // call the back from current position
        Intent intent=new Intent(this,dataHandler.class);
        startActivity(intent);
    }

    public void addContact(View view)
    {
        Intent intent=new Intent(this,AddContact.class);
        startActivity(intent);
    }


    /**
     * Opens dataHandler, the same as back.
     */
    public void handleData(View view)
    {
        Intent intent=new Intent(this,dataHandler.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_contacts);
        try {
            // Both setup steps are guarded by flags and run before loadContacts, which reads
            // fullyDeletedContactIds to hide keys.
            if(!AppState.indexCleaned){
                AppState.storage.removeEmptyIndexEntries();
              }
            if(!AppState.deletedListsBuilt) {
                AppState.storage.listDeletedContacts();
            }
            loadContacts();
        }
        catch (Exception e)
        {
            AppState.storage.logError(e, "showContacts OnCreate");
        }
    }
}
