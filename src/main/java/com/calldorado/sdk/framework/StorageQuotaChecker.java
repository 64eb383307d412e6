/*
 * Decides whether a throughput test may run, using two limits kept per test id in
 * QosTestPreferences: a monthly byte quota and a minimum interval since the last test.
 * isWithinQuota starts or resets a 30-day quota window and estimates the test's traffic by
 * rounding two TestProfile values up to block sizes. It passes the total to tryReserveQuota, which
 * checks it against the quota and optionally records it under a shared lock.
 * isWithinBucketInterval compares seconds since the last test with the minimum delta, scaled by
 * getAdjustedDelta for the app standby bucket.
 */
package com.calldorado.sdk.framework;

import android.content.Context;

final class StorageQuotaChecker {
    private static final Object lock = new Object();
    static boolean isWithinQuota(final Context cont, final ThroughputTestConfig size,
                                 boolean applyToQuota) {

        // A quota of zero turns the check off: the test is allowed and no usage is recorded.
        if (size.getTutMonthlyQuota() == 0L) {
            return true;
        }

        TestProfile up = new TestProfile(size.getThroughputTestSize());

        long down = up.getStreams();

        long upload = up.getDuration();
        long nowToSeconds = System.currentTimeMillis();
        // The current time is passed as the default. Getting that same value back means no window
        // start was stored yet, so it is saved as the start.
        long startTime = QosTestPreferences.getQuotaStartTime(cont, size.getId(), nowToSeconds);
        if (startTime != nowToSeconds) {
            nowToSeconds = startTime;
        } else {
            QosTestPreferences.setQuotaStartTime(cont, size.getId(), nowToSeconds);
        }

        // Reset the quota period after 30 days
        long lapsed = System.currentTimeMillis() - nowToSeconds;
        // 30 days in milliseconds is 2,592,000,000. Once the window is that old it restarts now,
        // with usage cleared to zero.
        if (lapsed >= 30L * 24 * 60 * 60 * 1000) {
            QosTestPreferences.setQuotaStartTime(cont, size.getId(), System.currentTimeMillis());
            QosTestPreferences.setCurrentQuota(cont, size.getId(), 0);
        }

        long down_rnd = roundToBlockSize(down);
        long up_rnd = roundToBlockSize(upload);
        // The two padded values are summed as this test's cost, which is checked against the
        // remaining quota.
        long thisFile_rnd = down_rnd + up_rnd;

        return tryReserveQuota(cont, thisFile_rnd, size, applyToQuota);
    }

    static boolean isWithinBucketInterval(Context cont, long currentTimeSeconds,
                                          ThroughputTestConfig throughputTestConfig,
                                          int currentAppStandByBucket) {
        long adjustedDelta = getAdjustedDelta(
                throughputTestConfig.getMinThroughputTestDelta(), currentAppStandByBucket);

        // The last test time defaults to 0, so a test id with no recorded run passes whenever
        // currentTimeSeconds is at least the adjusted delta.
        long seconds =
                currentTimeSeconds - QosTestPreferences.getLastTestTime(cont, throughputTestConfig.getId(), 0);
        return seconds >= adjustedDelta;
    }

    /**
     * With the factor feature off, the configured delta is returned unchanged. Otherwise buckets
     * at or below the favourable threshold use one factor and higher buckets use the other; the
     * product is truncated to long, e.g. 3600 times 1.5 gives 5400.
     */
    static long getAdjustedDelta(long minThroughputTestDelta, int currentAppStandByBucket) {
        if (!AppConfig.getConfig().appStandbyBucketDeltaFactorEnabled) {
            return minThroughputTestDelta;
        }
        long delta = 0;
        if (currentAppStandByBucket <= AppConfig.getConfig().inclusiveFavourableAppStandByBucket) {
            delta = (long) (minThroughputTestDelta * AppConfig.getConfig().favourableAppStandbyBucketDeltaFactor);
        } else {
            delta = (long) (minThroughputTestDelta * AppConfig.getConfig().unfavourableAppStandbyBucketDeltaFactor);
        }

        return delta;
    }

    /**
     * @param context application context
     * @param size    size of the test file
     * @return true if the test fits into the remaining monthly quota
     */
    private static boolean tryReserveQuota(Context context, long size,
                                           ThroughputTestConfig test, boolean applyToQuota) {
        // The lock makes reading, checking and updating the usage one step for callers in this
        // process. Two concurrent callers therefore cannot both claim the same remaining quota.
        synchronized (lock) {
            final long currentQuota =
                    QosTestPreferences.getCurrentQuota(context, test.getId(), 0);
            // test can execute
            if (test.getTutMonthlyQuota() - currentQuota >= size) {
                // With applyToQuota false this is only a check: it reports whether the size fits
                // but records no usage.
                if (applyToQuota) {
                    // set new quota
                    QosTestPreferences.setCurrentQuota(context, test.getId(),
                            QosTestPreferences.getCurrentQuota(context, test.getId(),
                                    0) + size);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Estimates traffic as packets: block size is the byte count capped at 1500, and each block,
     * plus three extra, gets 40 guard bytes. 3000 gives block 1500, count 3, and (3+3)*1540 =
     * 9240. 100 gives block 100, count 2, and (3+2)*140 = 700. Zero returns at once, which also
     * avoids dividing by zero.
     */
    private static long roundToBlockSize(long bytes) {
        final long max_block_size = 1500;
        final long packet_guard_size = 40;
        final long stat_sub_sample_blocks_big  = 3;
        if (bytes == 0) {
            return bytes;
        }
        long block_size = (bytes > max_block_size) ? max_block_size : bytes;
        long block_count = ((bytes / block_size) + 1);
        return (stat_sub_sample_blocks_big + block_count) * (block_size +
                packet_guard_size);
    }
}
