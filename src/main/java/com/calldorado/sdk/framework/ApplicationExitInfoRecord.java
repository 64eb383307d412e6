/*
 * Captures one platform process-exit record (API 30 and later) into plain fields, reading its
 * trace stream fully at construction, and renders it as a JSON string with importance and reason
 * codes turned into constant names. Fields start at sentinel values from SdkConfig, so hasTrace
 * can tell whether a trace was read; a failed read stores a different sentinel. The static pair
 * getAnrTimestamps and saveAnrTimestamps keep a list of ANR timestamps as one comma-joined string
 * in a private SharedPreferences file. A caller reads that list, changes it and writes it back
 * whole, because saving replaces the stored string.
 */
package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.R)
final class ApplicationExitInfoRecord {
    /**
     * Description, importance, uid and process name start at the mid sentinel. Description keeps
     * that value when the platform returns null for it.
     */
    private String description = SdkConfig.getMidSentinelString();
    private int importance = SdkConfig.getMidSentinel();
    private int packageUid = SdkConfig.getMidSentinel();
    private String processName = SdkConfig.getMidSentinelString();
    private long pss;
    private int reason;
    private long timestamp;
    /**
     * Holds the joined trace text, the mid sentinel when there is no stream, or the low sentinel
     * when reading failed. hasTrace checks for both sentinels.
     */
    private String trace;

    @SuppressLint("WrongConstant") ApplicationExitInfoRecord(ApplicationExitInfo aei) {

        // Initialize defaults; -16384 marks an unset long value
        SdkConfig.getMidSentinel();
        pss = -16384L;
        reason = SdkConfig.getMidSentinel();
        SdkConfig.getMidSentinel();
        timestamp = -16384L;
        trace = SdkConfig.getMidSentinelString();

        if (aei.getDescription() != null)
        {
            this.description = aei.getDescription();
        }
        this.importance = aei.getImportance();
        this.packageUid = aei.getPackageUid();
        this.processName = aei.getProcessName();
        // Only a positive pss replaces the -16384 marker, so a zero or negative reading leaves pss
        // unset.
        if (aei.getPss() > 0)
        {
            this.pss = aei.getPss();
        }
        this.reason = aei.getReason();
        this.timestamp = aei.getTimestamp();

        // try-with-resources closes the stream. A null stream means the record has no trace, and
        // trace stays at the mid sentinel.
        try (InputStream istr = aei.getTraceInputStream()) {
            if (istr != null)
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(istr));
                StringBuilder traceBuilder = new StringBuilder();
                // Lines are appended with no separator, so the stored trace loses its line breaks:
                // "a\nb" is stored as "ab".
                String line = reader.readLine();
                while (line != null) {
                    traceBuilder.append(line);
                    line = reader.readLine();
                }
                this.trace = traceBuilder.toString();
            }
        } catch (IOException ioEx) {
            // On a read error any partial text is dropped, and the low sentinel marks the trace as
            // unreadable.
            this.trace = SdkConfig.getLowSentinelString();
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUApplicationExitInfo",
                    "IOException reading trace stream: "+ioEx.getMessage(),ioEx);
        }
    }

    /**
     * Parses the comma-separated preference, e.g. "100,250" gives [100, 250], and a missing value
     * gives an empty list. A parse error is logged and the values parsed before it are kept, so
     * "100,x,300" yields [100].
     */
    static ArrayList<Long> getAnrTimestamps(Context context) {
        ArrayList<Long> anrTimestamps = new ArrayList<>();
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("TUApplicationExitInfoV2",
                            Context.MODE_PRIVATE);
            String timestampStr = prefs.getString("ANR_TIMESTAMPS_PREF_KEY", "");
            // StringTokenizer skips empty tokens, so "1,,2" parses as [1, 2].
            StringTokenizer token = new StringTokenizer(timestampStr, ",");
            while (token.hasMoreTokens()) {
                long longVal = Long.parseLong(token.nextToken());
                anrTimestamps.add(longVal);
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUApplicationExitInfo",
                    "Exception reading ANR prefs: "+e.getMessage(),e);
        }

        return anrTimestamps;
    }

    /**
     * Replaces the stored value with the list joined by commas: [100, 250] becomes "100,250".
     * apply() writes to disk asynchronously.
     */
    static void saveAnrTimestamps(Context context, ArrayList<Long> anrTimestamps) {
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("TUApplicationExitInfoV2",
                            Context.MODE_PRIVATE);
            StringBuilder timestampStr = new StringBuilder();
            // The separator is empty for the first element, so no leading comma is written.
            String comma = "";
            for (Long anrLong : anrTimestamps) {
                timestampStr.append(comma).append(anrLong);
                comma = ",";
            }
            prefs.edit().putString("ANR_TIMESTAMPS_PREF_KEY",
                        timestampStr.toString()).apply();
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUApplicationExitInfo",
                    "Exception writing ANR prefs: "+e.getMessage(),e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        // A JSONException is caught and logged, so the string still returns with whatever keys
        // were put before the failure.
        JSONObject obj = new JSONObject();
        try {
            obj.put("description", description);

            String importanceString;
            switch (importance) {
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED:
                    importanceString = "IMPORTANCE_CACHED";
                    break;
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_CANT_SAVE_STATE:
                    importanceString = "IMPORTANCE_CANT_SAVE_STATE";
                    break;
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND:
                    importanceString = "IMPORTANCE_FOREGROUND";
                    break;
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE:
                    importanceString = "IMPORTANCE_FOREGROUND_SERVICE";
                    break;
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE:
                    importanceString = "IMPORTANCE_GONE";
                    break;
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE:
                // The current and pre-26 perceptible codes share one name. Codes not listed here
                // fall to the default and print as a number.
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26:
                    importanceString = "IMPORTANCE_PERCEPTIBLE";
                    break;
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE:
                    importanceString = "IMPORTANCE_SERVICE";
                    break;
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING:
                // Both top-sleeping codes, current and pre-28, map to the same name.
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING_PRE_28:
                    importanceString = "IMPORTANCE_TOP_SLEEPING";
                    break;
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE:
                    importanceString = "IMPORTANCE_VISIBLE";
                    break;
                case ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY:
                    importanceString = "IMPORTANCE_EMPTY";
                    break;
                default:
                    importanceString = String.valueOf(importance);
                    break;
            }
            obj.put("importance", importanceString);

            obj.put("packageUid", packageUid);
            obj.put("processName", processName);
            obj.put("pss", pss);
            obj.put("reason", getReasonName());
            obj.put("timestamp", timestamp);
            obj.put("trace", trace);
        } catch (JSONException e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUApplicationExitInfo",
                    "Failed to serialize: "+e.getMessage(),e);
        }
        return obj.toString();
    }

    long getTimestamp() {
        return timestamp;
    }

    /**
     * Maps the stored exit reason code to its constant name. Any code not listed is returned as
     * its decimal string, e.g. 99 gives "99".
     */
    String getReasonName() {
        String reasonName;
        switch (reason) {
            case ApplicationExitInfo.REASON_ANR:
                reasonName = "REASON_ANR";
                break;
            case ApplicationExitInfo.REASON_CRASH:
                reasonName = "REASON_CRASH";
                break;
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                reasonName = "REASON_CRASH_NATIVE";
                break;
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                reasonName = "REASON_DEPENDENCY_DIED";
                break;
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                reasonName = "REASON_EXCESSIVE_RESOURCE_USAGE";
                break;
            case ApplicationExitInfo.REASON_EXIT_SELF:
                reasonName = "REASON_EXIT_SELF";
                break;
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                reasonName = "REASON_INITIALIZATION_FAILURE";
                break;
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                reasonName = "REASON_LOW_MEMORY";
                break;
            case ApplicationExitInfo.REASON_OTHER:
                reasonName = "REASON_OTHER";
                break;
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                reasonName = "REASON_PERMISSION_CHANGE";
                break;
            case ApplicationExitInfo.REASON_SIGNALED:
                reasonName = "REASON_SIGNALED";
                break;
            case ApplicationExitInfo.REASON_UNKNOWN:
                reasonName = "REASON_UNKNOWN";
                break;
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                reasonName = "REASON_USER_REQUESTED";
                break;
            case ApplicationExitInfo.REASON_USER_STOPPED:
                reasonName = "REASON_USER_STOPPED";
                break;
            default:
                reasonName = String.valueOf(reason);
                break;
        }
        return reasonName;
    }

    /**
     * True only when a stream was read without error. Both the no-stream sentinel and the
     * read-failure sentinel count as no trace.
     */
    boolean hasTrace() {
        return ((!trace.equals(SdkConfig.getMidSentinelString())) &&
                (!trace.equals(SdkConfig.getLowSentinelString())));
    }

    boolean isServiceProcessTrace() {
        boolean trueFalse = false;
        String serviceClassName = "";
        try  {
            Class<?> serviceClz = AnaSDKService.class;
            serviceClassName = serviceClz.getName();
            // Searching for a dot from index 4 yields the first two package segments:
            // "com.example.x.Service" gives "com.example". That prefix is then looked for anywhere
            // in the trace.
            int frontChar = 4; // skip the first package segment, e.g. "com."
            // If the name has no second dot, indexOf returns -1 and substring throws. That
            // exception is caught, logged, and the method returns false.
            int index = serviceClassName.indexOf('.', frontChar);
            String packagePrefix = serviceClassName.substring(0, index);
            trueFalse = trace.contains(packagePrefix);
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.highCode, "TUApplicationExitInfo",
                    "Programming error - wrong service class name: "+serviceClassName+
                        " Exception: "+e.getMessage(),e);
        }
        return trueFalse;
    }
}
