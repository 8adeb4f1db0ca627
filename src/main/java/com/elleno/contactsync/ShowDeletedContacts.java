package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ShowDeletedContacts extends Activity {
    /**
     * Maps each shown label to its contact ids in index order, so contact files with identical
     * text each keep their own id.
     */
    HashMap<String, ArrayList<String>> keysByName = new HashMap<>();
    ArrayList<String> names = new ArrayList<>();

    /**
     * contactIndex.txt holds comma-separated contact ids. Only ids in AppState.deletedContactIds
     * are kept, and each is labelled with the contents of contact<id>.txt.
     */
    public void loadDeletedContacts() {
        try {
            // Cleared first, so reloading cannot duplicate rows or keep stale keys.
            keysByName.clear();
            names.clear();
            //read in names and keys
            ListView listView1 = (ListView) findViewById(R.id.lstContactdel);
            String indexFile = AppState.storage.readFileFromFolder("contactIndex.txt", AppState.databaseName);
            indexFile = indexFile.trim();
            String[] nms = indexFile.split(",");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
            for (String nm : nms) {
                if (AppState.deletedContactIds.contains(nm)) {
                    String data = AppState.storage.readFileFromFolder("contact" + nm + ".txt", AppState.databaseName);
                    names.add(data);
                    keysByName.computeIfAbsent(data, k -> new ArrayList<>()).add(nm);
                }
            }
            //sort list alphabetically
            Collections.sort(names);
            adapter.addAll(names);
            listView1.setAdapter(adapter);
            listView1.setOnItemClickListener(new DeletedContactClickListener());
        } catch (Exception ex) {
            AppState.storage.debugLog(ex.toString());
        }
    }

    public void back(View v) {
        Intent intent = new Intent(ShowDeletedContacts.this, dataHandler.class);
        startActivity(intent);
    }
    /**
     * Goes to the same screen as back.
     */
    public void handleData(View v) {
        Intent intent = new Intent(ShowDeletedContacts.this, dataHandler.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_deleted_contacts);
        // Both helper calls finish before the list is read, so the list reflects what they leave
        // on disk.
        AppState.storage.removeRuleCheckFailedContacts();
        AppState.storage.listDeletedContacts();
        //display those contacts in a list
        loadDeletedContacts();
    }

    class DeletedContactClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
                Intent intent = new Intent(AppState.appContext, ShowDeletedContactsExpanded.class);
                intent.putExtra("EXTRA_position", String.valueOf(position));
                intent.putExtra("EXTRA_id", String.valueOf(id));
                intent.putExtra("EXTRA_item", adapter.getItem(position));
                // The tapped position indexes names because names and the adapter hold the same
                // sorted order. The sort is stable, so equal labels keep their index order.
                String deleteName = names.get(position);
                String key = keysByName.get(deleteName).get(position - names.indexOf(deleteName));
                intent.putExtra("Extra_key",key);
                startActivity(intent);
            } catch (Exception ex) {
                AppState.storage.debugLog(ex.toString());
            }
        }
    }
}
