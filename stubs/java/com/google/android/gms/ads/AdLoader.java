/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads 22.1.0), which no registry here
 * serves; only the members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Collections;

import stubs.ads.AdStubConfig;

/**
 * Loads native ads. loadAd answers on the main looper: an empty ad unit id fails with
 * ERROR_CODE_INVALID_REQUEST and a no-fill unit (AdStubConfig) with ERROR_CODE_NO_FILL, both
 * through the AdListener; otherwise the OnNativeAdLoadedListener receives a NativeAd whose
 * impression and clicks are reported to the AdListener by the NativeAdView that shows it.
 */
public final class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;

    AdLoader(Builder builder) {
        this.context = builder.context;
        this.adUnitId = builder.adUnitId;
        this.nativeAdLoadedListener = builder.nativeAdLoadedListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdStubConfig.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                fail(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit ID is empty.");
            } else if (AdStubConfig.isNoFill(adUnitId)) {
                fail(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
            } else if (nativeAdLoadedListener != null) {
                ResponseInfo responseInfo = new ResponseInfo(AdMobAdapter.class.getName(),
                        Collections.singletonList(new AdapterResponseInfo(AdMobAdapter.class.getName(), null)));
                nativeAdLoadedListener.onNativeAdLoaded(new NativeAd(adListener, responseInfo));
            }
        });
    }

    private void fail(int code, String message) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(new LoadAdError(code, message, BaseAdView.DOMAIN, null,
                    new ResponseInfo(null, Collections.<AdapterResponseInfo>emptyList())));
        }
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(com.google.android.gms.ads.formats.NativeAdOptions options) {
            return this;
        }

        public Builder withNativeAdOptions(com.google.android.gms.ads.nativead.NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
