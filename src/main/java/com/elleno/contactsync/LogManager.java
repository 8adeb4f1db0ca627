/*
 * Lists error logs by the names in logIndex.txt from the errors folder, and opens
 * LogManagerExpanded for a tapped name. The index is one comma-separated line of names, and each
 * name n has the files log<n>.txt and logDetails<n>.txt beside it. deleteAll removes every indexed
 * pair and the index file itself, then rebuilds the list.
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class LogManager extends Activity {
    /**
     * Captured once, when the activity object is constructed, so AppState.storage must already be
     * set by then.
     */
    ContactSyncHelper helper = AppState.storage;

    public void loadLogs(){
        ListView listView1 = (ListView)findViewById(R.id.listView22);
        String indexFile = helper.readFileFromFolder("logIndex.txt",AppState.errorsName);
        // Trimming first keeps a trailing newline out of the last name; an empty index still
        // splits into one empty name, which shows as a blank row.
        indexFile = indexFile.trim();
        String[] nms = indexFile.split(",");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
        ArrayList<String> logs = new ArrayList<String>();
        for(String nm : nms){
            logs.add(nm);
        }
        adapter.addAll(logs);
        listView1.setAdapter(adapter);

        listView1.setOnItemClickListener(new LogManager.LogItemClickListener());
    }

    class LogItemClickListener implements android.widget.AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id)
        {
            try{
                ArrayAdapter<String> adapter = (ArrayAdapter<String>) parent.getAdapter();
                Intent intent = new Intent(AppState.appContext, LogManagerExpanded.class);
                intent.putExtra("EXTRA_position", String.valueOf(position));
                intent.putExtra("EXTRA_id", String.valueOf(id));
                // The item extra carries the log name itself, which the expanded screen uses to
                // find the two files.
                intent.putExtra("EXTRA_item", adapter.getItem(position));
                startActivity(intent);
            }catch(Exception ex){
                helper.debugLog(ex.toString());
                helper.logError(ex,ex.getMessage());
            }
        }
    }

    public void back(View v){
        Intent intent = new Intent(LogManager.this,dataHandler.class);
        startActivity(intent);
    }

    public void deleteAll(View v){
        String indexFile = helper.readFileFromFolder("logIndex.txt",AppState.errorsName);
        indexFile = indexFile.trim();
        String[] nms = indexFile.split(",");
        for(int i =0;i<nms.length;i++){
            String logName = "log"+nms[i]+".txt";
            String logDetails = "logDetails"+nms[i]+".txt";
            // For an index of "3,7" the loop deletes log3.txt, logDetails3.txt, log7.txt and
            // logDetails7.txt; File.delete returns false for a missing file instead of throwing,
            // so the loop goes on either way.
            String logFolder = helper.getSyncDirectory(AppState.syncFolderName+"/"+AppState.errorsName).getAbsolutePath();
            File filelog = new File(logFolder+"/"+logName);
            File filelogDetails = new File(logFolder+"/"+logDetails);
            filelog.delete();
            filelogDetails.delete();
        }
        File index = new File(helper.getSyncDirectory(AppState.syncFolderName+"/"+AppState.errorsName).getAbsolutePath()+"/logIndex.txt");
        index.delete();
        // Reloads so the list shows the state after the index was removed.
        loadLogs();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_manager);
        loadLogs();
    }
}
