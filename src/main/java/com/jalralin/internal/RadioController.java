/*
 * Builds fresh snapshots of connectivity and the mobile radio from ConnectivityManager and
 * TelephonyManager on every call, keeping no state but the context. getRadioInfo and getCellInfo
 * return empty objects rather than null when a service or permission is missing. ratIndex maps a
 * RadioInfo to one of the RAT_ slot numbers.
 */
package com.jalralin.internal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Reads the data connection and the mobile radio (connection type, network type, operator,
 * serving cell).
 */
public class RadioController {
    /**
     * Slot numbers returned by ratIndex. RAT_4G_5G is for an LTE network type that also names NR.
     */
    static final int RAT_2G = 0;
    static final int RAT_3G = 1;
    static final int RAT_4G = 2;
    static final int RAT_5G_SA = 3;
    static final int RAT_4G_5G = 4;
    static final int RAT_WIFI = 5;
    static final int RAT_UNKNOWN = 6;

    private final Context context;

    public RadioController(Context context) {
        this.context = context;
    }

    public RadioInfo getRadioInfo() {
        RadioInfo radioInfo = new RadioInfo();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as None. Other types, such as
        // VPN, leave ConnectionType as the new RadioInfo had it.
        if (active == null || !active.isConnected()) {
            radioInfo.ConnectionType = ConnectionType.None;
        } else if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            radioInfo.ConnectionType = ConnectionType.WiFi;
        } else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
            radioInfo.ConnectionType = ConnectionType.Mobile;
        } else if (active.getType() == ConnectivityManager.TYPE_ETHERNET) {
            radioInfo.ConnectionType = ConnectionType.Ethernet;
        } else if (active.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
            radioInfo.ConnectionType = ConnectionType.Bluetooth;
        }
        // Operator fields are read whatever the connection, so a Wi-Fi result still carries the
        // mobile operator when there is one.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // String.valueOf turns a null name into the text "null".
            radioInfo.OperatorName = String.valueOf(telephonyManager.getNetworkOperatorName());
            String operator = telephonyManager.getNetworkOperator();
            // The operator string is the MCC followed by the MNC, so "310260" gives Mcc "310" and
            // Mnc "260". A string of three characters or fewer leaves both fields unset.
            if (operator != null && operator.length() > 3) {
                radioInfo.Mcc = operator.substring(0, 3);
                radioInfo.Mnc = operator.substring(3);
            }
            radioInfo.Roaming = telephonyManager.isNetworkRoaming();
            // NetworkType holds the subtype name, such as LTE, only while the active network is
            // mobile; ratIndex classifies by it.
            if (active != null && active.getType() == ConnectivityManager.TYPE_MOBILE) {
                radioInfo.NetworkType = String.valueOf(active.getSubtypeName());
            }
        }
        return radioInfo;
    }

    public CellInfo getCellInfo() {
        CellInfo cellInfo = new CellInfo();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without fine location permission, an empty CellInfo is returned. The catch below returns
        // the same for a SecurityException thrown anyway.
        if (telephonyManager == null || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return cellInfo;
        }
        List<android.telephony.CellInfo> cells;
        try {
            cells = telephonyManager.getAllCellInfo();
        } catch (SecurityException e) {
            return cellInfo;
        }
        if (cells == null) {
            return cellInfo;
        }
        for (android.telephony.CellInfo cell : cells) {
            // Only the first registered cell is used. The break ends the loop even when that cell
            // is not LTE, WCDMA or GSM, and then the fields stay unset.
            if (!cell.isRegistered()) {
                continue;
            }
            CellSignalStrength strength = null;
            if (cell instanceof CellInfoLte) {
                CellIdentityLte identity = ((CellInfoLte) cell).getCellIdentity();
                cellInfo.Technology = "LTE";
                cellInfo.CellId = identity.getCi();
                cellInfo.AreaCode = identity.getTac();
                strength = ((CellInfoLte) cell).getCellSignalStrength();
            } else if (cell instanceof CellInfoWcdma) {
                CellIdentityWcdma identity = ((CellInfoWcdma) cell).getCellIdentity();
                cellInfo.Technology = "WCDMA";
                cellInfo.CellId = identity.getCid();
                cellInfo.AreaCode = identity.getLac();
                strength = ((CellInfoWcdma) cell).getCellSignalStrength();
            } else if (cell instanceof CellInfoGsm) {
                CellIdentityGsm identity = ((CellInfoGsm) cell).getCellIdentity();
                cellInfo.Technology = "GSM";
                cellInfo.CellId = identity.getCid();
                cellInfo.AreaCode = identity.getLac();
                strength = ((CellInfoGsm) cell).getCellSignalStrength();
            }
            if (strength != null) {
                cellInfo.SignalDbm = strength.getDbm();
                cellInfo.SignalLevel = strength.getLevel();
            }
            break;
        }
        return cellInfo;
    }

    /**
     * True when the device has a phone radio with a ready SIM.
     */
    public boolean isRadioAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null
                && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The RatShare slot of the technology in use.
     */
    static int ratIndex(RadioInfo radioInfo) {
        // Wi-Fi is decided before the network type is read, and any connection other than Wi-Fi or
        // mobile counts as unknown.
        if (radioInfo.ConnectionType == ConnectionType.WiFi) {
            return RAT_WIFI;
        }
        if (radioInfo.ConnectionType != ConnectionType.Mobile) {
            return RAT_UNKNOWN;
        }
        // Order matters because these are substring tests: "NR" alone is 5G SA, and an LTE type
        // that names NR must be caught before the plain LTE test.
        String type = radioInfo.NetworkType.toUpperCase();
        if (type.equals("NR")) {
            return RAT_5G_SA;
        }
        if (type.contains("LTE") && type.contains("NR")) {
            return RAT_4G_5G;
        }
        if (type.contains("LTE")) {
            return RAT_4G;
        }
        // 3G is tested before 2G because "TD_SCDMA" contains "CDMA". For example, "HSPA+" gives
        // RAT_3G, and "1xRTT", once upper-cased, gives RAT_2G.
        if (type.contains("UMTS") || type.contains("HSPA") || type.contains("HSDPA") || type.contains("HSUPA")
                || type.contains("EVDO") || type.contains("TD_SCDMA") || type.contains("EHRPD")) {
            return RAT_3G;
        }
        if (type.contains("GPRS") || type.contains("EDGE") || type.contains("CDMA") || type.contains("1XRTT")
                || type.contains("IDEN") || type.contains("GSM")) {
            return RAT_2G;
        }
        return RAT_UNKNOWN;
    }
}
