package com.jalralin.internal;

/**
 * The Wi-Fi connection at one moment (WifiController.getWifiInfo).
 */
public class WifiInfo {
    public boolean Connected;
    public String Ssid = "";
    public String Bssid = "";
    public int Rssi;
    public int Frequency;
    public int LinkSpeed;
}
