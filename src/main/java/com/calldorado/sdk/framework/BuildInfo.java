package com.calldorado.sdk.framework;

import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * What this build of the collection SDK is: its id in the multi-app start order, its version and
 * build number, the local database version, and the database file size limits the config sets.
 */
final class BuildInfo
{
    private static final int SDK_ID = 19;
    private static final String SDK_VERSION = "1.0.0";
    private static final int BUILD_NUMBER = 1;
    private static final int DB_VERSION = 1;
    private static final long DEFAULT_SOFT_FILE_LIMIT = 5000L;
    private static final long DEFAULT_HARD_FILE_LIMIT = 8000L;

    /**
     * Numbers the SDK's threads; resetBuildState starts it again.
     */
    private static final AtomicInteger instanceCounter = new AtomicInteger();
    private static volatile String fingerprint;

    private BuildInfo() {
    }

    static int getSdkId() {
        return SDK_ID;
    }

    static String getSdkVersion() {
        return SDK_VERSION;
    }

    static int getBuildNumber() {
        return BUILD_NUMBER;
    }

    static int getDbVersion() {
        return DB_VERSION;
    }

    /**
     * The device's system build, read once per process (see loadBuildInfo).
     */
    static String getBuildId() {
        loadBuildInfo();
        return fingerprint;
    }

    static void loadBuildInfo() {
        if (fingerprint == null) {
            refreshFingerprint();
        }
    }

    static void check() {
        loadBuildInfo();
    }

    static void refreshFingerprint() {
        fingerprint = Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    static void clearFingerprint() {
        fingerprint = null;
    }

    /**
     * A new number for a thread of the SDK.
     */
    static int generateSdkId() {
        return instanceCounter.incrementAndGet();
    }

    static int getInstanceId() {
        return instanceCounter.get();
    }

    static void resetBuildState() {
        instanceCounter.set(0);
    }

    static long getSoftFileLimit() {
        return PreferenceStorage.getLongOrDefault(AppConfig.getContext(), "tut_soft_file_limit", DEFAULT_SOFT_FILE_LIMIT);
    }

    static void setSoftFileLimit(long limit) {
        PreferenceStorage.putLong(AppConfig.getContext(), "tut_soft_file_limit", limit);
    }

    static long getHardFileLimit() {
        return PreferenceStorage.getLongOrDefault(AppConfig.getContext(), "tut_hard_file_limit", DEFAULT_HARD_FILE_LIMIT);
    }

    static void setHardFileLimit(long limit) {
        PreferenceStorage.putLong(AppConfig.getContext(), "tut_hard_file_limit", limit);
    }
}
