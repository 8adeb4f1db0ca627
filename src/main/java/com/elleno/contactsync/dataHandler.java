/*
 * Synchronizes phone numbers between the device Contacts provider and the app's file-based contact
 * store in AppState.storage, and imports or exports that store as a text file. A sync runs
 * readContactsFromDevice, which writes each device contact into the readData folder, then
 * addContactsToAppDatabase, which merges readData into the database folder, then
 * addContactsToDevice, which makes the app account's numbers on the device follow the database.
 * Import fills readData from a picked file and runs the last two steps. AppState.busyFlag,
 * progressStage and progressCount are shared with refreshProgress, and the long jobs run on worker
 * threads that turn their button gray through post when done.
 */
package com.elleno.contactsync;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

// does all work related to contacts
public class dataHandler extends Activity {
    /**
     * Called from onActivityResult with the document the user created through startCreateDocument.
     * It copies the text that exportContactsToFile left in the export folder into that document,
     * so exportContactsToFile must have run first or the stored text is written instead.
     */
    private void writeExportFile(Uri uri) {

        // Mode "w" opens the chosen document for writing, and the try-with-resources closes both
        // the descriptor and the stream when the block ends, even after a failed write.
        try (ParcelFileDescriptor pfd=getContentResolver().openFileDescriptor(uri,"w");

            FileOutputStream fileOutputStream= new FileOutputStream(pfd.getFileDescriptor())) {

            // The whole export text is read into one string and written in one call; getBytes()
            // with no argument encodes it in the platform default charset.
            fileOutputStream.write(AppState.storage.readFileFromFolder(AppState.exportFileName,AppState.exportTag).getBytes());

        }

        catch (Exception t){
            // Any exception, including one from a null descriptor, is only logged, so the user
            // gets no message and the target document may stay empty.
            AppState.storage.logError(t,"");
        }

    }

    // start the export file activity
    private void startCreateDocument(Uri pickerInitialUri) {

        // ACTION_CREATE_DOCUMENT asks the system picker to create a new document and hand back its
        // URI rather than open an existing one.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("text/plain");

        // The suggested file name in the picker is AppState.exportFileName; the user may change
        // it, and the chosen URI is what writeExportFile uses.
        intent.putExtra(Intent.EXTRA_TITLE, AppState.exportFileName);

        // Optionally, specify a URI for the file that should appear in the
        // system file picker when it loads.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);

        // Request code 1 is what onActivityResult checks to send the result to writeExportFile;
        // changing it here means changing it there too.
        startActivityForResult(intent, 1);
    }



    // open a picker activity
    private void startOpenDocument(Uri pickerInitialUri) {

        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE lets the user pick an existing document that
        // can be opened as a stream, filtered to the text/plain type.
        Intent intent=new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.setType("text/plain");

        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);


        // Request code 2 routes the picked URI in onActivityResult to readUriText and then to
        // importContactsFromFile on a worker thread.
        startActivityForResult(intent,2);


    }

    /**
     * Returns the whole text of the picked document; IOException from opening or reading is passed
     * to the caller, and a null stream becomes a NullPointerException through requireNonNull,
     * which onActivityResult's catch also handles.
     */
    private String readUriText(Uri uri ) throws IOException{

        StringBuilder newStringBuilder=new StringBuilder();

        String line;

        try ( InputStream stream =getContentResolver().openInputStream(uri);
              BufferedReader reader =new BufferedReader(new InputStreamReader(Objects.requireNonNull(stream))) ){

            // readLine strips line terminators and the loop appends no separator, so the lines are
            // joined; for example a file holding "a" and "b" on two lines yields "ab". The import
            // format must therefore not rely on line breaks.
            while ((line =reader.readLine() ) != null)
            {
                newStringBuilder.append(line);
            }

        }

        return newStringBuilder.toString();

    }

    /**
     * Merges the device snapshot in the readData folder into the database folder. It first indexes
     * the database by name and by number, each mapping to the contact's index id. Then for each
     * readData number: a number already in the database updates that record's label, primary flag
     * and possibly its name; a new number joins the database contact of the same name, or else
     * starts a fresh contact. The indexes are updated as it goes, so later records see earlier
     * changes.
     */
    public void addContactsToAppDatabase(){

        try {

            // Stage 1 is what refreshProgress reports as adding contacts to app Database, and
            // progressCount restarts at zero so it counts only this step's readData numbers.
            AppState.busyFlag=true;
            AppState.progressStage=1;
            // The name index maps a database contact's name to its index id; a name held by two
            // contacts keeps the last id read.
            AppState.progressCount=0;

            //index for contacts in appDatabase
            HashMap<String,String> contactSyncContactIndexNameHashMap=new HashMap<String,String>();
            // The number index maps a number (field 2 of a detail record) to the index id of the
            // database contact holding it; a number stored in two contacts keeps the last one
            // read.
            HashMap<String,String> contactSyncContactIndexNumberhashMap=new HashMap<String,String>();

            // contactIndex.txt lists index ids separated by commas; each id names a
            // contact<id>.txt file holding the name and a contactDetails<id>.txt file holding that
            // contact's number records.
            String contactIndexData=AppState.storage.readFileFromFolder("contactIndex.txt", AppState.databaseName);

            // String.split drops trailing empty strings, so a trailing comma after the last id
            // adds no empty id, but an empty index still gives one empty id, which is looked up
            // like any other.
            String[] appDatabaseContactIds = contactIndexData.split(",");

            for (int i = 0; i < appDatabaseContactIds.length; i++) {

                String readContactName= AppState.storage.readFileFromFolder("contact"+ appDatabaseContactIds[i] +".txt", AppState.databaseName);

                String readContactDetails=AppState.storage.readFileFromFolder("contactDetails"+ appDatabaseContactIds[i]+".txt", AppState.databaseName);

                // A contact with an empty name is kept out of the name index, so it can still be
                // found by number but never matched by name.
                if (readContactName.length() > 0)
                {
                    contactSyncContactIndexNameHashMap.put(readContactName,appDatabaseContactIds[i]);
                }

                // Number records are separated by ';' and their fields by ',';
                // readContactsFromDevice shows the ten-field order, with the number at field 2,
                // label text at 3, primary flag at 5, timestamps at 7 and 8 and label type at 9.
                String[] readNumbers = readContactDetails.split(";");

                for (int j = 0; j < readNumbers.length; j++) {

                    String[] tempStringArray=readNumbers[j].split(",");

                    // A record needs at least four fields to hold a number at field 2; shorter
                    // ones, such as the single empty string from an empty details file, are left
                    // out of the number index.
                    if (tempStringArray.length < 4)
                    {
                        //dont add
                    }

                    else // record holds a number
                       contactSyncContactIndexNumberhashMap.put(tempStringArray[2],appDatabaseContactIds[i]);

                }

            }


            //index for contacts in readData folder used to compare between appDatabase
            String readDataContactIndexData = AppState.storage.readFileFromFolder("contactIndex.txt",AppState.readDataTag);
            // These are the ids that readContactsFromDevice or importContactsFromFile just wrote
            // into readData; each one is merged in turn against the indexes built above.
            String[] numbersOfContact = readDataContactIndexData.split(",");


            //contact in appDatabase
            String readIndexId = "";
            // These hold the database contact that owns a duplicate number, reloaded for every
            // readData number that hits the number index.
            String readContactName="";
            String readContactDetails="";

            //contact in readDataFolder
            String readDataContactName="";
            String readDataContactDetails="";

            // One pass per readData contact: its name and detail text are read once and then each
            // of its number records is merged separately.
            for (int i = 0; i < numbersOfContact.length; i++) {


                readDataContactName = AppState.storage.readFileFromFolder("contact"+numbersOfContact[i] +".txt",AppState.readDataTag);

                readDataContactDetails=AppState.storage.readFileFromFolder("contactDetails"+numbersOfContact[i]+".txt",AppState.readDataTag);

                // Only detail text that passes the storage rule check is merged; a failing contact
                // is logged and skipped whole, and its numbers are not counted in progress.
                if (AppState.storage.passesRuleCheck(readDataContactDetails))    // if the readDataContactDetails is valid
                {

                    String[] temparr= readDataContactDetails.split(";");

                    for (int j = 0; j < temparr.length ; j++) {

                        // progressCount rises once per readData number record before any check, so
                        // refreshProgress shows numbers seen, not numbers stored.
                        AppState.progressCount++;
                        // number duplicate rule
                        String[] tempStringArray;// temporary string array
                        // Each readData record is expected to hold all ten fields; a shorter
                        // record throws an index exception at one of the field reads below, and
                        // the outer catch then ends the whole merge.
                        tempStringArray=temparr[j].split(",");// data of contact from readData folder

                        // A number already in the database takes the update path; only a number
                        // not yet indexed goes on to the name rule below.
                        if (contactSyncContactIndexNumberhashMap.containsKey(tempStringArray[2]))
                        {
                            //number is duplicate
                            // name match then do nothing
                            // name not match
                            // compare the timestamp of creation and apply the latest changes

                            readIndexId = contactSyncContactIndexNumberhashMap.get(tempStringArray[2]);

                            // get the record of the  readIndexId from appDatabase, get the name and number for that and compare with data contained in temp array
                            // if they have the same name then do nothing
                            // if not apply the new changes to the appDatabase
                            readContactName = AppState.storage.readFileFromFolder("contact"+readIndexId+".txt",AppState.databaseName);
                            // The owning contact's name and details are reloaded from storage each
                            // time, so changes written for earlier numbers of the same contact are
                            // seen.
                            readContactDetails = AppState.storage.readFileFromFolder("contactDetails"+readIndexId+".txt",AppState.databaseName);

                            // If the database side fails the rule check, nothing is written for
                            // this number and the failing record is logged.
                            if (AppState.storage.passesRuleCheck(readContactDetails))    // if the read contact details are valid data then process
                            {
                                // compare all details that can be compared with data from readDataFolder and update
                                String[] tempStringArray2=readContactDetails.split(";");

                                // Every number record of the database contact is walked, and only
                                // the one whose number equals the readData number is changed. For
                                // it, the label may be replaced, a readData primary flag of 1 is
                                // copied in, and then either the whole record is stored under the
                                // same name, or, when the names differ and readData is newer, the
                                // number moves to the readData name.
                                for (int k = 0; k < tempStringArray2.length; k++) {

                                    // data from appDatabase
                                    String[] tempStringArray3= tempStringArray2[k].split(",");

                                    // number matches then compare other fields
                                    if (tempStringArray3[2].compareTo(tempStringArray[2]) == 0)
                                    {
                                        // Labels match when their types in field 9 are equal; for
                                        // type "0", the custom label type, the texts in field 3
                                        // must also be equal. For example types "0" and "0" with
                                        // texts "Work" and "Office" do not match, while types "2"
                                        // and "2" match whatever the texts.
                                        Boolean labelsMatch=tempStringArray3[9].compareTo(tempStringArray[9]) == 0;

                                        // The custom-label check looks only at the database type,
                                        // so when the types differ labelsMatch is already false
                                        // and the text makes no difference.
                                        if (tempStringArray3[9].compareTo("0") == 0) // custom label check label text also
                                            labelsMatch = labelsMatch && tempStringArray3[3].compareTo(tempStringArray[3]) == 0;

                                        //if label not equal
                                        if (!labelsMatch)
                                        {
                                            //apply the latest change update the label in array data3 with data from readData
                                            if (Long.valueOf(tempStringArray3[8]) < Long.valueOf(tempStringArray[8]) ) {
                                                // The readData label replaces the database one only
                                                // when its field 8 timestamp is strictly larger; for
                                                // example database 100 and readData 200 copies text,
                                                // type and timestamp 200, while equal values keep
                                                // the database label. Both values must parse as
                                                // longs, and records read from the device carry -1
                                                // there.
                                                tempStringArray3[3] = tempStringArray[3];
                                                tempStringArray3[9] = tempStringArray[9];
                                                tempStringArray3[8] = tempStringArray[8];

                                                AppState.storage.debugLog("label change processed number-"+ tempStringArray3[2]);
                                                AppState.storage.debugLog("old label-"+ tempStringArray[3]);
                                                AppState.storage.debugLog("new label-"+ tempStringArray3[3]);
                                            }

                                        }

                                        // check for isPrimary tag . if matching do nothing if not update primary tag
                                        // giving importance to readData primary
                                        if (Integer.valueOf(tempStringArray[5]) == 1)
                                            tempStringArray3[5] =tempStringArray[5] ;

                                        //name equal
                                        if (readContactName.compareTo(readDataContactName) == 0 )
                                        {
                                            //name same update whole details
                                            AppState.storage.updateContactInAppDb(readDataContactName,tempStringArray3);
                                        }

                                        //name not equal
                                        if (readContactName.compareTo(readDataContactName) != 0  && Long.valueOf(tempStringArray3[7]) < Long.valueOf( tempStringArray[7]) )
                                        {
                                            //apply latest changes
                                            // if the name in the temparray does not exist as a record, create a new one
                                            //and also delete the number from the old record
                                            //check if it exists ,if exists merge with that
                                            String oldname= readContactName;
                                            // This branch runs only when the names differ and
                                            // readData's field 7 value is strictly larger than the
                                            // database's. When the names differ and readData is
                                            // not newer, nothing is written for this number, so a
                                            // label or primary change made above is not stored
                                            // either.
                                            String newName= readDataContactName;

                                            // delete the number from old record
                                            AppState.storage.deleteNumber(readIndexId,tempStringArray[2]);

                                            // The number leaves the old contact, so its index
                                            // entry is dropped now and put back below pointing at
                                            // the contact of the new name.
                                            contactSyncContactIndexNumberhashMap.remove(tempStringArray[2]);

                                            //new name already present
                                            if ( AppState.storage.findContactIndex(readDataContactName).length() > 0 )
                                            {
                                                // merge with existing record
                                                AppState.storage.addNumberToAppDb(readDataContactName,tempStringArray3);
                                                // The new name already has a contact, so the
                                                // database record, carrying any label and primary
                                                // changes made above, is appended to it.
                                                AppState.storage.debugLog("name change processed number added to existing new name");
                                                AppState.storage.debugLog("number-"+tempStringArray[2]);
                                                AppState.storage.debugLog("oldname-"+oldname);
                                                AppState.storage.debugLog("new name"+newName);

                                            }

                                            else // create a fresh contact
                                            {
                                                // No contact has the new name yet, so one is created
                                                // holding just this number record.
                                                AppState.storage.createContactInAppDb(readDataContactName,tempStringArray3);
                                                AppState.storage.debugLog("name change processed number added to new name by creating a fresh contact in appDatabase");
                                                AppState.storage.debugLog("number-"+tempStringArray[2]);
                                                AppState.storage.debugLog("oldname-"+oldname);
                                                AppState.storage.debugLog("new name"+newName);

                                            }

                                            // add to hashmap
                                            contactSyncContactIndexNumberhashMap.put(tempStringArray[2],AppState.storage.findContactIndex(newName));

                                        }


                                    }



                                }


                            }

                            else // rule check failed
                            {
                                // The database record for this number failed the rule check, so
                                // the readData number is neither updated nor moved and the three
                                // values are logged for inspection.
                                AppState.storage.debugLog("datahandler AddContactToAppDataBase ruleChack failed while reading data from appDataBaseFolder");
                                AppState.storage.debugLog("readIndexId-"+readIndexId);
                                AppState.storage.debugLog("read ContactName-"+readContactName);
                                AppState.storage.debugLog("readContactDetails-"+readContactDetails);
                            }

                        }

                        else // number not duplicate
                            //check for name duplicate rule
                        {
                            // The number is new but the name is indexed, either from the database
                            // or from a contact created earlier in this run, so the readData
                            // record is appended to that contact instead of starting a new one.
                            if ( contactSyncContactIndexNameHashMap.containsKey(readDataContactName) )
                            {
                                //name is duplicate but number is not duplicate
                                // add the number to the record for the name
                                String indexIdOfDuplicate = "";

                                // The readData record is stored as it was read, with its own
                                // timestamps and flags, since there is no database record to merge
                                // it with.
                                Boolean addedNumber = AppState.storage.addNumberToAppDb(readDataContactName,tempStringArray);

                                String contactIndex=AppState.storage.findContactIndex(readDataContactName);

                                // The name's id is looked up again in storage after the add and
                                // stored in the name index only when both the add and the lookup
                                // succeeded.
                                if (addedNumber && contactIndex.length() > 0 )
                                {
                                    AppState.storage.debugLog("number not duplicate and name duplicate,number added to existing Name ");
                                    indexIdOfDuplicate = contactIndex;
                                    contactSyncContactIndexNameHashMap.put(readDataContactName,indexIdOfDuplicate);
                                }

                                else
                                {
                                    AppState.storage.debugLog("number not duplicate and name duplicate,adding to existing Name failed ");
                                }


                                AppState.storage.debugLog("number-"+tempStringArray[2]);
                                AppState.storage.debugLog("name-"+readDataContactName);

                                // The number enters the number index only on success; after a
                                // failed add a later record with the same number is treated as new
                                // again.
                                if (indexIdOfDuplicate.length() > 0 )
                                    contactSyncContactIndexNumberhashMap.put(tempStringArray[2],indexIdOfDuplicate);
                                else {
                                    AppState.storage.debugLog("number is not duplicate");
                                    AppState.storage.debugLog("adding the number was attempted but index key for the number not found");
                                    AppState.storage.debugLog("number-"+tempStringArray[2]);
                                }


                            }

                            else // number and name not duplicate
                            {
                                String duplicateId = "";
                                // Neither number nor name is known, so a fresh database contact is
                                // created from this readData record; on success both indexes learn
                                // its id, and a later readData number with the same name then goes
                                // to the name-duplicate branch.
                                Boolean createdContact = AppState.storage.createContactInAppDb(readDataContactName,tempStringArray);

                                String contactIndex=AppState.storage.findContactIndex(readDataContactName);

                                if (createdContact && contactIndex.length() > 0)
                                {
                                    contactSyncContactIndexNameHashMap.put(readDataContactName,contactIndex);
                                    AppState.storage.debugLog("number not duplicate and name not duplicate,a freash contact created in appDatabase");
                                    duplicateId= contactIndex;
                                }


                                else
                                {
                                    AppState.storage.debugLog("number not duplicate and name not duplicate,freash contact creation in appDatabase failed");
                                }

                                AppState.storage.debugLog("number-"+tempStringArray[2]);
                                AppState.storage.debugLog("name-"+readDataContactName);

                                // As in the name-duplicate branch, a failed create or lookup
                                // leaves the number out of the index and is only logged.
                                if (duplicateId.length() > 0 )
                                    contactSyncContactIndexNumberhashMap.put(tempStringArray[2],duplicateId);
                                else {
                                    AppState.storage.debugLog("number is not duplicate");
                                    AppState.storage.debugLog("adding the number was attempted but index key for the number not found");
                                    AppState.storage.debugLog("number-"+tempStringArray[2]);
                                }


                            }
                        }

                    }

                }

                else // rule check for number data and name data failed
                {
                    // A readData contact whose detail text fails the rule check is skipped and
                    // logged with its readData id, name and details.
                    AppState.storage.debugLog("datahandler AddContactToAppDataBase ruleChack failed while reading data from readData Folder");
                    AppState.storage.debugLog("readIndexId-"+numbersOfContact[i]);
                    AppState.storage.debugLog("read ContactName-"+readDataContactName);
                    AppState.storage.debugLog("readContactDetails-"+readDataContactDetails);
                }


            }


        } catch (Exception exception) {

            // Any exception stops the merge where it is; contacts already written to the database
            // stay written, and busyFlag is cleared here and again below.
            AppState.storage.logError(exception,"addContactsToAppDataBase2"+exception.getMessage());

            AppState.busyFlag = false;
        }

        // busyFlag ends false whichever way the try exits, so refreshProgress and the buttons see
        // the step as done.
        AppState.busyFlag = false;

    }

    /**
     * Adds a sample entry to the error log: two files named by the current time in milliseconds,
     * and the new id placed in front of the existing log index, so the index lists the newest
     * entry first.
     */
    public void addLog(View view){

       if (!AppState.busyFlag){

           // The id is the current millisecond count, so two clicks within the same millisecond
           // would write the same file names.
           String logId=String.valueOf(System.currentTimeMillis());
           AppState.storage.writeFileInFolder("log sample","log"+logId+".txt",AppState.errorsName);
           AppState.storage.writeFileInFolder("logDetails sample","logDetails"+logId+".txt",AppState.errorsName);
           // The new index is the new id, a comma, then the old index text, e.g. old text "5,"
           // becomes "<id>,5,".
           AppState.storage.writeFileInFolder(logId+","+AppState.storage.readFileFromFolder("logIndex.txt",AppState.errorsName),"logIndex.txt","errors");

       }

       else
       {
           TextView textView=findViewById(R.id.txtView12);
           textView.setText("please wait already working\nclick refresh to see the progress");
       }

    }

    /**
     * Makes the app account's numbers on the device follow the database. It reads the app-account
     * phone rows from the provider into deviceContactList and every database number into
     * appContactList, each list with name and number maps to its positions. Device numbers absent
     * from the database are deleted, database numbers absent from the device are added, and for
     * numbers on both the database label is written over a differing device label.
     */
    public void addContactsToDevice()
    {

        try {

            HashMap<String,String> contactsHashMapRecordName;
            HashMap<String,String> contactsHashMapRecordNumber;

            // The database folder's version.txt is overwritten with AppState.versionDate before
            // any contacts are read.
            AppState.storage.writeFileInFolder(AppState.versionDate,"version.txt",AppState.databaseName);



            //index for contacts on the device
            contactsHashMapRecordName=new HashMap<String,String>();
            contactsHashMapRecordNumber=new HashMap<String,String>();

            //contacts
            AppState.busyFlag = true;
            // Stage 2 is what refreshProgress reports as adding contacts to device; progressCount
            // counts device rows, database numbers and compare steps together.
            AppState.progressStage=2;
            AppState.progressCount=0;
            // Positions in these lists are what the four hash maps store, as strings, so entries
            // must only be appended, never removed or reordered.
            ArrayList<ContactDetailRecord> deviceContactList=new ArrayList<ContactDetailRecord>();
            ArrayList<ContactRecord> appContactList=new ArrayList<ContactRecord>();

            String numbers;
            String id;
            String name;
            String rawContactId;

            AppState.busyFlag = true;

            Uri ContactsUri = ContactsContract.Contacts.CONTENT_URI;
            Uri rawContactsUri =ContactsContract.RawContacts.CONTENT_URI;
            Uri contactPhone =  ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Cursor rawContacts;
            Cursor phoneCursor;

            ArrayList<String> contactIds = new ArrayList<String>();

            ContentResolver cr = getContentResolver();

            // Every contact in the provider is read; a null cursor throws when getCount is called
            // and the catch below ends the step.
            Cursor cur = cr.query(ContactsUri, null, null, null, null);

            if (cur.getCount() > 0)
            {
                while (cur.moveToNext())
                {
                    // For each contact its raw contacts are queried, and for each raw contact its
                    // phone rows, so the provider is queried once per contact and once more per
                    // raw contact.
                    id = cur.getString(cur.getColumnIndex( ContactsContract.Contacts._ID));

                    // get raw contacts for the contact
                    rawContacts = cr.query(rawContactsUri, null,  ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{id}, null);
                    // get the name for the contact
                    name=cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME_PRIMARY ));
                    // format the name for use
                    name=formatDisplayName(id,name);

                            // if contact has a phone number read all contactDetails
                            if (Integer.parseInt(cur.getString(
                                    cur.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER) )) > 0 && rawContacts != null)
                            {

                                // for each raw contact get number and rawContactId and accountDetails for the contact
                                while (rawContacts.moveToNext())
                                {

                                    // Only the raw contact id is used below; the account filter is
                                    // applied later on each phone row's own account columns.
                                    rawContactId = rawContacts.getString(rawContacts.getColumnIndex(  ContactsContract.RawContacts._ID));

                                    // account name of the raw contact
                                    String accountName = rawContacts.getString(rawContacts.getColumnIndex( ContactsContract.RawContacts.ACCOUNT_NAME));



                                    // Phone rows are selected by raw contact id with a bound
                                    // argument, so the id is never placed in the selection text.
                                    phoneCursor = cr.query(contactPhone, null,ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?",new String[]{rawContactId}, null);

                                    // get contactDetails for all numbers linked to the raw contact
                                    if (phoneCursor != null)
                                    {
                                        while (phoneCursor.moveToNext()) {


                                            // progressCount rises for every phone row read,
                                            // including rows of other accounts that are skipped
                                            // below.
                                            AppState.progressCount++;

                                            // The number is taken as stored on the device, without
                                            // normalizePhoneNumber, so it matches a database
                                            // number only when written in exactly the same form.
                                            numbers = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                            String phoneContactId = phoneCursor.getString(phoneCursor.getColumnIndex("_Id"));

                                            // DATA3 is the phone label text and DATA2 the label
                                            // type, matching fields 3 and 9 of the database
                                            // records.
                                            String label = phoneCursor.getString(phoneCursor.getColumnIndex("DATA3"));

                                            String labelType = phoneCursor.getString(phoneCursor.getColumnIndex("DATA2"));

                                            String phoneAccountName = phoneCursor.getString(phoneCursor.getColumnIndex("account_name"));
                                            String phoneAccountType = phoneCursor.getString(phoneCursor.getColumnIndex("account_type"));

                                          // Only non-empty numbers of the app account are kept;
                                          // equalsIgnoreCase returns false for a null account name
                                          // or type, so rows with no account never match.
                                          if (numbers.length() > 0 && AppState.appAccountName.equalsIgnoreCase(phoneAccountName) && AppState.appAccountType.equalsIgnoreCase(phoneAccountType)) {

                                              // add the contact for the contactId with name and number and label
                                              ContactDetailRecord contactDetailRecord = new ContactDetailRecord();
                                              contactDetailRecord.name = name;
                                              contactDetailRecord.number = numbers;
                                              contactDetailRecord.label = label;
                                              contactDetailRecord.labelType = labelType;

                                              deviceContactList.add(contactDetailRecord);

                                              //put the contact in the hashmap for use
                                              contactsHashMapRecordName.put(name, String.valueOf(deviceContactList.size() - 1));
                                              // A name or number seen twice keeps the position of
                                              // its last row, so the compare step below uses that
                                              // row's label.
                                              contactsHashMapRecordNumber.put(numbers, String.valueOf(deviceContactList.size() - 1));


                                          } // end of if

                                        } // end of while phoneCursor


                                        phoneCursor.close();

                                    }// end of if phoneCursor

                                } // end of while of rawContact

                            } // end of if contact has a phone number

                            // The raw contact cursor is closed for every contact, whether or not
                            // it had a phone number.
                            if (rawContacts != null)
                                rawContacts.close();

                } // end of while

            } // end of if

            cur.close();

            // The counts logged are distinct names and distinct numbers in the maps, which can be
            // lower than the list size when rows repeat.
            AppState.storage.debugLog("addContactsToDevice numbers read from device with appAccount");

            AppState.storage.debugLog("total names -"+contactsHashMapRecordName.keySet().size());

            AppState.storage.debugLog("total numbers -"+contactsHashMapRecordNumber.keySet().size());

            //read all contacts from appDatabase and store into arrayList
            HashMap<String,String> contactSyncContactIndexNameHashMap=new HashMap<String,String>();
            HashMap<String,String> contactSyncContactIndexNumberhashMap=new HashMap<String,String>();

            String contactIndexData=AppState.storage.readFileFromFolder("contactIndex.txt", AppState.databaseName);

            // Unlike the merge step, the index text is trimmed before splitting, so surrounding
            // whitespace or a trailing newline does not become part of the first or last id.
            String[] appDatabaseContactIds = contactIndexData.trim().split(",");

            for (int i = 0; i < appDatabaseContactIds.length; i++) {

                String readContactName= AppState.storage.readFileFromFolder("contact"+ appDatabaseContactIds[i] +".txt", AppState.databaseName);

                String readContactDetails=AppState.storage.readFileFromFolder("contactDetails"+ appDatabaseContactIds[i]+".txt", AppState.databaseName);

                String[] readNumbers = readContactDetails.split(";");

                for (int j = 0; j < readNumbers.length; j++)
                {
                    AppState.progressCount++;
                    ContactRecord appRecord=new ContactRecord();

                    // Every record is used with no length check, so the database records must each
                    // hold all ten fields; a shorter one throws and the catch ends this step
                    // before any device change.
                    String[] tempStringArray=readNumbers[j].split(",");

                    appRecord.name=readContactName;
                    appRecord.number=tempStringArray[2];
                    appRecord.label=tempStringArray[3];
                    // Field 9 is the label type; a value of "0" means a custom label whose text in
                    // field 3 must also be compared.
                    appRecord.labelType=tempStringArray[9];// readData custom label

                    appContactList.add(appRecord);

                    contactSyncContactIndexNameHashMap.put(readContactName,String.valueOf(appContactList.size()-1));
                    // A number found in two database contacts keeps the position of the last one,
                    // so only that record is compared against the device below.
                    contactSyncContactIndexNumberhashMap.put(tempStringArray[2],String.valueOf(appContactList.size()-1));

                }

            }

            AppState.storage.debugLog("addContactsToDevice numbers read from appDatabase with appAccount");

            AppState.storage.debugLog("total names -"+contactSyncContactIndexNameHashMap.keySet().size());

            AppState.storage.debugLog("total numbers -"+contactSyncContactIndexNumberhashMap.keySet().size());

            //check all contactDetails read from device and delete numbers not present in appDatabase
            for (int i = 0; i <  deviceContactList.size(); i++) {

                AppState.progressCount++;

                //get the contactdetails from index
                if ( !contactSyncContactIndexNameHashMap.containsKey(deviceContactList.get(i).name) )
                {//name not present in the app ,it should be deleted

                    // A device name missing from the database is only logged; numbers are deleted
                    // by the number check that follows, not by name.
                    AppState.storage.debugLog("addContactsToDevice");
                    AppState.storage.debugLog("name present in device and name not present in app, should be deleted");
                    AppState.storage.debugLog("name-"+deviceContactList.get(i).name);


                }

                if ( !contactSyncContactIndexNumberhashMap.containsKey(deviceContactList.get(i).number))
                {
                    // Each missing number starts a full scan of the provider in
                    // deleteNumberFromDevice, so this loop costs one scan per deleted number.
                    Boolean deleted=deleteNumberFromDevice(deviceContactList.get(i).number);

                    AppState.storage.debugLog("addContactsToDevice");
                    AppState.storage.debugLog("number present in device and number not present in app, should be deleted");
                    if (deleted)
                        AppState.storage.debugLog("number deleted");
                    else
                        AppState.storage.debugLog("number delete failed");

                    AppState.storage.debugLog("number-"+deviceContactList.get(i).number);

                }

            }

            //check all contactDetails read from appDatabase and update the device
            for (int i = 0; i <  appContactList.size(); i++) {


                // progressCount rises by two per database number in this loop, against one per
                // device number in the loop above.
                AppState.progressCount += 2;
                //number not present in device
                if ( !contactsHashMapRecordNumber.containsKey(appContactList.get(i).number) )
                {   // add the number to the existing contact for record.id if it exists,or create a new contact with the number
                    AppState.storage.debugLog("number not present on the device");
                    AppState.storage.debugLog("number-"+appContactList.get(i).number);
                    AppState.storage.debugLog("add the number to existing contact or create a new one");

                    // The database number is written to the device under the app account with its
                    // label text and type, by name, through the storage helper.
                    AppState.storage.addNumberToExistingName(AppState.appAccountType,AppState.appAccountName,appContactList.get(i).name,appContactList.get(i).number,appContactList.get(i).label,appContactList.get(i).labelType,getContentResolver());

                    //add to array for use
                    ContactDetailRecord tempRecord=new ContactDetailRecord();
                    tempRecord.name=appContactList.get(i).name;
                    tempRecord.number=appContactList.get(i).number;
                    tempRecord.label=appContactList.get(i).label;
                    tempRecord.labelType =appContactList.get(i).labelType;

                    // The added number is recorded in the device list and maps, so a later
                    // database record with the same number takes the compare branch instead of
                    // being added twice.
                    deviceContactList.add(tempRecord);

                    //add to hashmaps
                    contactsHashMapRecordName.put(tempRecord.name,String.valueOf(deviceContactList.size()-1));
                    contactsHashMapRecordNumber.put(tempRecord.number,String.valueOf(deviceContactList.size()-1));

                }


                else    //number is present on both, compare the labels
                {

                    //get the contactRecord from existing devicecontactlist
                    ContactRecord appContactRecord=appContactList.get(i);

                    // The device position comes from the number map as a string and is parsed back
                    // to an int to find the device record.
                    ContactDetailRecord deviceContactRecord=deviceContactList.get(Integer.valueOf(contactsHashMapRecordNumber.get(appContactList.get(i).number)));

                    AppState.storage.debugLog("number is present on the device and its also present on appDatabase");
                    AppState.storage.debugLog("number-"+appContactList.get(i).number);

                    AppState.storage.debugLog("check the label");

                    // Labels match under the same rule as in the merge: equal types, and for type
                    // "0" equal texts as well.
                    Boolean labelsMatch = appContactRecord.labelType.compareTo(deviceContactRecord.labelType) == 0;

                    if (appContactRecord.labelType.compareTo("0") == 0) // custom label
                        labelsMatch = labelsMatch &&
                                appContactRecord.label.equals(deviceContactRecord.label);

                    if (labelsMatch)
                    {
                        AppState.storage.debugLog("label matching do nothing");
                    }

                    else // app label takes precedence
                    {
                        AppState.storage.debugLog("label on device-"+deviceContactRecord.label);
                        AppState.storage.debugLog("label on app-"+appContactRecord.label);


                        // The database label always wins here, with no timestamp check; the device
                        // row for this number is rewritten with the database label text and type.
                        AppState.storage.updateContactOnDevice(AppState.appAccountType,AppState.appAccountName,appContactRecord.name,appContactRecord.number,appContactRecord.label,appContactRecord.labelType,getContentResolver());

                    }


                }

            }







        } catch (Exception exception) {

            AppState.storage.debugLog(exception.toString());

            // Any exception ends the whole step; deletions and additions already applied to the
            // provider stay applied.
            AppState.storage.logError(exception,exception.getMessage());

            AppState.busyFlag = false;

        }

        AppState.busyFlag = false;

    }

    /**
     * Opens the contact list only when no job is running; otherwise the status text says a job is
     * still working.
     */
    public void back(View view) {

        if (!AppState.busyFlag)
            startActivity(new Intent(this, showContacts.class));
        else
        {
            View view2=findViewById(R.id.txtView12) ;
            TextView textView=(TextView) view2;
            textView.setText("already working\n back Button clicked\nclick refresh to see the progress");
        }

    }

    /**
     * Deletes every contact this app added to the device, on a worker thread. deletionEnabled is
     * cleared by each click while it is set, even when busyFlag then blocks the run, so it has to
     * be enabled again before the next try.
     */
    public void deleteAllFromDevice(View view) {

        if(AppState.deletionEnabled){

            // The flag is cleared before the busy check, so a click made while busy still uses up
            // the enabled state.
            AppState.deletionEnabled=false;

            if (!AppState.busyFlag)
            {
                Button deleteDeviceCopyButton=findViewById(R.id.btnDeleteAllFromDeviceDh);
                deleteDeviceCopyButton.setBackgroundColor(Color.TRANSPARENT);
                // busyFlag is set inside deleteAppContacts on this worker thread, not before the
                // thread starts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        deleteAppContacts();
                        Button deleteDeviceCopyButton=findViewById(R.id.btnDeleteAllFromDeviceDh);
                        // Views may be changed only on the UI thread, so the button's gray color
                        // is set through post once the deletion returns.
                        deleteDeviceCopyButton.post(new Runnable() {
                            @Override
                            public void run() {
                                Button deleteDeviceCopyButton=findViewById(R.id.btnDeleteAllFromDeviceDh);
                                deleteDeviceCopyButton.setBackgroundColor(Color.GRAY);
                            }
                        });

                    }
                }).start();
            }

            else
            {
                TextView textView=findViewById(R.id.txtView12);
                textView.setText("already working\n deleteAll from device clicked\nclick refresh to see the progress");
            }

        }
        else
        {
            TextView textView=findViewById(R.id.txtView12);
            textView.setText("deletion is disabled first got manageAccounts and click enable Deletion\n it will delete all contacts added to your device by this app\nall other contacts will remain unaffected");
        }

    }

    /**
     * Removes the app account's phone data rows and raw contacts, and deletes each contact in
     * which one of its data rows was found and that joins no raw contact of another account. Data
     * rows go first, then the raw contact, then the contact.
     */
    public void deleteAppContacts(){

        // Permission is checked again on every call and the result cached in AppState for the
        // other methods.
        AppState.writeContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

        if (AppState.writeContactsPermission == PackageManager.PERMISSION_GRANTED){

            // delete all numbers and raw contacts of the app account

            AppState.busyFlag = true;
            // The readData folder is emptied before any provider row is deleted, so a later merge
            // will not bring the deleted numbers back from an old snapshot.
            AppState.storage.deleteFilesInFolder(AppState.readDataTag);

            Uri ContactsUri = ContactsContract.Contacts.CONTENT_URI;
            Uri rawContactsUri =ContactsContract.RawContacts.CONTENT_URI;
            Uri contactPhone =  ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Cursor rawContacts;
            Cursor phoneCursor;

            ArrayList<String> contactIds = new ArrayList<String>();

            ContentResolver cr = getContentResolver();

            Cursor cur = cr.query(ContactsUri, null, null, null, null);

            if (cur.getCount() > 0)
            {
                while (cur.moveToNext())
                {

                    // contactDeleted records that an app-account phone row was found in this
                    // contact, and otherAccount that one of its raw contacts belongs to another
                    // account.
                    String id = cur.getString(cur.getColumnIndex( ContactsContract.Contacts._ID));

                    Boolean contactDeleted=false;
                    Boolean otherAccount=false;

                    // get raw contacts for the contact
                    rawContacts = cr.query(rawContactsUri, null,  ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{id}, null);

                    // get the name for the contact
                    String name=cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME_PRIMARY ));
                    // format the name for use
                    name=formatDisplayName(id,name);

                    // for each raw contact get rawContactId and accountDetails for the contact
                    while (rawContacts.moveToNext())
                    {

                        String rawContactId = rawContacts.getString(rawContacts.getColumnIndex(  ContactsContract.RawContacts._ID));

                        // account of the raw contact
                        String accountName = rawContacts.getString(rawContacts.getColumnIndex( ContactsContract.RawContacts.ACCOUNT_NAME));

                        String accountType = rawContacts.getString(rawContacts.getColumnIndex( ContactsContract.RawContacts.ACCOUNT_TYPE));

                        // Every phone row of each raw contact is read, and each app-account row is
                        // deleted by its data id.
                        phoneCursor = cr.query(contactPhone, null,ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?",new String[]{rawContactId}, null);

                        // get contactDetails for all numbers linked to the raw contact
                        if (phoneCursor != null)
                        {

                            while (phoneCursor.moveToNext()) {


                                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                String phoneContactId = phoneCursor.getString(phoneCursor.getColumnIndex("_Id"));

                                String dataAccountName = phoneCursor.getString(phoneCursor.getColumnIndex("account_name"));

                                String dataAccountType = phoneCursor.getString(phoneCursor.getColumnIndex("account_type"));

                                //If this is an contactSync contact
                                if (AppState.appAccountName.equalsIgnoreCase(dataAccountName) && AppState.appAccountType.equalsIgnoreCase(dataAccountType))
                                {

                                    // Each data row is deleted in its own batch, so a failure on
                                    // one row is logged and the others still go.
                                    deleteDataById(phoneContactId);
                                    contactDeleted=true;


                                }// end of if

                            } // end of while phoneCursor


                            phoneCursor.close();

                        }// end of if phoneCursor

                        // if this is an contactSync rawContact delete the rawContact
                        if (AppState.appAccountName.equalsIgnoreCase(accountName) && AppState.appAccountType.equalsIgnoreCase(accountType))
                        {
                            // The raw contact is deleted by id once its phone rows have been
                            // handled.
                            deleteRawContactById(rawContactId);
                        }
                        else
                            otherAccount = true;


                    } // end of while of rawContact

                    // The raw contact cursor is closed for each contact here; the phone cursor was
                    // closed after its own loop.
                    rawContacts.close();

                    //delete also the contact, unless it joins raw contacts of other accounts
                    if (contactDeleted && !otherAccount)
                        deleteContactById(id);

                } // end of while

            } // end of if

            cur.close();

        }

        else
        {

            // Without permission nothing is deleted, and the message below is shown; busyFlag is
            // still cleared at the end.
            View view= findViewById(R.id.txtView12) ;
            final TextView textView=(TextView) view;
            // This runs on the deletion thread, so the text is set on the UI thread.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textView.setText("we dont have permission to read write contacts");
                }
            });

        }

        // busyFlag is cleared after the whole scan, including when permission was missing.
        AppState.busyFlag = false;

    }

    public void exportContacts(View view) {

        if (!AppState.busyFlag) {

            Button exportContactsButton=findViewById(R.id.btnexportContacts);
            exportContactsButton.setBackgroundColor(Color.TRANSPARENT);
            // Same pattern as deletion: export runs on a worker thread and the button turns gray
            // again through post. Busy is set before the thread starts, so a second click waits.
            AppState.busyFlag = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The export runs on this thread; exportContactsToFile sets and clears
                    // busyFlag itself, so it is false again when the picker opens.
                    exportContactsToFile();
                    Button exportContactsButton=findViewById(R.id.btnexportContacts);
                    exportContactsButton.post(new Runnable() {
                        @Override
                        public void run() {
                            Button exportContactsButton=findViewById(R.id.btnexportContacts);
                            exportContactsButton.setBackgroundColor(Color.GRAY);
                        }
                    });
                }
            }).start();

        } else {

            View view2=findViewById(R.id.txtView12) ;
            TextView textView=(TextView) view2;
            textView.setText("already working \n exportContacts clicked\nclick refresh to see the progress");

        }

    }

    /**
     * Deletes one contact by _ID through a single-operation applyBatch on the contacts authority;
     * failures are logged and not returned, so the caller cannot tell whether the row went.
     */
    public void deleteContactById(String id){

        ArrayList<ContentProviderOperation> oops = new ArrayList<ContentProviderOperation>();

        String[] cs={id};

        oops.add(
                ContentProviderOperation.newDelete(ContactsContract.Contacts.CONTENT_URI).withSelection(ContactsContract.Contacts._ID+ "=?", cs
                ).build());

        try {

            // applyBatch throws checked exceptions for a failed operation, and all of them end up
            // in the catch below.
            getContentResolver().applyBatch("com.android.contacts", oops);

        }
        catch (Exception exception){

            AppState.storage.debugLog(exception.toString());
            AppState.storage.logError(exception,exception.getMessage());

        }

    }

    /**
     * Same pattern for one row of the Data table, selected by its own _ID with a bound argument.
     */
    public void deleteDataById(String id){

        ArrayList<ContentProviderOperation> oops = new ArrayList<ContentProviderOperation>();

        String[] cs={id};

        oops.add(
                ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI).withSelection(ContactsContract.Data._ID+ "=?", cs
                ).build());

        try {

            getContentResolver().applyBatch("com.android.contacts", oops);

        }
        catch (Exception exception){

            AppState.storage.debugLog(exception.toString());
            AppState.storage.logError(exception,exception.getMessage());

        }

    }

    /**
     * Same pattern for one raw contact, selected by its _ID.
     */
    public void deleteRawContactById(String id){

        ArrayList<ContentProviderOperation> oops = new ArrayList<ContentProviderOperation>();

        String[] cs={id};

        oops.add(
                ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI).withSelection(ContactsContract.RawContacts._ID+ "=?", cs
                ).build());

        try {

            getContentResolver().applyBatch("com.android.contacts", oops);

        }
        catch (Exception exception){

            AppState.storage.debugLog(exception.toString());
            AppState.storage.logError(exception,exception.getMessage());

        }

    }

    /**
     * Opens the help screen only when no job is running; otherwise the status text says a job is
     * still working.
     */
    public void helpAndSupport(View view) {

        if (!AppState.busyFlag)
            startActivity(new Intent(this, HelpAndSupport.class));
        else {
            View view2=findViewById(R.id.txtView12) ;
            TextView textView=(TextView) view2;
            textView.setText("already working\n help and support Button clicked\nclick refresh to see the progress");
        }

    }

    /**
     * Scans every contact, raw contact and phone row for app-account rows whose stored number
     * equals numberToBeDeleted exactly, and deletes them. After the first raw contact where a row
     * was deleted, the contact's remaining raw contacts are skipped, but later contacts are still
     * scanned. Returns true when at least one row was deleted, and false without permission.
     */
    public Boolean deleteNumberFromDevice(String numberToBeDeleted) {

        Boolean deletionCompleted=false;

        // A granted result is cached in AppState and is checked again only while it is not
        // granted.
        if (AppState.writeContactsPermission != PackageManager.PERMISSION_GRANTED)
            AppState.writeContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

        if (AppState.writeContactsPermission == PackageManager.PERMISSION_GRANTED){

            Uri ContactsUri = ContactsContract.Contacts.CONTENT_URI;
            Uri rawContactsUri =ContactsContract.RawContacts.CONTENT_URI;
            Uri contactPhone =  ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Cursor rawContacts;
            Cursor phoneCursor;

            ArrayList<String> contactIds = new ArrayList<String>();

            ContentResolver cr = getContentResolver();

            Cursor cur = cr.query(ContactsUri, null, null, null, null);

            if (cur.getCount() > 0)
            {
                while (cur.moveToNext())
                {

                    String id = cur.getString(cur.getColumnIndex( ContactsContract.Contacts._ID));

                    // get raw contacts for the contact
                    rawContacts = cr.query(rawContactsUri, null,  ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{id}, null);

                    // get the name for the contact
                    String name=cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME_PRIMARY ));
                    // format the name for use
                    name=formatDisplayName(id,name);

                    // for each raw contact get rawContactId and accountDetails for the contact
                    while (rawContacts.moveToNext())
                    {

                        String rawContactId = rawContacts.getString(rawContacts.getColumnIndex(  ContactsContract.RawContacts._ID));

                        // account of the raw contact
                        String accountName = rawContacts.getString(rawContacts.getColumnIndex( ContactsContract.RawContacts.ACCOUNT_NAME));

                        String accountType = rawContacts.getString(rawContacts.getColumnIndex( ContactsContract.RawContacts.ACCOUNT_TYPE));

                        Boolean deletedRawData=false;
                        // allDataDeleted stays true only when every app-account phone row in this
                        // raw contact held the number being deleted; for example rows A and B
                        // while deleting A leave it false, so the raw contact is kept. Rows of
                        // other accounts do not affect it.
                        Boolean allDataDeleted=true;




                        phoneCursor = cr.query(contactPhone, null,ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?",new String[]{rawContactId}, null);

                        // get contactDetails for all numbers linked to the raw contact
                        if (phoneCursor != null)
                        {

                            while (phoneCursor.moveToNext()) {


                                String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                String phoneContactId = phoneCursor.getString(phoneCursor.getColumnIndex("_Id"));

                                //get account name
                                String AccountNameData = phoneCursor.getString(phoneCursor.getColumnIndex("account_name"));

                                //get account type
                                String accountTypeData = phoneCursor.getString(phoneCursor.getColumnIndex("account_type"));

                                // contactSync contact match
                                // delete the number if it matches
                                if (AppState.appAccountName.equalsIgnoreCase(AccountNameData) && AppState.appAccountType.equalsIgnoreCase(accountTypeData))
                                {
                                    // The comparison is exact and case-sensitive on the stored
                                    // text, so "+91 98765" and "+9198765" are different numbers
                                    // here.
                                    if (number.compareTo(numberToBeDeleted) == 0 ) {// delete the number
                                        deleteDataById(phoneContactId);
                                        deletedRawData = true;
                                    }

                                    else
                                        allDataDeleted=false;


                                }// end of if  contactSync contact match


                            } // end of while phoneCursor

                            phoneCursor.close();


                            // A contact managed by contactSync may have both kinds of numbers -contactSync managed and other types
                            // if contactSync managed contact only has contactSync numbers delete the raw contact

                            if ( deletedRawData  && allDataDeleted && accountName.equalsIgnoreCase(AppState.appAccountName) && accountType.equalsIgnoreCase(AppState.appAccountType) )
                            {
                                // The raw contact itself goes only when it belongs to the app
                                // account, lost a row just now, and held no other app-account
                                // numbers.
                                deleteRawContactById(rawContactId);//if the contact has only contactSync numbers
                            }

                            // stop with the raw contacts of this contact once the number was deleted
                            if ( deletedRawData) {
                                deletionCompleted = true;
                                // The break leaves the raw contact loop only; the outer loop goes
                                // on to the next contact, where a further match is deleted too.
                                break;
                            }



                        }// end of if phoneCursor


                    } // end of while of rawContact

                    rawContacts.close();

                } // end of while

            } // end of if

            cur.close();

        }

        else
        {

            // Without permission the status text is set and the method returns false.
            View view= findViewById(R.id.txtView12) ;
            TextView textView=(TextView) view;
            textView.setText("we dont have permission to read write contacts");

        }

        // deletionCompleted is true when any matching row was deleted, even if a later matching
        // row's delete failed and was only logged.
        return deletionCompleted;

    }

    /**
     * Opens the file picker for import when no job is running; the button stays transparent until
     * the import thread started in onActivityResult turns it gray.
     */
    public void importContacts(View view) {

        if  (!AppState.busyFlag) {

            Button importContactsButton=findViewById(R.id.btnimportContacts);
            importContactsButton.setBackgroundColor(Color.TRANSPARENT);

            // A null initial URI lets the picker open at its own default location.
            startOpenDocument(null);

        } else {

            View view2=findViewById(R.id.txtView12) ;
            TextView textView=(TextView) view2;
            textView.setText("already working\n importContacts clicked\nclick refresh to see the progress");

        }

    }

    /**
     * Writes the whole database as one text into the export folder and then asks the user where to
     * save it. Each contact becomes its index id, separators[0], its name, separators[0], its
     * detail text and separators[1], the same record shape importContactsFromFile splits back into
     * three fields.
     */
    public void exportContactsToFile() {

        AppState.busyFlag = true;

        //index for contacts in appDatabase
        String contactIndexData=AppState.storage.readFileFromFolder("contactIndex.txt", AppState.databaseName);

        // Every id in the index is exported, including an empty one from an empty index, whose
        // name and details are read from the files named by that empty id.
        String[] appDatabaseContactIds = contactIndexData.split(",");

        StringBuilder stringBuilder=new StringBuilder();

        for (int i = 0; i < appDatabaseContactIds.length; i++) {

            // Nothing is escaped, so a name or detail text containing either separator would split
            // into extra fields on import and be rejected there.
            stringBuilder.append(appDatabaseContactIds[i]);
            stringBuilder.append(AppState.separators[0]);

            stringBuilder.append(AppState.storage.readFileFromFolder("contact"+ appDatabaseContactIds[i] + ".txt", AppState.databaseName));
            stringBuilder.append(AppState.separators[0]);

            stringBuilder.append(AppState.storage.readFileFromFolder("contactDetails" + appDatabaseContactIds[i] + ".txt", AppState.databaseName));
            stringBuilder.append(AppState.separators[1]);


        } // end of for

        // The text is stored under AppState.exportFileName in the export folder; writeExportFile
        // reads it back from there once the user has picked a target.
        AppState.storage.writeFileInFolder(stringBuilder.toString(),AppState.exportFileName,AppState.exportTag);

        // The picker is started from the worker thread that called this method; the user's choice
        // arrives later in onActivityResult with request code 1.
        startCreateDocument(null);

        // busyFlag is cleared right after the picker opens, before the file is written to the
        // chosen target.
        AppState.busyFlag = false;

    }

    /**
     * Rebuilds the readData folder from the imported text, then runs the merge into the database
     * and the push to the device. It expects records separated by separators[1], each with exactly
     * three fields separated by separators[0]: index id, name and detail text, as
     * exportContactsToFile writes them.
     */
    public void importContactsFromFile() {

        AppState.busyFlag=true;
        AppState.progressCount=0;
        AppState.progressStage=4;

        // readData is emptied first, so only contacts from this file are merged; an empty or
        // unreadable file leaves it empty and the merge then adds nothing.
        AppState.storage.deleteFilesInFolder(AppState.readDataTag);

        try {

            String importContacts=AppState.storage.readFileFromFolder(AppState.exportFileName,AppState.importTag);

            // An empty import text skips the splitting, but the merge and device steps below still
            // run.
            if (importContacts.length() > 0) {

                StringBuilder stringBuilder=new StringBuilder();

                // records are separated by separators[1]
                String[] records=importContacts.split(AppState.separators[1]);

                for (int i = 0; i < records.length; i++) {

                    // progressCount rises once per record, including records rejected below.
                    AppState.progressCount++;
                    // fields are separated by separators[0]: index id, name, contactDetails
                    String[] fields=records[i].split(AppState.separators[0]);

                    // record should contain 3 fields and an index id usable within a file name
                    if (fields.length == 3 && isFileNamePart(fields[0]))
                    {
                        // The accepted id is appended to the new readData index with a trailing
                        // comma, e.g. ids 3 and 7 give "3,7,".
                        stringBuilder.append(fields[0]);
                        stringBuilder.append(",");
                        // make a record in readData using the data
                        AppState.storage.writeFileInFolder(fields[1],"contact"+fields[0]+".txt",AppState.readDataTag);
                        AppState.storage.writeFileInFolder(fields[2],"contactDetails"+fields[0]+".txt",AppState.readDataTag);

                    }
                    else // log the broken record
                    {
                        AppState.storage.debugLog("length "+fields.length);

                        // From the third record on, the previous and the current record are logged
                        // to help find where the text broke; the first two only log their field
                        // count.
                        if (i > 1)
                        {
                            AppState.storage.debugLog((i-1)+"-"+records[i-1]+"\n");
                            AppState.storage.debugLog(i+"-"+records[i]+"\n");
                        }

                    }

                }

                // The index is written after all records, so readData holds only ids whose contact
                // files were written above.
                AppState.storage.writeFileInFolder(stringBuilder.toString(),"contactIndex.txt",AppState.readDataTag);

            }

            // Both steps run in order and each manages busyFlag and progressStage itself, so
            // refreshProgress shows stage 1 and then stage 2 during an import.
            addContactsToAppDatabase();
            addContactsToDevice();

            // finishSync runs only when no exception escaped the two steps; after an exception the
            // catch logs it instead.
            AppState.storage.finishSync();

        }

        catch (Exception exception){

            AppState.storage.debugLog(exception.toString());
            AppState.storage.logError(exception,exception.getMessage());

            AppState.busyFlag = false;

        }

        AppState.busyFlag = false;
        // Stage 3 makes refreshProgress show "finished", whether the import completed or an
        // exception was caught.
        AppState.progressStage=3;
    }

    /**
     * Accepts an index id only when it has no '/', '\' or NUL character, since the id becomes part
     * of the names contact<id>.txt and contactDetails<id>.txt; for example "12" passes and "a/b"
     * is rejected.
     */
    private boolean isFileNamePart(String part) {

        return part.indexOf('/') < 0 && part.indexOf('\\') < 0 && part.indexOf('\0') < 0;

    }

    /**
     * Takes a snapshot of every device contact with phone numbers, of any account, into the
     * readData folder. For each raw contact it builds one detail text of ten-field records:
     * contact id, raw contact id, normalized number, label text, data row id, primary flag "0",
     * "-1", "-1", "-1" and label type, each record ending in ';'. The text is stored through
     * addContacts under the formatted name when it passes the rule check.
     */
    public void readContactsFromDevice(){

        try {
            //contacts
            AppState.busyFlag = true;
            AppState.progressStage=0;
            AppState.progressCount=0;

            // The old snapshot is deleted first, so contacts removed from the device since the
            // last sync do not linger in readData.
            AppState.storage.deleteFilesInFolder(AppState.readDataTag);

            String numbers;
            String id;
            String name;
            String rawContactId;

            Uri ContactsUri = ContactsContract.Contacts.CONTENT_URI;
            Uri rawContactsUri =ContactsContract.RawContacts.CONTENT_URI;
            Uri contactPhone =  ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            Uri uriEmail = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            Cursor rawContacts;
            Cursor phoneCursor;

            ArrayList<String> contactIds = new ArrayList<String>();

            StringBuffer writeData=new StringBuffer();

            ContentResolver cr = getContentResolver();

            // A null cursor throws at getCount and the catch below logs it, leaving readData empty
            // for the merge that follows.
            Cursor cur = cr.query(ContactsUri, null, null, null, null);

            if (cur.getCount() > 0)
            {

                // the column names are written only once
                Boolean firstTime = true;

                while (cur.moveToNext())
                {
                    id = cur.getString(cur.getColumnIndex( ContactsContract.Contacts._ID));

                        // get raw contacts for the contact
                        rawContacts = cr.query(rawContactsUri, null,  ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{id}, null);

                    // get the name for the contact
                    name=cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME_PRIMARY ));
                    // format the name for use
                    name=formatDisplayName(id,name);


                    // if contact has a phone number read all contactDetails
                    if (Integer.parseInt(cur.getString(
                           cur.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER) )) > 0 && rawContacts != null)
                    {

                        // for each raw contact get number and rawContactId for the contact
                        while (rawContacts.moveToNext())
                        {

                            rawContactId = rawContacts.getString(rawContacts.getColumnIndex(  ContactsContract.RawContacts._ID));

                            // account name of the raw contact
                            String accountName = rawContacts.getString(rawContacts.getColumnIndex( ContactsContract.RawContacts.ACCOUNT_NAME));

                            // Phone rows are read per raw contact, so a contact with two raw
                            // contacts calls addContacts twice under the same name.
                            phoneCursor = cr.query(contactPhone, null, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?", new String[]{rawContactId}, null);

                            // get contactDetails for all numbers linked to the raw contact
                            if (phoneCursor != null)
                            {

                                // The builder is per raw contact, so each stored detail text holds
                                // only that raw contact's numbers.
                                StringBuilder contactDetailsBuilder = new StringBuilder();

                                while (phoneCursor.moveToNext()) {

                                    // get the number
                                    numbers = normalizePhoneNumber(id, phoneCursor.getString(phoneCursor.getColumnIndex("DATA1"))); // check for country code

                                    // A number normalizePhoneNumber could not handle comes back
                                    // empty and is skipped, so it never reaches readData.
                                    if (numbers.length() > 0)
                                    {

                                        AppState.progressCount++;

                                        // With debugging on, each kept number is also appended to
                                        // the readable dump written to readContactsDb.txt at the
                                        // end.
                                        if (AppState.debugEnabled)
                                        {
                                            writeData.append("ContactId:"+id+"\n");
                                            writeData.append("Name:"+name+"\n");
                                            writeData.append("RawContactId:"+rawContactId+"\n");
                                            writeData.append("number:"+numbers+"\n");

                                        }


                                        // add the contact id
                                        contactDetailsBuilder.append(id);
                                        contactDetailsBuilder.append(",");

                                        //add rawcontactsid
                                        contactDetailsBuilder.append(rawContactId);
                                        contactDetailsBuilder.append(",");

                                        //add number
                                        contactDetailsBuilder.append(numbers);
                                        contactDetailsBuilder.append(",");

                                        //add label text (DATA3)
                                        String subscriptionId = phoneCursor.getString(phoneCursor.getColumnIndex("DATA3"));
                                        if (subscriptionId == null)
                                            subscriptionId = "";
                                        // Fields are joined by ',' and records end with ';'
                                        // without escaping, so the label text must not contain
                                        // either character or the field positions that the merge
                                        // reads would shift.
                                        contactDetailsBuilder.append(subscriptionId);
                                        contactDetailsBuilder.append(",");

                                        // add the data row id
                                        String contactPhoneDetailsId = phoneCursor.getString(phoneCursor.getColumnIndex("_ID"));
                                        // The data row _ID goes into field 4; the merge compares
                                        // records by number and labels, not by this id.
                                        contactDetailsBuilder.append(contactPhoneDetailsId);
                                        contactDetailsBuilder.append(",");

                                        //add isPrimary
                                        contactDetailsBuilder.append("0");
                                        contactDetailsBuilder.append(",");


                                        String emailPlaceHolder = "-1";

                                        //add individual email ID
                                        contactDetailsBuilder.append(emailPlaceHolder);
                                        contactDetailsBuilder.append(",");

                                        // add updatesOutside tag
                                        String readTimesUpdated = "-1";
                                        contactDetailsBuilder.append(readTimesUpdated);
                                        contactDetailsBuilder.append(",");

                                        // add updates from outside timestamp
                                        String readTimestamp = "-1";
                                        contactDetailsBuilder.append(readTimestamp);
                                        contactDetailsBuilder.append(",");

                                        //add label type (DATA2)
                                        String customLabel = phoneCursor.getString(phoneCursor.getColumnIndex("DATA2"));
                                        if (customLabel == null)
                                            customLabel = "";
                                        // A missing or empty label type becomes "-1", so field 9
                                        // is never empty and never equals the custom type "0" by
                                        // accident.
                                        if (customLabel.length() <= 0)
                                            customLabel = "-1";
                                        contactDetailsBuilder.append(customLabel);

                                        // end of the number record
                                        contactDetailsBuilder.append(";");

                                        if (AppState.debugEnabled)
                                            writeData.append("data_Id:"+contactPhoneDetailsId+"\n");
                                    }

                                    if (AppState.debugEnabled)
                                    {
                                        //get the data from all the fields
                                        String[] columnNames=phoneCursor.getColumnNames();

                                        for (int fieldIndex = 0; fieldIndex < columnNames.length; fieldIndex++) {

                                            // Only columns whose name contains the lowercase text
                                            // "data" are dumped, and null values are left out.
                                            if (columnNames[fieldIndex].contains("data"))
                                            {
                                                String temp=phoneCursor.getString(phoneCursor.getColumnIndex(columnNames[fieldIndex]));

                                                if (temp != null)
                                                    writeData.append(columnNames[fieldIndex]+":"+temp+"\n");
                                            }

                                        }

                                    } // end of if


                                } // end of while phoneCursor

                                //process the stringbulider contactNumbers and store in readData
                                if (contactDetailsBuilder.length() > 0)
                                {

                                    // Only detail text that passes the rule check is stored; a
                                    // failing one is logged in full and that raw contact is left
                                    // out of readData.
                                    if (AppState.storage.passesRuleCheck(contactDetailsBuilder.toString()))
                                        AppState.storage.addContacts(name,contactDetailsBuilder.toString());
                                    else
                                    {
                                        AppState.storage.debugLog("contactDetailsRulecheck failed readContacts");
                                        AppState.storage.debugLog(contactDetailsBuilder.toString());
                                    }

                                }

                                // The column names are written once per run and only in debug
                                // mode; the single & evaluates both sides but gives the same
                                // result as && here.
                                if (firstTime & AppState.debugEnabled)
                                {
                                    String[] columnNames=phoneCursor.getColumnNames();

                                    StringBuilder definations=new StringBuilder();

                                    for (int fieldIndex = 0; fieldIndex < columnNames.length; fieldIndex++) {

                                        definations.append(columnNames[fieldIndex]+",");
                                    }

                                    AppState.storage.writeFile(definations.toString(),"columnNames.txt");
                                    firstTime = false;
                                }

                                // The phone cursor is closed after its column names have been read
                                // for the debug file.
                                phoneCursor.close();

                            }// end of if phoneCursor

                        } // end of while of rawContact

                    } // end of if contact has a phone number

                    if (rawContacts != null)
                        rawContacts.close();

                } // end of while

            } // end of if

            cur.close();

            // The debug dump is written once at the end, headed by the current time in
            // milliseconds.
            if (AppState.debugEnabled)
            {
                String timestamp=String.valueOf(System.currentTimeMillis());
                AppState.storage.writeFile(timestamp+"\n"+writeData.toString(),"readContactsDb.txt");

            }

        } catch (Exception e) {

            AppState.storage.debugLog("exception caught reading contacts");
            AppState.storage.logError(e,"readConatcts"+e.getMessage());

            AppState.busyFlag = false;

        }

        AppState.busyFlag = false;

    }

    public void manageAccounts(View view){

        if (!AppState.busyFlag)
            startActivity(new Intent(this,ManageAccounts.class));

        else {

            View view2=findViewById(R.id.txtView12) ;
            TextView textView=(TextView) view2;
            textView.setText("already working\n manageAccountsButton clicked\nclick refresh to see the progress");

        }

    }

    /**
     * Brings a number to one form: spaces are removed, a number starting with '+' keeps at most
     * its first 13 characters, and a 10-digit number, an 11-digit one starting with '0' or a
     * 12-digit one starting with "91" becomes "+91" plus its last 10 characters. Other numbers
     * come back unchanged, spaces included. For example "98765 43210" and "098765 43210" both give
     * "+919876543210", while "12345" stays "12345".
     */
    public String normalizePhoneNumber(String phoneContactId, String unformattedNumber) {

        try {

            char[] temp = new char[18];

            char[] cedrArray = new char[18];

            // Both buffers hold 18 characters, so a number longer than 18 makes getChars throw;
            // the catch then returns "", and a null number also throws and returns "".
            int numLength = unformattedNumber.length();

            unformattedNumber.getChars(0, numLength, temp, 0);

            // remove all spaces
            int j = 0;

            for (int i = 0; i < numLength; i++) {

                if (temp[i] != ' ') {

                    cedrArray[j] = temp[i];

                    j++;


                }

            }

            // An empty number leaves cedrArray[0] as the default '\0', so it skips both branches
            // and comes back as "".
            if (cedrArray[0] == '+')
                // keep the first 13 characters, or all of a shorter number
                unformattedNumber = new String(cedrArray,0,Math.min(j,13));
            // could be a number starting with 91, a number with a leading 0, or a 10 digit number
            else
            if ((j == 12 && cedrArray[0] == '9' && cedrArray[1] == '1') ||
                    (j == 11 && cedrArray[0] == '0') ||
                    (j == 10)) {
                // add +91 to the last 10 digits
                temp[0] = '+';
                temp[1] = '9';
                temp[2] = '1';

                for (int k = 0; k < 10; k++) {

                    // k+j-10 reads the last 10 characters: with j = 12 it copies positions 2 to
                    // 11, with j = 11 positions 1 to 10, and with j = 10 all of them.
                    temp[k+3] = cedrArray[k+j-10];

                }

                // Only spaces were removed, so any other character counts toward j; "987-654-3210"
                // has j = 12 without a leading "91" and is returned as given.
                unformattedNumber = new String(temp,0,13);

            }

        } catch (Exception e) {

            // A failure is logged and the empty result makes readContactsFromDevice skip this
            // number.
            AppState.storage.logError(e,"rectifyContacts"+e.getMessage());
            unformattedNumber="";

        }

        return unformattedNumber;

    }

    /**
     * Receives the picker results: request code 2 is an import file chosen through
     * startOpenDocument, and request code 1 is an export target created through
     * startCreateDocument. A cancelled picker returns a result other than RESULT_OK and nothing
     * happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {

        // An exception in either branch is logged and said, and the import button turns gray.
        try {

            if (requestCode == 2 && resultCode == Activity.RESULT_OK) {


                String content="";

                // this is an uri which points to the content
                if (resultData != null) {

                    Uri resultDataUri= resultData.getData();

                    // The picked file is read on the UI thread before the worker thread starts, so
                    // a large file blocks the screen while it loads.
                    content=readUriText(resultDataUri);

                    //save the content as the import file
                    AppState.storage.writeFileInFolder(content,AppState.exportFileName,AppState.importTag);

                        // importContactsFromFile runs on this thread and sets busyFlag itself,
                        // then the button is turned gray through post because views may be changed
                        // only on the UI thread.
                        Thread thread=new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //processing of contacts
                                importContactsFromFile();

                                Button importContactsButton=findViewById(R.id.btnimportContacts);
                                importContactsButton.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        Button importContactsButton=findViewById(R.id.btnimportContacts);
                                        importContactsButton.setBackgroundColor(Color.GRAY);

                                    } // end of run

                                });// end of post

                            } // end of run


                        });

                        thread.start();


                }

            }

            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

                // this is an uri which points to the export target
                if (resultData != null) {

                    Uri resultDataUri= resultData.getData();

                    // The export text is written on the UI thread here; exportContactsToFile must
                    // already have stored it in the export folder.
                    writeExportFile(resultDataUri);

                }

            }



        }

        catch (Exception e){

            AppState.storage.logError(e,"onActivityResult");
            ((TextView) findViewById(R.id.txtView12)).setText("the chosen file could not be read or written");
            // The import button is turned gray here for a failure in either branch, including an
            // export write.
            findViewById(R.id.btnimportContacts).setBackgroundColor(Color.GRAY);

        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, including those in
        // requestContactsPermission.
        setContentView(R.layout.activity_data_handler);

        try {

            // The check runs on each create so the cached permission in AppState is current
            // before any button is used.
            AppState.writeContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

            if (AppState.writeContactsPermission != PackageManager.PERMISSION_GRANTED) {

                // Asks for contacts permission; the answer arrives in onRequestPermissionsResult
                // under request code 2.
                requestContactsPermission();

            }

        } catch (Exception e) {

            AppState.storage.logError(e, "datahandler OnCreate");

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one requestContactsPermission uses. Codes 0 and 1 only store a granted
        // result in AppState. Each case returns from inside its try, so the code after the
        // switch runs only when a case threw.
        switch (requestCode) {
            case 0: {


                try {

                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Code 0 stores the storage permission in AppState only when it was
                        // granted; a denial leaves the old value.
                        AppState.storagePermission = grantResults[0];

                    }

                    return;

                } catch (Exception exception) {

                  AppState.storage.logError(exception, "dataHandler onRequestPermissionsResult");

                }

                break;
            }

            case 1: {


                try {

                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Code 1 does the same for the read contacts permission.
                        AppState.readContactsPermission = grantResults[0];

                    }

                    return;

                } catch (Exception exception) {

                   AppState.storage.logError(exception, "dataHandler onRequestPermissionsResult");

                }

                break;
            }

            case 2: {


                try {

                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // A grant under code 2 updates the cached write permission and shows a
                        // green message; a denial leaves the cache as it was and shows the
                        // settings instructions in red.
                        AppState.writeContactsPermission = grantResults[0];

                        //update UI
                        View view = findViewById(R.id.txtView12);
                        TextView textView =(TextView) view;
                        textView.setText("permission granted");
                        textView.setTextColor(Color.GREEN);

                    } else {

                        //update UI
                        View view = findViewById(R.id.txtView12);
                        TextView textView = (TextView) view;
                        textView.setText("permission to read and write contacts is necessary for the app to work" + "\n" +
                                "go to settings on your device, click Apps,now select the contactSync from the apps shown,click permissions" + "\n"
                                + "now enable permissions to read and write contacts");
                        textView.setTextColor(Color.RED);

                    }

                    return;

                } catch (Exception exception) {

                  AppState.storage.logError(exception, "dataHandler onRequestPermissionsResult");

                }

                break;
            }

            default:
                return;

        }

        // reached only after an exception above
        try {

            if (AppState.writeContactsPermission != PackageManager.PERMISSION_GRANTED) {

                //update UI
                View view = this.findViewById(R.id.txtView12);
                TextView textView = (TextView) view;
                textView.setText("permission to read and write contacts is necessary for the app to work" + "\n" +
                        "go to settings on your device, click Apps,now select the contactSync from the apps shown,click permissions" + "\n" +
                        "now enable permissions to read and write contacts");
                textView.setTextColor(Color.RED);
            }


        } catch (Exception exception) {


        }

    }

    /**
     * Cleans a display name for use as a contact name: it trims, keeps at most 64 characters,
     * keeps letters and digits, keeps a space only when the character before it in the input is
     * not a space, and upper-cases the first kept character. For example "  john   o'neil "
     * becomes "John oneil", and "a. b" becomes "A b".
     */
    public String formatDisplayName(String contactId, String displayName){

        String temp="";

        try {

            char[] tempArr = new char[64];

            char[] tempArrCopy= new char[64];

            // A null name throws here, the catch logs it and "" is returned.
            displayName=displayName.trim();

            int nameLen=displayName.length();

            if ( nameLen > 64 )
                nameLen=64;

            // The name is cut to 64 characters before filtering, so a long name can lose letters
            // that come after dropped punctuation.
            displayName.trim().getChars(0,nameLen,tempArr,0);

            int writeIndex=0;

            for (int i = 0; i < nameLen; i++) {

                // The space rule looks at the previous input character, not the previous kept one,
                // so a space after dropped punctuation is kept; "ab -" gives "Ab " with a trailing
                // space.
                Boolean upDate = (Character.isLetterOrDigit(tempArr[i])) || (Character.isSpaceChar(tempArr[i])
                        && i > 0
                        && !Character.isSpaceChar(tempArr[i-1]) );

                if (upDate)
                {

                    if (writeIndex == 0 )
                    {
                        tempArrCopy[writeIndex]=tempArr[i];

                        // Only the first kept character is upper-cased; the rest keep their case.
                        tempArrCopy[writeIndex]=Character.toUpperCase(tempArrCopy[writeIndex]);

                        writeIndex++;

                    }

                    else
                    {

                        tempArrCopy[writeIndex]=tempArr[i];

                        writeIndex++;

                    }

                }

            }

            // A name with no letters or digits yields an empty string.
            temp= String.copyValueOf(tempArrCopy,0,writeIndex);

        } catch (Exception e){

            AppState.storage.logError(e,"");

        }

        return temp;

    }

    /**
     * Checks the write contacts permission, caches it in AppState and, when not granted, asks for
     * it with request code 2.
     */
    public void requestContactsPermission(){

        try {

            AppState.writeContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

            if ( AppState.writeContactsPermission != PackageManager.PERMISSION_GRANTED ) {

                if (! shouldShowRequestPermissionRationale("")){

                    // Request code 2 is the case in onRequestPermissionsResult that updates the
                    // cached permission and the status text.
                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS},
                            2);

                } // end of if


            } // end of if


        }

        catch (Exception e) {

            try {

                // When the check or the request throws, the status text asks the user to grant the
                // permission in settings, unless the cached value says it is already granted.
                if (AppState.writeContactsPermission != PackageManager.PERMISSION_GRANTED) {

                    //update UI
                    View view = findViewById(R.id.txtView12);
                    TextView textView = (TextView) view;
                    textView.setText("permission to read and write contacts is necessary for the app to work" + "\n" +
                            "go to settings on your device, click Apps,now select the contactSync from the apps shown,click permissions" + "\n" +
                            "now enable permissions to read and write contacts");
                    textView.setTextColor(Color.RED);
                }


            } catch (Exception exception) {


            }


        }

    }

    /**
     * The three steps must run in this order: readData has to hold a fresh snapshot before the
     * merge, and the database must be merged before the device is changed to follow it. Each step
     * sets and clears busyFlag itself.
     */
    public void runSync() {

        // The snapshot step clears readData first, so an earlier import's data is not merged
        // again.
        readContactsFromDevice();
        addContactsToAppDatabase();
        addContactsToDevice();

        AppState.storage.finishSync();

        // Stage 3 makes refreshProgress show "finished".
        AppState.progressStage=3;

    }

    /**
     * Shows the status of the running job in txtView12, built from progressStage and
     * progressCount, which the worker threads update.
     */
    public void refreshProgress(View view) {

        View view2=findViewById(R.id.txtView12);

        TextView textView=(TextView) view2;


        String temp="";

        // A stage below zero gives an empty text; stages 0, 1, 2 and 4 each add their own line,
        // followed by the count and the wait hint.
        if (AppState.progressStage > -1)
        {
            if (AppState.progressStage == 0)
                temp=temp+"reading contacts from device"+"\n";

            if (AppState.progressStage == 1)
                temp=temp+"adding contacts to app Database"+"\n";

            if (AppState.progressStage == 2)
                temp=temp+"adding contacts to device"+"\n";

            if (AppState.progressStage == 4)
                temp=temp+"reading contacts from Importfolder>contactSync.db"+"\n";

            temp=temp+String.valueOf(AppState.progressCount)+"\n";


            temp=temp+"please wait for the button to turn dark gray"+"\n"+"click refresh to see the progress";

        }

        // Stage 3 replaces the whole text with "finished", discarding what was built above.
        if (AppState.progressStage == 3)
            textView.setText("finished");

        else
            textView.setText(temp);


    }

    public void saveExportedFile(View view) {
    }

    public void selectFileToImport(View view) {
    }

    /**
     * Opens the contact list only when no job is running; otherwise the status text says a job is
     * still working.
     */
    public void showContacts(View view) {

        if (!AppState.busyFlag) {

            Intent intent=new Intent(this,showContacts.class);

            startActivity(intent);

        } else {


            View view2=findViewById(R.id.txtView12) ;
            TextView textView=(TextView) view2;
            textView.setText("already working\n showContactsButton clicked\nclick refresh to see progress");

        }

    }

    /**
     * Opens the deleted-contacts screen only when no job is running.
     */
    public void showDeletedContacts(View view) {

        if (!AppState.busyFlag)
            startActivity(new Intent(this,ShowDeletedContacts.class));
        else
        {
            View view2=findViewById(R.id.txtView12) ;
            TextView textView=(TextView) view2;
            textView.setText("please wait already working\nclick refresh to see the progress");
        }

    }

    /**
     * Opens the log screen only when no job is running.
     */
    public void showLog(View view){

        if (!AppState.busyFlag)
            startActivity(new Intent(this, LogManager.class));
        else
        {
            View view2=findViewById(R.id.txtView12) ;
            TextView textView=(TextView) view2;
            textView.setText("already working\n showLogButton clicked\nclick refresh to see the progress");
        }

    }

    /**
     * Opens the debug log screen only when no job is running.
     */
    public void showLogDebug(View view){

        if (!AppState.busyFlag)
            startActivity(new Intent(this, ShowLogDebug.class));
        else
        {
            View view2=findViewById(R.id.txtView12) ;
            TextView textView=(TextView) view2;
            textView.setText("please wait already working\nclick refresh to see the progress");
        }

    }

    /**
     * Starts runSync on a worker thread when permission is cached as granted, sync is enabled and
     * no job is running. Each path that does not start the sync explains why in the status text.
     */
    public void syncContacts(View view) {

        // Uses the permission result cached in AppState.
        if (AppState.writeContactsPermission == PackageManager.PERMISSION_GRANTED)
        {

            if (AppState.syncEnabled)
                if (!AppState.busyFlag) {

                    // syncEnabled is cleared on each started sync, so it has to be enabled again
                    // in ManageAccounts before the next sync.
                    AppState.syncEnabled=false;

                    View view2=findViewById(R.id.txtView12) ;
                    TextView textView=(TextView) view2;
                    textView.setText("please wait for the button to turn dark gray"+"\n"+"click refresh to see progress");

                    Button syncContactsButton=findViewById(R.id.btnSyncContacts);
                    syncContactsButton.setBackgroundColor(Color.TRANSPARENT);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The sync runs on this thread and the button turns gray through post
                            // once all three steps and finishSync have returned.
                            runSync();
                            Button syncContactsButton=findViewById(R.id.btnSyncContacts);
                            syncContactsButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    Button syncContactsButton=findViewById(R.id.btnSyncContacts);
                                    syncContactsButton.setBackgroundColor(Color.GRAY);
                                }
                            });

                        }
                    }).start();

                }

                else {

                    View view2=findViewById(R.id.txtView12) ;
                    TextView textView=(TextView) view2;
                    textView.setText("already working\n syncConacts Clicked clicked\nclick refresh to see the progress");

                }

            else
            {
                View view2=findViewById(R.id.txtView12) ;
                TextView textView=(TextView) view2;

                // When sync is disabled the text also depends on busyFlag, so a running job is
                // still reported as busy.
                if (!AppState.busyFlag)
                    textView.setText("sync disabled\n go to manageAccounts and click enable Sync\nclick refresh to see the progress");
                else
                    textView.setText("already working\n syncConacts Clicked clicked\nclick refresh to see the progress");
            }

        }

        else {

            //update UI
            View view2 = findViewById(R.id.txtView12);
            TextView textView = (TextView) view2;
            textView.setText("permission to read and write contacts is necessary for the app to work" + "\n" +
                    "go to settings on your device, click Apps,now select the contactSync from the apps shown,click permissions" + "\n"
                    + "now enable permissions to read and write contacts");
            textView.setTextColor(Color.RED);

        }

    }

}
