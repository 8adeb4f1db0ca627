/*
 * Lists the numbers of one contact and opens a details screen for the tapped number. loadDetails
 * reads the contact's detail file, checks it with passesRuleCheck, keeps the records whose sixth
 * field is not "1", and builds a two-line row of number and type label for each, recording each
 * row's type code alongside. The click listener forwards the row text, that row's code and the
 * contact key to showContactsExpanded2.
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

public class showContactsExpanded extends Activity {

    String phoneType = "";
    String contactKey = "";
    /** The type code (field 9) of each shown row, in row order. */
    ArrayList<String> rowPhoneTypes = new ArrayList<String>();


    class ContactsExpandedClickListener implements ListView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> adapter, View v, int i, long l)
        {
            // on clicking a number
            // open its details
            try
            {
                String item = (String) ((ArrayAdapter) adapter.getAdapter()).getItem(i);
                item.split("\n");
                Intent intent = new Intent(AppState.appContext, showContactsExpanded2.class);
                intent.putExtra("Extra_phoneData", item);
                // The type code of the tapped row's own record.
                intent.putExtra("Extra_phoneType", rowPhoneTypes.get(i));
                intent.putExtra("Extra_key", contactKey);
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
            intent.getStringExtra("EXTRA_position");
            intent.getStringExtra("EXTRA_id");
            intent.getStringExtra("EXTRA_item");
            contactKey = intent.getStringExtra("Extra_key");
            AppState.storage.readFileFromFolder("contact" + contactKey + ".txt", AppState.databaseName);
            String contactEntry = AppState.storage.readFileFromFolder("contactDetails" + contactKey + ".txt", AppState.databaseName);
            // When the check fails, the raw entry goes to the debug log and no adapter is set, so
            // the screen shows an empty list.
            if(AppState.storage.passesRuleCheck(contactEntry)) {
                String contacts[] = contactEntry.split(";");
                ArrayList<String> phoneData = new ArrayList<String>();
                // get the number
                for (int i = 0; i < contacts.length; i++) {
                    // Each record needs at least ten comma-separated fields; a shorter one throws,
                    // the catch logs it, and the list is left unset.
                    String contactData[] = contacts[i].split(",");
                    String count = contactData[5];
                    // Records whose sixth field is "1" belong to the deleted-contacts screens; all
                    // others are listed here.
                    if (count.compareTo("1") != 0) {
                        String entry = contactData[2];
                        String type = contactData[3];
                        phoneType = contactData[9];   // fetch actual string value
                        // A code other than "0" is matched against the values of
                        // AppState.phoneTypes, e.g. code "1" with an entry Home->1 gives the label
                        // Home; if two labels share a code, the first in the map's iteration order
                        // wins, and with no match the label from field 3 stays.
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
                        String phoneInfo = entry + "\n" + type;
                        phoneData.add(phoneInfo);
                        // Added in step with phoneData so that index i of both lists describes the
                        // same row; the list is not cleared here, and onCreate is the only caller
                        // of loadDetails.
                        rowPhoneTypes.add(phoneType);
                    }
                }
                ListView listView = findViewById(R.id.listView3Sce);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
                adapter.addAll(phoneData);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ContactsExpandedClickListener());
            }
            else
            {
                AppState.storage.debugLog("ruleCheckFailed\n"+contactEntry);
            }
        }
        catch(Exception e){
            AppState.storage.debugLog(e.toString());
        }
    }

    public void back(View view)
    {
        // go back to showContacts screen
        Intent intent=new Intent(this,showContacts.class);
        // Sends the globally stored row index so showContacts scrolls back to the contact that was
        // opened.
        intent.putExtra("EXTRA_position", String.valueOf(AppState.selectedIndex));
        startActivity(intent);
    }

    public void addnumber(View view)
    {
        // open AppendContact for this contact
        Intent intent=new Intent(this,AppendContact.class);
        // The extra name here is "Extra_Key" with a capital K, unlike the "Extra_key" used between
        // the list screens.
        intent.putExtra("Extra_Key",contactKey);
        startActivity(intent);
    }

    public void delete(View view)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadDetails looks up the list view.
        setContentView(R.layout.activity_show_contacts_expanded);
        loadDetails();
    }
}
