/*
 * Keeps the last call state in a static field and acts only on transitions. Each broadcast first
 * empties the shared AbstractReceiver pool. It then reports the first ringing or outgoing call,
 * may post an overlay notification when a call ends, and forwards the original intent to
 * ForegroundService. Below Android O the service is started directly. From O on, the receiver
 * binds to the service with the application context, asks it to go foreground with the intent, and
 * then unbinds.
 */
package com.calldorado.receivers.chain;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import core.AppLog;
import app.core.LockWaitThreadList;
import app.core.RemoteConfigManager;
import app.core.ForegroundServiceBinder;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.ForegroundService;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.PermissionsUtil;

/**
 * Tracks call state changes, forwards them to the ForegroundService
 * and sends stats for the first phone call.
 */

public class PhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = PhoneStateReceiver.class.getSimpleName();



    /**
     * Acts only when the remote variant index is nonzero, on Android Q or later, without overlay
     * permission, and when the config asks for the notification. It then posts the overlay
     * notification and a crashlytics-typed event.
     */
    private void callEnded(final Context c) {
        if (c == null) return;
        Configs cfg = CalldoradoApplication.getInstance(c).getConfigs();
        if (RemoteConfigManager.getInstance(c).getVariantIndex() != 0L) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    !Settings.canDrawOverlays(c) &&
                    cfg.getCommunicationConfig().shouldShowOverlayNotification()) {
                NotificationUtil.sendOverlayNotification(c);
                IntentUtil.sendFirebaseEventIfPossible(c, "CALL_ENDED_NOTIFICATION", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            }
        }
    }

    private void callStarted(final Context c) {
        if (c == null) return;
        Configs cfg = CalldoradoApplication.getInstance(c).getConfigs();
        // The flag is cleared before the stats broadcast, so the event fires once. Without
        // call-state permission the flag stays true, and a later call can still count as the
        // first.
        if (!cfg.getCommunicationConfig().isFirstTimeCall()) return;
        if (!cfg.getPermissionsConfig().isCallStateAllowed()) return;
        cfg.getCommunicationConfig().setFirstTimeCall(false);
        StatsReceiver.broadcastStats(c, "first_time_phone_call", null);
        IntentUtil.sendFirebaseEventIfPossible(c, "first_time_phone_call", IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "");
    }

    /**
     * Static so it persists across receiver instances within the process; it starts as idle, so a
     * new process treats the first broadcast as coming from idle.
     */
    private static String prevCallState = TelephonyManager.EXTRA_STATE_IDLE;


    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            {
                // Runs for every phone-state broadcast, before the state is examined.
                LockWaitThreadList pool = AbstractReceiver.pool;
                if (!pool.isEmpty()) {
                    AppLog.logInfo(TAG, "Emptying pool containing = " + pool.describe());
                    pool.clearAll();
                }
            }
            String state = intent.getStringExtra("state");
            // A missing "state" extra is treated as idle.
            state = state == null ? TelephonyManager.EXTRA_STATE_IDLE : state;
            // Trace: IDLE to RINGING calls callStarted, and IDLE to OFFHOOK (an outgoing call)
            // does too. RINGING to OFFHOOK (an answered call) does not, because the previous state
            // is not idle.
            if (!state.equals(prevCallState)) {
                if ((state.equals(TelephonyManager.EXTRA_STATE_RINGING)))
                    this.callStarted(context);
                else if ((state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) &&
                        (prevCallState.equals(TelephonyManager.EXTRA_STATE_IDLE))) {
                    this.callStarted(context);
                }
            }
            // A repeated idle returns before prevCallState is updated or anything is forwarded;
            // repeated ringing or off-hook broadcasts are still forwarded.
            if (state.equals(prevCallState) &&
                    state.equals(TelephonyManager.EXTRA_STATE_IDLE))
                return;

            // Runs on any move into idle, such as OFFHOOK to IDLE or RINGING to IDLE.
            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
                this.callEnded(context);

            prevCallState = state;
            final Intent i = new Intent(context, ForegroundService.class);
            // The whole original broadcast travels as the "extra_intent" extra.
            i.putExtra("extra_intent", intent);
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    context.startService(i);
                    return;
                }
                // From Android O on, if PermissionsUtil reports that a foreground service cannot
                // be started, the intent is not forwarded at all.
                if (PermissionsUtil.canStartForegroundService(context)) {
                    Context appContext = context.getApplicationContext();
                    appContext.bindService(i,
                            new ServiceConnection() {
                                Context appContext;

                                // Returns the connection itself, so the application context can be
                                // attached inline inside the bindService call.
                                ServiceConnection setContext(Context c) {
                                    this.appContext = c;
                                    return this;
                                }

                                @Override
                                public void onServiceConnected(final ComponentName name, final IBinder service) {
                                    if (service instanceof ForegroundServiceBinder) {
                                        AppLog.logDebug(TAG, "Service is connected");
                                        ForegroundService foregroundService = ((ForegroundServiceBinder) service).getService();
                                        if (foregroundService != null) {
                                            foregroundService.startForegroundWithNotification(i);
                                        }
                                    }

                                    // Unbinds after every connection, whether or not the binder
                                    // was a ForegroundServiceBinder, so each broadcast's binding
                                    // lasts only for this hand-off.
                                    this.appContext.unbindService(this);
                                }

                                @Override
                                public void onServiceDisconnected(final ComponentName name) {
                                }
                            }.setContext(context.getApplicationContext()),
                            Context.BIND_AUTO_CREATE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
