/*
 * Keeps process-wide static state that every activity reads and writes: fixed folder, file and tag
 * names, permission codes, the sets of deleted contact keys, flags that mark one-time setup as
 * done, and the phone type maps. All of it is static, so values last only as long as the app
 * process.
 */
package com.elleno.contactsync;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;

public class AppState {

    public static String syncFolderName="contactSync";
    public static String exportFileName=syncFolderName+".txt";
    public static String readDataTag="readData";
    public static String importTag = "Import";
    public static String exportTag = "Export";
    public static String databaseName="appDatabase";   //folder
    public static String errorsName="errors";
    public static String[] separators={"%","&"};
    public static boolean debugEnabled = false;
    /**
     * Set to the tapped row by showContacts and sent back by showContactsExpanded.back so the list
     * scrolls to the same contact.
     */
    public static int selectedIndex;
    public static int storagePermission = -1;
    public static String logText="";
    public static int writeContactsPermission = -1;
    public static int callPhonePermission=-1;
    public static String appAccountName="ContactSyncApp";
    public static String appAccountType="com.elleno";
    public static  HashSet<String> fullyDeletedContactIds=new HashSet<String>();
    public static  HashSet<String> deletedContactIds=new HashSet<String>();
    public static Boolean deletionEnabled = Boolean.FALSE;
    public static Boolean syncEnabled = Boolean.TRUE;
    public static Boolean deletedListsBuilt = Boolean.FALSE;
    public static Boolean indexCleaned = Boolean.FALSE;
    public static int progressStage=-1;
    public static int progressCount = 0;
    public static Boolean busyFlag = Boolean.FALSE;

    /**
     * Maps a type label to its numeric code; the detail screens search its values to turn a stored
     * code back into a label.
     */
    public static HashMap<String,Integer> phoneTypes=new HashMap<String,Integer>();
    public static HashMap<Integer,String> phoneTypeNames=new HashMap<Integer,String>();
    public static Context appContext;
    public static ContactSyncHelper storage;
    public static String versionDate="20200917";
    public static int readContactsPermission=0;


}
