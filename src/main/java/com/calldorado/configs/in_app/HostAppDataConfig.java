package com.calldorado.configs.in_app;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host app's dynamic configuration: a list of module/config entries that the host sends to the
 * server ("dynamic-config-put") and reads back from it ("dynamic-config-get"). In JSON the entries
 * stand in the "data" array, each as written by {@link HostAppData#toJson(HostAppData)}.
 */
public class HostAppDataConfig implements Serializable {
    private static final String KEY_DATA = "data";

    private List<HostAppData> list = new ArrayList<>();

    /**
     * Entries that fail to read are skipped; a missing "data" array gives an empty list.
     */
    public static HostAppDataConfig create(JSONObject jsonObject) {
        HostAppDataConfig config = new HostAppDataConfig();
        JSONArray data = jsonObject.optJSONArray(KEY_DATA);
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject entry = data.optJSONObject(i);
                if (entry != null) {
                    config.list.add(HostAppData.create(entry));
                }
            }
        }
        return config;
    }

    /**
     * Null input gives null output.
     */
    public static JSONObject toJson(HostAppDataConfig config) {
        if (config == null) return null;

        JSONObject jsonObject = new JSONObject();
        JSONArray data = new JSONArray();
        for (HostAppData hostAppData : config.list) {
            data.put(HostAppData.toJson(hostAppData));
        }
        try {
            jsonObject.put(KEY_DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public List<HostAppData> getList() {
        return list;
    }

    /**
     * Two configs are equal when they hold the same module/config entries in the same order.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof HostAppDataConfig)) return false;
        return toJson(this).toString().equals(toJson((HostAppDataConfig) other).toString());
    }

    @Override
    public int hashCode() {
        return toJson(this).toString().hashCode();
    }
}
