/*
 * Implements ConfigStore over the private SharedPreferences file TUCPPSharedPreferences, writing
 * each change with commit().
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

final class PreferenceStore implements ConfigStore {

    private final SharedPreferences preferences;

    protected PreferenceStore(Context context) {
        // A null context fails immediately with RuntimeException, so preferences is never left
        // null for later calls.
        if (context != null) {
            preferences = context.getSharedPreferences("TUCPPSharedPreferences", Context.MODE_PRIVATE);
        } else {
            throw new RuntimeException("TUCPPSharedPreferences requires valid context to initialize.");
        }
    }

    static void clearPreferences(Context context) {
        // Static variant that clears the same file without constructing an instance.
        context.getSharedPreferences("TUCPPSharedPreferences", Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Override
    public final void put(String topLevelKey, String data) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(topLevelKey, data);
        // commit() writes synchronously, so the value is persisted before put returns.
        editor.commit();
    }

    @Override
    public final String get(String topLevelKey) {
        // A missing key returns an empty string, not null, so an absent key cannot be told apart
        // from a stored empty value.
        return preferences.getString(topLevelKey, "");
    }

    @Override
    public final void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

}
