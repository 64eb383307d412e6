/*
 * Converts a package of client records between JSON and objects: fromJson reads the pkid, created
 * and package keys, handing each array element to ClientRecord.fromJson, and toJson writes the
 * same three keys back. Each key is read or written in its own try block, so a missing or bad key
 * prints a stack trace and the others still load. findItem looks up a record by client id, and
 * getCreatedDate parses the created text.
 */
package app.core;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiPackage implements Serializable {

    public static ApiPackage fromJson(JSONObject o) {

        ApiPackage apiPackage = new ApiPackage();

        try {
            apiPackage.setPkid(o.getString("pkid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            apiPackage.created = o.getString("created");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray records = null;
        try {
            // If the package key is missing or getJSONObject fails partway, the loop stops there,
            // and records added before the failure stay in the list.
            records = o.getJSONArray("package");

            for(int i=0;i<records.length();i++) {
                apiPackage.getItems().add(ClientRecord.fromJson(records.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return apiPackage;
    }

    public static JSONObject toJson(ApiPackage apiPackage) {
        if (apiPackage == null) {return null;}

        JSONObject o = new JSONObject();
        try {
            o.put("pkid", apiPackage.getPkid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            o.put("created", apiPackage.getCreated());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray joArr = new JSONArray();

        for (ClientRecord clientRecord : apiPackage.getItems()) {
            joArr.put(ClientRecord.toJson(clientRecord));
        }

        try {
            o.put("package", joArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o;
    }

    public String getPkid() {
        return pkid;
    }

    /**
     * Creates the list lazily, so items stays null until this is first called; fromJson and toJson
     * go through here, while findItem reads the field directly and returns null while it is still
     * null.
     */
    public ArrayList<ClientRecord> getItems() {
        if(items==null) {
            items = new ArrayList<ClientRecord>();
        }
        return items;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public ClientRecord findItem(String clientId) {
        ClientRecord clientRecord = null;
        if(items != null) {
            for (ClientRecord item : items) {
                // Returns the first match; a null clientId argument never matches, by the equals
                // contract.
                if (item.getClientId().equals(clientId)) {
                    clientRecord = item;
                    break;
                }
            }
        }
        return clientRecord;
    }

    public String getCreated() {
        return created;
    }

    public Date getCreatedDate() {

        Date date = null;
        try {
            // The default created value "0" does not fit this pattern, so a package read without a
            // created key prints a stack trace and yields null.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
            date = formatter.parse(created);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    String pkid;
    ArrayList<ClientRecord> items;
    /**
     * Kept as "0" when fromJson finds no created key, and toJson then writes "0" out unchanged.
     */
    private String created = "0";
}
