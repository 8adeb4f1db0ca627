/*
 * Lists the numbers of one contact on the deleted-contacts path and opens an options screen for
 * the tapped number. loadDetails reads the contact's detail file, keeps the records whose sixth
 * field is "1", turns each into a two-line row of number and type label, and attaches the click
 * listener. The listener forwards the row text, the contact key and a type code to
 * ShowDeletedContactsExpanded2.
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ShowDeletedContactsExpanded extends Activity
{
    String phoneType = "";
    /**
     * Kept as received so back can hand it to ShowDeletedContacts unchanged.
     */
    String position = "";
    /**
     * Set in loadDetails and reused by the click listener to tell the next screen which contact
     * the number belongs to.
     */
    String contactKey = "";

    class DeletedExpandedClickListener implements ListView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> adapter, View v, int i, long l)
        {
            // on clicking a number
            // open the options for it
            try
            {
                String item = (String) ((ArrayAdapter) adapter.getAdapter()).getItem(i);
                item.split("\n");
                Intent intent = new Intent(AppState.appContext, ShowDeletedContactsExpanded2.class);
                intent.putExtra("Extra_phoneData", item);
                intent.putExtra("Extra_key", contactKey);
                intent.putExtra("EXTRA_position", i);
                intent.putExtra("Extra_phoneType", phoneType);
                startActivity(intent);
            }
            catch (Exception e)
            {
                AppState.storage.debugLog(e.toString());
            }
        }
    }

    public void loadDetails()
    {
        // loads the contactDetails
        try
        {
            Intent intent = getIntent();
            position = intent.getStringExtra("EXTRA_position");
            intent.getStringExtra("EXTRA_id");
            intent.getStringExtra("EXTRA_item");
            contactKey = intent.getStringExtra("Extra_key");
            AppState.storage.readFileFromFolder("contact" + contactKey + ".txt", AppState.databaseName);
            // The detail file holds records separated by ';', each with comma-separated fields; a
            // record with fewer than ten fields throws in the loop, and the catch logs it and
            // leaves the list without an adapter.
            String contactEntry = AppState.storage.readFileFromFolder("contactDetails" + contactKey + ".txt", AppState.databaseName);
            String contacts[] = contactEntry.split(";");
            ArrayList<String> phoneData = new ArrayList<String>();
            // get the number
            for (int i = 0; i < contacts.length; i++)
            {
                String contactData[] = contacts[i].split(",");
                String count = contactData[5];
                // Only records whose sixth field is exactly "1" are listed; showContactsExpanded
                // lists the opposite set.
                if (count.compareTo("1") == 0) {
                    String entry = contactData[2];
                    String type = contactData[3];
                    phoneType = contactData[9];   // fetch actual string value
                    // Code "0" keeps the stored label from field 3; any other code is looked up
                    // among the values of AppState.phoneTypes, e.g. code "2" with an entry
                    // Mobile->2 gives the label Mobile, and with no match field 3 is kept.
                    if (phoneType.compareTo("0") != 0) {
                        Object[] keys = AppState.phoneTypes.keySet().toArray();
                        int j = 0;
                        while (j < keys.length) {
                            if (AppState.phoneTypes.get((String) keys[j]).toString().compareTo(phoneType) == 0) {
                                break;
                            } else {
                                j++;
                            }
                        }
                        if (j < keys.length) {
                            type = (String) keys[j];
                        }
                    }
                    // Number and label are joined with a newline; ShowDeletedContactsExpanded2
                    // splits on it and takes the first line as the number.
                    String phoneInfo=entry + "\n" + type;
                    phoneData.add(phoneInfo);
                }
            }
            ListView listView=findViewById(R.id.listView3delex);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
            adapter.addAll(phoneData);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new DeletedExpandedClickListener());
        }
        catch(Exception e){
            AppState.storage.debugLog(e.toString());
        }
    }

    public void back(View view)
    {
        // go back to ShowDeletedContacts screen
        Intent intent=new Intent(this,ShowDeletedContacts.class);
        intent.putExtra("EXTRA_position", position);
        startActivity(intent);
    }

    public void delete(View view)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadDetails, which looks up the list view by id.
        setContentView(R.layout.activity_show_deleted_contacts_expanded);
        loadDetails();
    }
}
