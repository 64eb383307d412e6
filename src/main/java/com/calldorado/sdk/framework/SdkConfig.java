/*
 * Holds the SDK's process-wide settings as static state. Parameterless getters return fixed
 * defaults. Mutable counters, flags and lists can be read and overwritten by any class in the
 * package, and further fields supply defaults for settings the remote configuration leaves out.
 * Static fields and the static block run top to bottom when the class is first used, so retryDelay
 * and timeoutDelay are fixed from Constants.BASE_INTERVAL before later fields such as
 * currentTestSize take defaultTestSize. No method changes state, and buildArrayString is the only
 * method that computes its result.
 */
package com.calldorado.sdk.framework;

import java.util.ArrayList;
import java.util.List;

final class SdkConfig {
    /**
     * This field is private, so other classes read the default size through getDefaultTestSize.
     * currentTestSize starts from it and can be reassigned later.
     */
    private static final ThroughputTestSize defaultTestSize = ThroughputTestSize.MEDIUM_LARGE_TEST;
    /**
     * Only the list references are final; the same list objects stay in place while their contents
     * can change.
     */
    static final List<VideoTestConfig> hosts = new ArrayList<>();
    static final ArrayList<Double[]> samples = new ArrayList<>();
    static final List<ThroughputTestConfig> tasks = new ArrayList<>();
    static final long retryDelay;
    static final long timeoutDelay;

    static {
        AutomationConfig.CollectionConsent consent = AutomationConfig.CollectionConsent.UNKNOWN;
        int interval = Constants.BASE_INTERVAL;
        // Multiplying by a long literal does the arithmetic in long, so the product cannot
        // overflow int. For example, an interval of 60 gives a retryDelay of 300 and a
        // timeoutDelay of 480.
        retryDelay = interval * 5L;
        timeoutDelay = interval * 8L;
    }

    static final LocationPriority priorityMode = LocationPriority.PRIORITY_BALANCED_POWER_ACCURACY;
    static boolean running = false;

    /**
     * These are plain mutable statics that take these starting values only when the class loads in
     * a new process, and every caller shares the same copy.
     */
    static int requestCount = 0, errorCount = 0, successCount = 0, retryCount = 0;
    static boolean isConnected = false, isPaused = false;
    static boolean isTesting = false;
    static int state = 0;
    /**
     * StringUtils.decode decodes the name from an encoded literal once, when the class loads.
     */
    static String serviceName = StringUtils.decode("VHV0ZWxhU0RLU2VydmljZQ==");

    /**
     * Holds the text [-16384,[],[],[]]. It is built at class load, so it is not a compile-time
     * constant, and getInvalidLowPayload returns it.
     */
    private static final String invalidLowPayload = new StringBuilder("[").append("-16384,[],[],[]]").toString();
    private static final String invalidHighPayload = new StringBuilder("[").append("-32768,[],[],[]]").toString();
    static boolean isEnabledA = true;
    protected static boolean isEnabledB = true;
    static boolean isEnabledC = true, isEnabledD = true;
    static boolean isEnabledE = true, debugMode = false;
    static long lastUpdateTime = 0;
    static Boolean cachedFlag = Boolean.FALSE;
    /**
     * Declares four separate empty lists together; each name gets its own ArrayList instance.
     */
    static ArrayList<String> serverUrls = new ArrayList<>(), dnsNames = new ArrayList<>(), ipAddresses = new ArrayList<>(), pendingNames = new ArrayList<>();
    static ArrayList<Double[]> measurements = new ArrayList<>();
    static long lastPingTime = 0, lastTestTime = 0;
    static int sampleCount = 0, batchCount = 0;

    /**
     * This works because defaultTestSize is declared above it and static fields are initialized
     * top to bottom.
     */
    static ThroughputTestSize currentTestSize = defaultTestSize;
    /**
     * These are boxed Integers and can be set to null, unlike getDefaultLimit and getMinLimit,
     * which return the same 20 and 1 as fixed ints.
     */
    static Integer maxRetries = 20,
            minRetries = 1,
            bufferSizeSmall = 10,
            bufferSizeLarge = 25;
    static Integer warmupCount = 15,
            cooldownSeconds = 20;

    /**
     * Returns the int whose decimal text getLowSentinelString returns, so the two must change
     * together.
     */
    protected static int getLowSentinel() {
        return -32768;
    }

    /**
     * Matches getMidSentinelString and the number inside invalidLowPayload.
     */
    static int getMidSentinel() {
        return -16384;
    }

    protected static String getLowSentinelString() {
        return "-32768";
    }

    protected static String getMidSentinelString() {
        return "-16384";
    }

    protected static String getEmptyArrayString() {
        return "[]";
    }

    // Joins size copies of structValue into a bracketed, comma-separated list.
    protected static String buildArrayString(int size, String structValue) {
        // A negative size returns "[]". A size of zero reaches the same result because the loop
        // never runs.
        if (size < 0) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder("[");
        // The separator is empty before the first element and a comma afterwards, so no trailing
        // comma appears: size 3 with "x" gives [x,x,x].
        String separator = "";

        for (int i = 0; i < size; i++) {
            sb.append(separator).append(structValue);
            separator = ",";
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Fixed key strings; any code that matches on them depends on their exact text.
     */
    static String getQosKey5() { return "ttqos_5"; }
    static String getQosKey1() { return "ttqos_1"; }
    static String getQosKey2() { return "ttqos_2"; }
    static String getQosKey3() { return "ttqos_3"; }
    static String getQosKey4() { return "ttqos_4"; }
    static String getQosKey6() { return "ttqos_6"; }

    static int getDefaultLimit() { return 20; }
    static int getMinLimit() { return 1; }
    static ThroughputTestSize getDefaultTestSize() { return defaultTestSize; }
    static int getMaxByte() { return 255; }
    static int getMaxDelay() { return 500; }
    static double getThreshold() { return 0.9; }
    static String getNatKey7() { return "NAT_7"; }
    static String getNatKey8() { return "NAT_8"; }
    static String getNatKey6() { return "NAT_6"; }
    static String getNatKey4() { return "NAT_4"; }
    static String getNatKey5() { return "NAT_5"; }
    static String getNatKey1() { return "NAT_1"; }
    static String getNatKey2() { return "NAT_2"; }
    static String getNatKey3() { return "NAT_3"; }
    static String getNatKey10() { return "NAT_10"; }
    static String getNatKey11() { return "NAT_11"; }
    static String getNatKey12() { return "NAT_12"; }
    static String getNatKey9() { return "NAT_9"; }
    /**
     * These endpoints are fixed return values, unlike configLookupUrl, which is a mutable field.
     */
    static String getHostName() { return "qos-host.example"; }
    static String getUploadUrl() { return "https://upload.example/uploadfile"; }
    static String getDownloadUrl() { return "https://download.example/download/testfile"; }
    static String getQosKey7() { return "ttqos_7"; }

    /** Where the signed remote configuration is looked up; a setting, so it can point at this machine. */
    static String configLookupUrl = "https://config.example/configurations/lookup";

    /**
     * Reads the field at call time, so a new value assigned to configLookupUrl takes effect on the
     * next call.
     */
    static String getConfigLookupUrl() { return configLookupUrl; }
    static int getDefaultRetryCount() { return 0; }

    static String getNotApplicableString() { return "_NOT_APPLICABLE_"; }
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day; getDaySeconds gives the same span in
     * seconds.
     */
    static long getDayMillis() { return 86400000L; }
    static int getInitialState() { return 0; }
    static int getInitialMode() { return 0; }
    static int getDefaultPriority() { return 1; }

    static int getDefaultThreads() { return 4; }
    static boolean isUnknownFlag() { return false; }
    static int getTimeoutSeconds() { return 30; }
    static int getRetryLimit() { return 2; }
    static int getDaySeconds() { return 86400; }
    static int getMaxBatchSize() { return 200; }
    /**
     * 104,857,600 bytes is 100 × 1024 × 1024, or 100 MiB.
     */
    static long getMaxCacheBytes() { return 104857600L; }
    static int getSampleSize() { return 3; }

    static boolean isLegacyMode() { return false; }

    /**
     * Seconds between two downloads of the remote config when its "meta" block sets none.
     */
    static long defaultUpdateFrequency = 86400L;
    /**
     * Defaults applied when the remote config leaves a setting out.
     */
    static boolean defaultExportOnCellular = false;
    static boolean defaultExportOnWifi = true;
    static boolean defaultPassiveModeEnabled = false;
    static boolean defaultQosTestOnLocationChange = false;
    static boolean dynamicConfigurationEnabledDefault = true;
    /**
     * Plain and hail location start from the same values, 300 and 1000, but they are separate
     * fields, so changing one pair leaves the other alone.
     */
    static int locationMinimumAge = 300;
    static int locationMinimumAccuracy = 1000;
    static int hailLocationMinimumAge = 300;
    static int hailLocationMinimumAccuracy = 1000;
    static boolean locationAvailabilityFlagUsed = false;
    static boolean hailLocationAvailabilityFlagUsed = false;
    static boolean passiveLocationTestsEnabled = false;
    static int locationTestTimeDelta = 600;
    /**
     * Both start empty and are shared mutable instances, so anything added to them is seen by
     * every reader.
     */
    static ArrayList<String> ssidTestFilter = new ArrayList<>();
    static org.json.JSONArray defaultDynamicTests = new org.json.JSONArray();

    static boolean isHistoricalsEnabledByDefault() { return false; }

    /**
     * Marks a time that was never measured; plain negative times are errors.
     */
    static long getInfNegativeSentinel() { return Integer.MIN_VALUE; }

    /**
     * Local broadcast sent when a start attempt ends, with its outcome and whether the remote
     * config was requested; SDKStandard listens for the same action.
     */
    static String getInitCompleteAction() { return "SdkInitializationComplete"; }
    static String getInitSuccessKey() { return "tusdk_64"; }
    static String getDscRequestedKey() { return "tusdk_65"; }
    static String getArchiveCompleteAction() { return "tusdk_66"; }
    /**
     * Extras of the cross-app start request ("tusdk_44") and its answer ("tusdk_45").
     */
    static String getDeploymentKeyExtra() { return "tusdk_46"; }
    static String getReferrerExtra() { return "tusdk_47"; }
    static String getIsDkExtra() { return "tusdk_48"; }

    /**
     * Returns the strings built at class load, so each call returns the same String instance.
     */
    static String getInvalidLowPayload() { return invalidLowPayload; }
    static String getInvalidHighPayload() { return invalidHighPayload; }
}
