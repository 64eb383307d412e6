package com.calldorado.search;

/**
 * Holds the details of one call or manual lookup. Every field is set once in the constructor and
 * only read afterwards.
 */
public class CallData {
    /**
     * The only constructor assigns every field, so these defaults never survive construction.
     */
    private String phone = "";
    private String formattedPhoneNumber = "";
    private String countryZipCode = "";
    private String contactViewName = "";

    private int type = 0;

    private int phoneState = 0;

    private boolean isSpam;
    private boolean isManualSearch;
    private boolean isCompletedCall;
    private boolean isBusiness;
    private boolean isIncoming;
    private boolean isInContacts;

    //@param phone the number to look up
    //@param formattedPhoneNumber Will be used if phone is empty
    //@param countryZipCode
    //@param type
    //@param isSpam is it marked as spam or not
    //@param isManualSearch is it a manual search? (User actively searches a phone number)
    //@param isCompletedCall is it a call search?
    //@param contactViewName does this phone exist as contact, this returns the name
    //@param isBusiness is this a business number or not
    //@param isIncoming is it incoming or not
    //@param isInContacts is the number in the user's contacts

    public CallData(String phone, String formattedPhoneNumber, int type, String countryZipCode, boolean isSpam, boolean isManualSearch, boolean isCompletedCall, String contactViewName, boolean isBusiness, boolean isIncoming, boolean isInContacts, int phoneState) {
        this.phone = phone;
        this.formattedPhoneNumber = formattedPhoneNumber;
        this.countryZipCode = countryZipCode;
        this.contactViewName = contactViewName;
        this.type = type;
        this.phoneState = phoneState;
        this.isSpam = isSpam;
        this.isManualSearch = isManualSearch;
        this.isCompletedCall = isCompletedCall;
        this.isBusiness = isBusiness;
        this.isIncoming = isIncoming;
        this.isInContacts = isInContacts;
    }

   // @return phone if it is non-empty, otherwise returns formattedPhoneNumber

    public String getPhone() {
        // phone must not be null, because length() is called on it. Only an empty phone falls back
        // to formattedPhoneNumber; a blank string of spaces is returned as is.
        if (phone.length() == 0) {
            return getFormattedPhoneNumber();
        }

        return phone;
    }

    public String getFormattedPhoneNumber() {
        return formattedPhoneNumber;
    }

    public String getCountryZipCode() {
        return countryZipCode;
    }

    public String getContactViewName() {
        return contactViewName;
    }

    public int getType() {
        return type;
    }

    public int getPhoneState() {
        return phoneState;
    }

    public boolean isSpam() {
        return isSpam;
    }

    public boolean isManualSearch() {
        return isManualSearch;
    }

    public boolean isCompletedCall() {
        return isCompletedCall;
    }

    public boolean isBusiness() {
        return isBusiness;
    }

    public boolean isIncoming() {
        return isIncoming;
    }

    public boolean isInContacts() {
        return isInContacts;
    }

    @Override
    public String toString() {
        return "CallData{" +
                "phone='" + phone + '\'' +
                ", formattedPhoneNumber='" + formattedPhoneNumber + '\'' +
                ", countryZipCode='" + countryZipCode + '\'' +
                ", contactViewName='" + contactViewName + '\'' +
                ", type=" + type +
                ", phoneState=" + phoneState +
                ", isSpam=" + isSpam +
                ", isManualSearch=" + isManualSearch +
                ", isCompletedCall=" + isCompletedCall +
                ", isBusiness=" + isBusiness +
                ", isIncoming=" + isIncoming +
                ", isInContacts=" + isInContacts +
                '}';
    }
}
