/*
 * Persists the SDK's test and collection settings as separate PreferenceStorage entries and reads
 * them back with fixed fallbacks. Almost every method is one half of a setter and getter pair over
 * a single key, with storage reached through AppConfig.getContext(); only saveCollectionConsent
 * uses a context passed by its caller. Three entries hold JSON text that is parsed again on every
 * read: the ping server list, the video test list, which is merged with separately stored default
 * filters, and the dynamic throughput configs, which go through ConfigurationContainer. The class
 * has no fields, so storage is the only state callers share. Each foreground delta getter falls
 * back to the matching general delta getter when its own key is unset.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used to fetch and save different settings from our SDK configuration
 * through PreferenceStorage.
 * <p>
 * Notes: i_test keys are ICMP Monitor config keys, v_test keys are Video Monitor config keys
 */
class AutomationConfig {
    /**
     * Writes under "qos_0", the same key isQosEnabled reads. Both key strings must stay identical.
     * If one is changed, the stored value reads as unset, and the getter silently returns its
     * default.
     */
    static void setQosEnabled(boolean qosEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "qos_0", qosEnabled);
    }

    /**
     * Returns false until some caller has stored a value, so QoS stays off on a fresh install.
     */
    static boolean isQosEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "qos_0", false);
    }

    /**
     * Unlike the QoS flag, this key reads as true when unset. The periodic throughput test
     * therefore counts as enabled before any configuration has been saved.
     */
    static void setPeriodicThroughputTestEnabled(
            boolean periodicThroughputTestEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled()", periodicThroughputTestEnabled);
    }

    static boolean isPeriodicThroughputTestEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicThroughputTestEnabled()", true);
    }

    /**
     * Stores the DlTp post delay exactly as passed, with no range check in this method. Its getter
     * reads the same "tut_test_2" key and returns 0 when nothing has been stored.
     */
    static void setDlTpPostDelay(int timeInSeconds) {
        PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_2", timeInSeconds);
    }

    static int getDlTpPostDelay() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_2", 0);
    }

    /**
     * Stored under "tut_test_3", separate from the DlTp delay. The "tut_test_" keys in this class
     * cover unrelated settings, so a new setting needs an unused suffix to avoid overwriting one
     * of them.
     */
    static void setUlTpPostDelay(int timeInSeconds) {
        PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_3", timeInSeconds);
    }

    static int getUlTpPostDelay() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_3", 0);
    }

    /**
     * Same pattern under "tut_test_4". Its getter returns 0 when the key is unset.
     */
    static void setSrPostDelay(int timeInSeconds) {
        PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_4", timeInSeconds);
    }

    static int getSrPostDelay() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_4", 0);
    }

    /**
     * The getter below falls back to 300 when nothing is stored. The stored value is whatever the
     * caller passes, including zero or negative numbers.
     */
    static void setPeriodicThroughputFrequency(int frequencyInSeconds) {
        PreferenceStorage.putInt(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency()", frequencyInSeconds);
    }

    static int getPeriodicThroughputFrequency() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicThroughputFrequency()", 300);
    }

    /**
     * Stored under "tut_test_1"; the getter defaults to 0. The server response test keeps its own
     * factor under "tut_test_0", so the two factors never share a value.
     */
    static void setPeriodicThroughputTestRandomizationFactor(int factor) {
        PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_1", factor);
    }

    static int getPeriodicThroughputTestRandomizationFactor() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_1", 0);
    }

    /**
     * Paired with isPeriodicServerResponseTestEnabled, which treats an unset key as true, the same
     * default as the periodic throughput flag.
     */
    static void setPeriodicServerResponseTestEnabled(
            boolean isPeriodicServerResponseTestEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled()", isPeriodicServerResponseTestEnabled);
    }

    static boolean isPeriodicServerResponseTestEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicServerResponseTestEnabled()", true);
    }

    /**
     * The getter falls back to 60 when unset, a smaller default than the 300 used for the
     * throughput frequency.
     */
    static void setServerResponseTestFrequency(int frequencyInSeconds) {
        PreferenceStorage.putInt(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency()", frequencyInSeconds);
    }

    static int getServerResponseTestFrequency() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getServerResponseTestFrequency()", 60);
    }

    /**
     * Written under "tut_test_0". The getter returns 0 when unset.
     */
    static void setPeriodicServerResponseTestRandomizationFactor(int factor) {
        PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_0", factor);
    }

    static int getPeriodicServerResponseTestRandomizationFactor() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_0", 0);
    }

    /**
     * Periodic export reads as enabled (true) until a false is stored.
     */
    static void setPeriodicExportEnabled(boolean periodicExportEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled()", periodicExportEnabled);
    }

    static boolean isPeriodicExportEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isPeriodicExportEnabled()", true);
    }

    /**
     * The getter's fallback is 1440. This method adds no unit conversion or validation.
     */
    static void setPeriodicExportTimerFrequency(int periodicExportTimerFrequency) {
        PreferenceStorage.putInt(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency()", periodicExportTimerFrequency);
    }

    static int getPeriodicExportTimerFrequency() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getPeriodicExportTimerFrequency()", 1440);
    }

    /**
     * The fallback for this flag, and for the two below, is an SdkConfig field read on each call.
     * Changing that field only affects devices where nothing has been stored yet.
     */
    static void setExportingOnCellular(boolean exportingOnCellular) {
        PreferenceStorage.putBoolean(AppConfig.getContext(),
                "TNAT_SDK_AutomationConfiguration.isExportingOnCellular()", exportingOnCellular);
    }

    static boolean isExportingOnCellular() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnCellular()", SdkConfig.defaultExportOnCellular);
    }

    /**
     * Takes a boxed Boolean, unlike most setters here, and passes it straight to
     * PreferenceStorage.putBoolean.
     */
    static void setExportingOnWifi(Boolean isExportingOnWifi) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnWifi()", isExportingOnWifi);
    }

    static boolean isExportingOnWifi() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingOnWifi()", SdkConfig.defaultExportOnWifi);
    }

    static void setExportingLogsWithData(Boolean isExportingLogsWithData) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingLogsWithData()", isExportingLogsWithData);
    }

    /**
     * Falls back to SdkConfig.cachedFlag, a field of that name, when the key is unset.
     */
    static boolean isExportingLogsWithData() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isExportingLogsWithData()", SdkConfig.cachedFlag);
    }

    /**
     * The stored int is used as an index into CollectionConsent.values(). An unset key yields
     * UNKNOWN.ordinal(), which is 0, so the result is UNKNOWN.
     */
    static CollectionConsent getCollectionConsent() {
        int i = PreferenceStorage.getIntOrDefault(AppConfig.getContext(),
                "TNAT_SDK_AutomationConfiguration.wasCollectionConsentGiven", CollectionConsent.UNKNOWN.ordinal());
        // Worked example: saveCollectionConsent(context, true) stores YES.ordinal(), which is 2,
        // and values()[2] gives YES. A stored number outside 0 to 2 makes this array access throw
        // ArrayIndexOutOfBoundsException.
        return CollectionConsent.values()[i];
    }

    /**
     * Writes with the given context, unlike the other setters. The choice is stored first and then
     * passed to ConnectivityReceiver, and the stored value is returned.
     */
    static CollectionConsent saveCollectionConsent(Context context, boolean collectionConsentGiven) {
        // A boolean maps only to YES or NO, so this method never writes UNKNOWN.
        CollectionConsent collectionConsent = collectionConsentGiven ? CollectionConsent.YES :
                CollectionConsent.NO;

        PreferenceStorage.putInt(context, "TNAT_SDK_AutomationConfiguration.wasCollectionConsentGiven", collectionConsent.ordinal());
        ConnectivityReceiver.setUserConsent(collectionConsentGiven);

        // Hands back the value just computed instead of reading it back from storage.
        return collectionConsent;
    }

    /**
     * Wi-Fi scan collection reads as off (false) when unset.
     */
    static void setCollectingWifiScans(boolean isCollectingScans) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isCollectingWifiScans()", isCollectingScans);
    }

    static boolean isCollectingWifiScans() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isCollectingWifiScans()", false);
    }

    /**
     * Stored under "tut_test_9"; unset reads as false, meaning background collection is not
     * disabled by default.
     */
    static void setBackgroundCollectionDisabled(boolean turnOffBackgroundCollection) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "tut_test_9", turnOffBackgroundCollection);
    }

    static boolean isBackgroundCollectionDisabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "tut_test_9", false);
    }

    static void setUploadThroughputUrlSuffixRange(int tutTest10) {
        PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_10", tutTest10);
    }

    /**
     * The default comes from a method call, SdkConfig.getDefaultRetryCount(), evaluated on each
     * read that finds the key unset.
     */
    static int getUploadThroughputUrlSuffixRange() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_10", SdkConfig.getDefaultRetryCount());
    }

    /**
     * This flag ("TNAT_SDK_AutomationConfiguration.scInfo", default true) is separate from the sci
     * flag ("sci_0", default false). Setting one does not change the other.
     */
    static void setScInfoEnabled(boolean scInfoEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.scInfo", scInfoEnabled);
    }

    static boolean isScInfoEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.scInfo", true);
    }

    static void setSciEnabled(boolean sciEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "sci_0", sciEnabled);
    }

    static boolean isSciEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "sci_0", false);
    }

    /**
     * A long, stored with putLong. getSciDelta must keep reading it with getLongOrDefault so the
     * stored type matches. It returns 0 when unset.
     */
    static void setSciDelta(long sciDelta) {
        PreferenceStorage.putLong(AppConfig.getContext(), "sci_1", sciDelta);
    }

    static long getSciDelta() {
        return PreferenceStorage.getLongOrDefault(AppConfig.getContext(), "sci_1", 0L);
    }

    /**
     * Unset reads as false.
     */
    static void setSciCollectOnlyRegisteredCells(boolean sciCollectOnlyRegisteredCells) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "sci_2", sciCollectOnlyRegisteredCells);
    }

    static boolean isSciCollectOnlyRegisteredCells() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "sci_2", false);
    }

    /**
     * Unset reads as true. This is the only one of the "sci_" booleans that defaults to true.
     */
    static void setSciAllowNullCellIdentifierInserts(boolean sciAllowNullCellIdentifierInserts) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "sci_3", sciAllowNullCellIdentifierInserts);
    }

    static boolean isSciAllowNullCellIdentifierInserts() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "sci_3", true);
    }

    /**
     * No method of this class writes this key. Within this class the result is
     * SdkConfig.dynamicConfigurationEnabledDefault unless a value is already stored.
     */
    static boolean isDynamicConfigurationEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isDynamicConfigurationEnabled()", SdkConfig.dynamicConfigurationEnabledDefault);
    }

    /**
     * The getter falls back to SdkConfig.defaultPassiveModeEnabled.
     */
    static void setPassiveModeEnabled(boolean passiveModeEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled()", passiveModeEnabled);
    }

    static boolean isPassiveModeEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isPassiveModeEnabled()", SdkConfig.defaultPassiveModeEnabled);
    }

    /**
     * The getter falls back to SdkConfig.defaultQosTestOnLocationChange. The connectivity-change
     * flag below instead defaults to the literal true.
     */
    static void setQoSTestOnLocationChange(boolean isQoSTestOnLocationChangeEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange()", isQoSTestOnLocationChangeEnabled);
    }

    static boolean isQoSTestOnLocationChange() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnLocationChange()", SdkConfig.defaultQosTestOnLocationChange);
    }

    static void setQoSTestOnConnectivityChange(boolean qoSTestOnConnectivityChangeEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled()", qoSTestOnConnectivityChangeEnabled);
    }

    static boolean isQoSTestOnConnectivityChange() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isQoSTestOnConnectivityChangeEnabled()", true);
    }

    /**
     * Server response over cellular and over Wi-Fi are two separate keys. Both read as false when
     * unset.
     */
    static void setServerResponseTestOverCellular(boolean isServerResponseTestAllowedOverCellular) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled()", isServerResponseTestAllowedOverCellular);
    }

    static boolean isServerResponseTestOverCellular() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isServerResponseTestOverCellularEnabled()", false);
    }

    /**
     * Whatever its parameter is called, this writes the throughput-over-cellular key that
     * isThroughputOverCellular reads.
     */
    static void setThroughputOverCellular(boolean periodicServerResponseTestAllowedOverCellular) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled()", periodicServerResponseTestAllowedOverCellular);
    }

    static boolean isThroughputOverCellular() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isThroughputOverCellularEnabled()", false);
    }

    /**
     * Likewise writes the throughput-over-Wi-Fi key read by isThroughputOverWifi. Unset reads as
     * false.
     */
    static void setThroughputOverWifi(boolean periodicServerResponseTestAllowedOverWifi) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isThroughputOverWifiEnabled()", periodicServerResponseTestAllowedOverWifi);
    }

    static boolean isThroughputOverWifi() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isThroughputOverWifiEnabled()", false);
    }

    static void setServerResponseTestOverWifi(boolean isServerResponseTestAllowedOverWifi) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isServerResponseTestOverWifiEnabled()", isServerResponseTestAllowedOverWifi);
    }

    static boolean isServerResponseTestOverWifi() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.isServerResponseTestOverWifiEnabled()", false);
    }

    /**
     * The Dltp and Ultp diagnostic flags use keys "qos_2" and "qos_3". Both read as false when
     * unset.
     */
    static void setDltpDiagnosticEnabled(boolean enabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "qos_2", enabled);
    }

    static boolean isDltpDiagnosticEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "qos_2", false);
    }

    static void setUltpDiagnosticEnabled(boolean enabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "qos_3", enabled);
    }

    static boolean isUltpDiagnosticEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "qos_3", false);
    }
    /**
     * Stored as a long. The getter falls back to the SdkConfig field named lastPingTime.
     */
    static void setMinPassiveTestDelta(long minPassiveTestDeltaIn) {
        PreferenceStorage.putLong(AppConfig.getContext(),
                "TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta()", minPassiveTestDeltaIn);
    }
    static long getMinPassiveTestDelta() {
        return PreferenceStorage.getLongOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getMinPassiveTestDelta()", SdkConfig.lastPingTime);
    }
    /**
     * Stored as a long. The getter falls back to SdkConfig.lastTestTime.
     */
    static void setMinResponseTestDelta(long minResponseTestDeltaIn) {
        PreferenceStorage.putLong(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta()", minResponseTestDeltaIn);
    }
    static long getMinResponseTestDelta() {
        return PreferenceStorage.getLongOrDefault(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getMinResponseTestDelta()", SdkConfig.lastTestTime);
    }
    /**
     * The cellular and Wi-Fi throughput deltas use separate keys ("tut_test_5" and "tut_test_6"),
     * but both fall back to the same SdkConfig.sampleCount.
     */
    static void setMinCellularThroughputTestDelta(int delta) {
        PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_5", delta);
    }
    static int getMinCellularThroughputTestDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_5", SdkConfig.sampleCount);
    }
    static void setMinWiFiThroughputTestDelta(int delta) {
        PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_6", delta);
    }
    static int getMinWiFiThroughputTestDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_6", SdkConfig.sampleCount);
    }
    /**
     * Stored under "qos_1". getForegroundConnectivityQoSDelta uses this getter as its own
     * fallback.
     */
    static void setConnectivityQoSTestDelta(int delta) {
        PreferenceStorage.putInt(AppConfig.getContext(), "qos_1", delta);
    }
    static int getConnectivityQoSTestDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "qos_1", SdkConfig.batchCount);
    }
    /**
     * Stored through putStringList and read back with getStringList under the same key. The
     * fallback is the SdkConfig list field serverUrls.
     */
    static void setSsidTestFilter(ArrayList<String> ssidTestFilter) {
        PreferenceStorage.putStringList(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getSSIDTestFilter()", ssidTestFilter);
    }
    static ArrayList<String> getSsidTestFilter() {
        return PreferenceStorage.getStringList(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getSSIDTestFilter()", SdkConfig.serverUrls);
    }
    /**
     * The MCCMNC filter falls back to SdkConfig.dnsNames when unset.
     */
    static void setMccmncTestFilter(ArrayList<String> mccmncTestFilter) {
        PreferenceStorage.putStringList(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getMCCMNCTestFilter()", mccmncTestFilter);
    }
    static ArrayList<String> getMccmncTestFilter() {
        return PreferenceStorage.getStringList(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getMCCMNCTestFilter()", SdkConfig.dnsNames);
    }
    /**
     * The MCC country filter falls back to SdkConfig.ipAddresses. getVideoTests uses the same
     * field as the fallback for its own MCC filter key.
     */
    static void setMccCountryTestFilter(ArrayList<String> mccCountryTestFilter) {
        PreferenceStorage.putStringList(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getMCCCountryTestFilter()", mccCountryTestFilter);
    }
    static ArrayList<String> getMccCountryTestFilter() {
        return PreferenceStorage.getStringList(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getMCCCountryTestFilter()", SdkConfig.ipAddresses);

    }
    /**
     * Stores the list's toString() text rather than using putStringList. For example, a list of
     * "1" and "2" is stored as "[1, 2]".
     */
    static void setNetworkTypeFilter(ArrayList<String> networkTypeFilter) {
        PreferenceStorage.putString(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.nTYpe", networkTypeFilter.toString());
    }
    /**
     * Reads the key as a string list, then converts it with UtilityFunctions.stringListToIntList.
     * The fallback is SdkConfig.pendingNames.
     */
    static ArrayList<Integer> getNetworkTypeFilter() {
        return UtilityFunctions.stringListToIntList(PreferenceStorage.getStringList(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.nTYpe", SdkConfig.pendingNames));
    }
    /**
     * Each element is a Double array, handled by PreferenceStorage's double-array methods. The
     * getter falls back to SdkConfig.measurements.
     */
    static void setLocationFilter(ArrayList<Double[]> locationArr) {
        PreferenceStorage.putDoubleArrays(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getLocationFilter()", locationArr);
    }
    static ArrayList<Double[]> getLocationFilter() {
        return PreferenceStorage.getDoubleArrays(AppConfig.getContext(), "TNAT_SDK_AutomationConfiguration.getLocationFilter()", SdkConfig.measurements);
    }

    /**
     * ------ > ICMP Monitor Config < ------
     */
    static boolean isIcmpTestEnabled() {
        // Unlike the traceroute flag below, ICMP testing reads as enabled (true) when unset.
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "i_test1", true);
    }

    static void setIcmpTestEnabled(boolean isEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "i_test1", isEnabled);
    }

    static boolean isTracerouteEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "i_test9", false);
    }

    static void setTracerouteEnabled(boolean isEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "i_test9", isEnabled);
    }

    static String getServerUrl() {
        return PreferenceStorage.getString(AppConfig.getContext(), "i_test2", "www.google.com");
    }

    static void setServerUrl(String serverUrl) {
        PreferenceStorage.putString(AppConfig.getContext(), "i_test2", serverUrl);
    }

    /**
     * The count defaults to 5 and the size to 56. Both are stored as given.
     */
    static int getTestCount() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test3", 5);
    }

    static void setTestCount(int testCount) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test3", testCount);
    }

    static int getTestSize() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test4", 56);
    }

    static void setTestSize(int testSize) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test4", testSize);
    }

    /**
     * Stored as a long, not an int, so the getter and setter must keep using the long methods. The
     * default is 10.
     */
    static long getTimeoutSeconds() {
        return PreferenceStorage.getLongOrDefault(AppConfig.getContext(), "i_test8", 10L);
    }

    static void setTimeoutSeconds(long timeoutSeconds) {
        PreferenceStorage.putLong(AppConfig.getContext(), "i_test8", timeoutSeconds);
    }

    /**
     * Stored under "i_test5_1". The default is 1000.
     */
    static int getIntervalMs() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test5_1", 1000);
    }

    static void setIntervalMs(int intervalMs) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test5_1", intervalMs);
    }

    /**
     * The default is the empty string, never null, so callers can test length() without a null
     * check.
     */
    static String getExtraOption() {
        return PreferenceStorage.getString(AppConfig.getContext(), "i_test6", "");
    }

    static void setExtraOption(String extraOption) {
        PreferenceStorage.putString(AppConfig.getContext(), "i_test6", extraOption);
    }

    /**
     * The traceroute timeouts use three keys: "i_test10" (default 5), "i_test13" (default 60) and
     * "i_test12" (default 200).
     */
    static int getTracerouteNodeTimeout() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test10", 5);
    }

    static void setTracerouteNodeTimeout(int tracerouteNodeTimeout) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test10", tracerouteNodeTimeout);
    }

    static int getTracerouteTestTimeout() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test13", 60);
    }

    static void setTracerouteTestTimeout(int tracerouteTestTimeout) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test13", tracerouteTestTimeout);
    }

    static int getTracerouteProbeTimeoutMs() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test12", 200);
    }

    static void setTracerouteProbeTimeoutMs(int tracerouteProbeTimeoutMs) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test12", tracerouteProbeTimeoutMs);
    }

    /**
     * The hop and packet settings default to 30 maximum hops and 3 packets.
     */
    static int getMaxHopCount() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test11", 30);
    }

    static void setMaxHopCount(int maxHopCount) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test11", maxHopCount);
    }

    static int getPacketCount() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test14", 3);
    }

    static void setPacketCount(int packetCount) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test14", packetCount);
    }

    /**
     * The first hop and the first Wi-Fi hop are stored separately. Both default to 1.
     */
    static int getFirstHop() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test16", 1);
    }

    static void setFirstHop(int firstHop) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test16", firstHop);
    }

    static int getFirstWiFiHop() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test17", 1);
    }

    static void setFirstWiFiHop(int firstWiFiHop) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test17", firstWiFiHop);
    }

    /**
     * The masks are plain strings with no format check. By default the IPv4 mask is a dotted quad
     * and the IPv6 mask is in slash-prefix form.
     */
    static String getIpv4Mask() {
        return PreferenceStorage.getString(AppConfig.getContext(), "i_test18", "255.255.255.255");
    }

    static void setIpv4Mask(String ipv4Mask) {
        PreferenceStorage.putString(AppConfig.getContext(), "i_test18", ipv4Mask);
    }

    static String getIpv6Mask() {
        return PreferenceStorage.getString(AppConfig.getContext(), "i_test19", "/128");
    }

    static void setIpv6Mask(String ipv6Mask) {
        PreferenceStorage.putString(AppConfig.getContext(), "i_test19", ipv6Mask);
    }

    /**
     * Defaults to 0 when unset.
     */
    static int getIpMaskHopCount() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "i_test20", 0);
    }

    static void setIpMaskHopCount(int hopCount) {
        PreferenceStorage.putInt(AppConfig.getContext(), "i_test20", hopCount);
    }

    /**
     * Stores raw JSON text. getPingServers parses it on every read, expecting an array of objects
     * that each may carry "icmpTestUrl".
     */
    static void setPingServers(String pingServersJSONArray) {
        PreferenceStorage.putString(AppConfig.getContext(), "i_test7", pingServersJSONArray);
    }

    static List<String> getPingServers() {
        // The empty-string default lets the length check below skip parsing when nothing has been
        // stored.
        String jsonArray = PreferenceStorage.getString(AppConfig.getContext(), "i_test7", "");

        if (jsonArray.length() != 0) {
            try {
                // Any parse error, including an array element that is not an object, throws to the
                // catch below. The result is then an empty list, not a partial one.
                JSONArray pingServersArray = new JSONArray(jsonArray);
                return parseIcmpServerList(pingServersArray);
            } catch (Exception ex) {
                /*
                    Errors while reading the stored config are logged and an empty list is returned instead
                 */
                Logger.error("TNAT_SDK_AutomationConfiguration", "Error retrieving icmp server list.", ex);
            }
        }

        // Reached when nothing was stored or when parsing failed. Callers always get a non-null
        // list.
        return new ArrayList<>();
    }

    /**
     * Collects each entry's "icmpTestUrl" in array order. For example,
     * [{"icmpTestUrl":"a"},{"x":1}] yields ["a"], because the second object has no URL and is
     * skipped.
     */
    private static List<String> parseIcmpServerList(JSONArray icmpTests) throws Exception {
        List<String> serverList = new ArrayList<>();
        for (int i = 0; i < icmpTests.length(); i++) {
            JSONObject icmpTestJSONObject = icmpTests.getJSONObject(i);

            if (icmpTestJSONObject == null || !icmpTestJSONObject.has("icmpTestUrl")) { // check for url
                continue;
            }

            serverList.add(icmpTestJSONObject.getString("icmpTestUrl"));
        }

        return serverList;
    }

    /**
     * ------ > Video Monitor Config < ------
     */
    static boolean isVideoTestOnConnectivityChange() {
        // All three video trigger flags ("v_test2", "v_test3", "v_test4") read as false when
        // unset.
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "v_test2", false);
    }

    static void setVideoTestOnConnectivityChange(boolean isEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "v_test2", isEnabled);
    }

    static boolean isVideoTestOverWifi() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "v_test3", false);
    }

    static void setVideoTestOverWifi(boolean isEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "v_test3", isEnabled);
    }

    static boolean isVideoTestOverCellular() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "v_test4", false);
    }

    static void setVideoTestOverCellular(boolean isEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "v_test4", isEnabled);
    }

    /**
     * Periodic video testing reads as off (false) when unset. Its frequency defaults to 86400.
     */
    static boolean isPeriodicVideoTestEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "v_test12", false);
    }

    static void setPeriodicVideoTestEnabled(boolean isEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "v_test12", isEnabled);
    }

    static int getPeriodicVideoTestFrequency() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "v_test13", 86400);
    }

    static void setPeriodicVideoTestFrequency(int videoScheduledFilteringFrequency) {
        PreferenceStorage.putInt(AppConfig.getContext(), "v_test13", videoScheduledFilteringFrequency);
    }

    /**
     * The video Wi-Fi and cellular deltas are stored under "tut_test_8" and "tut_test_7", in the
     * same "tut_test_" key family as the throughput settings. Both default to 86400.
     */
    static void setMinVideoWiFiTestDelta(int delta) {PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_8", delta);}

    static int getMinVideoWiFiTestDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_8", 86400);
    }

    static void setMinVideoCellularTestDelta(int delta) {PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_7", delta);}

    static int getMinVideoCellularTestDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_7", 86400);
    }

    /**
     * Stored under "v_test15". getForegroundConnectivityVideoDelta uses this value, default 0, as
     * its fallback.
     */
    static void setConnectivityVideoTestDelta(int delta) {
        PreferenceStorage.putInt(AppConfig.getContext(), "v_test15", delta);
    }

    static int getConnectivityVideoTestDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "v_test15", 0);
    }

    /**
     * No getter here reads "v_test14" directly. getVideoTests reads it with a default of 10 and
     * passes it into every VideoTestConfig it builds.
     */
    static void setVideoStreamErrorLimit(int streamErrorLimit) {
        PreferenceStorage.putInt(AppConfig.getContext(), "v_test14", streamErrorLimit);
    }

    /**
     * Stores raw JSON. getVideoTests parses it together with the default filters stored under
     * "v_test7" to "v_test11".
     */
    static void setVideoTestsJson(String videoTestsJSON) {
        PreferenceStorage.putString(AppConfig.getContext(), "v_test6", videoTestsJSON);
    }

    static List<VideoTestConfig> getVideoTests() {
        // SdkConfig.hosts serves three purposes: its toString() is the fallback text when the key
        // is unset, and the list itself is returned when the stored array is empty and when
        // parsing fails.
        List<VideoTestConfig> defaultVideoTests = SdkConfig.hosts;
        String videoTestJSON = PreferenceStorage.getString(AppConfig.getContext(), "v_test6", defaultVideoTests.toString());
        try {
            JSONArray jsonArray = new JSONArray(videoTestJSON);
            // An empty array returns the defaults without reading the five filter keys or the
            // stream error limit.
            if (jsonArray.length() == 0) {
                return defaultVideoTests;
            }
            // These stored filters are only fallbacks. parseVideoTests uses a test's own filter
            // when its JSON object carries one.
            ArrayList<String> defaultVideoMccTestFilter = PreferenceStorage.getStringList(AppConfig.getContext(), "v_test10", SdkConfig.ipAddresses);

            ArrayList<String> defaultVideoMccmncTestFilter = PreferenceStorage.getStringList(AppConfig.getContext(), "v_test9", SdkConfig.dnsNames);

            ArrayList<String> defaultVideoSsidTestFilter = PreferenceStorage.getStringList(AppConfig.getContext(), "v_test8", SdkConfig.serverUrls);

            ArrayList<Integer> defaultVideoNetworkTypeFilter = UtilityFunctions.stringListToIntList(PreferenceStorage.getStringList(AppConfig.getContext(), "v_test11", SdkConfig.pendingNames));

            ArrayList<Double[]> defaultVideoTestLocationFilter = PreferenceStorage.getDoubleArrays(AppConfig.getContext(), "v_test7", SdkConfig.samples);

            // Read once per call and shared by every parsed test, so all of them get the same
            // limit.
            int streamErrorLimit = PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "v_test14", 10);

            return parseVideoTests(jsonArray, defaultVideoMccTestFilter, defaultVideoMccmncTestFilter, defaultVideoSsidTestFilter, defaultVideoNetworkTypeFilter, defaultVideoTestLocationFilter, streamErrorLimit);
        } catch (Exception ex) {
            /*
                Errors while reading the stored config are logged and the default video tests are returned instead
             */
            Logger.error("TNAT_SDK_AutomationConfiguration", "Error retrieving video tests.", ex);
        }

        // Reached only after an exception. Parsing is all or nothing: tests built before the
        // failure are discarded.
        return SdkConfig.hosts;
    }

    /**
     * Builds one VideoTestConfig per valid entry, in array order. Entries that lack required
     * fields are skipped, not rejected. getJSONObject throws if an element is not an object, which
     * ends the whole parse.
     */
    private static List<VideoTestConfig> parseVideoTests(JSONArray videoTestsIn, ArrayList<String> defaultVideoMccTestFilter,
        ArrayList<String> defaultVideoMccmncTestFilter, ArrayList<String> defaultVideoSsidTestFilter,
        ArrayList<Integer> defaultVideoNetworkTypeFilter, ArrayList<Double[]> defaultVideoTestLocationFilter,
        int streamErrorLimit) throws Exception {
        // These five filter variables are assigned on every pass through both branches below, so a
        // filter never carries over from one test to the next.
        ArrayList<String> videoMccTestFilter;
        ArrayList<String> videoMccmncTestFilter;
        ArrayList<String> videoSsidTestFilter;
        ArrayList<Integer> videoNetworkTypeFilter;
        ArrayList<Double[]> videoTestLocationFilter;

        List<VideoTestConfig> videoTests = new ArrayList<>();
        for (int i = 0; i < videoTestsIn.length(); i++) {
            JSONObject videoTestJSONObject = videoTestsIn.getJSONObject(i);
            // Every test must have a type, "videoTestLinkV3", a timeout and a size. Without any of
            // them the entry is dropped.
            if (videoTestJSONObject == null ||
                !videoTestJSONObject.has("videoTestType") || !videoTestJSONObject.has("videoTestLinkV3") || !videoTestJSONObject.has("videoTestTimeout") || !videoTestJSONObject.has("videoTestSize")) { // check for basic information
                continue;
            }
            int videoTestType = videoTestJSONObject.getInt("videoTestType");
            // Types 1, 2 and 3 also need "videoTestIdentifier". Other types may omit it; optString
            // then passes the empty string.
            if (videoTestType == 1 || videoTestType == 2 || videoTestType == 3) {
                if (!videoTestJSONObject.has("videoTestIdentifier")) {
                    continue;
                }
            }

            // Live video types must carry a playback length. For all other types, optInt below
            // supplies 0.
            if (VideoTestConfig.isLiveVideoType(videoTestType)) {
                if (!videoTestJSONObject.has("videoPlaybackLength")) { // check for special information
                    continue;
                }
            }

            // Starts empty, so a test without "videoURLDecoderValues" still gets a non-null, empty
            // list.
            ArrayList<String[]> decoderParams = new ArrayList<>();

            // Example: a test carrying "videoMccTestFilter": ["310"] gets a one-element list. A
            // test without the key shares the default list read from "v_test10".
            if (videoTestJSONObject.has("videoMccTestFilter")) {
                videoMccTestFilter = UtilityFunctions.jsonToStringList(videoTestJSONObject.getJSONArray("videoMccTestFilter"));
            } else {
                videoMccTestFilter = defaultVideoMccTestFilter;
            }

            if (videoTestJSONObject.has("videoMccmncTestFilter")) {
                videoMccmncTestFilter = UtilityFunctions.jsonToStringList(videoTestJSONObject.getJSONArray("videoMccmncTestFilter"));
            } else {
                videoMccmncTestFilter = defaultVideoMccmncTestFilter;
            }

            if (videoTestJSONObject.has("videoSsidTestFilter")) {
                videoSsidTestFilter = UtilityFunctions.jsonToStringList(videoTestJSONObject.getJSONArray("videoSsidTestFilter"));
            } else {
                videoSsidTestFilter = defaultVideoSsidTestFilter;
            }

            // Network types go through jsonToIntList here. The stored default was converted from
            // strings with stringListToIntList.
            if (videoTestJSONObject.has("videoNetworkTypeFilter")) {
                videoNetworkTypeFilter = UtilityFunctions.jsonToIntList(videoTestJSONObject.getJSONArray("videoNetworkTypeFilter"));
            } else {
                videoNetworkTypeFilter = defaultVideoNetworkTypeFilter;
            }

            // Location filters are parsed into Double arrays, matching the type of the default
            // read from "v_test7".
            if (videoTestJSONObject.has("videoTestLocationFilter")) {

                videoTestLocationFilter = UtilityFunctions.parseLocationFilters(videoTestJSONObject.getJSONArray("videoTestLocationFilter"));
            } else {
                videoTestLocationFilter = defaultVideoTestLocationFilter;
            }

            if (videoTestJSONObject.has("videoURLDecoderValues")) {
                decoderParams = UtilityFunctions.parseDecoderParams(videoTestJSONObject.getJSONArray("videoURLDecoderValues"));
            }

            // Both stay null when their keys are absent, so VideoTestConfig may receive null for
            // the cookie and for the adaptive defaults map.
            String videoTestCookie = null;
            Map<String, String> adaptiveDefaults = null;
            if (videoTestJSONObject.has("adaptiveDefaults")) {
                // The adaptive defaults are read as a string and parsed as a separate JSON object
                // before being flattened to a string map by
                // ConfigurationContainer.jsonToStringMap.
                String adaptiveJson = videoTestJSONObject.getString("adaptiveDefaults");
                if (adaptiveJson != null) {
                    adaptiveDefaults = ConfigurationContainer.jsonToStringMap(new JSONObject(adaptiveJson));
                }
            }
            if (videoTestJSONObject.has("videoTestCookie")) {
                videoTestCookie = videoTestJSONObject.getString("videoTestCookie");
            }

            // The required fields use getInt, getString and getLong, which throw on wrong types
            // and abort the whole list. Optional fields use optInt and optString, which fall back
            // to 0 or the empty string.
            VideoTestConfig videoTest = new VideoTestConfig(videoTestType, videoTestJSONObject.getString("videoTestLinkV3"),
                    videoTestJSONObject.getInt("videoTestTimeout"), videoTestJSONObject.getLong("videoTestSize"),
                    videoTestJSONObject.optInt("videoTestConsecutiveMax", 0),
                    videoTestJSONObject.optString("videoTestIdentifier"), videoMccTestFilter, videoMccmncTestFilter,
                    videoSsidTestFilter, videoNetworkTypeFilter, videoTestLocationFilter, videoTestJSONObject.optString("videoTestUserAgent"),
                    videoTestJSONObject.optString("videoTestPattern"), videoTestJSONObject.optInt("videoPlaybackLength", 0), decoderParams,
                    streamErrorLimit, videoTestCookie, adaptiveDefaults);

            videoTests.add(videoTest);

        }
        return videoTests;
    }

    /**
     * These five setters store plain strings, while getVideoTests reads the same keys with
     * getStringList and getDoubleArrays. The string passed must be in the form those readers
     * parse.
     */
    static void setVideoSsidTestFilter(String videoSsidTestFilter) {
        PreferenceStorage.putString(AppConfig.getContext(), "v_test8", videoSsidTestFilter);
    }

    static void setVideoMccmncTestFilter(String videoMccmncTestFilter) {
        PreferenceStorage.putString(AppConfig.getContext(), "v_test9", videoMccmncTestFilter);
    }

    static void setVideoMccCountryTestFilter(String videoMccCountryTestFilter) {
        PreferenceStorage.putString(AppConfig.getContext(), "v_test10", videoMccCountryTestFilter);
    }

    static void setVideoNetworkTypeFilter(String videoNetworkTypeFilter) {
        PreferenceStorage.putString(AppConfig.getContext(), "v_test11", videoNetworkTypeFilter);
    }

    static void setVideoLocationFilter(String videoLocationFilter) {
        PreferenceStorage.putString(AppConfig.getContext(), "v_test7", videoLocationFilter);
    }

    /**
     * Stores raw JSON. parseDynamicTests reads it back through getDynamicTestConfig.
     */
    static void setDynamicTestConfig(String dynamicTestConfigString) {
        PreferenceStorage.putString(AppConfig.getContext(), "d_test_0", dynamicTestConfigString);
    }

    /*
        Dynamic Test Config
     */

    static String getDynamicTestConfig() {
        // Falls back to the toString() text of SdkConfig.tasks when unset.
        return PreferenceStorage.getString(AppConfig.getContext(), "d_test_0", SdkConfig.tasks.toString());
    }

    /**
     * Parses the stored array into ThroughputTestConfig objects. Each entry is passed to
     * ConfigurationContainer.parseConditionalConfig together with defaultConfig, and entries for
     * which that returns null are left out.
     */
    static List<ThroughputTestConfig> parseDynamicTests(ThroughputTestConfig defaultConfig) {
        String dynamicTestConfigString = getDynamicTestConfig();
        try {
            // An empty stored string skips parsing and falls through to SdkConfig.tasks.
            if (dynamicTestConfigString.length() > 0) {
                JSONArray jsonArray = new JSONArray(dynamicTestConfigString);

                if(jsonArray.length() > 0) {
                    List<ThroughputTestConfig> dynamicTestConfigList = new ArrayList<>();
                    ThroughputTestConfig dynamicQosTesConfig;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dynamicConfigObject = jsonArray.getJSONObject(i);
                        // The identifier passed is the hash code of the entry's JSON text, so two
                        // entries with identical text get the same identifier.
                        dynamicQosTesConfig = ConfigurationContainer.parseConditionalConfig(dynamicConfigObject,
                                String.valueOf(dynamicConfigObject.toString().hashCode()), defaultConfig);

                        if(dynamicQosTesConfig!=null)
                            dynamicTestConfigList.add(dynamicQosTesConfig);
                    }

                    // An array whose entries all parse to null still returns an empty list here,
                    // not the SdkConfig.tasks defaults.
                    return dynamicTestConfigList;
                }
            }
        }catch (Exception e){
            // Any exception drops every entry parsed so far. The method then returns the defaults
            // below.
            Logger.error("DynamicTest", "Error parsing dynamic configuration in list", e);
        }

        // Reached for an empty string, an empty array or a parse failure.
        return SdkConfig.tasks;
    }
    /**
     * ------ > Passive Monitor Config < ------
     */
    static boolean isPeriodicPassiveTestEnabled() {
        // Falls back to SdkConfig.running when unset.
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "p_test1", SdkConfig.running);
    }

    static void setPeriodicPassiveTestEnabled(boolean periodicPassiveTestEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "p_test1", periodicPassiveTestEnabled);
    }

    /**
     * The getter defaults to 30. The factor under "p_test3" defaults to 0.
     */
    static void setPassiveTestFrequency(int passiveTimer) {
        PreferenceStorage.putInt(AppConfig.getContext(), "p_test2", passiveTimer);
    }

    static int getPassiveTestFrequency() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "p_test2", 30);
    }

    static void setPassiveTestFactor(int passiveTimerForceDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(), "p_test3", passiveTimerForceDelta);
    }

    static int getPassiveTestFactor() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "p_test3", 0);
    }

    /**
     * ------ > Foreground getters/setters
     */
    static void setForegroundConnectivityQoSDelta(int connectivityQoSTestDelta) {
        // Each foreground setter writes its own "f_test" key. The general delta it shadows is left
        // unchanged.
        PreferenceStorage.putInt(AppConfig.getContext(), "f_test1", connectivityQoSTestDelta);
    }

    static void setForegroundConnectivityVideoDelta(int connectivityVideoTestDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(), "f_test2", connectivityVideoTestDelta);
    }
    static void setForegroundMinPassiveTestDelta(long foregroundMinPassiveTestDelta) {
        PreferenceStorage.putLong(AppConfig.getContext(), "f_test6", foregroundMinPassiveTestDelta);
    }
    static void setForegroundMinResponseTestDelta(long foregroundMinResponseTestDelta) {
        PreferenceStorage.putLong(AppConfig.getContext(), "f_test7", foregroundMinResponseTestDelta);
    }
    static void setForegroundMinCellularThroughputTestDelta(int foregroundMinCellularThroughputTestDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(), "f_test8", foregroundMinCellularThroughputTestDelta);
    }
    static void setForegroundMinWiFiThroughputTestDelta(int foregroundMinWiFiThroughputTestDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(), "f_test9", foregroundMinWiFiThroughputTestDelta);
    }
    static void setForegroundMinVideoCellularTestDelta(int foregroundMinVideoCellularTestDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(), "f_test10", foregroundMinVideoCellularTestDelta);
    }
    static void setForegroundMinVideoWiFiTestDelta(int foregroundMinVideoWiFiTestDelta) {
        PreferenceStorage.putInt(AppConfig.getContext(), "f_test11", foregroundMinVideoWiFiTestDelta);
    }
    /**
     * Two-level fallback. Example: if neither "f_test1" nor "qos_1" is stored, the result is
     * SdkConfig.batchCount. If only "qos_1" holds 120, the result is 120.
     */
    static int getForegroundConnectivityQoSDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "f_test1", getConnectivityQoSTestDelta());
    }

    static int getForegroundConnectivityVideoDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "f_test2", getConnectivityVideoTestDelta());
    }
    /**
     * The passive and response foreground deltas are longs and fall back to the long general
     * getters, so the key types must stay matched.
     */
    static long getForegroundMinPassiveTestDelta() {
        return PreferenceStorage.getLongOrDefault(AppConfig.getContext(), "f_test6", getMinPassiveTestDelta());
    }
    static long getForegroundMinResponseTestDelta() {
        return PreferenceStorage.getLongOrDefault(AppConfig.getContext(), "f_test7", getMinResponseTestDelta());
    }
    static int getForegroundMinCellularThroughputTestDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "f_test8", getMinCellularThroughputTestDelta());
    }
    static int getForegroundMinWiFiThroughputTestDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "f_test9", getMinWiFiThroughputTestDelta());
    }
    /**
     * If "f_test10" is unset, this falls back to getMinVideoCellularTestDelta, and then to 86400
     * if that key is unset too.
     */
    static int getForegroundMinVideoCellularTestDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "f_test10", getMinVideoCellularTestDelta());
    }
    static int getForegroundMinVideoWiFiTestDelta() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "f_test11", getMinVideoWiFiTestDelta());
    }
    /**
     * ----- > DLTP Config <----
     */
    static int getDltpMonitorCollectionRate() {
        // The default comes from SdkConfig.getInitialState(), called only when the key is unset.
        // The Ultp rate below uses SdkConfig.getInitialMode() instead.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_11", SdkConfig.getInitialState());
    }

    static void setDltpMonitorCollectionRate(int collectionRate) {PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_11", collectionRate);}

    static int getUltpMonitorCollectionRate() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "tut_test_12", SdkConfig.getInitialMode());
    }
    static void setUltpMonitorCollectionRate(int collectionRate) {PreferenceStorage.putInt(AppConfig.getContext(), "tut_test_12", collectionRate);}

    /**
     * ------ > t_test Historicals Config < -------
     */
    static boolean isHistoricalsEnabled() {
        // Every historicals setting below falls back to a different SdkConfig method, evaluated on
        // each read of an unset key.
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "t_test1", SdkConfig.isHistoricalsEnabledByDefault());
    }
    static void setHistoricalsEnabled(boolean historicalsEnabled) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "t_test1", historicalsEnabled);
    }
    static void setSamplingPeriod(int samplingPeriod) {
        PreferenceStorage.putInt(AppConfig.getContext(), "t_test2", samplingPeriod);
    }
    static int getSamplingPeriod() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "t_test2", SdkConfig.getTimeoutSeconds());
    }
    static void setEntriesPerTech(int entriesPerTech) {
        PreferenceStorage.putInt(AppConfig.getContext(), "t_test3", entriesPerTech);
    }
    static int getEntriesPerTech() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "t_test3", SdkConfig.getRetryLimit());
    }
    static void setTimestampRoundToSeconds(int timestampRoundToSeconds) {
        PreferenceStorage.putInt(AppConfig.getContext(), "t_test4", timestampRoundToSeconds);
    }
    static int getTimestampRoundToSeconds() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "t_test4", SdkConfig.getDaySeconds());
    }
    static void setDltpRoundToKbps(int dltpRoundToKbps) {
        PreferenceStorage.putInt(AppConfig.getContext(), "t_test5", dltpRoundToKbps);
    }
    static int getDltpRoundToKbps() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "t_test5", SdkConfig.getMaxBatchSize());
    }
    /**
     * Stored as a long. The getter must keep using getLongOrDefault to read the same type.
     */
    static void setTransceivedBytesRound(long transceivedBytesRound ) {
        PreferenceStorage.putLong(AppConfig.getContext(), "t_test6", transceivedBytesRound);
    }
    static long getTransceivedBytesRound() {
        return PreferenceStorage.getLongOrDefault(AppConfig.getContext(), "t_test6", SdkConfig.getMaxCacheBytes());
    }
    /**
     ** ------ > Diagnostics Config < -------
     */
    static void setReportRawUdp(boolean value) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "diag_0", value);
    }

    /**
     * Falls back to SdkConfig.isLegacyMode() when unset.
     */
    static boolean isReportRawUdp() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "diag_0", SdkConfig.isLegacyMode());
    }

    /**
     ** ------ > Information Elements Config < -------
     */
    static void setCollectingInformationElements(boolean isCollecting) {
        // Collection of information elements reads as off (false) when unset.
        PreferenceStorage.putBoolean(AppConfig.getContext(), "wv_0", isCollecting);
    }

    static boolean isCollectingInformationElements() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "wv_0", false);
    }

    /**
     * The count and byte limits both default to 0 when nothing has been stored.
     */
    static void setInformationElementsCount(int limit) {
        PreferenceStorage.putInt(AppConfig.getContext(), "wv_1", limit);
    }

    static int getInformationElementsCount() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "wv_1", 0);
    }
    static void setInformationElementsByteLimit(int limit) {
        PreferenceStorage.putInt(AppConfig.getContext(), "wv_2", limit);
    }

    static int getInformationElementsByteLimit() {
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), "wv_2", 0);
    }

    /**
     * ------ > WiFi Service State Config < -------
     */

    static void setCollectingServiceStateWifi(boolean isCollecting) {
        // The Wi-Fi and cellular service state flags use separate keys ("qos_4", "qos_5"). Both
        // read as false when unset.
        PreferenceStorage.putBoolean(AppConfig.getContext(), "qos_4", isCollecting);
    }

    static boolean isCollectingServiceStateWifi() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "qos_4", false);
    }

    /**
     * ------ > Cellular Service State Config < -------
     */

    static void setCollectingServiceStateCellular(boolean isCollectingOtherInfo) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "qos_5", isCollectingOtherInfo);
    }

    static boolean isCollectingServiceStateCellular() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "qos_5", false);
    }

    /**
     * The secondary cell change trigger is stored under "qos_6" and defaults to false.
     */
    static void setCollectingSecondaryCellChangeTrigger(boolean isCollectingOtherInfo) {
        PreferenceStorage.putBoolean(AppConfig.getContext(), "qos_6", isCollectingOtherInfo);
    }

    static boolean isCollectingSecondaryCellChangeTrigger() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), "qos_6", false);
    }

    /**
     * --------> App Standby Bucket Config <--------
     */
    static void setAppStandbyBucketDeltaEnabled(boolean isEnabled) {
        // The keys here come from ConfigKeys constants instead of string literals, so any renaming
        // belongs there.
        PreferenceStorage.putBoolean(AppConfig.getContext(), ConfigKeys.appStandbyBucketDeltaEnabledKey, isEnabled);
    }

    static boolean isAppStandbyBucketDeltaEnabled() {
        return PreferenceStorage.getBooleanOrDefault(AppConfig.getContext(), ConfigKeys.appStandbyBucketDeltaEnabledKey, false);
    }

    static void setInclusiveFavourableAppStandByBucket(int favourableBucket) {
        PreferenceStorage.putInt(AppConfig.getContext(), ConfigKeys.inclusiveFavourableBucketKey, favourableBucket);
    }

    static int getInclusiveFavourableAppStandByBucket() {
        // Defaults to 30 when unset.
        return PreferenceStorage.getIntOrDefault(AppConfig.getContext(), ConfigKeys.inclusiveFavourableBucketKey, 30);
    }

    /**
     * Doubles are kept as text through putString, since this class uses no double put method. For
     * example, 0.5 is stored as "0.5".
     */
    static void setUnfavourableAppStandbyBucketDeltaFactor(double factor) {
        PreferenceStorage.putString(AppConfig.getContext(), ConfigKeys.unfavourableBucketDeltaFactorKey, String.valueOf(factor));
    }

    static double getUnfavourableAppStandbyBucketDeltaFactor() {
        // Double.valueOf parses the stored text, so "1.0" gives 1.0 when unset. Text that is not a
        // number throws NumberFormatException to the caller.
        return Double.valueOf(PreferenceStorage.getString(AppConfig.getContext(), ConfigKeys.unfavourableBucketDeltaFactorKey, "1.0"));
    }

    static void setFavourableAppStandbyBucketDeltaFactor(double factor) {
        PreferenceStorage.putString(AppConfig.getContext(), ConfigKeys.favourableBucketDeltaFactorKey, String.valueOf(factor));
    }

    static double getFavourableAppStandbyBucketDeltaFactor() {
        return Double.valueOf(PreferenceStorage.getString(AppConfig.getContext(), ConfigKeys.favourableBucketDeltaFactorKey, "1.0"));
    }

    /**
     * Consent is stored by ordinal (UNKNOWN 0, NO 1, YES 2). Reordering or inserting constants
     * would change the meaning of values already in storage.
     */
    enum CollectionConsent {
        UNKNOWN, NO, YES
    }
}
