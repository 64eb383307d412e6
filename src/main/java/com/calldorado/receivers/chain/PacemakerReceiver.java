package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import core.AppLog;
import app.core.ConfigSender;

import com.calldorado.util.UpgradeUtil;

/**
 * Handles the pacemaker broadcast (PacemakerBroadcaster). Sent by this app's own upgrade
 * (UpgradeUtil, an Android 8+ device with an app targeting below Android 8), it resumes the upgrade;
 * from any other sender it checks whether the client's settings must be sent to the server.
 */
public class PacemakerReceiver extends AbstractReceiver {
    private static final String TAG = PacemakerReceiver.class.getSimpleName();

    public PacemakerReceiver(Context context) {
        super(context);
    }

    @Override
    public void handleIntent(Intent intent) {
        String action = intent.getAction();
        if (!"com.calldorado.android.intent.PACEMAKER".equals(action) && !"PACEMAKER".equals(action)) {
            if (this.nextReceiver != null) this.nextReceiver.handleIntent(intent);
            return;
        }
        this.intent = intent;
        String callerApp = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_5");
        String senderPackage = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_6");
        AppLog.logDebug(TAG, "processing intent ... " + action + " from " + senderPackage + "/" + callerApp);
        if (this.context.getPackageName().equals(senderPackage) && UpgradeUtil.TAG.equals(callerApp)) {
            resumeUpgrade();
        } else {
            new ConfigSender().checkForSend(this.context, "pacemaker");
        }
    }
}
