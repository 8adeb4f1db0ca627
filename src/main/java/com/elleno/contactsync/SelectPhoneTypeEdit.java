/*
 * Picks a phone type label while a contact is being edited. It carries the name, number, contact
 * key and phone data received from the caller on to EditContact, together with the chosen label
 * and the tapped row. Unlike the two sibling screens, it reads the extras before building the list
 * and calls loadPhoneTypes without a surrounding catch, though that method catches its own errors.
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

public class SelectPhoneTypeEdit extends Activity {
    ContactSyncHelper helper = AppState.storage;
    String contactName = "";
    String contactNumber = "";
    String contactKey = "";
    String phoneData = "";

    public void loadPhoneTypes(){
        try{
            ArrayList<String> items = new ArrayList<String>();
            // Labels follow HashMap iteration order over AppState.phoneTypes, which must be filled
            // before this runs.
            Object[] keys = AppState.phoneTypes.keySet().toArray();
            for(int i =0;i<keys.length;i++){
                String item = (String)keys[i];
                items.add(item);
            }
            ListView listView1 = (ListView)findViewById(R.id.lstPhTypeSpte);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
            adapter.addAll(items);
            listView1.setAdapter(adapter);
            listView1.setOnItemClickListener(new SelectPhoneTypeEdit.PhoneTypeEditPickListener());
        }catch(Exception ex){
            helper.logError(ex,"");
        }
    }

    class PhoneTypeEditPickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id)
        {
            try{
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
                Intent intent = new Intent(AppState.appContext, EditContact.class);
                 intent.putExtra("Extra_phoneType",adapter.getItem(position));
                 intent.putExtra("Extra_Name",contactName);
                 intent.putExtra("Extra_Number",contactNumber);
                 // The key extra is named "Extra_key" here, with a lowercase k, both where
                 // onCreate reads it and where it is sent on.
                 intent.putExtra("Extra_key",contactKey);
                // Sent as an int extra rather than a string, so the receiver needs getIntExtra to
                // read it; the value is the row index within the HashMap-ordered list.
                intent.putExtra("EXTRA_position",position);
                intent.putExtra("Extra_phoneData",phoneData);
                 startActivity(intent);
            }catch(Exception ex){
                helper.debugLog(ex.toString());
                helper.logError(ex,ex.getMessage());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_phone_type_edit);
        contactName = getIntent().getStringExtra("Extra_Name");
        contactNumber = getIntent().getStringExtra("Extra_Number");
        contactKey = getIntent().getStringExtra("Extra_key");
        getIntent().getStringExtra("EXTRA_position");
        phoneData = getIntent().getStringExtra("Extra_phoneData");
        getIntent().getStringExtra("Extra_phoneType");
        loadPhoneTypes();
    }

}
