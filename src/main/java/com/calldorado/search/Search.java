/*
 * Holds the result of one caller lookup: a return code, a client id, a scrape flag, a list of
 * Items, and contact-search and business flags. A Search is built from server JSON (fromJson),
 * from a device contact (createFromContact), from scraped contact data, or as an empty
 * placeholder, and toJson turns it back into JSON. Many readers look only at the first item and
 * its first phone or address. A return code of 0 marks a normal result, and 100 marks an unknown
 * number. One static listener list is shared by all instances and is notified by createFromContact
 * and notifySearchUpdate.
 */
package com.calldorado.search;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.LocalizedStrings;
import app.core.Logger;
import app.core.PrefsUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.contact.data_models.ContactScraping;
import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.TelephonyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class modeling the result of a caller search.
 */
public class Search implements Serializable {

    /**
     * Tag passed to Logger by every log call in this class.
     */
    private static final String TAG = Search.class.getSimpleName();

    /**
     * Creates an empty Search object.
     */
    private Search() {

    }

    /**
     * Adds a new Item to the list of items.
     *
     * @param item object representing an item to be added.
     */
    public static void addItem(Search search, Item item) {
        // Does nothing when the search or its list is null, so the caller gets no sign that the
        // item was dropped.
        if (search != null && search.getItems() != null) {
            search.getItems().add(item);
        }
    }

    /**
     * Retrieves the first Item on the items list.
     *
     * @return the first Item on the list (if any).
     * null otherwise.
     */
    public static Item getFirstItem(Search search) {
        // Returns null for a null search, a null list or an empty list alike.
        if (search != null && search.getItems() != null && search.getItems().size() > 0) {
            return search.getItems().get(0);
        }
        return null;
    }

    /**
     * Retrieves a Search object from a JSONObject object.
     *
     * @param jsonObject JSON Object with all the fields of the Search.
     * @return Search Object built with the fields of the JSONObject.
     * null if jsonObject is null.
     */
    public static Search fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // A new Search starts with return code -1 and an empty item list. Fields missing from the
        // JSON keep these defaults.
        Search search = new Search();
        try {
            // Each key is read in its own try block, so one missing key does not stop the rest. If
            // "ret" is missing, the code stays -1, which matches neither branch below, so no items
            // are read.
            search.returnCode = jsonObject.getInt("ret");
        } catch (JSONException e) {
        }
        try {
            // If "use-scrap" is missing, useScrape stays false.
            search.useScrape = jsonObject.getBoolean("use-scrap");
        } catch (JSONException e) {
        }
        try {
            if (search.returnCode == 0) {
                // If "items" is missing, the outer catch ends parsing and the search has no items.
                // If a later element fails, the items added before it remain.
                JSONArray itemsJson = jsonObject.getJSONArray("items");
                for (int i = 0; i < itemsJson.length(); i++) {
                    search.items.add(Item.fromJson(itemsJson.getJSONObject(i)));
                }
            } else if (search.returnCode == 100) {
                // A separate try block means a missing "phone" still lets "country-iso" be
                // applied.
                try {
                    String phone = jsonObject.getString("phone");
                    // Example: with ret 100, a phone and a country-iso, applyPhone creates the
                    // first Item holding one Phone. applyCountryIso then reuses that same item and
                    // adds one Address, so the result is one item that carries both values.
                    applyPhone(phone, search);
                } catch (JSONException e) {

                }
                try {
                    String countryIso = jsonObject.getString("country-iso");
                    applyCountryIso(countryIso, search);
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
        }
        return search;
    }

    /**
     * Skips null or empty input. Otherwise it reuses the first item and its first phone, creating
     * each one only when its list is empty, and stores the value as the formatted number. New
     * objects are attached only after they are filled, so existing entries are never duplicated.
     */
    private static void applyPhone(String phone, @NonNull Search search) {
        if (!TextUtils.isEmpty(phone)) {
            Item item = search.items.isEmpty() ? new Item() : search.items.get(0);
            Phone phoneObject = item.getPhones().isEmpty() ? new Phone() : item.getPhones().get(0);
            phoneObject.setFormattedNumber(phone);
            if (item.getPhones().isEmpty()) {
                item.getPhones().add(phoneObject);
            }
            if (search.items.isEmpty()) {
                search.items.add(item);
            }
        }
    }

    /**
     * Uses the same reuse-or-create pattern as applyPhone, but the given value is stored as the
     * phone's raw number, not its formatted number.
     */
    public static void applyFormattedPhone(String formattedNumber, Search search) {
        if (!TextUtils.isEmpty(formattedNumber)) {
            Item item = search.items.isEmpty() ? new Item() : search.items.get(0);
            Phone phoneObject = item.getPhones().isEmpty() ? new Phone() : item.getPhones().get(0);
            phoneObject.setRawNumber(formattedNumber);
            if (item.getPhones().isEmpty()) {
                item.getPhones().add(phoneObject);
            }
            if (search.items.isEmpty()) {
                search.items.add(item);
            }
        }
    }

    /**
     * Uses the same reuse-or-create pattern, applied to the first item's first Address. An empty
     * ISO value leaves the search untouched.
     */
    private static void applyCountryIso(String countryIso, Search search) {
        if (!TextUtils.isEmpty(countryIso)) {
            Item item = search.items.isEmpty() ? new Item() : search.items.get(0);
            Address address = item.getAddresses().isEmpty() ? new Address() : item.getAddresses().get(0);
            address.setCountryIso(countryIso);
            if (item.getAddresses().isEmpty()) {
                item.getAddresses().add(address);
            }
            if (search.items.isEmpty()) {
                search.items.add(item);
            }
        }
    }

    /**
     * Retrieves the JSONObject representing this object.
     *
     * @param aSearch Search Object to be transformed to JSON.
     * @return JSONObject with this object's fields.
     */
    public static JSONObject toJson(Search aSearch) {
        // For a null input it logs and returns null rather than an empty object.
        if (aSearch == null) {
            Logger.logDebug(TAG, "bad Json");
            return null;
        }

        JSONObject jsonObject = new JSONObject();

        // Each put has its own try block. A failing key is logged and skipped, while the other
        // keys are still written.
        try {
            jsonObject.put("ret", aSearch.getReturnCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("clid", aSearch.getClientId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("use-scrap", aSearch.isUseScrap());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The "items" key is always written, as an empty array when the search has no items.
        JSONArray items = new JSONArray();
        for (Item item : aSearch.getItems()) {
            items.put(Item.toJson(item));
        }
        try {
            jsonObject.put("items", items);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Verifies whether the current Search object has any Items associated.
     *
     * @return True if the current Search object has items.
     * False otherwise.
     */
    public static boolean hasItems(Search aSearch) {
        if (aSearch != null && aSearch.getItems() != null && aSearch.getItems().size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first phone's raw number, or null when there is none. getFirstPhoneNumber
     * returns "" in the same case.
     */
    public static String getPhoneNumber(Search aSearch) {
        if (hasItems(aSearch) && aSearch.getItems().get(0).getPhones() != null &&
                aSearch.getItems().get(0).getPhones().size() > 0) {
            return aSearch.getItems().get(0).getPhones().get(0).getRawNumber();
        }

        return null;
    }

    public static String getName(Search aSearch) {
        if (hasItems(aSearch)) {
            return aSearch.getItems().get(0).getName();
        }

        return null;
    }

    /**
     * Checks only the first item's addresses.
     */
    public static boolean hasAddress(Search aSearch) {
        if (aSearch != null
                && aSearch.getItems() != null
                && aSearch.getItems().size() > 0
                && aSearch.getItems().get(0).getAddresses() != null
                && aSearch.getItems().get(0).getAddresses().size() > 0
        ) {
            return true;
        }
        return false;
    }

    /**
     * Builds a Search from the device contact matching the given number.
     * Returns null if no matching contact is found.
     */
    public static Search createFromContact(Context context, String normalizedPhoneNumber, String rawNumber, boolean isReadContacts) {
        // Runs before the contact lookup, so the reset happens even when no contact is found.
        PrefsUtil.resetInvestigationTime(context, "INVESTIGATION_KEY_SERVER_RESULT");

        // When there is no contact for the normalized number, the method returns null and no
        // listener is called.
        Contact contact = ContactApi.getApi().getContact(context, normalizedPhoneNumber);
        if (contact != null) {
            Search search = new Search();
            // Return code 0 plus the contact flag make getSearchType skip the 6 branch and make
            // getDisplayName use the contact lookup key.
            search.setReturnCode(0);
            search.setContactSearch(true);
            Logger.logDebug(TAG, "createSearchFromContact: normalizedPhoneNumber = " + normalizedPhoneNumber + ", rawNumber = " + rawNumber + ", contact.getId())= " + contact.getContactId());
            // If no item comes back for the contact id, the method returns null even though a
            // contact was found.
            Item contactItem = ContactApi.getApi().getContactItem(context, contact.getContactId());

            if (contactItem != null) {
                // A contact with no phones gets one synthetic phone, using rawNumber as both its
                // raw and its formatted number, with type "unknown". isUnknown then returns true
                // for this search.
                if (contactItem.getPhones() == null || contactItem.getPhones().size() == 0) {
                    Phone phone = new Phone();
                    phone.setRawNumber(rawNumber);
                    phone.setFormattedNumber(rawNumber);
                    phone.setType("unknown");

                    ArrayList<Phone> phones = new ArrayList<>();
                    phones.add(phone);
                    contactItem.setPhones(phones);
                } else {
                    Logger.logDebug(TAG, "createSearchFromContact always set the number received from the phonestate");
                    // The number is always taken from the one passed in by the caller
                    if (contactItem.getPhones() != null) {
                        // Only the raw number of the first phone is replaced. Its formatted number
                        // and type stay as the contact had them.
                        contactItem.getPhones().get(0).setRawNumber(rawNumber);
                    }
                }

                // Only an exactly empty name is replaced by the lookup key. A null name stays
                // null.
                if (contactItem.getName() != null && contactItem.getName().equals("")) {
                    contactItem.setName(contact.getLookupKey());
                }

                contactItem.setDatasourceName("contact");
                List<Contact> contacts = new ArrayList<>();
                contacts.add(contact);
                contactItem.setContacts(contacts);

                // The search is new, so contactItem becomes its first item, and later first-item
                // calls operate on it.
                addItem(search, contactItem);

                // The ISO code is derived from rawNumber. applyCountryIso sets it on the item's
                // first address, or adds one address if the item has none.
                String isoCountryCodeSimNetwork = TelephonyUtil.getPhoneNumberISO(context, rawNumber);
                applyCountryIso(isoCountryCodeSimNetwork, search);

                Item item = Search.getFirstItem(search);
                Logger.logInfo(TAG, "createSearchFromContact item getIsBusiness(): " + item.getBusiness());

                // The listeners added with addListener hear of the contact result.
                for (SearchListener listener : new ArrayList<>(listeners)) {
                    // Iterating a copy lets a listener remove itself during the callback without a
                    // ConcurrentModificationException. isReadContacts is passed through as the
                    // force flag.
                    listener.onSearchResult(search, isReadContacts);
                }
                return search;
            }
        }
        return null;
    }

    /**
     * Builds one item with one phone whose raw number is "". hasItems is true and
     * getFirstPhoneNumber returns "", while the return code stays -1.
     */
    public static Search createEmpty() {
        Search search = new Search();
        ArrayList<Item> items = new ArrayList<>();
        Item item = new Item();
        ArrayList<Phone> phones = new ArrayList<>();
        Phone phone = new Phone();
        phone.setRawNumber("");
        phones.add(phone);
        item.setPhones(phones);
        items.add(item);
        search.setItems(items);

        return search;
    }

    /**
     * Expects at least one complete name. Only the first name is used, and get(0) on an empty name
     * list throws.
     */
    public static Search fromScraping(ContactScraping contactScraping) {
        Search search = new Search();
        Item item = new Item();
        Logger.logDebug(TAG, "Name : " + contactScraping.getCompleteNames().get(0));
        item.setName(contactScraping.getCompleteNames().get(0));
        ArrayList<Phone> phones = new ArrayList<Phone>();
        // Adds one Phone per scraped number, with only the raw number set and no type or formatted
        // number.
        for (String n : contactScraping.getPhonenumbers()) {
            Phone p = new Phone();
            p.setRawNumber(n);
            phones.add(p);
        }
        item.setPhones(phones);

        // A single Address is always added, even when every scraped field is null, so hasAddress
        // returns true for any scraped search.
        Address a = new Address();
        if (contactScraping.getCity() != null) a.setCity(contactScraping.getCity());
        if (contactScraping.getCountry() != null) a.setCountry(contactScraping.getCountry());
        if (contactScraping.getStreet() != null) a.setStreet(contactScraping.getStreet());
        if (contactScraping.getStreet_no() != null) a.setStreetNo(contactScraping.getStreet_no());
        if (contactScraping.getZip() != null) a.setZip(contactScraping.getZip());
        if (contactScraping.getState() != null) a.setState(contactScraping.getState());

        ArrayList<Address> addresses = new ArrayList<Address>();
        addresses.add(a);
        item.setAddresses(addresses);

        ArrayList<com.calldorado.search.data_models.Item> items = new ArrayList<Item>();
        items.add(item);
        search.setItems(items);

        // Marked with return code 0, the same code a successful server result uses.
        search.setReturnCode(0);

        return search;
    }

    /**
     * Adds a search listener.
     *
     * @param listener The listener to add.
     */
    public static void addListener(SearchListener listener, boolean showLocalResult) {
        // The listener is appended with no duplicate check, so a listener added twice is notified
        // twice.
        listeners.add(listener);
    }

    /**
     * @param listener The listener to remove
     */
    public static void removeListener(SearchListener listener) {
        // Removes a single occurrence, so a listener added twice stays registered once.
        listeners.remove(listener);
    }

    /**
     * force receives isReadContacts from createFromContact and false from notifySearchUpdate.
     */
    public interface SearchListener {
        void onSearchResult(Search search, boolean force);
    }

    /**
     * Sends a local broadcast that the search was updated
     */
    @SuppressLint("NewApi")
    public static void notifySearchUpdate(Context context) {
        // The broadcast is sent through LocalBroadcastManager, so it stays inside the app process.
        // The explicit component and package aim it at CallerIdActivity.
        ComponentName componentName = new ComponentName(context, CallerIdActivity.class);
        Intent sendBroadcast = new Intent("SEARCH_BROADCAST_ACTION");
        sendBroadcast.setAction("SEARCH_BROADCAST_ACTION");

        sendBroadcast.setComponent(componentName);
        sendBroadcast.setPackage(context.getPackageName());

        LocalBroadcastManager.getInstance(context).sendBroadcast(sendBroadcast);

        // Listeners receive the search held in the communication config, not one passed in. They
        // are notified after the broadcast and iterate a copy of the list.
        Search search = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getSearch();
        for (SearchListener listener : new ArrayList<>(listeners)) {
            listener.onSearchResult(search, false);
        }
    }

    /**
     * Returns the transaction result.
     *
     * @return return code for the given search in the server.
     */
    public Integer getReturnCode() {
        // The code is a boxed Integer. The == 100 checks in isUnknown and getSearchType unbox it,
        // so a null value set here would throw there.
        return returnCode;
    }

    /**
     * Sets the transaction result for the search in the server.
     *
     * @param returnCode server return code for the search.
     */
    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * Retrieves the clientId of this search.
     *
     * @return clientId of this search.
     */
    public String getClientId() {
        // Defaults to "", and toJson writes it under "clid".
        return this.clientId;
    }

    public boolean isUseScrap() {
        return this.useScrape;
    }

    /**
     * Retrieves all the items retrieved by this search
     *
     * @return items retrieved by this search
     */
    public ArrayList<Item> getItems() {
        // Returns the live list, so changes made by a caller change this search.
        return this.items;
    }

    /**
     * Sets all the items retrieved by this search
     *
     * @param items items retrieved by this search
     */
    public void setItems(ArrayList<Item> items) {
        // Accepts null. hasItems and getFirstItem guard against a null list, but getItemCount and
        // toString would throw.
        this.items = items;
    }

    public Integer getItemCount() {
        return getItems().size();
    }

    public String getNameAt(int position) {
        // Only the upper bound is checked, so a negative position passes the check and makes get
        // throw.
        if (getItemCount() > position) {
            Logger.logDebug(TAG, "***getNAme(). getITemCount() = " + getItemCount());

            return getItems().get(position).getName();
        }

        return null;
    }

    public Integer getScoreAt(int position) {
        if (getItemCount() > position) {
            // Math.round rounds half up, so a rating of 3.5 gives 4 and 3.49 gives 3.
            return Math.round(getItems().get(position).getRating());
        }

        return null;
    }

    public Phone getPhoneAt(int position) {
        if (getItemCount() > position) {
            // Returns that item's first phone and throws if the item's phone list is empty.
            return getItems().get(position).getPhones().get(0);
        }

        return null;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        // Items are appended with no separator, and the scrape flag follows in a second bracket.
        builder.append("Search [ret=").append(returnCode).append(", clid=").append(clientId);

        for (Item item : items) {
            builder.append(item.toString());
        }

        builder.append("]");

        builder.append("[use-scrape = ").append(useScrape).append("]");

        return builder.toString();
    }

    /**
     * Returns "" rather than null when there is no first phone, unlike getPhoneNumber.
     */
    public String getFirstPhoneNumber() {
        String retVal = "";
        if (getItems() != null && !getItems().isEmpty() &&
                getItems().get(0) != null &&
                getItems().get(0).getPhones() != null && !getItems().get(0).getPhones().isEmpty() &&
                getItems().get(0).getPhones().get(0) != null) {
            retVal = getItems().get(0).getPhones().get(0).getRawNumber();
        }

        return retVal;
    }

    /**
     * A search counts as unknown when either the return code is 100 or the first phone's type is
     * "unknown". Both checks run, and any exception in the second leaves the first check's result
     * in place.
     */
    public boolean isUnknown() {
        boolean result = false;
        if (getReturnCode() == 100) {
            result = true;
        }

        try {
            if (getItems() != null && !getItems().isEmpty()) {
                if (getItems().get(0) != null) {
                    if (getItems().get(0).getPhones() != null && !getItems().get(0).getPhones().isEmpty()) {

                        if (!getItems().get(0).getPhones().isEmpty()
                                && getItems().get(0).getPhones().get(0) != null && getItems().get(0).getPhones().get(0).getType() != null) {
                            if ("unknown".equals(getItems().get(0).getPhones().get(0).getType())) {
                                result = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * A contact search shows the contact lookup key. Otherwise a first item for which
     * isFirstItemSpam is true shows the localized contactNameMini, and any other first item
     * shows its own name.
     */
    public String getDisplayName(Context context) {
        String retVal = null;

        if (this.isContactSearch()) {
            // A contact search with no contact attached returns null and does not fall back to the
            // item name.
            if (this.getFirstContact() != null) {
                retVal = this.getFirstContact().getLookupKey();
            }
        } else if (this.isFirstItemSpam()) {
            LocalizedStrings.StringsBase localizedStrings = LocalizedStrings.getInstance(context);
            // A spam first item always shows this localized string, whatever the item's own name
            // is.
            retVal = localizedStrings.contactNameMini;
        } else if (this.getItems() != null && this.getItems().size() > 0 && this.getItems().get(0) != null) {
            retVal = this.getItems().get(0).getName();
            Logger.logDebug(TAG, "Search is: " + this.toString());
        }

        return retVal;
    }

    public Contact getFirstContact() {
        if (this.getItems() != null && this.getItems().size() > 0 && this.getItems().get(0)
                .getContacts() != null && this.getItems().get(0).getContacts().size() > 0) {
            return this.getItems().get(0).getContacts().get(0);
        }
        return null;
    }

    public boolean isContactSearch() {
        return contactSearch;
    }

    public void setContactSearch(boolean contactSearch) {
        this.contactSearch = contactSearch;
    }

    /**
     * The checks run in this order and the first match wins. A spam first item gives 8 even
     * with return code 100 or a backup search, and return code 100 gives 6 only when this is not a
     * contact search.
     */
    public int getSearchType(boolean isContact, boolean isBackupSearch) {
        if (this.isFirstItemSpam()) {
            return 8;
        } else if (this.isContactSearch() == false && this.getReturnCode() == 100) {
            return 6;
        } else if (isBackupSearch) {
            return 2;
        } else if (isContact) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * Returns the country ISO code of the first item's first address, or "" when it is missing or
     * empty.
     */
    public String getCountryZipCode() {
        String retVal = "";
        if (getItems() != null && getItems().size() > 0) {
            Item item = getItems().get(0);
            if (item.getAddresses() != null && item.hasAddresses()) {
                String countryCode = item.getAddresses().get(0).getCountryIso();
                if (countryCode != null && !countryCode.isEmpty()) {
                    Logger.logDebug(TAG, "countryZipCode = " + countryCode);
                    retVal = countryCode;
                }
            }
        }

        return retVal;
    }

    /**
     * Only the first item's spam flag counts. A search with no items is never spam.
     */
    public boolean isFirstItemSpam() {
        boolean isSpam = false;
        if (Search.hasItems(this)) {
            isSpam = getItems().get(0).getSpam();
        }
        return isSpam;
    }

    /**
     * Separate from any item's business flag. It changes only through setBusiness.
     */
    public boolean isBusiness() {
        return business;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public String getFormattedPhone() {
        String retVal = null;
        // Returns the first phone's formatted number, or null when there is no item or phone.
        if (getItems() != null && !getItems().isEmpty() && !getItems().get(0).getPhones().isEmpty() &&
                getItems().get(0).getPhones().get(0) != null) {
            retVal = getItems().get(0).getPhones().get(0).getFormattedNumber();
        }
        return retVal;
    }

    /**
     * Static, so every Search instance shares it, and a listener stays referenced until
     * removeListener is called.
     */
    private static List<SearchListener> listeners = new ArrayList<SearchListener>();

    /**
     * -1 matches neither 0 nor 100, so an unset code never looks like a found or an unknown
     * result.
     */
    private Integer returnCode = -1;
    private String clientId = "";
    private boolean useScrape = false;
    private ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Set to true only by createFromContact in the shown code. It switches getDisplayName and
     * getSearchType to their contact behavior.
     */
    private boolean contactSearch = false;
    private boolean business = false;

}
