/*
 * Entry screen that checks the storage and contacts permissions and asks for storage access when
 * it is missing. Once storage access is granted, it creates the shared ContactSyncHelper, picks a
 * debug log file name and moves on to showContacts. The permission request is asynchronous, so
 * when it is needed onCreate only records state. The grant then arrives in
 * onRequestPermissionsResult under request code 0, which repeats the same setup. The phone type
 * maps are filled on every onCreate run that does not throw, granted or not, and all of this is
 * kept in static AppState fields that other screens read.
 */
package com.elleno.contactsync;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class MainActivity extends Activity {

    /**
     * Builds two inverse maps over the same five types: label to ContactsContract phone type
     * constant, and constant back to label, e.g. "work" to Phone.TYPE_WORK and back. The selection
     * screens list the keys of phoneTypes, so adding a type needs a put into both maps.
     */
    private void initPhoneTypeMaps() {
        HashMap<String, Integer> typeNumbers = new HashMap<>();
        HashMap<Integer, String> typeNames = new HashMap<>();

        typeNumbers.put("mobile", Phone.TYPE_MOBILE);
        typeNames.put(Phone.TYPE_MOBILE, "mobile");

        typeNumbers.put("home", Phone.TYPE_HOME);
        typeNames.put(Phone.TYPE_HOME, "home");

        typeNumbers.put("work", Phone.TYPE_WORK);
        typeNames.put(Phone.TYPE_WORK, "work");

        typeNumbers.put("custom", Phone.TYPE_CUSTOM);
        typeNames.put(Phone.TYPE_CUSTOM, "custom");

        typeNumbers.put("main", Phone.TYPE_MAIN);
        typeNames.put(Phone.TYPE_MAIN, "main");

        AppState.phoneTypes = typeNumbers;
        AppState.phoneTypeNames = typeNames;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try{
            AppState.appContext = getApplicationContext();
            AppState.storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppState.readContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            // Without the storage permission it is asked for, and request 0 below goes on once
            // it is granted.
            if(AppState.storagePermission != PackageManager.PERMISSION_GRANTED){
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
            if(AppState.storagePermission == PackageManager.PERMISSION_GRANTED){
                if (AppState.storage == null) {
                    AppState.storage = new ContactSyncHelper();
                }
                // A name of four or more characters is kept, so the same log file stays in use
                // while AppState lives; otherwise it becomes "logDebug" followed by the current
                // epoch milliseconds and ".txt".
                if (AppState.logText.length() < 4) {
                    AppState.logText = "logDebug" + System.currentTimeMillis() + ".txt";
                }
                Intent myIntent = new Intent(MainActivity.this, showContacts.class);
                MainActivity.this.startActivity(myIntent);
            }
            // startActivity only queues the next screen, so these maps are set before showContacts
            // is created.
            initPhoneTypeMaps();
        } catch (Exception e) {
            AppState.storage.logError(e, "MaonActivity OnCreate");
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults){
        switch (requestCode){
            case 0:{
                try{
                    // An empty results array, as when the request is cancelled, counts as a denial
                    // and returns without starting anything.
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        AppState.storagePermission = grantResults[0];
                    } else{
                        return;
                    }
                    if(AppState.storagePermission == PackageManager.PERMISSION_GRANTED){
                        if (AppState.storage == null) {
                            AppState.storage = new ContactSyncHelper();
                        }
                        if (AppState.logText.length() < 4) {
                            AppState.logText = "logDebug" + System.currentTimeMillis() + ".txt";
                        }
                        Intent myIntent = new Intent(MainActivity.this, showContacts.class);
                        MainActivity.this.startActivity(myIntent);
                    }
                    break;
                }
                catch(Exception ex){
                    AppState.storage.logError(ex,"MainActivity onRequestPermissionsResult");
                }
                break;
            }
            // Codes 1 and 2 only record a grant in AppState; a denial leaves the stored value as
            // it was.
            case 1:{
                try{
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        AppState.readContactsPermission= grantResults[0];
                    } else{
                        return;
                    }
                    break;
                }
                catch(Exception ex){
                    AppState.storage.logError(ex,"MainActivity onRequestPermissionsResult");
                }
                break;
            }
            case 2:{
                try{
                    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                        AppState.writeContactsPermission = grantResults[0];
                    } else{
                        return;
                    }
                    break;
                }
                catch(Exception ex){
                    AppState.storage.logError(ex,"MainActivity onRequestPermissionsResult");
                }
            }
        }
    }
}
