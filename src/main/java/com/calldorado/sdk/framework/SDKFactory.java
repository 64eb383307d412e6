package com.calldorado.sdk.framework;

/**
 * Hands the host the one instance of the network-measurement SDK.
 */
public final class SDKFactory
{
    private static AnalyticsSDK theSdk;

    private SDKFactory() {
    }

    public static synchronized AnalyticsSDK getTheSDK() {
        if (theSdk == null) {
            theSdk = new SDKStandard();
        }
        return theSdk;
    }
}
