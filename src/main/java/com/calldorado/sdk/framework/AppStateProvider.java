/*
 * Tracks whether the host app is in the foreground and which location mode applies, keeping both
 * in static fields shared by all threads. Two sources feed the foreground flag. Lifecycle
 * callbacks, registered under a name, count started activities, and refreshAppState polls the
 * process importance. Both paths end in updateForegroundState, which records the time of each real
 * change and can recompute the location setting from the background-location permission.
 * isLocationRestricted then combines that setting with the current flag.
 */
package com.calldorado.sdk.framework;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Whether the host app is in the foreground, followed through activity lifecycle callbacks
 * registered per SDK name, and whether location may be read in the current state.
 */
final class AppStateProvider
{
    /**
     * Location may be read in any state.
     */
    static final int LOCATION_ALLOWED = 0;
    /**
     * Location may be read only in the foreground: API 29+ without background location access.
     */
    static final int LOCATION_FOREGROUND_ONLY = 1;

    /**
     * One callback per name, so registering a name twice adds nothing. The map is read and changed
     * only inside the synchronized methods.
     */
    private static final Map<String, Application.ActivityLifecycleCallbacks> receivers = new HashMap<>();
    private static volatile boolean foreground;
    /**
     * Starts minus stops as seen by the callbacks, floored at zero in onActivityStopped.
     * refreshAppState treats any positive count as foreground, whatever the process importance
     * says.
     */
    private static volatile int startedActivities;
    /**
     * Set at class load, so before the first change getAppState(Context, long) measures from then.
     */
    private static volatile long lastStateChangeTime = System.currentTimeMillis();
    /**
     * Stays LOCATION_ALLOWED until the first update that asks for a location refresh.
     */
    private static volatile int locationSetting = LOCATION_ALLOWED;

    private AppStateProvider() {
    }

    static boolean isForeground() {
        return foreground;
    }

    /**
     * ResultCodes.AppState FOREGROUND or BACKGROUND code.
     */
    static int getAppState() {
        return foreground ? ResultCodes.AppState.FOREGROUND.getCode() : ResultCodes.AppState.BACKGROUND.getCode();
    }

    /**
     * Seconds from the last foreground/background change to the given time in milliseconds.
     */
    static int getAppState(Context context, long timeMillis) {
        // Example: a change at 10000 ms and a time of 12500 ms give 2500 / 1000 = 2 seconds. A
        // time before the change gives 0, not a negative number.
        return (int) Math.max(0, (timeMillis - lastStateChangeTime) / 1000L);
    }

    static void updateForegroundState(boolean isForeground, boolean refreshLocation) {
        // The timestamp moves only on a real flip, so repeated calls with the same value keep the
        // original change time.
        if (foreground != isForeground) {
            foreground = isForeground;
            lastStateChangeTime = System.currentTimeMillis();
        }
        // This runs even when the state did not change, so a permission granted or revoked
        // meanwhile is picked up. It is skipped while AppConfig has no context.
        if (refreshLocation && AppConfig.getContext() != null) {
            refreshLocationSetting(AppConfig.getContext());
        }
    }

    /**
     * Reads the app's process importance from the system.
     */
    static void refreshAppState(Context context) {
        boolean isForeground = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager == null ? null : activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == android.os.Process.myPid()) {
                        // Lower importance numbers mean higher priority, so only a process at
                        // foreground level or above counts.
                        isForeground = process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        } catch (Exception e) {
            // After an error isForeground stays false, but started activities can still make the
            // result true below.
            Logger.logError("TUAppStateProvider", "Error reading app state.", e);
        }
        updateForegroundState(isForeground || startedActivities > 0, true);
    }

    static synchronized boolean isForegroundReceiverRegistered() {
        return !receivers.isEmpty();
    }

    static synchronized void registerForegroundReceiver(Context context, String name) {
        // Without an Application there is nothing to register the callbacks on, so the call
        // returns quietly.
        if (receivers.containsKey(name) || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                updateForegroundState(true, true);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities = Math.max(0, startedActivities - 1);
                // The state switches to background only when the last started activity stops.
                // Moving between the app's own activities therefore keeps it in the foreground.
                if (startedActivities == 0) {
                    updateForegroundState(false, true);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callbacks);
        // Kept so unregisterForegroundReceiver can hand the same instance back to the Application.
        receivers.put(name, callbacks);
    }

    static synchronized void unregisterForegroundReceiver(Context context, String name) {
        // The entry is dropped from the map first. The Application-side unregister happens only
        // when an Application context is given.
        Application.ActivityLifecycleCallbacks callbacks = receivers.remove(name);
        if (callbacks != null && context != null && context.getApplicationContext() instanceof Application) {
            ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(callbacks);
        }
    }

    static int getLocationSetting() {
        return locationSetting;
    }

    /**
     * True when location may not be read now under the given setting.
     */
    static boolean isLocationRestricted(int setting) {
        // Example: FOREGROUND_ONLY while in the background gives true. LOCATION_ALLOWED gives
        // false in either state.
        return setting == LOCATION_FOREGROUND_ONLY && !foreground;
    }

    /**
     * Runtime location permissions exist from API 23.
     */
    static boolean requiresPermissionCheck(Context context) {
        return Build.VERSION.SDK_INT >= 23;
    }

    private static void refreshLocationSetting(Context context) {
        // Below API 29 there is no separate background-location permission, so location is allowed
        // in any state.
        if (Build.VERSION.SDK_INT >= 29 && context.checkSelfPermission(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationSetting = LOCATION_FOREGROUND_ONLY;
        } else {
            locationSetting = LOCATION_ALLOWED;
        }
    }
}
