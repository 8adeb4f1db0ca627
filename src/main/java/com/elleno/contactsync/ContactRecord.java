package com.elleno.contactsync;

/**
 * A plain holder with public fields and no checks. Every field starts as null.
 */
public class ContactRecord {

    public String identifier;
    public String displayName;
    public String phoneNumber;
    public String label;


}
