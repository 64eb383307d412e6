package com.calldorado.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.core.Logger;

/**
 * The count shown on the host app's launcher icon, set through the launcher's badge broadcast
 * (package and launcher activity of the host app). Launchers without badge support ignore it.
 */
public class BadgeHelper {
    private static final String TAG = "BadgeHelper";
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadgeCount(Context context, int count) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            ComponentName launcherActivity = launchIntent == null ? null : launchIntent.getComponent();
            if (launcherActivity == null) {
                Logger.logDebug(TAG, "setBadgeCount: no launcher activity");
                return;
            }
            Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", launcherActivity.getPackageName());
            intent.putExtra("badge_count_class_name", launcherActivity.getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.logDebug(TAG, "setBadgeCount: " + e.getMessage());
        }
    }
}
