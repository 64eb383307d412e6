/*
 * Handles the app's own package being replaced. It acts only on Android O or later, when the app
 * targets API 26 or higher, and only when UpgradeUtil does not flag the upgrade as a duplicate. It
 * then runs UpgradeUtil.packageReplaced if the client config enables upgrade handling. Any
 * exception, including a null action, is caught and printed.
 */
package com.calldorado.receivers.chain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import core.AppLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.UpgradeUtil;

public class OreoUpgradeReceiver extends BroadcastReceiver {
    public static final String TAG = OreoUpgradeReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            String action = intent.getAction();
            if (!action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) return;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
            if (DeviceUtil.getTargetSdk(context) < 26) return;
            // Placed before the config check, so a duplicate is dropped whether or not upgrade
            // handling is enabled.
            if (UpgradeUtil.isDuplicateUpgrade(context)) {
                AppLog.logDebug(TAG, "onReceive: duplicate upgrade detected");
                return;
            }
            AppLog.logDebug(TAG, "Running!");
            if (CalldoradoApplication.getInstance(context.getApplicationContext()).
                    getConfigs().getClientConfig().isUpgradeHandlingEnabled()) {
                UpgradeUtil.packageReplaced(context, TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
