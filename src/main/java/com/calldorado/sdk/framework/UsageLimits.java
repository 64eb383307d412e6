package com.calldorado.sdk.framework;

import android.content.Context;

final class UsageLimits {

    /**
     * Returns false when the device is neither on mobile data nor on wifi, as judged by isOnWifi
     * with wifiQuotaEnabled. Mobile data is checked first, so its quota wins whenever it reports
     * true.
     */
    static boolean canSendTestPackets(Context context, int numberOfServerResponseTestPackets,
                                      int serverResponseTestPacketSize) {
        boolean onMobileData = false;
        if (ConnectionInformation.isOnMobileData(context)) {
            onMobileData = true;
        } else if (!ConnectionInformation.isOnWifi(context,
                AppConfig.getConfig().qosEnabled)) {
            return false;
        }
        return DataQuotaManager.checkPingQuota(context, numberOfServerResponseTestPackets,
                serverResponseTestPacketSize, AppConfig.getConfig().monthlyCellularQuota,
                AppConfig.getConfig().monthlyWifiQuota, onMobileData);
    }

    /**
     * Uses the same network gate and quotas as canSendTestPackets. The download and upload sizes
     * come from the TestProfile built for the given size.
     */
    static boolean canSendTestPacketsForSize(Context context, ThroughputTestSize throughputTestSize,
                                             int numberOfServerResponseTestPackets,
                                             int serverResponseTestPacketSize,
                                             boolean adjustQuotaIfAvailable) {
        boolean onMobileData = false;
        if (ConnectionInformation.isOnMobileData(context)) {
            onMobileData = true;
        } else if (!ConnectionInformation.isOnWifi(context,
                AppConfig.getConfig().qosEnabled)) {
            return false;
        }
        TestProfile testProfile = new TestProfile(throughputTestSize);
        long duration = testProfile.getDuration();
        return DataQuotaManager.checkQuota(context, numberOfServerResponseTestPackets,
            serverResponseTestPacketSize, testProfile.getStreams(), duration,
            AppConfig.getConfig().monthlyCellularQuota, AppConfig.getConfig().monthlyWifiQuota,
            adjustQuotaIfAvailable, onMobileData);
    }

    static boolean checkVideoQuota(Context context, long videoSize, boolean adjustQuotaIfAvailable) {
        boolean onMobileData = ConnectionInformation.isOnMobileData(context);
        if (!onMobileData) {
            if (!ConnectionInformation.isOnWifi(context,
                    AppConfig.getConfig().qosEnabled)) {
                return false;
            }
        }
        // Mobile and wifi each have their own limit and usage key. recordVideoUsage must pick the
        // same key, or checks and recorded usage drift apart.
        return DataQuotaManager.checkVideoQuota(context, videoSize,
                onMobileData ? AppConfig.getConfig().videoTestMonthlyCellularQuota : AppConfig.getConfig().videoTestMonthlyWifiQuota,
                onMobileData ? "CurrentMonthlyCellUsageVIDEO" : "w_limit_1", adjustQuotaIfAvailable);
    }

    /**
     * Gives a reserved video test's bytes back to the quota of the current network. Does nothing
     * when the device is on neither network, matching checkVideoQuota's refusal in that case.
     */
    static void recordVideoUsage(Context context, long videoSize) {
        boolean onMobileData = ConnectionInformation.isOnMobileData(context);
        if (!onMobileData) {
            if (!ConnectionInformation.isOnWifi(context,
                    AppConfig.getConfig().qosEnabled)) {
                return;
            }
        }
        DataQuotaManager.subtractUsage(context, videoSize,
                onMobileData ? "CurrentMonthlyCellUsageVIDEO" : "w_limit_1");
    }
}
