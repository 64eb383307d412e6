package com.calldorado.util.crypt;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The SDK's older plain preference file, where the caller-ID settings of earlier versions were kept
 * ("wic", "redial", "missed_call" ...), and the check whether a preference file exists on disk.
 */
public class CalldoradoPreferences {
    private static final String PREFS_NAME = "calldorado";
    private final SharedPreferences prefs;

    public CalldoradoPreferences(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }

    /**
     * True when the preference file of that name has been written to the app's data folder.
     */
    public static boolean doesSharedPrefExist(Context context, String name) {
        File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        return new File(prefsDir, name + ".xml").exists();
    }
}
