/*
 * Shows one error log's text and details and can delete that log. onCreate reads the position, id
 * and log-name extras sent by LogManager, appends the contents of log<name>.txt and
 * logDetails<name>.txt, and keeps the name in logItem. delete then removes both files, rewrites
 * logIndex.txt without that name, and shows the two delete results in place of the log text.
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;

public class LogManagerExpanded extends Activity {

    /**
     * Set only by onCreate, so delete acts on whatever name that step stored.
     */
    String logItem = "";
    public void back(View v){
        Intent intent = new Intent(LogManagerExpanded.this,LogManager.class);
        startActivity(intent);
    }
    public void delete(View v){
        try{
            String logName = "log"+logItem+".txt";
            String logDetails = "logDetails"+logItem+".txt";
            String logFolder = AppState.storage.getSyncDirectory(AppState.syncFolderName+"/"+AppState.errorsName).getAbsolutePath();
            File file1 = new File(logFolder+"/"+logName);
            File file2 = new File(logFolder+"/"+logDetails);
            boolean n1 = file1.delete();
            boolean n2 =file2.delete();
            // rewrite the index without the deleted entry
            String indexFile = AppState.storage.readFileFromFolder("logIndex.txt",AppState.errorsName);
            indexFile = indexFile.trim();
            String[] nms = indexFile.split(",");
            StringBuilder sb = new StringBuilder();
            for(int i=0;i<nms.length;i++){
                String nm = nms[i];
                // Every entry equal to the name is dropped, duplicates included: with index
                // "3,7,9" and logItem "7", the rewrite is "3,9".
                if(nm.equals(logItem)){
                    continue;
                }
                // Adding the comma only before a later entry keeps leading and trailing commas out
                // of the result.
                if(sb.length() > 0){
                    sb.append(",");
                }
                sb.append(nm);
            }
            AppState.storage.writeFileInFolder(sb.toString(),"logIndex.txt",AppState.errorsName);
            TextView txtResults = (TextView)findViewById(R.id.TextView6);
            // Each line is true when that file was removed and false otherwise.
            txtResults.setText(String.valueOf(n1) + "\n" + String.valueOf(n2));
        }catch(Exception ex){
            AppState.storage.debugLog(ex.toString());
            AppState.storage.logError(ex,ex.getMessage());
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logmanager_expanded);
        TextView text = (TextView)findViewById(R.id.TextView6);
        try{
            String position =  getIntent().getStringExtra("EXTRA_position");
            String id =  getIntent().getStringExtra("EXTRA_id");
            String item = getIntent().getStringExtra("EXTRA_item");
            String ft = "position " + position + "\nid " + id + "\nitem " + item;
            ft+="\n";
            ft+= AppState.storage.readFileFromFolder("log" +item + ".txt",AppState.errorsName);
            ft+="\n";
            ft+= AppState.storage.readFileFromFolder("logDetails" +item + ".txt",AppState.errorsName);
            text.setText(ft);
            logItem = item;
        }catch(Exception ex){
            AppState.storage.debugLog(ex.toString());
            AppState.storage.logError(ex,ex.getMessage());
        }
    }
}
