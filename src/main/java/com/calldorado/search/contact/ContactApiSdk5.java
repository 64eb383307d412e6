/*
 * Reads and writes device contacts through the Android Contacts provider, converting between
 * provider rows and the app's Item, Phone, Email, Url and Address models. Direct saving builds one
 * batch in which a new raw contact is inserted first and each data row back-references it; the
 * other save path prefills the system insert-contact screen instead. Both public save methods
 * first call findPhone on the item's first number and write nothing when a contact already matches
 * it. getContactItem reads the name row and then fills addresses, phones and emails on three
 * threads that all append to the same Item. getContactByPhone caches its result through setContact
 * and getContact inherited from ContactApi, and the phone type strings "private", "business" and
 * their "-mobile" and "-fax" variants are mapped to and from provider type constants by matching
 * tables.
 */
package com.calldorado.search.contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import app.core.Logger;
import core.LocalizedStrings;
import app.core.PermissionHelper;

import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Email;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.search.data_models.Url;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts-provider implementation of ContactApi that declares no instance fields besides the log
 * tag, so each call works only on its own cursors, operation lists and the Item or Contact passed
 * in.
 */
public class ContactApiSdk5 extends ContactApi {

    private static final String TAG = "ContactApiSdk5";

    /**
     * Builds and applies one batch that creates a local contact for the item. Operation 0 inserts
     * a raw contact with null account type and name, and every later operation uses a
     * back-reference to index 0 for its RAW_CONTACT_ID, so that insert must stay first in the
     * list. Passing null as the insert-values argument is what selects the back-reference branch
     * in every create helper.
     */
    private void saveItem(Context context, Item item) {
        Logger.logDebug("calldorado", "save:" + Item.nameOf(item));

        ArrayList<ContentProviderOperation> ops = new
                ArrayList<ContentProviderOperation>();

        // Adding insert operation to operations list
        // to insert a new raw contact in the table ContactsContract.RawContacts
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null).build());

        // Adding insert operation to operations list
        // to insert display name in the table
        // ContactsContract.Data
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, Item.nameOf(item))
                .build());

        // After the name row come one phone row per phone, one email row per email, one website
        // row per URL and one postal row per address, in list order; an item with empty lists
        // still gets a raw contact and its name row.
        createPhone(ops, null, item);
        createEmail(ops, null, item);
        createUrl(ops, null, item);
        createAddress(ops, null, item);

        // The batch is applied as a single call. A failure is logged and passed on to the caller,
        // so save() returns false.
        try {
            context.getContentResolver().applyBatch(
                    ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Logger.logDebugWithThrowable("calldorado", "save", e);
            throw new IllegalStateException(e);
        }
    }

     
     /**
      * Opens the system insert-contact screen prefilled from the item rather than writing rows
      * itself. The name goes in the NAME extra, up to three phones go in the primary, secondary
      * and tertiary phone extras, emails and URLs go as Data-shaped rows in the DATA extra, and
      * addresses are flattened to text for the POSTAL extra. Any exception is only logged, so the
      * caller gets no signal of failure.
      */
     private void saveItemPhoneEditor(Activity context, Item aItem) {
        try {

            Intent i = new Intent(Intents.Insert.ACTION);
            i.setType(Contacts.CONTENT_TYPE);
            
            if(!TextUtils.isEmpty(aItem.getName())) {
                i.putExtra(Intents.Insert.NAME, Item.nameOf(aItem));
            }

            // Counts only accepted phones: the first three that pass the check below fill the
            // primary, secondary and tertiary slots, and a fourth or later one is counted but
            // dropped because the intent offers only these three phone slots.
            int phoneCount = 0;
            for (Phone phone : aItem.getPhones()) {
                // Same type table as createPhone: for example "business-mobile" becomes
                // TYPE_WORK_MOBILE, while a null or unrecognised type string stays TYPE_OTHER.
                int phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
                if (null != phone.getType()) {
                    if (phone.getType().equals("private")) {
                        phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                    } else if (phone.getType().equals("private-mobile")) {
                        phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                    } else if (phone.getType().equals("private-fax")) {
                        phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
                    } else if (phone.getType().equals("business")) {
                        phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                    } else if (phone.getType().equals("business-mobile")) {
                        phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
                    } else if (phone.getType().equals("business-fax")) {
                        phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
                    }
                }
                // A phone with an empty raw number is skipped and does not use up a slot, so with
                // numbers "", "111", "222" the number "111" becomes the primary phone.
                if (-1 != phoneType && -1 != phoneType && !TextUtils.isEmpty(phone.getRawNumber())) {
                    if (phoneCount == 0) {
                        i.putExtra(Intents.Insert.PHONE_TYPE, phoneType);
                        i.putExtra(Intents.Insert.PHONE, phone.getRawNumber());
                    } else if (phoneCount == 1) {
                        i.putExtra(Intents.Insert.SECONDARY_PHONE_TYPE, phoneType);
                        i.putExtra(Intents.Insert.SECONDARY_PHONE, phone.getRawNumber());
                    } else if (phoneCount == 2) {
                        i.putExtra(Intents.Insert.TERTIARY_PHONE_TYPE, phoneType);
                        i.putExtra(Intents.Insert.TERTIARY_PHONE, phone.getRawNumber());
                    }
                    phoneCount++;
                }
            }

            // Collects email and website rows as ContentValues keyed like provider Data rows; they
            // are sent together as one DATA extra so the editor can show every email and URL, not
            // just one.
            ArrayList<ContentValues> dataRows = new ArrayList<ContentValues>();
            for (Email aMail : aItem.getEmails()) {
                int emailType = -1;
                // Only the exact type "business" maps to TYPE_WORK; null or any other string
                // becomes TYPE_HOME.
                if (aMail.getType() != null && aMail.getType().equals("business")) {
                    emailType = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
                } else {
                    emailType = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
                }
                // Rows are built only above GINGERBREAD_MR1 (API 10), since the DATA extra of the
                // insert intent exists from API 11. The single EMAIL extra is overwritten on each
                // pass and ends up holding the last email's address, while every email also gets
                // its own DATA row.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && -1 != emailType) {
                    i.putExtra(Intents.Insert.EMAIL, aMail.getAddress());

                    ArrayList<ContentValues> data = new ArrayList<ContentValues>();
                    ContentValues row = new ContentValues();
                    row.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                    row.put(ContactsContract.CommonDataKinds.Email.TYPE, emailType);
                    row.put(ContactsContract.CommonDataKinds.Email.DATA, aMail.getAddress());
                    data.add(row);
                    dataRows.addAll(data);

                }

            }

            for (Url urlField : aItem.getUrls()) {
                int urlType = -1;
                // Same rule as emails: "business" gives Website.TYPE_WORK, anything else,
                // including a null type, gives TYPE_HOME.
                if (null != urlField && null != urlField.getType() && urlField.getType().equals("business")) {
                    urlType = Website.TYPE_WORK;
                } else {
                    urlType = Website.TYPE_HOME;
                }
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && -1 != urlType) {
                    ArrayList<ContentValues> data = new ArrayList<ContentValues>();
                    ContentValues row = new ContentValues();
                    row.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                    row.put(Website.TYPE, urlType);
                    row.put(Website.URL, urlField.getAddress());
                    data.add(row);
                    dataRows.addAll(data);

                }
            }
            // The DATA extra is attached only when at least one email or URL row was built.
            if (!dataRows.isEmpty()) {
                i.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, dataRows);
            }

            // Each non-empty address overwrites the same POSTAL and POSTAL_TYPE extras, so with
            // several addresses the editor receives only the last one that produced text.
            for (Address addressField : aItem.getAddresses()) {
                if (null != addressField) {
                    // Joins street, region, postcode, city and country with newlines, except that
                    // city follows postcode after a space. Example: street "Main St", empty
                    // region, postcode "1000", city "Springfield", country "Norway" gives "Main
                    // St", then "\n1000", then " Springfield", then "\nNorway", i.e. "Main
                    // St\n1000 Springfield\nNorway".
                    String strAddress = "";
                    String stree = Address.streetOf(addressField);
                    String region = addressField.getState();
                    String postCode = addressField.getZip();
                    String city = addressField.getCity();
                    String country = addressField.getCountry();

                    if (!TextUtils.isEmpty(stree)) {
                        strAddress += stree;
                    }
                    if (!TextUtils.isEmpty(region)) {
                        if (strAddress.length() > 0) {
                            strAddress += "\n";
                        }
                        strAddress += region;
                    }
                    if (!TextUtils.isEmpty(postCode)) {
                        int len = strAddress.length();
                        // A newline is added only when street or region text already precedes, so
                        // an address that starts with its postcode has no leading newline.
                        if (len > 0 && (!TextUtils.isEmpty(stree) || !TextUtils.isEmpty(region))) {
                            strAddress += "\n";
                        }
                        strAddress += postCode;
                    }
                    // City gets a space after a postcode, a newline after street or region when
                    // there is no postcode, and no separator when it is the first part; only
                    // "Oslo" set gives just "Oslo".
                    if (!TextUtils.isEmpty(city)) {
                        int len = strAddress.length();
                        if (len > 0) {
                            if (strAddress.length() > 0 && !TextUtils.isEmpty(postCode)) {
                                strAddress += " ";
                            } else if (strAddress.length() > 0 && (!TextUtils.isEmpty(stree) || !TextUtils.isEmpty(region))) {
                                strAddress += "\n";
                            }
                        }
                        strAddress += city;
                    }
                    if (!TextUtils.isEmpty(country)) {
                        int len = strAddress.length();
                        if (len > 0 && (!TextUtils.isEmpty(stree) || !TextUtils.isEmpty(region)
                                || !TextUtils.isEmpty(postCode) || !TextUtils.isEmpty(city))) {
                            strAddress += "\n";
                        }
                        strAddress += country;
                    }


                    // An address whose parts are all empty adds no extra, leaving any earlier
                    // address in place.
                    if (strAddress.length() > 0) {
                        i.putExtra(Intents.Insert.POSTAL_TYPE,
                                StructuredPostal.TYPE_OTHER);
                        i.putExtra(Intents.Insert.POSTAL,
                                strAddress);
                    }
                }
            }

            // Launches the editor with request code 0; the result arrives later in the calling
            // activity, so this method returns before the user has saved or cancelled.
            context.startActivityForResult(i, 0);
            
        } catch (Exception e) {
            Logger.logErrorWithException("calldorado", "saveWithPhoneEditor exception ", e);
        }
    }
    
    /**
     * Appends one Address to the item for every StructuredPostal row of the contact, in cursor
     * order. It runs on its own thread from getContactItem; any error is logged and ends the read,
     * and the cursor is closed in the finally block whether or not the loop finished.
     */
    private void getAddress(Context context, int id, Item aItem) {

        Cursor cursor = null;

        try {

            Logger.logDebug(TAG, "getContactItem 4 ");

            cursor = context.getContentResolver().query(
                    StructuredPostal.CONTENT_URI,
                    null,
                    Data.CONTACT_ID + " = " + id,
                    null, null);

            if (cursor != null) {

                Logger.logDebug(TAG, "getContactItem 5 ");

                if (cursor.moveToFirst()) {
                    // Indexes are resolved once before the loop; the null projection returns all
                    // postal columns, so each row is read with the same positions.
                    int streetColumn = cursor.getColumnIndex(StructuredPostal.STREET);
                    int cityColumn = cursor.getColumnIndex(StructuredPostal.CITY);
                    int postCodeColumn = cursor.getColumnIndex(StructuredPostal.POSTCODE);
                    int regionColumn = cursor.getColumnIndex(StructuredPostal.REGION);
                    int poBoxColumn = cursor.getColumnIndex(StructuredPostal.POBOX);
                    int countryColumn = cursor.getColumnIndex(StructuredPostal.COUNTRY);

                    Logger.logDebug(TAG, "getContactItem streetColumn " + streetColumn);
                    Logger.logDebug(TAG, "getContactItem cityColumn " + cityColumn);
                    Logger.logDebug(TAG, "getContactItem postalCodeColumn " + postCodeColumn);
                    Logger.logDebug(TAG, "getContactItem stateColumn " + regionColumn);
                    Logger.logDebug(TAG, "getContactItem poBoxColumn " + poBoxColumn);
                    Logger.logDebug(TAG, "getContactItem countryColumn " + countryColumn);

                    do {
                        Address addr = new Address();


                        // The STREET value is copied whole, so a street number written by
                        // createAddress comes back as part of the street text, and POBOX goes to
                        // the postbox field.
                        addr.setStreet(cursor.getString(streetColumn));
                        addr.setCity(cursor.getString(cityColumn));
                        addr.setPostbox(cursor.getString(poBoxColumn));
                        addr.setZip(cursor.getString(postCodeColumn));
                        addr.setState(cursor.getString(regionColumn));
                        addr.setCountry(cursor.getString(countryColumn));

                        Logger.logDebug(TAG, "getContactItem love me DO loop ");

                        Item.addAddress(aItem, addr);

                    }

                    while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            Logger.logDebugWithThrowable("calldorado", "get address", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.logDebugWithThrowable("calldorado", "close", e);
                }
            }
        }

    }

    /**
     * Adds one postal operation per address of the item, in list order, all using the same
     * insert-values argument.
     */
    private void createAddress(ArrayList<ContentProviderOperation> aOperations, ArrayList<Integer> aInsertValues, Item aItem)
    {
        for(Address addr : aItem.getAddresses())
        {
            createAddress(aOperations,aInsertValues,addr);
        }
    }

    /**
     * Builds one StructuredPostal insert with type TYPE_OTHER. When aInsertValues is non-null its
     * first element is used as the id of an existing raw contact; when it is null the row
     * back-references operation 0 of the same batch, which saveItem makes the new raw contact.
     * Only element 0 of the list is read.
     */
    private void createAddress(ArrayList<ContentProviderOperation> aOperations, ArrayList<Integer> aInsertValues, Address aAddress)
    {
        String strStreet;

        // A street number is appended to the street with one space, for example "Main St" and "1"
        // give "Main St 1".
        if(Address.streetNoOf(aAddress) != null)
        {
            strStreet = Address.streetOf(aAddress) + " " + Address.streetNoOf(aAddress);
        } else {
            strStreet = Address.streetOf(aAddress);
        }
        if(aInsertValues != null) { //In Case of an INSERT
            aOperations.add(
                    ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                            .withValue(ContactsContract.Data.RAW_CONTACT_ID, aInsertValues.get(0))
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER)
                            .withValue(StructuredPostal.STREET,strStreet)
                            .withValue(StructuredPostal.CITY, aAddress.getCity())
                            .withValue(StructuredPostal.REGION, aAddress.getState())
                            .withValue(StructuredPostal.POSTCODE, aAddress.getZip())
                            .withValue(StructuredPostal.COUNTRY, aAddress.getCountry())
                            .build());
        } else { //In case of a CREATE
            aOperations.add(
                    ContentProviderOperation.newInsert(
                            ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                            .withValue(ContactsContract.Data.MIMETYPE,
                                    StructuredPostal.CONTENT_ITEM_TYPE)
                            .withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_OTHER)
                            .withValue(StructuredPostal.STREET,strStreet)
                            .withValue(StructuredPostal.CITY, aAddress.getCity())
                            .withValue(StructuredPostal.REGION, aAddress.getState())
                            .withValue(StructuredPostal.POSTCODE, aAddress.getZip())
                            .withValue(StructuredPostal.COUNTRY, aAddress.getCountry())
                            .build());
        }
    }

    /**
     * Adds one phone operation per phone of the item, in list order.
     */
    private void createPhone(
            ArrayList<ContentProviderOperation> aOperations, ArrayList<Integer> aInsertValues, Item aItem) {
        for(Phone phone : aItem.getPhones())
        {
            createPhone(aOperations, aInsertValues, phone);
        }
    }

    /**
     * Maps the type string with the same table as the editor path, and stores the raw number
     * unchanged in NUMBER. The reverse table in getPhone turns TYPE_OTHER into "unknown", so a
     * phone saved with a null or unrecognised type is read back with type "unknown".
     */
    private void createPhone(
            ArrayList<ContentProviderOperation> aOperations, ArrayList<Integer> aInsertValues, Phone aItem)
    {
        int phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;

        if(null != aItem.getType()) {
            if(aItem.getType().equals("private")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
            }
            else if(aItem.getType().equals("private-mobile")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            }
            else if(aItem.getType().equals("private-fax")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME;
            }
            else if(aItem.getType().equals("business")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
            }
            else if(aItem.getType().equals("business-mobile")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE;
            }
            else if(aItem.getType().equals("business-fax")) {
                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
            }
        }
        if( -1 != phoneType){
            if(aInsertValues != null) { //In Case of an INSERT
                aOperations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, aInsertValues.get(0))
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, aItem.getRawNumber())
                                .build());
            } else { //In case of a CREATE
                aOperations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, aItem.getRawNumber())
                                .build());
            }
        }
    }

    /**
     * Appends one Email to the item for every Email row of the contact. TYPE_WORK becomes
     * "business" and any other parsed type, such as TYPE_HOME or TYPE_MOBILE, becomes "private". A
     * row is kept only when its type parsed to a value other than -1 and its address is non-empty;
     * errors are logged and the cursor is closed in finally.
     */
    private void getEmail(Context context, int id, Item aItem) {

        Cursor cursor = null;
        int type;

        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, Data.CONTACT_ID
                            + " = " + id, null, null);

            if (cursor != null) {
                int typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
                int emailColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

                if (cursor.moveToFirst()) {
                    do {
                        Email email = new Email();
                        String sType = cursor.getString(typeColumn);
                        type = -1;
                        // The TYPE column is read as text and parsed; a null or empty value leaves
                        // type at -1, which later drops the row, even though the type string was
                        // already set to "private".
                        if (sType != null && sType.length() > 0) {
                            try {
                                type = Integer.parseInt(sType);
                            } catch (Exception e) {
                                // an unparsable type stays -1
                            }
                        }

                        if (type == ContactsContract.CommonDataKinds.Email.TYPE_WORK) {
                            email.setType("business");
                        } else {
                            email.setType("private");
                        }

                        if (-1 != type && null != cursor.getString(emailColumn) && cursor.getString(emailColumn).length() > 0) {
                            email.setAddress(cursor.getString(emailColumn));
                            Item.addEmail(aItem, email);
                        }

                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            Logger.logDebugWithThrowable("calldorado", "get email", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.logDebugWithThrowable("calldorado", "close", e);
                }
            }
        }
    }

    /**
     * Adds one email operation per email of the item, in list order.
     */
    private void createEmail(
            ArrayList<ContentProviderOperation> aOperations, ArrayList<Integer> aInsertValues, Item aItem)
    {
        for(Email email : aItem.getEmails())
        {
            createEmail(aOperations,aInsertValues,email);
        }
    }

    /**
     * "business" becomes TYPE_WORK and every other type TYPE_HOME, and the address goes to DATA
     * unchanged; getEmail reads these back as "business" and "private". The insert-values argument
     * picks between an existing raw contact id and the back-reference to operation 0, as in
     * createAddress.
     */
    private void createEmail(
            ArrayList<ContentProviderOperation> aOperations, ArrayList<Integer> aInsertValues, Email aEmailField)
    {
        int emailType;
        if(null != aEmailField.getType() && aEmailField.getType().equals("business")) {
            emailType = ContactsContract.CommonDataKinds.Email.TYPE_WORK;
        } else {
            emailType = ContactsContract.CommonDataKinds.Email.TYPE_HOME;
        }
        if( -1 != emailType){
            if(aInsertValues != null) { //In Case of an INSERT
                aOperations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, aInsertValues.get(0))
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType)
                                .withValue(ContactsContract.CommonDataKinds.Email.DATA, aEmailField.getAddress())
                                .build());
            } else { //In case of a CREATE
                aOperations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Email.TYPE, emailType)
                                .withValue(ContactsContract.CommonDataKinds.Email.DATA, aEmailField.getAddress())
                                .build());
            }
        }

    }

    /**
     * Adds one website operation per URL of the item, in list order; getContactItem reads no
     * website rows, so these values are written but not loaded back by this class.
     */
    private void createUrl(
            ArrayList<ContentProviderOperation> aOperations, ArrayList<Integer> aInsertValues, Item aItem)
    {
        for(Url aUrl : aItem.getUrls())
        {
            createUrl(aOperations,aInsertValues,aUrl);
        }
    }

    /**
     * "business" becomes Website.TYPE_WORK and every other type TYPE_HOME; the address is stored
     * in the URL column, with the same INSERT and CREATE branches as the other helpers.
     */
    private void createUrl(
            ArrayList<ContentProviderOperation> aOperations, ArrayList<Integer> aInsertValues, Url aUrlField)
    {
        int urlType;

        if(null != aUrlField.getType() && aUrlField.getType().equals("business")) {
            urlType = Website.TYPE_WORK;
        }
        else {
            urlType = Website.TYPE_HOME;
        }
        if( -1 != urlType){
            if(aInsertValues != null) { //In Case of an INSERT
                aOperations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI)
                                .withValue(ContactsContract.Data.RAW_CONTACT_ID, aInsertValues.get(0))
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        Website.CONTENT_ITEM_TYPE).withValue(Website.TYPE, urlType)
                                .withValue(Website.URL, aUrlField.getAddress())
                                .build());
            } else { //In case of a CREATE
                aOperations.add(
                        ContentProviderOperation.newInsert(
                                ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE).withValue(Website.TYPE, urlType)
                                .withValue(ContactsContract.CommonDataKinds.Website.URL, aUrlField.getAddress())
                                .build());
            }
        }

    }

    // / --------------------------------------ContactApi Override

    @Override
    public Item getContactItem(final Context context, final int id) {
        // Always returns a non-null Item. It first queries the contact's StructuredName row; only
        // when one exists does the name get set and the address, phone and email reads start. With
        // no name row, a null cursor or an error, the item comes back with nothing set by this
        // method.
        final Item item = new Item();
        Cursor c = null;

        Logger.logDebug(TAG, "getContactItem 1");

        try {

            Logger.logDebug(TAG, "getContactItem 2");

            // The contact id and the name MIME type are bound as selection arguments, and only the
            // first matching row is used.
            c = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            StructuredName._ID,
                            PhoneLookup.DISPLAY_NAME,
                            StructuredName.DISPLAY_NAME,
                            StructuredName.PREFIX,
                            StructuredName.FAMILY_NAME,
                            StructuredName.GIVEN_NAME,
                            StructuredName.PREFIX,
                            StructuredName.MIDDLE_NAME
                    },
                    Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE
                            + " = ?",
                    new String[]{id + "", StructuredName.CONTENT_ITEM_TYPE},
                    null);

            if (c != null) {

                Logger.logDebug(TAG, "getContactItem c != null ");
                if (c.moveToFirst()) {

                    Logger.logDebug(TAG, "NAME StructuredName: "
                            + c.getString(c
                            .getColumnIndex(StructuredName.DISPLAY_NAME)));
                    Logger.logDebug(TAG, "NAME PhoneLookup : "
                            + c.getString(c
                            .getColumnIndex(PhoneLookup.DISPLAY_NAME)));
                    item.setName(c
                            .getString(c
                                    .getColumnIndex(StructuredName.DISPLAY_NAME)));


                    // Addresses, phones and emails are read on three threads, and the item is
                    // returned only after all of them finish. They run only when a name row was
                    // found, and each opens its own cursor, so closing c in the finally block does
                    // not affect them.
                    Thread addressThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getAddress(context, id, item);
                            }
                    });
                    addressThread.start();

                    Thread phoneThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getPhone(context, id, item);
                            }
                    });
                    phoneThread.start();

                    Thread emailThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getEmail(context, id, item);
                            }
                    });
                    emailThread.start();

                    // Joining all three threads ensures the lists are filled before the item is
                    // returned. If the calling thread is interrupted, join throws, the catch below
                    // logs it, and the item may be returned while the threads are still writing to
                    // it.
                    addressThread.join();
                    phoneThread.join();
                    emailThread.join();
                }

            }
        } catch (Exception e) {
            Logger.logDebugWithThrowable("calldorado", "getContactItem", e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Logger.logDebugWithThrowable("calldorado", "close", e);
                }
            }
        }
        return item;
    }

    /**
     * Returns the display name of the first contact that the PhoneLookup filter matches for this
     * number, or null when nothing matches, the cursor is null or an error occurs. Matching is
     * done by the provider's number lookup, not by string equality, and the number is URI-encoded
     * so characters such as "+" stay inside one path segment. Both save methods treat a non-null
     * result as "already in contacts".
     */
    @Override
    public String findPhone(final Context context, final String phone) {
        Cursor c = null;

        try {
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phone));

            c = context.getContentResolver().query(uri,
                    new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);

            if (c != null && c.moveToFirst()) {
                String name = c.getString(c
                        .getColumnIndex(PhoneLookup.DISPLAY_NAME));
                c.close();
                return name;
            }
        } catch (Exception e) {
            Logger.logDebugWithThrowable("calldorado", "find phone", e);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Logger.logDebugWithThrowable("calldorado", "close", e);
                }
            }
        }
        return null;
    }

    /**
     * Returns true when the contact with this id has at least one raw contact whose account_type
     * is null, meaning a local contact, or equals the Google account type; moveToFirst is true
     * only when the query matched a row. The id is concatenated into the selection, and the
     * subquery reads view_raw_contacts directly. Any exception, including one from close, is
     * logged and leaves the result false.
     */
    @Override
    public boolean isPhoneOrGoogleContact(Context context, Contact contactContainer){
        boolean isPhoneOrGoogleContact = false;

        Logger.logDebug(TAG, "isSyncData contact id " + contactContainer.getContactId());
        Cursor pCur = null;



        try {


            String WHERE = Contacts._ID + " = " + contactContainer.getContactId() + " AND " + Contacts._ID + " IN (SELECT contact_id FROM view_raw_contacts" + " WHERE " + "account_type" + " IS NULL"
                    + " OR " + "account_type" + " = 'com.google')";

            pCur = context.getContentResolver().query( ContactsContract.Contacts.CONTENT_URI, null, WHERE, null, null);
            isPhoneOrGoogleContact = pCur.moveToFirst();

        } catch (Exception e) {
            Logger.logDebugWithThrowable("calldorado", "isSyncData find phone", e);
        } finally {
            try {
                pCur.close();
            } catch (Exception e) {
                Logger.logDebugWithThrowable("calldorado", "isSyncData close", e);
            }
        }
        return isPhoneOrGoogleContact;
    }


    /**
     * Returns null for a null or empty number and for the number equal to ownNumber from
     * LocalizedStrings. When getHasContactBeenSet reports a cached contact, that contact is
     * returned for whatever number is passed, without a query. Otherwise a PhoneLookup match is
     * turned into a Contact and cached with flag true, and every other outcome caches null with
     * flag false.
     */
    @Override
    public Contact getContactByPhone(Context context, String phone) {

        Logger.logDebug(TAG, "getContactByPhone()    phone = " +phone);

        if(phone == null || phone.isEmpty()){
            return null;
        }

        String oNumberLocal = LocalizedStrings.getInstance(context).ownNumber;
        if(oNumberLocal.equals(phone))
        {
            return null;
        }



        if(getHasContactBeenSet()){


            Logger.logDebug(TAG, "Returning reused Contact Object");
            return getContact();

        }

        Logger.logDebug(TAG, "Contact Object null. Fetching a new");


        // Without READ_CONTACTS no query is made, and control goes straight to caching a null
        // contact.
        if (PermissionHelper.hasPermission(context, android.Manifest.permission.READ_CONTACTS)) {
            Cursor c = null;

            try {

                Logger.logDebug(TAG, "getContactByPhone()  x1");

                Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
                c = context.getContentResolver().query(uri, new String[]{PhoneLookup._ID,
                        PhoneLookup.LOOKUP_KEY, PhoneLookup._ID, PhoneLookup.DISPLAY_NAME}, null, null, null);

                if (c != null) {

                    Logger.logDebug(TAG, "getContactByPhone()  x2");

                    if (c.moveToFirst()) {



                        Logger.logDebug(TAG, "getContactByPhone()  x3");

                        int contactIdIdx = c.getColumnIndex(PhoneLookup._ID);
                        int lookupIdx = c.getColumnIndex(PhoneLookup.LOOKUP_KEY);
                        c.getColumnIndex(PhoneLookup._ID);
                        int displayNameIdx = c.getColumnIndex(PhoneLookup.DISPLAY_NAME);

                        // The lookup row supplies the contact id, lookup key and display name; the
                        // Contact keeps the number as the caller passed it, not as stored in
                        // contacts.
                        String lookupKey = c.getString(lookupIdx);
                        String dName = c.getString(displayNameIdx);
                        String contactId = c.getString(contactIdIdx);


                        Logger.logDebug(TAG, "contact name = " +dName);
                        c.close();
                        // Integer.parseInt of the id throws NumberFormatException on a non-numeric
                        // value, which the catch logs before falling through to the null result.
                        Contact newContact = new Contact(Integer.parseInt(contactId), 0, lookupKey, dName, phone);
                        setContact(newContact, true, TAG + " 1");
                        Logger.logDebug(TAG, "getContactByPhone: " + newContact.getLookupKey());
                        return newContact;

                    }

                }
            } catch (Exception e) {
                Logger.logErrorWithException(TAG, "find phone", e);
            } finally {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        Logger.logDebugWithThrowable(TAG, "close", e);
                    }
                }
            }
        }

        // Reached on no permission, no match, a null cursor or a caught exception; all of them
        // cache null the same way.
        Logger.logDebug(TAG, "getContactByPhone()  saving null contact");
        setContact(null, false, TAG + " 2");

        return null;

    }


    /**
     * Looks up the first phone's raw number; if a contact already matches it, nothing is written
     * and false is returned. An item with no phones skips the lookup and is always written. False
     * also results when saveItem's batch fails, since saveItem turns that failure into an
     * IllegalStateException.
     */
    @Override
    public boolean save(Context context, Item aItem) {

        String first_Number = aItem.getPhones().isEmpty() ? null : aItem.getPhones().get(0).getRawNumber();
        String findName = null == first_Number ? null : findPhone(context, first_Number);

        if(null == findName) {
            try {
                saveItem(context, aItem);
            } catch (IllegalStateException e) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Same duplicate check as save. True means the editor intent was attempted, because
     * saveItemPhoneEditor logs and swallows its own errors; it does not mean the user saved the
     * contact.
     */
    @Override
    public boolean saveWithPhoneEditor(Activity context, Item aItem) {

        String first_Number = aItem.getPhones().isEmpty() ? null : aItem.getPhones().get(0).getRawNumber();
        String findName = null == first_Number ? null : findPhone(context, first_Number);

        if(null == findName) {
            saveItemPhoneEditor(context, aItem);
            return true;
        }

        return false;
    }


    /**
     * Appends one Phone per Phone row of the contact, turning provider types back into the model
     * strings. Every type outside the six mapped constants, such as TYPE_OTHER or TYPE_CUSTOM,
     * becomes "unknown" but is still added; only rows whose type is missing or unparsable, or
     * whose number is empty, are skipped. getContactItem runs it on its own thread.
     */
    public void getPhone( Context context, int id, Item aItem) {

        Logger.logDebug(TAG, "getPhone(..) from Contacts thread");
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                            + id, null, null);

            if (cursor != null) {
                int typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                if (cursor.moveToFirst()) {
                    do {
                        Phone phone = new Phone();
                        String sType = cursor.getString(typeColumn);
                        int type = -1;
                        if (sType != null && sType.length() > 0) {
                            try {
                                type = Integer.parseInt(sType);
                            } catch (Exception e) {
                                // an unparsable type stays -1
                            }
                        }

                        switch (type) {
                            case (ContactsContract.CommonDataKinds.Phone.TYPE_HOME):
                                phone.setType("private");
                                break;

                            case (ContactsContract.CommonDataKinds.Phone.TYPE_WORK):
                                phone.setType("business");
                                break;

                            case (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE):
                                phone.setType("private-mobile");
                                break;

                            case (ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK):
                                phone.setType("business-fax");
                                break;

                            case (ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME):
                                phone.setType("private-fax");
                                break;

                            case (ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE):
                                phone.setType("business-mobile");
                                break;

                            default:
                                phone.setType("unknown");
                                break;
                        }

                        // The -1 check drops only rows whose TYPE text was absent or not a number;
                        // a stored type of TYPE_OTHER (7) passes and is added as "unknown".
                        if (-1 != type && null != cursor.getString(numberColumn) && cursor.getString(numberColumn).length() > 0) {
                            phone.setRawNumber(cursor.getString(numberColumn));
                            Item.addPhone(aItem, phone);
                        }

                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            Logger.logDebugWithThrowable("calldorado", "get phone", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.logDebugWithThrowable("calldorado", "close", e);
                }
            }
        }

    }

    /**
     * Reads the contact's numbers with the same type table as getPhone but replaces the item's
     * phone list through setPhones instead of appending. The list is built first and set after the
     * finally block, so it is set even on failure: a null cursor makes getColumnIndex throw, which
     * is logged, and the item then gets an empty list; a failure mid-loop keeps the rows read so
     * far.
     */
    public void setPhoneNumbersInItem(Context context, String contactId, Item aItem) {

        Cursor cursor = null;
        ArrayList<Phone> phones = new ArrayList<Phone>();

        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                            + contactId, null, null);


            int typeColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
            int numberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            if (cursor.moveToFirst()) {
                do {
                    Phone phone = new Phone();
                    String sType = cursor.getString(typeColumn);
                    int type = -1;
                    if (sType != null && sType.length() > 0) {
                        try {
                            type = Integer.parseInt(sType);
                        } catch (Exception e) {
                            // an unparsable type stays -1
                        }
                    }

                    String phoneType;
                    switch (type) {
                        case (ContactsContract.CommonDataKinds.Phone.TYPE_HOME):
                            phoneType = "private";
                            break;

                        case (ContactsContract.CommonDataKinds.Phone.TYPE_WORK):
                            phoneType = "business";
                            break;

                        case (ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE):
                            phoneType = "private-mobile";
                            break;

                        case (ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK):
                            phoneType = "business-fax";
                            break;

                        case (ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME):
                            phoneType = "private-fax";
                            break;

                        case (ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE):
                            phoneType = "business-mobile";
                            break;

                        default:
                            phoneType = "unknown";
                            break;
                    }

                    if (-1 != type && null != cursor.getString(numberColumn) && cursor.getString(numberColumn).length() > 0) {
                        phone.setRawNumber(cursor.getString(numberColumn));
                        // The type string is set only on kept rows, after the same -1 and
                        // empty-number checks as getPhone.
                        phone.setType(phoneType);
                        phones.add(phone);
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Logger.logDebugWithThrowable("calldorado", "get phone", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        aItem.setPhones(phones);

    }


    /**
     * Returns one Contact per stored phone number, so a contact with two numbers appears twice
     * with the same id and name; contacts whose HAS_PHONE_NUMBER is 0 are left out, and each
     * Contact gets an empty lookup key. This method has no try/catch, so a provider exception or a
     * non-numeric id reaches the caller.
     */
    @Override
    public List<Contact> getAllContacts(Context context) {
        List<Contact> list = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // A null cursor counts as 0 rows, so a null or empty result skips the loop and returns an
        // empty list.
        if ((cur != null ? cur.getCount() : 0) > 0) {
            while (cur != null && cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME));

                if (cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    // A separate phone query is made for each contact, with the contact id bound
                    // as a selection argument, and it is closed before the next contact is read.
                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID+" = ?", new String[]{id}, null);
                    while (pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        list.add(new Contact(Integer.parseInt(id), 0, "", name, phoneNo));
                    }
                    pCur.close();
                }
            }
        }
        if(cur!=null){
            cur.close();
        }
        return list;
    }

}
