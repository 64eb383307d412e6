package com.calldorado.search.manual_search;

/**
 * A phone number handed to the manual-search API, as typed by the user or given by the host app.
 */
public class CDOPhoneNumber {
    private final String phoneNumber;

    public CDOPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
