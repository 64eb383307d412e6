package com.calldorado.sdk.framework;

import android.content.Context;

/**
 * Monthly data quotas of the active tests, kept per network (cellular, Wi-Fi) and per kind (QoS
 * tests, video tests). Each quota has a usage counter in bytes; each kind has the start of its
 * current 30-day period. All values live in the measurement preferences (PreferenceStorage).
 */
final class DataQuotaManager {

    static final String CELL_USAGE_KEY = "CurrentMonthlyCellUsage";
    static final String WIFI_USAGE_KEY = "w_limit_0";
    static final String CELL_VIDEO_USAGE_KEY = "CurrentMonthlyCellUsageVIDEO";
    static final String WIFI_VIDEO_USAGE_KEY = "w_limit_1";
    static final String START_TIME_KEY = "MonthlyCellQuotaStartTime";
    static final String VIDEO_START_TIME_KEY = "MonthlyCellQuotaVidStartTime";

    private static final long QUOTA_PERIOD_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static final Object lock = new Object();

    private DataQuotaManager() {
    }

    /**
     * True when the server response packets fit into the remaining monthly quota of the current
     * network; their bytes are then counted against it.
     */
    static boolean checkPingQuota(Context context, int numberOfPackets, int packetSize,
                                  long cellQuota, long wifiQuota, boolean onMobileData) {
        long bytes = (long) numberOfPackets * packetSize;
        return reserve(context, bytes, onMobileData ? cellQuota : wifiQuota,
                onMobileData ? CELL_USAGE_KEY : WIFI_USAGE_KEY, true);
    }

    /**
     * True when a throughput test (download and upload file and its server response packets) fits
     * into the remaining monthly quota of the current network. With adjustQuotaIfAvailable the
     * bytes are counted against it; otherwise it only checks.
     */
    static boolean checkQuota(Context context, int numberOfPackets, int packetSize,
                              long downloadSize, long uploadSize, long cellQuota, long wifiQuota,
                              boolean adjustQuotaIfAvailable, boolean onMobileData) {
        long bytes = (long) numberOfPackets * packetSize + downloadSize + uploadSize;
        return reserve(context, bytes, onMobileData ? cellQuota : wifiQuota,
                onMobileData ? CELL_USAGE_KEY : WIFI_USAGE_KEY, adjustQuotaIfAvailable);
    }

    /**
     * True when a video test of videoSize bytes fits into the given monthly limit, whose usage is
     * kept under usageKey. With adjustQuotaIfAvailable the bytes are counted against it.
     */
    static boolean checkVideoQuota(Context context, long videoSize, long limit, String usageKey,
                                   boolean adjustQuotaIfAvailable) {
        return reserve(context, videoSize, limit, usageKey, adjustQuotaIfAvailable);
    }

    /**
     * Gives bytes counted under usageKey back (a reserved test that did not run); the usage never
     * drops below zero.
     */
    static void subtractUsage(Context context, long bytes, String usageKey) {
        synchronized (lock) {
            startNewPeriodIfDue(context, usageKey);
            long usage = PreferenceStorage.getLongOrDefault(context, usageKey, 0L);
            PreferenceStorage.putLong(context, usageKey, Math.max(0L, usage - bytes));
        }
    }

    /**
     * The part of the monthly quota not yet used in the current period.
     */
    static long getRemainingQuota(Context context, long quota, String usageKey) {
        synchronized (lock) {
            startNewPeriodIfDue(context, usageKey);
            return quota - PreferenceStorage.getLongOrDefault(context, usageKey, 0L);
        }
    }

    /**
     * Start of the current quota period in epoch milliseconds, for a period key
     * (START_TIME_KEY or VIDEO_START_TIME_KEY).
     */
    static long getStartTime(Context context, String startTimeKey) {
        synchronized (lock) {
            return startNewPeriodIfDue(context, startTimeKey.equals(VIDEO_START_TIME_KEY)
                    ? CELL_VIDEO_USAGE_KEY : CELL_USAGE_KEY);
        }
    }

    private static boolean reserve(Context context, long bytes, long quota, String usageKey,
                                   boolean apply) {
        synchronized (lock) {
            startNewPeriodIfDue(context, usageKey);
            long usage = PreferenceStorage.getLongOrDefault(context, usageKey, 0L);
            if (quota - usage < bytes) {
                return false;
            }
            if (apply) {
                PreferenceStorage.putLong(context, usageKey, usage + bytes);
            }
            return true;
        }
    }

    /**
     * Starts the period of the usage key's kind when none is stored, and a new one (clearing the
     * cellular and Wi-Fi usage of that kind) once 30 days have passed. Returns the period start.
     */
    private static long startNewPeriodIfDue(Context context, String usageKey) {
        boolean video = usageKey.equals(CELL_VIDEO_USAGE_KEY) || usageKey.equals(WIFI_VIDEO_USAGE_KEY);
        String startTimeKey = video ? VIDEO_START_TIME_KEY : START_TIME_KEY;
        long now = System.currentTimeMillis();
        long start = PreferenceStorage.getLongOrDefault(context, startTimeKey, 0L);
        if (start <= 0L || now - start >= QUOTA_PERIOD_MILLIS) {
            PreferenceStorage.putLong(context, startTimeKey, now);
            PreferenceStorage.putLong(context, video ? CELL_VIDEO_USAGE_KEY : CELL_USAGE_KEY, 0L);
            PreferenceStorage.putLong(context, video ? WIFI_VIDEO_USAGE_KEY : WIFI_USAGE_KEY, 0L);
            return now;
        }
        return start;
    }
}
