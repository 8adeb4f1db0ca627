/*
 * Builds the help screen text as two parallel lists, where the title at each index belongs with
 * the description at the same index. The constructor fills both lists in a fixed order, adding
 * each title immediately followed by its description, so any new entry must add to both lists to
 * keep the indexes aligned. Only the version entry is computed; every other description is a
 * literal.
 */
package com.elleno.contactsync;

import java.util.ArrayList;

public class HelpContent {

    public ArrayList<String> titles = new ArrayList<String>();
    public ArrayList<String> descriptions = new ArrayList<String>();

    public HelpContent(){

        // First entry is a back item with an empty description, so the real help topics start at
        // index 1.
        titles.add("back");
        descriptions.add("");

        // Version text is built from AppState.versionDate when the object is created, so changing
        // that field changes this entry.
        titles.add("versionInfo");
        descriptions.add("version-"+ AppState.versionDate);

        titles.add("getStarted");
        descriptions.add("go to datahandler and click syncContacts.wait for the operation to finish.now click show contacts");
        // States that syncing is manual and must run before export so that numbers added on the
        // device are included.
        titles.add("auto Sync");
        descriptions.add("auto sync is not enabled. User need to go to datahandler and click syncContacts.If new numbers are added to device,you should syncto update the app.However if you added or edited or deleted through App you dont need to sync.sync before exporting to ensure all contacts are included in the exported list");


        // Summarises the rules the app keeps: unique names and numbers, plus recorded deletions,
        // renames and label changes that carry over through export and import.
        titles.add("The functionalities provided by app");
        descriptions.add("no duplicate names,no duplicate numbers,keep record of number deletion through App,keep record of name change through App,keep record of label change through app. Any of these changes on one device will get applied on any other device on export import");


        titles.add("my contacts on device before installing the app");
        descriptions.add("App will make no changes to existing contacts.changes made by you on the app will reflect on showContacts in the App.Also all the contacts displayed on showContacts will also be added to device with accountName contactSyncApp.It means your contacts belonging to email account or from any other App account will not be changed in any way by this App");

        titles.add("AddContacts");
        descriptions.add("you can add contact on device through any app or through factory provided contacts app  and it will be added to ContactSyncApp on next sync.also you have the option to add contacts directly from ContactSyncApp");

        titles.add("EditContacts");
        descriptions.add("If you edit a contact though ContactSyncApp it will be remembered by app and app will do the same editing on ContactSync app on any other device automatically when contacts are imported. ");

        titles.add("DeleteContacts");
        descriptions.add("If you delete contact through app it will be remembered by app and the app wont add this number again and it will be deleted on ContactsApp on all other devices where data is imported.Also you have the option of to review deleted contacts and remove a contact from deleted list if required");

        // Duplicate numbers are rejected, while duplicate names are merged into one contact
        // holding every number.
        titles.add("unique names and numbers");
        descriptions.add("device contcts will remain as they were before.App contacts will have unique names and unique numbers.Any duplicate number will be rejected by the App.In case of duplicate name App will merge the data.It means App will add all numbers to one contactName");

        // Worked case of two people sharing one name ending up merged, with renaming as the way to
        // split them.
        titles.add("two different persons added with same name on device");
        descriptions.add("A has number +919876543210 on device and a second contact A has  number +919876543211 on device, and they are different personsAndroid allows adding duplicate names .In this case App will not be able to recognise that they are different persons.App will add both numbers on same name.It means App will have a contact A with numbers +919876543210 and +919876543211.In this case edit the contact on App and remane both or one of the numbers e.g. remname +919876543210 to A Delhi and other numberto A Mumbai. second option is rename the contacts on your device before you import them to App");

        // Three spellings of one number are treated as the same and stored in the international
        // form.
        titles.add("+919876543210,9876543210,09876543210 are present on device");
        descriptions.add("App will recognise that all they are same and add them as +919876543210");

        // When both devices changed the same number, import keeps the most recent change.
        titles.add("App is installed on two devices and you changed the name or label of a number on one device");
        descriptions.add("when you import to second device app will recognise the latest change and  apply the same change on second device also.In case you changed on both devices app will keep the latest change");

        // Step-by-step export, copy and import between two devices, then the reverse, so both end
        // with the union of their contacts.
        titles.add("exportImportContacts");
        descriptions.add("click exportContacts and wait for export to finish.>>save the file to Document or Download folder or anywhere else on your device. Copy file contactSync.txt to your computer.Now connect the second device to your computer via usband paste the file contactSync.txt to Document or Download folder on the device.now click import button and select the file contactSync.txt you copied from previous device and wait for the task to finish.at this point second device will have all the contacts of the two devices.If you want the same on first device as well,click export on second deviceand copy the exported contactSync.txt to  first device and import on first deviceat this point both devices have all the numbers of two. keep the latest contactSync.txt file safe as it contains all your data ");

        // Describes the exported file as a full backup that can restore all contacts on a new
        // device.
        titles.add("contactSync.txt");
        descriptions.add("click export and wait for operation to finish. Now  save the file to Document or Download folder or anywhere else on your device .this file holds all contacts keep it safe and updated by exporting and copyong the file to a secure locationon your computer or google drive. If you want all the numbers on a new device just install the app and copy tis file toimport folder and click import and all your contacts are back.");

        // The last two entries give the short button instructions for import and export.
        titles.add("importContacts");
        descriptions.add("click IMPORTCONTACTS button and select the file to be imported");

        titles.add("exportContacts");
        descriptions.add("click EXPORTCONTACTS button and save the exported file");

    }
}
