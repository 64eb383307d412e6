/*
 * Keeps SDK settings and state in one SharedPreferences file through typed put and get helpers,
 * which the named accessors wrap one key at a time. The writers apply changes with commit() and
 * return false on a null context or an exception. On error they set Logger's error flag and log
 * the key and value. The readers fall back to 0, false or the caller's default in the same cases.
 * Lists are stored as JSON text: strings as a flat array and Double arrays as nested four-element
 * rows. Install time lives in PreferenceStore2, and the archiving flag is mirrored into AppConfig.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

final class PreferenceStorage {
    /**
     * The tag used for every error log written by the helpers below.
     */
    private static String logTag = "TNAT_INTERNAL_Pref";

    static void clearAll(Context context) {
        // Removes every key in the file, pending export and kill switch included. It repeats the
        // file name literally instead of calling getPreferencesName, so both must change together.
        context.getSharedPreferences("TUConfigurationV2", Context.MODE_PRIVATE).edit().clear().commit();
    }

    static long getPassiveTestCounter(Context context) {
        // Like every getLong-based accessor, this reads 0 when the key was never written.
        return getLong(context, "passiveTestCounter");
    }

    static boolean setPassiveTestCounter(Context context, long timeInSeconds) {
        return putLong(context, "passiveTestCounter", timeInSeconds);
    }

    /**
     * Rounds the install time down to a multiple of the export interval. With an install time of
     * 1000 and an interval of 300, 1000 / 300 * 300 = 900. It returns -32768 when no install time
     * was captured or when rounding gives 0, for example an install time of 200 with an interval
     * of 300.
     */
    static long getAlignedInstallTime(Context ctx) {
        long installTime = PreferenceStore2.getSdkInstallTime(ctx);

        //if we failed to capture installation time.

        if (installTime <= 0) {
            SdkConfig.getLowSentinel();
            return -32768L;
        }

        long exportInterval = AppConfig.getConfig().periodicExportTimerFrequency;
        if (exportInterval > 0) {
            // Integer division truncates, which is what snaps the value down. An interval of 0 or
            // less leaves the time unaligned.
            installTime = (installTime / exportInterval * exportInterval);
        }

        if (installTime == 0) {
            SdkConfig.getLowSentinel();
            return -32768L;
        }

        return installTime;
    }


    static void saveInstallTime(Context context) {
        // Saved as Unix seconds, so getAlignedInstallTime divides a seconds value by the
        // configured export interval.
        PreferenceStore2.setSdkInstallTime(context, UtilityFunctions.toUnixSeconds(System.currentTimeMillis()));
    }

    /**
     * The last export time and the last export attempt use separate keys, and each is stored
     * exactly as the caller passes it, with no unit conversion.
     */
    static long getLastExportTime(Context context) {
        return getLong(context, "Last_Export_Time");
    }

    static boolean setLastExportTime(Context context, long currentTimeInMillis) {
        return putLong(context, "Last_Export_Time", currentTimeInMillis);
    }

    /**
     * Stored and read back unchanged; a value of 0 means no check time has been recorded yet.
     */
    static long getLastDkCheckTime(Context context) {
        return getLong(context, "LAST_DK_CHECK_TIME_PREFERENCE");
    }

    static boolean setLastDkCheckTime(Context context, long currentTimeInMillis) {
        return putLong(context, "LAST_DK_CHECK_TIME_PREFERENCE", currentTimeInMillis);
    }

    /**
     * checkDatabaseSize sets this flag when the hard size limit is reached. It stays true until a
     * caller sets it to false.
     */
    static boolean isPendingExport(Context context) {
        return getBoolean(context, "Pending_Export");
    }

    static boolean setPendingExport(Context context, boolean pendingExport) {
        return putBoolean(context, "Pending_Export", pendingExport);
    }

    static long getLastExportAttempt(Context context) {
        return getLong(context, "Last_Export_Attempt");
    }

    static boolean setLastExportAttempt(Context context, long lastExportAttempt) {
        return putLong(context, "Last_Export_Attempt", lastExportAttempt);
    }

    /**
     * Reads only the stored flag, not the copy that setArchivingInProgress also pushes into
     * AppConfig.
     */
    static boolean isArchivingInProgress(Context context) {
        return getBoolean(context, "ARCHIVING_IN_PROGRESS");
    }

    static boolean setArchivingInProgress(Context context, boolean archivingInProgress) {
        // AppConfig is updated before the write, so the in-memory flag changes even when the
        // preference write fails and false is returned.
        AppConfig.setArchivingInProgress(archivingInProgress);
        return putBoolean(context, "ARCHIVING_IN_PROGRESS", archivingInProgress);
    }

    /**
     * The single file name shared by every typed helper below.
     */
    static String getPreferencesName() {
        return "TUConfigurationV2";
    }


    /**
     * Returns true whenever commit() returns without throwing; the boolean that commit() itself
     * reports is not checked. Mode 0 equals Context.MODE_PRIVATE.
     */
    static boolean putString(Context context, String key, String value) {
        if (context == null) {
            return false;
        }
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(getPreferencesName(), 0).edit();
            edit.putString(key, value);
            edit.commit();
            return true;
        } catch (Exception e) {
            String tag = logTag;
            StringBuilder sb = new StringBuilder();
            sb.append("Error setting the ");
            sb.append(key);
            sb.append(" Preference with: ");
            sb.append(value);
            String message = sb.toString();
            // The error flag is set before logging, and the message contains both the key and the
            // value that failed to store.
            Logger.setErrorFlag(true);
            Logger.logException(tag, message, e);
            return false;
        }
    }

    /**
     * Same pattern as putString, but the error is logged through logExceptionAtLevel at
     * ERROR.lowCode rather than logException.
     */
    static boolean putLong(Context context, String key, long value) {
        if (context == null) {
            return false;
        }
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(getPreferencesName(), 0).edit();
            edit.putLong(key, value);
            edit.commit();
            return true;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error setting the ");
            sb.append(key);
            sb.append(" Preference with: ");
            sb.append(value);
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logExceptionAtLevel(LogLevel.ERROR.lowCode, logTag, message, e);
            return false;
        }
    }

    /**
     * Ints and longs are stored under separate typed entries, so a key must always be read back
     * with the getter of the same type, or the read fails and returns the fallback.
     */
    static boolean putInt(Context context, String key, int value) {
        if (context == null) {
            return false;
        }
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(getPreferencesName(), 0).edit();
            edit.putInt(key, value);
            edit.commit();
            return true;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error setting the ");
            sb.append(key);
            sb.append(" Preference with: ");
            sb.append(value);
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logExceptionAtLevel(LogLevel.ERROR.lowCode, logTag, message, e);
            return false;
        }
    }

    /**
     * Every boolean flag in this class goes through this writer.
     */
    static boolean putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return false;
        }
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(getPreferencesName(), 0).edit();
            edit.putBoolean(key, value);
            edit.commit();
            return true;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error setting the ");
            sb.append(key);
            sb.append(" Preference with: ");
            sb.append(value);
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logExceptionAtLevel(LogLevel.ERROR.lowCode, logTag, message, e);
            return false;
        }
    }

    static boolean putStringList(Context context, String key, ArrayList<String> value) {
        if (context == null) {
            return false;
        }
        // The list is converted to JSON before the try block, so an exception thrown during
        // conversion is not caught here.
        String json = new JSONArray(value).toString();
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences(getPreferencesName(), 0).edit();
            edit.putString(key, json);
            edit.commit();
            return true;
        } catch (Exception e) {
            String tag = logTag;
            StringBuilder sb = new StringBuilder();
            sb.append("Error setting the ");
            sb.append(key);
            sb.append(" Preference with: ");
            sb.append(value);
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logException(tag, message, e);
            return false;
        }
    }

    static boolean putDoubleArrays(Context context, String key, ArrayList<Double[]> value) {
        if (context == null) {
            return false;
        }
        try {
            JSONArray json = new JSONArray();
            // An empty list is stored as "[]", which getDoubleArrays treats like a missing key and
            // answers with its default.
            if (value.size() != 0) {
                // On API 19 and later the Collection constructor may already turn each Double[]
                // into a nested array, and the check on the first element detects when it did not.
                // Below 19, rows are always built by hand.
                if (Build.VERSION.SDK_INT >= 19) {
                    json = new JSONArray(value);
                    // The arrays were not converted to nested arrays, so build the rows by hand
                    if (String.valueOf(json.get(0)).contains("Double")) {
                        json = new JSONArray();
                        for (Double[] values : value) {
                            JSONArray row = new JSONArray();
                            // Only the first four elements of each array are copied. A shorter
                            // array throws, the catch block logs it, and false is returned without
                            // writing anything.
                            row.put((Object) values[0]);
                            row.put((Object) values[1]);
                            row.put((Object) values[2]);
                            row.put((Object) values[3]);
                            json.put((Object) row);
                        }
                    }
                } else {
                    json = new JSONArray();
                    Iterator it = value.iterator();
                    while (it.hasNext()) {
                        Double[] values = (Double[]) it.next();
                        JSONArray row = new JSONArray();
                        row.put((Object) values[0]);
                        row.put((Object) values[1]);
                        row.put((Object) values[2]);
                        row.put((Object) values[3]);
                        json.put((Object) row);
                    }
                }
            }
            String jsonText = json.toString();
            SharedPreferences.Editor edit = context.getSharedPreferences(getPreferencesName(), 0).edit();
            edit.putString(key, jsonText);
            edit.commit();
            return true;
        } catch (Exception e) {
            String tag = logTag;
            StringBuilder sb = new StringBuilder();
            sb.append("Error setting the ");
            sb.append(key);
            sb.append(" Preference with: ");
            sb.append(value);
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logException(tag, message, e);
            return false;
        }
    }

    /**
     * Returns defaultStr on a null context, on a missing key, or when the stored entry cannot be
     * read as a string.
     */
    static String getString(Context context, String key, String defaultStr) {
        if (context == null) {
            return defaultStr;
        }
        try {
            return context.getSharedPreferences(getPreferencesName(), 0).getString(key, defaultStr);
        } catch (Exception e) {
            String tag = logTag;
            StringBuilder sb = new StringBuilder();
            sb.append("Error getting the ");
            sb.append(key);
            sb.append(" preference. ");
            sb.append(defaultStr);
            sb.append(" will be used as the supplied default instead.");
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logException(tag, message, e);
            return defaultStr;
        }
    }

    /**
     * Missing keys and read errors both give 0, so callers cannot tell an unset value from a
     * failed read.
     */
    static long getLong(Context context, String key) {
        if (context == null) {
            return 0;
        }
        try {
            return context.getSharedPreferences(getPreferencesName(), 0).getLong(key, 0);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error getting the ");
            sb.append(key);
            sb.append(" preference");
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logExceptionAtLevel(LogLevel.ERROR.lowCode, logTag, message, e);
            return 0;
        }
    }

    /**
     * Like getLong, but the caller chooses the fallback; errors are logged through logException
     * instead of at ERROR.lowCode.
     */
    static long getLongOrDefault(Context context, String key, long defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            return context.getSharedPreferences(getPreferencesName(), 0).getLong(key, defaultValue);
        } catch (Exception e) {
            String tag = logTag;
            StringBuilder sb = new StringBuilder();
            sb.append("Error getting the ");
            sb.append(key);
            sb.append(" preference");
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logException(tag, message, e);
            return defaultValue;
        }
    }

    /**
     * Private; only the location test counters read through it, so they start at 0.
     */
    private static int getInt(Context context, String key) {
        if (context == null) {
            return 0;
        }
        try {
            return context.getSharedPreferences(getPreferencesName(), 0).getInt(key, 0);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("Error getting the ");
            sb.append(key);
            sb.append(" preference");
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logExceptionAtLevel(LogLevel.ERROR.lowCode, logTag, message, e);
            return 0;
        }
    }

    static int getIntOrDefault(Context context, String key, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            return context.getSharedPreferences(getPreferencesName(), 0).getInt(key, defaultValue);
        } catch (Exception e) {
            String tag = logTag;
            StringBuilder sb = new StringBuilder();
            sb.append("Error getting the ");
            sb.append(key);
            sb.append(" preference");
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logException(tag, message, e);
            return defaultValue;
        }
    }

    private static boolean getBoolean(Context context, String key) {
        if (context == null) {
            return false;
        }
        try {
            return context.getSharedPreferences(getPreferencesName(), 0).getBoolean(key, false);
        } catch (Exception e) {
            String tag = logTag;
            StringBuilder sb = new StringBuilder();
            sb.append("Error getting the ");
            sb.append(key);
            sb.append(" preference");
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logException(tag, message, e);
            return false;
        }
    }

    static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            return context.getSharedPreferences(getPreferencesName(), 0).getBoolean(key, defaultValue);
        } catch (Exception e) {
            String tag = logTag;
            StringBuilder sb = new StringBuilder();
            sb.append("Error getting the ");
            sb.append(key);
            sb.append(" preference");
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logException(tag, message, e);
            return defaultValue;
        }
    }

    /**
     * The default is serialized to JSON and used as the getString fallback, so a missing key is
     * parsed through the same path as a stored list. Stored text that is not a JSON array throws
     * and returns defaultValue.
     */
    static ArrayList<String> getStringList(Context context, String key, ArrayList<String> defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        try {
            String defaultJson = new JSONArray(defaultValue).toString();
            return UtilityFunctions.jsonToStringList(new JSONArray(context.getSharedPreferences(getPreferencesName(), 0).getString(key, defaultJson)));
        } catch (Exception e) {
            String tag = logTag;
            StringBuilder sb = new StringBuilder();
            sb.append("Error getting the ");
            sb.append(key);
            sb.append(" preference");
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logException(tag, message, e);
            return defaultValue;
        }
    }

    /**
     * A missing key or an empty JSON array returns defaultFilter. Otherwise the rows are parsed by
     * UtilityFunctions.parseLocationFilters, and a parse error also falls back to defaultFilter.
     */
    static ArrayList<Double[]> getDoubleArrays(Context context, String key, ArrayList<Double[]> defaultFilter) {
        if (context == null) {
            return defaultFilter;
        }
        try {
            String string = context.getSharedPreferences(getPreferencesName(), 0).getString(key, null);
            if (string == null) {
                return defaultFilter;
            }
            JSONArray json = new JSONArray(string);
            if (json.length() == 0) {
                return defaultFilter;
            }
            return UtilityFunctions.parseLocationFilters(json);
        } catch (Exception e) {
            String tag = logTag;
            StringBuilder sb = new StringBuilder();
            sb.append("Error getting the ");
            sb.append(key);
            sb.append(" preference");
            String message = sb.toString();
            Logger.setErrorFlag(true);
            Logger.logException(tag, message, e);
            return defaultFilter;
        }
    }

    /**
     * When no count has been stored, the fallback is SdkConfig.getSampleSize(), not 0.
     */
    static int getErrorCountInPeriod(Context context) {
        return getIntOrDefault(context, "tut_Error_Count_In_Period", SdkConfig.getSampleSize());
    }

    /**
     * Returns the value read back rather than errCount. If putInt fails, the caller sees the
     * previously stored count or the sample-size default.
     */
    static int setErrorCountInPeriod(Context context, int errCount) {
        putInt(context, "tut_Error_Count_In_Period", errCount);
        return getErrorCountInPeriod(context);
    }

    /**
     * The start time of the error period and the error count use separate keys. The start time
     * reads 0 until the first write.
     */
    static void setErrorPeriodStartTime(Context context, long currentTimeMillis) {
        putLong(context, "tut_Error_Period_StartTime", currentTimeMillis);
    }

    static long getErrorPeriodStartTime(Context context) {
        return getLong(context, "tut_Error_Period_StartTime");
    }

    /**
     * Stored as a plain flag that is read back as false until it is written.
     */
    static void setKillSwitchActivated(Context context, boolean killFlag) {
        putBoolean(context, "tut_Kill_Switch_Activated", killFlag);
    }

    static boolean isKillSwitchActivated(Context context) {
        return getBoolean(context, "tut_Kill_Switch_Activated");
    }

    /**
     * The database failure and cleanup-pending flags both read false until they are written, and
     * also when the context is null.
     */
    static void setDbFailure(Context context, boolean dbFailure) {
        putBoolean(context, "tut:DB_FAILURE_PREFERENCE", dbFailure);
    }

    static boolean isDbFailure(Context context) {
        return getBoolean(context, "tut:DB_FAILURE_PREFERENCE");
    }

    /**
     * The location throughput and server response counters are stored as ints, read through
     * getInt, and start at 0.
     */
    static void setLocationThroughputTestCounter(Context context, int count) {
        putInt(context, "locationThroughputTestCounter", count);
    }

    static int getLocationThroughputTestCounter(Context context) {
        return getInt(context, "locationThroughputTestCounter");
    }

    static void setLocationServerResponseTestCounter(Context context, int count) {
        putInt(context, "locationServerResponseTestCounter", count);
    }

    static int getLocationServerResponseTestCounter(Context context) {
        return getInt(context, "locationServerResponseTestCounter");
    }

    /**
     * The last-export-failed and first-success-after-fail flags are independent keys, and nothing
     * in this class updates one when the other changes.
     */
    static boolean isLastExportFailed(Context context) {
        return getBoolean(context, "LAST_EXPORT_FAILED");
    }

    static void setLastExportFailed(Context context, boolean failed) {
        putBoolean(context, "LAST_EXPORT_FAILED", failed);
    }

    static boolean isFirstSuccessExportAfterFail(Context context) {
        return getBoolean(context, "FIRST_SUCCESS_EXPORT_AFTER_FAIL");
    }

    static void setFirstSuccessExportAfterFail(Context context, boolean failed) {
        putBoolean(context, "FIRST_SUCCESS_EXPORT_AFTER_FAIL", failed);
    }

    static boolean isDbCleanupPending(Context context) {
        return getBoolean(context, "tut:DB_CLEANUP_PENDING_PREFERENCE");
    }

    static void setDbCleanupPending(Context context, boolean isCleanupPending) {
        putBoolean(context, "tut:DB_CLEANUP_PENDING_PREFERENCE", isCleanupPending);
    }

    /**
     * The state is a free-form string; "NOT_STARTED" is returned when none is stored or the
     * context is null.
     */
    static String getSdkState(Context context) {
        return getString(context, "tut_sdk_state", "NOT_STARTED");
    }

    static void setSdkState(Context context, String sdkStatus) {
        putString(context, "tut_sdk_state", sdkStatus);
    }

    /**
     * Returns the stored value, or the string "-16384" when the key is absent, the context is
     * null, or the read fails.
     */
    static String getResettableId(Context context) {
        return getString(context, "dev_config_r1", "-16384");
    }
}
