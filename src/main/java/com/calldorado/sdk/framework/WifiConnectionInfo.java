/*
 * Captures the device's Wi-Fi connection details once, in the constructor. Fields start out as
 * "not performed" codes and mid-range sentinel strings. Those values remain when connectivity is
 * UNKNOWN. If the Wi-Fi service is unavailable or no connection info can be read, resetFields
 * replaces them with low sentinels and error or unknown codes. Otherwise each field is filled from
 * a ConnectionInformation helper. Scan results are fetched only when location is usable, and they
 * are passed as null otherwise.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.List;

final class WifiConnectionInfo extends ConnectivityStateInfo
{
    private String ssid = SdkConfig.getMidSentinelString();
    private String bssid = SdkConfig.getMidSentinelString();
    private int signalStrength = SdkConfig.getLowSentinel();
    private int scanState = ResultCodes.ChannelWidth.NOT_PERFORMED.getCode();
    private int networkState = ResultCodes.NetworkState.NOT_PERFORMED.getCode();
    private String ipAddress = SdkConfig.getMidSentinelString();
    private int throughputState = ResultCodes.ThroughputState.NOT_PERFORMED.getCode();

    WifiConnectionInfo(Context context, long creationTimeInterval, ConnectivityState actualConnectivity)
    {
        // The third argument is true exactly when connectivity is UNKNOWN, the same case in which
        // the constructor returns at once below.
        super(creationTimeInterval, actualConnectivity, actualConnectivity == ConnectivityState.UNKNOWN);

        // Nothing to collect when the connectivity state is unknown.
        if(actualConnectivity == ConnectivityState.UNKNOWN)
        {
            return;
        }

        WifiHelper wifiHelper = WifiHelper.getInstance(context);
        if(!wifiHelper.isAvailable())
        {
            resetFields();
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUConnection_WIFI_Info", "WifiManager system service could not be acquired when creating WiFi info object", null);
            return;
        }

        // Scan results depend on location being usable, so this check decides whether they are
        // requested at all.
        boolean locationPermissionGranted = UtilityFunctions.isLocationUsable(context);

        WifiInfo wifiInfo = null;
        List<ScanResult> scanResults = null;
        try
        {
            // If getConnectionInfo throws, wifiInfo stays null and the fields are reset. If only
            // getScanResults throws, wifiInfo is kept and the helpers get null scan results.
            wifiInfo = wifiHelper.getConnectionInfo();
            if(locationPermissionGranted)
            {
                scanResults = wifiHelper.getScanResults();
            }
        }
        catch (WifiManagerException e)
        {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnection_WIFI_Info", "TUWifiManagerException failed to get WifiInfo: " + e.getMessage(), e);
        }

        if(wifiInfo == null)
        {
            resetFields();
            return;
        }

        this.ssid = ConnectionInformation.getSsid(context, wifiInfo);
        this.bssid = ConnectionInformation.getBssid(context, wifiInfo);
        this.signalStrength = ConnectionInformation.getWifiFrequency(context, wifiInfo, scanResults);
        // Has to run after bssid is assigned, because the freshly read bssid is passed in to match
        // against the scan results.
        this.scanState = ConnectionInformation.getWifiChannelWidth(scanResults, locationPermissionGranted, bssid);
        this.networkState = ConnectionInformation.getNetworkStateDisplay(context, wifiInfo);
        this.ipAddress = ConnectionInformation.getWifiProvisionerName(context, wifiInfo);
        this.throughputState = ConnectionInformation.getWifiSecurityType(wifiInfo);
    }

    /**
     * Uses values distinct from the initial ones, so a read that failed (ERROR/UNKNOWN and low
     * sentinels) can be told apart from one never attempted (NOT_PERFORMED and mid sentinels).
     */
    private void resetFields()
    {
        ssid = SdkConfig.getLowSentinelString();
        bssid = SdkConfig.getLowSentinelString();
        signalStrength = SdkConfig.getLowSentinel();
        scanState = ResultCodes.ChannelWidth.UNKNOWN.getCode();
        networkState = ResultCodes.NetworkState.ERROR.getCode();
        ipAddress = SdkConfig.getLowSentinelString();
        throughputState = ResultCodes.ThroughputState.ERROR.getCode();
    }

    @Override
    protected final String getSsid()
    {
        return this.ssid;
    }

    @Override
    protected final String getBssid()
    {
        return this.bssid;
    }

    final int getSignalStrength()
    {
        return this.signalStrength;
    }

    final int getScanState()
    {
        return this.scanState;
    }

    final int getNetworkState()
    {
        return this.networkState;
    }

    final String getIpAddress()
    {
        return this.ipAddress;
    }

    final int getThroughputState()
    {
        return this.throughputState;
    }
}
