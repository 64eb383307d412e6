package com.calldorado.sdk.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * What the host app may do with the network-measurement SDK.
 */
public interface AnalyticsSDK
{
    void initialize(Context context, String key);

    void startDataCollection(Context context);

    void stopDataCollection(Context context) throws TUException;

    String getRunningState(Context context);

    /**
     * Receives the SDK's local broadcasts, e.g. "SdkDeploymentKeyBroadcast".
     */
    void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter);

    void unRegisterReceiver(Context context, BroadcastReceiver receiver);
}
