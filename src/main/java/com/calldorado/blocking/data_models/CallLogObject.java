/*
 * Represents a call log entry by name and number, with a flagged value that starts false and has
 * no setter here. Equality and hashing use only the number, so two entries with the same number
 * and different names count as one in a HashSet, while NAME_ORDER sorts by name.
 */
package com.calldorado.blocking.data_models;

import java.util.Comparator;

public class CallLogObject {

    private String name;
    private String number;

    private boolean flagged = false;

    public CallLogObject(String name, int type, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Compares upper-cased names, so "anna" and "Anna" give 0 and sort together whatever their
     * case.
     */
    public static Comparator<CallLogObject> NAME_ORDER = new Comparator<CallLogObject>() {
        public int compare(CallLogObject call1, CallLogObject call2) {
            return call1.getName().toUpperCase().compareTo(call2.getName().toUpperCase());
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CallLogObject) {
            CallLogObject param = (CallLogObject) obj;
            if (this.number.equals(param.number)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode()  {
        return number.hashCode();
    }
}
