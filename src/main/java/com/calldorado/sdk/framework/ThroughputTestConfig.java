/*
 * Holds the settings for a throughput test run. These are filters by operator code, country code,
 * network name, location and network type, plus download, upload and server-response endpoints,
 * timeouts, post-test delays and monitor collection rates. Values are fixed at construction and
 * read back unchanged through getters. The list and JSON arguments are kept as the same objects,
 * so later changes by the caller show through. Two server-response settings are range-checked in
 * the constructor and fall back to SdkConfig defaults. The ICMP settings are the one value that
 * setIcmpConfig can replace later.
 */
package com.calldorado.sdk.framework;

import java.util.ArrayList;

import org.json.JSONObject;

final class ThroughputTestConfig {
    private final ArrayList<String> mccMncFilter;
    private final ArrayList<String> mccCountryFilter;
    private final ArrayList<String> ssidTestFilter;
    private final ArrayList<Double[]> locationFilter;
    private final ArrayList<Integer> networkTypeFilter;
    private final long minThroughputTestDelta;
    private final long tutMonthlyQuota;
    private final String id;
    private final JSONObject qtServers;
    private final String downloadThroughputUrl;
    private final String uploadThroughputUrl;
    private final String uploadHttpMethod;
    private final String qosServerResponseTestUrl;
    private final ThroughputTestSize throughputTestSize;
    private final int throughputTestDownloadTimeout;
    private final int throughputTestUploadTimeout;
    /**
     * Kept when the constructor's packet-size argument is above SdkConfig.getMaxDelay().
     */
    private int serverResponseTestPacketSize = SdkConfig.getMinLimit();
    /**
     * Kept when the constructor's packet-count argument is above SdkConfig.getMaxByte().
     */
    private int numberOfServerResponseTestPackets = SdkConfig.getDefaultLimit();
    private final int serverResponseTestTimeout;
    private final int serverResponsePacketDelay;
    /**
     * Starts as a default IcmpConfig and changes only through setIcmpConfig.
     */
    private IcmpConfig icmpConfig = new IcmpConfig();
    private final int dlTpPostDelay;
    private final int ulTpPostDelay;
    private final int srPostDelay;
    private final int uploadThroughputTestUrlSuffixRange;
    private final int downloadMonitorCollectionRate;
    private final int uploadMonitorCollectionRate;

    protected ThroughputTestConfig(
            ArrayList<String> theMccMncFilter,
            ArrayList<String> theMccCountryFilter,
            ArrayList<String> theSsidTestFilter,
            ArrayList<Double[]> theLocationFilter,
            ArrayList<Integer> networkTypeFilter,
            ThroughputTestSize theThroughputTestSize,
            int throughputTestDownloadTimeout,
            int theThroughputTestUploadTimeout,
            long theMinThroughputTestDelta,
            long aTutMonthlyQuota,
            String anId,
            JSONObject aQtServers,
            String aDownloadThroughputURL,
            String anUploadThroughputURL,
            String anUploadHttpMethod,
            String anQosServerResponseTestURL,
            int aServerResponseTestPacketSize,
            int aNumberOfServerResponseTestPackets,
            int aServerResponseTestTimeout,
            int aServerResponsePacketDelay,
            int dlTpPostDelay,
            int ulTpPostDelay,
            int srPostDelay,
            int anUploadThroughputTestURLSuffixRange,
            int dlMonitorCollectionRate,
            int ulMonitorCollectionRate) {
        mccMncFilter = theMccMncFilter;
        mccCountryFilter = theMccCountryFilter;
        ssidTestFilter = theSsidTestFilter;
        locationFilter = theLocationFilter;
        this.networkTypeFilter = networkTypeFilter;
        throughputTestSize = theThroughputTestSize;
        this.throughputTestDownloadTimeout = throughputTestDownloadTimeout;
        throughputTestUploadTimeout = theThroughputTestUploadTimeout;
        minThroughputTestDelta = theMinThroughputTestDelta;
        tutMonthlyQuota = aTutMonthlyQuota;
        id = anId;
        qtServers = aQtServers;
        downloadThroughputUrl = aDownloadThroughputURL;
        uploadThroughputUrl = anUploadThroughputURL;
        uploadHttpMethod = anUploadHttpMethod;
        qosServerResponseTestUrl = anQosServerResponseTestURL;
        serverResponseTestTimeout = aServerResponseTestTimeout;
        serverResponsePacketDelay = aServerResponsePacketDelay;
        this.dlTpPostDelay = dlTpPostDelay;
        this.ulTpPostDelay = ulTpPostDelay;
        this.srPostDelay = srPostDelay;
        uploadThroughputTestUrlSuffixRange = anUploadThroughputTestURLSuffixRange;

        // Only counts at or below the limit are stored, and a larger count leaves the default in
        // place. Zero or negative counts pass this check and are stored unchanged.
        if (aNumberOfServerResponseTestPackets <= SdkConfig.getMaxByte()) {
            numberOfServerResponseTestPackets =
                    aNumberOfServerResponseTestPackets;
        }
        // The packet size follows the same rule against a different SdkConfig limit. For example,
        // with a limit of 1000, a size of 1500 keeps the default and 800 is stored.
        if (aServerResponseTestPacketSize <= SdkConfig.getMaxDelay()) {
            serverResponseTestPacketSize = aServerResponseTestPacketSize;
        }
        downloadMonitorCollectionRate = dlMonitorCollectionRate;
        uploadMonitorCollectionRate = ulMonitorCollectionRate;
    }

    final ArrayList<String> getMccMncFilter() {
        return mccMncFilter;
    }

    final ArrayList<String> getMccCountryFilter() {
        return mccCountryFilter;
    }

    final ArrayList<String> getSsidTestFilter() {
        return ssidTestFilter;
    }

    final ArrayList<Double[]> getLocationFilter() {
        return locationFilter;
    }

    final ArrayList<Integer> getNetworkTypeFilter() {
        return networkTypeFilter;
    }

    final long getMinThroughputTestDelta() {
        return minThroughputTestDelta;
    }

    final long getTutMonthlyQuota() {
        return tutMonthlyQuota;
    }

    final String getId() {
        return id;
    }

    /**
     * Returns the JSONObject given to the constructor, so every holder of this config shares the
     * same object.
     */
    final JSONObject getQtServers() {
        return qtServers;
    }

    final String getDownloadThroughputUrl() {
        return downloadThroughputUrl;
    }

    final String getUploadThroughputUrl() {
        return uploadThroughputUrl;
    }

    final String getQosServerResponseTestUrl() {
        return qosServerResponseTestUrl;
    }

    final ThroughputTestSize getThroughputTestSize() {
        return throughputTestSize;
    }

    final int getThroughputTestDownloadTimeout() {
        return throughputTestDownloadTimeout;
    }

    final int getThroughputTestUploadTimeout() {
        return throughputTestUploadTimeout;
    }

    final int getServerResponseTestPacketSize() {
        return serverResponseTestPacketSize;
    }

    final int getNumberOfServerResponseTestPackets() {
        return numberOfServerResponseTestPackets;
    }

    final int getServerResponseTestTimeout() {
        return serverResponseTestTimeout;
    }

    final int getServerResponsePacketDelay() {
        return serverResponsePacketDelay;
    }

    final IcmpConfig getIcmpConfig() {
        return icmpConfig;
    }

    /**
     * Setter for the IcmpConfig
     *
     * @param anIcmpConfig the {@link IcmpConfig} to set
     */
    final void setIcmpConfig(IcmpConfig anIcmpConfig) {
        // Nothing is checked here, so passing null makes getIcmpConfig return null afterwards.
        icmpConfig = anIcmpConfig;
    }

    final int getDlTpPostDelay() {
        return dlTpPostDelay;
    }

    final int getUlTpPostDelay() {
        return ulTpPostDelay;
    }

    final int getSrPostDelay() {
        return srPostDelay;
    }

    final int getUploadThroughputTestUrlSuffixRange() {
        return uploadThroughputTestUrlSuffixRange;
    }

    /**
     * True for exactly the three continuous sizes. Any other size, including null, gives false,
     * because the comparisons are by reference.
     */
    final boolean isContinuousTest() {
        return throughputTestSize == ThroughputTestSize.CONTINUOUS_TEST
                || throughputTestSize == ThroughputTestSize.CONTINUOUS_TEST_100_50
                || throughputTestSize == ThroughputTestSize.CONTINUOUS_TEST_1000_50;
    }

    final int getDownloadMonitorCollectionRate() {
        return downloadMonitorCollectionRate;
    }

    final int getUploadMonitorCollectionRate() {
        return uploadMonitorCollectionRate;
    }

    /**
     * Returns the HTTP method name exactly as passed to the constructor, with no validation.
     */
    final String getUploadHttpMethodName() {
        return uploadHttpMethod;
    }
}
