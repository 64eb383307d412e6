/*
 * Record of a matched device contact: its contact and raw contact ids, display name, lookup key
 * and phone number. There are no setters, so values come only from the five-argument constructor.
 * The empty constructor leaves the ids at 0 and the strings null. ContactApi lookups return this
 * type, and Item.getContacts holds a list of it.
 */
package com.calldorado.search.data_models;

import java.io.Serializable;

public class Contact implements Serializable {

    private int contactId;
    private int rawContactId;
    private String displayName;
    private String lookupKey;
    private String phoneNumber;

    public Contact() {

    }

    public Contact(int contactId, int rawContactId, String displayName, String lookupKey, String phoneNumber) {
        this.contactId = contactId;
        this.rawContactId = rawContactId;
        this.displayName = displayName;
        this.lookupKey = lookupKey;
        this.phoneNumber = phoneNumber;
    }

    public int getContactId() {
        return contactId;
    }

    public int getRawContactId() {
        return rawContactId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

}
