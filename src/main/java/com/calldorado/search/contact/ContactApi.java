/*
 * Gives access to the device's contacts through one lazily created shared instance, which is
 * always a ContactApiSdk5. Subclasses implement lookups by phone number, saving and listing. This
 * base class adds matching helpers built on findPhone. find(Context, Item) walks an item's phones
 * and asks findPhone about each raw number until one matches. The instance also holds one Contact
 * and a flag that every caller of getApi shares. setContact and setHasContactBeenSet write them,
 * and getContact() and getHasContactBeenSet() read them back. That state is lost only when reset()
 * lets a new instance be built.
 */
package com.calldorado.search.contact;

import android.app.Activity;
import android.content.Context;

import app.core.Logger;

import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;

import java.util.List;

public abstract class ContactApi {
    private final static String TAG = "ContactApi";
    /**
     * Declared volatile so that the double-checked locking in getApi hands other threads a fully
     * built instance.
     */
    private static volatile ContactApi contactApi;
    private Contact contact = null;
    private boolean hasContactBeenSet = false;

    protected ContactApi() {
    }

    public static ContactApi getApi() {

        if (contactApi == null) {
            synchronized (ContactApi.class) {
                // This second null check inside the lock stops two threads that both saw null from
                // each building an instance.
                if (contactApi == null) {
                    contactApi = new ContactApiSdk5();
                }
            }
        }
        return contactApi;
    }

    public static void reset() {
        // The next getApi call builds a fresh ContactApiSdk5, which also drops the stored contact
        // and flag.
        contactApi = null;
    }

    public abstract String findPhone(Context ctx, String number);

    public abstract Contact getContactByPhone(Context ctx, String number);

    public abstract boolean save(Context context, Item contactItem);

    public abstract boolean saveWithPhoneEditor(Activity context, Item contactItem);

    public abstract boolean isPhoneOrGoogleContact(Context ctx, Contact contact);

    public abstract Item getContactItem(Context context, int rawContactId);

    public abstract List<Contact> getAllContacts(Context ctx);

    /**
     * Only returns true if a phone number can be found.
     *
     * @return true is a phone number is found, false if not
     */
    private boolean find(Context ctx, String number) {
        // Any non-null string from findPhone counts as a match, whatever it contains.
        return findPhone(ctx, number) != null;
    }

    /**
     * Returns true at the first phone whose raw number matches. A null or empty phone list returns
     * false. Phones parsed by Phone.fromJson keep rawNumber as "", so for them it is "" that gets
     * looked up.
     */
    public boolean find(Context ctx, Item cdoItem) {
        if (cdoItem.getPhones() != null) {
            for (Phone phone : cdoItem.getPhones()) {
                if (find(ctx, phone.getRawNumber())) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getName(Context ctx, String number) {
        // Returns whatever findPhone yields, which is null when nothing matches.
        return findPhone(ctx, number);
    }

    public Contact getContact(Context ctx, String number) {
        return getContactByPhone(ctx, number);
    }

    public void setContact(Contact contact, boolean val, String from) {
        Logger.logDebug(TAG, "contact is null=" + (contact == null) + ", hasContactBeenSet=" + val + ", from=" + from);
        // The flag is stored exactly as given, so a null contact can be marked as set. The from
        // argument only appears in the debug log.
        hasContactBeenSet = val;
        this.contact = contact;
    }

    public Contact getContact() {
        Logger.logDebug(TAG, "getContact: ");
        return contact;
    }

    public boolean getHasContactBeenSet() {
        Logger.logDebug(TAG, "getHasContactBeenSet()     hasContactBeenSet = " + hasContactBeenSet);
        return hasContactBeenSet;
    }

    public void setHasContactBeenSet(boolean val) {
        Logger.logDebug(TAG, "setHasContactBeenSet: current value= " + hasContactBeenSet + ", new value=" + val);
        hasContactBeenSet = val;
    }
}
