/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk 11.9.0), which no registry here serves; only the
 * members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public abstract class MaxNativeAdListener {
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
    }

    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
    }

    public void onNativeAdClicked(MaxAd ad) {
    }
}
