/*
 * Holds one mutable snapshot of readings that callers fill through setters and read back through
 * getters: timings, device state, quotas, radio and cell state, location and test results. The
 * constructor stamps the start time and seeds many fields with sentinel values from SdkConfig or
 * NOT_PERFORMED codes, so a field that is never set reads as that marker and not as a Java
 * default; the remaining fields start at 0, false or null. A few setters reshape their input: the
 * measured-time setters and the time-since setters normalise negative values, and the list and
 * array setters store a string form. The service-state string setter reads the app config and the
 * current connection each time it is called.
 */
package com.calldorado.sdk.framework;

import android.telephony.ServiceState;

import java.util.List;

final class NetworkSnapshot {

    /**
     * A field initializer, so it runs before the constructor body: the location string is taken
     * once, when the snapshot is built, and no setter replaces it afterwards.
     */
    private String latLng = GoogleLocationService.getLatLngString();

    /**
     * Final and set only in the constructor from DeviceInfo.getElapsedRealtime(), so it marks when
     * this snapshot was created.
     */
    private final long startTimestamp;
    private long qosStartTime;
    private long qosEndTime;
    private long firstMeasuredTime;
    private long secondMeasuredTime;
    private long thirdMeasuredTime;
    private long fourthMeasuredTime;
    /**
     * The int codes from here to callState have no seeded default, so they read 0 until their
     * setters run.
     */
    private int testTrigger;
    private int connectionId;
    private boolean success;
    /**
     * Like dnsList, cellBandwidths and visibleCells, this stays null until its setter is called,
     * so readers must handle null.
     */
    private String locationArray;
    private SignalInfo signalStrength;
    private int vpnConnected;
    private int locationAge;
    private int locationUpToDate;
    private int upLinkBandwidth;
    private int downLinkBandwidth;
    private int appState;
    private int serviceState;
    private int lteDuplexMode;
    private int userInteraction;
    private int dozeMode;
    private int networkRestrictions;
    private int callState;
    /**
     * The four test-result objects start null and are only replaced through their setters;
     * tpResult is read back through getSpeedTestResult.
     */
    private PingTracerouteResult pingResult;
    private SpeedTestResult tpResult;
    private QosStats srResult;
    private SecondaryCellInfo secondaryCellResult;
    /**
     * The constructor seeds this field and the quota, byte-delta, battery and light fields below
     * with the low sentinel.
     */
    private long memoryFree;
    private long storageFree;
    /**
     * Not seeded by the constructor, unlike memoryFree and storageFree, so it reads 0.0 until
     * setCpuLoad runs.
     */
    private double cpuLoad;
    private int batteryState;
    private double batteryLevel;
    private int airplaneMode;
    private long deltaTxBytes;
    private long deltaRxBytes;
    private long totalCellQuota;
    private long totalWifiQuota;
    private long remainingCellQuota;
    private long remainingWifiQuota;
    private long quotaStartTime;
    private double lightReading;
    /**
     * Final and fixed at construction as 1 for an active snapshot and 0 otherwise, stored as an
     * int rather than a boolean.
     */
    private final int active;
    private int dataDeviceSettings;
    private int tetheringStatus;
    private String dnsList;
    /**
     * Can only move from false to true, because markServiceStateInfoPopulated stores true whatever
     * it is passed.
     */
    private boolean serviceStateInfoPopulated;
    private int displayedNetworkType;
    private List<CellRecord> visibleCells;
    /**
     * The serving cell's readings, starting as a record of unset values. The insert rewrites it
     * for the current connection type.
     */
    private final CellRecord cellRecord;
    /**
     * Seeded with the NOT_PERFORMED standby-bucket code; locationAccuracy and lightSensorAccuracy
     * are seeded the same way with their own codes.
     */
    private int appStandByBucket;
    /**
     * The three time-since fields start at the negative-infinity sentinel, which sanitizeTime lets
     * through unchanged.
     */
    private long timeSinceLastAppState;
    private long timeSinceLastTPTest;
    private long timeSinceLastSRTest;
    private int locationAccuracy;
    private String networkRegInfo;
    private String throttlingDetectionHistory;
    private String throttlingDetectionConfig;
    /**
     * Holds the platform ServiceState object as given and is null until set.
     */
    private ServiceState deviceServiceState;
    private long lastDKCheckTimestamp;
    private long lastConfigTimestamp;
    private int lightSensorAccuracy;
    /**
     * Not seeded, so it reads 0 until set, unlike batteryState, which starts at the low sentinel.
     */
    private int batteryTemperature;
    private String permissionsGrantedStatus;
    private String serviceStateInfo;
    private int ignoringBatteryOptimization;
    /**
     * Starts as the mid sentinel string and is replaced only when setServiceStateStringIfAllowed
     * finds collection enabled for the current connection type.
     */
    private String serviceStateString;
    private int nrState;
    private int endcState;
    private int nrFreqRange;
    private int cellListSize;
    private String cellBandwidths;
    private int lteCAState;

    // Negative values other than the negative-infinity sentinel are replaced with the low sentinel.
    private static long sanitizeTime(long time)
    {
        // Negative inputs are mapped to the low sentinel, except the negative-infinity sentinel,
        // which passes unchanged. For example, -5 becomes the low sentinel, while 0 and 1200 are
        // returned as they are.
        if (time < 0 && time != SdkConfig.getInfNegativeSentinel())
        {
            return SdkConfig.getLowSentinel();
        }
        else
        {
            return time;
        }
    }

    /**
     * Sets the start timestamp and seeds sentinels and NOT_PERFORMED codes; every field not
     * assigned here keeps its Java default.
     */
    NetworkSnapshot(boolean isActive)
    {
        this.success = false;
        this.startTimestamp = DeviceInfo.getElapsedRealtime();
        this.memoryFree = SdkConfig.getLowSentinel();
        this.storageFree = SdkConfig.getLowSentinel();
        this.batteryState = SdkConfig.getLowSentinel();
        this.batteryLevel = SdkConfig.getLowSentinel();
        this.deltaTxBytes = SdkConfig.getLowSentinel();
        this.deltaRxBytes = SdkConfig.getLowSentinel();
        this.totalCellQuota = SdkConfig.getLowSentinel();
        this.totalWifiQuota = SdkConfig.getLowSentinel();
        this.remainingCellQuota = SdkConfig.getLowSentinel();
        this.remainingWifiQuota = SdkConfig.getLowSentinel();
        this.quotaStartTime = SdkConfig.getLowSentinel();
        this.lightReading = SdkConfig.getLowSentinel();
        // The boolean flag is stored as 1 or 0.
        this.active = isActive ? 1 : 0;
        this.appStandByBucket = ResultCodes.AppStandbyBucket.NOT_PERFORMED.getCode();
        // These three fields start at the negative-infinity sentinel, the one negative value that
        // sanitizeTime keeps, so a later setter call can still pass that marker through.
        this.timeSinceLastAppState = SdkConfig.getInfNegativeSentinel();
        this.timeSinceLastTPTest = SdkConfig.getInfNegativeSentinel();
        this.timeSinceLastSRTest = SdkConfig.getInfNegativeSentinel();
        this.locationAccuracy = ResultCodes.LocationAccuracy.NOT_PERFORMED.getCode();
        this.networkRegInfo = SdkConfig.getMidSentinelString();
        this.throttlingDetectionHistory = SdkConfig.getEmptyArrayString();
        // The default config is an array string of five mid sentinel strings; the permissions and
        // service-state-info defaults below are built the same way with four entries each.
        this.throttlingDetectionConfig = SdkConfig.buildArrayString(5, SdkConfig.getMidSentinelString());
        this.lightSensorAccuracy = ResultCodes.LightSensorAccuracy.NOT_PERFORMED.getCode();
        this.permissionsGrantedStatus = SdkConfig.buildArrayString(4, String.valueOf(ResultCodes.PermissionStatus.NOT_PERFORMED.getCode()));
        this.serviceStateInfo = SdkConfig.buildArrayString(4, SdkConfig.getMidSentinelString());
        this.serviceStateString = SdkConfig.getMidSentinelString();
        // The serving-cell record starts with the UNKNOWN cell type and mid sentinels for its
        // value fields, so it is never null.
        this.cellRecord = new CellRecord(ResultCodes.CellType.UNKNOWN, SdkConfig.getMidSentinel(), SdkConfig.getMidSentinel(),
                SdkConfig.getMidSentinelString(), SdkConfig.getMidSentinelString(), 1);
    }

    final int getConnectionId() {
        return connectionId;
    }

    final long getQosStartTime() {
        return qosStartTime;
    }

    final long getQosEndTime() {
        return qosEndTime;
    }

    final long getFirstMeasuredTime() {
        return firstMeasuredTime;
    }

    final long getSecondMeasuredTime() {
        return secondMeasuredTime;
    }

    final long getThirdMeasuredTime() {
        return thirdMeasuredTime;
    }

    final long getFourthMeasuredTime() {
        return fourthMeasuredTime;
    }

    final int getTestTrigger() {
        return testTrigger;
    }

    final String getLocationArray() {
        return locationArray;
    }

    final int getVpnConnected() {
        return vpnConnected;
    }

    final int getUpLinkBandwidth() {
        return upLinkBandwidth;
    }

    final int getDownLinkBandwidth() {
        return downLinkBandwidth;
    }

    final int getAppState() {
        return appState;
    }

    final int getServiceState() {
        return serviceState;
    }

    final int getLteDuplexMode() {
        return lteDuplexMode;
    }

    final int getUserInteraction() {
        return userInteraction;
    }

    final int getDozeMode() {
        return dozeMode;
    }

    final int getNetworkRestrictions() {
        return networkRestrictions;
    }

    final int getCallState() {
        return callState;
    }

    final PingTracerouteResult getPingResult() {
        return pingResult;
    }

    final void setPingResult(PingTracerouteResult pingResult) {
        this.pingResult = pingResult;
    }

    final QosStats getSrResult() {
        return srResult;
    }

    final void setSrResult(QosStats srResult) {
        this.srResult = srResult;
    }

    /**
     * Returns the field that setTpResult stores.
     */
    final SpeedTestResult getSpeedTestResult() {
        return tpResult;
    }

    final void setTpResult(SpeedTestResult tpResult) {
        this.tpResult = tpResult;
    }

    final SecondaryCellInfo getSecondaryCellResult() {
        return secondaryCellResult;
    }

    final void setSecondaryCellResult(SecondaryCellInfo secondaryCellResult) {
        this.secondaryCellResult = secondaryCellResult;
    }

    final SignalInfo getSignalStrength() {
        return signalStrength;
    }

    final long getMemoryFree() {
        return memoryFree;
    }

    final void setMemoryFree(long memoryFree) {
        this.memoryFree = memoryFree;
    }

    final long getStorageFree() {
        return storageFree;
    }

    final void setStorageFree(long storageFree) {
        this.storageFree = storageFree;
    }

    final double getCpuLoad() {
        return cpuLoad;
    }

    final int getBatteryState() {
        return batteryState;
    }

    final void setBatteryState(int batteryState) {
        this.batteryState = batteryState;
    }

    final double getBatteryLevel() {
        return batteryLevel;
    }

    final void setBatteryLevel(double batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    final String getLatLng() {
        return latLng;
    }

    final long getDeltaTxBytes() {
        return deltaTxBytes;
    }

    final void setDeltaTxBytes(long deltaTxBytes) {
        this.deltaTxBytes = deltaTxBytes;
    }

    final long getDeltaRxBytes() {
        return deltaRxBytes;
    }

    final void setDeltaRxBytes(long deltaRxBytes) {
        this.deltaRxBytes = deltaRxBytes;
    }

    final long getTotalCellQuota() {
        return totalCellQuota;
    }

    final void setTotalCellQuota(long totalCellQuota) {
        this.totalCellQuota = totalCellQuota;
    }

    final long getRemainingCellQuota() {
        return remainingCellQuota;
    }

    final void setRemainingCellQuota(long remainingCellQuota) {
        this.remainingCellQuota = remainingCellQuota;
    }

    final long getQuotaStartTime() {
        return quotaStartTime;
    }

    final void setQuotaStartTime(long quotaStartTime) {
        this.quotaStartTime = quotaStartTime;
    }

    final long getStartTimestamp() {
        return startTimestamp;
    }

    final int getLocationAge() {
        return locationAge;
    }

    final int getLocationUpToDate() {
        return locationUpToDate;
    }

    final int getNrState() {
        return nrState;
    }

    final int getEndcState() {
        return endcState;
    }

    final int getNrFreqRange() {
        return nrFreqRange;
    }

    final double getLightReading() {
        return lightReading;
    }

    final void setLightReading(double lightReading) {
        this.lightReading = lightReading;
    }

    final int getCellListSize() {
        return cellListSize;
    }

    final String getCellBandwidths() {
        return cellBandwidths;
    }

    final int getLteCAState() {
        return lteCAState;
    }




    final long getTotalWifiQuota() {
        return totalWifiQuota;
    }

    final long getRemainingWifiQuota() {
        return remainingWifiQuota;
    }

    final void setTotalWifiQuota(long totalWifiQuota) {
        this.totalWifiQuota = totalWifiQuota;
    }

    final void setRemainingWifiQuota(long remainingWifiQuota) {
        this.remainingWifiQuota = remainingWifiQuota;
    }

    final int getDataDeviceSettings() {
        return dataDeviceSettings;
    }

    final int getActive() {
        return active;
    }

    final int getTetheringStatus() {
        return tetheringStatus;
    }

    final String getDnsList() {
        return dnsList;
    }

    final int getAirplaneMode() {
        return airplaneMode;
    }




    /**
     * Unlike the four measured-time setters below, the QoS start and end setters store their
     * argument as given, with no check on its sign.
     */
    final void setQosStartTime(long qosStartTime) {
        this.qosStartTime = qosStartTime;
    }

    final void setQosEndTime(long qoSEndTime) {
        this.qosEndTime = qoSEndTime;
    }

    /**
     * A negative argument is replaced with the low sentinel, so -1 is stored as the low sentinel
     * and 0 stays 0. Unlike sanitizeTime, this check makes no exception for the negative-infinity
     * sentinel; the next three setters behave the same way.
     */
    final void setFirstMeasuredTime(long firstMeasuredTime) {
        if (firstMeasuredTime < 0) {
            firstMeasuredTime = SdkConfig.getLowSentinel();
        }
        this.firstMeasuredTime = firstMeasuredTime;
    }

    final void setSecondMeasuredTime(long secondMeasuredTime) {
        if (secondMeasuredTime < 0) {
            secondMeasuredTime = SdkConfig.getLowSentinel();
        }
        this.secondMeasuredTime = secondMeasuredTime;
    }

    final void setThirdMeasuredTime(long thirdMeasuredTime) {
        if (thirdMeasuredTime < 0) {
            thirdMeasuredTime = SdkConfig.getLowSentinel();
        }
        this.thirdMeasuredTime = thirdMeasuredTime;
    }

    final void setFourthMeasuredTime(long fourthMeasuredTime) {
        if (fourthMeasuredTime < 0) {
            fourthMeasuredTime = SdkConfig.getLowSentinel();
        }
        this.fourthMeasuredTime = fourthMeasuredTime;
    }

    final void setConnectionId(int connectionId) {
        this.connectionId = connectionId;
    }

    final void setTestTrigger(int testTrigger) {
        this.testTrigger = testTrigger;
    }



    final void setSignalStrength(SignalInfo tuSignalStrength) {
        this.signalStrength = tuSignalStrength;
    }


    final void setLocationArray(String locationArrayString) {
        this.locationArray = locationArrayString;
    }


    final void setVpnConnected(int vpnConnected) {
        this.vpnConnected = vpnConnected;
    }


    final void setUpLinkBandwidth(int upLinkBandwidth) {
        this.upLinkBandwidth = upLinkBandwidth;
    }


    final void setDownLinkBandwidth(int downLinkBandwidth) {
        this.downLinkBandwidth = downLinkBandwidth;
    }


    final void setAppState(int appState) {
        this.appState = appState;
    }


    final void setServiceState(int serviceState) {
        this.serviceState = serviceState;
    }


    final void setLteDuplexMode(int lteDuplexMode) {
        this.lteDuplexMode = lteDuplexMode;
    }


    final void setUserInteraction(int userInteraction) {
        this.userInteraction = userInteraction;
    }


    final void setDozeMode(int dozeMode) {
        this.dozeMode = dozeMode;
    }


    final void setNetworkRestrictions(int networkRestrictions) {
        this.networkRestrictions = networkRestrictions;
    }


    final void setCallState(int callState) {
        this.callState = callState;
    }


    final void setCpuLoad(double cpuLoad) {
        this.cpuLoad = cpuLoad;
    }

    final void setLocationAge(int locationAge) {
        this.locationAge = locationAge;
    }

    final void setLocationUpToDate(int locationUpToDate) {
        this.locationUpToDate = locationUpToDate;
    }

    final void setNrState(int nrState) {
        this.nrState = nrState;
    }

    final void setEndcState(int endcState) {
        this.endcState = endcState;
    }

    final void setNrFreqRange(int nrFreqRange) {
        this.nrFreqRange = nrFreqRange;
    }



    final void setCellListSize(int cellListSize) {
        this.cellListSize = cellListSize;
    }

    final void setCellBandwidths(String cellBandwidths) {
        this.cellBandwidths = cellBandwidths;
    }

    final void setLteCAState(int lteCAState) {
        this.lteCAState = lteCAState;
    }

    final void setDataDeviceSettings(int dataDeviceSettings) {
        this.dataDeviceSettings = dataDeviceSettings;
    }

    final void setTetheringStatus(int tetheringStatus) {
        this.tetheringStatus = tetheringStatus;
    }

    final void setDnsList(String dnsList) {
        this.dnsList = dnsList;
    }

    final void setAirplaneMode(int airplaneMode) {
        this.airplaneMode = airplaneMode;
    }




    final boolean getSuccess()
    {
        return success;

    }

    final void setSuccess(boolean success)
    {
        this.success = success;
    }

    final int getDisplayedNetworkType()
    {
        return displayedNetworkType;
    }

    final void setDisplayedNetworkType(int displayedNetworkType)
    {
        this.displayedNetworkType = displayedNetworkType;
    }

    /**
     * Ignores its argument and always stores true; no method in this class clears the flag again.
     */
    final void markServiceStateInfoPopulated(boolean serviceStateInfoPopulated)
    {
        this.serviceStateInfoPopulated = true;
    }

    final boolean getServiceStateInfoPopulated()
    {
        return serviceStateInfoPopulated;
    }

    final CellRecord getCellRecord()
    {
        // Returns the held final record itself, not a copy, so changes made through the returned
        // reference change this snapshot's record.
        return cellRecord;
    }

    final List<CellRecord> getVisibleCells()
    {
        // Returns the stored list reference, which is null until setVisibleCells runs.
        return visibleCells;
    }

    final void setVisibleCells(List<CellRecord> visibleCells)
    {
        this.visibleCells = visibleCells;
    }

    final int getAppStandByBucket()
    {
        return appStandByBucket;
    }

    final void setAppStandByBucket(int appStandByBucket)
    {
        this.appStandByBucket = appStandByBucket;
    }

    final long getTimeSinceLastAppState()
    {
        return timeSinceLastAppState;
    }

    final void setTimeSinceLastAppState(long timeSinceLastAppState)
    {
        // Passed through sanitizeTime, so a negative value other than the negative-infinity
        // sentinel is stored as the low sentinel; the TP and SR setters below do the same.
        this.timeSinceLastAppState = sanitizeTime(timeSinceLastAppState);
    }

    final long getTimeSinceLastTPTest()
    {
        return timeSinceLastTPTest;
    }

    final void setTimeSinceLastTPTest(long timeSinceLastTPTest)
    {
        this.timeSinceLastTPTest = sanitizeTime(timeSinceLastTPTest);
    }

    final long getTimeSinceLastSRTest()
    {
        return timeSinceLastSRTest;
    }

    final void setTimeSinceLastSRTest(long timeSinceLastSRTest)
    {
        this.timeSinceLastSRTest = sanitizeTime(timeSinceLastSRTest);
    }

    final int getLocationAccuracy()
    {
        return locationAccuracy;
    }

    final void setLocationAccuracy(int locationAccuracy)
    {
        this.locationAccuracy = locationAccuracy;
    }

    final void setNetworkRegInfo(String networkRegInfo)
    {
        this.networkRegInfo = networkRegInfo;
    }

    final String getNetworkRegInfo()
    {
        return networkRegInfo;
    }

    final String getThrottlingDetectionHistory()
    {
        return throttlingDetectionHistory;
    }

    final String getThrottlingDetectionConfig()
    {
        return throttlingDetectionConfig;
    }

    final void setThrottlingDetectionHistory(List<ThrottlingHistoricalEntry> throttlingDetectionHistoricals)
    {
        // Takes a list of entries but stores only the string that
        // UtilityFunctions.listToStringSafe builds, replacing the empty-array default; the getter
        // returns that string, not the list.
        this.throttlingDetectionHistory = UtilityFunctions.listToStringSafe(throttlingDetectionHistoricals);
    }

    final void setThrottlingDetectionConfig(String throttlingDetectionConfig)
    {
        this.throttlingDetectionConfig = throttlingDetectionConfig;
    }

    final ServiceState getDeviceServiceState() {
        return deviceServiceState;
    }

    final void setDeviceServiceState(ServiceState deviceServiceState)
    {
        this.deviceServiceState = deviceServiceState;
    }

    final long getLastConfigTimestamp()
    {
        return lastConfigTimestamp;
    }

    final void setLastConfigTimestamp(long lastConfigTimestamp)
    {
        this.lastConfigTimestamp = lastConfigTimestamp;
    }

    final long getLastDKCheckTimestamp()
    {
        return lastDKCheckTimestamp;
    }

    final void setLastDKCheckTimestamp(long lastDKCheckTimestamp)
    {
        this.lastDKCheckTimestamp = lastDKCheckTimestamp;
    }

    final int getLightSensorAccuracy()
    {
        return lightSensorAccuracy;
    }

    final void setLightSensorAccuracy(int lightSensorAccuracy)
    {
        this.lightSensorAccuracy = lightSensorAccuracy;
    }

    final int getBatteryTemperature()
    {
        return batteryTemperature;
    }

    final void setBatteryTemperature(int batteryTemperature)
    {
        this.batteryTemperature = batteryTemperature;
    }

    final String getPermissionsGrantedStatus()
    {
        return permissionsGrantedStatus;
    }

    final void setPermissionsGrantedStatus(int[] permissionsGrantedStatus)
    {
        // Stores the string form of the int array, replacing the seeded default of four
        // NOT_PERFORMED codes.
        this.permissionsGrantedStatus = UtilityFunctions.intArrayToString(permissionsGrantedStatus);
    }

    final String getServiceStateInfo()
    {
        return serviceStateInfo;
    }

    final void setServiceStateInfo(String serviceStateInfo)
    {
        this.serviceStateInfo = serviceStateInfo;
    }

    final int getIgnoringBatteryOptimization()
    {
        return ignoringBatteryOptimization;
    }

    final void setIgnoringBatteryOptimization(int isIgnoringBatteryOptimization)
    {
        this.ignoringBatteryOptimization = isIgnoringBatteryOptimization;
    }
    final String getServiceStateString() {
        return serviceStateString;
    }

    // Stores the string only when the flag for the current connection type (Wi-Fi or not) is set.
    final void setServiceStateStringIfAllowed(String serviceStateString)
    {
        // The connection type is looked up at call time, so the same string may be stored or
        // dropped depending on whether the device is on Wi-Fi at that moment.
        boolean onWifi = ConnectionInformation.isOnWifi(AppConfig.getContext(), AppConfig.getConfig().qosEnabled);
        int restrictLengthIntTest = 0;
        // Only one of the two terms can be true, because onWifi selects which config flag is
        // checked. For example, on Wi-Fi with collectingServiceStateWifi true the value becomes 1,
        // while on cellular with collectingServiceStateCellular false it stays 0.
        restrictLengthIntTest |= onWifi && AppConfig.getConfig().collectingServiceStateWifi ? 1 : 0;
        restrictLengthIntTest |= !onWifi && AppConfig.getConfig().collectingServiceStateCellular ? 1 : 0;
        // When the flag for the current connection type is off, the call does nothing and the
        // previous value stays, which at first is the mid sentinel string.
        if (restrictLengthIntTest != 0)
        {
            this.serviceStateString = serviceStateString;
        }
    }


}
