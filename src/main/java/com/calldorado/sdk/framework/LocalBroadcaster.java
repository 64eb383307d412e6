package com.calldorado.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-process broadcasts between the SDK's parts ("tusdk_N", "NAT_N" actions), delivered on the
 * main thread by androidx LocalBroadcastManager; nothing leaves the app.
 */
final class LocalBroadcaster
{
    private static LocalBroadcaster instance;
    private final LocalBroadcastManager manager;

    private LocalBroadcaster(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    static synchronized LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new LocalBroadcaster(appContext != null ? appContext : context);
        }
        return instance;
    }

    /**
     * Receivers run on the main looper; null when no context is given.
     */
    static LocalBroadcaster getInstance(Context context, Looper looper) {
        return context == null ? null : getInstance(context);
    }

    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }

    boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
