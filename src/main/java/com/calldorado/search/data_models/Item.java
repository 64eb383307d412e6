/*
 * One search result, person or business, with scalar fields plus lists of categories, addresses,
 * phones, emails and urls. It converts that whole tree to and from JSON by passing each nested
 * entry to Address, Phone, Email or Url. fromJson starts from the constructor defaults and
 * overwrites only the keys that parse, so partial JSON still gives a usable item. toJson writes
 * the scalars and always writes all five lists, even when empty. The contacts list is never
 * serialized or printed; getContacts creates it on first use.
 */
package com.calldorado.search.data_models;

import app.core.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Serializable {
    private String id, type, name, datasourceId, datasourceName, deeplink, datasourceUrl;
    private ArrayList<String> categories;
    private ArrayList<Address> addresses;
    private ArrayList<Phone> phones;
    private ArrayList<Email> emails;
    private ArrayList<Url> urls;
    /**
     * Starts null and is created on the first getContacts call, so code that reads the field
     * directly must handle null.
     */
    private List<Contact> contacts = null;
    private float rating;
    private Boolean ratingEnabled, business, spam;

    private String targetInfo;
    private Integer spamRating;


    private Integer listPosition;
    private Boolean tbContact;

    public Item() {
        this.id = null;
        // With these defaults a fresh item's getters return non-null values, except getId.
        this.type = "unknown";
        this.name = "";
        this.datasourceId = "";
        this.datasourceName = "";
        this.deeplink = "";
        this.datasourceUrl = "";
        this.categories = new ArrayList<String>();
        this.addresses = new ArrayList<Address>();
        this.phones = new ArrayList<Phone>();
        this.emails = new ArrayList<Email>();
        this.urls = new ArrayList<Url>();
        this.rating = 0.0f;
        this.ratingEnabled = false;
        this.business = false;
        this.spam = false;
        this.targetInfo = null;
        this.spamRating = -1;
        this.listPosition = -1;

        this.tbContact = false;


    }

    public static Address firstAddressOf(Item item) {
        // Returns the first address only when the list has at least one element, otherwise null.
        // Address.streetOf and formatAddressLine both accept that null.
        if (item != null && item.addresses != null && item.addresses.size() > 0)
            return item.addresses.get(0);
        return null;
    }

    public static String nameOf(Item item) {
        if (item != null && item.getName() != null)
            return item.getName();
        return null;
    }

    public static String firstAddressStreet(Item item) {
        return Address.streetOf(firstAddressOf(item));
    }

    public static String firstAddressStreetNo(Item item) {
        return Address.streetNoOf(firstAddressOf(item));
    }

    /**
     * An item with no addresses gives "" here, while firstAddressStreet gives null for the same
     * item.
     */
    public static String firstAddressLine(Item item) {
        return Address.formatAddressLine(firstAddressOf(item));
    }

    public static void addAddress(Item item, Address addr) {
        // Ignores a null item but will add a null address. addPhone and addEmail do the opposite:
        // they skip a null entry but throw on a null item.
        if (item != null) {
            item.addresses.add(addr);
        }
    }

    public static void addPhone(Item item, Phone phone) {
        if (phone != null) {
            item.phones.add(phone);
        }

    }

    public static void addEmail(Item item, Email email) {
        if (email != null) {
            item.emails.add(email);
        }

    }

    /**
     * Creates a list item object from a JSON object.
     *
     * @param aJson
     *         the JSON object with the item data.
     * @return the Item object with the data of the JSON object.
     */
    public static Item fromJson(JSONObject aJson) {
        Item newItem = new Item();

        try {
            newItem.id = aJson.getString("id");
        } catch (JSONException e) { }
        try {
            // business becomes true only when type equals "business", ignoring case. If "type" is
            // missing, type stays "unknown" and business stays false.
            newItem.type = aJson.getString("type");
            newItem.business = ("business").equalsIgnoreCase(newItem.type);
        } catch (JSONException e) {  }
        try {
            newItem.name = aJson.getString("name");
        } catch (JSONException e) {  }
        try {
          newItem.spam = aJson.getBoolean("spam");
        } catch (JSONException e) { }
        try {
            // The rating is read as a string and then parsed, so "4.5" gives 4.5f. A non-numeric
            // string throws NumberFormatException and leaves the rating at 0.0f.
            newItem.rating = Float.parseFloat(aJson.getString("rating"));
        } catch (JSONException e) {  } catch (NumberFormatException e) {  }
        try {
            newItem.ratingEnabled = aJson.getBoolean("rating_enable");
            // Reads the key a second time only to log it.
            Logger.logDebug("Item", "ratingEnabled " + aJson.getBoolean("rating_enable"));
        } catch (JSONException e) {  }
        try {
            newItem.datasourceId = aJson.getString("datasource_id");
        } catch (JSONException e) {  }
        try {
            newItem.datasourceName = aJson.getString("datasource_name");
        } catch (JSONException e) {  }
        try {
            newItem.deeplink = aJson.getString("deeplink");
        } catch (JSONException e) {  }
        try {
            newItem.datasourceUrl = aJson.getString("datasource_url");
        } catch (JSONException e) {  }

        try {
            // Parse category list.
            JSONArray array = aJson.getJSONArray("category");
            for (int i = 0; i < array.length(); ++i) {
                newItem.categories.add(array.getString(i));
            }

        } catch (JSONException e) {  }

        try {
            JSONArray array = aJson.getJSONArray("addresses");
            for (int i = 0; i < array.length(); ++i) {
                newItem.addresses.add(Address.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {  }

        try {
            JSONArray array = aJson.getJSONArray("phones");
            for (int i = 0; i < array.length(); ++i) {
                newItem.phones.add(Phone.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {  }

        try {
            JSONArray array = aJson.getJSONArray("emails");
            for (int i = 0; i < array.length(); ++i) {
                newItem.emails.add(Email.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {  }

        try {
            JSONArray array = aJson.getJSONArray("urls");
            for (int i = 0; i < array.length(); ++i) {
                newItem.urls.add(Url.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {  }
        try {
            newItem.tbContact = aJson.getBoolean("tbc");

        } catch (JSONException e) { }

        return newItem;
    }

    /**
     * aItem must not be null. A null id is dropped by put, so the key is left out. rating is
     * written as a JSON number, and fromJson reads it back through getString and parseFloat.
     */
    public static JSONObject toJson(Item aItem) {
        JSONObject newItem = new JSONObject();

        try {
            newItem.put("id", aItem.getId());
        } catch (JSONException e) {
        }
        try {
            newItem.put("type", aItem.getType());
        } catch (JSONException e) {
        }

        try {
          newItem.put("spam", aItem.getSpam());
        } catch (JSONException e) { }

        try {
            newItem.put("name", aItem.getName());
        } catch (JSONException e) {
        }
        try {
            newItem.put("rating", aItem.getRating());
        } catch (JSONException e) {
        }
        try {
            newItem.put("rating_enable", aItem.getRatingEnabled());
        } catch (JSONException e) {
        }
        try {
            newItem.put("datasource_id", aItem.getDatasourceId());
        } catch (JSONException e) {
        }
        try {
            newItem.put("datasource_name", aItem.getDatasourceName());
        } catch (JSONException e) {
        }
        try {
            newItem.put("deeplink", aItem.getDeeplink());
        } catch (JSONException e) {
        }
        try {
            newItem.put("datasource_url", aItem.getDatasourceUrl());
        } catch (JSONException e) {
        }

        // Lists are always written, even when empty, so reading the result back gives empty arrays
        // rather than missing keys.
        JSONArray catArray = new JSONArray();
        for (String cat : aItem.getCategories()) {
            catArray.put(cat);
        }

        try {
            newItem.put("category", catArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONArray addressArray = new JSONArray();
        for (Address address : aItem.getAddresses()) {
            JSONObject addObj = Address.toJson(address);
            addressArray.put(addObj);
        }
        try {
            newItem.put("addresses", addressArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray phoneArray = new JSONArray();
        // Loops over a shallow copy of the phone list, so changes made to the live list after the
        // copy is taken do not affect this loop.
        for (Phone phone : (ArrayList<Phone>) aItem.getPhones().clone()) {
            JSONObject addObj = Phone.toJson(phone);
            phoneArray.put(addObj);
        }
        try {
            newItem.put("phones", phoneArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray emailsArray = new JSONArray();
        for (Email email : aItem.getEmails()) {
            JSONObject addObj = Email.toJson(email);
            emailsArray.put(addObj);
        }
        try {
            newItem.put("emails", emailsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray urlArray = new JSONArray();
        for (Url url : aItem.getUrls()) {
            JSONObject addObj = Url.toJson(url);
            urlArray.put(addObj);
        }
        try {
            newItem.put("urls", urlArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Written under the short key "tbc", the same key fromJson reads.
            newItem.put("tbc", aItem.getTbContact());
        } catch (JSONException e) { }

        return newItem;
    }
    public Boolean getSpam() {
      return spam;
    }


    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getDatasourceUrl() {
        return datasourceUrl;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }


    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        this.addresses = addresses;
    }

    public ArrayList<Phone> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<Phone> phones) {
        this.phones = phones;
    }

    public ArrayList<Email> getEmails() {
        return emails;
    }

    public ArrayList<Url> getUrls() {
        return urls;
    }

    public float getRating() {
        return rating;
    }

    public Boolean getRatingEnabled() {
        return ratingEnabled;
    }

    public Boolean getBusiness() {
        return business;
    }


    @Override
    public String toString() {
        // List entries are appended one after another with no separators. Phones and emails are
        // copied first, as in toJson, and contacts are not printed.
        StringBuilder sb = new StringBuilder();
        sb.append("Item [id=");
        sb.append(this.id);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", datasource_id=");
        sb.append(this.datasourceId);
        sb.append(", datasource_name=");
        sb.append(this.datasourceName);
        sb.append(", deeplink=");
        sb.append(this.deeplink);
        sb.append(", datasource_url=");
        sb.append(this.datasourceUrl);
        sb.append(", tbContact=");
        sb.append(this.tbContact);

        for (String category : categories) {
            sb.append(", category=");
            sb.append(category);
        }

        for (Address address : addresses) {
            sb.append(address.toString());
        }

        for (Phone phone : (ArrayList<Phone>) phones.clone()) {
            sb.append(phone);
        }

        for (Email email : (ArrayList<Email>) emails.clone()) {
            sb.append(email.toString());
        }

        for (Url url : urls) {
            sb.append(url.toString());
        }
        sb.append(", rating=");
        sb.append(this.rating);
        sb.append(", ratingEnabled=");
        sb.append(this.ratingEnabled);
        sb.append(", isBusiness=");
        sb.append(this.business);
        sb.append(", targetInfo=");
        sb.append(this.targetInfo);
        sb.append(", spamRating=");
        sb.append(this.spamRating);
        sb.append(", listPosition=");
        sb.append(this.listPosition);

        sb.append("]");

        return sb.toString();
    }

    public Boolean getTbContact() {
        return tbContact;
    }

    public boolean hasAddresses() {
        // Throws NullPointerException if setAddresses(null) was called before; hasPhones does the
        // same after setPhones(null).
        return !addresses.isEmpty();
    }

    public boolean hasPhones() {
        return !phones.isEmpty();
    }

    public List<Contact> getContacts() {
        // After setContacts(null), the next call creates a fresh empty list.
        if (contacts == null) {
            contacts = new ArrayList<Contact>();
        }
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
    }
}
