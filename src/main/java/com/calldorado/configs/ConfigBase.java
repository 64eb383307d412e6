package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.PrefsMigration;

import com.calldorado.util.crypt.SecurePreferences;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Config base class designed for use with the SecurePreferences class and storing/retrieving settings.
 */
public abstract class ConfigBase {
    private static ReentrantLock settingsAccessLock = new ReentrantLock();
    SharedPreferences fallbackPrefs;
    protected Context context;
    protected SharedPreferences prefs;

    /**
     * Constructor
     *
     * @param context - Android Context
     */
    public ConfigBase(Context context) {
        this.context = context;

        // Migrate the old secured prefs when required
        if (PrefsMigration.shouldMigrateSecuredPrefs(context)) {
            // This runs inside every subclass constructor, before the subclass opens or reads its
            // own prefs.
            SecurePreferences.migrateFromSecPrefs(context);
        }

        // Unencrypted fallback prefs
        fallbackPrefs = context.getSharedPreferences("cdo_prefs_unsec", Context.MODE_PRIVATE);
    }

    /**
     * Helper method for storing a setting
     *
     * @param name   - The key of the setting, example: "blockingActivated"
     * @param value  - The value of the setting, example: 123 Integer
     * @param commit true to write asynchronously with apply(), false to write synchronously with commit()
     */
    public static void putValue(String name, Object value, boolean commit, SharedPreferences prefs) {
        // Any exception, including one from a null prefs, is swallowed. A failed write leaves the
        // caller's in-memory value out of step with storage.
        try {
            SharedPreferences.Editor editor = prefs.edit();
            // A null value matches no branch, so nothing is written and any earlier stored value
            // for the key stays in place. Other types such as Double are dropped in the same way.
            if (value instanceof Integer) {
                editor.putInt(name, (Integer) value);
            } else if (value instanceof String) {
                editor.putString(name, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(name, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(name, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(name, (Float) value);
            }

            if (commit) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Exception ignored) {
            // Failures while storing are ignored
        }
    }

    /**
     * Imports settings from SecurePreferences for the given preference version.
     *
     * @param secPrefs - SecurePreferences to read from
     * @param prefVer  - preference version
     */
    abstract void importSecurePrefs(SecurePreferences secPrefs, int prefVer);
}
