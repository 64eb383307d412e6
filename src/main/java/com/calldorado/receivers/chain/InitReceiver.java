package com.calldorado.receivers.chain;

import android.content.Context;
import android.content.Intent;

import core.AppLog;
import app.core.PacemakerBroadcaster;

import com.calldorado.configs.Configs;

/**
 * Starts the SDK's init on the INITSDK broadcast: once this device has an id, the init config
 * request is sent (resumeInit); before that the id is asked for with a device-id broadcast, and
 * DeviceIdReceiver resumes the init when the id is there.
 */
public class InitReceiver extends AbstractReceiver {
    public static final String TAG = InitReceiver.class.getSimpleName();
    public static final String ACTION_INIT_SDK = "com.calldorado.android.intent.INITSDK";

    public InitReceiver(Context context) {
        super(context);
    }

    /**
     * Sends the INITSDK broadcast to this app only, so its manifest receiver gets it on every
     * Android version.
     */
    public static void sendInitBroadcast(Context context, String from) {
        AppLog.logDebug(TAG, "sendInitBroadcast from " + from);
        Intent intent = new Intent(ACTION_INIT_SDK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("from", from);
        context.sendBroadcast(intent);
    }

    /**
     * Runs the init for the given intent at once, without a broadcast (InitSDKWorker).
     */
    public static void initSdk(Context context, Intent intent) {
        new InitReceiver(context).handleIntent(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null || !ACTION_INIT_SDK.equals(intent.getAction())) {
            if (this.nextReceiver != null) this.nextReceiver.handleIntent(intent);
            return;
        }
        AppLog.logDebug(TAG, "processing intent ... " + intent.getAction());
        this.intent = intent;
        Configs configs = this.app.getConfigs();
        if (configs.getClientConfig().getDeviceId() == null) {
            configs.getClientConfig().setAwaitingDeviceId(true);
            new PacemakerBroadcaster(this.context, TAG, "com.calldorado.android.intent.CDOID");
        } else {
            resumeInit(this.context, intent);
        }
    }
}
