package com.elleno.contactsync;

/**
 * A plain holder with public fields and no validation. Each field stays null until assigned.
 */
public class ContactDetailRecord {

    public String recordId;
    public String recordName;
    public String recordNumber;
    public String recordLabel;

}
