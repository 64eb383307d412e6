/*
 * Static readers that each fill a new data object from a platform source: Build constants, StatFs
 * on the data directory, ActivityManager memory info, and TrafficStats counters. Nothing is kept
 * between calls. Of the context arguments, only getMemoryInfo uses its context.
 */
package com.jalralin.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * Reads the device, storage, memory and traffic state for results.
 */
class DeviceInfoCollector {

    static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        // String.valueOf turns a null Build field into the text "null" instead of leaving the
        // field null.
        deviceInfo.Manufacturer = String.valueOf(Build.MANUFACTURER);
        deviceInfo.Model = String.valueOf(Build.MODEL);
        deviceInfo.OsVersion = String.valueOf(Build.VERSION.RELEASE);
        deviceInfo.SdkInt = Build.VERSION.SDK_INT;
        return deviceInfo;
    }

    static StorageInfo getStorageInfo(Context context) {
        StorageInfo storageInfo = new StorageInfo();
        try {
            // This measures the data partition in bytes; if StatFs throws, both fields are set to
            // -1.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            storageInfo.InternalTotal = statFs.getTotalBytes();
            storageInfo.InternalFree = statFs.getAvailableBytes();
        } catch (Exception e) {
            storageInfo.InternalTotal = -1;
            storageInfo.InternalFree = -1;
        }
        return storageInfo;
    }

    static MemoryInfo getMemoryInfo(Context context) {
        MemoryInfo memoryInfo = new MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager, the MemoryInfo fields keep their defaults.
        if (activityManager != null) {
            ActivityManager.MemoryInfo systemMemory = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(systemMemory);
            memoryInfo.TotalMemory = systemMemory.totalMem;
            memoryInfo.AvailableMemory = systemMemory.availMem;
            memoryInfo.LowMemory = systemMemory.lowMemory;
        }
        return memoryInfo;
    }

    static TrafficInfo getTrafficInfo() {
        TrafficInfo trafficInfo = new TrafficInfo();
        // TrafficStats counts since device boot and returns TrafficStats.UNSUPPORTED (-1) where
        // the device has no such statistics.
        trafficInfo.TotalRxBytes = TrafficStats.getTotalRxBytes();
        trafficInfo.TotalTxBytes = TrafficStats.getTotalTxBytes();
        trafficInfo.MobileRxBytes = TrafficStats.getMobileRxBytes();
        trafficInfo.MobileTxBytes = TrafficStats.getMobileTxBytes();
        return trafficInfo;
    }
}
