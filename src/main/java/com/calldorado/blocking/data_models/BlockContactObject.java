/*
 * Holds one contact's name, number, contact id and blocked flag; only the blocked flag can change
 * after construction, and the no-argument constructor leaves all three strings null and the flag
 * false.
 */
package com.calldorado.blocking.data_models;

public class BlockContactObject {
    private String name;
    private String contactId;
    private String number;
    private boolean blocked = false;

    public BlockContactObject(){

    }
    /**
     * The parameter order is name, number, contactId, which differs from the field order, so
     * callers must pass the number second.
     */
    public BlockContactObject(String name, String number, String contactId, boolean isBlocked){
        this.contactId = contactId;
        this.name = name;
        this.number = number;
        this.blocked = isBlocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String getName() {
        return name;
    }

    public String getContactId() {
        return contactId;
    }

    public String getNumber() {
        return number;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
