/*
 * A static controller that shows the back-to-aftercall badge and tears it down. create launches
 * WicDialogActivity after one second or shows an overlay through WicLauncher, as the WIC config
 * picks, then sends a shown stat. The overlay path hands its window back through setBadgeWindow,
 * and create uses that to avoid showing a second badge. scheduleLockscreenCheck polls the keyguard
 * about once a second while the flag allows it, and calls dismiss once the device locks. dismiss
 * clears the flag, which stops the polling, and removes whichever windows are registered.
 */
package com.calldorado.badge;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import app.core.Logger;
import app.core.WicLauncher;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.wic.WicDialogActivity;

public class SearchBadge {
    private static final String TAG = "fKW";
    private static WindowManager wicWindowManager;
    /**
     * Non-null while an overlay badge is registered; create returns early on it, and removal
     * clears it.
     */
    public static View wicRootView;
    private static WindowManager badgeWindowManager;
    public static View badgeView;
    public static Handler lockscreenHandler;
    /**
     * Gates polling: disable clears it, and the overlay path of create sets it again.
     */
    private static boolean shouldRunLockscreenCheck = true;

    public static void create(final Activity activity) {
        final Configs configs = CalldoradoApplication.getInstance(activity).getConfigs();
        Logger.logDebug(TAG, "SearchBadge.create()");
        // Stops a second overlay badge while one is still registered.
        if (wicRootView != null) {
            Logger.logDebug(TAG, "wicRootView not null, returning");
            return;
        }
        if (!CalldoradoApplication.getInstance(activity).getConfigs().getHostAppConfig().isBadgeEnabled()) {
            Logger.logDebug(TAG, "disabled from server, returning");
            return;
        }
        if (configs.getWicConfig().isActivityWicEnabled(activity)) {
            // A Handler built with no arguments binds to the calling thread's looper, so create
            // must run on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(activity, WicDialogActivity.class);
                    i.putExtra("isBadge", true);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(i);
                }
            }, 1000);
        } else if (configs.getWicConfig().isOverlayWicEnabled(activity)) {
            configs.getWicConfig().isActivityWicEnabled(activity);
            WicLauncher.launch(activity);
            // Turns polling back on after an earlier dismiss cleared it.
            shouldRunLockscreenCheck = true;
        }
        // Sent on every path past the two guards, even when neither WIC mode is enabled.
        StatsReceiver.broadcastStats(activity, "aftercall_back_badge_shown", null);
    }


    private static void removeWindowManagersAndViews() {
        Logger.logDebug(TAG, "removeWindowManagersAndViews()");
        if (wicRootView != null) {
            try {
                // removeViewImmediate throws IllegalArgumentException when the view is not
                // attached; this is logged and removal goes on to the badge view.
                wicWindowManager.removeViewImmediate(wicRootView);
            } catch (IllegalArgumentException e) {
                Logger.logErrorWithException(TAG, "IllegalArgumentException", e);
            } catch (Exception e) {
                Logger.logErrorWithException(TAG, "Exception", e);
            }
        }

        if (badgeView != null) {
            try {
                badgeWindowManager.removeViewImmediate(badgeView);
            } catch (IllegalArgumentException e) {
                Logger.logErrorWithException(TAG, "IllegalArgumentException", e);
            } catch (Exception e) {
                Logger.logErrorWithException(TAG, "Exception", e);
            }
        }
        // Both are cleared even if removal failed, so a later create can show the badge again.
        wicRootView = badgeView = null;
    }

    /**
     * Called by WicLauncher once the overlay badge window is added, so dismiss() can remove it and
     * create() sees a badge showing.
     */
    public static void setBadgeWindow(WindowManager windowManager, View rootView) {
        wicWindowManager = windowManager;
        wicRootView = rootView;
    }

    public static void dismiss() {
        // The flag is cleared before the views go, so a pending lockscreen check finds it false
        // and does nothing.
        disable();
        removeWindowManagersAndViews();
    }

    public static void disable() {
        shouldRunLockscreenCheck = false;
        if (lockscreenHandler != null) {
            // Dropping the reference does not cancel the posted runnable; the flag check inside
            // run is what stops the polling.
            lockscreenHandler = null;
        }
    }

    public static void scheduleLockscreenCheck(final Context context, int delay) {
        Logger.logDebug(TAG, "shouldRunLockscreenCheck = " + shouldRunLockscreenCheck);
        // When disabled it returns before making a handler; each call that passes replaces
        // lockscreenHandler.
        if (!shouldRunLockscreenCheck) return;

        lockscreenHandler = new Handler();
        lockscreenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is checked again because disable may have run during the delay.
                if (context != null && shouldRunLockscreenCheck) {
                    KeyguardManager keyguardManager = (KeyguardManager) context.
                            getSystemService(Context.KEYGUARD_SERVICE);
                    if (keyguardManager != null) {
                        boolean isLocked = keyguardManager.isKeyguardLocked();
                        Logger.logDebug(TAG, "isLocked=" + isLocked);
                        if (isLocked) {
                            // dismiss clears the flag, which ends the loop.
                            dismiss();
                        } else { // Unlocked. Schedule a new Lockscreen check to see if locked again
                            // Example: a first call with delay 3000 checks after 3s, then every 1s
                            // after that until the device locks or polling is disabled.
                            scheduleLockscreenCheck(context, 1000);
                        }
                    } else {
                        // Without a keyguard service nothing is rescheduled, so polling stops
                        // here.
                        Logger.logDebug(TAG, "keyguardManager==null");
                    }
                } else {
                    Logger.logDebug(TAG, "context is null, shouldRunLockscreenCheck = " + shouldRunLockscreenCheck);
                }
            }
        }, delay);
    }
}
