/*
 * Plain mutable holder for a contact's name, number, label and label type, with no behaviour.
 */
package com.elleno.contactsync;

public class ContactRecord {

    public String name;
    public String number;
    public String label;
    public String labelType;


}
