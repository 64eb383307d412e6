package com.jalralin.internal;

import android.content.Context;

/**
 * Names the provider of the connection: the mobile operator on a mobile connection, otherwise the
 * Wi-Fi network. The lookup fails (SuccessfulIspLookup false) when neither is known.
 */
class IspInfoLookup {
    private static IspInfoLookup instance;

    private IspInfoLookup() {
    }

    static synchronized IspInfoLookup getInstance(Context context) {
        if (instance == null) {
            instance = new IspInfoLookup();
        }
        return instance;
    }

    static boolean isMobileConnection(ConnectionType connectionType) {
        return connectionType == ConnectionType.Mobile;
    }

    IspInfo lookup(RadioInfo radioInfo, WifiInfo wifiInfo, boolean mobile) {
        IspInfo ispInfo = new IspInfo();
        if (mobile && radioInfo != null && radioInfo.OperatorName != null && radioInfo.OperatorName.length() > 0) {
            ispInfo.IspName = radioInfo.OperatorName;
            ispInfo.Source = "operator";
            ispInfo.SuccessfulIspLookup = true;
        } else if (wifiInfo != null && wifiInfo.Connected && wifiInfo.Ssid != null && wifiInfo.Ssid.length() > 0) {
            ispInfo.IspName = wifiInfo.Ssid;
            ispInfo.Source = "wifi";
            ispInfo.SuccessfulIspLookup = true;
        }
        return ispInfo;
    }
}
