/*
 * Answers questions about the device's active network through ConnectivityManager: whether it is
 * connected, its estimated downstream bandwidth, its coarse and detailed state, and a text dump.
 * Each query falls back to false, -1 or null when the context, the manager or the active network
 * is unavailable. setupStatWifiListener arms a communication-config flag and, once per application
 * instance, registers a default-network callback. When the default network reports Wi-Fi
 * capabilities, the callback sends a stat event and, while the flag is armed, retries the
 * handshake once and disarms it.
 */
package com.calldorado.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.core.AppLog;
import app.core.StatsDispatcher;

import com.calldorado.CalldoradoApplication;

public class NetworkUtil
{
    public static final String TAG = "NetworkUtil";
    /**
     * Returns false for a null context, a missing connectivity service or no active network;
     * otherwise returns what the platform reports as connected.
     */
    public static boolean isNetworkConnected(Context context)
    {
        if (context == null)
        {
            return false;
        }

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null)
        {
            activeNetwork = cm.getActiveNetworkInfo();
        }

        return activeNetwork != null &&
                activeNetwork.isConnected();
    }

    /* Returns the downstream bandwidth in Kbps of the active network,
     * returns -1 before API 23 or when it is not available*/
    public static int getDownStreamBandwidthInKbps(Context context)
    {
        // Stays -1 below API 23, when the manager is missing, or when no capabilities are returned
        // for the active network. The returned figure is the platform's estimate, not a
        // measurement.
        int kbps = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
            {
                Network net = cm.getActiveNetwork();
                NetworkCapabilities actNw = cm.getNetworkCapabilities(net);
                if (actNw != null)
                {
                    kbps = actNw.getLinkDownstreamBandwidthKbps();
                }
            }
        }

        return kbps;
    }

    /**
     * Returns null for a null context, a missing manager or no active network, so callers must
     * null-check before comparing states.
     */
    public static NetworkInfo.State getNetworkState(Context context)
    {
        if (context == null)
        {
            return null;
        }

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null)
        {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        if (activeNetwork != null)
        {
            return activeNetwork.getState();
        } else
        {
            return null;
        }
    }

    /**
     * Same fallbacks as getNetworkState, but returns the finer-grained DetailedState.
     */
    public static NetworkInfo.DetailedState getNetworkStateDetailed(Context context)
    {
        if (context == null)
        {
            return null;
        }

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;

        if (cm != null)
        {
            activeNetwork = cm.getActiveNetworkInfo();
        }

        if (activeNetwork != null)
        {
            return activeNetwork.getDetailedState();
        } else
        {
            return null;
        }
    }

    /**
     * Returns the platform's NetworkInfo text for the active network, or null under the same
     * conditions as the state queries; intended for logging.
     */
    public static String getAllNetworkDetails(Context context)
    {
        if (context == null)
        {
            return null;
        }

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;

        if (cm != null)
        {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        if (activeNetwork != null)
        {
            return activeNetwork.toString();
        } else
        {
            return null;
        }
    }

    public static void setupStatWifiListener(final Context context) {
        // The flag is armed on every call, even when the callback is already registered. Each call
        // therefore allows one more handshake retry on the next Wi-Fi capability change.
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setWsf(true);
        // The application-wide flag stops repeated calls from stacking several callbacks on the
        // same manager.
        if (!CalldoradoApplication.getInstance(context).isDefaultNetworkCallbackSet()) {
            if (context.getSystemService(Context.CONNECTIVITY_SERVICE) != null){
                final ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // registerDefaultNetworkCallback is only used from API 26 up. On older devices
                // nothing is registered and the flag stays false, so later calls check again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && connectivityManager != null) {


                    // Marked as set before registration, so a concurrent or re-entrant call made
                    // during registration does not register a second callback.
                    CalldoradoApplication.getInstance(context).setDefaultNetworkCallbackSet(true);
                    connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            super.onCapabilitiesChanged(network, networkCapabilities);
                            if (networkCapabilities != null) {
                                if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                    StatsDispatcher.dispatchStatEvent(context, "WIFI_LISTENER");
                                    if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isWsf()) {
                                        UpgradeUtil.tryHandshakeAgainIfMissing(context, TAG);
                                        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setWsf(false);
                                    }
                                }
                            }
                        }

                    });
                } else {
                    AppLog.logDebug(Util.TAG,"API version not supported");
                }
            } else {
                AppLog.logDebug(Util.TAG,"Context null");
            }
        }
        // Logged on every path, including the ones that registered nothing.
        AppLog.logDebug(Util.TAG,"isDefaultNetworkCallbackSet = " + CalldoradoApplication.getInstance(context).isDefaultNetworkCallbackSet());
    }
}
