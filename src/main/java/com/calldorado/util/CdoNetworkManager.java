/*
 * Keeps a single ConnectivityManager callback for networks with internet capability. onAvailable
 * tells the listener set by the latest getInstance call. Every callback event is appended to a
 * NetworkModelList, which is loaded from preferences when first needed and saved back after each
 * event. Each event is also passed to the debug page's NetworkCallbacks when one is set.
 * Registration starts only with setupNetworkListener, and unregisterNetworkListener clears the
 * callback so a later setup can register again.
 */
package com.calldorado.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import app.core.AppLog;
import app.core.PrefsUtil;

import com.calldorado.ui.debug_dialog_items.interfaces.NetworkCallbacks;
import com.calldorado.ui.debug_dialog_items.model.NetworkModel;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;

/**
 * Waits for a network for the ad loaders and the after-call screen: once a network becomes
 * available the current listener is told, so a load that found no network can start again. Every
 * network callback is also kept in a log (stored in preferences) that the debug network page shows.
 * One manager per process; each getInstance call makes the given listener the current one.
 */
public class CdoNetworkManager {
    private static final String TAG = "CdoNetworkManager";
    private static CdoNetworkManager instance;

    private final Context context;
    private CdoNetworkListener listener;
    private NetworkCallbacks networkCallbacks;
    private NetworkModelList networkModelsList;
    private ConnectivityManager.NetworkCallback networkCallback;

    public interface CdoNetworkListener {
        void onNetworkAvailable();
    }

    private CdoNetworkManager(Context context) {
        // Prefers the application context so the singleton does not hold a shorter-lived context,
        // and falls back to the given one if that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is kept and later contexts are ignored; the listener is
     * replaced every time, even with null.
     */
    public static synchronized CdoNetworkManager getInstance(Context context, CdoNetworkListener listener) {
        if (instance == null) {
            instance = new CdoNetworkManager(context);
        }
        instance.listener = listener;
        return instance;
    }

    public synchronized void setupNetworkListener() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null networkCallback means a callback is already registered, so repeated calls do
        // not register a second one.
        if (connectivityManager == null || networkCallback != null) {
            return;
        }
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                record("onAvailable", network, null);
                // The listener is read once, so the null check and the call use the same object.
                CdoNetworkListener current = listener;
                if (current != null) {
                    current.onNetworkAvailable();
                }
            }

            @Override
            public void onLost(Network network) {
                record("onLost", network, null);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                record("onCapabilitiesChanged", network, String.valueOf(networkCapabilities));
            }
        };
        AppLog.logDebug(TAG, "setupNetworkListener");
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkCallback);
    }

    public synchronized void unregisterNetworkListener() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && networkCallback != null) {
            try {
                // The platform throws IllegalArgumentException when the callback is not
                // registered; this is logged and not rethrown.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                AppLog.logWarning(TAG, "unregisterNetworkListener: " + e.getMessage());
            }
        }
        // Cleared even when unregistering failed, so the next setup registers afresh.
        networkCallback = null;
    }

    public void setNetworkCallbacks(NetworkCallbacks networkCallbacks) {
        this.networkCallbacks = networkCallbacks;
    }

    /**
     * Null until readNetworkItemsStored runs or the first event is recorded.
     */
    public NetworkModelList getNetworkModelsList() {
        return networkModelsList;
    }

    public synchronized void readNetworkItemsStored() {
        networkModelsList = PrefsUtil.loadNetworkList(context);
    }

    /**
     * Synchronized with readNetworkItemsStored so a reload cannot interleave with an append; every
     * event saves the whole list again.
     */
    private synchronized void record(String callbackType, Network network, String additionalInfo) {
        if (networkModelsList == null) {
            readNetworkItemsStored();
        }
        networkModelsList.add(new NetworkModel(String.valueOf(network), callbackType,
                NetworkUtil.getAllNetworkDetails(context), additionalInfo, System.currentTimeMillis()));
        PrefsUtil.saveNetworkList(context, networkModelsList);
        if (networkCallbacks != null) {
            // The debug page receives the same list object that was just saved.
            networkCallbacks.onNetworkEvent(callbackType, networkModelsList);
        }
    }
}
