/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk 11.9.0), which no registry here serves; only the
 * members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

/** A filled ad of the stand-in, served by the network "AppLovin". */
public final class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.nativeAd = nativeAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /** The native assets, or null for a banner. */
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format + ", network=AppLovin}";
    }
}
