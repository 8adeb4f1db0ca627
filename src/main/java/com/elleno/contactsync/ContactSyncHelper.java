/*
 * Keeps an app-side contact database as plain text files under the app's external files directory
 * and mirrors names and phone numbers into the Android contacts provider. Each contact has an id
 * listed in a comma-separated contactIndex.txt, a contact<id>.txt holding its display name, and a
 * contactDetails<id>.txt holding semicolon-terminated records of ten comma-separated fields. In
 * those records field 2 is the phone number, field 5 a 0/1 deleted flag, and field 8 the owning
 * contact id once createContactInAppDb or updateContactInAppDb has written it. Methods find a
 * contact by scanning the index and reading each name or details file, then rewrite the whole
 * details file after any change. Provider changes go through ContentResolver queries and
 * applyBatch, with raw contacts matched by display name and account. Shared state lives in
 * AppState: folder names, busyFlag (which turns on rule checks and debug logging), and the
 * deleted-contact lists that listDeletedContacts rebuilds.
 */
package com.elleno.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;

/* Keeps the app's contact database as text files on external storage
   and mirrors contacts and numbers to the device's contacts provider.
   */

public class ContactSyncHelper  {

    /**
     * Creates the sync folder and then its subfolders for read data, import, export, database and
     * errors. The parent comes first because getSyncDirectory uses a single-level mkdir, which
     * cannot create a child whose parent does not exist yet.
     */
    public ContactSyncHelper() {
    	getSyncDirectory(AppState.syncFolderName);
    	getSyncDirectory(AppState.syncFolderName+"/"+AppState.readDataTag);
    	getSyncDirectory(AppState.syncFolderName+"/"+AppState.importTag);
    	getSyncDirectory(AppState.syncFolderName+"/"+AppState.exportTag);
    	getSyncDirectory(AppState.syncFolderName+"/"+AppState.databaseName);
    	getSyncDirectory(AppState.syncFolderName+"/"+AppState.errorsName);
    	// A log name shorter than four characters is replaced by logDebug plus the current
    	// milliseconds and .txt. debugLog writes to this file, and deleteLogFiles finds such files
    	// by the logDebug prefix.
    	if( AppState.logText.length() < 4 ) AppState.logText = "logDebug" + System.currentTimeMillis()+".txt";
	}


		/**
		 * Returns a phone number in one of two forms: a number with a leading plus, cut to at most
		 * 13 characters, or a local form rewritten as +91 followed by its last ten characters. Any
		 * other input is returned as passed in. An exception, such as null input or more than 18
		 * characters overflowing the buffers, is logged through AppState.storage and also returns
		 * the input unchanged.
		 */
		public String normalizePhoneNumber(String countryCodeFromDevice , String phoneNumber) {
			
		// Both working buffers hold 18 characters. getChars throws when the input is longer, and
		// that lands in the catch.
		final int maxPhoneNumber = 18;
		
		String normalizedPhoneNumber = phoneNumber;
		try {
			
	    	char[] PhoneNumber = new char[maxPhoneNumber];
	    	char[] phoneNumberText = new char[maxPhoneNumber];
	    	
	    	int validCharCount = phoneNumber.length();
	    	
	    	phoneNumber.getChars(0, validCharCount, PhoneNumber, 0);
	    	//drop all spaces from the number
	       	int j=0;
	    	// Copies every non-space character forward, so "98765 43210" becomes the ten
	    	// characters 9876543210 with validCharCount 10. Only the plain space is dropped; tabs
	    	// and dashes stay.
	    	for ( int i = 0; i<validCharCount;i++){
	    		if (!(PhoneNumber[i] == ' ') )
	    			phoneNumberText[j++] = PhoneNumber[i];
	    	}
	    	validCharCount = j;//this is a normalized usable phoneNumberText
	    	
	    	//numbers with a leading + keep their first 13 characters, shorter ones all of theirs
	    	if ( phoneNumberText[0] == '+'){
	    		// Reads positions 0 to 12 even for shorter numbers; the tail past the number is
	    		// zero characters from the 18-long buffer. copyValueOf trims the result to
	    		// min(validCharCount, 13), so "+4412345" keeps all 8 characters.
	    		char[] g10PhoneNumber = {phoneNumberText[0],phoneNumberText[1],phoneNumberText[2],phoneNumberText[3],phoneNumberText[4],phoneNumberText[5],phoneNumberText[6],phoneNumberText[7],phoneNumberText[8],phoneNumberText[9],phoneNumberText[10],phoneNumberText[11],phoneNumberText[12]};
	    		normalizedPhoneNumber = String.copyValueOf(g10PhoneNumber, 0, Math.min(validCharCount, 13));
	    		return normalizedPhoneNumber;
	       	}

	    	//check if the number entered is a valid indian number
	    	if ( (validCharCount == 12 && phoneNumberText[0]=='9' && phoneNumberText[1]=='1') || (validCharCount == 11 && phoneNumberText[0]=='0') || (validCharCount == 10) ){
	    		
	    		// Reached for ten characters, eleven starting with 0, or twelve starting with 91.
	    		// In each case the last ten characters start at validCharCount - 10, which is
	    		// index 0, 1 or 2. The eleventh element reads the position just past the number,
	    		// which is still inside the buffer, and it is not copied into the result.
	    		char[] last10chars = { phoneNumberText[  validCharCount - 10], phoneNumberText[  validCharCount - 9], phoneNumberText[  validCharCount - 8], phoneNumberText[  validCharCount - 7],phoneNumberText[  validCharCount - 6],
	    				phoneNumberText[  validCharCount - 5], phoneNumberText[  validCharCount - 4], phoneNumberText[  validCharCount - 3], phoneNumberText[  validCharCount - 2],phoneNumberText[  validCharCount - 1], phoneNumberText[  validCharCount - 0] };
	    		// Puts +91 in front of those ten characters, so 09876543210 (eleven characters,
	    		// leading 0) gives +919876543210. Only the length and the first one or two
	    		// characters are checked, so non-digits pass through.
	    		char[] indianPhoneNumber = {'+','9','1',last10chars[0],last10chars[1],last10chars[2],last10chars[3],last10chars[4],last10chars[5],last10chars[6],last10chars[7],last10chars[8],last10chars[9]};
	    		normalizedPhoneNumber =  String.copyValueOf(indianPhoneNumber);
	    		return normalizedPhoneNumber;
	    	}
	    	
		}
		catch (Exception e) {
			
	    	AppState.storage.debugLog(e.getMessage());
	    	AppState.storage.logError(e,  e.getMessage());
		}
		
		// Reached when no form matched, such as a nine-character number, or after an exception.
		// The input comes back untouched in both cases.
		return normalizedPhoneNumber;
	}

		
	/**
	 * Trims the name, keeps at most its first 64 characters, and drops anything that is not a
	 * letter, a digit, or a space directly after a non-space. The first kept character is
	 * upper-cased. On an exception, such as a null name, the error is logged and the empty result
	 * built so far is returned.
	 */
	public String sanitizeDisplayName(String contactId,String displayName) {
		//this function capitalizes the first letter and keeps only letters, digits and single spaces of the displayName
		String displayNameSanitized = "";
		try{
			//remove WhiteSpaces from beging and end
			//only get first 64 characters from string
	    	final int maxDisplayName = 64;
	    	char[] displayNameText = new char[maxDisplayName];//display name outbound
	    	char[] displayNameSanitizedtext = new char[maxDisplayName];// sanitized display name
	    		
	    	// The trim happens before the 64-character cap, so leading blanks do not use up the
	    	// limit.
	    	int validCharCount = displayName.trim().length() > maxDisplayName ? maxDisplayName : displayName.trim().length();		
	    	displayName.trim().getChars(0, validCharCount, displayNameText, 0);
	    	int displayNameTextIndex = 0;
    		for (int i  = 0; i < validCharCount; i++) {
    			final boolean isValidDisplayNameDigit = Character.isLetterOrDigit(displayNameText[i]);
    			// A space is kept only when the previous raw character is not a space, which
    			// collapses runs: "ann   lee" becomes "Ann lee". The check looks at the source
    			// character, not the kept one, so in "a- b" the dash is dropped but the space
    			// after it is kept, giving "A b".
    			final boolean isValidSpace = Character.isSpaceChar(displayNameText[i])&&(i > 0 &&  !(Character.isSpaceChar(displayNameText[i-1])));
    			if (isValidDisplayNameDigit || isValidSpace) {
    		   		displayNameSanitizedtext[displayNameTextIndex] = displayNameText[i];
    		   		// Upper-casing applies to whatever lands at position 0, so a name that starts
    		   		// with a digit is unchanged there.
    		   		if (displayNameTextIndex == 0)  {
    		   			displayNameSanitizedtext[displayNameTextIndex] = Character.toUpperCase(displayNameSanitizedtext[displayNameTextIndex]);
    		    	}	
    		   		displayNameTextIndex++;
    			} 
    		}
    		displayNameSanitized = String.copyValueOf(displayNameSanitizedtext, 0, displayNameTextIndex);
    		return displayNameSanitized;
		}
	    catch (Exception e) {
	    	logError( e,"");
      return displayNameSanitized;
		}
	}
	
	/**
	 * Rewrites the database index keeping only entries longer than five characters, each followed
	 * by a comma; for example "1234567,,ab" becomes "1234567,". The same text goes to
	 * contactIndex.txt and to contactIndex1.txt. AppState.indexCleaned is set before the read, so
	 * it is true even when the read or write fails, and a missing index writes an empty file.
	 */
	public void removeEmptyIndexEntries() {
		
		try {
			
			AppState.indexCleaned = true;
			String contactIndexString = AppState.storage.readFileFromFolder("contactIndex.txt",AppState.databaseName);
			String contactIndexArray[] = contactIndexString.split(",");
			StringBuilder contactIndexBuffer = new StringBuilder();
			for( int i=0;i < contactIndexArray.length; i++ ) {
				if (contactIndexArray[i].length() > 5){
					contactIndexBuffer.append(contactIndexArray[i]+",");
				}
			}
			
			writeFileInFolder(contactIndexBuffer.toString(), "contactIndex.txt", AppState.databaseName);
			writeFileInFolder(contactIndexBuffer.toString(), "contactIndex1.txt", AppState.databaseName);
			
		}	
		catch (Exception e) {
			AppState.storage.logError(e,"removeEmptyValuesFromContactIndex ");
			
		}
	}
	
	
	/**
	 * Runs when a sync or import pass ends: cleans the index and rebuilds the deleted lists, so the
	 * contacts list shown next reflects the new app database.
	 */
	public void finishSync() {
		// The index is cleaned first, so listDeletedContacts does not read files for blank ids
		// left by earlier edits.
		removeEmptyIndexEntries();
		listDeletedContacts();
	}

	/**
	 * Drops every details record whose number field exactly equals number. If any record remains,
	 * the details file is rewritten. If none remains, the contact id is removed from
	 * contactIndex.txt and both its name and details files are deleted. A record with fewer than
	 * three fields throws; this is logged and leaves all files as they were.
	 */
	public void removeNumber(String contactId,String number ) {
		
		try {
			String contactString = "";
			
			contactString = AppState.storage.readFileFromFolder( "contact"+contactId+".txt",AppState.databaseName);
					
			String contactDetailsString =  AppState.storage.readFileFromFolder( "contactDetails"+contactId+".txt",AppState.databaseName);
			
			String details[] = contactDetailsString.split(";");
			StringBuilder detailsStringBuffer = new StringBuilder();

			for( int i=0;i < details.length; i++ ){
				String array[] = details[i].split(",");

				//skip both + and - numbers to delete
				if ( array[2].compareTo( number )  != 0 ) {
					detailsStringBuffer.append( details[i]);
					detailsStringBuffer.append( ";");
				}
			}
			
			if ( detailsStringBuffer.length() > 0 ) {
				AppState.storage.writeFileInFolder( detailsStringBuffer.toString(), "contactDetails"+contactId +".txt" , AppState.databaseName);	
			}else {
				AppState.storage.debugLog("string buffer");
				AppState.storage.debugLog(detailsStringBuffer.toString());

				// The index is rebuilt by exact comparison with contactId, and each surviving id
				// is written with a trailing comma.
				String inOutBoundIndexString = AppState.storage.readFileFromFolder("contactIndex.txt",AppState.databaseName);
				String inOutBoundIndixArray[] = inOutBoundIndexString.split(",");
				StringBuilder inOutBoundIndexBuffer = new StringBuilder();
				
				for( int i=0;i < inOutBoundIndixArray.length; i++ ) {
					if ( inOutBoundIndixArray[i].compareTo( contactId) != 0 ){
						inOutBoundIndexBuffer.append( inOutBoundIndixArray[i] + ",");
					}
				}
				AppState.storage.writeFileInFolder(inOutBoundIndexBuffer.toString(), "contactIndex.txt" , AppState.databaseName);
				AppState.storage.deleteFileFromDirectory( "contact" +contactId +".txt", AppState.databaseName);
				AppState.storage.deleteFileFromDirectory( "contactDetails" +contactId + ".txt", AppState.databaseName);
				
			}
			
		}catch ( Exception e ) {
			logError(e, "removeNumber");
		}
	}
	
	/**
	 * Runs only while AppState.busyFlag is set. For each id in the index, the details file is
	 * rewritten with just the records that pass passesRuleCheck. A contact whose records all fail
	 * keeps its details file unchanged. An exception stops the loop, and contacts already
	 * rewritten stay rewritten.
	 */
	public void removeRuleCheckFailedContacts() {
		//drops the details lines that fail the rule check from every contact's details file
			
		if ( AppState.busyFlag) {
			try {	
				
			String contactIndexString = AppState.storage.readFileFromFolder("contactIndex.txt",AppState.databaseName);
			String contactIndexArray[] = contactIndexString.split(",");
			
			StringBuilder inOutBoundIndexBuffer = new StringBuilder();
			
			for( int i=0;i < contactIndexArray.length; i++ ) {
					
				
				String contactString = AppState.storage.readFileFromFolder("contact"+contactIndexArray[i] +".txt",AppState.databaseName);
				String contactDetailsString = AppState.storage.readFileFromFolder( "contactDetails"+contactIndexArray[i] +".txt", AppState.databaseName );
		
				String details[] = contactDetailsString.split(";");
				StringBuilder detailsStringBuffer = new StringBuilder();
				
				for( int j=0;j < details.length; j++ ) {
					
					// Each record is checked on its own here, unlike callers that pass a whole
					// file's text to passesRuleCheck.
					if ( passesRuleCheck(details[j]) ) {
						detailsStringBuffer.append(details[j]);
						detailsStringBuffer.append( ";" );
					} else {
						debugLog("rule check failed removeRuleCeckFiledContacts");
						debugLog(details[j]);
					}
				}
				
				// Only a contact with at least one passing record gets its file rewritten.
				if ( detailsStringBuffer.length() > 0 ) {
					AppState.storage.writeFileInFolder(detailsStringBuffer.toString(), "contactDetails"+contactIndexArray[i] +".txt", AppState.databaseName);
					inOutBoundIndexBuffer.append( contactIndexArray[i] + "," );
				} else {
					debugLog("all numbers failed ruleCheck that belong to this contact ,removeRuleCeckFiledContacts");
					debugLog("this contact should be deleted but it is not implemented here removeRuleCeckFiledContacts");
				}	
			}
			
		} catch ( Exception e ) {
			AppState.storage.logError(e,"removeRuleCeckFiledContacts ");
		}
		}
	}
	
	/**
	 * Sets field 5 to 0 in every record whose number equals number, rewrites the details file, and
	 * copies other records as they are. Nothing is caught here. A matching record with fewer than
	 * ten fields, or any record with fewer than three, throws to the caller before the file is
	 * written.
	 */
	public void restoreNumber(String contactId,String number ) {
			
			String contactString =  AppState.storage.readFileFromFolder( "contact"+contactId+".txt",AppState.databaseName);
			String contactDetailsString =  AppState.storage.readFileFromFolder("contactDetails"+contactId +".txt",AppState.databaseName );
			String details[] = contactDetailsString.split(";");
			StringBuilder detailsStringBuffer = new StringBuilder();
	
			for( int i=0;i < details.length; i++ ){
				String array[] = details[i].split(",");
				
					if ( array[2].compareTo(number) != 0 ) {
						detailsStringBuffer.append(details[i]);
						detailsStringBuffer.append(";");
					}	else {
						array[5] = "0";
						// The record is rebuilt from fields 0 to 9 only, so any fields past index
						// 9 are dropped.
						detailsStringBuffer.append( array[0]+","+array[1]+","+array[2] +","+ array[3] +","+array[4]+","+array[5]+","+array[6]+","+array[7]+","+array[8]+","+array[9]+";" );
					}
				}
			
				AppState.storage.writeFileInFolder(detailsStringBuffer.toString(),"contactDetails"+contactId +".txt",  AppState.databaseName);
			}
	
	/**
	 * Returns details with the field at fieldToChangeIndex replaced in each record whose field 2
	 * equals number; other records are copied, and every record in the result ends with a
	 * semicolon. For example, replacing field 8 with 42 in "a,b,555,d,e,0,g,h,-1,j;" gives
	 * "a,b,555,d,e,0,g,h,42,j;". A matching record needs ten fields, and an index outside 0 to 9
	 * throws to the caller.
	 */
	public String replaceDetailField(String details,String number,int fieldToChangeIndex,String newFieldValue ) {
		//number field index is 2
		int numberFieldIndex = 2;
		StringBuilder sb = new StringBuilder();
		String detailsArray[] = details.split(";");
		//assume well formated delimited data is passed here
		String replacedLine = "";
		for (int i= 0; i < detailsArray.length; i++){
			String currentLine = detailsArray[i];
			String param[]= currentLine.split(",");
			if (param[numberFieldIndex].compareTo(number) != 0) {
				replacedLine = currentLine+";";
			} else {
					param[fieldToChangeIndex] = newFieldValue;
					replacedLine =  param[0]+","+param[1]+","+param[2]+","+param[3]+","+param[4]+","+param[5]+","+param[6]+","+param[7]+","+param[8]+","+param[9]+";" ;
				}
			sb.append(replacedLine);
			}
		return sb.toString();
		}

	
	/**
	 * Writes the string as bytes in the default charset to a file directly under the contactSync
	 * folder, replacing any earlier content. Nothing happens when external storage is not mounted.
	 * Write errors are swallowed, so callers cannot tell a failed write from a good one.
	 */
	public void writeFile(String stringToWrite,String filePathName) {
		
		boolean mExternalStorageAvailable = isStorageMounted();  //check if sd card is available
        byte []inoutboundContacts = stringToWrite.getBytes();

        if ( mExternalStorageAvailable )
        {
        	try {
	        	FileOutputStream foutSpoolFile = new FileOutputStream( getSyncDirectory("contactSync").getAbsolutePath() + "/"+  filePathName);
	        	foutSpoolFile.write( inoutboundContacts, 0, inoutboundContacts.length);
	        	foutSpoolFile.close();
        	} catch (Exception e){
        		
        	}
        }
	}
	
	/**
	 * Same as writeFile, but the file goes into the subfolder contactSync/fullDirectoryPath, which
	 * getSyncDirectory creates if it is absent. Only the last path level is created, so any parent
	 * folders must already exist.
	 */
	public void writeFileInFolder(String stringToWrite,String filePath,String fullDirectoryPath) {
		
		boolean mExternalStorageAvailable = isStorageMounted();  //check if sd card is available
		byte []inoutboundContacts = stringToWrite.getBytes();     
		if ( mExternalStorageAvailable )
		{
		      	try {
		      		FileOutputStream foutSpoolFile = new FileOutputStream( getSyncDirectory("contactSync/" + fullDirectoryPath).getAbsolutePath() + "/"+  filePath);
		      		foutSpoolFile.write( inoutboundContacts, 0, inoutboundContacts.length);
		      		foutSpoolFile.close();
		      	} catch (Exception e){
		      	}
		 }
  	}
	

	/**
	 * The last id handed out by newContactId, shared by all instances. It starts at 0, so the
	 * first call returns the current time.
	 */
	private static long lastContactId;

	/**
	 * A millisecond timestamp as a new contact id, later than every id given before, so two
	 * contacts made within the same millisecond do not share files.
	 */
	private static synchronized String newContactId() {
		// If two calls arrive at 1000 ms, the first returns 1000 and the second returns max(1000,
		// 1001) = 1001. A clock that steps back still yields increasing ids.
		lastContactId = Math.max(System.currentTimeMillis(), lastContactId + 1);
		return String.valueOf(lastContactId);
	}

	/**
	 * Stores one contact in the read-data folder rather than the database folder. The buffers are
	 * written as contact<id>.txt and contactDetails<id>.txt, then the id is appended to that
	 * folder's contactIndex.txt. An empty index gets just the id; otherwise a comma and the id are
	 * added, so "5" becomes "5,6". Failures are logged through AppState.storage.
	 */
	public void addContacts(String contactbuffer, String contactDetailsBuffer) {
		
		try {
			// The millisecond timestamp is the contact id.
			String tmStamp = newContactId();
			writeFileInFolder(contactbuffer, "contact"+tmStamp+".txt", AppState.readDataTag);
			writeFileInFolder(contactDetailsBuffer, "contactDetails" + tmStamp + ".txt", AppState.readDataTag);

		        String contactIndexString = readFileFromFolder("contactIndex.txt",AppState.readDataTag );
		        String newContactIndexString ="";
		        if ( contactIndexString.length() > 0 ) {
		        	newContactIndexString = contactIndexString + "," + tmStamp;      	
		        } else{
		        	newContactIndexString = tmStamp; 
		        }
		        writeFileInFolder(newContactIndexString, "contactIndex.txt", AppState.readDataTag);
		}
	    catch (Exception e) {
	    	
	    	AppState.storage.logError(e,"addContactsToreadData");
	    	
		}
	}
	
	/**
	 * Appends a record built from the ten tokens to the details file of the contact named
	 * contactName. Returns false when the name is not in the index, when the combined file text
	 * fails passesRuleCheck, or on an exception such as fewer than ten tokens. The number token is
	 * stored as given, without normalizePhoneNumber, and field 8 keeps the token's value.
	 */
	public Boolean addNumberToAppDb( String contactName, String[] aNumberTokens) {
		
		Boolean status = true;

		try{
			String contactIndex = findContactIndex(contactName);
			
			if ( contactIndex.length() > 0){
		
				
				String cm = aNumberTokens[0];
				String cn = aNumberTokens[1];
				String no = aNumberTokens[2];
				String type = aNumberTokens[3];
				String datetime = aNumberTokens[4];
				String dateTimeString = aNumberTokens[5];
				String direction = aNumberTokens[6];
				String count = aNumberTokens[7];
				String id = aNumberTokens[8];
				String countrycode = aNumberTokens[9];
				
				String contactDetailsString = AppState.storage.readFileFromFolder("contactDetails"+contactIndex+".txt",AppState.databaseName);
				contactDetailsString = contactDetailsString + cm + "," + cn + "," + no + "," + type + "," + datetime + "," + dateTimeString + "," + direction + "," + count  + "," +id + "," + countrycode + ";";
				
				// The check runs over the whole file text, existing records included, not just the
				// new record.
				if ( passesRuleCheck(contactDetailsString)) {
					 AppState.storage.writeFileInFolder(contactDetailsString,"contactDetails"+contactIndex+".txt", AppState.databaseName);
				} else {
					status = false;
					AppState.storage.debugLog("ruleCheck failed addNumberToExistingDispNameAppDb");
					AppState.storage.debugLog("name-" + contactName);
					AppState.storage.debugLog("details-" + contactDetailsString);
				}
		} else {
					status = false;
					AppState.storage.debugLog("addNumberToExistingDispNameAppDb displayName not found in the appDatabase");
					AppState.storage.debugLog("name-" + contactName);
					AppState.storage.debugLog("details-" + aNumberTokens.toString());	
		}
		
	    } catch(Exception e) {	
	    	status = false;
	    	logError( e , "");
    			 
	    }
	return status;	
	}
	
	
	/**
	 * Adds phoneNumber to a device raw contact with this display name and account, choosing the
	 * first one that already holds a non-empty number. If no such raw contact exists, including
	 * when every match has no numbers, createRawContactOnDevice makes a new raw contact with the
	 * name and number. Exceptions are logged and end the call.
	 */
	public void addNumberToExistingName( String accountType, String accountName, String displayName, String phoneNumber, String label, String phoneType, ContentResolver aContactResolver ) {
		// This function does following job
		// find any contact with that display name
		// 
			 		
		try {
			//this function returns a cursor that contains all raw contacts with this display name
        	AppState.storage.debugLog("addNumberToExistingName" );

			String selectionClause = "display_name = ? AND account_name=? AND account_type=?" ;
			String selectionArgs[] = { displayName ,accountName,accountType };
			Cursor c = aContactResolver.query( RawContacts.CONTENT_URI, null,selectionClause, selectionArgs, null );
			
			boolean addContact = true;
		    if ( c!=null && c.getCount() != 0) {
		    	
		    	AppState.storage.debugLog("display name with appAccount found on device so add number to it" );
		    	//but is it empty or does it really has contact on it

		    	AppState.storage.debugLog(accountName+" "+ accountType+" "+displayName+" "+phoneNumber+" "+label );
		    	StringBuilder sb = new StringBuilder();
		    	boolean numberFound = false;
		    	//go through all raw contacts and look for one that has a phone number
		   		    				 
		   		while(c.moveToNext()){
		   		    	int cursorRow = c.getPosition();
		   		    	sb.append("cursorRow " + cursorRow + "\n");
		   		   		String rid = c.getString( c.getColumnIndex("_Id") );
		   		    	sb.append("rawContactId:"+rid + "\n");
		   		      	String accName = c.getString(c.getColumnIndex("account_name") ); 
		   		    	String accType = c.getString(c.getColumnIndex("account_type")  ); 
		   		    	sb.append("accName:"+ accName + "\n");
		   		    	sb.append( "accType:" +  accType + "\n");
		   		    	
		   		    	//if this rawContactId has even one number found on device we will add this one to that contact
		   		    	Cursor pcur = aContactResolver.query(Phone.CONTENT_URI,null,Phone.RAW_CONTACT_ID + " = ?", new String[] { rid }, null);
		   		    	numberFound = false;
		   		    	if (pcur != null){
		   		    		while (pcur.moveToNext()) {
		   		    			
		   		    			String normalizedPhoneNumber = pcur.getString(pcur.getColumnIndex(Phone.NUMBER));//this phone number is not normalized
		   		    			int normalizedCharCount = normalizedPhoneNumber.length();
		   		    			if ( normalizedCharCount > 0) {
		   		    				numberFound = true;
		   		    			}
		   		    		}
		   		    		pcur.close();
		   		    	}	
		   		    	
		   		    	if ( numberFound ) {
		   		    		// Breaking leaves c positioned on the chosen row, and the insert below
		   		    		// reads its id from that row.
		   		    		break;
		   		    	}
		   		}
		   		if ( numberFound) {
		   		 
					   String rId = c.getString(c.getColumnIndex(RawContacts._ID));
					   
					   ArrayList <ContentProviderOperation> ops = new ArrayList <ContentProviderOperation>();
					   
					   //now add a new number to this contact
					   ops.add( ContentProviderOperation.newInsert(Data.CONTENT_URI)
					    	     .withValue(Data.RAW_CONTACT_ID, Integer.parseInt(rId) )
					    	     .withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
					    	     .withValue(Phone.NUMBER, phoneNumber)
					    	     .withValue(Phone.TYPE, phoneType)
					    	     .withValue(Phone.LABEL, label)
					    	     .build()); 

					   // Inserts one phone data row into the existing raw contact, with phoneType
					   // stored as the string passed in.
					   aContactResolver.applyBatch(ContactsContract.AUTHORITY, ops);
				       addContact = false;
		   		} else {
		   			
					AppState.storage.debugLog("display name with appAccount found but it was empty,empty raw contact found with this display name and AppAccount on device" );
			    	AppState.storage.debugLog("it happens because raw contact was deleted but its still present on device,we can use it otherwise our contact would not show up" );	
			    	AppState.storage.debugLog("so crating a fresh raw contact and add number to it" );
		        		    	
		   		}
		    } else {
		    	   	
		    	AppState.storage.debugLog("display name with appAccount not found,no raw contact found with this display name and AppAccount on device" );
		    	
		    }
		    if ( c!=null ) {
		    	c.close();
		    }
			
			// addContact is still true when no raw contact matched or none had a number.
			if ( addContact ) {
		    	AppState.storage.debugLog("creating a fresh contact" );
		    	AppState.storage.debugLog(accountName+" "+ accountType+" "+displayName+" "+phoneNumber+" "+label );
		    	createRawContactOnDevice( accountType, accountName, displayName, phoneNumber, label, phoneType, aContactResolver );
			}
			
		}	
		  catch (Exception e) {
			  AppState.storage.debugLog(e.toString());
			  AppState.storage.logError(e,e.getMessage());
		  }
		
	}	
	
	/**
	 * Updates the type and label of the phone row holding exactly phoneNumber on the first raw
	 * contact that matches displayName. The account in the query comes from AppState, not from the
	 * accountType and accountName arguments. Nothing changes when no raw contact or no matching
	 * number row is found.
	 */
	public void updateContactOnDevice( String accountType, String accountName, String displayName, String phoneNumber, String label, String phoneType, ContentResolver aContactResolver ) {
		 		
		try {
			
			//there should be only one contact under this name on inout bound
			String selectionClause = "display_name = ? AND account_name=? AND account_type=?" ;
			String selectionArgs[] = { displayName ,AppState.appAccountName,AppState.appAccountType };
			Cursor c = aContactResolver.query( RawContacts.CONTENT_URI, null,selectionClause, selectionArgs, null );

		    if ( c!=null && c.moveToFirst()) {
		    	//update data set with same number and new label
		   	String rawContactId = c.getString(c.getColumnIndex( RawContacts._ID)); 			
		   	
	    	// The number match is exact string equality on the stored form, so a differently
	    	// formatted copy of the same number is not found.
	    	String selection  = Phone.RAW_CONTACT_ID + " = ? AND "+ Phone.NUMBER + "=?" ;
	    	String newselectionArgs[] = { rawContactId,phoneNumber};
	    	Cursor cursor = aContactResolver.query( Phone.CONTENT_URI,null,selection, newselectionArgs, null);
    		
    		if ( cursor!=null && cursor.moveToFirst() ) {

    			String dataId = cursor.getString( cursor.getColumnIndex("_ID"));
    	        ArrayList <ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    	        
    	        ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
    	        .withSelection(ContactsContract.Data._ID + " = ?", new String[] {dataId})
    	        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType )

    	        .withValue(ContactsContract.CommonDataKinds.Phone.LABEL, label )
    	        .build());
    	        aContactResolver.applyBatch(ContactsContract.AUTHORITY, ops);
    			
    		} 
    		if ( cursor!=null ) {
    			cursor.close();
    		}
		    }
		    if ( c!=null ) {
		    	c.close();
		    }
		   	
		} catch (Exception e) {
			AppState.storage.debugLog(e.toString());
			AppState.storage.logError(e, e.getMessage());
		}
	}
	
	/**
	 * Maps each indexed contact's name-file text to its id and returns the id for name, or the
	 * empty string when the name is absent or an error occurs. Every call reads every name file.
	 * Names are compared exactly, and when two contacts share a name the later id in the index
	 * wins because put overwrites.
	 */
	public String findContactIndex(String name) {
		
		String indexString="";
		try{

		HashMap<String,String> contactIndexNameList = new HashMap<String,String>();
		
		String contactIndexString = AppState.storage.readFileFromFolder("contactIndex.txt",AppState.databaseName);
		String contactIndex[] = contactIndexString.split(",");
		
		for(int i = 0; i < contactIndex.length; i++ ) {
			
			String contactString = AppState.storage.readFileFromFolder("contact"+contactIndex[i]+".txt",AppState.databaseName);
			
			// Contacts whose name file is empty or missing are left out of the map.
			if ( contactString.length() > 0 ) {
				contactIndexNameList.put( contactString, contactIndex[i] );
			}
		}
		
		if ( contactIndexNameList.containsKey(name)) {
			
			indexString = contactIndexNameList.get( name);
		}
		
		}catch (Exception e) {
			
			logError(e, "");
		}
		return indexString;

	}
	

	/**
	 * Returns the id of the contact holding number in field 2 of one of its records, or the empty
	 * string. Numbers are compared exactly, and records marked deleted count too. If several
	 * contacts hold the number, the one later in the index wins. A file that cannot be read comes
	 * back as empty text rather than an exception.
	 */
	public String findContactIdByNumber(String number) {
		HashMap<String,String> contactIndexNameList = new HashMap<String,String>();
		HashMap<String,String> contactIndexNumberList = new HashMap<String,String>();
		String contactId = "";	
		
		String contactIndexString = AppState.storage.readFileFromFolder("contactIndex.txt",AppState.databaseName);
		String contactIndex[] = contactIndexString.split(",");
		
		for(int i = 0; i < contactIndex.length; i++ ) {
			
			String contactString = AppState.storage.readFileFromFolder("contact"+contactIndex[i]+".txt",AppState.databaseName);
			String contactDetailsString = AppState.storage.readFileFromFolder("contactDetails"+contactIndex[i]+".txt",AppState.databaseName);
			
			if ( contactString.length() > 0 ) {
				contactIndexNameList.put( contactString, contactIndex[i] );
			}
			
			// enter key as number and details as value
					
			String detailsArray[] = contactDetailsString.split(";");
			for( int j = 0; j < detailsArray.length; j++){
				String singleDetailsArray[] = detailsArray[j].split(",");
				// Records with fewer than four fields are skipped, such as the single empty piece
				// that splitting an empty file gives.
				if (singleDetailsArray.length < 4) continue;
				String phoneNumber = singleDetailsArray[2];
				contactIndexNumberList.put(phoneNumber, contactIndex[i]);
			}		
		}		
		
		if ( contactIndexNumberList.containsKey(number)) {
			
			contactId = contactIndexNumberList.get( number );
		}	
		return contactId;
	}
	/**
	 * Deletes every file directly under contactSync whose name contains logDebug, the prefix the
	 * constructor gives debug log names. Does nothing when storage is not mounted, and a null
	 * listing throws into the empty catch.
	 */
	public void deleteLogFiles(){
		
		if (isStorageMounted()) {
			try{
				File folder = getSyncDirectory("contactSync");
			
				File[] fileArray = folder.listFiles();
		    	for( int i = 0; i < fileArray.length; i++){
		    		
		    		if ( fileArray[i].getName().contains("logDebug"))
		    			fileArray[i].delete();
		    	}
		    	
	    	} catch (Exception e) {
	    	}
		}	
	}
	
	/**
	 * Deletes the entries of contactSync/folderName one level deep. File.delete fails on a
	 * non-empty subfolder, and such failures are not reported.
	 */
	public void deleteFilesInFolder(String folderName){
		
		if (isStorageMounted()) {
			try{
			File folder = getSyncDirectory("contactSync/"+folderName);
			
			File[] fileArray = folder.listFiles();
	    	for( int i = 0; i < fileArray.length; i++){
	    		
	    		fileArray[i].delete();
	    	}
	    	
    	} catch (Exception e) {
    	}
		}
	}
	
	/**
	 * While busyFlag is set, returns true when at least one ten-field record has field 5 equal to
	 * 0 or 1 and fields 6, 7 and 8 parse as longs. Records with any other field count are skipped.
	 * A parse error is logged and returns the result reached so far, so a later bad record does
	 * not undo an earlier pass. With busyFlag clear, every input passes.
	 */
	public boolean passesRuleCheck(String details) {
		Boolean status = false;
		if (AppState.busyFlag) {
			
				try {
				
					String detailsArray[] = details.split(";");
					for( int j = 0; j < detailsArray.length; j++){
					String singleDetailsArray[] = detailsArray[j].split(",");
			
					if (singleDetailsArray.length == 10) {
						
						String inoutbound = singleDetailsArray[5];
						String timeOfCall = singleDetailsArray[6];
						String timeOfSms = singleDetailsArray[7];
						String id = singleDetailsArray[8];
					
						// Field 5 must parse as an int: "0" passes, while "2" parses but fails the
						// range test below, and "x" throws.
						Integer numericTime = Integer.valueOf(inoutbound);
						Long numericTimeOfCall = Long.valueOf(timeOfCall);
						Long numericSmsTime = Long.valueOf(timeOfSms);
						Long numericId = Long.valueOf(id);
			
							if((numericTime == 0) || ( numericTime == 1 )) {
								status = true;
							}				
					}
				} 
			} catch (Exception e) {
				
			AppState.storage.logError( e,"contactDetailsRuleCheck");
			}
		} else {
			status = true;
		}
		return status;
	}	
	
	/**
	 * Creates a raw contact in the given account, plus a name row and a phone row, in one
	 * applyBatch call. The data inserts use back-reference 0, which resolves to the id returned by
	 * the first insert, so the raw contact insert must stay first in ops.
	 */
	public void createRawContactOnDevice( String accountType, String accountName, String accountDisplayName, String phoneNumber, String label, String phoneType, ContentResolver aContactResolver ) {
	        
			try {
			ArrayList <ContentProviderOperation> ops = new ArrayList <ContentProviderOperation>();
			   ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
			     .withValue(RawContacts.ACCOUNT_TYPE, accountType)
			     .withValue(RawContacts.ACCOUNT_NAME, accountName).build());
			   
			//update name here
			   ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
			     .withValueBackReference(Data.RAW_CONTACT_ID,0)
			     .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
			     .withValue(StructuredName.DISPLAY_NAME, accountDisplayName).build());
			   
			   ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
						.withValueBackReference(Data.RAW_CONTACT_ID,0)
						.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, phoneNumber)
						.withValue(Phone.TYPE, phoneType)
						.withValue(Phone.LABEL, label)
						.build());
						aContactResolver.applyBatch(ContactsContract.AUTHORITY, ops);				
						
		}	
		  catch (Exception e) {
			  AppState.storage.debugLog(e.toString());
			  AppState.storage.logError(e,e.getMessage());
		  }
	}
	
	/**
	 * Creates a new database contact named contactName from ten tokens when no contact has that
	 * name. The number is normalized and written back to aNumberTokens[2], and an empty id token
	 * becomes -1 in the array too. A fresh id from newContactId replaces field 8 before the
	 * details are saved. Returns false when the name exists, the record fails passesRuleCheck, or
	 * an exception occurs.
	 */
	public Boolean createContactInAppDb( String contactName, String[] aNumberTokens) {
		
		Boolean status = true;

		try{
			String contactIndex = findContactIndex(contactName);
			if ( contactIndex.length() == 0 ){
		
				
				String cm = aNumberTokens[0];
				String cn = aNumberTokens[1];
				String no = aNumberTokens[2];
				String type = aNumberTokens[3];
				String datetime = aNumberTokens[4];
				String dateTimeString = aNumberTokens[5];
				String direction = aNumberTokens[6];
				String count = aNumberTokens[7];
				String id = aNumberTokens[8];
				String countrycode = aNumberTokens[9];
				
				// Setting -1 keeps field 8 numeric, so passesRuleCheck can parse it.
				if (id.length() < 1) { id="-1"; aNumberTokens[8] = id;}
				no = normalizePhoneNumber("",no) ;
				aNumberTokens[2] = no;
				
				String contactDetailsString = cm + "," + cn + "," + no + "," + type + "," + datetime + "," + dateTimeString + "," + direction + "," + count  + "," +id + "," + countrycode + ";";
				// The id is taken before the check, so a failed check just leaves that id unused.
				String currentTm = newContactId();
				
				if (AppState.storage.passesRuleCheck(contactDetailsString)){
					 // Writes the name file first, then the details with field 8 set to the new
					 // id, then the index. The record was built with the normalized number, so
					 // replaceDetailField finds it.
					 AppState.storage.writeFileInFolder(contactName, "contact"+currentTm+".txt", AppState.databaseName);
					 contactDetailsString = AppState.storage.replaceDetailField(contactDetailsString,no,8,currentTm);
					 AppState.storage.writeFileInFolder(contactDetailsString, "contactDetails"+currentTm+".txt",AppState.databaseName);
					 
					 String contactIndexString = AppState.storage.readFileFromFolder("contactIndex.txt",AppState.databaseName);
					    
					 // Examples: an empty index gives "333", "111" gives "111,333", and "111,"
					 // also gives "111,333".
					 String newContactIndexString = currentTm;
					 if ( contactIndexString.length() > 0 ) {
						 // removeEmptyIndexEntries leaves a trailing comma, which must not give an empty id.
						 newContactIndexString = (contactIndexString.endsWith(",") ? contactIndexString : contactIndexString + ",") + currentTm;
					 }
				 
					 AppState.storage.writeFileInFolder(newContactIndexString, "contactIndex.txt", AppState.databaseName);
				} else {
					status = false;
					AppState.storage.debugLog("contactDetailsRuleCheckFailed createContactAppDatabase");
					AppState.storage.debugLog("name-" + contactName);
					AppState.storage.debugLog("details" + contactDetailsString);
				}
			} else {
				status = false;
				AppState.storage.debugLog("name already exist createContactAppDatabase");
				AppState.storage.debugLog("name-" + contactName);
				AppState.storage.debugLog("details-" + aNumberTokens.toString());
			}
	    } catch(Exception e) {	
	    	status = false;
	    	logError( e , "");
	     }
	return status;	
	}
	
	
	/**
	 * Deletes one row from the Data table by its _ID in a one-operation batch. Failures are
	 * logged, not thrown.
	 */
	public void deleteDataById( String id, ContentResolver aContactResolver ) {
		
        ArrayList <ContentProviderOperation> ops = new ArrayList <ContentProviderOperation>();
        String  selection = ContactsContract.Data._ID +"=?";
        String selectionArgs[] = {id};
        
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(selection, selectionArgs)
                .build());
         try {
        	 aContactResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        
         }
        catch (Exception e) {
			 AppState.storage.debugLog(e.toString());
			 AppState.storage.logError(e,e.getMessage());
		  }
	}
	
	/**
	 * Deletes one raw contact row by its _ID in the same way; failures are logged.
	 */
	public void deleteRawContact( String rawContactId, ContentResolver aContactResolver ) {
		
        ArrayList <ContentProviderOperation> ops = new ArrayList <ContentProviderOperation>();
        String  selection = ContactsContract.RawContacts._ID +"=?";
        String selectionArgs[] = { rawContactId };
        
        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection(selection, selectionArgs)
                .build());
         try {
        	 aContactResolver.applyBatch(ContactsContract.AUTHORITY, ops);
        
         }
        catch (Exception e) {
			 AppState.storage.debugLog(e.toString());
			 AppState.storage.logError(e,e.getMessage());
		  }
	}
	
	/**
	 * Lists contactSync/fullDirectoryPath and deletes the entry named exactly filePath. A missing
	 * file is a no-op.
	 */
	public void deleteFileFromDirectory(String filePath,String fullDirectoryPath ) {
		
		if (isStorageMounted()) {
			try{
				File folder = getSyncDirectory("contactSync/"+fullDirectoryPath);
			
				File[] fileArray = folder.listFiles();
	    	for( int i = 0; i < fileArray.length; i++){
	    		
	    		if( fileArray[i].getName().compareTo(filePath) == 0  )
	    			fileArray[i].delete();
	    	}
			}catch ( Exception e ) {
				logError(e ,"deleteFileFromDirectory");
			}
		}
	}

	/**
	 * Marks each record whose number equals number by setting field 5 to 1. The record stays in
	 * place, so restoreNumber can set it back to 0. The whole details file is rewritten, then the
	 * deleted lists are rebuilt. A record with fewer than three fields, or a matching one with
	 * fewer than ten, throws and is logged before anything is written.
	 */
	public void deleteNumber(String contactId,String number ) {
		
		try {
			String contactString = AppState.storage.readFileFromFolder("contact"+contactId+".txt",AppState.databaseName);
							
			String contactDetailsString =  AppState.storage.readFileFromFolder( "contactDetails"+contactId +".txt",AppState.databaseName );
					
			String details[] = contactDetailsString.split(";");
			StringBuilder detailsStringBuffer = new StringBuilder();

			for( int i=0;i < details.length; i++ ){
				String array[]= details[i].split(",");

				//skip both + and - numbers to delete
				if ( array[2].compareTo( number )  != 0 ) {
					detailsStringBuffer.append(details[i]);
					detailsStringBuffer.append( ";");
				}	else {
					//mark this as being deleted
					array[5] = "1";
					detailsStringBuffer.append( array[0]+","+array[1]+","+array[2] +","+ array[3] +","+array[4]+","+array[5]+","+array[6]+","+array[7]+","+array[8]+","+array[9]+";" );
				}
			}
			AppState.storage.writeFileInFolder( detailsStringBuffer.toString(), "contactDetails"+contactId+".txt" , AppState.databaseName);	

			// Rebuilds AppState.deletedContactIds and AppState.fullyDeletedContactIds so they
			// reflect the new deleted flag.
			listDeletedContacts();
				
		}catch ( Exception e ) {
			logError(e, "deleteNumber");
		}
	}
	
	
	/**
	 * Removes number from the device. For every contact, each raw contact's phone rows of the app
	 * account are scanned, and rows whose number exactly equals number are deleted by data id. A
	 * raw contact of the app account is also deleted when no other app-account number remains on
	 * it. Numbers of other accounts are never touched. Runs only with WRITE_CONTACTS granted;
	 * errors end the scan and are logged.
	 */
	public void deleteAppContacts(String number, ContentResolver cr) {
		try{
			
			// AppState.writeContactsPermission caches the WRITE_CONTACTS permission result. Once it
			// holds PERMISSION_GRANTED the permission is not checked again.
			if (AppState.writeContactsPermission != PackageManager.PERMISSION_GRANTED) {
				AppState.writeContactsPermission = ContextCompat
		                .checkSelfPermission(AppState.appContext, android.Manifest.permission.WRITE_CONTACTS);
			}
			
			if (AppState.writeContactsPermission == PackageManager.PERMISSION_GRANTED) {
		    	Uri inOutBoundUri = ContactsContract.Contacts.CONTENT_URI;
		    	Uri rawContactUri = ContactsContract.RawContacts.CONTENT_URI;
		    	Uri inOutBoundDataUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		    	ArrayList<String> arrayList = new ArrayList<String>();
		    	
	            Cursor cur = cr.query(inOutBoundUri, null, null, null, null);
		            if (cur.getCount() > 0) {
		                while ( cur.moveToNext() ) {
		                
		                	String contactId =  cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
		                	
		                	String srawSelection = ContactsContract.RawContacts.CONTACT_ID + " = ?";
		                	Cursor srawcontact = cr.query(rawContactUri,null, srawSelection ,new String[] { contactId }, null);
		                	
		                	String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		                	String sanitizedDisplayName = sanitizeDisplayName(contactId,displayName);

		        	//find the raw contact that holds the number
		        	while(srawcontact.moveToNext()){
		            String rawId = srawcontact.getString(srawcontact.getColumnIndex("_id"));
		            String srawAccountName = srawcontact.getString(srawcontact.getColumnIndex("account_name"));
		            String srawaccountType = srawcontact.getString(srawcontact.getColumnIndex("account_type"));
		            		//assume we do not find it then
		                    int foundOurEntry = 0;
	      	        	
	      	        	String srawSelectionPhone = Phone.RAW_CONTACT_ID  + " = ?";	
		        		// Phone rows are fetched per raw contact, and the account name and type
		        		// are read from each phone row.
		        		Cursor phones = cr.query(inOutBoundDataUri,null, srawSelectionPhone ,new String[] { rawId }, null);
	      	        	// clearRawId turns false as soon as another app-account number is seen on
	      	        	// this raw contact, which keeps the raw contact.
	      	        	boolean clearRawId = true;
	      	        		if ( phones!=null ) {
      		                		while (phones.moveToNext()) {
      		                			
      		                    	String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
      		                    	String dataId = phones.getString(phones.getColumnIndex( ContactsContract.CommonDataKinds.Phone._ID));
      		                    	String phoneNumberAppAccountName = phones.getString(phones.getColumnIndex( ContactsContract.RawContacts.ACCOUNT_NAME));
	      	        				String phoneNumberAppAccountType = phones.getString(phones.getColumnIndex( ContactsContract.RawContacts.ACCOUNT_TYPE));
      		                    	//only numbers of the app account are deleted
      		                    	if (AppState.appAccountName.equalsIgnoreCase(phoneNumberAppAccountName) && AppState.appAccountType.equalsIgnoreCase(phoneNumberAppAccountType) ){
      		                    			
      	      	    		                if (phoneNumber.compareTo(number) == 0) {
      	      	    		                	deleteDataById(dataId, cr);
		                        		    	foundOurEntry = 1;
		                        		   }else {
		                        		    	clearRawId = false;
		                        		    }
      		                    	} 
      		                }
		                		phones.close();
      		    		}
		                
		                //remove raw id from the account
		               	if ( ( foundOurEntry  ==  1 ) && ( clearRawId ) && ( srawAccountName.equalsIgnoreCase( AppState.appAccountName)) && ( srawaccountType.equalsIgnoreCase(AppState.appAccountType)) ) {
							// Reached only when the number was found, no other app-account number
							// remains, and the raw contact itself belongs to the app account. The
							// account comparisons ignore case.
							deleteRawContact(rawId,cr);
		               	}
		               	// After a match, the remaining raw contacts of this contact are skipped,
		               	// but the outer loop still goes on to the next contact.
		               	if ( foundOurEntry  ==  1 ) {
		               		break;
		               	} 
		            }	
		            srawcontact.close();
		        }
	    	}
	            cur.close();
		}
				
		}
		catch ( Exception e) {
			logError( e, "");
		}
	}
	
	/**
	 * Writes three files under one millisecond stamp. log<ms>.txt gets errorTag and the exception
	 * text, and logDetails<ms>.txt gets the stack trace, both in AppState.errorsName.
	 * logIndex.txt, written to the folder named errors, gets the stamp put in front of the old
	 * index, so the newest comes first: "" becomes "200," and "100," becomes "200,100,".
	 */
	public void logError(Exception e,String errorTag) {
		
		final String tmStamp=String.valueOf( System.currentTimeMillis() );
		
    	writeFileInFolder( errorTag+e.toString(), "log"+tmStamp+".txt", AppState.errorsName);
    	PrintStream details = openLogWriter("logDetails"+tmStamp+".txt", AppState.errorsName);
    	e.printStackTrace(details);
    	details.close();

    	writeFileInFolder( tmStamp +","+readFileFromFolder("logIndex.txt",AppState.errorsName),"logIndex.txt","errors");
	}

	   
    /**
     * Returns dirName under the app's external files directory after a mkdir, which makes only the
     * last path level and does nothing if the folder exists. Every read, write and delete in this
     * class resolves its path through here, so each call also tries to create the folder.
     */
    public File getSyncDirectory(String dirName) {
    	Context context = AppState.appContext;
    	File file = context.getExternalFilesDir(null);
        File dir = new File(file, dirName);
        dir.mkdir();
        return dir;
    }

    /**
     * Returns the last details record whose number equals number, or the empty string when none
     * matches or an error occurs. A record with fewer than three fields throws, which is logged.
     */
    public String getContactDetail(String contactId,String number ) {
    	String returnString  = "";
		try {
			String contactString = AppState.storage.readFileFromFolder( "contact"+contactId+".txt",AppState.databaseName);
					
			String contactDetailsString =  AppState.storage.readFileFromFolder( "contactDetails"+contactId+".txt",AppState.databaseName);
			
			String details[] = contactDetailsString.split(";");

			for( int i=0;i < details.length; i++ ){
				String array[] = details[i].split(",");

				if ( array[2].compareTo( number )  == 0 ) {
					returnString = details[i];
				}
			}		
		}catch ( Exception e ) {
			logError(e,"");
		}
		return returnString;
	}
    /**
     * Opens a new PrintStream on contactSync/path/fileName, replacing any earlier file. Returns
     * null when storage is not mounted or the file cannot be opened.
     */
    public PrintStream openLogWriter(String fileName,String path ) {
    	if (!isStorageMounted()) {
            return null;
    	}
        try {
            PrintStream ps  =  new PrintStream( new FileOutputStream( getSyncDirectory("contactSync/" + path).getAbsolutePath() + "/"+  fileName) );  
            return ps;
        }catch (Exception e) {
            return null;
        }
    }
 
    /**
     * Appends a line to the current debug log, only while busyFlag is set. It reads the whole file
     * and writes it back with a newline and the message, so each call costs time in proportion to
     * the log size. A missing file reads as empty, so the first message starts with a newline.
     */
    public void debugLog(String message) {
    	if (AppState.busyFlag) {
    	String file = AppState.logText;
    	writeFile(readFile(file) + "\n" + message, file);
    	}
    }
    
   /**
    * True only in the fully mounted state; MEDIA_MOUNTED_READ_ONLY and all other states count as
    * unavailable.
    */
   public boolean isStorageMounted(){
        return Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0;
    }		
		
   /**
    * Rebuilds AppState.deletedContactIds and fullyDeletedContactIds by reading field 5 of every
    * record in each contact that passes passesRuleCheck. Contacts that fail the check are logged
    * and left out of both lists. Both lists are cleared first, so repeat calls do not duplicate
    * ids. deletedListsBuilt is set only when the scan finishes; an exception, such as a record
    * with fewer than six fields, leaves the lists partly filled and the flag as it was.
    */
   public void listDeletedContacts() {

		try {
			
			HashMap<String,String> deletedNumbers = new HashMap<String,String>();
			AppState.deletedContactIds.clear();
			AppState.fullyDeletedContactIds.clear();	
			
			
			String contactIndexString =  AppState.storage.readFileFromFolder("contactIndex.txt",AppState.databaseName);

    		// An empty index is not scanned, and both name lists are then left empty.
    		if ( contactIndexString.length() > 2 ) {
    			
    			String contactIndex[] = contactIndexString.split(",");
    			
    			for(int i = 0; i < contactIndex.length; i++ ) {
						
				String contactString =  AppState.storage.readFileFromFolder("contact"+contactIndex[i]+".txt",AppState.databaseName);	
				String contactDetailsString = AppState.storage.readFileFromFolder("contactDetails"+contactIndex[i]+".txt",AppState.databaseName);
				
				if ( passesRuleCheck(contactDetailsString) ){
				
					String detailsArray[] = contactDetailsString.split(";");
					boolean foundOne =  false;
					// foundAll starts true and turns false on any record not marked 1. Flags 1,1
					// put the id in both lists, flags 1,0 put it in deletedContactIds only, and
					// flags 0,0 put it in neither.
					boolean foundAll = true;
					for( int j = 0; j < detailsArray.length; j++ ) {
						
						String singleDetailsArray[] = detailsArray[j].split(",");
						
						if ( singleDetailsArray[5].compareTo("1") == 0 ) {
							deletedNumbers.put( singleDetailsArray[2],contactIndex[i]);
							foundOne = true;				
						} else {
							foundAll = false;
						}
					}	
						
						// A contact whose numbers are all deleted is added to both lists. A
						// contact with only some numbers deleted is added only to deletedContactIds.
						if ( foundAll == true ){	
							AppState.fullyDeletedContactIds.add(contactIndex[i]);
						}
						if ( foundOne == true ){
							AppState.deletedContactIds.add(contactIndex[i]);
						}
					} else {
						
						debugLog("ruleCheckFailed listDeletedContacts" + "\n" + contactDetailsString);
					}
				}
			}
    		AppState.deletedListsBuilt = true;
		}	catch( Exception e ) {
			AppState.storage.logError(e,"list DeletedContacts ");
		}
}				
   
   /**
    * Replaces the stored record for a number of an existing contact. The number is normalized and
    * written back to aNumberTokens[2], and field 8 is set to the contact's id. The old record with
    * the same number is swapped for the new one, and other records keep their order. If no old
    * record has that number, the file is rewritten unchanged. Returns false when the name is not
    * found, the new record fails passesRuleCheck, or an exception occurs.
    */
   public Boolean updateContactInAppDb( String contactName, String[] aNumberTokens) {
		
	   Boolean status = true;

	   try{
		   String contactIndex = findContactIndex(contactName);

		   if ( contactIndex.length() > 0 ){


			   String cm = aNumberTokens[0];
			   String cn = aNumberTokens[1];
			   String no = aNumberTokens[2];
			   String type = aNumberTokens[3];
			   String datetime = aNumberTokens[4];
			   String dateTimeString = aNumberTokens[5];
			   String direction = aNumberTokens[6];
			   String count = aNumberTokens[7];
			   String id = aNumberTokens[8];
			   String countrycode = aNumberTokens[9];

			   no = normalizePhoneNumber("",no) ;
			   aNumberTokens[2] = no;

			   String contactDetailsString = cm + "," + cn + "," + no + "," + type + "," + datetime + "," + dateTimeString + "," + direction + "," + count  + "," +id + "," + countrycode + ";";

			   if (AppState.storage.passesRuleCheck(contactDetailsString)){

				   contactDetailsString = AppState.storage.replaceDetailField(contactDetailsString,no,8,contactIndex);

				   //replace the stored line of this number with the new details
				   String newContactDetails = "";
				   String oldContactDetailsString = readFileFromFolder("contactDetails"+contactIndex+".txt", AppState.databaseName);
				   String oldDetailsArray[] = oldContactDetailsString.split(";");
				   StringBuilder sb = new StringBuilder();
				   for (int i = 0; i < oldDetailsArray.length; i++){

					   String singleDetailsArray[] = oldDetailsArray[i].split(",");
					   // An old record with fewer than three fields throws, which is logged and
					   // leaves the file as it was.
					   String number = singleDetailsArray[2];
					   if ( number.compareTo(no) == 0) {
						   newContactDetails = contactDetailsString;
					   } else {
						   newContactDetails = oldDetailsArray[i] + ";";
					   }
					   sb.append(newContactDetails);
				   }
				   AppState.storage.writeFileInFolder( sb.toString(),"contactDetails"+contactIndex+".txt", AppState.databaseName);
			   } else {
				   status = false;
				   AppState.storage.debugLog("contactDetailsRuleCheckFailed createContactAppDatabase");
				   AppState.storage.debugLog("name-" + contactName);
				   AppState.storage.debugLog("details" + contactDetailsString);
			   }
		   } else {
			   status = false;
			   AppState.storage.debugLog("name already exist createContactAppDatabase");
			   AppState.storage.debugLog("name-" + contactName);
			   AppState.storage.debugLog("details-" + aNumberTokens.toString());
		   }
	   } catch(Exception e) {
		   status = false;
		   logError( e , "");
	   }
	   return status;
   }


   /**
    * Reads a file directly under contactSync and returns its text in the default charset. A
    * missing or unreadable file gives the empty string, or whatever was read before the error.
    */
   public String readFile(String filePathName){

        ByteArrayOutputStream sb = new ByteArrayOutputStream();

        try {

            FileInputStream finSpoolFile = new FileInputStream( getSyncDirectory("contactSync").getAbsolutePath() + "/" + filePathName);
            int returnStatus = -1;

            // Loops until read returns -1 at end of file; a FileInputStream read into a non-empty
            // buffer does not return 0 before the end.
            do {
                byte[] buffer = new byte[1024];
                returnStatus = finSpoolFile.read(buffer, 0, buffer.length);
                if( returnStatus > 0 ) {
                    sb.write(buffer, 0, returnStatus);
                }
            }
            while (returnStatus > 0);

            finSpoolFile.close();
        }
        catch(Exception e) {
        }


        String fileString = sb.toString();
        return fileString;
    }

    /**
     * Same as readFile, but for contactSync/folderPath. Callers rely on the empty-string result
     * for absent files; an absent contactIndex.txt, for example, reads as an empty index.
     */
    public String readFileFromFolder(String filePath,String folderPath){
        ByteArrayOutputStream sb = new ByteArrayOutputStream();

        try {

            FileInputStream finSpoolFile = new FileInputStream( getSyncDirectory("contactSync/"+folderPath).getAbsolutePath() + "/" + filePath);
            int returnStatus = -1;

            do {
                byte[] buffer = new byte[1024];
                // Reads in 1024-byte chunks until read returns -1. The whole file is decoded to
                // text at the end with the default charset.
                returnStatus = finSpoolFile.read(buffer, 0, buffer.length);
                if( returnStatus > 0 ) {
                    sb.write(buffer, 0, returnStatus);
                }
            }
            while (returnStatus > 0);

            finSpoolFile.close();
        }
        catch(Exception e) {
        }


        String fileString = sb.toString();
        return fileString;
    }

}
