/*
 * Plain holder for one contact entry's name, number, label and label type.
 */
package com.elleno.contactsync;

public class ContactDetailRecord {

    public String name;
    public String number;
    public String label;
    public String labelType;

}
