package com.calldorado.sdk.framework;

import java.util.Locale;
import java.util.Map;

/**
 * Holds adaptive bitrate settings parsed from a map of player defaults.
 */
public final class VideoBandwidthSettings {

    private static int minDurationForQualityIncreaseMs = SdkConfig.getMidSentinel();
    private static int maxDurationForQualityDecreaseMs = SdkConfig.getMidSentinel();
    private static int minDurationToRetainAfterDiscardMs = SdkConfig.getMidSentinel();
    private static float bandwidthFraction;
    private static long initialBitrateEstimate;
    private static int slidingWindowMaxWeight;
    private static int bandwidthOverride = 0;
    private static long initialBitrateEstimateWifi;
    private static long initialBitrateEstimate2G;
    private static long initialBitrateEstimate3G;
    private static long initialBitrateEstimateLte;
    private static long initialBitrateEstimate5G;
    private static long initialBitrateEstimate5GNsa;
    private static long initialBitrateEstimate5GSa;
    private static long initialBitrateEstimate5GMmWave;

    static {
        // Float and long fields take the fixed sentinel -16384
        SdkConfig.getMidSentinel();
        bandwidthFraction = -16384.0F;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate = -16384L;
        slidingWindowMaxWeight = SdkConfig.getMidSentinel();
        SdkConfig.getMidSentinel();
        initialBitrateEstimateWifi = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate2G = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate3G = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimateLte = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate5G = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate5GNsa = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate5GSa = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate5GMmWave = -16384L;
    }

    static VideoBandwidthSettings fromDefaults(Map<String, String> exoplayerDefaults) {
        bandwidthOverride = 0;
        minDurationForQualityIncreaseMs = SdkConfig.getMidSentinel();
        maxDurationForQualityDecreaseMs = SdkConfig.getMidSentinel();
        minDurationToRetainAfterDiscardMs = SdkConfig.getMidSentinel();
        // Float and long fields are reset to the fixed sentinel -16384
        SdkConfig.getMidSentinel();
        bandwidthFraction = -16384.0F;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate = -16384L;
        slidingWindowMaxWeight = SdkConfig.getMidSentinel();
        SdkConfig.getMidSentinel();
        initialBitrateEstimateWifi = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate2G = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate3G = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimateLte = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate5G = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate5GNsa = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate5GSa = -16384L;
        SdkConfig.getMidSentinel();
        initialBitrateEstimate5GMmWave = -16384L;

        if (exoplayerDefaults != null) {
            if (exoplayerDefaults.get("minDurationForQualityIncreaseMs") != null) {
                minDurationForQualityIncreaseMs = Integer.parseInt(exoplayerDefaults.get("minDurationForQualityIncreaseMs"));
            }
            if (exoplayerDefaults.get("maxDurationForQualityDecreaseMs") != null) {
                maxDurationForQualityDecreaseMs = Integer.parseInt(exoplayerDefaults.get("maxDurationForQualityDecreaseMs"));
            }
            if (exoplayerDefaults.get("minDurationToRetainAfterDiscardMs") != null) {
                minDurationToRetainAfterDiscardMs = Integer.parseInt(exoplayerDefaults.get("minDurationToRetainAfterDiscardMs"));
            }
            if (exoplayerDefaults.get("bandwidthFraction") != null) {
                bandwidthFraction = Float.parseFloat(exoplayerDefaults.get("bandwidthFraction"));
            }
            if (exoplayerDefaults.get("initialBitrateEstimate") != null) {
                initialBitrateEstimate = Long.parseLong(exoplayerDefaults.get("initialBitrateEstimate"));
            }
            if (exoplayerDefaults.get("slidingWindowMaxWeight") != null) {
                slidingWindowMaxWeight = Integer.parseInt(exoplayerDefaults.get("slidingWindowMaxWeight"));
            }
            if (exoplayerDefaults.get("bandwidthOverride") != null) {
                bandwidthOverride = Integer.parseInt(exoplayerDefaults.get("bandwidthOverride"));
            }
            if (exoplayerDefaults.get("initialBitrateEstimateWifi") != null) {
                initialBitrateEstimateWifi = Long.parseLong(exoplayerDefaults.get("initialBitrateEstimateWifi"));
            }
            if (exoplayerDefaults.get("initialBitrateEstimate2G") != null) {
                initialBitrateEstimate2G = Long.parseLong(exoplayerDefaults.get("initialBitrateEstimate2G"));
            }
            if (exoplayerDefaults.get("initialBitrateEstimate3G") != null) {
                initialBitrateEstimate3G = Long.parseLong(exoplayerDefaults.get("initialBitrateEstimate3G"));
            }
            if (exoplayerDefaults.get("initialBitrateEstimateLte") != null) {
                initialBitrateEstimateLte = Long.parseLong(exoplayerDefaults.get("initialBitrateEstimateLte"));
            }
            if (exoplayerDefaults.get("initialBitrateEstimate5G") != null) {
                initialBitrateEstimate5G = Long.parseLong(exoplayerDefaults.get("initialBitrateEstimate5G"));
            }
            if (exoplayerDefaults.get("initialBitrateEstimate5GNsa") != null) {
                initialBitrateEstimate5GNsa = Long.parseLong(exoplayerDefaults.get("initialBitrateEstimate5GNsa"));
            }
            if (exoplayerDefaults.get("initialBitrateEstimate5GSa") != null) {
                initialBitrateEstimate5GSa = Long.parseLong(exoplayerDefaults.get("initialBitrateEstimate5GSa"));
            }
            if (exoplayerDefaults.get("initialBitrateEstimate5GMmWave") != null) {
                initialBitrateEstimate5GMmWave = Long.parseLong(exoplayerDefaults.get("initialBitrateEstimate5GMmWave"));
            }
            return new VideoBandwidthSettings();
        } else {
            return null;
        }
    }

    static int getMinDurationForQualityIncreaseMs() {
        return minDurationForQualityIncreaseMs;
    }

    static int getMaxDurationForQualityDecreaseMs() {
        return maxDurationForQualityDecreaseMs;
    }

    static int getMinDurationToRetainAfterDiscardMs() {
        return minDurationToRetainAfterDiscardMs;
    }

    static float getBandwidthFraction() {
        return bandwidthFraction;
    }

    static long getInitialBitrateEstimate() {
        return initialBitrateEstimate;
    }

    static int getSlidingWindowMaxWeight() {
        return slidingWindowMaxWeight;
    }

    static int getBandwidthOverride() {
        return bandwidthOverride;
    }

    static long getInitialBitrateEstimateWifi() {
        return initialBitrateEstimateWifi;
    }

    static long getInitialBitrateEstimate2G() {
        return initialBitrateEstimate2G;
    }

    static long getInitialBitrateEstimate3G() {
        return initialBitrateEstimate3G;
    }

    static long getInitialBitrateEstimateLte() {
        return initialBitrateEstimateLte;
    }

    static long getInitialBitrateEstimate5G() {
        return initialBitrateEstimate5G;
    }

    static long getInitialBitrateEstimate5GNsa() {
        return initialBitrateEstimate5GNsa;
    }

    static long getInitialBitrateEstimate5GSa() {
        return initialBitrateEstimate5GSa;
    }

    static long getInitialBitrateEstimate5GMmWave() {
        return initialBitrateEstimate5GMmWave;
    }

    @Override
    public final String toString() {
        return String.format(Locale.ENGLISH, "[%d,%d,%d,%f,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d]", minDurationForQualityIncreaseMs,
                maxDurationForQualityDecreaseMs, minDurationToRetainAfterDiscardMs, bandwidthFraction, initialBitrateEstimate,
                slidingWindowMaxWeight, bandwidthOverride, initialBitrateEstimateWifi, initialBitrateEstimate2G, initialBitrateEstimate3G,
                initialBitrateEstimateLte, initialBitrateEstimate5G, initialBitrateEstimate5GNsa, initialBitrateEstimate5GSa, initialBitrateEstimate5GMmWave);
    }
}
