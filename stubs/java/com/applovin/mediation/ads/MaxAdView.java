/*
 * Stand-in for AppLovin MAX (com.applovin:applovin-sdk 11.9.0), which no registry here serves; only the
 * members the project calls. Requests are answered by stubs.ads.AdStubConfig.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import stubs.ads.AdStubConfig;

/**
 * A banner or MREC. loadAd answers on the main looper: a no-fill ad unit (AdStubConfig) gets
 * onAdLoadFailed with MaxError.NO_FILL; otherwise the view shows a green "Ad" placeholder and the
 * listener hears onAdLoaded. A tap on it reports onAdClicked. As with MAX banners, onAdDisplayed
 * and onAdHidden are not called.
 */
public class MaxAdView extends FrameLayout {
    private static final int COLOR = Color.rgb(0, 150, 136);

    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdStubConfig.post(() -> {
            if (AdStubConfig.isNoFill(adUnitId)) {
                if (listener != null) {
                    listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.NO_FILL, "No Fill"));
                }
                return;
            }
            final MaxAd loaded = new MaxAd(adUnitId, adFormat, null);
            removeAllViews();
            android.view.View placeholder = AdStubConfig.placeholder(getContext(), "Ad", COLOR);
            placeholder.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(loaded);
                }
            });
            addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) {
                listener.onAdLoaded(loaded);
            }
        });
    }
}
