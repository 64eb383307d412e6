/*
 * Serializable holder of an spid string, a created stamp and a list of PackageSettings, converted
 * to and from org.json objects. fromJson reads each of the three keys in its own try block, so a
 * missing or bad key keeps its default and the later keys are still read. toJson writes the same
 * key names, so a round trip keeps the shape. getCreatedDate parses the created stamp into a Date.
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

public class PackageSet implements Serializable {
    /**
     * The default "0" survives whenever the JSON lacks the key.
     */
    private String spid = "0";
    private String created = "0";
    private ArrayList<PackageSettings> packages = new ArrayList<>();

    public static PackageSet fromJson(JSONObject json) {
        PackageSet packageSet = new PackageSet();
        try {
            packageSet.spid = json.getString("spid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            packageSet.created = json.getString("created");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If an element fails partway, the packages added before it stay in the list and the rest
        // are skipped.
        try {
            JSONArray arr = json.getJSONArray("packages");
            for (int i = 0; i < arr.length(); i++) {
                packageSet.packages.add(PackageSettings.fromJson(arr.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packageSet;
    }

    /**
     * Returns null for null input instead of an empty object.
     */
    public static JSONObject toJson(PackageSet packageSet) {
        if (packageSet == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("spid", packageSet.getSpid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("created", packageSet.getCreated());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray packagesArr = new JSONArray();
        // Each package is serialized by PackageSettings.toJson and stored as returned.
        for (PackageSettings ps : packageSet.getPackages()) {
            JSONObject psJson = PackageSettings.toJson(ps);
            packagesArr.put(psJson);
        }
        try {
            json.put("packages", packagesArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getSpid() {
        return spid;
    }

    public ArrayList<PackageSettings> getPackages() {
        return packages;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Builds a new formatter on each call, using the default time zone and a colon-separated
     * year-to-second pattern. It returns null when created does not match, including for the
     * default "0".
     */
    public Date getCreatedDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");

        Date date = null;
        try {
            date = format.parse(created);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
