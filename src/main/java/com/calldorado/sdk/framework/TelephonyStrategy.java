/*
 * Picks and caches one telephony implementation per process according to the device API level. It
 * also declares the operations each implementation provides, covering listener control, signal,
 * service and data state, cell info and call state. A static block computes the API flags once at
 * class load. getInstance then takes the first match from highest to lowest: 31 and up, 28 to 30,
 * 24 to 27, then the rest.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.annotation.ChecksSdkIntAtLeast;

/**
 * Handles an implementation for getTelephonyManager
 * based on the api level available on the device
 *
 */

abstract class TelephonyStrategy {

    @ChecksSdkIntAtLeast(api = 24)
    private static boolean atLeastApi24;
    @ChecksSdkIntAtLeast(api = 28)
    private static boolean atLeastApi28;
    @ChecksSdkIntAtLeast(api = 31)
    private static boolean atLeastApi31;
    private static TelephonyStrategy tmsInstance;

    /**
     * Returns the implementation matching the device's API level, creating it on first call.
     */
    static TelephonyStrategy getInstance() {
        if (tmsInstance == null) {
            // Example: SDK_INT 29 fails the 31 check and passes the 28 check, giving
            // TelephonyStateBase; SDK_INT 23 passes none and gives TelephonyMonitor.
            if (atLeastApi31) {
                tmsInstance = new TelephonyCallbackManager();
            } else if (atLeastApi28) {
                tmsInstance = new TelephonyStateBase();
            } else if (atLeastApi24) {
                tmsInstance = new SubscriptionTelephonyProvider();
            } else {
                tmsInstance = new TelephonyMonitor();
            }
        }
        return tmsInstance;
    }

    abstract void startPhoneStateListener();

    abstract void stopPhoneStateListener();

    abstract boolean isSubscriptionActive(int idToCheck);

    abstract void refreshCellInfo();

    abstract TelephonyManager getTelephonyManager() throws TelephonyException;

    abstract SignalStrength getSignalStrength(long signalRefreshPeriod);

    abstract ServiceState getServiceState();

    abstract ResultCodes.ModemState getDisplayedNetworkType();

    abstract ResultCodes.DataConnectionState getDataState();

    abstract NetworkTechnology getNetworkTechnology();

    abstract ServiceStateData getServiceStateData();

    abstract int getCallState();

    abstract void updateSignalListener();

    /**
     * Read from AppConfig when the instance is constructed, that is on the first getInstance()
     * call.
     */
    protected final Context appContext = AppConfig.getContext();
    protected TelephonyManager telephonyManager = null;
    protected int subscriptionId = -1;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        atLeastApi24 = sdkInt >= 24;
        atLeastApi28 = sdkInt >= 28;
        atLeastApi31 = sdkInt >= 31;
        tmsInstance = null;
    }
}
