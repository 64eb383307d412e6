package com.jalralin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The insight settings kept in SharedPreferences "insight_settings": the installation id (GUID)
 * stamped into every result, and the on/off state of each data-collection service and of the
 * connectivity test's traceroute.
 */
public class InsightSettings {
    private static final String PREFS_NAME = "insight_settings";
    private static final String KEY_INSTANCE_ID = "instance_id";
    private static final String KEY_TRACEROUTE = "connectivity_test_traceroute_enabled";

    private final SharedPreferences preferences;

    public InsightSettings(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The installation id; made on first use.
     */
    public synchronized String getInstanceId() {
        String instanceId = preferences.getString(KEY_INSTANCE_ID, null);
        if (instanceId == null) {
            instanceId = refreshInstanceId();
        }
        return instanceId;
    }

    /**
     * Replaces the installation id with a new random one and returns it.
     */
    synchronized String refreshInstanceId() {
        String instanceId = UUID.randomUUID().toString();
        preferences.edit().putString(KEY_INSTANCE_ID, instanceId).apply();
        return instanceId;
    }

    void setServiceEnabled(String service, boolean enabled) {
        preferences.edit().putBoolean(service + "_enabled", enabled).apply();
    }

    public void setConnectivityTestTracerouteEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_TRACEROUTE, enabled).apply();
    }
}
