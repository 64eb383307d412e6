package com.calldorado.sdk.framework;

import android.content.Context;

class ConnectivityStateInfo {

    private final ConnectivityState connState;
    private long scts = 0;
    private int count = 0;
    private int statusCode = ResultCodes.MeteredResult.NOT_PERFORMED.getCode();
    private String networkName = SdkConfig.getEmptyArrayString();
    private String carrierInfo = SdkConfig.buildArrayString(1, String.valueOf(ResultCodes.ErrorCodeResult.NOT_PERFORMED.getCode()));

    /**
     * When isDisconnected is true, the object keeps its defaults: the NOT_PERFORMED codes and the
     * empty network name, and it queries no context. The timezone offset is still recorded in
     * count.
     */
    ConnectivityStateInfo(long scts, ConnectivityState connState, boolean isDisconnected) {
        this.connState = connState;
        this.scts = scts;
        count = UtilityFunctions.getTimezoneOffsetSeconds();
        if (isDisconnected) {
            return;
        }

        // These values are read through AppConfig.getContext(), not through a caller's context, so
        // that context must be set before a connected instance is built.
        networkName = ConnectionInformation.getNetworkCapabilities(AppConfig.getContext());
        statusCode = ConnectionInformation.getMeteredState(AppConfig.getContext(), connState);
        carrierInfo = ConnectionInformation.getConnectionNetworkTypes(AppConfig.getContext());
    }

    /**
     * Creates a {@link ConnectionSnapshot} with a {@link WifiConnectionInfo}, keeping the given
     * connectivity state only when the connection is on WiFi
     *
     * @param c         Context used to fetch information about the device
     * @param scts      the timestamp when the state was created
     * @param connState the current {@link ConnectivityState}
     * @return the created {@link ConnectionSnapshot} with a {@link WifiConnectionInfo}
     */
    static ConnectionSnapshot create(Context c, long scts, ConnectivityState connState) {
        // A snapshot with WifiConnectionInfo is always built. Off WiFi, the given state is
        // replaced by UNKNOWN rather than being kept.
        ConnectionSnapshot snapshot;
        if (ConnectionInformation.isOnWifi(c, false)) {
            snapshot = new ConnectionSnapshot(new WifiConnectionInfo(c, scts, connState));
        } else {
            // Not on WiFi: use UNKNOWN as the connectivity state
            snapshot = new ConnectionSnapshot(new WifiConnectionInfo(c, scts, ConnectivityState.UNKNOWN));
        }
        return snapshot;
    }

    /**
     * Creates a {@link ConnectionSnapshot} containing a {@link CellConnectionInfo}
     *
     * @param c         Context used to fetch information about the device
     * @param scts      the timestamp when the state was created
     * @param connState the current {@link ConnectivityState}
     * @return the created {@link ConnectionSnapshot} with a {@link CellConnectionInfo}
     */
    static ConnectionSnapshot createMonitor(Context c, long scts, ConnectivityState connState) {
        return new ConnectionSnapshot(new CellConnectionInfo(c, scts, connState));
    }

    /**
     * Creates a disconnected {@link ConnectionSnapshot}
     *
     * @param scts      the timestamp when the state was created
     * @param connState the current {@link ConnectivityState}
     * @return the created disconnected {@link ConnectionSnapshot}
     */
    static ConnectionSnapshot createDisconnected(long scts, ConnectivityState connState) {
        // This is the only factory that builds the base class directly. Its result never holds
        // WiFi or cell details.
        return new ConnectionSnapshot(new ConnectivityStateInfo(scts, connState, true));
    }

    final ConnectivityState getConnState() {
        return connState;
    }

    final int getCount() {
        return count;
    }

    final long getScts() {
        return scts;
    }

    final int getStatusCode() {
        return statusCode;
    }

    final String getNetworkName() {
        return networkName;
    }

    final String getCarrierInfo() {
        return carrierInfo;
    }

    /**
     * Only a Wi-Fi connection has a network name; every other kind reports it as not collected.
     */
    protected String getSsid() {
        return SdkConfig.getMidSentinelString();
    }

    /**
     * Only a Wi-Fi connection has an access point address; every other kind reports it as not
     * collected.
     */
    protected String getBssid() {
        return SdkConfig.getMidSentinelString();
    }

}
