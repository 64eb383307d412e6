/*
 * Routes a received broadcast to one handler object, picked by the broadcast's action string, and
 * passes it the intent. onReceive stores the context in a field, logs the intent and asks
 * get_receiver for a handler. If one is found, it adds the broadcast's result data as the
 * "resultData" extra and calls handleIntent. get_receiver reads the stored context, so onReceive
 * must set it before the lookup. Any exception on this path is caught and printed, so it never
 * leaves the receiver.
 */
package com.calldorado.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.AppLog;
import app.core.DeviceIdReceiver;

import com.calldorado.CalldoradoApplication;
import com.calldorado.receivers.chain.AbstractReceiver;
import com.calldorado.receivers.chain.HeartbeatReceiver;
import com.calldorado.receivers.chain.InitReceiver;
import com.calldorado.receivers.chain.PacemakerReceiver;
import com.calldorado.receivers.chain.PackageRemovedReceiver;
import com.calldorado.receivers.chain.UpgradeReceiver;

public class ActionReceiver extends BroadcastReceiver {
    private static final String TAG = ActionReceiver.class.getSimpleName();
    /**
     * Overwritten on every onReceive call and read by get_receiver to build handlers and to read
     * the client config, so it always holds the context of the latest broadcast.
     */
    private Context context;

    /**
     * @param action Action string of received broadcast
     * @return Receiver that handles the action string, or null if none does
     */
    private AbstractReceiver get_receiver(String action) {
        // Stays null for unknown actions and for ACTION_POWER_CONNECTED, which only logs;
        // onReceive then does nothing more with the intent.
        AbstractReceiver r = null;
        // The CDOID action is accepted unconditionally, but "WHITELABEL_ID" only when the client
        // config marks the app as whitelabel. A null action throws here, and onReceive's catch
        // handles it.
        if (action.equals("com.calldorado.android.intent.CDOID") ||
                (action.equals("WHITELABEL_ID") &&
                        CalldoradoApplication.getInstance(this.context).
                                getConfigs().getClientConfig().isWhitelabel())) {
            AppLog.logDebug(TAG, action + " is valid for CalldoradoCdoidReceiver");
            r = new DeviceIdReceiver(this.context);
        } else if (action.equals("com.calldorado.android.intent.INITSDK")) {
            AppLog.logDebug(TAG, action + " is valid for InitSDKReceiver");
            r = new com.calldorado.receivers.chain.InitReceiver(this.context);
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            AppLog.logDebug(TAG, action + " TEMPORARILY invalid for InitSDKReceiver");
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) ||
                action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED) ||
                action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED) ||
                action.equals("com.calldorado.android.intent.DATA_CLEARED")) {
            AppLog.logDebug(TAG, action + " is valid for PackageRemovedReceiver");
            r = new PackageRemovedReceiver(this.context);
        } else if (action.equals("com.calldorado.android.intent.PACEMAKER") ||
                action.equals("PACEMAKER")) {
            AppLog.logDebug(TAG, action + " is valid for CalldoradoInfoReceiver");
            r = new PacemakerReceiver(this.context);
        } else if (action.equals("com.calldorado.android.intent.HEARTBEAT")) {
            AppLog.logDebug(TAG, action + " is valid for HeartbeatReceiver");
            r = new HeartbeatReceiver(this.context);
        } else if (action.equals("android.intent.action.MY_PACKAGE_REPLACED") ||
                action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            AppLog.logDebug(TAG, action + " is valid for UpgradeReceiver");
            r = new UpgradeReceiver(this.context);
        }
        return r;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Must come before get_receiver, which builds every handler from this field.
        this.context = context;
        try {
            if (intent == null) {
                AppLog.logError(TAG, "Dropping chain, intent is null");
                return;
            }
            String s = "processIntent(s): intent=[" + intent.getAction() +
                    ", " + intent.getType() + ", " + intent.getData() + "]" +
                    " context=" + context.getPackageName();
            AppLog.logInfo(TAG, s);
            AbstractReceiver r = get_receiver(intent.getAction());
            if (r != null) {
                // getResultData returns data set by an earlier receiver of an ordered broadcast,
                // and null otherwise; the handler receives it as an ordinary string extra.
                intent.putExtra("resultData", this.getResultData());
                r.handleIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
