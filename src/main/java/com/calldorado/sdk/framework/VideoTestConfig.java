/*
 * Holds the settings for one video test: type, link, timeouts, size, playback length, filters,
 * decoder replacement pairs, user agent, match pattern, cookie and adaptive bandwidth defaults.
 * Values are set once in the constructor, where an empty user agent or pattern becomes null, and
 * are read back through getters. The type number drives classification. isLiveVideoType, isHls and
 * isStreamingType each test fixed sets of type codes, and isStreamable combines the last two.
 * toString and getConfigHash build a compact fingerprint from a subset of the fields.
 */
package com.calldorado.sdk.framework;

import java.util.ArrayList;
import java.util.Map;

final class VideoTestConfig {
    private final int videoTestType;
    private final int videoTestTimeout;
    private final int videoTestConsecutiveMax;
    private final int videoPlaybackLength;
    private final long videoTestSize;
    private final ArrayList<String> videoMccCountryFilter;
    private final ArrayList<String> videoMccMncFilter;
    private final ArrayList<String> videoSsidFilter;
    private final ArrayList<Integer> videoNetworkTypeFilter;
    private final ArrayList<Double[]> videoLocationFilter;
    private final ArrayList<String[]> videoUrlDecoderValues;
    private final String videoTestLink;
    private final String videoTestIdentifier;
    /**
     * Stays null when the constructor receives an empty string, so readers must treat null as
     * unset. videoTestPattern below follows the same rule.
     */
    private String videoTestUserAgent = null;
    private String videoTestPattern = null;
    private final int streamErrorLimit;
    private final String videoTestCookie;
    private Map<String, String> exoplayerAdaptiveDefaults = null;

    protected VideoTestConfig(
            final int aVideoTestType,
            final String aVideoTestLink,
            final int aVideoTestTimeout,
            final long aVideoTestSize,
            final int aVideoTestConsecutiveMax,
            final String aVideoTestIdentifier,
            final ArrayList<String> aVideoMCCCountryFilter,
            final ArrayList<String> aVideoMCCMNCFilter,
            final ArrayList<String> aVideoSSIDFilter,
            final ArrayList<Integer> aVideoNetworkTypeFilter,
            final ArrayList<Double[]> aVideoLocationFilter,
            final String aVideoTestUserAgent,
            final String aVideoTestPattern,
            final int aVideoPlaybackLength,
            ArrayList<String[]> aVideoURLDecoderValues,
            int streamErrorLimit,
            String videoTestCookie,
            final Map<String, String> exoplayerAdaptiveDefaults) {
        this.videoTestType = aVideoTestType;
        this.videoTestLink = aVideoTestLink;
        this.videoPlaybackLength = aVideoPlaybackLength;
        this.videoTestTimeout = aVideoTestTimeout;
        this.videoTestSize = aVideoTestSize;
        this.videoTestConsecutiveMax = aVideoTestConsecutiveMax;
        this.videoTestIdentifier = aVideoTestIdentifier;
        this.videoMccCountryFilter = aVideoMCCCountryFilter;
        this.videoMccMncFilter = aVideoMCCMNCFilter;
        this.videoSsidFilter = aVideoSSIDFilter;
        this.videoNetworkTypeFilter = aVideoNetworkTypeFilter;
        this.videoLocationFilter = aVideoLocationFilter;
        this.videoUrlDecoderValues = aVideoURLDecoderValues;
        this.streamErrorLimit = streamErrorLimit;
        // Calling length() requires a non-null argument, so a null user agent or pattern throws
        // NullPointerException here.
        if (aVideoTestUserAgent.length() > 0) {
            this.videoTestUserAgent = aVideoTestUserAgent;
        }
        if (aVideoTestPattern.length() > 0) {
            this.videoTestPattern = aVideoTestPattern;
        }
        this.videoTestCookie = videoTestCookie;
        this.exoplayerAdaptiveDefaults = exoplayerAdaptiveDefaults;
    }

    /**
     * Static, so callers can classify a raw type code without a config. Types 7, 8, 9 and 12 count
     * as live.
     */
    static boolean isLiveVideoType(int videoTestType) {
        return videoTestType == 7
                || videoTestType == 8
                || videoTestType == 9
                || videoTestType == 12;
    }

    final int getVideoTestType() {
        return videoTestType;
    }

    final String getVideoTestIdentifier() {
        return videoTestIdentifier;
    }

    final String getVideoTestLink() {
        return videoTestLink;
    }

    final int getVideoTestTimeout() {
        return videoTestTimeout;
    }

    final long getVideoTestSize() {
        return videoTestSize;
    }

    final int getVideoTestConsecutiveMax() {
        return videoTestConsecutiveMax;
    }

    final ArrayList<String> getVideoMccCountryFilter() {
        return videoMccCountryFilter;
    }

    final ArrayList<String> getVideoMccMncFilter() {
        return videoMccMncFilter;
    }

    final ArrayList<String> getVideoSsidFilter() {
        return videoSsidFilter;
    }

    final ArrayList<Integer> getVideoNetworkTypeFilter() {
        return videoNetworkTypeFilter;
    }

    final ArrayList<Double[]> getVideoLocationFilter() {
        return videoLocationFilter;
    }

    final String getVideoTestUserAgent() {
        return videoTestUserAgent;
    }

    final String getVideoTestPattern() {
        return videoTestPattern;
    }

    final int getVideoPlaybackLength() {
        return videoPlaybackLength;
    }

    final ArrayList<String[]> getVideoUrlDecoderValues() {
        return videoUrlDecoderValues;
    }

    final int getStreamErrorLimit() {
        return streamErrorLimit;
    }

    final String getVideoTestCookie() {
        return videoTestCookie;
    }

    /**
     * Converts the stored exoplayer adaptive defaults into a
     * {@link VideoBandwidthSettings} object.
     *
     * @return the parsed adaptive bandwidth settings
     */
    final VideoBandwidthSettings getAdaptiveConfig() {
        // Converts the stored map on every call rather than caching the result.
        return VideoBandwidthSettings.fromDefaults(exoplayerAdaptiveDefaults);
    }

    /**
     * Covers only ten fields. The location filter, decoder values, user agent, pattern, playback
     * length, error limit, cookie and adaptive defaults are left out. A null list among the four
     * filters printed here throws NullPointerException.
     */
    @Override
    public final String toString() {
        return videoTestType + ", " +
                videoTestLink + ", " +
                videoTestTimeout + ", " +
                videoTestSize + ", " +
                videoTestConsecutiveMax + ", " +
                videoTestIdentifier + ", " +
                videoMccCountryFilter.toString() + ", " +
                videoMccMncFilter.toString() + ", " +
                videoSsidFilter.toString() + ", " +
                videoNetworkTypeFilter.toString();
    }

    /**
     * @return the hashcode
     */
    final int getConfigHash() {
        // Not an override of hashCode. It multiplies the byte length of toString, in the platform
        // default charset, by 13711, then adds the size cast to int, the timeout, the link length
        // and the playback length. For example, a 100-byte string, size 5000, timeout 30, a
        // 20-character link and playback 10 give 1371100 + 5000 + 30 + 20 + 10 = 1376160. The sum
        // wraps on int overflow, and the cast keeps only the low 32 bits of the size.
        return toString().getBytes().length * 13711
                + ((int) videoTestSize)
                + videoTestTimeout + videoTestLink.length()
                + videoPlaybackLength;
    }

    final boolean isLiveType(){
        return isLiveVideoType(videoTestType);
    }

    /**
     * @return boolean true for test type 8, or for test type 4 with an https .m3u8 test link.
     */
    final boolean isHls() {
        return videoTestType == 8
                || (videoTestType == 4
                && videoTestLink.matches("https://.+\\.(m3u8)$"));
    }

    /**
     * Checking test type
     *
     * @return boolean true if video will be used for streaming
     */
    final boolean isStreamingType() {
        // Type 8 is absent here, so isStreamable covers it through isHls. Types 7, 9 and 12 are
        // both live and streaming.
        return videoTestType == 4
                || videoTestType == 5
                || videoTestType == 6
                || videoTestType == 11
                || videoTestType == 7
                || videoTestType == 9
                || videoTestType == 12;
    }

    /**
     * @return boolean true if video test type is streamable
     */
    final boolean isStreamable() {
        // Type 4 is already in the streaming set, so the only case isHls adds is type 8. In
        // effect, the streamable set is the streaming types plus 8.
        return isStreamingType() || isHls();
    }
}
