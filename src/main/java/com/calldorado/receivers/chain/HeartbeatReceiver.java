package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import core.AppLog;
import app.core.StatsDispatcher;

import com.calldorado.util.UpgradeUtil;

/**
 * Handles the heartbeat broadcast: sends the stats ping and retries the first server handshake
 * if it is still missing.
 */
public class HeartbeatReceiver extends AbstractReceiver {
    private static final String TAG = HeartbeatReceiver.class.getSimpleName();

    public HeartbeatReceiver(Context context) {
        super(context);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (!"com.calldorado.android.intent.HEARTBEAT".equals(intent.getAction())) {
            if (this.nextReceiver != null) this.nextReceiver.handleIntent(intent);
            return;
        }
        AppLog.logDebug(TAG, "processing intent ... " + intent.getAction());
        this.intent = intent;
        StatsDispatcher.sendPingEvent(this.context);
        UpgradeUtil.tryHandshakeAgainIfMissing(this.context, TAG);
    }
}
