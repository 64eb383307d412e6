/*
 * Copies WifiManager's current connection into a new WifiInfo. The defaults (Connected false,
 * empty strings, zeros) come back when there is no manager, no associated network, or the
 * permission is missing.
 */
package com.jalralin.internal;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Reads the current Wi-Fi connection.
 */
public class WifiController {
    private final Context context;

    public WifiController(Context context) {
        this.context = context;
    }

    public WifiInfo getWifiInfo() {
        WifiInfo wifiInfo = new WifiInfo();
        // Taken from the application context, so the caller's context type does not matter.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return wifiInfo;
        }
        try {
            android.net.wifi.WifiInfo connection = wifiManager.getConnectionInfo();
            // A network id of -1 means no network is associated, so the defaults stay.
            if (connection != null && connection.getNetworkId() != -1) {
                wifiInfo.Connected = true;
                // String.valueOf stores "null" when the platform returns no SSID or BSSID.
                wifiInfo.Ssid = String.valueOf(connection.getSSID());
                wifiInfo.Bssid = String.valueOf(connection.getBSSID());
                wifiInfo.Rssi = connection.getRssi();
                wifiInfo.Frequency = connection.getFrequency();
                wifiInfo.LinkSpeed = connection.getLinkSpeed();
            }
        } catch (SecurityException e) {
            // Connected is reset, but fields assigned before the throw keep their values.
            wifiInfo.Connected = false;
        }
        return wifiInfo;
    }
}
