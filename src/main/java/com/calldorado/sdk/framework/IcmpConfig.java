/*
 * Immutable holder of the ping and traceroute settings for one test. The config constructor copies
 * each field straight from ConfigurationContainer, replacing a null server list or null extra
 * arguments with empty values, while the traceroute masks are copied as given. The getters hand
 * the values on unchanged, except the V4/V6 and getInterval/getTimeout accessors, which repackage
 * the ping count, packet size and interval for building the ping command line.
 */
package com.calldorado.sdk.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * The ping and traceroute settings of one test, copied from the config snapshot. The no-argument
 * form has both tests off.
 */
final class IcmpConfig
{
    private final boolean pingEnabled;
    private final boolean tracerouteEnabled;
    private final String icmpServerUrl;
    private final List<String> icmpServerUrls;
    private final int pingCount;
    private final int pingPacketSize;
    private final int pingInterval;
    private final long pingTimeout;
    private final String extraArgs;
    private final int tracerouteNodeTimeout;
    private final int tracerouteMaxTtl;
    private final int tracerouteInterval;
    private final int tracerouteTestTimeout;
    private final int traceroutePacketCount;
    private final int tracerouteFirstHopMobile;
    private final int tracerouteFirstHopWifi;
    private final String tracerouteIpv4Mask;
    private final String tracerouteIpv6Mask;
    private final int tracerouteIpMaskHopCount;

    /**
     * Besides both switches off, every count and timeout is 0 and only the masks get non-empty
     * defaults.
     */
    IcmpConfig() {
        pingEnabled = false;
        tracerouteEnabled = false;
        icmpServerUrl = "";
        icmpServerUrls = new ArrayList<>();
        pingCount = 0;
        pingPacketSize = 0;
        pingInterval = 0;
        pingTimeout = 0;
        extraArgs = "";
        tracerouteNodeTimeout = 0;
        tracerouteMaxTtl = 0;
        tracerouteInterval = 0;
        tracerouteTestTimeout = 0;
        traceroutePacketCount = 0;
        tracerouteFirstHopMobile = 0;
        tracerouteFirstHopWifi = 0;
        // Defaults that cover the whole address: all 32 bits for IPv4 and all 128 bits for IPv6.
        tracerouteIpv4Mask = "255.255.255.255";
        tracerouteIpv6Mask = "/128";
        tracerouteIpMaskHopCount = 0;
    }

    IcmpConfig(ConfigurationContainer config) {
        pingEnabled = config.icmpTestEnabled;
        tracerouteEnabled = config.tracerouteEnabled;
        icmpServerUrl = config.icmpTestUrl;
        // When the config holds a list, that same list object is kept, so later changes to it show
        // through getIcmpServerUrls.
        icmpServerUrls = config.icmpTestServers == null ? new ArrayList<String>() : config.icmpTestServers;
        pingCount = config.icmpTestCount;
        pingPacketSize = config.icmpTestSize;
        pingInterval = config.icmpTestPeriod;
        pingTimeout = config.icmpTimeout;
        // Null extra arguments become an empty string, so callers can append them without a null
        // check.
        extraArgs = config.icmpTestArguments == null ? "" : config.icmpTestArguments;
        tracerouteNodeTimeout = config.icmpTracerouteNodeTimeout;
        tracerouteMaxTtl = config.icmpTracerouteMaxHopCount;
        tracerouteInterval = config.icmpTracerouteTestPeriod;
        tracerouteTestTimeout = config.icmpTracerouteTestTimeout;
        traceroutePacketCount = config.icmpTracerouteTestCount;
        tracerouteFirstHopMobile = config.icmpTracerouteFirstCellularHop;
        tracerouteFirstHopWifi = config.icmpTracerouteFirstWiFiHop;
        // No default here: whatever the config holds, null included, is kept.
        tracerouteIpv4Mask = config.icmpTracerouteIPv4Mask;
        tracerouteIpv6Mask = config.icmpTracerouteIPv6Mask;
        tracerouteIpMaskHopCount = config.icmpTracerouteIPMaskHopCount;
    }

    /**
     * True when either test runs.
     */
    boolean isEnabled() {
        // Either switch alone is enough; callers check isPingEnabled or isTracerouteEnabled to
        // pick the test.
        return pingEnabled || tracerouteEnabled;
    }

    boolean isPingEnabled() {
        return pingEnabled;
    }

    boolean isTracerouteEnabled() {
        return tracerouteEnabled;
    }

    String getIcmpServerUrl() {
        return icmpServerUrl;
    }

    List<String> getIcmpServerUrls() {
        return icmpServerUrls;
    }

    int getPingCount() {
        return pingCount;
    }

    int getPingPacketSize() {
        return pingPacketSize;
    }

    /**
     * Milliseconds between two pings.
     */
    int getPingInterval() {
        return pingInterval;
    }

    /**
     * Seconds to wait for the whole ping run.
     */
    long getPingTimeout() {
        return pingTimeout;
    }

    String getExtraArgs() {
        return extraArgs;
    }

    int getTracerouteNodeTimeout() {
        return tracerouteNodeTimeout;
    }

    int getTracerouteMaxTtl() {
        return tracerouteMaxTtl;
    }

    int getTracerouteInterval() {
        return tracerouteInterval;
    }

    int getTracerouteTestTimeout() {
        return tracerouteTestTimeout;
    }

    int getTraceroutePacketCount() {
        return traceroutePacketCount;
    }

    int getTracerouteFirstHopMobile() {
        return tracerouteFirstHopMobile;
    }

    int getTracerouteFirstHopWifi() {
        return tracerouteFirstHopWifi;
    }

    String getTracerouteIpv4Mask() {
        return tracerouteIpv4Mask;
    }

    String getTracerouteIpv6Mask() {
        return tracerouteIpv6Mask;
    }

    int getTracerouteIpMaskHopCount() {
        return tracerouteIpMaskHopCount;
    }

    /**
     * Both address families use the same configured ping count.
     */
    int getCountV4() {
        return pingCount;
    }

    int getCountV6() {
        return pingCount;
    }

    /**
     * Packet size for the ping command's -s option.
     */
    int getInterval() {
        return pingPacketSize;
    }

    /**
     * Seconds between pings for the ping command's -i option.
     */
    double getTimeoutV4() {
        // Converts the millisecond interval to seconds: a pingInterval of 500 gives 0.5 and one of
        // 1500 gives 1.5.
        return pingInterval / 1000.0;
    }

    /**
     * Same conversion as for IPv4, from the single shared interval.
     */
    double getTimeoutV6() {
        return pingInterval / 1000.0;
    }
}
