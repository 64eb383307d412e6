/*
 * Holds the settings and outcome of one ping (ICMP) test and one traceroute test, and renders
 * groups of them as bracketed, comma-separated strings. Every field starts at the mid sentinel,
 * and both statuses start at the NOT_PERFORMED code. The four-argument constructor records the
 * ping settings and moves the measured ping fields to the low sentinel. Setters then overwrite
 * values as results arrive. The summary methods read whatever each field holds at call time, so an
 * unset field shows up as its sentinel.
 */
package com.calldorado.sdk.framework;

final class PingTracerouteResult {

    private double icmpLatencyMax = SdkConfig.getMidSentinel();
    private double icmpLatencyMin = SdkConfig.getMidSentinel();
    private double icmpLatencyAvg = SdkConfig.getMidSentinel();
    private double icmpPacketSent = SdkConfig.getMidSentinel();
    private double icmpPacketLost = SdkConfig.getMidSentinel();
    private double icmpPacketLostPercentage = SdkConfig.getMidSentinel();
    private int icmpTestCount = SdkConfig.getMidSentinel();
    private int icmpTestSize = SdkConfig.getMidSentinel();
    private int icmpTestInterval = SdkConfig.getMidSentinel();
    private int icmpTtl = SdkConfig.getMidSentinel();
    private int icmpBytesSent = SdkConfig.getMidSentinel();
    /**
     * Both status fields hold TestStatus codes rather than enum values, which is why
     * isIcmpCompleted compares against COMPLETED's code.
     */
    private int icmpTestStatus = TestStatus.NOT_PERFORMED.getCode();
    private String icmpServerUrl = SdkConfig.getMidSentinelString();
    private String icmpServerIP = SdkConfig.getMidSentinelString();
    private String icmpArguments = SdkConfig.getMidSentinelString();
    private int tracerouteStatus = TestStatus.NOT_PERFORMED.getCode();
    private int tracerouteInterval = SdkConfig.getMidSentinel();
    private int tracerouteNodeTimeout = SdkConfig.getMidSentinel();
    private int tracerouteMaxTTL = SdkConfig.getMidSentinel();
    private int traceroutePacketCount = SdkConfig.getMidSentinel();
    private int tracerouteFirstHop = SdkConfig.getMidSentinel();
    private String tracerouteIPMask = SdkConfig.getMidSentinelString();

    private int tracerouteIPMaskHopCount = SdkConfig.getMidSentinel();

    /**
     * Leaves every field at its initial value, so all summaries report mid sentinels and both
     * statuses stay at NOT_PERFORMED.
     */
    PingTracerouteResult(){
    }

    /**
     * Keeps count, size, interval and arguments exactly as given, with no range or null check.
     */
    PingTracerouteResult(int pingCount,
                         int pingPacketSize,
                         int pingInterval,
                         String pingArguments){

        icmpTestCount = pingCount;
        icmpTestSize = pingPacketSize;
        icmpTestInterval = pingInterval;
        icmpArguments = pingArguments;
        // The measured ping fields and the server IP drop to the low sentinel, which sets them
        // apart from the mid sentinel of a field not touched here. icmpServerUrl and every
        // traceroute field keep the mid sentinel.
        icmpLatencyMax = SdkConfig.getLowSentinel();
        icmpLatencyMin = SdkConfig.getLowSentinel();
        icmpLatencyAvg = SdkConfig.getLowSentinel();
        icmpPacketSent = SdkConfig.getLowSentinel();
        icmpPacketLost = SdkConfig.getLowSentinel();
        icmpPacketLostPercentage = SdkConfig.getLowSentinel();
        icmpTtl = SdkConfig.getLowSentinel();
        icmpBytesSent = SdkConfig.getLowSentinel();
        icmpServerIP = SdkConfig.getLowSentinelString();

    }

    final int getIcmpTtl() {
        return icmpTtl;
    }


    final int getIcmpBytesSent() {
        return icmpBytesSent;
    }

    final int getIcmpTestStatus() {
        return icmpTestStatus;
    }

    final String getIcmpServerUrl() {
        return icmpServerUrl;
    }

    final String getIcmpServerIP() {
        return icmpServerIP;
    }

    final String getIcmpArguments() {
        return icmpArguments;
    }


    final void setIcmpLatencyMax(double parseDouble) {
        this.icmpLatencyMax = parseDouble;
    }

    final void setIcmpLatencyMin(double parseDouble) {
        this.icmpLatencyMin = parseDouble;
    }

    final void setIcmpLatencyAvg(double parseDouble) {
        this.icmpLatencyAvg = parseDouble;
    }

    final void setIcmpPacketSent(double parseDouble) {
        this.icmpPacketSent = parseDouble;
    }

    final void setIcmpPacketLost(double parseDouble) {
        this.icmpPacketLost = parseDouble;
    }

    final void setIcmpPacketLostPercentage(double parseDouble) {
        this.icmpPacketLostPercentage = parseDouble;
    }

    final void setIcmpTtl(int icmpTtl) {
        this.icmpTtl = icmpTtl;
    }

    final void setIcmpBytesSent(int icmpBytesSent) {
        this.icmpBytesSent = icmpBytesSent;
    }

    final void setIcmpTestStatus(int icmpTestStatus) {
        this.icmpTestStatus = icmpTestStatus;
    }

    final void setIcmpServerUrl(String icmpServerUrl) {
        this.icmpServerUrl = icmpServerUrl;
    }

    final void setIcmpServerIP(String icmpServerIP) {
        this.icmpServerIP = icmpServerIP;
    }

    final void setTracerouteStatus(int tracerouteStatus) {
        this.tracerouteStatus = tracerouteStatus;
    }

    final void setTracerouteInterval(int tracerouteInterval) {
        this.tracerouteInterval = tracerouteInterval;
    }

    final void setTracerouteNodeTimeout(int tracerouteNodeTimeout) {
        this.tracerouteNodeTimeout = tracerouteNodeTimeout;
    }

    final void setTracerouteMaxTTL(int tracerouteMaxTTL) {
        this.tracerouteMaxTTL = tracerouteMaxTTL;
    }

    final void setTraceroutePacketCount(int traceroutePacketCount) {
        this.traceroutePacketCount = traceroutePacketCount;
    }

    final void setTracerouteFirstHop(int tracerouteFirstHop) {
        this.tracerouteFirstHop = tracerouteFirstHop;
    }

    final int getTracerouteStatus() {
        return tracerouteStatus;
    }

    final void setTracerouteIPMask(String tracerouteIPMask) {
        this.tracerouteIPMask = tracerouteIPMask;
    }

    final void setTracerouteIPMaskHopCount(int tracerouteIPMaskHopCount) {
        this.tracerouteIPMaskHopCount = tracerouteIPMaskHopCount;
    }

    /**
     * @return [icmpLatencyMax, icmpLatencyMin, icmpLatencyAvg] as a String
     */
    final String getIcmpLatencySummary(){
        // Doubles are printed through Double.toString, so max 30.0, min 10.5 and avg 20.0 give
        // "[30.0,10.5,20.0]".
        return "[" + icmpLatencyMax + "," + icmpLatencyMin + "," + icmpLatencyAvg + "]";
    }

    /**
     * @return [icmpPacketSent, icmpPacketLost, icmpPacketLostPercentage] as a String
     */
    final String getIcmpPacketSummary(){
        // Uses the same layout as the latency summary, and whole counts still print as doubles.
        // For example, 10 sent, 2 lost and 20 percent give "[10.0,2.0,20.0]".
        return "[" + icmpPacketSent + "," + icmpPacketLost + "," + icmpPacketLostPercentage + "]";
    }

    /**
     * @return [icmpTestCount, icmpTestSize, icmpTestInterval, tracerouteInterval, tracerouteNodeTimeout, tracerouteMaxTTL, traceroutePacketCount, tracerouteFirstHop, tracerouteIPMask, tracerouteIPMaskHopCount] as a String
     */
    final String getTracerouteSummary(){
        // Slots are positional: the three ping settings come first, then seven traceroute values.
        // Reordering, adding or dropping a value shifts the meaning of every later slot for anyone
        // reading the string. tracerouteIPMask is inserted as it is.
        return "[" + icmpTestCount + "," + icmpTestSize + "," + icmpTestInterval + "," + tracerouteInterval + "," + tracerouteNodeTimeout + "," + tracerouteMaxTTL + "," +
        traceroutePacketCount + "," + tracerouteFirstHop + "," + tracerouteIPMask + "," + tracerouteIPMaskHopCount + "]";
    }

    /**
     * @return [icmpServerUrl, icmpServerIP] as a String
     */
    final String getIcmpServerAddresses(){
        // These fallbacks are used when a field is null or cannot be placed in the list.
        String serverUrl = SdkConfig.getLowSentinelString();
        String serverIp = SdkConfig.getLowSentinelString();
        // A value containing '[', ',' or ']' would break the bracketed, comma-separated list, so
        // it is swapped for the low sentinel. For example, a URL of "a,b" yields the sentinel in
        // the first slot, while a plain IP still passes through to the second.
        if((icmpServerUrl != null) && !(icmpServerUrl.matches(".*[\\[,\\]].*"))){
            serverUrl = icmpServerUrl;
        }
        if((icmpServerIP != null) && !(icmpServerIP.matches(".*[\\[,\\]].*"))){
            serverIp = icmpServerIP;
        }
        return "[" + serverUrl + "," + serverIp + "]";
    }

    /**
     * @return true if icmpTestStatus == TestStatus.COMPLETED.getCode() and false if not
     */
    final boolean isIcmpCompleted(){
        // Only the ping status is checked; tracerouteStatus has no effect on the result.
        if(icmpTestStatus == TestStatus.COMPLETED.getCode()){
            return true;
        }
        return false;
    }

}
