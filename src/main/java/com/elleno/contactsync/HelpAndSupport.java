/*
 * Shows the help topic titles in a list and routes taps: the first entry returns to the data
 * handler screen, and any other entry opens HelpAndSupportExpanded with the tapped index as a
 * string extra. The expanded screen reads that index back as an index into the descriptions of a
 * fresh HelpContent, so titles and descriptions must stay aligned entry for entry. An optional
 * EXTRA_position extra scrolls the list to a given entry when the screen opens.
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class HelpAndSupport extends Activity {
    public void openDataHandler(){
        Intent intent = new Intent(HelpAndSupport.this, dataHandler.class);
        startActivity(intent);
    }
    /**
     * Any failure while building the list, including a non-numeric EXTRA_position, is caught and
     * logged through AppState.storage, which must already exist when this runs.
     */
    public void bindList(){
        String position = "";
        try{
            position =  getIntent().getStringExtra("EXTRA_position");
            AppState.storage.debugLog("inside bindlist");
            ListView listView1 = (ListView)findViewById(R.id.listView4);
            HelpContent content = new HelpContent();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
            adapter.addAll(content.titles);
            listView1.setAdapter(adapter);
            // getStringExtra gives null when no such extra was sent, and the list then opens at
            // its top.
            if(position != null){
                listView1.setSelection(Integer.valueOf(position));
            }
            listView1.setOnItemClickListener(new HelpAndSupport.HelpItemClickListener());
        }catch(Exception ex){
            AppState.storage.debugLog(ex.toString());
            AppState.storage.logError(ex,ex.getMessage());
        }
    }
    class HelpItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id)
        {
            try{
                // the first entry leads back to the data handler
                if(position == 0){
                    openDataHandler();
                    return;
                }

                ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
                Intent intent = new Intent(AppState.appContext, HelpAndSupportExpanded.class);
                // Sent as text: a tap on the third row sends "2", which the expanded screen parses
                // back into index 2 of descriptions.
                intent.putExtra("EXTRA_position", String.valueOf(position));
                startActivity(intent);
            }
            catch(Exception ex){
                AppState.storage.debugLog(ex.toString());
                AppState.storage.logError(ex, ex.getMessage());
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_and_support);
        bindList();
    }

}
