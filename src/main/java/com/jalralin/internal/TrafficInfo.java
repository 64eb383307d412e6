package com.jalralin.internal;

/**
 * Device traffic counters in bytes since boot (-1 where unsupported).
 */
public class TrafficInfo {
    public long TotalRxBytes;
    public long TotalTxBytes;
    public long MobileRxBytes;
    public long MobileTxBytes;
}
