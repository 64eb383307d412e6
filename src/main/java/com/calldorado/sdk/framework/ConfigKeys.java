/*
 * Constants only; no instance can be made. Changing a key string leaves values stored under the
 * old key unread.
 */
package com.calldorado.sdk.framework;

/**
 * Preference keys of the app-standby-bucket settings in AutomationConfig.
 */
final class ConfigKeys
{
    static final String appStandbyBucketDeltaEnabledKey = "tut_bucket_0";
    static final String inclusiveFavourableBucketKey = "tut_bucket_1";
    static final String unfavourableBucketDeltaFactorKey = "tut_bucket_2";
    static final String favourableBucketDeltaFactorKey = "tut_bucket_3";

    private ConfigKeys() {
    }
}
