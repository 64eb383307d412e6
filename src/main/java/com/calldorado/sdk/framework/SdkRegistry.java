/*
 * Static registry of loggers keyed by reporting name, plus one optional listener that receives
 * every log call. initSdk records the config as current and creates an SdkLogger for a name only
 * the first time. Later calls with that name return the existing logger even if the config
 * differs. pauseSdk and resumeSdk look up the logger for the most recent config and call
 * onPauseTest or onStartTest. log only forwards to the listener, so nothing is emitted until
 * setLogListener is called.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class SdkRegistry {
    /**
     * Entries are only ever added, never removed.
     */
    private static final Map<String, BaseLogger> sdkInstances = new HashMap<>();
    private static LogConfig currentConfig = null;
    private static LogListener logListener = null;

    protected static BaseLogger initSdk(LogConfig logConfig) {
        BaseLogger sdk;
        currentConfig = logConfig;

        // currentConfig is already replaced before this check, so a nameless config turns pauseSdk
        // and resumeSdk into no-ops.
        if (logConfig.getSdkReportingName() == null || logConfig.getSdkReportingName().isEmpty()) {
            return null;
        } else {
            String sdkTag = logConfig.getSdkReportingName();

            if (!sdkInstances.containsKey(sdkTag)) {
                sdkInstances.put(sdkTag, new SdkLogger(logConfig));
            }

            sdk = getSdk(sdkTag);
        }

        return sdk;
    }

    protected static BaseLogger getSdk(String sdkTag) {
        if (sdkTag == null || sdkTag.isEmpty()) {
            return null;
        } else {
            return sdkInstances.get(sdkTag);
        }
    }

    protected static void setLogListener(LogListener logInfoHandler) {
        logListener = logInfoHandler;
    }

    /*package*/
    static void logException(String tag, Exception e, String message) {
        // Matching is by class-name text. A DeadSystemException is logged as a warning with its
        // stack trace; anything else is logged as an error with its message appended directly
        // after the given text.
        if (e.getClass().toString().contains("DeadSystemException")) {
            String full = "DeadSystemException thrown: " + message + Arrays.toString(e.getStackTrace());
            SdkRegistry.log(LogLevel.WARNING.lowCode, tag, full, e);
        } else {
            String ex = "Exception thrown: " + message + e.getMessage();
            SdkRegistry.log(LogLevel.ERROR.lowCode, tag, ex, e);
        }
    }

    protected static void log(int logLevel, String tag, String message, Exception ex) {
        if (logListener != null) {
            logListener.onLog(logLevel, tag, message, ex);
        }
    }

    protected static boolean isExportLogsPending(Context context) {
        boolean exportLogsPending = false;
        if (context != null) {
            try {
                // The flag is stored as a string. Boolean.valueOf is true only for "true" in any
                // case, so null or other text gives false, as do a null context and any exception.
                exportLogsPending = Boolean.valueOf(PreferenceStore2.getString3(context,
                        "sharedPreferencePendingExportLogs"));
            } catch (Exception ex) {
                exportLogsPending = false;
            }
        }
        return exportLogsPending;
    }

    protected static void pauseSdk() {
        if (currentConfig != null) {
            BaseLogger sdk = getSdk(currentConfig.getSdkReportingName());
            if (sdk != null) {
                sdk.onPauseTest();
            }
        }
    }

    protected static void resumeSdk() {
        if (currentConfig != null) {
            BaseLogger sdk = getSdk(currentConfig.getSdkReportingName());
            if (sdk != null) {
                sdk.onStartTest();
            }
        }
    }

    public interface LogListener {
        void onLog(int logLevel, String tag, String message, Exception exception);
    }
}
