/*
 * Holds a key and a value string and maps them to and from a JSON object, the key under "module"
 * and the value under "config". create and toJson use the same two field names, so non-null
 * strings written by toJson read back unchanged through create.
 */
package com.calldorado.configs.in_app;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HostAppData implements Serializable {

    /**
     * Each field is read in its own try, so a missing "module" still lets "config" be read; any
     * field that fails keeps its empty-string default.
     */
    protected static HostAppData create(JSONObject jsonObject) {
        HostAppData value = new HostAppData();

            try {
                value.setKey(jsonObject.getString(KEY_MODULE));
            } catch (JSONException ignored) {
            }

            try {
                value.setValue(jsonObject.getString(KEY_CONFIG));
            } catch (JSONException ignored) {
            }

        return value;
    }

    /**
     * Returns null for null input; otherwise both fields are written, each guarded separately.
     */
    public static JSONObject toJson(HostAppData inAppData) {
        if (inAppData == null) return null;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(KEY_MODULE, inAppData.getKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put(KEY_CONFIG, inAppData.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private static final String KEY_MODULE = "module";
    private static final String KEY_CONFIG = "config";

    private String key = "";
    private String value = "";

}
