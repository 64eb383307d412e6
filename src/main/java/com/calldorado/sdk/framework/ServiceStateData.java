/*
 * Immutable holder that bundles an Android ServiceState with three already-derived network
 * readings so they can be passed together; it only stores and returns them.
 */
package com.calldorado.sdk.framework;

import android.telephony.ServiceState;

final class ServiceStateData {

    /**
     * All four fields are set once in the constructor without null checks, so any getter returns
     * null if the caller passed null.
     */
    private final ServiceState serviceState;
    private final ResultCodes.DataConnectionState nrState;
    private final ResultCodes.ModemState displayedNetworkType;
    private final NetworkTechnology actualNetworkType;

    ServiceStateData(
            final ServiceState serviceState,
            final ResultCodes.DataConnectionState nrState,
            final ResultCodes.ModemState displayedNetworkType,
            final NetworkTechnology actualNetworkType) {
        this.serviceState = serviceState;
        this.nrState = nrState;
        this.displayedNetworkType = displayedNetworkType;
        this.actualNetworkType = actualNetworkType;
    }

    final ServiceState getServiceState() {
        return this.serviceState;
    }

    final ResultCodes.DataConnectionState getNrState() {
        return this.nrState;
    }

    final ResultCodes.ModemState getDisplayedNetworkType() {
        return this.displayedNetworkType;
    }

    final NetworkTechnology getActualNetworkType() {
        return this.actualNetworkType;
    }
}
