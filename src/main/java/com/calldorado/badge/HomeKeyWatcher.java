/*
 * Wraps one BroadcastReceiver and a watching flag so the receiver is registered at most once.
 * startWatch registers it and sets the flag; stopWatch clears the flag, then unregisters. The
 * listener can be set or replaced at any time and is read each time a broadcast arrives. With none
 * set, home presses are only logged.
 */
package com.calldorado.badge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.Logger;

/**
 * Tells its listener when the user presses the home key: the system closes its dialogs then and
 * says why ("homekey") in the ACTION_CLOSE_SYSTEM_DIALOGS broadcast. startWatch and stopWatch
 * register and unregister the receiver; stopping twice is harmless.
 */
public class HomeKeyWatcher {
    private static final String TAG = "HomeKeyWatcher";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    public interface OnHomePressedListener {
        void onHomePressed();
    }

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private boolean watching;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            Logger.logDebug(TAG, "onReceive: reason = " + reason);
            // The constant comes first, so a broadcast without a reason extra gives null here and
            // is ignored instead of throwing.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) && listener != null) {
                listener.onHomePressed();
            }
        }
    };

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (!watching) {
            // The filter holds only ACTION_CLOSE_SYSTEM_DIALOGS, so onReceive sees no other
            // action.
            context.registerReceiver(receiver, filter);
            watching = true;
        }
    }

    public void stopWatch() {
        if (watching) {
            // The flag is cleared before unregistering, so even when that throws, the watcher
            // counts as stopped and a later startWatch registers again.
            watching = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Logger.logDebug(TAG, "stopWatch: " + e.getMessage());
            }
        }
    }
}
