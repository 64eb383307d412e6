package com.calldorado.sdk.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.ClosedSubscriberGroupInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers only. The class is final and has no fields, so each call reads platform state
 * afresh through the arguments and singletons it is given.
 */
final class ConnectionInformation {

    /**
     * Returns the name of the network the device is registered on, as reported by
     * TelephonyManager. A null manager or an empty name gives the low sentinel string.
     */
    static String getNetworkOperatorName(TelephonyManager tm) {
        if (tm == null)
            return SdkConfig.getLowSentinelString();
        String val = tm.getNetworkOperatorName();
        // An empty name is turned into the low sentinel, so callers can test one value for
        // "unknown" rather than both an empty string and the sentinel.
        if (val.equals("")) {
            return SdkConfig.getLowSentinelString();
        }
        return val;
    }

    /**
     * Reports the SIM's carrier name, but only for a SIM in the READY state. An absent SIM gives
     * the mid sentinel string. Any other SIM state, such as locked or not ready, gives the low
     * sentinel, as does a null manager. getWifiProvisionerName also calls this with a manager
     * created for one subscription.
     */
    static String getSimOperatorName(TelephonyManager tm) {
        if (tm == null) {
            return SdkConfig.getLowSentinelString();
        }

        // The carrier name is read only from a READY SIM, since only that state guarantees the SIM
        // records have been loaded.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String val = null;
            // On API 28 and above the carrier-ID name is preferred. A null carrier-ID name falls
            // back to getSimOperatorName, which also serves every older API level.
            if (Build.VERSION.SDK_INT > 27) {
                val = tm.getSimCarrierIdName() != null ? tm.getSimCarrierIdName().toString() : null;
            }

            if (val == null) {
                val = tm.getSimOperatorName();
            }

            // Null or empty after both lookups maps to the low sentinel, marking a SIM that is
            // present but has no readable name.
            if (val == null || val.equals("")) {
                return SdkConfig.getLowSentinelString();
            }
            else {
                return val;
            }
        }
        else if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            return SdkConfig.getMidSentinelString();
        }
        return SdkConfig.getLowSentinelString();
    }

    /**
     * Reads the SIM carrier ID, or the SIM-specific carrier ID when specific is true. This happens
     * only when the running API level is at least srcApiVersion, which the caller sets to the
     * platform level of the method it wants. The NewApi suppression is needed because lint cannot
     * connect the srcApiVersion check with those methods' API requirements.
     */
    @SuppressLint("NewApi")
    static int getSimCarrierId(TelephonyManager tm, boolean specific, int srcApiVersion) {
        int ret = SdkConfig.getMidSentinel();

        // Below srcApiVersion the result is -16384 and no TelephonyManager call is made. A null
        // manager gives the low sentinel, and a SIM that is not READY keeps the mid sentinel that
        // ret started with.
        if (Build.VERSION.SDK_INT >= srcApiVersion) {
            if (tm == null) {
                return SdkConfig.getLowSentinel();
            } else if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                if (specific) {
                    ret = tm.getSimSpecificCarrierId();
                } else {
                    ret = tm.getSimCarrierId();
                }
            }

            // UNKNOWN_CARRIER_ID from the platform is reported as the low sentinel, the same as a
            // missing manager.
            if (ret == TelephonyManager.UNKNOWN_CARRIER_ID) {
                return SdkConfig.getLowSentinel();
            }
            return ret;
        }

        // This value is separate from both sentinels and marks that the API level was too low for
        // the requested carrier-ID method.
        return -16384;
    }

    /**
     * Returns the SIM-specific carrier-ID name on API 29 and above, and the mid sentinel string on
     * older levels. A null manager, a SIM that is not READY, or a null name all give the low
     * sentinel string.
     */
    static String getSimCarrierIdName(TelephonyManager tm) {
        if (Build.VERSION.SDK_INT >= 29) {
            if (tm == null)
            {
                return SdkConfig.getLowSentinelString();
            }

            CharSequence ret = null;
            // The name is queried only for a READY SIM. In any other state ret stays null and
            // becomes the low sentinel on return.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                ret = tm.getSimSpecificCarrierIdName();
            }

            return ret != null ? ret.toString() : SdkConfig.getLowSentinelString();
        }
        return SdkConfig.getMidSentinelString();
    }

    /**
     * Reads group identifier level 1 from the SIM. It needs the caller's phone permission flag and
     * API 18 or above; without either, the mid sentinel string comes back untouched. A null
     * manager gives the low sentinel.
     */
    @SuppressLint("MissingPermission")
    static String getGroupIdLevel1(TelephonyManager tm, boolean phonePermGranted) {
        String ret = SdkConfig.getMidSentinelString();
        // Both conditions are required because getGroupIdLevel1 needs phone-state permission and
        // first exists on API 18. The MissingPermission suppression relies on phonePermGranted
        // being accurate.
        if (phonePermGranted && Build.VERSION.SDK_INT > 17) {
            if (tm == null)
            {
                return SdkConfig.getLowSentinelString();
            }

            // With a SIM that is not READY, ret keeps its mid sentinel value and is still passed
            // through orUnknown below.
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                ret = tm.getGroupIdLevel1();
            }

            // Turns a null or empty GID1 from the platform into the low sentinel.
            return orUnknown(ret);

        }
        return ret;
    }

    /**
     * Maps null or empty to the low sentinel string. Any other value, including whitespace-only
     * text, passes through unchanged.
     */
    static String orUnknown(String ret) {
        return ret != null && !ret.isEmpty() ? ret : SdkConfig.getLowSentinelString();
    }

    /**
     * Returns a two-element array {MCC, MNC} of strings for the network serving data. Both slots
     * start as the low sentinel, and any exception resets both to it. For a CDMA technology on a
     * CDMA phone, the MCC slot holds the mid sentinel and the MNC slot the CDMA system ID. For
     * example, an operator string "310260" gives {"310", "260"}, and "3102605" gives {"310",
     * "2605"}.
     */
    static String[] getNetworkMccMnc(
            TelephonyManager telMan,
            boolean phonePermGranted,
            NetworkTechnology tech,
            boolean isMultiSim,
            SimConfig dataSIM
    ) {
        // Pre-filled with the low sentinel, so every early return and every unreadable part still
        // yields a complete pair.
        String[] ret = new String[2];
        ret[0] = SdkConfig.getLowSentinelString();
        ret[1] = SdkConfig.getLowSentinelString();
        try {
            String data;
            // Multi-SIM devices on API 22 to 27 read the operator string of the data SIM's slot
            // through reflection. dataSIM must be non-null in this case.
            if (isMultiSim && ((Build.VERSION.SDK_INT < 28) && (Build.VERSION.SDK_INT >= 22))) {
                data = SimConfig.invokeStringReflection(telMan, "getNetworkOperatorForPhone", dataSIM.getSlotIndex());
            } else if (isMultiSim && (Build.VERSION.SDK_INT < 22)) {
                // Multi-SIM devices below API 22 take the whole pair from PhoneProperties for the
                // data SIM and skip the parsing below.
                return PhoneProperties.getDataSimMccMnc(dataSIM, PhoneProperties.isMultiSimStateLegacy());
            } else {
                // Single-SIM devices, and multi-SIM devices on API 28 and above, use the default
                // operator string.
                data = telMan.getNetworkOperator();
            }

            // CDMA networks have no MCC/MNC in the operator string. They are handled only when
            // both the technology and the phone type are CDMA, and only with permission. Without
            // permission the pair stays at the low sentinels.
            if (isCdmaTechnology(tech) && telMan.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                if (phonePermGranted) {
                    try {
                        CdmaCellLocation location = (CdmaCellLocation) telMan.getCellLocation();
                        // The MCC slot is set to the mid sentinel before the location is read. A
                        // null location then leaves the MNC as the low sentinel. getCellTower
                        // later recognises this mid-sentinel MCC with a non-negative MNC as CDMA.
                        ret[0] = SdkConfig.getMidSentinelString();
                        if (location != null) {
                            ret[1] = String.valueOf(location.getSystemId());
                        }
                    } catch (Exception e) {
                        SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Get network CDMA MCCMNC exception: " + e.getMessage(), e);
                    }
                }
            } else if (data != null && data.length() >= 4 && !data.equals("null")) {
                // The first three characters are the MCC and the rest the MNC. A string of fewer
                // than four characters, null, or the literal "null" returns both low sentinels
                // instead.
                ret[0] = data.substring(0, 3);
                ret[1] = data.substring(3);
                // The MCC is kept only when UtilityFunctions.sanitizeIntValue of its integer value
                // is non-negative. A non-numeric prefix makes parseInt throw, and the catch below
                // resets both slots.
                ret[0] = UtilityFunctions.sanitizeIntValue(Integer.parseInt(ret[0])) >= 0 ? ret[0] : SdkConfig.getLowSentinelString();
            } else {
                // Operator string unusable: both slots stay at the low sentinel.
                return ret;
            }

            // The same non-negative check runs for the MNC on both the CDMA and the parsed path.
            // For CDMA this checks the system ID or the low sentinel already stored there.
            ret[1] = UtilityFunctions.sanitizeIntValue(Integer.parseInt(ret[1])) >= 0 ? ret[1] : SdkConfig.getLowSentinelString();

        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Get network MCCMNC exception: " + e.getMessage(), e);
            ret[0] = SdkConfig.getLowSentinelString();
            ret[1] = SdkConfig.getLowSentinelString();
        }
        return ret;
    }

    /**
     * Returns true for CDMA, XRTT, EHRPD, EVDO0, EVDOA, EVDOB and TD_SCDMA, and false for every
     * other NetworkTechnology. A null tech throws NullPointerException from the enum switch.
     */
    private static boolean isCdmaTechnology(
            NetworkTechnology tech) {
        switch (tech) {
            case CDMA:
            case XRTT:
            case EHRPD:
            case EVDO0:
            case EVDOA:
            case EVDOB:
            case TD_SCDMA:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns {MCC, MNC} for the SIM. The device Configuration is read first; then, with a READY
     * SIM, its operator string overrides both. For example, Configuration 234/15 followed by a SIM
     * operator "23410" gives {"234", "10"}. Any state other than READY sets both slots to the mid
     * sentinel, even if Configuration supplied values. An exception keeps whatever had been set so
     * far.
     */
    static String[] getSimMccMnc(Context context, TelephonyManager telephonyManager) {
        String[] ret = new String[2];
        ret[0] = SdkConfig.getLowSentinelString();
        ret[1] = SdkConfig.getLowSentinelString();
        try {
            // A null context skips the Configuration step but still lets the SIM operator be read.
            if (context != null) {
                int mcc = context.getResources().getConfiguration().mcc;
                int mnc = context.getResources().getConfiguration().mnc;

                // A zero MCC or MNC in Configuration means "not set", so both are used only when
                // both are non-zero.
                if (mcc != 0 && mnc != 0) {
                    ret[0] = String.valueOf(mcc);
                    // An mnc of 65535 from Configuration is written as "0". For example, mcc 310
                    // and mnc 65535 give {"310", "0"}.
                    ret[1] = String.valueOf(mnc == 65535 ? 0 : mnc);
                }
            }

            // A null manager falls through to the mid sentinels below, like a SIM that is not
            // READY.
            if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String networkOperator = telephonyManager.getSimOperator();
                // An operator string shorter than three characters keeps the Configuration values.
                // An operator of exactly three characters gives an empty MNC string.
                if (networkOperator == null || networkOperator.length() < 3) {
                    return ret;
                }
                String mcc = networkOperator.substring(0, 3);
                String mnc = networkOperator.substring(3);
                ret[0] = mcc;
                ret[1] = mnc;
                return ret;
            }
            // Reached when the manager is null or the SIM is not READY. Both slots become the mid
            // sentinel, replacing any Configuration values.
            ret[0] = SdkConfig.getMidSentinelString();
            ret[1] = SdkConfig.getMidSentinelString();

        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Get SIM MCC MNC exception: " + e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Decides whether Wi-Fi identity (BSSID, SSID, scan-based frequency) may be read. On API 29
     * and above it asks UtilityFunctions.hasLocationAccess with true, and on API 26 to 28 with
     * false. On API 25 and below it first checks the location setting, then the permission if a
     * check is required. Any exception gives false.
     */
    private static boolean hasWifiInfoPermission(Context context)
    {
        try {
            // The flag passed to hasLocationAccess differs between API 29+ and API 26 to 28. Keep
            // the two branches separate when changing the levels.
            if (Build.VERSION.SDK_INT > 28) {
                return UtilityFunctions.hasLocationAccess(context, true);
            }
            else if (Build.VERSION.SDK_INT > 25) {
                return UtilityFunctions.hasLocationAccess(context, false);
            }
            else {
                // API 25 and below: a restricted location setting refuses access before any
                // permission check.
                if (AppStateProvider.isLocationRestricted(AppStateProvider.getLocationSetting())) {
                    return false;
                }
                if (AppStateProvider.requiresPermissionCheck(context)) {
                    return UtilityFunctions.hasLocationPermission(context);
                }
            }
        }
        catch (Exception e)
        {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Exception during check permission for WiFi Info " + e.getMessage(), e);
            return false;
        }
        // Reached on API 25 and below when location is not restricted and AppStateProvider reports
        // that no permission check is needed.
        return true;
    }

    /**
     * Returns the connected access point's BSSID only when the device is on Wi-Fi (Ethernet not
     * counted), has Wi-Fi state permission, and passes hasWifiInfoPermission. Otherwise it returns
     * the mid sentinel string. wifiInfo must be non-null on the permitted path.
     */
    static String getBssid(Context context, WifiInfo wifiInfo) {
        if (isOnWifi(context, false) && UtilityFunctions.hasWifiStatePermission() && hasWifiInfoPermission(context)) {
            String bssid = wifiInfo.getBSSID();
            // A null BSSID, or the placeholder 02:00:00:00:00:00 compared without case, is
            // reported as the low sentinel. Callers such as getWifiChannelWidth recognise it as
            // "no BSSID".
            if (bssid == null || "02:00:00:00:00:00".equalsIgnoreCase(bssid)) {
                return SdkConfig.getLowSentinelString();
            }
            return bssid;
        }
        return SdkConfig.getMidSentinelString();
    }

    /**
     * Returns the connected network's SSID under the same three conditions as getBssid, with the
     * mid sentinel otherwise. Unlike getBssid, a null wifiInfo gives the low sentinel here.
     */
    static String getSsid(Context context, WifiInfo wifiInfo) {
        if (isOnWifi(context, false) && UtilityFunctions.hasWifiStatePermission() && hasWifiInfoPermission(context)) {
            if (wifiInfo == null) {
                return SdkConfig.getLowSentinelString();
            }

            String ssid = wifiInfo.getSSID();
            // An empty SSID or the "<unknown ssid>" placeholder is reported as the low sentinel,
            // like null.
            if (ssid == null || ssid.equals("") || ssid.equals("<unknown ssid>") || "<unknown ssid>".equalsIgnoreCase(ssid)) {
                return SdkConfig.getLowSentinelString();
            }

            // The platform returns UTF-8 SSIDs wrapped in double quotes. When the first character
            // is a quote, the first and last characters are dropped, so "\"HomeNet\"" becomes
            // "HomeNet".
            if (ssid.startsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } else {
            return SdkConfig.getMidSentinelString();
        }
    }

    /**
     * Fills signalInfo for the serving cell identified by cid and lac. It first looks for a
     * registered entry in the cell list whose type fits lastSeenTech's class and whose identity
     * matches. If none is found and no handled registered entry was skipped, it falls back to the
     * SignalStrength snapshot. The raw text stored in signalInfo comes from the fresh
     * SignalStrength when there is one, otherwise from the matched cell's signal object.
     */
    private static void populateSignalStrength(
            SignalInfo signalInfo,
            NetworkTechnology lastSeenTech,
            List<CellInfo> list,
            ServiceStateSnapshot tuServiceState,
            long cid,
            int lac,
            SignalStrength signalStrength) {
        // Becomes true once a registered entry of a handled type was looked at without matching.
        // That blocks the SignalStrength fallback, since the serving cell is then taken to be one
        // that was not matched.
        boolean passedOverRegisteredCell = false;
        boolean isCellFound = false;
        ResultCodes.CellType lastSeenTechClass = ResultCodes.CellType.fromTechnology(lastSeenTech);
        String signalRaw = null;

        // signalStrength may be null when TelephonyStrategy has no snapshot. Every later use
        // checks for that.
        if (signalStrength != null) {
            boolean allowObsoleteSignalStrength = true;
            // getTimestampMillis exists from API 30. A snapshot stamped more than 60 000 ms before
            // elapsedRealtime is dropped. For example, a stamp of 100 000 at elapsedRealtime 170
            // 000 is 70 s old and is discarded, while a stamp of 120 000 (50 s old) is kept.
            if (Build.VERSION.SDK_INT > 29 &&
                    signalStrength.getTimestampMillis() < SystemClock.elapsedRealtime() - 60 * 1000) {
                allowObsoleteSignalStrength = false;
            }
            if (allowObsoleteSignalStrength) {
                signalRaw = signalStrength.toString();
            } else {
                // Nulling the snapshot also turns off the fallback below and stops the LTE/NR
                // helpers from reading it, so only values from the cell list are used.
                signalStrength = null;
            }
        }

        // A null or empty list goes straight to the fallback with passedOverRegisteredCell still
        // false.
        if (list != null && list.size() > 0) {
            for (final CellInfo cellInfo : list) {
                // Only registered (serving) entries are checked. Neighbour entries are ignored and
                // do not set passedOverRegisteredCell.
                if (cellInfo.isRegistered()) {
                    if (cellInfo instanceof CellInfoLte) {
                        if (lastSeenTechClass == ResultCodes.CellType._4G ||
                                lastSeenTechClass == ResultCodes.CellType._5G ||
                                lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            final CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                            int ci = cellInfoLte.getCellIdentity().getCi();
                            int tac = cellInfoLte.getCellIdentity().getTac();
                            // LTE requires an exact match on both CI and TAC. A cell with TAC 100
                            // and CI 12345 matches only cid 12345 with lac 100.
                            if (ci == cid && tac == lac) {
                                populateLteSignal(signalInfo, signalStrength, cellInfoLte.getCellSignalStrength());
                                // From API 29, when the service state reports an NR connection, NR
                                // values are added on top of the LTE ones. The fresh
                                // SignalStrength text then replaces the raw string that
                                // populateLteSignal has just stored.
                                if (Build.VERSION.SDK_INT > 28) {
                                    if (tuServiceState != null && tuServiceState.isNrConnected()) {
                                        populateNrNsaSignal(signalInfo, signalStrength, signalRaw, list);
                                    }
                                    if (signalRaw != null) {
                                        signalInfo.setSignalRaw(signalRaw);
                                    }
                                }
                                isCellFound = true;
                                // On 5G keep looking through the remaining cells
                                if (lastSeenTechClass == ResultCodes.CellType._5G) {
                                    continue;
                                }
                                break;
                            }
                        }
                    } else if (Build.VERSION.SDK_INT > 17 && cellInfo instanceof android.telephony.CellInfoWcdma) {
                        if (lastSeenTechClass == ResultCodes.CellType._3G ||
                                lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            final android.telephony.CellInfoWcdma cellInfoWcdma = (android.telephony.CellInfoWcdma) cellInfo;
                            int cellLac = cellInfoWcdma.getCellIdentity().getLac();
                            int cellCid = cellInfoWcdma.getCellIdentity().getCid();

                            // A cell entry with CID 0 counts as matching any cid, provided the LAC
                            // agrees. For example, an entry with LAC 50 and CID 0 matches cid 7001
                            // with lac 50.
                            if (cellLac == lac && (cellCid == 0 || cellCid == cid)) {
                                final CellSignalStrengthWcdma wcdma = cellInfoWcdma.getCellSignalStrength();
                                // The cell's own toString becomes the raw string only when there
                                // is no fresh SignalStrength text (signalRaw null).
                                populateWcdmaSignal(signalInfo, wcdma, signalRaw == null);
                                isCellFound = true;
                                break;
                            }
                        }
                    } else if (cellInfo instanceof CellInfoGsm) {
                        if (lastSeenTechClass == ResultCodes.CellType._2G ||
                                lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            final CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                            int cellLac = cellInfoGsm.getCellIdentity().getLac();
                            int cellCid = cellInfoGsm.getCellIdentity().getCid();

                            // Same rule as WCDMA: the LAC must match, and a CID of 0 is treated as
                            // matching.
                            if (cellLac == lac && (cellCid == 0 || cellCid == cid)) {
                                CellSignalStrengthGsm gsm = cellInfoGsm.getCellSignalStrength();
                                populateGsmSignal(signalInfo, gsm, signalRaw == null);
                                isCellFound = true;
                                break;
                            }
                        }

                    } else if (cellInfo instanceof CellInfoCdma) {
                        if (lastSeenTechClass == ResultCodes.CellType.CDMA ||
                                lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            final CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                            int cellLac = cellInfoCdma.getCellIdentity().getNetworkId();
                            int cellCid = cellInfoCdma.getCellIdentity().getBasestationId();

                            // CDMA compares network ID with lac and base station ID with cid, both
                            // exactly. No zero matches everything here.
                            if (cellLac == lac && cellCid == cid) {
                                CellSignalStrengthCdma cdma = cellInfoCdma.getCellSignalStrength();
                                // lastSeenTech is passed on so populateCdmaSignal can choose
                                // between the CDMA and EV-DO readings.
                                populateCdmaSignal(signalInfo, cdma, lastSeenTech, signalRaw == null);
                                isCellFound = true;
                                break;
                            }
                        }
                    } else if (Build.VERSION.SDK_INT > 28 && cellInfo instanceof CellInfoTdscdma) {
                        if (lastSeenTechClass == ResultCodes.CellType.TD_SCDMA ||
                                lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            final CellInfoTdscdma cellInfoTdscdma = (CellInfoTdscdma) cellInfo;
                            int tdscdmaLac = cellInfoTdscdma.getCellIdentity().getLac();
                            int tdscdmaCid = cellInfoTdscdma.getCellIdentity().getCid();

                            // TD-SCDMA uses the same rule as WCDMA and GSM: the LAC must match,
                            // and a CID of 0 is accepted.
                            if (tdscdmaLac == lac && (tdscdmaCid == 0 || tdscdmaCid == cid)) {
                                CellSignalStrengthTdscdma tdscdma = cellInfoTdscdma.getCellSignalStrength();
                                populateTdscdmaSignal(signalInfo, tdscdma, signalRaw == null);
                                isCellFound = true;
                                break;
                            }
                        }
                    } else if (Build.VERSION.SDK_INT > 28 && cellInfo instanceof CellInfoNr) {
                        if (lastSeenTechClass == ResultCodes.CellType._5G || lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            CellInfoNr cellInfoNr = (CellInfoNr) cellInfo;
                            CellIdentityNr identityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();
                            int nrTac = identityNr.getTac();
                            long nrCid = identityNr.getNci();
                            // NR compares TAC with lac and NCI with cid, with an NCI of 0
                            // accepted. It is read as standalone, so the full NR value set is
                            // written.
                            if (nrTac == lac && (nrCid == 0L || nrCid == cid)) {
                                CellSignalStrengthNr signalNr = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();
                                populateNrSignal(signalInfo, signalNr, signalRaw == null, true);
                                isCellFound = true;
                                break;
                            }
                        }
                    } else {
                        // Entries of types not handled here, or handled types below their API
                        // level, are skipped without setting passedOverRegisteredCell.
                        continue;
                    }
                    // Reached only for a registered entry of a handled type that either had the
                    // wrong technology class or did not match cid/lac. Matches leave the loop or
                    // continue before this line.
                    passedOverRegisteredCell = true;
                }
            }
        }

        // Fallback to the SignalStrength snapshot. It runs only when no cell matched, no handled
        // registered entry was skipped, and a fresh snapshot remains. An empty cell list is the
        // usual way to get here.
        if (!isCellFound && !passedOverRegisteredCell && signalStrength != null) {
            // From API 29 the snapshot is read through getCellSignalStrengths. For every class
            // except 4G/5G, only the first entry is used, and only when its type fits the
            // technology class.
            if (Build.VERSION.SDK_INT > 28) {
                ResultCodes.CellType technologyClass = ResultCodes.CellType.fromTechnology(lastSeenTech);
                List<CellSignalStrength> signalStrengthsList = signalStrength.getCellSignalStrengths();
                if (signalStrengthsList != null && !signalStrengthsList.isEmpty()) {
                    switch (technologyClass) {
                        case _5G:
                        case _4G:
                            signalInfo.setSignalRaw(signalStrength.toString());
                            // For NR_5G the first entry must be a CellSignalStrengthNr, which is
                            // read as standalone and so gets all NR values.
                            if (lastSeenTech == NetworkTechnology.NR_5G) {
                                if (signalStrengthsList.get(0) instanceof CellSignalStrengthNr) {
                                    populateNrSignal(signalInfo, (CellSignalStrengthNr) signalStrengthsList.get(0), true, true);
                                }
                            } else {
                                // Any LTE entry in the snapshot triggers populateLteSignal with no
                                // cell object. That helper then takes the first LTE entry of the
                                // same snapshot itself.
                                boolean containsLte = false;
                                for (CellSignalStrength cellSignalStrength : signalStrengthsList) {
                                    if (cellSignalStrength instanceof CellSignalStrengthLte) {
                                        containsLte = true;
                                        populateLteSignal(signalInfo, signalStrength, null);
                                        break;
                                    }
                                }
                                // With no LTE entry and a FIVEG_UNKNOWN technology, the first
                                // entry is tried as standalone NR. Otherwise, if the service state
                                // shows an NR connection, NR values come from the snapshot only.
                                if (!containsLte && lastSeenTech == NetworkTechnology.FIVEG_UNKNOWN) {
                                    if (signalStrengthsList.get(0) instanceof CellSignalStrengthNr) {
                                        populateNrSignal(signalInfo, (CellSignalStrengthNr) signalStrengthsList.get(0), true, true);
                                    }
                                } else if (tuServiceState != null && tuServiceState.isNrConnected()) {
                                    // A null list makes populateNrNsaSignal skip the cell-list
                                    // search and search the snapshot's entries instead.
                                    populateNrNsaSignal(signalInfo, signalStrength, null, null);
                                }
                            }
                            break;
                        case _3G:
                            // The first entry is used only if it has the expected type. A mismatch
                            // leaves signalInfo without values for this class.
                            if (signalStrengthsList.get(0) instanceof CellSignalStrengthWcdma) {
                                populateWcdmaSignal(signalInfo, (CellSignalStrengthWcdma) signalStrengthsList.get(0), true);
                            }
                            break;
                        case _2G:
                            if (signalStrengthsList.get(0) instanceof CellSignalStrengthGsm) {
                                populateGsmSignal(signalInfo, (CellSignalStrengthGsm) signalStrengthsList.get(0), true);
                            }
                            break;
                        case CDMA:
                            if (signalStrengthsList.get(0) instanceof CellSignalStrengthCdma) {
                                populateCdmaSignal(signalInfo, (CellSignalStrengthCdma) signalStrengthsList.get(0), lastSeenTech, true);
                            }
                            break;
                        case TD_SCDMA:
                            if (signalStrengthsList.get(0) instanceof CellSignalStrengthTdscdma) {
                                populateTdscdmaSignal(signalInfo, (CellSignalStrengthTdscdma) signalStrengthsList.get(0), true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Below API 29 the raw text is always taken from the snapshot, and values come
                // from SignalStrength's own getters or, by name, through getSignalMethodValue.
                signalInfo.setSignalRaw(signalStrength.toString());
                // Only the CDMA and EV-DO techs read the CDMA-family fields. lastSeenTech must
                // equal one of them exactly, so EHRPD and XRTT take the last branch.
                if (lastSeenTech == NetworkTechnology.CDMA) {
                    signalInfo.setRssi(signalStrength.getCdmaDbm());
                    signalInfo.setEcio(signalStrength.getCdmaEcio());
                } else if (lastSeenTech == NetworkTechnology.EVDO0 || lastSeenTech == NetworkTechnology.EVDOA || lastSeenTech == NetworkTechnology.EVDOB) {
                    signalInfo.setRssi(signalStrength.getEvdoDbm());
                    signalInfo.setEcio(signalStrength.getEvdoEcio());
                    signalInfo.setEvdoSnr(signalStrength.getEvdoSnr());
                } else {
                    if (signalStrength.isGsm()) {
                        // getDbm is called by name through getSignalMethodValue, so any lookup or
                        // call failure becomes the low sentinel instead of an exception.
                        signalInfo.setRssi(getSignalMethodValue(signalStrength, null, "getDbm"));

                        if (ResultCodes.CellType.fromTechnology(lastSeenTech) == ResultCodes.CellType._2G) {
                            signalInfo.setGsmBer(getGsmBitErrorRate(signalStrength, null));
                        }
                    } else {
                        // Techs that are neither CDMA/EV-DO nor GSM-family get an RSSI of the low
                        // sentinel.
                        signalInfo.setRssi(SdkConfig.getLowSentinel());
                    }
                }
                // ASU and level are read by name for every technology on this pre-API-29 path.
                signalInfo.setAsu(getSignalMethodValue(signalStrength, null, "getAsuLevel"));
                signalInfo.setLevel(getSignalMethodValue(signalStrength, null, "getLevel"));
                // Integer.MAX_VALUE and -2147483647 for Ec/Io are both mapped to the low sentinel.
                if (signalInfo.getEcio() == Integer.MAX_VALUE || signalInfo.getEcio() == -2147483647) {
                    signalInfo.setEcio(SdkConfig.getLowSentinel());
                }
                // The EV-DO SNR is checked only when it has changed from the mid sentinel, which
                // this path does only for EV-DO techs.
                if (signalInfo.getEvdoSnr() != SdkConfig.getMidSentinel() && !SignalInfo.isValidEvdoSnr(signalInfo.getEvdoSnr())) {
                    signalInfo.setEvdoSnr(SdkConfig.getLowSentinel());
                }
            }
        }

        // The fresh snapshot text, which may itself be null, is stored last, but only if nothing
        // set a raw string and no registered entry was skipped. A raw string from a matched cell
        // or from the fallback is kept.
        if (!passedOverRegisteredCell && signalInfo.getSignalRaw() == null) {
            signalInfo.setSignalRaw(signalRaw);
        }
    }

    /**
     * Adds NR values for a non-standalone link on top of already-filled LTE values. The NR signal
     * comes from the cell list first (see findNrCell), then from the snapshot. Only SS-RSRP,
     * SS-RSRQ and SS-SINR are written, because populateNrSignal runs with isNRStandAlone false.
     * Exceptions are logged, and whatever had been set stays.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private static void populateNrNsaSignal(SignalInfo signalInfo, SignalStrength signalStrength, String signalRaw, List<CellInfo> list) {
        CellSignalStrengthNr cellSignalStrengthNr = null;
        try {
            // findNrCell returns null for a null or empty list, so callers that pass null go
            // straight to the snapshot search.
            CellInfoNr cellInfo = findNrCell(list);
            if (cellInfo != null) {
                cellSignalStrengthNr = (CellSignalStrengthNr) cellInfo.getCellSignalStrength();
            }

            // The snapshot is searched only when it holds more than one entry. For example, [LTE,
            // NR] qualifies, but a lone NR entry does not.
            if (cellSignalStrengthNr == null && signalStrength != null && signalStrength.getCellSignalStrengths().size() > 1) {
                for (CellSignalStrength cellSignalStrength : signalStrength.getCellSignalStrengths()) {
                    if (cellSignalStrength instanceof CellSignalStrengthNr) {
                        cellSignalStrengthNr = (CellSignalStrengthNr) cellSignalStrength;
                        break;
                    }
                }
            }

            // No NR source found: signalInfo keeps the LTE values unchanged.
            if (cellSignalStrengthNr != null) {
                populateNrSignal(signalInfo, cellSignalStrengthNr, signalRaw == null, false);
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUConnectionInformation", "Error while populating NR NSA signal strength vales: " + e.getMessage(), e);
        }
    }

    /**
     * Fills RSSI, level, ASU and, from API 29, RSCP for a TD-SCDMA cell. With addRawSignalString
     * set, the cell's text is also stored as the raw string.
     */
    private static void populateTdscdmaSignal(SignalInfo signalInfo, CellSignalStrengthTdscdma cellSignalStrengthTdscdma, boolean addRawSignalString) {
        // RSSI is read by name. getSignalMethodValue accepts a TD-SCDMA object only on API 29 and
        // above, and gives the low sentinel otherwise.
        signalInfo.setRssi(getSignalMethodValue(null, cellSignalStrengthTdscdma, "getRssi"));
        signalInfo.setLevel(cellSignalStrengthTdscdma.getLevel());
        signalInfo.setAsu(cellSignalStrengthTdscdma.getAsuLevel());
        // An RSCP of Integer.MAX_VALUE, the platform's unavailable marker, becomes the low
        // sentinel.
        if (Build.VERSION.SDK_INT >= 29) {
            signalInfo.setRscp(cellSignalStrengthTdscdma.getRscp() == Integer.MAX_VALUE ? SdkConfig.getLowSentinel() : cellSignalStrengthTdscdma.getRscp());
        }

        if (addRawSignalString) {
            signalInfo.setSignalRaw(cellSignalStrengthTdscdma.toString());
        }
    }

    /**
     * Writes NR readings into signalInfo. The standalone case writes the whole set: dBm as RSSI,
     * level, ASU, the CSI values, the raw text if requested, and, from API 31, the CSI CQI table
     * index and report. The SS values are always written. The non-standalone case therefore
     * changes only the SS fields and leaves the LTE RSSI, level and ASU in place.
     */
    @SuppressLint("NewApi")
    private static void populateNrSignal(SignalInfo signalInfo, CellSignalStrengthNr cellSignalStrengthNr, boolean addRawSignalString, boolean isNRStandAlone) {
        // Callers pass true when NR is the serving cell, and false when NR is added next to LTE.
        if(isNRStandAlone) {
            signalInfo.setRssi(cellSignalStrengthNr.getDbm());
            signalInfo.setLevel(cellSignalStrengthNr.getLevel());
            signalInfo.setAsu(cellSignalStrengthNr.getAsuLevel());
            signalInfo.setCsiRsrp(cellSignalStrengthNr.getCsiRsrp());
            signalInfo.setCsiRsrq(cellSignalStrengthNr.getCsiRsrq());
            signalInfo.setCsiSinr(cellSignalStrengthNr.getCsiSinr());

            if (addRawSignalString) {
                signalInfo.setSignalRaw(cellSignalStrengthNr.toString());
            }

            if (Build.VERSION.SDK_INT > 30) {
                signalInfo.setCsiCqiTableIndex(cellSignalStrengthNr.getCsiCqiTableIndex());
                signalInfo.setCsiCqiReport(cellSignalStrengthNr.getCsiCqiReport());
            }
        }
        // The SS readings are written in both cases.
        signalInfo.setSsRsrp(cellSignalStrengthNr.getSsRsrp());
        signalInfo.setSsRsrq(cellSignalStrengthNr.getSsRsrq());
        signalInfo.setSsSinr(cellSignalStrengthNr.getSsSinr());

    }

    /**
     * Fills RSSI, level, ASU, bit error rate and, from API 26, timing advance for a GSM cell. The
     * raw text is optional, as in the other helpers.
     */
    private static void populateGsmSignal(SignalInfo signalInfo, CellSignalStrengthGsm cellSignalStrengthGsm, boolean addRawSignalString) {
        signalInfo.setRssi(cellSignalStrengthGsm.getDbm());
        signalInfo.setLevel(cellSignalStrengthGsm.getLevel());
        signalInfo.setAsu(cellSignalStrengthGsm.getAsuLevel());
        // With no SignalStrength passed, getGsmBitErrorRate uses the cell object on API 29 and
        // above. On API 28 and below it returns -32768.
        signalInfo.setGsmBer(getGsmBitErrorRate(null, cellSignalStrengthGsm));
        // getTimingAdvance exists from API 26. A value that SignalInfo.isValidTa rejects for 2G is
        // stored as the low sentinel.
        if (Build.VERSION.SDK_INT > 25) {
            int timingAdvance = cellSignalStrengthGsm.getTimingAdvance();
            if (!SignalInfo.isValidTa(timingAdvance, ResultCodes.CellType._2G)) {
                timingAdvance = SdkConfig.getLowSentinel();
            }
            signalInfo.setTa(timingAdvance);
        }
        if (addRawSignalString) {
            signalInfo.setSignalRaw(cellSignalStrengthGsm.toString());
        }
    }

    /**
     * Fills WCDMA RSSI, Ec/No, level, ASU and RSCP. The first three numeric values come from the
     * helpers below, which may parse the cell's toString text.
     */
    private static void populateWcdmaSignal(SignalInfo signalInfo, CellSignalStrengthWcdma cellSignalStrengthWcdma, boolean addRawSignalString) {
        // On API 29 and above, getWcdmaRssi takes the "ss=" value from the text rather than
        // getDbm. On older levels it uses getDbm.
        signalInfo.setRssi(getWcdmaRssi(cellSignalStrengthWcdma));
        signalInfo.setEcno(getWcdmaEcNo(cellSignalStrengthWcdma));
        signalInfo.setLevel(cellSignalStrengthWcdma.getLevel());
        signalInfo.setAsu(cellSignalStrengthWcdma.getAsuLevel());
        if (addRawSignalString) {
            signalInfo.setSignalRaw(cellSignalStrengthWcdma.toString());
        }
        signalInfo.setRscp(getWcdmaRscp(cellSignalStrengthWcdma));
    }

    /**
     * Returns the WCDMA RSSI. On API 29 and above it is parsed from the "ss=" field of toString,
     * and below that getDbm is used. A parse failure is logged and gives the low sentinel.
     */
    private static int getWcdmaRssi(CellSignalStrengthWcdma cellSignalStrengthWcdma) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                // The offset 3 equals the length of "ss=", so parsing starts at the first digit or
                // minus sign.
                return parseSignalParam(cellSignalStrengthWcdma.toString(), "ss=", 3);
            }
            return cellSignalStrengthWcdma.getDbm();
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Get rssi param failed: " + e.getMessage(), e);
            return SdkConfig.getLowSentinel();
        }
    }

    /**
     * Extracts an integer from text of the form "... param<value> ...". indexOffset must equal
     * param's length. For example, in "ss=-85 ber=99 rscp=-95 ", param "ss=" with offset 3 gives
     * -85. A missing param gives the low sentinel.
     */
    private static int parseSignalParam(String str, String param, int indexOffset) {
        if (str.contains(param)) {
            // The value must be followed by a space. If it is not, indexOf returns -1, substring
            // throws, and the callers' catch turns that into the low sentinel.
            int index = str.indexOf(param) + indexOffset;
            int value = Integer.parseInt(str.substring(index, str.indexOf(" ", index)));
            // Integer.MAX_VALUE, the platform's unavailable marker, is reported as the low
            // sentinel.
            if (value != Integer.MAX_VALUE) {
                return value;
            }
        }
        return SdkConfig.getLowSentinel();
    }

    /**
     * Returns the WCDMA RSCP. On API 29 and above it is parsed from the "rscp=" field with offset
     * 5 (the length of "rscp="). Below that it is the mid sentinel, and parse errors give the low
     * sentinel.
     */
    private static int getWcdmaRscp(CellSignalStrengthWcdma cellSignalStrengthWcdma) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                return parseSignalParam(cellSignalStrengthWcdma.toString(), "rscp=", 5);
            }
            return SdkConfig.getMidSentinel();
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Get rscp param failed: " + e.getMessage(), e);
            return SdkConfig.getLowSentinel();
        }
    }

    /**
     * Fills the CDMA-family fields. lastSeenTech chooses the CDMA readings, the EV-DO readings
     * (including SNR), or the generic dBm and level for other techs. For example, tech EVDOA
     * stores getEvdoDbm as RSSI, getEvdoEcio as Ec/Io, getEvdoSnr as SNR and getEvdoLevel as
     * level.
     */
    private static void populateCdmaSignal(SignalInfo signalInfo, CellSignalStrengthCdma cellSignalStrengthCdma, NetworkTechnology tech, boolean addRawSignalString) {
        int cdmaDbm = SdkConfig.getLowSentinel();
        int cdmaEcio = SdkConfig.getMidSentinel();
        int evdoSnr = SdkConfig.getMidSentinel();
        int cdmaAsu = SdkConfig.getMidSentinel();
        int cdmaLevel = SdkConfig.getMidSentinel();
        // Ec/Io and SNR start at the mid sentinel, so techs that do not read them report "not
        // measured".
        if (tech == NetworkTechnology.CDMA) {
            cdmaDbm = cellSignalStrengthCdma.getCdmaDbm();
            cdmaEcio = cellSignalStrengthCdma.getCdmaEcio();
            cdmaLevel = cellSignalStrengthCdma.getCdmaLevel();
        } else if (tech == NetworkTechnology.EVDO0 || tech == NetworkTechnology.EVDOA || tech == NetworkTechnology.EVDOB) {
            cdmaDbm = cellSignalStrengthCdma.getEvdoDbm();
            cdmaEcio = cellSignalStrengthCdma.getEvdoEcio();
            evdoSnr = cellSignalStrengthCdma.getEvdoSnr();
            cdmaLevel = cellSignalStrengthCdma.getEvdoLevel();
        } else {
            cdmaDbm = cellSignalStrengthCdma.getDbm();
            cdmaLevel = cellSignalStrengthCdma.getLevel();
        }

        // A dBm of 0 from the chosen getter is replaced by the generic getDbm.
        if (cdmaDbm == 0) {
            cdmaDbm = cellSignalStrengthCdma.getDbm();
        }
        cdmaAsu = cellSignalStrengthCdma.getAsuLevel();
        // Integer.MAX_VALUE and -2147483647 for Ec/Io both become the low sentinel.
        if (cdmaEcio == Integer.MAX_VALUE || cdmaEcio == -2147483647) {
            cdmaEcio = SdkConfig.getLowSentinel();
        }

        // The SNR is checked only when the EV-DO branch read it. An out-of-range value becomes the
        // low sentinel.
        if (evdoSnr != SdkConfig.getMidSentinel() && !SignalInfo.isValidEvdoSnr(evdoSnr)) {
            evdoSnr = SdkConfig.getLowSentinel();
        }

        signalInfo.setRssi(cdmaDbm);
        signalInfo.setEcio(cdmaEcio);
        signalInfo.setEvdoSnr(evdoSnr);
        signalInfo.setAsu(cdmaAsu);
        signalInfo.setLevel(cdmaLevel);
        if (addRawSignalString) {
            signalInfo.setSignalRaw(cellSignalStrengthCdma.toString());
        }
    }

    /**
     * Fills the LTE fields from the SignalStrength snapshot, the serving cell's
     * CellSignalStrengthLte, or both. Either may be null. All values start at the low sentinel and
     * every field is written at the end, so fields set earlier in signalInfo are overwritten even
     * when no source had a value.
     */
    private static void populateLteSignal(SignalInfo signalInfo, SignalStrength lastKnownSignalStrength, CellSignalStrengthLte lteCellSignal) {
        int rssi = SdkConfig.getLowSentinel();
        int rsrp = SdkConfig.getLowSentinel();
        int rsrq = SdkConfig.getLowSentinel();
        int rssnr = SdkConfig.getLowSentinel();
        int cqi = SdkConfig.getLowSentinel();
        int ta = SdkConfig.getLowSentinel();
        int asu = SdkConfig.getLowSentinel();
        int level = SdkConfig.getLowSentinel();
        String signalRaw = SdkConfig.getLowSentinelString();
        int cqiTableIndex = SdkConfig.getLowSentinel();
        // Below API 29 the snapshot's LTE getters are called by name. Values the snapshot could
        // not give validly are then taken from the cell object.
        if (Build.VERSION.SDK_INT < 29) {
            if (lastKnownSignalStrength != null) {
                rssnr = getSignalMethodValue(lastKnownSignalStrength, null,"getLteRssnr");
                rsrp = getSignalMethodValue(lastKnownSignalStrength, null,"getLteRsrp");
                rsrq = getSignalMethodValue(lastKnownSignalStrength, null,"getLteRsrq");
                cqi = getSignalMethodValue(lastKnownSignalStrength, null,"getLteCqi");
                // Level and ASU come from the snapshot only when there is no cell object.
                // Otherwise the cell's values at the end of this branch are used.
                if (lteCellSignal == null) {
                    level = getSignalMethodValue(lastKnownSignalStrength, null, "getLevel");
                    asu = getSignalMethodValue(lastKnownSignalStrength, null, "getLteAsuLevel");
                }
                signalRaw = lastKnownSignalStrength.toString();
            }
            // For each value the snapshot did not give validly, the cell object supplies it:
            // getDbm for RSRP, then RSRQ and CQI.
            if (lteCellSignal != null) {
                // For example, a snapshot RSRP of the low sentinel fails isValidRsrp and is
                // replaced by the cell's getDbm, such as -98.
                if (!SignalInfo.isValidRsrp(rsrp)) {
                    rsrp = lteCellSignal.getDbm();
                }
                if (!SignalInfo.isValidRsrq(rsrq)) {
                    if (Build.VERSION.SDK_INT > 25) {
                        rsrq = lteCellSignal.getRsrq();
                    } else {
                        rsrq = getSignalMethodValue(null, lteCellSignal, "getRsrq");
                    }
                }
                // getCqi exists from API 26, so an invalid CQI on older levels stays the low
                // sentinel.
                if (!SignalInfo.isValidCqi(cqi)) {
                    if (Build.VERSION.SDK_INT > 25) {
                       cqi = lteCellSignal.getCqi();
                    } else {
                        cqi = SdkConfig.getLowSentinel();
                    }
                }

                // The cell's text becomes the raw string only when there is no snapshot.
                if (lastKnownSignalStrength == null) {
                    signalRaw = lteCellSignal.toString();
                }

                // With a cell object, its ASU and level always replace any snapshot values.
                asu = lteCellSignal.getAsuLevel();
                level = lteCellSignal.getLevel();
            }
            // Below API 29 the RSRP is reported as RSSI
            rssi = rsrp;
        } else {
            // From API 29 the first LTE entry of the snapshot is preferred, and the cell object is
            // used only when the snapshot has none. RSSNR is read only from the snapshot entry.
            final List<CellSignalStrengthLte> strengthLteList;
            CellSignalStrengthLte signalStrengthLte = null;
            // getCellSignalStrengths(Class) filters the snapshot's entries to LTE. An empty result
            // leaves signalStrengthLte null.
            if (lastKnownSignalStrength != null && ((strengthLteList = lastKnownSignalStrength.getCellSignalStrengths(CellSignalStrengthLte.class)) != null && !strengthLteList.isEmpty())) {
                signalStrengthLte = strengthLteList.get(0);
                rssnr = signalStrengthLte.getRssnr();
            }

            // The cell object is the fallback source, so RSSNR keeps the low sentinel in that
            // case.
            if (signalStrengthLte == null && lteCellSignal != null) {
                signalStrengthLte = lteCellSignal;
            }

            if (signalStrengthLte != null) {
                rssi = signalStrengthLte.getRssi();
                rsrp = signalStrengthLte.getRsrp();
                rsrq = signalStrengthLte.getRsrq();
                cqi = signalStrengthLte.getCqi();
                asu = signalStrengthLte.getAsuLevel();
                level = signalStrengthLte.getLevel();
                signalRaw = signalStrengthLte.toString();
                if (Build.VERSION.SDK_INT > 30) {
                    cqiTableIndex = signalStrengthLte.getCqiTableIndex();
                }
            }
        }
        // Timing advance is available only from the cell object. Without one it stays at the low
        // sentinel.
        if (lteCellSignal != null) {
            ta = lteCellSignal.getTimingAdvance();
        }

        signalInfo.setRssi(rssi);
        signalInfo.setRsrp(rsrp);
        signalInfo.setRsrq(rsrq);
        signalInfo.setRssnr(rssnr);
        signalInfo.setCqi(cqi);
        // A timing advance that SignalInfo.isValidTa rejects for 4G is stored as the low sentinel.
        if (!SignalInfo.isValidTa(ta, ResultCodes.CellType._4G)) {
            ta = SdkConfig.getLowSentinel();
        }
        signalInfo.setTa(ta);
        signalInfo.setLevel(level);
        signalInfo.setAsu(asu);
        // When no source existed, the raw string written here is the low sentinel string, not
        // null. That keeps populateSignalStrength's final raw-string step from replacing it.
        signalInfo.setSignalRaw(signalRaw);
        signalInfo.setCqiTableIndex(cqiTableIndex);
    }

    /**
     * Calls a no-argument int getter by name through reflection. This reaches getters that may not
     * be visible at compile time for a given API level. An absent method, a failed call, or a
     * result of Integer.MAX_VALUE or 268435455 all give the low sentinel.
     */
    private static int getSignalMethodValue(SignalStrength signalStrength, Object cellSignalStrength, String methodName) {
        int signalMethodValue = SdkConfig.getLowSentinel();
        Method[] methodList = null;
        try {
            // A cell object takes priority over the snapshot. When both are null the result is the
            // low sentinel at once.
            if (cellSignalStrength != null || signalStrength == null ) {
                if(cellSignalStrength != null){
                    if (cellSignalStrength instanceof CellSignalStrengthLte) {
                        methodList = CellSignalStrengthLte.class.getMethods();
                    } else {
                        // Of the cell types, only CellSignalStrengthLte, and
                        // CellSignalStrengthTdscdma from API 29, are supported. Any other cell
                        // object gives the low sentinel.
                        if (Build.VERSION.SDK_INT < 29 || !(cellSignalStrength instanceof CellSignalStrengthTdscdma)) {
                            return SdkConfig.getLowSentinel();
                        }
                        methodList = CellSignalStrengthTdscdma.class.getMethods();
                    }
                }
                else {
                    return SdkConfig.getLowSentinel();
                }
            }else{
                methodList = SignalStrength.class.getMethods();
            }

            // The first public method whose name matches is invoked with no arguments. If that
            // overload needs arguments, or returns something other than an Integer, the call
            // throws and the catch gives the low sentinel.
            for (Method methodItem : methodList) {
                if (methodItem.getName().equals(methodName)) {
                    signalMethodValue = SdkConfig.getLowSentinel();

                    if (cellSignalStrength == null && signalStrength != null) {
                        signalMethodValue = (Integer) methodItem.invoke(signalStrength);
                    } else if (cellSignalStrength != null) {
                        signalMethodValue = (Integer) methodItem.invoke(cellSignalStrength);
                    }
                    break;
                }
            }
            // These two return values are treated as unavailable and mapped to the low sentinel.
            if (signalMethodValue == Integer.MAX_VALUE || signalMethodValue == 268435455) {
                signalMethodValue = SdkConfig.getLowSentinel();
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Get Cell Signal failed: " + e.getMessage(), e);
            signalMethodValue = SdkConfig.getLowSentinel();
        }

        return signalMethodValue;
    }

    /**
     * Returns the WCDMA Ec/No. API 30 and above use getEcNo, API 28 and 29 parse the "ecno=" field
     * of toString, and older levels return the mid sentinel. A failure gives the low sentinel.
     */
    private static int getWcdmaEcNo(CellSignalStrengthWcdma cellSignalStrength) {
        int ecNo = SdkConfig.getMidSentinel();
        try {
            // A getEcNo value is returned unchecked, whereas the parse path maps Integer.MAX_VALUE
            // to the low sentinel.
            if (Build.VERSION.SDK_INT >= 30) {
                ecNo = cellSignalStrength.getEcNo();
            } else if (Build.VERSION.SDK_INT >= 28) {
                return parseSignalParam(cellSignalStrength.toString(), "ecno=", 5);
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Get ecno param failed: " + e.getMessage(), e);
            return SdkConfig.getLowSentinel();
        }
        return ecNo;
    }

    /**
     * Returns the GSM bit error rate. On API 28 and below, or with no cell object, it reads the
     * snapshot: no snapshot gives -32768, and an invalid rate gives the low sentinel. On API 29
     * and above with a cell object, it reads the cell, and an invalid rate gives -32768.
     */
    private static int getGsmBitErrorRate(SignalStrength signal, CellSignalStrengthGsm signalStrengthgsm) {
        int bitErrorRate = SdkConfig.getLowSentinel();
        // The cell's getBitErrorRate is used only from API 29, so on older levels a given cell
        // object is ignored.
        if (Build.VERSION.SDK_INT <= 28 || signalStrengthgsm == null) {
            if (signal == null) {
                return -32768;
            } else {
                bitErrorRate = signal.getGsmBitErrorRate();
                if (!isValidBer(bitErrorRate)) {
                    return SdkConfig.getLowSentinel();
                }
                 return bitErrorRate;
            }
        } else {
            // For example, a rate of 3 or 99 is returned as is, while 8 gives -32768.
            bitErrorRate = signalStrengthgsm.getBitErrorRate();
            if (isValidBer(bitErrorRate)) {
                return bitErrorRate;
            } else {
                return -32768;
            }
        }
    }

    /**
     * Valid rates are 0 to 7 and the value 99. For example, 7 and 99 pass, while 8 and -1 fail.
     */
    static boolean isValidBer(int ber) {
        return (ber >= 0 && ber <= 7) || ber == 99;
    }

    /**
     * Returns the connected Wi-Fi frequency in MHz. From API 21, WifiInfo's own positive frequency
     * is used. Otherwise the method looks for the scan result with the same BSSID and a positive
     * frequency. No scan results, a null BSSID, or no match gives the low sentinel. info must be
     * non-null.
     */
    static int getWifiFrequency(Context thisContext, WifiInfo info, List<ScanResult> scanResults) {
        // Below API 21 the scan lookup needs Wi-Fi info permission and non-null scan results.
        // Without either, the result is the mid sentinel.
        if (Build.VERSION.SDK_INT < 21 && (!hasWifiInfoPermission(thisContext) || scanResults == null)) {
            return SdkConfig.getMidSentinel();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // A frequency of 0 or less from WifiInfo falls through to the scan-result lookup.
            if (info.getFrequency() > 0) {
                return info.getFrequency();
            }
        }
        if (scanResults == null || scanResults.isEmpty()) {
            return SdkConfig.getLowSentinel();
        }
        // Without a BSSID there is nothing to match scan results against.
        if (null == info.getBSSID()) {
            return SdkConfig.getLowSentinel();
        }
        String bssid = info.getBSSID();
        // The first scan result with an equal BSSID and a positive frequency wins. Equal BSSIDs
        // with frequency 0 are skipped.
        for (int i = 0; i < scanResults.size(); i++) {
            if (bssid.equals(scanResults.get(i).BSSID)) {
                if (scanResults.get(i).frequency > 0) {
                    return scanResults.get(i).frequency;
                }
            }
        }
        return SdkConfig.getLowSentinel();
    }

    /**
     * Returns the channel width code of the scan result whose BSSID matches. It needs API 23
     * (where ScanResult.channelWidth exists), Wi-Fi state permission and the caller's permAllowed.
     * Without these, the result is NOT_PERFORMED. bssid must be non-null.
     */
    static int getWifiChannelWidth(List<ScanResult> wifiScanResult, boolean permAllowed, String bssid) {
        if (Build.VERSION.SDK_INT >= 23 && UtilityFunctions.hasWifiStatePermission() && permAllowed) {
            if (wifiScanResult == null) {
                return ResultCodes.ChannelWidth.UNKNOWN.getCode();
            }

            // A BSSID equal to either sentinel string, as getBssid returns when it has no BSSID,
            // cannot match a scan result, so UNKNOWN is returned.
            if (bssid.equals(SdkConfig.getMidSentinelString()) || bssid.equals(SdkConfig.getLowSentinelString())) {
                return ResultCodes.ChannelWidth.UNKNOWN.getCode();
            }

            // The first scan result with an equal BSSID decides. If none matches, the result is
            // UNKNOWN.
            for (ScanResult scanResult : wifiScanResult) {
                if (bssid.equals(scanResult.BSSID)) {
                    return ResultCodes.ChannelWidth.fromChannelWidth(scanResult.channelWidth).getCode();
                }
            }
            return ResultCodes.ChannelWidth.UNKNOWN.getCode();
        }
        return ResultCodes.ChannelWidth.NOT_PERFORMED.getCode();
    }

    /**
     * Builds and queues a connection-details report when the connection changes. Wi-Fi reports
     * carry the BSSID and SSID, and cellular reports carry the cell identity and technology. Each
     * needs its own AppConfig flag and the location checks. It returns null when no report is due,
     * or the reporter that was built, whether or not it was queued.
     */
    static ConnDetailsReporter createConnectionDetailsReporter(
            Context c, ConnectionSnapshot connectionSnapshot, boolean onWifi,
            boolean userConsent, long currentTime
    ) {
        ConnDetailsReporter reporter = null;
        // All three conditions must hold. They are evaluated left to right, so the location checks
        // run before ConnDetailsReporter.shouldReport.
        boolean shouldReport = GoogleLocationService.hasLastKnownLocation()
                && LocationController.isLocationAllowedInBackground()
                && ConnDetailsReporter.shouldReport(c, onWifi, currentTime);

        if (shouldReport && AppConfig.getConfig().onConnectionChangeReporting && onWifi) {
            reporter = new ConnDetailsReporter(userConsent,
                    connectionSnapshot.getBssid(), connectionSnapshot.getSsid(), c, currentTime);

            // A reporter that is not allowed is returned without being queued, so the caller can
            // still inspect it.
            if (!reporter.getAllowed()) {
                return reporter;
            }
            // Reports are appended to the end of NetworkQueueController's queue under a tag that
            // tells Wi-Fi and mobile apart.
            NetworkQueueController.addToEndOfQueue(reporter, "_CR_WIFI");
            SdkRegistry.log(LogLevel.INFO.lowCode, "TUConnectionInformation", "Adding ConnectionDetailsReporterTagWiFi to queue.", null);
        } else if (shouldReport && AppConfig.getConfig().onConnectionChangeReportingCellular && !onWifi) {
            reporter = new ConnDetailsReporter(userConsent,
                    connectionSnapshot.getCellId(),
                    connectionSnapshot.getLocationAreaCode(),
                    connectionSnapshot.getMobileCountryCode(),
                    connectionSnapshot.getMobileNetworkCode(),
                    connectionSnapshot.getTechnology(),
                    connectionSnapshot.getCellType(),
                    c, currentTime
            );

            if(!reporter.getAllowed()) {
                return reporter;
            }
            NetworkQueueController.addToEndOfQueue(reporter, "_CR_MOBILE");
            SdkRegistry.log(LogLevel.INFO.lowCode, "TUConnectionInformation", "Adding ConnectionDetailsReporterTagMobile to queue.", null);
        }
        return reporter;
    }

    /**
     * True only when the active network is of type TYPE_MOBILE and connected. The other mobile
     * subtypes (MMS, SUPL, HIPRI, DUN) count as false here, unlike in getConnectivityState. A
     * missing service, no active network, or any exception gives false.
     */
    @SuppressLint("MissingPermission")
    static boolean isOnMobileData(Context c) {
        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null){
                return false;
            }
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni == null) {
                return false;
            }

            // A mobile network that is still connecting counts as false.
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ni.isConnected() ? true : false;
            } else {
                return false;
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Error verify if on Mobile: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * True when the active network is connected Wi-Fi, or connected Ethernet if ethernetAsWifi is
     * set. A null context, a missing service, no active network, or an exception gives false.
     */
    @SuppressLint("MissingPermission")
    static boolean isOnWifi(Context c, boolean ethernetAsWifi) {
        try {
            if (c == null) {
                return false;
            }
            ConnectivityManager connman = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connman == null){
                return false;
            }
            NetworkInfo info = connman.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            // Ethernet counts only when the caller asks for it. Every other caller in this class
            // passes false.
            boolean ok = (info.getType() == ConnectivityManager.TYPE_WIFI)
                    || (ethernetAsWifi && info.getType() == ConnectivityManager.TYPE_ETHERNET);

            return ok && info.isConnected();
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Error recognize if on WIFI connection: " + e.getMessage(), e);
        }
        return false;
    }

    /**
     * Classifies connectivity. A connected active network is mapped by type and roaming. With no
     * connected network, the telephony state decides between call-service-only, no service, and
     * NONE. A null context, an unavailable TelephonyManager, or a failure reading the active
     * network gives UNKNOWN.
     */
    static ConnectivityState getConnectivityState(Context c) {
        if (c == null) {
            return ConnectivityState.UNKNOWN;
        }

        TelephonyManager tm;
        try {
            tm = TelephonyStrategy.getInstance().getTelephonyManager();
        } catch (TelephonyException ej) {
            return ConnectivityState.UNKNOWN;
        }
        // A null manager or PHONE_TYPE_NONE leaves simFitted false, which skips the MCC/MNC check
        // and so rules out the call-service states.
        boolean simFitted = tm != null ? tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : false;

        boolean mccmncAvailable = false;
        // The stored SIM counts as having an MCC/MNC unless both parse as negative. For example,
        // MCC "-1" with MNC "10" still counts as available.
        if (simFitted) {
            mccmncAvailable = !(Integer.parseInt(PreferenceStore2.getCurrentSim(c).getMcc()) < 0 && Integer.parseInt(PreferenceStore2.getCurrentSim(c).getMnc()) < 0);
        }

        ConnectivityManager connman = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connman == null) {
            return ConnectivityState.UNKNOWN;
        }

        NetworkInfo info;
        try {
            info = connman.getActiveNetworkInfo();
        } catch (Exception e) {
            return ConnectivityState.UNKNOWN;
        }

        // WIMAX counts as Wi-Fi. Each mobile subtype counts as mobile, with roaming choosing the
        // _ROAMING variant. Other connected types give NONE.
        if (info != null && info.isConnected()) {
            boolean roaming = info.isRoaming();
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    return !roaming ? ConnectivityState.WIFI : ConnectivityState.WIFI_ROAMING;
                case ConnectivityManager.TYPE_ETHERNET:
                    return ConnectivityState.ETHERNET;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                    return !roaming ? ConnectivityState.MOBILE : ConnectivityState.MOBILE_ROAMING;
                default:
                    return ConnectivityState.NONE;
            }
        } else if (mccmncAvailable && getAirplaneModeState(c) != 2) {
            // Reached without a connected network, with a usable MCC/MNC and with airplane mode
            // not on (getAirplaneModeState returns 2 only when it is on).
            boolean isDualSim = PreferenceStore2.hasMultipleSims(c);
            boolean hasLocationAccess = UtilityFunctions.hasLocationAccess(c, true);
            boolean isRoaming = tm.isNetworkRoaming();
            // Any one of three signs of a network registration makes the state call-service-only:
            // in-service state, a known data network type, or a non-negative network MCC.
            int networkTypeForData = getNetworkTypeForData(c, tm);
            int serviceState = getServiceState(c).getStateCode();
            // getNetworkMccMnc runs with the location-access flag as its permission argument. Only
            // the MCC element is used.
            String mcc = getNetworkMccMnc(tm, hasLocationAccess, NetworkTechnology.fromTech(networkTypeForData), isDualSim, PreferenceStore2.getCurrentSim(c))[0];

            // For example, an in-service phone with no data connection gives CALL_SERVICE_ONLY, or
            // CALL_SERVICE_ONLY_ROAMING when TelephonyManager reports network roaming.
            if (serviceState == ServiceState.STATE_IN_SERVICE || networkTypeForData != TelephonyManager.NETWORK_TYPE_UNKNOWN || Integer.parseInt(mcc) >= 0) {
                return isRoaming ? ConnectivityState.CALL_SERVICE_ONLY_ROAMING : ConnectivityState.CALL_SERVICE_ONLY;
            } else if (PreferenceStore2.getCurrentSim(c).getSimState() == TelephonyManager.SIM_STATE_READY && serviceState == ServiceState.STATE_OUT_OF_SERVICE) {
                // A READY SIM that is explicitly out of service is reported as NO_SERVICE. Every
                // other case ends at NONE.
                return ConnectivityState.NO_SERVICE;
            }
        }
        return ConnectivityState.NONE;
    }

    /**
     * Builds a SignalInfo for the current connection. Wi-Fi gets RSSI and link speeds from
     * WifiHelper. Mobile gets cell values through populateSignalStrength, but only when cid and
     * lac are known and the current data technology agrees with lastSeenTech. The results are then
     * range-checked. Any exception is logged, and the partly filled object is returned.
     */
    static SignalInfo getSignalStrengthInfo(
            Context c,
            ConnectivityState connectivityState,
            NetworkTechnology lastSeenTech,
            TelephonyManager tm,
            List<CellInfo> list,
            ServiceStateSnapshot tuServiceState,
            long lastConnectionStartTimestamp,
            long cid,
            int lac
    ) {
        SignalInfo signalInfo = new SignalInfo();
        // No signal is measured for these states, so the SignalInfo keeps its constructor
        // defaults.
        if (connectivityState == ConnectivityState.NONE || connectivityState == ConnectivityState.UNKNOWN || connectivityState == ConnectivityState.ETHERNET) {
            return signalInfo;
        }
        try {
            // Wi-Fi values start at the low sentinel, so a failed lookup still reports "unknown"
            // instead of defaults.
            if (UtilityFunctions.isWifiState(connectivityState)) {
                if (!UtilityFunctions.hasWifiStatePermission()) {
                    return signalInfo;
                }

                signalInfo.setRssi(SdkConfig.getLowSentinel());
                signalInfo.setRxLinkSpeed(SdkConfig.getLowSentinel());
                signalInfo.setTxLinkSpeed(SdkConfig.getLowSentinel());

                final WifiHelper wifiHelper = WifiHelper.getInstance(c.getApplicationContext());
                // Values are read only when WifiHelper is available and the device is on Wi-Fi
                // (Ethernet excluded). Otherwise the low sentinels stay.
                if (wifiHelper != null && wifiHelper.isAvailable() && isOnWifi(c, false)) {
                    final WifiInfo info = wifiHelper.getConnectionInfo();
                    if (info != null) {
                        // API 29 and above give separate transmit and receive speeds. Older levels
                        // only have getLinkSpeed, which is stored as the transmit speed while the
                        // receive speed stays at the low sentinel.
                        if (Build.VERSION.SDK_INT > 28) {
                            signalInfo.setTxLinkSpeed(info.getTxLinkSpeedMbps());
                            signalInfo.setRxLinkSpeed(info.getRxLinkSpeedMbps());
                        } else {
                            signalInfo.setTxLinkSpeed(info.getLinkSpeed());
                        }
                        signalInfo.setRssi(info.getRssi());
                    }

                    // A negative speed, such as -1 for an unknown link speed, is stored as the low
                    // sentinel.
                    if (signalInfo.getTxLinkSpeed() < 0) {
                        signalInfo.setTxLinkSpeed(SdkConfig.getLowSentinel());
                    }
                    // The receive speed is checked only when it has changed from the mid sentinel.
                    if (signalInfo.getRxLinkSpeed() != SdkConfig.getMidSentinel() && signalInfo.getRxLinkSpeed() < 0) {
                        signalInfo.setRxLinkSpeed(SdkConfig.getLowSentinel());
                    }
                    // An RSSI at or below -127 is treated as unavailable. For example, -127
                    // becomes the low sentinel, while -60 is kept.
                    if (signalInfo.getRssi() <= -127) {
                        signalInfo.setRssi(SdkConfig.getLowSentinel());
                    }
                }
            } else if (cid != -32768L && lac != SdkConfig.getLowSentinel()) {
                // Cell ID and LAC are needed to match the serving cell
                if (tm != null) {
                    // Multi-SIM devices work out the data technology differently on older API
                    // levels. RSSI is preset to the low sentinel in both branches, so a skipped
                    // population still reads "unknown".
                    if (PreferenceStore2.hasMultipleSims(c)) {
                        signalInfo.setRssi(SdkConfig.getLowSentinel());
                        NetworkTechnology technology = NetworkTechnology.UNKNOWN;
                        try {
                            // From API 24 the data network type is used directly. Below that, the
                            // active network's subtype is used when it is mobile. A subtype of 0
                            // falls back to the per-SIM type of the current SIM.
                            if (Build.VERSION.SDK_INT >= 24) {
                                technology = NetworkTechnology.fromTech(getNetworkTypeForData(c, tm));
                            } else {
                                ConnectivityManager connman = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo info = null;
                                if (connman != null) {
                                    info = connman.getActiveNetworkInfo();
                                }
                                int subtype = 0;

                                // A non-mobile active network leaves the subtype at 0, which
                                // forces the per-SIM lookup.
                                if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    subtype = info.getSubtype();
                                }

                                if (subtype == 0) {
                                    subtype = getNetworkTypeForSim(tm, PreferenceStore2.getCurrentSim(c));
                                }

                                technology = NetworkTechnology.fromTech(subtype);
                            }
                            // TelephonyStrategy returns the snapshot for the given connection
                            // start time, and it may be null. populateSignalStrength handles that.
                            SignalStrength signalStrength = TelephonyStrategy.getInstance().getSignalStrength(lastConnectionStartTimestamp);

                            // A technology that differs from lastSeenTech skips population and
                            // logs a warning. A lastSeenTech of FIVEG_LTE or FIVEG_UNKNOWN
                            // bypasses the comparison, so population runs even when the data
                            // network type reads differently.
                            if (technology != lastSeenTech &&
                                    (lastSeenTech != NetworkTechnology.FIVEG_LTE && lastSeenTech != NetworkTechnology.FIVEG_UNKNOWN)) {
                                SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Technology mismatch in rssi for dual SIM tech=" + technology + " lastSeenTech=" + lastSeenTech, null);
                            } else {
                                populateSignalStrength(signalInfo, lastSeenTech, list, tuServiceState, cid, lac, signalStrength);
                            }
                        } catch (Exception e) {
                            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Error to retrieve RSSI: " + e.getMessage(), e);
                        }
                    } else {
                        // Single-SIM devices always use the data network type for the comparison,
                        // with no API-level split.
                        signalInfo.setRssi(SdkConfig.getLowSentinel());
                        try {
                            NetworkTechnology tech = NetworkTechnology.fromTech(getNetworkTypeForData(c, tm));

                            // Same mismatch rule as the multi-SIM branch, logged at info level,
                            // with RSSI set explicitly to the low sentinel.
                            if (tech != lastSeenTech &&
                                    (lastSeenTech != NetworkTechnology.FIVEG_LTE && lastSeenTech != NetworkTechnology.FIVEG_UNKNOWN)) {
                                SdkRegistry.log(LogLevel.INFO.highCode, "TUConnectionInformation", "Technology mismatch in rssi for single SIM tech=" + tech + " lastSeenTech=" + lastSeenTech, null);
                                signalInfo.setRssi(SdkConfig.getLowSentinel());
                            } else {
                                populateSignalStrength(signalInfo, lastSeenTech, list, tuServiceState, cid, lac, TelephonyStrategy.getInstance().getSignalStrength(lastConnectionStartTimestamp));
                            }
                        } catch (Exception e) {
                            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Error to retrieve Signal Strength: " + e.getMessage(), e);
                        }
                    }
                }

                // An ASU that has changed from the mid sentinel and fails SignalInfo.isValidAsu
                // becomes the low sentinel.
                if (signalInfo.getAsu() != SdkConfig.getMidSentinel() && !SignalInfo.isValidAsu(signalInfo.getAsu())) {
                    signalInfo.setAsu(SdkConfig.getLowSentinel());
                }
                // The level must be 0 to 4. For example, 5 or -1 becomes the low sentinel, while 3
                // is kept.
                if (signalInfo.getLevel() != SdkConfig.getMidSentinel() && (signalInfo.getLevel() < 0 || signalInfo.getLevel() > 4)) {
                    signalInfo.setLevel(SdkConfig.getLowSentinel());
                }
                // The LTE checks run only when RSRP is not the mid sentinel. populateLteSignal is
                // the only helper that sets RSRP.
                if (signalInfo.getRsrp() != SdkConfig.getMidSentinel()) {
                    if (!SignalInfo.isValidRsrp(signalInfo.getRsrp())) {
                        signalInfo.setRsrp(SdkConfig.getLowSentinel());
                    }
                    if (!SignalInfo.isValidRsrq(signalInfo.getRsrq())) {
                        signalInfo.setRsrq(SdkConfig.getLowSentinel());
                    }
                    if (!SignalInfo.isValidRssnr(signalInfo.getRssnr())) {
                        signalInfo.setRssnr(SdkConfig.getLowSentinel());
                    }
                    if (!SignalInfo.isValidCqi(signalInfo.getCqi())) {
                        signalInfo.setCqi(SdkConfig.getLowSentinel());
                    }
                }
            }
            // This dBm check applies to both Wi-Fi and mobile RSSI. A value that fails
            // SignalInfo.isValidDbm becomes the low sentinel.
            if (signalInfo.getRssi() != SdkConfig.getMidSentinel() && !SignalInfo.isValidDbm(signalInfo.getRssi())) {
                signalInfo.setRssi(SdkConfig.getLowSentinel());
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUConnectionInformation", "Exception while getting RSSI.", e);
        }
        return signalInfo;
    }

    /**
     * Reconciles a technology rep number with the class of the serving cell. For NR_5G, a 4G cell
     * gives FIVEG_LTE, a 5G cell keeps NR_5G, and any other class, UNKNOWN included, gives
     * FIVEG_UNKNOWN. For other techs, a known tech and a known cell class that disagree give
     * UNKNOWN. For example, an LTE rep number with a _3G cell becomes UNKNOWN.
     */
    static int adjustTechnology(ResultCodes.CellType technologyClass, int currentTechDef) {
        // The NR_5G case is checked first, so it never reaches the general mismatch rule below.
        if (currentTechDef == NetworkTechnology.NR_5G.getRepNumber()) {
            if (technologyClass == ResultCodes.CellType._4G) {
                return NetworkTechnology.FIVEG_LTE.getRepNumber();
            } else if (technologyClass != ResultCodes.CellType._5G) {
                // Also reached when the cell class is UNKNOWN, which the general rule would
                // otherwise let pass.
                currentTechDef = NetworkTechnology.FIVEG_UNKNOWN.getRepNumber();
            }
        } else if (currentTechDef != NetworkTechnology.UNKNOWN.getRepNumber() && technologyClass != ResultCodes.CellType.UNKNOWN && ResultCodes.CellType.fromTechnology(NetworkTechnology.fromRepNumber(currentTechDef)) != technologyClass) {
            // Only a known technology and a known cell class that map to different classes are
            // reset. If either is UNKNOWN, the value is kept.
            currentTechDef = NetworkTechnology.UNKNOWN.getRepNumber();
        }
        return currentTechDef;
    }

    /**
     * Returns the operator name for the data SIM. The subscription ID comes from the SIM with
     * phone permission, otherwise (API 24+) from the default data subscription. With ID -1, the
     * name is read from PhoneProperties for the slot. Empty or null names give the low sentinel
     * string.
     */
    static String getOperatorName(Context appContext, TelephonyManager telMan, SimConfig dataSim) {
        int dataSubId = -1;
        String ret;
        // With phone permission, the data SIM's own subscription ID is used.
        if (dataSim.isPhonePermissionGranted()) {
            dataSubId = dataSim.getSubscriptionId();
        } else if (Build.VERSION.SDK_INT > 23) {
            // Without permission, API 24 and above ask the SIM manager for the default data
            // subscription.
            dataSubId = PreferenceStore2.getSimManager(appContext).getDefaultDataSubId();
        } else if (PreferenceStore2.getSimManager(appContext).isMultiSimSupported() &&
                PreferenceStore2.getSimManager(appContext).isDataSlotSameAsVoice()) {
            // On API 23 and below without permission, a multi-SIM device whose data slot is also
            // the voice slot uses the default network operator name directly.
            return getNetworkOperatorName(telMan);
        }

        // -1 means no subscription was found, so the slot-based PhoneProperties lookup is used.
        if (dataSubId == -1) {
            final boolean legacy = PhoneProperties.isMultiSimStateLegacy();
            ret = PhoneProperties.getOperatorName(dataSim.getSlotIndex(), legacy);
            if (ret.equals("")) {
                return SdkConfig.getLowSentinelString();
            }
        } else {
            // The subscription-specific getNetworkOperatorName is called through
            // SimConfig.invokeStringReflection with the subscription ID.
            ret = SimConfig.invokeStringReflection(telMan, "getNetworkOperatorName", dataSubId);
            if (ret == null || ret.equals("")) {
                return SdkConfig.getLowSentinelString();
            }
        }

        return ret;
    }

    /**
     * Returns the network type for one SIM. With phone permission it is read by reflection for the
     * subscription and parsed from the returned string. Without it, it comes from PhoneProperties
     * for the slot. A null reflective result gives 0, the platform's NETWORK_TYPE_UNKNOWN.
     */
    static int getNetworkTypeForSim(TelephonyManager telMan, SimConfig dataSim) {
        if (dataSim.isPhonePermissionGranted()) {
            final String netType = SimConfig.invokeStringReflection(telMan, "getNetworkType", dataSim.getSubscriptionId());
            if (netType == null) {
                // A non-numeric string would make parseInt throw, which callers handle in their
                // own catch blocks.
                return 0;
            }
            return Integer.parseInt(netType);
        } else {
            // The slot index is used here instead of the subscription ID, because the subscription
            // path needs the permission.
            return PhoneProperties.getNetworkType(dataSim.getSlotIndex(), PhoneProperties.isMultiSimStateLegacy());
        }
    }

    /**
     * Builds the serving CellTower from mcc, mnc and tech. On API 30+ it first uses the
     * registration info's cell identity, refining it from the cell list. Otherwise it takes the
     * first fitting registered entry, or chooses among candidates by slot on multi-SIM devices. It
     * can then fill a missing CID or use the legacy cell location. For example, tech LTE with a
     * registered CellInfoLte gives a _4G tower with that cell's TAC and CI.
     */
    @SuppressLint("MissingPermission")
    static CellTower getCellTower(List<CellInfo> cellInfoList, TelephonyManager telMan, ServiceStateSnapshot ss, boolean phonePermissionGranted, String mcc, String mnc,
                                  NetworkTechnology tech, int slotIndex, int simCount) {

        // The tower starts from the passed mcc, mnc and tech. Every early return yields at least
        // these values.
        CellTower ret = new CellTower(mcc, mnc, tech);

        // Without phone permission, or with an MCC or MNC at the low sentinel, no cell lookup is
        // attempted.
        if (!phonePermissionGranted || mcc.equals(SdkConfig.getLowSentinelString()) || mnc.equals(SdkConfig.getLowSentinelString()))
        {
            return ret;
        }

        // The technology class selects which cell types are accepted. UNKNOWN accepts every type
        // in the single-SIM and registration paths.
        ResultCodes.CellType lastSeenTechClass = ResultCodes.CellType.fromTechnology(tech);
        // On API 30 and above the registration info of the ServiceStateSnapshot names the serving
        // cell directly, which avoids guessing from the list.
        if (Build.VERSION.SDK_INT >= 30 && ss != null && ss.getRegistrationInfo() != null && ss.getRegistrationInfo().getCellIdentity() != null) {
            CellIdentity cellIdentity = ss.getRegistrationInfo().getCellIdentity();

            // An LTE identity is accepted for 4G, for 5G (NR carried alongside LTE) and for
            // UNKNOWN classes.
            if (cellIdentity instanceof CellIdentityLte &&
                    (lastSeenTechClass == ResultCodes.CellType._4G || lastSeenTechClass == ResultCodes.CellType._5G || lastSeenTechClass == ResultCodes.CellType.UNKNOWN)) {
                populateLteCell(ret, (CellIdentityLte) cellIdentity);
            } else if (cellIdentity instanceof CellIdentityWcdma &&
                    (lastSeenTechClass == ResultCodes.CellType._3G || lastSeenTechClass == ResultCodes.CellType.UNKNOWN)) {
                populateWcdmaCell(ret, (CellIdentityWcdma) cellIdentity);
            } else if (cellIdentity instanceof CellIdentityGsm &&
                    (lastSeenTechClass == ResultCodes.CellType._2G || lastSeenTechClass == ResultCodes.CellType.UNKNOWN)) {
                populateGsmCell(ret, (CellIdentityGsm) cellIdentity);
            } else if (cellIdentity instanceof CellIdentityCdma &&
                    (lastSeenTechClass == ResultCodes.CellType.CDMA || lastSeenTechClass == ResultCodes.CellType.UNKNOWN)) {
                populateCdmaCell(ret, (CellIdentityCdma) cellIdentity);
            } else if (cellIdentity instanceof CellIdentityTdscdma &&
                    (lastSeenTechClass == ResultCodes.CellType.TD_SCDMA || lastSeenTechClass == ResultCodes.CellType.UNKNOWN)) {
                populateTdscdmaCell(ret, (CellIdentityTdscdma) cellIdentity);
            } else if (cellIdentity instanceof CellIdentityNr &&
                    (lastSeenTechClass == ResultCodes.CellType._5G || lastSeenTechClass == ResultCodes.CellType.UNKNOWN)) {
                populateNrCell(ret, (CellIdentityNr) cellIdentity, ss);
            }

            // With a non-negative LAC and CID from the registration identity, the list is searched
            // only to refresh identity details and the connection status. The method returns here
            // either way.
            if (ret.getLac() >= 0 && ret.getCid() >= 0 && Build.VERSION.SDK_INT >= 28) {
                int tac = SdkConfig.getLowSentinel();
                long nci = SdkConfig.getLowSentinel();

                // Find the registered cell in the cell info list to get its connection status
                if (cellInfoList != null && cellInfoList.size() > 0)
                {
                    try
                    {
                        // A list entry matches when its type fits the tower's class (after
                        // populating) and its CID and LAC equal the tower's. The first match is
                        // copied in and the method returns.
                        for (final CellInfo cellInfo : cellInfoList) {
                            if (cellInfo instanceof CellInfoLte && ret.getTechnologyClass() == ResultCodes.CellType._4G) {
                                nci = ((CellInfoLte) cellInfo).getCellIdentity().getCi();
                                tac = ((CellInfoLte) cellInfo).getCellIdentity().getTac();
                                if (ret.getCid() == nci && ret.getLac() == tac) {
                                    populateLteCell(ret, ((CellInfoLte) cellInfo).getCellIdentity());
                                    setCellConnectionStatus(ret, cellInfo);
                                    return ret;
                                }
                            } else if (Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoNr && ret.getTechnologyClass() == ResultCodes.CellType._5G) {
                                CellIdentityNr identityNr = (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity();
                                nci = identityNr.getNci();
                                tac = identityNr.getTac();
                                if (ret.getCid() == nci && ret.getLac() == tac) {
                                    populateNrCell(ret, identityNr, ss);
                                    setCellConnectionStatus(ret, cellInfo);
                                    return ret;
                                }
                            } else if (cellInfo instanceof CellInfoCdma && ret.getTechnologyClass() == ResultCodes.CellType.CDMA) {
                                nci = ((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId();
                                tac = ((CellInfoCdma) cellInfo).getCellIdentity().getNetworkId();

                                if (ret.getCid() == nci && ret.getLac() == tac) {
                                    populateCdmaCell(ret, ((CellInfoCdma) cellInfo).getCellIdentity());
                                    setCellConnectionStatus(ret, cellInfo);
                                    return ret;
                                }
                            } else if (Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoTdscdma && ret.getTechnologyClass() == ResultCodes.CellType.TD_SCDMA) {
                                nci = ((CellInfoTdscdma) cellInfo).getCellIdentity().getCid();
                                tac = ((CellInfoTdscdma) cellInfo).getCellIdentity().getLac();
                                if (ret.getCid() == nci && ret.getLac() == tac) {
                                    populateTdscdmaCell(ret, ((CellInfoTdscdma) cellInfo).getCellIdentity());
                                    setCellConnectionStatus(ret, cellInfo);
                                    return ret;
                                }
                            } else if (cellInfo instanceof CellInfoGsm && ret.getTechnologyClass() == ResultCodes.CellType._2G) {
                                nci = ((CellInfoGsm) cellInfo).getCellIdentity().getCid();
                                tac = ((CellInfoGsm) cellInfo).getCellIdentity().getLac();
                                if (ret.getCid() == nci && ret.getLac() == tac) {
                                    populateGsmCell(ret, ((CellInfoGsm) cellInfo).getCellIdentity());
                                    setCellConnectionStatus(ret, cellInfo);
                                    return ret;
                                }
                            } else if (Build.VERSION.SDK_INT >= 18 && cellInfo instanceof CellInfoWcdma && ret.getTechnologyClass() == ResultCodes.CellType._3G) {
                                nci = ((CellInfoWcdma) cellInfo).getCellIdentity().getCid();
                                tac = ((CellInfoWcdma) cellInfo).getCellIdentity().getLac();
                                if (ret.getCid() == nci && ret.getLac() == tac) {
                                    populateWcdmaCell(ret, ((CellInfoWcdma) cellInfo).getCellIdentity());
                                    setCellConnectionStatus(ret, cellInfo);
                                    return ret;
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Exception in setCellConnectionStatus.", e);
                        // An exception during this search leaves the tower as populated but marks
                        // its connection status as ERROR.
                        ret.setConnectionStatus(ResultCodes.ConnectionStatus.ERROR.getCode());
                    }
                }
                // No matching entry: the registration identity is returned without a connection
                // status from the list.
                return ret;
            }
        }

        // Reached below API 30, without registration info, or when the registration identity gave
        // no usable LAC and CID.
        if (cellInfoList != null && cellInfoList.size() > 0) {
            // Single-SIM devices take the first registered entry that fits.
            if (simCount < 2) {
                for (final CellInfo cellInfo : cellInfoList) {
                    // The connection status is written from every entry visited. The stored status
                    // is that of the entry where the loop broke, or of the last entry if it never
                    // broke.
                    setCellConnectionStatus(ret, cellInfo);
                    if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType._4G || lastSeenTechClass == ResultCodes.CellType._5G || lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            // From API 28, an LTE cell in the SECONDARY_SERVING state is skipped,
                            // so a carrier-aggregation secondary is not taken as the serving cell.
                            if (Build.VERSION.SDK_INT < 28 || cellInfo.getCellConnectionStatus() != CellInfo.CONNECTION_SECONDARY_SERVING) {
                                populateLteCell(ret, ((CellInfoLte) cellInfo).getCellIdentity());
                                // For a 5G class the loop continues after LTE, so a later
                                // registered NR entry can replace the LTE identity.
                                if (lastSeenTechClass != ResultCodes.CellType._5G) {
                                    break;
                                }
                            }
                        }
                    } else if (Build.VERSION.SDK_INT > 17 && cellInfo instanceof android.telephony.CellInfoWcdma && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType._3G || lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            populateWcdmaCell(ret, ((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity());
                            break;
                        }
                    } else if (cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType._2G || lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            populateGsmCell(ret, ((CellInfoGsm) cellInfo).getCellIdentity());
                            break;
                        }
                    } else if (cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType.CDMA || lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            populateCdmaCell(ret, ((CellInfoCdma) cellInfo).getCellIdentity());
                            break;
                        }
                    } else if (Build.VERSION.SDK_INT > 28 && cellInfo instanceof CellInfoTdscdma && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType.TD_SCDMA || lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            populateTdscdmaCell(ret, ((CellInfoTdscdma) cellInfo).getCellIdentity());
                            break;
                        }
                    } else if (Build.VERSION.SDK_INT > 28 && cellInfo instanceof CellInfoNr && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType._5G || lastSeenTechClass == ResultCodes.CellType.UNKNOWN) {
                            if (cellInfo.getCellConnectionStatus() != CellInfo.CONNECTION_SECONDARY_SERVING) {
                                // isIncorrect5gSa skips an NR entry when the tower already holds
                                // LTE and the NR NCI is 2147483647, so the LTE identity stays.
                                if (!isIncorrect5gSa(ret, (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity())) {
                                    populateNrCell(ret, (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity(), ss);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // Multi-SIM devices can report one registered cell per SIM, so all fitting
                // registered entries are collected. Unlike the single-SIM path, UNKNOWN classes
                // collect none.
                List<CellTower> candidates = new ArrayList<>();
                for (final CellInfo cellInfo : cellInfoList) {
                    if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType._4G || lastSeenTechClass == ResultCodes.CellType._5G) {
                            // Secondary serving LTE cells are left out of the candidates from API
                            // 28.
                            if (Build.VERSION.SDK_INT >= 28 && cellInfo.getCellConnectionStatus() == CellInfo.CONNECTION_SECONDARY_SERVING) {
                                continue;
                            }
                            // Each candidate is a copy of the starting tower, so the identities do
                            // not overwrite each other. The connection status, however, is written
                            // to ret itself.
                            CellTower candidate = CellTower.copy(ret);
                            setCellConnectionStatus(ret, cellInfo);
                            populateLteCell(candidate, ((CellInfoLte) cellInfo).getCellIdentity());
                            candidates.add(candidate);
                        }
                    } else if (Build.VERSION.SDK_INT > 17 && cellInfo instanceof android.telephony.CellInfoWcdma && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType._3G) {
                            CellTower candidate = CellTower.copy(ret);
                            setCellConnectionStatus(ret, cellInfo);
                            populateWcdmaCell(candidate, ((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity());
                            candidates.add(candidate);
                        }
                    } else if (cellInfo instanceof CellInfoGsm && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType._2G) {
                            CellTower candidate = CellTower.copy(ret);
                            setCellConnectionStatus(ret, cellInfo);
                            populateGsmCell(candidate, ((CellInfoGsm) cellInfo).getCellIdentity());
                            candidates.add(candidate);
                        }
                    } else if (cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType.CDMA) {
                            CellTower candidate = CellTower.copy(ret);
                            setCellConnectionStatus(ret, cellInfo);
                            populateCdmaCell(candidate, ((CellInfoCdma) cellInfo).getCellIdentity());
                            candidates.add(candidate);
                        }
                    } else if (Build.VERSION.SDK_INT > 28 && cellInfo instanceof CellInfoTdscdma && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType.TD_SCDMA) {
                            CellTower candidate = CellTower.copy(ret);
                            setCellConnectionStatus(ret, cellInfo);
                            populateTdscdmaCell(candidate, ((CellInfoTdscdma) cellInfo).getCellIdentity());
                            candidates.add(candidate);
                        }
                    } else if (Build.VERSION.SDK_INT > 28 && cellInfo instanceof CellInfoNr && cellInfo.isRegistered()) {
                        if (lastSeenTechClass == ResultCodes.CellType._5G) {
                            if (cellInfo.getCellConnectionStatus() != CellInfo.CONNECTION_SECONDARY_SERVING) {
                                if (!isIncorrect5gSa(ret, (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity())) {
                                    CellTower candidate = CellTower.copy(ret);
                                    setCellConnectionStatus(ret, cellInfo);
                                    populateNrCell(candidate, (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity(), ss);
                                    candidates.add(candidate);
                                }
                            }
                        }
                    }
                }
                // One candidate is taken directly. With several, slot 0 takes the first, and slot
                // 1 on a two-SIM device takes the second. Other cases take the first candidate
                // whose getMcc and getMnc equal its getMccString and getMncString. With no
                // candidates, ret stays as built.
                if (candidates.size() != 0) {
                    if(candidates.size() == 1)
                    {
                        ret = candidates.get(0);
                    }
                    else if (slotIndex == 0) {
                        // This relies on the list order, with the slot 0 cell listed before the
                        // slot 1 cell.
                        ret = candidates.get(0);
                    } else if (simCount == 2 && slotIndex == 1) {
                        // This reads index 1 without checking, which the size check above allows
                        // because there are at least two candidates here.
                        ret = candidates.get(1);
                    } else {
                        // Select the cell whose MCC and MNC match the network operator
                        for (CellTower candidate : candidates) {
                            if (candidate.getMcc().equals(candidate.getMccString()) && candidate.getMnc().equals(candidate.getMncString())) {
                                ret = candidate;
                                break;
                            }
                        }
                    }
                }
            }

            // Both identifiers still unknown after the list: the tower is returned without trying
            // the cell-location fallbacks.
            if (ret.getLac() == SdkConfig.getLowSentinel() &&
                    ret.getCid() == -32768L) {
                return ret;
            }
        }
        // A known LAC with a CID of 0 gets the CID from GsmCellLocation, but only if that
        // location's LAC matches. For example, a tower LAC 50 and a location with LAC 50 and CID
        // 7001 gives CID 7001, while a location LAC of 51 gives -32768.
        if (ret.getLac() >= 0 && ret.getCid() == 0) {
            // CID is unknown, try to get it from the cell location
            try {
                CellLocation loc = telMan.getCellLocation();
                if (loc instanceof GsmCellLocation) {
                    // A location for a different LAC sets the CID to -32768, the same value used
                    // for an unknown CID elsewhere in this class.
                    if (((GsmCellLocation) loc).getLac() == ret.getLac()) {
                        ret.setCid(((GsmCellLocation) loc).getCid());
                    } else {
                        ret.setCid(-32768L);
                    }
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "TelephonyManager.getCellLocation failure: " + e.getMessage(), e);
                ret.setCid(-32768L);
            }
            return ret;
        } else if (simCount > 1) {
            // Multi-SIM devices never use the legacy location, because it is not tied to a
            // particular SIM.
            return ret;
        }
        // From API 21, the legacy location is used only for 2G technologies. Other classes return
        // what the list gave.
        if (Build.VERSION.SDK_INT >= 21 && ResultCodes.CellType.fromTechnology(tech) != ResultCodes.CellType._2G) {
            return ret;
        }
        // Fall back to the legacy cell location
        if (cellInfoList == null || (ret.getLac() == SdkConfig.getLowSentinel() || ret.getCid() == -32768L)) {
            try {
                // A negative MNC string resets MCC and MNC to the low sentinel before the location
                // is read. The _2G class passed here is given to setMncString.
                if (Integer.parseInt(ret.getMncString()) < 0) {
                    ret.setMccString(SdkConfig.getLowSentinelString());
                    ret.setMncString(SdkConfig.getLowSentinelString(), ResultCodes.CellType._2G);
                }

                // getCellLocation is read under the MissingPermission suppression. Any exception
                // is logged at info level and leaves the tower as it was.
                CellLocation loc = telMan.getCellLocation();
                if (loc instanceof GsmCellLocation) {
                    ret.setLac(((GsmCellLocation) loc).getLac());
                    ret.setCid(((GsmCellLocation) loc).getCid());
                    // For a 4G class the PCI is set to the low sentinel. For 3G the PSC is stored
                    // in the EARFCN field, as populateWcdmaCell does.
                    if (lastSeenTechClass == ResultCodes.CellType._4G) {
                        ret.setPci(SdkConfig.getLowSentinel());
                    } else if (lastSeenTechClass == ResultCodes.CellType._3G) {
                        ret.setEarfcn(((GsmCellLocation) loc).getPsc());
                    }
                    // A GSM-style location does not say which technology served it, so the class
                    // is reset to UNKNOWN.
                    ret.setTechnologyClass(ResultCodes.CellType.UNKNOWN);
                } else if (loc instanceof CdmaCellLocation) {
                    // A CDMA location gives network ID as LAC and base station ID as CID, and
                    // marks the tower as CDMA.
                    ret.setLac(((CdmaCellLocation) loc).getNetworkId());
                    ret.setCid(((CdmaCellLocation) loc).getBaseStationId());
                    ret.setTechnologyClass(ResultCodes.CellType.CDMA);
                }
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.INFO.highCode, "TUConnectionInformation", "TelephonyManager.getCellLocation failure: " + e.getMessage(), e);
            }

            // Detect CDMA
            if (Integer.parseInt(mcc) == SdkConfig.getMidSentinel() && Integer.parseInt(mnc) >= 0 && ret.getTechnologyClass() != ResultCodes.CellType.CDMA) {
                // This matches getNetworkMccMnc's CDMA output (MCC the mid sentinel, MNC the
                // system ID), so the tower is marked CDMA even without a CDMA location.
                ret.setTechnologyClass(ResultCodes.CellType.CDMA);
            }
        }
        return ret;
    }

    /**
     * Returns true, and logs a warning, when the tower already holds an LTE identity and the NR
     * entry's NCI is 2147483647. Callers then skip that NR entry.
     */
    @RequiresApi(api = 29)
    private static boolean isIncorrect5gSa(CellTower cell_tower, CellIdentityNr cell) {
        // Both conditions are needed. An NR entry with that NCI is still accepted when the tower
        // holds no LTE identity.
        if (cell_tower.getTechnologyClass() == ResultCodes.CellType._4G &&
                cell.getNci() == 2147483647L) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Incorrect 5G SA detected", null);
            return true;
        }
        return false;
    }

    /**
     * Copies the entry's connection status code into the tower from API 28, where
     * getCellConnectionStatus exists. Below that the tower keeps its existing status.
     */
    private static void setCellConnectionStatus(CellTower cell_tower, CellInfo cell) {
        if (Build.VERSION.SDK_INT >= 28) {
            cell_tower.setConnectionStatus(ResultCodes.ConnectionStatus.fromStatus(cell.getCellConnectionStatus()).getCode());
        }
    }

    /**
     * Same as setCellConnectionStatus, but for a CellRecord built by getCellInfoList.
     */
    private static void setSecondaryConnectionStatus(CellRecord sec_cell_tower, CellInfo cell) {
        if (Build.VERSION.SDK_INT >= 28) {
            sec_cell_tower.setCellConnectionStatus(ResultCodes.ConnectionStatus.fromStatus(cell.getCellConnectionStatus()).getCode());
        }
    }

    /**
     * Copies an LTE identity into the tower: MCC/MNC, TAC as LAC, CI as CID, a validated PCI, and,
     * depending on the API level, bandwidth, EARFCN, bands and additional PLMNs. The class becomes
     * _4G at the end.
     */
    private static void populateLteCell(CellTower cell_tower, CellIdentityLte cellIdentityLte) {
        if (Build.VERSION.SDK_INT > 27) {
            cell_tower.setMccString(cellIdentityLte.getMccString());
            // setMncString receives the class the tower held before this call, because the class
            // is set to _4G only at the end.
            cell_tower.setMncString(cellIdentityLte.getMncString(), cell_tower.getTechnologyClass());
        } else {
            cell_tower.setMccString(String.valueOf(cellIdentityLte.getMcc()));
            cell_tower.setMncString(String.valueOf(cellIdentityLte.getMnc()), cell_tower.getTechnologyClass());
        }
        cell_tower.setLac(cellIdentityLte.getTac());
        cell_tower.setCid(cellIdentityLte.getCi());
        int pci = cellIdentityLte.getPci();
        ResultCodes.CellType technologyClass = ResultCodes.CellType._4G;
        // A PCI that CellRecord.isValidPci rejects for 4G is stored as the low sentinel.
        if (!CellRecord.isValidPci(pci, technologyClass)) {
            pci = SdkConfig.getLowSentinel();
        }
        cell_tower.setPci(pci);
        // getBandwidth exists from API 28 and getEarfcn from API 24. Bands and additional PLMNs
        // need API 30.
        if (Build.VERSION.SDK_INT > 27) {
            cell_tower.setBandwidth(cellIdentityLte.getBandwidth());
        }
        if (Build.VERSION.SDK_INT > 23) {
            cell_tower.setRfcn(cellIdentityLte.getEarfcn());
        }
        if (Build.VERSION.SDK_INT > 29) {
            cell_tower.setCellBands(cellIdentityLte.getBands());
            cell_tower.setPlmnList(cellIdentityLte.getAdditionalPlmns());
        }
        // Setting the class last lets the MNC above use the earlier class. Moving this line would
        // change that.
        cell_tower.setTechnologyClass(technologyClass);
    }

    /**
     * Copies a WCDMA identity: MCC/MNC, LAC, CID, the PSC in the EARFCN field, UARFCN as RFCN from
     * API 24, and additional PLMNs from API 30. The PCI is the mid sentinel, since WCDMA has none.
     */
    @SuppressLint("NewApi")
    private static void populateWcdmaCell(CellTower cell_tower, CellIdentityWcdma cellIdentityWcdma) {
        if (Build.VERSION.SDK_INT > 27) {
            cell_tower.setMccString(cellIdentityWcdma.getMccString());
            cell_tower.setMncString(cellIdentityWcdma.getMncString(), cell_tower.getTechnologyClass());
        } else {
            cell_tower.setMccString(String.valueOf(cellIdentityWcdma.getMcc()));
            cell_tower.setMncString(String.valueOf(cellIdentityWcdma.getMnc()), cell_tower.getTechnologyClass());
        }
        cell_tower.setLac(cellIdentityWcdma.getLac());
        cell_tower.setCid(cellIdentityWcdma.getCid());
        // The PSC is kept in the EARFCN field. isCellSameAsLast reads getEarfcn as the PSC for its
        // comparison.
        cell_tower.setEarfcn(cellIdentityWcdma.getPsc());
        // The mid sentinel marks the PCI as not applicable to WCDMA.
        cell_tower.setPci(SdkConfig.getMidSentinel());
        if (Build.VERSION.SDK_INT > 23) {
            cell_tower.setRfcn(cellIdentityWcdma.getUarfcn());
        }
        if (Build.VERSION.SDK_INT > 29) {
            cell_tower.setPlmnList(cellIdentityWcdma.getAdditionalPlmns());
        }
        cell_tower.setTechnologyClass(ResultCodes.CellType._3G);
    }

    /**
     * Copies a GSM identity: MCC/MNC, LAC, CID, ARFCN as RFCN and BSIC in the signal-level field
     * (both from API 24), and additional PLMNs from API 30. The class becomes _2G.
     */
    private static void populateGsmCell(CellTower cell_tower, CellIdentityGsm cellIdentityGsm) {
        if (Build.VERSION.SDK_INT > 27) {
            cell_tower.setMccString(cellIdentityGsm.getMccString());
            cell_tower.setMncString(cellIdentityGsm.getMncString(), cell_tower.getTechnologyClass());
        } else {
            cell_tower.setMccString(String.valueOf(cellIdentityGsm.getMcc()));
            cell_tower.setMncString(String.valueOf(cellIdentityGsm.getMnc()), cell_tower.getTechnologyClass());
        }
        cell_tower.setLac(cellIdentityGsm.getLac());
        cell_tower.setCid(cellIdentityGsm.getCid());
        cell_tower.setPci(SdkConfig.getMidSentinel());
        if (Build.VERSION.SDK_INT > 23) {
            cell_tower.setRfcn(cellIdentityGsm.getArfcn());
            // The BSIC is kept in the signal-level field. isCellSameAsLast reads getSignalLevel as
            // the BSIC.
            cell_tower.setSignalLevel(cellIdentityGsm.getBsic());
        }
        if (Build.VERSION.SDK_INT > 29) {
            cell_tower.setPlmnList(cellIdentityGsm.getAdditionalPlmns());
        }
        cell_tower.setTechnologyClass(ResultCodes.CellType._2G);
    }

    /**
     * Copies a CDMA identity: the MCC is the mid sentinel, the system ID is the MNC, the network
     * ID is the LAC and the base station ID is the CID. The class becomes CDMA.
     */
    private static void populateCdmaCell(CellTower cell_tower, CellIdentityCdma cellIdentityCdma) {
        // CDMA has no MCC, and the mid sentinel here matches getNetworkMccMnc's CDMA output.
        cell_tower.setMccString(SdkConfig.getMidSentinelString());
        cell_tower.setMncString(String.valueOf(cellIdentityCdma.getSystemId()), cell_tower.getTechnologyClass());
        cell_tower.setLac(cellIdentityCdma.getNetworkId());
        cell_tower.setCid(cellIdentityCdma.getBasestationId());
        cell_tower.setPci(SdkConfig.getMidSentinel());
        cell_tower.setTechnologyClass(ResultCodes.CellType.CDMA);
    }

    /**
     * Copies a TD-SCDMA identity, all API 29 getters, including the CPID and UARFCN. The class
     * becomes TD_SCDMA.
     */
    @SuppressLint("NewApi")
    private static void populateTdscdmaCell(CellTower cell_tower, CellIdentityTdscdma cellIdentityTdscdma) {
        cell_tower.setMccString(cellIdentityTdscdma.getMccString());
        cell_tower.setMncString(cellIdentityTdscdma.getMncString(), cell_tower.getTechnologyClass());
        cell_tower.setLac(cellIdentityTdscdma.getLac());
        cell_tower.setCid(cellIdentityTdscdma.getCid());
        // The CPID is kept in the RSSI field. isCellSameAsLast reads getRssi as the CPID.
        cell_tower.setRssi(cellIdentityTdscdma.getCpid());
        cell_tower.setRfcn(cellIdentityTdscdma.getUarfcn());
        cell_tower.setTechnologyClass(ResultCodes.CellType.TD_SCDMA);

        if (Build.VERSION.SDK_INT > 29) {
            cell_tower.setPlmnList(cellIdentityTdscdma.getAdditionalPlmns());
        }
    }

    /**
     * Copies an NR identity: MCC/MNC, TAC as LAC, NCI as CID, a validated PCI, NR-ARFCN, bands and
     * additional PLMNs from API 30, and the NR bearer status from the service state.
     */
    @SuppressLint("NewApi")
    private static void populateNrCell(CellTower cell_tower, CellIdentityNr cellIdentityNr, ServiceStateSnapshot ss) {
        cell_tower.setMccString(cellIdentityNr.getMccString());
        cell_tower.setMncString(cellIdentityNr.getMncString(), cell_tower.getTechnologyClass());
        cell_tower.setLac(cellIdentityNr.getTac());
        cell_tower.setCid(cellIdentityNr.getNci());
        int pci = cellIdentityNr.getPci();
        ResultCodes.CellType technologyClass = ResultCodes.CellType._5G;
        if (!CellRecord.isValidPci(pci, technologyClass)) {
            pci = SdkConfig.getLowSentinel();
        }
        cell_tower.setPci(pci);
        cell_tower.setRfcn(cellIdentityNr.getNrarfcn());
        cell_tower.setTechnologyClass(technologyClass);
        if (Build.VERSION.SDK_INT > 29) {
            cell_tower.setCellBands(cellIdentityNr.getBands());
            cell_tower.setPlmnList(cellIdentityNr.getAdditionalPlmns());
        }
        // Without a ServiceStateSnapshot, the bearer status is recorded as the ERROR code.
        final int nrBearer = ss != null ? ss.getNrBearerStatusCode() : ResultCodes.NrBearerResult.ERROR.getCode();
        cell_tower.setNrBearer(nrBearer);
    }

    /**
     * Returns {downstream, upstream} link bandwidth in kbps for the first network whose transport
     * fits networkType (see hasMatchingTransport). Below API 21, with no service, with no
     * networks, or with no match, it is {mid, mid}. An exception gives {low, low}.
     */
    static int[] getLinkBandwidth(Context c, ConnectivityState networkType) {
        try {
            // The mid sentinel marks "not measured", as opposed to the low sentinels returned on
            // an exception.
            int[] result = new int[] {SdkConfig.getMidSentinel(), SdkConfig.getMidSentinel()};
            if (Build.VERSION.SDK_INT < 21) {
                return result;
            }
            ConnectivityManager connman = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connman == null){
                return result;
            }
            // Every network is examined, not only the active one, so a matching network other than
            // the active one can decide the result.
            final Network[] networks = connman.getAllNetworks();
            if(networks == null || networks.length == 0){
                return result;
            }
            for (final Network network : networks) {
                NetworkCapabilities nc = connman.getNetworkCapabilities(network);
                if(nc == null){
                    continue;
                }

                // The first matching network decides. Later matches are not considered.
                if (hasMatchingTransport(nc, networkType)) {
                    return new int[] {nc.getLinkDownstreamBandwidthKbps(), nc.getLinkUpstreamBandwidthKbps()};
                }
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Error accessing Connectivity Manager.", e);
            // Errors give the low sentinels, so they can be told apart from "no matching network".
            return new int[]{SdkConfig.getLowSentinel(), SdkConfig.getLowSentinel()};
        }
        // Reached when no network matched.
        return new int[]{SdkConfig.getMidSentinel(), SdkConfig.getMidSentinel()};
    }

    /**
     * Returns 0 when no VPN network info exists (or the API level is below 21, the service is
     * missing, or an exception occurs), 1 for a VPN that is present but not connected, and 2 for a
     * connected VPN.
     */
    static int getVpnState(Context c) {
        if (Build.VERSION.SDK_INT < 21) {
            return 0;
        }

        try {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(cm == null){
                return 0;
            }
            // For example, a VPN that is up gives 2 and one that is still connecting gives 1.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_VPN);
            return networkInfo == null
                    ? 0
                    : networkInfo.isConnected()
                    ? 2
                    : 1;
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.highCode, "TUConnectionInformation", "Exception in getNetworkInfo.", e);
            return 0;
        }
    }

    /**
     * Wraps TelephonyStrategy's current service state data in a new ServiceStateSnapshot for the
     * given context on each call.
     */
    @SuppressLint("MissingPermission")
    static ServiceStateSnapshot getServiceState(final Context nativeContext) {

        ServiceStateData serviceStateData = TelephonyStrategy.getInstance().getServiceStateData();
        return new ServiceStateSnapshot(serviceStateData, nativeContext);
    }

    /**
     * Returns 1 when airplane mode is off, 2 when it is on, and 0 when the setting cannot be read.
     */
    static int getAirplaneModeState(Context c) {
        int airplaneModeOn;
        try {
            airplaneModeOn = Settings.Global.getInt(c.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        } catch (Exception e) {
            return 0;
        }

        // Any non-zero setting counts as on. For example, 0 gives 1 and 1 gives 2.
        return airplaneModeOn == 0 ? 1 : 2;
    }

    /**
     * Recomputes the serving cell and metered state as getCellTower and adjustTechnology would,
     * and compares each value as a string with the values the caller stored. It returns true only
     * when every value matches and the stored BSSID is the mid sentinel. If TelephonyStrategy
     * cannot supply a TelephonyManager, it returns true.
     */
    @SuppressLint("MissingPermission")
    static boolean isCellSameAsLast(
            Context nativeContext,
            ConnectivityState connectivityState,
            String CID,
            String LAC,
            String CELLTECH,
            String PCI,
            String PSC,
            String CPID,
            String BSIC,
            String RFCN,
            String BANDWIDTH,
            String BSSID,
            String METEREDNESS) {

        List<CellInfo> allCellInfos;
        ServiceStateSnapshot ss;
        TelephonyManager telephonyManager;
        // The flag used as phone permission below comes from
        // UtilityFunctions.hasLocationAccess(context, true).
        boolean hasPhoneStatePermission = UtilityFunctions.hasLocationAccess(nativeContext, true);
        try {
            telephonyManager = TelephonyStrategy.getInstance().getTelephonyManager();
        } catch (TelephonyException ej) {
            // Without a TelephonyManager nothing can be compared, and the result is true.
            return true;
        }
        // This type is replaced below on multi-SIM devices before API 24.
        int networkTypeForData = getNetworkTypeForData(nativeContext, telephonyManager);
        boolean isMultiSimDevice = PreferenceStore2.getPhoneCount(nativeContext) > 1;

        // On older multi-SIM devices, the active mobile network's subtype is used, with the data
        // SIM's per-SIM type as a fallback. getSignalStrengthInfo follows the same steps.
        if (isMultiSimDevice && Build.VERSION.SDK_INT < 24) {
            final SimConfig dataSim = PreferenceStore2.getCurrentSim(nativeContext);
            ConnectivityManager connman = (ConnectivityManager) nativeContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connman == null){
                return true;
            }
            NetworkInfo info = connman.getActiveNetworkInfo();
            int netType = 0;
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType = info.getSubtype();
            }
            if (netType == 0) {
                netType = getNetworkTypeForSim(telephonyManager, dataSim);
            }
            networkTypeForData = netType;
        }
        // A single-SIM device passes null as the data SIM. getNetworkMccMnc reads it only in its
        // multi-SIM branches.
        String[] networkMccMnc = getNetworkMccMnc(telephonyManager, hasPhoneStatePermission, NetworkTechnology.fromTech(networkTypeForData), isMultiSimDevice, isMultiSimDevice ? PreferenceStore2.getCurrentSim(nativeContext) : null);

        // Without permission, the cell list and service state stay null. getCellTower then returns
        // right after building the tower from mcc, mnc and tech.
        if (hasPhoneStatePermission) {
            allCellInfos = getAllCellInfos(nativeContext, telephonyManager);
            ss = getServiceState(nativeContext);
        } else {
            allCellInfos = null;
            ss = null;
        }

        final String mcc = networkMccMnc[0];
        final String mnc = networkMccMnc[1];
        NetworkTechnology lastSeenTech = NetworkTechnology.fromTech(networkTypeForData);
        final CellTower cellTower = getCellTower(allCellInfos,
                telephonyManager,
                ss,
                hasPhoneStatePermission,
                mcc,
                mnc,
                lastSeenTech,
                (isMultiSimDevice ? PreferenceStore2.getCurrentSim(nativeContext).getSlotIndex() : 0),
                (isMultiSimDevice ? PreferenceStore2.getPhoneCount(nativeContext) : 1)
        );
        // The reconciled technology, not the raw data network type, is what gets compared, so the
        // stored CELLTECH must come from adjustTechnology as well.
        int newTechnologyDef = adjustTechnology(
                cellTower.getTechnologyClass(),
                NetworkTechnology.fromTech(networkTypeForData).getRepNumber());

        final String cid = String.valueOf(cellTower.getCid());
        final String lac = String.valueOf(cellTower.getLac());
        final String pci = String.valueOf(cellTower.getPci());
        final String psc = String.valueOf(cellTower.getEarfcn());
        // These fields are read from where the populate helpers store them: CPID in RSSI, BSIC in
        // signal level, PSC in EARFCN.
        final String cpid = String.valueOf(cellTower.getRssi());
        final String bsic = String.valueOf(cellTower.getSignalLevel());
        final String rfcn = String.valueOf(cellTower.getRfcn());
        final String bandwidth = String.valueOf(cellTower.getBandwidth());
        final String celltech = String.valueOf(newTechnologyDef);

        final String meter = String.valueOf(getMeteredState(nativeContext, connectivityState));

        // The stored BSSID must be the mid sentinel, so a previous record taken on Wi-Fi always
        // compares as different.
        return CID.equals(cid) &&
                CELLTECH.equals(celltech) &&
                BSSID.equals(SdkConfig.getMidSentinelString()) &&
                RFCN.equals(rfcn) &&
                PCI.equals(pci) &&
                PSC.equals(psc) &&
                LAC.equals(lac) &&
                CPID.equals(cpid) &&
                BANDWIDTH.equals(bandwidth) &&
                BSIC.equals(bsic) &&
                METEREDNESS.equals(meter);
    }

    /**
     * Maps the call state to 3 for idle, 1 for ringing, 2 for off-hook, and 0 for unknown or
     * unreadable.
     */
    static int getCallState(final Context c) {
        // Apps targeting above API 30 need phone-state permission to read the call state, so
        // without it the result is 0 and no call is made.
        if (UtilityFunctions.getTargetSdkVersion(AppConfig.getContext()) > 30) {
            if (!UtilityFunctions.hasPhoneStatePermission(c)) {
                return 0;
            }
        }

        int callState;
        try {
            callState = TelephonyStrategy.getInstance().getCallState();
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.highCode, "TUConnectionInformation", "Error in getCallState method.", e);
            return 0;
        }
        // For example, a phone with a call in progress (off-hook) gives 2.
        switch (callState) {
            case TelephonyManager.CALL_STATE_IDLE:
                return 3;
            case TelephonyManager.CALL_STATE_RINGING:
                return 1;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                return 2;
            default:
                return 0;
        }
    }


    /**
     * Combines the mobile-data switch and the data-roaming switch into one DataRoamingState code.
     * A SIM that is not READY gives DATA_OFF_ROAMING_OFF. API 29 and above read both switches from
     * TelephonyManager. Older levels use the hidden ConnectivityManager getter and the SIM's
     * stored roaming value.
     */
    @SuppressLint("MissingPermission")
    static int getDataRoamingState(Context nativeContext) {
        // -1: unsupported, 0: disabled, 1: enabled
        int mobileDataEnabled = -1;
        int roamingEnabled = -1;

        try {
            // A SIM that is not ready is reported as data off and roaming off, without reading
            // either switch.
            if (PreferenceStore2.getSimManager(nativeContext).getCurrentSim().getSimState() != TelephonyManager.SIM_STATE_READY) {
                return ResultCodes.DataRoamingState.DATA_OFF_ROAMING_OFF.getCode();
            }

            if (Build.VERSION.SDK_INT > 28) {
                // Without basic phone state and without network state permission, the result is 0
                // and TelephonyManager is not called.
                if (!UtilityFunctions.hasBasicPhoneState(nativeContext) && !UtilityFunctions.hasNetworkStatePermission()) {
                    return 0;
                }

                try {
                    TelephonyManager tm = TelephonyStrategy.getInstance().getTelephonyManager();
                    mobileDataEnabled = tm.isDataEnabled() ? 1 : 0;
                    roamingEnabled = tm.isDataRoamingEnabled() ? 1 : 0;
                } catch (TelephonyException e) {
                    // states stay unsupported
                }
            } else {
                ConnectivityManager cm = (ConnectivityManager) nativeContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                int dataRoaming = PreferenceStore2.getSimManager(nativeContext).getCurrentSim().getDataRoaming();

                try {
                    // getMobileDataEnabled is called through reflection with setAccessible. If it
                    // cannot be called, the data switch stays -1.
                    Method method = cm.getClass().getDeclaredMethod("getMobileDataEnabled");
                    method.setAccessible(true);
                    mobileDataEnabled = ((Boolean) method.invoke(cm)) ? 1 : 0;
                } catch (Exception e) {
                    // hidden API not available, mobile data state stays unsupported
                }
                roamingEnabled = dataRoaming;
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.highCode, "TUConnectionInformation", "Ex thrown while accessing TM.", e);
            return 0;
        }

        // For example, data 1 with roaming -1 gives DATA_ON_ROAMING_UNSUPPORTED, and data 0 with
        // roaming 1 gives DATA_OFF_ROAMING_ON. Only -1 for both falls through to 0.
        if (mobileDataEnabled == 1 && roamingEnabled == -1) {
            return ResultCodes.DataRoamingState.DATA_ON_ROAMING_UNSUPPORTED.getCode();
        } else if (mobileDataEnabled == 0 && roamingEnabled == -1) {
            return ResultCodes.DataRoamingState.DATA_OFF_ROAMING_UNSUPPORTED.getCode();
        } else if (mobileDataEnabled == 1 && roamingEnabled == 0) {
            return ResultCodes.DataRoamingState.DATA_ON_ROAMING_OFF.getCode();
        } else if (mobileDataEnabled == 0 && roamingEnabled == 0) {
            return ResultCodes.DataRoamingState.DATA_OFF_ROAMING_OFF.getCode();
        } else if (mobileDataEnabled == 1 && roamingEnabled == 1) {
            return ResultCodes.DataRoamingState.DATA_ON_ROAMING_ON.getCode();
        } else if (mobileDataEnabled == 0 && roamingEnabled == 1) {
            return ResultCodes.DataRoamingState.DATA_OFF_ROAMING_ON.getCode();
        } else if (mobileDataEnabled == -1 && roamingEnabled == 0) {
            return ResultCodes.DataRoamingState.DATA_UNSUPPORTED_ROAMING_OFF.getCode();
        } else if (mobileDataEnabled == -1 && roamingEnabled == 1) {
            return ResultCodes.DataRoamingState.DATA_UNSUPPORTED_ROAMING_ON.getCode();
        }
        return 0;
    }

    /**
     * Returns the number of entries in the cell list. Without fine location permission it is
     * -16384, and for a null list or an exception it is the low sentinel.
     */
    static int getCellInfoCount(List<CellInfo> list, boolean fineLocPermGranted) {
        int ret = SdkConfig.getMidSentinel();
        if (!fineLocPermGranted)
        {
            // This value is returned before the list is looked at, and it differs from both
            // sentinels.
            return -16384;
        }
        try {
            // An empty list gives 0, which is distinct from a null list.
            ret = list != null ? list.size() : SdkConfig.getLowSentinel();
        } catch (Exception e) {
            ret = SdkConfig.getLowSentinel();
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUConnectionInformation", "Ex retrieving cell info", e);
        }

        return ret;
    }

    /**
     * Decides whether a neighbour cell should be left out of getCellInfoList. When AppConfig
     * allows null identifiers, nothing is left out. isCDMATech describes the serving technology,
     * not the cell, and only relaxes the MCC check.
     */
    private static boolean isInvalidCell(
            boolean isCDMATech,
            final String mcc,
            final String mnc,
            final long cid,
            final int lac,
            final ResultCodes.CellType ct
    ) {
        // With sciAllowNullCellIdentifierInserts set, even cells with sentinel or missing
        // identifiers are kept.
        if (AppConfig.getConfig().sciAllowNullCellIdentifierInserts) {
            return false;
        }
        // A cell passes only if CellTower.validateCid and validateLac return the values unchanged,
        // its MCC and MNC are neither null nor the Constants codes, the MCC is above 0 (unless the
        // serving technology is CDMA), and the MNC is not negative. For example, MCC "310" with
        // MNC "260" passes, while MCC "0" fails on a non-CDMA network.
        return cid != CellTower.validateCid(cid, ct) ||
                lac != CellTower.validateLac(lac, ct) ||
                mcc == null ||
                mnc == null ||
                mcc.equals(Constants.UNKNOWN_CODE) ||
                mnc.equals(Constants.UNKNOWN_CODE) ||
                mcc.equals(Constants.MISSING_CODE) ||
                mnc.equals(Constants.MISSING_CODE) ||
                (!isCDMATech && Integer.parseInt(mcc) <= 0) ||
                Integer.parseInt(mnc) < 0;
    }

    /**
     * Converts the cell list into CellRecord entries, one per valid cell, in list order. It stops
     * once ten records have been added. A null or empty list gives null, not an empty list. For
     * each type, signal values are stored through the CellRecord setters named in the branch
     * comments.
     */
    static List<CellRecord> getCellInfoList(
            final Context appContext, final NetworkTechnology technology,
            final TelephonyManager telMan, final List<CellInfo> list
    ) {
        // Callers must handle null, which differs from an empty result after filtering.
        if (list == null || list.isEmpty()) {
            return null;
        }
        final List<CellRecord> result = new ArrayList<>();
        // isCdmaTechnology is evaluated once for the serving technology and used for every cell.
        final boolean isCDMA = isCdmaTechnology(technology);

        for (CellInfo cellInfo : list) {
            // With sciCollectOnlyRegisteredCells set, neighbour cells are skipped before any
            // validation.
            if (AppConfig.getConfig().sciCollectOnlyRegisteredCells && !cellInfo.isRegistered()) {
                continue;
            }
            if (cellInfo instanceof CellInfoLte) {
                String mcc = SdkConfig.getMidSentinelString(), mnc = SdkConfig.getMidSentinelString();
                if (Build.VERSION.SDK_INT > 27) {
                    mcc = ((CellInfoLte) cellInfo).getCellIdentity().getMccString();
                    mnc = ((CellInfoLte) cellInfo).getCellIdentity().getMncString();
                } else {
                    mcc = String.valueOf(((CellInfoLte) cellInfo).getCellIdentity().getMcc());
                    mnc = String.valueOf(((CellInfoLte) cellInfo).getCellIdentity().getMnc());
                }

                long cid = ((CellInfoLte) cellInfo).getCellIdentity().getCi();
                int lac = ((CellInfoLte) cellInfo).getCellIdentity().getTac();

                final ResultCodes.CellType cellType = ResultCodes.CellType._4G;
                // Invalid cells are skipped before a record is built and do not count toward the
                // limit of ten.
                if (isInvalidCell(isCDMA, mcc, mnc, cid, lac, cellType)) {
                    continue;
                }

                final CellRecord celC =
                        new CellRecord(
                                cellType,
                                cid,
                                lac,
                                mcc,
                                mnc,
                                cellInfo.isRegistered() ? 1 : 0
                        );

                int pci = ((CellInfoLte) cellInfo).getCellIdentity().getPci();
                // CellRecord.setPci receives the cell type so it can validate the PCI for 4G.
                celC.setPci(pci, cellType);
                if (Build.VERSION.SDK_INT > 27) {
                    // The LTE bandwidth (API 28+) goes to setUarfcn, and the EARFCN (API 24+) to
                    // setFrequency.
                    celC.setUarfcn(((CellInfoLte) cellInfo).getCellIdentity().getBandwidth());
                }
                setSecondaryConnectionStatus(celC, cellInfo);
                if (Build.VERSION.SDK_INT > 23) {
                    celC.setFrequency(((CellInfoLte) cellInfo).getCellIdentity().getEarfcn());
                }
                if (Build.VERSION.SDK_INT > 29) {
                    celC.setCellBands(((CellInfoLte) cellInfo).getCellIdentity().getBands());
                    celC.setPlmnList(((CellInfoLte) cellInfo).getCellIdentity().getAdditionalPlmns());
                    final ClosedSubscriberGroupInfo csg = ((CellInfoLte) cellInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                    if (csg != null) {
                        celC.setCsgIdentity(csg.getCsgIdentity());
                        celC.setCsgRestricted(csg.getCsgIndicator());
                        celC.setCsgHnbName(csg.getHomeNodebName());
                    }
                }
                final CellSignalStrengthLte lteSignal = ((CellInfoLte) cellInfo).getCellSignalStrength();
                // RSCP is set from dBm first and replaced by RSSI from API 29. In every branch the
                // ASU level goes to setRssnr, and the CDMA Ec/Io to setRsrp.
                celC.setRscp(lteSignal.getDbm());
                celC.setRssnr(lteSignal.getAsuLevel());
                celC.setSigLevel(lteSignal.getLevel());
                celC.setSignalQuality(lteSignal.getTimingAdvance(), cellType);

                // From API 26, CQI goes to setRssi, RSRP to setTac, RSRQ to setChannelNumber and
                // RSSNR to setBandwidth.
                if (Build.VERSION.SDK_INT > 25) {
                    celC.setRssi(lteSignal.getCqi());
                    celC.setTac(lteSignal.getRsrp());
                    celC.setChannelNumber(lteSignal.getRsrq());
                    celC.setBandwidth(lteSignal.getRssnr());
                }

                if (Build.VERSION.SDK_INT > 28) {
                    celC.setRscp(lteSignal.getRssi());
                }

                if (Build.VERSION.SDK_INT > 30) {
                    celC.setCqiTableIndex(lteSignal.getCqiTableIndex());
                }

                result.add(celC);
            } else if (Build.VERSION.SDK_INT > 17 && cellInfo instanceof android.telephony.CellInfoWcdma) {
                String mcc = "", mnc = "";
                if (Build.VERSION.SDK_INT > 27) {
                    mcc = ((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity().getMccString();
                    mnc = ((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity().getMncString();
                } else {
                    mcc = String.valueOf(((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity().getMcc());
                    mnc = String.valueOf(((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity().getMnc());
                }

                long cid = ((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity().getCid();
                int lac = ((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity().getLac();
                final ResultCodes.CellType cellType = ResultCodes.CellType._3G;
                if (isInvalidCell(isCDMA, mcc, mnc, cid, lac, cellType)) {
                    continue;
                }

                final CellRecord celC =
                        new CellRecord(
                                cellType,
                                cid,
                                lac,
                                mcc,
                                mnc,
                                cellInfo.isRegistered() ? 1 : 0
                        );

                if (Build.VERSION.SDK_INT > 17) {
                    int psc = ((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity().getPsc();
                    celC.setPsc(psc);
                }
                if (Build.VERSION.SDK_INT > 23) {
                    celC.setFrequency(((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity().getUarfcn());
                }
                setSecondaryConnectionStatus(celC, cellInfo);
                if (Build.VERSION.SDK_INT > 29) {
                    celC.setPlmnList(((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity().getAdditionalPlmns());

                    final ClosedSubscriberGroupInfo closedSubscriberGroupInfo = ((android.telephony.CellInfoWcdma) cellInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                    if (closedSubscriberGroupInfo != null) {
                        celC.setCsgIdentity(closedSubscriberGroupInfo.getCsgIdentity());
                        celC.setCsgRestricted(closedSubscriberGroupInfo.getCsgIndicator());
                        celC.setCsgHnbName(closedSubscriberGroupInfo.getHomeNodebName());
                    }
                }
                final CellSignalStrengthWcdma wcdmaSignal = ((android.telephony.CellInfoWcdma) cellInfo).getCellSignalStrength();
                // For WCDMA, the RSSI from getWcdmaRssi goes to setRscp, Ec/No to setEcno, RSCP to
                // setNodeId, and ASU to setRssnr.
                celC.setRscp(getWcdmaRssi(wcdmaSignal));
                celC.setEcno(getWcdmaEcNo(wcdmaSignal));
                celC.setNodeId(getWcdmaRscp(wcdmaSignal));
                celC.setRssnr(wcdmaSignal.getAsuLevel());
                celC.setSigLevel(wcdmaSignal.getLevel());
                result.add(celC);
            } else if (cellInfo instanceof CellInfoGsm) {
                String mcc = SdkConfig.getMidSentinelString(), mnc = SdkConfig.getMidSentinelString();

                if (Build.VERSION.SDK_INT > 27) {
                    mcc = ((CellInfoGsm) cellInfo).getCellIdentity().getMccString();
                    mnc = ((CellInfoGsm) cellInfo).getCellIdentity().getMncString();
                } else {
                    mcc = String.valueOf(((CellInfoGsm) cellInfo).getCellIdentity().getMcc());
                    mnc = String.valueOf(((CellInfoGsm) cellInfo).getCellIdentity().getMnc());
                }
                long cid = ((CellInfoGsm) cellInfo).getCellIdentity().getCid();
                int lac = ((CellInfoGsm) cellInfo).getCellIdentity().getLac();
                final ResultCodes.CellType cellType = ResultCodes.CellType._2G;
                if (isInvalidCell(isCDMA, mcc, mnc, cid, lac, cellType)) {
                    continue;
                }

                final CellRecord celC =
                        new CellRecord(
                                cellType,
                                cid,
                                lac,
                                mcc,
                                mnc,
                                cellInfo.isRegistered() ? 1 : 0
                        );

                if (Build.VERSION.SDK_INT > 23) {
                    // The ARFCN goes to setFrequency and the BSIC to setBsic, both from API 24.
                    celC.setFrequency(((CellInfoGsm) cellInfo).getCellIdentity().getArfcn());
                    celC.setBsic(((CellInfoGsm) cellInfo).getCellIdentity().getBsic());
                }
                setSecondaryConnectionStatus(celC, cellInfo);
                if (Build.VERSION.SDK_INT > 29) {
                    celC.setPlmnList(((CellInfoGsm) cellInfo).getCellIdentity().getAdditionalPlmns());
                }
                final CellSignalStrengthGsm gsmSignal = ((CellInfoGsm) cellInfo).getCellSignalStrength();
                celC.setRscp(gsmSignal.getDbm());
                celC.setRssnr(gsmSignal.getAsuLevel());
                celC.setSigLevel(gsmSignal.getLevel());
                if (Build.VERSION.SDK_INT > 28) {
                    // The bit error rate, from API 29, goes to setRsrq.
                    celC.setRsrq(gsmSignal.getBitErrorRate());
                }
                if (Build.VERSION.SDK_INT > 25) {
                    // Timing advance, from API 26, is passed with the cell type to
                    // setSignalQuality.
                    celC.setSignalQuality(gsmSignal.getTimingAdvance(), cellType);
                }

                result.add(celC);
            } else if (cellInfo instanceof CellInfoCdma) {
                final String mcc = SdkConfig.getMidSentinelString();
                final String mnc = String.valueOf(((CellInfoCdma) cellInfo).getCellIdentity().getSystemId());
                final long cid = ((CellInfoCdma) cellInfo).getCellIdentity().getBasestationId();
                final int lac = ((CellInfoCdma) cellInfo).getCellIdentity().getNetworkId();

                // A CDMA cell needs the manager for getNetworkTypeForData below, so without one it
                // is skipped.
                if (telMan == null) {
                    continue;
                }

                final ResultCodes.CellType cellType = ResultCodes.CellType.CDMA;
                // Besides the general checks, a CDMA cell whose base station ID, network ID and
                // system ID are all 0 is skipped.
                if (isInvalidCell(isCDMA, mcc, mnc, cid, lac, cellType) ||
                        (cid == 0 && lac == 0 && ((CellInfoCdma) cellInfo).getCellIdentity().getSystemId() == 0)) {
                    continue;
                }

                final CellRecord celC =
                        new CellRecord(
                                cellType,
                                cid,
                                lac,
                                mcc,
                                mnc,
                                cellInfo.isRegistered() ? 1 : 0
                        );

                final CellSignalStrengthCdma cdmaSignal = ((CellInfoCdma) cellInfo).getCellSignalStrength();
                celC.setRscp(cdmaSignal.getDbm());
                celC.setRssnr(cdmaSignal.getAsuLevel());
                celC.setSigLevel(cdmaSignal.getLevel());

                // The serving data technology decides whether EV-DO or CDMA values are stored for
                // every CDMA cell.
                final NetworkTechnology cellNT = NetworkTechnology.fromTech(getNetworkTypeForData(appContext, telMan));
                int ecio = 0;
                final boolean containsEcio =
                        cellNT == NetworkTechnology.EVDO0
                                || cellNT == NetworkTechnology.EVDOA
                                || cellNT == NetworkTechnology.EVDOB;
                // An EV-DO SNR is stored only within 0 to 8. For example, 9 is left unset.
                if (containsEcio) {
                    int evdoSnr = cdmaSignal.getEvdoSnr();
                    if (evdoSnr >= 0 && evdoSnr <= 8) {
                        celC.setEvdoSnr(evdoSnr);
                    }
                }

                // Ec/Io, from EV-DO or CDMA depending on the serving technology, goes to setRsrp.
                ecio = containsEcio ? cdmaSignal.getEvdoEcio() : cdmaSignal.getCdmaEcio();
                celC.setRsrp(ecio);

                setSecondaryConnectionStatus(celC, cellInfo);
                result.add(celC);
            } else if (Build.VERSION.SDK_INT > 28 && cellInfo instanceof CellInfoTdscdma) {
                final String mcc = ((CellInfoTdscdma) cellInfo).getCellIdentity().getMccString();
                final String mnc = ((CellInfoTdscdma) cellInfo).getCellIdentity().getMncString();
                long cid = ((CellInfoTdscdma) cellInfo).getCellIdentity().getCid();
                int lac = ((CellInfoTdscdma) cellInfo).getCellIdentity().getLac();
                final ResultCodes.CellType cellType = ResultCodes.CellType.TD_SCDMA;
                if (isInvalidCell(isCDMA, mcc, mnc, cid, lac, cellType)) {
                    continue;
                }

                final CellRecord celC =
                        new CellRecord(
                                cellType,
                                cid,
                                lac,
                                mcc,
                                mnc,
                                cellInfo.isRegistered() ? 1 : 0
                        );
                // The CPID and UARFCN are read without an API check, because this branch runs only
                // on API 29 and above.
                celC.setCpid(((CellInfoTdscdma) cellInfo).getCellIdentity().getCpid());
                celC.setFrequency(((CellInfoTdscdma) cellInfo).getCellIdentity().getUarfcn());
                setSecondaryConnectionStatus(celC, cellInfo);
                if (Build.VERSION.SDK_INT > 29) {
                    celC.setPlmnList(((CellInfoTdscdma) cellInfo).getCellIdentity().getAdditionalPlmns());
                    final ClosedSubscriberGroupInfo csg = ((CellInfoTdscdma) cellInfo).getCellIdentity().getClosedSubscriberGroupInfo();
                    if (csg != null) {
                        celC.setCsgIdentity(csg.getCsgIdentity());
                        celC.setCsgRestricted(csg.getCsgIndicator());
                        celC.setCsgHnbName(csg.getHomeNodebName());
                    }
                }
                final CellSignalStrengthTdscdma tdscdmaSignal = ((CellInfoTdscdma) cellInfo).getCellSignalStrength();
                // The RSSI read by name goes to setRscp. The RSCP, with Integer.MAX_VALUE mapped
                // to the low sentinel, goes to setNodeId.
                celC.setRscp(getSignalMethodValue(null, tdscdmaSignal, "getRssi"));
                celC.setRssnr(tdscdmaSignal.getAsuLevel());
                celC.setSigLevel(tdscdmaSignal.getLevel());
                celC.setNodeId(tdscdmaSignal.getRscp() == Integer.MAX_VALUE ? SdkConfig.getLowSentinel() : tdscdmaSignal.getRscp());
                result.add(celC);
            } else if (Build.VERSION.SDK_INT > 28 && cellInfo instanceof CellInfoNr) {
                String mcc = ((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getMccString();
                String mnc = ((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getMncString();
                long nci = ((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getNci();
                int tac = ((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getTac();
                final ResultCodes.CellType cellType = ResultCodes.CellType._5G;
                if (isInvalidCell(isCDMA, mcc, mnc, nci, tac, cellType)) {
                    continue;
                }

                final CellRecord celC =
                        new CellRecord(
                                cellType,
                                nci,
                                tac,
                                mcc,
                                mnc,
                                cellInfo.isRegistered() ? 1 : 0
                        );

                int pci = ((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getPci();
                celC.setPci(pci, cellType);
                celC.setFrequency(((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getNrarfcn());
                setSecondaryConnectionStatus(celC, cellInfo);

                if (Build.VERSION.SDK_INT > 29) {
                    celC.setCellBands(((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getBands());
                    celC.setPlmnList(((CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity()).getAdditionalPlmns());
                }
                final CellSignalStrengthNr nrSignal = (CellSignalStrengthNr) ((CellInfoNr) cellInfo).getCellSignalStrength();
                celC.setRscp(nrSignal.getDbm());
                celC.setRssnr(nrSignal.getAsuLevel());
                celC.setSigLevel(nrSignal.getLevel());
                // The NR CSI-RSRP, CSI-RSRQ, CSI-SINR, SS-RSRP, SS-RSRQ and SS-SINR go, in that
                // order, to setThroughput, setLteBand, setDlBand, setUlBand, setSector and
                // setAntennaCount.
                celC.setThroughput(nrSignal.getCsiRsrp());
                celC.setLteBand(nrSignal.getCsiRsrq());
                celC.setDlBand(nrSignal.getCsiSinr());
                celC.setUlBand(nrSignal.getSsRsrp());
                celC.setSector(nrSignal.getSsRsrq());
                celC.setAntennaCount(nrSignal.getSsSinr());
                if(Build.VERSION.SDK_INT > 30) {
                    celC.setCsiCqiTableIndex(nrSignal.getCsiCqiTableIndex());
                    // The CQI report list's text has all whitespace removed. For example, "[1, 2,
                    // 3]" becomes "[1,2,3]".
                    celC.setCsiCqiReport(nrSignal.getCsiCqiReport().toString().replaceAll("\\s+", ""));
                }
                result.add(celC);
            }

            // Only added records count. For example, a list of fifteen cells, three of them
            // invalid, stops after the tenth valid record.
            if (result.size() == 10) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns the current cell list, or null when the manager is null or the lookup throws. On API
     * 29 and above, with a target SDK of 29 or above, the list comes from
     * FutureCellInfo.getCellInfos. Otherwise TelephonyManager.getAllCellInfo is used.
     */
    @SuppressLint("MissingPermission")
    static List<CellInfo> getAllCellInfos(final Context context, final TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return null;
        }

        try {
            // Both the device API level and the app's target SDK must be 29 or higher to use
            // FutureCellInfo.
            if (Build.VERSION.SDK_INT >= 29 && UtilityFunctions.getTargetSdkVersion(context) >= 29) {
                return FutureCellInfo.getCellInfos(telephonyManager);
            } else {
                return telephonyManager.getAllCellInfo();
            }
        }catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Ex thrown in get cell infos #1: "  + e.getMessage(), e);
        }
        // Reached only after an exception. Callers treat null as "no cell list".
        return null;
    }

    /**
     * Returns the network type used for data. API 33 and above with basic phone state use
     * getDataNetworkType. Apps on API 29 and above, targeting 29 or higher, without phone-state
     * permission get the type from PhoneProperties for the current SIM's slot. All other cases use
     * getNetworkType.
     */
    @SuppressLint("MissingPermission")
    static int getNetworkTypeForData(
            Context c,
            TelephonyManager tm
    ) {
        // On API 33 without basic phone state, the checks continue with the next branch.
        if (Build.VERSION.SDK_INT >= 33 && UtilityFunctions.hasBasicPhoneState(c)) {
            return tm.getDataNetworkType();
        } else if(Build.VERSION.SDK_INT >= 29 && UtilityFunctions.getTargetSdkVersion(c) >= 29 && !UtilityFunctions.hasPhoneStatePermission(c)) {
            // This path avoids the TelephonyManager getters, which would need the phone-state
            // permission that is missing here.
            return PhoneProperties.getNetworkType(PreferenceStore2.getCurrentSim(c).getSlotIndex(), PhoneProperties.isMultiSimStateLegacy());
        }else {
            return tm.getNetworkType();
        }
    }

    /**
     * Returns 2 when tethering is active, 1 when it is known to be inactive, and 0 when it cannot
     * be decided. The last tethering broadcast is tried first. If there is none, or reading it
     * fails, the method checks whether any network offers the DUN capability.
     */
    static int getTetherState(Context c) {
        try {
            final String TETHERING_STATE_CHANGED_ACTION = "android.net.conn.TETHER_STATE_CHANGED";
            // registerReceiver with a null receiver only returns the last sticky broadcast for the
            // filter, without registering anything.
            Intent intent =
                    c.registerReceiver(
                            null, new IntentFilter(TETHERING_STATE_CHANGED_ACTION)
                    );
            if (intent != null) {

                // An intent without extras throws here. The catch then logs and moves on to the
                // capability check.
                List<String> activeTether = intent.getExtras().getStringArrayList("tetherArray");
                List<String> activeTethers = intent.getExtras().getStringArrayList("activeArray");

                // A non-empty tetherArray means tethering is active, regardless of activeArray.
                if(activeTether != null && activeTether.size() > 0){
                    return 2;
                }
                // With no tetherArray entries and no activeArray, tethering counts as inactive.
                if(activeTethers == null) {
                    return 1;
                }
                else{
                    return activeTethers.size() > 0 ? 2 : 1;
                }
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Failing to reg receiver.", e);
        }

        try {
            // The capability fallback needs API 21. Older levels end at 0.
            if (Build.VERSION.SDK_INT >= 21) {
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm == null){
                    return 0;
                }

                final Network[] networks = cm.getAllNetworks();
                if(networks == null)
                {
                    return 0;
                }

                for (final Network network : networks) {
                    final NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    // One network without capabilities ends the whole check with 0, even if later
                    // networks could decide it.
                    if(nc == null)
                    {
                        return 0;
                    }

                    // Any network with the DUN capability counts as tethering.
                    if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_DUN)) {
                        return 2;
                    }
                }
                // Every network was examined and none had DUN.
                return 1;
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUConnectionInformation", "Ex accessing ConnectivityManager.", e);
        }
        return 0;
    }

    /**
     * Returns the DNS servers of the network matching networkType as a list string. Each address
     * is converted by UtilityFunctions.getPublicHostAddress. With no servers, a missing service or
     * an exception, it returns SdkConfig's empty array string.
     */
    static String getDnsServers(Context nativeContext, final ConnectivityState networkType) {
        String ret = SdkConfig.getEmptyArrayString();
        final List<InetAddress> dnsServers = new ArrayList<>();
        try {
            // Below API 21, the servers come from PhoneProperties slots 1 to 4.
            if (Build.VERSION.SDK_INT < 21) {
                // The loop stops at the first empty slot. For example, slots 1 and 2 set and slot
                // 3 empty give two servers, and slot 4 is not read.
                for (int i = 1; i <= 4; i++) {
                    String dnsServerAddress = PhoneProperties.getDnsServer(i);
                    if (dnsServerAddress == null || dnsServerAddress.length() == 0) {
                        break;
                    }
                    dnsServers.add(InetAddress.getByName(dnsServerAddress));
                }
            } else {
                ConnectivityManager cm = (ConnectivityManager) nativeContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm == null){
                    return ret;
                }
                final Network[] networks = cm.getAllNetworks();
                if(networks == null)
                {
                    return ret;
                }
                for (final Network network : networks) {
                    final NetworkCapabilities nc = cm.getNetworkCapabilities(network);
                    if (nc == null) {
                        continue;
                    }
                    // Only the first matching network with link properties is used. A match
                    // without link properties moves on to the next network.
                    if (hasMatchingTransport(nc, networkType)) {
                        final LinkProperties link = cm.getLinkProperties(network);
                        if (link != null) {
                            dnsServers.addAll(link.getDnsServers());
                            break;
                        }
                    }
                }
            }
            if(dnsServers != null){
                if (dnsServers.isEmpty()) {
                    return ret;
                }
                final List<String> dnsHosts = new ArrayList<>();
                for (final InetAddress dns : dnsServers) {
                    // Servers are listed in the order the platform reports them.
                    dnsHosts.add(UtilityFunctions.getPublicHostAddress(dns));
                }
                ret = UtilityFunctions.listToString(dnsHosts);
            }

        } catch (Exception e) {
            SdkRegistry.log(LogLevel.ERROR.lowCode, "TUConnectionInformation", "Error accessing CM." + e.getMessage(), e);
        }

        return ret;
    }

    /**
     * True when the capabilities fit the connectivity state. Mobile states need cellular transport
     * with internet capability, and Wi-Fi states need Wi-Fi transport with internet capability.
     * Ethernet, NONE and UNKNOWN always give false.
     */
    @SuppressLint("NewApi")
    private static boolean hasMatchingTransport(
            final NetworkCapabilities netCap,
            final ConnectivityState networkType
    ) {
        // Networks without NET_CAPABILITY_INTERNET, such as MMS-only cellular networks, never
        // match.
        if (UtilityFunctions.isMobileState(networkType)) {
            if (netCap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                if (netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return true;
                }
            }
        }
        if (UtilityFunctions.isWifiState(networkType)) {
            if (netCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                if (netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns NOT_METERED when the network has the not-metered or temporarily-not-metered
     * capability, METERED otherwise, NOT_PERFORMED below API 21, and UNKNOWN when the capabilities
     * cannot be read.
     */
    static int getMeteredState(Context c, ConnectivityState networkType) {
        if (Build.VERSION.SDK_INT < 21) {
            return ResultCodes.MeteredResult.NOT_PERFORMED.getCode();
        } else {
            try {
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm == null){
                    return ResultCodes.MeteredResult.UNKNOWN.getCode();
                }
                NetworkCapabilities nc;
                // API 21 and 22 have no getActiveNetwork, so the first network fitting networkType
                // is used instead.
                if (Build.VERSION.SDK_INT <= 22) {
                    final Network[] networks = cm.getAllNetworks();
                    if(networks == null)
                    {
                        return ResultCodes.MeteredResult.UNKNOWN.getCode();
                    }
                    nc = null;
                    for (final Network network : networks) {
                        nc = cm.getNetworkCapabilities(network);
                        if (nc != null) {
                            if (hasMatchingTransport(nc, networkType)) {
                                break;
                            }
                            // Resetting to null keeps the last non-matching network's capabilities
                            // from being used when nothing matches.
                            nc = null;
                        }
                    }
                } else {
                    // From API 23 the active network is used, and networkType is not consulted.
                    nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                }
                if (nc == null) {
                    return ResultCodes.MeteredResult.UNKNOWN.getCode();
                }
                // Either capability counts as unmetered. For example, a home Wi-Fi network with
                // NOT_METERED gives NOT_METERED.
                if (nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) ||
                        nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED)) {
                    return ResultCodes.MeteredResult.NOT_METERED.getCode();
                } else {
                    return ResultCodes.MeteredResult.METERED.getCode();
                }
            } catch (Exception e) {
                return ResultCodes.MeteredResult.UNKNOWN.getCode();
            }
        }
    }

    /**
     * Returns ALLOWED or NOT_ALLOWED from TelephonyManager.isDataConnectionAllowed on API 31 and
     * above, given any of three permissions. It returns NOT_PERFORMED for null arguments, older
     * levels or missing permissions, and ERROR when the call throws.
     */
    @SuppressLint("MissingPermission")
    static int getMobileDataAllowed(Context c, TelephonyManager tm) {
        if (c == null) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Null Context passed to getMobileDataAllowed", null);
            return ResultCodes.DataAllowedResult.NOT_PERFORMED.getCode();
        }
        if (tm == null) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Null TelephonyManager passed to getMobileDataAllowed", null);
            return ResultCodes.DataAllowedResult.NOT_PERFORMED.getCode();
        }
        // Any one of phone state, network state or basic phone state permission is enough to
        // attempt the call.
        if (Build.VERSION.SDK_INT > 30
                && (
                UtilityFunctions.hasPhoneStatePermission(c)
                        || UtilityFunctions.hasNetworkStatePermission()
                        || UtilityFunctions.hasBasicPhoneState(c)
        )
        ) {
            try {
                return tm.isDataConnectionAllowed() ? ResultCodes.DataAllowedResult.ALLOWED.getCode() : ResultCodes.DataAllowedResult.NOT_ALLOWED.getCode();
            } catch (Exception e) {
                SdkRegistry.logException("TUConnectionInformation", e, "getMobileDataAllowed");
            }
            return ResultCodes.DataAllowedResult.ERROR.getCode();
        } else {
            return ResultCodes.DataAllowedResult.NOT_PERFORMED.getCode();
        }
    }

    /**
     * Lists the codes of the reasons for which mobile data is currently disabled, as
     * "[code,code]". This works from API 31 with any of the same three permissions as
     * getMobileDataAllowed. Otherwise, or on an exception, it returns the empty array string. For
     * example, if only the user and thermal reasons disable data, the result holds those two codes
     * separated by a comma.
     */
    @SuppressLint("MissingPermission")
    static String getMobileDataEnabledReasons(Context c, TelephonyManager tm) {
        if (c == null) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Null Context passed to getMobileDataEnabledReasons", null);
            return SdkConfig.getEmptyArrayString();
        }
        if (tm == null) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Null TelephonyManager passed to getMobileDataEnabledReasons", null);
            return SdkConfig.getEmptyArrayString();
        }
        if (Build.VERSION.SDK_INT > 30
                && (
                UtilityFunctions.hasPhoneStatePermission(c)
                        || UtilityFunctions.hasNetworkStatePermission()
                        || UtilityFunctions.hasBasicPhoneState(c)
        )
        ) {
            try {
                final StringBuilder sb = new StringBuilder("[");
                String delimiter = "";
                // Each DataDisabledReason value is mapped to its TelephonyManager reason constant.
                // Values outside the four cases pass -1.
                for (final ResultCodes.DataDisabledReason v : ResultCodes.DataDisabledReason.values()) {
                    int intReason = -1;
                    switch (v) {
                        case DATA_DISABLED_REASON_USER:
                            intReason = TelephonyManager.DATA_ENABLED_REASON_USER;
                            break;
                        case DATA_DISABLED_REASON_POLICY:
                            intReason = TelephonyManager.DATA_ENABLED_REASON_POLICY;
                            break;
                        case DATA_DISABLED_REASON_CARRIER:
                            intReason = TelephonyManager.DATA_ENABLED_REASON_CARRIER;
                            break;
                        case DATA_DISABLED_REASON_THERMAL:
                            intReason = TelephonyManager.DATA_ENABLED_REASON_THERMAL;
                            break;
                        default:
                            intReason = -1;
                            break;
                    }
                    // A reason is listed when data is not enabled for it. The delimiter is empty
                    // before the first code and a comma afterwards.
                    if (!tm.isDataEnabledForReason(intReason)) {
                        sb.append(delimiter).append(v.getCode());
                        delimiter = ",";
                    }
                }
                sb.append("]");
                return sb.toString();
            } catch (Exception e) {
                SdkRegistry.logException("TUConnectionInformation", e, "getMobileDataDisabledReasons");
            }
            return SdkConfig.getEmptyArrayString();
        } else {
            return SdkConfig.getEmptyArrayString();
        }
    }

    /**
     * Returns the SIM's equivalent home PLMNs as a list string on API 31 and above with
     * phone-state permission. Otherwise, or when the manager or call fails, it returns the empty
     * array string.
     */
    @SuppressLint("MissingPermission")
    static String getEquivalentHomePlmns(Context c) {
        if (c == null) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Null Context passed to getEquivalentHomePlmns", null);
            return SdkConfig.getEmptyArrayString();
        }
        if (Build.VERSION.SDK_INT > 30 && UtilityFunctions.hasPhoneStatePermission(c)) {
            try {
                TelephonyManager tm;
                try {
                    tm = TelephonyStrategy.getInstance().getTelephonyManager();
                } catch (TelephonyException e) {
                    return SdkConfig.getEmptyArrayString();
                }
                return UtilityFunctions.listToString(tm.getEquivalentHomePlmns());
            } catch (Exception e) {
                SdkRegistry.logException("TUConnectionInformation", e, "getEquivalentHomePlmns");
            }
            return SdkConfig.getEmptyArrayString();
        } else {
            return SdkConfig.getEmptyArrayString();
        }
    }

    /**
     * Returns the SIM operator name of the subscription that provisioned the connected Wi-Fi
     * network (API 31+, Wi-Fi state permission). The mid sentinel is returned when there is no
     * such subscription or the check does not apply, and the low sentinel on error.
     */
    static String getWifiProvisionerName(Context c, final WifiInfo wifiInfo) {
        if (c == null) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Null Context passed to getWifiProvisionerName", null);
            return SdkConfig.getMidSentinelString();
        }
        if (Build.VERSION.SDK_INT > 30 && UtilityFunctions.hasWifiStatePermission()) {
            try {
                // A subscription ID of -1 means the Wi-Fi network is not tied to a subscription,
                // so the mid sentinel is returned.
                final int subscriptionId = wifiInfo.getSubscriptionId();
                if (subscriptionId == -1) {
                    return SdkConfig.getMidSentinelString();
                }
                // A manager bound to that subscription lets getSimOperatorName read that SIM
                // instead of the default one.
                final TelephonyManager manager = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).createForSubscriptionId(subscriptionId);
                return getSimOperatorName(manager);
            } catch (Exception e) {
                SdkRegistry.logException("TUConnectionInformation", e, "getWifiProvisionerName");
            }
            return SdkConfig.getLowSentinelString();
        } else {
            return SdkConfig.getMidSentinelString();
        }
    }

    /**
     * Maps the connected network's security type to a HotspotType code on API 31 and above with
     * Wi-Fi state permission. Otherwise the result is NOT_PERFORMED. wifiInfo must be non-null on
     * that path.
     */
    static int getWifiSecurityType(WifiInfo wifiInfo) {
        if (Build.VERSION.SDK_INT > 30 && UtilityFunctions.hasWifiStatePermission()) {
            return ResultCodes.HotspotType.fromSecurityType(wifiInfo.getCurrentSecurityType()).getCode();
        } else {
            return ResultCodes.HotspotType.NOT_PERFORMED.getCode();
        }
    }

    static String getNetworkCapabilities(Context c) {
        String str = SdkConfig.getEmptyArrayString();
        if (c == null) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Null Context passed to getNetworkCapabilities", null);
            return str;
        }
        if (Build.VERSION.SDK_INT > 30) {
            try {
                ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return str;
                }
                NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (nc == null) {
                    return str;
                }
                return UtilityFunctions.intArrayToString(nc.getCapabilities());
            } catch (Exception e) {
                SdkRegistry.logException("TUConnectionInformation", e, "getNetworkCapabilities");
            }
            return str;
        } else {
            return str;
        }
    }

    /**
     * On API 30 and above the displayed network type comes from TelephonyStrategy, and below that
     * the result is NOT_PERFORMED.
     */
    static ResultCodes.ModemState getModemState() {
        return Build.VERSION.SDK_INT >= 30 ? TelephonyStrategy.getInstance().getDisplayedNetworkType() : ResultCodes.ModemState.NOT_PERFORMED;
    }

    /**
     * Maps the connected Wi-Fi standard to a NetworkState code on API 30 and above, when Wi-Fi
     * state permission is granted and the device is on Wi-Fi. Otherwise the result is
     * NOT_PERFORMED.
     */
    static int getNetworkStateDisplay(Context c, WifiInfo wifiInfo) {
        if (Build.VERSION.SDK_INT >= 30 && UtilityFunctions.hasWifiStatePermission() && isOnWifi(c, false)) {
            return ResultCodes.NetworkState.fromWifiStandard(wifiInfo.getWifiStandard()).getCode();
        } else {
            return ResultCodes.NetworkState.NOT_PERFORMED.getCode();
        }
    }

    /**
     * Encodes a scan result's information elements as a list of id, extension id and Base64 data.
     * This needs API 30 and AppConfig's collecting flag, otherwise the empty array string is
     * returned. AppConfig limits both the number of elements and the bytes kept per element. An
     * element that fails to encode is logged and left out.
     */
    static String getInformationElements(ScanResult scanResult) {
        String str = SdkConfig.getEmptyArrayString();
        if (Build.VERSION.SDK_INT >= 30 && AppConfig.getConfig().collectingInformationElements) {
            List<WifiScanRecord.EncodedInfo> infos = new ArrayList<>();
            int elemCount = scanResult.getInformationElements().size();
            // A positive count smaller than the number of elements caps it. For example, a limit
            // of 5 with 12 elements encodes only the first 5. Zero or a negative limit keeps all
            // of them.
            int n = AppConfig.getConfig().informationElementsCount;
            if (n > 0 && n < elemCount) {
                elemCount = n;
            }
            // A byte limit of zero or less means no limit.
            n = AppConfig.getConfig().informationElementsByteLimit;
            if (n <= 0) {
                n = Integer.MAX_VALUE;
            }
            for (int i = 0; i < elemCount; i++) {
                ScanResult.InformationElement element = scanResult.getInformationElements().get(i);
                try {
                    // Each element is cut to the byte limit. For example, a limit of 4 on a
                    // 10-byte element keeps 4 bytes, which encode to 8 Base64 characters.
                    byte[] data = new byte[Math.min(n, element.getBytes().remaining())];
                    element.getBytes().get(data);
                    // Base64 flag 0 is DEFAULT, which ends with a line break. trim removes it so
                    // the stored text is on one line.
                    infos.add(new WifiScanRecord.EncodedInfo(element.getId(), element.getIdExt(), Base64.encodeToString(data, 0).trim()));
                } catch (Exception e) {
                    SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Exception decoding information element bytes " + e.getMessage(), e);
                }
            }
            return UtilityFunctions.listToStringSafe(infos);
        } else {
            return str;
        }
    }

    /**
     * Lists the connection's network type codes as a set string. The first code is the legacy
     * active network type, or ERROR when there is no active network. From API 23 a code is added
     * for each transport of the active network. Without a ConnectivityManager, an array string
     * with just the ERROR code is returned.
     */
    static String getConnectionNetworkTypes(Context c) {
        ConnectivityManager cm;
        try {
            cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return SdkConfig.buildArrayString(1, String.valueOf(ResultCodes.ErrorCodeResult.ERROR.getCode()));
            }
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Exception getting connection network type " + e.getMessage(), e);
            return SdkConfig.buildArrayString(1, String.valueOf(ResultCodes.ErrorCodeResult.ERROR.getCode()));
        }
        // LinkedHashSet keeps insertion order and drops duplicates, so equal codes appear once,
        // with the legacy type first.
        final Set<Integer> ret = new LinkedHashSet<>();
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            ret.add(ResultCodes.ErrorCodeResult.ERROR.getCode());
        } else {
            // ErrorCodeResult.fromType maps the legacy ConnectivityManager type to a code.
            ret.add(ResultCodes.ErrorCodeResult.fromType(networkInfo.getType()).getCode());
        }
        // Transports need getActiveNetwork and NetworkCapabilities, so below API 23 only the
        // legacy type is listed.
        if (Build.VERSION.SDK_INT < 23) {
            return UtilityFunctions.setToString(ret);
        }
        NetworkCapabilities nc;
        try {
            nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
        } catch (Exception ex) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUConnectionInformation", "Exception getting getNetworkCapabilities " + ex.getMessage(), ex);
            return UtilityFunctions.setToString(ret);
        }
        if (nc == null) {
            return UtilityFunctions.setToString(ret);
        }
        // A network can have several transports. For example, Wi-Fi with a VPN on top adds both
        // the Wi-Fi and the VPN code.
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            ret.add(ResultCodes.ErrorCodeResult.TYPE_MOBILE.getCode());
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            ret.add(ResultCodes.ErrorCodeResult.TYPE_WIFI.getCode());
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
            ret.add(ResultCodes.ErrorCodeResult.TYPE_BLUETOOTH.getCode());
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            ret.add(ResultCodes.ErrorCodeResult.TYPE_VPN.getCode());
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            ret.add(ResultCodes.ErrorCodeResult.TYPE_ETHERNET.getCode());
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
            ret.add(ResultCodes.ErrorCodeResult.TYPE_WIFI_AWARE.getCode());
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
            ret.add(ResultCodes.ErrorCodeResult.TYPE_LOWPAN.getCode());
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_USB)) {
            ret.add(ResultCodes.ErrorCodeResult.TYPE_USB.getCode());
        }
        return UtilityFunctions.setToString(ret);
    }

    /**
     * Reads the global preferred_network_mode setting below API 30 and maps it through
     * PreferredNetworkModeResult.fromMode. API 30 and above give NOT_PERFORMED, and a missing or
     * unreadable setting gives ERROR.
     */
    static int getPreferredNetworkType(Context cont) {
        if (Build.VERSION.SDK_INT >= 30) {
            return ResultCodes.PreferredNetworkModeResult.NOT_PERFORMED.getCode();
        }

        try {
            // getInt without a default throws when the setting does not exist, and the catch turns
            // that into ERROR.
            return ResultCodes.PreferredNetworkModeResult.fromMode(Settings.Global.getInt(cont.getContentResolver(), "preferred_network_mode")).getCode();
        } catch (Exception e) {
            SdkRegistry.log(LogLevel.INFO.lowCode, "TUConnectionInformation", "Exception getting preferred network type " + e.getMessage(), e);
            return ResultCodes.PreferredNetworkModeResult.ERROR.getCode();
        }
    }

    /**
     * Returns an NR entry from the cell list. It prefers the first whose "mcc|mnc" equals
     * AppConfig.getRegisteredPlmn(), otherwise the first NR entry of any network. A null or empty
     * list, or a list with no NR entries, gives null.
     */
    @SuppressLint("NewApi")
    private static CellInfoNr findNrCell(List<CellInfo> list) {
        CellInfoNr firstNr = null;
        if (list == null || list.isEmpty()) {
            return null;
        }

        // Prefer the NR cell of the registered PLMN, else the first NR cell
        for (CellInfo cellInfo : list) {
            if (cellInfo instanceof CellInfoNr) {
                CellInfoNr nr = (CellInfoNr) cellInfo;
                if (firstNr == null) {
                    firstNr = nr;
                }
                CellIdentityNr identity = (CellIdentityNr) nr.getCellIdentity();
                // The key joins MCC and MNC with a bar. For example, MCC "310" and MNC "260" give
                // "310|260".
                String plmn = identity.getMccString() + "|" + identity.getMncString();
                if (plmn.equals(AppConfig.getRegisteredPlmn())) {
                    return nr;
                }
            }
        }
        return firstNr;
    }

    /**
     * Describes the NR cell of a non-standalone connection as a SecondaryCellInfo. An empty record
     * is returned before API 29, when AppConfig's cell type is already 5G, without a service
     * state, or without an NR connection. When no NR entry is found, the record stays in its error
     * state.
     */
    static SecondaryCellInfo getNrCellInfo(List<CellInfo> list, ServiceStateSnapshot tuServiceState) {
        SecondaryCellInfo secondaryCell = new SecondaryCellInfo();
        // When AppConfig's cell type is already _5G, NR is the primary cell, so no secondary
        // record is built.
        if (Build.VERSION.SDK_INT < 29 ||
                AppConfig.getCellType() == ResultCodes.CellType._5G ||
                tuServiceState == null ||
                !tuServiceState.isNrConnected()) {
            return secondaryCell;
        } else {
            // The record starts as an error, so it reports an error whenever the NR connection is
            // reported but no NR cell entry exists.
            secondaryCell = SecondaryCellInfo.createError();
            CellInfoNr cellInfo = findNrCell(list);
            if (cellInfo != null) {
                CellIdentityNr cellIdentity = (CellIdentityNr) cellInfo.getCellIdentity();
                final ResultCodes.CellType cellType = ResultCodes.CellType._5G;
                secondaryCell.setSecondaryCellCID(cellIdentity.getNci(), cellType);
                secondaryCell.setSecondaryCellLAC(cellIdentity.getTac(), cellType);
                int pci = cellIdentity.getPci();
                if (!CellRecord.isValidPci(pci, cellType)) {
                    pci = SdkConfig.getLowSentinel();
                }
                secondaryCell.setSecondaryCellPCI(pci);
                secondaryCell.setSecondaryCellRfcn(cellIdentity.getNrarfcn());
                if (Build.VERSION.SDK_INT >= 30) {
                    secondaryCell.setSecondaryCellBands(cellIdentity.getBands());
                    secondaryCell.setSecondaryCellAdditionalPLMNs(cellIdentity.getAdditionalPlmns());
                }
                secondaryCell.setSecondaryCellConnectionStatus(ResultCodes.ConnectionStatus.fromStatus(cellInfo.getCellConnectionStatus()));
                secondaryCell.setSecondaryCellType(cellType);
                secondaryCell.setSecondaryCellMcc(cellIdentity.getMccString());
                // The MNC string is passed to setSecondaryCellNci, after the MCC.
                secondaryCell.setSecondaryCellNci(cellIdentity.getMncString());
                return secondaryCell;
            } else {
                return secondaryCell;
            }
        }

    }
}
