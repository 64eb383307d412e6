/*
 * One link of a receiver chain: intents that are not this app's own replacement go on to
 * nextReceiver. Replacement intents stop here whether or not the upgrade runs. The upgrade itself
 * is UpgradeUtil.packageReplaced, reached only after the Android 8 check and the duplicate check
 * both pass.
 */
package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import core.AppLog;

import com.calldorado.util.DeviceUtil;
import com.calldorado.util.UpgradeUtil;

/**
 * Handles this app's own package replacement where OreoUpgradeReceiver does not (devices before
 * Android 8, or apps targeting below it): runs the SDK's upgrade once per new version code.
 */
public class UpgradeReceiver extends AbstractReceiver {
    public static final String TAG = UpgradeReceiver.class.getSimpleName();

    public UpgradeReceiver(Context context) {
        super(context);
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        // ACTION_PACKAGE_REPLACED carries the replaced package as a package: URI, so its
        // scheme-specific part is compared with this app's package name. A missing data URI counts
        // as not this app's.
        boolean ownReplace = Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                || (Intent.ACTION_PACKAGE_REPLACED.equals(action) && intent.getData() != null
                && this.context.getPackageName().equals(intent.getData().getSchemeSpecificPart()));
        if (!ownReplace) {
            if (this.nextReceiver != null) this.nextReceiver.handleIntent(intent);
            return;
        }
        // Both the device and the app's target SDK must be Android 8 or later for the work to be
        // left to OreoUpgradeReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && DeviceUtil.getTargetSdk(this.context) >= Build.VERSION_CODES.O) {
            AppLog.logDebug(TAG, "left to OreoUpgradeReceiver");
            return;
        }
        if (UpgradeUtil.isDuplicateUpgrade(this.context)) {
            AppLog.logDebug(TAG, "duplicate upgrade detected");
            return;
        }
        // The intent is stored only once the upgrade will run.
        this.intent = intent;
        UpgradeUtil.packageReplaced(this.context, TAG);
    }
}
