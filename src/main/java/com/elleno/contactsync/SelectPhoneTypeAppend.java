/*
 * Lets the user pick a phone type label for a number being added to an existing contact. It then
 * opens AppendContact with the label, the number and the contact key received in its own intent.
 * The labels come from the keys of AppState.phoneTypes, which must already be filled.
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

public class SelectPhoneTypeAppend extends Activity {
    ContactSyncHelper helper = AppState.storage;
    String contactKey = "";
    String contactNumber = "";

    public void loadPhoneTypes(){
        try{
            ArrayList<String> items = new ArrayList<String>();
            // HashMap keys come back in hash order, so the list order is not the order in which
            // the types were added.
            Object[] keys = AppState.phoneTypes.keySet().toArray();
            for(int i =0;i<keys.length;i++){
                String item = (String)keys[i];
                items.add(item);
            }
            ListView listView1 = (ListView)findViewById(R.id.lstPhTypeSpta);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
            adapter.addAll(items);
            listView1.setAdapter(adapter);
            listView1.setOnItemClickListener(new SelectPhoneTypeAppend.PhoneTypeAppendPickListener());
        }catch(Exception ex){
            helper.logError(ex,"");
        }
    }

    class PhoneTypeAppendPickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id)
        {
            try{
                 ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
                 Intent intent = new Intent(AppState.appContext, AppendContact.class);
                 intent.putExtra("Extra_phoneType",adapter.getItem(position));
                 // Read when the row is tapped, after onCreate has set both fields from the
                 // incoming extras.
                 intent.putExtra("Extra_Number",contactNumber);
                 intent.putExtra("Extra_Key",contactKey);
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
        setContentView(R.layout.activity_select_phone_type_append);
        try{
            loadPhoneTypes();
            // Runs after loadPhoneTypes; that method catches its own errors, so these assignments
            // still happen if building the list fails.
            contactKey = getIntent().getStringExtra("Extra_Key");
            contactNumber = getIntent().getStringExtra("Extra_Number");
        }catch(Exception ex){
            helper.logError(ex,"");
        }
    }

}
