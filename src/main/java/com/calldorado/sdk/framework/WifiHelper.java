package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TransportInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.List;

/**
 * This class provides functionality that calls getSystemService(Context.WIFI_SERVICE) on the provided
 * Context. Only one instance of this class is created and returned by getInstance(). If getInstance() has not
 * retrieved a system WifiManager, isAvailable() will return false and any call to a WifiManager method
 * <b>might throw</b> a WifiManagerException.
 *
 */

final class WifiHelper {
    /**
     * Single shared instance, created on the first getInstance call even when the context is null.
     */
    private static WifiHelper instance = null;

    private WifiManager wifiManager;
    // Hash of the Context the current WifiManager was retrieved from
    private int contextHash = 0;

    /* available on Android 12 and above*/
    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;
    /**
     * The latest WifiInfo reported by the network callback. It stays null until the callback first
     * fires with Wi-Fi transport info.
     */
    private WifiInfo wifiInfo = null;
    /**
     * Makes sure the callback is registered only once. It is set only after registration returns,
     * so a failed registration is retried on the next getInstance.
     */
    private boolean callbackRegistered = false;

    private WifiHelper() {
        // Instances are obtained through getInstance()
    }

    /**
     * This method will return the single instance of this class.
     * If no WifiManager has been retrieved yet, or if the passed context hashcode does not
     * match the one used to retrieve the current wifiManager, then a new wifiManager is retrieved and references to the context
     * hashcode and wifiManager are updated. On API 31 and above a network callback tracking the Wi-Fi WifiInfo
     * is registered once.
     *
     * @param context This parameter is used to retrieve a WifiManager through getSystemService(Context.WIFI_SERVICE).
     * @return the single instance of this class.
     */
    @SuppressLint("WifiManagerPotentialLeak")
    static WifiHelper getInstance(Context context) {
        // Created before the null check, so a null context still returns an instance, on which
        // isAvailable stays false until a WifiManager is fetched.
        if (instance == null) {
            instance = new WifiHelper();
        }

        if (context == null) {
            Logger.log(LogLevel.WARNING.highCode, "TUWifiManager", "null Context passed to getInstance", null);
            return instance;
        }

        try {
            // The WifiManager is fetched again when none is held or when the context hash differs
            // from the one last used. The hash stands in for context identity.
            if (instance.wifiManager == null || instance.contextHash != context.hashCode()) {
                instance.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }

            instance.contextHash = context.hashCode();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (instance.networkCallback == null) {
                    // Without FLAG_INCLUDE_LOCATION_INFO, the system redacts location-sensitive
                    // fields of the WifiInfo passed in the capabilities.
                    instance.networkCallback = new ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                        @Override
                        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                            TransportInfo transportInfo = networkCapabilities.getTransportInfo();
                            // Updates whose transport info is not Wi-Fi are ignored, and the
                            // previous WifiInfo is kept.
                            if (!(transportInfo instanceof WifiInfo)) {
                                return;
                            }
                            instance.wifiInfo = (WifiInfo) transportInfo;
                        }

                        @Override
                        public void onLost(Network network) {
                            instance.wifiInfo = null;
                        }
                    };
                }
                // Fetched once, from the first context that reaches this point.
                if (instance.connectivityManager == null) {
                    instance.connectivityManager =
                            context.getSystemService(ConnectivityManager.class);
                }

                if (!instance.callbackRegistered) {
                    // Matches Wi-Fi networks that have internet capability.
                    NetworkRequest request = new NetworkRequest.Builder()
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .build();
                    instance.connectivityManager.registerNetworkCallback(request, instance.networkCallback);
                    instance.callbackRegistered = true;
                }
            }
        } catch (Exception e) {
            Logger.log(LogLevel.WARNING.highCode, "TUWifiManager", "Exception in TUWifimanager.getInstance() " + e.getMessage(), e);
        }
        return instance;
    }

    /**
     * This method is simply to verify whether or not WifiManager has been initialized, and is therefore ready for use.
     *
     * @return true if a valid WifiManager has been initialized, false if and only if a valid WifiManager is not available
     */
    final boolean isAvailable() {
        return this.wifiManager != null;
    }

    /**
     * Reports the Wi-Fi band support of the device as a string of four ResultCodes.WifiBandSupport codes
     * for 2.4 GHz, 5 GHz, 6 GHz and 60 GHz. Bands the current API level cannot query stay NOT_PERFORMED.
     *
     * @return the band support codes converted by UtilityFunctions.intArrayToString()
     * @throws WifiManagerException For any possible Exceptions thrown while trying to retrieve
     *                              this information from the system WifiManager object.
     */
    @SuppressLint("DefaultLocale")
    final String getBandSupport() throws WifiManagerException {
        // The result always holds four codes. Bands the API level cannot query stay NOT_PERFORMED.
        int[] bandSupport = new int[4]; // Index 0 - 2.4GHz support, index 1 - 5Ghz support, index 2 - 6Ghz support, index 3 - 60Ghz support.
        bandSupport[0] = ResultCodes.WifiBandSupport.NOT_PERFORMED.getCode();
        bandSupport[1] = ResultCodes.WifiBandSupport.NOT_PERFORMED.getCode();
        bandSupport[2] = ResultCodes.WifiBandSupport.NOT_PERFORMED.getCode();
        bandSupport[3] = ResultCodes.WifiBandSupport.NOT_PERFORMED.getCode();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return UtilityFunctions.intArrayToString(bandSupport);
        }

        try {
            // Android API >=21, <30
            bandSupport[1] = wifiManager.is5GHzBandSupported()
                    ? ResultCodes.WifiBandSupport.SUPPORTED.getCode()
                    : ResultCodes.WifiBandSupport.UNSUPPORTED.getCode();
            // On API 21 to 29, only 5 GHz is queried.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return UtilityFunctions.intArrayToString(bandSupport);
            }

            // Android API 30
            bandSupport[2] = wifiManager.is6GHzBandSupported()
                    ? ResultCodes.WifiBandSupport.SUPPORTED.getCode()
                    : ResultCodes.WifiBandSupport.UNSUPPORTED.getCode();
            // On API 30, 5 GHz and 6 GHz are queried. 2.4 GHz and 60 GHz are queried only from API
            // 31.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                return UtilityFunctions.intArrayToString(bandSupport);
            }

            // Android API >30
            bandSupport[0] = wifiManager.is24GHzBandSupported()
                    ? ResultCodes.WifiBandSupport.SUPPORTED.getCode()
                    : ResultCodes.WifiBandSupport.UNSUPPORTED.getCode();
            bandSupport[3] = wifiManager.is60GHzBandSupported()
                    ? ResultCodes.WifiBandSupport.SUPPORTED.getCode()
                    : ResultCodes.WifiBandSupport.UNSUPPORTED.getCode();
        } catch (NullPointerException npe) {
            // This includes the case where no WifiManager is held. The field is left unchanged
            // here.
            throw new WifiManagerException("Either a system WifiManager could not be retrieved"
                    + ", or NPE was thrown by a WifiManager function");
        } catch (Exception e) {
            // Dropping the manager makes isAvailable false and makes the next getInstance fetch a
            // new one.
            wifiManager = null;
            // Matched on the class name text, so the message tells this case apart from other
            // exceptions.
            if (e.getClass().toString().contains("DeadSystemException")) {
                throw new WifiManagerException("DeadSystemException was thrown by TUWifimanager.");
            }
            throw new WifiManagerException("An Exception was thrown by TUWifimanager."
                    + " Exception: " + e.getMessage());
        }

        return UtilityFunctions.intArrayToString(bandSupport);
    }

    /**
     * Wrapper for WifiManager.is6GHzBandSupported().
     *
     * @return true if WifiManager.is6GHzBandSupported() successfully returns true
     * @throws WifiManagerException For any possible Exceptions thrown while trying to retrieve
     *                              this information from the system WifiManager object.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    final boolean is6GHzSupported() throws WifiManagerException {
        try {
            return wifiManager.is6GHzBandSupported();
        } catch (NullPointerException npe) {
            throw new WifiManagerException("Either a system WifiManager could not be retrieved"
                    + ", or NPE was thrown by a WifiManager function");
        } catch (Exception e) {
            wifiManager = null;
            if (e.getClass().toString().contains("DeadSystemException")) {
                throw new WifiManagerException("DeadSystemException was thrown by TUWifimanager.");
            }
            throw new WifiManagerException("An Exception was thrown by TUWifimanager."
                    + " Exception: " + e.getMessage());
        }
    }

    /**
     * Returns the current Wi-Fi connection info. On API 31 and above, when STA concurrency for local-only
     * connections is supported, the WifiInfo last reported by the network callback is returned;
     * otherwise WifiManager.getConnectionInfo().
     *
     * @return the current WifiInfo
     * @throws WifiManagerException For any possible Exceptions thrown while trying to retrieve
     *                              this information from the system WifiManager object.
     */
    final WifiInfo getConnectionInfo() throws WifiManagerException {
        try {
            // On API 31 and above with STA concurrency, the callback's WifiInfo is returned. It
            // can be null before the first callback or if registration failed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && wifiManager.isStaConcurrencyForLocalOnlyConnectionsSupported()) {
                return wifiInfo;
            }
            return wifiManager.getConnectionInfo();
        } catch (NullPointerException npe) {
            throw new WifiManagerException("Either a system WifiManager could not be retrieved"
                    + ", or NPE was thrown by a WifiManager function");
        } catch (Exception e) {
            wifiManager = null;

            if (e.getClass().toString().contains("DeadSystemException")) {
                throw new WifiManagerException("DeadSystemException was thrown by TUWifimanager.");
            }
            throw new WifiManagerException("An Exception was thrown by TUWifimanager."
                    + " Exception: " + e.getMessage());
        }
    }

    /**
     * Wrapper for WifiManager.getScanResults().
     *
     * @return WifiManager.getScanResults()
     * @throws WifiManagerException For any possible Exceptions thrown while trying to retrieve
     *                              this information from the system WifiManager object.
     */
    final List<ScanResult> getScanResults() throws WifiManagerException {
        try {
            return wifiManager.getScanResults();
        } catch (NullPointerException npe) {
            throw new WifiManagerException("Either a system WifiManager could not be retrieved"
                    + ", or NPE was thrown by a WifiManager function");
        } catch (Exception e) {
            wifiManager = null;

            if (e.getClass().toString().contains("DeadSystemException")) {
                throw new WifiManagerException("DeadSystemException was thrown by TUWifimanager.");
            }
            throw new WifiManagerException("An Exception was thrown by TUWifimanager."
                    + " Exception: " + e.getMessage());
        }
    }
}
