/*
 * Lists phone type labels and, on a tap, opens AddContact with the chosen label plus the contact
 * name and number this screen was started with. The labels are the keys of AppState.phoneTypes, so
 * that map must be filled before this screen loads.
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

public class SelectPhoneType extends Activity {
    /**
     * Taken from AppState when the activity is constructed, before onCreate runs.
     */
    ContactSyncHelper helper = AppState.storage;
    String contactName = "";
    String contactNumber = "";

    public void loadPhoneTypes(){
        try{
            ArrayList<String> items = new ArrayList<String>();
            // Labels appear in HashMap iteration order, not in the order they were put into the
            // map.
            Object[] keys = AppState.phoneTypes.keySet().toArray();
            for(int i =0;i<keys.length;i++){
                String item = (String)keys[i];
                items.add(item);
            }
            ListView listView1 = (ListView)findViewById(R.id.lstPhTypeSpt);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
            adapter.addAll(items);
            listView1.setAdapter(adapter);
            listView1.setOnItemClickListener(new SelectPhoneType.PhoneTypePickListener());
        }catch(Exception ex){
            helper.logError(ex,"");
        }
    }

    class PhoneTypePickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id)
        {
            try{
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
                Intent intent = new Intent(AppState.appContext, AddContact.class);
                intent.putExtra("Extra_phoneType",adapter.getItem(position));
                // These fields are read at tap time, so it does not matter that onCreate assigns
                // them after the list is built.
                intent.putExtra("Extra_Name",contactName);
                intent.putExtra("Extra_Number",contactNumber);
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
        setContentView(R.layout.activity_select_phone_type);

        try{
            loadPhoneTypes();
            // getStringExtra returns null for a missing extra, which replaces the empty default
            // and is passed on to AddContact.
            contactName = getIntent().getStringExtra("Extra_Name");
            contactNumber = getIntent().getStringExtra("Extra_Number");
        }catch(Exception ex){
            helper.logError(ex,"");
        }
    }

}
