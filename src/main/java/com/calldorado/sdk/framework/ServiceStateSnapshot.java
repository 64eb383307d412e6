/*
 * Captures a one-off snapshot of mobile network service: the constructor reads a ServiceState, an
 * optional ExtPhoneManager, app settings and the API level, then stores the results in instance
 * fields that the getters expose as result codes and strings. Most values are read first by
 * reflection on ServiceState's declared methods. If that fails, they come from parsing
 * ServiceState.toString() or from reading raw Parcel data. Static state is shared by all
 * snapshots: the cached method list, the last display string and the reflection switches. Once a
 * reflection path fails or finds no usable method, it is switched off for every later snapshot.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.telephony.CellIdentity;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An object of this class represents the current state of the service or connection to mobile
 * the phone network that was recorded at the time this object was created. After its creation no
 * changes are written to any of its variables.
 */
class ServiceStateSnapshot {
    /**
     * Static switches, one per reflected value. Each starts true and is set false the first time
     * its reflection path does not return a value, so all later snapshots in the process go
     * straight to the string or Parcel fallback.
     */
    private static boolean caReflectionEnabled = true;
    private static boolean nrStateReflectionEnabled = true;
    private static boolean nrFrequencyReflectionEnabled = true;
    private static boolean endcReflectionEnabled = true;

    /**
     * Declared methods of the ServiceState class, filled in the constructor before the carrier
     * aggregation, NR state, EN-DC and frequency readers run, since they all iterate it;
     * readNrStateFromServiceState can refill it when called from outside.
     */
    private static Method[] serviceStateMethods;
    /**
     * Static, so it holds the operator string of the most recent snapshot that had a ServiceState,
     * not of this instance; it stays null until such a snapshot exists.
     */
    private static String cachedDisplayString;

    /**
     * Short operator name, long operator name, manual selection code and numeric operator, in that
     * order; for example "[Op,Operator Long,1,12345]" if the manual selection code were 1.
     */
    private static String displayFormat = "[%s,%s,%d,%s]";

    /**
     * Each field keeps its NOT_PERFORMED or sentinel default when the constructor skips the step
     * that would set it, so a getter can tell "not measured" apart from a measured UNKNOWN.
     */
    private boolean nrCapable = false;
    private int nrSignalA = SdkConfig.getMidSentinel();
    private int nrSignalB = SdkConfig.getMidSentinel();
    /**
     * Primary NR state comes from ServiceState; secondary comes from ExtPhoneManager and is used
     * only through the preference rule in getNrState.
     */
    private ResultCodes.DataConnectionState nrStatePrimary = ResultCodes.DataConnectionState.NOT_PERFORMED;
    private ResultCodes.DataConnectionState nrStateSecondary = ResultCodes.DataConnectionState.NOT_PERFORMED;
    private ResultCodes.EndcStatus endcStatus = ResultCodes.EndcStatus.NOT_PERFORMED;
    private ResultCodes.NrFrequencyRange nrFrequencyRange = ResultCodes.NrFrequencyRange.NOT_PERFORMED;
    private ResultCodes.DuplexMode duplexMode = ResultCodes.DuplexMode.NOT_PERFORMED;
    private ResultCodes.CarrierAggregation carrierAggregation = ResultCodes.CarrierAggregation.NOT_PERFORMED;
    /**
     * Filled from ServiceState.getCellBandwidths on API 28 and above; its length is also used
     * later to size the array when reading the Parcel in readNrFrequencyFromParcel.
     */
    private int[] cellBandwidths = new int[0];
    private int stateCode = 4;
    private NetworkRegistrationInfo registrationInfo = null;
    /**
     * Holds the registration info text; on API 31 and above it is prefixed with "NRState=<code>;"
     * and getNrRatString may return only that prefix.
     */
    private String nrRatString = SdkConfig.getMidSentinelString();
    private ServiceState serviceState = null;

    ServiceStateSnapshot() {
    }

    /**
     * Steps run in a fixed order: ExtPhoneManager values first (API 28 and above), then operator
     * names, then registration info, then reflection and parsing of ServiceState. Later steps rely
     * on earlier ones, for example the method cache must exist before readCarrierAggregation and
     * cellBandwidths before readNrFrequencyRange.
     */
    protected ServiceStateSnapshot(ServiceStateData serviceStateData, Context context) {
        ResultCodes.CellType cellType;
        // A known network technology overrides the stored cell type; only _4G and _5G cell types
        // unlock the NR and LTE steps below.
        if (AppConfig.getNetworkTechnology() == NetworkTechnology.UNKNOWN) {
            cellType = AppConfig.getCellType();
        } else {
            cellType = ResultCodes.CellType.fromNetworkTechnology(AppConfig.getNetworkTechnology());
        }

        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.P) {
            nrCapable = checkNrCapable();

            // ExtPhoneManager values are read only when NR capability was detected, the cell type
            // is _4G or _5G and an instance is available; otherwise nrStateSecondary and the
            // signal fields keep their defaults.
            if (nrCapable
                    && (cellType == ResultCodes.CellType._4G || cellType == ResultCodes.CellType._5G) && ExtPhoneManager.getInstance(context) != null) {

                nrStateSecondary = ExtPhoneManager.getInstance(context).getNrState();

                // Signal values are fetched only when some NR state is reported; index 0 goes to
                // nrSignalA and index 1 to nrSignalB.
                if (nrStateSecondary != ResultCodes.DataConnectionState.NONE) {
                    int[] leveldb = ExtPhoneManager.getInstance(context).getRsrpAndSnr();
                    nrSignalA = leveldb[0];
                    nrSignalB = leveldb[1];
                }

                // On API 28 exactly, EN-DC comes from ExtPhoneManager and the frequency range is
                // fixed to UNKNOWN, because the ServiceState readers at the end are skipped for
                // NR-capable devices on that level.
                if (sdkVersion == Build.VERSION_CODES.P) {
                    endcStatus = ExtPhoneManager.getInstance(context).getNrAvailability();
                    nrFrequencyRange = ResultCodes.NrFrequencyRange.UNKNOWN;
                }
            }
        }


        // With a null ServiceState, only the ExtPhoneManager values above are set, and stateCode
        // keeps its initial value.
        serviceState = serviceStateData.getServiceState();
        if (serviceState != null) {
            stateCode = serviceState.getState();

            // A missing operator value becomes the low sentinel string when location access is
            // granted and the mid sentinel string when it is not, so the two cases stay
            // distinguishable.
            boolean hasLocation = UtilityFunctions.hasLocationAccess(AppConfig.getContext(), false);

            // these lines are getting or generating a display string to show the operator name

            String operator = serviceState.getOperatorAlphaShort();
            if (operator == null || operator.isEmpty()) {
                operator = SdkConfig.getLowSentinelString();

                if (!hasLocation) {
                    operator = SdkConfig.getMidSentinelString();
                }
            }

            String operatorLong = serviceState.getOperatorAlphaLong();
            if (operatorLong == null || operatorLong.isEmpty()) {
                operatorLong = SdkConfig.getLowSentinelString();

                if (!hasLocation) {
                    operatorLong = SdkConfig.getMidSentinelString();
                }
            }

            String operatorNumeric = serviceState.getOperatorNumeric();
            if (operatorNumeric == null || operatorNumeric.isEmpty()) {
                operatorNumeric = SdkConfig.getLowSentinelString();

                if (!hasLocation) {
                    operatorNumeric = SdkConfig.getMidSentinelString();
                }
            }

            // Writes the shared static cache, so getDisplayStringOrDefault returns this snapshot's
            // values until another snapshot with a ServiceState replaces them.
            cachedDisplayString = String.format(Locale.ENGLISH, displayFormat, operator, operatorLong, (serviceState.getIsManualSelection() ? ResultCodes.ManualSelection.YES.getCode() : ResultCodes.ManualSelection.NO.getCode()), operatorNumeric);

            if (sdkVersion > Build.VERSION_CODES.N /*24*/) {
                if (cellType == ResultCodes.CellType._4G || cellType == ResultCodes.CellType._5G) {
                    if (sdkVersion >= Build.VERSION_CODES.R /*30*/) {
                        // Takes the first registered info in the packet-switched domain; the break
                        // below stops the loop so later entries never override it.
                        for (NetworkRegistrationInfo info : serviceState.getNetworkRegistrationInfoList()) {

                            if (info.isRegistered() && info.getDomain() == NetworkRegistrationInfo.DOMAIN_PS) {
                                registrationInfo = info;

                                final int buildVersion = Build.VERSION.SDK_INT;
                                if (buildVersion >= Build.VERSION_CODES.R) {
                                    nrRatString = SdkConfig.getLowSentinelString();
                                    // Replaces the sentinel just set, so on API 30 and above the
                                    // text is always the info's toString output before any prefix
                                    // is added.
                                    nrRatString = info.toString();

                                    if (buildVersion >= Build.VERSION_CODES.S) {
                                        int nrState = ResultCodes.DataConnectionState.UNKNOWN.getCode();

                                        // Above API 32 the Parcel is read first with the extra int
                                        // skipped; if that yields UNKNOWN, the older layout
                                        // without it is tried.
                                        if (buildVersion > Build.VERSION_CODES.S_V2) {
                                            nrState = readNrStateFromParcel(info, true);
                                        }

                                        if (nrState == ResultCodes.DataConnectionState.UNKNOWN.getCode()) {
                                            nrState = readNrStateFromParcel(info, false);
                                        }

                                        // For example, an nrState of 3 and info text
                                        // "NetworkRegistrationInfo{...}" give
                                        // "NRState=3;NetworkRegistrationInfo{...}".
                                        StringBuilder stringBuilder = new StringBuilder();
                                        stringBuilder.append("NRState=" + nrState + ";");
                                        if (nrRatString != null) {
                                            stringBuilder.append(nrRatString);
                                        }

                                        nrRatString = stringBuilder.toString();
                                    }
                                } else if (buildVersion == Build.VERSION_CODES.Q && serviceState != null) {

                                    nrRatString = extractNrRegistrationInfo(serviceState.toString());
                                }

                                // Without location access, everything from "cellIdentity=" up to "
                                // voiceSpecificInfo=" is blanked so cell identity data is not kept
                                // in the string.
                                if (!UtilityFunctions.hasLocationAccess(AppConfig.getContext(), true)) {
                                    nrRatString = nrRatString.replaceAll("cellIdentity=.+:\\{.+\\} voiceSpecificInfo=", "cellIdentity=null voiceSpecificInfo=");
                                }

                                break;
                            }
                        }
                    }

                    // Must run before readCarrierAggregation and the other reflection readers,
                    // which iterate this array; it is rebuilt for each snapshot that reaches this
                    // point.
                    serviceStateMethods = serviceState.getClass().getDeclaredMethods();
                    carrierAggregation = readCarrierAggregation(serviceState);

                    sdkVersion = Build.VERSION.SDK_INT;

                    // Check if we're at API level 28 or higher
                    if (sdkVersion > Build.VERSION_CODES.O_MR1 /*27*/) {
                        // Codes 1 and 2 match ServiceState.DUPLEX_MODE_FDD and DUPLEX_MODE_TDD;
                        // every other value is stored as UNKNOWN.
                        int mode = serviceState.getDuplexMode();
                        switch (mode) {
                            case 1:
                                duplexMode = ResultCodes.DuplexMode.FDD;
                                break;
                            case 2:
                                duplexMode = ResultCodes.DuplexMode.TDD;
                                break;
                            default:
                                duplexMode = ResultCodes.DuplexMode.UNKNOWN;
                                break;
                        }
                        cellBandwidths = serviceState.getCellBandwidths();

                        // On API 28, NR-capable devices keep the ExtPhoneManager EN-DC and
                        // frequency values set earlier; the primary NR state is then left at
                        // NOT_PERFORMED.
                        if (!nrCapable || sdkVersion > Build.VERSION_CODES.P /*28*/) {
                            nrStatePrimary = readNrStateFromServiceState(serviceState, serviceStateData.getNrState(), false);
                            endcStatus = readEndcStatus(serviceState);
                            nrFrequencyRange = readNrFrequencyRange(serviceState);
                        }
                    }

                }

            }
        }

    }

    /**
     * Serializes the registration info and reads back values one by one in their written order,
     * discarding all but the int at the NR state position. With isAndroid13 set, one extra leading
     * int is skipped. Any read error leaves the UNKNOWN code, which is passed through
     * normalizeCode like any read value.
     */
    private static int readNrStateFromParcel(NetworkRegistrationInfo nri, boolean isAndroid13) {
        int connectionCode = ResultCodes.DataConnectionState.UNKNOWN.getCode();
        if (nri != null) {
            Parcel nriParcelable = Parcel.obtain();
            try {
                // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE; the position is reset to 0
                // so reading starts at the first written value.
                nri.writeToParcel(nriParcelable, 1);
                nriParcelable.setDataPosition(0);
                nriParcelable.readInt();
                nriParcelable.readInt();
                nriParcelable.readInt();
                if (isAndroid13) {
                    nriParcelable.readInt();
                }
                nriParcelable.readInt();
                nriParcelable.readInt();
                nriParcelable.readInt();
                nriParcelable.readBoolean();
                nriParcelable.readList(new ArrayList<>(), Integer.class.getClassLoader());
                nriParcelable.readParcelable(CellIdentity.class.getClassLoader());
                nriParcelable.readParcelable(Object.class.getClassLoader());
                nriParcelable.readParcelable(Object.class.getClassLoader());
                connectionCode = nriParcelable.readInt();
                nriParcelable.readString();

            } catch (Exception e) {
                // Failures are logged at INFO, or at WARNING above API 33, and do not stop the
                // snapshot.
                int level = LogLevel.INFO.lowCode;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    level = LogLevel.WARNING.lowCode;
                }
                SdkRegistry.log(level, ServiceStateSnapshot.class.getName(), "Error retrieving parcelable NR STATE ", e);
            } finally {
                // Runs on success and failure alike, so the pooled Parcel is always returned.
                nriParcelable.recycle();
            }
        }

        return ResultCodes.DataConnectionState.normalizeCode(connectionCode);
    }

    /**
     * Looks for isUsingCarrierAggregation by name and maps true or false to the two LTE CA codes.
     * A null result, a missing method or an exception falls through, disables this path for good,
     * and parses toString() instead.
     */
    private static ResultCodes.CarrierAggregation readCarrierAggregation(ServiceState ss) {
        if (caReflectionEnabled) {
            try {
                for (Method m : serviceStateMethods) {
                    if (m.getName().equals("isUsingCarrierAggregation")) {
                        m.setAccessible(true);
                        Boolean value = (Boolean) m.invoke(ss);

                        if (value != null) {
                            if (value) {
                                return ResultCodes.CarrierAggregation.USING_LTE_CA;
                            } else {
                                return ResultCodes.CarrierAggregation.NOT_USING_LTE_CA;
                            }
                        }

                        break;
                    }
                }
            } catch (Exception ex) {
                SdkRegistry.log(LogLevel.ERROR.lowCode, "SS", "Ex while retrieving CA.", ex);
            }
        }

        // Reached only when reflection produced no value, so later calls skip reflection entirely.
        caReflectionEnabled = false;
        return parseCarrierAggregation(ss.toString());
    }

    /**
     * Instance method because the Parcel fallback needs this snapshot's cellBandwidths length;
     * reflection on getNrFrequencyRange is tried first while enabled, and its int is mapped by
     * toNrFrequencyRange.
     */
    private ResultCodes.NrFrequencyRange readNrFrequencyRange(ServiceState ss) {
        if (nrFrequencyReflectionEnabled) {
            try {
                for (Method m : serviceStateMethods) {
                    if (m.getName().equals("getNrFrequencyRange")) {
                        m.setAccessible(true);
                        Integer value = (Integer) m.invoke(ss);

                        if (value != null) {
                            return toNrFrequencyRange(value);
                        }

                        break;
                    }
                }
            } catch (Exception ex) {
                SdkRegistry.log(LogLevel.ERROR.lowCode, "SS", "Ex while retrieving n state.", ex);
            }
        }

        nrFrequencyReflectionEnabled = false;

        // From API 31 the value is taken from the Parcel; below that, from the
        // "mNrFrequencyRange=" text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return readNrFrequencyFromParcel(ss, cellBandwidths.length);
        }

        return parseNrFrequencyRange(ss.toString());
    }

    /**
     * Used by the constructor and callable from outside with recalculateMethods true, which
     * refreshes the shared method cache from the given ServiceState before searching. Any method
     * whose lowercase name contains "getnrstat" is invoked; 0 to 3 map to NONE, RESTRICTED,
     * NOT_RESTRICTED and CONNECTED, and other ints to UNKNOWN.
     */
    static ResultCodes.DataConnectionState readNrStateFromServiceState(ServiceState ss, ResultCodes.DataConnectionState nrStateFromPhoneListener, boolean recalculateMethods) {
        if (nrStateReflectionEnabled) {
            try {
                if (recalculateMethods) {
                    serviceStateMethods = ss.getClass().getDeclaredMethods();
                }
                for (Method m : serviceStateMethods) {
                    if (m.getName().toLowerCase().contains("getnrstat")) { //getNrStatus, getNrState
                        m.setAccessible(true);
                        Integer value = (Integer) m.invoke(ss);

                        if (value != null) {
                            int intValue = value;

                            switch (intValue) {
                                case 0:
                                    return ResultCodes.DataConnectionState.NONE;
                                case 1:
                                    return ResultCodes.DataConnectionState.RESTRICTED;
                                case 2:
                                    return ResultCodes.DataConnectionState.NOT_RESTRICTED;
                                case 3:
                                    return ResultCodes.DataConnectionState.CONNECTED;
                                default:
                                    return ResultCodes.DataConnectionState.UNKNOWN;
                            }
                        }

                        break;
                    }
                }
            } catch (Exception ex) {
                SdkRegistry.log(LogLevel.ERROR.lowCode, "SS", "Ex while retrieving n state.", ex);
            }
        }
        // Reflection did not return a value: the switch stays off for all later calls.
        nrStateReflectionEnabled = false;

        int buildVersion = Build.VERSION.SDK_INT;
        // Up to API 30 the state is parsed from text; on API 30 a parsed UNKNOWN is replaced by
        // the phone listener's value when that listener reported anything. Above API 30 the
        // listener's value is returned as is, even NOT_PERFORMED.
        if (buildVersion <= Build.VERSION_CODES.R) {
            // Up to Android 11 (R) the state is parsed from the service state string
            ResultCodes.DataConnectionState nr = parseNrState(ss.toString());
            if (buildVersion == Build.VERSION_CODES.R && nr == ResultCodes.DataConnectionState.UNKNOWN && nrStateFromPhoneListener != ResultCodes.DataConnectionState.NOT_PERFORMED) {
                return nrStateFromPhoneListener;
            } else {
                return nr;
            }
        } else if (buildVersion > Build.VERSION_CODES.R) {
            return nrStateFromPhoneListener;
        }

        return ResultCodes.DataConnectionState.UNKNOWN;
    }

    /**
     * Invokes any method whose lowercase name contains "getendcstat"; 0 means NOT_AVAILABLE and
     * any positive value AVAILABLE. Null or negative results, a missing method or an exception
     * fall back to parsing toString() and switch reflection off.
     */
    private static ResultCodes.EndcStatus readEndcStatus(ServiceState ss) {
        if (endcReflectionEnabled) {
            try {
                for (Method m : serviceStateMethods) {
                    if (m.getName().toLowerCase().contains("getendcstat")) { // getEndcStatus and getEndcState
                        m.setAccessible(true);
                        Integer value = (Integer) m.invoke(ss);

                        if (value != null && value >= 0) {
                            if (value == 0) {
                                return ResultCodes.EndcStatus.NOT_AVAILABLE;
                            } else {
                                return ResultCodes.EndcStatus.AVAILABLE;
                            }
                        }

                        break;
                    }
                }
            } catch (Exception ex) {
                SdkRegistry.log(LogLevel.ERROR.lowCode, "SS", "Ex while retrieving n state.", ex);
            }
        }

        endcReflectionEnabled = false;
        return parseEndcStatus(ss.toString());
    }

    /**
     * Returns the text of one packet-switched NetworkRegistrationInfo block from a ServiceState
     * string, or the low sentinel string when none matches or parsing throws.
     */
    private static String extractNrRegistrationInfo(String input) {
        String output = SdkConfig.getLowSentinelString();
        try {
            // Matches "NetworkRegistrationInfo", at most one extra character, "{", then text
            // without "/" or "{" containing "domain=PS", up to closing braces followed by "," or
            // "]".
            Pattern pattern = Pattern.compile("(NetworkRegistrationInfo.?\\{[^/\\{]*?domain=PS[^/]*?\\}+?)[,\\]]", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(input);

            if (matcher.find()) {
                //get at least one match
                output = matcher.group(1); //we return this if no other are found

                // The first match is kept unconditionally; a later match replaces it only if its
                // registrationState is exactly HOME or ROAMING, so the last such match wins.
                while (matcher.find()) {
                    //see if there are more
                    String current = matcher.group(1);

                    Matcher registrationMatcher = Pattern.compile("registrationState=(\\w+)", Pattern.CASE_INSENSITIVE).matcher(current);
                    if (registrationMatcher.find()) {
                        if (registrationMatcher.group(1).equals("HOME") || registrationMatcher.group(1).equals("ROAMING")) {
                            //if we found current, it takes precedence
                            output = current;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUServiceS", "Exception during parsing NRI.", ex);
        }
        return output;
    }

    /**
     * Tries three text forms in order: "EndcStatus=<word> ", then "endcAvailable = <word>" and
     * "endcAvailable=<word> " after "domain=PS". The first form that matches decides the result;
     * no match or an exception gives UNKNOWN.
     */
    private static ResultCodes.EndcStatus parseEndcStatus(String input) {
        if (input != null) {
            try {
                Matcher m = Pattern.compile("[^/]*?EndcStatus=(\\w+)\\s", Pattern.CASE_INSENSITIVE).matcher(input);
                // find(0) resets the matcher and searches from the start, so each check and the
                // final read all begin at the first character.
                if (!m.find(0)) {
                    m = Pattern.compile("domain=PS[^/]*?endcAvailable\\s=\\s(\\w+)", Pattern.CASE_INSENSITIVE).matcher(input);
                }
                if (!m.find(0)) {
                    m = Pattern.compile("domain=PS[^/]*?endcAvailable=(\\w+)\\s", Pattern.CASE_INSENSITIVE).matcher(input);
                }

                if (m.find(0)) {
                    String temp = m.group(1);
                    if (temp != null) {
                        // The comparison is exact: "1" or "true" gives AVAILABLE, while any other
                        // word, such as "false" or "0", gives NOT_AVAILABLE.
                        boolean condition = temp.equals("1") || temp.equals("true");

                        if (condition) {
                            return ResultCodes.EndcStatus.AVAILABLE;
                        } else {
                            return ResultCodes.EndcStatus.NOT_AVAILABLE;
                        }
                    }
                }
            } catch (Exception ex) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TUServiceS", "Exception during parsing en-dc.", ex);
            }
        }

        return ResultCodes.EndcStatus.UNKNOWN;
    }

    /**
     * Reads the first "UsingCarrierAggregation=<word>" in the ServiceState string; with no match
     * or an exception it returns UNKNOWN.
     */
    private static ResultCodes.CarrierAggregation parseCarrierAggregation(String input) {
        if (input != null) {
            try {
                Matcher m = Pattern.compile("[^/]*?UsingCarrierAggregation=(\\w+)", Pattern.CASE_INSENSITIVE).matcher(input);

                if (m.find(0)) {
                    String temp = m.group(1);

                    if (temp != null) {
                        // Boolean.parseBoolean ignores case, so "true" or "TRUE" gives
                        // USING_LTE_CA and any other word NOT_USING_LTE_CA.
                        if (Boolean.parseBoolean(temp)) {
                            return ResultCodes.CarrierAggregation.USING_LTE_CA;
                        } else {
                            return ResultCodes.CarrierAggregation.NOT_USING_LTE_CA;
                        }
                    }
                }

            } catch (Exception ex) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TUServiceS", "Exception during parsing NrFreq.", ex);
            }
        }

        return ResultCodes.CarrierAggregation.UNKNOWN;
    }

    /**
     * Takes a single digit, optionally negative, after "mNrFrequencyRange="; for example
     * "mNrFrequencyRange=3" gives HIGH and "=-1" gives UNKNOWN through toNrFrequencyRange.
     */
    private static ResultCodes.NrFrequencyRange parseNrFrequencyRange(String input) {
        if (input != null) {
            try {
                Matcher m = Pattern.compile("mNrFrequencyRange=(-?[0-9])", Pattern.CASE_INSENSITIVE).matcher(input);
                if (m.find(0)) { //this means mNrFrequencyRange was found (ss to string), now we get the value
                    String temp = m.group(1);
                    if (temp != null) {
                        return toNrFrequencyRange(Integer.parseInt(temp));
                    }
                }

            } catch (Exception ex) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TUServiceS", "Exception during parsing NrFreq.", ex);
            }
        }

        return ResultCodes.NrFrequencyRange.UNKNOWN;
    }

    /**
     * Serializes the ServiceState and skips its leading values in written order to reach the int
     * after the cell bandwidth array. len must equal the stored array length, because
     * Parcel.readIntArray throws when the given array's size differs; that throw is caught and
     * UNKNOWN is returned.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private static ResultCodes.NrFrequencyRange readNrFrequencyFromParcel(ServiceState ss, int len) {
        int value = ResultCodes.NrFrequencyRange.UNKNOWN.getCode();
        if (ss == null) {
            return ResultCodes.NrFrequencyRange.UNKNOWN;
        }

        Parcel ssParcelable = Parcel.obtain();
        try {
            ss.writeToParcel(ssParcelable, 1);
            ssParcelable.setDataPosition(0);
            ssParcelable.readInt();
            ssParcelable.readInt();
            ssParcelable.readString();
            ssParcelable.readString();
            ssParcelable.readString();
            ssParcelable.readInt();
            ssParcelable.readInt();
            ssParcelable.readInt();
            ssParcelable.readInt();
            ssParcelable.readInt();

            ssParcelable.readInt();
            ssParcelable.readInt();
            ssParcelable.readInt();
            ssParcelable.readInt();
            ssParcelable.readInt();
            ssParcelable.readList(new ArrayList<>(), NetworkRegistrationInfo.class.getClassLoader());
            ssParcelable.readInt();
            // Sized from cellBandwidths, so this snapshot's bandwidths must already be read from
            // the same ServiceState.
            ssParcelable.readIntArray(new int[len]);
            value = ssParcelable.readInt(); //this is the value we want to read

        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUServiceS", "Exception during NrFreq from parcelable. ", e);
        } finally {
            ssParcelable.recycle();
        }

        // If any read failed, value still holds the UNKNOWN code and the UNKNOWN constant is
        // returned directly.
        if (value != ResultCodes.NrFrequencyRange.UNKNOWN.getCode()) {
            return toNrFrequencyRange(value);
        }

        return ResultCodes.NrFrequencyRange.UNKNOWN;
    }

    /**
     * Maps 1 to 4 to LOW, MID, HIGH and MMWAVE; zero, negatives and anything larger become
     * UNKNOWN.
     */
    private static ResultCodes.NrFrequencyRange toNrFrequencyRange(int val) {
        switch (val) {
            case 1:
                return ResultCodes.NrFrequencyRange.LOW;
            case 2:
                return ResultCodes.NrFrequencyRange.MID;
            case 3:
                return ResultCodes.NrFrequencyRange.HIGH;
            case 4:
                return ResultCodes.NrFrequencyRange.MMWAVE;
            default:
                return ResultCodes.NrFrequencyRange.UNKNOWN;
        }
    }

    /**
     * Scans every "domain=PS ... nrStat<word>=<value>" match in the ServiceState string. Before
     * any result exists the first match is taken as is; after that, a match replaces the result
     * only when its own text shows registrationState HOME or ROAMING and accessNetworkTechnology
     * LTE. No match leaves UNKNOWN.
     */
    private static ResultCodes.DataConnectionState parseNrState(String input) {
        ResultCodes.DataConnectionState result = ResultCodes.DataConnectionState.UNKNOWN;

        if (input != null) {
            try {
                Pattern p = Pattern.compile("domain=PS[^/]*?nrStat\\w+=(\\w+)", Pattern.CASE_INSENSITIVE);
                //regEx (case insensitive) = domain=PS followed by any sequence of characters
                // except a slash followed by nrStat, word characters and =
                // group(1) = the word characters after that =
                Matcher m = p.matcher(input);

                while (m.find()) {
                    ResultCodes.DataConnectionState candidate;

                    // toNrState never returns UNKNOWN for a matched group, so this branch runs for
                    // every match after the first.
                    if (result != ResultCodes.DataConnectionState.UNKNOWN) {
                        //found candidate, is it necessary?
                        Pattern p2 = Pattern.compile("registrationState=(\\w+)", Pattern.CASE_INSENSITIVE);
                        // regEx = letters or digits after registrationState=
                        Matcher m2 = p2.matcher(m.group(0));

                        if (m2.find()) {
                            //what we're looking for is there

                            if (m2.group(1).equals("HOME") || m2.group(1).equals("ROAMING")) {
                                //is the registration state home or roaming?

                                Pattern p3 = Pattern.compile("accessNetworkTechnology=(\\w+)", Pattern.CASE_INSENSITIVE);
                                // regEx (case insensitive) = letters or digits after accessNetworkTechnology=
                                Matcher m3 = p3.matcher(m.group(0));

                                if (m3.find()) {
                                    // what we're looking for is found

                                    if (m3.group(1).equals("LTE")) {
                                        // is that tech LTE?

                                        candidate = toNrState(m.group(1));
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }

                    } else {
                        candidate = toNrState(m.group(1));
                    }
                    // For example, a first match with "nrState=NONE" and a later HOME, LTE match
                    // with "nrState=CONNECTED" end with CONNECTED.
                    result = candidate; //candidate has precedence
                }
            } catch (Exception ex) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "TUServiceS", "Exception during parsing nrState.", ex);
            }

        }
        return result;
    }

    /**
     * Only the three exact uppercase words map to their states; every other non-null string,
     * including "NONE", becomes NONE.
     */
    private static ResultCodes.DataConnectionState toNrState(String state) {
        //input = "NOT_RESTRICTED" or "RESTRICTED" or any other string

        if (state == null) {
            return ResultCodes.DataConnectionState.UNKNOWN;
        }

        switch (state) {
            case "NOT_RESTRICTED":
                return ResultCodes.DataConnectionState.NOT_RESTRICTED;
            case "RESTRICTED":
                return ResultCodes.DataConnectionState.RESTRICTED;
            case "CONNECTED":
                return ResultCodes.DataConnectionState.CONNECTED;
            default:
                return ResultCodes.DataConnectionState.NONE;
        }
    }

    /**
     * The stored check state decides the result: 2 means capable. Probing for the two classes runs
     * only on API 28 while the state is still 0, and its outcome, 2 if both load and 1 otherwise,
     * is stored so later snapshots skip the probe.
     */
    private static boolean checkNrCapable() {
        if (AppConfig.getNrSupportCheckState() == 0 && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                Class.forName("org.codeaurora.internal.NetworkCallbackBase");
                Class.forName("org.codeaurora.internal.NrIconType");
                AppConfig.setNrSupportCheckState(2);
            } catch (Exception ex) {
                AppConfig.setNrSupportCheckState(1);
            }
        }

        return AppConfig.getNrSupportCheckState() == 2;
    }

    /**
     * Falls back to mid sentinel strings and the NOT_PERFORMED manual selection code when no
     * snapshot has cached an operator string yet.
     */
    static String getDisplayStringOrDefault() {
        if (cachedDisplayString == null) {
            return String.format(Locale.ENGLISH, displayFormat, SdkConfig.getMidSentinelString(), SdkConfig.getMidSentinelString(), ResultCodes.ManualSelection.NOT_PERFORMED.getCode(), SdkConfig.getMidSentinelString());
        } else {
            return cachedDisplayString;
        }
    }

    /**
     * Prefers the ExtPhoneManager state only on NR-capable devices when the primary state is NONE,
     * NOT_PERFORMED or UNKNOWN and the secondary state shows an active NR state. For example, a
     * primary of UNKNOWN and a secondary of CONNECTED return the CONNECTED code.
     */
    final int getNrState() {
        boolean useSecondNr = false;
        if (nrCapable) {
            if (nrStatePrimary == ResultCodes.DataConnectionState.NONE || nrStatePrimary == ResultCodes.DataConnectionState.NOT_PERFORMED || nrStatePrimary == ResultCodes.DataConnectionState.UNKNOWN) {
                if (nrStateSecondary == ResultCodes.DataConnectionState.CONNECTED || nrStateSecondary == ResultCodes.DataConnectionState.RESTRICTED ||
                        nrStateSecondary == ResultCodes.DataConnectionState.NOT_RESTRICTED) {
                    useSecondNr = true;
                }
            }
        }

        return useSecondNr ? nrStateSecondary.getCode() : nrStatePrimary.getCode();
    }

    /**
     * Uses the same primary or secondary choice as getNrState.
     */
    final boolean isNrConnected() {
        return getNrState() == ResultCodes.DataConnectionState.CONNECTED.getCode();
    }

    final int getEndcStatusCode() {
        return endcStatus.getCode();
    }

    final int getNrFrequencyRangeCode() {
        return nrFrequencyRange.getCode();
    }

    final int getDuplexModeCode() {
        return duplexMode.getCode();
    }

    final int getCarrierAggregationCode() {
        return carrierAggregation.getCode();
    }

    final String getCellBandwidthsString() {
        // A first entry of Integer.MAX_VALUE is reported as "[<low sentinel>]" instead of the raw
        // array.
        if (cellBandwidths.length > 0 && cellBandwidths[0] == Integer.MAX_VALUE) {
            return String.format(Locale.ENGLISH, "[%d]", SdkConfig.getLowSentinel());
        }

        return UtilityFunctions.intArrayToString(cellBandwidths);
    }

    final int getStateCode() {
        return stateCode;
    }

    final boolean isNrCapable() {
        return nrCapable;
    }

    final int getNrSignalA() {
        return nrSignalA;
    }

    final int getNrSignalB() {
        return nrSignalB;
    }

    final NetworkRegistrationInfo getRegistrationInfo() {
        return registrationInfo;
    }

    /**
     * Returns the full string when the second test status equals the COMPLETED code. Otherwise, on
     * API 31 and above, it returns only the part before the first ";", such as "NRState=3". It
     * returns the full string when the value is still the mid sentinel.
     */
    final String getNrRatString(int secondTestStatus) {
        if (secondTestStatus == TestStatus.COMPLETED.getCode()) {
            return nrRatString;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !nrRatString.equals(SdkConfig.getMidSentinelString())) {
            try {
                String[] nriFields = nrRatString.split(";");
                return nriFields[0];
            } catch (Exception e) {
                SdkRegistry.log(LogLevel.WARNING.lowCode, "NRI String", "Error getting NRI String.", e);
                return nrRatString;
            }
        } else {
            return nrRatString;
        }
    }

    final ServiceState getServiceState() {
        return serviceState;
    }

    /**
     * Gives the low sentinel string when the snapshot was built without a ServiceState.
     */
    final String getServiceStateString() {
        if (serviceState == null) {
            return SdkConfig.getLowSentinelString();
        }
        return serviceState.toString();
    }

    /**
     * Unlike the other reflection readers it has no switch, so each call searches the cached
     * methods again. Values 0, 1 and 2 map to NONE, FREQUENCY_RANGE_1 and FREQUENCY_RANGE_2, and
     * other ints map to UNKNOWN. A missing ServiceState or method cache gives ERROR.
     */
    final int getNrBearerStatusCode() {
        if (serviceState == null || serviceStateMethods == null) {
            return ResultCodes.NrBearerResult.ERROR.getCode();
        }
        try {
            for (Method m : serviceStateMethods) {
                if (m.getName().toLowerCase().contains("getnrbearerstatus")) { // getNrBearerStatus
                    m.setAccessible(true);
                    Integer result = (Integer) m.invoke(serviceState);

                    if (result != null) {
                        switch (result) {
                            case 1:
                                return ResultCodes.NrBearerResult.FREQUENCY_RANGE_1.getCode();
                            case 2:
                                return ResultCodes.NrBearerResult.FREQUENCY_RANGE_2.getCode();
                            case 0:
                                return ResultCodes.NrBearerResult.NONE.getCode();
                            default:
                                return ResultCodes.NrBearerResult.UNKNOWN.getCode();
                        }
                    }

                    break;
                }
            }

        } catch (Exception e) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "SS", "Ex while retrieving Nr Bearer status", e);
        }

        // Reached when no matching method exists, it returns null or it throws.
        return parseNrBearerStatus(serviceState.toString());
    }

    /**
     * Reads a single digit, optionally negative, after "NrBearerStatus=" and maps it like the
     * reflection path. No match or a parse failure gives the ERROR code rather than UNKNOWN.
     */
    private int parseNrBearerStatus(String input) {
        try {
            Matcher m = Pattern.compile("NrBearerStatus=(-?[0-9])", Pattern.CASE_INSENSITIVE).matcher(input);
            if (m.find(0)) {
                String temp = m.group(1);
                if (temp != null) {
                    int result = Integer.parseInt(temp);
                    switch (result) {
                        case 1:
                            return ResultCodes.NrBearerResult.FREQUENCY_RANGE_1.getCode();
                        case 2:
                            return ResultCodes.NrBearerResult.FREQUENCY_RANGE_2.getCode();
                        case 0:
                            return ResultCodes.NrBearerResult.NONE.getCode();
                        default:
                            return ResultCodes.NrBearerResult.UNKNOWN.getCode();
                    }
                }
            }
        } catch (Exception ex) {
            SdkRegistry.log(LogLevel.WARNING.lowCode, "TUServiceS", "Exception during parsing Nr Bearer status.", ex);
        }

        return ResultCodes.NrBearerResult.ERROR.getCode();
    }

}
