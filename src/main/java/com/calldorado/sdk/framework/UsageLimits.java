package com.calldorado.sdk.framework;

import android.content.Context;

final class UsageLimits {

    /**
     * Returns false when the device is neither on mobile data nor on wifi, as judged by isOnWifi
     * with wifiQuotaEnabled. Mobile data is checked first, so its packet count wins whenever it
     * reports true.
     */
    static boolean canSendTestPackets(Context context, int numberOfServerResponseTestPackets,
                                      int serverResponseTestPacketSize) {
        boolean onMobileData = false;
        int packetCount = AppConfig.getInstance().wifiPacketCount;
        if (ConnectionInformation.isOnMobileData(context)) {
            onMobileData = true;
            packetCount = AppConfig.getInstance().mobilePacketCount;
        } else if (!ConnectionInformation.isOnWifi(context,
                AppConfig.getConfig().qosEnabled)) {
            return false;
        }
        // The final quota argument is totalPackets minus (packetCount - 1). For example,
        // totalPackets 100 and packetCount 10 give 91.
        return DataQuotaManager.checkPingQuota(context, numberOfServerResponseTestPackets,
                serverResponseTestPacketSize, AppConfig.getInstance().quotaLimit1,
                AppConfig.getInstance().quotaLimit2, AppConfig.getInstance().quotaLimit3,
                AppConfig.getInstance().quotaLimit4, AppConfig.getInstance().packetLimit,
                AppConfig.getInstance().totalPackets - (packetCount - 1), onMobileData);
    }

    /**
     * Uses the same network gate and packet arithmetic as canSendTestPackets. Stream count and
     * duration come from the TestProfile built for the given size.
     */
    static boolean canSendTestPacketsForSize(Context context, ThroughputTestSize throughputTestSize,
                                             int numberOfServerResponseTestPackets,
                                             int serverResponseTestPacketSize,
                                             boolean adjustQuotaIfAvailable) {
        boolean onMobileData = false;
        int packetCount = AppConfig.getInstance().wifiPacketCount;
        if (ConnectionInformation.isOnMobileData(context)) {
            onMobileData = true;
            packetCount = AppConfig.getInstance().mobilePacketCount;
        } else if (!ConnectionInformation.isOnWifi(context,
                AppConfig.getConfig().qosEnabled)) {
            return false;
        }
        TestProfile testProfile = new TestProfile(throughputTestSize);
        long duration = testProfile.getDuration();
        return DataQuotaManager.checkQuota(context, numberOfServerResponseTestPackets,
            serverResponseTestPacketSize, testProfile.getStreams(), duration,
            AppConfig.getInstance().quotaLimit1, AppConfig.getInstance().quotaLimit2,
            AppConfig.getInstance().quotaLimit3, AppConfig.getInstance().quotaLimit4,
            AppConfig.getInstance().packetLimit,
            AppConfig.getInstance().totalPackets - (packetCount - 1), adjustQuotaIfAvailable, onMobileData);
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
                onMobileData ? AppConfig.getInstance().videoLimitMobile : AppConfig.getInstance().videoLimitWifi,
                onMobileData ? "CurrentMonthlyCellUsageVIDEO" : "w_limit_1", adjustQuotaIfAvailable);
    }

    /**
     * Records nothing when the device is on neither network, matching checkVideoQuota's refusal in
     * that case.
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
