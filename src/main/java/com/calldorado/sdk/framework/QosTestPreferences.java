/*
 * Stores three long values per test id in the private SharedPreferences file "TUQoSTestsV2": the
 * quota start time, the last test time and the current quota. Each key is a fixed prefix plus the
 * caller's idString. Each getter and setter builds its key and delegates to readLong or storeLong.
 * Both helpers treat a null Context as a no-op, and on an exception they set the Logger error flag
 * and log the failure. clearPreferences wipes the whole file, while removeTestPreferences deletes
 * only the three keys of one idString.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

final class QosTestPreferences {

    /**
     * Each idString gets separate keys, so ids never overwrite each other's values; idString "7"
     * gives key "TestSizeQuotaStartTime:7", and a null idString gives
     * "TestSizeQuotaStartTime:null".
     */
    static boolean setQuotaStartTime(Context context, String idString, long quotaStartTime) {
        return storeLong(context, "TestSizeQuotaStartTime:" + idString, quotaStartTime);
    }

    static long getQuotaStartTime(Context context, String idString, long defaultValue) {
        return readLong(context, "TestSizeQuotaStartTime:" + idString, defaultValue);
    }

    static boolean setLastTestTime(Context context, String idString, long lastTestTime) {
        return storeLong(context, "TestSizeLastTestTime:" + idString, lastTestTime);
    }

    static long getLastTestTime(Context context, String idString, long defaultValue) {
        return readLong(context, "TestSizeLastTestTime:" + idString, defaultValue);
    }

    /**
     * Stores quotaUsed as given and replaces any earlier value; nothing is added to the previous
     * quota here.
     */
    static boolean setCurrentQuota(Context context, String idString, long quotaUsed) {
        return storeLong(context, "TestSizeCurrentQuota:" + idString, quotaUsed);
    }

    static long getCurrentQuota(Context context, String idString, long defaultValue) {
        // Returns defaultValue when the key is unset.
        return readLong(context, "TestSizeCurrentQuota:" + idString, defaultValue);
    }

    /**
     * Uses commit(), so the write is synchronous; true means only that no exception was thrown up
     * to and including commit(), whose own boolean result is not consulted.
     */
    private static boolean storeLong(Context context, String key, long value) {
        if(context == null) {
            return false;
        }

        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "TUQoSTestsV2",
                    Context.MODE_PRIVATE
            );

            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.commit();
        } catch (Exception e) {
            Logger.setErrorFlag(true);
            Logger.log(LogLevel.ERROR.lowCode, "TNAT_SDK_QoSTEST_Preference", "Error setting the " + key + " Preference with: " + value, e);
            return false;
        }
        return true;
    }

    private static long readLong(Context context, String key, long defaultValue) {
        if(context == null) {
            return defaultValue;
        }

        // prefLong starts as defaultValue, so an exception from getSharedPreferences or getLong
        // still yields the caller's default. One example is the ClassCastException thrown when the
        // key holds a non-long value.
        long prefLong = defaultValue;
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "TUQoSTestsV2",
                    Context.MODE_PRIVATE
            );

            prefLong = prefs.getLong(key, defaultValue);
        } catch (Exception e) {
            Logger.setErrorFlag(true);
            Logger.logError("TNAT_SDK_QoSTEST_Preference", "Error getting the " + key + " preference", e);
        }
        return prefLong;
    }

    /**
     * Clears every key in the file, so the entries of all idStrings go, not just those of one
     * test.
     */
    static boolean clearPreferences(Context context) {
        if(context == null) {
            return false;
        }

        try {
            SharedPreferences preferences = context.getSharedPreferences(
                    "TUQoSTestsV2",
                    Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = preferences.edit();

            editor.clear();
            editor.commit();
        } catch (Exception e) {
            Logger.setErrorFlag(true);
            Logger.logError("TNAT_SDK_QoSTEST_Preference", "Error clearing the QOS Test Preferences", e);
            return false;
        }
        return true;
    }

    /**
     * This method has no null check, so a null context raises a NullPointerException inside the
     * try, which is only logged. There is no return value to report failure.
     */
    static void removeTestPreferences(Context context, String idString) {

        String quotaStartTime = "TestSizeQuotaStartTime:" + idString;
        String lastTestTime = "TestSizeLastTestTime:" + idString;
        String currentQuota = "TestSizeCurrentQuota:" + idString;

        try {
            SharedPreferences preferences = context.getSharedPreferences("TUQoSTestsV2", Context.MODE_PRIVATE);

            // Each key that is present is removed with its own editor and commit. If a later step
            // throws, keys removed before it stay deleted.
            if (preferences.contains(quotaStartTime)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(quotaStartTime);
                editor.commit();
            }

            if(preferences.contains(lastTestTime)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(lastTestTime);
                editor.commit();
            }

            if(preferences.contains(currentQuota)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove(currentQuota);
                editor.commit();
            }
        } catch (Exception e) {
            Logger.setErrorFlag(true);
            Logger.logError("TNAT_SDK_QoSTEST_Preference", "Error removing preferences", e);
        }
    }
}
