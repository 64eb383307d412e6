package com.calldorado.sdk.framework;

import android.telephony.ServiceState;

/**
 * Immutable holder filled once by the constructor. Nothing is checked for null, so each getter
 * returns exactly what the caller passed in, null included.
 */
final class ServiceStateSnapshot2 {

    private final ServiceState serviceState;
    private final TelephonyStates.DataConnectionState nrState;
    private final TelephonyStates.ModemState displayedNetworkType;
    private final NetworkTechnology actualNetworkType;

    ServiceStateSnapshot2(
            final ServiceState serviceState,
            final TelephonyStates.DataConnectionState nrState,
            final TelephonyStates.ModemState displayedNetworkType,
            final NetworkTechnology actualNetworkType) {
        this.serviceState = serviceState;
        this.nrState = nrState;
        this.displayedNetworkType = displayedNetworkType;
        this.actualNetworkType = actualNetworkType;
    }

    final ServiceState getServiceState() {
        return this.serviceState;
    }

    final TelephonyStates.DataConnectionState getNrState() {
        return this.nrState;
    }

    final TelephonyStates.ModemState getDisplayedNetworkType() {
        return this.displayedNetworkType;
    }

    final NetworkTechnology getActualNetworkType() {
        return this.actualNetworkType;
    }
}
