package com.calldorado.qos.sdk.framework;

/**
 * Network kinds of the video test's bandwidth estimates. Each value is the ExoPlayer network type
 * (C.NETWORK_TYPE_*) that DefaultBandwidthMeter keys its initial estimates by.
 */
public final class NetworkHelper
{
    private NetworkHelper() {
    }

    public enum NetworkType
    {
        TYPE_WIFI(2),
        TYPE_2G(3),
        TYPE_3G(4),
        TYPE_4G(5),
        TYPE_5G(9),
        TYPE_5G_SA(9),
        TYPE_5G_NSA(10),
        TYPE_5G_MMWAVE(10);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
