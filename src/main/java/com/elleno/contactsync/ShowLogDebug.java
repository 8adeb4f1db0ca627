/*
 * Shows the text of the log file named by AppState.logText and offers clearing the log files or
 * returning to dataHandler; a read failure only logs the exception message.
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ShowLogDebug extends Activity {
    private void showLog(){
        ContactSyncHelper storage=AppState.storage;
        String logText="";
        try{
            logText=storage.readFile(AppState.logText);
            TextView logDisplay=(TextView)findViewById(R.id.txtViewMgs);
            logDisplay.setText(logText);
        }
        catch (Exception e){
            storage.debugLog(e.getMessage());
        }
    }

    public void back(View view)
    {
        // call the back from current position
        Intent intent=new Intent(this, dataHandler.class);
        startActivity(intent);
    }

    /**
     * Deletes the log files without refreshing the text view, so the old text stays visible until
     * the screen is opened again.
     */
    public void clearLog(View view){
        AppState.storage.deleteLogFiles();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_log_debug);
        showLog();
    }
}
