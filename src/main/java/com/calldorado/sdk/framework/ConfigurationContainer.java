/*
 * Turns the remotely delivered configuration into stored SDK settings, then snapshots them. Static
 * methods pull the "nat" and "meta" entries from one shared DscUpdateManager and flatten their
 * JSON into string maps. They hand the values to applyConfiguration, which writes each into
 * AutomationConfig, LocationSettings, QoSTestSettings, BuildInfo or PreferenceStore2, and uses a
 * default when a key is absent. The meta entry sets the static refresh period and starts or stops
 * periodic refreshes. An instance built afterwards reads those stores once into its fields,
 * derives a jittered export period and the default and conditional throughput test configs, and
 * decides whether data collection is allowed.
 */
package com.calldorado.sdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the static refresh period, an instance holds no state that changes after
 * construction. The final fields are assigned once in the constructor, and the shown code writes
 * the private non-final fields only there too. To see settings that applyConfiguration writes
 * later, a caller needs a new instance.
 */
final class ConfigurationContainer
{
    /**
     * Shared by all instances and written only by applyMetaConfig: it holds the parsed meta
     * updateFrequency, or 0 when that value is "0". A missing, empty or unparseable value stops
     * periodic refreshes but leaves this number as it was, which on first use is
     * SdkConfig.defaultUpdateFrequency.
     */
    private static long updateFrequency = SdkConfig.defaultUpdateFrequency;
    /**
     * Snapshot of AutomationConfig.isPassiveModeEnabled(). applyConfiguration fills that store
     * from the nat key enablePassiveTest, or from SdkConfig.defaultPassiveModeEnabled when the key
     * is absent.
     */
    final boolean passiveModeEnabled;
    final boolean periodicServerResponseTestEnabled;
    /**
     * Read from AutomationConfig.isQosEnabled(). applyConfiguration sets that store from the
     * enableEthernetAsWiFi key, and to false when the key is missing, so the key name and this
     * field do not match when tracing the value back.
     */
    final boolean qosEnabled;
    final boolean throughputTestOverWifiEnabled;
    final boolean serverResponseTestOverWifiEnabled;
    /**
     * Server response test period as last stored by applyConfiguration, which writes 60 when
     * periodicServerResponseTestFrequency is absent. The randomization factor on the next line
     * falls back to 0 in the same way.
     */
    final int serverResponseTestFrequency;
    final int serverResponseTestRandomizationFactor;
    final boolean periodicThroughputTestEnabled;
    /**
     * Throughput test period as stored by applyConfiguration, which writes 300 when
     * periodicThroughputTestFrequency is absent. Its randomization factor on the next line falls
     * back to 0.
     */
    final int throughputTestFrequency;
    final int throughputTestRandomizationFactor;
    /**
     * Comes from the nat key enableQoSTestOnConnectivityChangeV2, with true stored when that key
     * is missing. The next field comes from enableQoSTestOnLocationChange and falls back to
     * SdkConfig.defaultQosTestOnLocationChange.
     */
    protected final boolean qosTestOnConnectivityChange;
    protected final boolean qosTestOnLocationChange;
    /**
     * The cellular and WiFi switches for server response and throughput tests all fall back to
     * false in applyConfiguration. A test type therefore runs on a network kind only when the nat
     * config enables it explicitly.
     */
    final boolean serverResponseTestOverCellularEnabled;
    final boolean throughputTestOverCellularEnabled;
    /**
     * Download and upload diagnostic flags, filled from enableDltpDiagnosticAWS and
     * enableUltpDiagnosticAWS, with false stored when either key is absent.
     */
    final boolean dltpDiagnosticEnabled;
    final boolean ultpDiagnosticEnabled;
    /**
     * The three private post delays are copied from AutomationConfig, where applyConfiguration
     * stores 0 for any absent key. They are used only to seed buildDefaultConfig, so their
     * assignments must stay ahead of that call in the constructor. Conditional configs copy them
     * from the default config and never read them from their own JSON.
     */
    private int dlTpPostDelay;
    private int ulTpPostDelay;
    private int srPostDelay;
    /**
     * applyConfiguration sets this only when exportFrequency is present: "0" disables it and any
     * other text enables it. When exportFrequency is absent, only the period is reset to 1440 and
     * this flag keeps its previously stored value.
     */
    final boolean periodicExportEnabled;
    final int periodicExportTimerFrequency;
    /**
     * Random export period derived from the configured one in the constructor, or 0 when the
     * configured period is 0. Two containers built from the same stored settings usually hold
     * different values here.
     */
    final int jitteredExportTimerFrequency;
    /**
     * Export network switches fall back to SdkConfig.defaultExportOnCellular and
     * SdkConfig.defaultExportOnWifi when exportOnCellular or exportOnWiFi is absent.
     */
    final boolean exportOnCellular;
    final boolean exportOnWifi;
    /**
     * File size limits from BuildInfo, which applyConfiguration fills from softFileSizeLimitation
     * and hardFileSizeLimitation or from SdkConfig values. The constructor also hands both to
     * DatabaseUtilityFunctions.setLimits, so building an instance has that side effect.
     */
    private long softFileLimit;
    private long hardFileLimit;
    /**
     * Location values come from LocationSettings. When their keys are absent, applyConfiguration
     * stores a distance of 30, an active time of 20, a passive time of 10 and a background time of
     * 900. The background time is stored through setLocationCacheTime from the
     * locationBackgroundUpdateTime key.
     */
    final int locationUpdateDistance;
    final int locationUpdateTime;
    final int locationPassiveUpdateTime;
    final int locationBackgroundUpdateTime;
    /**
     * applyConfiguration stores locationRequestType as a parsed int, or as
     * SdkConfig.priorityMode.priority when the key is absent. LocationSettings.getLocationType()
     * returns that value as a LocationPriority.
     */
    final LocationPriority locationRequestType;
    /**
     * Deltas for location-triggered tests fall back to 1 when locationServerResponseTestDelta or
     * locationThroughputTestDelta is missing. Their foreground counterparts fall back to whatever
     * these hold.
     */
    final int locationServerResponseTestDelta;
    final int locationThroughputTestDelta;
    /**
     * Age and accuracy limits for plain and HAIL location requests. When its key is absent, each
     * limit falls back to its own SdkConfig constant, as do the two availability-flag switches and
     * runTestsOnPassiveLocationUpdate.
     */
    final int minimumLocationAge;
    final int minimumLocationAccuracy;
    final int minimumHAILLocationAge;
    final int minimumHAILLocationAccuracy;
    final boolean useLocationAvailabilityFlag;
    final boolean useLocationAvailabilityFlagHAIL;
    final boolean runTestsOnPassiveLocationUpdate;
    final int locationTestTimeDelta;
    /**
     * Read from AutomationConfig. None of the shown methods writes this flag, so it reflects
     * whatever that store already holds.
     */
    final boolean dynamicConfigurationEnabled;
    final boolean collectingWifiScans;
    /**
     * Secondary cell settings come from the SCI keys. Collection defaults to on and null cell
     * identifier inserts default to allowed, while collection on passive and registered-cells-only
     * default to false and the time delta defaults to 0.
     */
    final boolean secondaryCellInfoEnabled;
    final boolean sciOnPassiveEnabled;
    final long secondaryCellTimeDelta;
    final boolean sciCollectOnlyRegisteredCells;
    final boolean sciAllowNullCellIdentifierInserts;
    /**
     * Information element collection defaults to off, with a count and byte limit of 0, when the
     * nat keys are absent.
     */
    final boolean collectingInformationElements;
    final int informationElementsCount;
    final int informationElementsByteLimit;
    /**
     * Service-state collection for WiFi and cellular and the secondary cell change trigger each
     * default to false in applyConfiguration.
     */
    final boolean collectingServiceStateWifi;
    final boolean collectingServiceStateCellular;
    final boolean collectingSecondaryCellChangeTrigger;
    final boolean exportErrorLogsWithData;
    /**
     * Minimum gaps between tests. When their keys are absent, the passive and response deltas fall
     * back to SdkConfig.lastPingTime and SdkConfig.lastTestTime, both throughput deltas to
     * SdkConfig.sampleCount, and the connectivity QoS delta to SdkConfig.batchCount.
     */
    final long minPassiveTestDelta;
    final long minResponseTestDelta;
    final int connectivityQoSTestDelta;
    final int minCellularThroughputTestDelta;
    final int minWiFiThroughputTestDelta;
    /**
     * Comes from turnOffBackgroundCollection through Boolean.parseBoolean. Only "true", in any
     * letter case, disables background collection. Any other text, and an absent key, leave it
     * enabled.
     */
    final boolean backgroundCollectionDisabled;
    /**
     * The ICMP test defaults to on when enableIcmpTestWithServerResponseTest is absent. Traceroute
     * defaults to off when enableTracerouteWithServerResponseTest is absent.
     */
    final boolean icmpTestEnabled;
    final boolean tracerouteEnabled;
    /**
     * Target host from the qos icmpTestUrl key, with a fixed host name as default. The next fields
     * default to a count of 5, a size of 56, an interval of 1000 and a timeout of 10, and the
     * extra arguments default to an empty string.
     */
    final String icmpTestUrl;
    final int icmpTestCount;
    final int icmpTestSize;
    final long icmpTimeout;
    final int icmpTestPeriod;
    final String icmpTestArguments;
    /**
     * Parsed back by AutomationConfig.getPingServers() from the text that applyConfiguration
     * stored: the JSON text of the icmpTestServers array, or an empty string when the qos object
     * has none.
     */
    final List<String> icmpTestServers;
    /**
     * Traceroute defaults when the qos keys are absent: a node timeout of 5, at most 30 hops, a
     * probe timeout of 200 read from icmpTracerouteTestPeriod, a test timeout of 60 and a packet
     * count of 3.
     */
    final int icmpTracerouteNodeTimeout;
    final int icmpTracerouteMaxHopCount;
    final int icmpTracerouteTestPeriod;
    final int icmpTracerouteTestTimeout;
    final int icmpTracerouteTestCount;
    /**
     * Both first hops default to 1. The cellular value is stored through setFirstHop from the
     * icmpTracerouteFirstHopCellular key.
     */
    final int icmpTracerouteFirstCellularHop;
    final int icmpTracerouteFirstWiFiHop;
    final String icmpTracerouteIPv4Mask;
    final String icmpTracerouteIPv6Mask;
    final int icmpTracerouteIPMaskHopCount;
    /**
     * Decided at construction from the runtime and not from the configuration. The flag is true
     * only when ExoPlayer support is reported and the named DASH class can be loaded. The HLS flag
     * below works the same way.
     */
    final boolean dashMediaSourceAvailable;
    final boolean hlsMediaSourceAvailable;
    /**
     * Video test switches default to false. The periodic frequency and both minimum deltas default
     * to 86400, and the connectivity video delta defaults to 0.
     */
    final boolean videoTestOnConnectivityChange;
    final boolean videoTestOverCellular;
    final boolean videoTestOverWifi;
    final boolean periodicVideoTestEnabled;
    final int periodicVideoTestFrequency;
    final int minVideoCellularTestDelta;
    final int minVideoWiFiTestDelta;
    final int connectivityVideoTestDelta;
    /**
     * Taken from DscConfiguration, like the quota and reporting fields. The shown
     * applyConfiguration writes none of these.
     */
    final String videoLinkRetrievalUrl;
    /**
     * AutomationConfig.getVideoTests() reads the text that applyConfiguration stored: the nat
     * "video" array, or SdkConfig.hosts when that key is absent.
     */
    final List<VideoTestConfig> videoTests;
    /**
     * Base throughput test config assembled from stored preferences and QoS settings. Conditional
     * configs copy any value their own JSON leaves out from this one.
     */
    final ThroughputTestConfig defaultConfig;
    /**
     * Conditional throughput configs produced by AutomationConfig.parseDynamicTests, which
     * receives defaultConfig as its base.
     */
    final List<ThroughputTestConfig> conditionalConfigs;
    /**
     * Field initializers run before the constructor body, so consent is read once when the
     * instance is built. Later consent changes are invisible to isDataCollectionEnabled on this
     * instance.
     */
    private AutomationConfig.CollectionConsent consentState = AutomationConfig.getCollectionConsent();
    /**
     * Monthly traffic quotas for regular and video tests, taken from DscConfiguration at
     * construction.
     */
    final long monthlyCellularQuota;
    final long monthlyWifiQuota;
    final long videoTestMonthlyCellularQuota;
    final long videoTestMonthlyWifiQuota;
    /**
     * Connection change reporting settings from DscConfiguration. The WiFi and cellular deltas
     * have foreground counterparts further down that come from the same source.
     */
    final String connectionChangeReportingUrl;
    final boolean onConnectionChangeReporting;
    final boolean onConnectionChangeReportingCellular;
    final int connectionChangeReportingWiFiDelta;
    final int connectionChangeReportingCellDelta;
    final boolean stringParameterEnabled;
    /**
     * Snapshot of DscConfiguration.isAuthRequired(). It matters only while consent is UNKNOWN, as
     * isDataCollectionEnabled shows.
     */
    private boolean authRequired;
    /**
     * Location filters as lists of Double arrays, taken from DscConfiguration and not from the nat
     * location filters that applyConfiguration stores.
     */
    final ArrayList<Double[]> optionalDataLocationFilter;
    final ArrayList<Double[]> collectionLocationFilter;
    final long validTimeTolerance;
    final String deviceIdentifier;
    /**
     * The device setting stored under DeviceInfo.getConfigName(); null when none is stored.
     */
    final String locationSetting;
    final boolean sessionTagEnabled;
    final long floorInstallInSeconds;
    /**
     * Periodic passive test settings. When their keys are absent, enabling falls back to
     * SdkConfig.running, the frequency to 30 and the randomization factor to 0.
     */
    final boolean periodicPassiveTestEnabled;
    final int periodicPassiveTestFrequency;
    final int periodicPassiveTestRandomizationFactor;
    /**
     * Foreground deltas default to their background counterparts. For example, with
     * connectivityQoSTestDelta 600 and no foregroundOverrides entry, this field also reads 600.
     * The connection change reporting pair at the end comes from DscConfiguration instead.
     */
    final int foregroundConnectivityQoSTestDelta;
    final int foregroundConnectivityVideoTestDelta;
    final int foregroundLocationServerResponseTestDelta;
    final int foregroundLocationThroughputTestDelta;
    final int foregroundLocationTestTimeDelta;
    final long foregroundMinPassiveTestDelta;
    final long foregroundMinResponseTestDelta;
    final int foregroundMinCellularThroughputTestDelta;
    final int foregroundMinWiFiThroughputTestDelta;
    final int foregroundMinVideoCellularTestDelta;
    final int foregroundMinVideoWiFiTestDelta;
    final int foregroundConnectionChangeReportingWiFiDelta;
    final int foregroundConnectionChangeReportingCellDelta;
    /**
     * Remaining DscConfiguration values read at construction: location decimal precision, the
     * internal address switches for WiFi and cellular traceroute, and validTimeTolerance above.
     */
    final int locationDecimalPrecision;
    final boolean internalAddressForWifiTracerouteEnabled;
    final boolean internalAddressForCellularTracerouteEnabled;
    /**
     * Historical sampling settings come from the nested
     * historicalDownloadThroughputAndTransBytesConfig object plus the enableHistoricals key. Each
     * falls back to its SdkConfig getter when absent.
     */
    final boolean historicalsEnabled;
    final int samplingPeriod;
    final int numberOfEntriesPerTechnology;
    final int timestampRoundToSeconds;
    final int downloadThroughputRoundToKbps;
    final long transceivedBytesRoundToBytes;
    /**
     * Set from the reportRawUDP key of the nat "diagnostics" entry. It keeps its previous stored
     * value when that entry is missing or cannot be parsed.
     */
    final boolean reportRawUdp;
    /**
     * App standby settings default to disabled, with an inclusive favourable bucket of 30 and both
     * delta factors at 1.0.
     */
    final boolean appStandbyBucketDeltaFactorEnabled;
    final int inclusiveFavourableAppStandByBucket;
    final double unfavourableAppStandbyBucketDeltaFactor;
    final double favourableAppStandbyBucketDeltaFactor;

    static {
        boolean debug = SdkConfig.debugMode;
    }
    
    /**
     * Reads the stores in a fixed order. buildDefaultConfig near the end needs the three post
     * delays assigned earlier. The constructor also calls DatabaseUtilityFunctions.setLimits and
     * NetworkFilter.initVideoTestTimes, so building an instance changes state outside this object.
     * The values are whatever applyConfiguration last wrote, or the stores' own initial values if
     * it has not run.
     */
    protected ConfigurationContainer() {
        this.collectingWifiScans = AutomationConfig.isCollectingWifiScans();
        this.dynamicConfigurationEnabled = AutomationConfig.isDynamicConfigurationEnabled();
        this.periodicExportEnabled = AutomationConfig.isPeriodicExportEnabled();
        final int periodicExportTimerFrequency = AutomationConfig.getPeriodicExportTimerFrequency();
        this.periodicExportTimerFrequency = periodicExportTimerFrequency;
        int jitteredFrequency;
        // A configured period of 0 means periodic export is off, since applyConfiguration disables
        // it for "0". No jitter is drawn and 0 is kept.
        if (periodicExportTimerFrequency == 0) {
            jitteredFrequency = periodicExportTimerFrequency;
        }
        else {
            // Random frequency within +/-50% of the configured one, never equal to it
            final double configuredFrequency = periodicExportTimerFrequency;
            // Math.round rounds halves up. For a period of 3 the bounds are round(1.5)=2 and
            // round(4.5)=5, so the draw is 2, 3 or 4. A draw of 3 becomes 4, so the result is 2
            // one time in three and 4 two times in three.
            final int lowerBound = (int)Math.round(configuredFrequency - configuredFrequency * 0.5);
            int upperBound;
            // Random.nextInt rejects a bound of zero or less. If rounding ever makes the two
            // bounds equal, raising the upper one keeps a range of at least one value.
            if ((upperBound = (int)Math.round(configuredFrequency + configuredFrequency * 0.5)) == lowerBound) {
                ++upperBound;
            }
            // A new Random per construction, so each instance draws its own period independently.
            final Random random = new Random();
            // nextInt(upperBound - lowerBound) yields 0 to upperBound - lowerBound - 1, so the draw
            // lies in [lowerBound, upperBound - 1]. For 1440 that is 720 to 2159.
            final int draw = random.nextInt(upperBound - lowerBound) + lowerBound;
            jitteredFrequency = draw;
            // A draw equal to the configured value is moved up by one, so the result can reach
            // upperBound itself. For a frequency of 1 the bounds are 1 and 2, the only possible
            // draw is 1, and the result is 2.
            if (draw == periodicExportTimerFrequency) {
                jitteredFrequency = draw + 1;
            }
        }
        this.jitteredExportTimerFrequency = jitteredFrequency;
        this.exportOnCellular = AutomationConfig.isExportingOnCellular();
        this.exportOnWifi = AutomationConfig.isExportingOnWifi();
        this.qosEnabled = AutomationConfig.isQosEnabled();
        this.periodicThroughputTestEnabled = AutomationConfig.isPeriodicThroughputTestEnabled();
        this.throughputTestFrequency = AutomationConfig.getPeriodicThroughputFrequency();
        this.throughputTestRandomizationFactor = AutomationConfig.getPeriodicThroughputTestRandomizationFactor();
        this.periodicServerResponseTestEnabled = AutomationConfig.isPeriodicServerResponseTestEnabled();
        this.serverResponseTestFrequency = AutomationConfig.getServerResponseTestFrequency();
        this.serverResponseTestRandomizationFactor = AutomationConfig.getPeriodicServerResponseTestRandomizationFactor();
        this.serverResponseTestOverCellularEnabled = AutomationConfig.isServerResponseTestOverCellular();
        this.throughputTestOverCellularEnabled = AutomationConfig.isThroughputOverCellular();
        this.throughputTestOverWifiEnabled = AutomationConfig.isThroughputOverWifi();
        this.serverResponseTestOverWifiEnabled = AutomationConfig.isServerResponseTestOverWifi();
        this.exportErrorLogsWithData = AutomationConfig.isExportingLogsWithData();
        this.qosTestOnConnectivityChange = AutomationConfig.isQoSTestOnConnectivityChange();
        this.qosTestOnLocationChange = AutomationConfig.isQoSTestOnLocationChange();
        this.passiveModeEnabled = AutomationConfig.isPassiveModeEnabled();
        this.periodicPassiveTestEnabled = AutomationConfig.isPeriodicPassiveTestEnabled();
        this.periodicPassiveTestFrequency = AutomationConfig.getPassiveTestFrequency();
        this.periodicPassiveTestRandomizationFactor = AutomationConfig.getPassiveTestFactor();
        this.minPassiveTestDelta = AutomationConfig.getMinPassiveTestDelta();
        this.minResponseTestDelta = AutomationConfig.getMinResponseTestDelta();
        this.minCellularThroughputTestDelta = AutomationConfig.getMinCellularThroughputTestDelta();
        this.minWiFiThroughputTestDelta = AutomationConfig.getMinWiFiThroughputTestDelta();
        this.backgroundCollectionDisabled = AutomationConfig.isBackgroundCollectionDisabled();
        this.connectivityQoSTestDelta = AutomationConfig.getConnectivityQoSTestDelta();
        this.dlTpPostDelay = AutomationConfig.getDlTpPostDelay();
        this.ulTpPostDelay = AutomationConfig.getUlTpPostDelay();
        this.srPostDelay = AutomationConfig.getSrPostDelay();
        this.dltpDiagnosticEnabled = AutomationConfig.isDltpDiagnosticEnabled();
        this.ultpDiagnosticEnabled = AutomationConfig.isUltpDiagnosticEnabled();
        this.locationUpdateDistance = LocationSettings.getLocationUpdateDistance();
        this.locationUpdateTime = LocationSettings.getLocationUpdateTime();
        this.locationPassiveUpdateTime = LocationSettings.getLocationPassiveUpdateTime();
        this.locationBackgroundUpdateTime = LocationSettings.getLocationCacheTime();
        this.locationRequestType = LocationSettings.getLocationType();
        this.minimumLocationAge = LocationSettings.getMinimumLocationAge();
        this.minimumLocationAccuracy = LocationSettings.getMinimumLocationAccuracy();
        this.minimumHAILLocationAge = LocationSettings.getMinimumHAILLocationAge();
        this.minimumHAILLocationAccuracy = LocationSettings.getMinimumHAILLocationAccuracy();
        this.useLocationAvailabilityFlag = LocationSettings.getUseLocationAvailabilityFlag();
        this.useLocationAvailabilityFlagHAIL = LocationSettings.getUseLocationAvailabilityFlagHAIL();
        this.runTestsOnPassiveLocationUpdate = LocationSettings.getRunTestsOnPassiveLocationUpdate();
        this.locationTestTimeDelta = LocationSettings.getLocationTestTimeDelta();
        this.locationServerResponseTestDelta = LocationSettings.getLocationServerResponseTestDelta();
        this.locationThroughputTestDelta = LocationSettings.getLocationThroughputTestDelta();
        this.softFileLimit = BuildInfo.getSoftFileLimit();
        this.hardFileLimit = BuildInfo.getHardFileLimit();
        this.secondaryCellInfoEnabled = AutomationConfig.isScInfoEnabled();
        this.sciOnPassiveEnabled = AutomationConfig.isSciEnabled();
        this.secondaryCellTimeDelta = AutomationConfig.getSciDelta();
        this.sciCollectOnlyRegisteredCells = AutomationConfig.isSciCollectOnlyRegisteredCells();
        this.sciAllowNullCellIdentifierInserts = AutomationConfig.isSciAllowNullCellIdentifierInserts();
        this.collectingInformationElements = AutomationConfig.isCollectingInformationElements();
        this.informationElementsCount = AutomationConfig.getInformationElementsCount();
        this.informationElementsByteLimit = AutomationConfig.getInformationElementsByteLimit();
        this.collectingServiceStateWifi = AutomationConfig.isCollectingServiceStateWifi();
        this.collectingServiceStateCellular = AutomationConfig.isCollectingServiceStateCellular();
        this.collectingSecondaryCellChangeTrigger = AutomationConfig.isCollectingSecondaryCellChangeTrigger();
        // Must follow the two limit reads just above. It passes the limits to the database helpers
        // at construction time.
        DatabaseUtilityFunctions.setLimits(this.softFileLimit, this.hardFileLimit);
        this.icmpTestEnabled = AutomationConfig.isIcmpTestEnabled();
        this.tracerouteEnabled = AutomationConfig.isTracerouteEnabled();
        this.icmpTestUrl = AutomationConfig.getServerUrl();
        this.icmpTestCount = AutomationConfig.getTestCount();
        this.icmpTestSize = AutomationConfig.getTestSize();
        this.icmpTestPeriod = AutomationConfig.getIntervalMs();
        this.icmpTestArguments = AutomationConfig.getExtraOption();
        this.icmpTestServers = AutomationConfig.getPingServers();
        this.icmpTimeout = AutomationConfig.getTimeoutSeconds();
        this.icmpTracerouteMaxHopCount = AutomationConfig.getMaxHopCount();
        this.icmpTracerouteNodeTimeout = AutomationConfig.getTracerouteNodeTimeout();
        this.icmpTracerouteTestPeriod = AutomationConfig.getTracerouteProbeTimeoutMs();
        this.icmpTracerouteTestTimeout = AutomationConfig.getTracerouteTestTimeout();
        this.icmpTracerouteTestCount = AutomationConfig.getPacketCount();
        this.icmpTracerouteFirstCellularHop = AutomationConfig.getFirstHop();
        this.icmpTracerouteFirstWiFiHop = AutomationConfig.getFirstWiFiHop();
        this.icmpTracerouteIPv4Mask = AutomationConfig.getIpv4Mask();
        this.icmpTracerouteIPv6Mask = AutomationConfig.getIpv6Mask();
        this.icmpTracerouteIPMaskHopCount = AutomationConfig.getIpMaskHopCount();
        // Computed once and reused for both media source checks.
        final boolean exoPlayerSupported = UtilityFunctions.isExoPlayerSupported();
        boolean dashMediaSourceAvailable = false;
        if (exoPlayerSupported && UtilityFunctions.isClassAvailable("com.google.android.exoplayer2.source.dash.DashMediaSource")) {
            dashMediaSourceAvailable = true;
        }
        this.dashMediaSourceAvailable = dashMediaSourceAvailable;
        boolean hlsMediaSourceAvailable = false;
        if (exoPlayerSupported && UtilityFunctions.isClassAvailable("com.google.android.exoplayer2.source.hls.HlsMediaSource")) {
            hlsMediaSourceAvailable = true;
        }
        this.hlsMediaSourceAvailable = hlsMediaSourceAvailable;
        this.videoTestOnConnectivityChange = AutomationConfig.isVideoTestOnConnectivityChange();
        this.videoTestOverCellular = AutomationConfig.isVideoTestOverCellular();
        this.videoTestOverWifi = AutomationConfig.isVideoTestOverWifi();
        this.periodicVideoTestEnabled = AutomationConfig.isPeriodicVideoTestEnabled();
        this.periodicVideoTestFrequency = AutomationConfig.getPeriodicVideoTestFrequency();
        this.videoTests = AutomationConfig.getVideoTests();
        this.connectivityVideoTestDelta = AutomationConfig.getConnectivityVideoTestDelta();
        // The video deltas are kept in locals so the same values feed both the fields and
        // NetworkFilter.initVideoTestTimes.
        final int minVideoCellularTestDelta = AutomationConfig.getMinVideoCellularTestDelta();
        this.minVideoCellularTestDelta = minVideoCellularTestDelta;
        final int minVideoWiFiTestDelta = AutomationConfig.getMinVideoWiFiTestDelta();
        this.minVideoWiFiTestDelta = minVideoWiFiTestDelta;
        NetworkFilter.initVideoTestTimes(AppConfig.getContext(), minVideoCellularTestDelta, minVideoWiFiTestDelta);
        // DscConfiguration.getInstance is called again for each value. The instance it returns
        // with the current context supplies the quotas, reporting settings, filters and URLs.
        this.monthlyCellularQuota = DscConfiguration.getInstance(AppConfig.getContext()).getMonthlyCellularQuota();
        this.monthlyWifiQuota = DscConfiguration.getInstance(AppConfig.getContext()).getMonthlyWifiQuota();
        this.videoTestMonthlyCellularQuota = DscConfiguration.getInstance(AppConfig.getContext()).getVideoTestMonthlyCellularQuota();
        this.videoTestMonthlyWifiQuota = DscConfiguration.getInstance(AppConfig.getContext()).getVideoTestMonthlyWifiQuota();
        this.connectionChangeReportingUrl = DscConfiguration.getInstance(AppConfig.getContext()).getConnectionChangeReportingUrl();
        this.onConnectionChangeReporting = DscConfiguration.getInstance(AppConfig.getContext()).isOnConnectionChangeReporting();
        this.onConnectionChangeReportingCellular = DscConfiguration.getInstance(AppConfig.getContext()).isOnConnectionChangeReportingCellular();
        this.connectionChangeReportingWiFiDelta = DscConfiguration.getInstance(AppConfig.getContext()).getConnectionChangeReportingWiFiDelta();
        this.connectionChangeReportingCellDelta = DscConfiguration.getInstance(AppConfig.getContext()).getConnectionChangeReportingCellDelta();
        this.stringParameterEnabled = DscConfiguration.getInstance(AppConfig.getContext()).isStringParameterEnabled();
        this.authRequired = DscConfiguration.getInstance(AppConfig.getContext()).isAuthRequired();
        this.optionalDataLocationFilter = DscConfiguration.getInstance(AppConfig.getContext()).getOptionalDataLocationFilter();
        this.collectionLocationFilter = DscConfiguration.getInstance(AppConfig.getContext()).getCollectionLocationFilter();
        this.videoLinkRetrievalUrl = DscConfiguration.getInstance(AppConfig.getContext()).getVideoLinkRetrievalUrl();
        this.deviceIdentifier = PreferenceStore2.getDevConfig0(AppConfig.getContext());
        this.locationSetting = DeviceInfo.getParameter(AppConfig.getContext(), DeviceInfo.getConfigName());
        this.sessionTagEnabled = DscConfiguration.getInstance(AppConfig.getContext()).isSessionTagEnabled();
        this.floorInstallInSeconds = DscConfiguration.getInstance(AppConfig.getContext()).getFloorInstallInSeconds();
        // Runs after the post delays are assigned, because buildDefaultConfig reads them together
        // with the stored URLs, filters and QoS settings. The resulting config is then handed to
        // parseDynamicTests as the base.
        final ThroughputTestConfig defaultConfig = this.buildDefaultConfig();
        this.defaultConfig = defaultConfig;
        this.conditionalConfigs = AutomationConfig.parseDynamicTests(defaultConfig);
        // Foreground values were already resolved by applyConfiguration, which copied in the
        // background value wherever no override existed.
        this.foregroundConnectivityQoSTestDelta = AutomationConfig.getForegroundConnectivityQoSDelta();
        this.foregroundConnectivityVideoTestDelta = AutomationConfig.getForegroundConnectivityVideoDelta();
        this.foregroundLocationServerResponseTestDelta = LocationSettings.getForegroundLocationServerResponseTestDelta();
        this.foregroundLocationThroughputTestDelta = LocationSettings.getForegroundLocationThroughputTestDelta();
        this.foregroundLocationTestTimeDelta = LocationSettings.getForegroundLocationTestTimeDelta();
        this.foregroundMinPassiveTestDelta = AutomationConfig.getForegroundMinPassiveTestDelta();
        this.foregroundMinResponseTestDelta = AutomationConfig.getForegroundMinResponseTestDelta();
        this.foregroundMinCellularThroughputTestDelta = AutomationConfig.getForegroundMinCellularThroughputTestDelta();
        this.foregroundMinWiFiThroughputTestDelta = AutomationConfig.getForegroundMinWiFiThroughputTestDelta();
        this.foregroundMinVideoCellularTestDelta = AutomationConfig.getForegroundMinVideoCellularTestDelta();
        this.foregroundMinVideoWiFiTestDelta = AutomationConfig.getForegroundMinVideoWiFiTestDelta();
        this.foregroundConnectionChangeReportingWiFiDelta = DscConfiguration.getInstance(AppConfig.getContext()).getForegroundConnectionChangeReportingWiFiDelta();
        this.foregroundConnectionChangeReportingCellDelta = DscConfiguration.getInstance(AppConfig.getContext()).getForegroundConnectionChangeReportingCellDelta();
        this.locationDecimalPrecision = DscConfiguration.getInstance(AppConfig.getContext()).getLocationDecimalPrecision();
        this.internalAddressForWifiTracerouteEnabled = DscConfiguration.getInstance(AppConfig.getContext()).isInternalAddressForWifiTracerouteEnabled();
        this.internalAddressForCellularTracerouteEnabled = DscConfiguration.getInstance(AppConfig.getContext()).isInternalAddressForCellularTracerouteEnabled();
        this.validTimeTolerance = DscConfiguration.getInstance(AppConfig.getContext()).getValidTimeTolerance();
        // Historical and rounding settings, read last, as applyConfiguration stored them.
        this.historicalsEnabled = AutomationConfig.isHistoricalsEnabled();
        this.samplingPeriod = AutomationConfig.getSamplingPeriod();
        this.numberOfEntriesPerTechnology = AutomationConfig.getEntriesPerTech();
        this.timestampRoundToSeconds = AutomationConfig.getTimestampRoundToSeconds();
        this.downloadThroughputRoundToKbps = AutomationConfig.getDltpRoundToKbps();
        this.transceivedBytesRoundToBytes = AutomationConfig.getTransceivedBytesRound();
        this.reportRawUdp = AutomationConfig.isReportRawUdp();
        this.appStandbyBucketDeltaFactorEnabled = AutomationConfig.isAppStandbyBucketDeltaEnabled();
        this.inclusiveFavourableAppStandByBucket = AutomationConfig.getInclusiveFavourableAppStandByBucket();
        this.unfavourableAppStandbyBucketDeltaFactor = AutomationConfig.getUnfavourableAppStandbyBucketDeltaFactor();
        this.favourableAppStandbyBucketDeltaFactor = AutomationConfig.getFavourableAppStandbyBucketDeltaFactor();
    }
    
    /**
     * Gets or creates the shared DscUpdateManager without refreshing, then stops its periodic
     * refreshes. Stored settings and updateFrequency are left as they are.
     */
    static void resetConfiguration() {
        loadConfigStore(AppConfig.getContext(), false, false).stopPeriodicUpdates();
    }
    
    /**
     * Each argument is the raw text, or JSON array, for one setting, and is null when its key was
     * absent. A null selects the built-in default; any other value is parsed and stored. Settings
     * are written one by one, so a parse failure logs, returns false, and leaves earlier settings
     * stored and later ones untouched. Arguments are positional and nearly all are Strings, so a
     * swapped argument in parseNatConfig compiles and stores the wrong value.
     */
    private static boolean applyConfiguration(final String connectivityQoSTestDelta, final String connectivityVideoTestDelta, final String enableEthernetAsWiFi, final String SREnabled, final String TPEnabled, final String ConChangeQoSTest, final String MobileTPEnabled, final String MobileSREnabled, final String enableDltpDiagnosticAWS, final String enableUltpDiagnosticAWS, final String ScanForWifi, final String enableCollectingSecondaryCellInfo, final String enableCollectingSCIOnPassive, final String secondaryCellTimeDelta, final String sciCollectOnlyRegisteredCells, final String sciAllowNullCellIdentifierInserts, final String enableCollectingInformationElements, final String informationElementsCount, final String informationElementsByteLimit, final String enableCollectingServiceStateWifi, final String enableCollectingServiceStateCellular, final String enableCollectingSecondaryCellChangeTrigger, final String exportFrequency, final String exportOnCell, final String exportOnWifi, final String LocDist, final String LocTimeActive, final String LocTimePassive, final String LocTimeBackground, final String LocType, final String minimumLocationAge, final String minimumLocationAccuracy, final String minimumHAILLocationAge, final String minimumHAILLocationAccuracy, final String useLocationAvailabilityFlag, final String useLocationAvailabilityFlagHAIL, final String runTestsOnPassiveLocationUpdate, final String locationServerResponseTestDelta, final String locationThroughputTestDelta, final String locationTestTimeDelta, final String SRFreq, final String periodicServerResponseTestRandomizationFactor, final String TPFreq, final String periodicThroughputTestRandomizationFactor, final String SoftFileLimit, final String HardFileLimit, final String enableAppStandbyBucketDeltaFactor, final String inclusiveFavourableAppStandByBucket, final String unfavourableAppStandbyBucketDeltaFactor, final String favourableAppStandbyBucketDeltaFactor, final String sRPackets, final String sRPacketSize, final String SRTimeout, final String DLTPTimeout, final String tSize, final String ULTPTimeout, final String serverResponseUrl, final String downloadUrl, final String uploadUrl, final String uploadHttpMethod, final JSONArray qtServersJson, final String passiveModeEnabled, final String qosTestOnLocChange, final String exportErrorLogsWithData, final JSONArray networkSSIDTestFilter, final JSONArray networkMCCMNCTestFilter, final JSONArray networkMCCCountryTestFilter, final JSONArray locationFilter, final JSONArray networkTypeFilter, final String minPassiveTestDelta, final String minResponseTestDelta, final String WiFiTPEnabled, final String WifiSREnabled, final String sRPacketDelay, final String enableICMPTest, final String enableTraceroute, final String icmpTestUrl, final String icmpTestCount, final String icmpTestSize, final String icmpTestPeriod, final String icmpTimeout, final String icmpTestArguments, final String icmpTracerouteNodeTimeout, final String icmpTracerouteMaxHopCount, final String icmpTracerouteTestPeriod, final String icmpTracerouteTestTimeout, final String icmpTracerouteTestCount, final String icmpTracerouteFirstCellularHop, final String icmpTracerouteFirstWiFiHop, final JSONArray icmpTestServers, final String icmpTracerouteIPv4Mask, final String icmpTracerouteIPv6Mask, final String icmpTracerouteIPMaskHopCount, final String enableVideoTestOnConnectivityChange, final String enableVideoTestOverWifi, final String enableVideoTestOverCellular, final String enablePeriodicVideoTest, final String periodicVideoTestFrequency, final String videoStreamErrorLimit, final JSONArray videoTests, final JSONArray videoMccTestFilterJSONArray, final JSONArray videoMccmncTestFilterJSONArray, final JSONArray videoSsidTestFilterJSONArray, final JSONArray videoNetworkTypeFilterJSONArray, final JSONArray videoLocationFilterJSONArray, final String dynamicTest, final String dlTpPostDelay, final String ulTpPostDelay, final String srPostDelay, final String minCellularThroughputTestDelta, final String minWiFiThroughputTestDelta, final String minVideoCellularTestDelta, final String minVideoWiFiTestDelta, final String turnOffBackgroundCollection, final String uploadThroughputTestUrlSuffixRange, final String enablePeriodicPassiveTest, final String periodicPassiveTestFrequency, final String periodicPassiveTestRandomizationFactor, final String foregroundConnectivityQoSTestDelta, final String foregroundConnectivityVideoTestDelta, final String foregroundLocationServerResponseTestDelta, final String foregroundLocationThroughputTestDelta, final String foregroundLocationTestTimeDelta, final String foregroundMinPassiveTestDelta, final String foregroundMinResponseTestDelta, final String foregroundMinCellularThroughputTestDelta, final String foregroundMinWiFiThroughputTestDelta, final String foregroundMinVideoCellularTestDelta, final String foregroundMinVideoWiFiTestDelta, final String dltpMonitorCollectionRate, final String ultpMonitorCollectionRate, final String enableHistoricals, final String samplingPeriod, final String numberOfEntriesPerTechnology, final String timestampRoundToSeconds, final String downloadThroughputRoundToKbps, final String transceivedBytesRoundToBytes, final String diagnosticsConfigString) {
        // Handled in its own try before the main block, so a failure here returns false before any
        // other setting is written.
        if (turnOffBackgroundCollection != null) {
            try {
                AutomationConfig.setBackgroundCollectionDisabled(Boolean.parseBoolean(turnOffBackgroundCollection));
            }
            catch (Exception ex) {
                Logger.error("TNAT_SDK_ConfigurationContainer", "Input configuration  error   ", ex);
                return false;
            }
        }
        else {
            try {
                AutomationConfig.setBackgroundCollectionDisabled(false);
            }
            catch (Exception ex) {
                Logger.error("TNAT_SDK_ConfigurationContainer", "Input configuration  error   ", ex);
                return false;
            }
        }
        try {
            // Here an empty string also selects the default. For most other numeric settings an
            // empty string reaches Integer.parseInt, which throws and ends the method with false.
            if (uploadThroughputTestUrlSuffixRange != null && !uploadThroughputTestUrlSuffixRange.isEmpty()) {
                AutomationConfig.setUploadThroughputUrlSuffixRange(Integer.parseInt(uploadThroughputTestUrlSuffixRange));
            }
            else {
                AutomationConfig.setUploadThroughputUrlSuffixRange(SdkConfig.getDefaultRetryCount());
            }
            // Download and upload monitor collection rates fall back to
            // SdkConfig.getInitialState() and SdkConfig.getInitialMode() respectively.
            if (dltpMonitorCollectionRate != null) {
                AutomationConfig.setDltpMonitorCollectionRate(Integer.parseInt(dltpMonitorCollectionRate));
            }
            else {
                AutomationConfig.setDltpMonitorCollectionRate(SdkConfig.getInitialState());
            }
            if (ultpMonitorCollectionRate != null) {
                AutomationConfig.setUltpMonitorCollectionRate(Integer.parseInt(ultpMonitorCollectionRate));
            }
            else {
                AutomationConfig.setUltpMonitorCollectionRate(SdkConfig.getInitialMode());
            }
            // The enableEthernetAsWiFi key drives setQosEnabled, which the constructor reads back
            // into qosEnabled.
            if (enableEthernetAsWiFi != null) {
                AutomationConfig.setQosEnabled(Boolean.parseBoolean(enableEthernetAsWiFi));
            }
            else {
                AutomationConfig.setQosEnabled(false);
            }
            // Boolean.parseBoolean returns true only for "true", ignoring case. A value such as
            // "1" or "yes" is stored as false without an error.
            if (passiveModeEnabled != null) {
                AutomationConfig.setPassiveModeEnabled(Boolean.parseBoolean(passiveModeEnabled));
            }
            else {
                AutomationConfig.setPassiveModeEnabled(SdkConfig.defaultPassiveModeEnabled);
            }
            if (enablePeriodicPassiveTest != null) {
                AutomationConfig.setPeriodicPassiveTestEnabled(Boolean.parseBoolean(enablePeriodicPassiveTest));
            }
            else {
                AutomationConfig.setPeriodicPassiveTestEnabled(SdkConfig.running);
            }
            if (periodicPassiveTestFrequency != null) {
                AutomationConfig.setPassiveTestFrequency(Integer.parseInt(periodicPassiveTestFrequency));
            }
            else {
                AutomationConfig.setPassiveTestFrequency(30);
            }
            if (periodicPassiveTestRandomizationFactor != null) {
                AutomationConfig.setPassiveTestFactor(Integer.parseInt(periodicPassiveTestRandomizationFactor));
            }
            else {
                AutomationConfig.setPassiveTestFactor(0);
            }
            if (qosTestOnLocChange != null) {
                AutomationConfig.setQoSTestOnLocationChange(Boolean.parseBoolean(qosTestOnLocChange));
            }
            else {
                AutomationConfig.setQoSTestOnLocationChange(SdkConfig.defaultQosTestOnLocationChange);
            }
            // Periodic server response and throughput tests default to enabled, and so does the
            // QoS test on connectivity change. The network-specific switches that follow default
            // to disabled.
            if (SREnabled != null) {
                AutomationConfig.setPeriodicServerResponseTestEnabled(Boolean.parseBoolean(SREnabled));
            }
            else {
                AutomationConfig.setPeriodicServerResponseTestEnabled(true);
            }
            if (TPEnabled != null) {
                AutomationConfig.setPeriodicThroughputTestEnabled(Boolean.parseBoolean(TPEnabled));
            }
            else {
                AutomationConfig.setPeriodicThroughputTestEnabled(true);
            }
            if (ConChangeQoSTest != null) {
                AutomationConfig.setQoSTestOnConnectivityChange(Boolean.parseBoolean(ConChangeQoSTest));
            }
            else {
                AutomationConfig.setQoSTestOnConnectivityChange(true);
            }
            if (MobileTPEnabled != null) {
                AutomationConfig.setThroughputOverCellular(Boolean.parseBoolean(MobileTPEnabled));
            }
            else {
                AutomationConfig.setThroughputOverCellular(false);
            }
            if (MobileSREnabled != null) {
                AutomationConfig.setServerResponseTestOverCellular(Boolean.parseBoolean(MobileSREnabled));
            }
            else {
                AutomationConfig.setServerResponseTestOverCellular(false);
            }
            if (enableDltpDiagnosticAWS != null) {
                AutomationConfig.setDltpDiagnosticEnabled(Boolean.parseBoolean(enableDltpDiagnosticAWS));
            }
            else {
                AutomationConfig.setDltpDiagnosticEnabled(false);
            }
            if (enableUltpDiagnosticAWS != null) {
                AutomationConfig.setUltpDiagnosticEnabled(Boolean.parseBoolean(enableUltpDiagnosticAWS));
            }
            else {
                AutomationConfig.setUltpDiagnosticEnabled(false);
            }
            if (WiFiTPEnabled != null) {
                AutomationConfig.setThroughputOverWifi(Boolean.parseBoolean(WiFiTPEnabled));
            }
            else {
                AutomationConfig.setThroughputOverWifi(false);
            }
            if (WifiSREnabled != null) {
                AutomationConfig.setServerResponseTestOverWifi(Boolean.parseBoolean(WifiSREnabled));
            }
            else {
                AutomationConfig.setServerResponseTestOverWifi(false);
            }
            if (exportErrorLogsWithData != null) {
                AutomationConfig.setExportingLogsWithData(Boolean.valueOf(Boolean.parseBoolean(exportErrorLogsWithData)));
            }
            else {
                AutomationConfig.setExportingLogsWithData(SdkConfig.cachedFlag);
            }
            if (ScanForWifi != null) {
                AutomationConfig.setCollectingWifiScans(Boolean.parseBoolean(ScanForWifi));
            }
            else {
                AutomationConfig.setCollectingWifiScans(false);
            }
            if (enableCollectingSecondaryCellInfo != null) {
                AutomationConfig.setScInfoEnabled(Boolean.parseBoolean(enableCollectingSecondaryCellInfo));
            }
            else {
                AutomationConfig.setScInfoEnabled(true);
            }
            if (enableCollectingSCIOnPassive != null) {
                AutomationConfig.setSciEnabled(Boolean.parseBoolean(enableCollectingSCIOnPassive));
            }
            else {
                AutomationConfig.setSciEnabled(false);
            }
            // Parsed as a long, so a value beyond the int range is still accepted here.
            if (secondaryCellTimeDelta != null) {
                AutomationConfig.setSciDelta(Long.parseLong(secondaryCellTimeDelta));
            }
            else {
                AutomationConfig.setSciDelta(0L);
            }
            if (sciCollectOnlyRegisteredCells != null) {
                AutomationConfig.setSciCollectOnlyRegisteredCells(Boolean.parseBoolean(sciCollectOnlyRegisteredCells));
            }
            else {
                AutomationConfig.setSciCollectOnlyRegisteredCells(false);
            }
            if (sciAllowNullCellIdentifierInserts != null) {
                AutomationConfig.setSciAllowNullCellIdentifierInserts(Boolean.parseBoolean(sciAllowNullCellIdentifierInserts));
            }
            else {
                AutomationConfig.setSciAllowNullCellIdentifierInserts(true);
            }
            if (enableCollectingInformationElements != null) {
                AutomationConfig.setCollectingInformationElements(Boolean.parseBoolean(enableCollectingInformationElements));
            }
            else {
                AutomationConfig.setCollectingInformationElements(false);
            }
            if (informationElementsCount != null) {
                AutomationConfig.setInformationElementsCount(Integer.parseInt(informationElementsCount));
            }
            else {
                AutomationConfig.setInformationElementsCount(0);
            }
            if (informationElementsByteLimit != null) {
                AutomationConfig.setInformationElementsByteLimit(Integer.parseInt(informationElementsByteLimit));
            }
            else {
                AutomationConfig.setInformationElementsByteLimit(0);
            }
            if (enableCollectingServiceStateWifi != null) {
                AutomationConfig.setCollectingServiceStateWifi(Boolean.parseBoolean(enableCollectingServiceStateWifi));
            }
            else {
                AutomationConfig.setCollectingServiceStateWifi(false);
            }
            if (enableCollectingServiceStateCellular != null) {
                AutomationConfig.setCollectingServiceStateCellular(Boolean.parseBoolean(enableCollectingServiceStateCellular));
            }
            else {
                AutomationConfig.setCollectingServiceStateCellular(false);
            }
            if (enableCollectingSecondaryCellChangeTrigger != null) {
                AutomationConfig.setCollectingSecondaryCellChangeTrigger(Boolean.parseBoolean(enableCollectingSecondaryCellChangeTrigger));
            }
            else {
                AutomationConfig.setCollectingSecondaryCellChangeTrigger(false);
            }
            // For "0" export is disabled and the period becomes 0, so the container's jittered
            // period is 0 as well. For "720" export is enabled with period 720. Any other text
            // enables export first and then fails in parseInt.
            if (exportFrequency != null) {
                if (exportFrequency.equals("0")) {
                    AutomationConfig.setPeriodicExportEnabled(false);
                }
                else {
                    AutomationConfig.setPeriodicExportEnabled(true);
                }
                AutomationConfig.setPeriodicExportTimerFrequency(Integer.parseInt(exportFrequency));
            }
            else {
                AutomationConfig.setPeriodicExportTimerFrequency(1440);
            }
            if (exportOnCell != null) {
                AutomationConfig.setExportingOnCellular(Boolean.parseBoolean(exportOnCell));
            }
            else {
                AutomationConfig.setExportingOnCellular(SdkConfig.defaultExportOnCellular);
            }
            if (exportOnWifi != null) {
                AutomationConfig.setExportingOnWifi(Boolean.valueOf(Boolean.parseBoolean(exportOnWifi)));
            }
            else {
                AutomationConfig.setExportingOnWifi(Boolean.valueOf(SdkConfig.defaultExportOnWifi));
            }
            // An empty array, or one whose first entry is JSON null, selects the SdkConfig
            // default. Otherwise the array becomes a list of strings. The four filters after this
            // one follow the same rule.
            if (networkSSIDTestFilter != null && !networkSSIDTestFilter.isNull(0) && networkSSIDTestFilter.length() != 0) {
                AutomationConfig.setSsidTestFilter(UtilityFunctions.jsonToStringList(networkSSIDTestFilter));
            }
            else {
                AutomationConfig.setSsidTestFilter(SdkConfig.ssidTestFilter);
            }
            if (networkMCCMNCTestFilter != null && !networkMCCMNCTestFilter.isNull(0) && networkMCCMNCTestFilter.length() != 0) {
                AutomationConfig.setMccmncTestFilter(UtilityFunctions.jsonToStringList(networkMCCMNCTestFilter));
            }
            else {
                AutomationConfig.setMccmncTestFilter(SdkConfig.dnsNames);
            }
            if (networkMCCCountryTestFilter != null && !networkMCCCountryTestFilter.isNull(0) && networkMCCCountryTestFilter.length() != 0) {
                AutomationConfig.setMccCountryTestFilter(UtilityFunctions.jsonToStringList(networkMCCCountryTestFilter));
            }
            else {
                AutomationConfig.setMccCountryTestFilter(SdkConfig.ipAddresses);
            }
            if (networkTypeFilter != null && !networkTypeFilter.isNull(0) && networkTypeFilter.length() != 0) {
                AutomationConfig.setNetworkTypeFilter(UtilityFunctions.jsonToStringList(networkTypeFilter));
            }
            else {
                AutomationConfig.setNetworkTypeFilter(SdkConfig.pendingNames);
            }
            // Unlike the other network filters, the location filter goes through
            // UtilityFunctions.parseLocationFilters rather than a plain string list.
            if (locationFilter != null && !locationFilter.isNull(0) && locationFilter.length() != 0) {
                AutomationConfig.setLocationFilter(UtilityFunctions.parseLocationFilters(locationFilter));
            }
            else {
                AutomationConfig.setLocationFilter(SdkConfig.measurements);
            }
            if (minPassiveTestDelta != null) {
                AutomationConfig.setMinPassiveTestDelta(Long.parseLong(minPassiveTestDelta));
            }
            else {
                AutomationConfig.setMinPassiveTestDelta(SdkConfig.lastPingTime);
            }
            if (minResponseTestDelta != null) {
                AutomationConfig.setMinResponseTestDelta(Long.parseLong(minResponseTestDelta));
            }
            else {
                AutomationConfig.setMinResponseTestDelta(SdkConfig.lastTestTime);
            }
            if (minCellularThroughputTestDelta != null) {
                AutomationConfig.setMinCellularThroughputTestDelta(Integer.parseInt(minCellularThroughputTestDelta));
            }
            else {
                AutomationConfig.setMinCellularThroughputTestDelta(SdkConfig.sampleCount);
            }
            if (minWiFiThroughputTestDelta != null) {
                AutomationConfig.setMinWiFiThroughputTestDelta(Integer.parseInt(minWiFiThroughputTestDelta));
            }
            else {
                AutomationConfig.setMinWiFiThroughputTestDelta(SdkConfig.sampleCount);
            }
            if (connectivityQoSTestDelta != null) {
                AutomationConfig.setConnectivityQoSTestDelta(Integer.parseInt(connectivityQoSTestDelta));
            }
            else {
                AutomationConfig.setConnectivityQoSTestDelta(SdkConfig.batchCount);
            }
            if (dlTpPostDelay != null) {
                AutomationConfig.setDlTpPostDelay(Integer.parseInt(dlTpPostDelay));
            }
            else {
                AutomationConfig.setDlTpPostDelay(0);
            }
            if (ulTpPostDelay != null) {
                AutomationConfig.setUlTpPostDelay(Integer.parseInt(ulTpPostDelay));
            }
            else {
                AutomationConfig.setUlTpPostDelay(0);
            }
            if (srPostDelay != null) {
                AutomationConfig.setSrPostDelay(Integer.parseInt(srPostDelay));
            }
            else {
                AutomationConfig.setSrPostDelay(0);
            }
            // Throughput period 300 and server response period 60 are the defaults. The two
            // randomization factors between them default to 0.
            if (TPFreq != null) {
                AutomationConfig.setPeriodicThroughputFrequency(Integer.parseInt(TPFreq));
            }
            else {
                AutomationConfig.setPeriodicThroughputFrequency(300);
            }
            if (periodicThroughputTestRandomizationFactor != null) {
                AutomationConfig.setPeriodicThroughputTestRandomizationFactor(Integer.parseInt(periodicThroughputTestRandomizationFactor));
            }
            else {
                AutomationConfig.setPeriodicThroughputTestRandomizationFactor(0);
            }
            if (periodicServerResponseTestRandomizationFactor != null) {
                AutomationConfig.setPeriodicServerResponseTestRandomizationFactor(Integer.parseInt(periodicServerResponseTestRandomizationFactor));
            }
            else {
                AutomationConfig.setPeriodicServerResponseTestRandomizationFactor(0);
            }
            if (SRFreq != null) {
                AutomationConfig.setServerResponseTestFrequency(Integer.parseInt(SRFreq));
            }
            else {
                AutomationConfig.setServerResponseTestFrequency(60);
            }
            // Location defaults: a distance of 30, an active time of 20, a passive time of 10 and
            // a background cache time of 900.
            if (LocDist != null) {
                LocationSettings.setLocationUpdateDistance(Integer.parseInt(LocDist));
            }
            else {
                LocationSettings.setLocationUpdateDistance(30);
            }
            if (LocTimeActive != null) {
                LocationSettings.setLocationUpdateTime(Integer.parseInt(LocTimeActive));
            }
            else {
                LocationSettings.setLocationUpdateTime(20);
            }
            if (LocTimePassive != null) {
                LocationSettings.setLocationPassiveUpdateTime(Integer.parseInt(LocTimePassive));
            }
            else {
                LocationSettings.setLocationPassiveUpdateTime(10);
            }
            if (LocTimeBackground != null) {
                LocationSettings.setLocationCacheTime(Integer.parseInt(LocTimeBackground));
            }
            else {
                LocationSettings.setLocationCacheTime(900);
            }
            if (LocType != null) {
                LocationSettings.setLocationType(Integer.parseInt(LocType));
            }
            else {
                LocationSettings.setLocationType(SdkConfig.priorityMode.priority);
            }
            // Same null-means-default rule in ternary form. Each location limit and flag falls
            // back to its own SdkConfig constant.
            LocationSettings.setMinimumLocationAge((minimumLocationAge != null) ? Integer.parseInt(minimumLocationAge) : SdkConfig.locationMinimumAge);
            LocationSettings.setMinimumLocationAccuracy((minimumLocationAccuracy != null) ? Integer.parseInt(minimumLocationAccuracy) : SdkConfig.locationMinimumAccuracy);
            LocationSettings.setMinimumHAILLocationAge((minimumHAILLocationAge != null) ? Integer.parseInt(minimumHAILLocationAge) : SdkConfig.hailLocationMinimumAge);
            LocationSettings.setMinimumHAILLocationAccuracy((minimumHAILLocationAccuracy != null) ? Integer.parseInt(minimumHAILLocationAccuracy) : SdkConfig.hailLocationMinimumAccuracy);
            LocationSettings.setUseLocationAvailabilityFlag((useLocationAvailabilityFlag != null) ? Boolean.parseBoolean(useLocationAvailabilityFlag) : SdkConfig.locationAvailabilityFlagUsed);
            LocationSettings.setUseLocationAvailabilityFlagHAIL((useLocationAvailabilityFlagHAIL != null) ? Boolean.parseBoolean(useLocationAvailabilityFlagHAIL) : SdkConfig.hailLocationAvailabilityFlagUsed);
            LocationSettings.setRunTestsOnPassiveLocationUpdate((runTestsOnPassiveLocationUpdate != null) ? Boolean.parseBoolean(runTestsOnPassiveLocationUpdate) : SdkConfig.passiveLocationTestsEnabled);
            LocationSettings.setLocationTestTimeDelta((locationTestTimeDelta != null) ? Integer.parseInt(locationTestTimeDelta) : SdkConfig.locationTestTimeDelta);
            if (locationServerResponseTestDelta != null) {
                LocationSettings.setLocationServerResponseTestDelta(Integer.parseInt(locationServerResponseTestDelta));
            }
            else {
                LocationSettings.setLocationServerResponseTestDelta(1);
            }
            if (locationThroughputTestDelta != null) {
                LocationSettings.setLocationThroughputTestDelta(Integer.parseInt(locationThroughputTestDelta));
            }
            else {
                LocationSettings.setLocationThroughputTestDelta(1);
            }
            // The file limits are parsed as int although the container holds them as long. A value
            // above the int range fails here and ends the method with false.
            if (SoftFileLimit != null) {
                BuildInfo.setSoftFileLimit(Integer.parseInt(SoftFileLimit));
            }
            else {
                BuildInfo.setSoftFileLimit(SdkConfig.retryDelay);
            }
            if (HardFileLimit != null) {
                BuildInfo.setHardFileLimit(Integer.parseInt(HardFileLimit));
            }
            else {
                BuildInfo.setHardFileLimit(SdkConfig.timeoutDelay);
            }
            if (enableAppStandbyBucketDeltaFactor != null) {
                AutomationConfig.setAppStandbyBucketDeltaEnabled(Boolean.parseBoolean(enableAppStandbyBucketDeltaFactor));
            }
            else {
                AutomationConfig.setAppStandbyBucketDeltaEnabled(false);
            }
            if (inclusiveFavourableAppStandByBucket != null) {
                AutomationConfig.setInclusiveFavourableAppStandByBucket(Integer.parseInt(inclusiveFavourableAppStandByBucket));
            }
            else {
                AutomationConfig.setInclusiveFavourableAppStandByBucket(30);
            }
            // Double.valueOf accepts decimal text such as "0.5". Both factors default to 1.0.
            if (unfavourableAppStandbyBucketDeltaFactor != null) {
                AutomationConfig.setUnfavourableAppStandbyBucketDeltaFactor(Double.valueOf(unfavourableAppStandbyBucketDeltaFactor).doubleValue());
            }
            else {
                AutomationConfig.setUnfavourableAppStandbyBucketDeltaFactor(1.0);
            }
            if (favourableAppStandbyBucketDeltaFactor != null) {
                AutomationConfig.setFavourableAppStandbyBucketDeltaFactor(Double.valueOf(favourableAppStandbyBucketDeltaFactor).doubleValue());
            }
            else {
                AutomationConfig.setFavourableAppStandbyBucketDeltaFactor(1.0);
            }
            // Server response and throughput test parameters go to QoSTestSettings. Absent values
            // fall back to boxed SdkConfig constants, which are unboxed with intValue().
            QoSTestSettings.setNumberOfServerResponseTestPackets((sRPackets != null) ? Integer.parseInt(sRPackets) : SdkConfig.maxRetries.intValue());
            QoSTestSettings.setServerResponseTestPacketSize((sRPacketSize != null) ? Integer.parseInt(sRPacketSize) : SdkConfig.minRetries.intValue());
            QoSTestSettings.setServerResponseTestTimeOut((SRTimeout != null) ? Integer.parseInt(SRTimeout) : SdkConfig.bufferSizeSmall.intValue());
            QoSTestSettings.setServerResponseTestDelayBetweenPackets((sRPacketDelay != null) ? Integer.parseInt(sRPacketDelay) : SdkConfig.cooldownSeconds.intValue());
            QoSTestSettings.setThroughputTestDownloadTimeOut((DLTPTimeout != null) ? Integer.parseInt(DLTPTimeout) : SdkConfig.bufferSizeLarge.intValue());
            QoSTestSettings.setThroughputTestUploadTimeOut((ULTPTimeout != null) ? Integer.parseInt(ULTPTimeout) : SdkConfig.warmupCount.intValue());
            // The numeric size is mapped through ThroughputTestSize.fromValue. When it is absent,
            // SdkConfig.currentTestSize is used as is.
            QoSTestSettings.setThroughputTestSize((tSize != null) ? ThroughputTestSize.fromValue(Integer.parseInt(tSize)) : SdkConfig.currentTestSize);
            // The URLs are stored in PreferenceStore2 under fixed keys that buildDefaultConfig
            // reads back. The key strings here and there must stay identical.
            String storedDownloadUrl = downloadUrl;
            if (storedDownloadUrl == null) {
                storedDownloadUrl = SdkConfig.getDownloadUrl();
            }
            PreferenceStore2.putString(AppConfig.getContext(), "DownloadURL", storedDownloadUrl);
            String storedUploadUrl = uploadUrl;
            if (storedUploadUrl == null) {
                storedUploadUrl = SdkConfig.getUploadUrl();
            }
            PreferenceStore2.putString(AppConfig.getContext(), "UploadURL", storedUploadUrl);
            String storedUploadHttpMethod = uploadHttpMethod;
            if (storedUploadHttpMethod == null) {
                storedUploadHttpMethod = "PUT";
            }
            // The upload method is stored under "tut_test_13", defaulting to "PUT".
            // buildDefaultConfig reads the same key with the same default.
            PreferenceStore2.putString(AppConfig.getContext(), "tut_test_13", storedUploadHttpMethod);
            String hostName;
            if ((hostName = serverResponseUrl) == null) {
                hostName = SdkConfig.getHostName();
            }
            PreferenceStore2.putString(AppConfig.getContext(), "ServerResponseURL", hostName);
            JSONObject put;
            // The server array is wrapped as {"qtServers": [...]}. When it is absent, "{}" is
            // stored. buildDefaultConfig parses this text back into a JSONObject, and conditional
            // configs build the same wrapper.
            if (qtServersJson != null) {
                put = new JSONObject().put("qtServers", qtServersJson);
            }
            else {
                put = new JSONObject();
            }
            PreferenceStore2.putString(AppConfig.getContext(), "QTServers", put.toString());
            if (enableICMPTest != null) {
                AutomationConfig.setIcmpTestEnabled(Boolean.parseBoolean(enableICMPTest));
            }
            else {
                AutomationConfig.setIcmpTestEnabled(true);
            }
            if (enableTraceroute != null) {
                AutomationConfig.setTracerouteEnabled(Boolean.parseBoolean(enableTraceroute));
            }
            else {
                AutomationConfig.setTracerouteEnabled(false);
            }
            if (icmpTestUrl != null) {
                AutomationConfig.setServerUrl(icmpTestUrl);
            }
            else {
                AutomationConfig.setServerUrl("www.google.com");
            }
            if (icmpTestCount != null) {
                AutomationConfig.setTestCount(Integer.parseInt(icmpTestCount));
            }
            else {
                AutomationConfig.setTestCount(5);
            }
            if (icmpTestSize != null) {
                AutomationConfig.setTestSize(Integer.parseInt(icmpTestSize));
            }
            else {
                AutomationConfig.setTestSize(56);
            }
            if (icmpTestPeriod != null) {
                AutomationConfig.setIntervalMs(Integer.parseInt(icmpTestPeriod));
            }
            else {
                AutomationConfig.setIntervalMs(1000);
            }
            if (icmpTimeout != null) {
                AutomationConfig.setTimeoutSeconds(Long.parseLong(icmpTimeout));
            }
            else {
                AutomationConfig.setTimeoutSeconds(10L);
            }
            if (icmpTestArguments != null) {
                AutomationConfig.setExtraOption(icmpTestArguments);
            }
            else {
                AutomationConfig.setExtraOption("");
            }
            if (icmpTracerouteNodeTimeout != null) {
                AutomationConfig.setTracerouteNodeTimeout(Integer.parseInt(icmpTracerouteNodeTimeout));
            }
            else {
                AutomationConfig.setTracerouteNodeTimeout(5);
            }
            if (icmpTracerouteMaxHopCount != null) {
                AutomationConfig.setMaxHopCount(Integer.parseInt(icmpTracerouteMaxHopCount));
            }
            else {
                AutomationConfig.setMaxHopCount(30);
            }
            if (icmpTracerouteTestPeriod != null) {
                AutomationConfig.setTracerouteProbeTimeoutMs(Integer.parseInt(icmpTracerouteTestPeriod));
            }
            else {
                AutomationConfig.setTracerouteProbeTimeoutMs(200);
            }
            if (icmpTracerouteTestTimeout != null) {
                AutomationConfig.setTracerouteTestTimeout(Integer.parseInt(icmpTracerouteTestTimeout));
            }
            else {
                AutomationConfig.setTracerouteTestTimeout(60);
            }
            if (icmpTracerouteTestCount != null) {
                AutomationConfig.setPacketCount(Integer.parseInt(icmpTracerouteTestCount));
            }
            else {
                AutomationConfig.setPacketCount(3);
            }
            if (icmpTracerouteFirstCellularHop != null) {
                AutomationConfig.setFirstHop(Integer.parseInt(icmpTracerouteFirstCellularHop));
            }
            else {
                AutomationConfig.setFirstHop(1);
            }
            if (icmpTracerouteFirstWiFiHop != null) {
                AutomationConfig.setFirstWiFiHop(Integer.parseInt(icmpTracerouteFirstWiFiHop));
            }
            else {
                AutomationConfig.setFirstWiFiHop(1);
            }
            // Stored as the array's JSON text, or as an empty string when absent.
            if (icmpTestServers != null) {
                AutomationConfig.setPingServers(icmpTestServers.toString());
            }
            else {
                AutomationConfig.setPingServers("");
            }
            if (icmpTracerouteIPv4Mask != null) {
                AutomationConfig.setIpv4Mask(icmpTracerouteIPv4Mask);
            }
            else {
                AutomationConfig.setIpv4Mask("255.255.255.255");
            }
            if (icmpTracerouteIPv6Mask != null) {
                AutomationConfig.setIpv6Mask(icmpTracerouteIPv6Mask);
            }
            else {
                AutomationConfig.setIpv6Mask("/128");
            }
            if (icmpTracerouteIPMaskHopCount != null) {
                AutomationConfig.setIpMaskHopCount(Integer.parseInt(icmpTracerouteIPMaskHopCount));
            }
            else {
                AutomationConfig.setIpMaskHopCount(0);
            }
            // Video switches default to false. The periodic frequency and both minimum deltas
            // default to 86400, and the connectivity video delta to 0.
            if (enableVideoTestOnConnectivityChange != null) {
                AutomationConfig.setVideoTestOnConnectivityChange(Boolean.parseBoolean(enableVideoTestOnConnectivityChange));
            }
            else {
                AutomationConfig.setVideoTestOnConnectivityChange(false);
            }
            if (enableVideoTestOverWifi != null) {
                AutomationConfig.setVideoTestOverWifi(Boolean.parseBoolean(enableVideoTestOverWifi));
            }
            else {
                AutomationConfig.setVideoTestOverWifi(false);
            }
            if (enableVideoTestOverCellular != null) {
                AutomationConfig.setVideoTestOverCellular(Boolean.parseBoolean(enableVideoTestOverCellular));
            }
            else {
                AutomationConfig.setVideoTestOverCellular(false);
            }
            if (enablePeriodicVideoTest != null) {
                AutomationConfig.setPeriodicVideoTestEnabled(Boolean.parseBoolean(enablePeriodicVideoTest));
            }
            else {
                AutomationConfig.setPeriodicVideoTestEnabled(false);
            }
            if (periodicVideoTestFrequency != null) {
                AutomationConfig.setPeriodicVideoTestFrequency(Integer.parseInt(periodicVideoTestFrequency));
            }
            else {
                AutomationConfig.setPeriodicVideoTestFrequency(86400);
            }
            if (minVideoCellularTestDelta != null) {
                AutomationConfig.setMinVideoCellularTestDelta(Integer.parseInt(minVideoCellularTestDelta));
            }
            else {
                AutomationConfig.setMinVideoCellularTestDelta(86400);
            }
            if (minVideoWiFiTestDelta != null) {
                AutomationConfig.setMinVideoWiFiTestDelta(Integer.parseInt(minVideoWiFiTestDelta));
            }
            else {
                AutomationConfig.setMinVideoWiFiTestDelta(86400);
            }
            if (connectivityVideoTestDelta != null) {
                AutomationConfig.setConnectivityVideoTestDelta(Integer.parseInt(connectivityVideoTestDelta));
            }
            else {
                AutomationConfig.setConnectivityVideoTestDelta(0);
            }
            // The stream error limit defaults to 10. No field of this container reads it back.
            if (videoStreamErrorLimit != null) {
                AutomationConfig.setVideoStreamErrorLimit(Integer.parseInt(videoStreamErrorLimit));
            }
            else {
                AutomationConfig.setVideoStreamErrorLimit(10);
            }
            // Video tests are stored as JSON text: the nat array, or the text of SdkConfig.hosts.
            if (videoTests != null) {
                AutomationConfig.setVideoTestsJson(videoTests.toString());
            }
            else {
                AutomationConfig.setVideoTestsJson(SdkConfig.hosts.toString());
            }
            // Video filters follow the same emptiness rule as the network filters, but they are
            // stored as JSON text instead of lists.
            if (videoMccTestFilterJSONArray != null && !videoMccTestFilterJSONArray.isNull(0) && videoMccTestFilterJSONArray.length() != 0) {
                AutomationConfig.setVideoMccCountryTestFilter(videoMccTestFilterJSONArray.toString());
            }
            else {
                AutomationConfig.setVideoMccCountryTestFilter(SdkConfig.ipAddresses.toString());
            }
            if (videoMccmncTestFilterJSONArray != null && !videoMccmncTestFilterJSONArray.isNull(0) && videoMccmncTestFilterJSONArray.length() != 0) {
                AutomationConfig.setVideoMccmncTestFilter(videoMccmncTestFilterJSONArray.toString());
            }
            else {
                AutomationConfig.setVideoMccmncTestFilter(SdkConfig.dnsNames.toString());
            }
            if (videoSsidTestFilterJSONArray != null && !videoSsidTestFilterJSONArray.isNull(0) && videoSsidTestFilterJSONArray.length() != 0) {
                AutomationConfig.setVideoSsidTestFilter(videoSsidTestFilterJSONArray.toString());
            }
            else {
                AutomationConfig.setVideoSsidTestFilter(SdkConfig.ssidTestFilter.toString());
            }
            if (videoNetworkTypeFilterJSONArray != null && !videoNetworkTypeFilterJSONArray.isNull(0) && videoNetworkTypeFilterJSONArray.length() != 0) {
                AutomationConfig.setVideoNetworkTypeFilter(videoNetworkTypeFilterJSONArray.toString());
            }
            else {
                AutomationConfig.setVideoNetworkTypeFilter(SdkConfig.pendingNames.toString());
            }
            if (videoLocationFilterJSONArray != null && !videoLocationFilterJSONArray.isNull(0) && videoLocationFilterJSONArray.length() != 0) {
                AutomationConfig.setVideoLocationFilter(videoLocationFilterJSONArray.toString());
            }
            else {
                AutomationConfig.setVideoLocationFilter(SdkConfig.samples.toString());
            }
            // An absent "dynamic" entry leaves the stored dynamic test config unchanged. A present
            // one is compared with it in applyDynamicTests.
            if (dynamicTest != null) {
                applyDynamicTests(AutomationConfig.getDynamicTestConfig(), dynamicTest);
            }
            // Foreground fallbacks read back the background values written earlier in this same
            // call, so the background setters must stay ahead of these.
            if (foregroundConnectivityQoSTestDelta != null) {
                AutomationConfig.setForegroundConnectivityQoSDelta(Integer.parseInt(foregroundConnectivityQoSTestDelta));
            }
            else {
                AutomationConfig.setForegroundConnectivityQoSDelta(AutomationConfig.getConnectivityQoSTestDelta());
            }
            if (foregroundLocationServerResponseTestDelta != null) {
                LocationSettings.setForegroundLocationServerResponseTestDelta(Integer.parseInt(foregroundLocationServerResponseTestDelta));
            }
            else {
                LocationSettings.setForegroundLocationServerResponseTestDelta(LocationSettings.getLocationServerResponseTestDelta());
            }
            if (foregroundLocationThroughputTestDelta != null) {
                LocationSettings.setForegroundLocationThroughputTestDelta(Integer.parseInt(foregroundLocationThroughputTestDelta));
            }
            else {
                LocationSettings.setForegroundLocationThroughputTestDelta(LocationSettings.getLocationThroughputTestDelta());
            }
            if (foregroundLocationTestTimeDelta != null) {
                LocationSettings.setForegroundLocationTestTimeDelta(Integer.parseInt(foregroundLocationTestTimeDelta));
            }
            else {
                LocationSettings.setForegroundLocationTestTimeDelta(LocationSettings.getLocationTestTimeDelta());
            }
            if (foregroundConnectivityVideoTestDelta != null) {
                AutomationConfig.setForegroundConnectivityVideoDelta(Integer.parseInt(foregroundConnectivityVideoTestDelta));
            }
            else {
                AutomationConfig.setForegroundConnectivityVideoDelta(AutomationConfig.getConnectivityVideoTestDelta());
            }
            if (foregroundMinPassiveTestDelta != null) {
                AutomationConfig.setForegroundMinPassiveTestDelta(Long.parseLong(foregroundMinPassiveTestDelta));
            }
            else {
                AutomationConfig.setForegroundMinPassiveTestDelta(AutomationConfig.getMinPassiveTestDelta());
            }
            if (foregroundMinResponseTestDelta != null) {
                AutomationConfig.setForegroundMinResponseTestDelta(Long.parseLong(foregroundMinResponseTestDelta));
            }
            else {
                AutomationConfig.setForegroundMinResponseTestDelta(AutomationConfig.getMinResponseTestDelta());
            }
            if (foregroundMinCellularThroughputTestDelta != null) {
                AutomationConfig.setForegroundMinCellularThroughputTestDelta(Integer.parseInt(foregroundMinCellularThroughputTestDelta));
            }
            else {
                AutomationConfig.setForegroundMinCellularThroughputTestDelta(AutomationConfig.getMinCellularThroughputTestDelta());
            }
            if (foregroundMinWiFiThroughputTestDelta != null) {
                AutomationConfig.setForegroundMinWiFiThroughputTestDelta(Integer.parseInt(foregroundMinWiFiThroughputTestDelta));
            }
            else {
                AutomationConfig.setForegroundMinWiFiThroughputTestDelta(AutomationConfig.getMinWiFiThroughputTestDelta());
            }
            if (foregroundMinVideoCellularTestDelta != null) {
                AutomationConfig.setForegroundMinVideoCellularTestDelta(Integer.parseInt(foregroundMinVideoCellularTestDelta));
            }
            else {
                AutomationConfig.setForegroundMinVideoCellularTestDelta(AutomationConfig.getMinVideoCellularTestDelta());
            }
            if (foregroundMinVideoWiFiTestDelta != null) {
                AutomationConfig.setForegroundMinVideoWiFiTestDelta(Integer.parseInt(foregroundMinVideoWiFiTestDelta));
            }
            else {
                AutomationConfig.setForegroundMinVideoWiFiTestDelta(AutomationConfig.getMinVideoWiFiTestDelta());
            }
            // Historical settings default to the SdkConfig getters. The values are filled only
            // from the nested historical object in the nat config.
            if (enableHistoricals != null) {
                AutomationConfig.setHistoricalsEnabled(Boolean.parseBoolean(enableHistoricals));
            }
            else {
                AutomationConfig.setHistoricalsEnabled(SdkConfig.isHistoricalsEnabledByDefault());
            }
            if (samplingPeriod != null) {
                AutomationConfig.setSamplingPeriod(Integer.parseInt(samplingPeriod));
            }
            else {
                AutomationConfig.setSamplingPeriod(SdkConfig.getTimeoutSeconds());
            }
            if (numberOfEntriesPerTechnology != null) {
                AutomationConfig.setEntriesPerTech(Integer.parseInt(numberOfEntriesPerTechnology));
            }
            else {
                AutomationConfig.setEntriesPerTech(SdkConfig.getRetryLimit());
            }
            if (timestampRoundToSeconds != null) {
                AutomationConfig.setTimestampRoundToSeconds(Integer.parseInt(timestampRoundToSeconds));
            }
            else {
                AutomationConfig.setTimestampRoundToSeconds(SdkConfig.getDaySeconds());
            }
            if (downloadThroughputRoundToKbps != null) {
                AutomationConfig.setDltpRoundToKbps(Integer.parseInt(downloadThroughputRoundToKbps));
            }
            else {
                AutomationConfig.setDltpRoundToKbps(SdkConfig.getMaxBatchSize());
            }
            if (transceivedBytesRoundToBytes != null) {
                AutomationConfig.setTransceivedBytesRound(Long.parseLong(transceivedBytesRoundToBytes));
            }
            else {
                AutomationConfig.setTransceivedBytesRound(SdkConfig.getMaxCacheBytes());
            }
        }
        catch (Exception ex) {
            Logger.error("TNAT_SDK_ConfigurationContainer", "Input configuration  error   ", ex);
            return false;
        }
        // Without a "diagnostics" entry the method succeeds and reportRawUdp keeps its previous
        // stored value.
        if (diagnosticsConfigString == null) {
            return true;
        }
        Exception error;
        try {
            // The key is read as "reportRawUDP". If the diagnostics object lacks it,
            // SdkConfig.isLegacyMode() is stored.
            final String reportRawUdp = jsonToStringMap(new JSONObject(diagnosticsConfigString)).get("reportRawUDP");
            if (reportRawUdp != null) {
                AutomationConfig.setReportRawUdp(Boolean.parseBoolean(reportRawUdp));
            }
            else {
                AutomationConfig.setReportRawUdp(SdkConfig.isLegacyMode());
            }
            return true;
        }
        catch (JSONException ex) {
            // Malformed diagnostics JSON only logs a warning and still returns true. The false
            // result below is reached only if the logging call itself throws.
            try {
                Logger.warn("TNAT_SDK_ConfigurationContainer", "JSONException parsing diagnostics config: " + ex.getMessage());
                return true;
            }
            catch (Exception ex2) {
                error = ex2;
            }
        }
        catch (Exception ex) {
            try {
                Logger.warn("TNAT_SDK_ConfigurationContainer", "Exception parsing diagnostics config: " + ex.getMessage());
                return true;
            }
            catch (Exception ex2) {
                error = ex2;
            }
        }
        Logger.error("TNAT_SDK_ConfigurationContainer", "Input configuration  error   ", error);
        return false;
    }
    
    /**
     * Compares the config IDs of the stored and incoming dynamic tests. On a change it removes
     * stored test preferences for IDs that disappear, then saves the new text. Adding tests where
     * there were none skips straight to the save.
     */
    private static void applyDynamicTests(final String oldDynamicTests, final String newDynamicTests) {
        final List oldConfigIds = UtilityFunctions.parseConfigIds(oldDynamicTests);
        final List newConfigIds = UtilityFunctions.parseConfigIds(newDynamicTests);
        // List.equals depends on order. IDs ["a","b"] against ["b","a"] do not count as equal, so
        // the code goes on, finds nothing dropped, and saves the new text.
        if (newConfigIds.equals(oldConfigIds)) {
            return;
        }
        // Entered unless the old list is empty and the new one is not. In that case the new config
        // is saved directly.
        if (newConfigIds.size() <= 0 || oldConfigIds.size() != 0) {
            // All dynamic tests removed: reset to defaults and clear stored test state
            if (newConfigIds.size() == 0 && oldConfigIds.size() > 0) {
                AutomationConfig.setDynamicTestConfig(SdkConfig.defaultDynamicTests.toString());
                QosTestPreferences.clearPreferences(AppConfig.getContext());
                return;
            }
            if (newConfigIds.size() <= 0) {
                return;
            }
            // Here both lists are non-empty. oldConfigIds is changed in place so that it keeps only
            // the IDs that were dropped. Their stored test preferences are removed before the new
            // config is saved.
            oldConfigIds.removeAll(newConfigIds);
            // Example: old IDs ["a","b"] and new IDs ["b","c"] leave ["a"] after removeAll, so
            // only the preferences for "a" are removed before the new config is saved.
            for (final String droppedConfigId : (List<String>) oldConfigIds) {
                QosTestPreferences.removeTestPreferences(AppConfig.getContext(), droppedConfigId);
            }
        }
        // Reached when tests are added to an empty set, or after the dropped IDs have been cleaned
        // up.
        AutomationConfig.setDynamicTestConfig(newDynamicTests);
    }
    
    /**
     * Returns the named entry as a string map. It returns null when the entry is missing, is an
     * empty string, or fails to parse, and a parse failure is also logged. Callers skip the entry
     * when they get null.
     */
    private static Map<String, String> fetchDeploymentConfig(final DscUpdateManager dscUpdateManager, final String deployment) {
        try {
            final String configValue = dscUpdateManager.getConfigValue(deployment);
            if (configValue == null) {
                return null;
            }
            if (configValue.equals("")) {
                return null;
            }
            return jsonToStringMap(new JSONObject(configValue));
        }
        catch (Exception ex) {
            Logger.error("TNAT_SDK_ConfigurationContainer", "get configuration for deployment  error1   ", ex);
            return null;
        }
    }
    
    /**
     * Creates the DscUpdateManager on first use and caches it in AppConfig, so every later caller
     * shares it. A refresh happens only when shouldRefresh is true and the stored expiry has passed.
     * shouldBroadcast is passed on to refreshConfig.
     */
    static DscUpdateManager loadConfigStore(final Context context, final boolean shouldRefresh, final boolean shouldBroadcast) {
        DscUpdateManager dscUpdateManager;
        if ((dscUpdateManager = AppConfig.getDscUpdateManager()) == null) {
            AppConfig.setDscUpdateManager(dscUpdateManager = new DscUpdateManager(context));
        }
        // Date.after is strict, so a call made exactly at the expiry time does not refresh.
        if (shouldRefresh && new Date().after(dscUpdateManager.getExpiryTime())) {
            dscUpdateManager.refreshConfig(shouldBroadcast);
        }
        return dscUpdateManager;
    }
    
    /**
     * Android's org.json getString turns numbers and booleans into text and nested objects or
     * arrays into JSON text. That is why nested sections such as "qos" are parsed again by
     * callers. A JSON null arrives as the text "null" and does not count as absent.
     */
    static Map<String, String> jsonToStringMap(final JSONObject jsonObject) throws JSONException {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            final String next = keys.next();
            hashMap.put(next, jsonObject.getString(next));
        }
        return hashMap;
    }
    
    /**
     * Asks the shared manager, created if needed and not refreshed, for the last stored signature.
     * processConfigurationRefresh compares it before and after a refresh.
     */
    static String getStoredSignature() {
        return loadConfigStore(AppConfig.getContext(), false, false).getLastSignature();
    }
    
    /**
     * Applies only the meta entry, not the nat settings. It does so only when the manager's timer
     * is not already running, so repeated calls while refreshes are scheduled change nothing.
     */
    static DscUpdateManager loadNatConfiguration(final Context context) {
        final DscUpdateManager loadConfigStore = loadConfigStore(context, false, false);
        if (loadConfigStore.isTimerRunning()) {
            return loadConfigStore;
        }
        final Map<String, String> fetchDeploymentConfig = fetchDeploymentConfig(loadConfigStore, "meta");
        if (fetchDeploymentConfig != null) {
            try {
                // Passes true for restartDscRefresh, so periodic refreshes are rescheduled
                // whenever the monitor is running and the meta period is non-zero.
                applyMetaConfig(fetchDeploymentConfig, loadConfigStore, true);
            }
            catch (Exception ex) {
                Logger.log(LogLevel.ERROR.lowCode, "TNAT_SDK_ConfigurationContainer", "Error in setUpNATConfiguration()", ex);
            }
        }
        return loadConfigStore;
    }
    
    /**
     * Queues a CacheRefreshTask under the "_DSC" tag and returns true as soon as it is handed to
     * the queue, before any download has run.
     */
    static boolean downloadAndProcessDsc(final Context context, final boolean b, final boolean b2, final boolean b3) {
        Logger.debug("TNAT_SDK_ConfigurationContainer", "DOWNLOAD AND PROCESS DSC");
        NetworkQueueController.addToEndOfQueue(new CacheRefreshTask(context, true, true), "_DSC");
        return true;
    }
    
    /**
     * With shouldRefresh set, it refreshes only past the expiry and continues only when a new
     * signature appears. For example, before "A" and after "A", or no signature at all, broadcasts
     * false and returns false. Otherwise it applies the stored nat entry, then the meta entry, and
     * broadcasts true.
     */
    private static boolean processConfigurationRefresh(final Context context, final boolean shouldRefresh, final boolean shouldBroadcast, final boolean sameSigs) {
        DscUpdateManager dscUpdateManager;
        if (shouldRefresh) {
            // If the expiry has not passed, loadConfigStore does not refresh, the two signatures
            // match, and the method stops here with false.
            final String signatureBefore = getStoredSignature();
            dscUpdateManager = loadConfigStore(context, true, shouldBroadcast);
            final String signatureAfter = getStoredSignature();
            // Nothing new was downloaded
            if (signatureBefore != null) {
                if (signatureAfter == null || signatureBefore.equals(signatureAfter)) {
                    sendConfigChangedBroadcast(false);
                    return false;
                }
            }
            else if (signatureAfter == null) {
                sendConfigChangedBroadcast(false);
                return false;
            }
        }
        else {
            dscUpdateManager = loadConfigStore(context, false, shouldBroadcast);
        }
        final Map<String, String> metaConfig = fetchDeploymentConfig(dscUpdateManager, "meta");
        final Map<String, String> natConfig = fetchDeploymentConfig(dscUpdateManager, "nat");
        // Periodic refreshes are rescheduled only when the caller reports differing signatures.
        final boolean restartDscRefresh = !sameSigs;
        try {
            // Nat settings are applied before the meta entry. A runtime exception rethrown by
            // parseNatConfig lands in the catch below, so the meta entry is then not applied. The
            // false result of parseNatConfig is ignored.
            if (natConfig != null) {
                parseNatConfig(natConfig);
            }
            if (metaConfig != null) {
                applyMetaConfig(metaConfig, dscUpdateManager, restartDscRefresh);
            }
        }
        catch (Exception ex) {
            Logger.log(LogLevel.ERROR.lowCode, "TNAT_SDK_ConfigurationContainer", "Error in setUpNATConfiguration()", ex);
        }
        // Sent after any applied configuration, even if parsing failed in the catch above.
        sendConfigChangedBroadcast(true);
        return true;
    }
    
    /**
     * The stored config is re-applied without a download, and the SDK restarts only when the
     * signatures differ.
     */
    static void restartWithNewConfig(final Context context, final boolean sameSigs) {
        Logger.debug("TNAT_SDK_ConfigurationContainer", "RESTART APP WITH NEW CONFIG");
        processConfigurationRefresh(context, false, false, sameSigs);
        // AutomatedCollection.forceRestart makes the SDK restart even when the signatures match.
        if (!sameSigs || AutomatedCollection.forceRestart) {
            restartSdk();
        }
    }
    
    /**
     * Clears the DSC-requested flag before starting the SDK. Failures are only logged, so callers
     * cannot tell whether the restart succeeded.
     */
    static void restartSdk() {
        Logger.debug("TNAT_SDK_ConfigurationContainer", "RESTART SDK WITH NEW DSC");
        try {
            // This order means startSdk runs with the request flag already cleared.
            AutomatedCollection.setDscRequested(false);
            AutomatedCollection.startSdk(false);
        }
        catch (Exception ex) {
            Logger.error("TNAT_SDK_ConfigurationContainer", "Error: " + ex.getMessage(), ex);
        }
    }
    
    /**
     * Reads the "default" object of the nat entry, pulls each setting by its JSON key, and passes
     * everything to applyConfiguration. It returns false when "default" is missing or a checked
     * exception such as JSONException occurs, and rethrows runtime exceptions after logging.
     */
    private static boolean parseNatConfig(final Map<String, String> natConfig) {
        String defaultDeployment = "";
        try {
            // Without a "default" entry nothing is applied and the stored settings stay as they
            // are.
            final String defaultValue = natConfig.get("default");
            defaultDeployment = defaultValue;
            if (defaultValue == null) {
                return false;
            }
            final JSONObject defaultJson = new JSONObject(defaultDeployment);
            final Map<String, String> values = jsonToStringMap(defaultJson);
            // Several JSON keys differ from applyConfiguration's parameter names. For example,
            // enablePassiveTest feeds passiveModeEnabled, collectOnlyRegisteredCells feeds
            // sciCollectOnlyRegisteredCells, and softFileSizeLimitation feeds SoftFileLimit.
            final String enableEthernetAsWiFi = values.get("enableEthernetAsWiFi");
            final String turnOffBackgroundCollection = values.get("turnOffBackgroundCollection");
            final String enablePeriodicServerResponseTest = values.get("enablePeriodicServerResponseTest");
            final String periodicServerResponseTestRandomizationFactor = values.get("periodicServerResponseTestRandomizationFactor");
            final String enablePeriodicThroughputTest = values.get("enablePeriodicThroughputTest");
            final String periodicThroughputTestRandomizationFactor = values.get("periodicThroughputTestRandomizationFactor");
            final String enableQoSTestOnConnectivityChange = values.get("enableQoSTestOnConnectivityChangeV2");
            final String enableQoSTestOnLocationChange = values.get("enableQoSTestOnLocationChange");
            final String enableThroughputTestOverCellular = values.get("enableThroughputTestOverCellular");
            final String enableServerResponseTestOverCellular = values.get("enableServerResponseTestOverCellular");
            final String enableDltpDiagnosticAWS = values.get("enableDltpDiagnosticAWS");
            final String enableUltpDiagnosticAWS = values.get("enableUltpDiagnosticAWS");
            final String enableThroughputTestOverWifi = values.get("enableThroughputTestOverWifi");
            final String enableServerResponseTestOverWifi = values.get("enableServerResponseTestOverWifi");
            final String enablePassiveTest = values.get("enablePassiveTest");
            final String enableCollectingWifiScans = values.get("enableCollectingWifiScans");
            final String enableCollectingSecondaryCellInfo = values.get("enableCollectingSecondaryCellInfo");
            final String enableCollectingSCIOnPassive = values.get("enableCollectingSCIOnPassive");
            final String secondaryCellTimeDelta = values.get("secondaryCellTimeDelta");
            final String enableCollectingInformationElements = values.get("enableCollectingInformationElements");
            final String informationElementsCount = values.get("informationElementsCount");
            final String informationElementsByteLimit = values.get("informationElementsByteLimit");
            final String enableCollectingServiceStateWifi = values.get("enableCollectingServiceStateWifi");
            final String enableCollectingServiceStateCellular = values.get("enableCollectingServiceStateCellular");
            final String enableCollectingSecondaryCellChangeTrigger = values.get("enableCollectingSecondaryCellChangeTrigger");
            final String collectOnlyRegisteredCells = values.get("collectOnlyRegisteredCells");
            final String allowNullCellIdentifierInserts = values.get("allowNullCellIdentifierInserts");
            final String exportOnCellular = values.get("exportOnCellular");
            final String exportOnWiFi = values.get("exportOnWiFi");
            final String exportFrequency = values.get("exportFrequency");
            final String exportErrorLogsWithData = values.get("exportErrorLogsWithData");
            final String enablePeriodicPassiveTest = values.get("enablePeriodicPassiveTest");
            final String periodicPassiveTestFrequency = values.get("periodicPassiveTestFrequency");
            final String periodicPassiveTestRandomizationFactor = values.get("periodicPassiveTestRandomizationFactor");
            // Filters are read from defaultJson rather than from the string map, because
            // applyConfiguration needs them as JSONArray. A non-array value makes getJSONArray
            // throw, and the method returns false.
            JSONArray ssidTestFilter = null;
            if (defaultJson.has("ssidTestFilter")) {
                ssidTestFilter = defaultJson.getJSONArray("ssidTestFilter");
            }
            JSONArray mccmncTestFilter = null;
            if (defaultJson.has("mccmncTestFilter")) {
                mccmncTestFilter = defaultJson.getJSONArray("mccmncTestFilter");
            }
            JSONArray mccTestFilter = null;
            if (defaultJson.has("mccTestFilter")) {
                mccTestFilter = defaultJson.getJSONArray("mccTestFilter");
            }
            JSONArray networkTypeFilter = null;
            if (defaultJson.has("networkTypeFilter")) {
                networkTypeFilter = defaultJson.getJSONArray("networkTypeFilter");
            }
            JSONArray locationFilter = null;
            if (defaultJson.has("locationFilter")) {
                locationFilter = defaultJson.getJSONArray("locationFilter");
            }
            final String locationUpdateDistance = values.get("locationUpdateDistance");
            final String locationUpdateTime = values.get("locationUpdateTime");
            final String locationPassiveUpdateTime = values.get("locationPassiveUpdateTime");
            final String locationBackgroundUpdateTime = values.get("locationBackgroundUpdateTime");
            final String locationRequestType = values.get("locationRequestType");
            final String locationServerResponseTestDelta = values.get("locationServerResponseTestDelta");
            final String locationThroughputTestDelta = values.get("locationThroughputTestDelta");
            final String minimumLocationAge = values.get("minimumLocationAge");
            final String minimumLocationAccuracy = values.get("minimumLocationAccuracy");
            final String minimumHAILLocationAge = values.get("minimumHAILLocationAge");
            final String minimumHAILLocationAccuracy = values.get("minimumHAILLocationAccuracy");
            final String useLocationAvailabilityFlag = values.get("useLocationAvailabilityFlag");
            final String useLocationAvailabilityFlagHAIL = values.get("useLocationAvailabilityFlagHAIL");
            final String runTestsOnPassiveLocationUpdate = values.get("runTestsOnPassiveLocationUpdate");
            final String locationTestTimeDelta = values.get("locationTestTimeDelta");
            final String minPassiveTestDelta = values.get("minPassiveTestDelta");
            final String minResponseTestDelta = values.get("minResponseTestDelta");
            final String minCellularThroughputTestDelta = values.get("minCellularThroughputTestDelta");
            final String minWiFiThroughputTestDelta = values.get("minWiFiThroughputTestDelta");
            final String connectivityQoSTestDelta = values.get("connectivityQoSTestDelta");
            final String connectivityVideoTestDelta = values.get("connectivityVideoTestDelta");
            final String periodicServerResponseTestFrequency = values.get("periodicServerResponseTestFrequency");
            final String periodicThroughputTestFrequency = values.get("periodicThroughputTestFrequency");
            final String dltpPostDelay = values.get("dltpPostDelay");
            final String ultpPostDelay = values.get("ultpPostDelay");
            final String srPostDelay = values.get("srPostDelay");
            final String softFileSizeLimitation = values.get("softFileSizeLimitation");
            final String hardFileSizeLimitation = values.get("hardFileSizeLimitation");
            final String enableIcmpTestWithServerResponseTest = values.get("enableIcmpTestWithServerResponseTest");
            final String enableTracerouteWithServerResponseTest = values.get("enableTracerouteWithServerResponseTest");
            final String enableAppStandbyBucketDeltaFactor = values.get("enableAppStandbyBucketDeltaFactor");
            final String inclusiveFavourableAppStandByBucket = values.get("inclusiveFavourableAppStandByBucket");
            final String unfavourableAppStandbyBucketDeltaFactor = values.get("unfavourableAppStandbyBucketDeltaFactor");
            final String favourableAppStandbyBucketDeltaFactor = values.get("favourableAppStandbyBucketDeltaFactor");
            final String enableVideoTestOnConnectivityChange = values.get("enableVideoTestOnConnectivityChange");
            final String enableVideoTestOverWifi = values.get("enableVideoTestOverWifi");
            final String enableVideoTestOverCellular = values.get("enableVideoTestOverCellular");
            final String enablePeriodicVideoTest = values.get("enablePeriodicVideoTest");
            final String periodicVideoTestFrequency = values.get("periodicVideoTestFrequency");
            final String minVideoCellularTestDelta = values.get("minVideoCellularTestDelta");
            final String minVideoWiFiTestDelta = values.get("minVideoWiFiTestDelta");
            final String videoStreamErrorLimit = values.get("videoStreamErrorLimit");
            JSONArray videoMccTestFilter = null;
            if (defaultJson.has("videoMccTestFilter")) {
                videoMccTestFilter = defaultJson.getJSONArray("videoMccTestFilter");
            }
            JSONArray videoMccmncTestFilter = null;
            if (defaultJson.has("videoMccmncTestFilter")) {
                videoMccmncTestFilter = defaultJson.getJSONArray("videoMccmncTestFilter");
            }
            JSONArray videoSsidTestFilter = null;
            if (defaultJson.has("videoSsidTestFilter")) {
                videoSsidTestFilter = defaultJson.getJSONArray("videoSsidTestFilter");
            }
            JSONArray videoNetworkTypeFilter = null;
            if (defaultJson.has("videoNetworkTypeFilter")) {
                videoNetworkTypeFilter = defaultJson.getJSONArray("videoNetworkTypeFilter");
            }
            JSONArray videoTestLocationFilter = null;
            if (defaultJson.has("videoTestLocationFilter")) {
                videoTestLocationFilter = defaultJson.getJSONArray("videoTestLocationFilter");
            }
            JSONArray videoTests = null;
            // The string map holds "video" as JSON text, so it is parsed back into an array here.
            final String video = values.get("video");
            if (video != null) {
                videoTests = new JSONArray(video);
            }
            final String qos = values.get("qos");
            String numberOfServerResponseTestPackets = null;
            String serverResponseTestPacketSize = null;
            String serverResponseTestTimeout = null;
            String throughputTestDownloadTimeout = null;
            String throughputTestSize = null;
            String throughputTestUploadTimeout = null;
            String qosServerResponseTestUrl = null;
            String downloadThroughputTestUrl = null;
            String uploadThroughputTestUrl = null;
            String uploadHttpMethod = null;
            String serverResponseTestPacketDelay = null;
            JSONArray qtServers = null;
            String icmpTestUrl = null;
            String icmpTestCount = null;
            String icmpTestSize = null;
            String icmpTestPeriod = null;
            String icmpTimeout = null;
            String icmpTestArguments = null;
            String icmpTracerouteNodeTimeout = null;
            String icmpTracerouteMaxHopCount = null;
            String icmpTracerouteTestPeriod = null;
            String icmpTracerouteTestTimeout = null;
            String icmpTracerouteTestCount = null;
            String icmpTracerouteFirstHopCellular = null;
            String icmpTracerouteFirstHopWifi = null;
            JSONArray icmpTestServers = null;
            String uploadThroughputTestUrlSuffixRange = null;
            String downloadMonitorCollectionRate = null;
            String uploadMonitorCollectionRate = null;
            String icmpTracerouteIPv4Mask = null;
            String icmpTracerouteIPv6Mask = null;
            String icmpTracerouteIPMaskCount = null;
            // Without a "qos" object, every QoS and ICMP argument stays null, and
            // applyConfiguration stores defaults for all of them.
            if (qos != null) {
                final JSONObject qosJson = new JSONObject(qos);
                final Map<String, String> qosValues = jsonToStringMap(qosJson);
                numberOfServerResponseTestPackets = qosValues.get("numberOfServerResponseTestPackets");
                serverResponseTestPacketSize = qosValues.get("serverResponseTestPacketSize");
                serverResponseTestTimeout = qosValues.get("serverResponseTestTimeout");
                throughputTestDownloadTimeout = qosValues.get("throughputTestDownloadTimeout");
                throughputTestSize = qosValues.get("throughputTestSize");
                throughputTestUploadTimeout = qosValues.get("throughputTestUploadTimeout");
                qosServerResponseTestUrl = qosValues.get("qosServerResponseTestUrl");
                downloadThroughputTestUrl = qosValues.get("downloadThroughputTestUrl");
                uploadThroughputTestUrl = qosValues.get("uploadThroughputTestUrl");
                uploadHttpMethod = qosValues.get("uploadHttpMethod");
                serverResponseTestPacketDelay = qosValues.get("serverResponseTestPacketDelay");
                if (qosJson.has("qtServers")) {
                    qtServers = qosJson.getJSONArray("qtServers");
                }
                icmpTestUrl = qosValues.get("icmpTestUrl");
                icmpTestCount = qosValues.get("icmpTestCount");
                icmpTestSize = qosValues.get("icmpTestSize");
                icmpTestPeriod = qosValues.get("icmpTestPeriod");
                icmpTimeout = qosValues.get("icmpTimeout");
                icmpTestArguments = qosValues.get("icmpTestArguments");
                icmpTracerouteNodeTimeout = qosValues.get("icmpTracerouteNodeTimeout");
                icmpTracerouteMaxHopCount = qosValues.get("icmpTracerouteMaxHopCount");
                icmpTracerouteTestPeriod = qosValues.get("icmpTracerouteTestPeriod");
                icmpTracerouteTestTimeout = qosValues.get("icmpTracerouteTestTimeout");
                icmpTracerouteTestCount = qosValues.get("icmpTracerouteTestCount");
                icmpTracerouteFirstHopCellular = qosValues.get("icmpTracerouteFirstHopCellular");
                icmpTracerouteFirstHopWifi = qosValues.get("icmpTracerouteFirstHopWifi");
                icmpTracerouteIPv4Mask = qosValues.get("icmpTracerouteIPv4Mask");
                icmpTracerouteIPv6Mask = qosValues.get("icmpTracerouteIPv6Mask");
                icmpTracerouteIPMaskCount = qosValues.get("icmpTracerouteIPMaskCount");
                if (qosJson.has("icmpTestServers")) {
                    icmpTestServers = qosJson.getJSONArray("icmpTestServers");
                }
                uploadThroughputTestUrlSuffixRange = qosValues.get("uploadThroughputTestUrlSuffixRange");
                downloadMonitorCollectionRate = qosValues.get("downloadMonitorCollectionRate");
                uploadMonitorCollectionRate = qosValues.get("uploadMonitorCollectionRate");
            }
            // "dynamic", like "diagnostics" in the call below, is read from the nat entry itself,
            // a sibling of "default", not from inside it.
            final String dynamic = natConfig.get("dynamic");
            final String foregroundOverrides = values.get("foregroundOverrides");
            String foregroundConnectivityQoSTestDelta = null;
            String foregroundConnectivityVideoTestDelta = null;
            String foregroundLocationServerResponseTestDelta = null;
            String foregroundLocationThroughputTestDelta = null;
            String foregroundLocationTestTimeDelta = null;
            String foregroundMinPassiveTestDelta = null;
            String foregroundMinResponseTestDelta = null;
            String foregroundMinCellularThroughputTestDelta = null;
            String foregroundMinWiFiThroughputTestDelta = null;
            String foregroundMinVideoCellularTestDelta = null;
            String foregroundMinVideoWiFiTestDelta = null;
            // Overrides sit in a nested foregroundOverrides object whose keys match the background
            // names. Any key it lacks stays null and later falls back to the background value.
            if (foregroundOverrides != null) {
                final Map<String, String> foregroundValues = jsonToStringMap(new JSONObject(foregroundOverrides));
                foregroundConnectivityQoSTestDelta = foregroundValues.get("connectivityQoSTestDelta");
                foregroundConnectivityVideoTestDelta = foregroundValues.get("connectivityVideoTestDelta");
                foregroundLocationServerResponseTestDelta = foregroundValues.get("locationServerResponseTestDelta");
                foregroundLocationThroughputTestDelta = foregroundValues.get("locationThroughputTestDelta");
                foregroundLocationTestTimeDelta = foregroundValues.get("locationTestTimeDelta");
                foregroundMinPassiveTestDelta = foregroundValues.get("minPassiveTestDelta");
                foregroundMinResponseTestDelta = foregroundValues.get("minResponseTestDelta");
                foregroundMinCellularThroughputTestDelta = foregroundValues.get("minCellularThroughputTestDelta");
                foregroundMinWiFiThroughputTestDelta = foregroundValues.get("minWiFiThroughputTestDelta");
                foregroundMinVideoCellularTestDelta = foregroundValues.get("minVideoCellularTestDelta");
                foregroundMinVideoWiFiTestDelta = foregroundValues.get("minVideoWiFiTestDelta");
            }
            final String enableHistoricals = values.get("enableHistoricals");
            final String historicalConfig = values.get("historicalDownloadThroughputAndTransBytesConfig");
            String samplingPeriod = null;
            String numberOfEntriesPerTechnology = null;
            String timestampRoundToSeconds = null;
            String downloadThroughputRoundToKbps = null;
            String transceivedBytesRoundToBytes = null;
            // The five historical values come from one nested object. Without it they stay null
            // and take the SdkConfig defaults.
            if (historicalConfig != null) {
                final Map<String, String> historicalValues = jsonToStringMap(new JSONObject(historicalConfig));
                samplingPeriod = historicalValues.get("samplingPeriod");
                numberOfEntriesPerTechnology = historicalValues.get("numberOfEntriesPerTechnology");
                timestampRoundToSeconds = historicalValues.get("timestampRoundToSeconds");
                downloadThroughputRoundToKbps = historicalValues.get("downloadThroughputRoundToKbps");
                transceivedBytesRoundToBytes = historicalValues.get("transceivedBytesRoundToBytes");
            }
            // Arguments must follow applyConfiguration's parameter order exactly. Adding a setting
            // means inserting it at the same position in both places.
            return applyConfiguration(connectivityQoSTestDelta, connectivityVideoTestDelta, enableEthernetAsWiFi, enablePeriodicServerResponseTest, enablePeriodicThroughputTest, enableQoSTestOnConnectivityChange, enableThroughputTestOverCellular, enableServerResponseTestOverCellular, enableDltpDiagnosticAWS, enableUltpDiagnosticAWS, enableCollectingWifiScans, enableCollectingSecondaryCellInfo, enableCollectingSCIOnPassive, secondaryCellTimeDelta, collectOnlyRegisteredCells, allowNullCellIdentifierInserts, enableCollectingInformationElements, informationElementsCount, informationElementsByteLimit, enableCollectingServiceStateWifi,
                    enableCollectingServiceStateCellular, enableCollectingSecondaryCellChangeTrigger, exportFrequency, exportOnCellular, exportOnWiFi, locationUpdateDistance, locationUpdateTime, locationPassiveUpdateTime, locationBackgroundUpdateTime, locationRequestType, minimumLocationAge, minimumLocationAccuracy, minimumHAILLocationAge, minimumHAILLocationAccuracy, useLocationAvailabilityFlag, useLocationAvailabilityFlagHAIL, runTestsOnPassiveLocationUpdate, locationServerResponseTestDelta, locationThroughputTestDelta, locationTestTimeDelta,
                    periodicServerResponseTestFrequency, periodicServerResponseTestRandomizationFactor, periodicThroughputTestFrequency, periodicThroughputTestRandomizationFactor, softFileSizeLimitation, hardFileSizeLimitation, enableAppStandbyBucketDeltaFactor, inclusiveFavourableAppStandByBucket, unfavourableAppStandbyBucketDeltaFactor, favourableAppStandbyBucketDeltaFactor, numberOfServerResponseTestPackets, serverResponseTestPacketSize, serverResponseTestTimeout, throughputTestDownloadTimeout, throughputTestSize, throughputTestUploadTimeout, qosServerResponseTestUrl, downloadThroughputTestUrl, uploadThroughputTestUrl, uploadHttpMethod,
                    qtServers, enablePassiveTest, enableQoSTestOnLocationChange, exportErrorLogsWithData, ssidTestFilter, mccmncTestFilter, mccTestFilter, locationFilter, networkTypeFilter, minPassiveTestDelta, minResponseTestDelta, enableThroughputTestOverWifi, enableServerResponseTestOverWifi, serverResponseTestPacketDelay, enableIcmpTestWithServerResponseTest, enableTracerouteWithServerResponseTest,
                    icmpTestUrl, icmpTestCount, icmpTestSize, icmpTestPeriod, icmpTimeout, icmpTestArguments, icmpTracerouteNodeTimeout, icmpTracerouteMaxHopCount, icmpTracerouteTestPeriod, icmpTracerouteTestTimeout, icmpTracerouteTestCount, icmpTracerouteFirstHopCellular, icmpTracerouteFirstHopWifi, icmpTestServers, icmpTracerouteIPv4Mask, icmpTracerouteIPv6Mask, icmpTracerouteIPMaskCount,
                    enableVideoTestOnConnectivityChange, enableVideoTestOverWifi, enableVideoTestOverCellular, enablePeriodicVideoTest, periodicVideoTestFrequency, videoStreamErrorLimit, videoTests, videoMccTestFilter, videoMccmncTestFilter, videoSsidTestFilter, videoNetworkTypeFilter, videoTestLocationFilter, dynamic, dltpPostDelay, ultpPostDelay, srPostDelay,
                    minCellularThroughputTestDelta, minWiFiThroughputTestDelta, minVideoCellularTestDelta, minVideoWiFiTestDelta, turnOffBackgroundCollection, uploadThroughputTestUrlSuffixRange, enablePeriodicPassiveTest, periodicPassiveTestFrequency, periodicPassiveTestRandomizationFactor, foregroundConnectivityQoSTestDelta, foregroundConnectivityVideoTestDelta, foregroundLocationServerResponseTestDelta, foregroundLocationThroughputTestDelta, foregroundLocationTestTimeDelta, foregroundMinPassiveTestDelta, foregroundMinResponseTestDelta, foregroundMinCellularThroughputTestDelta, foregroundMinWiFiThroughputTestDelta,
                    foregroundMinVideoCellularTestDelta, foregroundMinVideoWiFiTestDelta, downloadMonitorCollectionRate, uploadMonitorCollectionRate, enableHistoricals, samplingPeriod, numberOfEntriesPerTechnology, timestampRoundToSeconds, downloadThroughputRoundToKbps, transceivedBytesRoundToBytes, natConfig.get("diagnostics"));
        }
        catch (RuntimeException ex) {
            // Runtime exceptions are rethrown after logging the raw default text.
            // processConfigurationRefresh and loadNatConfiguration catch them.
            Logger.error("TNAT_SDK_ConfigurationContainer", "Error in parsing configuration in parse:" + defaultDeployment, ex);
            throw ex;
        }
        catch (Exception ex) {
            // Checked exceptions, chiefly JSONException from a malformed nested object, end with
            // false before any setting is written.
            Logger.error("TNAT_SDK_ConfigurationContainer", "Error in parsing configuration" + defaultDeployment, ex);
            return false;
        }
    }
    
    /**
     * Assembles the base throughput config from the preferences written by applyConfiguration and
     * from the QoS and filter stores. The minimum delta and monthly quota are 0, and the ID is
     * "default".
     */
    private ThroughputTestConfig buildDefaultConfig() {
        JSONObject qtServers = new JSONObject();
        final String qtServersJson = PreferenceStore2.getString3(AppConfig.getContext(), "QTServers");
        // An empty or malformed stored server text falls back to an empty JSONObject. The URL keys
        // below are checked only for null, so an empty stored string is used as is.
        if (qtServersJson != null && !qtServersJson.equals("")) {
            try {
                qtServers = new JSONObject(qtServersJson);
            }
            catch (Exception ex) {
                qtServers = new JSONObject();
            }
        }
        String downloadUrl;
        // Each preference falls back to the same default that applyConfiguration uses, so both
        // paths agree when nothing was stored.
        if ((downloadUrl = PreferenceStore2.getString3(AppConfig.getContext(), "DownloadURL")) == null) {
            downloadUrl = SdkConfig.getDownloadUrl();
        }
        String uploadUrl;
        if ((uploadUrl = PreferenceStore2.getString3(AppConfig.getContext(), "UploadURL")) == null) {
            uploadUrl = SdkConfig.getUploadUrl();
        }
        String uploadHttpMethod;
        if ((uploadHttpMethod = PreferenceStore2.getString3(AppConfig.getContext(), "tut_test_13")) == null) {
            uploadHttpMethod = "PUT";
        }
        String hostName;
        if ((hostName = PreferenceStore2.getString3(AppConfig.getContext(), "ServerResponseURL")) == null) {
            hostName = SdkConfig.getHostName();
        }
        // Filters come from AutomationConfig as last stored. Conditional configs inherit these
        // lists whenever their conditions omit a filter.
        final ArrayList mccmncFilter = AutomationConfig.getMccmncTestFilter();
        final ArrayList mccCountryFilter = AutomationConfig.getMccCountryTestFilter();
        final ArrayList ssidFilter = AutomationConfig.getSsidTestFilter();
        final ArrayList locationFilter = AutomationConfig.getLocationFilter();
        final ArrayList networkTypeFilter = AutomationConfig.getNetworkTypeFilter();
        final ThroughputTestSize throughputTestSize = QoSTestSettings.getThroughputTestSize();
        final int downloadTimeout = QoSTestSettings.getThroughputTestDownloadTimeOut();
        final int uploadTimeout = QoSTestSettings.getThroughputTestUploadTimeOut();
        final int defaultSampleCount = SdkConfig.sampleCount;
        // The post delays come from this instance's fields, which is why the constructor assigns
        // them before calling this method.
        return new ThroughputTestConfig(mccmncFilter, mccCountryFilter, ssidFilter, locationFilter, networkTypeFilter, throughputTestSize, downloadTimeout, uploadTimeout, 0L, 0L, "default", qtServers, downloadUrl, uploadUrl, uploadHttpMethod, hostName, QoSTestSettings.getServerResponseTestPacketSize(), QoSTestSettings.getNumberOfServerResponseTestPackets(), QoSTestSettings.getServerResponseTestTimeOut(), QoSTestSettings.getServerResponseTestDelayBetweenPackets(), this.dlTpPostDelay, this.ulTpPostDelay, this.srPostDelay, AutomationConfig.getUploadThroughputUrlSuffixRange(), AutomationConfig.getDltpMonitorCollectionRate(), AutomationConfig.getUltpMonitorCollectionRate());
    }
    
    /**
     * Builds one conditional config from a dynamic test entry. Values missing from its
     * "conditions" or "config" object are taken from defaultConfig. For example,
     * {"conditions":{"ssidTestFilter":["x"]}} yields SSID filter ["x"] with every other value
     * copied from the default. Any parsing error returns null.
     */
    static ThroughputTestConfig parseConditionalConfig(final JSONObject configuration, final String uniqueID, final ThroughputTestConfig defaultConfig) {
        try {
            final Map<String, String> values = jsonToStringMap(configuration);
            final String conditions = values.get("conditions");
            final String config = values.get("config");
            // Both sections must be present and empty for the entry to be skipped. A single "{}"
            // section, or a missing one, still yields a config copied from the default.
            if (config != null && conditions != null && config.equals("{}") && conditions.equals("{}")) {
                return null;
            }
            ArrayList mccmncFilter;
            ArrayList mccCountryFilter;
            ArrayList ssidFilter;
            ArrayList locationFilter;
            ArrayList networkTypeFilter;
            long minThroughputTestDelta;
            long tutMonthlyQuota;
            if (conditions != null) {
                final JSONObject conditionsJson = new JSONObject(conditions);
                mccmncFilter = (conditionsJson.has("mccmncTestFilter") ? UtilityFunctions.jsonToStringList(conditionsJson.getJSONArray("mccmncTestFilter")) : defaultConfig.getMccMncFilter());
                mccCountryFilter = (conditionsJson.has("mccTestFilter") ? UtilityFunctions.jsonToStringList(conditionsJson.getJSONArray("mccTestFilter")) : defaultConfig.getMccCountryFilter());
                ssidFilter = (conditionsJson.has("ssidTestFilter") ? UtilityFunctions.jsonToStringList(conditionsJson.getJSONArray("ssidTestFilter")) : defaultConfig.getSsidTestFilter());
                locationFilter = (conditionsJson.has("locationFilter") ? UtilityFunctions.parseLocationFilters(conditionsJson.getJSONArray("locationFilter")) : defaultConfig.getLocationFilter());
                // Here the network type filter is read as a list of ints. In applyConfiguration it
                // is stored as a list of strings.
                networkTypeFilter = (conditionsJson.has("networkTypeFilter") ? UtilityFunctions.jsonToIntList(conditionsJson.getJSONArray("networkTypeFilter")) : defaultConfig.getNetworkTypeFilter());
                minThroughputTestDelta = (conditionsJson.has("minThroughputTestDelta") ? conditionsJson.getLong("minThroughputTestDelta") : defaultConfig.getMinThroughputTestDelta());
                tutMonthlyQuota = (conditionsJson.has("tutMonthlyQuota") ? conditionsJson.getLong("tutMonthlyQuota") : defaultConfig.getTutMonthlyQuota());
            }
            else {
                mccmncFilter = defaultConfig.getMccMncFilter();
                mccCountryFilter = defaultConfig.getMccCountryFilter();
                ssidFilter = defaultConfig.getSsidTestFilter();
                locationFilter = defaultConfig.getLocationFilter();
                minThroughputTestDelta = defaultConfig.getMinThroughputTestDelta();
                tutMonthlyQuota = defaultConfig.getTutMonthlyQuota();
                networkTypeFilter = defaultConfig.getNetworkTypeFilter();
            }
            final JSONObject qtServersHolder = new JSONObject();
            ThroughputTestSize throughputTestSize;
            int throughputTestDownloadTimeout;
            int throughputTestUploadTimeout;
            JSONObject qtServers;
            String downloadThroughputUrl;
            String uploadThroughputUrl;
            String uploadHttpMethodName;
            int uploadThroughputTestUrlSuffixRange;
            String qosServerResponseTestUrl;
            int serverResponsePacketSize;
            int numberOfServerResponseTestPackets;
            int serverResponseTestTimeout;
            int serverResponsePacketDelay;
            int downloadMonitorCollectionRate;
            int uploadMonitorCollectionRate;
            // Each config key is optional. getInt and getString coerce values where Android's
            // org.json can, and throw otherwise, which leads to the null result.
            if (config != null) {
                final JSONObject configJson = new JSONObject(config);
                throughputTestSize = (configJson.has("throughputTestSize") ? ThroughputTestSize.fromValue(configJson.getInt("throughputTestSize")) : defaultConfig.getThroughputTestSize());
                throughputTestDownloadTimeout = (configJson.has("throughputTestDownloadTimeout") ? configJson.getInt("throughputTestDownloadTimeout") : defaultConfig.getThroughputTestDownloadTimeout());
                throughputTestUploadTimeout = (configJson.has("throughputTestUploadTimeout") ? configJson.getInt("throughputTestUploadTimeout") : defaultConfig.getThroughputTestUploadTimeout());
                JSONArray qtServersArray = null;
                if (configJson.has("qtServers")) {
                    qtServersArray = configJson.getJSONArray("qtServers");
                }
                // The server array is wrapped in a fresh object under "qtServers", the same shape
                // that applyConfiguration stores for the default config.
                qtServers = ((qtServersArray != null) ? qtServersHolder.put("qtServers", qtServersArray) : defaultConfig.getQtServers());
                downloadThroughputUrl = (configJson.has("downloadThroughputTestUrl") ? configJson.getString("downloadThroughputTestUrl") : defaultConfig.getDownloadThroughputUrl());
                uploadThroughputUrl = (configJson.has("uploadThroughputTestUrl") ? configJson.getString("uploadThroughputTestUrl") : defaultConfig.getUploadThroughputUrl());
                uploadHttpMethodName = (configJson.has("uploadHttpMethod") ? configJson.getString("uploadHttpMethod") : defaultConfig.getUploadHttpMethodName());
                uploadThroughputTestUrlSuffixRange = (configJson.has("uploadThroughputTestUrlSuffixRange") ? configJson.getInt("uploadThroughputTestUrlSuffixRange") : defaultConfig.getUploadThroughputTestUrlSuffixRange());
                qosServerResponseTestUrl = (configJson.has("qosServerResponseTestUrl") ? configJson.getString("qosServerResponseTestUrl") : defaultConfig.getQosServerResponseTestUrl());
                serverResponsePacketSize = (configJson.has("serverResponseTestPacketSize") ? configJson.getInt("serverResponseTestPacketSize") : defaultConfig.getServerResponseTestPacketSize());
                numberOfServerResponseTestPackets = (configJson.has("numberOfServerResponseTestPackets") ? configJson.getInt("numberOfServerResponseTestPackets") : defaultConfig.getNumberOfServerResponseTestPackets());
                serverResponseTestTimeout = (configJson.has("serverResponseTestTimeout") ? configJson.getInt("serverResponseTestTimeout") : defaultConfig.getServerResponseTestTimeout());
                serverResponsePacketDelay = (configJson.has("serverResponseTestPacketDelay") ? configJson.getInt("serverResponseTestPacketDelay") : defaultConfig.getServerResponsePacketDelay());
                downloadMonitorCollectionRate = (configJson.has("downloadMonitorCollectionRate") ? configJson.getInt("downloadMonitorCollectionRate") : defaultConfig.getDownloadMonitorCollectionRate());
                uploadMonitorCollectionRate = (configJson.has("uploadMonitorCollectionRate") ? configJson.getInt("uploadMonitorCollectionRate") : defaultConfig.getUploadMonitorCollectionRate());
            }
            else {
                throughputTestSize = defaultConfig.getThroughputTestSize();
                throughputTestDownloadTimeout = defaultConfig.getThroughputTestDownloadTimeout();
                throughputTestUploadTimeout = defaultConfig.getThroughputTestUploadTimeout();
                qtServers = defaultConfig.getQtServers();
                downloadThroughputUrl = defaultConfig.getDownloadThroughputUrl();
                uploadThroughputUrl = defaultConfig.getUploadThroughputUrl();
                uploadHttpMethodName = defaultConfig.getUploadHttpMethodName();
                qosServerResponseTestUrl = defaultConfig.getQosServerResponseTestUrl();
                serverResponsePacketSize = defaultConfig.getServerResponseTestPacketSize();
                numberOfServerResponseTestPackets = defaultConfig.getNumberOfServerResponseTestPackets();
                serverResponseTestTimeout = defaultConfig.getServerResponseTestTimeout();
                serverResponsePacketDelay = defaultConfig.getServerResponsePacketDelay();
                uploadThroughputTestUrlSuffixRange = defaultConfig.getUploadThroughputTestUrlSuffixRange();
                downloadMonitorCollectionRate = defaultConfig.getDownloadMonitorCollectionRate();
                uploadMonitorCollectionRate = defaultConfig.getUploadMonitorCollectionRate();
            }
            // The post delays always come from the default config, so a conditional entry cannot
            // set its own.
            return new ThroughputTestConfig(mccmncFilter, mccCountryFilter, ssidFilter, locationFilter, networkTypeFilter, throughputTestSize, throughputTestDownloadTimeout, throughputTestUploadTimeout, minThroughputTestDelta, tutMonthlyQuota, uniqueID, qtServers, downloadThroughputUrl, uploadThroughputUrl, uploadHttpMethodName, qosServerResponseTestUrl, serverResponsePacketSize, numberOfServerResponseTestPackets, serverResponseTestTimeout, serverResponsePacketDelay, defaultConfig.getDlTpPostDelay(), defaultConfig.getUlTpPostDelay(), defaultConfig.getSrPostDelay(), uploadThroughputTestUrlSuffixRange, downloadMonitorCollectionRate, uploadMonitorCollectionRate);
        }
        catch (Exception ex) {
            // Any failure, including a non-numeric value for a numeric key, yields null instead of
            // a partial config.
            return null;
        }
    }
    
    /**
     * Applies the meta entry's updateFrequency. "0" stops refreshes and records 0. A positive
     * value such as "3600" is recorded and reschedules refreshes only when the monitor is running
     * and restartDscRefresh is set. A missing or empty value stops refreshes and keeps the old
     * number.
     */
    private static void applyMetaConfig(final Map<String, String> metaConfig, final DscUpdateManager dscUpdateManager, final boolean restartDscRefresh) {
        try {
            final String frequency = metaConfig.get("updateFrequency");
            if (frequency != null && !frequency.equals("")) {
                final long parsedFrequency = Long.parseLong(frequency);
                if (parsedFrequency == 0L) {
                    dscUpdateManager.stopPeriodicUpdates();
                    updateFrequency = 0L;
                    return;
                }
                updateFrequency = parsedFrequency;
                // When either condition is false, only the recorded frequency changes and the
                // current schedule stays as it is.
                if (MonitorState.isRunning() && restartDscRefresh) {
                    dscUpdateManager.stopPeriodicUpdates();
                    // The first delay comes from AutomatedCollection.getRemainingDscTime(), not
                    // from the new period.
                    dscUpdateManager.setInitialDelay(AutomatedCollection.getRemainingDscTime());
                    dscUpdateManager.setRefreshPeriod(parsedFrequency);
                    dscUpdateManager.startPeriodicUpdates();
                }
                return;
            }
            dscUpdateManager.stopPeriodicUpdates();
        }
        catch (Exception ex) {
            // A non-numeric value also lands here. Refreshes stop and updateFrequency keeps its
            // previous value.
            Logger.error("TNAT_SDK_ConfigurationContainer", "Parse out meta data  error", ex);
            dscUpdateManager.stopPeriodicUpdates();
        }
    }
    
    /**
     * Returns the last value recorded by applyMetaConfig, which is 0 after a "0" frequency.
     */
    static long getUpdateFrequency() {
        return ConfigurationContainer.updateFrequency;
    }
    
    /**
     * Sends a local broadcast whose action and boolean extra name come from SdkConfig. The extra
     * is true after configuration was applied and false when a refresh brought no new signature.
     */
    static void sendConfigChangedBroadcast(final boolean configApplied) {
        final Intent intent = new Intent();
        intent.setAction(SdkConfig.getNatKey2());
        intent.putExtra(SdkConfig.getNatKey3(), configApplied);
        LocalBroadcaster.getInstance(AppConfig.getContext()).sendBroadcast(intent);
    }

    /**
     * Consent YES enables collection, and any value other than YES or UNKNOWN disables it. With
     * UNKNOWN, collection runs only when authRequired is false. Without a context, authNeeded
     * stays true, so UNKNOWN yields false. Both inputs are snapshots taken at construction.
     */
    final boolean isDataCollectionEnabled() {
        boolean authNeeded = true;
        if (AppConfig.getContext() != null) {
            authNeeded = this.authRequired;
        }
        final AutomationConfig.CollectionConsent consentState = this.consentState;
        if (consentState == AutomationConfig.CollectionConsent.UNKNOWN) {
            return !authNeeded;
        }
        return consentState == AutomationConfig.CollectionConsent.YES;
    }
}
