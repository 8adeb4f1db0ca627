/*
 * Account screen whose buttons set static AppState flags and report the change in a text view,
 * plus a back button to the data handler.
 */
package com.elleno.contactsync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ManageAccounts extends Activity {

    public void back(View v){
        Intent intent = new Intent(ManageAccounts.this,dataHandler.class);
        startActivity(intent);
    }
    public void addAccount(View v){
    }
    public void selectAccount(View v){
    }
    /**
     * This sets deletionEnabled, while enablesync sets syncEnabled. Nothing on this screen sets
     * either flag back to false.
     */
    public void enableDeletion(View v){
        AppState.deletionEnabled = true;
        TextView textView10 = (TextView)findViewById(R.id.txtManageAcc);
        textView10.setText("deletion enabled");
    }
    /**
     * Sets the global sync flag that is read through AppState and confirms it on screen; repeated
     * taps leave it true.
     */
    public void enablesync(View v){
        AppState.syncEnabled = true;
        TextView textView10 = (TextView)findViewById(R.id.txtManageAcc);
        textView10.setText("sync enabled");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_accounts);
    }

}
