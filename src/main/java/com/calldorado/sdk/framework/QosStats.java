package com.calldorado.sdk.framework;

import java.util.Locale;

/**
 * Used for storing resulting QOS test statistics
 */
final class QosStats {

    private double avgJitter, avgLatency, maxJitter, maxLatency, minJitter, minLatency;
    private int packetsSent, packetsLost, numberOfSRPackets, packetSize, packetDelay, srDNS;
    private long packetsDiscarded;
    private double packetsLostPercent, packetsDiscardPercent;
    private boolean cancelled, success;
    private String resultString;
    private String srHostName, srHostIP;
    private int serverResponseStatus;

    /**
     * Default state: every measurement holds a mid sentinel, the status is NOT_PERFORMED and the
     * result string is the invalid low payload.
     */
    QosStats() {
        cancelled = false;
        success = false;
        avgJitter = SdkConfig.getMidSentinel();
        maxJitter = SdkConfig.getMidSentinel();
        minJitter = SdkConfig.getMidSentinel();
        avgLatency = SdkConfig.getMidSentinel();
        maxLatency = SdkConfig.getMidSentinel();
        minLatency = SdkConfig.getMidSentinel();
        packetsSent = SdkConfig.getMidSentinel();
        packetsLost = SdkConfig.getMidSentinel();
        packetsLostPercent = SdkConfig.getMidSentinel();
        packetsDiscarded = SdkConfig.getMidSentinel();
        packetsDiscardPercent = SdkConfig.getMidSentinel();
        numberOfSRPackets = SdkConfig.getMidSentinel();
        packetSize = SdkConfig.getMidSentinel();
        packetDelay = SdkConfig.getMidSentinel();
        srDNS = SdkConfig.getMidSentinel();
        srHostName = SdkConfig.getMidSentinelString();
        srHostIP = SdkConfig.getMidSentinelString();
        serverResponseStatus = TestStatus.NOT_PERFORMED.getCode();
        resultString = SdkConfig.getInvalidLowPayload();
    }

    /**
     * The error-path constructor. It first applies the same defaults as the no-argument
     * constructor, then stores the requested packet count, size, send period, host and error code.
     */
    QosStats(int srNumberOfPackets, int srPacketSize, int srSendPeriod, String sRserverAddress, int srErrorCode) {
        cancelled = false;
        success = false;
        avgJitter = SdkConfig.getMidSentinel();
        maxJitter = SdkConfig.getMidSentinel();
        minJitter = SdkConfig.getMidSentinel();
        avgLatency = SdkConfig.getMidSentinel();
        maxLatency = SdkConfig.getMidSentinel();
        minLatency = SdkConfig.getMidSentinel();
        packetsSent = SdkConfig.getMidSentinel();
        packetsLost = SdkConfig.getMidSentinel();
        packetsLostPercent = SdkConfig.getMidSentinel();
        packetsDiscarded = SdkConfig.getMidSentinel();
        packetsDiscardPercent = SdkConfig.getMidSentinel();
        numberOfSRPackets = SdkConfig.getMidSentinel();
        packetSize = SdkConfig.getMidSentinel();
        packetDelay = SdkConfig.getMidSentinel();
        srDNS = SdkConfig.getMidSentinel();
        srHostName = SdkConfig.getMidSentinelString();
        srHostIP = SdkConfig.getMidSentinelString();
        serverResponseStatus = TestStatus.NOT_PERFORMED.getCode();
        resultString = SdkConfig.getInvalidLowPayload();

        numberOfSRPackets = srNumberOfPackets;
        packetSize = srPacketSize;
        packetDelay = srSendPeriod;
        srHostName = sRserverAddress;
        serverResponseStatus = srErrorCode;
        // Measurements move from mid to low sentinels. A stats object built here reads differently
        // from a default instance that never ran.
        avgJitter = SdkConfig.getLowSentinel();
        maxJitter = SdkConfig.getLowSentinel();
        minJitter = SdkConfig.getLowSentinel();
        avgLatency = SdkConfig.getLowSentinel();
        maxLatency = SdkConfig.getLowSentinel();
        minLatency = SdkConfig.getLowSentinel();
        packetsSent = SdkConfig.getLowSentinel();
        packetsLost = SdkConfig.getLowSentinel();
        packetsLostPercent = SdkConfig.getLowSentinel();
        packetsDiscarded = SdkConfig.getLowSentinel();
        packetsDiscardPercent = SdkConfig.getLowSentinel();
        srDNS = SdkConfig.getLowSentinel();
        srHostIP = SdkConfig.getLowSentinelString();
        // The invalid high payload replaces the low one only when resultStringEnabled is set.
        // Otherwise the result string keeps the low payload.
        String invalidPayload = SdkConfig.getInvalidHighPayload();
        if (AppConfig.getConfig().stringParameterEnabled) {
            resultString = invalidPayload;
        }
    }

    final void setServerResponseStatus(int serverResponseStatus) {
        this.serverResponseStatus = serverResponseStatus;
    }

    /**
     * Setter Function for AvgJitter
     */
    final void setAvgJitter(double i_value) {
        this.avgJitter = i_value;
    }

    /**
     * setter for maxJitter
     */
    final void setMaxJitter(double i_value) {
        this.maxJitter = i_value;
    }

    /**
     * setter for minJitter
     */
    final void setMinJitter(double i_value) {
        this.minJitter = i_value;
    }

    /**
     * setter for avgLatency
     */
    final void setAvgLatency(double i_value) {
        this.avgLatency = i_value;
    }

    /**
     * setter for maxLatency
     */
    final void setMaxLatency(double i_value) {
        this.maxLatency = i_value;
    }

    /**
     * setter for minLatency
     */
    final void setMinLatency(double i_value) {
        this.minLatency = i_value;
    }

    /**
     * setter for packetsSent
     */
    final void setPacketsSent(int i_value) {
        this.packetsSent = i_value;
    }

    /**
     * setter for packetsLost
     */
    final void setPacketsLost(int i_value) {
        this.packetsLost = i_value;
    }

    /**
     * setter for packetsLostPercent
     */
    final void setPacketsLostPercent(double i_value) {
        this.packetsLostPercent = i_value;
    }

    /**
     * setter for packetDiscarded
     */
    final void setPacketsDiscarded(long i_value) {
        this.packetsDiscarded = i_value;
    }

    /**
     * setter for packetsDiscardPercent
     */
    final void setPacketsDiscardPercent(double i_value) {
        this.packetsDiscardPercent = i_value;
    }

    /**
     * Getter Function for srDNS
     *
     * @return DNS
     */
    final int getSrDNS() {
        return this.srDNS;
    }

    /**
     * Setter Function for SrDNS
     */
    final void setSrDNS(int i_value) {
        this.srDNS = i_value;
    }

    final String getSrHostName() {
        return srHostName;
    }

    final String getSrHostIP() {
        return srHostIP;
    }

    /**
     * Getter Function for SrHostAddresses
     *
     * @return Joined String of Host Name and IP
     */
    final String getSrHostAddresses() {
        // The host name always comes first and the IP second. For example, name and IP give a
        // two-element string in that order.
        return UtilityFunctions.arrayToString(new String[]{srHostName, srHostIP});
    }

    /**
     * Getter Function for server response status
     *
     * @return srErrorCode
     */
    final int getServerResponseStatus() {
        return serverResponseStatus;
    }

    /**
     * Getter Function for Latency Summary
     *
     * @return latency summary string in the form "[max, min, avg]"
     */
    final String getLatencySummary() {
        // %s prints each double with Double.toString, so max 40, min 10 and avg 22.5 give
        // "[40.0,10.0,22.5]". Sentinel values print the same way.
        return String.format(Locale.ENGLISH, "[%s,%s,%s]", maxLatency, minLatency,
                avgLatency);
    }

    /**
     * Getter Function for Jitter Summary
     *
     * @return jitter summary string in the form "[max, min, avg]"
     */
    final String getJitterSummary() {
        return String.format(Locale.ENGLISH, "[%s,%s,%s]", maxJitter, minJitter,
                avgJitter);
    }

    /**
     * Getter Function for udpLost Summary
     *
     * @return lost packets summary string in the form "[send, lost, lostPercent]"
     */
    final String getLossSummary() {
        // The percentage is printed as stored and is never recomputed from the counts. 100 sent, 3
        // lost and 3.0 give "[100,3,3.0]".
        return String.format(Locale.ENGLISH, "[%d,%d,%s]", packetsSent,
                packetsLost, packetsLostPercent);
    }

    /**
     * Getter Function for discard summary
     *
     * @return discarded packets summary string in the form "[send, discarded, discardedPercent]"
     */
    final String getDiscardSummary() {
        // packetsSent is shared with the loss summary. The discard percentage is printed as
        // stored.
        return String.format(Locale.ENGLISH, "[%d,%d,%s]", packetsSent,
                packetsDiscarded, packetsDiscardPercent);
    }

    /**
     * Getter Function for srPacketSummary
     *
     * @return packet summary string in the form "[numberOfSRPackets, packetSize, packetDelay]"
     */
    final String getPacketSummary() {
        return String.format(Locale.ENGLISH, "[%d,%d,%d]", numberOfSRPackets, packetSize,
                packetDelay);
    }

    /**
     * Setter Function for srHostIP
     *
     * @param i_value
     */
    final void setSrHostIP(String i_value) {
        this.srHostIP = i_value;
    }

    /**
     * Getter Function for cancelled
     *
     * @return true if cancelled, otherwise false
     */
    final boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Marks the test as cancelled or not
     *
     * @param i_value
     */
    final void setCancelled(boolean i_value) {
        this.cancelled = i_value;
    }

    /**
     * Getter Function for success
     *
     * @return the success flag
     */
    final boolean isSuccess() {
        return this.success;
    }

    /**
     * Setter Function for success
     */
    final void setSuccess(boolean i_value) {
        this.success = i_value;
    }

    /**
     * Getter Function for resultString
     *
     * @return QOS test raw result string
     */
    final String getResultString() {
        return this.resultString;
    }

    /**
     * Setter Function for resultString
     *
     * @param iNumberOfPackets
     * @param iTimesMs
     * @param iTimesMsWarm
     * @param iLostPackets
     */
    final void buildResultString(int iNumberOfPackets,
                                 long[] iTimesMs,
                                 long[] iTimesMsWarm,
                                 int[] iLostPackets) {
        // When disabled, nothing changes, and the result string keeps whatever payload a
        // constructor assigned.
        if (!AppConfig.getConfig().stringParameterEnabled) {
            return;
        }

        // initialize null data sets to empty arrays
        if (iTimesMs == null)
            iTimesMs = new long[0];
        if (iTimesMsWarm == null)
            iTimesMsWarm = new long[0];
        if (iLostPackets == null)
            iLostPackets = new int[0];

        // Layout is [packet count, times, warm times, lost packets]. A null array prints as an
        // empty array rather than failing.
        this.resultString = String.format("[%d,%s,%s,%s]",
                iNumberOfPackets,
                UtilityFunctions.longArrayToString(iTimesMs),
                UtilityFunctions.longArrayToString(iTimesMsWarm),
                UtilityFunctions.intArrayToString(iLostPackets));
    }
}
