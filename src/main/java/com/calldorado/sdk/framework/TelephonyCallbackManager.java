/*
 * Tracks telephony state on API 31 and later through TelephonyCallback. Four small callback
 * classes forward platform events to one inner TelephonyStateListener, which stores service state,
 * display network type, call state and a derived data connection state in the fields the getters
 * read. startPhoneStateListener registers the service-state and display-info callbacks with no
 * permission check. It adds cell-location and call-state callbacks only when location or
 * phone-state permission is held, and refreshCellInfo later adds or removes the cell-location
 * callback as location access changes. Callbacks run through DirectExecutor, and
 * updateSignalListener resets the stored fields to their starting values.
 */
package com.calldorado.sdk.framework;

import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.calldorado.sdk.framework.ResultCodes.DataConnectionState;
import com.calldorado.sdk.framework.ResultCodes.ModemState;

import java.util.concurrent.Executor;

@RequiresApi(api = Build.VERSION_CODES.S)
final class TelephonyCallbackManager extends TelephonyStateBase {
    /**
     * Runs each callback on the thread that delivers it. An AbstractMethodError is also written to
     * logcat as an integration error; any other Throwable is only logged. Both kinds are passed to
     * CrashHandler instead of being thrown back to the platform.
     */
    final static class DirectExecutor implements Executor {
        public void execute(Runnable r) {
            try {
                r.run();
            } catch (AbstractMethodError tEr) {
                String tag = "AnaSDKService";
                String message = "INTEGRATION ERROR: SDK stopped.";
                android.util.Log.e(tag, message, tEr);
                SdkRegistry.log(LogLevel.ERROR.highCode, "TUTelephonyManager",
                        "AbstractMethodError in TelephonyCallback Runnable: "
                                + tEr.getMessage(),
                        null);
                CrashHandler.getInstance().uncaughtException(Thread.currentThread(), tEr);
            } catch (Throwable tEr) {
                SdkRegistry.log(LogLevel.ERROR.highCode, "TUTelephonyManager",
                        "Throwable in TelephonyCallback Runnable: " + tEr.getMessage(), null);
                CrashHandler.getInstance().uncaughtException(Thread.currentThread(), tEr);
            }
        }
    }

    /**
     * Forwards display info to the listener given at construction. The other three callback
     * classes follow the same pattern for their own event.
     */
    static final class DisplayInfoCallback extends TelephonyCallback implements
            TelephonyCallback.DisplayInfoListener {
        private final TelephonyStateListener listener;

        DisplayInfoCallback(TelephonyStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
            Logger.d("TUTelephonyManager", "Received Display Info");
            listener.onDisplayInfo(telephonyDisplayInfo);
        }
    }

    static final class ServiceStateCallback extends TelephonyCallback implements
            TelephonyCallback.ServiceStateListener {
        private final TelephonyStateListener listener;

        ServiceStateCallback(TelephonyStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceStateChanged(@NonNull ServiceState serviceState) {
            Logger.d("TUTelephonyManager", "Received Service State Info");
            listener.onServiceState(serviceState);
        }
    }

    static final class CellLocationCallback extends TelephonyCallback implements
            TelephonyCallback.CellLocationListener {
        private final TelephonyStateListener listener;

        CellLocationCallback(TelephonyStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCellLocationChanged(@NonNull CellLocation cellLocation) {
            // The cell location itself is not passed on; the listener reads the current
            // connectivity state instead.
            Logger.d("TUTelephonyManager", "Received Service State Info");
            listener.onCellLocation();
        }
    }

    static final class CallStateCallback extends TelephonyCallback implements
            TelephonyCallback.CallStateListener {
        private final TelephonyStateListener listener;

        CallStateCallback(TelephonyStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCallStateChanged(int state) {
            Logger.d("TUTelephonyManager", "Received Call State Info " + state);
            listener.onCallStateChanged(state);
        }
    }

    /**
     * Receives the forwarded events. The manager's own listener field implements it and updates
     * the fields below.
     */
    interface TelephonyStateListener {

        void onServiceState(ServiceState state);

        void onDisplayInfo(TelephonyDisplayInfo info);

        void onCellLocation();

        void onCallStateChanged(int state);
    }

    // TUTelephonyManager attributes
    private ServiceState serviceState = null;

    /**
     * Field defaults match updateSignalListener(); change both together.
     */
    private ModemState overrideNetworkType = ModemState.UNKNOWN;

    private NetworkTechnology networkType = NetworkTechnology.UNKNOWN;

    private DataConnectionState connectionState = DataConnectionState.NOT_PERFORMED;

    /**
     * Shared by onCellLocation and onServiceState: whichever of them runs first while this is true
     * skips processing, then clears it. updateSignalListener does not reset it.
     */
    private boolean firstUpdate = true;

    private int callState = SdkConfig.getMidSentinel(); // "Sentinel" value until a call state is received

    private TelephonyStateListener listener = new TelephonyStateListener() {

        @Override
        public void onDisplayInfo(TelephonyDisplayInfo info) {
            // Both type fields are replaced on every display update, and connectionState is
            // recomputed from scratch each time.
            networkType = NetworkTechnology.fromRepNumber(info.getNetworkType());
            overrideNetworkType =
                    ModemState.fromOverrideNetworkType(info.getOverrideNetworkType());

            connectionState = DataConnectionState.UNKNOWN; // Default value

            // Only an LTE network displayed as NR non-standalone is marked CONNECTED; any other
            // pair leaves UNKNOWN.
            if ((networkType == NetworkTechnology.LTE) &&
                    (overrideNetworkType == ModemState.NR_NSA)) {
                connectionState = DataConnectionState.CONNECTED;
            }

            // A snapshot is pushed only while the current connection type is mobile. serviceState
            // may still be null if no service-state event has arrived yet.
            if (UtilityFunctions.isMobileState(AppConfig.getConnectionType())) {
                ServiceStateData snapshot = new ServiceStateData(serviceState,
                        connectionState,
                        overrideNetworkType, networkType);
                AutomatedCollection.handleServiceStateChange(snapshot, true, AppConfig.getConnectionId());
            }
        }

        @Override
        public void onCellLocation() {
            // Don't process the first update that occurs when we start listening
            if (!firstUpdate) {
                ConnectivityState type = ConnectionInformation.getConnectivityState(appContext);
                // Wi-Fi changes are ignored here. The early return leaves firstUpdate unchanged,
                // since it is already false in this branch.
                if (!UtilityFunctions.isWifiState(type)) {
                    ConnectionSnapshot snapshot = ConnectivityReceiver.createConnectionInfo(appContext,
                            System.currentTimeMillis(), type);
                    ConnectivityReceiver.handleConnectionState(appContext, snapshot);
                } else {
                    return;
                }
            }

            firstUpdate = false;
        }

        @Override
        public void onCallStateChanged(int state) {
            callState = state;
        }

        @Override
        public void onServiceState(ServiceState state) {
            // serviceState is stored before any filtering, so getServiceState reflects every
            // update, including the first.
            serviceState = state;

            // Don't process the first update that occurs when we start listening
            ConnectivityState type = ConnectionInformation.getConnectivityState(appContext);
            // Acts only after the first update, and only when the connectivity type differs from
            // the one held in AppConfig. A non-Wi-Fi change builds and handles a new connection
            // snapshot.
            if (!firstUpdate && type != AppConfig.getConnectionType()) { // Comparing with reference
                if (!UtilityFunctions.isWifiState(type)) {
                    ConnectionSnapshot snapshot = ConnectivityReceiver.createConnectionInfo(appContext,
                            System.currentTimeMillis(), type);
                    ConnectivityReceiver.handleConnectionState(appContext, snapshot);
                }
                else {
                    return;
                }
            }

            firstUpdate = false;
        }
    };

    // TUTelephonyManager setup
    private final DisplayInfoCallback displayInfoCallback = new DisplayInfoCallback(listener);

    private final ServiceStateCallback serviceStateCallback = new ServiceStateCallback(listener);

    private final CellLocationCallback cellLocationCallback = new CellLocationCallback(listener);

    private final CallStateCallback callStateCallback = new CallStateCallback(listener);

    // TUTelephonyManager methods
    @Override
    void startPhoneStateListener() {
        try {
            TelephonyManager manager = getTelephonyManager();
            Executor directExecutor = new DirectExecutor();
            // Registration stops at the first exception. A SecurityException or TelephonyException
            // leaves any callbacks already registered in place. Any other exception calls
            // stopPhoneStateListener to unregister all four.
            manager.registerTelephonyCallback(directExecutor, serviceStateCallback);

            if (UtilityFunctions.hasLocationAccess(appContext, true)) {
                manager.registerTelephonyCallback(directExecutor, cellLocationCallback);
                // Records whether the cell-location callback was registered;
                // refreshCellInfo compares against this flag.
                UtilityFunctions.hasPreciseLocationAvailable = true;
            }
            else {
                UtilityFunctions.hasPreciseLocationAvailable = false;
            }

            if (UtilityFunctions.hasPhoneStatePermission(appContext)) {
                manager.registerTelephonyCallback(directExecutor, callStateCallback);
            }
            manager.registerTelephonyCallback(directExecutor, displayInfoCallback);
        } catch (SecurityException e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUTelephonyManager",
                    "Start Telephony Callback Listener failed due to permission: "
                            + e.getMessage(), e);
        } catch (TelephonyException e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUTelephonyManager",
                    "Start Telephony Callback Listener failed due to service: "
                            + e.getMessage(), e);
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUTelephonyManager",
                    "Start Telephony Callback Listener failed: "
                            + e.getMessage(), e);
            stopPhoneStateListener();
        }
    }

    @Override
    void stopPhoneStateListener() {
        try {
            TelephonyManager manager = getTelephonyManager();
            // Unregisters all four, including any that start skipped for lack of permission. The
            // first failure is logged, and the remaining unregister calls are not attempted.
            manager.unregisterTelephonyCallback(serviceStateCallback);
            manager.unregisterTelephonyCallback(cellLocationCallback);
            manager.unregisterTelephonyCallback(callStateCallback);
            manager.unregisterTelephonyCallback(displayInfoCallback);
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUTelephonyManager",
                    "Stop Telephony Callback Listener failed: "+e.getMessage(), e);
        }
    }

    @Override
    void refreshCellInfo() {
        // Compares current location access with the flag set at the last registration, so repeated
        // calls with an unchanged permission do nothing.
        boolean locationAccess =
                UtilityFunctions.hasLocationAccess(appContext, true);
        // Acts only when location access differs from the last recorded flag.
        if (UtilityFunctions.hasPreciseLocationAvailable != locationAccess) {
            try {
                TelephonyManager manager = getTelephonyManager();
                if (locationAccess) {
                    Executor directExecutor = new DirectExecutor();
                    manager.registerTelephonyCallback(directExecutor, cellLocationCallback);
                }
                else {
                    manager.unregisterTelephonyCallback(cellLocationCallback);
                }
                // The flag is updated only after the register or unregister call succeeds, so a
                // failed attempt is tried again on the next call.
                UtilityFunctions.hasPreciseLocationAvailable = locationAccess;
            }
            catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.highCode, "TUTelephonyManager",
                        "Register cellLocation TelephonyCallback failed: "+e.getMessage(), e);
            }
        }
    }

    @Override
    ServiceState getServiceState() {
        return serviceState;
    }

    @Override
    DataConnectionState getDataState() {
        return connectionState;
    }

    @Override
    ModemState getDisplayedNetworkType() {
        return overrideNetworkType;
    }

    @Override
    NetworkTechnology getNetworkTechnology() {
        return networkType;
    }

    @Override
    ServiceStateData getServiceStateData() {
        // Builds a new snapshot from the current field values on each call.
        return new ServiceStateData(serviceState, connectionState,
                                            overrideNetworkType, networkType);
    }

    @Override
    int getCallState() {
        return callState;
    }

    @Override
    void updateSignalListener() {
        // Restores the same defaults as the field initializers. Registered callbacks stay in
        // place.
        serviceState = null;
        overrideNetworkType = ModemState.UNKNOWN;
        networkType = NetworkTechnology.UNKNOWN;
        connectionState = DataConnectionState.NOT_PERFORMED;
        callState = SdkConfig.getMidSentinel(); // "Sentinel" value until a call state is received
        cachedSnapshot = null;
    }
}
